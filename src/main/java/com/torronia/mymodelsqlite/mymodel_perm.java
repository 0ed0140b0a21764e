/*
 * Requests runtime permissions through PermissionsManager and reacts when they are granted. The
 * storage, photo, coarse-location and GPS requests each send a JSON broadcast through
 * mymodel_broadcast.send_broadcast_obj on grant. ask_sms instead starts the GPS service and chains
 * into ask_gps. Denials are ignored or only logged. check_battery separately decides whether a
 * battery-optimisation step should be shown.
 */
package com.torronia.mymodelsqlite;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;

import org.json.JSONObject;

public class mymodel_perm {
	public static String TAG = "mm_perm";

	/**
	 * Requests storage plus fine and coarse location in one call. On grant it broadcasts the
	 * caller's function as function_name under broadcast_name "generic_act".
	 */
	public static void ask_write_external_storage(Activity mActR, String function) {
		Log.i(TAG, "ask_write_external_storage START");

		// Above 22 means API 23 and later, where these permissions are granted at runtime. Older
		// versions take them at install, so nothing is asked.
		if (Build.VERSION.SDK_INT > 22) {
			Log.d(TAG, "Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);

			Log.d(TAG, "POUR ANDROID SUP A 5.0 ");
			PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(mActR, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, new PermissionsResultAction() {
				@Override
				public void onGranted() {
					Log.d(TAG, "onGranted WRITE_EXTERNAL_STORAGE ");

					Log.d(TAG, "function_name : " + function);

					/////////BROADCAST SITE MODELE INFORME UNIQUEMENT POUR DES APPS NATIVE
					final JSONObject switchParam = new JSONObject();
					mymodel_json.PutStrInObj(switchParam, "function_name", function);
					mymodel_json.PutStrInObj(switchParam,"broadcast_name", "generic_act");
					mymodel_broadcast.send_broadcast_obj(mActR, switchParam);
				}
				@Override
				public void onDenied(String permission) {

				}
			});
		} else {
			Log.v(TAG, "POUR AUTRE VERSION ANDROID 5.0 ET INF PAS BESOIN");
		}
	}

	/**
	 * Same request-and-broadcast flow as ask_write_external_storage, but for storage and camera.
	 */
	public static void ask_photo(Activity mActR, String function){
		Log.i(TAG, "ask_write_external_storage START");

		if (Build.VERSION.SDK_INT > 22) {
			Log.d(TAG, "Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);

			Log.d(TAG, "POUR ANDROID SUP A 5.0 ");
			PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(mActR, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, new PermissionsResultAction() {
				@Override
				public void onGranted() {
					Log.d(TAG, "onGranted WRITE_EXTERNAL_STORAGE ");

					Log.d(TAG, "function_name : " + function);

					/////////BROADCAST SITE MODELE INFORME UNIQUEMENT POUR DES APPS NATIVE
					final JSONObject switchParam = new JSONObject();
					mymodel_json.PutStrInObj(switchParam, "function_name", function);
					mymodel_json.PutStrInObj(switchParam,"broadcast_name", "generic_act");
					mymodel_broadcast.send_broadcast_obj(mActR, switchParam);
				}
				@Override
				public void onDenied(String permission) {

				}
			});
		} else {
			Log.v(TAG, "POUR AUTRE VERSION ANDROID 5.0 ET INF PAS BESOIN");
		}
	}

	/**
	 * Same flow again, asking only for coarse location.
	 */
	public static void ask_write_coarse_location(Activity mActR, String function) {
		Log.i(TAG, "ask_write_external_storage START");

		if (Build.VERSION.SDK_INT > 22) {
			PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(mActR, new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION }, new PermissionsResultAction() {
				@Override
				public void onGranted() {
					Log.d(TAG, "onGranted COARSE LOCATION ");

					Log.d(TAG, "function_name : " + function);

					/////////BROADCAST PAGE DEMANDEE
					final JSONObject switchParam = new JSONObject();
					mymodel_json.PutStrInObj(switchParam, "function_name", function);
					mymodel_json.PutStrInObj(switchParam,"broadcast_name", "generic_act");
					mymodel_broadcast.send_broadcast_obj(mActR, switchParam);

				}
				@Override
				public void onDenied(String permission) {

				}
			});
		} else {
			Log.v(TAG, "POUR AUTRE VERSION ANDROID 5.0 ET INF PAS BESOIN");
		}
	}

	/**
	 * Returns true only when all of these hold: API 23 or later, the app is not ignoring battery
	 * optimisations, row j1058aFy of smartphone_data exists, row azdRkGym of smartphone_tpl
	 * exists, and SkipVerif is not "true".
	 */
	public static Boolean check_battery(Activity mActR) {
		Log.v(TAG, "check_battery start");

		Boolean batteryBypass = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent intent = new Intent();
			String packageName = mActR.getPackageName();
			PowerManager pm = (PowerManager) mActR.getSystemService(Context.POWER_SERVICE);

			if (!pm.isIgnoringBatteryOptimizations(packageName)) {
				Log.d(TAG, "optimisation batterie activée");
				batteryBypass = true;
			} else {
				Log.d(TAG, "optimisation batterie non activée");
			}
		}

		JSONObject dataTpl;
		dataTpl = mymodel_json.get_tbl_json(mActR, "smartphone_data", "id", "j1058aFy", "", "");
		if(dataTpl == null) {
			Log.e(TAG, "page optim batterie existe pas");
			batteryBypass = false;
		}

		// dataTpl is reused here, but a false set by the check above stays false. Each later check
		// can only clear the result, never set it.
		dataTpl = mymodel_sqlite.get_tbl_sqlite(mActR, "smartphone_tpl", "id","azdRkGym", "", "");
		if(dataTpl == null){
			Log.e(TAG, "dataTpl optim batterie existe pas");
			batteryBypass = false;
		} else {
			Log.v(TAG, "dataTpl optim batterie existe :) " + dataTpl);
		}

		///// PREF VERIF //
		boolean SkipVerif = mymodel_pref.get_my_value_string_preference(mActR, "SkipVerif").equals("true");
		if(SkipVerif){
			Log.v(TAG, "utilisateur passe étape vérif");
			batteryBypass = false;
		}

		return batteryBypass;
	}

	/**
	 * Does nothing when data has perm_gps equal to "false". On grant it stores gps_auth_ok as
	 * "true" and broadcasts function_name "permgpsok", with the caller's function as
	 * broadcast_name. That is the reverse of how the other methods fill these fields.
	 */
	public static void ask_gps(Activity mActR, JSONObject data, String function) {
		Log.i(TAG, "ask_gps START");

		if (mymodel_json.StrIsInObj(data,"perm_gps").equals("false")) {
			Log.i(TAG, "arret demande permission GPS !");
			return;
		}

		if (Build.VERSION.SDK_INT > 22) {
			Log.d(TAG, "Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);

			Log.d(TAG, "POUR ANDROID SUP A 5.0 ");

			PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(mActR, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionsResultAction() {
				@Override
				public void onGranted() {
					Log.d(TAG, "onGranted ACCESS_FINE_LOCATION & ACCESS_COARSE_LOCATION");

					mymodel_pref.put_my_value_string_preference(mActR, "gps_auth_ok", "true");

					/////////BROADCAST SITE MODELE INFORME UNIQUEMENT POUR DES APPS NATIVE
					JSONObject switchParam = new JSONObject();
					mymodel_json.PutStrInObj(switchParam, "function_name", "permgpsok");
					mymodel_json.PutStrInObj(switchParam, "broadcast_name", function);
					mymodel_broadcast.send_broadcast_obj(mActR, switchParam);
				}

				@Override
				public void onDenied(String permission) {
					Log.d(TAG, "onDenied ACCESS_FINE_LOCATION");
				}
			});
		} else {
			Log.v(TAG, "POUR AUTRE VERSION ANDROID 5.0 ET INF PAS BESOIN");
		}
	}

	/**
	 * Gated on the same perm_gps key as ask_gps. On SEND_SMS grant it starts the GPS service,
	 * stores sms_auth_ok, then asks for location with the broadcast name generic_activity, so
	 * location is asked only after SMS is granted.
	 */
	public static void ask_sms(Activity mActR, JSONObject DataTpl) {
		Log.i(TAG, "ask_sms START");

		if (mymodel_json.StrIsInObj(DataTpl,"perm_gps").equals("false")) {
			Log.i(TAG, "arret demande permission GPS !");
			return;
		}

		if (Build.VERSION.SDK_INT > 22) {
			Log.d(TAG, "Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);

			Log.d(TAG, "POUR ANDROID SUP A 5.0 ");

			PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(mActR, new String[]{Manifest.permission.SEND_SMS }, new PermissionsResultAction() {
				@Override
				public void onGranted() {
					Log.d(TAG, "onGranted SEND_SMS & READ_SMS");

					/////////SERVICE ACTIVE + appel demande GPS
					mymodel_gps.start_service_gps(mActR);

					mymodel_pref.put_my_value_string_preference(mActR, "sms_auth_ok", "true");

					/////////DEMANDE D'ACCES AU GPS
					mymodel_perm.ask_gps(mActR, DataTpl, "generic_activity");
				}
				@Override
				public void onDenied(String permission) {
					Log.d(TAG, "onDenied ACCESS_FINE_LOCATION");
				}
			});
		} else {
			Log.v(TAG, "POUR AUTRE VERSION ANDROID 5.0 ET INF PAS BESOIN");
		}
	}
}
