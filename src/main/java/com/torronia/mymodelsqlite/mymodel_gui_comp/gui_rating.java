/*
 * Builds a row of rating pictos from the rows returned by the nomenclature's req_list query; each
 * row gives an icon and a button_value. A picto is drawn active when its value is at most the
 * current rating and grey otherwise. Clicking one stores its button_value as the new rating and
 * rebuilds the whole row from the same list. It then broadcasts a CalcFormAndChangeValue command
 * carrying the field's name, type and new value.
 */
package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws one picto button per row of the nomenclature's req_list query and greys those above the
 * current rating. The state is static, except each widget's form and button list, which its
 * buttons receive as parameters for their clicks.
 */
public class gui_rating {
    static final String TAG = "MM_button_plus_minus";
    static String title_field = "";
    private static JSONArray ArrButton;
    private static JSONObject Form;
    /**
     * Only read for logging in the click handler.
     */
    private static int position;
    private static JSONObject DataTpl;
    /**
     * The current rating as a string, read by every redraw and overwritten by each click; an empty
     * string makes every picto grey.
     */
    private static String value_sqlite;
    private static int number_of_button;

    public static void construct_rating(JSONArray ArrForm, int data_position, String value_sqlite, Activity mAct, Boolean visible, LinearLayout SqlForm, JSONObject obj_tpl) throws JSONException {
        Log.v(TAG, "FONCTION construct_rating START");
        position = data_position;
        final String id_item = mymodel_json.StrIsInObj(obj_tpl, "id_item");
        // id_select from the template object is handed to every button and sent with each click's
        // command.
        final String id_select = mymodel_json.StrIsInObj(obj_tpl, "id_select");

        gui_rating.value_sqlite = value_sqlite;
        DataTpl = obj_tpl;

        Form = mymodel_json.ObjIsInObj(mymodel_json.ObjIsInArrayIndex(ArrForm, data_position), "data");

        String req_button = mymodel_json.StrIsInObj(Form, "req_list");
        // req_list is run as raw SQL; its rows decide how many pictos appear and in what order.
        ArrButton = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, req_button);
        display_rating(mAct, SqlForm, id_select, Form, ArrButton);
    }

    private static void display_rating(Activity mAct, LinearLayout ParentLayout, final String id_select, JSONObject Form, JSONArray ArrButton) {
        int number_of_button = mymodel_json.LengthJSonArray(ArrButton);
        if (number_of_button > 0) {
            LinearLayout btn_zone = new LinearLayout(mAct);
            float scale = mAct.getResources().getDisplayMetrics().density;
            // 50 dp in pixels: at density 3.0 the row is 150 px tall.
            int pixels = (int)(50 * scale);  //  Dimension  icon
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    pixels
            );
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btn_zone.setLayoutParams(mLayoutParams);
            ParentLayout.addView(btn_zone);
            for (int i = 0; i < number_of_button; i++) {
                JSONObject button_toolbar = mymodel_json.ObjIsInArrayIndex(ArrButton, i);
                loop_button_fct_plus_minus(mAct, btn_zone, button_toolbar, i, id_select, Form, ArrButton);
            }
        }
    }

    private static void loop_button_fct_plus_minus(final Activity mAct, final LinearLayout zone_button_dyn, final JSONObject item_toolbar, final int i, final String id_select, final JSONObject Form, final JSONArray ArrButton) {
        //LAYOUT P R I N C I P A L
        final String picto = mymodel_json.StrIsInObj(item_toolbar, "icon");

        // Every picto frame gets the same weight, 0.8, so the frames share the row equally
        // whatever their count.
        LinearLayout.LayoutParams my_layout_btn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.8f);
        FrameLayout container_motherfucker = new FrameLayout(mAct);
        container_motherfucker.setLayoutParams(my_layout_btn);
        container_motherfucker.setTag(i);
        zone_button_dyn.addView(container_motherfucker);//conteneur


        float scale = mAct.getResources().getDisplayMetrics().density;
        int pixels = (int)(50 * scale);  //  Dimension  icon
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pixels);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ImageButton myButton = new ImageButton(mAct);
        myButton.setBackgroundResource(0);
        myButton.setLayoutParams(mParams);
        myButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        myButton.setBackgroundColor(Color.WHITE);


        File file_final;
        // Example: with rating 3 and button values 1 to 5, values 1 to 3 get state 0 (active) and
        // values 4 and 5 get state 1 (grey).
        int i_value_sqlite = mymodel_json.StrToInt(value_sqlite);
        int i_button_value = mymodel_json.IntIsInObj(item_toolbar, "button_value");
        // 1 = picto gris (au-dessus de la note ou pas de note), 0 = picto actif
        int gray_state = i_button_value > i_value_sqlite ? 1 : 0;

        // An empty rating forces every picto grey, whatever StrToInt returned for it.
        if(value_sqlite.equals("")) {
            gray_state = 1;
        }



        //get gray picto
        file_final = mymodel_image.LoadGuiPictoIndex(mAct, picto, gray_state);
        if(file_final != null) {
            Glide.with(mAct).load(file_final).placeholder(null).into(myButton);
            container_motherfucker.addView(myButton);

        }
        else{Log.e(TAG,"trouve pas picto ...");}

        myButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                JSONObject button_object;
                Log.v(TAG,"rate star onClick prepare broadcast");

                // R. A. Z. Rafraichir" detruit tout c'est rapide
                zone_button_dyn.removeAllViews();
                Log.v(TAG,"click position => "+position);
                Log.v(TAG,"click id_select => "+id_select);

                Log.v(TAG,"item_toolbar "+item_toolbar);
                // The new rating is set before the redraw loop, so each picto compares against the
                // clicked value.
                value_sqlite = mymodel_json.StrIsInObj(item_toolbar, "button_value");
                Log.v(TAG,""+ " valeur nouvelle note "+ value_sqlite);
                //DESSINE LA CARTE A NOUVEAU
                for (int j = 0; j < mymodel_json.LengthJSonArray(ArrButton); j++) {
                    loop_button_fct_plus_minus(mAct, zone_button_dyn, mymodel_json.ObjIsInArrayIndex(ArrButton, j), j, id_select, Form, ArrButton);
                }

                //ICI APPEL A BROADCAST POUR RECALCULER LA FORMULE
                //recuperer le nom de la formule, recalculer la clef et sa nouvelle valeur
                //
                Log.v(TAG,"Form "+Form);
                String key_name = mymodel_json.StrIsInObj(Form, "name");
                String key_value = value_sqlite;
                String change_type = mymodel_json.StrIsInObj(Form, "type");
                Log.v(TAG,"key_name "+key_name);
                Log.v(TAG,"key_value "+key_value);
                //

                button_object = new JSONObject();
                // change_key is the field's name, change_value the new rating and
                // change_value_label empty. refresh_form is set to true for the receiver.
                mymodel_json.PutStrInObj(button_object, "function_name", "CalcFormAndChangeValue");
                mymodel_json.PutStrInObj(button_object, "change_type", change_type);
                mymodel_json.PutStrInObj(button_object, "change_key", key_name);
                mymodel_json.PutStrInObj(button_object, "change_value", key_value);
                mymodel_json.PutStrInObj(button_object, "change_value_label", "");
                mymodel_json.PutStrInObj(button_object, "refresh_form", "true");
                mymodel_json.PutStrInObj(button_object, "id_select", id_select);

                Log.v(TAG,"button_object pour broadcast avant button_object : "+button_object);

                // Rating clicks always use the generic_act broadcast name.
                mymodel_json.PutStrInObj(button_object, "broadcast_name", "generic_act");
                mymodel_broadcast.send_broadcast_obj(mAct, button_object);

            }
        });


    }

}
