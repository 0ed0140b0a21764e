package com.torronia.gui.sync_sqlite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.gui.home.HomeActivity;
import com.torronia.gui.home.HomeActivity2;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_checklogin;
import com.torronia.mymodelsqlite.mymodel_download;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_gui;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_history;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This screen shows download progress for the SQLite sync. It routes to a home screen once the
 * last task reports finished.
 */
public class SyncSqliteDLActivity extends GenericActivity {
	private String TAG = "DLMAIN";

	Activity mAct;

	Context mContext;
	private Button btn_try_again;

	private TextView message_return;
	private ProgressBar progressBar;

	private ImageView btn_home;
	private TextView titleText;
	ImageView app_title;
	protected MainApp mMyApp;

	JSONObject DataTpl;
	String current_id_session = "";
	String tpl_check_sign = "false";
	String get_id_session = "";
	String get_id_page = "";

	/*******************************************
	 *
	 * 
	 *           ON CREATE
	 * 
	 *******************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_sqlite);

		//-----------------------------------------------------------
		// on recupere les references vers le context et l'activity
		//-----------------------------------------------------------	
		Log.d(TAG, "SYNCHRO SQLITE TELECHARGEMENT");	
		mContext = this;
		mAct = this;
	
		//-----------------------------------------------------------
		// on recupere la langue de l'utilisateur
		//-----------------------------------------------------------	
		mymodel_locale.get_lg_user(mAct);

		btn_try_again = (Button) findViewById(R.id.try_again);

		message_return = (TextView) findViewById(R.id.message_return);
		
		mMyApp = (MainApp)this.getApplicationContext();
				
		
		//-----------------------------------------------------------
		// Texte menu
		//-----------------------------------------------------------
		titleText = (TextView) findViewById(R.id.title_activity);
		//-----------------------------------------------------------
		// Mise en place du bouton Retour Accueil
		//-----------------------------------------------------------
		btn_home = (ImageButton) findViewById(R.id.btn_home);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		//-----------------------------------------------------------
		// Titre
		//-----------------------------------------------------------
		app_title = (ImageView) findViewById(R.id.app_title);
		

		// id_page is read from preferences each time because other screens rewrite it to mark the
		// active menu.
		get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
		Log.d(TAG, "get_id_page sync dl => " + get_id_page);
		get_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");

		DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
		// The template flag is kept as a string; only the exact text "true" turns on the signature
		// check after the download.
		tpl_check_sign = mymodel_json.StrIsInObj(DataTpl, "check_sign");
		Log.d(TAG, "tpl_check_sign => " + tpl_check_sign);		
		Log.i(TAG, "DataTpl dl : " + DataTpl);
		
		//-----------------------------------------------------------
		// on controle si l'ecran est eteint pour le relancer
		//-----------------------------------------------------------
		mymodel_hardware.ScreenOn(mAct);

		// def logo 
		String j_id = mymodel_json.StrIsInObj(DataTpl, "id_logo");
		mymodel_image.LoadGuiImageView(mAct, j_id, app_title);	
		
		// def log progressbar
		progressBar = mymodel_gui.mProgressBar(mContext, progressBar);

		
		// ->---------------------------------------------
		// -> On va controller le style du tpl
		// -> on applique la couleur de background et taille
		// -> applique le style sur le menu
		// -> et applique la couleur des onglets
		// ->---------------------------------------------		
		LoadMyTpl();

		// DataTpl is replaced here after LoadMyTpl. The value passed to init_log_display in
		// SetUpActivity is this one, while tpl_check_sign was taken from the earlier LoadTpl
		// result.
		DataTpl = mymodel_tpl.TplLoad(mAct, get_id_page, null);
		
		//-----------------------------------------------------------
		// On lance le telechargement en asynchrone
		//-----------------------------------------------------------
		BigCalcul mService = new BigCalcul();
		// Queue setup runs off the main thread. Progress and completion reach this screen only
		// through the broadcast receiver registered in onResume.
		mService.execute();


	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "SYNCACTIVITYDL ON RESUME =================================");

		mContext = this;
		mAct = this;
		
		// The receiver is registered on each resume and unregistered in onPause, so progress
		// messages are handled only while the screen is in front.
		mymodel_broadcast.create_broadcast(mAct, MainApp.broadcast_name_sync, mMessageReceiver);

		// -->----------------------------------------------------------
		// --> cleaner le cache pour un rechargement des images
		// -->----------------------------------------------------------
		mymodel_image.cleancacheglide(mAct);
				
		//==========================================================
		// on note dans les preferences le non de l'activite pour un
		// rechargement complet si la memoire a ete supprimee par le
		// systeme lorsque le focus de celui-ci passe dans d'autres
		// applications
		//==========================================================
		mymodel_pref.put_my_value_string_preference(mContext, "saved_name_activity", "SyncSqliteDLActivity");
		// The pending message id is cleared on every resume.
		mymodel_pref.put_my_value_string_preference(mContext, "get_id_message", "");
		
		// ->---------------------------------------------
		// -> creation de l'activite
		// ->---------------------------------------------
		SetUpActivity();

		get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
		mymodel_tree.LoadTpl(mAct, get_id_page);

		// def log progressbar
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar = mymodel_gui.mProgressBar(mContext, progressBar);

		// ->---------------------------------------------
		// -> On va controller le style du tpl
		// -> on applique la couleur de background et taille
		// -> applique le style sur le menu
		// -> et applique la couleur des onglets
		// ->---------------------------------------------
		
		LoadMyTpl();
	}

	/***********************************************************************
	 *
	 * 			 On va le charger et appliquer les directives
	 * 			 enfin le backgrounds
	 * 
	 *
	 ***********************************************************************/
	private void LoadMyTpl() {
		Log.d(TAG, "LoadMyTpl start");
		get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
		Log.d(TAG, "SyncDL get_id_page : " + get_id_page);
		/***********************************************************
		 * 
		 * On controle l'arborescence d'icone a afficher
		 * 
		 ***********************************************************/
		JSONObject DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);

		/*****************************************************************
		 * On va appliquer l'image de background
		 ******************************************************************/
		mymodel_tpl.setup_background(DataTpl, mAct);

		// def progressbar
		progressBar = mymodel_gui.mProgressBar(mContext, progressBar);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		

	}

	// =============================================================================================
	//
	//
	// Creation de l'activite
	//
	//
	// =============================================================================================
	void SetUpActivity() {
		Log.d(TAG, "SETUP ACTIVITY");

		// def progressbar
		progressBar = mymodel_gui.mProgressBar(mContext, progressBar);
		
		//-----------------------------------------------------------------------------------
		// -- > Permet d'initialiser le message de log pour afficher le transfert de donnees
		//-----------------------------------------------------------------------------------
		SyncSqliteFunction.init_log_display(mAct, DataTpl);

		//-----------------------------------------------------------------------------------
		// -- > Permet d'initialiser le message de version de l'application
		//-----------------------------------------------------------------------------------
		SyncSqliteFunction.init_text_version(mAct);
		
		//-------------------------------------------------------------------------------------
		// -- > Permet de finir de parametrer la toolbar (affiche ou non selon tpl)
		// -- > et envoie des instructions de definir le FONT BG pour les titres et les textes
		//-------------------------------------------------------------------------------------
		SyncSqliteFunction.init_toolbar(mAct);
	}


	/*****************************************************************
	 * GESTION DU BOUTON RETOUR
	 ******************************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the system never simply pops this screen during a download.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackDirective();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}	
	
	/**
	 * The session captured in onCreate chooses the screen. An empty value leads to HomeActivity,
	 * and anything else leads to HomeActivity2. finish() keeps this screen off the back stack.
	 */
	public void BackDirective() {		
		Log.d(TAG, "BackDirective get_id_session : " + get_id_session);
		if(get_id_session.equals("")) {
			Intent myIntent = new Intent(this, HomeActivity.class);
			startActivity(myIntent);
			finish();			
		} else {
			Intent myIntent = new Intent(this, HomeActivity2.class);
			startActivity(myIntent);
			finish();						
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");

		if (mMessageReceiver != null){
			// Unregistering a receiver that is not registered throws, so the failure is caught and
			// only printed.
			try {
				unregisterReceiver(mMessageReceiver);
			}
			catch(Exception e){
				e.printStackTrace();
			};
		}
		// The field is kept: onResume registers the same receiver again.
	}

	

	
	// =============================================================================================
	//
	//
	//
	// Execution du Service en Asynchrone
	//
	//
	//
	// =============================================================================================
	private class BigCalcul extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected Void doInBackground(final Void... params) {

			mymodel_download.QueueDownloadFileInit(mContext);

			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {

		}

	}
	
	/**************************************************************************
	 * 
	 *  On rajoute le BROADCAST GLOBAL
	 
	 ***************************************************************************/
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAG, "RECEPTION SyncSqliteDL sync out ");

			// get all data
			Bundle data_get = intent.getExtras();
			// Broadcasts without extras carry no progress data and are ignored.
			if (data_get == null)
				return;

			//------------------------------------------------------------------------
			// On recupere l'objet OK
			//------------------------------------------------------------------------
			JSONObject button_object_str = mymodel_extra.GetExtraJson("button_object_str", data_get);

			//------------------------------------------------------------------------
			// On recupere les informations dans l'objet
			//------------------------------------------------------------------------
			String log_data = mymodel_json.StrIsInObj(button_object_str, "log_data");
			int compare_num = mymodel_json.IntIsInObj(button_object_str, "index_task_data");
			int num_task = mymodel_json.IntIsInObj(button_object_str, "tot_task_data");
			String task = mymodel_json.StrIsInObj(button_object_str, "task");
			
			
			//------------------------------------------------------------------------
			// On affiche le texte correspondant a la fonction en cours
			//------------------------------------------------------------------------
			if(message_return != null) {
				message_return.setText(log_data);
			}
			
			//------------------------------------------------------------------------
			// On controle et affiche dans la progressbar
			//------------------------------------------------------------------------
			if(progressBar != null) {
				// The max is set on every message because the total arrives only inside the
				// broadcast, not before the download starts.
				progressBar.setMax(num_task);
				// The index is zero-based, so it is shown plus one: index 2 of 5 fills 3 of 5. The
				// final message carries an index equal to the total, which ProgressBar clamps to
				// its max.
				progressBar.setProgress(compare_num+1);
			}
			
			//------------------------------------------------------------------------
			// On va indiquer ou on est dans la queue de tache
			//------------------------------------------------------------------------
			Log.v(TAG, "compare index en cours : " + compare_num + " sur Nombre total de taches : " + num_task);

			//------------------------------------------------------------------------------------------------------
			// si on est a la fin de la serie de traitement on redirige vers l'accueil
			// sinon on continue
			//------------------------------------------------------------------------------------------------------
			if (task.equals("finish")) {

				// Completion needs both task "finish" and an index equal to the total. Any other
				// "finish" message only logs and waits, so the screen stays up until the last task
				// reports in.
				if (num_task == compare_num) {

					// On retire le broadcast
					mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
					// The receiver is removed and nulled before navigating, so a late message
					// cannot start a second home screen and onPause does not unregister it again.
					mMessageReceiver = null;
					
					/* On informe que l'on a fini le transfert geant */
					mymodel_pref.put_my_value_string_preference(mContext,"sync_in_started","false");
					Log.d(TAG, "fin du traitement des TACHES de fichiers " + num_task);

					mymodel_pref.put_my_value_string_preference(mContext, "sync_pending","false");

					// on peut quitter l'activite de sync pour aller a l'accueil
					current_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
					Log.d(TAG, "current_id_session " + current_id_session);
					
					//--------------------------------------------------------------------------------------------
					// On va voir s'il y a une activite dans l'historique
					//--------------------------------------------------------------------------------------------
					JSONArray History = mymodel_history.HistoryLoad(mAct);
					Log.i(TAG, "HOME HistoryLoad : " + History);		
					
					
					int randVal = 0;
					String act_nam = "";
					String cl_nam = "";	
				    int pos = mymodel_json.LengthJSonArray(History);
					if(pos > 0 ) {
						// This reads the entry before the last one in the history. For example,
						// with 5 entries it reads index 3.
						randVal = pos-2;
						JSONObject BeforeHist = mymodel_json.ObjIsInArrayIndex(History, randVal);
						Log.i(TAG, "HOME BeforeHist : " + BeforeHist);
						act_nam = mymodel_json.StrIsInObj(BeforeHist, "act_name");					
						Log.i(TAG, "HOME act_name : " + act_nam);
						
						cl_nam = mymodel_json.StrIsInObj(BeforeHist, "act_name");					
						Log.i(TAG, "HOME class_name : " + cl_nam);						
					}
					
					// A return to the list screen is treated as a return to HomeActivity2.
					if(act_nam.equals("GenericListActivity")) {
						act_nam = "HomeActivity2";
					}

					// When the previous screen was HomeActivity2, id_page is reset to the session
					// home before launching, so that screen finds its active menu.
					if(act_nam.equals("HomeActivity2")) {
						//-- >--------------------------------------------------------------------------------
						//-- > restauration de la variable idpage de maniere a retrouver le menu actif
						//-- >--------------------------------------------------------------------------------
						mymodel_pref.put_my_value_string_preference(mContext, "id_page",MainApp.id_page_home_session);
						
						Intent myIntent = new Intent(mContext, HomeActivity2.class);					
							
							startActivity(myIntent);
						finish();					
						
					} else {

					
						String test_id_login = mymodel_pref.get_my_value_string_preference(mContext, "id_login");
						// With no stored login id, the user always goes to HomeActivity2 with the
						// plain home page, whatever the session or signature setting.
						if(test_id_login.equals("")) {
							Log.i(TAG, "test_id_login vide ? : " + tpl_check_sign);
							//-- >--------------------------------------------------------------------------------
							//-- > restauration de la variable idpage de maniere a retrouver le menu actif
							//-- >--------------------------------------------------------------------------------
							mymodel_pref.put_my_value_string_preference(mContext, "id_page",MainApp.id_page_home);
							
								Intent myIntent = new Intent(mContext, HomeActivity2.class);					
								startActivity(myIntent);
								finish();					
						} else {
							Log.i(TAG, "tpl_check_sign ? : " + tpl_check_sign);
							// Logged in without a session means HomeActivity. When the template's
							// check_sign is "true", this also needs a valid signature. If the
							// check fails nothing is launched, and since the receiver is already
							// gone this screen stays open.
							if(current_id_session.equals("")) {
								Boolean do_go = true;
								// si le tpl le demande, on controle si la signature est dispo
								if(tpl_check_sign.equals("true")) {
									do_go = mymodel_checklogin.checksignature(mAct);
								}
								
								if(do_go) {
									Log.i(TAG, "SignatureOK dirige vers home1");
									//-- >--------------------------------------------------------------------------------
									//-- > restauration de la variable idpage de maniere a retrouver le menu actif
									//-- >--------------------------------------------------------------------------------
									mymodel_pref.put_my_value_string_preference(mContext, "id_page",MainApp.id_page_home);
									
										// on va charger la version V1
										Intent myIntent = new Intent(mContext, HomeActivity.class);					
										startActivity(myIntent);
									finish();																	
								}
							}
							
							// This is exclusive with the branch above. A selected session always
							// leads to HomeActivity2 on the session home page.
							if(!current_id_session.equals("")) {					
								//-- >--------------------------------------------------------------------------------
								//-- > restauration de la variable idpage de maniere a retrouver le menu actif
								//-- >--------------------------------------------------------------------------------
								mymodel_pref.put_my_value_string_preference(mContext, "id_page",MainApp.id_page_home_session);
								
									Intent myIntent = new Intent(mContext, HomeActivity2.class);					
									startActivity(myIntent);
								finish();																							
							}
							
						}
						
					}
					
					

				} else {
					Log.d(TAG, "continue sur traitement des fichiers");
				}

			}

	
		}
	};	

}
