package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

public class sync_stat {

    public static String TAG = "sync_stat";

    /**
     * Route /sync_stat.php: state of the table "tbl_name" for the synchronisation: number of rows,
     * rows still to send (sended = "0") and the date of the last modified row.
     */
    public static NanoHTTPD.Response sync_stat(NanoHTTPD.IHTTPSession session, Context mContextR, String json_body, JSONObject parm_body_obj) {

        Log.d(TAG, "DEBUT API sync_stat.php");
        Log.d(TAG, "paramsObj : " + parm_body_obj);
        Log.d(TAG, "postBody : " + json_body);

        JSONObject query_obj = mymodel_json.body_to_json(json_body);

        String tbl_name = mymodel_json.StrIsInObj(query_obj, "tbl_name");
        if (tbl_name.equals("")) {
            tbl_name = mymodel_json.StrIsInObj(parm_body_obj, "tbl_name");
        }
        String callback = mymodel_json.StrIsInObj(query_obj, "callback");
        Log.v(TAG, "tbl_name trouvé : '" + tbl_name + "'");

        JSONObject stat = new JSONObject();
        mymodel_json.PutStrInObj(stat, "tbl_name", tbl_name);

        JSONObject stat_all = null;
        if (!tbl_name.equals("")) {
            // null si la table existe pas
            stat_all = mymodel_sqlite.get_tbl_sqlite_stat(mContextR, tbl_name, "", "", "updated_on", "DESC");
        }

        if (stat_all == null) {
            Log.e(TAG, "table inconnue : " + tbl_name);
            mymodel_json.PutStrInObj(stat, "error", "true");
        } else {
            JSONObject stat_to_send = mymodel_sqlite.get_tbl_sqlite_stat(mContextR, tbl_name, "sended", "0", "", "");
            JSONObject last_row = mymodel_json.ObjIsInObj(stat_all, "result");

            mymodel_json.PutStrInObj(stat, "error", "false");
            mymodel_json.PutIntInObj(stat, "count", mymodel_json.IntIsInObj(stat_all, "count"));
            mymodel_json.PutIntInObj(stat, "count_to_send", mymodel_json.IntIsInObj(stat_to_send, "count"));
            mymodel_json.PutStrInObj(stat, "last_updated_on", mymodel_json.StrIsInObj(last_row, "updated_on"));
        }
        Log.v(TAG, "stat : " + stat);

        String answer = mymodel_json.pretty_print_obj(stat);
        if (!callback.equals("")) {
            Log.v(TAG, "retour pour jsonp");
            answer = callback + "(" + answer + ")";
        }

        NanoHTTPD.Response retour = NanoHTTPD.newFixedLengthResponse(answer);
        retour.setMimeType("application/json; charset=UTF-8");
        return retour;
    }
}
