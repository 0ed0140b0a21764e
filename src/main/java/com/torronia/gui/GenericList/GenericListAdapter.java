/*
 * Adapter that shows the rows of a JSON array as list items, each with a toolbar and a widget. The
 * constructor reads the table name and toolbar id from the template object, then looks up the
 * table's primary-key column. getView reuses or inflates a row view and fills it from the row at
 * that position. It builds a toolbar chosen for that row in one zone and loads a widget for the
 * row's key value in a second zone. Positions serve as both item and id.
 */
package com.torronia.gui.GenericList;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_login;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_widget_simple;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Row count comes from the JSON array, and items and ids are plain positions. Row content is built
 * from scratch on every getView call rather than cached per position.
 */
public class GenericListAdapter extends BaseAdapter implements View.OnClickListener {
    private String TAG = "GenListAdapt";
    private Activity mAct;
    private String id_toolbar_adapter;
    private Context mContext;
    LayoutInflater inflater = null;
    private JSONArray data;
    private JSONObject SpeedKey= new JSONObject();
    private JSONObject DataTpl = new JSONObject();
    private String tpl_list_selected_item = "";
    private String tpl_table_name ="";
    private String tpl_id_toolbar_adapter ="";
    private String get_id_page;
    private JSONArray DATAform = null;
    private String key_primary_name ="";

    public GenericListAdapter(Activity a, JSONArray LIST, JSONObject MyDataTpl, String id_act) {
        DataTpl=MyDataTpl;
        mAct=a;
        mContext=a;
        get_id_page=id_act;
        tpl_table_name=mymodel_json.StrIsInObj(DataTpl, "table_name");
        tpl_list_selected_item=mymodel_json.StrIsInObj(DataTpl, "list_selected_item");
        tpl_id_toolbar_adapter=mymodel_json.StrIsInObj(DataTpl, "id_toolbar_adapter");
        // getView reads each row's id under this column name, so it has to be resolved before any
        // row is drawn.
        if (key_primary_name.equals("")) {
            // on verifie qu'on ait une clef primaire sinon on vas chercher la valeur ...
            key_primary_name = mymodel_json.find_primary_key_name(mContext, tpl_table_name);
        }
        Log.v(TAG, "Adapter DataTpl : "+DataTpl);
        Log.v(TAG, "Adapter tpl_table_name : "+tpl_table_name);
        if (DATAform == null) {
            DATAform = mymodel_sqlite.LoadForm(tpl_table_name, a);
        }
        data=LIST;
        id_toolbar_adapter=mymodel_json.StrIsInObj(DataTpl, "id_toolbar_adapter");
        if(inflater == null) {
            inflater = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
    }

    @Override
    public int getCount() {
        int length=0;
        if (data != null)
            length= mymodel_json.LengthJSonArray(data);
        return length;
    }
    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the row object, so callers needing the row must index
        // the data array themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled convertView is reused as it is; a new one is inflated with no parent.
        if (convertView == null)
            vi = inflater.inflate(R.layout.generic_list_simple_listitem2, null);
        JSONObject item_row_to_fill = mymodel_json.ObjIsInArrayIndex(data, position);
        LinearLayout mylayout = (LinearLayout) vi.findViewById(R.id.zone_button_adapter);
        // on determine la toolbar à utiliser pour la ligne
        id_toolbar_adapter= mymodel_login.choose_toolbar(mAct, item_row_to_fill, DataTpl);
        // The id_toolbar_adapter field is overwritten per row, so after a layout pass it holds
        // whatever was chosen for the last row drawn.
        mymodel_tpl.TplCreateToolbar2(mAct, id_toolbar_adapter, mylayout, item_row_to_fill, tpl_table_name);
        String id_read=mymodel_json.StrIsInObj(item_row_to_fill, key_primary_name);

        // The widget gets the page id and this row's primary-key value, so it knows which record
        // it belongs to.
        JSONObject widget_prop=new JSONObject();
        mymodel_json.PutStrInObj(widget_prop, "_id_page", get_id_page);
        mymodel_json.PutStrInObj(widget_prop, "id_select", id_read);
        LinearLayout mylayout2bis = (LinearLayout) vi.findViewById(R.id.zone_button_adapter2);
        // Cleared first because a recycled row view still holds the widgets added for the row it
        // showed before.
        mylayout2bis.removeAllViews();
        mymodel_widget_simple.load_widget(mAct, widget_prop, mylayout2bis);
        return vi;
    }
    public void onClick(View v) {
        Log.v(TAG, "GenListAdapter click !");

    }
}
