/*
 * Finds typologies (TYPOLOGIES rows) for the client of the selected session and the brand of the
 * selected chassis's model. req_element_default returns a single default id, and req_element
 * returns the full list via req_element_client_brand; both read the id_selected_SESSION and
 * id_selected_CHASSIS preferences. req_element also writes the selected model id into the static
 * field id_modele_CHASSIS, which is shared by every caller.
 */
package com.torronia.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_TYPOLOGIES
{
    public static String TAG = "mm_custom_TYPOLOGIES";

    /**
     * Picks the client's default typology for the chassis's brand, meaning the row flagged
     * value_default 1. When no row matches, it returns the client's _id_typologies.
     */
    public static String req_element_default(Activity act)
    {
        Log.d(TAG, "req_default TYPOLOGIE START");

        //recherche client / marque/ modèle
        String id_clients_SESSION = mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(act, "SESSION", "id",
                mymodel_pref.get_my_value_string_preference(act, "id_selected_SESSION"), "", ""), "_id_clients");
        Log.d(TAG, "id_client_session : " + id_clients_SESSION);
        JSONObject ObjCLIENTS = mymodel_sqlite.get_tbl_sqlite(act, "CLIENTS", "id",id_clients_SESSION, "", "");
        Log.d(TAG, "ObjCLIENT : " + ObjCLIENTS);
        //Chassis
        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(act,"id_selected_CHASSIS");
        Log.d(TAG, "id_selected_CHASSIS : " + id_selected_CHASSIS);

        String id_modele_CHASSIS = mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(act, "CHASSIS", "id", id_selected_CHASSIS, "", ""), "_id_modeles");
        //recherche OBJ modèle
        JSONObject ObjMarques = mymodel_sqlite.get_tbl_sqlite(act, "MODELES", "id",id_modele_CHASSIS,"","");
        //recherche typologie par défaut de la marque
        JSONObject ObjCFLus = mymodel_sqlite.get_tbl_sqlite(act,"TYPOLOGIES","_id_clients|_id_marques|value_default",id_clients_SESSION+"|"+mymodel_json.StrIsInObj(ObjMarques,"_id_marques")+"|1", "", "");
        String idefaut= "";
        if (ObjCFLus != null) {
           idefaut = mymodel_json.StrIsInObj(ObjCFLus, "id");
        } else {
            idefaut = mymodel_json.StrIsInObj(ObjCLIENTS,"_id_typologies");
        }
        return idefaut;
    }

    public static JSONArray req_element(Activity act){
        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(act,"id_selected_CHASSIS");
        Log.d(TAG, "id_selected_CHASSIS : " + id_selected_CHASSIS);
        JSONObject ChassisObj = mymodel_sqlite.get_tbl_sqlite(act, "CHASSIS", "id", id_selected_CHASSIS, "", "");
        Log.d(TAG, "ChassisObj : " + ChassisObj);
        // This assigns the static field, not a local, so the model id persists after the call and
        // is replaced by the next call.
        id_modele_CHASSIS = mymodel_json.StrIsInObj(ChassisObj, "_id_modeles");
        Log.d(TAG, "id_modele_CHASSIS : " + id_modele_CHASSIS);
        JSONObject ObjModele = mymodel_sqlite.get_tbl_sqlite(act, "MODELES", "id",id_modele_CHASSIS,"","");
        Log.d(TAG, "ObjModele : " + ObjModele);

        JSONObject ObjCLIENT_json = mymodel_sqlite.get_tbl_sqlite(act, "SESSION", "id", mymodel_pref.get_my_value_string_preference(act,"id_selected_SESSION"), "", "");
        String id_clients_SESSION = mymodel_json.StrIsInObj(ObjCLIENT_json,"_id_clients");
        String id_marque_SESSION = mymodel_json.StrIsInObj(ObjModele,"_id_marques");
        JSONArray traits_arr = req_element_client_brand(act, id_clients_SESSION, id_marque_SESSION);
        return traits_arr;
    }
    public static String id_modele_CHASSIS = "mm_custom_TYPOLOGIES";
    /**
     * Lists a client's typologies for one brand, sorted by ordre. With no rows it falls back to
     * the client's rows whose _id_marques is '0' or empty, replacing the first result rather than
     * merging with it.
     */
    public static JSONArray req_element_client_brand(Activity act, String id_clients, String id_marque) {
        Log.d(TAG, "spinner calcul liste typologies ");
        // An empty id_marque already matches the rows whose _id_marques is '' in this first query.
        String typologies_with_MARQUES = "SELECT * FROM TYPOLOGIES WHERE _id_clients = '" + id_clients + "' AND _id_marques = '" + id_marque + "' ORDER BY ordre;";
        Log.d(TAG, "req_base : " + typologies_with_MARQUES);
        JSONArray arr_req_base1 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(act, typologies_with_MARQUES);
        int num_req_1 = mymodel_json.LengthJSonArray(arr_req_base1);
        Log.d(TAG, "req_base x1 : " + arr_req_base1);
        Log.d(TAG, "count_TYPOLOGIES x1: " + num_req_1);

        // Only a count of zero triggers the second query, e.g. a brand with one typology returns
        // that single row even if the client has neutral ones.
        if(num_req_1==0) {
            Log.d(TAG, "count_ELEMENTS x2 est à 0 donc test suivant ");
            String typologie_RAW = "SELECT * FROM TYPOLOGIES WHERE _id_clients = '" + id_clients + "' AND (_id_marques = '0'  OR _id_marques = '')  ORDER BY ordre";
            arr_req_base1 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(act, typologie_RAW);
            num_req_1 = mymodel_json.LengthJSonArray(arr_req_base1);
            Log.d(TAG, "req_base x2 : " + typologie_RAW);
            Log.d(TAG, "count_TYPOLOGIES x2: " + num_req_1);
        }

        return arr_req_base1;
    }

    public static JSONArray value_default(Activity act, String id_clients, String id_marque) {
        return null;
    }
}
