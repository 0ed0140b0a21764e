/*
 * Builds and toggles a loading area inside an activity's layout. construct_Mloading looks up the
 * id named "Mloading_view" by resource name. Only when no view with that id exists yet does it add
 * a new LinearLayout with that id to the given RelativeLayout, so repeated calls add it at most
 * once. show_Mloading and hide_Mloading do not touch that frame; they switch the visibility of the
 * scrollView and linearlayoutParent views, so both must exist in the activity's current content
 * view.
 */
package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torronia.R;

public class gui_loading {
    static final String TAG = "MM_form_scan";

    public static void construct_Mloading(Activity mAct, RelativeLayout dialog_loading) {
        Log.v(TAG,"FONCTION construct_loading");
        Log.v(TAG,"getPackageName : "+mAct.getPackageName());
        FrameLayout ScrollView = (FrameLayout) mAct.findViewById(R.id.scrollView);

        // getIdentifier returns 0 when the app declares no id resource of that name.
        int View_Id = mAct.getResources().getIdentifier("Mloading_view", "id", mAct.getPackageName());

        LinearLayout MyLoading = null;
        try {
            MyLoading = (LinearLayout) mAct.findViewById(View_Id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (MyLoading == null)
        {
            Log.v(TAG,"MYLOADER NULL");
            LinearLayout MyLoaderFrame = new LinearLayout(mAct);
            MyLoaderFrame.setBackgroundColor(0xFF00FF00);
            // Giving the new frame the looked-up id is what lets the next call find it and skip
            // the add.
            MyLoaderFrame.setId(View_Id);
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // These rules stretch the frame across the parent's full width and pin it to the
            // bottom edge; they only apply because dialog_loading is a RelativeLayout.
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            MyLoaderFrame.setLayoutParams(mLayoutParams);
            dialog_loading.addView(MyLoaderFrame);


            Log.v(TAG,"AJOUTER LOADER FRAME");
        }
        else{
            Log.v(TAG,"MYLOADER NON NULL");
        }



    }
    public static void show_Mloading(Activity mAct, RelativeLayout dialog_loading) {
        Log.v(TAG,"show_Mloading");
        FrameLayout ScrollView = (FrameLayout) mAct.findViewById(R.id.scrollView);
        ScrollView.setVisibility(View.VISIBLE);
        LinearLayout L_MyLoaderFrame = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);

        L_MyLoaderFrame.setVisibility(View.VISIBLE);

    }
    public static void hide_Mloading(Activity mAct, RelativeLayout dialog_loading) {
        Log.v(TAG,"hide_Mloading");
        FrameLayout ScrollView = (FrameLayout) mAct.findViewById(R.id.scrollView);
        // INVISIBLE keeps the space of both views in the layout, unlike GONE, so hiding does not
        // shift the surrounding views.
        ScrollView.setVisibility(View.INVISIBLE);
        LinearLayout L_MyLoaderFrame = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
        L_MyLoaderFrame.setVisibility(View.INVISIBLE);
    }


}
