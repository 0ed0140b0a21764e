/*
 * Builds one list row per JSON object in the array given at construction, showing text, an image
 * and a toolbar driven by a template object. The constructor reads the template's table_name and
 * id_toolbar_adapter, loads the form for that table, and reads the preference
 * id_selected_<table_name>, which scancalc.calc_scan writes after a scan. getView then paints the
 * row whose id matches that value yellow. The stored id is read only in the constructor, so a
 * later selection shows only in a newly built adapter.
 */
package com.torronia.gui.reserve;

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
import com.torronia.mymodelsqlite.mymodel_display;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestAdapter extends BaseAdapter {
    private String TAG ="GenListAdapt";
    private String tpl_table_name = "";
    private Context mContext;
    private Activity mAct;
    private JSONObject DataTpl = new JSONObject();
    private JSONArray data;
    private JSONArray ResultFileList = null;
    private String id_toolbar_adapter = "";
    private String key_primary_name = "";
    private JSONArray DATAform = null;
    private String get_id_item = "";

    public TestAdapter(Activity act,Context context, JSONArray ARRdata, JSONObject DataTplParam) {
        this.mContext = context;
        this.mAct = act;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getCount, getItem and getView read AreaList, which is set only when the array is
        // non-null; otherwise it keeps its default null, while data still receives the argument.
        if (ARRdata != null) {
            AreaList = ARRdata;
        }
        data = ARRdata;
        DataTpl = DataTplParam;
        // recup table_name
        tpl_table_name = mymodel_json.StrIsInObj(DataTpl,"table_name");
        // charge le formulaire de base a la construction de l'adapter
        if (DATAform == null) {
            DATAform = mymodel_sqlite.LoadForm(tpl_table_name,mAct);
        }
        // recupere le nom du champs pour le select
        String select_field_list = mymodel_json.StrIsInObj(DataTpl,"select_field");
        // recupere de quelle toolbar il s'agit
        id_toolbar_adapter = mymodel_json.StrIsInObj(DataTpl,"id_toolbar_adapter");
        // recuperer l'id stocké en preference en rapport avec table
        get_id_item = mymodel_pref.get_my_value_string_preference(mContext,"id_selected_" + tpl_table_name);

    }

    LayoutInflater inflater;
    JSONArray AreaList;

    @Override
    public int getCount() {
        int count = mymodel_json.LengthJSonArray(AreaList);
        return count;
    }

    @Override
    public Object getItem(int i) {
        return mymodel_json.ObjIsInArrayIndex(AreaList,i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int position, View listViewItem, ViewGroup parent) {

        // Each call inflates a new row with no parent and never uses listViewItem, so every row is
        // built from scratch.
        View myView = inflater.inflate(R.layout.generic_list_simple_listitem, null);

        Log.i(TAG, "ChassisListAdapter getView START => " + position);
        String text_auto_disp = "";
        TextView text = (TextView)myView.findViewById(R.id.TextCell);
        RelativeLayout line_zone = (RelativeLayout)myView.findViewById(R.id.LineZone);
        JSONObject DataFoundJson = mymodel_json.ObjIsInArrayIndex(AreaList,position);
        Log.i(TAG,"DataFoundJson=> " +DataFoundJson);
        // The highlight compares the row's id field, not the primary-key value looked up below,
        // with the stored selection; for example a stored 42 and a row id of 42 turn LineZone
        // yellow.
        String val_search_id = mymodel_json.StrIsInObj(DataFoundJson,"id");
        if (val_search_id.equals(get_id_item)) {
            line_zone.setBackgroundColor(Color.parseColor("#FFFF00"));
        }
        // applique le texte d'affichage dans la zone de texte
        text_auto_disp = mymodel_display.form_to_display(myView,mAct,mContext,DATAform,DataTpl,DataFoundJson,"select_field_list_table","select_field_list",true);
        Log.i(TAG,"text_auto_disp obtenu => " + text_auto_disp);
        text.setText(text_auto_disp);
        mymodel_json.ObjIsInArrayIndex(ResultFileList,0);
        // recupere la cle primaire
        if (key_primary_name.equals("")) {
            key_primary_name = mymodel_json.find_primary_key_name(mContext,tpl_table_name);
        }
        String id = mymodel_json.StrIsInObj(DataFoundJson,key_primary_name);
        // applique le champs image en fonction de id
        mymodel_display.img_to_display(myView,mAct,mContext,DataTpl,DataFoundJson,id);
        LinearLayout zone_button_adapter = myView.findViewById(R.id.zone_button_adapter);
        // Each row gets its own toolbar, built from id_toolbar_adapter with that row's object and
        // placed in zone_button_adapter.
        mymodel_tpl.TplCreateToolbar2(mAct,id_toolbar_adapter,zone_button_adapter,DataFoundJson,tpl_table_name);
        return myView;
    }

}
