/*
 * List adapter that shows rows held as string maps, one generic_list_simple_listitem per row. The
 * constructor reads the template's table name and keys, loads the table's form, and reads the id
 * saved as selected for that table. getView converts each map to JSON, highlights the selected
 * row, fills the row's labels and image through mymodel_display, and adds a toolbar through
 * mymodel_tpl.
 */
package com.torronia.gui.grid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.gui.GenericList.GenericListFct;
import com.torronia.mymodelsqlite.mymodel_display;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_map;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_tpl;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * AreaList and data point to the same list. AreaList stays null if the constructor gets null,
     * and getCount then throws.
     */
    ArrayList<Map<String, String>> AreaList;
    private String TAG = "GenListAdapt";

    private Activity mAct;
    private Context mContext;
    private String tpl_table_name="";
    private String tpl_table_name_file="";
    private String tpl_list_btn_edit="";
    private JSONObject DataTpl = new JSONObject();
    private JSONArray select_fieldA = new JSONArray();
    private String tpl_list_selected_item = "";
    private String tpl_id_toolbar_adapter = "";
    private JSONArray ResultFileList = null;
    private JSONArray ArrayToolbar = null;
    private String id_toolbar_adapter = "";
    /**
     * Looked up on the first getView and cached for the adapter's lifetime.
     */
    private String key_primary_name = "";
    private JSONArray DATAform = null;
    private ArrayList<Map<String, String>> data;
    /**
     * Read once in the constructor, so a selection saved later only shows after a new adapter is
     * made.
     */
    private String get_id_item="";

    public TestAdapter(Activity mAct, Context context, ArrayList<Map<String, String>> mapArea, JSONObject DataTplR) {
        this.mContext = context;
        this.mAct = mAct;
        inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mapArea != null) { AreaList = mapArea; }
        data = mapArea;
        DataTpl = DataTplR;

        tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");
        tpl_table_name_file = tpl_table_name+"_file";
        // The table's form is loaded once here, and getView reuses it for every row.
        if (DATAform==null){
            DATAform = mymodel_sqlite.LoadForm(tpl_table_name,mAct);
        }
        String select_field = mymodel_json.StrIsInObj(DataTpl, "select_field");
        tpl_list_btn_edit = mymodel_json.StrIsInObj(DataTplR, "list_btn_edit");
        select_fieldA = mymodel_json.StringToArray(select_field);
        tpl_list_selected_item = mymodel_json.StrIsInObj(DataTplR, "list_selected_item");
        tpl_id_toolbar_adapter = mymodel_json.StrIsInObj(DataTplR, "id_toolbar_adapter");
        id_toolbar_adapter = mymodel_json.StrIsInObj(DataTplR, "id_toolbar_adapter");

        Log.d(TAG, "TEST Adapter DataTpl : " + DataTpl);
        Log.d(TAG, "TEST Adapter tpl_list_selected_item : " + tpl_list_selected_item);
        Log.d(TAG, "TEST Adapter tpl_id_toolbar_adapter : " + tpl_id_toolbar_adapter);
        Log.d(TAG, "TEST Adapter tpl_table_name : " + tpl_table_name);
        Log.d(TAG, "TEST Adapter id_toolbar_adapter : " + id_toolbar_adapter);
        Log.d(TAG, "TEST data : " + data);

        // The key is "id_selected_" plus the table name, for example id_selected_EQUIPEMENT for an
        // EQUIPEMENT template.
        get_id_item = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_"+ tpl_table_name);

    }

    @Override
    public int getCount() {
        return AreaList.size();
    }

    @Override
    public Object getItem(int i) {
        return AreaList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.generic_list_simple_listitem, null);

        Log.i(TAG, "ChassisListAdapter getView START => " + i);

        TextView TextCell = (TextView) view.findViewById(R.id.TextCell);
        RelativeLayout LineZone = (RelativeLayout) view.findViewById(R.id.LineZone);

        Map data_found = mymodel_map.select_pos_map(data, i);
        Log.i(TAG, "data_found=> " + data_found);
        JSONObject DataFoundJson = mymodel_json.MapToJsonObject(data_found);
        Log.i(TAG, "DataFoundJson=> " + DataFoundJson);

        String id = mymodel_json.StrIsInObj(DataFoundJson, "id");
        // The row whose id equals the saved selection is painted yellow. A fresh view is inflated
        // on each call, so other rows keep the layout's own background.
        if (id.equals(get_id_item)){
            LineZone.setBackgroundColor(Color.parseColor("#FFFF00"));
        }

        //////////////////// REMPLISSAGE AUTO DES LABELS DE L'ELEMENT ///////////////////////
        String select_field_table = "select_field_list_table";
        String select_field = "select_field_list";
        // The list variant uses the select_field_list keys with edit mode on and also passes the
        // row view. The returned text goes to TextCell.
        String text_auto_disp = mymodel_display.form_to_display(view, mAct, mContext, DATAform, DataTpl, DataFoundJson, select_field_table, select_field, true);
        Log.i(TAG, "text_auto_disp obtenu => " + text_auto_disp);
        TextCell.setText(text_auto_disp);

        //////////////////////////// CREATE IMG ////////////////////////////////////////
        JSONObject FileInfo = mymodel_json.ObjIsInArrayIndex(ResultFileList, 0);
        if (key_primary_name.equals("")){
            key_primary_name = mymodel_json.find_primary_key_name(mContext, tpl_table_name);
        }
        // The id found for position i under the primary key name is passed to img_to_display
        // together with the template and the row.
        String id_name = GenericListFct.find_id(i, data, key_primary_name);
        mymodel_display.img_to_display(view, mAct, mContext, DataTpl, DataFoundJson, id_name);

        LinearLayout button_zone_adapter = (LinearLayout) view.findViewById(R.id.zone_button_adapter);
        // Buttons for the row come from the template's id_toolbar_adapter and are added to
        // zone_button_adapter with the row's data and the table name.
        mymodel_tpl.TplCreateToolbar2(mAct, id_toolbar_adapter, button_zone_adapter, DataFoundJson, tpl_table_name);
        return view;
    }

}
