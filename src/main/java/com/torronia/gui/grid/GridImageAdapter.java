/*
 * Adapter that turns a JSON array of rows into grid cells, each one rendered by
 * mymodel_tpl.create_label from the shared template object and that row.
 */
package com.torronia.gui.grid;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridImageAdapter extends BaseAdapter {
    static String TAG = "GridImageAdapter";

    private Activity mAct;
    private Context context;
    private JSONArray data;
    JSONObject DataTpl;

    public GridImageAdapter(Activity mAct, Context c, JSONArray ResultFileList, JSONObject DataTpl) {
        Log.v(TAG, "GridImageAdapter start dans grid  ...");

        context = c;
        this.mAct = mAct;
        data = ResultFileList;
        this.DataTpl = DataTpl;
    }

    @Override
    public int getCount() {
        return mymodel_json.LengthJSonArray(data);
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        // Each call inflates a new home_grid_item and lets create_label fill it from the template
        // and row i.
        JSONObject DataFound = mymodel_json.ObjIsInArrayIndex(data, i);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.home_grid_item,  null);
        mymodel_tpl.create_label(mAct, view , DataTpl, DataFound);

        return view;
    }


}
