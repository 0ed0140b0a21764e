/*
 * Logs a user in against a remote service and then registers the device. connectRemote posts the
 * credentials and device details as multipart fields to MainApp.url_login with Ion. When the reply
 * carries a non-empty id and code "22" or "23", the callback replaces that user's LOGIN row,
 * stores the id in preferences, clears some saved state, and calls RegIdAdd. RegIdAdd posts
 * device, app version and regid details to MainApp.url_regid_add; a returned id_hardware is saved
 * and recorded, and the template's id_next_page is opened. Both requests are asynchronous, so each
 * method returns before its reply arrives.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torronia.app.MainApp;

import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_auth {

    final static String TAG = "mm_broadcast";

    /**
     * post_data_to_login must be non-null, since it is read for logging before the try block.
     */
    public static void connectRemote(Activity mActR ,JSONObject post_data_to_login, JSONObject DataTpl)
    {
        Log.d(TAG, "ConnectRemote START");

        Log.d(TAG, "post_data_to_login => " + post_data_to_login.optString("login") );

        String login = "" , motdepasse = "";

        // A missing "login" throws before "motdepasse" is read, so both are sent as empty strings.
        try {
            login = post_data_to_login.getString("login");
            motdepasse = post_data_to_login.getString("motdepasse");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String get_lg = mymodel_locale.get_lg();
        // The push regid saved earlier in preferences is sent with the login.
        String regid = mymodel_pref.get_my_value_string_preference(mActR, MainApp.key_myregid);
        String model = android.os.Build.MODEL;
        String device = android.os.Build.DEVICE;
        String product = android.os.Build.PRODUCT;
        String android_id = mymodel_hardware.getAndroidId(mActR);
        int SDK_INT = Build.VERSION.SDK_INT;
        String RELEASE = Build.VERSION.RELEASE;

        // Each request skips the cache and times out after 5000 ms. The password is sent under the
        // field name "pwd".
        Ion.with(mActR)
                .load(MainApp.url_login)
                .noCache().setTimeout(5000)
                .setMultipartParameter("login", login)
                .setMultipartParameter("pwd", motdepasse)
                .setMultipartParameter("regid", regid)
                .setMultipartParameter("model", model)
                .setMultipartParameter("device",  device)
                .setMultipartParameter("SDK_INT", "" + SDK_INT)
                .setMultipartParameter("RELEASE", RELEASE)
                .setMultipartParameter("product", product)
                .setMultipartParameter("android_id", android_id)
                .setMultipartParameter("get_lg", get_lg)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception error, JsonObject result) {

                        Log.v(TAG, "RESULT COMMAND AUTHENTIFICATION => " +  MainApp.url_login);

                        // A null result, from no reply or a failed request, ends with the
                        // no-internet toast.
                        if (result != null) {
                            Log.v(TAG, "RESULT est diff de null .... ");
                            try {
                                JSONObject resultobj = new JSONObject(result.toString());
                                Log.v(TAG, "RESULT COMMAND => " + result.toString());
                                String id_login = mymodel_json.StrIsInObj(resultobj, "id");
                                String code_error = mymodel_json.StrIsInObj(resultobj, "Code");
                                Log.v(TAG, "id_login  => " + id_login);
                                Log.v(TAG, "code  => " + code_error);
                                // The literal text "null" for the id counts as no id, which gives
                                // the bad-credentials toast.
                                if (id_login.equals("null")) id_login = "";
                                Log.v(TAG, "id_login trim => " + id_login);
                                if (id_login.equals("")) {
                                    String msg_err = "Mauvais identifiant ou mot de passe";
                                    mymodel_toast.make_toasty(mActR, msg_err, "error");
                                    return;
                                }
                                // Only codes "22" and "23" count as success; any other code goes
                                // to the else branch below.
                                if ((code_error.equals("22")) || (code_error.equals("23"))){
                                    Log.v(TAG, "debut authentification réussie");
                                    // creation table si pas d existante

                                    boolean LOGIN_EXIST = mymodel_sqlite.check_tbl_exist(mActR,"LOGIN");

                                    // When the LOGIN table is absent it is created, and the login
                                    // stops silently if creation fails.
                                    if (!LOGIN_EXIST){

                                        Log.v(TAG, "table login existe pas donc creation");

                                        boolean creation_table_mnb = mymodel_tool.check_table_sqlite(mActR, "LOGIN");
                                        if (!creation_table_mnb) {
                                            Log.v(TAG, "arret  ! :( ...");
                                            return;
                                        }
                                    }
                                    else Log.v(TAG, "table login existe");



                                    // The user record is taken from the reply's data_user object.
                                    JSONObject LOGIN_data = mymodel_json.ObjIsInObj(resultobj, "data_user");

                                    Log.v(TAG, "LOGIN_data x1  => " + LOGIN_data);
                                    // The password field is removed from the record before it is
                                    // stored.
                                    mymodel_json.RemoveStrInObj(LOGIN_data, "motdepasse");
                                    JSONObject LOGIN_data_clean = mymodel_json.check_object(mActR,"LOGIN", LOGIN_data);

                                    Log.d(TAG, "LOGIN_data_clean => " + LOGIN_data_clean );

                                    // The id is read from data_user, which can differ from the
                                    // top-level id checked above.
                                    String id_login_received = mymodel_json.StrIsInObj(LOGIN_data, "id");

                                    Log.d(TAG, "id_login_received => " + id_login_received );

                                    // Deleting any row with this id first makes the insert below a
                                    // replacement. Quotes are doubled for the SQL literal, so
                                    // O'Neil becomes 'O''Neil'.
                                    String DRopText =  "delete from LOGIN where id = '" +  id_login_received.replace("'", "''") + "'" ;
                                    mymodel_sqlite.sqlite_exec_raw(mActR, DRopText);

                                    JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(mActR, "LOGIN", LOGIN_data_clean);

                                    Log.d(TAG, "return_insert => " + return_insert);

                                    // The row is read back to confirm the insert by matching its
                                    // id.
                                    JSONObject offline_submit_ok = mymodel_sqlite.get_tbl_sqlite(mActR, "LOGIN", "id", id_login_received, "", "");

                                    String user_id_insert_inside_table;

                                    user_id_insert_inside_table = mymodel_json.StrIsInObj(offline_submit_ok, "id");

                                    // A mismatch, including a missing row, shows a database error
                                    // and skips the device registration.
                                    if (!user_id_insert_inside_table.equals(id_login_received)) {
                                        Log.e(TAG, "insertion echec utilisateur");
                                        mymodel_toast.make_toasty(mActR, "Echec base de donnée pour login", "error");
                                    } else {
                                        Log.d(TAG, "insertion réussie utilisateur => " + user_id_insert_inside_table);

                                        // The confirmed id is stored under
                                        // MainApp.key_id_login_pref.
                                        String key_pref = MainApp.key_id_login_pref;
                                        Log.d(TAG, "marque dans clé preference " + key_pref + " sa valeur");
                                        mymodel_pref.put_my_value_string_preference(mActR, key_pref, user_id_insert_inside_table);


                                        // The temporary login object, the history object and the
                                        // saved activity name are cleared, and then RegIdAdd runs
                                        // with the same template.
                                        mymodel_pref.remove_my_value_object_preference(mActR,"ObjectTmpLOGIN");


                                        mymodel_pref.remove_my_value_object_preference(mActR, "jsonObjectHistory");
                                        mymodel_pref.put_my_value_string_preference(mActR,"saved_name_activity","");

                                        // send regid

                                        RegIdAdd(mActR, DataTpl);

                                    }
                                } else {
                                    // Reached when an id is present but the code is neither "22"
                                    // nor "23".
                                    Log.e(TAG, "RESULT est null .... " + "Pas de connexion à internet, veuillez vous connecter à un réseau 4G ou WIFI");
                                    String msg_err = "Mauvais identifiant ou mot de passe";
                                    mymodel_toast.make_toasty(mActR, msg_err, "error");
                                }
                            } catch (JSONException e) {
                                // A reply that cannot be parsed as JSON is only printed, with no
                                // toast.
                                e.printStackTrace();
                            }
                        } else {
                            Log.e(TAG, "RESULT est null .... " + "Pas de connexion à internet, veuillez vous connecter à un réseau 4G ou WIFI");
                            String msg_err = "Pas de connexion à internet, veuillez vous connecter à un réseau 4G ou WIFI";
                            mymodel_toast.make_toasty(mActR, msg_err, "error");
                        }
                    }
                });

    }



    /**
     * Depends on tpl for id_next_page and on stored preferences for the user id and regid.
     */
    public static void RegIdAdd(Activity mActR, JSONObject tpl){

        Log.d(TAG, "RegIdAdd START");

        Log.d(TAG, "ConnectRemote START");

        // Read before the request so the callback can navigate once the device is registered.
        String nextpage = mymodel_json.StrIsInObj(tpl, "id_next_page");

        Log.d(TAG, "id_next_page tpl : " + nextpage );

        String versionName = "";
        int version_code = 0;

        // If package info cannot be read, the version is sent as "" and the code as "0".
        try {
            PackageInfo pInfo = mActR.getPackageManager().getPackageInfo(mActR.getPackageName(),0);
            versionName = pInfo.versionName;
            version_code   = pInfo.versionCode;
        } catch (Exception e) {
            Log.e(TAG,"erreur get version / version code => " + e.toString());

        }
        String regid = mymodel_pref.get_my_value_string_preference(mActR, MainApp.key_myregid);
        Log.e(TAG,"regid => " + regid);

        String model = android.os.Build.MODEL;
        String device = android.os.Build.DEVICE;
        String product = android.os.Build.PRODUCT;
        String android_id = mymodel_hardware.getAndroidId(mActR);
        int SDK_INT = Build.VERSION.SDK_INT;
        String RELEASE = Build.VERSION.RELEASE;

        // The user id is read from the "id_login" preference key.
        String id_user = mymodel_pref.get_my_value_string_preference(mActR,"id_login");

        // The device's current Wi-Fi IP is sent in the "ip" field.
        String CurrentIp = mymodel_hardware.getWifiIp(mActR);


        Ion.with(mActR)
                .load(MainApp.url_regid_add)
                .noCache().setTimeout(5000)
                .setMultipartParameter("id_user", id_user)
                .setMultipartParameter("regid", regid)
                .setMultipartParameter("model", model)
                .setMultipartParameter("device",  device)
                .setMultipartParameter("SDK_INT", "" + SDK_INT)
                .setMultipartParameter("app_version", versionName)
                .setMultipartParameter("app_code", "" + version_code)
                .setMultipartParameter("os_version", RELEASE)
                .setMultipartParameter("product", product)
                .setMultipartParameter("android_id", android_id)
                .setMultipartParameter("ip", CurrentIp)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception error, JsonObject result) {

                        Log.d(TAG, "RESULT COMMAND send hardware => ");

                        if (result != null) {
                            Log.d(TAG, "RESULT est diff de null .... ");



                            JSONObject resultobj = null ;

                            // "test_regid" is set to "ok" for any non-null reply, before the reply
                            // is parsed or checked.
                            mymodel_pref.put_my_value_string_preference(mActR, "test_regid", "ok");


                            // A parse failure leaves resultobj null, and the callback then does
                            // nothing more.
                            try {
                                resultobj = new JSONObject(result.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Log.d(TAG, "resultobj ? " + resultobj);

                            // id_hardware is read only from a reply that parsed.
                            if (resultobj != null) {
                                String id_hardware = mymodel_json.StrIsInObj(resultobj, "id_hardware");
                                Log.d(TAG, "id_hardware : " + id_hardware);
                                Log.d(TAG, "id_next_page : " + nextpage);

                                // A non-empty id_hardware is saved and recorded, and the next page
                                // is opened. An empty one gives a long toast instead.
                                if (!id_hardware.equals("")) {
                                    mymodel_pref.put_my_value_string_preference(mActR, "id_hardware", id_hardware);

                                    mymodel_push.RecordHardwareDB(mActR);

                                    Log.d(TAG, "id_next_page NON vide je vais donc vers page indiquée");
                                    JSONObject data_resume_to_send = new JSONObject();
                                    // The next page is passed under the "_id_page" key to
                                    // mymodel_tpl.data_tpl_to_intent.
                                    mymodel_json.PutStrInObj(data_resume_to_send, "_id_page", nextpage);

                                    mymodel_tpl.data_tpl_to_intent(mActR, data_resume_to_send);

                                } else {
                                    String msg_err = "Erreur enregistrement appareil veuillez contacter le support technique";
                                    Toast.makeText(mActR, msg_err, Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            // A null result is only logged here, with no toast shown.
                            Log.e(TAG, "RESULT est null .... " + "Echec connexion : " + MainApp.url_login + "\n Vérifiez votre connexion à internet");
                        }
                    }
                });
    }



}
