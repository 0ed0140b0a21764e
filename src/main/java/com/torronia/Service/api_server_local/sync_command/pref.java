package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;

import fi.iki.elonen.NanoHTTPD;

import java.util.Map;

import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

public class pref {

    public static String TAG = "show_pref";

    /**
     * Route /show_pref: with "key" (url or post) the value of that preference, otherwise every
     * entry of the "MyPreferences" file.
     */
    public static NanoHTTPD.Response ShowPref(NanoHTTPD.IHTTPSession session, Context mContextR, JSONObject params_url, JSONObject params_post) {

        Log.d(TAG, "DEBUT API show_pref");
        Log.d(TAG, "params_url : " + params_url);
        Log.d(TAG, "params_post : " + params_post);

        String key = mymodel_json.StrIsInObj(params_url, "key");
        if (key.equals("")) {
            key = mymodel_json.StrIsInObj(params_post, "key");
        }

        JSONObject pref_obj = new JSONObject();
        if (!key.equals("")) {
            Log.v(TAG, "lecture de la préférence : " + key);
            mymodel_json.PutStrInObj(pref_obj, key, mymodel_pref.get_my_value_string_preference(mContextR, key));
        } else {
            Log.v(TAG, "lecture de toutes les préférences");
            SharedPreferences settings = mContextR.getSharedPreferences("MyPreferences", MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : settings.getAll().entrySet()) {
                mymodel_json.PutStrInObj(pref_obj, entry.getKey(), "" + entry.getValue());
            }
        }

        NanoHTTPD.Response retour = NanoHTTPD.newFixedLengthResponse(mymodel_json.pretty_print_obj(pref_obj));
        retour.setMimeType("application/json; charset=UTF-8");
        return retour;
    }
}
