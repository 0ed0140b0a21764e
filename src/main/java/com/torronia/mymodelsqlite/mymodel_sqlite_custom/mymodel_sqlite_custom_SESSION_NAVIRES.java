/*
 * Returns the NAVIRES rows of one carrier, whose id is read from _id_transporteurs in
 * ObjTransporteur, sorted by a column and direction taken from the request parameters.
 */
package com.torronia.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_SESSION_NAVIRES
{
    public static String TAG = "mm_custom_NAVIRES";

    public static JSONArray req_element_SESSION_NAVIRES(Activity act, JSONObject ObjTransporteur, JSONObject ObjSTORAGERequestParams) {
        String nom = mymodel_json.StrIsInObj(ObjSTORAGERequestParams, "list_order_name");
        String mode = mymodel_json.StrIsInObj(ObjSTORAGERequestParams, "list_order_desc");
        String asc = mymodel_json.StrIsInObj(ObjSTORAGERequestParams, "list_order_value");
        String id_transporteurs = mymodel_json.StrIsInObj(ObjTransporteur, "_id_transporteurs");
        // list_order_name and list_order_desc are inserted as they are after ORDER BY, so "nom"
        // and "DESC" give ORDER BY nom DESC. The carrier id is wrapped in double quotes.
        String NAVIRES_with_TRANSPO = "SELECT * FROM `NAVIRES` where _id_transporteurs =\"" + id_transporteurs + "\" ORDER BY " + nom + " " + mode;
        Log.d(TAG, "req NAVIRES : " + NAVIRES_with_TRANSPO);
        JSONArray arr_req_base1 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(act, NAVIRES_with_TRANSPO);
        int num_req_1 = mymodel_json.LengthJSonArray(arr_req_base1);

        Log.d(TAG, "req_base x1 : " + NAVIRES_with_TRANSPO);
        Log.d(TAG, "req_1_length x1 : " + num_req_1);

        return arr_req_base1;
    }
}
