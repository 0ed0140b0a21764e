/*
 * Shows a popup list from which the user picks one record, reports the pick by broadcast, then
 * either drills into a child table or closes the popup. onCreateView parses the form config
 * (DATAform) and the context record (DataJson) from preferences, loads the modal's template and
 * wires the search box, clear button and item clicks. While IsShowed is true, onResume registers
 * the broadcast receiver, fills title and text and starts BigCalcul: its worker thread runs
 * ConstructList to fill MyResultBase, and its onPostExecute copies that into MyResult and sets a
 * modalAdapter on the list. Nearly all state is static, so the receiver, the static helpers and
 * the task read and write the same fields, and the most recently created view owns rootView and
 * listView. onPause removes the receiver that onResume registered under the same name.
 */
package com.torronia.gui.modal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torronia.R;
import com.torronia.gui.grid.GridActivity;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_form;
import com.torronia.mymodelsqlite.mymodel_gui;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_spinner;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_DESTINATAIRES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_DOMMAGES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_ELEMENTS;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_GRAVITES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_MODELES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_SESSION_NAVIRES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_SESSION_TRANSPORTEURS;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_TAILLEDOMMAGES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_TYPOLOGIES;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_sync_in;
import com.torronia.mymodelsqlite.mymodel_toast;
import com.torronia.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentModal extends Fragment {
	private static final String TAG = "Modal";
	/**
	 * Static so that the static receiver, setup_modal, find_config_modale and BigCalcul can all
	 * reach the current view; each onCreateView overwrites it.
	 */
	private static View rootView;
	ImageView btn_clear;
	static private Activity mAct;
	static  private Context mContext;
	static private String get_lg_user;
	/**
	 * Form config of the field that opened the modal; find_config_modale and onPostExecute reparse
	 * it from the "DATAform" preference, but a drill-down replaces it in memory with a child form.
	 */
	static private JSONObject DATAform;
	/**
	 * MODALE row for this modal, or the template returned by TplLoad when no row exists; it
	 * supplies icon, background_color, hide_search_input, list_click_function_name and
	 * list_selected_field.
	 */
	static private JSONObject data_tpl;
	/**
	 * Only gets "table_name" here, in onResume; it is passed to the search listener, the receiver
	 * and the adapter.
	 */
	static private JSONObject DataTpl = new JSONObject();
	static public String get_id_item = "";
	/**
	 * Replaced by a new object on each onResume while shown, and handed to
	 * FragmentBroadcast.SwitchBroadcast.
	 */
	public static JSONObject ResultOtherForm = new JSONObject();
	public static  boolean edit;
	private static String get_id_page_modal = "modallist";
	static private String broadcast_name = "broadcast_fragment_modal";
	/**
	 * True from onCreateView until RemovePopup, or until a receiver call asks to unregister;
	 * onResume registers the receiver and loads data only while it is true.
	 */
	public static Boolean IsShowed = false;
	/**
	 * MyResultBase is written by ConstructList on the worker thread. MyResult is the list that the
	 * adapter and item clicks use, and onPostExecute replaces it only with a non-empty
	 * MyResultBase.
	 */
	public static  JSONArray MyResultBase = null;
	public static  JSONArray MyResult = null;
	public static String db_field = "";
	private static ListView listView;
	private static ScrollView mScrollView;
	private static String title_form = "";
	private static String title_name_list = "";
	/**
	 * Empty for the top-level list; set to the clicked primary key when the user drills into a
	 * child table, which makes ConstructList filter on id_rel. onResume clears it.
	 */
	private static String id_parent = "";
	private static String tpl_table_name;
	private static JSONObject DataJson = null;
	private static String id_icon = "";
	/**
	 * ConstructList sets db_type and db_field from DATAform, and onPostExecute reads them
	 * afterwards; for json lists db_field keeps the ".json" suffix.
	 */
	public static String db_type = "";
	private static EditText EditTextSearch;
	ImageView ImgIcon;
	// subclass byob broadcast receiver
	public static BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mContext, Intent intent) {
			// Passes the JSON found under the "button_object_str" extra, together with the shared
			// static state, to FragmentBroadcast.SwitchBroadcast. When that returns true, the
			// modal is marked hidden and the spinner popup is dismissed and cleared; the receiver
			// itself stays registered until onPause.
			boolean must_unregister;
			Log.v(TAG, "BroadcastReceiver start fragment modale");
			JSONObject button_obj_str = mymodel_extra.GetExtraJson("button_object_str", intent.getExtras());
			must_unregister = FragmentBroadcast.SwitchBroadcast(mAct, rootView, button_obj_str, DATAform, ResultOtherForm, MyResult, DataTpl);
			if (must_unregister) {
				Log.v(TAG, "must_unregister activé");
				IsShowed = false;
				if (gui_spinner.changeSortPopUp != null) {
					gui_spinner.changeSortPopUp.dismiss();
					gui_spinner.changeSortPopUp = null;
				}
			}else{
				Log.v(TAG, "must_unregister NON activé");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only views, config and listeners are set up here; the list data is loaded later in
		// onResume.
		Log.i(TAG,"Fragment MODAL onCreateView xcf1");
		mContext = getContext();
		IsShowed = true;
		mAct = getActivity();
		int width_screen,screenHeight;
		get_lg_user = mymodel_locale.get_lg_user(mAct);
		String DATAformStr = mymodel_pref.get_my_value_string_preference(mAct, "DATAform");
		Log.i(TAG,"DATAformStr : " + DATAformStr);
		String DataJsonStr = mymodel_pref.get_my_value_string_preference(mAct, "DataJson");
		// A stored value that begins with a double quote is cut down with substr before it is
		// parsed.
		String premier_caractere = mymodel_string.substr(DataJsonStr, 0, 1);
		if (premier_caractere.equals("\"")) {
			DataJsonStr = mymodel_string.substr(DataJsonStr, 1, mymodel_string.StrLength(DataJsonStr) - 1);
		}
		DataJson = mymodel_json.StrToObject(DataJsonStr);
		DATAform = mymodel_json.StrToObject(DATAformStr);
		// Later paths rewrite tpl_table_name, such as a drill-down or a req_list run, so item
		// clicks read it again from DATAform.
		tpl_table_name = mymodel_json.StrIsInObj(DATAform, "db");
		get_id_page_modal = mymodel_json.StrIsInObj(DATAform, "value_id_toolbar");
		rootView = inflater.inflate(R.layout.modal_fragment_content, container, false);
		ImgIcon = (ImageView) rootView.findViewById(R.id.ImgIcon);
		btn_clear = (ImageView) rootView.findViewById(R.id.button_clear);
		listView = (ListView) rootView.findViewById(R.id.listView);
		mScrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		// setup_modal pops the activity's fragment back stack and installs the back-key handler.
		// find_config_modale then reparses DATAform, picks the MODALE row and passes it with
		// rootView to the template loader, so both need rootView and mAct to be set above.
		setup_modal();
		find_config_modale();
		// data_tpl now holds this modal's config; when none was loaded the flag comes from
		// DataJson instead.
		String hide_search_input = mymodel_json.StrIsInObj(data_tpl, "hide_search_input");

		if (data_tpl == null){
			hide_search_input = mymodel_json.StrIsInObj(DataJson, "hide_search_input");
		}
		View SearchInputFrame = rootView.findViewById(R.id.SearchInputFrame);
		EditTextSearch = (EditText)rootView.findViewById(R.id.SearchInput);
		mScrollView.setVisibility(View.GONE);
		mymodel_image.LoadGuiImageView(mAct,"btn_close",btn_clear);

		if (id_icon.equals("")) {
			ImgIcon.setVisibility(View.GONE);
		}else{
			mymodel_image.LoadGuiImageView(mAct,id_icon,ImgIcon);
		}
		// Only the exact string "true" hides the search frame and leaves its listener off.
		if (hide_search_input.equals("true")) {
			SearchInputFrame.setVisibility(View.GONE);
		}else{
			FragmentModalFct.EnableTextListener(mAct,rootView,DataTpl);
			EditTextSearch.setClickable(true);
		}
		//Get Screen Info
		Display display = mAct.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width_screen = size.x;
		screenHeight = size.y;

		EditTextSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					// Left edge that centres the popup: for example, a screen 1080 wide and
					// width_modal 800 give x = (540 - 400) = 140.
					int x = (width_screen / 2) - (gui_spinner.width_modal / 2);


					// Measures layout_general 500 ms after focus, looking in the activity first
					// and then in rootView, and resizes the spinner popup to that height at top 0
					// with width_modal as its width.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							int h2_mLayout_general;
							RelativeLayout mLayout = (RelativeLayout) mAct.findViewById(R.id.layout_general);


							if (mLayout == null) {
								Log.i(TAG,"cherche dans rootView layout_general");
								mLayout = (RelativeLayout) rootView.findViewById(R.id.layout_general);
							}

							if(mLayout != null){
								Log.i(TAG,"a trouve mLayout_general2");
								h2_mLayout_general = mLayout.getHeight();
								Log.v(TAG, "h2_mLayout_general : " + h2_mLayout_general);
								if (gui_spinner.changeSortPopUp != null) {
									gui_spinner.changeSortPopUp.update(x, 0, gui_spinner.width_modal, h2_mLayout_general);
								}
							}else{
								Log.i(TAG,"a  PAS trouve mLayout_general2");
							}
						}
					}, 500);
				}

				else{
					Log.d(TAG, "lost focus");
				}
			}
		});

		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "lost focus");
				EditTextSearch.setText("");
			}
		});

		// On item click
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Builds a change message from the clicked row and broadcasts it, then drills down
				// or closes. The position indexes MyResult, so this relies on MyResult being the
				// list currently shown by the adapter.
				tpl_table_name = mymodel_json.StrIsInObj(DATAform, "db");
				Log.d(TAG, "onItemClick ... " + id + " / " + position + " -> "+tpl_table_name+" ->"+DATAform);
				mymodel_hardware.keyboardHideGen(mAct);
				String table_name = mymodel_string.StrReplace(tpl_table_name, "_data", "");
				// The primary key name is looked up with "_data" removed from the table name,
				// while the label key uses the full name; an empty label falls back to the row's
				// "nom" value.
				String id_primary_name = mymodel_json.find_primary_key_name(mContext, table_name);
				Log.d(TAG, "id_primary_name : " + id_primary_name);
				JSONObject clicked_element = mymodel_json.ObjIsInArrayIndex(MyResult, position);
				Log.d(TAG, "clicked_element modale : " + clicked_element);
				String change_value = mymodel_json.StrIsInObj(clicked_element, id_primary_name);
				String title_primary_name = mymodel_json.find_title_key_name(mContext, tpl_table_name);
				Log.d(TAG, "title_primary_name : " + title_primary_name);
				String change_value_label = mymodel_json.StrIsInObj(clicked_element, title_primary_name);
				if (change_value_label.equals("")){
					change_value_label = mymodel_json.StrIsInObj(clicked_element,"nom");
				}
				// The receiver is chosen by the "id_modal" preference, falling back to
				// "generic_act"; the function name comes from data_tpl or defaults to
				// CalcFormAndChangeValue.
				String get_broadcast_name = mymodel_pref.get_my_value_string_preference(mAct, "id_modal");
				Log.d(TAG, "valeur de get_id_modal x5 : "+get_broadcast_name);
				if (get_broadcast_name.equals("")) {
					get_broadcast_name = "generic_act";
				}
				Log.d(TAG, "get_broadcast_name : " + get_broadcast_name);
				String change_key = mymodel_json.StrIsInObj(DATAform, "name");
				Log.d(TAG, "change_key xmodal : "+change_key);
				Log.d(TAG, "change_value xmodal : "+change_value);
				Log.d(TAG, "change_value_label xmodal : "+change_value_label);
				String get_function_name = mymodel_json.StrIsInObj(data_tpl, "list_click_function_name");
				if (get_function_name.equals("")) {
					get_function_name = "CalcFormAndChangeValue";
				}
				// change_key is the form's "name", change_value is the row's primary key and
				// change_value_label is its label; change_type is fixed at "8", and data_tpl
				// travels as its string form.
				JSONObject new_obj = new JSONObject();
				mymodel_json.PutStrInObj(new_obj, "broadcast_name", get_broadcast_name);
				mymodel_json.PutStrInObj(new_obj, "function_name", get_function_name);
				mymodel_json.PutStrInObj(new_obj, "change_type", "8");
				mymodel_json.PutStrInObj(new_obj, "change_key", change_key);
				mymodel_json.PutStrInObj(new_obj, "change_value", change_value);
				mymodel_json.PutStrInObj(new_obj, "change_value_label", change_value_label);
				mymodel_json.PutStrInObj(new_obj, "data_tpl", data_tpl + "");
				mymodel_broadcast.send_broadcast_obj(mContext, new_obj);

				Log.d(TAG, "tpl_table_name : " + tpl_table_name);
				String children_table_name = tpl_table_name + "_CHILDREN";
				Log.d(TAG, "tpl_table_name children : " + children_table_name);
				// Drill-down: in the form table named by the "tpl_table_name" preference plus
				// "_form", it looks for a form whose db is this table plus "_CHILDREN" (for
				// example "a_data" gives "a_data_CHILDREN"). If that form has an id, the modal
				// switches to it, filters by the clicked key and reloads. Otherwise, or when the
				// table check fails, the popup closes.
				if (mymodel_sqlite.check_tbl_exist(mContext, tpl_table_name)){
					Log.d(TAG, "passer aux enfants " + children_table_name + " ... ");
					String get_tpl_table_name = mymodel_pref.get_my_value_string_preference(mContext, "tpl_table_name");
					JSONObject DATAformTest = mymodel_json.get_tbl_json(mContext, get_tpl_table_name + "_form", "db", children_table_name, "", "");
					String id_form = mymodel_json.StrIsInObj(DATAformTest, "id");
					Log.d(TAG, "DATAformTest ? : "+DATAformTest);
					if (!id_form.equals("")) {
						DATAform = DATAformTest;
						tpl_table_name = children_table_name;
						id_parent = change_value;

						// refresh
						Log.d(TAG, "id_form pas vide donc rafraichit liste");
						CalcData();
				} else {
					Log.e(TAG, "id_form vide arret ....");
						RemovePopup();
					}
				}else{
					Log.d(TAG, "Fini donc enleve modale");
					RemovePopup();
			}
			}
		});

		return rootView;
	}
	/**
	 * Dismisses whichever of the spinner, grid and toast popups exist and marks the modal hidden.
	 * Only the toast reference is set to null here, and any exception from the toast removal is
	 * printed and swallowed.
	 */
	public static void RemovePopup() {
		Log.d(TAG, "RemovePopup start");
		if (gui_spinner.changeSortPopUp != null) {
			gui_spinner.changeSortPopUp.dismiss();
		} else {
			Log.e(TAG, "modale gui_spinner existe pas ...");
		}

		if (GridActivity.changeSortPopUp != null) {
			Log.e(TAG, "modale GridActivity existe je la supprime ...");
			GridActivity.changeSortPopUp.dismiss();
		}else{
			Log.e(TAG, "modale GridActivity existe pas ...");
		}
		IsShowed = false;
		try {
			if (mymodel_toast.changeSortPopUp != null) {
				mymodel_toast.RemovePopup();
				mymodel_toast.changeSortPopUp = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);

		// Records this modal's broadcast name as the current one; onResume writes it again while
		// shown.
		mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
		// Focusable in touch mode lets the root view take focus and receive key events, which the
		// back-key listener installed by setup_modal depends on.
		this.getView().setFocusableInTouchMode(true);

	}

	@Override
	public void onAttach(Context context) { //Context is the Activity to which the Fragment is connected
		super.onAttach(context);
	}
	@Override
	public void onResume() {
	super.onResume();

	// Clearing id_parent makes every resume start from the top-level list. The list loads
	// asynchronously through CalcData, while the title and text below are filled at once, so the
	// text can appear before the rows.
	mAct = getActivity();
	get_lg_user = mymodel_locale.get_lg_user(mAct);
	id_parent = "";

	find_config_modale();
	PopupWindow modale_spinner = gui_spinner.changeSortPopUp;
	if (IsShowed) {
		ResultOtherForm = new JSONObject();
		mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
		mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);

		DataTpl = mymodel_json.PutStrInObj(DataTpl, "table_name", tpl_table_name);
		// This is the second find_config_modale call of this resume; each call reparses DATAform
		// and reapplies the template.
		find_config_modale();

		CalcData();
		// title_form holds only the localized title, while title_modal falls back to "title";
		// title_form fills any {{label_tbl_name}} placeholder in title_modal.
		title_form = mymodel_json.StrIsInObj(DATAform, "title_" + get_lg_user);
		String title_modal = mymodel_json.StrIsInObj(DATAform, "title_" + get_lg_user);
		if (title_modal.equals("")) {
			title_modal = mymodel_json.StrIsInObj(DATAform, "title");
		}
		// The body text uses the same language-key fallback, then placeholder replacement and
		// unescaping. A non-empty result goes into the scroll view as a text view; an empty one
		// hides the scroll view.
		String text_modal = mymodel_json.StrIsInObj(DATAform, "text_" + get_lg_user);
		if (text_modal.equals("")) {
			text_modal = mymodel_json.StrIsInObj(DATAform, "text");
		}
		Log.v(TAG, "text_modal x2 : " + text_modal + " " + DATAform);
		text_modal = mymodel_string.replace_str_with_value(mAct, text_modal, false);
		text_modal = mymodel_string.unescape(text_modal);
		Log.v(TAG, "text_modal x3 : " + text_modal);

		// Config for create_textview_cfg2: full width, height "200", a fixed stylesheet id, and
		// the text under both text_fr and text_value.
		JSONObject json_modal_text = new JSONObject();
		mymodel_json.PutStrInObj(json_modal_text, "text_fr", text_modal);
		mymodel_json.PutStrInObj(json_modal_text, "_id_stylesheet", "jXN3yNCE");
		mymodel_json.PutStrInObj(json_modal_text, "width_frame", "MATCH_PARENT");
		mymodel_json.PutStrInObj(json_modal_text, "height_frame", "200");
		mymodel_json.PutStrInObj(json_modal_text, "text_value", text_modal);

		mScrollView.removeAllViews();
		mScrollView.setVisibility(View.VISIBLE);
		if (!text_modal.equals("")) {
			TextView textview = mymodel_gui.create_textview_cfg2(mAct, json_modal_text);
			mScrollView.addView(textview);
		}else{
			mScrollView.setVisibility(View.GONE);
		}
		title_modal = mymodel_string.string_replace(title_modal, "{{label_tbl_name}}", title_form);
		mymodel_form.change_value_title_dynamic(mAct, rootView, title_modal);
		title_name_list = mymodel_json.find_title_key_value(mContext, DATAform, get_lg_user);

	}
}

	/*
	 Launched when fragment is seen or not by the user
   */
	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);


		// Reruns onResume when the fragment becomes visible while already resumed, so showing it
		// again reloads the list; a visible hint before resume does nothing here.
		if (visible ) {
			if (visible && isResumed()) {
				onResume();
			}
		}
	}

	/**
	 * Resolves the modal id from DATAform's value_id_toolbar, then id_modale, then id, otherwise
	 * "modallist", and loads that MODALE row. With a row, the template is applied from it; without
	 * one, TplLoad builds the template from the id and its result becomes data_tpl. id_icon is
	 * read before that fallback, so it comes only from a MODALE row. A non-empty background_color
	 * is applied to rootView.
	 */
	private static void find_config_modale() {
		DATAform = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mAct, "DATAform"));
		get_id_page_modal = mymodel_json.StrIsInObj(DATAform, "value_id_toolbar");
		if (get_id_page_modal.equals("")){
			get_id_page_modal = mymodel_json.StrIsInObj(DATAform, "id_modale");
		}
		if (get_id_page_modal.equals("")){
			get_id_page_modal = mymodel_json.StrIsInObj(DATAform, "id");
		}
		if (get_id_page_modal.equals("")){
			get_id_page_modal = "modallist";
		}
		Log.v(TAG,"cherche get_id_page_modal : "+get_id_page_modal);
		data_tpl = mymodel_sqlite.get_tbl_sqlite(mAct,"MODALE","id",get_id_page_modal,"","");
		Log.v(TAG,"data_tpl get_id_page_modal : "+data_tpl);
		id_icon = mymodel_json.StrIsInObj(data_tpl, "icon");
		Log.v(TAG,"charger toolbar modale");
		if (data_tpl == null) {
			Log.v(TAG,"data_tpl null");
			data_tpl = mymodel_tpl.TplLoad(mAct, get_id_page_modal, rootView);
		}else{
			Log.v(TAG,"data_tpl ok");
			mymodel_tpl.TplLoadObj(mAct, data_tpl, rootView);
		}
		String background_color = mymodel_json.StrIsInObj(data_tpl, "background_color");
		if (!background_color.equals("")) {
			int mbackground_color = mymodel_string.StrToColor(background_color);
			rootView.setBackgroundColor(mbackground_color);
		}

	}

	@Override
	public void onPause() {
		//unregister Broadcast_receiver
		Log.i(TAG,"onPause of FRAGMENT ");
		super.onPause();
		// Pairs with create_broadcast in onResume, which uses the same name and receiver.
		mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
	}

	/**
	 * Runs on the AsyncTask worker thread and touches no views. It fills MyResultBase, which
	 * onPostExecute then assigns to MyResult. An empty db_type returns early and leaves the
	 * previous MyResult in place.
	 */
	public static void ConstructList() {
		String req_list = mymodel_json.StrIsInObj(DATAform,"req_list");
		db_type = mymodel_json.StrIsInObj(DATAform,"db_type");
		db_field = mymodel_json.StrIsInObj(DATAform,"db");
		String id_field = mymodel_json.StrIsInObj(DATAform,"id");
		String list_filter_name = mymodel_json.StrIsInObj(DATAform,"list_filter_name");
		String list_filter_value = mymodel_json.StrIsInObj(DATAform,"list_filter_value");
		Log.i(TAG,"ConstructList spinner start => "+ DATAform +" ");
		Log.i(TAG,"id_field => "+ id_field +" ");
		Log.i(TAG,"db_type => "+ db_type +" ");
		// si le dbtype est vide, c'est qu'il n'y a pas de table associé => on arrete
		if (db_type.equals("")) {
			Log.e(TAG,"db_type vide donc arrete ! ");
			return;
		}

		// Si id du parent n'est pas vide
		if (!id_parent.equals("")) {
			Log.i(TAG, "filtre par id parent " + id_parent + " ... ");
			// A drill-down replaces the configured filter, so child rows are matched on id_rel
			// equal to the clicked key.
			list_filter_value = id_parent;
			list_filter_name = "id_rel";
		}
		// json lists read a file named after db plus ".json". When db_type is neither json nor
		// mysql, MyResultBase keeps its value from the previous run.
		if (db_type.equals("json")) {
			Log.i(TAG,"de type JSON ");
			Log.i(TAG,"db_field ? => "+ db_field +" ");
			db_field = db_field + ".json";

			MyResultBase = mymodel_json.get_tbl_liste_json(mAct, db_field, list_filter_name, list_filter_value, "", "");
			Log.i(TAG,"MyResult => "+ MyResult +" ");

		}
		if (db_type.equals("mysql")) {
			// mysql lists with these form ids use dedicated query helpers: transport and navire
			// also receive DataJson and DATAform, while destinataire and tailledommage receive
			// DATAform.
			switch (id_field) {
				case "reserve_id_element":
					MyResultBase = mymodel_sqlite_custom_ELEMENTS.req_element(mAct);
					break;
				case "reservetypologie":
					MyResultBase = mymodel_sqlite_custom_TYPOLOGIES.req_element(mAct);
					break;
				case "reserve_id_dommage":
					MyResultBase = mymodel_sqlite_custom_DOMMAGES.req_element(mAct);
					break;
				case "reserve_id_gravite":
					MyResultBase = mymodel_sqlite_custom_GRAVITES.req_element(mAct);
					break;
				case "9zKLLpe1":
					MyResultBase = mymodel_sqlite_custom_MODELES.req_element(mAct);
					break;
				case "transport":
					MyResultBase = mymodel_sqlite_custom_SESSION_TRANSPORTEURS.req_element_SESSION_TRANSPORTEURS(mAct, DataJson, DATAform);
					break;
				case "navire":
					MyResultBase = mymodel_sqlite_custom_SESSION_NAVIRES.req_element_SESSION_NAVIRES(mAct, DataJson, DATAform);
					break;

				case "destinataire":
					MyResultBase = mymodel_sqlite_custom_DESTINATAIRES.req_element(mAct, DATAform);
					break;
				case "tailledommage":
					MyResultBase = mymodel_sqlite_custom_TAILLEDOMMAGES.req_element(mAct, DATAform);
					break;
				default:
					// For any other id, the table's form is searched for a deleted_on field; if
					// the returned object has "pos", the filters gain a deleted_on condition.
					JSONObject deleted_on_form = mymodel_json.get_tbl_json(mContext, db_field + "_form", "name", "deleted_on", "", "");
					if (deleted_on_form == null){
						deleted_on_form = new JSONObject();
					}
					if (deleted_on_form.has("pos")) {

						String list_filter_name_field = "deleted_on";
						String list_filter_value_field = "";
						// Filters are pipe-joined name and value lists. For example, name id_rel
						// with value 42 becomes "id_rel|deleted_on" with 42|"". With no configured
						// filter, only the name deleted_on is passed, with an empty value.
						if (list_filter_name.equals("")) {
							list_filter_name_field = "deleted_on";

						} else {
							list_filter_name_field = list_filter_name + "|deleted_on";
						}
						if (list_filter_value.equals("")) {
							list_filter_value_field = "";
						} else{
							list_filter_value_field = list_filter_value+"|\"\"";
						}
						Log.v(TAG,"list_filter_name_field : "+list_filter_name_field);
						Log.v(TAG,"list_filter_value_field : "+list_filter_value_field);
						MyResultBase = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, db_field, list_filter_name_field, list_filter_value_field, "", "", "");
						// A non-empty req_list replaces the table query. The record saved under
						// "ObjectTmp" plus the tpl_table_name preference is parsed into DataJson
						// and copied into preferences, so replace_str_with_value can fill the
						// query's placeholders before it runs raw; tpl_table_name is overwritten
						// on the way.
						if (!req_list.equals("")) {
							tpl_table_name  = mymodel_pref.get_my_value_string_preference(mContext, "tpl_table_name");
							Log.i(TAG,"RECUP VERSION DE OBJECT TMP GT : "+tpl_table_name);
							String key_pref = "ObjectTmp"+tpl_table_name;
							Log.i(TAG, "valeur de key_pref :" + key_pref);
							String DataJsonStr = mymodel_pref.get_my_value_string_preference(mAct, key_pref);
							Log.i(TAG, "DataJsonStr dans pref :" + DataJsonStr);
							DataJson = mymodel_json.StrToObject(DataJsonStr);
							Log.i(TAG,"DataJson REC :"+DataJson);
							Log.v(TAG,"Utilisation de req_list 1 : "+req_list);
							Log.v(TAG,"DataJson 1 : "+DataJson);
							mymodel_pref.ObjToKeyValuePref(mAct, DataJson);
							req_list = mymodel_string.replace_str_with_value(mAct, req_list, true);
							Log.v(TAG,"Utilisation de req_list 2 (mod) : "+req_list);
							MyResultBase = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, req_list);
						}
					}else{
						// Without a deleted_on field, the configured filter is used as is, and a
						// non-empty req_list again overrides it after placeholder replacement.
						MyResultBase = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, db_field, list_filter_name, list_filter_value, "", "", "");
						if (!req_list.equals("")) {
							req_list = mymodel_string.replace_str_with_value(mAct, req_list, true);
							Log.v(TAG,"Utilisation de req_list : "+req_list);
							MyResultBase = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, req_list);
					}
						
					}
					Log.v(TAG,"MyResult default spinner " + db_field + " : " + MyResult);
					Log.v(TAG,"MyResult default deleted_on_form "  + deleted_on_form);
					
			
			
			}
		}

		Log.v(TAG,"MyResultBase ? => "+MyResultBase);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		Log.i(TAG,"onDetach start ");
	}
	@Override
	public void onDestroyView() {
		Log.i(TAG,"onDestroyView");
	super.onDestroyView();
	}


	private static void setup_modal(){

		if(rootView != null){

				// Consumes back-key presses on the root view, so Back does not pass through it to
				// the activity.
				rootView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						Log.v(TAG, "onKey : " + keyCode);
						if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
						{
							Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);
							return true;
						}
						return false;

					}
				});
			// Detaches rootView from any previous parent before the fragment returns it.
			ViewGroup parent = (ViewGroup) rootView.getParent();
					if(parent != null) {
						parent.removeView(rootView);
					}
		}else{
			Log.e(TAG, "rootview existe pas");
		}
		// Pops the activity's framework fragment back stack immediately, once per entry counted
		// here.
		int backStackEntry = mAct.getFragmentManager().getBackStackEntryCount();
		Log.d(TAG, "backStackEntry : " + backStackEntry);
		if(backStackEntry > 0 ) {
			for (int i = 0; i < backStackEntry; i++) {
				mAct.getFragmentManager().popBackStackImmediate();
			}
		}

		// A View holds a single OnKeyListener, so this one replaces the identical listener set
		// above.
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.v(TAG, "onKey : " + keyCode);
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
				{
					Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);
					return true;
				}
				return false;

			}
		});
	}

	/**
	 * Starts a new BigCalcul on each call. AsyncTask.execute queues tasks on one serial executor
	 * by default, so overlapping reloads run one after another; any exception from execute is
	 * printed and ignored.
	 */
	public static void CalcData() {
		Log.d(TAG,"CalcData START x1");
		BigCalcul calcul = new BigCalcul();
		try {
			calcul.execute();
		} catch (Exception e) {
					e.printStackTrace();
				}
	 			}
    /*
    * AsyncTask building the list in the background, then filling the listview
    */
	private static class BigCalcul extends AsyncTask<Void,Integer,Void> {

		protected void onPreExecute(){
			Log.d(TAG,"onPreExecute");
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer...a){
			super.onProgressUpdate(a);
		}


		/**
		 * Progress 0 and 100 bracket ConstructList, and onProgressUpdate does nothing with them
		 * beyond super.
		 */
		protected Void doInBackground(Void...params){
			Log.d(TAG,"DEBUT doInBackground");

			publishProgress(0);

			ConstructList();
				publishProgress(100);
			return null;

		}

		@Override
		protected void onPostExecute(Void param) {
			Log.d(TAG, "post execute count_mixlist x1 ==>");
			int count_result;
			//si le dbtype est vide, c'est qu'il n'y a pas de table associé => on arrete
			if (db_type.equals("")) {
				Log.e(TAG, "db_type vide donc arret ...");
				return;
			}
			// Runs on the main thread after ConstructList. db_field names the table that is queued
			// for sync when the result is empty.
			count_result =  mymodel_json.LengthJSonArray(MyResultBase);
			Log.v(TAG,"count_result modale : "+count_result);
			// An empty result queues a sync for db_field and returns, so the list keeps its
			// previous adapter and MyResult.
			if (count_result == 0) {
				JSONObject json_select_table = new JSONObject();
				mymodel_json.PutStrInObj(json_select_table, "select_table", db_field);
				mymodel_sync_in.QueueSyncInDataInitGCM(mAct, mAct, json_select_table);
				return;
			}
			MyResult = MyResultBase;
			int length_children;
			JSONObject value_object, attr_object;
			JSONArray list_selected_field, children,newArray;
			String id_primary_name;



			// Reloads DATAform from the preference unless a drill-down has set a child form in
			// memory.
			if (id_parent.equals("")) {
				DATAform = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mAct, "DATAform"));
			}
			// Loads the table's form file and builds newArray from its children: for each id in
			// data_tpl's list_selected_field, in that order, the "data" object of every child
			// whose attr id matches is appended. For example, list ["b","a"] with children a, b
			// and c gives [data of b, data of a]; unknown ids add nothing.
			String DATAformTableStr = mymodel_sqlite.LoadFormFile(db_field,mContext);
			Log.v(TAG, "DATAformTableStr modale : "+DATAformTableStr);
			JSONObject DATAformTable = mymodel_json.StrToObject(DATAformTableStr);
			Log.v(TAG, "DATAformTableStr modale db_field : "+db_field);
			newArray = new JSONArray();
			list_selected_field = mymodel_json.ArrayIsInObj2(data_tpl, "list_selected_field");
			Log.v(TAG, "list_selected_field modale : " + list_selected_field);
			count_result =  mymodel_json.LengthJSonArray(list_selected_field);
			children = mymodel_json.ArrayIsInObj(DATAformTable, "children");
			length_children = mymodel_json.LengthJSonArray(children);
			Log.v(TAG, "length_children : " + length_children);
			String resultat_select = "";
			for (int i = 0; i < count_result; i++) {
				resultat_select = mymodel_json.StrIsInArrayIndex(list_selected_field, i);
				for (int p = 0; p < length_children; p++) {
					JSONObject child = mymodel_json.ObjIsInArrayIndex(children, p);
					attr_object = mymodel_json.ObjIsInObj(child, "attr");
					value_object = mymodel_json.ObjIsInObj(child, "data");
					id_primary_name = mymodel_json.StrIsInObj(attr_object, "id");
					if (id_primary_name.equals(resultat_select)) {
						JSONObject MyResultTemp = new JSONObject();
						MyResultTemp = value_object;
						String name = mymodel_json.StrIsInObj(MyResultTemp,"name");
						newArray = mymodel_json.PutObjInArray(newArray,MyResultTemp);
					}

				}

			}
			Log.v(TAG, "newArray : " + newArray);

			// The adapter gets MyResult, DataTpl and the selected-field data, and item clicks
			// index MyResult by the same position.
			title_name_list = mymodel_json.find_title_key_value(mContext, DATAform, get_lg_user);
			modalAdapter listAdapter = new modalAdapter(mAct, MyResult, DataTpl, newArray);
			listView.setAdapter(listAdapter);
		}
	}
}
