/*
 * Lists the chassis of the current session that have at least one reserve, showing either
 * unprinted or printed ones, and keeps the selection to print in the "print_select_chassis"
 * preference as a JSON array of maps, each holding one "id_chassis". onResume loads the page
 * template, registers the "generic_act" receiver and starts BigCalcul. BigCalcul queries SQLite in
 * the background, then fills the list on the UI thread and either clears the stored selection or
 * fills it with every listed chassis. The select buttons save a mode in "ModeAddOrRemove" and then
 * start this activity again, so the next BigCalcul run applies that mode. Broadcasts carrying a
 * function_name drive back navigation, redirection, validation and the printed/unprinted toggle;
 * most fields are static and keep their values from one instance to the next.
 */
package com.torronia.gui.marchandise_print;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torronia.R;
import com.torronia.app.AppService;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_tpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarchandiseToPrintListActivity extends GenericActivity {
	
	private MarchandiseToPrintAdapter adapter;
	
	/**
	 * Within this class mixList is only set to null in onCreate and logged in onPostExecute; the
	 * displayed rows live in MixListJson.
	 */
	public static List<Map<String, String>> mixList;
	/**
	 * Chassis rows handed to the adapter; BigCalcul replaces the whole array, and addAllOp reads
	 * it, so a select-all covers exactly the rows of the last finished query.
	 */
	public static JSONArray MixListJson=new JSONArray();
	
	/**
	 * Page id read from the "id_page" key of the current history entry in onResume and passed to
	 * TplLoad.
	 */
	private static String get_id_page;
	
	private ImageButton btn_switch;
	
	public static TextView warning_list;
	
	Activity mActivity = this;
	Context mContext=this;
	
	private LinearLayout zone_select_btn;
	
	
	public static ListView list_chassis;
	
	private String current_id_session="";
	
	/**
	 * False lists chassis whose printed column is empty, true lists printed ones and hides the
	 * select buttons; being static, the choice carries over when the activity is started again.
	 */
	public static Boolean ModeSwitch=false;
	public static Boolean KeepSelection=false;
	/**
	 * Mirrors the preference of the same name: "remove" makes the next onPostExecute clear the
	 * selection, any other value lets it auto-fill an empty selection.
	 */
	public static String ModeAddOrRemove="add";
	
	/**
	 * In-memory selection; emptied by onPreExecute, removeAll, removeAllOp and addAll, and
	 * serialized into the preference only by addAllOp.
	 */
	public static ArrayList<Map<String, String>> print_select_chassis_array = new ArrayList<Map<String, String>>();
	
	
	/**
	 * Row count of MixListJson after the last query; 0 makes onPostExecute show the "Aucun
	 * chassis" warning.
	 */
	public static int count_mixlist=0;
	
	private String TAG = "ListeMarchandise";

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MarchandiseToPrintListActivity onCreate");
        setContentView(R.layout.marchandise_to_print_list);

		// onResume reads this value again before each query, so a session changed elsewhere is
		// picked up on return.
		current_id_session=mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
		
		Button select_all=findViewById(R.id.select_all);
		zone_select_btn = findViewById(R.id.zone_select_btn);
		
		Button select_nothing=findViewById(R.id.select_nothing);
		
		mixList=null;
		
		warning_list = findViewById(R.id.warning_list);
		
		select_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				addAll();
		
			}
		});
		
		select_nothing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				removeAll();
		
			}
		});
		
		// Labels are replaced only for the "en" locale; any other locale keeps the layout's text.
		if(mymodel_locale.get_lg_user(this).equals("en")){
			
			select_all.setText("All");
			select_nothing.setText("Nothing");
			
		}
		
    }
	
	

	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, "SHOW MARCHANDISE");

			mContext=this;
			// mContext is reset first because the history lookup and the template load below both
			// rely on it.
			get_id_page = mymodel_json.StrIsInObj(AppService.get_current_history(mContext),"id_page");
			Log.d(TAG, "get_id_page : "+get_id_page);
			mymodel_tpl.TplLoad(mActivity, get_id_page, null);

		current_id_session=mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
		Log.d(TAG, "current_id_session : "+current_id_session);
		// From Tiramisu on, the receiver is registered as not exported, so it takes only
		// broadcasts sent from inside this app. Older versions take a permission that only this app holds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(mMessageReceiver, new IntentFilter("generic_act"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(mMessageReceiver, new IntentFilter("generic_act"), MainApp.permission_app_broadcast, null);
		}
		// This registration and the registerReceiver call above are both undone in onPause, so the
		// receiver is live only between onResume and onPause.
		mymodel_broadcast.create_broadcast(this, "generic_act", mMessageReceiver);
		
		// This adapter wraps whatever MixListJson holds from an earlier run and is never attached;
		// onPostExecute builds the one the list actually uses.
		adapter = new MarchandiseToPrintAdapter(this, MixListJson);
		list_chassis = findViewById(R.id.menu_listview);
		
		Log.d(TAG, "on resume print_select_chassis_test");
		
		mymodel_hardware.keyboardHideGen(this);
		
		
		// The preference read and the existence check below are only logged and do not change the
		// flow.
		String print_select_chassis_test = mymodel_pref.get_my_value_string_preference(mContext, "print_select_chassis");
		
		if(mymodel_pref.exist_my_value_string_preference(mContext, "print_select_chassis")){
			Log.d(TAG, "une selection de chassis à imprimer est déjà en mémoire");
		}else{
			Log.d(TAG, "il n\'y a pas de selection de chassis à imprimer en mémoire");
		}
		
		Log.d(TAG, "on resume print_select_chassis_test => "+print_select_chassis_test);
		
		try {
			// BigCalcul runs asynchronously, so the mode handling below finishes before
			// onPostExecute, which reads the preference again itself.
			new BigCalcul().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ModeAddOrRemove=mymodel_pref.get_my_value_string_preference(mContext, "ModeAddOrRemove");
		
		// An empty preference (never set) becomes "add" and is stored, so later reads see an
		// explicit mode.
		if(ModeAddOrRemove.equals("")){
			ModeAddOrRemove="add";
			mymodel_pref.put_my_value_string_preference(mContext, "ModeAddOrRemove", ModeAddOrRemove);
		}else{
			ModeAddOrRemove=mymodel_pref.get_my_value_string_preference(mContext, "ModeAddOrRemove");
		}
		
		Log.d(TAG, "on resume initialise ModeAddOrRemove à "+ModeAddOrRemove);
		
		
	}
	
	@Override
	public void onBackPressed() {
		BackDirective();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Returning true stops the default back handling, so BackDirective alone decides what
	    // happens.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	BackDirective();
			return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Resets the mode to "add" and clears the list state before leaving, so the next entry starts
	 * in add mode; the stored selection itself is kept.
	 */
	public void BackDirective(){
		
		Log.d(TAG, "BackDirective start");
		
		mymodel_pref.put_my_value_string_preference(mContext, "ModeAddOrRemove", "add");
		
		mymodel_pref.put_my_value_string_preference(mContext, "statelistchassistoprint", "");

		MainApp.service.activityBack(this, 1);
		this.finish();
	}
	
	
	
	/**
	 * Clears the selection and its preference, then stores mode "remove" and starts this activity
	 * again; that run's onPostExecute sees "remove", clears again and stores "add", so the reset
	 * applies only once.
	 */
	public void removeAll(){
		
		Log.d(TAG, "REINITIALISATION DE LA LISTE des elements cochés");
		
		ArrayList<Map<String, String>> print_select_chassis_array_other = new ArrayList<Map<String, String>>();
		print_select_chassis_array=new ArrayList<Map<String, String>>();
		
		Log.d(TAG, "RAFRAICHISSEMENT DE LA LISTE DES CHASSIS");
		mymodel_pref.put_my_value_string_preference(mContext, "print_select_chassis", "");

		Intent intent = new Intent( mContext, com.torronia.gui.marchandise_print.MarchandiseToPrintListActivity.class );
	    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
	    mymodel_pref.put_my_value_string_preference(mContext, "statelistchassistoprint", "removeall");
	    mymodel_pref.put_my_value_string_preference(mContext, "ModeAddOrRemove", "remove");
	    mContext.startActivity( intent );
	    
		
	}
	
	
	/**
	 * Same clearing as removeAll, but without restarting the activity; called from onPostExecute.
	 */
	public void removeAllOp(){
		Log.d(TAG, "removeAllOp start");
		ArrayList<Map<String, String>> print_select_chassis_array_other = new ArrayList<Map<String, String>>();
		print_select_chassis_array=new ArrayList<Map<String, String>>();
		
		mymodel_pref.put_my_value_string_preference(mContext, "print_select_chassis", "");
	
	}
	
	
	
		
	/**
	 * The array is emptied first because addAllOp appends to it; since the list is not empty, the
	 * stored selection is then non-empty, and the restarted activity does not auto-fill it again.
	 */
	public void addAll(){
		
		Log.d(TAG, "FONCTION CHASSIS addAll START");
		
		print_select_chassis_array=new ArrayList<Map<String, String>>();
		addAllOp();
		
		Log.d(TAG, "FONCTION CHASSIS addAll END");
		
		Intent intent = new Intent( mContext, com.torronia.gui.marchandise_print.MarchandiseToPrintListActivity.class );
	    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
	    mymodel_pref.put_my_value_string_preference(mContext, "ModeAddOrRemove", "add");
	    mymodel_pref.put_my_value_string_preference(mContext, "statelistchassistoprint", "addall");
	    mContext.startActivity( intent );
	
	}	
	
	/**
	 * Appends one map per row, using the row's "id"; for rows with ids 4, 7 and 9 the preference
	 * becomes [{"id_chassis":"4"},{"id_chassis":"7"},{"id_chassis":"9"}].
	 */
	public void addAllOp(){
		
		Log.d(TAG, "FONCTION CHASSIS addAllOp START");
		
		int count_add=0;
		int count_items;
		
		if(MixListJson!=null){
			Log.d(TAG, "mixList OK enclenche adapter");
			
			count_items = MixListJson.length();
			Log.d(TAG, "count_mixlist : "+count_items);
			
		}else{
			count_items=0;
		}
		
		
		for(int i=0;i<count_items;i++){
			
			JSONObject item_liste;
			String id_chassis;
			item_liste = mymodel_json.ObjIsInArrayIndex(MixListJson, i);
			id_chassis = mymodel_json.StrIsInObj(item_liste,"id");
			Log.d(TAG, "Ajoute id chassis : "+id_chassis);
			
			Map<String, String> map = new HashMap<String, String>();
		
			try {	
				
				Log.d(TAG, "je suis en mode add");
				map = new HashMap<String, String>();
				map.put("id_chassis", id_chassis);
					
				print_select_chassis_array.add(map);
				count_add++;
							
			} catch (Exception e) {
				Log.e(TAG, "ERREUR ajout dans tableau => "+e.toString());
			}

		}
		
		Gson gson_print_select_chassis = new Gson();
		String print_select_chassis = gson_print_select_chassis.toJson(print_select_chassis_array).toString();
		
		Log.v(TAG, "count_add => "+count_add);
		
		// With no rows, count_add stays 0 and the previous stored selection is left untouched
		// rather than replaced by an empty array.
		if(count_add>0){
			Log.d(TAG, "count_add est supérieur à 0 => "+count_add);
			mymodel_pref.put_my_value_string_preference(mContext, "print_select_chassis", print_select_chassis);
		}
		
		// This second serialization only feeds the log line below.
		Gson gson_print_select_chassis_json = new Gson();
		String print_select_chassis_json = gson_print_select_chassis_json.toJson(print_select_chassis_array).toString();
		
		Log.d(TAG, "print_select_chassis addAll => "+print_select_chassis_json);
		
	}
	
	
	/**
	 * Counts the stored ids and redirects only when at least one is selected and the button
	 * carries a non-empty "_id_page".
	 */
	public void validate(JSONObject button_object){
		
		Log.d(TAG, "button_validate click");
		Log.d(TAG, "button_object : "+button_object);
		
		int countA=0;
		
		String print_select_chassis_test = mymodel_pref.get_my_value_string_preference(mContext, "print_select_chassis");
		Log.d(TAG, "print_select_chassis dans validate => "+print_select_chassis_test);
		
		try {
			// An empty or malformed preference throws JSONException here, so countA stays 0 and
			// the "none selected" branch runs; two stored maps give 2 and the toast "2 CHASSIS
			// SELECTIONNES".
			countA = new JSONArray(print_select_chassis_test).length();
			Log.d(TAG, "countA => "+countA);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (countA > 0) {
			Log.d(TAG, "AU MOINS 1 CHASSIS SELECTIONNE");

			if (countA == 1) {
				Toast.makeText(mContext, "1 CHASSIS SELECTIONNE", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, countA + " CHASSIS SELECTIONNES", Toast.LENGTH_SHORT).show();
			}

			String id_page = mymodel_json.StrIsInObj(button_object,"_id_page");
			Log.i(TAG, "button_object ok donc redirection");

			if (!id_page.equals("")) {
				Log.i(TAG, "id page ok pour ce bouton donc redirection ");
				mymodel_tpl.data_tpl_to_intent(mActivity, button_object);
			}

		} else {
			Log.e(TAG, "AUCUN CHASSIS SELECTIONNE");
			Toast.makeText(getApplicationContext(), "AUCUN CHASSIS SELECTIONNE", Toast.LENGTH_SHORT).show();
		}

	}
	
	
	/**
	 * Loads the chassis rows off the UI thread, then updates the views and the selection in
	 * onPostExecute.
	 */
	private class BigCalcul extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			Log.d(TAG,"onPreExecute MarchandiseListActivity");
			super.onPreExecute();
			// Runs on the UI thread before the query, so addAllOp in onPostExecute starts from an
			// empty array.
			print_select_chassis_array=new ArrayList<Map<String, String>>();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected Void doInBackground(Void... params) {
			
			Log.d(TAG,"DEBUT doInBackground MarchandisePRINTListActivity");

			String sql;
			JSONArray chassis_raw=new JSONArray();

			// Both queries filter on the current session and an empty deleted_on; they differ only
			// in the test on printed.
			if (ModeSwitch) {

				Log.d(TAG,"mode switch true donc affiche les chassis déjà signés");
				
				sql = "SELECT * FROM CHASSIS WHERE printed != \"\" " +
						"AND _id_session = \"" + current_id_session + "\" AND deleted_on = \"\"";

				chassis_raw = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, sql);

			} else {
				Log.d(TAG,"mode switch false donc affiche les chassis non signés");

				Log.d(TAG,"DEBUT doInBackground MarchandisePRINTListActivity");

				sql = "SELECT * FROM CHASSIS WHERE printed = \"\" " +
						"AND _id_session = \""+current_id_session+"\" AND deleted_on = \"\"";
				
				chassis_raw = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, sql);
				

			}
			
			// The list is built locally and the shared list is replaced only once it is complete.
			// count_mixlist is computed from it before returning, so onPostExecute reads both on the UI thread.
			JSONArray filled_list = new JSONArray();
			
			int chassis_size=mymodel_json.LengthJSonArray(chassis_raw);
			
			// only chassis having at least one reserve are listed
			for(int i=0;i<chassis_size;i++){
				
				JSONObject chassis_item = mymodel_json.ObjIsInArrayIndex(chassis_raw, i);	
				
				// One reserve query per chassis; the chassis is kept when get_tbl_sqlite_raw
				// returns a non-null object.
				String myjsonstring_reserves = "SELECT * FROM RESERVES WHERE _id_chassis = \"" + mymodel_json.StrIsInObj(chassis_item,"id") + "\"";

				JSONObject reserves_of_this_chassis = mymodel_sqlite.get_tbl_sqlite_raw(mContext,
						myjsonstring_reserves);

				if (reserves_of_this_chassis != null) {
					Log.d(TAG,"ok ce chassis a au moins une reserve");
					filled_list.put(chassis_item);
					
				}
				
			}
			
			MixListJson = filled_list;
			count_mixlist = mymodel_json.LengthJSonArray(MixListJson);
			
			// onProgressUpdate only calls super, so this progress value changes nothing on screen.
			publishProgress(100);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG,"post execute ==> ");
			Log.d(TAG,"post execute mixList ==> "+mixList);
			
			ModeAddOrRemove=mymodel_pref.get_my_value_string_preference(mContext, "ModeAddOrRemove");
			
			Log.d(TAG,"post execute ModeAddOrRemove ==> "+ModeAddOrRemove);
			
			String print_select_chassis = mymodel_pref.get_my_value_string_preference(mContext, "print_select_chassis");
			Log.d(TAG,"post execute print_select_chassis ==> "+print_select_chassis);
			
			// The select buttons are hidden while printed chassis are shown.
			if (ModeSwitch) {
				Log.d(TAG,"mode switch true donc affiche les chassis déjà signés");
				zone_select_btn.setVisibility(View.GONE);
			}else{
				
				zone_select_btn.setVisibility(View.VISIBLE);
				
			}
			
			if(count_mixlist==0){
				
				warning_list.setText("Aucun chassis ");
				warning_list.setGravity(Gravity.CENTER);
				warning_list.setGravity(Gravity.CENTER);
				warning_list.setVisibility(View.VISIBLE);
				
			}else{
				
				warning_list.setText(count_mixlist+" chassis ");
				warning_list.setVisibility(View.GONE);
				
			}
			
			// "remove" takes priority; otherwise an empty stored selection triggers a full select,
			// so on a first visit with 5 listed chassis all 5 are stored.
			if(ModeAddOrRemove.equals("remove")){
				Log.d(TAG, "je suis en mode remove donc je reinitialise");
				removeAllOp();
				mymodel_pref.put_my_value_string_preference(mContext, "ModeAddOrRemove", "add");
				
			}else if(print_select_chassis.equals("")){
				Log.d(TAG, "la liste est vide je vais donc tout rajouter automatiquement");
				addAllOp();
			}
			
			// A fresh adapter is built on each run from the newly replaced MixListJson and
			// attached with multiple choice.
			adapter = new MarchandiseToPrintAdapter(mActivity, MixListJson);
			adapter.notifyDataSetChanged();

			list_chassis.setAdapter(adapter);
			list_chassis.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			
			Log.d(TAG,"Fin de calcul print_select_chassis_test");
			String print_select_chassis_test = mymodel_pref.get_my_value_string_preference(mContext, "print_select_chassis");
			Log.d(TAG,"print_select_chassis_test : "+print_select_chassis_test);

		}

	}
	
	
	/**
	 * Each function_name is tested in its own if, so one broadcast triggers at most the matching
	 * action, and an unknown name does nothing.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle extras = intent.getExtras();
			JSONObject button_object_str=mymodel_extra.GetExtraJson("button_object_str", extras);

			String function_name_extra=mymodel_json.StrIsInObj(button_object_str,"function_name");

			try {

				String change_get_id_item = extras.getString("change_get_id_item");

				Log.v(TAG, "RECEPTION OK change_get_id_item => " + change_get_id_item);

				if (change_get_id_item == null) {
					change_get_id_item = "";
				}

				if (!change_get_id_item.equals("")) {

					change_get_id_item = "";

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i(TAG, "BROADCAST FUNCTION NAME RECU " + function_name_extra);

			// Same exit path as the back key, including the preference resets.
			if (function_name_extra.equals("BackDirective")) {

				Log.i(TAG, "Active BackDirective");
				BackDirective();

			}
			
			if (function_name_extra.equals("GoToActivityDirective")) {
				
				// Redirection needs both a button object and a non-empty "_id_page"; a null object
				// is only logged.
				if(button_object_str!=null){
					
					String id_page = mymodel_json.StrIsInObj(button_object_str,"_id_page");
					Log.i(TAG, "button_object ok donc redirection");
	
					if(!id_page.equals("")){
						Log.i(TAG, "id page ok pour ce bouton donc redirection ");
						mymodel_tpl.data_tpl_to_intent(mActivity, button_object_str);
					}
					
				}else{
					Log.e(TAG, "button_object est NULL ! ");
				}
				
			}
			
			
			if (function_name_extra.equals("validate")) {
				
				validate(button_object_str);
				
			}
			
			// Flips ModeSwitch and reruns BigCalcul in place, without restarting the activity;
			// onPreExecute empties the in-memory selection, and the stored preference is kept
			// unless it is empty.
			if (function_name_extra.equals("switch")) {

				Log.d(TAG, "START function_name_extra switch");

				if (ModeSwitch) {
					Log.d(TAG,"ModeSwitch est égale à true actuellement il passe à false");
					ModeSwitch = false;
				} else {
					Log.d(TAG,"ModeSwitch est égale à false actuellement il passe à true");
					ModeSwitch = true;
				}

				Log.d(TAG, "SHOW MARCHANDISE");
				try {
					new BigCalcul().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	};
	
	
	
	@Override 
	public void onPause(){
		super.onPause();
		Log.i(TAG, "onPause");
		// Pairs with the registration in onResume, so broadcasts sent while the activity is paused
		// are not handled here.
		this.unregisterReceiver(mMessageReceiver);
		mymodel_broadcast.remove_broadcast(this, "generic_act", mMessageReceiver);
		
	}

	
		
	
}
