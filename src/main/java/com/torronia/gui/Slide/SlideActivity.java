/*
 * Shows a template-driven form page and handles going back from it. onResume reads the session and
 * page ids from preferences, loads the page template, copies its options into fields and picks or
 * creates the item id. It then starts BigCalcul, which counts photos in the background and builds
 * the form views on the UI thread into the shared static ResultFile. The back key, the back button
 * and broadcasts on "generic_act" all lead into BackDirective, which either asks for confirmation
 * when the data changed or clears preferences and steps back one page. onPause unregisters the
 * receiver and empties the form, so every onResume registers and rebuilds again.
 */
package com.torronia.gui.Slide;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.barcode.Scanner;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.app.AppService;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.gui.GenericForm.GenericFormFct;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_form;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_popup_yesno;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_photo;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_screenshot;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_stat;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlideActivity extends GenericActivity{

        /*
        =======================================================================
        activité générique typical
        - chargement de template
        - chargement de variable
        - création d'un tableau vide
        - chargement des données pour les contruire selon les type
        =======================================================================
        */

    Context mContext;
    /**
     * Same object as mContext; both are reassigned in onCreate and onResume and are read by
     * BigCalcul and the broadcast receiver.
     */
    Activity mAct;
    private ScrollView mscrollView;
    TextView TextLoading;
    LinearLayout zone_button_bottom;

    private final static String TAG = "GenForm";
    /**
     * Template options are kept as strings and compared with "true" exactly, so any other value,
     * including an empty one, counts as off.
     */
    private String get_lg_user = "";
    private String tpl_table_name = "";
    private String tpl_forget_me = "false";
    private String get_id_session = "";
    private String get_id_page = "";
    private String get_id_item = "";
    private String tpl_clear_on_back = "false";
    private String tpl_back_popup = "";
    private String tpl_table_name_file = "";
    private String tpl_remove_id_tpl_on_back = "";
    private String tpl_check_value = "false";
    /**
     * Set by clear_on_back and by GoToActivityDirectiveWithBack, cleared on each onResume; onPause
     * only logs it.
     */
    private boolean block_update_on_pause = false;
    private boolean mode_edit_value = false;

    /**
     * Static, so every instance of this activity shares one object; onResume replaces it before
     * each build and constructView fills it.
     */
    private static JSONObject ResultFile = new JSONObject();
    private static JSONArray SelectFieldForm = new JSONArray();

    /**
     * Static fields outlive the activity instance, so a value set here is seen by the next
     * instance too.
     */
    private static String mode_stockage = "";
    String tpl_id_next_page = "";

    Boolean ExistInSqlite = false;
    Boolean InitView = false;
    JSONObject DataTpl = null;

    LinearLayout linearlayoutParent;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mAct = this;
        setContentView(R.layout.slide_form_create);

        mscrollView = (ScrollView) findViewById(R.id.scrollView);
        TextLoading = (TextView) findViewById(R.id.TextLoading);
        zone_button_bottom = (LinearLayout) findViewById(R.id.zone_button_bottom);

        // Converts 200 dp to pixels with rounding to nearest, e.g. density 2.0 gives 400.5, which
        // truncates to 400.
        int i = (int) (200 * mContext.getResources().getDisplayMetrics().density + 0.5f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, i);

    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d(TAG, "ACTIVITE GENERIC FORM ACTIVITY");
        // Everything that depends on the page is set up here, not in onCreate, so returning to the
        // activity reloads the template and rebuilds the form.
        mContext = this;
        mAct = this;
        block_update_on_pause = false;
        InitView = true;
        mymodel_pref.put_my_value_string_preference(mAct, "id_modal", "");

        // on init la langue du user
        get_lg_user = mymodel_locale.get_lg_user(mAct);
        // Only "fr" gets the French loading text; every other language falls back to English.
        if(get_lg_user.equals("fr")){
            TextLoading.setText("Chargement en cours ...");
        }
        else{
            TextLoading.setText("Loading ...");
        }

        linearlayoutParent = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);

        get_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");


        // Records a visit for the page id read just above, so it runs on every resume, not once
        // per creation.
        mymodel_stat.insert_tracker(mAct, get_id_page);

        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", "generic_act");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 and later take an export flag. RECEIVER_NOT_EXPORTED lets only this app's
            // broadcasts reach the receiver. Older versions take a permission that only this app holds.
            mContext.registerReceiver(mMessageReceiver, new IntentFilter("generic_act"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // This registration and the one in create_broadcast below are both undone in onPause,
            // keeping the register and unregister calls paired across resume and pause.
            mContext.registerReceiver(mMessageReceiver, new IntentFilter("generic_act"), MainApp.permission_app_broadcast, null);
        }
        mymodel_broadcast.create_broadcast(mContext, "generic_act", mMessageReceiver);

        // Starts each build from an empty result, so values left by a previous page or instance do
        // not leak into this form.
        ResultFile = new JSONObject();

        Log.d(TAG, "x2 ResultFile AVANT mymodelform : " + ResultFile.toString());
        Log.d(TAG, "get_id_page : " + get_id_page);
        //==============================================

        // récup objet tpl | id_page
        DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
        //==============================================

        // table du formulaire, comme GenericFormActivity
        tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");

        //On selectionne le fichier où l'on stock les bal lié au tpl_table_name
        tpl_table_name_file = tpl_table_name + "_file";

        // id next page
        tpl_id_next_page = mymodel_json.StrIsInObj(DataTpl, "id_next_page");

        // select field
        SelectFieldForm = mymodel_json.ArrayIsInObj(DataTpl, "select_field");

        // clear on back
        tpl_clear_on_back = mymodel_json.StrIsInObj(DataTpl, "clear_on_back");

        // forget me
        tpl_forget_me = mymodel_json.StrIsInObj(DataTpl, "forget_me");

        // back popup
        tpl_back_popup = mymodel_json.StrIsInObj(DataTpl, "back_popup");

        // id tpl on back use case foyer
        tpl_remove_id_tpl_on_back = mymodel_json.StrIsInObj(DataTpl, "remove_id_tpl_on_back");

        //use case -> slide validation
        tpl_check_value = mymodel_json.StrIsInObj(DataTpl,"check_value");

        Log.d(TAG, "tpl_remove_id_tpl_on_back : " + tpl_remove_id_tpl_on_back);
        Log.d(TAG, "tpl_check_value : " + tpl_check_value);

        // put table_name
        mymodel_pref.put_my_value_string_preference(mContext, "tpl_table_name", tpl_table_name);

        Log.v(TAG, "genform on resume tpl_id_next_page : " + tpl_id_next_page);
        Log.v(TAG, "tpl_clear_on_back : " + tpl_clear_on_back);
        Log.v(TAG, "tpl_back_popup : " + tpl_back_popup);
        Log.d(TAG, "tpl_forget_me : " + tpl_forget_me);


        // The key is id_selected_ + the template's table. BackDirective removes this same key when
        // remove_id_tpl_on_back is "true".
        String pref_key_name = "id_selected_" + tpl_table_name;
        Log.v(TAG, "x1 -  pref_key_name : " + pref_key_name);
        get_id_item = mymodel_pref.get_my_value_string_preference(mContext, pref_key_name);
        Log.i(TAG, "x1 - get_id_item : " + get_id_item);
        Log.v(TAG, "x1 - id item clé spéciale tpl " + pref_key_name + " : " + get_id_item);

        // Check if id item exist
        // if not create id item
        if (get_id_item.equals("")) {
            // A new item gets a fresh id that is saved at once, so later resumes reuse it until
            // BackDirective removes the key.
            get_id_item = mymodel_string.gen_uuid();
            Log.d(TAG, "ID vide donc création objet avec id : " + get_id_item);
            mymodel_pref.put_my_value_string_preference(mContext, pref_key_name, get_id_item);
        }

        // Runs last because the build needs get_id_item, tpl_table_name_file and the cleared
        // ResultFile set above.
        ConstructFormHere();

    }

    /**
     * Also called by the refresh_view broadcast, which rebuilds without passing through onResume,
     * so template options and ResultFile are not reset then.
     */
    public void ConstructFormHere(){
        Log.v(TAG, "ConstructFormHere START");

        mymodel_hardware.keyboardHideGen(mAct);

        new BigCalcul().execute();

    }



    /**
     * Does the slow work off the UI thread while the loading text stays visible; its fields are
     * read from the activity, so it has to start after onResume has set them.
     */
    private class BigCalcul extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the loading text can be shown here before the
            // background work starts.
            TextLoading.setVisibility(View.VISIBLE);


        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Reloads the template and select fields even though onResume already read them; the
            // form is built from this fresh copy.
            DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
            SelectFieldForm = mymodel_json.ArrayIsInObj(DataTpl, "select_field");


            //============================================== action sur nombre de photo
            // nécéssite ResultFile / get_id_item /
            int pref_nb_photo = mymodel_photo.CountPhotoFct(mContext, ResultFile, tpl_table_name_file, get_id_item);
            // Preferences hold strings here, so the count is stored as text, e.g. 3 photos become
            // "3".
            mymodel_pref.put_my_value_string_preference(mAct,"pref_nb_photo",""+pref_nb_photo);

            // View objects may only be touched on the UI thread, so the form build is posted there
            // instead of running in doInBackground.
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    mymodel_form.constructView(get_id_item, DataTpl, mAct, ResultFile, mode_edit_value, SelectFieldForm, null);

                    //=========================================== spécial no chassis: ResultFile is filled by the form build
                    String no_chassis = mymodel_json.StrIsInObj(ResultFile,"nochassis");
                    Log.d(TAG, "no_chassis dans getform : " + no_chassis);
                    mymodel_pref.put_my_value_string_preference(mContext,"pref_no_chassis",no_chassis);
                    // Template loading runs after constructView in the same runnable, so it sees
                    // the views just built.
                    mymodel_tpl.TplLoad(mAct, get_id_page, null);
                }
            });


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clearing InitView marks the first build as done; onResume sets it again before the
            // next one.
            InitView = false;
            TextLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // No need to handle an event without key codes
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN)
            return false;

        Log.v(TAG,"keyCode reçu : "+keyCode);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v(TAG,"IS backbutton ");
            // Returning true consumes the back key, so the system does not also finish the
            // activity.
            BackDirective();
            return true;
        }

        else{
            Log.v(TAG,"IS NOT backbutton");
        };


        if (keyCode != KeyEvent.KEYCODE_BACK)
        {
            // touches de scan selon le terminal
            boolean D2550 = '\u00dc' == keyCode;
            boolean K5100 =  '\u00dd' == keyCode;
            boolean K5100bis =  '\u00d4' == keyCode;
            boolean D1350 =  '\u00d3' == keyCode;

            if (
                K5100 |
                D2550 |
                K5100bis |
                D1350
            ) {
                // The event still goes on to super.onKeyDown below, so the default handling also
                // runs after the read.
                Scanner.Read();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Routes the system back action through the same logic as the back key and the back
        // buttons.
        BackDirective();
    }




    public void BackDirective(){
        Log.v(TAG, "BackDirective" + "  " + tpl_table_name);
        Log.d(TAG, "tpl_back_popup : " + tpl_back_popup);
        // With back_popup on, the screen compares the current data with a saved copy before
        // leaving; with it off, it leaves at once after clearing preferences.
        if(tpl_back_popup.equals("true")) {
            JSONObject ResultFile_beforeTest = mymodel_pref.get_my_value_object_preference(mAct, "ObjectTmp" + tpl_table_name);
            Log.d(TAG, "ResultFile_beforeTest : " + ResultFile_beforeTest);
            // A saved object counts as the baseline only if it has an "id"; otherwise the current
            // ResultFile becomes its own baseline.
            if(ResultFile_beforeTest.has("id")){
                Log.d(TAG, "ResultFile_beforeTest est ResultFile_beforeTest : " + ResultFile_beforeTest);
            }
            else{
                ResultFile_beforeTest = ResultFile;
                Log.d(TAG, "ResultFile_beforeTest est ResultFile : " + ResultFile_beforeTest);
            }

            // Save tempo object OK
            mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmpbefore" + tpl_table_name, ResultFile_beforeTest.toString());
            Log.d(TAG, "sauvegarde état en cours ...");

            JSONObject ResultFile_before2 = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mAct, "ObjectTmpbefore" + tpl_table_name));
            Log.d(TAG, "ResultFile_before2XO : " + ResultFile_before2);

            // The code treats a true result as a difference and asks for confirmation in that
            // case.
            boolean compare = mymodel_json.compare_two_json(ResultFile_before2, ResultFile);

            //============================================== si l'objet n'est pas trouvé dans sqlite
            // cela veut dire que je suis dans un mode ajout, donc on considère qu'il y a une différence
            String get_id = mymodel_json.StrIsInObj(ResultFile, "id");
            // With an id whose row is not in the table, the item is new, so a difference is
            // assumed; an empty id skips this lookup.
            if (!get_id.equals("")) {
                JSONObject a = mymodel_sqlite.get_tbl_sqlite(mContext, tpl_table_name, "id",get_id, "", "");
                if (a == null) {
                    compare = true;
                }
            }


            if (compare) {
                Log.e(TAG, "difference observée ");
                // s'il y a une modification alors je demande confirmation
                gui_popup_yesno.gui_popup_yesno(mAct, null, "0qR6Ueoz", null);
            } else {
                // si aucune modification alors je continue
                GenericFormFct.BackDirectivePopup(mAct);
            }
        }
        else {
            // simple back -> pour supprimer le mode update value
            mymodel_pref.put_my_value_string_preference(mContext, "pref_mode_edit_value","");

            if (tpl_remove_id_tpl_on_back.equals("true")) {
                Log.v(TAG, "tpl_remove_id_tpl_on_back activé donc suppression id en cours");
                // Removing the id key makes the next visit to this table generate a new uuid in
                // onResume.
                mymodel_pref.remove_my_value_string_preference(mContext, "id_selected_"+tpl_table_name);
            }


            if (tpl_clear_on_back.equals("true")) {
                // Setting the block flag before leaving marks that the temporary object was
                // dropped on purpose.
                block_update_on_pause = true;
                Log.v(TAG, "tpl_clear_on_back est activé donc je supprime l'objet");
                mymodel_pref.remove_my_value_string_preference(mContext, "ObjectTmp" + tpl_table_name);
            }

            int page_back = 1;

            Log.v(TAG, "BackDirective" + "  " + tpl_table_name);
            // Goes back exactly one page; BackDirective2 in the receiver goes back two.
            MainApp.service.activityBack(mAct, page_back);
        }
    }


    @Override
    public void onPause(){
        super.onPause();
        Log.i(TAG, "onPause");
        Log.i(TAG, "tpl_clear_on_back : " + tpl_clear_on_back);
        // Undoes the receiver registration from onResume; without this, each new resume would add
        // another registration.
        unregisterReceiver(mMessageReceiver);
        mymodel_broadcast.remove_broadcast(this, "generic_act", mMessageReceiver);
        mymodel_hardware.keyboardHideGen(mAct);

        Log.i(TAG, "block_update_on_pause ? : " + block_update_on_pause);
        if(linearlayoutParent != null) {
            Log.v(TAG, "SOLUTION 2 start construct view OK");
            // Removes the built form so the next onResume rebuild starts from an empty parent
            // layout.
            linearlayoutParent.removeAllViews();
        }
        else{
            Log.e(TAG, "impossible de trouver linearlayoutParent ");
        }
    }

    /**
     * Handles button actions sent on "generic_act"; an intent without extras does nothing except
     * turn the screen on.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mymodel_hardware.ScreenOn(mAct);

            Bundle extras = intent.getExtras();
            if(extras != null) {
                // The button description arrives as JSON text under "button_object_str"; each
                // action reads its fields from it.
                JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", extras);
                // définition champ btn


                String function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");
                String change_get_id_item = mymodel_json.StrIsInObj(button_object, "change_get_id_item");
                String btn_clear_pref = mymodel_json.StrIsInObj(button_object, "clear_pref");
                String btn_clear_pref_array = mymodel_json.StrIsInObj(button_object, "clear_pref_array");

                if (!function_name_btn.equals("")) {
                    Log.v(TAG, "function_name_btn => " + function_name_btn);
                }
                if (!change_get_id_item.equals("")) {
                    Log.v(TAG, "change_get_id_item => " + change_get_id_item);
                }
                if (!btn_clear_pref.equals("")) {
                    Log.v(TAG, "btn_clear_pref => " + btn_clear_pref);
                }

                //============================================== screenshot
                if (function_name_btn.equals("take_screenshot")) {
                    mymodel_screenshot.take_screenshot(mAct);
                }

                // start action

                if (function_name_btn.equals("BackDirective") ) {
                    Log.i(TAG,"Active BackDirective btn");
                    BackDirective();
                }

                if (function_name_btn.equals("BackDirective2") ) {
                    Log.i(TAG,"Active BackDirective2 retour vers menu");
                    MainApp.service.activityBack(mAct, 2);
                }

                // Does the same as BackDirective: the popup-or-back choice is made inside
                // BackDirective.
                if (function_name_btn.equals("BackDirectivePopup") ) {
                    BackDirective();
                }
                if (function_name_btn.equals("refresh_view")) {
                    Log.i(TAG,"Active refresh_view");
                    // Removes the preference named by GenericFormFct before rebuilding, so the
                    // rebuild does not reuse that stored value.
                    mymodel_pref.remove_my_value_string_preference(mContext,GenericFormFct.pref_key_name);
                    ConstructFormHere();
                }

                if(function_name_btn.equals("http_ion_return")){
                    Log.i(TAG,"http_ion_return START");
                    if (button_object != null) {
                        String error = mymodel_json.StrIsInObj(button_object,"error");
                        // Only an error value of exactly "false" opens the next page; any other
                        // value does nothing.
                        if(error.equals("false")){
                            mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                        }
                    } else {
                        Log.e(TAG,"button_object est NULL ! ");
                    }

                }


                if (function_name_btn.equals("GoToActivityDirective") ) {
                    if (button_object != null) {
                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                    } else {
                        Log.e(TAG,"button_object est NULL ! ");
                    }
                }

                if (function_name_btn.equals("GoToActivityDirectiveWithBack") ) {
                    Log.i(TAG,"GoToActivityDirectiveWithBack START ");


                    // Preferences named in the button's clear_pref_array are cleared before
                    // leaving.
                    mymodel_pref.remove_array_pref(mAct, btn_clear_pref_array);

                    // en fin pour etre sur que la prochaine page ne va revenir s'il y a un onpause => block update
                    block_update_on_pause = true;
                    // The flag is set before the page lookup, so it is already on when that lookup
                    // runs and this activity pauses.
                    AppService.HistoryReadAndFindPage(mAct, button_object);
                }
            }
        }
    };



}
