package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

public class update_marker_pos {

    public static String TAG = "update_marker_pos";

    /**
     * Route /update_marker_pos: a marker moved on a map. The posted row (tbl_name, id) gets the new
     * lat / lng, then the map is asked to redraw ("update_map" on "generic_act", as map.add_update
     * does).
     */
    public static NanoHTTPD.Response update_marker_pos(NanoHTTPD.IHTTPSession session, Context mContextR, JSONObject params_post) {

        Log.d(TAG, "DEBUT API update_marker_pos");
        Log.d(TAG, "params_post : " + params_post);

        String tbl_name = mymodel_json.StrIsInObj(params_post, "tbl_name");
        String id_marker = mymodel_json.StrIsInObj(params_post, "id");
        String lat = mymodel_json.StrIsInObj(params_post, "lat");
        String lng = mymodel_json.StrIsInObj(params_post, "lng");
        Log.v(TAG, "tbl_name : " + tbl_name + " id : " + id_marker + " lat : " + lat + " lng : " + lng);

        JSONObject answer = new JSONObject();
        mymodel_json.PutStrInObj(answer, "date", mymodel_date.gen_date());
        mymodel_json.PutStrInObj(answer, "id", id_marker);

        if (tbl_name.equals("") || id_marker.equals("") || lat.equals("") || lng.equals("")) {
            Log.e(TAG, "tbl_name, id, lat ou lng manquant");
            mymodel_json.PutStrInObj(answer, "error", "true");
            return NanoHTTPD.newFixedLengthResponse(answer.toString());
        }

        JSONObject UpdateData = new JSONObject();
        mymodel_json.PutStrInObj(UpdateData, "lat", lat);
        mymodel_json.PutStrInObj(UpdateData, "lng", lng);
        mymodel_json.PutStrInObj(UpdateData, "updated_on", mymodel_date.gen_date());
        JSONObject update_return = mymodel_sqlite.update_sqlite(mContextR, tbl_name, UpdateData, "id", id_marker);
        Log.v(TAG, "update_return : " + update_return);

        mymodel_json.PutStrInObj(answer, "lat", lat);
        mymodel_json.PutStrInObj(answer, "lng", lng);
        mymodel_json.PutStrInObj(answer, "error", mymodel_json.BooleanIsInObj(update_return, "update_ok") ? "false" : "true");

        JSONObject object = new JSONObject();
        mymodel_json.PutStrInObj(object, "broadcast_name", "generic_act");
        mymodel_json.PutStrInObj(object, "function_name", "update_map");
        mymodel_broadcast.send_broadcast_obj(mContextR, object);

        return NanoHTTPD.newFixedLengthResponse(answer.toString());
    }
}
