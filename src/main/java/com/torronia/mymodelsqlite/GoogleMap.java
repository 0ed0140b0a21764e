/*
 * Declares an empty public class with no fields or methods.
 */
package com.torronia.mymodelsqlite;

public class GoogleMap {
}
