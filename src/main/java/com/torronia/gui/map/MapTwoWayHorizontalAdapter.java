/*
 * Supplies the cells of a horizontal list built from a JSON array of rows, drawing each row either
 * as an icon or as a text label according to the widget template's "model_display" value. getView
 * reuses or inflates the cell layout, clears its frame, then passes the row and the template to
 * fct_just_picto or fct_just_label. Both helpers size the frame from the screen width and mark the
 * row whose id equals the preference stored under "id_selected_" plus the template's table name.
 * Tapping a cell stores the clicked id under the template's "key_pref_selected" key and broadcasts
 * the row after adding the action name, SQL change and broadcast name to it.
 */
package com.torronia.gui.map;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_color;
import com.torronia.mymodelsqlite.mymodel_gui;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_style;
import com.torronia.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapTwoWayHorizontalAdapter extends BaseAdapter implements View.OnClickListener {
    static String TAG = "MapTwoWayHorizontalAdapter";
    /**
     * Each instance keeps the inflater of its own Activity.
     */
    private LayoutInflater inflater = null;
    private String key_primary_name = "";
    Activity activity;
    private JSONArray data;
    JSONObject widget_tpl;
    /**
     * Read once from the template's "table_name"; getView uses it to build the selection
     * preference key and in the click log.
     */
    private String tpl_table_name;

    public MapTwoWayHorizontalAdapter(Activity a, JSONArray d, JSONObject widget) {
        Log.v(TAG, "MapTwoWayHorizontalAdapter start");
        activity = a;
        data = d;
        widget_tpl = widget;
        tpl_table_name = mymodel_json.StrIsInObj(widget, "table_name");
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // A null array counts as zero cells, so the list shows nothing instead of failing.
        return (data != null ? mymodel_json.LengthJSonArray(data) : 0);
    }

    public Object getItem(int position) {
        // Returns the position itself, not the JSON row; callers that need the row must take it
        // from data by index, as getView does.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public void onClick(View v) {

    }

    /**
     * Stored as the cell's tag so a recycled cell gets its frame back without another
     * findViewById.
     */
    public static class ViewHolder {
        private FrameLayout mFrame;

    }

    /**
     * Draws one row as a square icon. Example: a 1080 px screen with column_grid 3 gives a 360 px
     * column, and image_size_division 1.5 shrinks the image to 240 px. The left margin is then
     * (360 - 240) / 2 = 60 and the frame becomes 360 x 240. With no positive division the image
     * fills the 360 px column and the frame height falls back to 50 px.
     */
    public static void fct_just_picto(Activity activity, JSONObject DataFoundJson, JSONObject widget, ViewHolder vh1) {
        Log.v(TAG, "fct_just_picto start");
        Log.v(TAG, "DataFoundJson : " + DataFoundJson);
        String id_item = mymodel_json.StrIsInObj(DataFoundJson, "id");
        String tpl_table_name = mymodel_json.StrIsInObj(widget, "table_name");
        float image_size_division_float = mymodel_json.FloatIsInObj(widget, "image_size_division");
        Log.v(TAG, "image_size_division_float : " + image_size_division_float);
        String key_id_selected = "id_selected_" + tpl_table_name;
        String id_selected_item = mymodel_pref.get_my_value_string_preference(activity, key_id_selected);

        int column_grid = mymodel_json.IntIsInObj(widget, "column_grid");
        int WidthInt = mymodel_hardware.get_width_screen(activity);
        Log.v(TAG, "WidthInt pixel : " + WidthInt);
        // Integer division, so a column_grid of 0 throws ArithmeticException here.
        int WidthColumnPixel = WidthInt / column_grid;
        float WidthColumnPixelDiv = WidthColumnPixel;

        Log.v(TAG, "WidthColumnPixelDiv : " + WidthColumnPixelDiv);
        // Only a positive division shrinks the image; zero or negative leaves it as wide as the
        // column.
        if (image_size_division_float > 0) {
            WidthColumnPixelDiv = WidthColumnPixelDiv / image_size_division_float;
        }

        mymodel_color.StringRGBAToColor("#800080");

        Boolean is_selected = false;
        Log.v(TAG, "compare id_item : " + id_item + " et id_selected_item " + id_selected_item);
        // A row counts as selected when its id equals the stored selection id. That choice decides
        // which picture variant is fetched below.
        if (id_item.equals(id_selected_item)) {
            Log.v(TAG, "choisi style pour selection => ");
            mymodel_string.StrToColor("#2f2f2f");
            is_selected = true;
        } else {
            mymodel_string.StrToColor("#00000000");
        }
        String icon_name = mymodel_json.StrIsInObj(DataFoundJson, "icon");
        Log.v(TAG, "icon AB1 : " + icon_name);
        // A row with no icon name gets no image, and its frame keeps whatever size it had.
        if (!icon_name.equals("")) {
            //recup data image
            Log.v(TAG, "start create icon AB1 : " + icon_name);
            // Looks up the picture by the composite key "article_id|pos", with the values joined
            // the same way. For example, icon "12" on the selected row searches for "12|1", and on
            // any other row for "12|0".
            JSONObject data_pic = mymodel_sqlite.get_tbl_sqlite(activity, "graphisme_smartphone_file", "article_id|pos", icon_name + "|" + (is_selected ? 1 : 0), "", "");
            if (data_pic == null) {
                // Falls back to any picture for the icon when no variant exists for this selection
                // state.
                data_pic = mymodel_sqlite.get_tbl_sqlite(activity, "graphisme_smartphone_file", "article_id", "" + icon_name, "", "");
            }
            Log.v(TAG, "data_pic AB1 : " + data_pic);
            int width_dpi = mymodel_tpl.PxToDp(WidthColumnPixel);
            Log.v(TAG, "WidthColumnPixel AB1 : " + WidthColumnPixel);
            Log.v(TAG, "width_dpi AB1 : " + width_dpi);
            ImageView icon_image_Vi = mymodel_gui.create_imageview(activity, data_pic, "graphisme_smartphone", (int) WidthColumnPixelDiv, (int) WidthColumnPixelDiv);

            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) WidthColumnPixelDiv, (int) WidthColumnPixelDiv);
            imageParams.gravity = Gravity.CENTER;
            // Splits the space the shrunken image leaves unused, so the image sits centred in its
            // column.
            int MarginPixel = (WidthColumnPixel - (int) (WidthColumnPixelDiv)) / 2;
            Log.v(TAG, "MarginPixel AB1 : " + MarginPixel);
            Log.v(TAG, "WidthColumnPixelDiv AB1 : " + WidthColumnPixelDiv);
            Log.v(TAG, "WidthColumnPixelDiv AB2 : " + WidthColumnPixelDiv);
            imageParams.leftMargin = MarginPixel;
            icon_image_Vi.setLayoutParams(imageParams);

            mymodel_color.StringRGBAToColor("#FFA500");

            vh1.mFrame.addView(icon_image_Vi);

            // The frame defaults to 50 px high. With a positive division it takes the image's side
            // instead, so the cell height follows the image.
            float heightToolbarFloat = 50;
            float image_size_division = mymodel_json.FloatIsInObj(widget, "image_size_division");
            Log.v(TAG, "image_size_division : " + image_size_division);
            if (image_size_division > 0) {
                heightToolbarFloat = WidthColumnPixelDiv;

                Log.v(TAG, "WidthColumnPixel : " + WidthColumnPixel + " / image_size_division : " + image_size_division);
            }
            Log.v(TAG, "heightToolbarFloat AB2 : " + heightToolbarFloat);

            ViewGroup.LayoutParams layFrame = vh1.mFrame.getLayoutParams();
            layFrame.width = WidthColumnPixel;
            layFrame.height = (int) heightToolbarFloat;
            vh1.mFrame.setLayoutParams(layFrame);
        }
    }

    /**
     * Draws one row as a centred text label taken from "title_fr" and styled by the template's
     * "id_style_label". The frame is shaded when the row matches the stored selection.
     */
    public static void fct_just_label(Activity activity, JSONObject DataFoundJson, JSONObject widget, ViewHolder vh1) {
        Log.v(TAG, "fct_just_label start");
        String id_item = mymodel_json.StrIsInObj(DataFoundJson, "id");
        String tpl_table_name = mymodel_json.StrIsInObj(widget, "table_name");
        String key_id_selected = "id_selected_" + tpl_table_name;
        String id_selected_item = mymodel_pref.get_my_value_string_preference(activity, key_id_selected);
        int bg_color_int;
        Boolean is_selected = false;
        Log.v(TAG, "compare id_item : " + id_item + " et id_selected_item " + id_selected_item);
        // The background is set in both branches because a recycled frame would otherwise keep the
        // colour of the row it showed before.
        if (id_item.equals(id_selected_item)) {
            Log.v(TAG, "choisi style pour selection => ");
            bg_color_int = mymodel_string.StrToColor("#2f2f2f");
            vh1.mFrame.setBackgroundColor(bg_color_int);
            is_selected = true;
        } else {

            bg_color_int = mymodel_string.StrToColor("#00000000");
            vh1.mFrame.setBackgroundColor(bg_color_int);
        }

        // The width here is always a third of the screen and ignores the template's column_grid.
        // For example, a 1080 px screen gives 360 px cells.
        int column_grid = 3;
        int WidthInt = mymodel_hardware.get_width_screen(activity);
        Log.v(TAG, "WidthInt pixel : " + WidthInt);
        int WidthColumnPixel = WidthInt / column_grid;
        ViewGroup.LayoutParams layFrame = vh1.mFrame.getLayoutParams();
        layFrame.width = WidthColumnPixel;
        vh1.mFrame.setLayoutParams(layFrame);
        String id_style_label = mymodel_json.StrIsInObj(widget, "id_style_label");
        String label_value = mymodel_json.StrIsInObj(DataFoundJson, "title_fr");
        Log.v(TAG, "label_value : " + label_value);
        String pos_value = mymodel_json.StrIsInObj(DataFoundJson, "pos");
        Log.v(TAG, "pos_value : " + pos_value);
        TextView text_label = new TextView(activity);
        text_label.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        text_label.setGravity(Gravity.CENTER);
        vh1.mFrame.addView(text_label);
        mymodel_style.apply_style_text(activity, text_label, label_value, id_style_label);
    }

    /****** Depends upon data size called for each row , Create each ListView row *****/
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder vh1;

        // Inflates and builds a holder only when no recycled view is offered; otherwise the holder
        // comes back from the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.twoway_adapter, null);

            vh1 = new ViewHolder();
            vh1.mFrame = (FrameLayout) vi.findViewById(R.id.mFrame);

            vi.setTag(vh1);
        } else {
            vh1 = (ViewHolder) vi.getTag();
        }
        // A recycled frame still holds the previous row's image or label, so without clearing it
        // children would pile up on each bind.
        vh1.mFrame.removeAllViews();
        JSONObject DataFoundJson = mymodel_json.ObjIsInArrayIndex(data, position);
        Log.v(TAG, "adapter image found : " + DataFoundJson);

        String key_id_selected = "id_selected_" + tpl_table_name;
        String id_selected_item = mymodel_pref.get_my_value_string_preference(activity, key_id_selected);
        Log.v(TAG, "key_pref adapter tw : " + key_id_selected);
        Log.v(TAG, "id_selected_item : " + id_selected_item);
        String label_value = mymodel_json.StrIsInObj(DataFoundJson, "title_fr");
        Log.v(TAG, "label_value : " + label_value);
        String pos_value = mymodel_json.StrIsInObj(DataFoundJson, "pos");
        Log.v(TAG, "pos_value : " + pos_value);

        String model_display = mymodel_json.StrIsInObj(widget_tpl, "model_display");
        Log.d(TAG, "model_displayR1 : " + model_display);
        Log.d(TAG, "widget_tplR1 : " + widget_tpl);
        // An empty "model_display" means label mode. Any value other than "just_picto" or
        // "just_label" draws nothing, yet the empty frame still gets the click listener.
        if (model_display.equals("")) {
            model_display = "just_label";
        }

        if (model_display.equals("just_picto")) {
            fct_just_picto(activity, DataFoundJson, widget_tpl, vh1);
        }

        if (model_display.equals("just_label")) {

            fct_just_label(activity, DataFoundJson, widget_tpl, vh1);
        }
        // A new listener is set on each bind, replacing the one from the frame's earlier row. The
        // captured position re-reads the row from data when the tap happens.
        vh1.mFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "Click twoway item " + position + " " + tpl_table_name);
                Log.d(TAG, "position : " + position);

                JSONObject DataFoundJson = mymodel_json.ObjIsInArrayIndex(data, position);
                Log.d(TAG, "DataFoundJson : " + DataFoundJson);
                String id_item_clicked = mymodel_json.StrIsInObj(DataFoundJson, "id");

                Log.d(TAG, "id_item_clicked : " + id_item_clicked);
                String key_pref = mymodel_json.StrIsInObj(widget_tpl, "key_pref_selected");
                String id_filter = mymodel_pref.get_my_value_string_preference(activity, key_pref);
                Log.v(TAG, "key_pref c2 => " + key_pref);
                Log.v(TAG, "put id_filter c2 => " + id_filter);
                mymodel_pref.put_my_value_string_preference(activity, key_pref, id_filter);

                String broadcast_name = mymodel_json.StrIsInObj(widget_tpl, "generic_act");
                // When the template has no "generic_act" entry, the broadcast name defaults to
                // "generic_act".
                if (broadcast_name.equals("")) {
                    broadcast_name = "generic_act";
                }
                Log.d(TAG, "broadcast_name searchimageadapter : " + broadcast_name);
                String sql_change = mymodel_json.StrIsInObj(widget_tpl, "sql_change");
                // The clicked id overwrites the preference named by "key_pref_selected", so later
                // reads of that key see this row as chosen.
                mymodel_pref.put_my_value_string_preference(activity, key_pref, id_item_clicked);
                Log.d(TAG, "widget_tpl : " + widget_tpl);
                String action_name = mymodel_json.StrIsInObj(widget_tpl, "action_name");

                Log.d(TAG, "action_name : " + action_name);
                Log.d(TAG, "sql_change : " + sql_change);
                // The action, SQL change and broadcast name are written into the row object itself
                // before it is broadcast.
                mymodel_json.PutStrInObj(DataFoundJson, "function_name", action_name);
                mymodel_json.PutStrInObj(DataFoundJson, "sql_change", sql_change);

                Log.d(TAG, "Envoi broadcast_name " + broadcast_name + " , action_name : " + action_name + " , button_object: " + DataFoundJson);
                mymodel_json.PutStrInObj(DataFoundJson, "broadcast_name", broadcast_name);
                mymodel_broadcast.send_broadcast_obj(activity, DataFoundJson);
            }
        });
        return vi;

    }


}
