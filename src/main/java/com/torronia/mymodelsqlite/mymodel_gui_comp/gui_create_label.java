/*
 * Adds a text label to the given LinearLayout. Its size comes from a subhead dimension resource
 * and its colour from the form_label parameter. When the layout is null, the label is only logged
 * as missing and not created.
 */
package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_param;

public class gui_create_label {
    static final String TAG = "MM_form_createlabel";
    public static void CreateLabel(Activity activity, String text, LinearLayout linearlayoutParent, Boolean LineVisible) {
        if(linearlayoutParent == null){
            Log.e(TAG, "linearlayoutParent est NULL");
            return;
        }
        TextView someTextView = new TextView(activity);
        someTextView.setText((text));
        // The tag "label_" plus the text lets a caller find this label later, e.g. "label_Colour".
        someTextView.setTag("label_"+text);
        // The dimension is resolved to pixels, so the size is set in pixel units to avoid scaling
        // it a second time.
        float pixels = activity.getResources().getDimensionPixelSize(R.dimen.abc_text_size_subhead_material);
        someTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,pixels);
        mymodel_param.get_param_str(activity, "form_label");
        int val_color_list = mymodel_param.get_param_color(activity, "form_label");
        someTextView.setTextColor(val_color_list);
        linearlayoutParent.addView(someTextView);
        // A hidden label is still added to the layout and is only made GONE afterwards, so it
        // keeps its place and tag.
        if (!LineVisible) {
            someTextView.setVisibility(View.GONE);
        }
    }
}
