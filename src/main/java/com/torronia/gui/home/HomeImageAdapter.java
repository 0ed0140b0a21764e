/*
 * Supplies grid cells from a list of string maps, building each cell's content in code on top of
 * an inflated home_grid_item layout. getView inflates a new cell unless the recycled view is
 * tagged with the same map. create_label then fills its FrameGrid with a background, an optional
 * image and a styled title, sized and optionally tilted from the template JSON. The template and
 * the background drawable are static, so they are shared by every adapter instance.
 */
package com.torronia.gui.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_color;
import com.torronia.mymodelsqlite.mymodel_gui;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_style;
import com.torronia.mymodelsqlite.mymodel_tpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

/**
 * Adapter lié au Gridview
 */
public class HomeImageAdapter extends BaseAdapter {

    private static String TAG = "HomeAdapter";
    private Context context;

    private ArrayList<HashMap<String, String>> data;
    private static JSONObject DataTpl;
    private static int 	 color_font;
    private static Typeface mType;

    /**
     * Filled on the first create_label call and reused after that, whatever id_background_btn a
     * later template gives.
     */
    private static Drawable drawable_background_btn;

    private Activity mAct;

    public HomeImageAdapter(Activity activity, Context context, ArrayList<HashMap<String, String>> arrayList , JSONObject dataTpl) {
        Log.v(TAG, "HomeImageAdapter start  ...");

        this.context = context;
        this.mAct = activity;
        // DataTpl is static, so constructing an adapter replaces the template used by every
        // existing adapter.
        this.DataTpl = dataTpl;
        this.data = arrayList;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the map at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Content is built only for a freshly inflated view. A recycled convertView is reused
        // only when it was built for the item at this position.
        if (convertView == null || convertView.getTag() != data.get(position)) {
            // inflate the GridView item layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With a null parent, the layout_ attributes of the XML root are ignored.
            convertView = inflater.inflate(R.layout.home_grid_item, null);

            // create_label tags the view with this exact map object. The check above compares by
            // reference, so a list rebuilt with equal but new maps rebuilds every cell.
            HashMap<String, String> map = data.get(position);
            // set the label
            create_label(mAct , convertView ,map);
        }
        return convertView;
    }
    /**
     * création du label
     */
    private static void create_label(Activity mAct, View convertView , HashMap<String, String> map2){

        String title = map2.get("title");

        // The tag is set first, so even a cell left blank by an empty title is recognised on
        // reuse.
        convertView.setTag(map2);

        String id_file = "";

        String id_background_btn = mymodel_json.StrIsInObj(DataTpl, "id_background_btn");
        if (drawable_background_btn == null) {
            drawable_background_btn = mymodel_image.FileToDrawable(mymodel_image.LoadGuiPictoTable(mAct, id_background_btn, "background_smartphone"));
        }

        String exec = mymodel_pref.get_my_value_string_preference(mAct , "hcalc");

        if (!title.equals("")) {

            FrameLayout FrameGrid = (FrameLayout) convertView.findViewById(R.id.FrameGrid);
            String image_parent = mymodel_json.StrIsInObj(DataTpl, "image_parent");
            String random_rotation = mymodel_json.StrIsInObj(DataTpl, "random_rotation");

            // These ints come from the template through PxIsInObj. height_grid_dip becomes the
            // frame height below, height_btn_dip the label height, and width_label_dip only
            // decides whether that label resize happens.
            int width_btn_dip = mymodel_json.PxIsInObj(mAct,DataTpl,"width_btn_dip");
            int width_label_dip = mymodel_json.PxIsInObj(mAct,DataTpl,"width_label_dip");
            int height_btn_dip = mymodel_json.PxIsInObj(mAct,DataTpl,"height_btn_dip");
            int height_grid_dip = mymodel_json.PxIsInObj(mAct,DataTpl,"height_grid_dip");

            float x_dip = mymodel_tpl.PxToDp(0);
            float y_dip = mymodel_tpl.PxToDp(0);
            float z_dip = mymodel_tpl.PxToDp(0);

            LinearLayout file_linearLayout = new LinearLayout(mAct);
            LinearLayout.LayoutParams file_linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            file_linearLayoutParams.setMargins((int)x_dip, (int)y_dip, (int)z_dip ,  0);
            FrameGrid.addView(file_linearLayout);

            String id_background_frame = mymodel_json.StrIsInObj(DataTpl, "id_background_frame");

            // The literal "button_red" selects the bundled drawable. Any other value adds an
            // ImageView built from a fixed background image id instead.
            if(id_background_frame.equals("button_red")){
                FrameGrid.setBackground(mAct.getResources().getDrawable(R.drawable.button_red));
            }else {
                JSONObject mObject1_ = new JSONObject();
                mymodel_json.PutStrInObj(mObject1_, "id_image", "HXnTqJIZ");
                mymodel_json.PutStrInObj(mObject1_, "table_name", "background_smartphone");
                mymodel_json.PutStrInObj(mObject1_, "width_image", "MATCH_PARENT");
                mymodel_json.PutStrInObj(mObject1_, "height_image", "70");
                mymodel_json.PutStrInObj(mObject1_, "pos_image", "0");
                ImageView imagebg_ = mymodel_gui.create_imageview_table(mAct, mObject1_);

                String FCFCFC = "FF0000";
                mymodel_color.StringRGBAToColor("#"+FCFCFC);
                if (imagebg_ != null) {
                    FrameGrid.addView(imagebg_);
                }
            }


            FrameLayout file_frameLayout = mymodel_gui.create_framelayout(mAct, new JSONObject());

            FrameGrid.addView(file_frameLayout);
           id_file = map2.get("id_file");
            // The image id, table and size keys are written into the shared DataTpl before
            // create_imageview_table reads it, so these keys stay in the template for later cells
            // and adapters.
            if (!id_file.equals("")) {
                mymodel_json.PutStrInObj(DataTpl, "id_image", id_file);
                mymodel_json.PutStrInObj(DataTpl, "table_name", "graphisme_smartphone");
                mymodel_json.PutStrInObj(DataTpl, "width_image", "MATCH_PARENT");
                mymodel_json.PutStrInObj(DataTpl, "height_image", "70");

                ImageView view_column_right = mymodel_gui.create_imageview_table(mAct, DataTpl);
                // create_imageview_table can return null; the image frame then stays empty.
                if (view_column_right != null) {
                    view_column_right.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    file_frameLayout.addView(view_column_right);
                }
            }

                // The cell is freshly inflated and not yet attached, so the changed width and
                // height apply when the grid lays it out. Each assignment has its own try, so a
                // failure in one is printed and the other still runs.
                ViewGroup.LayoutParams params = FrameGrid.getLayoutParams();

                try {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    params.height = height_grid_dip;
                }catch (Exception e) {
                    e.printStackTrace();
                }

            float margin_grid = mymodel_tpl.PxToDp(6);
            JSONObject mObject1 = new JSONObject();
            mymodel_json.PutStrInObj(mObject1, "id_image", "HXnTqJIZ");
            mymodel_json.PutStrInObj(mObject1, "table_name", "background_smartphone");

            // This is the template's raw string, unlike the converted int height_grid_dip that
            // sets the frame height above.
            String height_frame = mymodel_json.StrIsInObj(DataTpl, "height_grid_dip");
            mymodel_json.PutStrInObj(mObject1, "width_frame", "MATCH_PARENT");
            mymodel_json.PutStrInObj(mObject1, "height_frame", height_frame);
            mymodel_json.PutStrInObj(mObject1, "pos_image", "0");
            TextView file_textView = mymodel_gui.create_textview_cfg(mAct, title, mObject1);
            // The text style is looked up by the template's id_style_menu.
            mymodel_style.apply_style_text(mAct, file_textView, title, mymodel_json.StrIsInObj(DataTpl, "id_style_menu"));
            FrameGrid.addView(file_textView);

            // Only a positive width_label_dip resizes the label to height_btn_dip; otherwise the
            // label keeps the size create_textview_cfg gave it.
            if(width_label_dip>0){
                ViewGroup.LayoutParams file_buttonParams = file_textView.getLayoutParams();
                try {
                    file_buttonParams.height = height_btn_dip;
                }catch (Exception e){e.printStackTrace();}
                try {
                    file_textView.setLayoutParams(file_buttonParams);
                }catch (Exception e){e.printStackTrace();}
            }

            if(random_rotation.equals("true")) {
                Random rand = new Random();
                // nextInt(5) gives 0 to 4, so the tilt ranges from -2 to 2 degrees; for example, a
                // draw of 4 becomes a 2 degree rotation.
                int rotation = rand.nextInt(5) - 2;
                FrameGrid.setRotation(rotation);
            }
        }
    }
}
