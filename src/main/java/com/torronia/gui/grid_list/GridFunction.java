/*
 * Clears the activity's grid_layout container and rebuilds it by handing the widget loader a small
 * request object that names the page through _id_page, with an empty id_select.
 */
package com.torronia.gui.grid_list;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_widget;

import org.json.JSONObject;

public class GridFunction {

    public static String TAG = "GridListActivityFunction";

    public static void UpdateDisp(Activity facb, JSONObject tpl_data, String id_tree){
        Log.v(TAG,"UpdateDisp x1 grid_list / grid ? start");
        LinearLayout grid_layout = facb.findViewById(R.id.grid_layout);
        // Old children are removed first so repeated calls, such as one per refresh, do not stack
        // new widgets under the earlier ones.
        grid_layout.removeAllViews();

        Log.v(TAG,"DataTplR => "+tpl_data);

        JSONObject data_tree_obj = new JSONObject();
        mymodel_json.PutStrInObj(data_tree_obj,"_id_page",id_tree);
        mymodel_json.PutStrInObj(data_tree_obj,"id_select","");

        mymodel_widget.load_widget(facb,data_tree_obj, grid_layout,0);


    }


}
