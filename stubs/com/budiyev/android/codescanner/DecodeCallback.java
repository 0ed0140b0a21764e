/*
 * Stand-in for com.budiyev.android:code-scanner 2.1.0 (not served): the callback that receives a
 * decoded code. The stand-in CodeScanner decodes nothing, so it is never called.
 */
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
