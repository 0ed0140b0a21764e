/*
 * Builds one CheckBox from a JSON field description (title in the requested language, name and
 * pos) and appends it to the activity's linearlayoutParent. The box is checked when the stored
 * value is "1" or "true". When that layout is missing, it only logs an error and adds nothing.
 */
package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_json;

import org.json.JSONException;
import org.json.JSONObject;

public class gui_checkbox {
    static final String TAG = "MM_form_checkbox";
    public static void construct_checkbox(JSONObject currentObj, Activity mAct, String ValueToPut, Boolean LineVisible, String lang) throws JSONException {
        int getPos = mymodel_json.IntIsInObj(currentObj, "pos");
        String getName = mymodel_json.StrIsInObj(currentObj, "title_" + lang);
        String getChampName = mymodel_json.StrIsInObj(currentObj, "name");
        // ValueToPut must be non-null. "true" and "false" are first mapped to "1" and "0", so both
        // storage forms give the same result in the check below.
        if (ValueToPut.equals("true")) {
            ValueToPut = "1";
        }
        if (ValueToPut.equals("false")) {
            ValueToPut = "0";
        }
        LinearLayout linearlayoutParent = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
        if(linearlayoutParent == null){
            Log.e(TAG,"CONSTRUCT construct_checkbox arret");
        }else {
            CheckBox myCheckBox = new CheckBox(mAct);
            myCheckBox.setText(getName);
            myCheckBox.setTextColor(Color.BLACK);
            // The id comes from pos and the tag from the field name, so callers can find the box
            // by either.
            myCheckBox.setId(getPos);
            myCheckBox.setTag(getChampName);
            // Only "1" checks the box; "0", "" or any other text leaves it unchecked.
            if (ValueToPut.equals("1")) {
                myCheckBox.setChecked(true);
            } else {
                myCheckBox.setChecked(false);
            }
            // A hidden field is still added, with GONE, so it stays in the layout with its id and
            // tag.
            if (!LineVisible) {
                myCheckBox.setVisibility(View.GONE);
            }
            linearlayoutParent.addView(myCheckBox);
        }
    }

}
