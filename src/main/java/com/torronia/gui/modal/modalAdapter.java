/*
 * Builds list rows for a modal from a JSONArray of records. Each row shows an image from the
 * graphisme_smartphone table, keyed by the record's icon or else its id, and a label that joins
 * the values of the FieldData fields with "<br>". Fields of type "1" fall back to a "_fr" variant,
 * and fields of type "8" are resolved through a SQLite lookup. Row content is built in a posted
 * Runnable, so the width is measured after layout.
 */
package com.torronia.gui.modal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_gui;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class modalAdapter  extends BaseAdapter implements View.OnClickListener {



    private String TAG ="modalAdapter";



    private Activity mAct;
    private Context mContext;

    private JSONArray data;
    private JSONArray list_selected_field;


    /**
     * Each entry gives a field's name and type, plus "db" for lookup fields; entry order sets line
     * order in the label.
     */
    private JSONArray FieldData;
    LayoutInflater inflater = null;

    private JSONObject DataTpl = new JSONObject();



    private String id_toolbar_adapter = "";

    public modalAdapter(Activity mAct, JSONArray mData, JSONObject MyTpl, JSONArray FieldDatas){

        Log.d(TAG,"modalAdapter START");

        DataTpl = MyTpl;



        FieldData = FieldDatas;

        this.mAct = mAct;
        this.mContext = mAct;

        Log.d(TAG,"modale FieldData : "+FieldData);

        String list_selected_fieldS = mymodel_json.StrIsInObj(DataTpl, "list_selected_field");

        Log.d(TAG,"modale list_selected_fieldS : "+list_selected_fieldS);

        list_selected_field = mymodel_json.StrToArray(list_selected_fieldS);

        Log.d(TAG,"modale list_selected_field : "+list_selected_field);

        data = mData;

        id_toolbar_adapter = mymodel_json.StrIsInObj(DataTpl, "id_toolbar_adapter");

        if (inflater == null)
            inflater = (LayoutInflater) this.mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the JSON row; callers that need the record must read it
        // from the data array.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {


        // A null data array yields zero rows instead of an exception.
        int count = 0;

        if (data != null) {

            count = mymodel_json.LengthJSonArray(data);
        }

        return count;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.generic_list_prog_listitem, null);
        }

        LinearLayout LineZone = view.findViewById(R.id.LineZone);

        LinearLayout zone_button_adapter = view.findViewById(R.id.zone_button_adapter);

        // The button zone is hidden on every row.
        zone_button_adapter.setVisibility(View.GONE);

        // Final so the posted Runnable renders this position's record.
        final JSONObject DataFoundJson = mymodel_json.ObjIsInArrayIndex(data, position);

        // layout once the row has its measured width
        LineZone.post(new Runnable() {

            @Override
            public void run() {


                // Recycled row views still hold the previous row's image and label, so they are
                // cleared before rebuilding.
                LineZone.removeAllViews();

                // Read inside post so the row has been laid out; the pixel width is converted with
                // PxToDp.
                final int CardWidth = mymodel_tpl.PxToDp(LineZone.getWidth());



                // A record's "icon" value, when present, replaces its id as the image key.
                String id_select = mymodel_json.StrIsInObj(DataFoundJson, "id");

                if (DataFoundJson.has("icon")) {
                    id_select = mymodel_json.StrIsInObj(DataFoundJson, "icon");

                }
                Log.v(TAG, "id_select => " + id_select);

                String logo_width = "40";
                String logo_height = "40";


                JSONObject img_obj = new JSONObject();
                mymodel_json.PutStrInObj(img_obj, "width_image", logo_width);
                mymodel_json.PutStrInObj(img_obj, "height_image", logo_height);
                mymodel_json.PutStrInObj(img_obj, "pos_image", "0");
                mymodel_json.PutStrInObj(img_obj, "table_name", "graphisme_smartphone");
                mymodel_json.PutStrInObj(img_obj, "id_image", id_select + "");

                ImageView logo_img = mymodel_gui.create_imageview_table(mAct, img_obj);

                if (logo_img != null) {

                    LineZone.addView(logo_img);

                }

                // Subtracts the 40 logo width and a 10 margin from the row width; a CardWidth of
                // 360 leaves 310 for the label.
                int Width_lbl = CardWidth - Integer.parseInt(logo_width);

                Width_lbl = Width_lbl - 10;

                String label_value = "";


                int LengthField = mymodel_json.LengthJSonArray(FieldData);

                Log.v(TAG, "LengthField ccdd => " + LengthField);

                for (int itera_item = 0; itera_item < LengthField; itera_item++) {

                    JSONObject item = mymodel_json.ObjIsInArrayIndex(FieldData, itera_item);

                    String key_name = mymodel_json.StrIsInObj(item, "name");
                    String key_type = mymodel_json.StrIsInObj(item, "type");


                    // The field's value is taken from the record by the field's name.
                    String key_value = mymodel_json.StrIsInObj(DataFoundJson, key_name);

                    // An "updated_on" field is passed through convert_to_french before display.
                    if (key_name.equals("updated_on")) {

                        key_value = mymodel_date.convert_to_french(key_value);
                    }

                    if (key_type.equals("1")) {

                        Log.v(TAG, "key_type 1 " + key_name + " => " + DataFoundJson);

                        // If the value is empty, the name plus "_fr" is tried; an empty "label"
                        // reads "label_fr".
                        if (key_value.equals("")) {

                            key_value = mymodel_json.StrIsInObj(DataFoundJson, key_name + "_fr");

                        }

                    }



                    if (key_type.equals("8")) {

                        // The field's own "db" entry names the table; the record's value is looked
                        // up there by id.
                        String table_lookup = mymodel_json.StrIsInObj(item, "db");

                        String field_lookup = "id";

                        String id_field = key_value;



                        JSONObject mData = mymodel_sqlite.get_tbl_sqlite(mContext, table_lookup, field_lookup, id_field, "", "");

                        Log.v(TAG, "mData : "+mData);

                        // Only the LOGIN table replaces the value, with the "nom" column; for any
                        // other table the lookup still runs but the raw id is shown.
                        if (table_lookup.equals("LOGIN")) {

                            key_value = mymodel_json.StrIsInObj(mData, "nom");

                        }

                    }

                    String return_line = "<br>";

                    // Every field, including the last, is followed by "<br>", so two fields A and
                    // B give "A<br>B<br>".
                    label_value = label_value + key_value + return_line;

                    Log.v(TAG, "adapter label_value ajoute " + key_name + " => " + label_value);

                }

                Log.v(TAG, "label_value finish => " + label_value);

                int Height_lbl = 60;

                JSONObject lbl_obj = new JSONObject();
                mymodel_json.PutStrInObj(lbl_obj, "width_frame", Width_lbl + "");
                mymodel_json.PutStrInObj(lbl_obj, "height_frame", Height_lbl + "");

                mymodel_json.PutStrInObj(lbl_obj, "text_value", label_value);


                TextView mTextView = mymodel_gui.create_textview_cfg2(mAct, lbl_obj);

                if (mTextView != null) {

                    // The colour is forced to black, whatever create_textview_cfg2 set.
                    mTextView.setTextColor(Color.BLACK);

                    LineZone.addView(mTextView);
                } else {

                    Log.e(TAG, "mTextView adapter null");
                }



            }
        });

        return view;


    }

    @Override
    public void onClick(View v) {


        // Logging is the only action taken on click.
        Log.v(TAG, "GenListAdapter click !");


    }
}
