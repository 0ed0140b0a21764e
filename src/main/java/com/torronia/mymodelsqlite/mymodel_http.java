/*
 * Collects device, app and session state into JSON payloads and exchanges them with a sync server
 * over HTTP through Ion, using only static methods that share nothing but the log tag.
 * CreatePostInfo and CreatePostInfoJSON read preferences, build properties and the HARDWARE row
 * from SQLite, then merge fresh values into that row. call_http_ion posts the CreatePostInfo
 * payload, applies the server reply to preferences and a local table, and then broadcasts a
 * redirect. sync_asset fetches a file list and passes each entry to get_file after checking that
 * its target stays under the assets_android folder. The remaining helpers build an HTML table
 * list, probe connectivity and read local IP addresses.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torronia.app.MainApp;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_http {

    static final String TAG = "mm_http";

    /**
     * Returns a Gson object with top-level device and session fields, plus data_hardware, which
     * holds the merged HARDWARE row serialized as a JSON string. With a null context, nothing is
     * read and an empty object is returned after a log line.
     */
    static public JsonObject CreatePostInfo(Context mcontext) {

        Log.d(TAG, "CreatePostInfo start");
        JsonObject json = new JsonObject();

        if(mcontext !=null)

        {
            int int_version_sdk = android.os.Build.VERSION.SDK_INT;
            String version_sdk = Build.VERSION.RELEASE;
            String android_id = mymodel_hardware.getAndroidId(mcontext);

            String app_version = "";
            int app_version_code = 0;
            // The my_id_hardware preference is set from android_id here, before the check further
            // down that reads the same key.
            mymodel_pref.put_my_value_string_preference(mcontext, "my_id_hardware", android_id);

            PackageInfo pInfo = null;
            // If the package lookup throws, the exception is swallowed, so app_version stays ""
            // and app_version_code stays 0 in both the payload and the row.
            try {
                pInfo = mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0);
                app_version = pInfo.versionName;
                app_version_code = pInfo.versionCode;
            } catch (Exception e) {
            }

            String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(mcontext, "id_selected_SESSION");
            String id_login = mymodel_pref.get_my_value_string_preference(mcontext, "id_login");
            String regid = mymodel_pref.get_my_value_string_preference(mcontext, MainApp.key_myregid);
            String android_model = android.os.Build.MODEL;
            String ip_address = mymodel_hardware.getWifiIp(mcontext);

            // Starts at 0 so that a failed battery read still sends a number instead of aborting
            // the payload.
            float batt_level = 0;
            try {
                // pour pas planter si manque droit
                batt_level = mymodel_hardware.getBatteryLevel(mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String lg = mymodel_locale.get_lg();
            // An empty locale code falls back to "fr", so lg is never sent empty.
            if (lg.equals("")) {lg="fr";}

            String my_id_hardware = mymodel_pref.get_my_value_string_preference(mcontext, "my_id_hardware");
            // A generated UUID is stored only when the preference reads back empty; that UUID is
            // not put into this payload.
            if (my_id_hardware.equals(""))
            {
                mymodel_pref.put_my_value_string_preference(mcontext, "my_id_hardware", mymodel_string.gen_uuid());
            }

            // Top-level fields keep their native types: app_version_code and battery_level go in
            // as numbers, while SDK_INT goes in as a string built with "" + int. type_id is "1"
            // here, but the HARDWARE row below gets "android".
            json.addProperty("id", android_id);
            json.addProperty("lg", lg);
            json.addProperty("ip_address", ip_address);
            json.addProperty("type_id", "1");
            json.addProperty("regid", regid);
            json.addProperty("app_version", app_version);
            json.addProperty("app_version_code", app_version_code);
            json.addProperty("current_enterprise", MainApp.id_app);
            json.addProperty("_id_login", id_login);
            json.addProperty("SDK_INT", "" + int_version_sdk);
            json.addProperty("os_version", version_sdk);
            json.addProperty("battery_level", batt_level);
            json.addProperty("model", android_model);
            json.addProperty("device", Build.DEVICE);
            json.addProperty("product", Build.PRODUCT);
            json.addProperty("_id_session", id_selected_SESSION);
            json.addProperty("updated_on", mymodel_date.gen_date());

            // Runs before the lookup so that the HARDWARE table is in place for the read just
            // below.
            mymodel_tool.check_table_sqlite(mcontext, "HARDWARE");

            // Appel à notre table
            JSONObject DataHardware = mymodel_sqlite.get_tbl_sqlite(
                    mcontext,
                    "HARDWARE",
                    "id",
                    android_id,
                    "", "");

            // A missing row for this android_id is replaced by an empty object, so the puts below
            // always have a target. These puts only change the in-memory object; the one database
            // write in this method is the UPDATE further down.
            if (DataHardware == null)
            {
                Log.e(TAG, "DataHardware existe pas je crée donc un objet");
                DataHardware = new JSONObject();
            }

            // puis créer ou UPDATE le JsonObject

            mymodel_json.PutStrInObj(DataHardware, "id", android_id);
            // Every row value is stored as a string, and numbers are converted by appending "", so
            // a battery level of 0.75f becomes "0.75" and a version code of 12 becomes "12".
            mymodel_json.PutStrInObj(DataHardware, "regid", regid);
            mymodel_json.PutStrInObj(DataHardware, "updated_on", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(DataHardware, "app_version", app_version);
            mymodel_json.PutStrInObj(DataHardware, "app_version_code", app_version_code + "");
            mymodel_json.PutStrInObj(DataHardware, "battery_level", batt_level + "");
            mymodel_json.PutStrInObj(DataHardware, "ip_address", ip_address + "");
            mymodel_json.PutStrInObj(DataHardware, "_id_login", id_login + "");
            mymodel_json.PutStrInObj(DataHardware, "_id_session", id_selected_SESSION + "");
            mymodel_json.PutStrInObj(DataHardware, "current_enterprise", MainApp.id_app);
            mymodel_json.PutStrInObj(DataHardware, "device", Build.DEVICE);
            mymodel_json.PutStrInObj(DataHardware, "os_version", version_sdk + "");
                mymodel_json.PutStrInObj(DataHardware, "_id_session", id_selected_SESSION + "");
            mymodel_json.PutStrInObj(DataHardware, "type_id", "android");
            mymodel_json.PutStrInObj(DataHardware, "model", android_model);
            mymodel_json.PutStrInObj(DataHardware, "SDK_INT", int_version_sdk + "");

            String lat = mymodel_pref.get_my_value_string_preference(mcontext, "mylat");
            String lng = mymodel_pref.get_my_value_string_preference(mcontext, "mylng");
            String myfakelocation = mymodel_pref.get_my_value_string_preference(mcontext, "myfakelocation");
            // The UPDATE runs only when a latitude preference exists; if no HARDWARE row has this
            // id, the statement matches nothing and changes nothing.
            if (!lat.equals(""))
            {
                // apostrophes doublées pour ne pas casser la requête SQL
                String req_update = "UPDATE HARDWARE set lat = '" + String.valueOf(lat).replace("'", "''")
                        + "', lng = '" + String.valueOf(lng).replace("'", "''")
                        + "' , updated_on = '" + mymodel_date.gen_date()
                        + "' WHERE id = '" + String.valueOf(android_id).replace("'", "''") + "'";
                // Each single quote is doubled before it is placed in the SQL text, so a value
                // such as O'X is written as O''X and stays inside its quoted literal.
                mymodel_sqlite.sqlite_exec_raw(mcontext, req_update);
                Log.e(TAG, "req_update  " + req_update);
            }

            // met une fois a jour les infos

            mymodel_json.PutStrInObj(DataHardware, "lat", lat);
            mymodel_json.PutStrInObj(DataHardware, "lng", lng);
            mymodel_json.PutStrInObj(DataHardware, "myfakelocation", myfakelocation);

            if (DataHardware !=null)
            {
                // type_synchro comes from the stored row rather than from the device.
                // data_hardware is sent as a string value, so the server receives the nested row
                // as text to be parsed again.
                json.addProperty("type_synchro",mymodel_json.StrIsInObj(DataHardware, "type_synchro"));
                json.addProperty("data_hardware",DataHardware.toString());
            } else {
                Log.e(TAG, "DataHardware  " + android_id + "  est vide !");
            }


        }
        else
        {
            Log.e(TAG, "CreatePostInfo mcontext est null :(");
        }

        return json;
    }



    /**
     * Gathers the same device and session values as CreatePostInfo, but returns the HARDWARE row
     * object itself instead of wrapping it. It differs in several ways: the Android id is read
     * from Settings.Secure, id_login uses the MainApp.key_id_login_pref key, and it makes no
     * table-check call and runs no lat/lng UPDATE. With a null context it returns an empty
     * JSONObject.
     */
    static public JSONObject CreatePostInfoJSON(Context mcontext) {

        Log.d(TAG, "CreatePostInfo start");
        JSONObject json = new JSONObject();

        if(mcontext !=null)

        {
            int int_version_sdk = android.os.Build.VERSION.SDK_INT;
            String version_sdk = Build.VERSION.RELEASE;
            // The id comes straight from Settings.Secure.ANDROID_ID, not from
            // mymodel_hardware.getAndroidId, and it is not written to my_id_hardware here.
            String android_id = Settings.Secure.getString(mcontext.getContentResolver(), Settings.Secure.ANDROID_ID);

            String app_version = "";
            int app_version_code = 0;

            PackageInfo pInfo = null;
            try {
                pInfo = mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0);
                app_version = pInfo.versionName;
                app_version_code = pInfo.versionCode;
            } catch (Exception e) {
            }

            String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(mcontext, "id_selected_SESSION");
            String id_login = mymodel_pref.get_my_value_string_preference(mcontext, MainApp.key_id_login_pref);
            String regid = mymodel_pref.get_my_value_string_preference(mcontext, MainApp.key_myregid);
            String android_model = android.os.Build.MODEL;
            String ip_address = mymodel_hardware.getWifiIp(mcontext);

            // Defaults to 0 so that a failed battery read leaves a numeric value; it is stored in
            // the row as the string "0.0".
            float batt_level = 0;
            try {
                // pour pas planter si manque droit
                batt_level = mymodel_hardware.getBatteryLevel(mcontext);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String lg = mymodel_locale.get_lg();
            if (lg.equals("")) {lg="fr";}

            String my_id_hardware = mymodel_pref.get_my_value_string_preference(mcontext, "my_id_hardware");
            if (my_id_hardware.equals(""))
            {
                mymodel_pref.put_my_value_string_preference(mcontext, "my_id_hardware", mymodel_string.gen_uuid());
            }

            // Appel à notre table
            JSONObject DataHardware = mymodel_sqlite.get_tbl_sqlite(
                    mcontext,
                    "HARDWARE",
                    "id",
                    android_id,
                    "", "");

            // A fresh object stands in when no HARDWARE row exists for this id, so the puts below
            // always have a target.
            if (DataHardware == null)
            {
                Log.e(TAG, "DataHardware existe pas je crée donc un objet");
                DataHardware = new JSONObject();
            }

            // puis créer ou UPDATE le JsonObject

            mymodel_json.PutStrInObj(DataHardware, "id", android_id);
            mymodel_json.PutStrInObj(DataHardware, "regid", regid);
            mymodel_json.PutStrInObj(DataHardware, "updated_on", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(DataHardware, "app_version", app_version);
            mymodel_json.PutStrInObj(DataHardware, "app_version_code", app_version_code + "");
            mymodel_json.PutStrInObj(DataHardware, "battery_level", batt_level + "");
            mymodel_json.PutStrInObj(DataHardware, "ip_address", ip_address + "");
            mymodel_json.PutStrInObj(DataHardware, "_id_login", id_login + "");
            mymodel_json.PutStrInObj(DataHardware, "_id_session", id_selected_SESSION + "");
            mymodel_json.PutStrInObj(DataHardware, "current_enterprise", MainApp.id_app);
            mymodel_json.PutStrInObj(DataHardware, "device", Build.DEVICE);
            mymodel_json.PutStrInObj(DataHardware, "os_version", version_sdk + "");
            mymodel_json.PutStrInObj(DataHardware, "type_id", "android");
            mymodel_json.PutStrInObj(DataHardware, "model", android_model);
            mymodel_json.PutStrInObj(DataHardware, "SDK_INT", int_version_sdk + "");

            String lat = mymodel_pref.get_my_value_string_preference(mcontext, "mylat");
            String lng = mymodel_pref.get_my_value_string_preference(mcontext, "mylng");
            String myfakelocation = mymodel_pref.get_my_value_string_preference(mcontext, "myfakelocation");


            mymodel_json.PutStrInObj(DataHardware, "lat", lat);
            mymodel_json.PutStrInObj(DataHardware, "lng", lng);
            mymodel_json.PutStrInObj(DataHardware, "myfakelocation", myfakelocation);

           if (DataHardware !=null)
            {
                // The object returned here is the same one obtained from get_tbl_sqlite, so the
                // caller receives, and may modify, that row object directly.
                json = DataHardware;
            } else {
                Log.e(TAG, "DataHardware  " + android_id + "  est vide !");
            }


        }
        else
        {
            Log.d(TAG, "CreatePostInfo mcontext est null :(");
        }

        return json;
    }


    /**
     * Builds one HTML li fragment per driver listed in driver_data.json, without a surrounding
     * list tag, and returns "" when the list is empty. For a driver with db "clients" and db_type
     * "t1", the fragment starts with "<li>clients - t1", followed by links to the data and form
     * pages, plus a file link only when the module check below succeeds.
     */
    static public String get_list_table(Context mcontext)
    {
        Log.d(TAG, "get_list_table start x1");
        String mhtml = "";

        JSONArray DriverList = mymodel_json.get_tbl_liste_json(mcontext,
                "driver_data.json",
                "",
                "",
                "",
                "");

        int count_driver = mymodel_json.LengthJSonArray(DriverList);
        Log.d(TAG, "count_driver : " + count_driver);
        Log.d(TAG, "DriverList : " + DriverList);

        for (int i=0; i<count_driver; i++) {

            JSONObject DriverObj = mymodel_json.ObjIsInArrayIndex(DriverList,i);
            Log.d(TAG, "DriverObj : " + DriverObj);

            JSONObject DriverDataObj  = DriverObj;
            Log.d(TAG, "DriverDataObj : " + DriverDataObj);

            JSONObject DriverTplObj = mymodel_json.ObjIsInObj(DriverDataObj,"t");
            Log.d(TAG, "DriverTplObj : " + DriverTplObj);

            String database_name = "";
            String database_type = "";

            // Reset for each driver, so one driver's modules never enable the file link of
            // another.
            Boolean exist_file = false;

            JSONArray ModulosArray = mymodel_json.ArrayIsInObj(DriverObj,"modulos");
            Log.d(TAG, "ModulosArray : " + ModulosArray);

            // The loop below compares every entry of modulos.
            int CountModulos = mymodel_json.LengthJSonArray(ModulosArray);
            Log.d(TAG, "CountModulos : " + CountModulos);

            // boucle modules
            for (int index_modulos=0; index_modulos<CountModulos; index_modulos++) {

                String id_modulos = mymodel_json.StrIsInArrayIndex(ModulosArray,index_modulos);

                Log.d(TAG, "id_modulos : " + id_modulos);

                // Compares against a fixed module identifier; once a match sets the flag, later
                // entries cannot clear it for this driver.
                if ("lxXS3p0c".equals(id_modulos))
                {
                    exist_file = true;
                }

            }

            // fin boucle modules

            database_name = mymodel_json.StrIsInObj(DriverDataObj,"db");
            database_type = mymodel_json.StrIsInObj(DriverDataObj,"db_type");

            // The name and type are read from the same driver object that supplied modulos, and
            // both are inserted into the HTML exactly as stored.
            mhtml+="<li>"+ database_name + " - " + database_type;

            String my_url_text ="/sync_get.php?tbl_name=" + database_name;
            mhtml+=" <a href=\"" + my_url_text + "\">Voir données </a>";

            String my_url_form ="/get_form.php?tbl_name=" + database_name + "&tbl_type=form";
            mhtml+=" <a href=\"" + my_url_form + "\">Voir formulaire </a>";

            // seulement si le module fichier est présent
            if (exist_file)
            {
                String my_url_file ="/get_file.php?tbl_name=" + database_name + "&tbl_type=" + database_type;
                mhtml+=" <a href=\"" + my_url_file + "\">Voir fichier </a>";
            }

            mhtml+="</li>";

        }

        return mhtml;
    }


    /**
     * Tries a TCP connection to a fixed public DNS resolver on port 53 with a 1.5-second timeout
     * and reports true only if the connection succeeds; any IOException yields false. Because this
     * is a blocking network call, Android requires it to run off the main thread.
     */
    static public boolean isOnline() {
        boolean isOnlineFlag = false;
        try {
            Socket sock = new Socket();
            int timeoutMs = 1500;//1.5 sec
            sock.connect(new InetSocketAddress("8.8.8.8", 53), timeoutMs);
            sock.close();
            isOnlineFlag = true;
            return isOnlineFlag;
        } catch (IOException e) {
            return isOnlineFlag;
        }
    }


    static public String get_my_wifi_ip(Context mcontext)
    {
        String ipaddress = "0.0.0.0";

        if (mcontext == null)
        {
            Log.e(TAG, "context null arret");
            return ipaddress;
        }

        WifiManager wm = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
        ipaddress = Formatter.formatIpAddress (wm.getConnectionInfo ().getIpAddress ());

        return ipaddress;

    }


    /**
     * Scans interfaces in enumeration order and returns the first non-loopback address of the
     * chosen family in upper case. A true flag selects IPv4; a false flag selects IPv6 with any
     * zone suffix removed, so "FE80::1%WLAN0" becomes "FE80::1". Returns "" when nothing matches
     * or when the scan throws.
     */
    static public String getDeviceIPAddress(boolean bo_only_wifi) {

            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                    for (InetAddress addr : addrs) {
                        if (!addr.isLoopbackAddress()) {
                            String sAddr = addr.getHostAddress().toUpperCase();
                            boolean bo_send_return_ipv4 = bo_only_wifi; // if true ipv4 else ipv6
                            boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                            if (bo_send_return_ipv4) {
                                if (isIPv4)
                                    return sAddr;
                            } else {
                                if (!isIPv4) {
                                    int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                    return delim < 0 ? sAddr : sAddr.substring(0, delim);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } // for now eat exceptions

        return "";
    }


    /**
     * Posts the CreatePostInfo payload together with data_to_post to the template's api_url, then
     * handles the reply asynchronously. An error reply is broadcast and processing stops.
     * Otherwise the method stores a preference and can replace one row in a named table. For LOGIN
     * it also records the new login id, then shows an optional toast and broadcasts button_object
     * as a redirect. It returns as soon as the request is queued.
     */
    static public void call_http_ion(final Context mContextR, final JSONObject DataTpl, final JSONObject data_to_post, final JSONObject button_object) {

        Log.i(TAG, "FONCTION call_http_ion tpl_url ");

        String tpl_api_url= mymodel_json.StrIsInObj(DataTpl, "api_url");
        // The template supplies only a path suffix; the server base comes from
        // MainApp.sync_url_api.
        String api_url = MainApp.sync_url_api + tpl_api_url;

        Log.d(TAG, "DataTpl : " + DataTpl);
        Log.d(TAG, "tpl_api_url : " + tpl_api_url);
        Log.d(TAG, "api_url : " + api_url);
        Log.d(TAG, "data_to_post : " + data_to_post);
        Log.d(TAG, "button_object : " + button_object);

        // A data_to_post without an id is rejected before any request is made, with an error toast
        // and no callback.
        if (mymodel_json.StrIsInObj(data_to_post,"id").equals(""))
        {
            mymodel_toast.make_toasty(mContextR,"Erreur création compte","error");
            return;
        }

        // With a null context, CreatePostInfo returns an empty object, but the request itself is
        // sent only when the context is non-null below.
        JsonObject json = CreatePostInfo(mContextR);
        json.addProperty("data_to_post", data_to_post.toString());

        if (mContextR == null)
        {
            Log.e(TAG, "mContextR est NULL");
        }

        if (mContextR !=null)
        {
            Log.e(TAG, "mContextR est OK");
            // A new UUID is appended as the rand parameter on every call, so each request URL is
            // different; together with noCache, this prevents a cached reply from being reused.
            Ion.with(mContextR)
                    .load(api_url + "?rand=" + mymodel_string.gen_uuid())
                    .noCache()
                    .setTimeout(MainApp.http_time_out)
                    .setJsonObjectBody(json)
                    .asString()
                    .setCallback(new FutureCallback<String>() {

                        @Override
                        public void onCompleted(Exception e, String result) {
                            Log.v(TAG, "RESULT COMMAND URL Sync => " + result);
                            // A null result means the request produced no body; in that case only
                            // a log line is written, and there is no toast, no preference change
                            // and no broadcast.
                            if (result != null) {

                                JSONObject resultobj = null;

                                try {

                                    // A reply that is not a JSON object throws here and ends in
                                    // the JSONException handler below, again with no broadcast.
                                    resultobj = new JSONObject(result);

                                    Log.d(TAG, "retour ion vers broadcast : " + resultobj);

                                    String put_pref_key = mymodel_json.StrIsInObj(resultobj,"put_pref_key");
                                    String put_pref_value = mymodel_json.StrIsInObj(resultobj,"put_pref_value");

                                    Log.d(TAG, "put_pref_key : " + put_pref_key);
                                    Log.d(TAG, "put_pref_value : " + put_pref_value);

                                    String error_server = mymodel_json.StrIsInObj(resultobj, "error");
                                    String text_for_toast_server = mymodel_json.StrIsInObj(resultobj, "text_for_toast");

                                    Log.d(TAG, "error_server : " + error_server);
                                    Log.d(TAG, "text_for_toast_server : " + text_for_toast_server);

                                    // Only the exact string "true" counts as a server error; the
                                    // whole reply is then broadcast under generic_act so the
                                    // receiver can show it, and no preference or table is touched.
                                    if ((error_server.equals("true")))
                                    {
                                        Log.e(TAG, "stop car erreur insert");
                                        mymodel_json.PutStrInObj(resultobj,"broadcast_name", "generic_act");
                                        mymodel_broadcast.send_broadcast_obj(mContextR, resultobj);
                                        return;
                                    }

                                    // The preference is written before any table handling, whether
                                    // or not insert_tbl is present.
                                    mymodel_pref.put_my_value_string_preference(mContextR, put_pref_key, put_pref_value);

                                    String insert_tbl = mymodel_json.StrIsInObj(resultobj, "insert_tbl");
                                    JSONObject insert_obj = mymodel_json.ObjIsInObj(resultobj, "insert_obj");

                                    Log.v(TAG, "insert_tbl : " + insert_tbl);
                                    Log.v(TAG, "insert_obj : " + insert_obj);

                                    if(!insert_tbl.equals(""))
                                    {

                                        // A missing table is created first; if creation fails, the
                                        // callback returns before the toast and the redirect
                                        // broadcast.
                                        boolean bo_table_exist = mymodel_sqlite.check_tbl_exist(mContextR,insert_tbl);

                                        if ((bo_table_exist == false))
                                        {
                                            // création de la table
                                            Log.v(TAG, "table login existe pas donc creation");
                                            boolean result_create = false;
                                            result_create = mymodel_tool.check_table_sqlite(mContextR,insert_tbl);

                                            if (result_create == false)
                                            {
                                                Log.e(TAG, "erreur impossible de créer la table");
                                                return ;
                                            }
                                        }
                                        else
                                        {
                                            Log.v(TAG, "x555 table " + insert_tbl + " existe");
                                        }


                                        // ** S'il existe deja l'élément
                                        JSONObject element_sqlite_table = mymodel_sqlite.get_tbl_sqlite(mContextR, insert_tbl,
                                                "id",
                                                put_pref_value, "", "");

                                        if (element_sqlite_table != null)
                                        {
                                            Log.v(TAG, "element existe donc supprime avant insert");
                                            mymodel_sqlite.delete_sqlite(mContextR,insert_tbl,put_pref_value);

                                        }
                                        else
                                        {
                                            Log.v(TAG, "element existe PAS ...");
                                        }


                                        // insert dans la table sqlite
                                        JSONObject res_insert_sqlite = mymodel_sqlite.insert_into_sqlite(mContextR
                                                , insert_tbl
                                                , insert_obj);

                                        // An insert failure is only logged; the flow continues
                                        // into the LOGIN handling and the redirect.
                                        if (mymodel_json.BooleanIsInObj(res_insert_sqlite, "error"))
                                        {
                                            Log.e(TAG, "erreur insertion " + insert_tbl + " donc arrêt ...");
                                        }
                                        else
                                        {
                                            Log.v(TAG, "insertion " + insert_tbl + " correctement déroulée de " + insert_obj);

                                        }



                                        // table LOGIN : mémorise l'id_login reçu
                                        if (insert_tbl.equals("LOGIN"))
                                        {
                                            String id_newuser = mymodel_json.StrIsInObj(insert_obj, "id");
                                            if (id_newuser.equals(""))
                                            {
                                                Log.e(TAG, "erreur aucun id recu ! :(");
                                                return;
                                            }
                                            Log.v(TAG, "id login ok :) => " + id_newuser);
                                            mymodel_pref.put_my_value_string_preference(mContextR, "id_login", id_newuser);
                                            mymodel_pref.remove_my_value_string_preference(mContextR, "jsonObjectHistory");

                                        }

                                    }
                                    else
                                    {
                                        Log.e(TAG, "pas de nom de table :p ...");
                                    }

                                    // ensuite redirection

                                    Log.e(TAG, "redirection ...");
                                    Log.e(TAG, "resultobj : " + resultobj);
                                    Log.e(TAG, "send_me : " + button_object);

                                    Intent send_me = new Intent("generic_act");
                                    send_me.putExtra("button_object_str", resultobj.toString());

                                    // petit texte si besoin
                                    String text_for_toast = mymodel_json.StrIsInObj(resultobj, "text_for_toast");
                                    Log.e(TAG, "text_for_toast : " + text_for_toast);

                                    // The success toast appears only when the reply carries a
                                    // non-empty text_for_toast.
                                    if (!text_for_toast.equals("")) {
                                        Log.e(TAG, "declenche toast text_for_toast : " + text_for_toast);
                                        mymodel_toast.make_toasty(mContextR,text_for_toast,"success");
                                    }

                                    // Redirection
                                    mymodel_json.PutStrInObj(button_object,"broadcast_name","generic_act");
                                    mymodel_json.PutStrInObj(button_object,"function_name","GoToActivityDirective");

                                    mymodel_broadcast.send_broadcast_obj(mContextR,button_object);

                                } catch (JSONException e2) {
                                    Log.e(TAG, "retour ion vers broadcast x488 : " + resultobj);
                                    e2.printStackTrace();
                                }

                            }
                            else
                            {
                                Log.v(TAG, "RESULTAT NULL pour COMMAND URL Sync " + MainApp.url_sync_command);
                            }


                        }

                    });

        }
        else
        {
            Log.e(TAG, "context null ... ");
        }

    }

    /**
     * Starts an asynchronous download of url_file into path_to_store and returns immediately. The
     * callback only logs completion and any exception, so callers receive no success signal and no
     * retry happens. The "?1" suffix assumes the URL has no query string yet. sync_asset creates
     * the target's directory before calling.
     */
    static public void get_file(final Context context, String url_file,String path_to_store) {

        Log.i(TAG, "FONCTION get_file tpl_url ");

        Log.d(TAG, "url_file : " + url_file);
        Log.d(TAG, "path_to_store : " + path_to_store);



        if (context == null)
        {
            Log.e(TAG, "mContextR est NULL");
        }

        if (context !=null)
        {
            Log.e(TAG, "mContextR est OK");
            Ion.with(context)
                    .load(url_file+"?1")
                    .noCache()
                    .write(new File(path_to_store))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File _local_file) {
                        try {
                            Log.v(TAG, "onCompleted OK ");
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }

                        if (e != null)
                        {
                            Log.v(TAG, "Exception : " + e.toString());
                        }

                        }
                    });

        }
        else
        {
            Log.e(TAG, "context null ... ");
        }

    }

    /**
     * Decodes only seven form-encoding sequences, matching upper-case hex only:
     * "%7B%22a%22%3A1%7D" becomes {"a":1}, and "+" becomes a space. Lower-case forms such as %3d
     * and any other escapes are left untouched, and a null argument throws.
     */
    static public String unescape_post(String chaine)
    {
        chaine = chaine.replace("+"," ");
        chaine = chaine.replace("%3D","=");
        chaine = chaine.replace("%22","\"");
        chaine = chaine.replace("%2C",",");
        chaine = chaine.replace("%7B","{");
        chaine = chaine.replace("%7D","}");
        chaine = chaine.replace("%3A",":");
        return chaine;
    }

    /**
     * Creates the local assets_android folder, fetches a JSON list of files from a fixed server
     * path, and starts one get_file download per entry whose resolved target stays inside that
     * folder. Everything after the folder creation happens in the Ion callback, after this method
     * has returned.
     */
    static public void sync_asset(final Context mContextR) {

        Log.i(TAG, "FONCTION sync_asset");


        // ** création du répertoire
        File mediaStorageDir_assets_android = mymodel_file.mkdirspec("assets_android", "");


        if (mContextR == null)
        {
            Log.e(TAG, "mContextR est NULL");
        }

        if (mContextR !=null)
        {
            Log.e(TAG, "mContextR est OK");

            String url_list = "https://data.example/dynamic_front/app/assets_android/get_file.php";

            Ion.with(mContextR)
                    .load(url_list)
                    .noCache()
                    .setTimeout(MainApp.http_time_out)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // The list is parsed without checking the callback's exception; the
                            // number of loop iterations comes entirely from LengthJSonArray on the
                            // parsed result.
                            Log.v(TAG, "RESULT contact_server =>  " + result);
                            JSONArray contact_obj = mymodel_json.StrToArray(result);
                            int ArrayLength = mymodel_json.LengthJSonArray(contact_obj);
                            for (int i=0;i<ArrayLength;i++)
                            {

                                JSONObject mFile = mymodel_json.ObjIsInArrayIndex(contact_obj,i);
                                Log.v(TAG, i + " mFile =>  " + mFile);

                                String dir = mymodel_json.StrIsInObj(mFile,"dir");
                                String path = mymodel_json.StrIsInObj(mFile,"path");

                                // dir and path are joined with no separator, both in the URL and
                                // on disk, so an entry such as dir "img/" and path "a.png" maps to
                                // assets_android/img/a.png; dir has to carry its own trailing
                                // separator.
                                String url_file = "https://data.example/dynamic_front/app/assets_android/" + dir + path;

                                String path_to_store = mediaStorageDir_assets_android.getPath() + File.separator + dir + path;

                                // An entry whose dir or path contains ".." (for example path
                                // "../x") resolves outside the folder, so it is logged and skipped
                                // without creating directories or downloading.
                                if (!isInsideDir(mediaStorageDir_assets_android, new File(path_to_store)))
                                {
                                    Log.e(TAG, "chemin hors du répertoire assets_android : " + dir + path);
                                    continue;
                                }

                                // The entry's subfolder is created before the download, because
                                // get_file writes directly to the final path.
                                mymodel_file.mkdirspec("assets_android" + File.separator + dir, "");

                                Log.v(TAG, "RESULT url_file =>  " + url_file + " vers " + path_to_store);

                                get_file(mContextR,url_file,path_to_store);



                            }


                        }

                    });


        }
        else
        {
            Log.e(TAG, "context null ... ");
        }


    }


    /**
     * Compares canonical paths, which resolves ".." segments and symbolic links, and accepts only
     * targets strictly below base. The base folder itself, or a sibling such as assets_android2,
     * fails the prefix test because of the appended separator. If either path cannot be resolved,
     * it returns false.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Builds a position record from the CreatePostInfoJSON row: updated_on is removed, a new UUID
     * becomes the id, the IP is blanked, created_on and the stored gpsdate are added, and a
     * diagnostic info text is attached. The record is then wrapped in a JSONArray and logged.
     */
    static public void SendInfo(Activity act, String new_date_point_gps) {

        Log.i(TAG, "SendInfoStart");

        String date_point_gps = mymodel_pref.get_my_value_string_preference(act, "mygpsdate");

        // The object returned is the HARDWARE row object itself, so the changes below apply to
        // that object, not to a copy.
        JSONObject new_pos = CreatePostInfoJSON(act);

        new_pos.remove("updated_on");
        // The row's android id is replaced by a fresh UUID, so each record gets its own id instead
        // of the device id.
        mymodel_json.PutStrInObj(new_pos,"id",mymodel_string.gen_uuid());
        mymodel_json.PutStrInObj(new_pos,"ip_address","");

        mymodel_json.PutStrInObj(new_pos,"created_on",mymodel_date.gen_date());

        mymodel_json.PutStrInObj(new_pos,"gpsdate",date_point_gps);




        // The given text is prefixed to the diagnostics with no separator. For an empty argument,
        // with permission granted and GPS enabled, info becomes "perm ok acces fine location\n gps
        // NON desactive par utilisateur :)\n".
        String info = new_date_point_gps;
        if (!mymodel_perm_check.Check_FINE_LOCATION(act)) {
            info += "perm pas acces fine location\n";
        } else {
            info += "perm ok acces fine location\n";
        }

        if (mymodel_gps.UserDisabledGPS(act)) {
            info += " gps EST desactive par utilisateur :(\n";
        } else {
            info += " gps NON desactive par utilisateur :)\n";
        }
        mymodel_json.PutStrInObj(new_pos,"info",info);


        JSONArray JArray = new JSONArray();
        mymodel_json.PutObjInArray(JArray,new_pos);
        Log.i(TAG, "new_pos : " + new_pos);



    }

}
