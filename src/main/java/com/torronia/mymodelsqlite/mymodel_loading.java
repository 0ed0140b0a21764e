/*
 * Shows the splash-screen loading spinner. An svg from the graphisme_smartphone directory is
 * loaded into the splash_loading view with Glide, and that view is then started on the rotation
 * animation. create_loading needs an activity whose layout contains splash_loading. It also sets
 * the shared listener that load_animations attaches, so it must run first.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torronia.R;

import java.io.File;

public class mymodel_loading {
    public static String TAG = "mm_loading";

    /**
     * Shared static state: replaced by each create_loading call and read by load_animations when
     * attaching to the animation.
     */
    static Animation.AnimationListener listener;

    public static void create_loading(Activity activity) {

        // charge l'image du loading
        ImageView splash_loading = (ImageView) activity.findViewById(R.id.splash_loading);
        Log.e(TAG, "create_loading");
        String filename_splash_loading = mymodel_file.PATHdirspec("graphisme_smartphone", "").getPath() + File.separator + "FFCFTNCS.svg";
        File mFSL = new File(filename_splash_loading);
        // Existence is only logged; Glide is asked to load the path either way.
        if (mFSL.exists()) {
            Log.v(TAG,"filename existe => " + filename_splash_loading);
        } else {
            Log.e(TAG,"filename existe pas loading => " + filename_splash_loading);
        }

        listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {

            }
            @Override
            public void onAnimationRepeat(Animation anim) {

            }
            @Override
            public void onAnimationEnd(Animation anim) {
                System.out.println("End Animation!");
            }
        };

        Glide.with( activity )
                .load( filename_splash_loading )
                .centerCrop()
                .placeholder(null)
                .dontAnimate()
                .into( splash_loading )
        ;

        load_animations(activity, splash_loading);

    }

    static void load_animations(Activity activity, ImageView imgLogo) {

        AnimationUtils animationUtils = new AnimationUtils();

        // The rotation resource defines the motion; the attached listener only prints a line when
        // the animation ends.
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.rotation);
        anim.setAnimationListener(listener);

        imgLogo.startAnimation(anim);

    }

}
