/*
 * Stand-in for com.budiyev.android:code-scanner 2.1.0 (not served). The camera scanner is a device:
 * this plain stand-in only lets the code run. It opens no camera and decodes nothing, so the decode
 * callback is stored and never called.
 */
package com.budiyev.android.codescanner;

import android.content.Context;

public final class CodeScanner {

    private DecodeCallback mDecodeCallback;

    public CodeScanner(Context context, CodeScannerView view) {
    }

    public void setDecodeCallback(DecodeCallback callback) {
        mDecodeCallback = callback;
    }

    public void startPreview() {
        // No camera in this stand-in: there is no preview to start.
    }

    public void releaseResources() {
        // No camera in this stand-in: there is nothing to release.
    }
}
