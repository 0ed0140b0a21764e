/*
 * Builds a numeric field with step buttons. construct_button_plus_minus reads the field's data and
 * loads one button per matching record of a SQLite table. It adds a 50dp row, hidden when show_me
 * is false. loop_button_fct_plus_minus fills that row with the editable number and one cell per
 * button; every click computes the new number from the field's text and rebuilds the row with it.
 * Nothing is saved to preferences, so the number lives only in its EditText.
 */
package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.content.res.Resources;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// value incremente et décremente

public class gui_button_plus_minus {

    /**
     * These statics hold the field being built. Each rebuild receives its own field's values as
     * parameters.
     */
    static final String TAG = "MM_button_plus_minus";
    static String title_field="";
    /**
     * Written and read only inside construct_button_plus_minus; the rebuild recounts from the
     * ArrButton it is given.
     */
    private static int number_of_button=0;
    private static int position =0;

    private static JSONArray ArrButton;

    Activity mAct;


    public static void construct_button_plus_minus(JSONArray ArrCompForm, int position_in_ArrCompForm, String value_sqlite, Activity mActR, Boolean show_me, LinearLayout target_zone) throws JSONException {

        position = position_in_ArrCompForm;
        JSONObject Form = ArrCompForm.getJSONObject(position_in_ArrCompForm).getJSONObject("data");

        title_field =Form.getString("title_fr");
        String    tbl_toolbar_name =Form.getString("tbl_toolbar_name");
        String    value_id_toolbar =Form.getString("value_id_toolbar");
        String    name_id_toolbar =Form.getString("name_id_toolbar");
        String    list_order_name =Form.getString("list_order_name");
        String    list_order_desc =  Form.getString("list_order_desc");

        // A null result skips the field with an error log; an empty array adds nothing, not even
        // the number field.
        ArrButton= mymodel_sqlite.get_tbl_liste_sqlite_json(mActR,tbl_toolbar_name,name_id_toolbar,value_id_toolbar,list_order_name,list_order_desc,"");

        if (ArrButton != null) {
            number_of_button=ArrButton.length();

            if (number_of_button > 0) {
                LinearLayout zone_button_dyn = new LinearLayout(mActR);
                Resources r = mActR.getResources();
                float hauteur = (50 * r.getDisplayMetrics().density);
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) hauteur);
                llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                zone_button_dyn.setLayoutParams(llp);
                // A hidden row is still added and keeps its EditText and value.
                if (show_me == false) {zone_button_dyn.setVisibility(View.GONE);}
                // on met button a bottom de page
                target_zone.addView(zone_button_dyn);
                loop_button_fct_plus_minus(mActR,zone_button_dyn,value_sqlite,position,title_field,ArrButton);
            }

        } else {
            Log.e(TAG,"MyResult tbl_name_field KO :( ");
        }


    }

    /**
     * Clears and refills the row on every call. Each listener captures the valueEditText of this
     * drawing, so a click reads whatever number that field shows at that moment.
     */
    private static void loop_button_fct_plus_minus(Activity mActR, LinearLayout zone_button_dyn, String value_sqlite, final int position, final String title_field, final JSONArray ArrButton) {

        zone_button_dyn.removeAllViews();

        int number_of_button = ArrButton.length();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.30f);
        final FrameLayout zone_data = new FrameLayout(mActR);
        zone_data.setLayoutParams(params);
        zone_button_dyn.addView(zone_data);

        final EditText valueEditText = new EditText(mActR);
        // The number's id is the field's index in ArrCompForm, as in the auto-increment field.
        valueEditText.setId(position);
        valueEditText.setText(value_sqlite);
        valueEditText.setHint(title_field);
        valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        zone_data.addView(valueEditText);

        for (int i = 0; i < number_of_button; i++) {

            JSONObject  MyJSON_button_fct= mymodel_json.ObjIsInArrayIndex(ArrButton,i);

            String  picto_icon= mymodel_json.StrIsInObj(MyJSON_button_fct,"icon");
            String function_name= mymodel_json.StrIsInObj(MyJSON_button_fct,"function_name");


            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.8f);
            FrameLayout zone_data_ = new FrameLayout(mActR);
            zone_data_.setLayoutParams(params2);
            zone_data_.setTag(i);
            zone_button_dyn.addView(zone_data_);

            ImageButton img_button = new ImageButton(mActR);
            img_button.setBackgroundResource(0);
            img_button.setLayoutParams(llp);
            img_button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            File outFile_Picto=null;
            // Variant 0 of the icon is requested for every button, so none is drawn as active.
            outFile_Picto=mymodel_image.LoadGuiPictoIndex(mActR,picto_icon,0); //  activated or not
            if (outFile_Picto!=null){
                Glide
                        .with(mActR)
                        .load(outFile_Picto)
                        .placeholder(null)
                        .crossFade()
                        .into(img_button);
                zone_data_.addView(img_button);
            } else {
                Log.e(TAG, "trouve pas picto ...");
            }

            final Button MyButton = new Button(mActR);
            MyButton.setBackgroundResource(0);
            // Added to the cell after the picto and sized to fill it, so this transparent button
            // lies on top and receives the click.
            MyButton.setLayoutParams(params2);

            zone_data_.addView(MyButton);
            MyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Steps from the value currently in the field; empty
                    // counts as 0, so minus gives "-1". An unknown function_name keeps the value,
                    // e.g. "5" stays "5", while plus turns "5" into "6".
                    String typed_value = valueEditText.getText().toString();
                    int current_value=0;
                    if(typed_value.equals("")){current_value=0;}
                    else{current_value= mymodel_json.StrToInt(typed_value);}

                    if(function_name.equals("minus"))
                    {
                        current_value--;
                    }

                    if(function_name.equals("plus"))
                    {
                        current_value++;
                    }

                    // The redraw replaces the clicked button. Repeated plus from "5" gives "6",
                    // then "7", because each click reads the freshly drawn field.
                    loop_button_fct_plus_minus(mActR,zone_button_dyn,""+current_value,position,title_field,ArrButton);
                }
            });

        }

    }

}
