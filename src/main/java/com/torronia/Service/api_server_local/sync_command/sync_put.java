package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

public class sync_put {

    public static String TAG = "sync_put";

    /**
     * Route /sync_put.php: another device sends rows of the table "tbl_name" (post "data"). They
     * are compared by date with the local rows of the same ids (function_compare.sync_compare_date):
     * new rows are inserted, newer ones update the local row. The answer is the one of sync_get:
     * "data" holds the local rows that are newer than the sent ones, and "data_remove" their ids.
     */
    public static NanoHTTPD.Response sync_put(NanoHTTPD.IHTTPSession session, Context mContextR, String json_body, JSONObject parm_body_obj) {

        Log.d(TAG, "DEBUT API sync_put.php");
        Log.d(TAG, "paramsObj : " + parm_body_obj);
        Log.d(TAG, "postBody : " + json_body);

        JSONObject query_obj = mymodel_json.body_to_json(json_body);

        String tbl_name = mymodel_json.StrIsInObj(query_obj, "tbl_name");
        if (tbl_name.equals("")) {
            tbl_name = mymodel_json.StrIsInObj(parm_body_obj, "tbl_name");
        }
        if (tbl_name.equals("")) {
            tbl_name = mymodel_json.StrIsInObj(parm_body_obj, "db_name");
        }
        String callback = mymodel_json.StrIsInObj(query_obj, "callback");
        Log.v(TAG, "tbl_name trouvé : '" + tbl_name + "'");

        // lignes envoyées : tableau json, ou texte json d'un tableau
        JSONArray array_put = mymodel_json.ArrayIsInObj(parm_body_obj, "data");
        if (array_put.length() == 0) {
            array_put = mymodel_json.ArrayIsInObj2(parm_body_obj, "data");
        }
        int count_put = array_put.length();
        Log.v(TAG, "count_put : " + count_put);

        String return_modif = "";
        if (!tbl_name.equals("")) {
            mymodel_sqlite.check_tbl_exist(mContextR, tbl_name);

            // lignes locales ayant les mêmes ids
            JSONArray array_local = new JSONArray();
            for (int i = 0; i < count_put; i++) {
                JSONObject row_put = mymodel_json.ObjIsInArrayIndex(array_put, i);
                String id_put = mymodel_json.StrIsInObj(row_put, "id");
                if (!id_put.equals("")) {
                    JSONObject row_local = mymodel_sqlite.get_tbl_sqlite(mContextR, tbl_name, "id", id_put, "", "");
                    if (row_local != null) {
                        mymodel_json.PutObjInArray(array_local, row_local);
                    }
                }
            }
            Log.v(TAG, "count_local : " + array_local.length());

            return_modif = function_compare.sync_compare_date(mContextR, tbl_name, array_local, array_put);
        }

        if (!callback.equals("")) {
            Log.v(TAG, "retour pour jsonp");
            return_modif = callback + "(" + return_modif + ")";
        }

        NanoHTTPD.Response retour = NanoHTTPD.newFixedLengthResponse(return_modif);
        retour.setMimeType("application/json; charset=UTF-8");
        return retour;
    }
}
