/*
 * Lists the LOGIN users with _id_profils '14' who are linked to the current session's client. The
 * session id comes from preferences, and the SESSION row gives _id_clients. For each such user, a
 * LOGIN_CLIENTS query checks the pair of login and client, and the user's LOGIN row is kept
 * whenever that query returns a non-null array.
 */
package com.torronia.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_DESTINATAIRES {

    public static String TAG = "mm_custom_DESTINATAIRES";

    public static JSONArray req_element(Activity mAct, JSONObject temp_obj) {

        String list_order_name = mymodel_json.StrIsInObj(temp_obj, "list_order_name");
        String list_order_asc_desc = mymodel_json.StrIsInObj(temp_obj, "list_order_value");

        String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");
        Log.d(TAG, "id_selected_SESSION : "+id_selected_SESSION);

        JSONObject obj_sessions = mymodel_sqlite.get_tbl_sqlite(mAct, "SESSION", "id", id_selected_SESSION,"","");
        String id_client = mymodel_json.StrIsInObj(obj_sessions,"_id_clients");

        JSONArray obj_profilsassur = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct,"SELECT * FROM `LOGIN` WHERE `_id_profils` = '14'");

        int count_profilsassur = mymodel_json.LengthJSonArray(obj_profilsassur);

        Log.d(TAG, "requete de destinataire : SELECT * FROM `LOGIN` WHERE `_id_profils` = '14' compte : "+count_profilsassur);

        JSONArray obj_clients_by_user = new JSONArray();

        for (int z = 0; z < count_profilsassur; z++) {

            JSONObject temp_user = mymodel_json.ObjIsInArrayIndex(obj_profilsassur, z);
            String id_user = mymodel_json.StrIsInObj(temp_user, "id");//le login ...
            // sqlEscapeString wraps each value in single quotes and doubles any embedded quotes,
            // and a null id becomes ''. For example, login 12 and client 7 give WHERE `login` LIKE
            // '12' AND `clients` ='7' ORDER BY login.
            String res_test = "SELECT * FROM `LOGIN_CLIENTS`  WHERE `login` LIKE " + DatabaseUtils.sqlEscapeString(id_user == null ? "" : id_user) + " AND `clients` =" + DatabaseUtils.sqlEscapeString(id_client == null ? "" : id_client) + " ORDER BY login ";//ASC
            res_test = res_test + order_direction(list_order_asc_desc) + " ;";

            Log.d(TAG, "res_test : "+res_test);

            JSONArray resq = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, res_test);
            if (resq != null) {
                // put ok dans obj_clients_by_user
                Log.d(TAG, "TESTOK");
                mymodel_json.PutObjInArray(obj_clients_by_user, temp_user);
            }else{
                Log.d(TAG, "TESTKO");
            }
        }


        int count_DESTINATAIRES = mymodel_json.LengthJSonArray(obj_clients_by_user);
        Log.d(TAG, "count_DESTINATAIRES : "+count_DESTINATAIRES);

        return obj_clients_by_user;
    }

    /**
     * Returns the trimmed value only when it is ASC or DESC in any letter case, and an empty
     * string otherwise. So " desc " gives "desc", while null or "up" gives "", which leaves the
     * query on SQLite's default ascending order.
     */
    private static String order_direction(String value) {
        if (value == null) return "";
        String v = value.trim();
        if (v.equalsIgnoreCase("ASC") || v.equalsIgnoreCase("DESC")) return v;
        return "";
    }


}
