/*
 * Builds the home screen from the page template named by the "id_page" preference, and acts on
 * button actions that arrive by broadcast. Each onResume reloads the template, registers
 * mMessageReceiver under broadcast_name, and calls refresh_view. refresh_view runs BigCalcul,
 * which reads template, preference and SQLite data off the main thread and then rebuilds the
 * R.id.grid_layout widgets on the UI thread. The receiver dispatches on the button's
 * "function_name" to screenshots, punch start and end, navigation, GPS and session start, and
 * refreshes. The static get_id_page and tpl_id_toolbar_top carry values from onResume and the
 * background task to BackDirective.
 */
package com.torronia.gui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.torronia.R;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_perm;
import com.torronia.mymodelsqlite.mymodel_pointage;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_screenshot;
import com.torronia.mymodelsqlite.mymodel_session;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_toast;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;
import com.torronia.mymodelsqlite.mymodel_widget;

import org.json.JSONObject;

public class HomeActivity2 extends GenericActivity {
    private String TAG = "HomeActivity2";
    /**
     * Static, so it is shared by every instance; set in onResume and later handed to ask_gps and,
     * from the receiver, to start_session.
     */
    private static JSONObject DataTpl;
    /**
     * get_id_page starts as null and is set in onResume before refresh_view runs;
     * tpl_id_toolbar_top starts empty and is filled by BigCalcul.doInBackground, so BackDirective
     * queries with an empty toolbar id until the first background run finishes.
     */
    private static String get_id_page, tpl_id_toolbar_top ="";
    /**
     * Set to true at the end of each background refresh; nothing in this class sets it back to
     * false.
     */
    static boolean in_home = false;
    private Context mContext;
    Activity mAct;
    /**
     * One name is used for registering the receiver, for the "current_broadcast_name" preference,
     * for MainApp.broadcast_name_sync and for the GPS permission request.
     */
    private static String broadcast_name = "generic_act";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "HOME Create START");

        mAct = this;
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the content is built in onResume, so it is rebuilt each
        // time the screen comes back to the foreground.
        setContentView(R.layout.menu_quad);
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "HOME ACTIVITY2 ON RESUME");

        mContext = this;
        mAct = this;
        mymodel_widget.isfinish = true;

        // Clears "modal_data" on every resume, so a value stored during an earlier visit is not
        // read again.
        mymodel_pref.remove_my_value_string_preference(mContext, "modal_data");

        // The name is stored both in preferences and in a MainApp static, so code outside this
        // activity can read which receiver is current.
        mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", broadcast_name);
        MainApp.broadcast_name_sync = broadcast_name;

        // HomeFunction.moduleLaunch writes this preference before it starts a target activity; the
        // value picks the template loaded here and again in BigCalcul.
        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");

            Log.d(TAG, "get_id_page => "+get_id_page);

            // Loaded on the main thread for the background and the GPS request; BigCalcul loads
            // the same template again for its toolbar and clear_pref_array fields.
            DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);

            mymodel_tpl.setup_background(DataTpl, mAct);

            Log.d(TAG, "DataTpl => "+DataTpl);

        mymodel_pref.put_my_value_string_preference(mAct , "request_raw8vMxtpVk" , "");

        // Registered on every resume and paired with remove_broadcast in onPause.
        mymodel_broadcast.create_broadcast(mAct,broadcast_name,mMessageReceiver);

        // refresh_view returns at once, so the lines below run before the grid has been rebuilt.
        refresh_view();

        String pref_id_selectedSESSION = "";
        pref_id_selectedSESSION = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");
            Log.i(TAG, "x112 get_id_session : " + pref_id_selectedSESSION);
        // The GPS service and the session are started later, in the receiver's "permgpsok" branch.
        mymodel_perm.ask_gps(mAct,DataTpl,broadcast_name);
            String delete_req = "delete from CHASSIS where _id_session = '" + pref_id_selectedSESSION + "'";
            Log.i(TAG, "x112 delete_req : " + delete_req);

            String update_req = "update trackergps set sended = '0' where _id_session = '" + pref_id_selectedSESSION + "'";
            Log.i(TAG, "x112 update_req : " + update_req);

            String update_req2 = "update CHASSIS set sended = '0' where _id_session = '" + pref_id_selectedSESSION + "'";
            Log.i(TAG, "x112 update_req : " + update_req2);

            String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");

            // Selects this session's rows that are not marked as sent, meaning sended is '0',
            // empty or null; a row with sended '1' is left out. Rows are ordered newest updated_on
            // first.
            String req = "SELECT * FROM " + MainApp.table_trackergps + " WHERE _id_session = '" + id_selected_SESSION + "' AND (sended = '0' OR sended = '' OR sended is null) ORDER BY updated_on DESC";
            Log.i(TAG, "req_li2 : " + req);

            int count_send = mymodel_json.LengthJSonArray(mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req));
            Log.i(TAG, "count_send req_li2 : " + count_send);
    }
    /**
     * Every branch compares function_name on its own. Because the names differ, at most one branch
     * runs per message, and an unknown name does nothing beyond turning the screen on.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // ScreenOn runs for every message, before extras are checked, so it also runs for a
            // broadcast without extras.
            mymodel_hardware.ScreenOn(mAct);
            if (extras == null) {
                Log.i(TAG, "extras NULL ;p");
            } else {
                // The button definition arrives as a JSON string extra under "button_object_str".
                JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", extras);
                Log.i(TAG, "button_object : " + button_object);
                String request_raw  = mymodel_extra.GetExtraStr("request_raw", extras);
                String function_name  = mymodel_json.StrIsInObj(button_object, "function_name");

                if(function_name.equals("take_screenshot")) {
                    mymodel_screenshot.take_screenshot(mAct);
                }
                if(function_name.equals("PointageStart")) {
                    Log.i(TAG, "start PointageStart");
                    mymodel_toast.RemovePopup();
                    mymodel_pointage.create_POINTAGE(mContext);
                }
                if(function_name.equals("CalcList")) {
                    Log.i(TAG, "Execute fonction  CalcList");
                    if(!request_raw.equals("")) {
                        Log.i(TAG, "request_raw pas vide");

                        Log.i(TAG, "le bouton change la requete en cours => " + request_raw);
                    }else{
                        Log.i(TAG, "request_raw est vide");
                    }
                }
                // Both spellings lead to the same rebuild.
                if(function_name.equals("refresh_view")) {
                    refresh_view();
                }
                if(function_name.equals("RefreshView")) {
                    Log.i(TAG, "start RefreshView");
                    refresh_view();
                }
                if(function_name.equals("permgpsok")) {
                    Log.i(TAG, "start permgpsok");
                    String pref_id_selectedSESSION = "";
                    pref_id_selectedSESSION = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
                    Log.i(TAG, "x113 get_id_session : " + pref_id_selectedSESSION);
                    // The GPS service is started first. The session is then started with the
                    // static template that was loaded in onResume.
                    GenericActivity.start_gps_service(mAct);

                    mymodel_session.start_session(mAct , DataTpl);
                }
                if(function_name.equals("BackDirective")) {
                    BackDirective();
                }
                // Opens a fixed modal by id instead of navigating. BackDirective opens the same
                // modal when the toolbar's back button carries this function name.
                if (function_name.equals("GoToActivityDirectiveWithBack")) {
                    Log.i(TAG, "GoToActivityDirectiveWithBack START ");
                    JSONObject button_object_tmp = new JSONObject();
                    mymodel_json.PutStrInObj(button_object_tmp, "id_modale" , "haXQjBkI");
                    mymodel_toast.start_modale_id(mAct,button_object_tmp);
                }
               // Ends the punch, then navigates to the fixed page "ocW3b6XP" through a one-field
               // button object.
               if(function_name.equals("PointageEndAndBack")) {
                   Log.i(TAG, "start PointageEnd");
                   mymodel_pointage.end_POINTAGE(mContext);

                   JSONObject button_object_tmp = new JSONObject();
                   mymodel_json.PutStrInObj(button_object_tmp, "_id_page" , "ocW3b6XP");

                   mymodel_tpl.data_tpl_to_intent(mAct, button_object_tmp);
               }
                // Passes the received button object to data_tpl_to_intent as it is, without the
                // checks that GoToActivityDirective applies.
                if(function_name.equals("AddDirective")) {
                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                 }
                // Navigates only for a non-null button whose _id_page is neither empty nor the
                // literal "{{back}}". For example, _id_page "{{back}}" leaves the screen
                // unchanged.
                if(function_name.equals("GoToActivityDirective")) {
                    if (button_object != null) {
                        String id_page = mymodel_json.StrIsInObj(button_object, "_id_page");
                        Log.i(TAG, "button_object ok donc redirection => " + button_object);
                        if (!id_page.equals("")) {
                            if (!id_page.equals("{{back}}")) {
                                Log.i(TAG, "id page ok " + id_page + " pour ce bouton donc redirection ");

                                mymodel_tpl.data_tpl_to_intent(mAct, button_object);

                            }
                        }
                    }
                }
            }
        }

    };
    /**
     * Each call builds a new task, because an AsyncTask instance may be executed only once.
     */
    private void refresh_view() {
        new BigCalcul(this).execute();
    }
    /**
     * Static nested, so it holds no implicit reference to the outer activity and keeps the
     * activity passed in instead. It reads and writes the outer static fields. doInBackground
     * reads template, preference and SQLite data. onPostExecute runs on the UI thread and rebuilds
     * the views.
     */
    private static class BigCalcul extends AsyncTask<Void, Integer, Void> {
        Activity activity;
        private BigCalcul (Activity activity){
            super();
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The template is reloaded to get its toolbar id. The id is written to the static
            // field that BackDirective queries.
            JSONObject tpl = mymodel_tree.LoadTpl(activity,get_id_page );
            tpl_id_toolbar_top = mymodel_json.StrIsInObj(tpl ,"id_toolbar_top");
            Log.v("HomeActivity", "doInBackground HOME : "+ tpl_id_toolbar_top);
            Log.v("HomeActivity", "doInBackground tpl_id_toolbar_top : "+tpl_id_toolbar_top);

            // The preference keys named by the template's clear_pref_array are removed every time
            // the home screen refreshes.
            String clear_pref_array_tmp = mymodel_json.StrIsInObj(tpl ,"clear_pref_array");
            mymodel_pref.remove_array_pref(activity,clear_pref_array_tmp);

            MainApp.get_id_user = mymodel_pref.get_my_value_string_preference(activity, MainApp.key_id_login_pref);

            String pref_id_selected = mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");
            JSONObject object = new JSONObject();
            // Fetches the SESSION row whose id matches the selected session. The name of its title
            // column comes from find_title_key_name.
            object = mymodel_sqlite.get_tbl_sqlite(activity, "SESSION", "id", pref_id_selected, "", "");
            String key_name = mymodel_json.find_title_key_name(activity, "SESSION");
            String start = mymodel_json.StrIsInObj(object, "start");
            String end = mymodel_json.StrIsInObj(object, "end");
            boolean actual = false;

            // cur_date_is_in_range decides whether the present time falls between the session's
            // start and end values.
            actual = mymodel_date.cur_date_is_in_range(start, end);


            if (actual){
                Log.v("HomeActivity", "SESSION en cours");
            }
            String title = mymodel_json.StrIsInObj(object, key_name);
            // An empty title leaves any earlier pref_title_session unchanged rather than clearing
            // it.
            if (!title.equals("")) {
                mymodel_pref.put_my_value_string_preference(activity, "pref_title_session", title);
            }

            // These three updates happen only after the work above has run, and just before the
            // task moves on to onPostExecute.
            mymodel_pref.put_my_value_boolean_preference(activity, "inbackground", false);
            in_home = true;
            mymodel_pref.put_my_value_string_preference(activity, "current_home", get_id_page);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Void v) {
            Log.v("Home2", "Home post execute ...");

            LinearLayout lpolC1;
            lpolC1 = ((LinearLayout) activity.findViewById(R.id.grid_layout));
            // Old children are removed first, so repeated refreshes on each resume or refresh
            // broadcast do not stack duplicate widgets.
            lpolC1.removeAllViews();
            mymodel_widget.isfinish = true;
            JSONObject data_for_list;

            // The widget request carries the current page id and an empty id_select.
            data_for_list = new JSONObject();

            mymodel_json.PutStrInObj(data_for_list, "_id_page", get_id_page);

            mymodel_json.PutStrInObj(data_for_list, "id_select", "");

            mymodel_widget.load_widget(activity, data_for_list, lpolC1, 0);
            mymodel_tpl.TplLoad(activity, get_id_page,null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // The catch logs the message, so destruction still completes.
        try{
            unregisterReceiver(mMessageReceiver);
        }catch(Exception e){
            Log.d(TAG, "error => "+e.getMessage());
        }
    }

    /**
     * The back key goes to BackDirective and returns true to mark the event handled; other keys
     * fall through to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //Handle the back button
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            BackDirective();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    public void onBackPressed() {
        // Back navigation that arrives here, rather than through onKeyDown, also goes through
        // BackDirective.
        BackDirective();
    }
    /**
     * Fetches the TOOLBAR_CHILDREN row for the toolbar id that BigCalcul stored, with pos and asc
     * as the ordering arguments. The row's function_name chooses between opening a modal and
     * calling MainApp.service.activityBack.
     */
    public void BackDirective(){
        Log.d(TAG, "BackDirective START");

        JSONObject btn_back_obj = mymodel_sqlite.get_tbl_sqlite(mAct, "TOOLBAR_CHILDREN", "_id_toolbar", tpl_id_toolbar_top, "pos", "asc");
        Log.d(TAG, "btn_back_obj : "+btn_back_obj);

        String function_name = mymodel_json.StrIsInObj(btn_back_obj, "function_name");

        // These preferences are cleared before the branch, so they are reset on both the modal
        // path and the back path.
        mymodel_pref.remove_my_value_string_preference(mAct, "pref_type_login_strict");

        mymodel_pref.remove_my_value_string_preference(mAct, "way_increment");
        mymodel_pref.remove_my_value_string_preference(mAct, "value_increment");

        mymodel_pref.put_my_value_string_preference(mAct, "id_selected_CHASSIS_slide","");
        mymodel_pref.put_my_value_string_preference(mAct, "pSelectedChassis","");

        if (function_name.equals("GoToActivityDirectiveWithBack")){
            Log.i(TAG, "GoToActivityDirectiveWithBack START ");
            JSONObject button_object_tmp = new JSONObject();
            mymodel_json.PutStrInObj(button_object_tmp, "id_modale" , "haXQjBkI");
            mymodel_toast.start_modale_id(mAct,button_object_tmp);
         }else {
            MainApp.service.activityBack(mAct, 1, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");

        mymodel_broadcast.remove_broadcast(mAct,broadcast_name,mMessageReceiver);
    }
}
