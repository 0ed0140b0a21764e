/*
 * Renders a page of widgets into a parent LinearLayout from a JSON list stored under the page id
 * in the smartphone_widget_setup table. load_widget loads that list into static fields.
 * start_widget then builds the widget at json_input's index_widget and hands over to after_render,
 * which subtracts the widget's recorded height from the remaining space and starts the next index.
 * All progress lives in static fields, so a second build begun mid-chain would overwrite the
 * first. The grid, twoway and icon-grid helpers fill their views from SQLite queries, preferences
 * or the page tree, and icon clicks either launch a module or save a selection and send a
 * broadcast.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.app.MainApp;
import com.torronia.gui.grid_list.GridImageAdapter;
import com.torronia.gui.home.HomeFunction;
import com.torronia.gui.home.HomeImageAdapter;
import com.torronia.gui.home.HomeImageAdapterJson;
import com.torronia.gui.map.MapTwoWayHorizontalAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class mymodel_widget_simple {
    public static String TAG = "mm_widget_simple";

    /**
     * Container that receives the widgets of the current build; load_widget sets it and most cases
     * of start_widget add their views to it.
     */
    private static LinearLayout mParent;
    /**
     * Page id of the current build, used to look up the widget list and passed on to the icon-grid
     * builders.
     */
    private static String get_id_page;

    /**
     * Parsed widget list; element i holds, under item, the config of the widget rendered at index
     * i.
     */
    private static JSONArray DataWidget = new JSONArray();
    /**
     * Last valid index (count minus one); after_render ends the chain only when index_widget
     * equals this value exactly.
     */
    private static int max_index_widget = 0;
    private static int count_widget = 0;
    /**
     * Remaining height in dp. It starts as the parent's height and loses each rendered widget's
     * height entry, e.g. 640 dp minus a 200 dp frame leaves 440 dp for the next widget.
     */
    private static int space_left_dip = 0; //hauteur restante
    /**
     * Height records {id, height}, appended by the webview, subtitle and imageview cases.
     * after_render reads the record at the widget's index and is the only place that clears the
     * list.
     */
    static JSONArray tot_height_array = new JSONArray();

    /**
     * Entry point. json_input must carry _id_page and the starting index_widget, which this method
     * does not set; the same json_input object is passed along and mutated as the chain advances.
     */
    public static void load_widget(Activity mAct,JSONObject json_input,LinearLayout Parent){
        Log.v(TAG,"load_widget start");
        String select_field = mymodel_json.StrIsInObj(json_input, "id_select");
        String _id_page = mymodel_json.StrIsInObj(json_input, "_id_page");

        mParent = Parent;
        get_id_page = _id_page;
        JSONObject json_retour = mymodel_sqlite.get_tbl_sqlite(mAct, "smartphone_widget_setup", "id", get_id_page, "", "");
        String json_list = mymodel_json.StrIsInObj(json_retour, "json");
        // An empty json column means the page has no widget setup yet, so a warning toast is shown
        // and nothing renders. mParent and get_id_page have already been replaced at this point,
        // while DataWidget keeps its previous list.
        if (json_list.equals("")) {
            mymodel_toast.make_toasty(mAct, "Configuration en cours ...", "warning");
            return;
        }
        DataWidget = mymodel_json.StrToArray(json_list);
        count_widget = mymodel_json.LengthJSonArray(DataWidget);
        max_index_widget = count_widget - 1;
        // getHeight returns 0 until the parent has been laid out; in that case the remaining space
        // starts at 0 and becomes negative as widget heights are subtracted.
        space_left_dip = mymodel_tpl.PxToDp(mParent.getHeight());
        // Starts the synchronous chain start_widget → after_render → start_widget. Each widget
        // adds stack frames, and the page is built before this call returns.
        start_widget(mAct,json_input);
    }

    /**
     * Every branch of start_widget calls this once after attaching its view, including the failure
     * branches. It is the only place the next widget is started, so a branch that skipped it would
     * end the page there.
     */
    public static void after_render(Activity mAct, JSONObject json_input) {
        int index_widget = mymodel_json.IntIsInObj(json_input, "index_widget");
        // The height record is looked up by the widget's index, so the order of records must
        // follow the order of widgets.
        JSONObject DataIndex=mymodel_json.ObjIsInArrayIndex(tot_height_array, index_widget);
        int height_id = mymodel_json.IntIsInObj(DataIndex, "height");
        //update_height
        space_left_dip = space_left_dip - height_id;

        // After the last widget, the height records and remaining space are reset so the next
        // load_widget starts clean; json_input keeps index_widget at its last value.
        if (index_widget == max_index_widget) {
            tot_height_array = new JSONArray();
            space_left_dip = 0;
        } else {
            // The shared json_input is advanced in place rather than copied, so the caller's
            // object ends with the final index.
            mymodel_json.PutIntInObj(json_input, "index_widget", index_widget+1);
            start_widget(mAct,json_input);
        }
    }

    /**
     * Renders DataWidget[index_widget].item. The remaining space (px and dp) and id_select are
     * injected first, so the widget's creator can size itself and filter on the selected record.
     * The id field selects the case; an id matching no case renders nothing and, because
     * after_render is not called, ends the chain.
     */
    public static void start_widget(Activity mAct, JSONObject json_input) {
        int index_widget = mymodel_json.IntIsInObj(json_input, "index_widget");
        Log.v(TAG, "start_widget : " + index_widget);

        JSONObject json_temp = mymodel_json.ObjIsInArrayIndex(DataWidget, index_widget);
        JSONObject json_id = mymodel_json.ObjIsInObj(json_temp, "item");
        String id = mymodel_json.StrIsInObj(json_id, "id");
        mymodel_json.PutIntInObj(json_id, "space_left_pixel", mymodel_gui.dpToPxInt(mAct, space_left_dip));
        mymodel_json.PutIntInObj(json_id, "space_left_dip", space_left_dip);

        String id_select = mymodel_json.StrIsInObj(json_input, "id_select");
        mymodel_json.PutStrInObj(json_id, "id_select", id_select);
        Boolean debug = false;
        switch (id) {
            case "webview":
                // The web view sits in its own LinearLayout, so padding_zone is applied to that
                // wrapper and not to the web view itself.
                LinearLayout mParentw1 = mymodel_tpl.create_linearlayout2(mAct, "", mParent);

                String padding_zone = mymodel_json.StrIsInObj(json_id, "padding_zone");
                mymodel_style.apply_padding_zone(mAct, mParentw1, padding_zone);

                View vw1 = mymodel_gui.create_webview(mAct, json_id);
                mParentw1.addView(vw1);

                // The configured height_frame, not the measured view height, is what gets
                // subtracted from the remaining space.
                int height_frame = mymodel_json.IntIsInObj(json_id, "height_frame");
                JSONObject DataIndex = new JSONObject();
                mymodel_json.PutStrInObj(DataIndex, "id", id);
                mymodel_json.PutIntInObj(DataIndex, "height", height_frame);
                mymodel_json.PutObjInArray(tot_height_array, DataIndex);

                after_render(mAct, json_input);
                break;

            case "subtitle":
                Log.v(TAG, "create subtitle start");
                FrameLayout fl_s = mymodel_gui.create_framelayout(mAct, json_id);
                mParent.addView(fl_s);

                // create_subtitle_zone receives mParent, but its view is attached to fl_s, which
                // has already been added to mParent.
                View vs = mymodel_tpl.create_subtitle_zone(mAct, json_id, mParent);
                fl_s.addView(vs);

                int height_frame3 = mymodel_json.IntIsInObj(json_id, "height_frame");
                JSONObject DataIndex3 = new JSONObject();
                mymodel_json.PutStrInObj(DataIndex3, "id", id);
                mymodel_json.PutIntInObj(DataIndex3, "height", height_frame3);
                mymodel_json.PutObjInArray(tot_height_array, DataIndex3);

                after_render(mAct, json_input);
                break;

            case "twoway":
                // Horizontal list built and filled by create_twoview; this case records no height
                // entry before moving on.
                TwoWayView mTwoWay = create_twoview(mAct, json_id);
                mParent.addView(mTwoWay);
                after_render(mAct, json_input);
                break;

            case "imageview":
                String id_layout = mymodel_json.StrIsInObj(json_id, "id_layout");
                // When id_layout is set, the image goes into the activity's R.id.LineZone
                // RelativeLayout, aligned right, instead of the page parent. That layout must
                // already be in the activity's view tree.
                if (!id_layout.equals("")) { //attention faut attendre affichage
                    RelativeLayout mParentRL = mAct.findViewById(R.id.LineZone);
                    // If LineZone is missing, this widget is skipped but the chain still moves on
                    // to the next index.
                    if(mParentRL==null){
                        Log.e(TAG,"mParentRL est null !! : "+id_layout);
                        after_render(mAct, json_input);
                        return;
                    }
                    if (mParentRL != null) {
                        mymodel_json.PutStrInObj(json_id, "id_select", id_select);
                        FrameLayout fl_i1 = mymodel_gui.create_framelayoutALIGN_PARENT_RIGHT(mAct, json_id);
                        mParentRL.addView(fl_i1);

                        ImageView imgView = mymodel_gui.create_imageview_table(mAct, json_id);
                        // A null image (creation failed) skips this widget but still advances the
                        // chain.
                        if (imgView == null) {
                            Log.e(TAG,"attention widget imageview impossible à créer");
                            after_render(mAct, json_input);
                            return;
                        }
                        if (imgView != null) {
                            fl_i1.addView(imgView);

                            int height_frame_i1 = mymodel_json.IntIsInObj(json_id, "height_frame");
                            JSONObject DataIndex_i1 = new JSONObject();
                            mymodel_json.PutStrInObj(DataIndex_i1, "id", id);
                            mymodel_json.PutIntInObj(DataIndex_i1, "height", height_frame_i1);
                            mymodel_json.PutObjInArray(tot_height_array, DataIndex_i1);

                            after_render(mAct, json_input);
                        }
                    }
                } else { //just la place
                    // Without id_layout, the image is placed in a FrameLayout added to the page
                    // parent and scaled with FIT_CENTER to fit that frame.
                    mymodel_json.PutStrInObj(json_id, "id_select", id_select);
                    FrameLayout fl_i2 = mymodel_gui.create_framelayout(mAct, json_id);
                    mParent.addView(fl_i2);

                    ImageView imgView = mymodel_gui.create_imageview_table(mAct, json_id);
                    if (imgView == null) {
                        Log.e(TAG,"attention widget imageview impossible à créer");
                        after_render(mAct, json_input);
                        return;
                    }
                    if (imgView != null) {
                        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        fl_i2.addView(imgView);

                        int height_frame_i2 = mymodel_json.IntIsInObj(json_id, "height_frame");
                        JSONObject DataIndex_i2 = new JSONObject();
                        mymodel_json.PutStrInObj(DataIndex_i2, "id", id);
                        mymodel_json.PutIntInObj(DataIndex_i2, "height", height_frame_i2);
                        mymodel_json.PutObjInArray(tot_height_array, DataIndex_i2);
                        after_render(mAct, json_input);
                    }
                }
                break;

            case "rating":
                Log.v(TAG, "rating start");
                String request_raw = mymodel_json.StrIsInObj(json_id, "sql_raw");
                String sub_actu = "";
                // The {{id_selected}} placeholder is replaced by a quoted SQL literal with each
                // single quote doubled, e.g. a'b becomes 'a''b', so the value cannot close the
                // string early.
                JSONObject json_rating = mymodel_sqlite.get_tbl_sqlite_raw(mAct, mymodel_string.string_replace(request_raw, "{{id_selected}}", "'" + id_select.replace("'", "''") + "'"));
                String text_rate = mymodel_json.StrIsInObj(json_rating, "rate");
                // An empty rate gives the label Pas noté. Otherwise the label shows the rate on a
                // 0–3 scale, e.g. rate 2 gives Note (de 0 à 3) : 2. The label is also stored as
                // subtitle_fr in the config passed to the text view creator.
                if (text_rate.equals("")) {
                    sub_actu = "Pas noté";
                    mymodel_json.PutStrInObj(json_id, "subtitle_fr", sub_actu);
                } else {
                    sub_actu = "Note (de 0 à 3) : " + text_rate;
                    mymodel_json.PutStrInObj(json_id, "subtitle_fr", sub_actu);
                }
                TextView tv = mymodel_gui.create_textview_cfg(mAct, sub_actu, json_id);
                // setText runs after creation, so the view shows sub_actu whatever text the
                // config-based creator set.
                tv.setText(sub_actu);
                mParent.addView(tv);
                after_render(mAct, json_input);
                break;

            case "gridview":
                GridView gridview = create_gridview(mAct, json_id);
                mParent.addView(gridview);
                after_render(mAct, json_input);
                break;

            case "formview":
                JSONObject DataAttr = new JSONObject();
                // field_style lists the fields to show; DataAttr is an empty attribute object and
                // debug stays false.
                JSONArray SelectFieldTable = mymodel_json.ArrayIsInObj(json_id, "field_style");

                mymodel_form_view.constructView(mParent, json_id, mAct, DataAttr, debug, SelectFieldTable, null);
                after_render(mAct, json_input);
                break;

            case "form":
                Log.v(TAG, "w1 -  form start");
                // select_field holds an escaped JSON array string, so it is unescaped before being
                // parsed.
                JSONArray SelectFieldForm = mymodel_json.StrToArray(mymodel_string.unescape(mymodel_json.StrIsInObj(json_id, "select_field")));
                int length_select = mymodel_json.LengthJSonArray(SelectFieldForm);
                Log.v(TAG, "w1 -  SelectFieldForm : " + SelectFieldForm);
                Log.v(TAG, "w1 -  Length : " + length_select);
                String form_table_name = mymodel_json.StrIsInObj(json_id, "table_name");
                // Both preference keys are built from the table name. For example, table client
                // gives id_selected_client (the selected record id) and ObjectTmpclient (the saved
                // form object passed in as ResultFile).
                String pref_key_name = "id_selected_" + form_table_name;
                String pref_key_ObjectTmp = "ObjectTmp" + form_table_name;
                Log.v(TAG, "w1 - relecture objet resultfile  pref_key_name : " + pref_key_name);
                Log.v(TAG, "w1 - relecture objet resultfile  pref_key_ObjectTmp : " + pref_key_ObjectTmp);
                JSONObject ResultFile = mymodel_pref.get_my_value_object_preference(mAct, pref_key_ObjectTmp);
                Log.v(TAG, "w1 -  ResultFile : " + ResultFile);
                mymodel_form.constructView(mymodel_pref.get_my_value_string_preference(mAct, pref_key_name), json_id, mAct, ResultFile, debug, SelectFieldForm, null);
                after_render(mAct, json_input);
                break;

            case "form_to_display":
                Log.v(TAG,"form_to_display start XCD ");
                String data_sql=mymodel_json.StrIsInObj(json_id,"sql_raw");
                Log.v(TAG,"sql_raw2 : "+data_sql+" ");

                // Without sql_raw no view is built, but after_render still runs so the chain
                // continues.
                if(!data_sql.equals("")) {


                    // The id is quoted the same way as in the rating case.
                    String sql_request = mymodel_string.string_replace(data_sql, "{{id_selected}}", "'" + id_select.replace("'", "''") + "'");
                    Log.v(TAG, "sql_raw form_to_display : " + sql_request);
                    JSONObject data_json = mymodel_sqlite.get_tbl_sqlite_raw(mAct, sql_request);

                    // id_select is read again from json_input and written into the config that the
                    // display helper receives.
                    String id_select_in_ref = mymodel_json.StrIsInObj(json_input, "id_select");
                    mymodel_json.PutStrInObj(json_id, "id_select", id_select_in_ref);

                    LinearLayout mParentc1 = mymodel_gui.create_linearlayout_cfg(mAct, json_id);
                    mParent.addView(mParentc1);
                    mymodel_display.form_to_display_simple(mAct, mParentc1, json_id, data_json);
                }
                after_render(mAct, json_input);



                break;

            case "CreateGridIcon":
                FrameLayout fl_g = mymodel_gui.create_framelayout(mAct, json_id);
                mParent.addView(fl_g);

                // The grid is placed inside a FrameLayout built from the same config, so the
                // frame's sizing and the grid's behaviour come from one object.
                GridView gridicon = mymodel_gui.create_gridview(mAct, json_id);
                fl_g.addView(gridicon);
                // sans request_raw on se base sur l'arborescence de la page
                if (mymodel_json.StrIsInObj(json_id, "request_raw").equals("")) {
                    CreateGridIcon(mAct, json_id, gridicon, get_id_page);
                } else {
                    // When request_raw is set, the query's rows become the icons, and clicks save
                    // a selection and send a broadcast instead of launching a module.
                    CreateGridIconData(mAct, json_id, gridicon, get_id_page);
                }
                after_render(mAct, json_input);
                break;


        }
    }


    /**
     * Builds a GridView filled from one of three sources: categories with their items interleaved,
     * a filtered query chosen by a preference, or the plain request_raw query. Each row gets
     * id_file copied from its icon field before the rows go to GridImageAdapter together with the
     * widget config.
     */
    public static GridView create_gridview(final Activity mAct, final JSONObject json_id) {
        Log.v(TAG, "create_gridview start");
        Log.v(TAG, "DataTplR_gridview : " + json_id);

        final JSONArray data_grid = new JSONArray();
        String tpl_table_name = mymodel_json.StrIsInObj(json_id, "table_name");
        String tpl_request_raw = mymodel_json.StrIsInObj(json_id, "request_raw");
        Log.v(TAG, "tpl_request_raw : " + tpl_request_raw);

        GridView gridview = mymodel_gui.create_gridview(mAct, json_id);

        setup_column(mAct,json_id,gridview);

        String table_name_cat = mymodel_json.StrIsInObj(json_id, "table_name_cat");
        Log.v(TAG, "table_name_cat : " + table_name_cat);

        JSONArray data_json;
        if (!table_name_cat.equals("")) {
            data_json = new JSONArray();

            //on cherche d'abord la liste de cat
            String table_name = mymodel_json.StrIsInObj(json_id, "table_name");
            Log.v(TAG, "table_name ok : " + table_name);
            Log.v(TAG, "table_name_cat ok : " + table_name_cat);

            // Categories are read in ascending pos order. Each category row is tagged
            // list_type=cat and appended, followed by the table_name rows whose type equals the
            // category id, also in pos order. For example, categories 1 and 2 give [cat 1, items
            // of 1…, cat 2, items of 2…].
            JSONArray data_cat = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, table_name_cat, "", "", "pos", "asc", "");
            Log.v(TAG, "data_cat ok : " + data_cat);
            int count_cat = mymodel_json.LengthJSonArray(data_cat);
            if (count_cat > 0) {
                for (int i = 0; i < count_cat; i++) {
                    JSONObject DataCatJson = mymodel_json.ObjIsInArrayIndex(data_cat, i);
                    Log.v(TAG, "DataCatJson : " + DataCatJson);
                    mymodel_json.PutStrInObj(DataCatJson, "list_type", "cat");
                    String id_cat = mymodel_json.StrIsInObj(DataCatJson, "id");
                    JSONArray data_listA = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, table_name, "type", id_cat, "pos", "asc", "");
                    Log.v(TAG, "data_listA : " + data_listA);
                    mymodel_json.PutObjInArray(data_json, DataCatJson); //cat
                    int count_data_listA = mymodel_json.LengthJSonArray(data_listA);
                    for (int x = 0; x < count_data_listA; x++) {
                        mymodel_json.PutObjInArray(data_json, mymodel_json.ObjIsInArrayIndex(data_listA, x));//catdata
                    }
                }
            }
        } else {
            Log.v(TAG, "tpl_request_raw c2 => " + tpl_request_raw);
            data_json = new JSONArray();
            String key_pref_selected = mymodel_json.StrIsInObj(json_id, "key_pref_selected");
            String id_filter = mymodel_pref.get_my_value_string_preference(mAct, key_pref_selected);
            Log.v(TAG, "key_pref c2 => " + key_pref_selected);
            // When key_pref_selected is set, request_raw_filter runs only if the stored preference
            // is non-empty; otherwise data_json stays an empty array and the grid shows nothing.
            if(!key_pref_selected.equals("")){
                Log.v(TAG, "id_filter c21 => " + id_filter);
                String request_raw_filter = mymodel_json.StrIsInObj(json_id, "request_raw_filter");
                Log.v(TAG, "request_raw_filter => " + request_raw_filter);
                if (!id_filter.equals("")) {
                    //on peut charge que les bons enregistrements ...
                    Log.v(TAG,"filtrage par catégorie");
                    data_json = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, request_raw_filter);
                }

            }else{
                // With no preference key, the grid shows every row returned by request_raw.
                data_json = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, tpl_request_raw);
            }
            Log.v(TAG, "data_list => " + data_json);
        }
        Log.v(TAG, "data_list : " + data_json);

        int json_list_count = mymodel_json.LengthJSonArray(data_json);
        Log.v(TAG, "count_table : " + json_list_count);
        for (int i = 0; i < json_list_count; i++) {
            JSONObject DataFoundJson = mymodel_json.ObjIsInArrayIndex(data_json, i);
            Log.v(TAG, "DataFoundJson : " + DataFoundJson);
            Boolean disp_debug=false;
            String text_auto_disp = mymodel_display.form_to_display(null, mAct, mAct, mymodel_sqlite.LoadForm(tpl_table_name,mAct), json_id, DataFoundJson, "select_field_table", "select_field", disp_debug);
            String text_icon=mymodel_json.StrIsInObj(DataFoundJson,"icon");

            if(text_auto_disp.equals("")){
                text_auto_disp=mymodel_json.StrIsInObj(DataFoundJson,"title_fr");
            }

            // The row's icon value is copied to id_file, and the row object itself, now changed,
            // is added to data_grid.
            mymodel_json.PutStrInObj(DataFoundJson, "id_file",text_icon);
            Log.v(TAG, "text_auto_disp : "+text_auto_disp);
            mymodel_json.PutObjInArray(data_grid, DataFoundJson);
        }
        Log.v(TAG, "listModulesToDisplay gridview : " + data_grid.toString());
        gridview.setAdapter(new GridImageAdapter(mAct, mAct, data_grid, json_id));
        gridview.setDrawSelectorOnTop(true);
        // The selector is drawn on top but is transparent, so touches reach the cells without a
        // visible highlight.
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return gridview;
    }

    /**
     * Only a positive column_number overrides the grid: it sets that many columns and a column
     * width of 600 pixels. A value of 0, or no value, leaves the settings from
     * mymodel_gui.create_gridview.
     */
    private static void setup_column(Activity mAct,JSONObject json_id,GridView gridview){
        Log.v(TAG,"setup_column start");
        int columnNumber = mymodel_json.IntIsInObj(json_id, "column_number"); //force columnNumber
        if(columnNumber>0){
            Log.e(TAG,"ColumnNumber renseigné donc applique valeur : "+columnNumber);
            gridview.setNumColumns(columnNumber);
            gridview.setColumnWidth(600);
        }
    }

    /**
     * Builds a horizontal TwoWayView whose height equals one column's width, fills it from sql_raw
     * and scrolls to the currently selected record.
     */
    public static TwoWayView create_twoview(final Activity mAct, final JSONObject json_id) {
        Log.d(TAG, "create_twoview start");
        String sql_request = mymodel_json.StrIsInObj(json_id, "sql_raw");
        Log.d(TAG, "sql_raw : " + sql_request);
        String table_name = mymodel_json.StrIsInObj(json_id, "table_name");

        JSONArray data_list = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, sql_request);
        Log.d(TAG, "data_list : " + data_list);


        int column_grid = mymodel_json.IntIsInObj(json_id, "column_grid");
        Log.d(TAG, "column_grid : " + column_grid);

        int column_padding_dip = mymodel_json.IntIsInObj(json_id, "column_padding_dip");
        Log.d(TAG, "column_padding_dip : " + column_padding_dip);

        mymodel_gui.dpToPxInt(mAct, column_padding_dip);

        int WidthInt = mymodel_hardware.get_width_screen(mAct);
        Log.v(TAG, "WidthInt pixel : " + WidthInt);


        // column_grid must be positive, because 0 throws ArithmeticException. Integer division
        // drops the remainder, e.g. 1080 px over 3 columns gives 360 px.
        int resize_for_column = WidthInt / column_grid; //taille en pixel d'une colonne
        float WidthColumnPixel = resize_for_column;

        //divise size grid
        float image_size_division = mymodel_json.FloatIsInObj(json_id,"image_size_division");
        Log.v(TAG,"image_size_division : "+image_size_division);
        // A positive image_size_division shrinks the size further, e.g. 360 / 1.5 = 240 px; 0 or
        // no value keeps the full column width.
        if(image_size_division>0){
            WidthColumnPixel=WidthColumnPixel/image_size_division;
            Log.v(TAG, "WidthColumnPixel : " + resize_for_column + " / image_size_division : " + image_size_division);
        }


        // The float size is truncated to an int and used as the view height, e.g. 240.0 gives 240
        // px.
        int heightToolbarPxInt=(int)WidthColumnPixel; //on utilise la MEME height que la largeur
        Log.d(TAG,"heightToolbarPxInt : "+heightToolbarPxInt);

        RelativeLayout.LayoutParams lpToolbar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightToolbarPxInt);

        lpToolbar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


        TwoWayView mListView = new TwoWayView(mAct, null, R.style.TwoWayView);

        mListView.setOrientation(TwoWayView.Orientation.HORIZONTAL);

        mListView.setLayoutParams(lpToolbar);


        mListView.setDrawSelectorOnTop(false);
        mListView.setAlpha(1);

        // The preference key drops _file from the table name, e.g. product_file gives
        // id_selected_product, the same derivation used by CreateGridIconData's click handler.
        String pref_key = "id_selected_" + mymodel_string.string_replace(table_name,"_file","");
        String id_selected_item=mymodel_pref.get_my_value_string_preference(mAct, pref_key);

        Log.v(TAG,"key_pref adapter tw : "+pref_key);
        Log.v(TAG,"id_selected_item : "+id_selected_item);
        // When no selection is stored, the first row's id becomes the default and is saved, so
        // later builds select the same row.
        if(id_selected_item.equals("")) {
            JSONObject mDefault = mymodel_json.ObjIsInArrayIndex(data_list, 0);
            Log.v(TAG,"mDefault : "+mDefault);
            String id_default=mymodel_json.StrIsInObj(mDefault,"id");
            Log.v(TAG,"id_default : "+id_default);
            mymodel_pref.put_my_value_string_preference(mAct, pref_key, id_default);
            id_selected_item = id_default;
        }

        JSONObject selected_data = mymodel_sqlite.get_tbl_sqlite(mAct,table_name,"id",id_selected_item,"","");
        Log.v(TAG,"selected_data : "+ selected_data);
        // The record's pos column is treated as one-based and turned into a zero-based list
        // position, e.g. pos 3 selects item 2.
        int pos_index = mymodel_json.IntIsInObj(selected_data,"pos");
        pos_index=pos_index-1;
        Log.v(TAG,"pos_index : "+ pos_index);

        MapTwoWayHorizontalAdapter tw = new MapTwoWayHorizontalAdapter(mAct, data_list, json_id);
        mListView.setAdapter(tw);
        mListView.setSelection(pos_index);

        return mListView;
    }


    /**
     * Tree-mode icon grid. It loads the page with mymodel_tree.LoadPage, reads the children from
     * MainApp.result_recursive_json, keeps those the user may see and launches the chosen module
     * on click.
     */
    public static void CreateGridIcon(Activity mAct, JSONObject DataTplR, GridView gridview, String _id_page) {

        Log.v(TAG, "CreateGridIcon start");
        Log.v(TAG, "DataTplR : " + DataTplR);

        setup_column(mAct,DataTplR,gridview);

        JSONObject DataLogin = mymodel_login.data_user(mAct);
        Log.v(TAG, "DataLogin : " + DataLogin);
        ArrayList<HashMap<String, String>> listModulesToDisplay;

        String Lg_User = mymodel_locale.get_lg_user(mAct);
        String type_login = mymodel_json.StrIsInObj(DataLogin, "type_login");
        // A user without a type_login is treated as agent; the value may list several types
        // separated by commas.
        if (type_login.equals("")) {
            type_login = "agent";
        }
        //on transforme le type_login en tableau (valeurs séparées par virgule)
        JSONArray arr_login_type = mymodel_json.ExplodeStringJson(type_login, ",");

        mymodel_tree.LoadPage(mAct, _id_page);

        listModulesToDisplay = new ArrayList<HashMap<String, String>>();

        JSONArray result_recursive=mymodel_json.ArrayIsInObj(MainApp.result_recursive_json,"children");

        int count_dir= mymodel_json.LengthJSonArray(result_recursive);
        for (int i = 0; i < count_dir; i++) {
            JSONObject data_json = mymodel_json.ObjIsInArrayIndex(result_recursive,i);

            JSONObject attr_json = mymodel_json.ObjIsInObj(data_json, "attr");
            JSONObject data_children = mymodel_json.ObjIsInObj(data_json, "data");
            String id_table_children = mymodel_json.StrIsInObj(attr_json, "id");
            // The title is read from title_ plus the user's language code and falls back to
            // title_fr when that is empty.
            String title_children = mymodel_json.StrIsInObj(data_children, "title_" + Lg_User);
            if(title_children.equals("")){
                title_children = mymodel_json.StrIsInObj(data_children, "title_fr");
            }

            String hidden_children = mymodel_json.StrIsInObj(data_children, "hidden");
            String id_file_children = mymodel_json.StrIsInObj(data_children, "icon");
            String table_name_children = mymodel_json.StrIsInObj(data_children, "t");

            JSONArray type_login_page = mymodel_json.ArrayIsInObj(data_children, "type_login");
            //si le tableau type_login_page existe, on vérifie qu'il contient un des type_login de l'utilisateur
            Boolean _keydisplay=false;
            // A child is hidden when it lists type_login values and ArrayMatch against the user's
            // types returns false, or when hidden is the string true. An empty type_login list
            // places no restriction.
            int type_login_tablelen = type_login_page.length();
            if(type_login_tablelen>0) {
                Log.v(TAG,id_table_children +" type_login_page =>"+type_login_page);
                if (mymodel_json.ArrayMatch(arr_login_type, type_login_page)==false) {
                    _keydisplay=true;
                }
           }
            if(hidden_children.equals("true")){
                _keydisplay=true;
            }

            // Each child becomes a map with id, title, icon id and destination table (tpl); hidden
            // children are built but not added.
            HashMap hashmap = new HashMap<String, Object>();
            hashmap.put("id", id_table_children);
            hashmap.put("title", title_children);
            hashmap.put("id_file", id_file_children);

            hashmap.put("tpl", table_name_children); //ici table de destination
            if(_keydisplay==false){
                listModulesToDisplay.add(hashmap);
            }

        }

        gridview.setAdapter(new HomeImageAdapter(mAct, mAct, listModulesToDisplay, DataTplR));
        gridview.setDrawSelectorOnTop(true);
        // sans le setDrawSelectorOnTop(true) ci-dessus on n'aura que le clic fond sur le background.
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, final int pos, long arg3) {
                // On déclenche l'activity
                try {
                    // pos indexes listModulesToDisplay, the same list the adapter shows, so the
                    // clicked cell and the launched module match. A ClassNotFoundException from
                    // the launch is only logged.
                    HomeFunction.moduleLaunch(mAct, DataTplR, listModulesToDisplay.get(pos));
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });

    }


    /**
     * Query-mode icon grid. The rows of request_raw take the place of the page tree, and visible
     * rows are kept in two parallel arrays: display maps for the adapter and raw rows for click
     * handling.
     */
    public static void CreateGridIconData(final Activity mAct, JSONObject DataTplR, GridView gridview, final String _id_page) {
        setup_column(mAct,DataTplR,gridview);

        JSONObject DataLogin = mymodel_login.data_user(mAct);

        JSONArray listModulesToDisplay;

        listModulesToDisplay = new JSONArray();
        JSONArray displayedRows = new JSONArray();

        String Lg_User = mymodel_locale.get_lg_user(mAct);
        String type_login = mymodel_json.StrIsInObj(DataLogin, "type_login");
        String request_raw = mymodel_json.StrIsInObj(DataTplR, "request_raw");


        if (type_login.equals("")) {
            type_login = "agent";
        }
        //on transforme le type_login en tableau (valeurs séparées par virgule)
        JSONArray arr_login_type = mymodel_json.ExplodeStringJson(type_login, ",");

        mymodel_tree.LoadPage(mAct, _id_page);

        JSONArray result_recursive=mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct,request_raw);

        int count_dir= mymodel_json.LengthJSonArray(result_recursive);
        for (int i = 0; i < count_dir; i++) {
            JSONObject data_json = mymodel_json.ObjIsInArrayIndex(result_recursive,i);

            JSONObject data_children = data_json;
            String id_table_children = mymodel_json.StrIsInObj(data_children, "id");
            String table_name_children = mymodel_json.StrIsInObj(data_children, "t");
            // The title falls back from the user's language to title_fr and then to title, and an
            // error is logged each time a translation is missing.
            String title_children = mymodel_json.StrIsInObj(data_children, "title_" + Lg_User);
            if(title_children.equals("")){
                title_children = mymodel_json.StrIsInObj(data_children, "title_fr");
                Log.e(TAG,"pas de traduction trouvée pour : "+Lg_User+" => "+title_children+" ("+id_table_children+")");
            }

            if(title_children.equals("")){
                title_children = mymodel_json.StrIsInObj(data_children, "title");
                Log.e(TAG,"pas de traduction trouvée pour : "+Lg_User+" => "+title_children+" ("+id_table_children+")");
            }

            String hidden_children = mymodel_json.StrIsInObj(data_children, "hidden");
            String id_file_children = mymodel_json.StrIsInObj(data_children, "icon");

            JSONArray type_login_page = mymodel_json.ArrayIsInObj(data_children, "type_login");
            //si le tableau type_login_page existe, on vérifie qu'il contient un des type_login de l'utilisateur
            Boolean _keydisplay=false;
            int type_login_tablelen = type_login_page.length();
            // Same visibility rule as in CreateGridIcon: a non-empty type_login list must match
            // the user's types, and hidden equal to true always hides the row.
            if(type_login_tablelen>0) {
                if(mymodel_json.ArrayMatch(arr_login_type, type_login_page)==false) {

                    _keydisplay=true;
                }
            }
            if(hidden_children.equals("true")){
                _keydisplay=true;
            }

            Log.v(TAG,"Ajout dans hashmap title_children : "+title_children+" , "+hidden_children);
            JSONObject hashmap = new JSONObject();
            mymodel_json.PutStrInObj(hashmap,"id",id_table_children);
            mymodel_json.PutStrInObj(hashmap,"title",title_children);
            mymodel_json.PutStrInObj(hashmap,"id_file",id_file_children);
            mymodel_json.PutStrInObj(hashmap,"tpl",table_name_children);
            // An element is added to both arrays or to neither, so grid position n always
            // corresponds to displayedRows[n].
            if(_keydisplay==false){

                mymodel_json.PutObjInArray(listModulesToDisplay,hashmap);
                mymodel_json.PutObjInArray(displayedRows, data_json);
            }

        }


        gridview.setAdapter(new HomeImageAdapterJson(mAct,mAct,listModulesToDisplay,DataTplR));
        gridview.setDrawSelectorOnTop(true);
        // sans le setDrawSelectorOnTop(true) ci-dessus on n'aura que le clic fond sur le background.
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

        final JSONArray finalListModulesToDisplay = displayedRows;
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, final int pos, long arg3) {
                Log.v(TAG,"click start gridactivity x2 mm_widget ...");
                // On click, the row's id is saved under id_selected_ plus table_name without
                // _file. The raw row is then broadcast with broadcast_name generic_act,
                // table_name, id_selected and _id_page (taken from click_id_page) added to it.
                String click_function_name=mymodel_json.StrIsInObj(DataTplR,"click_function_name");
                String click_id_page=mymodel_json.StrIsInObj(DataTplR,"click_id_page");
                String table_name=mymodel_json.StrIsInObj(DataTplR,"table_name");
                JSONObject data_choice=mymodel_json.ObjIsInArrayIndex(finalListModulesToDisplay,pos);
                String id_selected=mymodel_json.StrIsInObj(data_choice,"id");

                String new_table_name=mymodel_string.string_replace(table_name,"_file","");
                String pref_key="id_selected_"+new_table_name;
                Log.v(TAG,"click_function_name : "+click_function_name);
                Log.v(TAG,"click_id_page : "+click_id_page);
                Log.v(TAG,"id_selected : "+id_selected);
                Log.v(TAG,"key_pref : "+pref_key);
                Log.v(TAG,"table_name : "+new_table_name);
                mymodel_pref.put_my_value_string_preference(mAct,pref_key,id_selected);

                mymodel_json.PutStrInObj(data_choice,"broadcast_name", "generic_act");
                // Without click_function_name, any function_name already in the row is kept as it
                // is.
                if(click_function_name.equals("")){
                    Log.v(TAG,"pas de click_function_name dans datatpl on prend action original du bouton ...");

                }else{
                    mymodel_json.PutStrInObj(data_choice,"function_name", click_function_name);
                }

                // These keys are written into the row object held in displayedRows, so repeated
                // clicks overwrite the same object before each broadcast.
                mymodel_json.PutStrInObj(data_choice,"table_name", new_table_name);
                mymodel_json.PutStrInObj(data_choice,"id_selected", id_selected);
                mymodel_json.PutStrInObj(data_choice,"_id_page", click_id_page);

                mymodel_broadcast.send_broadcast_obj(mAct, data_choice);
            }
        });

    }



}
