/*
 * Builds a row of tappable toolbar buttons from database rows and keeps it in step with the
 * selected value. construct_toolbar_state reads the toolbar's table, column and sort settings from
 * the JSON config entry at index, loads the rows through mymodel_sqlite and appends a LinearLayout
 * to the host view v. loop_button_fct_toolbar fills that row with one frame per database row. Each
 * button's click handler calls loop_button_fct_toolbar again with the tapped value, so the row is
 * rebuilt from scratch on every tap. A tap also writes the table name and the tapped row's
 * button_value to preferences and runs that row's request_raw SQL.
 */
package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.graphics.Color;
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

public class gui_toolbar_state {

    static final String TAG = "MM_form_toolbar_state";
    public static void construct_toolbar_state(JSONArray json_data, String temp_name_row_edit, int index, String editValue, Activity mAct, Boolean is_visible_idx, View v, String lang_choice) throws JSONException {

        // Every setting below comes from the data object of json_data[index], and the title key
        // depends on lang_choice, so lang_choice "en" reads title_en. getString throws
        // JSONException if any key is missing, which ends construction before any view is added.
        JSONObject c = json_data.getJSONObject(index);
        JSONObject c_data = c.getJSONObject("data");

        String title_field = c_data.getString("title_" + lang_choice);
        String tbl_name_field = c_data.getString("tbl_toolbar_name");
        String tbl_type_field = c_data.getString("tbl_toolbar_type");
        String id_field = c_data.getString("value_id_toolbar");
        String name_field = c_data.getString("name_id_toolbar");

        String list_order_name = c_data.getString("list_order_name");
        String list_order_asc_desc = c_data.getString("list_order_desc");

        // Loads the toolbar rows from tbl_toolbar_name, naming the id and label columns and the
        // sort column and direction. A null result is only logged and leaves v unchanged.
        JSONArray MyResult = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct,tbl_name_field,name_field,id_field,list_order_name ,list_order_asc_desc,"");

        if (MyResult != null) {

            int number_of_button = MyResult.length();
            if (number_of_button > 0) {
                LinearLayout zone_button_dyn = new LinearLayout(mAct);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                zone_button_dyn.setLayoutParams(layoutParams);

                // When is_visible_idx is false the row is still built and attached but takes no
                // space. Unboxing means a null is_visible_idx throws NullPointerException, and v
                // must be a ViewGroup for the cast below to succeed.
                if(!is_visible_idx) zone_button_dyn.setVisibility(View.GONE);
                ((ViewGroup) v).addView(zone_button_dyn);

                int list_w = 100 / number_of_button;

                // temp_name_row_edit is passed on as table_name, which the click handler stores
                // under tbl_selected_item, and editValue becomes the initially selected value.
                loop_button_fct_toolbar(mAct,title_field,zone_button_dyn,number_of_button,MyResult,editValue,temp_name_row_edit,index);

            }//end if(number_of_button > 0){

        } else {
            Log.e(TAG,"MyResult tbl_name_field KO :( ");
        }
    }

    public static void loop_button_fct_toolbar(Activity mAct,String title_field,
                                        LinearLayout zone_button_dyn,int number_of_button,
                                        JSONArray MyResult,String value_loop_button,
                                        String table_name, int index
    )
    {

        if(zone_button_dyn == null){
            Log.e(TAG, " zone_button_dyn non trouvée ... ");
            return ;
        }

        // Clearing first lets the click handler call this method again on the same container, so
        // each tap replaces the previous buttons instead of appending a second set.
        zone_button_dyn.removeAllViews();

        LinearLayout.LayoutParams layoutParams_small = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,
                0.3f);
        FrameLayout layout_small = new FrameLayout(mAct);
        layout_small.setLayoutParams(layoutParams_small);
        zone_button_dyn.addView(layout_small);

        // A hidden EditText in the 0.3-weight lead frame carries the current value under id index.
        // INVISIBLE keeps its space, unlike the GONE copies placed in each button frame.
        EditText edittext_field = new EditText(mAct);
        edittext_field.setId(index);//pas unique car ya 2x ...
        edittext_field.setText(value_loop_button);
        edittext_field.setHint(title_field);
        edittext_field.setVisibility(View.INVISIBLE);
        edittext_field.setInputType(2);
        layout_small.addView(edittext_field);

        String show_way_increment = mymodel_pref.get_my_value_string_preference(mAct,"way_increment");

        for(int i=0; i < number_of_button; i++) {

            // Each iteration i turns row i of MyResult into one frame, and the row's icon field
            // names the picture to load.
            JSONObject json_obj_temp_ = mymodel_json.ObjIsInArrayIndex(MyResult,i);

            String button_txt = mymodel_json.StrIsInObj(json_obj_temp_, "title_fr");
            String button_icon = mymodel_json.StrIsInObj(json_obj_temp_, "icon");
            ImageButton buttonim = null;

            RelativeLayout.LayoutParams layoutParams = null;
            // radio gauche des iten
            buttonim = new ImageButton(mAct);

            layoutParams = new RelativeLayout.LayoutParams(150, 150);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonim.setBackgroundResource(0);
            buttonim.setLayoutParams(layoutParams);
            buttonim.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            LinearLayout.LayoutParams layoutParams_half = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,
                    0.8f);

            TextView etNumero = new TextView(mAct);
            etNumero.setText(button_txt);
            etNumero.setTextColor(Color.BLACK);
            etNumero.setLayoutParams(layoutParams_half);
            //mettre au centre ...
            etNumero.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

            final Button button_gui = new Button(mAct);

            FrameLayout layout_button = new FrameLayout(mAct);
            layout_button.setLayoutParams(layoutParams_half);
            // The frame and the transparent button both carry i as their tag, and the click
            // handler parses the button's tag back into the row index.
            layout_button.setTag(i);

            EditText edittext_field_new = new EditText(mAct);
            edittext_field_new.setId(index);//pas unique car ya 2x ...
            edittext_field_new.setText(value_loop_button);
            edittext_field_new.setVisibility(View.GONE);

            layout_button.addView(edittext_field_new);
            zone_button_dyn.addView(layout_button);

            // Picture variant 0 goes to the row whose button_value equals the current value, and
            // every other row gets variant 1. For example, with value_loop_button "5", only the
            // row whose button_value is "5" loads variant 0. A null file is only logged, and that
            // frame gets no picture.
            File img_vide_raw_file = mymodel_image.LoadGuiPictoIndex(mAct,button_icon,(value_loop_button.equals(mymodel_json.StrIsInObj(json_obj_temp_, "button_value"))?0:1));

            if (img_vide_raw_file != null) {
                if( mAct != null){
                    Glide.with(mAct).load(img_vide_raw_file).into(buttonim);
                    // The picture is added before button_gui, so the transparent button sits above
                    // it in the FrameLayout and receives the taps first.
                    layout_button.addView(buttonim);
                }

            }else{
                Log.e(TAG,"trouve pas picto ... radio_on ou radio_off");
            }

            // invisible button centré above
            button_gui.setBackgroundResource(0);
            button_gui.setLayoutParams(layoutParams_half);

            //tag ID !!
            button_gui.setTag(i);
            layout_button.addView(button_gui);

            // The listener captures this iteration's row and the method's arguments, so it acts on
            // the values from the build that created it.
            button_gui.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    JSONObject json_data_orignal = json_obj_temp_;
                    String request_actions = mymodel_json.StrIsInObj(json_data_orignal, "request_raw");

                    String button_value = mymodel_json.StrIsInObj(json_data_orignal, "button_value");

                    // Preferences are written before the SQL runs and before the rebuild, so code
                    // reading these keys after the tap sees the tapped row.
                    mymodel_pref.put_my_value_string_preference(mAct, "tbl_selected_item", table_name);
                    mymodel_pref.put_my_value_string_preference(mAct, "id_selected_item", button_value);

                    String tag_value = "";
                    try {
                        // The tag is the loop index set when the button was built, for example "2"
                        // for the third row.
                        tag_value = v.getTag().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG,"tag_value KO ");
                    }
                    int tag_index = Integer.parseInt(tag_value);

                    // Runs the tapped row's request_raw statement as stored, through
                    // mymodel_sqlite.
                    mymodel_sqlite.sqlite_exec_raw(mAct,request_actions);

                    JSONObject temp_obj = mymodel_json.ObjIsInArrayIndex(MyResult, tag_index);
                    String id_page = mymodel_json.StrIsInObj(temp_obj, "_id_page");
                    if(id_page.equals("")){
                        String id_pages = mymodel_json.StrIsInObj(temp_obj, "id_page");
                    }

                    // Rebuilds the whole row with the tapped button_value as the selection, so the
                    // tapped row now loads picture variant 0 and the others variant 1.
                    loop_button_fct_toolbar(mAct,title_field,zone_button_dyn,number_of_button,MyResult,button_value,table_name, index);
                }
            });

        }//end if data

    }
}
