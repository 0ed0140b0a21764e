/*
 * Stand-in for com.devspark:appmsg 1.2.0 (not served): a non-modal banner shown inside the
 * activity's content frame for the style's duration, then removed. It enters and leaves with the
 * given animations and sits at the given gravity (top when none is set).
 */
package com.devspark.appmsg;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AppMsg {

    public static final Style STYLE_CONFIRM = new Style(3000, 0xff669900);

    public static class Style {
        private final int mDuration;
        private final int mBackgroundColor;

        private Style(int duration, int backgroundColor) {
            mDuration = duration;
            mBackgroundColor = backgroundColor;
        }
    }

    private final Activity mActivity;
    private final CharSequence mText;
    private final Style mStyle;
    private int mInAnimation;
    private int mOutAnimation;
    private int mGravity = Gravity.TOP;

    private AppMsg(Activity activity, CharSequence text, Style style) {
        mActivity = activity;
        mText = text;
        mStyle = style;
    }

    public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
        return new AppMsg(activity, text, style);
    }

    public void setAnimation(int inAnimation, int outAnimation) {
        mInAnimation = inAnimation;
        mOutAnimation = outAnimation;
    }

    public void setLayoutGravity(int gravity) {
        mGravity = gravity;
    }

    public void show() {
        final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        int pad = (int) (12 * mActivity.getResources().getDisplayMetrics().density);

        final TextView banner = new TextView(mActivity);
        banner.setText(mText);
        banner.setTextColor(Color.WHITE);
        banner.setGravity(Gravity.CENTER);
        banner.setPadding(pad, pad, pad, pad);
        banner.setBackgroundColor(mStyle.mBackgroundColor);

        content.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, mGravity));
        if (mInAnimation != 0) {
            banner.startAnimation(AnimationUtils.loadAnimation(mActivity, mInAnimation));
        }
        banner.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mOutAnimation != 0) {
                    banner.startAnimation(AnimationUtils.loadAnimation(mActivity, mOutAnimation));
                }
                content.removeView(banner);
            }
        }, mStyle.mDuration);
    }
}
