/*
 * Fills a grid with one tile per element of a JSON array, each tile showing the element's title_fr
 * as a text label. The constructor reads the template, looks up its style row in SQLite, and loads
 * a font color and typeface into static fields. getView inflates a new tile or cleans a recycled
 * one, then create_label adds the label. The static Dedoud holds titles already labelled. It is
 * shared by every instance and reset by each constructor, so a title that repeats in the data is
 * labelled on its first tile only.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronia.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridDynamicAdapter extends BaseAdapter {
    private static String TAG = "GridDynamicdapter";
    /**
     * Static, so the template of the most recently built adapter is the one create_label reads.
     */
    private static JSONObject DataTpl;
    /**
     * Used as a set: each key is a labelled title, and its value is always "1".
     */
    private static JSONObject Dedoud = new JSONObject();;

    /**
     * Loaded once on the first label and then kept for the life of the class, even across adapters
     * built from other templates.
     */
    private static Drawable drawable_background_btn;

    private static int color_font;
    private static Typeface mType;
    private static String id_font;

    private Context context;
    private Activity mAct ;

    private JSONArray data = null;

    public GridDynamicAdapter(Activity mAct, Context context, JSONArray data ,JSONObject tpl) {

        Log.v(TAG,"GridDynamicdapter start  ...");

        this.context = context;

        this.mAct = mAct;

        // Clearing the title set lets a new adapter label every title again.
        Dedoud = new JSONObject();

        DataTpl = tpl;

        this.data = data;

        // Fetches the style_smartphone row whose id is the template's id_style_menu.
        JSONObject DataStyle = mymodel_sqlite.get_tbl_sqlite(this.mAct, "style_smartphone", "id", mymodel_json.StrIsInObj(DataTpl, "id_style_menu"), "", "");
        Log.v(TAG, "DataStyle : " + DataStyle);

        String id_background_btn = mymodel_json.StrIsInObj(DataStyle, "id_background");
        Log.v(TAG, "id_background_btn style : " + id_background_btn);

        String id_font = mymodel_json.StrIsInObj(DataTpl, "id_font");
        Log.v(TAG, "id_font : " + id_font);

        color_font = mymodel_color.StringRGBAToColor(mymodel_json.StrIsInObj(DataStyle, "color"));
        mType = mymodel_font.load_font(this.mAct, id_font);

        Log.v(TAG, "color_font : " + color_font);

    }
    @Override
    public int getCount() {

        // The item count comes straight from the JSON array length, with no caching.
        int LengthA = mymodel_json.LengthJSonArray(data);
        Log.v(TAG, "LengthA : " + LengthA);

        return LengthA;

    }
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the JSON element.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {



        // The background is set only for a newly inflated view. A recycled convertView has its
        // previous label removed before the label for this position is added.
        if (convertView==null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dynamic_grid_item, null);

            String     color_bg = "#800080";

            convertView.setBackgroundColor(mymodel_color.StringRGBAToColor(color_bg));

        } else {

            // A recycled tile still holds the label from its last position. That label is found by
            // its tag, its title is taken out of Dedoud so it can be labelled again, and the label
            // is detached before the new one is added.
            View old_label = convertView.findViewWithTag(TAG);
            if (old_label != null) {
                Dedoud.remove(((TextView) old_label).getText().toString());
                ((ViewGroup) old_label.getParent()).removeView(old_label);
            }

        }

        // The JSON element for this position supplies the title.
        JSONObject data_img = mymodel_json.ObjIsInArrayIndex(data, position);

        create_label(mAct,convertView, data_img);

        return convertView;

    }

    /**
     * Adds a label for the item's title_fr to FrameGrid, at most once per title until the next
     * adapter is built. A repeated title gets no label.
     */
    private static void create_label(Activity act_to_call, View v , JSONObject DataItemGraph){

        String title_fr = mymodel_json.StrIsInObj(DataItemGraph, "title_fr");

        // each title is only added once
        if  ( Dedoud.has(title_fr)){
            return;
        }

        // The title is marked before any view is built, so a later repeat returns early even while
        // this label is being created.
        mymodel_json.PutStrInObj(Dedoud, title_fr, "1");

        String id_background_btn = mymodel_json.StrIsInObj(DataTpl, "id_background_btn");

        Log.d(TAG, "id_background_btn : " + id_background_btn);

        if (drawable_background_btn == null)
            drawable_background_btn = mymodel_image.FileToDrawable(mymodel_image.LoadGuiPictoTable(act_to_call, id_background_btn, "background_smartphone"));



        // The stored "hcalc" preference is only logged here.
        String height_screen = mymodel_pref.get_my_value_string_preference(act_to_call, "hcalc");

        Log.d(TAG, "height_screen : " + height_screen);

        Log.d(TAG, "ajout bloc texte pour : " + title_fr);

        // textView

        FrameLayout frame  = (FrameLayout) v.findViewById(R.id.FrameGrid);

        LinearLayout ln = new LinearLayout(act_to_call);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Margins are raw pixels: 6 on the sides and 20 above.
        lp.setMargins(6, 20, 6, 0);

        int fg_color = mymodel_color.StringRGBAToColor("#1E90FF");

        TextView tv = new TextView(act_to_call);

        tv.setText(title_fr);
        // The TAG tag is how getView finds this label on a recycled tile.
        tv.setTag(TAG);

        tv.setTextSize(14.0F);

        tv.setTextColor(fg_color);
        tv.setBackgroundColor(Color.WHITE);

        frame.addView(tv,lp);


        return;



    }

    /**
     * Queries the graphisme_smartphone_file rows whose article_id is the item's id_file, ordered
     * by pos ascending.
     */
    private static void create_icon(Activity act_to_call, View v , HashMap<String,String> DataItemGraph){

        mymodel_sqlite.get_tbl_sqlite(act_to_call, "graphisme_smartphone_file", "article_id", DataItemGraph.get("id_file"), "pos", "asc");

    }

}
