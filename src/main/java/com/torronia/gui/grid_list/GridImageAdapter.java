/*
 * Binds a JSON array of rows to a grid. The count is the array length, while the item and the item
 * id are both just the position. Each cell is a newly inflated home_grid_item view, and the
 * template label builder fills it from the row at that position and the template data. As rows are
 * drawn, each row's id is recorded in a shared key set.
 */
package com.torronia.gui.grid_list;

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
    static String TAG = "GridListImageAdapter";

    private Context context;
    private JSONArray data;
    JSONObject DataTpl;
    /**
     * Static, so every adapter instance shares one set; the constructor replaces it, so building a
     * new adapter drops the ids recorded by the previous one.
     */
    private static JSONObject Dedoud= new JSONObject(); // ids sql des lignes deja affichees
    private Activity    mAct;



    public GridImageAdapter(Activity facb,Context context, JSONArray data ,JSONObject dataTpl) {
        Log.v(TAG,"GridListImageAdapter start  ...");
        this.context = context;
        mAct = facb;
        this.data=data;
        DataTpl = dataTpl;
        Dedoud= new JSONObject();
    }

    @Override
    public int getCount() {
        return mymodel_json.LengthJSonArray(data);
    }

    @Override
    public Object getItem(int i) {
        // The position itself is returned rather than the row, so callers that need the row must
        // read it from data at that index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int position, View view,
                        ViewGroup parent) {
        JSONObject json_row = mymodel_json.ObjIsInArrayIndex(data,position);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;
        // The recycled view argument is not reused and no parent is given, so every call builds a
        // new cell.
        gridView = inflater.inflate(R.layout.home_grid_item, null);

        Log.v(TAG,"Dedoud : "+Dedoud);


        String id_sql=mymodel_json.StrIsInObj(json_row,"id");

        Dedoud.has(id_sql);
        // The id maps to "1", so a row drawn several times keeps a single entry.
        mymodel_json.PutStrInObj(Dedoud, id_sql, "1");
        mymodel_tpl.create_label(mAct,gridView, DataTpl, json_row);



        return gridView;
    }




}
