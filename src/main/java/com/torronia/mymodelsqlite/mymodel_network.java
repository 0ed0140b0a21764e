package com.torronia.mymodelsqlite;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.torronia.Service.ServiceServer;
import com.torronia.app.MainApp;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class mymodel_network {
    public static String TAG = "mm_network";

    // adresses du back-office, reprises hors synchro locale
    static final String sync_url_api_office = MainApp.sync_url_api;
    static final String sync_url_data_office = MainApp.sync_url_data;

    /**
     * Keeps the sync type asked for ("export_api" when none) and names the network it will run
     * on: "wifi", "gsm" or "none". On the wifi of the router phone (its gateway is
     * MainApp.ip_routeur) the sync is "sync_in_local": the sync urls then point at the router's
     * own server (ServiceServer on MainApp.port_routeur), elsewhere at the back office. The chosen
     * type is also stored in the "type_synchro" preference, which getIdsForTable reads.
     */
    public static JSONObject best_mode_network(Context mContext, String type_synchro) {
        JSONObject mReturn = new JSONObject();
        if (type_synchro == null || type_synchro.equals("")) { type_synchro = "export_api"; }

        String mode_name = "none";
        if (mymodel_hardware.isGSMEnabled(mContext)) { mode_name = "gsm"; }
        // le wifi passe avant le réseau mobile
        if (mymodel_hardware.isWifiEnabled(mContext)) { mode_name = "wifi"; }

        WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = mode_name.equals("wifi") ? wm.getDhcpInfo() : null; // null sans réseau wifi
        String ip_gateway = dhcp != null ? Formatter.formatIpAddress(dhcp.gateway) : "";
        if (ip_gateway.equals(MainApp.ip_routeur)) {
            type_synchro = "sync_in_local";
        } else if (type_synchro.equals("sync_in_local")) {
            // hors du wifi du routeur, son serveur n'est pas joignable
            type_synchro = "export_api";
        }
        String url_local = "http://" + MainApp.ip_routeur + ":" + MainApp.port_routeur + "/";
        boolean local = type_synchro.equals("sync_in_local");
        MainApp.sync_url_api = local ? url_local : sync_url_api_office;
        MainApp.sync_url_data = local ? url_local : sync_url_data_office;
        MainApp.url_get_form = MainApp.sync_url_api + "get_form.php?current_enterprise=" + MainApp.id_app;
        MainApp.url_sync_get = MainApp.sync_url_api + "sync_get.php?current_enterprise=" + MainApp.id_app;
        MainApp.url_ask_download_file = MainApp.sync_url_api + "askdownload.php?current_enterprise=" + MainApp.id_app;
        Log.v(TAG, "ip_gateway : " + ip_gateway + " , urls de synchro : " + MainApp.sync_url_api);

        mymodel_pref.put_my_value_string_preference(mContext, "type_synchro", type_synchro);
        mymodel_json.PutStrInObj(mReturn, "type_synchro", type_synchro);
        mymodel_json.PutStrInObj(mReturn, "mode_name", mode_name);
        Log.v(TAG, "best_mode_network : " + mReturn);
        return mReturn;
    }

    // paramètres de l'url (a=1&b=2) en objet
    public static JSONObject get_url_to_json(String query) {
        if (query == null) { query = ""; }
        try {
            return ServiceServer.getUrlParameters(query);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Reads the request body once. A JSON body comes back as an object (null when there is no
     * body, as getPostParameters gives). Form and multipart fields are decoded into
     * session.getParms(), which get_parm_nano reads afterwards.
     */
    public static JSONObject get_post_nano(NanoHTTPD.IHTTPSession session) throws IOException, NanoHTTPD.ResponseException {
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        String postBody = files.get("postData");
        if (postBody == null) { postBody = ""; }
        try {
            return ServiceServer.getPostParameters(postBody);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject get_parm_nano(Map<String, String> parms) {
        return mymodel_json.MapToJsonObject(parms);
    }

    // image du dossier assets_android (jpg / png)
    public static NanoHTTPD.Response return_nano_img(String path_img) {
        File file_img = new File(mymodel_file.mkdirspec("assets_android", ""), path_img);
        Log.d(TAG, "return_nano_img : " + file_img.getAbsolutePath());
        try {
            FileInputStream fis = new FileInputStream(file_img);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, NanoHTTPD.getMimeTypeForFile(file_img.getName()), fis, file_img.length());
        } catch (IOException e) {
            Log.e(TAG, "image introuvable : " + file_img.getAbsolutePath());
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "");
        }
    }
}
