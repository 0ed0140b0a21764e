/*
 * Turns a JSON array of records into rows for an Android list, inflating one row per position. The
 * constructor reads the table name and toolbar id from the template JSON, loads the table's form
 * definition, and reads the stored selected id from preferences. getView uses these fields to fill
 * each row's text, image and toolbar, and highlights the row whose "id" matches the stored
 * selection. getCount and getItem read AreaList, while getView reads data. Both come from the same
 * argument, but AreaList is only assigned when that argument is non-null.
 */
package com.torronia.gui.map;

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
    private String TAG = "GenListAdapt";

    private String tpl_table_name = "";
    private JSONObject DataTpl = new JSONObject();
    private String tpl_list_selected_item = "";
    private String tpl_id_toolbar_adapter = ""; // ID TOOLBAR A APPLIQUER AU ADAPTER
    private JSONArray ResultFileList = null;
    private JSONArray ArrayToolbar = null;
    private String id_toolbar_adapter = "";
    private String key_primary_name ="";

    private JSONArray DATAform = null;
    private String get_id_item = "";

    LayoutInflater inflater;
    JSONArray AreaList;
    private Context mContext;
    private Activity mAct;
    private JSONArray data;

    public TestAdapter(Activity acti,Context context, JSONArray objArry,JSONObject DataTplJS ) {
        mContext = context;
        mAct=acti;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(objArry!=null){AreaList = objArry;}
        data=objArry;
        DataTpl=DataTplJS;

        tpl_table_name = mymodel_json.StrIsInObj(DataTpl,"table_name");
        // CHARGE UNE FOIS LE FORM ET SE SERT UTILE A CHAQUE APPEL
        if(DATAform==null){
            // The form is loaded here and kept in a field so that every getView call reuses it
            // instead of querying the database for each row.
            DATAform = mymodel_sqlite.LoadForm(tpl_table_name,mAct);
        }

        String display_select_field= mymodel_json.StrIsInObj(DataTpl,"select_field");
        tpl_list_selected_item = mymodel_json.StrIsInObj(DataTpl,"list_selected_item");
        tpl_id_toolbar_adapter = mymodel_json.StrIsInObj(DataTpl,"id_toolbar_adapter");
        id_toolbar_adapter=  mymodel_json.StrIsInObj(DataTpl, "id_toolbar_adapter");
        Log.d(TAG, "TEST Adapter DataTpl : " + DataTpl);
        Log.d(TAG, "TEST Adapter tpl_list_selected_item : " + tpl_list_selected_item);
        Log.d(TAG, "TEST Adapter tpl_id_toolbar_adapter : " + tpl_id_toolbar_adapter);
        Log.d(TAG, "TEST Adapter tpl_table_name : " + tpl_table_name);
        Log.d(TAG, "TEST Adapter id_toolbar_adapter : " + id_toolbar_adapter);
        Log.d(TAG, "TEST data : " + data);

        // The preference key is the prefix plus the table name, so table "clients" reads
        // "id_selected_clients".
        get_id_item = mymodel_pref.get_my_value_string_preference(mContext,"id_selected_"+tpl_table_name);

    }
    @Override
    public int getCount() {
        // The row count comes from AreaList, so it must stay in step with data, which getView
        // indexes by the same position.
        return mymodel_json.LengthJSonArray(AreaList);
    }

    @Override
    public Object getItem(int position) {
        return mymodel_json.ObjIsInArrayIndex(AreaList,position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id, so ids change whenever the array is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so the highlight
        // background never carries over from a recycled row.
        View vi = inflater.inflate(R.layout.generic_list_simple_listitem, null);

        Log.i(TAG, "ChassisListAdapter getView START => "+position);
        //    FOND DIFFERENT QUAND SELECTIONNE
        RelativeLayout infoZoneli = vi.findViewById(R.id.LineZone);
        JSONObject DataFoundJson = mymodel_json.ObjIsInArrayIndex(data,position);
        Log.i(TAG, "DataFoundJson=> "+DataFoundJson);


        // Only a record whose "id" string equals the stored selection gets the yellow background.
        if (mymodel_json.StrIsInObj(DataFoundJson, "id").equals(get_id_item)) {
            infoZoneli.setBackgroundColor(Color.parseColor("#FFFF00"));
        }
        // The displayed text is built from the form and the template's list field keys, with this
        // record's values.
        String text_auto_disp = mymodel_display.form_to_display(vi, mAct, mContext, DATAform, DataTpl, DataFoundJson , "select_field_list_table", "select_field_list",true );
        Log.i(TAG, "text_auto_disp obtenu => "+text_auto_disp);
        ((TextView) vi.findViewById(R.id.TextCell)).setText(text_auto_disp);
        JSONObject championObj = mymodel_json.ObjIsInArrayIndex(ResultFileList,0);

        // FILE PIC
        if(key_primary_name.equals("")){key_primary_name= mymodel_json.find_primary_key_name(mContext,tpl_table_name);}
        // The primary key name is looked up once on the first getView and then cached, and its
        // value in this record is used as the image's record id.
        String rec_id=mymodel_json.StrIsInObj(DataFoundJson,key_primary_name);
        mymodel_display.img_to_display(vi, mAct, mContext, DataTpl, DataFoundJson, rec_id);
        // TOOLBAR
        LinearLayout zone_button = vi.findViewById(R.id.zone_button_adapter);
        // Each row gets its own toolbar, built from the template's toolbar id and this record.
        mymodel_tpl.TplCreateToolbar2(mAct,id_toolbar_adapter,zone_button,DataFoundJson,tpl_table_name);

        return vi;
    }
}
