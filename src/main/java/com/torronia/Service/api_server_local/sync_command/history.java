package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_history;
import com.torronia.mymodelsqlite.mymodel_json;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

public class history {

    public static String TAG = "show_history";

    /**
     * Route /show_history: the navigation history kept in the preference jsonObjectHistory.
     */
    public static NanoHTTPD.Response ShowHistory(NanoHTTPD.IHTTPSession session, Context mContextR, JSONObject params_url, JSONObject params_post) {

        Log.d(TAG, "DEBUT API show_history");
        Log.d(TAG, "params_url : " + params_url);
        Log.d(TAG, "params_post : " + params_post);

        JSONArray History = mymodel_history.HistoryLoad(mContextR);
        String answer = mymodel_json.pretty_print(History);

        NanoHTTPD.Response retour = NanoHTTPD.newFixedLengthResponse(answer);
        retour.setMimeType("application/json; charset=UTF-8");
        return retour;
    }
}
