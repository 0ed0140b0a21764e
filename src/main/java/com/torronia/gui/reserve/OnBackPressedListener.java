/*
 * Declares one callback, doBack, which takes no arguments and returns nothing.
 */
package com.torronia.gui.reserve;

public interface OnBackPressedListener {
    public void doBack();
}
