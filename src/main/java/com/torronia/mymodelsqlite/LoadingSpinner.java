/*
 * An image view that spins around its centre while visible. Setting it VISIBLE starts an endless
 * linear turn of 800 ms per cycle, and any other visibility stops it. After inflation it logs
 * whether a fixed svg file exists in the graphisme_smartphone directory. The context from
 * whichever constructor ran last is held in a static field shared by every instance.
 */
package com.torronia.mymodelsqlite;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;

public class LoadingSpinner extends AppCompatImageView {
    public static String TAG = "mm_loading";
    /**
     * Static, so each new instance overwrites the context seen by all the others.
     */
    static Context mContext;
    private static final int ROTATE_ANIMATION_DURATION = 800;
    public LoadingSpinner(Context context) {
        super(context, null);
        this.mContext = context;
    }
    public LoadingSpinner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }
    public LoadingSpinner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.v(TAG,"onFinishInflate");
        File file = mymodel_file.PATHdirspec("graphisme_smartphone","");
        // The file is looked up directly under the graphisme_smartphone directory.
        String filename =  file.getPath() + File.separator + "FFCFTNCS.svg";

        File fi = new File(filename);

        if (fi.exists()){
            Log.v(TAG,"filename existe => " +  filename);

        }
        else {
            Log.e(TAG,"filename existe pas loading => " +  filename);
        }

        if (mContext == null) {
        }

    }

    private void startAnimation() {
        // Clearing first restarts the turn from 0° rather than continuing the previous animation.
        clearAnimation();

        // Pivots at half the width and half the height, which is the view's centre.
        final RotateAnimation rotate =
                new RotateAnimation(0f, 359f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);


        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(ROTATE_ANIMATION_DURATION);
        // Repeats until clearAnimation is called by setVisibility or by a restart.
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        startAnimation(rotate);
    }
    @Override
    public void setVisibility(final int visibility) {
        // The visibility is applied first, and only then is the animation started or stopped to
        // match it.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startAnimation();

        } else {
            clearAnimation();
        }
    }
}
