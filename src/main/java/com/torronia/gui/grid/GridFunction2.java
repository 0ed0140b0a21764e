/*
 * Static helpers behind a grid screen built from a JSON template. UpdateDisp runs the template's
 * SQL, builds a GridImageAdapter over the rows, and turns item clicks into a broadcast through
 * moduleLaunch. CreateSynth tints a tile with the colour of the most frequent state among a
 * category's equipment rows in the selected session. change_height_home sizes a header from
 * MainApp.hcalc and records screen metrics. The methods keep no state of their own; they read and
 * write MainApp fields, preferences and the SQLite helpers.
 */
package com.torronia.gui.grid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_display;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_tree;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridFunction2 {
    public static String TAG = "GridFunction2";

    private static void moduleLaunch(Activity mActR, JSONObject obj_clicked) {
        Log.v(TAG, "moduleLaunch FUNCTION c2 =>" + obj_clicked);
        String id_element = mymodel_json.StrIsInObj(obj_clicked, "id");
        Log.v(TAG, "id_element =>" + id_element );

        // The clicked row travels as a JSON string under "button_object_str" in a broadcast with
        // action "generic_act", so a receiver registered for that action must parse it back.
        Intent i2 = new Intent("generic_act");
        i2.putExtra("button_object_str", obj_clicked.toString());
        mActR.sendBroadcast(i2);
    }

    public static void CreateSynth(Activity mActR, String id_fk, FrameLayout homediv, TextView big_item_synth_label) {
        Log.v(TAG, "CreateSynth start");
        String _id_etat = "";
        // The three field names and the three pipe-separated values pair up in order: category
        // id_fk, the session id saved in preferences, and an empty last value for deleted_on. Rows
        // come back oldest first.
        JSONArray mydataset = mymodel_sqlite.get_tbl_liste_sqlite_json(mActR, "EQUIPEMENT", "_id_categorie|_id_session|deleted_on", id_fk+"|"+mymodel_pref.get_my_value_string_preference(mActR, "id_selected_SESSION")+"|", "created_on", "ASC", "");
        int length = mymodel_json.LengthJSonArray(mydataset);
        JSONObject synth_json = new JSONObject();
        Log.v(TAG, "data_element_list : "+ mydataset);
        if (length>0){
            // Counts rows per _id_etat and skips rows without one; states A, A, B give {A:2, B:1}.
            for (int i = 0; i < length; i++) {
                JSONObject obj_found = mymodel_json.ObjIsInArrayIndex(mydataset, i);
                String found_id_etat = mymodel_json.StrIsInObj(obj_found, "_id_etat");
                if (!found_id_etat.equals("")) {
                    if (synth_json.has(found_id_etat)) {
                        Log.v(TAG, "   synth ok pour " + found_id_etat + ", ");
                        int existing_value = mymodel_json.IntIsInObj(synth_json, found_id_etat);
                        Log.v(TAG, "   int existant => " + existing_value + ", ");
                        mymodel_json.PutIntInObj(synth_json, found_id_etat, existing_value + 1);
                    } else {
                        Log.v(TAG, "pas de synth pour " + found_id_etat + ", initialise à 1");
                        mymodel_json.PutIntInObj(synth_json, found_id_etat, 1);
                    }
                }
            }
        }
        int Length_synth = mymodel_json.LengthJSonObj(synth_json);
        Log.v(TAG, "Length_synth : "+ Length_synth);
        int nb_iteration=0;
        int max_num = 0;
        String found_max_key = "";
        if (Length_synth >0){
            // Picks the state with the highest count. The comparison is strict, so on a tie the
            // first key the iterator yields is kept. max_num and found_max_key persist across the
            // outer passes, so later passes find no larger count and keep the same key.
            while (nb_iteration<Length_synth){
                try {
                    Iterator<String> data = synth_json.keys();
                    while (data.hasNext()) {
                        String key_str = data.next();
                        int Cva = mymodel_json.IntIsInObj(synth_json, key_str);
                        Log.v(TAG, "Cva : "+ Cva);
                        Object value = synth_json.get(key_str);
                        Log.v(TAG, "key "+ key_str + " , value : " + value);
                        if (Cva>max_num){
                            Log.v(TAG, "nouvelle plus grande valeur");
                            max_num = Cva;
                            Log.v(TAG, "max_num => " + Cva);
                            found_max_key = key_str;
                            Log.v(TAG, "found_max_key => " + found_max_key);
                            _id_etat = key_str;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nb_iteration++;
            }
        }

        Log.v(TAG, "Synth : "+ synth_json);
        Log.v(TAG, "found_max_key : "+ found_max_key);
        Log.v(TAG, "_id_etat : "+ _id_etat);

        // When a state wins, its ETAT row supplies the colour that tints the tile's background
        // drawable in SRC_ATOP mode, which keeps the drawable's shape. The label is centered only
        // in this branch.
        if (!_id_etat.equals("")){
            JSONObject mData = mymodel_sqlite.get_tbl_sqlite(mActR, "ETAT", "id", _id_etat, "","");
            Log.v(TAG, "mData : "+ mData);
            int color_etat_1 = mymodel_json.ColorIsInObj(mData, "color");
            int color_etat = color_etat_1;
            homediv.getBackground().setColorFilter(color_etat, PorterDuff.Mode.SRC_ATOP);
            big_item_synth_label.setGravity(Gravity.CENTER);
        }
        // With no counted state (no rows, or none with an _id_etat) the tile turns grey. Both
        // branches need homediv to have a background drawable.
        if (_id_etat.equals("")){
            int colorUnconnu = Color.argb(255, 144, 144, 144);
            homediv.getBackground().setColorFilter(colorUnconnu, PorterDuff.Mode.SRC_ATOP);
        }

    }

    public static void change_height_home(Activity mActR, RelativeLayout.LayoutParams params) {
        int top_menu_size = 0;
        int top_menu_btn_size = 0;
        // A density of exactly 1.0 splits the header 30/70 between menu and buttons, and any other
        // density splits it 40/60. Each part is divided separately, so an hcalc of 15 gives 4 + 10
        // = 14 in the first case and 6 + 9 = 15 in the second.
        if (mActR.getResources().getDisplayMetrics().density == 1.0){
            top_menu_size = MainApp.hcalc * 30 / 100;
            top_menu_btn_size = MainApp.hcalc * 70 / 100;
        } else {
            top_menu_size = MainApp.hcalc * 40 / 100;
            top_menu_btn_size = MainApp.hcalc * 60 / 100;
        }
        int calc_top_menu_zone = top_menu_btn_size+top_menu_size;
        params.height = calc_top_menu_zone;
        try {
            // The metrics come from the system resources, not from the activity. The dpi is kept
            // on MainApp.density as text, and the pixel width is saved to the width_screen
            // preference. A failure here is only logged, and params.height is already set either
            // way.
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            MainApp.density = String.valueOf(Resources.getSystem().getDisplayMetrics().densityDpi);
            mymodel_pref.put_my_value_int_preference(mActR, "width_screen", screenWidth);
        } catch (Exception e) {
            Log.e(TAG, "Erreur display metrics");
        }
    }

    public static void UpdateDisp(Activity mActR, Context mContext, JSONObject DataTplR, GridView gridview_grid, String _id_page) {
        Log.v(TAG, "UpdateDisp grid start");

        // Clears the grid container and loads the page tree before any data is fetched.
        LinearLayout page = mActR.findViewById(R.id.grid_layout);
        page.removeAllViews();
        mymodel_tree.LoadPage(mActR, _id_page);

        JSONArray listModulesToDisplay = new JSONArray();
        JSONObject DataFoundJson;
        Log.v(TAG, "DataTplR => " + DataTplR);

        String tpl_table_name = mymodel_json.StrIsInObj(DataTplR, "table_name");
        String tpl_request_raw = mymodel_json.StrIsInObj(DataTplR, "request_raw");
        Log.v(TAG, "tpl_request_raw => " + tpl_request_raw);
        Boolean editmode = false;
        // Placeholders in the template's raw SQL are replaced through mymodel_string, with edit
        // mode off, before the query runs.
        tpl_request_raw= mymodel_string.replace_str_with_value(mActR, tpl_request_raw, editmode);
        Log.v(TAG, "tpl_table_name => " + tpl_table_name);
        Log.v(TAG, "tpl_request_raw2 => " + tpl_request_raw);

        JSONArray data_list_request = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mActR, tpl_request_raw);
        JSONArray data_list = data_list_request;


        int count_table = 0;
        count_table = mymodel_json.LengthJSonArray(data_list_request);
        Log.v(TAG, "data_list => " + data_list_request);
        Log.v(TAG, "count_table : " + count_table);

        int nb_iteration=0;
        // For each row, the display text is built from the table's form with the select_field
        // keys, falling back to title_fr. The row's icon is copied under id_file before the row is
        // added to the display list.
        while (nb_iteration<count_table) {
            DataFoundJson = mymodel_json.ObjIsInArrayIndex(data_list_request, nb_iteration);
            Log.v(TAG, "DataFoundJson : " + DataFoundJson);

            String _id2_equipement = mymodel_json.StrIsInObj(DataFoundJson, "id");
            String select_field_table = "select_field_table";
            String select_field = "select_field";
            JSONArray DATAform = mymodel_sqlite.LoadForm(tpl_table_name,mActR);
            String text_auto_disp = mymodel_display.form_to_display(null, mActR, mContext, DATAform, DataTplR, DataFoundJson, select_field_table, select_field, editmode);
            String icon = mymodel_json.StrIsInObj(DataFoundJson, "icon");
            if (text_auto_disp.equals("")) {
                text_auto_disp = mymodel_json.StrIsInObj(DataFoundJson, "title_fr");
            }
            mymodel_json.PutStrInObj(DataFoundJson, "id_file", icon);
            Log.v(TAG, "text_auto_disp : "+ text_auto_disp);

            mymodel_json.PutObjInArray(listModulesToDisplay, DataFoundJson);
            nb_iteration++;
        }
        Log.v(TAG, "listModulesToDisplay : " + listModulesToDisplay.toString());

        // A null grid view skips the adapter and the click wiring, but the rows are still fetched.
        if (gridview_grid!=null){
            gridview_grid.setAdapter(new GridImageAdapter(mActR, mContext, listModulesToDisplay, DataTplR));
            gridview_grid.setDrawSelectorOnTop(true);
            // A transparent selector drawn on top hides the pressed highlight.
            gridview_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridview_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Log.v(TAG, "moduleLaunch 1 =>" + position);
                    // Click positions index data_list, the raw query result, which is in the same
                    // order as the list given to the adapter, so position n launches the row shown
                    // at n.
                    JSONObject obj_clicked = mymodel_json.ObjIsInArrayIndex(data_list, position);
                    Log.v(TAG, "ObjClicked " + position + " =>" + obj_clicked);
                    moduleLaunch(mActR, obj_clicked);
                }
            });
        }
    }

    private static void setup_column(JSONObject obj, GridView gridview_grid) {
        Log.v(TAG, "setup_column start");
        // Only a positive column_number changes the grid, setting that column count and a column
        // width of 600 pixels.
        int column_number = mymodel_json.IntIsInObj(obj, "column_number");
        if (gridview_grid!=null) {
            if (column_number > 0) {
                Log.e(TAG, "ColumnNumber renseigné donc applique valeur : " + column_number);
                gridview_grid.setNumColumns(column_number);
                gridview_grid.setColumnWidth(600);
            }
        }

    }

}
