/*
 * Declares one callback method that receives a single string message.
 */
package com.torronia.gui.reserve;

public interface CallBackFragmentCallActivity {
	public void message(String mData);
}
