/*
 * Shows a bubble for a marker on an osmdroid map. When opened, it closes any other bubble, then
 * fills itself with the selected record's values and one button per visible toolbar child. The
 * fields to show come from the page template's "select_field", or, when that is empty, from
 * "list_selected_field" of the MODALE row named by "_id_modale". Each button broadcasts its
 * toolbar row with the record id and the page table name added. mapViewR and Done are static, so
 * every instance shares them.
 */
package com.torronia.gui.map;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class MyInfoWindow extends InfoWindow {
    /**
     * Shared by all instances and increased by one on each onOpen.
     */
    public static int Done = 0;
    Marker CurPosMarkerSR;
    /**
     * Static, so each new window overwrites it; closeAllInfoWindowsOn then acts on the map of the
     * last window constructed.
     */
    public static MapView mapViewR;
    JSONObject data_selectedR;
    Activity mActR;
    JSONObject DataPageTplR;
    public static String TAG = "MM_Info_window";

    public MyInfoWindow(int layoutResId, MapView my_map, JSONObject data_selected, Marker CurPosMarkerS, Activity mAct, JSONObject DataPageTpl) {
        super(layoutResId, my_map);

        mapViewR = my_map;
        this.data_selectedR = data_selected;
        mActR = mAct;
        CurPosMarkerSR = CurPosMarkerS;
        DataPageTplR = DataPageTpl;

    }

    @Override
    public void onOpen(Object item) {
        LinearLayout MyInfoWindowL;
        Log.v(TAG, "x1 - onOpen start : " + data_selectedR);
        Log.v(TAG, "x1 - DataPageTplR start : " + DataPageTplR);
        // Closing every bubble on the map first keeps only this one open.
        closeAllInfoWindowsOn(mapViewR);
        /* 1. get modale */
        String select_field = mymodel_json.StrIsInObj(DataPageTplR, "select_field");
        JSONArray select_fieldO = mymodel_json.StrToArray(select_field);
        Log.v(TAG, "x1 - select_fieldO : " + select_fieldO);
        String table_name = mymodel_json.StrIsInObj(data_selectedR, "table_name");
        String id_modale_item = mymodel_json.StrIsInObj(DataPageTplR, "_id_modale");
        Log.v(TAG, "x1 - _id_modale window : " + id_modale_item);
        // Falls back to the modal's field list only when the template names no fields.
        if (select_field.equals("")) {
            JSONObject data_modale_item_window = mymodel_sqlite.get_tbl_sqlite(mActR, "MODALE", "id", id_modale_item, "", "");
            Log.v(TAG, "x1 - data_modale_window : " + data_modale_item_window);
            select_field = mymodel_string.unescape(mymodel_json.StrIsInObj(data_modale_item_window, "list_selected_field"));
            Log.v(TAG, "x1 - select_field modale : " + select_field);
            select_fieldO = mymodel_json.StrToArray(select_field);
            Log.v(TAG, "x1 - select_fieldO : " + select_fieldO);
        }
        Done += 1;
        Marker clickedMarker = (Marker) item;
        Log.v(TAG, "x1 - cr\u00e9er info texte \u00e0 partir de selection");
        // Walks the table's form description sorted by "pos" ascending. Values therefore appear in
        // form order, not in the order of the select list.
        JSONArray dataform = mymodel_json.get_tbl_liste_json(mActR, table_name + "_form.json", "", "", "pos", "asc");
        int Count = mymodel_json.LengthJSonArray(dataform);
        String body = "";
        for (int i = 0; i < Count; i++) {
            JSONObject item_form = mymodel_json.ObjIsInArrayIndex(dataform, i);
            Log.v(TAG, "x1 - item_form Object : " + item_form);
            String item_id = mymodel_json.StrIsInObj(item_form, "id");
            String item_name = mymodel_json.StrIsInObj(item_form, "name");
            String item_type = mymodel_json.StrIsInObj(item_form, "type");
            if (mymodel_json.IsInJsonArray(select_fieldO, item_id)) {
                String value = mymodel_json.StrIsInObj(data_selectedR, item_name);
                // Type "8" fields hold an id into the table named by "db". The lookup below
                // replaces that id with a readable value.
                if (item_type.equals("8")) {
                    String item_db = mymodel_json.StrIsInObj(item_form, "db");
                    mymodel_json.StrIsInObj(item_form, "db_type");

                    // referenced row, shown by the field flagged as title_key in its form
                    JSONObject ar_ref_one_unit = mymodel_sqlite.get_tbl_sqlite(mActR, item_db, "id", value, "", "");
                    JSONObject DataFormRef = mymodel_json.get_tbl_json(mActR, item_db + "_form.json", "title_key", "true", "", "");
                    String title_key_name = mymodel_json.StrIsInObj(DataFormRef, "name");
                    value = mymodel_json.StrIsInObj(ar_ref_one_unit, title_key_name);

                }
                // Empty values are skipped, and each kept value starts on a new line. For example,
                // "Paris" and "12" give "\nParis\n12".
                if (!value.equals("")) {
                    body += "\n" + value;
                }
            }
        }

        MyInfoWindowL = (LinearLayout) mView.findViewById(R.id.bubble_layout);
        // remove child
        LinearLayout bubble_layout_inside = ((LinearLayout) mView.findViewById(R.id.bubble_layout_inside));
        // Contents are rebuilt on every open; without clearing, text and buttons from earlier
        // opens would stack.
        bubble_layout_inside.removeAllViews();
        TextView new_cat = mymodel_tpl.create_textview_test(mActR, "io");
        bubble_layout_inside.addView(new_cat);
        new_cat.setText(body);

        String toolbar_id = mymodel_json.StrIsInObj(DataPageTplR, "_id_toolbar");
        // Buttons come from TOOLBAR_CHILDREN rows of this toolbar whose "hidden" is the string
        // "false", ordered by "pos".
        JSONArray ar_btn = mymodel_sqlite.get_tbl_liste_sqlite_json(mActR, "TOOLBAR_CHILDREN", "_id_toolbar|hidden", toolbar_id + "|false", "pos", "asc", "");
        Count = mymodel_json.LengthJSonArray(ar_btn);
        for (int i = 0; i < Count; i++) {
            // Declared final so the click listener below can capture its own toolbar row.
            final JSONObject mData = mymodel_json.ObjIsInArrayIndex(ar_btn, i);
            String button_id = mymodel_json.StrIsInObj(mData, "id");
            String title_fr = mymodel_json.StrIsInObj(mData, "title_fr");
            String Idname = "btn_" + button_id;
            Button new_cat2 = mymodel_tpl.create_Button(mActR, Idname, 400);
            new_cat2.setText(title_fr);
            bubble_layout_inside.addView(new_cat2);
            new_cat2.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id_item = mymodel_json.StrIsInObj(data_selectedR, "id");
                    // The table name is taken from the page template here, while the field list
                    // above used the record's own "table_name".
                    String table_name = mymodel_json.StrIsInObj(DataPageTplR, "table_name");
                    mymodel_json.StrIsInObj(DataPageTplR, "action_click");
                    // The toolbar row is changed in place, so each click overwrites the same keys
                    // before sending.
                    mymodel_json.PutStrInObj(mData, "id_item", id_item);
                    mymodel_json.PutStrInObj(mData, "table_name", table_name);
                    mymodel_json.PutStrInObj(mData, "select_field_table", table_name);
                    mymodel_json.PutStrInObj(mData, "broadcast_name", "generic_act");
                    mymodel_broadcast.send_broadcast_obj(mActR, mData);
                }

            }));

        }

        // The null check guards against a layout without bubble_layout. The listener only logs.
        if (MyInfoWindowL != null) {
            MyInfoWindowL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.v(TAG, "x1 - info window OnClickListener fired ! ");

                }
            });
        }

    }

    @Override
    public void onClose() {

    }

}
