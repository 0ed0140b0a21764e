/*
 * Returns the JSON object built by mymodel_http.CreatePostInfoJSON for this context as the
 * response body, with NanoHTTPD's default MIME type.
 */
package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;

import com.torronia.mymodelsqlite.mymodel_http;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

public class get_info_server {

    public static String TAG = "get_info_server";

    public static NanoHTTPD.Response get_info_server(Context mContextR) {

        JSONObject jserver = mymodel_http.CreatePostInfoJSON(mContextR);
        return NanoHTTPD.newFixedLengthResponse(jserver.toString());

    }

}
