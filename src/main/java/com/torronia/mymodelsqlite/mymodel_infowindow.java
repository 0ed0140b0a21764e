/*
 * Info bubble for osmdroid map markers and polygons. The clicked item's title carries the element
 * as a JSON string, which is rendered to text through the form definition and template given to
 * the constructor. The bubble's button then opens a fixed page for that element. Form data sits in
 * static fields, so every instance uses whatever the last constructed window stored.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronia.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

public class mymodel_infowindow extends MarkerInfoWindow {
    public static String TAG = "mm_infowindow";
    public static Activity mAct;
    public static Context mContext;

    public static JSONObject DataTpl = new JSONObject();
    public static JSONArray DataForm = new JSONArray();

    /**
     * Inflates the bonuspack_bubble_custom layout; the template and form array stored here are
     * read by each later onOpen.
     */
    public mymodel_infowindow(Activity activity, MapView mapView, JSONObject data_form, JSONArray form_array) {
        super(R.layout.bonuspack_bubble_custom, mapView);

        mAct = activity;
        mContext = activity;
        DataForm = form_array;
        DataTpl = data_form;
    }

    /**
     * The item is cast as a Marker and then as a Polygon. The cast that fails only logs its
     * exception, so both kinds work, and id and title come from whichever cast succeeded.
     */
    @Override public void onOpen(Object item) {
        Log.i(TAG, "onOpen infowindow => ");
        String get_id = "";
        String get_json_data = "";
        try {
            Marker marker_window = (Marker) item;
            get_id = marker_window.getId();
            get_json_data = marker_window.getTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // polygon
        try {
            Polygon polygon_window = (Polygon) item;
            get_id = polygon_window.getId();
            get_json_data = polygon_window.getTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "onOpen get_id => " + get_id);
        Log.i(TAG, "onOpen get_json_data => " + get_json_data);

        // The title must hold a JSON object string; its id is what the button sends below.
        final JSONObject DataJson = mymodel_json.StrToObject(get_json_data);

        LinearLayout bubble_layout = (LinearLayout) mView.findViewById(R.id.bubble_layout);
        TextView bubble_description = (TextView)mView.findViewById(R.id.bubble_description);
        Button bubble_moreinfo = (Button)mView.findViewById(R.id.bubble_moreinfo);

        String mText = mymodel_display.form_to_text(mAct, mView, mAct, DataForm, DataTpl, DataJson, "select_field_table", "select_field", true);

        // Writes fixed values under tpl_table_name and id_item in preferences on every open,
        // before any click.
        mymodel_pref.put_my_value_string_preference(mContext, "tpl_table_name", "CHASSIS");
        mymodel_pref.put_my_value_string_preference(mContext, "id_item", "CHASSIS");

        JSONObject mToPutJSONObject = new JSONObject();

        mymodel_json.PutStrInObj(mToPutJSONObject, "select_field_table", "CHASSIS");
        bubble_description.setText(mText);

        bubble_moreinfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View button_view) {
                        Log.i(TAG,"bubble_moreinfo click start");

                        JSONObject mToPutJSONObject = new JSONObject();

                        String id_item_mm = mymodel_json.StrIsInObj(DataJson, "id");
                        // _id_page names a fixed target page and id_item carries the element's id;
                        // data_tpl_to_intent turns both into navigation.
                        mymodel_json.PutStrInObj(mToPutJSONObject, "_id_page", "6jeCJ1rI");
                        mymodel_json.PutStrInObj(mToPutJSONObject, "id_item", id_item_mm);

                        Log.i(TAG, "button_object to send");
                        mymodel_tpl.data_tpl_to_intent(mAct, mToPutJSONObject);
                    }
                }
        );

        // An empty listener makes the bubble body clickable, so taps on it are consumed instead of
        // reaching the map.
        bubble_layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }
        );

    }

    @Override public void onClose() {
    }
}
