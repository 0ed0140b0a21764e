/*
 * Screen shown during outgoing sync. Each onResume registers a receiver for the generic_act
 * broadcast, builds the display from templates, reads id_next_page from the template named by the
 * id_page preference, and queues the outgoing sync; onPause unregisters the receiver. Broadcasts
 * either update the log text and progress bar, trigger back navigation, or signal the end of the
 * sync. The end of the sync opens the next template page or runs the final synthesis. The static
 * mContext and mAct are reset in onCreate and onResume, so the receiver and helpers act on the
 * instance currently shown.
 */
package com.torronia.gui.sync_sqlite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.app.AppService;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_gui;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;
import com.torronia.mymodelsqlite.mymodel_upload;
import com.torronia.mymodelsqlite.mymodel_upload_file;

import org.json.JSONObject;

public class SyncSqliteOutActivity extends GenericActivity{ 
	
	/**
	 * Static, so it outlives any one instance; onResume reassigns it each time the screen returns.
	 */
	static Context mContext;
	
	private String broadcast_name = "generic_act";
	
	Activity mAct;
	ImageView app_title;
	TextView message_return_data;
	ProgressBar progressBarData;
	
	String TAG = "syncsqliteOut";
	
	String get_id_page="";
	String tpl_id_next_page="";
	JSONObject DataTpl=null;
	
	static private class BigCalcul extends AsyncTask<Void, Integer, Void>{
		 protected void onPreExecute() {
	            super.onPreExecute();
	        }
	         
	        protected void onProgressUpdate(Integer... progress) {
	            super.onProgressUpdate(progress);
	        }
	 
	        protected Void doInBackground(Void... params) {
	            return null;
	        }
	 
	        protected void onPostExecute(Void result) {
	        }
	}
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_out);
		
		Log.d(TAG,"SYNCHRO OUT SQLITE x1");
		mContext = this;
		mAct=this;
	}
	
	/**
	 * Called from onResume after the receiver is registered. The keep-screen-on flag keeps the
	 * display lit while the sync runs, and the bar returned by mymodel_gui.mProgressBar replaces
	 * the field the receiver updates.
	 */
	public void CreateDisplay(){
		Log.d(TAG,"CreateDisplay start");
		
			message_return_data = (TextView) findViewById(R.id.message_return_data);		
			progressBarData = (ProgressBar) ((Activity)mContext).findViewById(R.id.progressBarData);
			message_return_data.setText("");
			
			String get_id_page = mymodel_json.StrIsInObj(AppService.get_current_history(mContext), "id_page");
			Log.d(TAG,"get_id_page : "+get_id_page);
			
			String get_item_id_selected = mymodel_pref.get_my_value_string_preference(mAct, "id_page");
			mymodel_tree.LoadTpl(mAct,"ocW3b6XP");
        	
        	progressBarData = mymodel_gui.mProgressBar(mContext, progressBarData);
			
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			mymodel_tpl.TplLoad(mAct, "ocW3b6XP", 
					null);
	}
	
	@Override public void onNewIntent(Intent intent) {
	    // setIntent makes later getIntent calls, such as get_click_button, see the newest intent
	    // instead of the one that first started the activity.
	    super.onNewIntent(intent);
	    // saves the new intent as the current one
	    setIntent(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// global variables
		mContext = this;
		mAct=this;
		
		Log.d(TAG, "syncout start broadcast start : "+broadcast_name);
    	// Registered here and removed in onPause, so broadcasts are handled only while the screen
    	// is in the foreground.
    	mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);
    	
		CreateDisplay();
		
		app_title = (ImageView) findViewById(R.id.app_title);
		get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
	    
		DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
    	// tpl_id_next_page decides the end-of-sync path in the receiver: non-empty opens that
    	// page, empty runs InitSynthEnd.
    	tpl_id_next_page= mymodel_json.StrIsInObj(DataTpl, "id_next_page");
		
	    mymodel_image.LoadGuiImageView(mAct, "splash_logo", app_title);
	    
	    mymodel_upload.QueueSyncOutDataInitGCM(mContext, null);
	    // The Handler is created on the main thread, and the task starts 1000 ms later; each
	    // resume starts a new task.
	    Handler hr=new Handler();
    	hr.postDelayed(new Runnable()
     	   {
     	     public void run() 
     	     {
     	    	 new BigCalcul().execute();
     	     }
     	   }, 1000);
     	
     	mymodel_tpl.setup_background(DataTpl, mAct);
	}
	
	@Override
	public void onBackPressed() {
		BackDirective();
	}

	/**
	 * Also reached from the receiver when function_name is BackDirective; activityBack runs before
	 * finish() closes this screen.
	 */
	public void BackDirective(){
		Log.d(TAG, " BUTTON click");
		MainApp.service.activityBack(mAct, 1);
		finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {		
			Bundle extras = intent.getExtras();
			
	    	mymodel_hardware.ScreenOn(mAct);
	    	Log.i(TAG,"BroadcastReceiver syncsqlite out");
			JSONObject button_object;
			button_object = mymodel_extra.GetExtraJson("button_object_str",extras);
			
			Log.i(TAG,"button_object : "+button_object);
			String function_name = mymodel_json.StrIsInObj(button_object, "function_name");
			String step = mymodel_json.StrIsInObj(button_object, "step");
			String log_data = mymodel_json.StrIsInObj(button_object, "log_data");
			
			Integer index_task_data = mymodel_json.IntIsInObj(button_object, "index_task_data");
			Integer tot_task_data = mymodel_json.IntIsInObj(button_object, "tot_task_data");

			Log.i(TAG,"valeur de step ? : "+step);	
			Log.i(TAG,"function_name_btn ? : "+function_name);	
			
			// ButtonSyncServ is treated as a finished sync by overriding step, so it falls into
			// the finish branch below.
			if(function_name.equals("ButtonSyncServ")){
				Log.i(TAG,"Active ButtonSyncServ");
				step = "finish";
			}
			if(function_name.equals("BackDirective")){
				Log.i(TAG,"Active BackDirective");
				BackDirective();
			}

			if(step.equals("finish")){
				Log.i(TAG,"FINISH RECU");
				Log.i(TAG,"tpl_id_next_page : "+tpl_id_next_page);
				if(!tpl_id_next_page.equals("")){
					Log.i(TAG,"OK next page donc passe activité suivante");
					JSONObject next_page_tpl_JSon = new JSONObject();
					mymodel_json.PutStrInObj(next_page_tpl_JSon, "_id_page", tpl_id_next_page);
					mymodel_tpl.data_tpl_to_intent(mAct, next_page_tpl_JSon);
				} else {
					Log.i(TAG,"pas next page donc active final synth");
					mymodel_upload_file.InitSynthEnd(mContext);
				}
				
			}
			// Only messages without a function_name update the log and progress. Progress shows
			// one past the index, e.g. index 4 with total 10 fills 5 of 10.
			if(function_name.equals("")){
				Log.i(TAG, "RECEPTION log => "+log_data);
				message_return_data.setVisibility(View.VISIBLE);
				int myColor = Color.BLACK;
				message_return_data.setTextColor(myColor);
				message_return_data.setText(log_data);
				
				Log.i(TAG,"tot_task_data_value => "+tot_task_data);
				progressBarData.setMax(tot_task_data);
				progressBarData.setProgress(index_task_data+1);
				if(tot_task_data>0){
					Log.i(TAG,"tot_task_data_value "+tot_task_data+" sup à 0");
					Log.i(TAG,index_task_data+" et tot_task_data_value => "+tot_task_data);
				}
			}
		}
	};

}
