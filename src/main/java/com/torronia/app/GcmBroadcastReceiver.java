/*
 * Handles a package-removed broadcast by handing one uninstall log record to the upload helper;
 * any other action is ignored. The user id is read from preferences into the shared static
 * MainApp.get_id_user. It is wrapped with a log message into a one-element array and sent with the
 * stored session id under the label UNINSTALL.
 */
package com.torronia.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	private String TAG;
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "GcmBroadcastReceiver ");
		mContext = context;
		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			// Overwrites the app-wide static user id, so any code that later reads
			// MainApp.get_id_user sees the value stored under the login preference key.
			MainApp.get_id_user = mymodel_pref.get_my_value_string_preference(
					mContext, MainApp.key_id_login_pref);

			Log.d(TAG, "DEMARRAGE SUPPRESSION APPLICATION =====>");
			JSONObject my_json = new JSONObject();
			// On JSONException the partly filled object is still wrapped and sent below.
			try {
				my_json.put("id_user", MainApp.get_id_user);
				my_json.put("log_app",
						"DESINSTALLATION APPLICATION TELEPHONE \n ");

			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG, e.toString());
			}

			String id_selected_SESSION = mymodel_pref
					.get_my_value_string_preference(mContext,
							"id_selected_SESSION");

			JSONObject data_sup_item = new JSONObject();
			JSONArray data_sup_array = new JSONArray();
			data_sup_array = mymodel_json.PutObjInArray(data_sup_array,
					my_json);
			JSONObject struct_model = new JSONObject();
			// The payload handed to the upload helper has the shape {url_upload: "", data:
			// [record]}.
			String url_send_data = "";
			mymodel_json.PutStrInObj(struct_model, "url_upload", url_send_data);
			mymodel_json.PutArrayInObj(struct_model, "data", data_sup_array);

			mymodel_upload.send_only_one_data(mContext, "UNINSTALL",
					struct_model, id_selected_SESSION);
		}
	}

}
