/*
 * Builds an auto-numbered numeric field. construct_autoinc picks a starting number from two shared
 * preferences: way_increment ("1" counts up, "0" counts down) and value_increment (the number a
 * button last stepped from). It then adds a 50dp row built from the rows of a SQLite table.
 * loop_button_fct_autoincrement draws that row as the editable number plus one cell per button.
 * Each click saves a new direction and base to the preferences and redraws the row, so numbers
 * proposed on later forms follow the last button pressed, unless the form data carries _is_scan.
 */
package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gui_autoincrement {

    static String TAG="MM_form_autoinc";
    /**
     * Set to the Data argument at the start of each construct_autoinc call and read only inside
     * that call, to fetch _is_scan; every later call overwrites it.
     */
    static JSONObject DataJson;

    public static void construct_autoinc(JSONArray ArrCompForm, int position_in_ArrCompForm, String value_sqlite, Activity mAct, Boolean show_me, JSONObject Data, LinearLayout target_zone) throws JSONException {

        DataJson=Data;


        // A non-empty _is_scan keeps the incoming value_sqlite as it is (even when empty) instead
        // of replacing it with the stored base plus or minus one.
        String _is_scan_value=mymodel_json.StrIsInObj(DataJson,"_is_scan");
        Log.v(TAG,"construct_autoinc _is_scan_value : "+_is_scan_value);

        JSONObject Form = ArrCompForm.getJSONObject(position_in_ArrCompForm).getJSONObject("data");

        String    title_field =Form.getString("title_fr");
        String    tbl_toolbar_name =Form.getString("tbl_toolbar_name");
        // The value is discarded, but getString still throws JSONException when the key is absent,
        // as every getString here does, so an entry missing any of these keys ends the build
        // before anything is added to target_zone.
        Form.getString("tbl_toolbar_type");
        String    value_id_toolbar =Form.getString("value_id_toolbar");
        String    name_id_toolbar =Form.getString("name_id_toolbar");
        String    list_order_name =Form.getString("list_order_name");
        String    list_order_desc =  Form.getString("list_order_desc");

        // Rows of the toolbar table where name_id_toolbar equals value_id_toolbar, in list order;
        // each row becomes one button. A null result skips the field with a log, while an empty
        // array still runs the numbering below but adds no row.
        JSONArray  ArrResult= mymodel_sqlite.get_tbl_liste_sqlite_json(mAct,tbl_toolbar_name,name_id_toolbar,value_id_toolbar,list_order_name,list_order_desc,"");
        int number_of_button=0;

        if (ArrResult != null) {

            number_of_button=ArrResult.length();
            String pref_value_increment="";

            String pref_way_increment=mymodel_pref.get_my_value_string_preference(mAct,"way_increment");
            pref_value_increment=mymodel_pref.get_my_value_string_preference(mAct,"value_increment");

            // PARTIE AUTO INCREMENTE ********************************************************************
            if(pref_way_increment.equals("")) // si pas encore d'increment
            {
                // First run: the direction is stored as counting up and the field starts at "1"
                // whatever value_sqlite held; value_increment itself is not written, only its
                // local copy.
                mymodel_pref.put_my_value_string_preference(mAct,"way_increment","1");
                pref_way_increment="1";
                value_sqlite="1";
                pref_value_increment="1";

            }
            else
            {

                Log.v(TAG,"pref_way_increment est PAS vide : "+pref_way_increment);

                if(pref_way_increment.equals("1")) // mode increment
                {
                    Log.v(TAG,"débute mode increment");
                    Log.v(TAG,"value_sqlite ? : "+value_sqlite);

                    // Counting up with an empty field: no stored base gives "1"; base "7" gives
                    // "8" unless scanning, in which case the field stays empty.
                    if(value_sqlite.equals(""))
                    {
                        Log.v(TAG,"value_sqlite vide ... ");

                        if(pref_value_increment.equals("")){value_sqlite="1";}
                        else
                        {
                            Log.v(TAG,"pref_value_increment NON vide ... "+pref_value_increment);

                            if(_is_scan_value.equals(""))
                            {
                                Log.v(TAG,"_i_scan VIDE donc active increment");
                                value_sqlite=        ""+   (mymodel_json.StrToInt(pref_value_increment)+1);
                            }
                            else
                            {
                                Log.v(TAG,"_i_scan pas vide soit : "+value_sqlite+" donc active pas increment");
                            }

                            Log.v(TAG,"pref_value_increment pas vide donc ajoute 1 a valeur en cours ("+pref_value_increment+") soit : "+value_sqlite);
                        }

                    }
                    else
                    {


                        // A non-empty value_sqlite is replaced the same way unless scanning, e.g.
                        // value_sqlite "3" with base "7" becomes "8"; when scanning, "3" is kept.
                        if(_is_scan_value.equals(""))
                        {
                            value_sqlite=        ""+   (mymodel_json.StrToInt(pref_value_increment)+1);
                            Log.v(TAG,"_is_scan_value vide donc ajoute 1 à valeur en cours ("+pref_value_increment+") soit : "+value_sqlite);
                        }
                        else
                        {
                            Log.v(TAG,"_is_scan_value  PAS vide donc ajoute PAS 1 à valeur en cours ("+pref_value_increment+") soit : "+value_sqlite);
                        }

                    }
                }
            }

            // PARTIE AUTO DECREMENTE ********************************************************************
            if(pref_way_increment.equals("0")) // mode decrement
            {
                // Counting down mirrors the block above: no base gives "0", base "7" gives "6"
                // unless scanning. This block runs only when the stored direction is "0", and the
                // block above only when it is empty or "1", so any other stored value leaves
                // value_sqlite untouched.
                if(value_sqlite.equals("")) // si  value_sqlite est vide
                {
                    if(pref_value_increment.equals("")){value_sqlite="0";}
                    else
                    {
                        if(_is_scan_value.equals(""))
                        {
                            value_sqlite=""+ (Integer.parseInt(pref_value_increment)-1   );
                        }

                    }
                }
                else
                {
                    if(_is_scan_value.equals(""))
                    {
                        value_sqlite=""+   (mymodel_json.StrToInt(pref_value_increment)-1);
                    }
                    Log.v(TAG,"pref_value_increment pas vide donc enleve 1 a valeur en cours ("+pref_value_increment+") soit : "+value_sqlite);
                }
            }

            if (number_of_button > 0) {
                LinearLayout zone_button_dyn = new LinearLayout(mAct);
                Resources r = mAct.getResources();
                // 50dp converted to pixels, e.g. 100 px at density 2.0; the int cast drops any
                // fraction.
                float hauteur = (50 * r.getDisplayMetrics().density);
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) hauteur);
                llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                zone_button_dyn.setLayoutParams(llp);
                // A hidden row is still added, so its EditText and value remain in the view tree.
                if (show_me == false) {zone_button_dyn.setVisibility(View.GONE);}
                // on met button a bottom de page
                target_zone.addView(zone_button_dyn);
                loop_button_fct_autoincrement(mAct, title_field, zone_button_dyn, number_of_button, ArrResult, value_sqlite, position_in_ArrCompForm);
            }


        } else {
            Log.v(TAG,"MyResult tbl_name_field KO :( ");
        }

    }

    /**
     * Rebuilds the whole row from scratch: it clears the row, adds the number with weight 0.30,
     * then one 0.8-weight cell per button row. A click calls this method again with the stepped
     * value, which replaces every view, including the clicked button.
     */
    private static void loop_button_fct_autoincrement(Activity mAct, String title_field, LinearLayout zone_button_dyn, int number_of_button, JSONArray MyResult, String value_sqlite, int position_in_ArrCompForm) {

        zone_button_dyn.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.30f);
        final FrameLayout zone_data = new FrameLayout(mAct);
        zone_data.setLayoutParams(params);
        zone_button_dyn.addView(zone_data);


        // The visible input; its id is the field's index in ArrCompForm.
        EditText valueEditText = new EditText(mAct);
        valueEditText.setId(position_in_ArrCompForm);
        valueEditText.setText(value_sqlite);
        valueEditText.setHint(title_field);
        valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        zone_data.addView(valueEditText);


        // Read once per drawing. A click writes this preference before redrawing, so the
        // highlighted picto follows the last button clicked.
        String pref_way_increment="";
        pref_way_increment=mymodel_pref.get_my_value_string_preference(mAct,"way_increment");

        for (int button_fct = 0; button_fct < number_of_button; button_fct++) {

            JSONObject  MyJSON_button_fct=null;
            try {
                MyJSON_button_fct=  MyResult.getJSONObject(button_fct);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String title_fr= mymodel_json.StrIsInObj(MyJSON_button_fct,"title_fr");
            String  picto_icon= mymodel_json.StrIsInObj(MyJSON_button_fct,"icon");

            // pos must be an integer string; it is parsed only when the button is clicked.
            String button_pos= mymodel_json.StrIsInObj(MyJSON_button_fct,"pos");
            String function_name= mymodel_json.StrIsInObj(MyJSON_button_fct,"function_name");

            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.8f);
            FrameLayout zone_data_ = new FrameLayout(mAct);
            zone_data_.setLayoutParams(params2);
            zone_data_.setTag(button_fct);
            zone_button_dyn.addView(zone_data_);

            // picto
            ImageButton img_button = new ImageButton(mAct);
            img_button.setBackgroundResource(0);
            img_button.setLayoutParams(llp);
            img_button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Text
            TextView TextView_ = new TextView(mAct);
            TextView_.setText(title_fr);
            TextView_.setTextColor(Color.BLACK);
            TextView_.setLayoutParams(params2);
            TextView_.setGravity(Gravity.CENTER);

            // A hidden copy in each cell, given the same id as the visible field and set to the
            // value this row was drawn with; typing into the visible field does not update it.
            EditText valueEditText_filled = new EditText(mAct);
            valueEditText_filled.setId(position_in_ArrCompForm);
            valueEditText_filled.setText(value_sqlite);
            valueEditText_filled.setVisibility(View.GONE);

            zone_data_.addView(valueEditText_filled);


            // recup picto : actif si le sens enregistré correspond à ce bouton
            File outFile_Picto=null;
            // The direction is compared with the row index, so with "0" (counting down) the first
            // row shows its active picto and with "1" the second; all other rows get the inactive
            // one.
            if(pref_way_increment.equals(""+button_fct))
            {
                outFile_Picto=mymodel_image.LoadGuiPictoIndexSpec(mAct,picto_icon,1);
            }
            else
            {
                outFile_Picto=mymodel_image.LoadGuiPictoIndexSpec(mAct,picto_icon,0);
            }

            // Without a picto file the ImageButton is left out, but the text and the clickable
            // Button are still added.
            if (outFile_Picto!=null){
                Glide
                        .with(mAct)
                        .load(outFile_Picto)
                        .dontAnimate()
                        .placeholder(null)
                        .crossFade()
                        .into(img_button);
                zone_data_.addView(img_button);
            } else {
                Log.e(TAG, "trouve pas picto ... radio_on ou radio_off");
            }


            final String title_field_=title_field;
            final int number_of_button_=number_of_button;
            final int position_in_ArrCompForm_=position_in_ArrCompForm;

            final Button MyButton = new Button(mAct);
            MyButton.setBackgroundResource(0);
            MyButton.setLayoutParams(params2);
            MyButton.setTag(button_fct);


            // Clicks step from the text typed into the field, or from this captured value when the field is empty.
            final String      value_sqlite_= value_sqlite;


            zone_data_.addView(TextView_);
            zone_data_.addView(MyButton);
            MyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                            int pos_name = Integer.parseInt(button_pos);

                            String typed_value = valueEditText.getText().toString().trim();
                            // The text is trimmed first, so a field holding only spaces also falls
                            // back, and " 12 " starts from "12".
                            String start_value = typed_value.equals("") ? value_sqlite_ : typed_value;

                            int current_value=0;
                            int current_value_plus=0;
                            int current_value_minus=0;
                            if(function_name.equals("minus"))
                            {
                                // The start value must be numeric, or parseInt throws.
                                current_value=Integer.parseInt(start_value);

                                // Start "5": minus shows "4" and stores direction "0" with base
                                // "5"; plus shows "6" and stores "1" with base "5". The saved base
                                // is the number before the step, which construct_autoinc later
                                // steps again.
                                current_value_minus=current_value-1;
                                // sauve la préférance
                                int old_value=current_value_minus+1;
                                mymodel_pref.put_my_value_string_preference(mAct,"way_increment","0"); // 0 decrement
                                mymodel_pref.put_my_value_string_preference(mAct,"value_increment",""+old_value); // value where start


                            }
                            if(function_name.equals("plus"))
                            {
                                current_value=Integer.parseInt(start_value);

                                current_value_plus=current_value+1;
                                // sauve la préférance
                                int old_value=current_value_plus-1;
                                mymodel_pref.put_my_value_string_preference(mAct,"way_increment","1"); // 1 increment
                                mymodel_pref.put_my_value_string_preference(mAct,"value_increment",""+old_value); // value where start

                            }


                            mymodel_json.ObjIsInArrayIndex(MyResult,pos_name);

                            // A function_name other than "minus" or "plus" writes no preference
                            // and redraws the row with "0".
                            String value_sqlite_init="0";
                            if(function_name.equals("minus"))
                            {
                                value_sqlite_init=""+current_value_minus;

                            }

                            if(function_name.equals("plus"))
                            {
                                value_sqlite_init=""+current_value_plus;

                            }
                            // The new row reads the direction just saved, so its pictos reflect
                            // this click.
                            loop_button_fct_autoincrement(mAct,title_field_,zone_button_dyn,number_of_button_,MyResult,value_sqlite_init,position_in_ArrCompForm_);


                }
            });



        }



    }

}
