package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_http;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

public class info {

    public static String TAG = "server_info";

    /**
     * Route /info and every unknown route: the device card (CreatePostInfoJSON), as /refresh.
     */
    public static NanoHTTPD.Response info(NanoHTTPD.IHTTPSession session, Context mContextR) {

        Log.d(TAG, "DEBUT API info, uri : " + session.getUri());

        JSONObject jserver = mymodel_http.CreatePostInfoJSON(mContextR);

        NanoHTTPD.Response retour = NanoHTTPD.newFixedLengthResponse(jserver.toString());
        retour.setMimeType("application/json; charset=UTF-8");
        return retour;
    }

}
