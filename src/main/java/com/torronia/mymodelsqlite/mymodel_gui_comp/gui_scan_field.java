/*
 * Builds a vehicle-identification (VIN) scan field for a dynamic form: a row holding an
 * autocomplete box of the session's chassis numbers, then one icon or title button per row of a
 * configured toolbar table. When the field is built, or the text changes, or a suggestion is
 * picked, the number is looked up in CHASSIS for the current session. A match leads to a
 * "generic_act" local broadcast that switches the form to that chassis. With no match, the
 * number's leading characters are compared with MODELES.vinprefix to pick one model id, preferring
 * a model already used in the session. State passes through preferences: the session
 * ("id_selected_SESSION"), a pending scan ("id_selected_vin_scan"), the page ("id_page") and the
 * last position ("mylat", "mylng", "mynorth").
 */
package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torronia.mymodelsqlite.AutoCompleteContactArrayAdapter;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_form;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_toast;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gui_scan_field {

	static final String TAG = "MM_form_scan" ;

	// doubles the quotes so the value stays inside a '...' string literal of a raw request
	private static String escape_sql_value(String value) {
		// A null value yields "", so a missing preference still forms a valid empty literal; for
		// example O'NEIL becomes O''NEIL.
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * Reads the field descriptor at index j of site_field (its "data" object) and loads the
	 * toolbar table it names. The widget is only built when that query returns at least one row,
	 * so an empty or failed query adds nothing, not even the text box. site_name is passed on as
	 * the table name behind the button preference key.
	 */
	public static void construct_scan_field(
				JSONArray site_field,
				String site_name,
				int j,
				String current_value_edittext,
				Activity activity,
				Boolean IsVisible,
				JSONObject edit_obj,
				LinearLayout GlobalLayout
		)  throws JSONException {

		Log.v(TAG, "FONCTION construct_scan_field start ");
		// Each getString below throws JSONException when the key is absent, and the exception
		// leaves this method, since it is declared to throw it.
		JSONObject ObjCurrentField = site_field.getJSONObject(j).getJSONObject("data");

		String title_fr = ObjCurrentField.getString("title_fr");
		String name_field = ObjCurrentField.getString("name");
		String tbl_toolbar_name = ObjCurrentField.getString("tbl_toolbar_name");
		String value_id_toolbar = ObjCurrentField.getString("value_id_toolbar");
		String name_id_toolbar = ObjCurrentField.getString("name_id_toolbar");
		String list_order_name = ObjCurrentField.getString("list_order_name");
		String list_order_desc = ObjCurrentField.getString("list_order_desc");

		// Each returned row becomes one button in the toolbar, in the order given by
		// list_order_name and list_order_desc.
		JSONArray MyResult = mymodel_sqlite.get_tbl_liste_sqlite_json(
				activity,
				tbl_toolbar_name,
				name_id_toolbar,
				value_id_toolbar,
				list_order_name,
				list_order_desc,
				""
		) ;

		 if( MyResult != null ) {
			final int length = MyResult.length();

			if( length > 0 ) {

				final LinearLayout layoutToolbar = new LinearLayout(activity);

				RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutToolbar.setLayoutParams(toolbarParams);


				// The toolbar is attached before its visibility is set, so a hidden field still
				// sits in the view tree with visibility GONE.
				GlobalLayout.addView(layoutToolbar);

				if (!IsVisible) {
					layoutToolbar.setVisibility(LinearLayout.GONE);
				}


				//test si j'ai un champ vin scanné correct qui me permet d'identifier le modele qu'il sera judicieux de choisir

				String id_page_mem = mymodel_pref.get_my_value_string_preference(activity, "id_page");
				// The session id scopes every CHASSIS lookup in this file, so two sessions may
				// hold the same chassis number.
				String id_session_for_test = mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");
				String vin_scanned = mymodel_pref.get_my_value_string_preference(activity, "id_selected_vin_scan");
				Log.i(TAG, "vin_scanned : " + vin_scanned);
				// An empty current value means a fresh record. The pending scan is cleared before
				// it is used, so rebuilding the form does not handle the same scan twice. If the
				// session already holds that chassis, the form switches to it. Otherwise findmevin
				// guesses a model from the number.
				if (current_value_edittext.equals("")) {
					mymodel_pref.put_my_value_string_preference(activity, "id_selected_vin_scan", "");
					if (!vin_scanned.equals("")) {
						String nochassis_test = vin_scanned;
						// For example, a scan of VF1AB with session 7 gives: SELECT * FROM CHASSIS
						// WHERE nochassis = 'VF1AB' AND _id_session = '7'.
						String req_test_vin = "SELECT * FROM CHASSIS WHERE nochassis = '" + escape_sql_value(nochassis_test) + "' AND _id_session = '" + escape_sql_value(id_session_for_test) + "'";
						Log.i(TAG, "req_test_vin : " + req_test_vin);
						JSONObject testnochassis = mymodel_sqlite.get_tbl_sqlite_raw(activity, req_test_vin);
						if (testnochassis != null) {
							Log.i(TAG, "ce chassis existe déjà dans la session donc je passe en mode édition : " + testnochassis);

							JSONObject new_object = new JSONObject();

							String id_chassis_ele = mymodel_json.StrIsInObj(testnochassis, "id");
							Log.i(TAG, "id_chassis_ele : " + id_chassis_ele);
							mymodel_json.PutStrInObj(new_object, "_id_page", id_page_mem);
							mymodel_json.PutStrInObj(new_object, "function_name", "SwitchToAnotherEle");
							mymodel_json.PutStrInObj(new_object, "change_get_id_item", id_chassis_ele);
							// The broadcast carries the request as a JSON string under
							// "button_object_str". The receiver registered for "generic_act"
							// performs SwitchToAnotherEle with the found row id.
							Intent i = new Intent("generic_act");
							i.putExtra("button_object_str", new_object.toString());
							LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
						} else {
							Log.i(TAG, "testnochassis NULL donc passe à choix auto du model");
							findmevin(
									activity,
									vin_scanned,
									false
									);
						}
					}
				} else {

					// The record already has a value. With no pending scan, that value simply
					// fills the box. A pending scan overrides it and goes through the same lookup
					// as above, except that an existing row also gets its position filled in
					// first.
					if( vin_scanned.equals("") ){
						vin_scanned = current_value_edittext;
					}else{

						mymodel_pref.put_my_value_string_preference(activity, "id_selected_vin_scan", "");
						if (!vin_scanned.equals("")) {
							String nochassis_test = vin_scanned;
							String req_test_vin = "SELECT * FROM CHASSIS WHERE nochassis = '" + escape_sql_value(nochassis_test) + "' AND _id_session = '" + escape_sql_value(id_session_for_test) + "'";
							Log.i(TAG, "req_test_vin : " + req_test_vin);
							JSONObject testnochassis = mymodel_sqlite.get_tbl_sqlite_raw(activity, req_test_vin);
							if (testnochassis != null) {

								String id_chassis_test = mymodel_json.StrIsInObj(testnochassis, "id");
								Log.i(TAG, "ce chassis existe déjà dans la session donc je passe en mode édition : " + testnochassis);
								String lat_test = mymodel_json.StrIsInObj(testnochassis, "lat");
								// The GPS position is written only when the stored row has no
								// latitude, so the first recorded position is kept on later scans.
								if( lat_test.equals("")){

									Log.i(TAG, "Mise à jour GPS car position est NON renseignée");

									String true_north = mymodel_pref.get_my_value_string_preference(activity, "mynorth");
									String mylat = mymodel_pref.get_my_value_string_preference(activity, "mylat");
									String mylng = mymodel_pref.get_my_value_string_preference(activity, "mylng");

									JSONObject new_edit_json = new JSONObject();
									mymodel_json.PutStrInObj(new_edit_json, "lat", mylat);
									mymodel_json.PutStrInObj(new_edit_json, "lng", mylng);
									mymodel_json.PutStrInObj(new_edit_json, "true_north", true_north);

									// Updates the CHASSIS row whose id matches, setting lat, lng
									// and true_north from the stored preferences.
									mymodel_sqlite.update_sqlite(activity, "CHASSIS", new_edit_json, "id", id_chassis_test);

								}else{
									Log.i(TAG, "pas de mise à jour GPS car position est déjà renseignée");
								}


								JSONObject new_object = new JSONObject();

								String id_chassis_ele = mymodel_json.StrIsInObj(testnochassis, "id");
								Log.i(TAG, "id_chassis_ele : " + id_chassis_ele);
								mymodel_json.PutStrInObj(new_object, "_id_page", id_page_mem);
								mymodel_json.PutStrInObj(new_object, "function_name", "SwitchToAnotherEle");
								mymodel_json.PutStrInObj(new_object, "change_get_id_item", id_chassis_ele);
								Intent i = new Intent("generic_act");
								i.putExtra("button_object_str", new_object.toString());
								LocalBroadcastManager.getInstance(activity).sendBroadcast(i);

							} else {
								Log.i(TAG, "testnochassis NULL donc passe à choix auto du model");
								findmevin(
										activity,
										vin_scanned,
										false
								);

							}
						}



					}
				}




				// Runs on every path once the toolbar has rows. vin_scanned (the pending scan, or
				// the current value) becomes the box text.
				loop_button_fct_autocomplete(
								activity,
								title_fr,
								name_field,
								layoutToolbar,
								length,
								MyResult,
								vin_scanned,
								site_name,
								j
				);


			}
		}else{
			Log.v("MM_form_scan", "MyResult tbl_name_field KO :( ");
		}




	}


	/**
	 * Rebuilds the toolbar: first a frame weighted 0.3 holding the autocomplete box, then one
	 * frame 50 dp square per toolbar row. The id i is given to the box and to the hidden EditText
	 * of every row, so these views share one id. table_name is the site name and forms the
	 * preference key read on a button click.
	 */
	private static void loop_button_fct_autocomplete(
			final Activity mAct,
			String title_fr,
			String name_field,
			LinearLayout layoutToolbar,
			int length,
			JSONArray MyResult,
			String current_value_edittext,
			final String table_name,
			int i) {


		// Clearing first lets the toolbar be rebuilt without stacking a second copy of the
		// widgets.
		layoutToolbar.removeAllViews();



		LinearLayout.LayoutParams layoutParamsH = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0.3f
		);

		FrameLayout LayoutFrame = new FrameLayout(mAct);
		LayoutFrame.setLayoutParams(layoutParamsH);
		LayoutFrame.setTag("LayoutFrame");
		layoutToolbar.addView(LayoutFrame);


		final AutoCompleteTextView tv_1 = new AutoCompleteTextView(mAct);
		tv_1.setId(i);
		// The box is tagged with the field name and given id i, and the current text is set before
		// any listener is attached, so this initial text triggers no lookup.
		tv_1.setTag(name_field);
		tv_1.setText(current_value_edittext);
		tv_1.setTextColor(Color.BLACK);
		tv_1.setHint(title_fr);


		Log.v("MM_form_scan", "ACTIVE AUTOCOMPLETE A PARTIR DE TABLE_NAME : " + table_name);

		String id_session_for_test = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");
		// Suggestions are every chassis number recorded in the current session, whether or not it
		// has been scanned.
		String req_vin = "SELECT nochassis FROM CHASSIS where _id_session = '" + escape_sql_value(id_session_for_test) + "' ";
		Log.v("MM_form_scan", "req_vin : " + req_vin);

		ArrayList searchArrayList = mymodel_sqlite.get_tbl_liste_sqlite_map_str(
				mAct,
				req_vin
		);

		// If the list can't be read, the box still works as a plain text field without
		// suggestions.
		if( searchArrayList != null ){
			Log.v("MM_form_scan", "searchArrayList OK : " + searchArrayList.size() );
			AutoCompleteContactArrayAdapter MyresultAdapter = new AutoCompleteContactArrayAdapter(
					mAct,
					android.R.layout.simple_dropdown_item_1line,
					android.R.id.text1,
					searchArrayList);

			tv_1.setAdapter(MyresultAdapter);
		}else{
			Log.e("MM_form_scan", "searchArrayList KO ! " );
		}



		tv_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				tv_1.setActivated(true);
				tv_1.setEnabled(true);

			}
		});



		// Picking a suggestion runs the full lookup, which, when the number exists, marks the
		// first scan and switches to the chassis.
		tv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				String vin_typed = tv_1.getText().toString();
				TestIfVinExistGoToEdit( mAct, vin_typed );
			}
		});


		tv_1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				String vin_typed = editable + "";
				Log.d(TAG, "vin_typed => " + vin_typed );


				if( !vin_typed.equals( vin_typed.toUpperCase() ) ){
					vin_typed = vin_typed.toUpperCase();
					Log.d(TAG, "valeur est pas en majuscule donc je la met en majuscule => " + vin_typed );
					tv_1.setText(vin_typed);
				}else{
					Log.d(TAG, "valeur est pas majuscule donc je la met  PAS en majuscule => " + vin_typed );
				}


				// setText puts the cursor back at the start, so it is moved to the end to let
				// typing continue.
				tv_1.setSelection( tv_1.getText().length());


				//test si un vin a été tapé ou pas

				JSONObject TestIfVinExist = TestIfVinExistGoToEdit2( mAct, vin_typed );

				if( TestIfVinExist == null ){

					findmevin(
							mAct,
							vin_typed,
							false
					);
				}
			}
		});

		LayoutFrame.addView(tv_1);

		// One frame per toolbar row. The frame and its button are tagged with k, and the click
		// handler turns that tag back into the row index.
		for (int k = 0; k < length; k++) {
			JSONObject objBtnRadio = null;
			try {
				objBtnRadio = MyResult.getJSONObject(k);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.v("MM_form_scan", "row " + objBtnRadio);

			// This value is not stored; title_fr and icon are what shape the button.
			mymodel_json.StrIsInObj(objBtnRadio, "id");
			final String title_row = mymodel_json.StrIsInObj(objBtnRadio, "title_fr");
			String id_icon = mymodel_json.StrIsInObj(objBtnRadio, "icon");


			// Converts 50 dp to pixels; for example, at density 2.0 target_size is 100 px.
			float scale = mAct.getResources().getDisplayMetrics().density;
			int target_size = (int) (50 * scale);

			RelativeLayout.LayoutParams layoutParamsV = new RelativeLayout.LayoutParams(
					target_size,
					target_size);

			layoutParamsV.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParamsV.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			LinearLayout.LayoutParams layoutParamsV2 = new LinearLayout.LayoutParams(
					target_size,
					target_size);


			FrameLayout LayoutFrame2 = new FrameLayout(mAct);
			LayoutFrame2.setLayoutParams(layoutParamsV2);
			LayoutFrame2.setTag(k);
			layoutToolbar.addView(LayoutFrame2);



			ImageButton ibtn = new ImageButton(mAct);
			ibtn.setBackgroundResource(0);
			ibtn.setLayoutParams(layoutParamsV);
			ibtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			// New button
			Button btnClick = new Button(mAct);
			btnClick.setBackgroundResource(0);
			btnClick.setLayoutParams(layoutParamsV2);
			btnClick.setTag(k);

			// New textview
			TextView TV = new TextView(mAct);
			TV.setText(title_row);
			TV.setTextColor(Color.BLACK);
			TV.setLayoutParams(layoutParamsV2);
			TV.setGravity(Gravity.CENTER);

			// Each row frame holds a hidden EditText with id i that carries the current value.
			final EditText field_id_2 = new EditText(mAct);
			field_id_2.setId(i);
			Log.v("MM_form_scan", " champ texte inv pour stocker valeur en cours " + current_value_edittext);
			field_id_2.setText(current_value_edittext);
			field_id_2.setVisibility(View.GONE);
			LayoutFrame2.addView(field_id_2);


			Log.d(TAG, "id_icon OK : " + id_icon);

			File Filepicto = mymodel_image.LoadGuiPicto(mAct, id_icon);
			if (Filepicto != null) {
				Log.d(TAG, "Filepicto OK");
			} else {
				Log.d(TAG, "trouve pas picto ... radio_on ou radio_off");
			}


			// The icon is added when its file exists, else the row's title. btnClick is added after
			// it so it lies on top in the FrameLayout and takes the click.
			if (Filepicto != null) {

				if( mAct != null  ) {
					// Disk caching is off, so each build reads the picto file again.
					Glide.with(mAct)
							.load(Filepicto)
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.placeholder(null)
							.crossFade()
							.into(ibtn);


					LayoutFrame2.addView(ibtn);
				}
			} else {
				LayoutFrame2.addView(TV);
			}

			LayoutFrame2.addView(btnClick);

			// The tag (k) selects the row in MyResult. Its page id is read from "_id_page", or
			// else from "id_page". Without a page id the click does nothing. With one, a
			// GoToActivityDirective is sent for the item stored under "id_selected_" plus the
			// table name.
			btnClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Log.d(TAG, "clic sur btnClick OK pour aller vers scan");


					String tag_value = "";
					try {
						tag_value = view.getTag().toString();
						Log.d(TAG, "tag_value OK " + tag_value);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "tag_value KO ");
					}


					int i = Integer.parseInt(tag_value);
					JSONObject ObjBtnRadio = mymodel_json.ObjIsInArrayIndex(MyResult, i);
					Log.d(TAG, "ObjBtnRadio OK " + ObjBtnRadio);

					String id_page_clicked = mymodel_json.StrIsInObj(ObjBtnRadio, "_id_page");
					if (id_page_clicked.equals("")) {
						id_page_clicked = mymodel_json.StrIsInObj(ObjBtnRadio, "id_page");
					}

					Log.d(TAG, "id_page_clicked OK : " + id_page_clicked);

					if (!id_page_clicked.equals("")) {
						Log.d(TAG, "redirection vers autre page");


						JSONObject button_object = new JSONObject();

						// For example, table_name CHASSIS reads the preference
						// "id_selected_CHASSIS".
						String pref_key_name = "id_selected_" + table_name;
						Log.v("MM_form_scan", "x1 -  pref_key_name : " + pref_key_name);
						String id_item = mymodel_pref.get_my_value_string_preference(mAct, pref_key_name);


						Log.d(TAG, "prépare button_object " + button_object.toString());
						Log.d(TAG, "function_name est pas vide " + "GoToActivityDirective");

						mymodel_json.PutStrInObj(button_object, "_id_page", id_page_clicked);
						mymodel_json.PutStrInObj(button_object, "id_item", id_item);
						mymodel_json.PutStrInObj(button_object, "function_name", "GoToActivityDirective");
						mymodel_json.PutStrInObj(button_object, "broadcast_name", "generic_act");

						// The target receiver is named inside the object itself, as
						// "broadcast_name".
						mymodel_broadcast.send_broadcast_obj(mAct, button_object);
					}
				}
			});
		}
	}


	/**
	 * Looks up a chassis number in the current session. On a match it shows a toast and switches
	 * the form to that row, passing the changes to apply as "new_obj_selected". It returns the
	 * row, or null when none matched. A null result has no effect beyond a log line.
	 */
	public static JSONObject TestIfVinExistGoToEdit(
			Activity mAct,
			String vin_typed){

		Log.v(TAG, "click sur une des entrées EAN => " + vin_typed );

		String id_session = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");
		// LIKE makes % and _ in the typed text act as wildcards. In SQLite, LIKE also ignores the
		// case of ASCII letters, unlike the = used elsewhere.
		String raw_request_test_vin = "select * from CHASSIS WHERE nochassis LIKE '" + escape_sql_value(vin_typed) + "' AND _id_session = '" + escape_sql_value(id_session) + "' ";
		JSONObject JsonGetTest = mymodel_sqlite.get_tbl_sqlite_raw(mAct, raw_request_test_vin);


		if( JsonGetTest != null ){


			String id_chassis = mymodel_json.StrIsInObj(JsonGetTest, "id");
			String _id_modeles = mymodel_json.StrIsInObj(JsonGetTest, "_id_modeles");
			String modeleslibre = mymodel_json.StrIsInObj(JsonGetTest, "modeleslibre");
			mymodel_json.StrIsInObj(JsonGetTest, "file");
			mymodel_json.StrIsInObj(JsonGetTest, "zone");
			String nochassis = mymodel_json.StrIsInObj(JsonGetTest, "nochassis");

			Log.v(TAG, "ce chassis existe son ID est : " + id_chassis + " donc passage en mode édition");

			JSONObject new_obj_selected = new JSONObject();

			// A non-empty _is_scan marks a number that was scanned before. In that case
			// new_obj_selected stays empty, and the switch carries no changes.
			String is_scan = mymodel_json.StrIsInObj(JsonGetTest, "_is_scan");
			if( !is_scan.equals("") ){
				mymodel_toast.toastStd(
						mAct,
						"Ce chassis à déjà été scanné",
						10000                );
			}else{

				String get_string_msg = "1er fois que ce chassis est scanné";
				mymodel_toast.toastStd(
						mAct,
						get_string_msg,
						10000                );

				Log.d(TAG, "toast " + get_string_msg );
				// The first scan stamps _is_scan with the full date and datecontrole with the date
				// only, so every later lookup takes the branch above.
				mymodel_json.PutStrInObj( new_obj_selected, "_is_scan", mymodel_date.gen_date() );
				mymodel_json.PutStrInObj( new_obj_selected, "datecontrole", mymodel_date.gen_date_only() );

				//GPS
				String mylat = mymodel_pref.get_my_value_string_preference(mAct, "mylat");
				String mylng = mymodel_pref.get_my_value_string_preference(mAct, "mylng");
				String north = mymodel_pref.get_my_value_string_preference(mAct, "mynorth");
				mymodel_json.PutStrInObj( new_obj_selected, "lat", mylat );
				mymodel_json.PutStrInObj( new_obj_selected, "lng", mylng );
				mymodel_json.PutStrInObj( new_obj_selected, "true_north", north );


				// A model is guessed only when the row has neither a model id nor a free-text
				// model, so a value already entered by hand is never overwritten.
				boolean modelevidde = true;
				boolean is_model_free = true;



				if( !modeleslibre.equals("") ){
					is_model_free = false;
				}

				if( !_id_modeles.equals("") ){
					modelevidde = false;
				}


				if( modelevidde == true && is_model_free == true ){

					String findmevin = findmevinOnly(
							mAct,
							nochassis
					);

					// findmevinOnly returns "" when no model can be chosen, and then the key is
					// left out of the changes.
					if( !findmevin.equals("")){
						mymodel_json.PutStrInObj( new_obj_selected, "_id_modeles", findmevin );
					}

				}


			}
			Log.d(TAG, "new_obj_selected : " + new_obj_selected.toString() );



			JSONObject button_object = new JSONObject();

			mymodel_json.PutStrInObj( button_object, "function_name", "SwitchToAnotherEle" );
			mymodel_json.PutStrInObj(button_object, "id_item", id_chassis);
			// The switch always targets this fixed page id, not the "id_page" preference.
			mymodel_json.PutStrInObj(button_object, "_id_page", "6jeCJ1rI");
			mymodel_json.PutStrInObj( button_object, "new_obj_selected", new_obj_selected.toString() );


			// The keyboard is hidden before the broadcast so it does not cover the chassis form.
			mymodel_hardware.keyboardHideGen(mAct );

			Intent i = new Intent("generic_act");
			i.putExtra("button_object_str", button_object.toString());
			LocalBroadcastManager.getInstance(mAct).sendBroadcast(i);

		}else{
			Log.v(TAG, "ce chassis existe PAS donc RIEN" );
		}

		return JsonGetTest;
	}




	/**
	 * Returns the newest scanned record of tbl_name in the session: _is_scan must be non-empty,
	 * and ORDER BY updated_on DESC puts the latest row first. With no column of that name, SQLite
	 * reads the double-quoted "" as an empty string.
	 */
	private static JSONObject call_last_record(
			Activity mAct,
			String tbl_name,
			String id_session
	) {
		String req_raw = "SELECT * FROM " + tbl_name + " WHERE _id_session = " + "'" + escape_sql_value(id_session) + "' AND _is_scan !=" + "\"" + "\" ORDER BY updated_on DESC";
		Log.d(TAG, "RequestRaw : " + req_raw );

		JSONObject last_record = mymodel_sqlite.get_tbl_sqlite_raw(mAct, req_raw );
		return last_record;
	}



	/**
	 * Exact-match lookup of the number in the session. It takes no further action and returns the
	 * row or null, which callers use as an exists test. Keys and values are passed as parallel
	 * lists joined by "|".
	 */
	private static JSONObject TestIfVinExistGoToEdit2(
			Activity mAct,
			String vin_typed){


		Log.v(TAG, "click sur une des entrées EAN de la liste déroulante => " + vin_typed );

		String id_session = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");
		JSONObject JsonGetTest = mymodel_sqlite.get_tbl_sqlite(
				mAct,
				"CHASSIS",
				"nochassis|_id_session",
				vin_typed + "|" + id_session,
				"",
				""
		);




		return JsonGetTest;

	}



	/**
	 * Picks a model id for a chassis number with no side effects, returning "" when it can't. Only
	 * numbers longer than 5 characters are tried. The first four uppercased characters are
	 * compared with each MODELES.vinprefix entry cut to at most 4 characters. Example: VF1ABC123
	 * gives VF1A; a prefix list "VF1;WVW" splits into VF1, which matches, and WVW, which doesn't.
	 */
	private static String findmevinOnly(
			Activity mAct,
			String nochassis
			){




		String best_id_model = "";



		if (!nochassis.equals("")) {


			String current_value_edittext_str = nochassis;
			current_value_edittext_str = current_value_edittext_str.toUpperCase();


			if (current_value_edittext_str.length() > 5) {

				// indexOf accepts a match anywhere within these four characters, not only at the
				// start; for example, prefix F1A also matches VF1A.
				String current_value_edittext_first = current_value_edittext_str.substring(0, 4);





				String req_pref = "SELECT * FROM MODELES WHERE vinprefix != \"\"";
				JSONArray OnlyVinPrefixed = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, req_pref);



				int length = mymodel_json.LengthJSonArray(OnlyVinPrefixed);
				JSONArray FilteredArray = new JSONArray();

				int i;


				for (i = 0; i < length; i++) {

					JSONObject obj_got = mymodel_json.ObjIsInArrayIndex(OnlyVinPrefixed, i);
					String id_model = mymodel_json.StrIsInObj(obj_got, "id");
					String prefixm = mymodel_json.StrIsInObj(obj_got, "vinprefix");


					// A model whose prefixes match more than once is added once per match, so
					// FilteredArray can hold duplicates.
					if (prefixm.contains(";")) {



						String[] length_test_MyArray = prefixm.split("\\;");
						int length_test = length_test_MyArray.length;
						int j;
						for (j = 0; j < length_test; j++) {

							String length_test1 = length_test_MyArray[j];
							int length_test2 = length_test1.length();
							Log.d(TAG, j + " -length_test1 : " + length_test2);

							if (length_test2 > 4) {
								Log.v(TAG, "length_test1 est supérieur à 4 donc je ne garde que les 4 premiers caractères");
								length_test1 = length_test1.substring(0, 4);
								Log.v(TAG, "length_test1 deviens : " + length_test1);
							}

							Log.d(TAG, "test1 " + length_test1 + " et " + current_value_edittext_first);

							boolean iii = current_value_edittext_first.indexOf(length_test1) != -1;
							if (iii) {
								Log.v(TAG, "x11 ok trouve id_model : " + id_model);
								FilteredArray.put(id_model);
								// Filter Matches
							}

						}

					} else {



						if (prefixm.length() > 4) {
							prefixm = prefixm.substring(0, 4);
						}
						boolean iii = current_value_edittext_first.indexOf(prefixm) != -1;
						if (iii) {
							Log.v(TAG, "x11 prefixm ok trouve id_model : " + id_model);
							FilteredArray.put(id_model);
							// Filter Matches
						}
					}
				}




				Log.d(TAG, "ResultFiltered " + FilteredArray);

				int length_array = mymodel_json.LengthJSonArray(FilteredArray);
				if (length_array > 0) {
					Log.d(TAG, "jai des modeles à tester en fonction du nochassis ");


					// With several candidates, findbestvaluemodel prefers a model already used in
					// the session.
					best_id_model = findbestvaluemodel(  mAct, FilteredArray);


					Log.d(TAG, "best_id_model RETOUR EN FCT NOCHASSIS => " + " " + best_id_model);

				} else {

					// With no prefix match, the model of the session's most recently updated
					// scanned chassis is used. With no such chassis, or one without a model, the
					// result stays "".
					Log.d(TAG, "jai PAS des modeles à tester donc je cherche un dernier chassis enregistré scanné qui puisse me servir de modèle");
					String id_session_test = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");
					String request_last_chassis = "SELECT * FROM CHASSIS WHERE _id_session = '" + escape_sql_value(id_session_test) + "' AND _is_scan != \"\" ORDER BY updated_on DESC";
					JSONObject find_last = mymodel_sqlite.get_tbl_sqlite_raw(mAct, request_last_chassis);
					Log.d(TAG, "request_last_chassis : " + request_last_chassis);
					if (find_last != null) {
						Log.d(TAG, "jai trouve un chassis");

						String _id_modeles = mymodel_json.StrIsInObj(find_last, "_id_modeles");
						if (_id_modeles.equals("")) {
							Log.d(TAG, "pas de chance jen ai pas");
						} else {
							best_id_model = _id_modeles;
						}
					}
				}
			}
		} else {
			Log.e(TAG, "findmevin VALEUR VIDE");
		}

		Log.e(TAG, "retourne best_id_model : " + best_id_model );
			return best_id_model;
		}


	/**
	 * Chooses one id from a list of candidate model ids. A single candidate is returned as it is.
	 * With several, the session's non-deleted chassis are walked newest-created first, and the
	 * first one whose model is among the candidates decides the choice. If none matches, the first
	 * candidate is taken. An empty or null list yields "".
	 */
	public static String findbestvaluemodel(
			Activity mAct,
			JSONArray array
	){

		int length_array = mymodel_json.LengthJSonArray(array);
		String return_best_value = "";

		if(   length_array > 0 ) {

			Log.i(TAG , "length_array sup à 0 : " );

			String id_session_selected = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");


			if (length_array > 1) {

				Log.i(TAG , "j'ai plusieurs modeles proposé : " );


				String get_last_mycar_record = "SELECT * FROM CHASSIS WHERE _id_session = '" + escape_sql_value(id_session_selected) + "' AND deleted_on = \"\" ORDER BY created_on DESC" ;
				JSONArray get_last_model = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, get_last_mycar_record);

				int length_get_last_model = mymodel_json.LengthJSonArray(get_last_model);


				String index_is_found = "";

				int i;
				for (i = 0; i < length_get_last_model; i++) {

					JSONObject id_mycar_test = mymodel_json.ObjIsInArrayIndex(get_last_model, i);
					String _id_modele_test = mymodel_json.StrIsInObj(id_mycar_test, "_id_modeles");

					Log.i(TAG , "_id_modele_test : " + _id_modele_test );

					// The returned string is parsed as an index into array. For example, with
					// candidates ["12","40"], a result of "1" selects "40".
					String is_in = mymodel_json.IsInJsonArrayIndex(array, _id_modele_test);

					Log.i(TAG , "index_is_found : " + index_is_found  );

					// Only the first hit is kept, so the most recently created chassis wins.
					if(!is_in.equals("") && index_is_found.equals("") ) {
						index_is_found = is_in;
					}
				}

				if( index_is_found.equals("") ){
					Log.i(TAG, "je n'ai pas trouvé de chassis qui correspond à un des modèles issu du prefix vin donc de façon arbitraire je choisis le 1er" );
					String first_model = "";
					try {
						first_model = array.getString(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return_best_value = first_model;
					Log.i(TAG , "first_model choisi X1 : " + first_model );
				}else{

					int id_index = mymodel_json.StrToInt(index_is_found);
					return_best_value = "";
					try {
						return_best_value = array.getString(id_index);

					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.i(TAG , "return_best_value choisi : " + return_best_value );
				}

			} else {
				Log.i(TAG, "j'ai que un modèle proposé : ");
				try {
					return_best_value = array.getString(0);
					Log.v(TAG, "change_value choisi est PAS vide");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		Log.i(TAG , "return_best_value => " + return_best_value );

		return return_best_value;
	}



	/**
	 * Guesses a model for a typed or scanned number and, unless skip_send_barre is set, pushes the
	 * position and the chosen _id_modeles into the open form. It returns the chosen id, or "" when
	 * the number is empty, shorter than 4 characters, or unmatched. Prefixes are searched for in
	 * the whole uppercased number, not only in its first four characters as findmevinOnly does.
	 */
	public static String findmevin(Activity mAct, String vin_typed, Boolean skip_send_barre) {
		Log.v(TAG, "findmevin START " + vin_typed);

		String best_id_model = "";

		if (!vin_typed.equals("")) {

			Log.v(TAG, "current_value_edittext est pas vide " + vin_typed);


			String current_value_edittext_str = vin_typed;

			String current_value_edittext_str_upper = current_value_edittext_str.toUpperCase();

			Log.d(TAG, "pas de scrutation du champ texte pendant l'insert du vin");
			Log.d(TAG, "compare etNvin get text ... et current_value_edittext " + current_value_edittext_str_upper);

			int length_str = mymodel_string.StrLength(current_value_edittext_str_upper);

			//GPS
			Log.v(TAG, "send_change");
			String lat = mymodel_pref.get_my_value_string_preference(mAct, "mylat");
			String lng = mymodel_pref.get_my_value_string_preference(mAct, "mylng");
			String north = mymodel_pref.get_my_value_string_preference(mAct, "mynorth");
			Log.v(TAG, "get_lat : " + lat);
			Log.v(TAG, "get_lng : " + lng);
			Log.v(TAG, "get_north : " + north);

			// The position fields are pushed to the form as soon as the number is non-empty,
			// before the length check, so even short input updates them.
			if( !skip_send_barre ) {
				mymodel_form.change_value_dynamic_simple(
						mAct,
						null,
						"lat",
						lat
				);

				mymodel_form.change_value_dynamic_simple(
						mAct,
						null,
						"lng",
						lng
				);
				mymodel_form.change_value_dynamic_simple(
						mAct,
						null,
						"true_north",
						north
				);
			}

			// For example, with VF1A (length 4) and a prefix list "VF1AB;WVW", VF1AB is cut to
			// VF1A and matches, while WVW matches only if it appears somewhere in the number.
			if( length_str >= 4 ){


				Log.d(TAG, "si j'ai " + length_str + " caractères je déclenche la recherche automatique du modèle en fonction du prefix VIN");



				Log.d(TAG, "current_value_edittext_first " + current_value_edittext_str_upper );


				String req_pref = "SELECT * FROM MODELES WHERE vinprefix != \"\"";
				Log.d(TAG, "req_pref : " + req_pref);


				JSONArray OnlyVinPrefixed = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, req_pref);



				int length = mymodel_json.LengthJSonArray(OnlyVinPrefixed);
				JSONArray FilteredArray = new JSONArray();

				int i = 0;
				for( i = 0; i < length; i++ ){

					JSONObject obj_got = mymodel_json.ObjIsInArrayIndex(OnlyVinPrefixed, i);


					String id_model = mymodel_json.StrIsInObj(obj_got, "id");
					String prefixm = mymodel_json.StrIsInObj(obj_got, "vinprefix");


					if( prefixm.contains(";") ) {

						Log.v(TAG, "prefixm avec point virgule");

						for (String word : prefixm.split("\\;")) {

							int length_test = mymodel_string.StrLength(word);

							if( length_test > length_str ){
								Log.d(TAG, "active soustraction pour comparaison (" + length_test + " /" + length_str + ")");
								// Only prefixes taken from a ";" list are cut to the input's
								// length. A single prefix is compared whole, so it matches only
								// once the input contains all of it.
								word  = word.substring(0,length_str);
							}else{
								Log.d(TAG, "active pas soustraction pour comparaison (" + length_test + "/" + length_str + ")" );
							}


							Log.d(TAG, "test1 EX " + word + " et " + current_value_edittext_str_upper);
							boolean iii = current_value_edittext_str_upper.indexOf(word) != -1;
							if(iii) {
								Log.d(TAG, "x11 ok trouve id_model : "+id_model);
								FilteredArray.put(id_model); // Filter Matches
							}
						}

					}else{
						boolean iii = current_value_edittext_str_upper.indexOf(prefixm) != -1;
						if(iii) {
							Log.d(TAG, "x11 prefixm ok trouve id_model : "+id_model);
							FilteredArray.put(id_model); // Filter Matches
						}
					}
				}

				Log.v(TAG, "ResultFiltered " + FilteredArray);



				// The candidates travel as JSON text and are parsed back by StrToArray; an empty
				// FilteredArray gives "[]" and a result of "".
				best_id_model = calc_change_best_model(
						mAct,
						"_id_modeles",
						FilteredArray.toString(),
						skip_send_barre
				);

			}

		} else {
			Log.e(TAG, "findmevin VALEUR VIDE");
		}

		return best_id_model;
	}




	/**
	 * Same choice rule as findbestvaluemodel, except that the session's chassis are ordered by
	 * updated_on rather than created_on. The chosen id is also written into change_key of the form
	 * through send_change. In the branch where no session chassis matches a candidate, send_change
	 * is called without checking skip_send_barre; the other branches check it.
	 */
	private static String calc_change_best_model(
			Activity mAct,
			String change_key,
			String value,
			Boolean skip_send_barre
	) {

		Log.i(TAG, "Active CalcFormAndChangeValue");


		String id_session_selected = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");

		JSONArray array = mymodel_json.StrToArray(value);
		int length_array = mymodel_json.LengthJSonArray( array );
		Log.i(TAG , "change_key : " + change_key );
		Log.i(TAG , "change_value : " + value );

		String return_best_value = "";
		if(   length_array > 0 ) {

			Log.i(TAG , "length_array sup à 0 : " + value );
			try {
				// The first candidate is the default result, and it stays in place if the branches
				// below can't read a better one.
				return_best_value = array.getString( 0 );
				Log.v(TAG, "change_value choisi est PAS vide => " + return_best_value );
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (length_array > 1) {

				//j'ai une liste des modeles
					Log.i( TAG , "j'ai plusieurs modeles proposé : " + value );



				String get_last_mycar_record = "SELECT * FROM CHASSIS WHERE _id_session = '" + escape_sql_value(id_session_selected) + "' AND deleted_on = \"\" ORDER BY updated_on DESC" ;
				JSONArray get_last_model = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, get_last_mycar_record);

				int length_get_last_model = mymodel_json.LengthJSonArray(get_last_model);


				String index_is_found = "";

				int i = 0;
				for( i = 0; i < length_get_last_model; i++ ) {

					JSONObject id_mycar_test = mymodel_json.ObjIsInArrayIndex( get_last_model, i  );
					String _id_modele_test = mymodel_json.StrIsInObj( id_mycar_test, "_id_modeles" );

					Log.i(TAG , "_id_modele_test : " + _id_modele_test );

					String is_in = mymodel_json.IsInJsonArrayIndex( array, _id_modele_test );

					Log.i(TAG , "index_is_found : " + index_is_found  );

					// Only the first hit is kept, so the most recently updated chassis wins.
					if(!is_in.equals("") && index_is_found.equals("") ) {
						index_is_found = is_in;
					}
				}

				if( index_is_found.equals("") ){
					Log.i(TAG, "je n'ai pas trouvé de chassis qui correspond à un des modèles issu du prefix vin donc de façon ARBITRAIRE je choisis le 1er" );
					String first_model = "";
					try {
						first_model = array.getString(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					return_best_value = first_model;
					Log.i(TAG, "first_model choisi x2 : " + first_model + " donc change_key "  + change_key );

					if(!first_model.equals("")) {

						send_change(
								mAct,
								"CHASSIS",
								change_key,
								first_model
						);

					}

				}else{

					int id_index = mymodel_json.StrToInt(index_is_found);
					String great_model = "";
					try {
						great_model = array.getString(id_index);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return_best_value = great_model;
					Log.i(TAG, "great_model choisi : " + great_model );

					if(!great_model.equals("")) {

						Log.v(TAG, "great_model choisi est OK");


						if (!skip_send_barre) {
							send_change(
									mAct,
									"CHASSIS",
									change_key,
									return_best_value
							);
						}
					}else{

						Log.e(TAG, "great_model choisi est vide");
					}

				}

			} else {
				Log.i(TAG, "j'ai que un modèle proposé : " + value );

				if( !value.equals("") ) {
					try {
						return_best_value = array.getString(0);
						Log.v(TAG, "change_value choisi est PAS vide, change clé " + change_key + " pour valeur " + return_best_value);

						if (!skip_send_barre) {
							send_change(
									mAct,
									"CHASSIS",
									change_key,
									return_best_value
							);
						}

					}catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Log.e(TAG, "change_value choisi est vide");
				}
			}
		}

		return return_best_value;
	}


	/**
	 * Sets one field of the open form through change_value_dynamic. The position preferences read
	 * here appear only in the log lines; the update carries just tbl_name, field_name and value.
	 */
	public static void send_change(
		Activity mAct,
		String tbl_name,
		String field_name,
		String value
	){

		Log.v(TAG, "send_change");
		String lat = mymodel_pref.get_my_value_string_preference(mAct, "mylat");
		String lng = mymodel_pref.get_my_value_string_preference(mAct, "mylng");
		String north = mymodel_pref.get_my_value_string_preference(mAct, "mynorth");

		Log.v(TAG, field_name + " : " + value);
		Log.v(TAG, "get_lat : " + lat);
		Log.v(TAG, "get_lng : " + lng);
		Log.v(TAG, "get_north : " + north);

		mymodel_form.change_value_dynamic(
				mAct,
				null,
				tbl_name,
				field_name,
				value
		);

	}



}
