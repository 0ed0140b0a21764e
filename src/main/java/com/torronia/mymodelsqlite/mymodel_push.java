/*
 * Registers this device in the local HARDWARE table and gets its Firebase Cloud Messaging token.
 * get_token saves a non-empty token in preferences under MainApp.key_myregid. RecordHardwareDB
 * reads it from there as "regid", together with the login id, build data, app version, battery
 * level and Wi-Fi IP. A device's row is written only once, so a token saved after the first call
 * does not reach that row through this class.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.torronia.app.MainApp;

import org.json.JSONObject;

public class mymodel_push {


    public static String TAG = "mm_push";

    //HARDWARE TABLE LOCALE

    public static Boolean RecordHardwareDB (Activity contextold) {

        // The Android ID is the HARDWARE primary key used for the lookup and the insert.
        String androidId = mymodel_hardware.getAndroidId(contextold);

        mymodel_tool.check_table_sqlite(contextold,"HARDWARE");

        JSONObject mobile_jwt = mymodel_sqlite.get_tbl_sqlite (contextold,"HARDWARE", "id", androidId,"","");

        // A row is inserted only when none exists for this device. An existing row is left
        // unchanged.
        if (mobile_jwt == null) {

            JSONObject DataHardware = new JSONObject();

            String myregid = mymodel_pref.get_my_value_string_preference(contextold, MainApp.key_myregid);
            String id_login = mymodel_pref.get_my_value_string_preference(contextold, "id_login");

            String model = Build.MODEL;
            String device = Build.DEVICE;
            String product = Build.PRODUCT;
            int SDK_INT_ANDROID = Build.VERSION.SDK_INT;
            String RELEASE = Build.VERSION.RELEASE;

            JSONObject version = mymodel_hardware.get_version(contextold);

            String app_version = mymodel_json.StrIsInObj(version, "version");
            String app_version_code = mymodel_json.StrIsInObj(version, "code");

            Float get_level = mymodel_hardware.getBatteryLevel(contextold);

            String ip_address = mymodel_hardware.getWifiIp(contextold);

            mymodel_json.PutStrInObj(DataHardware, "id", androidId);
            mymodel_json.PutStrInObj(DataHardware, "regid", myregid);
            mymodel_json.PutStrInObj(DataHardware, "updated_on", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(DataHardware, "app_version", app_version);
            mymodel_json.PutStrInObj(DataHardware, "app_version_code", "" + app_version_code);
            mymodel_json.PutStrInObj(DataHardware, "battery_level", "" + get_level);
            mymodel_json.PutStrInObj(DataHardware, "ip_address", "" + ip_address);
            mymodel_json.PutStrInObj(DataHardware, "_id_login", "" + id_login);
            mymodel_json.PutStrInObj(DataHardware, "current_enterprise", MainApp.id_app);
            mymodel_json.PutStrInObj(DataHardware, "device", Build.DEVICE);
            mymodel_json.PutStrInObj(DataHardware, "type_id", "android");
            mymodel_json.PutStrInObj(DataHardware, "model", model);

            mymodel_json.PutStrInObj(DataHardware, "SDK_INT", "" + SDK_INT_ANDROID);

            Log.e(TAG, "DataHardware => " + DataHardware);

            JSONObject return_insert_hardware = mymodel_sqlite.insert_into_sqlite(contextold, "HARDWARE", DataHardware);

            Log.e(TAG, "return_insert_hardware => " + return_insert_hardware);
        }

        // Returns true whether or not an insert happened or succeeded.
        return true;

    }

    //TOKEN FCM
    public static String get_token (Context contextold) {

        // Returns the current FCM token, or "" if it is null or an exception occurs. Only a
        // non-empty token is saved to preferences.
        Log.v(TAG, "get_token start");

        String token = "";

        try {
            token = FirebaseInstanceId.getInstance().getToken();

            if (token == null) {
                token = "";
            }

            if (token.equals("")) {
                Log.e(TAG, "Attention devicetoken est vide !");
            } else {
                mymodel_pref.put_my_value_string_preference(contextold, MainApp.key_myregid, token);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (token == null) {
            token = "";
        }

        if (token.equals("")) {
            Log.e(TAG, "DeviceToken erreur");
        }

        return token;
    }

    //SERVICE
    public static class GettingDeviceTokenService extends FirebaseInstanceIdService {
        /**
         * Firebase calls this when the token changes. It only logs the new token and does not
         * write it to preferences.
         */
        @Override
        public void onTokenRefresh() {
            Log.d (TAG, "onTokenRefresh");

            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            Log.d(TAG, "DeviceToken ==> " + refreshedToken);

        }
    }

}
