/*
 * Stand-in for com.budiyev.android:code-scanner 2.1.0 (not served). The camera scanner is a device:
 * this is a plain FrameLayout that layouts can inflate; it shows no camera preview.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class CodeScannerView extends FrameLayout {

    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
