/*
 * Stand-in for com.github.chrisbanes:PhotoView 2.1.4 (not served): an ImageView that shows the image
 * fitted to the page (FIT_CENTER). Pinch, double-tap zoom and pan are not provided.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
