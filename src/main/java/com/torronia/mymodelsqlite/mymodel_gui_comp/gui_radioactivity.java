/*
 * Builds a single-choice field from a nomenclature entry. Each row of a SQLite table becomes one
 * option: a radio picto, a title in the user's language, and a transparent button laid over both.
 * A hidden EditText, whose id is the field's position, holds the chosen row id. A click writes
 * that id into the draft object kept in preferences and into the table row selected for the field.
 * It then either broadcasts a GoToActivityDirective to the option's id_page or redraws all options
 * with the new choice. The user language sits in a static field shared by every field built here.
 */
package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gui_radioactivity {
    static final String TAG = "MM_form_radio";
    /**
     * Set on each construct call and read by every later redraw, so all fields draw their titles
     * in the language of the last field constructed.
     */
    private static String lg_user = "";


    public static void construct_radio_activity(JSONArray ArrForm, String full_name_field, int data_position, String value_sqlite, Activity mAct, Boolean visible, JSONObject obj_tpl, LinearLayout SqlForm, String lang_recovered) throws JSONException {
        // getJSONObject and getString throw JSONException when a key is missing. The data object
        // must therefore hold db, list_order_name, list_order_desc, list_filter_name,
        // list_filter_value and name.
        JSONObject data_arg = (JSONObject) ArrForm.getJSONObject(data_position).getJSONObject("data");
        lg_user = lang_recovered;
        String tbl_name = data_arg.getString("db");
        String order_listcol = data_arg.getString("list_order_name");
        String order_listvalue = data_arg.getString("list_order_desc");
        String sequereq = data_arg.getString("list_filter_name");
        String sequereq_where = data_arg.getString("list_filter_value");
        String value = "";
        value = mymodel_json.StrIsInObj(data_arg, "defaultvalue");

        // An empty stored value falls back to defaultvalue from the nomenclature; any other stored
        // value replaces it.
        if(value_sqlite.equals("")){
            Log.e(TAG, "attention valeur est vide donc remplace par valeur par d\u00e9faut document\u00e9e dans la nomenclature");
        }
        else{
            value = value_sqlite;
        }


        // The table name, filter and order settings all come from the nomenclature entry; each
        // returned row becomes one option.
        JSONArray MyResult = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, tbl_name, sequereq, sequereq_where, order_listcol, order_listvalue, "");
        if (MyResult == null)
            Log.e(TAG, "MyResult tbl_name_field  KO :(  " + tbl_name);
        int number_of_button = mymodel_json.LengthJSonArray(MyResult);
        // With zero rows nothing is added to the form for this field.
        if (number_of_button == 0) {
            Log.v(TAG, "suppression des radio de la vue => TODO");

        }
        if (number_of_button > 0) {
            LinearLayout btn_zone = new LinearLayout(mAct);
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btn_zone.setLayoutParams(mLayoutParams);


            SqlForm.addView(btn_zone);
            // A hidden field still gets all its views built; the whole zone is set to GONE so it
            // takes no space.
            if (visible == false) {
                btn_zone.setVisibility(View.GONE);
            }
            loop_button_fct_radio(mAct, btn_zone, number_of_button, MyResult, value, full_name_field, data_position, data_arg.getString("name"));

        }
    }

    /**
     * Draws every option into zone_button_dyn. It is called once at build time, and again with the
     * clicked id as the selected value on each click that does not redirect.
     */
    private static void loop_button_fct_radio(final Activity mAct, final LinearLayout zone_button_dyn, final int number_of_button, final JSONArray MyResult, String ACTFIELD_value_sqlite, final String full_name_field, final int data_position, final String name_field) {
        //eraseltoalldynamic button
        zone_button_dyn.removeAllViews();
        //
        //##-------PAGE BUTTON
        LinearLayout.LayoutParams my_layout_CNR = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 10);
        //container ligne race inforation actuelle
        LinearLayout containerMain = new LinearLayout(mAct);
        containerMain.setLayoutParams(my_layout_CNR);
        //Ajout
        zone_button_dyn.addView(containerMain);

        // Its id is the field's position in the form array, and it starts with the stored or
        // default value.
        final EditText tv_1 = new EditText(mAct);
        tv_1.setId(data_position);
        tv_1.setText(ACTFIELD_value_sqlite);
        tv_1.setVisibility(View.GONE);
        zone_button_dyn.addView(tv_1);
        String id, title;
        for (int i = 0; i < number_of_button; i++) {
            JSONObject B_data = null;
            try {
                B_data = MyResult.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            id = mymodel_json.StrIsInObj(B_data, "id");
            title = mymodel_json.StrIsInObj(B_data, "title_" + lg_user);
            //
            LinearLayout.LayoutParams my_layout_btn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 5);
            FrameLayout container_motherfucker = new FrameLayout(mAct);
            container_motherfucker.setLayoutParams(my_layout_btn);
            // Each option's frame and click button are tagged with the loop index, which maps a
            // click back to its row in MyResult.
            container_motherfucker.setTag(i);
            containerMain.addView(container_motherfucker);//conteneur


            // 50 dp converted to pixels: at density 2.0 the picto is 100 by 100 px.
            int pixel_bouton = 50;//  Dimension  icon changer selon device
            final float scale = mAct.getResources().getDisplayMetrics().density;
            int btn_size = (int) (pixel_bouton * scale);

            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(btn_size, btn_size);
            mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            //traitement picto
            ImageButton myButton = new ImageButton(mAct);
            myButton.setBackgroundResource(0);
            myButton.setLayoutParams(mParams);
            myButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            //titre or text
            TextView textView = new TextView(mAct);
            textView.setText(title);
            textView.setTextColor(Color.BLACK);
            textView.setLayoutParams(my_layout_btn);
            textView.setGravity(17);//17 = Gravity.CENTER
            container_motherfucker.addView(textView);//
            //gestion image
            File file_final;
            final String img_on_radio_choice;
            img_on_radio_choice = "radio_on";
            final String img_off_radio_choice;
            img_off_radio_choice = "radio_off";
            //get radio on ou off final picto
            String string_radio_choice = ACTFIELD_value_sqlite;

            String img_radio_state_tmp;
            // Option ids are compared as strings with the selected value. The option whose id
            // equals it shows radio_on, and every other option shows radio_off.
            if (string_radio_choice.equals(id)) {
                img_radio_state_tmp = img_on_radio_choice;
            } else {
                img_radio_state_tmp = img_off_radio_choice;
            }
            // When the picto file is not found, the option shows only its title and click button.
            file_final = mymodel_image.LoadGuiPicto(mAct, img_radio_state_tmp);
            if(file_final != null) {

                if (mAct != null) {
                    Glide.with(mAct)
                            .load(file_final)
                            .placeholder(null)
                            .crossFade()
                            .into(myButton);
                    container_motherfucker.addView(myButton);
                }
            }else{Log.e(TAG,"trouve pas picto ... "+img_on_radio_choice+" ou "+img_off_radio_choice);}
            // Added last to the frame, this transparent button is drawn over the title and picto
            // and receives the touches first; its tag holds the option index.
            final Button myButton_btn = new Button(mAct);
            myButton_btn.setBackgroundResource(0);
            myButton_btn.setLayoutParams(my_layout_btn);
            myButton_btn.setTag(i);
            container_motherfucker.addView(myButton_btn);
            //onclick
            myButton_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    int index_clicked = 0;
                    String tag;
                    tag = "";
                    try {
                        tag = v.getTag().toString();
                        Log.d(TAG, "tag_value OK " + tag);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "tag_value KO ");
                    }
                    // The tag was set to the loop index, so this is the option's position in
                    // MyResult. Clicking the third option, for example, gives 2.
                    index_clicked = Integer.parseInt(tag);
                    Log.e(TAG, "radio index_clicked => " + index_clicked);

                    //UPDATE text of valu radio : l'id de la ligne choisie, gardé dans le brouillon et la fiche de la table
                    tv_1.setText(mymodel_json.StrIsInObj(mymodel_json.ObjIsInArrayIndex(MyResult, index_clicked), "id"));
                    String value = tv_1.getText().toString();
                    // The draft stored under the field name is read back, given name_field set to
                    // the chosen id, and saved as a string. Any other keys already in the draft
                    // are kept.
                    JSONObject draft = mymodel_pref.get_ObjectTmp_in_pref(mAct, full_name_field);
                    mymodel_pref.save_ObjectTmp_in_pref(mAct, full_name_field, "" + mymodel_json.PutStrInObj(draft, name_field, value));
                    // The update object carries the chosen id under name_field and resets sended
                    // to 0. It is passed with the id column and the id stored in the preference
                    // id_selected_<field>.
                    JSONObject choice = mymodel_json.PutStrInObj(mymodel_json.PutStrInObj(new JSONObject(), name_field, value), "sended", "0");
                    mymodel_sqlite.update_sqlite(mAct, full_name_field, choice, "id", mymodel_pref.get_my_value_string_preference(mAct, "id_selected_" + full_name_field));
                    //
                    //CAS "redirect onclick"
                    //récupérer info de la sélection
                    JSONObject radio_choice_info = mymodel_json.ObjIsInArrayIndex(MyResult, index_clicked);
                    // An option row with a non-empty id_page turns the click into navigation
                    // instead of a redraw.
                    String id_page_clicked = mymodel_json.StrIsInObj(radio_choice_info, "id_page");
                    Log.d(TAG, "id_page_clicked OK : " + id_page_clicked);

                    //if id_page_clicked
                    if (!id_page_clicked.equals("")) {
                        Log.d(TAG, "redirection vers autre page");
                        //#direction
                        JSONObject button_object_send_c = new JSONObject();
                        //ajout key nom / valeur
                        //récupérer id item en cours
                        String radio_choice_target_field_name = full_name_field;
                        String key_name_pref_value = "id_selected_" + radio_choice_target_field_name;
                        String key_name_value_id_page = "_id_page";
                        String key_name_pref_value_selected = id_page_clicked;
                        String function_name_clicked_button = "GoToActivityDirective";// Attention à ne pas confondre entre le nom de la fonction du clic du bouton page et celle du formulaire par défaut
                        Log.v(TAG,"x1 -  pref_key_name : "+key_name_pref_value);
                        // The item id sent is the one stored for this field's selected row, not
                        // the option's own id.
                        String id_item_selected = mymodel_pref.get_my_value_string_preference(mAct, key_name_pref_value);
                        try {
                            button_object_send_c.put(key_name_value_id_page, key_name_pref_value_selected);
                            button_object_send_c.put("id_item", id_item_selected);
                            button_object_send_c.put("function_name", function_name_clicked_button);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "pr\u00e9pare button_object " + button_object_send_c.toString());
                        //prepare broadcast
                        String broadcast_name = "generic_act";
                        Log.d(TAG, "prepr BROADCAST function_name est pas vide " + function_name_clicked_button);
                        mymodel_json.PutStrInObj(button_object_send_c, "broadcast_name", broadcast_name);
                        mymodel_broadcast.send_broadcast_obj(mAct, button_object_send_c);
                    } else {
                        // Redrawing with the new id as the selected value switches the clicked
                        // option to radio_on and every other option to radio_off.
                        loop_button_fct_radio(mAct, zone_button_dyn, number_of_button, MyResult, value, full_name_field, data_position, name_field);
                    }
                }
            });
        }

    }


}
