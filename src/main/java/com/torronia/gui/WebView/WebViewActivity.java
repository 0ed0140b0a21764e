/*
 * Shows one template-driven page and handles the button actions that other code broadcasts to it.
 * On each resume it reloads the page template from the id stored in preferences and reads its
 * table name and flags. It then finds the selected item's id and starts a background task. That
 * task calls TestMode to choose between an existing SQLite record and a temporary JSON object,
 * then rebuilds the widgets on the UI thread. State passes between pages through preferences: the
 * "id_selected_" plus table key, the "ObjectTmp" plus table object, and the mode and title values
 * that TestMode writes.
 */
package com.torronia.gui.WebView;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.torronia.R;
import com.torronia.app.AppService;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.gui.GenericForm.GenericFormFct;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_form;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_login;
import com.torronia.mymodelsqlite.mymodel_photo;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_questionnaire;
import com.torronia.mymodelsqlite.mymodel_screenshot;
import com.torronia.mymodelsqlite.mymodel_share;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_toast;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;
import com.torronia.mymodelsqlite.mymodel_widget;

import es.dmoral.toasty.Toasty;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for one template page, whose back key, back button and back buttons all lead to
 * BackDirective, and whose receiver listens only between onResume and onPause.
 */
public class WebViewActivity extends GenericActivity {

    /**
     * Name under which mMessageReceiver is registered and removed, also published in the
     * "current_broadcast_name" preference so senders can target this screen.
     */
    String broadcast_name = "generic_act";

    private static final String TAG = "WebView";
    private ScrollView mscrollView;
    LinearLayout linearlayoutParent;
    TextView TextLoading;

    private String get_lg_user = "";

    /**
     * Template settings read in onResume; the flag strings count only when they equal "true".
     */
    private String tpl_table_name = "";
    private String tpl_forget_me = "false";
    private String tpl_check_value = "false";
    private String tpl_clear_on_back = "false";
    private String tpl_back_popup = "";
    /**
     * Table name plus "_file", passed to the photo count; for example table "client" gives
     * "client_file".
     */
    private String tpl_table_name_file = "";
    private String tpl_remove_id_tpl_on_back = "";
    String tpl_id_next_page = "";

    /**
     * Page id read from the "id_page" preference and id of the selected item, empty when no item
     * is selected.
     */
    private String get_id_page = "";
    private String get_id_item = "";

    /**
     * Set by back and navigation actions, and reset to false on every resume.
     */
    private boolean block_update_on_pause = false;
    private boolean mode_edit_value = false;

    Boolean ExistInSqlite = false;
    /**
     * True from onResume until the background build's onPostExecute runs.
     */
    Boolean InitView = false;

    /**
     * These three fields are static, so they are shared by every instance of this activity and
     * outlive a single instance.
     */
    private static String mode_stockage = "";
    JSONObject DataTpl = null;
    private static JSONObject ResultFile = new JSONObject();
    /**
     * Last record of the table, filled by TestMode only when neither a record nor a temporary
     * object exists.
     */
    JSONObject ResultFilePrev = null;
    private static JSONArray SelectFieldForm = new JSONArray();

    Context mContext;
    Activity mAct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mAct = this;
        // TextLoading must be found here because manage_loading and BigCalcul use it on every
        // resume.
        setContentView(R.layout.generic_form_create);
        mscrollView = (ScrollView) findViewById(R.id.scrollView);
        TextLoading = (TextView) findViewById(R.id.TextLoading);
    }


    /**
     * Decides whether the form edits an existing record or a temporary JSON object, sets
     * ResultFile to match, and publishes the outcome through preferences. The update flag only
     * matters when a stored record with an "id" is found and no temporary object exists: false
     * copies the record into ResultFile, while true keeps the object read from preferences.
     * Returns ExistInSqlite, which is true exactly when a lookup returned a non-null object.
     */
    public Boolean TestMode(Boolean update) {
        Log.d(TAG, "TestMode start");
        ExistInSqlite = false;
        // on vérifie si l'item existe en sqlite ou pas
        Log.d(TAG, "EST CE EN SQLITE ?");

        JSONObject data_search = null;
        // With no selected id, a lookup happens only if the template supplies "request_raw";
        // otherwise data_search stays null and the JSON path below is taken.
        if (get_id_item.equals("")) {
            Log.e(TAG, "id_item est vide ");
            String request_raw = mymodel_json.StrIsInObj(DataTpl, "request_raw");
            Log.d(TAG, "request_raw : " + request_raw);
            if (!request_raw.equals("")) {
                data_search = mymodel_sqlite.get_tbl_sqlite_raw(mAct, request_raw);
            }
        }

        // With an id, the template's raw request takes priority; the lookup by "id" in the
        // template table is only the fallback.
        if (!get_id_item.equals("")) {
            Log.e(TAG, "get_id_item est : " + get_id_item);
            String request_raw = mymodel_json.StrIsInObj(DataTpl, "request_raw");
            Log.d(TAG, "request_raw : " + request_raw);
            if (!request_raw.equals("")) {
                data_search = mymodel_sqlite.get_tbl_sqlite_raw(mAct, request_raw);
            } else {
                data_search = mymodel_sqlite.get_tbl_sqlite(mAct, tpl_table_name, "id", get_id_item, "", "");
            }
        } else {
            Log.e(TAG, "ATTENTION PAS DE VALEUR POUR ID DONC PAS DE TEST !");
        }

        if (data_search != null) {
            // A temporary object saved under "ObjectTmp" plus the table name takes precedence over
            // the stored record whenever it holds an "id".
            ResultFile = mymodel_pref.get_my_value_object_preference(mAct, "ObjectTmp" + tpl_table_name);

            if (!ResultFile.has("id")) {
                Log.d(TAG, "aucune version existe TMP en ce moment " + ResultFile);
                mode_stockage = "sqlite";

                if (data_search.has("id")) {
                    Log.d(TAG, "ResultFile est déjà initialisé " + data_search.toString() + " donc initialise pas, je déclare être en mode EDIT");
                    // In this branch mode_edit_value becomes true, while in the branch without an
                    // "id" it keeps whatever value an earlier call left.
                    if (!update) {
                        Log.d(TAG, "je suis en mode initialisation");
                        ResultFile = data_search;
                    } else {
                        Log.d(TAG, "je suis en mode mise à jour");
                    }
                    mode_edit_value = true;
                    ExistInSqlite = true;
                } else {
                    Log.d(TAG, "ResultFile est pas encore initialisé donc initialise");
                    ResultFile = data_search;
                    ExistInSqlite = true;
                }
            } else {
                // Here ResultFile stays the temporary object and mode_stockage is not changed by
                // this call.
                Log.d(TAG, "une version TMP existe en ce moment " + ResultFile);
                ExistInSqlite = true;
            }
        } else {
            // No record was found, so the form works in "json" mode on either a saved temporary
            // object or, if none exists, the current ResultFile.
            Log.d(TAG, "ITEM EXISTE PAS EN SQLITE");
            mode_edit_value = false;
            mode_stockage = "json";

            String ObjectTmpStr = mymodel_pref.get_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name);
            Log.d(TAG, "RESULTFILE STR : " + ObjectTmpStr);

            // The string form is checked first so that an empty preference does not get read as an
            // object.
            if (!ObjectTmpStr.equals("")) {
                ResultFile = mymodel_pref.get_my_value_object_preference(mAct, "ObjectTmp" + tpl_table_name);
                Log.d(TAG, "RESULTFILE OBJ : " + ResultFile);

                // A null object from preferences is replaced by an empty one, so later reads such
                // as "nom" still receive an object.
                if (ResultFile == null) {
                    Log.d(TAG, "RESULTFILESTR EST NULL");
                    ResultFile = new JSONObject();
                } else {
                    Log.d(TAG, "RESULTFILE EST PAS NULL");

                }


            } else {

                // Only ResultFilePrev is filled here; ResultFile keeps its prior content, such as
                // the empty object set in onResume.
                ResultFilePrev = GenericFormFct.call_last_record(mAct, tpl_table_name);

                Log.d(TAG, "résultat dernier chassis connu : " + ResultFilePrev);
                Log.d(TAG, "suppression des valeurs non utiles ... ");
                Log.d(TAG, "dernier objet enregistré en sqlite est : " + ResultFile);
            }
        }

        // Other screens read these preferences: "edit" or "new", whether a record exists, and
        // "sqlite" or "json".
        if (mode_edit_value == true) {
            mymodel_pref.put_my_value_string_preference(mContext, "pref_mode_edit_value", "edit");
        } else {
            mymodel_pref.put_my_value_string_preference(mContext, "pref_mode_edit_value", "new");
        }

        mymodel_pref.put_my_value_boolean_preference(mContext, "ExistInSqlite", ExistInSqlite);
        mymodel_pref.put_my_value_string_preference(mContext, "mode_stockage", mode_stockage);

        // mettre nom de session dans même preference
        String title_activity = mymodel_json.StrIsInObj(ResultFile, "nom");
        // The session title is the "nom" field of whichever object ResultFile now holds.
        Log.d(TAG, "title_activity ResultFile : " + ResultFile);
        Log.d(TAG, "title_activity : " + title_activity);
        mymodel_pref.put_my_value_string_preference(mContext, "pref_title_session", title_activity);
        return ExistInSqlite;
    }

    /**
     * Removes the current views and then recreates the two named containers that the widget loader
     * fills; the order matters because the creation must come after the removal.
     */
    public void init_layout(){
        mymodel_tpl.destruct_view(mAct);
        mymodel_tpl.create_linearlayout(mAct, "linearlayoutParent");
        mymodel_tpl.create_linearlayout(mAct, "zone_button_middle");
    }

    /**
     * Every return to this screen rebuilds it fully from the template, so the settings read here
     * always match the current "id_page" preference.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "START WEBVIEW  ACTIVITY");

        mContext = this;
        mAct = this;

        // set block_update_on_pause to false
        block_update_on_pause = false;
        InitView = true;

        // Clears the modal id so a modal from an earlier screen is not treated as open.
        mymodel_pref.put_my_value_string_preference(mAct, "id_modal", "");

        init_layout();
        manage_loading();
        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
        Log.d(TAG, "get_id_page : " + get_id_page);

        // The receiver is registered on each resume and removed in onPause.
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);

        // Starts empty so that an object from an earlier page in the shared static field cannot
        // leak into this one.
        ResultFile = new JSONObject();
        Log.d(TAG, "x2 ResultFile AVANT mymodelform : " + ResultFile.toString());

        // This DataTpl is later replaced in BigCalcul by the "tpl" part of the widget tree.
        DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);

        // si besoin de mettre un background différent ...
        mymodel_tpl.setup_background(DataTpl, mAct);

        // The table name must be known before the selected id is read, because the id's preference
        // key is built from it.
        tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");
        tpl_table_name_file = tpl_table_name + "_file";
        tpl_id_next_page = mymodel_json.StrIsInObj(DataTpl, "id_next_page");
        SelectFieldForm = mymodel_json.ArrayIsInObj(DataTpl, "select_field");
        tpl_clear_on_back = mymodel_json.StrIsInObj(DataTpl, "clear_on_back");
        tpl_forget_me = mymodel_json.StrIsInObj(DataTpl, "forget_me");
        tpl_back_popup = mymodel_json.StrIsInObj(DataTpl, "back_popup");
        tpl_remove_id_tpl_on_back = mymodel_json.StrIsInObj(DataTpl, "remove_id_tpl_on_back");
        tpl_check_value = mymodel_json.StrIsInObj(DataTpl, "check_value");

        Log.d(TAG, "tpl_remove_id_tpl_on_back : " + tpl_remove_id_tpl_on_back);
        Log.d(TAG, "tpl_check_value : " + tpl_check_value);

        // Publishes the table name for code that runs outside this activity.
        mymodel_pref.put_my_value_string_preference(mContext, "tpl_table_name", tpl_table_name);

        Log.v(TAG, "genform on resume tpl_id_next_page : " + tpl_id_next_page);

        Log.v(TAG, "tpl_clear_on_back : " + tpl_clear_on_back);
        Log.v(TAG, "tpl_back_popup : " + tpl_back_popup);
        Log.d(TAG, "tpl_forget_me : " + tpl_forget_me);

        String pref_key_name = "id_selected_" + tpl_table_name;
        Log.v(TAG, "x1 - pref_key_name : " + pref_key_name);

        // récupère id d'un item si existe
        get_id_item = mymodel_pref.get_my_value_string_preference(mContext, pref_key_name);
        // For table "client" the key is "id_selected_client", the same key that the receiver and
        // BackDirective write or remove.
        Log.i(TAG, "x1 - get_id_item : " + get_id_item);
        Log.v(TAG, "x1 - id item clé spéciale tpl " + pref_key_name + " : " + get_id_item);
        // Runs last, after get_id_item and the template fields are set, because the background
        // task relies on both.
        ConstructFormHere();
    }


    /**
     * Any language other than "fr" gets the English loading text.
     */
    public void manage_loading() {
        get_lg_user = mymodel_locale.get_lg_user(mAct);
        if (get_lg_user.equals("fr")) {
            TextLoading.setText("Chargement en cours ...");
        } else {
            TextLoading.setText("Loading ...");
        }
    }


    /**
     * Hides the keyboard and starts a new BigCalcul; each call starts its own task, so repeated
     * buttons can run several builds.
     */
    public void ConstructFormHere(){
        Log.v(TAG, "ConstructFormHere START");
        mymodel_hardware.keyboardHideGen(mAct);
        final  BigCalcul BigCalculTask = new BigCalcul();
        BigCalculTask.execute();

    }


    /**
     * Dispatches button actions by "function_name". The names are compared one by one with no
     * else, but each name matches at most one block. The id change and the toast are applied
     * first, for any name, so the matched action sees the new id.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent myIntent) {
            mymodel_hardware.ScreenOn(mAct);
            // récupère extra et réalise une action
            Bundle bundle_info = myIntent.getExtras();
            // Intents without extras are ignored apart from turning the screen on.
            String function_name_btn;
            if (bundle_info != null) {

                // The button description arrives as a JSON string under "button_object_str".
                JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", bundle_info);
                Log.i(TAG, "RECEPTION OK button_object : " + button_object);

                function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");
                String change_get_id_item = mymodel_json.StrIsInObj(button_object, "change_get_id_item");
                String btn_clear_pref = mymodel_json.StrIsInObj(button_object, "clear_pref");
                String btn_clear_pref_array = mymodel_json.StrIsInObj(button_object, "clear_pref_array");

                if (!function_name_btn.equals("")) {
                    Log.v(TAG, "function_name_btn => " + function_name_btn);
                }

                if(!change_get_id_item.equals("")){
                    Log.v(TAG, "change_get_id_item => " + change_get_id_item);
                }

                if(!btn_clear_pref.equals("")){
                    Log.v(TAG, "btn_clear_pref => " + btn_clear_pref);
                }

                // The new id is written under "id_selected_" + table name, the key that onResume
                // reads.
                if(!change_get_id_item.equals("")){
                    // ResultFile is reloaded from the table at once, so a following ChangeForm
                    // works on the newly chosen record.
                    get_id_item = change_get_id_item;
                    mymodel_pref.put_my_value_string_preference(mContext, "id_selected_" + tpl_table_name, get_id_item);
                    Log.v(TAG, "DETECTE NOUVEAU change_get_id_item => " + get_id_item);
                    ResultFile = mymodel_sqlite.get_tbl_sqlite(mAct, tpl_table_name, "id", get_id_item, "", "");
                    Log.v(TAG, "ResultFile est maintenant => " + ResultFile);
                }

                // A toast is shown for any button that carries "text_for_toast", whatever its
                // function.
                String text_for_toast = mymodel_json.StrIsInObj(button_object, "text_for_toast");
                if (!text_for_toast.equals("")) {
                    mymodel_toast.make_toast(mAct, text_for_toast);
                }



                // Recomputes the mode and then rebuilds; the background task calls TestMode(false)
                // again before drawing.
                if (function_name_btn.equals("ChangeForm")) {
                    Log.i(TAG, "Active ChangeForm");

                    TestMode(false);
                    ConstructFormHere();
                    mymodel_tpl.TplLoad(mAct, get_id_page, null);
                }

                // Rebuilds the form without calling TestMode first; the background task still runs
                // it.
                if (function_name_btn.equals("CalcForm")) {
                    Log.i(TAG, "Active CalcForm");
                    ConstructFormHere();
                }



                if (function_name_btn.equals("share")) {
                    Log.i(TAG, "Active share");
                    mymodel_share.mymodel_share(mAct, button_object);

                }

                if (function_name_btn.equals("take_screenshot")) {
                    mymodel_screenshot.take_screenshot(mAct);
                }

                if (function_name_btn.equals("play_movie")) {
                    Log.i(TAG, "Active play_movie ...");
                    Log.i(TAG, "button_object : " + button_object);
                    // The whole button object is stored as text for the movie page to read before
                    // moving there.
                    mymodel_pref.put_my_value_string_preference(mContext, "object_selected_movie", button_object+"");
                    mymodel_tpl.data_tpl_to_intent_id(mAct, "movieplayer");
                }

                // The address comes from the "_id_page" field, and an empty one only logs an
                // error.
                if (function_name_btn.equals("OpenNavigator")) {
                    Log.i(TAG, "Active OpenNavigator ...");
                    String mUrl = mymodel_json.StrIsInObj(button_object, "_id_page");
                    Log.i(TAG, "mUrl : " + mUrl);
                    if (!mUrl.equals("")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                        startActivity(i);
                    } else {
                        Log.e(TAG, "mUrl est vide : " + mUrl);
                    }
                }


                // Stores the button object under two preference keys, removes the current views,
                // then moves to a fixed page id.
                if (function_name_btn.equals("record_response")) {
                    Log.i(TAG, "Active record_response ...");
                    Log.i(TAG, "record_response : " + button_object);
                    mymodel_pref.put_my_value_string_preference(mContext, "object_selected_movie", button_object + "");
                    mymodel_tpl.destruct_view(mAct);


                    mymodel_pref.put_my_value_string_preference(mAct, "response_data", button_object+"");
                    mymodel_tpl.data_tpl_to_intent_id(mAct, "emxVoys9");

                } // end record_response


                if (function_name_btn.equals("BackDirective")) {
                    Log.i(TAG, "Active BackDirective btn");
                    BackDirective();
                }


                // Same return path as BackDirective but with the value 2, and without
                // BackDirective's preference changes.
                if (function_name_btn.equals("BackDirective2")) {
                    Log.i(TAG, "Active BackDirective2 retour vers menu");
                    MainApp.service.activityBack(mAct, 2);
                }

                if (function_name_btn.equals("BackDirectivePopup")) {
                    BackDirective();
                }

                // Removes the preference named by GenericFormFct.pref_key_name before rebuilding,
                // so the rebuild does not use that stored value.
                if (function_name_btn.equals("refresh_view")) {
                    Log.i(TAG, "Active refresh_view");
                    mymodel_pref.remove_my_value_string_preference(mContext, GenericFormFct.pref_key_name);
                    init_layout();
                    ConstructFormHere();
                }

                if (function_name_btn.equals("GoogleConnect")) {
                    Log.i(TAG, "Active GoogleConnect");
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                    GoogleSignIn.getClient(mAct, gso);
                }

                if (function_name_btn.equals("logout")) {
                    Log.i(TAG, "start logout");
                    mymodel_login.logout(mAct);
                }

                // Starts a new item by clearing the selected id and the temporary object. Unless
                // the template's raw request finds a record, TestMode then falls back to "json"
                // mode with the last record in ResultFilePrev.
                if (function_name_btn.equals("NewItemDirective")) {
                    Log.i(TAG, "Active NewItemDirective");
                    get_id_item = "";
                    mymodel_pref.put_my_value_string_preference(mContext, "id_selected_" + tpl_table_name, get_id_item);
                    mymodel_pref.remove_my_value_string_preference(mContext, "ObjectTmp" + tpl_table_name);
                    TestMode(false);
                    ConstructFormHere();
                    mymodel_tpl.TplLoad(mAct, get_id_page, null);
                }


                if(function_name_btn.equals("http_ion_return")){
                    Log.i(TAG, "http_ion_return START");
                    if(button_object != null){
                        String do_error = mymodel_json.StrIsInObj(button_object, "error");
                        // Navigates only when the "error" field is the string "false"; any other
                        // value leaves the screen as it is.
                        if (do_error.equals("false")) {
                            mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                        }
                    }else{
                        Log.e(TAG, "button_object est NULL ! ");
                    }


                }

                // A "_id_modale" on the current record opens that modal; without one, the first
                // step is selected and the button's target page opens.
                if (function_name_btn.equals("open_modale")) {
                    JSONObject data_parcours = mymodel_sqlite.get_tbl_sqlite(mAct, tpl_table_name, "id", get_id_item, "", "");
                    Log.i(TAG, "data_parcours : " + data_parcours);

                    String id_modale = mymodel_json.StrIsInObj(data_parcours, "_id_modale");
                    Log.i(TAG, "open_modale start");
                    Log.i(TAG, "id_modale : " + id_modale);
                    if (!id_modale.equals("")) {
                        JSONObject result_data = new JSONObject();
                        mymodel_json.PutStrInObj(result_data, "id_modale", id_modale);
                        mymodel_toast.start_modale_id(mAct, result_data);
                    } else {
                        enable_first_step();
                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                    }

                }

                // Removes the views, warns with an error toast when compare_two_json returns true
                // for ResultFile against the stored record, then opens the target and finishes
                // this activity so it leaves the back stack.
                if (function_name_btn.equals("GoToActivityDirective")) {

                    if(button_object != null) {

                        mymodel_tpl.destruct_view(mAct);

                        JSONObject var_orig1 = mymodel_sqlite.get_tbl_sqlite(mAct, tpl_table_name, "id", get_id_item, "", "");
                        Log.v(TAG, "ResultFile après sauvegarde x1 : " + ResultFile);
                        if (mymodel_json.compare_two_json(ResultFile, var_orig1)) {
                            Log.e(TAG, "difference observee ");
                            Toasty.error(mContext, "Attention chassis non sauvegardé", Toast.LENGTH_SHORT, true).show();
                        } else {
                            Log.e(TAG, "pas difference observee ");
                        }

                        // Must come before navigation so the first step's id is stored before the
                        // next page reads it.
                        enable_first_step();
                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                        mAct.finish();
                    }else{
                        Log.e(TAG, "button_object est NULL ! ");
                    }
                }

                // Removes the preference keys listed in "clear_pref_array", then navigates through
                // the history service.
                if (function_name_btn.equals("GoToActivityDirectiveWithBack")) {

                    Log.i(TAG, "GoToActivityDirectiveWithBack START ");
                    mymodel_pref.remove_array_pref(mAct, btn_clear_pref_array);
                    block_update_on_pause = true;
                    AppService.HistoryReadAndFindPage(mAct, button_object);
                }


                // Moves the quiz on by one step. If calc_score reports "finish" as "true" it opens
                // a fixed result page and returns, so history navigation is skipped. Otherwise the
                // selected step becomes the step whose "pos" is one higher within the same parent.
                if (function_name_btn.equals("GoToActivityDirectiveWithBackNextStep")) {

                    Log.i(TAG, "GoToActivityDirectiveWithBackNextStep START " + button_object);
                    mymodel_pref.remove_array_pref(mAct, btn_clear_pref_array);
                    block_update_on_pause = true;

                    String id_parcours_pomme = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_parcours_pomme");
                    JSONObject TplWidget = mymodel_tree.LoadTplWidget(mAct, get_id_page);
                    JSONArray DataWidget = mymodel_json.ArrayIsInObj(TplWidget, "widget");

                    JSONObject result_file = new JSONObject();
                    JSONObject param_quizz = new JSONObject();
                    mymodel_json.PutStrInObj(param_quizz, "padding_zone", "10,10,10,10");
                    mymodel_json.PutStrInObj(param_quizz, "table_name_parent", "parcours_pomme");
                    mymodel_json.PutStrInObj(param_quizz, "table_name_question", "parcours_pomme_etape");
                    mymodel_json.PutStrInObj(param_quizz, "table_name_response", "reponse_pomme");
                    mymodel_json.PutStrInObj(param_quizz, "table_name_response_user", "response_store");
                    mymodel_json.PutStrInObj(param_quizz, "key_parent", "_id_parcours_pomme");
                    mymodel_json.PutStrInObj(param_quizz, "key_pref", "response_data");
                    mymodel_json.PutStrInObj(param_quizz, "text_id_style", "bP5R2g64");

                    result_file = mymodel_questionnaire.calc_score(mAct, param_quizz, id_parcours_pomme);

                    String finish = mymodel_json.StrIsInObj(result_file, "finish");
                    Log.e(TAG, "finish quizz ? : " + finish);

                    // The string must be exactly "true"; any other value continues to the next
                    // step.
                    if (finish.equals("true")) {
                        Log.i(TAG, "va vers page resultat du jeux ");
                        mymodel_tpl.data_tpl_to_intent_id(mAct, "QGcpQKTy");
                        return;
                    }

                    String key_pref = "id_selected_" + "parcours_pomme_etape";

                    String id_selected = mymodel_pref.get_my_value_string_preference(mAct,key_pref);
                    Log.e(TAG, "key_pref : " + key_pref);
                    Log.e(TAG, "id_selected : " + id_selected);

                    // The current step is the one stored under "id_selected_parcours_pomme_etape".
                    JSONObject DataCurrent = mymodel_sqlite.get_tbl_sqlite(mAct,"parcours_pomme_etape", "id", id_selected, "", "");
                    Log.e(TAG, "DataCurrent : " + DataCurrent);

                    String id_parcours = mymodel_json.StrIsInObj(DataCurrent,"_id_parcours_pomme");
                    int current_pos = mymodel_json.IntIsInObj(DataCurrent,"pos");
                    Log.e(TAG, "current_pos : " + current_pos);

                    // For example a current step at pos 3 gives next_pos 4, and DataNext is
                    // searched with "pos|_id_parcours_pomme" and "4|" plus the parent id.
                    int next_pos = current_pos + 1;
                    Log.e(TAG, "next_pos : " + next_pos);

                    // Column names and values are given as lists joined by "|" in the same order.
                    JSONObject DataNext = mymodel_sqlite.get_tbl_sqlite(mAct,"parcours_pomme_etape", "pos|_id_parcours_pomme", next_pos + "|" + id_parcours, "", "");
                    Log.e(TAG, "DataNext : " + DataNext);

                    // On the last step no row is found, so the stored step id stays as it was, yet
                    // the history navigation below still runs.
                    if(DataNext == null){
                        Log.e(TAG, "DataNext existe pas");

                    }else{
                        Log.e(TAG, "DataNext existe :) ");
                        String id_next = mymodel_json.StrIsInObj(DataNext,"id");
                        Log.e(TAG, "id_next : " + id_next + " :) ");
                        mymodel_pref.put_my_value_string_preference(mAct, key_pref, id_next);
                    }

                    AppService.HistoryReadAndFindPage(mAct, button_object);

                }
            }
        }
    };


    /**
     * Rebuilds the form off the UI thread, showing the loading text while it runs. The data work
     * happens in doInBackground, and all view changes are posted to the UI thread.
     */
    private class BigCalcul extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TextLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * TestMode runs first so that ResultFile and the mode preferences are set before the photo
         * count and the widgets read them.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            Log.v(TAG, "xDRFG doInBackground start");
            // TestMode
            TestMode(false);

            JSONObject Tree = mymodel_tree.LoadTplWidget(mAct, get_id_page);
            // DataTpl now holds the "tpl" object from the widget tree instead of the template
            // loaded in onResume.
            DataTpl = mymodel_json.ObjIsInObj(Tree, "tpl");
            JSONArray DataWidget = mymodel_json.ArrayIsInObj(Tree, "widget");

            Log.v(TAG, "xDRFG DataTpl : " + DataTpl);
            Log.v(TAG, "xDRFG DataWidget : " + DataWidget);

            int widget_len = mymodel_json.LengthJSonArray(DataWidget);
            Log.v(TAG, "xDRFG nombre widget : " + widget_len);

            SelectFieldForm = mymodel_json.ArrayIsInObj(DataTpl, "select_field");

            // update number of photo
            int pref_nb_photo = mymodel_photo.CountPhotoFct(mContext, ResultFile, tpl_table_name_file, get_id_item);
            // The photo count for ResultFile and get_id_item is stored as a string preference for
            // the widgets to read.
            mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo", "" + pref_nb_photo);
            // Views may only be changed on the UI thread, so clearing and loading the widgets is
            // posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // la zone de cet écran : mymodel_form garde la vue de la dernière modale qui a construit un formulaire
                    LinearLayout layout_parent = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
                    JSONObject data_load_widget = new JSONObject();
                    mymodel_json.PutStrInObj(data_load_widget, "_id_page", get_id_page);
                    mymodel_json.PutStrInObj(data_load_widget, "id_select", "");
                    // Old widgets are removed first so that a rebuild does not add a second copy
                    // of the form.
                    layout_parent.removeAllViews();
                    mymodel_widget.load_widget(mAct, data_load_widget, layout_parent, 0);
                    mymodel_tpl.TplLoad(mAct, get_id_page, null);
                }
            });
            return null;
        }

        /**
         * Runs on the UI thread once the background work is done, ending the InitView period and
         * hiding the loading text.
         */
        @Override
        protected void onPostExecute(Void result) {
            InitView = false;
            TextLoading.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 0 is reported as not handled and not passed to the parent.
        if (keyCode == 0) {
            return false;
        }
        Log.v(TAG, "keyCode reçu : " + keyCode);
        // The back key is consumed here and always goes through BackDirective.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Log.v(TAG, "IS backbutton ");
            BackDirective();
            return true;
        } else {
            Log.v(TAG, "IS NOT backbutton");
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onBackPressed() {
        BackDirective();
    }

    /**
     * Shared back path for the back key, the back button and the back actions. It removes the
     * selected id only when the template's "remove_id_tpl_on_back" is "true", and sets
     * block_update_on_pause before leaving.
     */
    public void BackDirective() {
        Log.v(TAG, "BackDirective  " + tpl_table_name);
        Log.d(TAG, "tpl_back_popup : " + tpl_back_popup);

        // SUPPRESSION ID EN COURS
        if (tpl_remove_id_tpl_on_back.equals("true")) {
            Log.v(TAG, "tpl_remove_id_tpl_on_back activé donc suppression id en cours");
            mymodel_pref.remove_my_value_string_preference(mContext, "id_selected_" + tpl_table_name);
        }

        block_update_on_pause = true;

        Log.v(TAG, "tpl_clear_on_back est activé donc je supprime l'objet");
        // The temporary object is removed on every back, whatever "clear_on_back" holds.
        mymodel_pref.remove_my_value_string_preference(mContext, "ObjectTmp" + tpl_table_name);



        Log.v(TAG, "BackDirective  " + tpl_table_name);
        // The preference changes above must come first, because the previous screen reads them
        // when it resumes.
        MainApp.service.activityBack(mAct, 1);
    }



    /**
     * Only for the "parcours_pomme" table: looks up that parcours' steps ordered by ascending
     * "pos" and stores the returned step's id as the selected step.
     */
    private void enable_first_step() {
        if (tpl_table_name.equals("parcours_pomme")) {

            JSONObject data_etape = mymodel_sqlite.get_tbl_sqlite(mAct, "parcours_pomme_etape", "_id_parcours_pomme", get_id_item, "pos", "asc");
            Log.e(TAG, "data_etape : " + data_etape);

            String id_etape = mymodel_json.StrIsInObj(data_etape, "id");
            Log.e(TAG, "id_etape : " + id_etape);

            mymodel_pref.put_id_in_pref(mAct, "parcours_pomme_etape", id_etape);

        }
    } // end enable_first_step


    /**
     * Hides the keyboard and removes the receiver, so broadcasts sent while the screen is paused
     * are not handled here.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.i(TAG, "onPause");
        Log.i(TAG, "tpl_clear_on_back : " + tpl_clear_on_back);

        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);


        mymodel_hardware.keyboardHideGen(mAct);

        Log.i(TAG, "block_update_on_pause ? : " + block_update_on_pause);
        if (!block_update_on_pause) {
            if (!InitView) {
                Log.i(TAG, "InitView est à false ()");
            }

        } else {
            Log.i(TAG, "je sauvegarde pas objet quand je pars de cette activité");
        }


    } // end onPause



}
