/*
 * Looks up the DOMMAGES entries for the current session's client and the brand of the selected
 * chassis. Both public entry points resolve the client from the SESSION row named by the
 * id_selected_SESSION preference. They resolve the brand by walking from the id_selected_CHASSIS
 * preference through CHASSIS and MODELES to _id_marques. req_element returns the list through
 * req_element_client_brand, while req_element_default picks a single entry id.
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

public class mymodel_sqlite_custom_DOMMAGES {

    public static String TAG = "mm_custom_DOMMAGES";

    public static JSONArray req_element(Activity mAct) {


        String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");
        JSONObject obj_sessions = mymodel_sqlite.get_tbl_sqlite(mAct, "SESSION", "id", id_selected_SESSION,"","");
        String id_client = mymodel_json.StrIsInObj(obj_sessions, "_id_clients");

        // Resolved inside-out: the chassis row gives _id_modeles, and that model row gives
        // _id_marques.
        String id_marques_modeles = mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(mAct, "MODELES", "id",
                mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(mAct, "CHASSIS", "id",
                        mymodel_pref.get_my_value_string_preference(mAct, "id_selected_CHASSIS"), "", ""), "_id_modeles"), "", ""), "_id_marques");

        return req_element_client_brand(mAct,id_client,id_marques_modeles);

    }

    /**
     * Returns the id of the session client's default damage entry for the chassis brand, or the
     * client's _id_dommages if the brand has none.
     */
    public static String req_element_default(Activity mAct) {

        String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");
        String id_client = mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(mAct, "SESSION", "id", id_selected_SESSION,"",""), "_id_clients");

        JSONObject obj_clients = mymodel_sqlite.get_tbl_sqlite(mAct, "CLIENTS", "id", id_client,"","");

        String id_marques_modeles = mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(mAct, "MODELES", "id",
                mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(mAct, "CHASSIS", "id",
                        mymodel_pref.get_my_value_string_preference(mAct, "id_selected_CHASSIS"), "", ""), "_id_modeles"), "", ""), "_id_marques");

        // The three column names and the three values are passed as parallel '|'-joined strings,
        // with 1 as the value_default value. For example, client 7 and brand 4 give the values
        // 7|4|1.
        String res_filter_default = id_marques_modeles+"|1";

        JSONObject MyResult = mymodel_sqlite.get_tbl_sqlite(mAct,"DOMMAGES","_id_clients|_id_marques|value_default",id_client+"|"+res_filter_default,"","");

        if(MyResult != null){
            return mymodel_json.StrIsInObj(MyResult,"id");
        }else{
            return mymodel_json.StrIsInObj(obj_clients,"_id_dommages");
        }

    }

    public static JSONArray req_element_client_brand(Activity mAct,String id_client,String id_marques_modeles) {

        Log.d(TAG,"req_element_client_brand ");

        // Both ids are escaped once and reused by both queries, with null mapped to an empty
        // string, so a missing client id matches only rows whose _id_clients is ''.
        String id_client_sql = DatabaseUtils.sqlEscapeString(id_client == null ? "" : id_client);
        String id_marques_sql = DatabaseUtils.sqlEscapeString(id_marques_modeles == null ? "" : id_marques_modeles);

        String res_test = "SELECT * FROM DOMMAGES WHERE _id_clients = " + id_client_sql + " AND _id_marques = " + id_marques_sql + " ORDER BY nom ASC;";

        JSONArray testsget = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, res_test);
        int cpt_test = mymodel_json.LengthJSonArray(testsget);

        // nothing for this brand: fall back to the client's brand-independent entries
        if (cpt_test == 0) {

            // The fallback keeps the client filter but accepts _id_marques '0' or '', sorted by
            // nom like the brand query, and it is returned even when empty.
            JSONArray obj_dommages_marque_0 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, "SELECT * FROM DOMMAGES WHERE _id_clients = " + id_client_sql + " AND (_id_marques = '0' " +
                    " OR _id_marques = '') ORDER BY nom ASC;");

            int count_obj_dommages_marque_0 = mymodel_json.LengthJSonArray(obj_dommages_marque_0);

            return obj_dommages_marque_0;
        }else{

            JSONArray temp_obj = testsget;
            return temp_obj;
        }
    }

}
