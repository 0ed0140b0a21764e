/*
 * Adapter that shows one grid cell per JSON row of a file table for AvatarList. getView inflates
 * or reuses a cell, lets mymodel_display draw the row's image, and shows a delete button only for
 * rows with no "_id_session_origine". A delete click removes the row's file through mymodel_photo
 * and broadcasts "FinishPhoto" to "generic_act", which makes AvatarList reload and build a new
 * adapter. The table name passed in is used both for display and for deletion.
 */
package com.torronia.gui.Avatar;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_display;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_photo;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvatarListViewAdapter extends BaseAdapter {
    private JSONArray data;
    private LayoutInflater inflater = null;
    Activity mAct;
    Context mContext;
    private String tpl_table_name = "";

    private String TAG = "ALISTView";
    private String key_primary_name = "";

    public AvatarListViewAdapter(AvatarList act, JSONArray dataComing, String tpl_table_name_coming) {


        tpl_table_name = tpl_table_name_coming;
        // Application context for the helpers that need only a context; the activity is kept
        // separately for inflating and broadcasting.
        mContext = act.getApplicationContext();
        mAct = act;
        data = dataComing;

        inflater = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * A null array gives zero cells.
     */
    public int getCount() {
        if(data != null){
            return  mymodel_json.LengthJSonArray(data);
        }else{
            return 0;
        }

    }

    /**
     * Returns the position, not the JSON row; callers that need the row read data by index, as
     * getView does.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int posistion, View convertView, ViewGroup parent) {
        View vi = convertView;


        Log.v(TAG, "Adapteravatar start ...");
        // Recycled cells are reused; a new one is inflated without a parent.
        if (vi == null) vi = inflater.inflate(R.layout.searchresult_listitem, null);


        final ImageView button_supp =  (ImageView) vi.findViewById(R.id.button_supp);

        // Loads the "btn_close" image at index 0 into the delete button, and the next step makes
        // its background fully transparent.
        mymodel_image.LoadGuiImageViewIndex(mAct, "btn_close", button_supp, 0);

        // Mise en place transparence entre les boutons.
        button_supp.setBackgroundColor(0x00000000);


        TextView mytexte = (TextView) vi.findViewById(R.id.title_image);



        // The row is read by position, so cell order follows the array order chosen by
        // AvatarList's query.
        JSONObject row = mymodel_json.ObjIsInArrayIndex(data, posistion);

        String id = mymodel_json.StrIsInObj(row, "id");
        String ext = mymodel_json.StrIsInObj(row, "ext");

        Log.v(TAG, "Adapteravatar start : "  + id);

        String bold_print = "";

        try{
            String name = mymodel_json.StrIsInObj(row, "pos");
            String deleted_on = mymodel_json.StrIsInObj(row, "deleted_on");
            String created_on =  mymodel_json.StrIsInObj(row, "created_on");
            String can_delete =  mymodel_json.StrIsInObj(row, "can_delete");

            name = (name == null) ? "" : name;

            bold_print =  name + " - " + id  + " - " + ((deleted_on == null) ? "" : deleted_on);

            // The title view is cleared for every cell.
            mytexte.setText("");



        }catch(Exception e) {
            Log.w(TAG, e.getMessage());
        }

        String _id_session = mymodel_json.StrIsInObj(row, "_id_session");
        String _id_session_origine = mymodel_json.StrIsInObj(row, "_id_session_origine");

        // A null origin is treated as "", which makes the delete button visible below.
        _id_session_origine = (_id_session_origine == null) ? "" : _id_session_origine;


        // Looked up once for the table and cached in the field for later cells.
        if (key_primary_name.equals("")) {
            key_primary_name = mymodel_json.find_primary_key_name(mContext, tpl_table_name);
        }

        // The display helper gets the table name wrapped in an object along with the row and its
        // id.
        JSONObject table_object = new JSONObject();
        mymodel_json.PutStrInObj(table_object, "table_name", tpl_table_name);
        mymodel_display.img_to_display(vi, mAct, mContext, table_object, row, id);

        // Suppression possible seulement si l element n a pas de session d origine
        if(_id_session_origine.equals("")){
            // Rows copied from another session keep "_id_session_origine", so only rows with an
            // empty origin can be deleted here.
            button_supp.setVisibility(View.VISIBLE);

        }else{
            button_supp.setVisibility(View.GONE);
        }

        // The listener is set again on each getView, so a recycled cell deletes the row at its
        // current position, not the one it showed before.
        button_supp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.v(TAG, "Click delete " + posistion +  " " + tpl_table_name);


                Log.d(TAG, "position : " + posistion);

                // The row is read again at click time from the same position.
                JSONObject DataFoundJson = mymodel_json.ObjIsInArrayIndex(data, posistion);

                Log.d(TAG, "DataFoundJson : " + DataFoundJson);

                // appel fonction mymodel_photo.
                mymodel_photo.RemoveFichier(mAct, DataFoundJson, tpl_table_name);


                // broad cast avec action rafraichir
                JSONObject button_object = new JSONObject();
                mymodel_json.PutStrInObj(button_object,"function_name", "FinishPhoto");

                Log.d(TAG, "Envoi broadcast pour rafraichir liste  : " + button_object);


                // "generic_act" is AvatarList's broadcast name, so its receiver runs FinishPhoto
                // and calls Load_data.
                mymodel_json.PutStrInObj(button_object, "broadcast_name", "generic_act");


                mymodel_broadcast.send_broadcast_obj(mAct, button_object);

            }
        });

        return vi;
    }

}
