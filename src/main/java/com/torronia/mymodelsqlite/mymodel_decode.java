/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.torronia.mymodelsqlite;

public class mymodel_decode {
}
