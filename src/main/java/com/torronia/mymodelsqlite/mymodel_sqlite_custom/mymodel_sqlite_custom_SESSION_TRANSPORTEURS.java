/*
 * Resolves the carriers serving a transport type. The control id in the input object leads to a
 * CONTROLES row, whose typtransport is looked up in TRANSPORTEURS_MODETRANSPORT, and the carrier
 * ids found there select rows from TRANSPORTEURS. req_element_SESSION_TRANSPORTEURS does the
 * control lookup and then delegates to req_element_transport_mode, which runs its two list queries
 * in order because the second needs the ids from the first. The selected chassis and its model are
 * read and logged along the way.
 */
package com.torronia.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sqlite_custom_SESSION_TRANSPORTEURS
{
    public static String TAG = "mm_custom_TRANSPORTEURS";

    public static JSONArray req_element_SESSION_TRANSPORTEURS(Activity act, JSONObject ObjTmp, JSONObject ObjSTORAGERequestParams) {
        //le mode de transport est retrouvé à partir de _id_controles
        String _id_controles = mymodel_json.StrIsInObj(ObjTmp,"_id_controles");
        String querySQLoffline_CONTROLES = "SELECT * FROM `CONTROLES` where id =\"" + _id_controles + "\"";
        // The query string is built first, but nothing is read from the database when
        // _id_controles is empty. In that case the method returns null rather than an empty array,
        // so callers must test for null.
        if(_id_controles.equals("")) {Log.d(TAG, "arrêt fonction car pas de id_mode_transport documenté !");return null; }
        Log.d(TAG, "req CONTROLES : " + querySQLoffline_CONTROLES);
        JSONObject ObjCONTROLES = mymodel_sqlite.get_tbl_sqlite_raw(act, querySQLoffline_CONTROLES);
        Log.d(TAG, "req CONTROLESObj : " + ObjCONTROLES);
        String typtransport = mymodel_json.StrIsInObj(ObjCONTROLES,"typtransport");
        Log.d(TAG, "typtransport (_id_controles) : " + typtransport);
        Log.d(TAG, "ObjTmp : " + ObjTmp);
        //Chassis
        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(act,"id_selected_CHASSIS");
        Log.d(TAG, "id_selected_CHASSIS : " + id_selected_CHASSIS);
        JSONObject ChassisObj = mymodel_sqlite.get_tbl_sqlite(act, "CHASSIS", "id", id_selected_CHASSIS, "", "");
        Log.d(TAG, "ChassisObj : " + ChassisObj);
        //test l'id modele ds chassis enregistré ou pas ...
        String id_modele_CHASSIS = mymodel_json.StrIsInObj(ChassisObj, "_id_modeles");
        Log.d(TAG, "id_modele_CHASSIS : " + id_modele_CHASSIS);
        //recherche OBJ modèle & marque
        JSONObject ObjModele = mymodel_sqlite.get_tbl_sqlite(act, "MODELES", "id",id_modele_CHASSIS,"","");
        Log.d(TAG, "ObjModele : " + ObjModele);
        return req_element_transport_mode(act,typtransport,ObjSTORAGERequestParams);
    }

    public static JSONArray req_element_transport_mode(Activity act,String modetransport,JSONObject ObjSTORAGERequestParams) {
        String nom = mymodel_json.StrIsInObj(ObjSTORAGERequestParams, "list_order_name");
        String asc = mymodel_json.StrIsInObj(ObjSTORAGERequestParams, "list_order_value");

        Log.d(TAG,"req_element_transport_mode ");
        // Every row returned shares the given modetransport, and its transporteurs column carries
        // the carrier ids gathered below.
        String NouvelleRequestListeTransportModetransport = "SELECT * FROM TRANSPORTEURS_MODETRANSPORT WHERE modetransport = '" + modetransport +"' ORDER BY modetransport DESC ;";
        JSONArray arr_req_base1 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(act, NouvelleRequestListeTransportModetransport);
        int num_req_1 = mymodel_json.LengthJSonArray(arr_req_base1);
        Log.d(TAG, "req_base x1 : " + NouvelleRequestListeTransportModetransport);
        Log.d(TAG, "req_1_length x1: " + num_req_1);

        String listidmodetransport= "";
        if(num_req_1>0) {
            // Each id is quoted and followed by a comma, so ids 4 and 9 build '4','9', with a
            // trailing comma.
            for (int ve = 0; ve < num_req_1; ++ve) {
                JSONObject ObjTmp = mymodel_json.ObjIsInArrayIndex(arr_req_base1, ve);
                String cp = mymodel_json.StrIsInObj(ObjTmp, "transporteurs");

                listidmodetransport = listidmodetransport + "'" + cp + "',";
            }
        }
        // The trailing comma is removed only when at least one id was added. With zero rows the
        // list stays empty and the IN clause becomes IN ().
        if(num_req_1>0) {//remove dernier
            listidmodetransport = remove_last_char(listidmodetransport);
            Log.d(TAG,"suppression dernier virgule : "+listidmodetransport);
        }

        Log.d(TAG,"listidmodetransport x1: "+listidmodetransport);
        // Here list_order_name gives the sort column and list_order_value the direction, e.g.
        // "nom" and "ASC" give ORDER BY nom ASC.
        String NouvelleRequestListeTransportModetransport2 = "SELECT * FROM TRANSPORTEURS WHERE id IN ("+listidmodetransport+") ORDER BY "+nom+" "+asc+" ;";
        Log.d(TAG, "req_base2 x1 TRANSPORTEURS : " + NouvelleRequestListeTransportModetransport2);
        JSONArray arr_req_base12 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(act, NouvelleRequestListeTransportModetransport2);
        int num_req_12 = mymodel_json.LengthJSonArray(arr_req_base12);
            Log.d(TAG, "req_2_length x1 TRANSPORTEURS : " + num_req_12);

        return arr_req_base12;
    }

    /**
     * Drops the final character, so '4','9', with its trailing comma becomes '4','9'. The string
     * must be non-empty, since an empty one makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    public static String remove_last_char(String str) {
        return str.substring(0, str.length() - 1);
    }
}
