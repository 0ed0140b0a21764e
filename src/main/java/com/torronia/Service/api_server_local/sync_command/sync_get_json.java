package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_tree;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

public class sync_get_json {

    public static String TAG = "sync_get_json";

    /**
     * Reads a parameter from the url (key=value&...) and, when absent there, from the post.
     */
    private static String get_param(JSONObject query_obj, JSONObject parm_body_obj, String key) {
        String value = mymodel_json.StrIsInObj(query_obj, key);
        if (value.equals("")) {
            value = mymodel_json.StrIsInObj(parm_body_obj, key);
        }
        return value;
    }

    /**
     * Route /sync_get_json.php: the rows of the JSON config table "tbl_name" (config/<tbl_name>.json),
     * restricted to attr[where_key] = where_value when given. JSONP with "callback", as sync_get.
     */
    public static NanoHTTPD.Response sync_get_json(NanoHTTPD.IHTTPSession session, Context mContextR, String json_body, JSONObject parm_body_obj) {

        Log.d(TAG, "DEBUT API sync_get_json.php");
        Log.d(TAG, "paramsObj : " + parm_body_obj);
        Log.d(TAG, "postBody : " + json_body);

        JSONObject query_obj = mymodel_json.body_to_json(json_body);

        String tbl_name = get_param(query_obj, parm_body_obj, "tbl_name");
        if (tbl_name.equals("")) {
            tbl_name = get_param(query_obj, parm_body_obj, "db_name");
        }
        String where_key = get_param(query_obj, parm_body_obj, "where_key");
        String where_value = get_param(query_obj, parm_body_obj, "where_value");
        String callback = get_param(query_obj, parm_body_obj, "callback");
        Log.v(TAG, "tbl_name : '" + tbl_name + "', where_key : '" + where_key + "', where_value : '" + where_value + "'");

        JSONArray tbl_liste_json = null;
        if (!tbl_name.equals("")) {
            tbl_liste_json = mymodel_json.get_tbl_liste_json(mContextR, tbl_name + ".json", where_key, where_value, "", "");
        }
        if (tbl_liste_json == null) {
            Log.v(TAG, "pas de données json pour : " + tbl_name);
            tbl_liste_json = new JSONArray();
        }
        Log.v(TAG, "count_return : " + mymodel_json.LengthJSonArray(tbl_liste_json));

        String answer = mymodel_json.pretty_print(tbl_liste_json);
        if (!callback.equals("")) {
            Log.v(TAG, "retour pour jsonp");
            answer = callback + "(" + answer + ")";
        }

        NanoHTTPD.Response retour = NanoHTTPD.newFixedLengthResponse(answer);
        retour.setMimeType("application/json; charset=UTF-8");
        return retour;
    }

    /**
     * Route /LoadTpl.php: the template of the page "id_page" with its children
     * (mymodel_tree.LoadTpl), as the screens load it.
     */
    public static NanoHTTPD.Response LoadTpl(NanoHTTPD.IHTTPSession session, Context mContextR, String json_body, JSONObject parm_body_obj) {

        Log.d(TAG, "DEBUT API LoadTpl.php");
        Log.d(TAG, "paramsObj : " + parm_body_obj);
        Log.d(TAG, "postBody : " + json_body);

        JSONObject query_obj = mymodel_json.body_to_json(json_body);
        String id_page = get_param(query_obj, parm_body_obj, "id_page");
        Log.v(TAG, "id_page : " + id_page);

        JSONObject DataTpl = mymodel_tree.LoadTpl(mContextR, id_page);

        NanoHTTPD.Response retour = NanoHTTPD.newFixedLengthResponse(mymodel_json.pretty_print_obj(DataTpl));
        retour.setMimeType("application/json; charset=UTF-8");
        return retour;
    }
}
