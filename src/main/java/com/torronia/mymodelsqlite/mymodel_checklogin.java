/*
 * Checks that the user named by the "id_login" preference has a SIGNATURE row. If not, it hands a
 * page request to mymodel_tpl.data_tpl_to_intent.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public class mymodel_checklogin {

    public static String TAG = "mm_checklogin";

    public static Boolean checksignature(Activity ac) {

        Boolean signature_ok = false;

        String id_login = mymodel_pref.get_my_value_string_preference(ac, "id_login");
        String id_item = id_login;

        JSONObject data_signature = mymodel_sqlite.get_tbl_sqlite(ac, "SIGNATURE", "_id_login", id_login, "", "");

        if (data_signature == null) {

            Log.e(TAG, "Utilisateur a pas de signature redirection vers activite signature");

            // The request pairs the page id with the login as id_item. The method still returns
            // false, so the caller must stop its own flow.
            JSONObject dataobj = new JSONObject();
            mymodel_json.PutStrInObj(dataobj, "_id_page", "1oeEx8r3");
            mymodel_json.PutStrInObj(dataobj, "id_item", id_item);

            mymodel_tpl.data_tpl_to_intent(ac, dataobj);

        } else {
            Log.v(TAG, "Utilisateur a bien signature  ");
            signature_ok = true;
        }

        return signature_ok;

    }


}
