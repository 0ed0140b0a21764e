/*
 * Shows a sync screen that, on every resume, prepares the bundled database in the background and
 * then decides which page the user goes to next. onResume closes the database and starts
 * LongOperation. Its background step transfers assets only while the "dbok" preference is empty.
 * Its main-thread step, if the screen is still resumed, loads the "login_required" parameter,
 * checks the database and calls after_check_asset. That method binds views, registers the
 * broadcast receiver, loads the template and calls start_sync, which ends in GoToNext. State is
 * shared through preferences such as "sync_pending", "dbok" and the login id, and through the
 * is_started and is_resumed flags; onPause clears the text views and unregisters the receiver.
 */
package com.torronia.gui.sync_sqlite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.anthonycr.grant.PermissionsManager;
import com.torronia.R;
import com.torronia.app.AppService;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_file;
import com.torronia.mymodelsqlite.mymodel_gui;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_history;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_param;
import com.torronia.mymodelsqlite.mymodel_perm;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_push;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_sync_in;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;

import org.json.JSONObject;

public class SyncSqliteActivity extends GenericActivity {

    //region Internal Constant
    private static String TAG = "syncsqlite";
    /**
     * Overwritten in onPostExecute from the "login_required" parameter before after_check_asset
     * reaches GoToNext. GoToNext compares it exactly with "true", so any other value takes the
     * no-login branch.
     */
    private String login_required = "true";
    //endregion


    //region Internal Variable
    String log_data_value = "";
    String get_id_user = "";
    /**
     * Template id loaded in after_check_asset; get_value sets it back to this same id on each
     * call.
     */
    String get_id_page = "ZyZ3eHMP";
    /**
     * Fallback page for a user who is not logged in; replaced by the template's
     * "id_next_page_no_connected" only when that value is non-empty.
     */
    String tpl_id_next_page_no_connected = "IQgEqB6g";
    String get_id_session = "";
    /**
     * Set to true just before start_sync, but GoToNext sets it back to false almost at once, and
     * BackDirective clears it too, so a later after_check_asset starts the sync again.
     */
    Boolean is_started = false;
    /**
     * True between onResume and onPause; onPostExecute stops early while it is false.
     */
    Boolean is_resumed = false;
    /**
     * Bound by set_link_layout; reset_view checks it for null.
     */
    private TextView message_return;
    //endregion


    //region for Tools
    Activity mAct;
    Context mContext;
    JSONObject DataTpl;
    //endregion


    //region for GUI
    ProgressBar progressBar;
    TextView splash_logo;
    RelativeLayout toolbar_header;
    RelativeLayout toolbar_header_shadow;
    Button try_again;
    TextView current_info_TxtField;
    private ImageView app_title;
    //endregion


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are bound later, in after_check_asset, once the database step has finished.
        setContentView(R.layout.sync_sqlite);
        mAct = this;
        mContext = this;
        is_started = false;
    }

    public void in_bg_transfer() {
        Log.v(TAG, "in_bg_transfer START");
        // The database is closed before a new LongOperation starts; a fresh task runs on every
        // resume.
        mymodel_sqlite.CloseDb();
        new LongOperation().execute("");
    }

    @Override
    public void onPause() {
        super.onPause();

        is_resumed = false;
        // The receiver is unregistered here and registered again by after_check_asset after the
        // next resume's background step.
        reset_view();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets get_intent_extra read "full_data" from the newest
        // launch on the following resume.
        setIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "SYNCACTIVITY ON RESUME");
        is_resumed = true;

        mContext = this;
        mAct = this;
        // Each resume repeats the whole chain: transfer, setup and navigation decision.
        in_bg_transfer();

        String tmp_date = mymodel_date.gen_date_only();
        mymodel_date.daysNameOfWeek(mContext, tmp_date, "fr");
    }

    public void after_check_asset() {
        Log.e(TAG, "after_check_asset start");

        SyncSqliteFunction.CalcScreen(mAct);

        /* activate broadcast receiver */
        mymodel_broadcast.create_broadcast(mAct, MainApp.broadcast_name_sync, mMessageReceiver);

        // Must run before SetUpActivity and LoadGuiImageView, which use the progressBar and
        // app_title fields bound here.
        set_link_layout();

        get_value(mContext);

        DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
        mymodel_tpl.setup_background(DataTpl, mAct);

        // keep the screen on
        mymodel_hardware.ScreenOn(mAct);

        SetUpActivity();
        // Reads the login id from preferences again after setup, so GoToNext sees the current
        // stored value.
        get_value(mContext);

        String my_id_logo = mymodel_json.StrIsInObj(DataTpl, "id_logo");

        mymodel_image.LoadGuiImageView(mAct, my_id_logo, app_title);

        get_intent_extra(mAct);

        String tpl_id_next_page_no_connected_test = mymodel_json.StrIsInObj(DataTpl, "id_next_page_no_connected");
        String log_test = "tpl_id_next_page_no_connected_test : " + tpl_id_next_page_no_connected_test;
        // An empty template value keeps the default page id.
        if (!tpl_id_next_page_no_connected_test.equals("")) {
            tpl_id_next_page_no_connected = tpl_id_next_page_no_connected_test;
        }


        if (!is_started) {


            String PostStr1 = "Préparation synchro 1.2 resume";
            String PostStr2 = "Préparation synchro 2.2 resume";

            mymodel_broadcast.send_broadcast(mContext, PostStr1, PostStr2);

            String sync_pending = mymodel_pref.get_my_value_string_preference(mContext, "sync_pending");
            // Only an exact "false" becomes "true"; an empty or other value is left as it is.
            if (sync_pending.equals("false")) {
                mymodel_pref.put_my_value_string_preference(mContext, "sync_pending", "true");
            }

            is_started = true;
            start_sync(mContext);
        } else {
            Log.d(TAG, "synchro déjà démarrée ...");
        }


    }


    public void start_sync(Context mContext) {
        Log.d(TAG, "start_sync start");
        // SetUpActivity hid the bar with GONE; it is shown once the sync starts.
        progressBar.setVisibility(View.VISIBLE);

        /* if sync_local is empty we enable it by default */
        String local_sync_mod = mymodel_pref.get_my_value_string_preference(mContext, "service_sync_local_enabled");
        // The default is applied only when the value is empty; a stored "false" is kept.
        if (local_sync_mod.equals("")) {
            Log.d(TAG, "Appliquer par défaut activer synchro locale");
            mymodel_pref.put_my_value_string_preference(mContext, "service_sync_local_enabled", "true");
        }

        GoToNext();
    }

    /**
     * Each call either stores or removes "click_on_push", so a launch without "full_data" clears a
     * value left by an earlier push launch.
     */
    private static void get_intent_extra(Activity mAct){

        /* get full data if is opened by push */

        String my_full_data = mAct.getIntent().getStringExtra("full_data");
        Log.i(TAG, "get_full_data => " + my_full_data);

        if (my_full_data == null) {
            mymodel_pref.remove_my_value_string_preference(mAct, "click_on_push");
        } else {
            Log.i(TAG, "get_full_data => " + my_full_data);
            mymodel_pref.put_my_value_string_preference(mAct, "click_on_push", my_full_data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()" + permissions.toString());
        // Forwards the result to PermissionsManager so that its pending permission requests
        // receive it.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Records the sync date and prepares directories, then stops if the integrity test fails, and
     * otherwise routes on login state. Examples: login_required "true" with no user resets history
     * and opens the no-connected page, then falls through to the checks below. Login_required
     * "false" with no user stores "noconnected", opens the home page and returns. User "u1" with
     * no button click and a non-empty restart class opens page "j1058aFy" when check_battery is
     * true, and otherwise returns to that class. An empty restart class queues the initial sync
     * instead.
     */
    public void GoToNext() {

        Log.d(TAG, "GoToNext start");

        mymodel_pref.put_my_value_string_preference(mContext, "sync_in_date", mymodel_date.gen_date());
        mymodel_file.INITmkdirspec(mContext);

        is_started = false;

        String class_nameTmp = AppService.activityRestart(mAct);


        //region Integrity test

        Boolean int_test_bool = SyncSqliteFunction.test_integrity(mContext);

        // Returning here leaves the user on this screen with no navigation.
        if (!int_test_bool) {
            Log.e(TAG, "Attention test intégrité echoué !");
            return;
        }

        //endregion

        String click_on_synco_str = SyncSqliteFunction.get_click_button(mAct);



        //region TEST LOGIN_REQUIRED

        if (login_required.equals("true")) {
            Log.e(TAG, "Appli a besoin utilisateur connecté");
            if (get_id_user.equals("")) {
                String log0 = "utilisateur NON connecté va vers welcome => " + tpl_id_next_page_no_connected;
                Log.v(TAG, log0);
                mymodel_history.HistoryReset(mContext);

                mymodel_push.get_token(mContext);

                Log.v(TAG, "data_tpl_to_intent_id => " + tpl_id_next_page_no_connected + " ");
                mymodel_tpl.data_tpl_to_intent_id(mAct, tpl_id_next_page_no_connected);
            }
        } else {
            //login not required
            if (get_id_user.equals("")) {
                get_id_user = "noconnected";
                Log.e(TAG, "Applique utilisateur non connecté");
                mymodel_pref.put_my_value_string_preference(mAct, MainApp.key_id_login_pref, get_id_user);
                mymodel_push.get_token(mContext);
                mymodel_tpl.data_tpl_to_intent_id(mAct, MainApp.id_page_home);
                return;
            }
        }


        String get_id_user_test = mymodel_pref.get_my_value_string_preference(mContext, MainApp.key_id_login_pref);
        // Restores the stored login id from the in-memory value; when get_id_user is empty, the
        // value written back is empty as well.
        if (get_id_user_test.equals("")) {
            Log.e(TAG, "erreur entre début activité et maintenant la valeur de id_login a disparu de pref je le reattribue");
            mymodel_pref.put_my_value_string_preference(mContext, MainApp.key_id_login_pref, get_id_user);


            get_id_user_test = mymodel_pref.get_my_value_string_preference(mContext, MainApp.key_id_login_pref);
            Log.e(TAG, "get_id_user_test2 => " + get_id_user_test);
        }

        //endregion

        if (!get_id_user.equals("")) {
            String log1 = "utilisateur connecté x3 " + get_id_user;
            Log.v(TAG, log1);
            // An empty value means the sync was not started from the home button, so the saved
            // restart class decides the destination.
            if (click_on_synco_str.equals("")) {
                Log.v(TAG, "ne vient pas de accueil ");

                if (!class_nameTmp.equals("")) {
                    Log.v(TAG, "class_nameTmp : " + class_nameTmp);

                    Boolean check_battery = mymodel_perm.check_battery(mAct);

                    if (check_battery) {
                        JSONObject DataSendTest2 = new JSONObject();
                        String TmpPage = "j1058aFy";
                        mymodel_json.PutStrInObj(DataSendTest2, "_id_page", TmpPage);
                        mymodel_tpl.data_tpl_to_intent(mAct, DataSendTest2);
                    } else {
                        AppService.go_act(mAct, class_nameTmp);
                    }
                } else {
                    // With no activity to restore, the initial data sync is queued.
                    mymodel_sync_in.QueueSyncInDataInitGCM(mAct, mContext, null);
                }


            } else {
                Log.v(TAG, "utilisateur non connecté Viens de accueil (2) pour faire synchro => " + get_id_user);
                mymodel_sync_in.QueueSyncInDataInitGCM(mAct, mContext, null);
            }
        } else {
            Log.v(TAG, "utilisateur NON connecté ");
        }


    }

    void SetUpActivity() {
        Log.d(TAG, "SETUP ACTIVITY");
        // mProgressBar receives the bound view, and its result replaces the field; the bar then
        // stays hidden until start_sync.
        progressBar = mymodel_gui.mProgressBar(mContext, progressBar);
        progressBar.setVisibility(View.GONE);
        SyncSqliteFunction.init_log_display(mAct, DataTpl);
        SyncSqliteFunction.init_text_version(mAct);
        SyncSqliteFunction.init_toolbar(mAct);
    }

    private void reset_view() {
        ProgressBar mProgressBar = progressBar;
        if (current_info_TxtField != null) {
            current_info_TxtField.setText("");
        }
        if (message_return != null) {
            message_return.setText("");
            // The log text is reset only when message_return is bound, so both stay in step.
            log_data_value = "";
        }
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    /**
     * A "take_screenshot" function name reruns GoToNext here; every other message goes to
     * SyncSqliteFunction.receive_broadcast.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtras = intent.getExtras();

            JSONObject DataJson = mymodel_extra.GetExtraJson("button_object_str", intentExtras);
            String function_name = mymodel_json.StrIsInObj(DataJson, "function_name");

            String log1 = "reception button_object x1 " + DataJson;

            Log.v(TAG, log1);

            if (function_name.equals("take_screenshot")) {
                GoToNext();
                return;
            }

            SyncSqliteFunction.receive_broadcast(intentExtras, mAct);
        }
    };

    void get_value(Context mContext) {
        // The login id and selected session come from preferences; either may be empty, which
        // GoToNext treats as not logged in.
        get_id_user = mymodel_pref.get_my_value_string_preference(mContext, MainApp.key_id_login_pref);
        get_id_page = "ZyZ3eHMP";
        get_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
        Log.d(TAG, "get_value syncsqlite get_id_user => " + get_id_user);
    }


    private void set_link_layout() {
        this.try_again = (Button) this.findViewById(R.id.try_again);
        this.splash_logo = (TextView) this.findViewById(R.id.splash_logo);
        this.toolbar_header = (RelativeLayout) this.findViewById(R.id.toolbar_header);
        this.toolbar_header_shadow = (RelativeLayout) this.findViewById(R.id.toolbar_top_shadow);
        // These two lookups go through mAct, which onCreate and onResume set to this activity.
        current_info_TxtField = (TextView) mAct.findViewById(R.id.current_info_TxtField);
        message_return = (TextView) mAct.findViewById(R.id.message_return);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        app_title = (ImageView) this.findViewById(R.id.app_title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handled by BackDirective, so the default back behaviour
        // never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackDirective();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void BackDirective() {

        is_started = false;
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        Log.d(TAG, "BackDirective sur syncsliqte activity");
        // Both sync flags are set to "false" before leaving, so the next after_check_asset sets
        // "sync_pending" back to "true".
        mymodel_pref.put_my_value_string_preference(mContext, "sync_pending", "false");
        mymodel_pref.put_my_value_string_preference(mContext, "sync_in_started", "false");
        MainApp.service.activityBack(mAct, 0, null);

    }


    /**
     * Runs the asset transfer off the main thread and continues the setup on the main thread in
     * onPostExecute.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.v(TAG, "doInBackground in_bg_transfer");

            String dbok = mymodel_pref.get_my_value_string_preference(mAct, "dbok");
            String log1 = "dbok : " + dbok;
            Log.v(TAG, log1);

            // The transfer runs only while "dbok" is empty; once it is set, resumes skip straight
            // to the checks in onPostExecute.
            if (dbok.equals("")) {
                mymodel_json.StrIsInObj(SyncSqliteFunction.TransferAssets(mAct, get_id_user), "return_msg");
            }

            // The returned string is not inspected by onPostExecute, which reads "dbok" again
            // instead.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {


            String log1 = "onPostExecute transfert ... ";
            Log.v(TAG, log1);

            // The next resume starts a new transfer, so a paused screen does not continue here.
            if (!is_resumed) {
                return;
            }

            String dbok_tmp = mymodel_pref.get_my_value_string_preference(mAct, "dbok");
            String log2 = "dbok x2 : " + dbok_tmp;
            Log.v(TAG, log2);
            // Loaded here, after the transfer, so GoToNext sees the stored parameter instead of
            // the field's default.
            login_required = mymodel_param.get_param(mAct, "login_required");
            Log.e(TAG, "param login_required : " + login_required);

            // An empty "dbok" after the transfer leads to recheck_db; when it fails,
            // after_check_asset is not called and the screen stays without views bound or
            // navigation.
            if (dbok_tmp.equals("")) {
                Boolean check_integrity_bool = SyncSqliteFunction.recheck_db(mAct);


                if (check_integrity_bool) {
                    String log3 = "ok check asset ... ";
                    Log.v(TAG, log3);
                    after_check_asset();
                } else {
                    String log5 = "ko check asset ... ";
                    Log.v(TAG, log5);
                }


            } else {
                // When "dbok" is set, after_check_asset runs whatever test_db returns; the result
                // only changes the log message.
                Boolean isok = SyncSqliteFunction.test_db(mAct);
                String log6;
                if (isok) {
                    log6 = "base de donnée deja transférée apres 1er demarrage... " + "base de donnée ok apres 1er demarrage... :) ";
                } else {
                    log6 = "base de donnée deja transférée apres 1er demarrage... " + "base de donnée ko apres 1er demarrage... :( ";
                }

                Log.v(TAG, log6);
                after_check_asset();
            }


        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }
}
