/*
 * Stand-in for com.synnapps:carouselview 0.1.5 (not served): fills the ImageView of one page of a
 * CarouselView.
 */
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
