/*
 * Runs a camera code scanner for a page template and hands each decoded code on to the next
 * screen. onResume registers a broadcast receiver, loads the template through loadtpl, and asks
 * for camera permission with the callback name init_scan_after_perm, which the receiver answers by
 * starting the preview. Decoded text goes to scancalc.calc_scan with DataTpl; that call looks the
 * code up in the template's table, stores the selection in preferences and returns an object
 * holding _id_page, which is then passed to switch_to_chassis on the UI thread. onPause frees the
 * camera and unregisters the receiver.
 */
package com.torronia.gui.scan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import cn.bingoogolapple.alertcontroller.BGAAlertController;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;
import com.torronia.R;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_perm;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanActivity extends GenericActivity {
    public static String TAG = "scanme";
    private CodeScanner mCodeScanner;
    private Activity mAct = ScanActivity.this;
    private Context mContext = ScanActivity.this;
    /**
     * Registration in onResume and removal in onPause use this one name, so the two stay matched.
     */
    private String broadcast_name = "generic_act";
    /**
     * loadtpl sets this in onResume. calc_scan reads table_name, key_test and next_activity from
     * it, so loadtpl must have run before any scan.
     */
    JSONObject DataTpl = null;

    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );

        setContentView(R.layout.scan_activity);
        mAct = ScanActivity.this;
        mContext = ScanActivity.this;


        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                Log.i("scan", "DEBUT SCAN " + result.getText());
                String ean = result.getText();
                return_object = new JSONObject();
                // calc_scan searches table_name for a row whose key_test field equals the scanned
                // text, stores that row's selection, and returns an object holding _id_page set to
                // the template's next_activity.
                return_object = scancalc.calc_scan(mAct,ean,DataTpl);
                Log.i("scan", "FIN SCAN");
                // The decode callback runs off the main thread, so the result is handled through
                // runOnUiThread before the next screen is started.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Log.i ( TAG, "return_object scan : " + return_object );
                        // These values are only logged; the whole object, not these strings, goes
                        // to switch_to_chassis.
                        String return_msg = mymodel_json.StrIsInObj ( return_object, "msg" );
                        String return_action = mymodel_json.StrIsInObj ( return_object, "action" );
                        String return_mode = mymodel_json.StrIsInObj ( return_object, "mode" );
                        String return_mode_excel = mymodel_json.StrIsInObj ( return_object, "mode_excel" );
                        String ret_data_found = mymodel_json.StrIsInObj ( return_object, "data_found" );
                        JSONArray data_found = mymodel_json.StrToArray ( ret_data_found );
                        int count_found = mymodel_json.IntIsInObj ( return_object, "count_found");
                        String found_in_db = mymodel_json.StrIsInObj ( return_object, "found_in_db");
                        Log.i ( TAG, "return_msg scan : " + return_msg );
                        Log.i ( TAG, "return_action scan : " + return_action );
                        Log.i ( TAG, "return_mode : " + return_mode );
                        Log.i ( TAG, "return_mode_excel : " + return_mode_excel );
                        Log.i ( TAG, "found_in_db : " + found_in_db );
                        switch_to_chassis(mAct,return_object);
                    }
                });
            }
        });
        // Tapping the scanner view calls startPreview again; the init_scan_after_perm broadcast is
        // the other place that does so.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeScanner.startPreview();
            }
        });

    }
    /**
     * This method is static and uses only the activity passed in; given calc_scan's result,
     * data_tpl_to_intent receives the next page id under _id_page.
     */
    public static void switch_to_chassis(Activity act,JSONObject params) {
        Log.v ( TAG, "switch_to_chassis start"  );
        mymodel_tpl.data_tpl_to_intent(act,params);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before ask_photo so that the init_scan_after_perm callback
        // can be received. loadtpl fills DataTpl and the table name before any decode uses them.
        mymodel_broadcast.create_broadcast ( mAct, broadcast_name, mMessageReceiver );
        loadtpl();
        mymodel_perm.ask_photo(mAct,"init_scan_after_perm");
    }
    @Override
    public void onPause() {
        // Frees the camera while the activity is paused; startPreview is called again from the
        // init_scan_after_perm broadcast or from a tap on the view.
        mCodeScanner.releaseResources();
        mymodel_broadcast.remove_broadcast ( mAct, broadcast_name, mMessageReceiver );
        super.onPause();
    }
    public static JSONObject return_object = new JSONObject();
    public static String current_id_session = "";
    public static String get_id_page = "";
    public static String tpl_table_name = "";
    public static String title_page = "";
    public static String tpl_table_name_register = "";
    public static String tpl_key_test = "";
    public static String tpl_pref_key_name = "";
    /**
     * Reads the page id from preferences, loads that page, then takes the title and template id t
     * from the data object and picks DataTpl as tpl[t]; for example a data.t of 5 selects the tpl
     * entry keyed 5. The table name and other template keys go into static fields, which the
     * receiver and onBackPressed use to build preference keys.
     */
    public void loadtpl() {
        get_id_page = mymodel_pref.get_my_value_string_preference(mContext,"id_page");
        current_id_session = mymodel_pref.get_my_value_string_preference(mContext,"id_selected_SESSION");
        Log.d(TAG, "get_id_page : " + get_id_page);
        // LoadPage runs before the reads of MainApp.result_recursive_json below, which take the
        // page's data and tpl map from it.
        mymodel_tree.LoadPage(mContext,get_id_page);
        JSONObject DataPage = mymodel_json.ObjIsInObj(MainApp.result_recursive_json,"data");
        Log.d(TAG, "DataPage result_recursive_json => " + DataPage);
        title_page = mymodel_json.StrIsInObj(DataPage,"title_fr");
        String id_tpl = mymodel_json.StrIsInObj(DataPage,"t");
        Log.d(TAG,"id_tpl => " + id_tpl);
        Log.d(TAG, "title_page => " + title_page);
        get_id_page = mymodel_pref.get_my_value_string_preference(mContext,"id_page");
        JSONObject DataTplPRE = mymodel_json.ObjIsInObj(MainApp.result_recursive_json,"tpl");
        DataTpl = mymodel_json.ObjIsInObj(DataTplPRE,id_tpl);
        mymodel_tpl.setup_background(DataTpl,mAct);
        mymodel_tpl.TplLoad(mAct,get_id_page,null);
        Log.d(TAG,"ok trouve donnée du tpl => "+ DataTpl);
        tpl_table_name = mymodel_json.StrIsInObj(DataTpl,"table_name");
        tpl_table_name_register = mymodel_json.StrIsInObj(DataTpl,"table_name_register");
        tpl_key_test = mymodel_json.StrIsInObj(DataTpl,"key_test");
        tpl_pref_key_name  = mymodel_json.StrIsInObj(DataTpl,"pref_key_name");
        Log.d(TAG,"tpl_table_name => "+ tpl_table_name);
        Log.d(TAG,"tpl_table_name_register => "+ tpl_table_name_register);
        Log.d(TAG,"tpl_key_test => "+ tpl_key_test);
    }
    /**
     * Acts on button broadcasts according to the function_name inside the button_object_str extra;
     * any other name only turns the screen on.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.i(TAG, "RECEPTION OK BroadcastReceiver genericform");
            mymodel_hardware.ScreenOn(mAct);
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // recupere le nom de la fonction du bouton
                JSONObject ExtraObj = mymodel_extra.GetExtraJson("button_object_str", extras);
                String btn_function_name = mymodel_json.StrIsInObj(ExtraObj, "function_name");
                // Blanks nochassis in the ObjectTmp<table> preference object, writes it back as a
                // string, then goes back the same way as BackDirective.
                if (btn_function_name.equals("BackDirectiveClearVin")) {
                    Log.i(TAG, "Active BackDirectiveClearVin btn");
                    JSONObject AreaObj = mymodel_pref.get_my_value_object_preference(mAct, "ObjectTmp" + tpl_table_name);
                    AreaObj = mymodel_json.PutStrInObj(AreaObj, "nochassis", "");
                    mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name, AreaObj.toString());
                    BackDirective();
                }
                if (btn_function_name.equals("BackDirective")) {
                    Log.i(TAG, "Active BackDirective btn");
                    BackDirective();
                }
                if (btn_function_name.equals("init_scan_after_perm")) {
                    Log.i(TAG, "Active init_scan_after_perm btn");
                    mCodeScanner.startPreview();
                }
            }
        }
    };
        /**
         * Removes the selection that calc_scan stored under id_selected_<table>, which TestAdapter
         * uses for its highlight, and also removes the ObjectTmp<table> preference, before going
         * back.
         */
        @Override
        public void onBackPressed() {
        // remove id_selected_ from sqlite pref
        mymodel_pref.remove_my_value_string_preference(mContext, "id_selected_" + tpl_table_name);
        // remove ObjectTmp from sqlite pref
        mymodel_pref.remove_my_value_string_preference(mContext,"ObjectTmp" + tpl_table_name);
            BackDirective();
        }
        public void BackDirective () {
            MainApp.service.activityBack(mAct, 1);
        }

    private static BGAAlertController alertController;
    private static View layoutPopUp;
    private static String lg_user;
    public static PopupWindow changeSortPopUp;
    public static Boolean editmode = false;
    public static int width_modal;
}
