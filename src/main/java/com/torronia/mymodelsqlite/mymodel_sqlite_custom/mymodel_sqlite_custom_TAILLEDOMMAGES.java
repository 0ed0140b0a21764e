/*
 * Chooses damage sizes (TAILLEDOMMAGE rows) for the client of the selected session and the brand
 * of the selected chassis's model, both found from the id_selected_SESSION and id_selected_CHASSIS
 * preferences. req_element_default returns a single default id, and req_element returns the full
 * list through req_element_client_brand. Both follow the chain from session to client and from
 * chassis to model to brand before querying.
 */
package com.torronia.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_TAILLEDOMMAGES
{
    public static String TAG = "mm_custom_TAILLEDOMMAGES";

    /**
     * Returns the id of the brand's first TAILLEDOMMAGE row under the "ordre", "asc" arguments.
     * When no such row exists it returns the client's _id_tailledommage instead. The brand lookup
     * ignores the client.
     */
    public static String req_element_default(Activity act)
    {
        Log.d(TAG, "req_default TAILLEDOMMAGE START");

        String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(act,"id_selected_SESSION");
        JSONObject ObjSESSION = mymodel_sqlite.get_tbl_sqlite(act, "SESSION", "id", id_selected_SESSION, "", "");

        //recherche client / marque/ modèle
        String id_clients_SESSION = mymodel_json.StrIsInObj(ObjSESSION,"_id_clients");
        JSONObject ObjCLIENTS = mymodel_sqlite.get_tbl_sqlite(act, "CLIENTS", "id", id_clients_SESSION, "", "");
        //Chassis
        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(act,"id_selected_CHASSIS");
        Log.d(TAG, "id_selected_CHASSIS : " + id_selected_CHASSIS);
        JSONObject ChassisObj = mymodel_sqlite.get_tbl_sqlite(act, "CHASSIS", "id", id_selected_CHASSIS, "", "");
        //taille de dommage de la marque du modèle, la première selon l'ordre
        JSONObject ObjGR = mymodel_sqlite.get_tbl_sqlite(act, "MODELES", "id", mymodel_json.StrIsInObj(ChassisObj,"_id_modeles"), "","");
        JSONObject ObjDTD = mymodel_sqlite.get_tbl_sqlite(act, "TAILLEDOMMAGE", "_id_marques", mymodel_json.StrIsInObj(ObjGR,"_id_marques"), "ordre", "asc");
        Log.d(TAG, "ObjTESTdefaultGRAVITES : " + ObjDTD);
        String idefaut= "";
        // A null row means the brand has none of its own, e.g. brand 5 with no TAILLEDOMMAGE
        // entries falls back to the client's stored default.
        if (ObjDTD != null) {
           idefaut = mymodel_json.StrIsInObj(ObjDTD, "id");
            Log.d(TAG, "un objet gravite existe par association id marque et valeur défaut 1 => "+idefaut);
        } else { Log.d(TAG, "un objet gravite existe PAS par association id marque et valeur défaut 1");
            Log.d(TAG, "DONC PREND CHOIX PAR DEFAUT ASSOCIE A ID CLIENT");
            idefaut = mymodel_json.StrIsInObj(ObjCLIENTS,"_id_tailledommage"); Log.d(TAG, "_id_tailledommage : " + idefaut);
        }
        return idefaut;
    }

    public static JSONArray req_element(Activity act, JSONObject ObjSTORAGERequestParams) {
        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(act,"id_selected_CHASSIS");
        String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(act,"id_selected_SESSION");
        JSONObject SESSION_json = mymodel_sqlite.get_tbl_sqlite(act, "SESSION", "id", id_selected_SESSION, "", "");
        String id_clients_SESSION = mymodel_json.StrIsInObj(SESSION_json,"_id_clients");
        JSONObject CHASSIS_json = mymodel_sqlite.get_tbl_sqlite(act, "CHASSIS", "id", id_selected_CHASSIS, "", "");
        String id_modele_SESSION = mymodel_json.StrIsInObj(CHASSIS_json,"_id_modeles");
        String id_marque_SESSION = "";
        // Without a model on the chassis the model lookup is skipped and the brand stays empty.
        // req_element_client_brand then compares that empty value literally against _id_marques.
        if(!id_modele_SESSION.equals("")) {
            JSONObject MODELE_json = mymodel_sqlite.get_tbl_sqlite(act, "MODELES", "id", id_modele_SESSION, "", "");
            id_marque_SESSION = mymodel_json.StrIsInObj(MODELE_json,"_id_marques");
        }
        JSONArray list_etats_arr = req_element_client_brand(act, id_clients_SESSION, id_marque_SESSION);
        return list_etats_arr;
    }


    /**
     * Lists a client's damage sizes for one brand, sorted by nom. If that exact pairing yields no
     * rows, the client's brand-neutral rows are returned instead.
     */
    public static JSONArray req_element_client_brand(Activity act, String id_clients, String id_marque) {
        String etats_with_MARQUES = "SELECT * FROM `TAILLEDOMMAGE` WHERE _id_clients = '" + id_clients + "' AND _id_marques = '" + id_marque + "' ORDER BY nom ASC;";
        Log.d(TAG, "requete pour taille dommage : "+etats_with_MARQUES+" ");
        JSONArray arr_req_base1 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(act, etats_with_MARQUES);
        int num_req_1 = mymodel_json.LengthJSonArray(arr_req_base1);
        Log.d(TAG, "req_base x1 : " + etats_with_MARQUES);
        Log.d(TAG, "count_DOMMAGES x1: " + num_req_1);

        // The fallback replaces the first result rather than adding to it, so brand-specific and
        // neutral rows never appear together.
        if(num_req_1==0)
        {Log.d(TAG, "count_ELEMENTS x2 TAILLEDOMMAGE est à 0 donc test suivant ");
            // Brand-neutral rows are those whose _id_marques is '0' or empty. An empty id_marque
            // therefore already matches the '' rows in the first query.
            String etats_RAW = "SELECT * FROM TAILLEDOMMAGE WHERE _id_clients = '" + id_clients + "' AND (_id_marques = '0'  OR _id_marques = '') ORDER BY nom ASC;";
            arr_req_base1 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(act, etats_RAW);
            num_req_1 = mymodel_json.LengthJSonArray(arr_req_base1);
            Log.d(TAG, "req_base x2 : " + etats_RAW);
            Log.d(TAG, "count_DOMMAGES x2: " + num_req_1);
        }

        return arr_req_base1;
    }

}
