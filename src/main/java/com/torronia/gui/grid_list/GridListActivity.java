/*
 * Shows a template-driven grid page and carries out button actions that reach it as broadcasts.
 * Each resume reads the current page id from the app history, loads that page's template,
 * registers the receiver and redraws the grid; each pause removes the receiver again. The receiver
 * picks its action from the button's function_name: navigation, refreshes, PointageStart and
 * PointageEnd, screenshots, logout, and Google or Facebook sign-in. Back, whether from the key or
 * from a button, goes through BackDirective. Facebook login results return through
 * onActivityResult into the callback manager built in onCreate, and a successful login fetches and
 * uploads the profile.
 */
package com.torronia.gui.grid_list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.torronia.R;
import com.torronia.app.AppService;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.gui.GenericList.GenericListCalc;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_google_connect;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_login;
import com.torronia.mymodelsqlite.mymodel_pointage;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_screenshot;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_toast;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;
import com.torronia.mymodelsqlite.mymodel_upload;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridListActivity extends GenericActivity {




	Context mContext;




	private String TAG="GridListActivity";



	JSONObject DataTpl;

	/**
	 * The same static name is passed to create_broadcast in onResume and to remove_broadcast in
	 * onPause, so the two calls pair up.
	 */
	private  static String broadcast_name="generic_act";

	/**
	 * Set back to 0 before each user-requested network refresh and passed to the network
	 * calculation as its starting count.
	 */
	private static int try_network=0;

	private Activity mAct;



	private String get_id_page;



	/**
	 * Static, so it holds the toolbar id of whichever page was resumed last; BackDirective uses it
	 * to look up the back button.
	 */
	private static String tpl_id_toolbar_top="";
	JSONObject DataLogin;
	View layout_general;


	/**
	 * These three are created once in setupFacebookStuff during onCreate, and the FacebookConnect
	 * action and onActivityResult use them later.
	 */
	CallbackManager mFacebookCallbackManager;
	LoginManager mLoginManager;
	AccessTokenTracker mAccessTokenTracker;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.grid_activity);
		mAct=this;
		layout_general = (View) findViewById(R.id.layout_general);

		// The Facebook objects must exist before onResume registers the receiver, because the
		// receiver can start a login with them.
		setupFacebookStuff();
	}


	@Override
	public void onResume(){
		super.onResume();
		Log.d(TAG, "GRIDLIST ACTIVITY ON RESUME");
		mContext=this;
		mAct=this;

		AppEventsLogger.activateApp(getApplication());


		// The page id comes from the app's current history entry, so this one activity class shows
		// whichever page the history points at.
		JSONObject current_history_obj = AppService.get_current_history(mContext);
		Log.d(TAG, "current_history : " + current_history_obj);
		get_id_page = mymodel_json.StrIsInObj(current_history_obj, "id_page");

		// load Tpl
		DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
		mymodel_tpl.setup_background(DataTpl, mAct);
		// Saved for BackDirective, which reads this toolbar's children to decide what back does.
		tpl_id_toolbar_top = mymodel_json.StrIsInObj(DataTpl, "id_toolbar_top");



		// CREATE DEFAULT PREFERENCE
		mymodel_pref.put_my_value_boolean_preference(mContext, "inbackground", false);





		// Registered on every resume and removed on every pause, so actions are handled only while
		// this screen is in front.
		mymodel_broadcast.create_broadcast(mAct,broadcast_name,mMessageReceiver);


		DataLogin=mymodel_login.data_user(mContext);



		// The template's clear_pref_array value goes to the preference remover each time the page
		// is shown.
		String clear_pref_array=mymodel_json.StrIsInObj(DataTpl,"clear_pref_array");
		mymodel_pref.remove_array_pref(mAct,clear_pref_array);


        // Runs last, because refresh_view needs both DataTpl and get_id_page to be set already.
        refresh_view();

	}

	/**
	 * Applies the page template through TplLoad, then rebuilds the grid widgets for the same page
	 * id. It is called from onResume and by the refresh_view and change_cat actions.
	 */
	public void refresh_view(){
        Log.e(TAG,"refresh_view start");
        mymodel_tpl.TplLoad(mAct, get_id_page, null);


        GridFunction.UpdateDisp(mAct, DataTpl, get_id_page);

    }




	@Override
	protected void onStop() {
		super.onStop();
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is offered to the Google connect handler and then, once it exists, to the
		// Facebook callback manager, which completes a login started by the FacebookConnect
		// action.
		mymodel_google_connect.receive(mAct, requestCode, data);

		if (mFacebookCallbackManager != null) {
			mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		}

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws when the receiver is not registered; catching the exception
		// here lets destruction finish in either case, and the error is only logged.
		try {
			unregisterReceiver(mMessageReceiver);
		}
		catch(Exception ex){
			Log.d("unregisterReceiver","error => "+ex.getMessage());
		}
	}


	@Override
	public void onPause(){
		super.onPause();
		Log.i(TAG, "onPause");
		mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);

	}



	@Override
	public void onBackPressed() {

		// The default back behaviour is replaced, so the top toolbar's configuration decides where
		// back leads.
		BackDirective();
	}



	/**
	 * Reads the children of the top toolbar, sorted by pos ascending, and checks the function_name
	 * of the returned object. GoToActivityDirectiveWithBack resolves the target through the
	 * history using that button object. Any other value, an empty one included, tears down the
	 * template view and steps back one activity.
	 */
	public void BackDirective(){

		Log.d(TAG,"BackDirective START");

		JSONObject btn_back_obj=mymodel_sqlite.get_tbl_sqlite(mAct,"TOOLBAR_CHILDREN","_id_toolbar",tpl_id_toolbar_top,"pos","asc");
		Log.d(TAG,"btn_back_obj : "+btn_back_obj);


		String function_name_btn=mymodel_json.StrIsInObj(btn_back_obj,"function_name");
		if(function_name_btn.equals("GoToActivityDirectiveWithBack")){
			Log.i(TAG,"GoToActivityDirectiveWithBack START ");
			AppService.HistoryReadAndFindPage( mAct, btn_back_obj );


		}
		else {
			mymodel_tpl.destruct_view(mAct);
			MainApp.service.activityBack(mAct,1,null);
		}


	}




	/**
	 * Reads the button as JSON from the button_object_str extra and compares its function_name
	 * against each action in turn. The checks are separate ifs, but one name can match only one of
	 * them. An intent without extras only calls ScreenOn.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i(TAG, "RECEPTION BroadcastReceiver START 1");

			mymodel_hardware.ScreenOn(mAct);

			String function_name_btn;
			Bundle extras = intent.getExtras();
			if (extras == null) {
				Log.i(TAG, "extras NULL ;p");
			}
			else {

				JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", extras);
				String request_raw = mymodel_extra.GetExtraStr("request_raw", extras);


				function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");
				if (!function_name_btn.equals("")) {
					Log.i(TAG, "reception function_name_btn : " + function_name_btn);
				}




				if (function_name_btn.equals("BackDirective")) {


					BackDirective();
				}

				if (!request_raw.equals("")) {
					Log.i(TAG, "reception request_raw " + request_raw);
				}








				if (function_name_btn.equals("refresh_data_network")) {
					Log.v(TAG, "Execute fonction  refresh_data_network");
					try_network=0;
					mymodel_toast.make_toasty(mAct,"Actualisation réseau en cours","success");
					// A success toast appears before the network calculation starts, so the user
					// sees feedback right away.
					GenericListCalc.CalcDataNetwork(mAct,try_network);
				}




				if (function_name_btn.equals("take_screenshot")) {

                    mymodel_screenshot.take_screenshot(mAct);

				}



				if (function_name_btn.equals("RefreshView")) {
					Log.i(TAG, "start RefreshView");

					// RefreshView only reloads the login data, while refresh_view below also
					// redraws the grid.
					DataLogin=mymodel_login.data_user(mContext);

				}


				if (function_name_btn.equals("refresh_view")) {
					Log.i(TAG, "start RefreshView");

					DataLogin=mymodel_login.data_user(mContext);
					refresh_view();
				}

				// call POINTAGE
				if (function_name_btn.equals("PointageStart")) {
					Log.i(TAG, "start PointageStart");

					// create POINTAGE
					mymodel_pointage.create_POINTAGE(mContext);
					// After create_POINTAGE, the screen is left through BackDirective, the same
					// path as the back key.
					BackDirective();
				}

				if (function_name_btn.equals("change_cat")) {
					Log.i(TAG, "start change_cat");

					String sql_change = mymodel_json.StrIsInObj(button_object, "sql_change");
					Log.i(TAG, "sql_change : "+sql_change);
					refresh_view();
				}

                if (function_name_btn.equals("GoogleConnect")) {
                    mymodel_google_connect.connect(mAct,button_object);
                }

				// The button JSON is stored in a preference first, and then the press toggles the
				// session: with a current token it signs out, and otherwise it launches a login.
				if (function_name_btn.equals("FacebookConnect")) {
					Log.i(TAG, "start FacebookConnect");


					// stoque le button dans une prefs pour facebook
					mymodel_pref.put_my_value_string_preference(mContext, "button_facebook_connect", button_object + "");


					// Check if user is already logged
					if (AccessToken.getCurrentAccessToken() != null) {

						// An existing token means the user is already signed in, so this press
						// signs out; the return also skips every later check for this broadcast.
						mLoginManager.logOut();

						mymodel_toast.make_toasty(mAct,"Déconnexion Facebook","success");
						return;
					}

					// The tracker is set in setupFacebookStuff from onCreate; when it is null,
					// only an error is logged and no login starts.
					if (mAccessTokenTracker != null) {
						mAccessTokenTracker.startTracking();
						// The login asks for email, user_photos, public_profile and user_friends,
						// and its result comes back through onActivityResult.
						mLoginManager.logInWithReadPermissions(
                                mAct,
								Arrays.asList("email", "user_photos", "public_profile", "user_friends")
						);
					}
					else {
						Log.e(TAG, "erreur mAccessTokenTracker est null");
					}

				}


				if (function_name_btn.equals("PointageEnd")) {
					Log.i(TAG, "start PointageEnd");

					// Set false POINTAGE
					mymodel_pointage.end_POINTAGE(mContext);

					BackDirective();
				}
				// end call POINTAGE


				if (function_name_btn.equals("logout")) {
					Log.i(TAG, "start logout");
					mymodel_login.logout(mAct);
				}



				if (function_name_btn.equals("RecordSelected")) {
					Log.i(TAG, "start RecordSelected");
				}


				//////////////////////////////////////////////
				if (function_name_btn.equals("GoToActivityDirective")) {
					Log.i(TAG, "GoToActivityDirective GRIDLIST start broadcast");


					// Navigation needs the button object, so a null one only logs.
					if (button_object != null) {

						// id_item is the row the user picked, while table_name and next_activity
						// come from this page's template.
						String get_id_element = mymodel_json.StrIsInObj(button_object, "id_item");
						String tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");
						String tpl_next_activity = mymodel_json.StrIsInObj(DataTpl, "next_activity");

						Log.i(TAG, "tpl_next_activity : " + tpl_next_activity);
						Log.i(TAG, "get_id_element : " + get_id_element);
						Log.i(TAG, "tpl_table_name : " + tpl_table_name);

						// For example, a template whose table_name is DEGAT gives the key
						// id_selected_DEGAT.
						String pref_key_name = "id_selected_" + tpl_table_name;
						Log.i(TAG, "pref_key_name broad grid activity : " + pref_key_name + " => " + get_id_element);


						// CAS SPECIAL ////////////////////////////////////////////////////////////
						// CONTROLE_CAT  a creer => id_pref CHASSIS => on a just set l'entrée du chassis
						if (tpl_table_name.equals("CONTROLE_CAT")) {
							// The picked row is stored as the selected CHASSIS and read back for
							// the log. The button's id_item is then swapped for a new UUID, so the
							// button forwarded below carries a fresh id rather than the chassis
							// id.
							Log.i(TAG, "cas special CONTROLE_CAT ");
							String id_chassis = get_id_element;

							mymodel_pref.put_id_in_pref(mAct, "CHASSIS", id_chassis);
							String test_id_selected_CHASSIS = mymodel_pref.get_id_in_pref(mAct, "CHASSIS");
							Log.i(TAG, "test_id_selected_CHASSIS : " + test_id_selected_CHASSIS + " ");

							String id = mymodel_string.gen_uuid();
							mymodel_json.PutStrInObj(button_object, "id_item", id);


						}
						// FIN             ////////////////////////////////////////////////////////////

						// CAS SPECIAL ////////////////////////////////////////////////////////////
						// BLOCK aller sur DEGAT
                        if (tpl_table_name.equals("DEGAT")) {
                            // The picked row id is saved under id_selected_DEGAT, and then id_item
                            // is likewise replaced by a new UUID before navigation.
                            mymodel_pref.put_my_value_string_preference(mAct, pref_key_name, get_id_element);

							String id = mymodel_string.gen_uuid();
							mymodel_json.PutStrInObj(button_object, "id_item", id);

                        }
                        // FIN             ////////////////////////////////////////////////////////////




						get_id_element.equals("");

						// Read back only so the log shows what the preference holds now.
						String test_id_selected_champ = mymodel_pref.get_my_value_string_preference(mAct, pref_key_name);
						Log.i(TAG, "test_id : " + test_id_selected_champ);

						// The target page comes from the button's _id_page. When that is empty,
						// the template's next_activity is used and also written into the button,
						// so the intent builder receives it.
						String id_page = mymodel_json.StrIsInObj(button_object, "_id_page");
						Log.i(TAG, "button_object ok donc redirection");
						Log.i(TAG, "id_page ok : " + id_page);

						// si id_page est vide, prend next_activity du tpl
						if (id_page.equals("")) {
							Log.e(TAG, "id_page est vide, cherche next_activity dans tpl");


							id_page = mymodel_json.StrIsInObj(DataTpl, "next_activity");

                            Log.e(TAG, "id_page next_activity " + id_page);

                            mymodel_json.PutStrInObj(button_object, "_id_page", id_page);
                        }


						// pas de redirection si c'est un back
						if (!id_page.equals("{{back}}")) {
							Log.i(TAG, "id page ok pour ce bouton donc redirection ");
							mymodel_tpl.data_tpl_to_intent(mAct, button_object);
						}
					}
					else {
						Log.v(TAG, "button_object est NULL");
					}
				}

			}



		}

	};



	/**
	 * Asks for the signed-in user's profile asynchronously with the current token. The callback
	 * copies id, names and email into a row tagged facebook_connect, wraps it in a one-element
	 * data array together with the upload URL from MainApp, and sends it.
	 */
	private void getFbInfo() {
		/* make the API call */
		GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(
							JSONObject object,
							GraphResponse response) {

						Log.d(TAG,"fb json object: " + object);
						Log.d(TAG,"fb graph response: " + response);


						try {

							// getString throws JSONException when id, first_name or last_name is
							// missing, which skips the upload; only the stack trace is printed.
							String get_id = object.getString("id");
							String get_first_name = object.getString("first_name");
							String get_last_name = object.getString("last_name");
							String get_picture = "http://graph.facebook.com/" + get_id + "/picture?type=large";

							String get_email = "";
							// Email is optional in the response, so it defaults to an empty
							// string.
							if(object.has("email")) {
								get_email = object.getString("email");
							}

							JSONObject data_android=new JSONObject();
							mymodel_json.PutStrInObj(data_android,"getEmail",get_email);
							mymodel_json.PutStrInObj(data_android,"getId",get_id);
							mymodel_json.PutStrInObj(data_android,"getFirstName",get_first_name);
							mymodel_json.PutStrInObj(data_android,"getLastName",get_last_name);
							// The display name is the first and last name joined by a single
							// space.
							mymodel_json.PutStrInObj(data_android,"getDisplayName",get_first_name+" "+get_last_name);
							mymodel_json.PutStrInObj(data_android,"table_name","facebook_connect");

							JSONArray data_google_arr=new JSONArray();
							mymodel_json.PutObjInArray(data_google_arr,data_android);



							JSONObject send_me =new JSONObject();
							mymodel_json.PutStrInObj(send_me,"url_upload",MainApp.url_google_facebook_connect);
							mymodel_json.PutArrayInObj(send_me,"data",data_google_arr);
							Log.d(TAG,"fb send_me : "+send_me);

							mymodel_upload.send_only_one_data(mAct,"",send_me,"");





						} catch(JSONException e) {
							e.printStackTrace();
						}

					}
				}
		);
		Bundle parameters = new Bundle();
		// The fields list decides which profile keys the response contains.
		parameters.putString("fields", "id,first_name,last_name,email,gender,birthday");
		request.setParameters(parameters);
		request.executeAsync();
	}


	/**
	 * Creates the token tracker, keeps the LoginManager singleton and a new CallbackManager, and
	 * registers the login callback on that manager. Only a successful login does anything, by
	 * calling getFbInfo; cancel and error have empty bodies.
	 */
	private void setupFacebookStuff() {
		Log.d(TAG, "setupFacebookStuff START");


		mAccessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				// The tracker only logs token changes; the FacebookConnect action starts it before
				// each login.
				Log.d(TAG, "Facebook onCurrentAccessTokenChanged START");
			}
		};


		mLoginManager = LoginManager.getInstance();
		mFacebookCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mFacebookCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Log.d(TAG, "Facebook onSuccess START");

						getFbInfo();



					}

					@Override
					public void onCancel() {}

					@Override
					public void onError(FacebookException exception) {}
			});

	}



}
