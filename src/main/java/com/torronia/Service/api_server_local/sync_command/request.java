package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.Service.ServiceServer;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_json;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

public class request {

    public static String TAG = "server_request";

    /**
     * Route /request: keeps the caller's address and posted parameters in
     * ServiceServer.ip_hardware_client / ServiceServer.params, and sends back the request as it
     * was received (uri, method, headers, url and post parameters).
     */
    public static NanoHTTPD.Response request(NanoHTTPD.IHTTPSession session, Context mContextR, JSONObject params_url, JSONObject params_post) {

        Log.d(TAG, "DEBUT API REQUEST");
        Log.d(TAG, "params_url : " + params_url);
        Log.d(TAG, "params_post : " + params_post);

        String ip_client = session.getRemoteIpAddress();
        ServiceServer.ip_hardware_client = ip_client;
        ServiceServer.params = params_post == null ? "" : params_post.toString();
        Log.d(TAG, "ip_hardware_client : " + ip_client);

        JSONObject answer = new JSONObject();
        mymodel_json.PutStrInObj(answer, "date", mymodel_date.gen_date());
        mymodel_json.PutStrInObj(answer, "uri", session.getUri());
        mymodel_json.PutStrInObj(answer, "method", "" + session.getMethod());
        mymodel_json.PutStrInObj(answer, "ip_client", ip_client);
        mymodel_json.PutObjInObj(answer, "headers", mymodel_json.MapToJsonObject(session.getHeaders()));
        mymodel_json.PutObjInObj(answer, "params_url", params_url);
        mymodel_json.PutObjInObj(answer, "params_post", params_post);

        NanoHTTPD.Response retour = NanoHTTPD.newFixedLengthResponse(answer.toString());
        retour.setMimeType("application/json; charset=UTF-8");
        return retour;
    }
}
