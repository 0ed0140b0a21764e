/*
 * Builds a page's widgets at runtime from a JSON setup stored in SQLite, adding each widget's
 * views to one parent LinearLayout in turn. load_widget loads the setup and waits for the parent's
 * first layout pass to measure its height. It then calls start_widget, which renders the widget at
 * index_widget and calls after_render. after_render subtracts any height that widget recorded and
 * starts the next one until the last index is done. All progress lives in static fields shared by
 * these calls, so a new load_widget call resets the state of any build in progress. Helper
 * builders turn query results or page-tree children into grid and two-way list adapters, and their
 * item clicks either launch a module or store a selection and send a broadcast.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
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

public class mymodel_widget {

    public static String TAG = "mm_widget";


    /**
     * Parent that every widget appends its views to; set by load_widget and read by start_widget
     * and its cases.
     */
    private static LinearLayout mParent;
    /**
     * Activity used for every database, preference and view call during a build; replaced on each
     * load_widget call.
     */
    private static Activity mAct;
    /**
     * Parsed widget list from the page's setup row; each entry holds its template under the "item"
     * key.
     */
    private static JSONArray DataWidget = new JSONArray();
    /**
     * Index into DataWidget of the widget being rendered; reset to 0 before a build starts and
     * after the last widget.
     */
    private static int index_widget = 0;
    /**
     * Last valid index, count_widget minus 1; after_render compares index_widget with it to end
     * the chain.
     */
    private static int max_index_widget = 0;
    private static int count_widget = 0;
    /**
     * Height in dp still free in the parent. It starts at the measured parent height, and each
     * recorded widget height is subtracted from it.
     */
    private static int space_left_dip = 0;
    /**
     * Entries of the form {id, height}, appended by widgets that report a fixed height_frame;
     * cleared when the chain finishes.
     */
    static JSONArray tot_height_array = new JSONArray();
    /**
     * Length of tot_height_array taken just before a widget renders, so after_render can tell
     * whether that widget appended an entry.
     */
    private static int height_count_before = 0;
    /**
     * Counts finished widgets across calls; load_widget only starts rendering when the caller
     * passes 0 here.
     */
    public static int count_render = 0;
    /**
     * Page id from the widget config; used to load the setup row and passed to the icon-grid
     * builders.
     */
    private static String get_id_page;

    /**
     * id_select from the widget config, substituted into the rating widget's SQL in place of
     * {{id_selected}}.
     */
    public static String id_select_find = "";

    /**
     * Set to true once the last widget of the setup has been rendered.
     */
    public static Boolean isfinish = true;
    


    /**
     * Stores the config values and the parent in the static fields, then loads the page's widget
     * setup. Rendering waits for a layout pass because the parent's height is only known after
     * layout. With count_render_in other than 0, the setup is loaded and the height measured, but
     * no widget is started.
     */
    public static void load_widget(final Activity Appact, JSONObject widget_config, LinearLayout parent, int count_render_in){
        Log.v(TAG, "load_widget start");
        // Empty strings come back for missing keys here, and the checks below rely on that.
        String id_select = mymodel_json.StrIsInObj(widget_config, "id_select");
        String id_page = mymodel_json.StrIsInObj(widget_config,"_id_page");
        id_select_find = id_select ;
        mAct = Appact;
        mParent = parent;
        index_widget = 0;
        count_render = count_render_in;
        get_id_page = id_page;
        // The setup is the row of smartphone_widget_setup whose id equals the page id; its json
        // column holds the widget array.
        JSONObject obj_widget_setup = mymodel_sqlite.get_tbl_sqlite(Appact, "smartphone_widget_setup", "id", get_id_page, "","");
        String json_widget_setup = mymodel_json.StrIsInObj(obj_widget_setup, "json");
        // No setup yet for this page: a warning toast is shown and nothing is rendered or
        // measured.
        if (json_widget_setup.equals(""))    {
            mymodel_toast.make_toasty(Appact, "Configuration en cours ...", "warning");
            return;
        }
        DataWidget = mymodel_json.StrToArray(json_widget_setup );
        count_widget = mymodel_json.LengthJSonArray(DataWidget);
        // Example: a setup with 3 widgets gives max_index_widget = 2, so indexes 0, 1 and 2 are
        // rendered.
        max_index_widget = count_widget-1;
        // Without this wait, getHeight would return 0 before the first layout, and space_left_dip
        // would start at zero.
        mParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback so later layout passes, including those caused by
                // the widgets added below, do not restart the chain.
                mParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The parent's pixel height is converted to dp, because template heights and the
                // later subtraction are in dp.
                space_left_dip = mymodel_tpl.PxToDp(mParent.getHeight()); //recuperation de la longueur Xdip de l'espace restant
                index_widget = 0;
                // Only a fresh build (count_render 0) starts rendering. The chain then runs from
                // index 0 through start_widget and after_render.
                if  (count_render == 0 ) {
                    start_widget();
                }
            }
        });
    }

    /**
     * Called by every handled case in start_widget once its views are added. This advances the
     * chain, so start_widget and after_render call each other until the last index. Each widget
     * adds to the call depth.
     */
    public static void after_render(){
        
        // Counts every finished widget, including ones that rendered nothing, such as a hidden
        // webview.
        count_render ++ ;
        if (isfinish) {
        }
        // The height is the entry the current widget appended to tot_height_array, or 0 when it
        // recorded none.
        int height_last_template = 0;
        if (tot_height_array.length() > height_count_before) {
            height_last_template = mymodel_json.IntIsInObj(mymodel_json.ObjIsInArrayIndex(tot_height_array,tot_height_array.length() - 1), "height");
        }
        // Example: space_left_dip 600 and a subtitle with height_frame 40 leave 560 dp for the
        // next widget. Widgets that recorded nothing subtract 0.
        space_left_dip = space_left_dip - height_last_template;
        // Last widget done: the index, heights and free space are reset so the next load_widget
        // starts clean, and the chain stops.
        if (index_widget ==  max_index_widget ){
            index_widget = 0;
            tot_height_array = new JSONArray();
            space_left_dip = 0;
            isfinish = true;
            return ;
        }  else {
            // Otherwise the next widget is rendered right away, still inside this call.
            index_widget++;
            start_widget();
        }
        
    }

    /**
     * Renders the widget at index_widget, using its template (the "item" object) and a data record
     * for the template's table. The record is taken from a preference cache or, failing that, from
     * SQLite. Each handled case adds its views to mParent and ends with after_render to continue
     * the chain.
     */
    public static void start_widget() {
        Log.v("Home2","start_widget : " + index_widget);
        // Snapshot taken before any case can append a height entry; after_render compares against
        // it.
        height_count_before = tot_height_array.length();


        JSONObject widget = mymodel_json.ObjIsInArrayIndex(DataWidget, index_widget);
        JSONObject widget_tpl = mymodel_json.ObjIsInObj(widget, "item");
        String widget_id = mymodel_json.StrIsInObj(widget_tpl,"id");
        // The remaining space is written into the template itself in both pixels and dp, so the
        // renderers called below can size to what is left.
        mymodel_json.PutIntInObj(widget_tpl,"space_left_pixel", mymodel_gui.dpToPxInt(mAct,space_left_dip));
        mymodel_json.PutIntInObj(widget_tpl,"space_left_dip", space_left_dip);

        // Optional preference key whose stored value chooses which record id this widget shows.
        String key_pref_id = mymodel_json.StrIsInObj(widget_tpl, "key_pref_id");
        String tpl_table_name = mymodel_json.StrIsInObj(widget_tpl, "table_name");
        JSONObject AppDataTmp;


        Log.v(TAG, index_widget + " : tpl_table_name : " + tpl_table_name);

        // Cached record for this table, kept in preferences as a JSON string between widgets and
        // page loads.
        AppDataTmp = mymodel_pref.get_ObjectTmp_in_pref(mAct,tpl_table_name );

        // Default record id is the one stored for this table; key_pref_id below can override it.
        String id_find = mymodel_pref.get_id_in_pref(mAct, tpl_table_name);
        // When the preference names a different id than the cached record, the cache is dropped
        // and the new id becomes the table's stored id. The lookup below then reloads it.
        if  (!key_pref_id.equals("")) {
            id_find = mymodel_pref.get_my_value_string_preference(mAct,key_pref_id);
            String id_pref = mymodel_json.StrIsInObj(AppDataTmp,"id");

            if (!id_pref.equals(id_find)) { //recup dans la base
                AppDataTmp = new JSONObject();
                mymodel_pref.put_id_in_pref(mAct, tpl_table_name, id_find);
            }
        }

        
        // A record without an id counts as not loaded: the row with id_find is read from SQLite
        // and cached. Whatever comes back is cached, even when it has no id.
        if (!AppDataTmp.has("id")) {
            JSONObject result = mymodel_sqlite.get_tbl_sqlite(mAct, tpl_table_name, "id", id_find, "","");
            AppDataTmp = result;
            mymodel_pref.save_ObjectTmp_in_pref(mAct, tpl_table_name, "" + AppDataTmp);
        }

        // Dispatches on the template id. Only subtitle, visible webview, twoway and created
        // imageview widgets record a height in tot_height_array.
        switch (widget_id) {
            // Optional spacer first, then the subtitle text inside a full-width frame whose height
            // is recorded from height_frame.
            case "subtitle":
                Log.v(TAG, "create subtitle start");
                String padding_zone = mymodel_json.StrIsInObj(widget_tpl,"padding_zone");
                Log.v(TAG, "subtitle padding_zone2 : " + padding_zone);
                // padding_zone is a comma-separated list; the second element is the top spacing.
                // Example: "0,16,0,0" gives top "16".
                String[] padding_zone_result = mymodel_string.explode(padding_zone, ",");
                // A padding_zone with fewer than two parts throws here. The exception is caught,
                // so the spacer is skipped and the subtitle is still built.
                try {
                    String top = padding_zone_result[1];
                    Log.v(TAG, "subtitle top_padding : " + top);
                    // A top value of "0" adds no spacer; any other value becomes the height_frame
                    // of an empty frame placed above the subtitle.
                    if (!top.equals("0")) {
                        JSONObject Settings = new JSONObject();
                        mymodel_json.PutStrInObj(Settings, "height_frame","" + top);
                        FrameLayout box_page_title2 = mymodel_gui.create_framelayout(mAct,Settings );
                        mParent.addView(box_page_title2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The text view is created against mParent, then wrapped in a frame built from the
                // same template before the frame is added.
                TextView subtitle  = mymodel_tpl.create_subtitle_zone(mAct,widget_tpl,mParent);
                FrameLayout frame_subtitle = mymodel_gui.create_framelayout(mAct, widget_tpl);
                frame_subtitle.addView(subtitle);
                mParent.addView(frame_subtitle);
                frame_subtitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                // The recorded height is the template's height_frame in dp, not the measured size
                // of the frame.
                int height_frame = mymodel_json.IntIsInObj(widget_tpl,"height_frame");
                JSONObject tot_height_obj = new JSONObject();
                mymodel_json.PutStrInObj(tot_height_obj,"id",widget_id);
                mymodel_json.PutIntInObj(tot_height_obj,"height",height_frame );
                mymodel_json.PutObjInArray(tot_height_array, tot_height_obj);
                after_render();
                break;
            // Questionnaire form built from the current record; questionnaire and display_response
            // record no height.
            case "questionnaire":
                mymodel_questionnaire.make_questionnaire(mAct,AppDataTmp,widget_tpl, mParent);
                after_render();
                break;
            case "display_response":
                mymodel_questionnaire.display_response(mAct,widget_tpl, mParent);
                after_render();
                break;

            case "movieplayer":
                mymodel_tpl.make_movie(mAct,widget_tpl,AppDataTmp,mParent);
                after_render();
                break;
            // A missing hidden value counts as "false". Only the exact string "false" renders the
            // webview; other values skip rendering, but the chain still continues.
            case "webview":
                Log.v("Home2","widget WebView start");
                String webview_hidden = mymodel_json.StrIsInObj(widget_tpl,"hidden");
                Log.v("Home2","hidden : " + webview_hidden);
                    if ( webview_hidden.equals("")  ) { webview_hidden = "false";}
                    if (webview_hidden.equals("false")) {
                        String padding_zone_webview = mymodel_json.StrIsInObj(widget_tpl,"padding_zone");
                        // A wrapper layout created against mParent carries the padding_zone
                        // spacing around the webview.
                        LinearLayout padding_webview = mymodel_tpl.create_linearlayout2(mAct, "", mParent);
                        mymodel_style.apply_padding_zone(mAct, padding_webview, padding_zone_webview);
                        WebView wv = mymodel_gui.create_webview(mAct, widget_tpl);
                        padding_webview.addView(wv);
                        // The webview's height counts against the remaining space only when it was
                        // actually shown.
                        height_frame = mymodel_json.IntIsInObj(widget_tpl, "height_frame");
                        tot_height_obj = new JSONObject();
                        mymodel_json.PutStrInObj(tot_height_obj, "id", widget_id);
                        mymodel_json.PutIntInObj(tot_height_obj, "height", height_frame);
                        mymodel_json.PutObjInArray(tot_height_array, tot_height_obj);
                }
                after_render();
                break;
            // Horizontal list from create_twoview; its height_frame is recorded like the
            // subtitle's.
            case "twoway":

                TwoWayView twoway_view = create_twoview(mAct,widget_tpl);
                mParent.addView(twoway_view);


                height_frame = mymodel_json.IntIsInObj(widget_tpl,"height_frame");
                tot_height_obj = new JSONObject();
                mymodel_json.PutStrInObj(tot_height_obj,"id",widget_id);
                mymodel_json.PutIntInObj(tot_height_obj,"height",height_frame );
                mymodel_json.PutObjInArray(tot_height_array, tot_height_obj);
                after_render();
                break;
            // Grid from create_gridview is added without recording a height, so it does not reduce
            // space_left_dip.
            case "gridview":
                GridView gridview = create_gridview(mAct,widget_tpl);
                mParent.addView(gridview);
                after_render();
                break;
            // Runs the template's raw query for the selected id after {{id_selected}} is replaced
            // by id_select_find. Example: id O'Neil becomes 'O''Neil' in the query.
            case "rating":
                Log.v(TAG, "rating start");
                String sql_raw = mymodel_json.StrIsInObj(widget_tpl,"sql_raw");
                Log.v(TAG, "sql_raw : " + sql_raw);
                Log.v(TAG, "id_select_find : " + id_select_find);
                // quotes doubled so the value stays a single SQL string literal
                sql_raw = mymodel_string.string_replace(sql_raw, "{{id_selected}}", "'" + String.valueOf(id_select_find).replace("'", "''") + "'");
                Log.v(TAG, "sql_raw222 : " + sql_raw);

                JSONArray tmp_rating2 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, sql_raw);
                Log.v(TAG, "aa : " + tmp_rating2);

                after_render();
                break;
            // Slide show built by mymodel_slide straight into the parent; no height recorded.
            case "slide_show":
                Log.v(TAG, "slide_show start");
                mymodel_slide.make_slide(mAct,widget_tpl,mParent);
                after_render();
                break;

            // Read-only form view of a record; hidden is handled as in the webview case, and
            // nothing is drawn unless it is "false".
            case "formview":
                Log.v(TAG, "w1 -  formview start");
                String hidden_fv = mymodel_json.StrIsInObj(widget_tpl,"hidden");
                Log.v("Home2","hiddenfv : " + hidden_fv);
                if ( hidden_fv.equals("")  ) { hidden_fv = "false";}
                if (hidden_fv.equals("false")) {

                    String SelectField = mymodel_json.StrIsInObj(widget_tpl,"select_field");
                    String sql_rawForm = mymodel_json.StrIsInObj(widget_tpl,"sql_raw");
                    SelectField = mymodel_string.unescape(SelectField);
                    // select_field is stored escaped in the template; it is unescaped, then parsed
                    // into the list of fields to show.
                    JSONArray SelectFieldForm = mymodel_json.StrToArray(SelectField);
                    int Length3 = mymodel_json.LengthJSonArray(SelectFieldForm);
                    Log.v(TAG, "w1 -  SelectFieldForm2 : " + SelectFieldForm);
                    Log.v(TAG, "w1 -  Length2 : " + Length3);

                    // A non-empty sql_raw replaces the cached record with the query's result for
                    // this view only; the cache is not updated.
                    if (!sql_rawForm.equals("")) {
                        Log.v(TAG, "w1 - sql_raw22 ok : " + sql_rawForm);
                        AppDataTmp = mymodel_sqlite.get_tbl_sqlite_raw(mAct, sql_rawForm);
                        Log.v(TAG, "w1 - ResultFile2 xc ok : " + sql_rawForm);
                    }

                    // Passing false here keeps edits made in this view from being saved to SQLite.
                    Boolean save_in_sqlite2 = false;
                    mymodel_form_view.constructView( mParent, widget_tpl, mAct, AppDataTmp, save_in_sqlite2, SelectFieldForm, null);

                }
                after_render();

                break;

            // Editable form for the current record. The object it returns replaces this table's
            // cached record, which start_widget reads at the start of later widgets.
            case "form":
                Log.v(TAG, "w1 -  form start");
                String SelectField = mymodel_json.StrIsInObj(widget_tpl,"select_field");
                SelectField = mymodel_string.unescape(SelectField);
                JSONArray SelectFieldForm = mymodel_json.StrToArray(SelectField);
                int Length2 = mymodel_json.LengthJSonArray(SelectFieldForm);
                Log.v(TAG, "w1 -  SelectFieldForm : " + SelectFieldForm);
                Log.v(TAG, "w1 -  Length : " + Length2);
                // Needs id_find from the lookup above to know which record the form edits.
                JSONObject ResultFileNew = mymodel_form.constructView(id_find,widget_tpl,mAct,AppDataTmp,false,SelectFieldForm,null );
                Log.i(TAG, "w1 -  ResultFileNew : " + ResultFileNew);
                mymodel_pref.save_ObjectTmp_in_pref(mAct,tpl_table_name ,"" + ResultFileNew );
                after_render();
                break;
            // Image inside a frame built from the template; the frame is added to the parent
            // before the image is created.
            case "imageview":
                Log.i(TAG,"create imageview start  widget_tpl : " + widget_tpl );
                FrameLayout frame_imageview = mymodel_gui.create_framelayout(mAct, widget_tpl);
                mParent.addView(frame_imageview);
                ImageView myImageView = mymodel_gui.create_imageview_table(mAct,widget_tpl);
                // When the image cannot be built, the empty frame stays in the parent. No height
                // is recorded, and the chain continues before returning.
                if (myImageView == null)   {
                    Log.e(TAG, "attention widget imageview impossible à créer");
                    after_render();
                    return;
                    }
                // Here the image exists, so it fills the frame and height_frame is recorded.
                if (myImageView != null) {
                    Log.v("Home2","myImageView ok ajoute a la vue");
                    frame_imageview.addView(myImageView);
                    height_frame = mymodel_json.IntIsInObj(widget_tpl,"height_frame");
                    tot_height_obj = new JSONObject();
                    mymodel_json.PutStrInObj(tot_height_obj,"id",widget_id);
                    mymodel_json.PutIntInObj(tot_height_obj,"height",height_frame );
                    mymodel_json.PutObjInArray(tot_height_array, tot_height_obj);
                    after_render();
                }

                break;

            // Icon grid in a padded frame. Without request_raw the icons come from the page tree;
            // with request_raw they come from that query.
            case "CreateGridIcon":
                FrameLayout padding_grid = mymodel_gui.create_framelayout(mAct, widget_tpl);
                mParent.addView(padding_grid);
                GridView gridView = mymodel_gui.create_gridview(mAct,widget_tpl);
                padding_grid.addView(gridView);

                String request_raw = mymodel_json.StrIsInObj(widget_tpl,"request_raw");
                Log.v(TAG, "request_raw switch : " + request_raw);
                if (request_raw.equals("")) {
                    CreateGridIcon(mAct,widget_tpl,gridView,get_id_page);
                } else {
                    CreateGridIconData(mAct,widget_tpl,gridView,get_id_page);
                }

                after_render();
                break;

            // An unknown template id adds nothing and does not call after_render. The chain stops
            // at this widget, and later widgets are not started.
            default:

                break;
        }
    }

    /**
     * Builds a grid whose rows come from one of three sources: categories with their items, a
     * filter query chosen by a preference, or a plain raw query. Each row gets its icon copied to
     * id_file before all rows go to a GridImageAdapter.
     */
    public static GridView create_gridview(Activity mAct,JSONObject DataTpl) {
        Log.v(TAG, "create_gridview start");
        JSONArray data_list;
        Log.v(TAG, "DataTplR_gridview : " + DataTpl);
        String tpl_table_name2 = mymodel_json.StrIsInObj(DataTpl, "table_name");

        String tpl_request_raw = mymodel_json.StrIsInObj(DataTpl, "request_raw");
        Log.v(TAG, "tpl_request_raw : " + tpl_request_raw);


        JSONArray DataModules = new JSONArray();
        int count_table;


        String IdFile = "";
        String Fields = "";

        // The column setup is applied after the grid is created, so a positive column_number
        // replaces its column count.
        GridView gridview = mymodel_gui.create_gridview(mAct, DataTpl);
        setup_column(mAct,DataTpl,gridview);
            String table_name_cat = mymodel_json.StrIsInObj(DataTpl, "table_name_cat");
            Log.v(TAG, "table_name_cat : " + table_name_cat);
            // A category table turns the result into one flat list: each category row, then its
            // items.
            if (!table_name_cat.equals(""))  {
                JSONObject DataCatJson;
                data_list = new JSONArray();
                String table_name2 = mymodel_json.StrIsInObj(DataTpl, "table_name");
                Log.v(TAG, "table_name ok : " + table_name2);
                Log.v(TAG, "table_name_cat ok : " + table_name_cat);
                Fields = "";
                String Order = "pos";
                String Pos = "asc";
                String Filter = "";
                // Categories are read from table_name_cat with no filter, ordered by pos
                // ascending.
                JSONArray data_cat = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, table_name_cat, Fields, Filter, Order, Pos,"");
                Log.v(TAG, "data_cat ok : " + data_cat);
                count_table = mymodel_json.LengthJSonArray(data_cat);
                // With no categories the list stays empty and the grid gets no rows.
                if (count_table > 0) {
                    for (int idx = 0; idx < count_table; idx++) {
                        DataCatJson = mymodel_json.ObjIsInArrayIndex(data_cat, idx);
                        Log.v(TAG, "DataCatJson : " + DataCatJson);
                        // Marks the row as a category so it can be told apart from item rows in
                        // the same list.
                        mymodel_json.PutStrInObj(DataCatJson,"list_type","cat");
                        Filter = "type";
                        Order = "pos";
                        Pos = "asc";
                        // Items of table_name are fetched by passing the field name type and this
                        // category's id, ordered by pos ascending.
                        JSONArray data_list2 = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, table_name2, Filter, mymodel_json.StrIsInObj(DataCatJson,"id"), Order, Pos,"");
                        Log.v(TAG, "data_listA : " + data_list2);
                        // Category added before its items. Example: categories A and B give A, A's
                        // items, B, B's items.
                        mymodel_json.PutObjInArray(data_list, DataCatJson);
                        int count_table2 = mymodel_json.LengthJSonArray(data_list2);
                        for (int idx2 = 0; idx2 < count_table2; idx2++) {
                            JSONObject entry3 = mymodel_json.ObjIsInArrayIndex(data_list2,idx2);
                            mymodel_json.PutObjInArray(data_list, entry3);
                        }
                    }
                }

            } else {
                Log.v(TAG, "tpl_request_raw c2 => " + tpl_request_raw);
                data_list = new JSONArray();
                // Without categories, the query depends on key_pref_selected.
                String id_filter;
                String key_pref_selected = mymodel_json.StrIsInObj(DataTpl, "key_pref_selected");
                id_filter = mymodel_pref.get_my_value_string_preference(mAct, key_pref_selected);
                Log.v(TAG, "key_pref c2 => " + key_pref_selected);
                // With a preference key, only request_raw_filter is used. It runs only when that
                // preference holds a value; otherwise the list stays empty.
                if (!key_pref_selected.equals(""))  {
                    Log.v(TAG, "id_filter c21 => " + id_filter);
                    String tpl_request_raw2 = mymodel_json.StrIsInObj(DataTpl, "request_raw_filter");
                    Log.v(TAG, "request_raw_filter => " + tpl_request_raw2);

                    if (!id_filter.equals("")) {
                        Log.v(TAG, "filtrage par catégorie");
                        data_list = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, tpl_request_raw2);
                    }
                } else {
                    // No preference key: the template's request_raw is run directly.
                    data_list = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, tpl_request_raw);
                }
                Log.v(TAG, "data_list => " + data_list);
            }

            Log.v(TAG, "data_list : " + data_list);
            count_table = mymodel_json.LengthJSonArray(data_list);

            String text_auto_disp;
            Log.v(TAG, "count_table : " + count_table);
            JSONObject DataFoundJson;
            for (int idx = 0; idx < count_table; idx++) {
                    DataFoundJson = mymodel_json.ObjIsInArrayIndex(data_list,idx);
                    Log.v(TAG, "DataFoundJson : " + DataFoundJson);

                    // The table's form definition is loaded again for each row and used to build a
                    // display text from the select_field settings.
                    JSONArray model_form_gridview = mymodel_sqlite.LoadForm(tpl_table_name2, mAct);
                    text_auto_disp = mymodel_display.form_to_display(null, mAct, mAct, model_form_gridview, DataTpl, DataFoundJson,"select_field_table","select_field",false );
                    IdFile = mymodel_json.StrIsInObj(DataFoundJson,"icon");
                    // An empty display text falls back to the row's title_fr.
                    if (text_auto_disp.equals(""))
                        text_auto_disp = mymodel_json.StrIsInObj(DataFoundJson,"title_fr");

                    // The adapter reads the image from id_file, so each row's icon value is copied
                    // there.
                    mymodel_json.PutStrInObj(DataFoundJson,"id_file", IdFile);
                    Log.v(TAG, "text_auto_disp : " + text_auto_disp);

                    mymodel_json.PutObjInArray(DataModules, DataFoundJson);


            }
        Log.v(TAG, "listModulesToDisplay gridview : " + DataModules.toString());
        // Instance of ImageAdapter Class
            gridview.setAdapter(new GridImageAdapter(mAct, mAct,DataModules, DataTpl));
            gridview.setDrawSelectorOnTop(true);
            gridview.setSelector(new ColorDrawable(0)); //desactive le fond bleu en cliquant

        return gridview;
    }

    /**
     * Sets the column count only when the template's column_number is positive; 0 or a missing
     * value leaves the grid's existing columns.
     */
    private static void setup_column(Activity mAct,JSONObject DataTpl, GridView gridview) {
        int column_number = mymodel_json.IntIsInObj(DataTpl, "column_number");

        if (column_number>0) {
            gridview.setNumColumns(column_number);
            // Column width is fixed at 600 pixels whenever a column count is set.
            gridview.setColumnWidth(600);
        }

    }

    /**
     * Builds a horizontal TwoWayView over the rows of the template's sql_raw query. Item height
     * comes from the screen width, and the initial selection comes from the table's stored
     * selected id.
     */
    public static TwoWayView create_twoview(Activity mAct,JSONObject DataTpl){
        String sql_raw = mymodel_json.StrIsInObj(DataTpl, "sql_raw");
        String table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");
        JSONArray AppDataFile = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, sql_raw);
                
        int column_grid = mymodel_json.IntIsInObj(DataTpl, "column_grid");
        int column_padding_dip = mymodel_json.IntIsInObj(DataTpl, "column_padding_dip");
        int column_padding_pixel = mymodel_gui.dpToPxInt(mAct,column_padding_dip);
        
        int screen_wdith = mymodel_hardware.get_width_screen(mAct);

        int column_number;
        // A column_grid of 0 or a missing one means one column, which also avoids dividing by zero
        // below.
        if (column_grid == 0 ) { column_number = 1 ; } else { column_number = column_grid; }
        // Both operands are int, so the division is done in integers before conversion. Example:
        // 1080 px and 3 columns give 360.
        float width_adapt = screen_wdith/column_number;
        float image_size_division = mymodel_json.FloatIsInObj(DataTpl, "image_size_division");
        float height_adapt = width_adapt; 
        // A positive image_size_division flattens the items: 360 / 1.5 gives 240 px high;
        // otherwise items are square.
        if (image_size_division > 0 ) { height_adapt = width_adapt / image_size_division;} 

        
        // Full width, height truncated to whole pixels, pinned to the bottom of a RelativeLayout
        // parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) height_adapt);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        TwoWayView mTwoWayView = new TwoWayView(mAct, null, R.style.TwoWayView);
        mTwoWayView.setOrientation(TwoWayView.Orientation.HORIZONTAL);
        mTwoWayView.setLayoutParams(params);
        mTwoWayView.setDrawSelectorOnTop(false);
        mTwoWayView.setAlpha(1.00f);
        
        // Preference key is id_selected_ plus the table name with _file removed. Example:
        // product_file gives id_selected_product, the same key CreateGridIconData writes on click.
        String key_pref_id = "id_selected_" + mymodel_string.string_replace(table_name,"_file","");
        String id_selected = mymodel_pref.get_my_value_string_preference(mAct,key_pref_id);
        // No stored selection: the first row's id is stored and used, so later builds open on the
        // same item.
        if (id_selected.equals("")) {
            int my_selection = 0;
            String first_id =  mymodel_json.StrIsInObj(mymodel_json.ObjIsInArrayIndex(AppDataFile,my_selection), "id");
            mymodel_pref.put_my_value_string_preference(mAct,key_pref_id,first_id );
            id_selected = first_id;
        }

        
        // The selected row is read from the table to get its pos.
        JSONObject AppDataTmp_twoway = mymodel_sqlite.get_tbl_sqlite(mAct, table_name, "id", id_selected, "","");
        int id_selected_int = mymodel_json.IntIsInObj(AppDataTmp_twoway,"pos");

        // pos is treated as 1-based. Example: pos 3 selects list index 2. This matches the list
        // only when sql_raw returns rows ordered by pos starting at 1.
        int selection = id_selected_int - 1;
        
        MapTwoWayHorizontalAdapter myTwoWayAdapter = new MapTwoWayHorizontalAdapter(mAct,AppDataFile,DataTpl);
        mTwoWayView.setAdapter(myTwoWayAdapter);
        mTwoWayView.setSelection(selection);
        return mTwoWayView;
    }


    /**
     * Fills an icon grid from the children of a page in the page tree, keeping only those the
     * current user's login types may see. Clicking an icon launches the module described by that
     * child.
     */
    public static void CreateGridIcon(Activity mAct,JSONObject DataTplR,GridView gridview,String id_page2) {
        Log.v(TAG, "CreateGridIcon start");


        setup_column(mAct,DataTplR,gridview);
        String hiddendat = "";
        String hiddendat2 = "";
        int count_page2;

        ArrayList<HashMap<String, String>> listModulesToDisplay = new ArrayList<>();
        String id2 = "";
        String mytitle2 = "";

        // User language, used to pick the title_<lg> field.
        String lg = mymodel_locale.get_lg_user(mAct);

        JSONObject data_user = mymodel_login.data_user(mAct);
        String type_login_display =  mymodel_json.StrIsInObj(data_user,"type_login");
        String type_login_display_pref =  mymodel_pref.get_my_value_string_preference(mAct,"pref_type_login_strict");
        // A non-empty strict-mode preference replaces the user's own login type list.
        if (!type_login_display_pref.equals("") ) {
            Log.i(TAG, "je suis dans session ou mode strict est active : " +  type_login_display_pref );
            type_login_display = type_login_display_pref;
        }  else {
            // An empty login type falls back to a single agent entry.
            if  (type_login_display.equals("")) { type_login_display = "[\"agent\"]"; }
        }

        // The login type string is split on commas into the list matched against each child's
        // allowed types.
        JSONArray type_login_display_explode = mymodel_json.ExplodeStringJson(type_login_display,",");

        // Loading the page fills MainApp.result_recursive_json, which is read on the next line;
        // the two calls must stay in this order.
        mymodel_tree.LoadPage(mAct,id_page2);
        JSONObject tmp_localpage = MainApp.result_recursive_json;
        JSONArray children = mymodel_json.ArrayIsInObj(tmp_localpage, "children");
        count_page2 = mymodel_json.LengthJSonArray(children);
        // Each child holds its id in attr and its titles, icon, template, allowed login types and
        // hidden flag in data.
        if (count_page2 > 0) {
            for (int i = 0; i < count_page2; i++) {
                JSONObject value = mymodel_json.ObjIsInArrayIndex(children,i);
                JSONObject icon_attr = mymodel_json.ObjIsInObj(value, "attr");
                JSONObject data = mymodel_json.ObjIsInObj(value, "data");
                id2 = mymodel_json.StrIsInObj(icon_attr, "id");
                // The title in the user's language is tried first, then title_fr; the fallback is
                // logged as an error.
                mytitle2 = mymodel_json.StrIsInObj(data, "title_" + lg);
                if  (mytitle2.equals("")) {
                    mytitle2 = mymodel_json.StrIsInObj(data, "title_fr");
                    Log.e(TAG, "pas de traduction trouvée pour : " + lg + " => " + mytitle2 +  " (" + id2 + ")" );
                }
                String icon_name = mymodel_json.StrIsInObj(data, "icon");
                String xt = mymodel_json.StrIsInObj(data, "t");
                JSONArray type_login_display2 =  mymodel_json.ArrayIsInObj(data, "type_login");
                hiddendat =  mymodel_json.StrIsInObj(data, "hidden");
                hiddendat2 = "false";
                // An empty type_login list puts no login restriction on the child; otherwise at
                // least one type must match the user's list.
                if (type_login_display2.length() > 0) {
                    Boolean login_match = mymodel_json.ArrayMatch(type_login_display_explode, type_login_display2);

                    if (!login_match) {
                        Log.v(TAG, "utilisateur A PAS acces a page " + mytitle2);
                        hiddendat2 = "true";
                    }
                }
                    // hidden set to "true" hides the child even when the login types match.
                    if (hiddendat.equals("true") )  {
                        hiddendat2 = "true";
                    }

                // creating new HashMap
                HashMap<String, String> map = new HashMap<>();

                map.put("id", id2);
                map.put("title", mytitle2);
                map.put("id_file", icon_name);
                map.put("tpl", xt);
                // Only visible children are added, so grid positions line up with this list for
                // the click handler.
                if (hiddendat2.equals("false")) {
                    listModulesToDisplay.add(map);
                }


            }

        }

        // Each icon is drawn from the map's id_file.
        gridview.setAdapter(new HomeImageAdapter(mAct, mAct,listModulesToDisplay, DataTplR));


        gridview.setDrawSelectorOnTop(true);
        gridview.setSelector(new ColorDrawable(0)); //desactive le fond bleu en cliquant

        // The clicked position indexes the same filtered list the adapter shows.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                try {
                    // A module whose class cannot be found is logged and nothing is launched.
                    HomeFunction.moduleLaunch(mAct,DataTplR, listModulesToDisplay.get(position));
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, e.toString());
                }

            }
        });

    }


    /**
     * Fills an icon grid from the rows of the template's request_raw query, applying the same
     * login-type and hidden filtering as CreateGridIcon. A click stores the chosen row's id as the
     * table's selection and broadcasts the row with the click settings added.
     */
    public static void CreateGridIconData(Activity mAct,JSONObject DataTplR,GridView gridview,String id_page2) {
        Log.v(TAG, "CreateGridIconData start");
        Log.v(TAG, "DataTplR : " + DataTplR);


        setup_column(mAct,DataTplR,gridview);
        // Display objects for the adapter, with id, title, id_file and tpl.
        JSONArray DataModules7 = new JSONArray();
        // Raw rows kept at the same indexes as DataModules7, so a clicked position finds its full
        // row.
        final JSONArray DataRows7 = new JSONArray();
        String hiddendat2 = "";
        int count_page2;

        String id2 = "";
        String mytitle2 = "";




        JSONObject data_user = mymodel_login.data_user(mAct);
        String lg = mymodel_locale.get_lg_user(mAct);
        String type_login_display =  mymodel_json.StrIsInObj(data_user,"type_login");
        String request_raw = mymodel_json.StrIsInObj(DataTplR,"request_raw");

        // An empty login type falls back to agent before splitting on commas.
        if  (type_login_display.equals("")) { type_login_display = "agent"; }
        JSONArray type_login_display_explode = mymodel_json.ExplodeStringJson(type_login_display,",");

        mymodel_tree.LoadPage(mAct,id_page2);
        // Each row of request_raw becomes one icon candidate.
        JSONArray DataHome2 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, request_raw);
        count_page2 = mymodel_json.LengthJSonArray(DataHome2);
        Log.v(TAG, "Nbr enfant x1 : " + count_page2);
        if (count_page2 > 0) {
            for (int i = 0; i < count_page2; i++) {
                JSONObject value = mymodel_json.ObjIsInArrayIndex(DataHome2,i);
                hiddendat2 = "";
                    id2 = mymodel_json.StrIsInObj(value, "id");
                    // Title fallback order: title_<lg>, then title_fr, then title. Each fallback
                    // is logged as an error.
                    mytitle2 = mymodel_json.StrIsInObj(value, "title_" + lg);
                    if  (mytitle2.equals("")) {
                        mytitle2 = mymodel_json.StrIsInObj(value, "title_fr");
                        Log.e(TAG, "pas de traduction trouvée pour : " + lg + " => " + mytitle2 +  " (" + id2 + ")" );
                    }
                    if  (mytitle2.equals("")) {
                        mytitle2 = mymodel_json.StrIsInObj(value, "title");
                        Log.e(TAG, "pas de traduction trouvée pour : " + lg + " => " + mytitle2 +  " (" + id2 + ")" );
                    }
                    String hiddensql = mymodel_json.StrIsInObj(value, "hidden");
                    String pos_data = mymodel_json.StrIsInObj(value, "pos");
                    String icon_name = mymodel_json.StrIsInObj(value, "icon");
                    String xt = mymodel_json.StrIsInObj(value, "t");
                    JSONArray type_login_display2 =  mymodel_json.ArrayIsInObj(value, "type_login");
                    hiddendat2 = "false";
                    // Same rule as CreateGridIcon: an empty type_login list allows everyone, and
                    // hidden "true" hides the row.
                    if (type_login_display2.length() > 0) {
                        Boolean login_match = mymodel_json.ArrayMatch(type_login_display_explode, type_login_display2);

                        if (!login_match) {
                            hiddendat2 = "true";
                        }
                    }
                    if (hiddensql.equals("true") )  {
                        hiddendat2 = "true";
                    }

                        Log.v(TAG, "Ajout dans json id " + id2 + " , title : " + mytitle2 + " , hidden : " + hiddensql  + " , pos : " + pos_data);
                    JSONObject obj = new JSONObject();
                    mymodel_json.PutStrInObj(obj, "id",id2);
                    mymodel_json.PutStrInObj(obj, "title",mytitle2);
                    mymodel_json.PutStrInObj(obj, "id_file",icon_name);
                    mymodel_json.PutStrInObj(obj, "tpl",xt);
                    // A visible row is appended to both arrays together, which keeps their indexes
                    // equal.
                    if (hiddendat2.equals("false")) {
                        mymodel_json.PutObjInArray(DataModules7,obj);
                        mymodel_json.PutObjInArray(DataRows7,value);
                    }

            }

        }

        // The adapter draws only the visible display objects.
        gridview.setAdapter(new HomeImageAdapterJson(mAct, mAct,DataModules7, DataTplR));


        gridview.setDrawSelectorOnTop(true);
        gridview.setSelector(new ColorDrawable(0)); //desactive le fond bleu en cliquant

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Log.v(TAG, "click start gridactivity mm_widget ..." );

                String click_function_name = mymodel_json.StrIsInObj(DataTplR, "click_function_name");
                Log.v(TAG, "click_function_name : " + click_function_name);
                String click_id_page = mymodel_json.StrIsInObj(DataTplR, "click_id_page");
                Log.v(TAG, "click_id_page : " + click_id_page);
                String table_name = mymodel_json.StrIsInObj(DataTplR, "table_name");
                // Strips _file from the table name to build the selection key, id_selected_<name>,
                // that create_twoview reads.
                String table_name2 = mymodel_string.string_replace(table_name,"_file","");
                // The position maps to the raw row because both arrays were filled in step.
                JSONObject DataFoundJson = mymodel_json.ObjIsInArrayIndex(DataRows7,position);
                String id_selected = mymodel_json.StrIsInObj(DataFoundJson,"id");
                String key_pref = "id_selected_" + table_name2;
                Log.v(TAG, "id_selected : " + id_selected);
                Log.v(TAG, "key_pref : " + key_pref);
                Log.v(TAG, "table_name : " + table_name);
                // The clicked id becomes the stored selection for this table, so the two-way list
                // opens on it at its next build.
                mymodel_pref.put_my_value_string_preference(mAct,key_pref,id_selected);
                // These fields are written into the stored row itself, so they stay on it for
                // later clicks.
                mymodel_json.PutStrInObj(DataFoundJson,"broadcast_name","generic_act");
                // Without click_function_name, the row keeps whatever function_name it already
                // has.
                if  (click_function_name.equals("")) {
                    Log.v(TAG, "pas de click_function_name dans datatpl on prend action original du bouton ..." );
                }  else {
                    mymodel_json.PutStrInObj(DataFoundJson,"function_name",click_function_name);
                }

                // The receiver gets the table, the selected id under two keys and the target page
                // from click_id_page.
                mymodel_json.PutStrInObj(DataFoundJson,"table_name",table_name);
                mymodel_json.PutStrInObj(DataFoundJson,"id_selected",id_selected);
                mymodel_json.PutStrInObj(DataFoundJson,"id_item",id_selected);
                mymodel_json.PutStrInObj(DataFoundJson,"_id_page",click_id_page);
                // The augmented row is sent as a broadcast named generic_act.
                mymodel_broadcast.send_broadcast_obj(mAct, DataFoundJson);

            }
        });

    }



}
