/*
 * Shows a template-driven list screen. On each resume it finds the page id in the current history
 * entry and loads that page's template. It then settles the SQL request for the page, taken from a
 * per-page preference or else from the template, and starts GenericListCalc.CalcData. Broadcasts
 * received under the name "generic_act" drive the screen from there: an onPostExecute message
 * makes refresh_list read the result array from the "tmp_result" preference, bind it to a
 * GenericListAdapter and restore the scroll position, while other messages rerun the calculation,
 * delete rows, save ratings or navigate. State is shared through static fields and string
 * preferences, and the receiver is registered in onResume and removed in onPause, where the list
 * position is stored for the page and session.
 */
package com.torronia.gui.GenericList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.torronia.R;
import com.torronia.app.AppService;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_textlistener;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_history;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_login;
import com.torronia.mymodelsqlite.mymodel_perm;
import com.torronia.mymodelsqlite.mymodel_pointage;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_screenshot;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_toast;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;
import com.torronia.mymodelsqlite.mymodel_upload;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state is held in static fields, so it is shared by every instance of this screen; onResume
 * rewrites it on each entry and onPause resets the two counters.
 */
public class GenericListActivity extends GenericActivity {

	private static final String TAG = "GENList";
    /**
     * Receiver name registered in onResume and removed in onPause; it is also written to the
     * "current_broadcast_name" preference on each resume.
     */
    private String broadcast_name = "generic_act";

	Activity mAct;

	/**
	 * Current list request. onResume takes it from the per-page preference or the template, and a
	 * CalcList broadcast with a non-empty request_raw replaces it.
	 */
	public static String request_raw = "";
    private static String get_lg_user = "";
    private static String get_id_page;
    public static String get_id_session;

	/**
	 * Preference key for this page's request: "request_raw" followed by the page id, so page "p7"
	 * gives "request_rawp7".
	 */
	public static String key_pref_store = "";
	public static String tpl_table_name = "";
	/**
	 * Table name with "_file" appended, so "SESSION" gives "SESSION_file"; the forms of that table
	 * are loaded into DATAform_file.
	 */
	public static String tpl_table_name_file = "";

    private static SpinKitView loading_spinner;
    public static TextWatcher EditTextSearchListener;
	TextView TextResult;
    FrameLayout SearchInputFrame;
	public static EditText EditTextSearch;

	ListView list_layout;
	Context mContext;
	LinearLayout zone_button_top;

	public static JSONArray DATAform;
	public static JSONArray DATAform_file;

	/**
	 * Rows last read from the "tmp_result" preference by refresh_list; set to null in onPause
	 * after the top buttons are removed.
	 */
	private static JSONArray mixList = new JSONArray();

	/**
	 * Value handed to GenericListCalc. It is reset to 0 on resume, on pause and before each
	 * recompute message, and set to 1 when onPostExecute arrives.
	 */
	private static int try_network = 0;
	/**
	 * Stays 0 until the first empty result opens the add modal; after that an empty result shows a
	 * plain message. onPause puts it back to 0, so each visit can open the modal once.
	 */
	private static int ask_modale = 0;


	/**
	 * Page template loaded in onResume and reloaded on end_sync_in and on a completed
	 * refresh_view; every tpl_ field is read from it.
	 */
	private static JSONObject DataTpl = null;
    private static ImageView btn_clear;
    /**
     * Settings row read in onResume; only its progress_bar_color is used here, to tint the loading
     * spinner.
     */
    private static JSONObject param_data;

    // data for template
    public static String tpl_enable_search_engine = "";
    public static String tpl_filter_by_session = "";
    public static String tpl_btn_add_activity = "";
    public static String tpl_list_btn_edit = "";
    public static String tpl_id_toolbar_bottom = "";

    ProgressBar progressBar;
    GenericListAdapter adapter;


    /**
     * Inflates the layout and looks up the views once. All data loading is left to onResume, so it
     * runs again each time the screen comes back to the front.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = this;

		setContentView(R.layout.generic_list_main);
        loading_spinner = (SpinKitView) findViewById(R.id.loading_spinner);
		TextResult = (TextView) findViewById(R.id.TextResult);
		SearchInputFrame = (FrameLayout) findViewById(R.id.SearchInputFrame);
        btn_clear = (ImageView) findViewById(R.id.button_clear);
        list_layout = (ListView) findViewById(R.id.menu_listview);
		EditTextSearch = (EditText) findViewById(R.id.SearchInput);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		zone_button_top = (LinearLayout) findViewById(R.id.zone_button_top);

        // fermeture du clavier
        mymodel_hardware.keyboardHide(mAct, EditTextSearch);

	}

	/**
	 * Rebuilds the screen for the page at the top of the history. The order matters: the template
	 * must be loaded before the request, table name and toolbar settings are read from it, and the
	 * receiver is registered before CalcData starts.
	 */
	@Override
	public void onResume() {
        super.onResume();
        Log.d(TAG, "ON RESUME GENLIST");

        mContext = this;
        mAct = this;

        // Clearing the search box and showing the loading text removes what a previous visit left
        // on screen before the list is recomputed.
        EditTextSearch.setText("");
        TextResult.setVisibility(View.VISIBLE);
        loading_spinner.setVisibility(View.VISIBLE);
        try_network = 0;

        get_lg_user = mymodel_locale.get_lg_user(mAct);
        Log.d(TAG, " liste get_lg_user => " + get_lg_user);
        // Only the code "fr" gets the French text; any other language code gets English.
        if (get_lg_user.equals("fr")) {
            TextResult.setText("Chargement en cours ...");
        }else{
            TextResult.setText("Loading ...");
        }

        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);

        // The page id comes from the last history entry and is also saved to the "id_page"
        // preference.
        JSONObject _last_activity = AppService.get_current_history(mContext);
		get_id_page = mymodel_json.StrIsInObj(_last_activity, "id_page");
        mymodel_pref.put_my_value_string_preference(mContext, "id_page", get_id_page);
        get_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");

		// The template for this page id is the source of the table name, the request, the toolbar
		// id and the search and add settings read below.
		DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
        mymodel_perm.ask_gps(mAct, DataTpl, "generic_activity");
        mymodel_tpl.setup_background(DataTpl, mAct);
        tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");

		tpl_table_name_file = tpl_table_name + "_file";

		// la requete est stockee dans la preference
        key_pref_store = "request_raw" + get_id_page;
		// A stored request takes precedence over the template, so a query set by a CalcList button
		// is kept across leaving and re-entering the screen. BackDirective and
		// GoToActivityDirectiveWithBack remove it.
		String pref_request_raw = mymodel_pref.get_my_value_string_preference(mContext, key_pref_store);

		// With no stored request, the template's request_raw is used. It is passed through
		// replace_str_with_value and saved under key_pref_store, so later resumes take the else
		// branch.
		if (pref_request_raw.equals("")) {
            request_raw = mymodel_json.StrIsInObj(DataTpl, "request_raw");
			Log.d(TAG, "pref_request_raw vide donc prend celle du tpl => "
					+ request_raw);

			Log.d(TAG, "insere dans pref_request_raw => " + pref_request_raw);
            request_raw = mymodel_string.replace_str_with_value(mContext, request_raw, false);
			Log.d(TAG, "insere dans pref_request_raw mod. => " + request_raw);
			mymodel_pref.put_my_value_string_preference(mContext, key_pref_store, request_raw);
		} else {
			Log.d(TAG, "pref_request_raw NON vide donc prend celle de pref => "
					+ pref_request_raw);
			request_raw = pref_request_raw;
		}

		String tpl_select_field = mymodel_json.StrIsInObj(DataTpl, "select_field");
		Log.d(TAG, "LIST get_id_page => " + get_id_page);
		Log.d(TAG, "tpl_select_field => " + tpl_select_field);

		tpl_filter_by_session = mymodel_json.StrIsInObj(DataTpl, "filter_by_session");

        tpl_btn_add_activity = mymodel_json.StrIsInObj(DataTpl, "btn_add_activity");
        tpl_list_btn_edit = mymodel_json.StrIsInObj(DataTpl, "list_btn_edit");
        tpl_id_toolbar_bottom = mymodel_json.StrIsInObj(DataTpl, "id_toolbar_bottom");
        String tpl_clear_pref_array = mymodel_json.StrIsInObj(DataTpl, "clear_pref_array");
        Log.d(TAG, "tpl_clear_pref_array dans liste => " + tpl_clear_pref_array);
        // Preferences named by the template's clear_pref_array are removed on each entry to this
        // page.
        mymodel_pref.remove_array_pref(mContext, tpl_clear_pref_array);

        // If the template gives no bottom toolbar id, the bottom zone is emptied and set to GONE
        // so it takes no space.
        if (tpl_id_toolbar_bottom.equals("")) {
            LinearLayout ll = (LinearLayout) mAct.findViewById(R.id.zone_button_bottom);
            ll.removeAllViews();
            ll.setVisibility(View.GONE);
        }

		// The search box and its frame start hidden. refresh_list shows the frame when rows exist,
		// and hide_search_engine decides whether the box is shown.
		EditTextSearch.setVisibility(View.GONE);
        SearchInputFrame.setVisibility(View.INVISIBLE);
        mymodel_image.LoadGuiImageView(mAct, "btn_close", btn_clear);

		mymodel_pref.put_my_value_string_preference(mContext, "tpl_table_name", tpl_table_name);

        GenericListFct.EnableTextListener(mAct, DataTpl);
        mymodel_hardware.keyboardHide(mContext, EditTextSearch);

		// ecoute les evenements
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);

		// charge toute les formes en memoire
		if (!tpl_table_name.equals("")) {
			// The forms of the "_file" table are loaded only when a table name is set.
			tpl_table_name_file = tpl_table_name + "_file";
            DATAform_file = mymodel_sqlite.LoadForm(tpl_table_name_file, mAct);
		}

        DATAform = mymodel_sqlite.LoadForm(tpl_table_name, mAct);


		// With a table name, the list stays invisible until refresh_list fills it. The template is
		// saved as a string under "DataTpl" before CalcData starts.
		if (!tpl_table_name.equals("")) {
			list_layout.setVisibility(View.INVISIBLE);
			// serialise le tpl dans les preferences
            mymodel_pref.put_my_value_string_preference(mAct, "DataTpl", DataTpl.toString());
			GenericListCalc.CalcData(mAct, try_network);
		}

        // Reads a fixed row of param_smartphone_data; only its progress bar color is taken from
        // it.
        param_data = mymodel_json.get_tbl_json(mAct, "param_smartphone_data",
                "id", "bjGe8z6", "", "");
        int progress_bar_color = mymodel_json.ColorIsInObj(param_data, "progress_bar_color");
        loading_spinner.setColor(progress_bar_color);
        // Empties the temporary object preference for this table on each resume.
        mymodel_pref.put_my_value_string_preference(mContext, "ObjectTmp" + tpl_table_name, "");
        mymodel_pref.put_my_value_string_preference(mContext, "tpl_table_name", tpl_table_name);


        // ferme le clavier imposer par defaut
        mymodel_hardware.keyboardHideGen(mAct);

        // Entering the SESSION list deletes every row of iti_tmp_user_vector on each resume.
        if (tpl_table_name.equals("SESSION")) {
            Log.v(TAG, "delete itinerary");

            String req = "DELETE FROM iti_tmp_user_vector";
            JSONObject return_delete = mymodel_sqlite.sqlite_exec_raw(mAct, req);
            Log.v(TAG, "return_delete : " + return_delete);
        }

	}

	/**
	 * Runs on the onPostExecute broadcast. It reads the result array from the "tmp_result"
	 * preference. With at least one row it binds a new adapter and restores the saved scroll
	 * position. Otherwise it either opens the template's add page or tells the user there is no
	 * data.
	 */
	public void refresh_list() {
		Log.d(TAG, "refresh_list start");

		mixList = mymodel_json.StrToArray(mymodel_pref.get_my_value_string_preference(mContext, "tmp_result"));

		int count_mixlist = 0;
		// A null array counts as 0 rows and takes the empty branch.
		if (mixList != null) {
			count_mixlist = mymodel_json.LengthJSonArray(mixList);
		}
		Log.d(TAG, "count_mixlist : " + count_mixlist);
		if (count_mixlist > 0) {
			Log.d(TAG, "post execute count_mixlist supérieur à 0 => "
					+ count_mixlist);

			adapter = new GenericListAdapter(mAct, mixList, DataTpl, get_id_page);
			list_layout.setAdapter(adapter);
            SearchInputFrame.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			TextResult.setVisibility(View.INVISIBLE);

			// Restores with the same page and session ids that onPause passes to StorePosList, so
			// the list reopens at the position the user left for that page and session.
			GenericListFct.RestorePosList(mAct, list_layout, get_id_page, get_id_session);

			list_layout.setVisibility(View.VISIBLE);
            loading_spinner.setVisibility(View.GONE);
        } else {

			Log.d(TAG, "post execute count_mixlist pas de résultat ==> "
					+ count_mixlist);
            String str_try_network = "" + try_network;
            Log.d(TAG, "try_network ==>" + str_try_network);
            // When the template names an if_no_element_switch_add page, an empty list drops the
            // last history entry and opens that page instead. The early return skips the count
            // preference, TplLoad and the search setup below.
            String _id_page_add = mymodel_json.StrIsInObj(DataTpl, "if_no_element_switch_add");
            if (!_id_page_add.equals("")) {
                Log.v(TAG, "pas élément donc va dans activité créér");
                mymodel_history.RemoveLastHistory(mContext);
                mymodel_tpl.data_tpl_to_intent_id(mAct, _id_page_add);
                return;
            }

			progressBar.setVisibility(View.GONE);
			list_layout.setVisibility(View.GONE);
			TextResult.setVisibility(View.VISIBLE);

			// The first empty result of a visit opens the template's add modal and sets the flag.
			// A later empty result in the same visit hides the spinner and shows "Aucune donnée".
			// For example, two empty refreshes give the modal first and then the message.
			if (ask_modale == 1) {
                loading_spinner.setVisibility(View.GONE);
				TextResult.setText("Aucune donnée");
			} else {
				ask_modale = 1;
				// The modal id comes from the template key "_id_modale_add" and is passed to
				// start_modale_id as "id_modale".
				String id_modale_add = mymodel_json.StrIsInObj(DataTpl, "_id_modale_add");
				Log.i(TAG, "id_modale_add : " + id_modale_add);
                JSONObject param_obj = new JSONObject();
                mymodel_json.PutStrInObj(param_obj, "id_modale", id_modale_add);
				mymodel_toast.start_modale_id(mAct, param_obj);
			}
		}

        // Saves the row count as text: 12 rows give "12", and a null or empty array gives "0".
        mymodel_pref.put_my_value_string_preference(mAct, "pref_number_item", "" + count_mixlist);
        mymodel_tpl.TplLoad(mAct, get_id_page, null);
        hide_search_engine();

	}


	/**
	 * Shows the search box and the clear button only when the template's enable_search_engine is
	 * exactly "true". The returned watcher is kept in EditTextSearchListener so BackDirective can
	 * detach it. The method is static, so it acts on the static views set by the latest instance.
	 */
	private static void hide_search_engine() {
        Log.d(TAG, "hide_search_engine start");
		tpl_enable_search_engine = mymodel_json.StrIsInObj(DataTpl, "enable_search_engine");
		if (tpl_enable_search_engine.equals("true")) {
            EditTextSearch.setVisibility(View.VISIBLE);
			btn_clear.setVisibility(View.VISIBLE);
            EditTextSearchListener = gui_textlistener.textlisten(EditTextSearch);
		} else {
            EditTextSearch.setVisibility(View.GONE);
			btn_clear.setVisibility(View.GONE);
		}

	}

	// double les guillemets pour une valeur placee dans une requete SQL
	private static String escape_sql(String value) {
		// Doubles each double quote: ab"c becomes ab""c, which stays one literal inside the
		// double-quoted SQL strings built below. A null value becomes the text "null" through
		// String.valueOf.
		return String.valueOf(value).replace("\"", "\"\"");
	}

	/**
	 * Resets both counters so the next visit starts over and detaches the receiver so no messages
	 * are handled while paused. The list position is stored before the rows are dropped.
	 */
	@Override
	public void onPause() {
        super.onPause();
		Log.i(TAG, "onPause");
        adapter = null;

		try_network = 0;
		ask_modale = 0;

        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
		GenericListFct.StorePosList(mAct, list_layout, get_id_page, get_id_session);


        // securise les boutons du haut
        // securise les objects de la liste et la liste
		if (mixList != null) {
			// The top buttons are removed and the rows dropped only when a list was loaded.
			// Exceptions are caught and printed so the pause carries on.
			try {
                zone_button_top.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
			mixList = null;
			try {
                if(adapter!=null) adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

    /**
     * Back is consumed by returning true, so the default back handling does not run and
     * BackDirective navigates through the app service. All other keys go to the parent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.v(TAG, "onKeyDown ");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v(TAG, "IS backbutton ");
            BackDirective();
            return true;
        } else {
            Log.v(TAG, "IS NOT backbutton");
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Sends the back action down the same BackDirective path as the key handler.
     */
    @Override
    public void onBackPressed() {
        BackDirective();
    }

    /**
     * Detaches the search watcher before clearing the text, so the clear does not fire it. It then
     * drops the stored search term and this page's stored request, and calls
     * MainApp.service.activityBack.
     */
    public void BackDirective() {

        Log.d(TAG, "BackDirective pour generic list");
        EditTextSearch.removeTextChangedListener(EditTextSearchListener);
        EditTextSearch.setText("");

        mymodel_pref.remove_my_value_string_preference(mAct, "search_term");
        // With this page's request removed, a later onResume of the page can take the template's
        // request again instead of a query set by a button.
        mymodel_pref.remove_my_value_string_preference(mAct, key_pref_store);
        Log.d(TAG, "supprime valeur de key_pref_store : " + key_pref_store);
        String search_term = mymodel_pref.get_my_value_string_preference(mAct, "search_term");
        Log.d(TAG, "search_term_test : " + search_term);

        String get_id_item_chassis = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_CHASSIS");
        Log.d(TAG, "BackDirective get_id_item_chassis_test : " + get_id_item_chassis);

        MainApp.service.activityBack(mAct, 1, null);
    }


    /**
     * Dispatches on function_name from the JSON in the extra "button_object_str". Each branch
     * compares against a different literal, so one message runs at most one branch. The screen is
     * woken for every message that has extras, and a message without extras is only logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "RECEPTION BroadcastReceiver START genericlist");
            // Get extra data included in the Intent
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                Log.e(TAG, "extras NULL ;p");
            } else {
                mymodel_hardware.ScreenOn(mAct);

                JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", bundle);
                String function_name = mymodel_json.StrIsInObj(button_object, "function_name");
                // Replaces the status text with the message's value_to_display.
                if (function_name.equals("change_message_display")) {

                    String value_to_display = mymodel_json.StrIsInObj(button_object, "value_to_display");
                    TextResult.setText(value_to_display);
                    Log.v(TAG, "value_to_display : " + value_to_display);
                }

                // Shows the status text in white and the search frame, and sets the progress bar
                // back to 0 before a computation.
                if (function_name.equals("onPreExecute")) {
                    TextResult.setVisibility(View.VISIBLE);
                    TextResult.setTextColor(Color.WHITE);
                    SearchInputFrame.setVisibility(View.VISIBLE);

                    progressBar.setProgress(0);
                }

                // Starts a network refresh through CalcDataNetwork with the counter at 0, after
                // showing a success toast.
                if (function_name.equals("refresh_data_network")) {
                    Log.v(TAG, "Execute fonction  refresh_data_network");
                    try_network = 0;
                    mymodel_toast.make_toasty(mAct, "Actualisation réseau en cours", "success");
                    GenericListCalc.CalcDataNetwork(mAct, try_network);
                }

                // A non-empty request_raw from the button replaces this page's stored request, so
                // it is kept across later resumes; an empty one leaves the stored request as it
                // was. CalcData always receives 0 here, and the counter is 1 afterwards.
                if (function_name.equals("CalcList")) {
                    Log.v(TAG, "Execute fonction  CalcList");
                    try_network = 0;

                    request_raw = mymodel_json.StrIsInObj(button_object, "request_raw");
                    Log.v(TAG, "reception request_raw : " + request_raw);
                    Log.v(TAG, "CalcList key_pref_store : " + key_pref_store);

                    if (!request_raw.equals("")) {
                        mymodel_pref.put_my_value_string_preference(mContext, key_pref_store, request_raw);
                        Log.v(TAG, "request_raw pas vide");
                        Log.v(TAG, "le bouton change la requete en cours " + key_pref_store + " => " + request_raw);
                    } else {
                        Log.e(TAG, "request_raw est vide");
                    }

                    GenericListCalc.CalcData(mAct, try_network);
                    try_network++;

                }

                // DeleteMe passes the page and session along with the item, while ConfirmDelete
                // passes only the table and the element id.
                if (function_name.equals("DeleteMe")) {
                    String id_item = mymodel_json.StrIsInObj(button_object, "id_item");
                    Log.i(TAG, "DeleteMe id_item : " + id_item);

                    GenericListFct.DeleteMe(mAct, tpl_table_name, id_item, get_id_page, get_id_session);
                }

                if (function_name.equals("ConfirmDelete")) {
                    String id_ele = mymodel_json.StrIsInObj(button_object, "id_ele");
                    Log.i(TAG, "id_ele : " + id_ele);

                    GenericListFct.DeleteMeConfirm(mAct, tpl_table_name, id_ele);
                }



                // Drops this page's stored request before the history lookup, so that returning to
                // this page can rebuild it from the template.
                if (function_name.equals("GoToActivityDirectiveWithBack")) {
                    Log.i(TAG, "GoToActivityDirectiveWithBack START ");
                    mymodel_pref.remove_my_value_string_preference(mContext, key_pref_store);
                    AppService.HistoryReadAndFindPage(mAct, button_object);
                }

                if (function_name.equals("BackDirective")) {
                    BackDirective();
                }

                if (function_name.equals("AddDirective")) {
                    mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                }



                // Sets the counter to 1 before refresh_list, which logs it when the result is
                // empty.
                if (function_name.equals("onPostExecute")) {
                    Log.v(TAG, "BroadcastReceiver onPostExecute - refresh liste ");

                    try_network = 1;
                    refresh_list();
                }



                if (function_name.equals("display_loading")) {
                    Log.i(TAG, "Active display_loading");

                    String value_btn = mymodel_json.StrIsInObj(button_object, "value");
                    Log.i(TAG, "value_btn : " + value_btn);
                }

                // Reloads the template for the current page and applies its search setting again.
                // It then clears the loading display and recomputes the list.
                if (function_name.equals("end_sync_in")) {
                    Log.i(TAG, "Active end_sync_in");
                    DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
                    hide_search_engine();
                    loading_spinner.setVisibility(View.GONE);
                    TextResult.setVisibility(View.GONE);
                    TextResult.setText("");
                    GenericListCalc.CalcData(mAct, try_network);
                }

                // Saves a rating for the selected item in the table's "_STORE" table. An existing
                // row is updated, otherwise a new one is inserted; the row is then read back and
                // sent over the network.
                if (function_name.equals("CalcFormAndChangeValue")) {
                    Log.i(TAG, "Active CalcFormAndChangeValue");

                    String _id_login = mymodel_login.get_id_login(mContext);
                    String id_selected = mymodel_json.StrIsInObj(button_object, "id_select");
                    String change_value = mymodel_json.StrIsInObj(button_object, "change_value");
                    Log.i(TAG, "_id_session : " + get_id_session);
                    Log.i(TAG, "_id_login : " + _id_login);
                    Log.i(TAG, "id_selected : " + id_selected);

                    // Ratings go to the list table name plus "_STORE", so "CHASSIS" gives
                    // "CHASSIS_STORE".
                    String table_to_search = tpl_table_name + "_STORE";
                    String tpl_key = "ObjectTmp" + table_to_search;
                    Log.i(TAG, "tpl_key : " + tpl_key);
                    Log.e(TAG, "id_selected xCD1 : " + id_selected);

                    // The chassis id chosen earlier is kept in the preference
                    // "id_selected_CHASSIS" and is stored as _id_chassis.
                    String tmp_id_item = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_" + "CHASSIS");
                    JSONObject test_or = mymodel_sqlite.get_tbl_sqlite(mContext, tpl_table_name, "id", id_selected, "", "");
                    Log.e(TAG, "test_or : " + test_or);

                    String title_fr = mymodel_json.StrIsInObj(test_or, "title_fr");
                    String id_login = mymodel_login.get_id_login(mContext);
                    Log.e(TAG, "id_login : " + id_login);
                    String id_rel = tmp_id_item;
                    String trio = get_id_session + "|" + _id_login + "|" + id_selected + "|" + id_rel ;
                    Log.e(TAG, "TRIO : " + trio);

                    // The column list and the value list are both joined with "|" in the same
                    // order: _id_session takes the session, _id_login the login, id_rel takes
                    // id_selected, and _id_chassis takes the id_rel variable, which holds the
                    // chassis id.
                    JSONObject test = mymodel_sqlite.get_tbl_sqlite(mContext, table_to_search, "_id_session|_id_login|id_rel|_id_chassis",
                            get_id_session + "|" + _id_login + "|" + id_selected + "|" + id_rel ,"" , "");

                    Log.i(TAG, "test : " + test);

                    String note_exist;
                    String note_new = change_value;
                    String objId_exist;


                    note_exist = mymodel_json.StrIsInObj(test, "rate");
                    Log.i(TAG, "note_exist : " + note_exist);
                    Log.i(TAG, "note_new : " + note_new);

                    id_rel = tmp_id_item;
                    Log.i(TAG, "note_new id_selected_CHASSIS : " + id_rel);
                    Log.i(TAG, "note_new id_selected : " + id_selected);
                    // An existing row gets the new rate, sended set to "0", the chassis id and a
                    // fresh updated_on. With no row, a new row is inserted with a new uuid, both
                    // timestamps and all four key fields.
                    if (test != null) {
                        objId_exist = mymodel_json.StrIsInObj(test, "id");
                        Log.i(TAG, "id_exist : " + objId_exist);
                        JSONObject obj = new JSONObject();
                        mymodel_json.PutStrInObj(obj, "rate", note_new);
                        mymodel_json.PutStrInObj(obj, "sended", "0");
                        mymodel_json.PutStrInObj(obj, "_id_chassis", id_rel);
                        mymodel_json.PutStrInObj(obj, "updated_on", mymodel_date.gen_date());

                        JSONObject return_update = mymodel_sqlite.update_sqlite(mContext, table_to_search, obj, "id", objId_exist);
                        Log.i(TAG, "return_update : " + return_update);

                        String toast_text = "Mise à jour de la note " + title_fr;
                        mymodel_toast.make_toasty(mContext, toast_text, "success");


                    } else {
                        Log.i(TAG, "Création de la note " + title_fr);
                        String toast_text = "Création de la note " + title_fr;
                        mymodel_toast.make_toasty(mContext, toast_text, "success");



                        // pas d'object
                        JSONObject obj = new JSONObject();
                        mymodel_json.PutStrInObj(obj, "rate", note_new);
                        mymodel_json.PutStrInObj(obj, "id", mymodel_string.gen_uuid());
                        mymodel_json.PutStrInObj(obj, "sended", "0");
                        mymodel_json.PutStrInObj(obj, "created_on", mymodel_date.gen_date());
                        mymodel_json.PutStrInObj(obj, "updated_on", mymodel_date.gen_date());
                        mymodel_json.PutStrInObj(obj, "_id_session", get_id_session);
                        mymodel_json.PutStrInObj(obj, "_id_login", _id_login);
                        mymodel_json.PutStrInObj(obj, "_id_chassis", id_rel);
                        mymodel_json.PutStrInObj(obj, "id_rel", id_selected);

                        Log.i(TAG, "insert object : " + obj);
                        JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(mContext, table_to_search, obj);
                        Log.i(TAG, "return_insert : " + return_insert);

                    }

                    // envoi l'object sur le reseau
                    Log.i(TAG, "Envoi sur le réseau");
                    // The row is read again with the same four-field key, so the data sent
                    // includes the update or insert just made. It is wrapped as a one-element
                    // array under "data", next to a url_upload entry, for send_only_one_data.
                    JSONObject mydata;
                    mydata = mymodel_sqlite.get_tbl_sqlite(mContext, table_to_search, "_id_session|_id_login|id_rel|_id_chassis",
                            get_id_session + "|" + _id_login + "|" + id_selected + "|" + id_rel ,"" , "");
                    Log.i(TAG, "test_reread : " + mydata);

                    JSONArray ori_array_str = new JSONArray();
                    ori_array_str = mymodel_json.PutObjInArray(ori_array_str, mydata);
                    JSONObject _data = new JSONObject();
                    String _url_send = "";
                    mymodel_json.PutStrInObj(_data, "url_upload", _url_send);
                    mymodel_json.PutArrayInObj(_data, "data", ori_array_str);
                    mymodel_upload.send_only_one_data(mAct, table_to_search, _data, get_id_session);
                }

                if (function_name.equals("refresh_view")) {
                    Log.i(TAG, "Active refresh_view");

                    // The view is refreshed only when the last task is reported: index 3 of 3
                    // reloads, 2 of 3 does not, and 0 of 0 does not because the index must be
                    // above 0.
                    int index_task_data = mymodel_json.IntIsInObj(button_object, "index_task_data");
                    int tot_task_data = mymodel_json.IntIsInObj(button_object, "tot_task_data");
                    Log.i(TAG, "index_task_data : " + index_task_data);
                    Log.i(TAG, "tot_task_data : " + tot_task_data);

                    if (index_task_data > 0 && index_task_data == tot_task_data) {
                        Log.i(TAG, "ok rafraichit vue : " + index_task_data);
                        DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
                        hide_search_engine();
                        GenericListCalc.CalcData(mAct, try_network);
                    }
                }

                if (function_name.equals("GoToActivityDirective")) {
                    Log.i(TAG, "GoToActivityDirective start");
                    if (button_object != null) {
                        // This _id_page decides the navigation below: when it is empty, only an
                        // error is logged.
                        String id_page = mymodel_json.StrIsInObj(button_object, "_id_page");
                        Log.i(TAG, "tpl_table_name : " + tpl_table_name);

                        // For the session list, the chosen session's model id, the session id and,
                        // when it is non-empty, its title are saved to preferences before
                        // navigating.
                        if (tpl_table_name.equals("SESSION")) {
                            String id_item = mymodel_json.StrIsInObj(button_object, "id_item");

                            JSONObject data_session = mymodel_sqlite.get_tbl_sqlite(mAct, "SESSION", "id",
                                    id_item, "", "");

                            // check_pointage_end only affects the toast. A session whose _id_login
                            // differs from the current login gets an access toast, and navigation
                            // goes ahead in every case.
                            if (mymodel_pointage.check_pointage_end(mContext, id_item)) {
                                Log.i(TAG, "Mission a fin de pointage");

                                // regarde si l'id login mis dans la session est différent de l'id login de l'utilisateur en cours
                                String id_login = mymodel_json.StrIsInObj(data_session, "_id_login");
                                Log.i(TAG, "id_login_SESSION : " + id_login);

                                String tim_id_login =  mymodel_login.get_id_login(mAct);
                                if (!tim_id_login.equals( id_login)) {
                                    // mission d'un autre utilisateur : acces pour controle
                                    Log.i(TAG, "cette mission ne m'est pas destinée donc je peux aller la controler");

                                    String toast_text = "Accès mission pour contrôle";
                                    mymodel_toast.make_toasty(mAct, toast_text, "success");
                                } else {
                                    // mission de l'utilisateur en cours
                                    Log.i(TAG, "Mission est pour utilisateur en cours");
                                }


                            } else {
                                Log.i(TAG, "Mission a pas fin de pointage");
                            }

                            Log.i(TAG, "data_session x3 : " + data_session);

                            String title_session = mymodel_json.StrIsInObj(data_session, "title");
                            Log.i(TAG, "title_session : " + title_session);

                            String id_selected = mymodel_json.StrIsInObj(data_session, "_id_session_model");
                            Log.i(TAG, "id_selected_SESSION_MODEL x3 : " + id_selected);
                            mymodel_pref.put_my_value_string_preference(mContext, "id_selected_" + "SESSION_MODEL", id_selected);

                            mymodel_pref.put_my_value_string_preference(mContext, "id_selected_" + "SESSION", id_item);


                            // regarde si la session a un nom
                            if (!title_session.equals("")) {
                                mymodel_pref.put_my_value_string_preference(mContext,  "pref_title_session", title_session);
                            }

                            // liste des categories des chassis de la session
                            String req = "SELECT * FROM CHASSIS WHERE _id_session = \"" + escape_sql(id_item) + "\" GROUP BY _id_cat";
                            Log.i(TAG, "req : " + req);
                            // GROUP BY _id_cat gives one row per category, and the ids are joined
                            // with commas: rows A, B and C give "A,B,C", one row gives "A", and no
                            // row gives "".
                            JSONArray chassis_session = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, req);
                            int chassis_session_count = mymodel_json.LengthJSonArray(chassis_session);
                            String id_cat_list = "";
                            for (int i=0;i<chassis_session_count;i++) {
                                JSONObject chassis_cat = mymodel_json.ObjIsInArrayIndex(chassis_session, i);
                                Log.i(TAG, "chassis_cat : " + chassis_cat);
                                String _id_cat_tmp  = mymodel_json.StrIsInObj(chassis_cat, "_id_cat");
                                // No comma is added after the last index, so the list has no
                                // trailing separator.
                                id_cat_list += _id_cat_tmp + (i == (chassis_session_count-1) ? "" : ",");
                                Log.i(TAG, "Ajoute : " + _id_cat_tmp);
                            }
                            Log.i(TAG, "id_cat_list : " + id_cat_list);
                            mymodel_pref.put_my_value_string_preference(mContext, "select_cat_session", id_cat_list);

                        }


                        // garde de securité si il n'y a pas d'id_page dans la page
                        if (!id_page.equals("")) {
                            Log.v(TAG, "id page ok pour ce bouton donc redirection ");
                            mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                        } else {
                            Log.e(TAG, "id page KO :p ");
                        }
                    } else {
                        Log.e(TAG, "button_object est NULL ! ");
                    }
                }

                // Opens the control record of the tapped item for this session and login. An
                // existing record is reused; otherwise a draft with a new id is kept only in
                // preferences.
                if (function_name.equals("GoToRecordActivityDirective")) {

                    Log.i(TAG, "GoToRecordActivityDirective start");
                    String table_to_search = "CONTROLE_STORE";
                    String id_selected_ctrl = "id_selected_" + table_to_search;
                    String id_item = mymodel_json.StrIsInObj(button_object, "id_item");

                    String tpl_key = "ObjectTmp" + table_to_search;
                    Log.i(TAG, "tpl_key : " + tpl_key);
                    Log.e(TAG, "id_selected xCD1 : " + id_item);
                    String id_login = mymodel_login.get_id_login(mContext);
                    Log.e(TAG, "id_login : " + id_login);

                    // Each value goes through escape_sql because it is placed inside a
                    // double-quoted SQL literal.
                    String req = "SELECT * FROM " + table_to_search + " WHERE _id_session = \"" + escape_sql(get_id_session) + "\"" + " AND _id_login = \"" + escape_sql(id_login) + "\" AND id_rel = \"" + escape_sql(id_item) + "\"";
                    Log.i(TAG, "req_test : " + req);
                    JSONObject test = mymodel_sqlite.get_tbl_sqlite_raw(mContext, req);
                    Log.i(TAG, "data_test : " + test);

                    String id_element = "";
                    // No stored row: a new uuid is made and a draft object is saved only as a
                    // preference string under "ObjectTmpCONTROLE_STORE". Nothing is written to the
                    // table here.
                    if (test == null) {
                        // pas d'object
                        Log.i(TAG, "data_test null donc creation objet : " + test);
                        id_element = mymodel_string.gen_uuid();
                        JSONObject obj = new JSONObject();
                        mymodel_json.PutStrInObj(obj, "id", id_element);
                        mymodel_json.PutStrInObj(obj, "id_rel", id_item);
                        mymodel_json.PutStrInObj(obj, "_id_login", id_login);
                        mymodel_json.PutStrInObj(obj, "_id_session", get_id_session);
                        mymodel_json.PutStrInObj(obj, "created_on", mymodel_date.gen_date());
                        mymodel_json.PutStrInObj(obj, "updated_on", mymodel_date.gen_date());
                        Log.i(TAG, "crée un objet temporaire et essaie de switch " + tpl_key + " : " + obj);
                        mymodel_pref.put_my_value_string_preference(mContext, tpl_key, "" + obj);

                        String test_relecture = mymodel_pref.get_my_value_string_preference(mContext, tpl_key);
                        Log.i(TAG, "test_relecture : " + test_relecture);
                    } else {
                        // un objet existe donc je modifie pas
                        // on recupere l'id de l'elements en cours
                        Log.i(TAG, "data_test OK donc recup id de objet : " + test);
                        // An existing row keeps its id, and the row itself is put under the same
                        // temporary key for the next page.
                        id_element = mymodel_json.StrIsInObj(test, "id");
                        Log.i(TAG, "changement de preference tpl_key " + tpl_key + " : " + test);
                        mymodel_pref.put_my_value_object_preference(mContext, tpl_key, test);
                    }

                    Log.i(TAG, "maj de  : " + id_selected_ctrl + ", valeur id_element : " + id_element);
                    // "id_selected_CONTROLE_STORE" receives the element id from either branch.
                    mymodel_pref.put_my_value_string_preference(mContext, id_selected_ctrl, id_element);

                    // The button's id_item is replaced by the element id before navigating, so the
                    // next page receives the record id instead of the list item id. An empty id
                    // stops the navigation.
                    if (!id_element.equals("")) {
                        // id element rempli donc on donne l'id item a l'objet du bouton
                        mymodel_json.PutStrInObj(button_object, "id_item", id_element);
                        Log.v(TAG, "id page ok pour ce bouton donc redirection ");
                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                    }

                }

                // Logged for every message with extras, whatever its function.
                Log.i(TAG, "reception button_object " + button_object);
                // Takes a screenshot of this screen through mymodel_screenshot.
                if (function_name.equals("take_screenshot")) {
                    mymodel_screenshot.take_screenshot(mAct);
                }

            }
        }
    };

}
