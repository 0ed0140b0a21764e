/*
 * Resolves the severity (GRAVITE) choices for the selected chassis. It reads the session and
 * chassis ids from preferences and gets the client from SESSION and the brand from the chassis's
 * MODELES row. req_element_default returns one id: the lowest-ordre GRAVITE row for that client
 * and brand, or else the client's own _id_gravite. req_element gets the same client and brand,
 * then lets req_element_client_brand return the ordered list with its empty-brand fallback.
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

public class mymodel_sqlite_custom_GRAVITES {
    public static String TAG = "mm_custom_GRAVITES";

    public static JSONArray value_default(Activity activity,String id_client__, String id_marque_session__)
    {
        JSONArray req_getListElements = null;
        return req_getListElements;
    }

    /**
     * Returns the default severity id. A chassis with a model uses the first GRAVITE row of the
     * session's client for the model's brand, taken by ordre ascending. Otherwise, or when that
     * lookup returns nothing, the client's own _id_gravite is used.
     */
    public static String req_element_default(Activity activity){

        // Declared before the lookups; it is always set by one of the two branches below, but it
        // stays "" if the chosen row lacks the field.
        Log.d(TAG, "req_default GRAVITES START");

        String id_default_gravites = "";
        String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(activity,"id_selected_SESSION");
        JSONObject obj_SESSION     = mymodel_sqlite.get_tbl_sqlite(activity, "SESSION", "id", id_selected_SESSION, "", "");
        String id_client_session   = mymodel_json.StrIsInObj(obj_SESSION, "_id_clients");
        Log.d(TAG, "id_client_session : "+id_client_session);
        // The CLIENTS row is fetched on every call but read only in the fallback, when no
        // brand-specific GRAVITE row was found.
        JSONObject ObjCLIENT = mymodel_sqlite.get_tbl_sqlite(activity,"CLIENTS", "id", id_client_session, "", "");

        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(activity,"id_selected_CHASSIS");
        JSONObject obj_CHASSIS     = mymodel_sqlite.get_tbl_sqlite(activity,"CHASSIS", "id", id_selected_CHASSIS, "", "");
        String id_modele_CHASSIS   = mymodel_json.StrIsInObj(obj_CHASSIS, "_id_modeles");

        JSONObject ObjTESTdefaultGRAVITES = null;
        // An empty _id_modeles skips the GRAVITE query, leaving ObjTESTdefaultGRAVITES null so the
        // client default is used.
        if(!id_modele_CHASSIS.equals(""))
        {
            JSONObject ObjModele       = mymodel_sqlite.get_tbl_sqlite(activity,"MODELES", "id", id_modele_CHASSIS, "", "");
            Log.d(TAG, "ObjModele : "+ObjModele);
            String id_marque_session = mymodel_json.StrIsInObj(ObjModele, "_id_marques");
            // The lowest ordre for the client and brand wins.
            ObjTESTdefaultGRAVITES = mymodel_sqlite.get_tbl_sqlite(activity,"GRAVITE", "_id_clients|_id_marques", id_client_session+"|"+id_marque_session, "ordre", "asc");
            Log.d(TAG, "ObjTESTdefaultGRAVITES : "+ObjTESTdefaultGRAVITES);
        }
        else
        {
            Log.d(TAG,"id_modele_CHASSIS vide donc pour choix par défaut je prendre _id_clients de la session et _id_marques à vide.");
        }

        if(ObjTESTdefaultGRAVITES != null)
        {
            Log.d(TAG ,"ObjTESTdefaultGRAVITES DIFF DE NULL");
            // Trace: a model of brand B and rows for the client and B with ordre 2 and 1 give the
            // id of the ordre-1 row.
            id_default_gravites = mymodel_json.StrIsInObj(ObjTESTdefaultGRAVITES, "id");
        }
        else
        {
            Log.d(TAG ,"ObjTESTdefaultGRAVITES EST NULL DONC PREND CHOIX PAR DEFAUT ASSOCIE A ID CLIENT");
            Log.d(TAG ,"ObjCLIENT : "+ObjCLIENT);
            id_default_gravites = mymodel_json.StrIsInObj(ObjCLIENT, "_id_gravite");
            Log.d(TAG ,"_id_gravite de client est : "+id_default_gravites);
        }

        return id_default_gravites;
    }

    /**
     * Unlike req_element_default, this doesn't test for an empty model id before the MODELES
     * lookup; whatever _id_modeles holds is used as the brand source.
     */
    public static JSONArray req_element(Activity activity){

        String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(activity,"id_selected_SESSION");
        JSONObject obj_SESSION     = mymodel_sqlite.get_tbl_sqlite(activity, "SESSION", "id", id_selected_SESSION, "", "");
        String id_client_session   = mymodel_json.StrIsInObj(obj_SESSION, "_id_clients");

        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(activity,"id_selected_CHASSIS");
        Log.d(TAG, "id_selected_CHASSIS : "+id_selected_CHASSIS);
        JSONObject obj_CHASSIS     = mymodel_sqlite.get_tbl_sqlite(activity,"CHASSIS", "id", id_selected_CHASSIS, "", "");
        Log.d(TAG, "ChassisObj : "+obj_CHASSIS);

        String id_modele_CHASSIS   = mymodel_json.StrIsInObj(obj_CHASSIS, "_id_modeles");
        Log.d(TAG, "id_modele_CHASSIS : "+id_modele_CHASSIS);
        JSONObject ObjModele       = mymodel_sqlite.get_tbl_sqlite(activity,"MODELES", "id", id_modele_CHASSIS, "", "");
        Log.d(TAG, "ObjModele : "+ObjModele);

        String id_marque_chassis = mymodel_json.StrIsInObj(ObjModele, "_id_marques");

        return req_element_client_brand(activity, id_client_session, id_marque_chassis);
    }

    /**
     * Returns the severities for the client and brand. When there are none, it returns the
     * client's severities with brand "0" or empty. Like the default lookup, both queries filter
     * by client.
     */
    public static JSONArray req_element_client_brand(Activity activity, String id_gc_session, String id_marque_chassis){

        Log.d(TAG, "requete spinner des gravites ");
        // The list is sorted by nom while the default is chosen by ordre, so the default need not
        // be the first entry shown.
        String req_base = "SELECT * FROM GRAVITE WHERE _id_clients = "+DatabaseUtils.sqlEscapeString(id_gc_session)+" AND _id_marques = "+DatabaseUtils.sqlEscapeString(id_marque_chassis)+" ORDER BY nom ASC;";
        JSONArray req_DOMMAGES = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base);
        int count_DOMMAGES = mymodel_json.LengthJSonArray(req_DOMMAGES);
        Log.d(TAG, "req_base GRAVITE x1 : "+req_base);
        Log.d(TAG, "count_DOMMAGES x1: "+count_DOMMAGES);

        if(count_DOMMAGES == 0)
        {
            Log.d(TAG, "count_ELEMENTS x2 est à 0 donc test suivant ");
            // The fallback keeps the client filter and accepts brand '0' or ''; if this is also
            // empty, the empty array is returned as is.
            String req_base1 = "SELECT * FROM GRAVITE WHERE _id_clients = "+DatabaseUtils.sqlEscapeString(id_gc_session)+" AND ( _id_marques = '0'  OR _id_marques = '') ORDER BY nom ASC;";
            req_DOMMAGES = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base1);
            int count_DOMMAGES1 = mymodel_json.LengthJSonArray(req_DOMMAGES);
            Log.d(TAG, "req_base x2 : "+req_base1);
            Log.d(TAG, "count_DOMMAGES x2: "+count_DOMMAGES1);
            if(count_DOMMAGES1 > 0)
            {
                Log.d(TAG, "req_DOMMAGES x2: "+req_DOMMAGES);
            }
        }

        return req_DOMMAGES;
    }
}
