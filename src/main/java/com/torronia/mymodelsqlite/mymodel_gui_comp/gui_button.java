/*
 * Adds a plain button for a form entry. A click tags the entry's data object with function_name
 * "connectRemote" and broadcast_name "generic_act" and sends the object as a broadcast. The button
 * then shows the hover colour and returns to its normal colour after one second. All colours come
 * from one fixed row of the param_smartphone_data table.
 */
package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_gui;
import com.torronia.mymodelsqlite.mymodel_json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gui_button  {

    static final String TAG = "MM_button";
    Activity mAct;
    static String title_field = "";

    public static void construct_button(JSONArray ArrCompForm, int position_in_ArrCompForm, String value_sqlite, Activity mActR, Boolean show_me, LinearLayout target_zone) throws JSONException {
        Log.e(TAG, "construct_button start ");


        // When the button is not to be shown it is not created at all, unlike the hidden rows of
        // the step fields, so no view with this id is added to target_zone.
        if(!show_me){
            Log.v(TAG,"arret car pas selectionné pour apparaitre");
            return;
        }

        final JSONObject Form = ArrCompForm.getJSONObject(position_in_ArrCompForm).getJSONObject("data");
        final JSONObject param_data = mymodel_json.get_tbl_json(mActR,"param_smartphone_data","id","bjGe8z6","","");


        String    title =mymodel_json.StrIsInObj(Form,"title_fr");

        Button btn2 = new Button(mActR);
        btn2.setText(title);
        btn2.setId(position_in_ArrCompForm);
        btn2.setTextColor(mymodel_json.ColorIsInObj(param_data,"button_adapter_text_color"));

        final int button_adapter_bg_color = mymodel_json.ColorIsInObj(param_data,"button_adapter_bg_color");
        mymodel_gui.SetBackgroundColorButton(btn2,button_adapter_bg_color);

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int mColorBgHover = mymodel_json.ColorIsInObj(param_data,"button_bg_color_hover");
                btn2.setBackgroundColor(mColorBgHover);

                // These keys are written into the data object held inside ArrCompForm itself, so
                // the entry keeps them after the first click, and the whole object is broadcast.
                mymodel_json.PutStrInObj(Form,"function_name","connectRemote");
                mymodel_json.PutStrInObj(Form,"broadcast_name","generic_act");
                mymodel_broadcast.send_broadcast_obj(mActR,Form);

                // The handler runs on the thread that handles the click, so both delayed changes
                // run there: at 500 ms the hover colour is set again, and at 1000 ms the normal
                // colour returns.
                Handler hand= new Handler();
                hand.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn2.setBackgroundColor(mColorBgHover);
                    }
                },500);
                hand.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn2.setBackgroundColor(button_adapter_bg_color);
                    }
                },1000);
            }
        });
        Log.d(TAG, "Ajoute  button ");
        target_zone.addView(btn2);

    }

}
