/*
 * Static helpers for the SQLite sync screens. They copy bundled zip assets when no user is logged
 * in, measure the usable screen area once layout settles, and check that required tables and files
 * exist. They also update the sync progress views from broadcast extras and replace or re-read the
 * database file. receive_broadcast moves on to SyncSqliteDLActivity once the reported task index
 * reaches the total. recheck_db builds on copydb, which closes the open connection before deleting
 * and re-copying the database. Results are shared through preferences such as dbok, wcalc, hcalc,
 * id_page and sync_in_started, and through MainApp fields.
 */
package com.torronia.gui.sync_sqlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_file;
import com.torronia.mymodelsqlite.mymodel_http;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.ormlite.DatabaseHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncSqliteFunction {
	
	public static String TAG="SyncSqliteFunction";
	
	/**
	 * Copies assets only when user_login is empty: first data.zip from the sqlite_db folder, then
	 * one "<table>.zip" for each name in the table_list array of a fixed sync_command_data record.
	 * The returned JSON carries the accumulated return_msg text and the return_ok flag.
	 */
	public static JSONObject TransferAssets(Context mC, String user_login){
		JSONObject returnJson=new JSONObject();
		Boolean return_ok=false;
		String return_msg="";
		
		// sqlite_db
		Log.i(TAG, "TransferAssets start\n");
		return_msg+="TransferAssets start";
		// A non-empty asset_is_transfered preference only adds a note to the log and message;
		// whether anything is copied depends on user_login alone.
		String asset_is_transfered = mymodel_pref.get_my_value_string_preference(mC, "asset_is_transfered");
		if(!asset_is_transfered.equals("")){
			Log.i(TAG, "TransferAssets arrêt car déjà transféré");
			return_msg+="TransferAssets arrêt car déjà transféré\n";
		}
		
		if(user_login.equals("")){
			// asset ajout dans sqlite non connecté
			Log.i(TAG, "Utilisateur non connecté donc transfert des assets\n");
			return_msg+="Utilisateur non connecté donc transfert des assets\n";
			String directory = "sqlite_db";
			String filetype = "config";
			String filename = "data.zip";
			mymodel_file.copyAssets(mC,directory,filetype,filename);
			Log.i(TAG, "apres unzip des data ... \n");
			
			
			String table_name = "sync_command_data";
			String field1 = "id";
			String value1 = "77iPqH6p";
			String field2 = "";
			String value2 = "";
			JSONObject data_sync_emb=mymodel_json.get_tbl_json(mC, table_name, field1, value1, field2, value2);
			Log.i(TAG, "data_sync_embed : "+data_sync_emb);
			JSONArray table_list_arr=mymodel_json.ArrayIsInObj(data_sync_emb, "table_list");
			Log.i(TAG, "table_list : "+table_list_arr);
			// The table list is read after data.zip is copied. Each entry gives one copy with an
			// empty file type, e.g. a table_list of ["a","b"] copies a.zip then b.zip from
			// sqlite_db.
			int len=mymodel_json.LengthJSonArray(table_list_arr);
			for(int i=0;i<len;i=i+1){
				String table_name2=mymodel_json.StrIsInArrayIndex(table_list_arr, i);
				Log.i(TAG, "table_name : "+table_name2);
				String file_zip=table_name2+".zip";
				Log.i(TAG, "file_zip : "+file_zip);
				mymodel_file.copyAssets(mC,"sqlite_db","",file_zip);
			}
		}
		
		mymodel_json.PutStrInObj(returnJson, "return_msg", return_msg);
		mymodel_json.PutBoolInObj(returnJson, "return_ok", return_ok);
		return returnJson;
	}
	
	
	
	/**
	 * Reads sizes from a global layout listener because measured sizes are zero before layout. The
	 * usable area is the frame_loading width by its height minus the header height, stored in
	 * MainApp.wcalc/hcalc and mirrored to the wcalc/hcalc preferences.
	 */
	static void CalcScreen(final Activity mAct){
		// récupération de la surface d'écran utilisable
		final RelativeLayout  headerLayout = (RelativeLayout)mAct.findViewById(R.id.toolbar_header);
		ViewTreeObserver vto = headerLayout .getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		        @Override 
		        public void onGlobalLayout() { 
		        	FrameLayout frameLayout  = (FrameLayout)mAct.findViewById(R.id.frame_loading);
		    		if(frameLayout != null){
		    			int original_width=frameLayout.getMeasuredWidth(); 
		    			int original_height= frameLayout.getMeasuredHeight()-headerLayout.getMeasuredHeight(); 
		    			// The listener is removed on the first pass that finds frame_loading, so
		    			// the values are computed once per call; passes without the frame leave it
		    			// registered to retry.
		    			headerLayout .getViewTreeObserver().removeGlobalOnLayoutListener(this); 
		                MainApp.wcalc=original_width;
		                mymodel_pref.put_my_value_string_preference(mAct, "wcalc", String.valueOf(MainApp.wcalc));
		                // Height is stored only when positive: a frame of 1920 with a header of
		                // 160 gives 1760, but a frame no taller than the header keeps the previous
		                // hcalc. Width is always stored.
		                if(original_height>0){
			                MainApp.hcalc=original_height;
			                mymodel_pref.put_my_value_string_preference(mAct, "hcalc", String.valueOf(MainApp.hcalc));
		                }
		    			float density  = mAct.getResources().getDisplayMetrics().density;
		    		}
		        } 
		}); 
	}
	
	
	/**
	 * Returns false when the smartphone_data or TOOLBAR lookup yields null; a missing driver_data
	 * is logged and named in msg_vidage but does not change the result. The first two lookups go
	 * through mymodel_json, the last two through mymodel_sqlite.
	 */
	static Boolean test_integrity(Context mC){
		Boolean ok=true;
		Log.v(TAG, "test_integrity start");
		mymodel_broadcast.send_broadcast(mC, "Tests d'intégrité en cours ...", "Tests d'intégrité en cours ...");
		
		String table_name = "driver_data";
		String field1 = "";
		String value1 = "";
		String field2 = "";
		String value2 = "";
		JSONObject data_driver=mymodel_json.get_tbl_json(mC, table_name, field1, value1, field2, value2);
		String msg_vidage = "Attention fichier de configuration manquant : ";
		if(data_driver==null){
			Log.e(TAG, "TestDriver manquant");
			msg_vidage+="Driver, ";
		} else {
			Log.d(TAG, "TestDriver OK");
		}
		
		String table_name2 = "smartphone_data";
		String field12 = "";
		String value12 = "";
		String field22 = "";
		String value22 = "";
		JSONObject data_arbo=mymodel_json.get_tbl_json(mC, table_name2, field12, value12, field22, value22);
		if(data_arbo == null){
			ok=false;
			msg_vidage+="Arbo, ";
			Log.d(TAG, "TestArbo manquant");
		} else {
			Log.d(TAG, "TestArbo OK");
		}
		
		String table_name3 = "TOOLBAR";
		String field13 = "";
		String value13 = "";
		String field23 = "";
		String value23 = "";
		JSONObject data_toolbar=mymodel_sqlite.get_tbl_sqlite(mC, table_name3, field13, value13, field23, value23);
		if(data_toolbar == null){
			ok=false;
			msg_vidage+="TOOLBAR, ";
			Log.e(TAG, "TestTOOLBAR manquant");
		} else {
			Log.d(TAG, "TestTOOLBAR OK");
		}
		
		String table_name4 = "graphisme_smartphone_file";
		String field14 = "";
		String value14 = "";
		String field24 = "";
		String value24 = "";
		JSONObject data_graphisme=mymodel_sqlite.get_tbl_sqlite(mC, table_name4, field14, value14, field24, value24);
		if(data_graphisme == null){
			Log.d(TAG, "TestGraphismFile manquant");
			msg_vidage+="Graphisme, ";
			
			String id_graphisme = mymodel_json.StrIsInObj(data_graphisme, "id");
			String ext = mymodel_json.StrIsInObj(data_graphisme, "ext");
			
    		File mypath1 = mymodel_file.mkdirspec("graphisme_smartphone", "");
    		String filename_jpeg=id_graphisme+"."+ext;
    		String filename_jpeg_path=mypath1.getPath() + File.separator +filename_jpeg;
    		
    		String filename_jpeg_path_test = filename_jpeg_path;
			Log.v(TAG, "filename_jpeg_path_test "+filename_jpeg_path_test);
			
			if(new File(filename_jpeg_path_test).exists()){
				Log.d(TAG, "file_test ok");
			} else {
				msg_vidage+="Graphisme fichier manquant, ";
				ok=false;
				Log.d(TAG, "file_test ko");
			}
		} else {
			Log.d(TAG, "TestGraphisme OK");
		}
		
		// Only a failed check calls remove_preference; a passing check leaves preferences as they
		// were.
		if(ok==false){
			mymodel_pref.remove_preference(mC);
		}
		return ok;
	}
	
	/** receive click_button extra
	 */
	public static String get_click_button(Activity mA) {
		String click_button="";
		
		// Reads the activity's current intent, which onNewIntent overrides update through
		// setIntent. A missing extra or an exception both leave "", so the result is never null.
		Intent iMain = mA.getIntent();
		try {
			click_button= iMain.getStringExtra("click_button"); 
			if(click_button == null)click_button="";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.d(TAG,"click_button Extra => "+click_button);
		return click_button;
	}
	
	/** init_log_display init current_info_TxtField and message_return from boolean in command structure
	 * @param mA Activity
	 * @param button_json JSONObject from command structure
	 */
	public static void init_log_display(Activity mA, JSONObject button_json){
		TextView message_return= (TextView) mA.findViewById(R.id.message_return);
		TextView current_info_TxtField= (TextView) mA.findViewById(R.id.current_info_TxtField);
		message_return.setVisibility(View.INVISIBLE);

		// Only the exact string "true" in hide_log hides both fields with GONE, taking them out of
		// the layout; any other value or a missing key shows both.
		if(mymodel_json.StrIsInObj(button_json, "hide_log").equals("true")){
			Log.d(TAG, "cache current_info_TxtField");
			current_info_TxtField.setVisibility(View.GONE);
			message_return.setVisibility(View.GONE);
		} else {
			Log.d(TAG, "cache PAS current_info_TxtField");
			current_info_TxtField.setVisibility(View.VISIBLE);
			message_return.setVisibility(View.VISIBLE);
		}
	}
	
	/** receive broadcast from SyncSqlite
	 */
	public static void receive_broadcast(Bundle extras, Activity mA) {
		Log.v(TAG,"RECEPTION BroadcastReceiver sync_in ");
		if(extras == null){
			Log.v(TAG,"extras NULL ");
			return;
		}
		JSONObject button_json = mymodel_extra.GetExtraJson("button_object_str",extras);
		
		String message_return_str = mymodel_json.StrIsInObj(button_json, "log_data");
		String current_info_str = mymodel_json.StrIsInObj(button_json, "current_info");
		int index_task_data = mymodel_json.IntIsInObj(button_json, "index_task_data");
		int task_config_index_ini = mymodel_json.IntIsInObj(button_json, "index_task_config");
		int tot_task_data = mymodel_json.IntIsInObj(button_json, "tot_task_data");
		
		// id_componment
		TextView message_return= (TextView) mA.findViewById(R.id.message_return);
		TextView current_info_TxtField= (TextView) mA.findViewById(R.id.current_info_TxtField);
		ProgressBar progressBar=(ProgressBar)mA.findViewById(R.id.progressBar);
		
		message_return.setTextColor(Color.BLACK);
		
		current_info_TxtField = (TextView) mA.findViewById(R.id.current_info_TxtField);
		message_return.setText(message_return_str );
		current_info_TxtField.setText(current_info_str);
		
		// The maximum is set before the progress so the value is clamped to the new total. When
		// index_task_data is 0, index_task_config is shown instead, e.g. total 10, index 0, config
		// index 3 shows 3 of 10.
		progressBar.setMax(tot_task_data);
		progressBar.setProgress(index_task_data);
		if(index_task_data==0){
			progressBar.setProgress(task_config_index_ini);
		} else {
			progressBar.setProgress(index_task_data);
		}
		
		Log.v(TAG,"compare index "+index_task_data+" / tot "+tot_task_data+" ");
		// The sync ends only when the index equals a non-zero total, so a message with a total of
		// 0 never triggers the page change.
		if(tot_task_data==index_task_data && tot_task_data!=0){
			// cas arrêt
			message_return_str=message_return_str+"\nPassage activité suivante ...";
			String id_page="XRSrCnKl";
			// The next page id is saved before the driver_data.json check, so it stays stored even
			// when that check returns early.
			mymodel_pref.put_my_value_string_preference(mA, "id_page", id_page);
			String table_name2 = "driver_data.json";
			String field1 = "";
			String value1 = "";
			String field2 = "";
			String value2 = "";
			
			// If the driver_data.json list cannot be read, the method returns without resetting
			// sync_in_started and stays on this screen.
			if(mymodel_json.get_tbl_liste_json(mA, table_name2, field1, value1, field2, value2)==null)return;
			
			mymodel_pref.put_my_value_string_preference(mA, "sync_in_started", "false");
			mA.startActivity(new Intent(mA, SyncSqliteDLActivity.class));
			mA.finish();
		}
	}
	
	/**
	 * Hides the header and, when the layout has one, its top shadow. Only the shadow lookup is
	 * null-checked, so the layout needs toolbar_header.
	 */
	public static void init_toolbar(Activity mA){
		Log.d(TAG, "init_toolbar start");
		RelativeLayout header = (RelativeLayout) mA.findViewById(R.id.toolbar_header);
		
		RelativeLayout toolbar_top_shadow = (RelativeLayout) mA.findViewById(R.id.toolbar_top_shadow);
		header.setVisibility(RelativeLayout.INVISIBLE);
		if(toolbar_top_shadow!=null){
			toolbar_top_shadow.setVisibility(RelativeLayout.INVISIBLE);
		}
		header.setVisibility(RelativeLayout.INVISIBLE);
	}
	
	
	public static void init_text_version(Activity mA){
		Log.d(TAG, "init_text_version start");
		TextView text_app_version=(TextView) mA.findViewById(R.id.text_app_version);
		// The development label is appended only when MainApp.app_version_dev is non-empty.
		text_app_version.setText("4.1"+(MainApp.app_version_dev.equals("")?"":" / version développement : " + MainApp.app_version_dev));
	}
	
	public static void copydb(Context mC){
		
        Log.i(TAG, "ok copydb 2" );
        // Closing the connection first keeps the file from being held open while it is deleted and
        // replaced through copyFileOrDir with "databases".
        mymodel_sqlite.CloseDb();
        
        String inFileName = "/data/data/com.torronia/databases/mydb.db";
        
        Log.v(TAG, "cas spécial pour mydb.db qui va vers emplacement des bases de donnée : "+inFileName);
        
        File dbFile_delete_true = new File(inFileName);
        
        // The existence check and the delete result are only logged, so the copy runs in every
        // case.
        if(mymodel_file.FileExists(dbFile_delete_true)){
        	Log.i(TAG,"existe  db 2 : "+inFileName);
        } else {
        	Log.i(TAG,"existe pas db 2 : "+inFileName);
        }
        
        if(mymodel_file.delete(dbFile_delete_true)){
        	Log.i(TAG,"OK supprime 2");
        } else {
        	Log.i(TAG,"KO supprime 2");
        }
        mymodel_file.copyFileOrDir(mC, "databases");
	}
	
	/** Boolean recheck_db recheck if database is ok
	 * @return Boolean if database is ready
	 * uses traditional method to read database -> mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw
	 */
	public static Boolean recheck_db(Activity mA){
		Log.i(TAG, "recheck_db" );
		Boolean db_is_ok=false;
        
        copydb(mA);
        
        JSONArray XTT = null;
        String requete = "select * FROM smartphone_tpl";
        XTT = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mA,requete);
        // A readable smartphone_tpl table returns true at once and records dbok=true; the later
        // attempts never write dbok.
        if(XTT!=null){
        	Log.i(TAG, "base de donnee ok XTT32 "+XTT.toString());
        	mymodel_pref.put_my_value_string_preference(mA, "dbok", "true");
        	db_is_ok=true;
        	return db_is_ok;
        }
        
        Log.i(TAG, "XTT32 est null");
	    Log.v(TAG,"KO smartphone_tpl est illisible ... ");
	    mymodel_http.SendInfo(mA, "KO smartphone_tpl est illisible ... ");
	    
		
	    db_is_ok=false;

		Log.v(TAG," methode de secours si base de donnee en erreur ");
		mymodel_http.SendInfo(mA, " methode de secours si base de donnee en erreur ");
	    // The second attempt repeats the copy and the same query, and its outcome is only reported
	    // through SendInfo.
	    copydb(mA);
		
	    JSONArray XTT2 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mA,requete);
        if(XTT2!=null){
        	Log.i(TAG, "XTT3 "+XTT2.toString());
        	Log.v(TAG," methode de secours 2 ok :)");
        	mymodel_http.SendInfo(mA, " methode de secours 2 ok :)");
        } else {
        	Log.i(TAG, "XTT3 est null");
        	// After two failed reads, DatabaseHelper.DATABASE_NAME is reassigned to another path
        	// before the third query.
        	DatabaseHelper.DATABASE_NAME ="/data/data/com.torronia/Pictures///config/mydb.db";
        	Log.i(TAG, "XTT3 "+XTT2);
        	Log.v(TAG," methode de secours 2 KO :( ");
        	mymodel_http.SendInfo(mA, " methode de secours 2 KO :( ");
        }
	    
        // The third query runs whether or not the second succeeded, and its result alone decides
        // the return value.
        JSONArray XTT3 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mA,requete);
        if(XTT3!=null){
        	Log.i(TAG, "XTT321 "+XTT3.toString());
        	db_is_ok=true;
        } else {
        	Log.i(TAG, "XTT321 est null");
        }
		return db_is_ok;
	}
	
	
	/**
	 * Same smartphone_tpl probe as recheck_db but without copying; dbok is written only on
	 * success, never reset on failure.
	 */
	public static boolean test_db(Activity mA){
		JSONArray XTT = null;
        String requete = "select * FROM smartphone_tpl";
        XTT = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mA,requete);
        if(XTT!=null){
        	mymodel_pref.put_my_value_string_preference(mA, "dbok", "true");
        	return true;
        }
        return false;
	}
}
