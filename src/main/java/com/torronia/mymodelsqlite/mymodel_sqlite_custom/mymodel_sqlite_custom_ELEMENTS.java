/*
 * Chooses the damage elements (ELEMENTS rows) to offer for the selected chassis. The session,
 * chassis and clicked case ids come from preferences, and the SESSION, CHASSIS and MODELES rows
 * supply the client, goods type and brand. req_element_default returns a single element id. It
 * uses the GRILLE_CASES_ELEMENTS_DEFAUT candidates when the clicked case is a known GRILLE_EQUIV
 * row, and otherwise the first row matching the stored typeZone. req_element sends the list
 * request to req_element_by_case or req_element_by_zone. Most queries first ask for the client
 * plus the chassis brand, then fall back to an empty or "0" brand, or to all of the client's rows.
 * Every value is spliced into SQL through DatabaseUtils.sqlEscapeString.
 */
package com.torronia.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static query helpers; apart from TAG it keeps nothing between calls, so each
 * call re-reads preferences and the database.
 */
public class mymodel_sqlite_custom_ELEMENTS {
    public static String TAG = "mm_custom_ELEMENTS";

    /**
     * Returns one element id, or "" when no query finds a row. The case-based branch filters by
     * the chassis's own _id_marchandise; the typeZone branch doesn't use the goods type at all.
     */
    public static String req_element_default(Activity activity)
    {
        String element_default = "";
        String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(activity,"id_selected_SESSION");
        JSONObject obj_SESSION     = mymodel_sqlite.get_tbl_sqlite(activity, "SESSION", "id", id_selected_SESSION, "", "");
        // The client comes from the session row, not from the chassis, so every ELEMENTS query
        // below is limited to the session's client.
        String id_client_session   = mymodel_json.StrIsInObj(obj_SESSION, "_id_clients");

        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(activity,"id_selected_CHASSIS");
        JSONObject obj_CHASSIS     = mymodel_sqlite.get_tbl_sqlite(activity,"CHASSIS", "id", id_selected_CHASSIS, "", "");
        // Goods type is read from the CHASSIS row here; req_element reads it from the MODELES row
        // instead, so the two can differ for the same chassis.
        String id_marchandise_CHASSIS     = mymodel_json.StrIsInObj(obj_CHASSIS, "_id_marchandise");
        String id_modele_CHASSIS   = mymodel_json.StrIsInObj(obj_CHASSIS, "_id_modeles");
        JSONObject ObjModele       = mymodel_sqlite.get_tbl_sqlite(activity,"MODELES", "id", id_modele_CHASSIS, "", "");
        // The brand is reached in two hops: CHASSIS._id_modeles selects a MODELES row, whose
        // _id_marques is the brand used in the ELEMENTS filters.
        String id_marque_chassis = mymodel_json.StrIsInObj(ObjModele, "_id_marques");

        String caseClicked = mymodel_pref.get_my_value_string_preference(activity,"id_selected_case");
        // id_selected_case is matched against GRILLE_EQUIV.nom; a non-null row chooses the
        // default-table path, a null row the typeZone path.
        JSONObject ObjtypeZone = mymodel_sqlite.get_tbl_sqlite(activity,"GRILLE_EQUIV","nom",caseClicked, "", "");
        if(ObjtypeZone != null)
        {
            Log.d(TAG ,"default ELEMENT caseClicked DIFF DE NULL : "+caseClicked);
            String id_ObjtypeZone = mymodel_json.StrIsInObj(ObjtypeZone, "id");
            String nom_CaseClicked = mymodel_json.StrIsInObj(ObjtypeZone, "nom");

            //GRILLE_CASES_ELEMENTS_DEFAUT// element par défaut associé à un type de dommage
            String req_base_default = "SELECT * FROM GRILLE_CASES_ELEMENTS_DEFAUT WHERE _id_case = "+DatabaseUtils.sqlEscapeString(nom_CaseClicked)+" AND _id_marchandise = "+DatabaseUtils.sqlEscapeString(id_marchandise_CHASSIS)+" ";

            // Candidate defaults for this case and goods type; with zero rows both loops are
            // skipped and "" is returned.
            JSONArray req_default_ELEMENTS_CASE = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base_default);
            int count_ELEMENTS = mymodel_json.LengthJSonArray(req_default_ELEMENTS_CASE);

            //test si  toutes les valeurs par défaut : _id_element, _id_marques, _id_clients pour une voiture donné
            //existe en base de données.
            String id_element_default  = "";
            // Each candidate id is checked against ELEMENTS for the session client and chassis
            // brand. The loop never breaks, so if candidates A then B both match, B is returned.
            for (int i = 0; i < count_ELEMENTS; i++ )
            {
                JSONObject ObjReq_default_ELEMENTS_CASE = mymodel_json.ObjIsInArrayIndex(req_default_ELEMENTS_CASE, i);
                id_element_default  = mymodel_json.StrIsInObj(ObjReq_default_ELEMENTS_CASE, "_id_elements");
                String req_base = "SELECT * FROM ELEMENTS WHERE id = "+DatabaseUtils.sqlEscapeString(id_element_default)+" AND _id_marques = "+DatabaseUtils.sqlEscapeString(id_marque_chassis)+" "
                        +" AND _id_clients = "+DatabaseUtils.sqlEscapeString(id_client_session);
                // A non-null row means the candidate element exists for this client and brand;
                // nothing else from the row is used.
                JSONObject ObjreqELEMENTS = mymodel_sqlite.get_tbl_sqlite_raw(activity, req_base);
                if(ObjreqELEMENTS != null)
                {
                    element_default = id_element_default;
                }
            }

            //sinon on prend la dernière valeur par défaut trouvée sans la clé _id_marques
            if(element_default.equals(""))
            {
                // Runs only when no candidate matched the brand; same candidates in the same
                // order, now requiring an empty brand, and again the later match overwrites an
                // earlier one.
                for (int i = 0; i < count_ELEMENTS; i++ )
                {
                    JSONObject ObjReq_default_ELEMENTS_CASE = mymodel_json.ObjIsInArrayIndex(req_default_ELEMENTS_CASE, i);
                    id_element_default  = mymodel_json.StrIsInObj(ObjReq_default_ELEMENTS_CASE, "_id_elements");
                    // The \"\" in the query is a double-quoted token that names no column, which
                    // SQLite reads as the empty string literal, so this compares _id_marques with
                    // "".
                    String req_base = "SELECT * FROM ELEMENTS WHERE id = "+DatabaseUtils.sqlEscapeString(id_element_default)+" AND _id_marques = \"\" "
                            +" AND _id_clients = "+DatabaseUtils.sqlEscapeString(id_client_session);
                    JSONObject ObjreqELEMENTS = mymodel_sqlite.get_tbl_sqlite_raw(activity, req_base);
                    if(ObjreqELEMENTS != null)
                    {
                        element_default = id_element_default;
                    }
                }
            }
        }
        else
        {
            //requête zone + client + marque, puis zone + client sans marque si échec.
            String zone = mymodel_pref.get_my_value_string_preference(activity, "typeZone");
            Log.d(TAG ,"default ELEMENT caseClicked EST NULL : " + caseClicked + " - typeZone : " + zone);

            // With no stored typeZone nothing is queried and the method returns "".
            if(!zone.equals(""))
            {
                String req_base4 = "";
                // For ENS the only zone test is a substring match, e.g. zone "ENS" becomes LIKE
                // '%ENS%'; ACC below also accepts zones containing N/C.
                if(zone.equals("ENS"))
                {
                    req_base4 = "SELECT * from ELEMENTS where (zone LIKE "+DatabaseUtils.sqlEscapeString("%"+zone+"%")+") AND _id_clients = "+DatabaseUtils.sqlEscapeString(id_client_session)+" AND _id_marques = "+DatabaseUtils.sqlEscapeString(id_marque_chassis)+"  ORDER BY nom";
                }
                if(zone.equals("ACC"))
                {
                    req_base4 = "SELECT * from ELEMENTS where (zone LIKE '%N/C%' OR zone LIKE "+DatabaseUtils.sqlEscapeString("%"+zone+"%")+") AND _id_clients = "+DatabaseUtils.sqlEscapeString(id_client_session)+" AND _id_marques = "+DatabaseUtils.sqlEscapeString(id_marque_chassis)+"  ORDER BY nom";
                }
                Log.d(TAG, "SQL ELEMENTS FORMULE 1 : "+req_base4);
                JSONArray req_base_array_4 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base4);
                int count_ELEMENTS4 = mymodel_json.LengthJSonArray(req_base_array_4);
                String id_element_default;
                // Fallback when the client+brand query finds nothing: ENS then accepts brand "0"
                // or empty, while ACC accepts only an empty brand but widens the zone test to NC
                // as well.
                if(count_ELEMENTS4 == 0)
                {
                    if(zone.equals("ENS"))
                    {
                        req_base4 = "SELECT * from ELEMENTS where (zone LIKE "+DatabaseUtils.sqlEscapeString("%"+zone+"%")+") AND _id_clients = "+DatabaseUtils.sqlEscapeString(id_client_session)+" AND (_id_marques = \"0\" OR _id_marques = \"\" ) ORDER BY nom";
                    }
                    if(zone.equals("ACC"))
                    {
                        req_base4 = "SELECT * from ELEMENTS where (zone LIKE '%N/C%' OR zone LIKE '%NC%' OR zone LIKE "+DatabaseUtils.sqlEscapeString("%"+zone+"%")+") AND _id_clients = "+DatabaseUtils.sqlEscapeString(id_client_session)+" AND _id_marques = \"\"  ORDER BY nom";
                    }

                    JSONArray req_base_array_5 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base4);
                    int count_ELEMENTS5 = mymodel_json.LengthJSonArray(req_base_array_5);
                    Log.d(TAG, "SQL ELEMENTS FORMULE 2 : "+req_base4);
                    // Rows are ordered by nom, so the default is the alphabetically first matching
                    // element.
                    JSONObject element = mymodel_json.ObjIsInArrayIndex(req_base_array_5, 0);
                    id_element_default = mymodel_json.StrIsInObj(element, "id");
                }
                else
                {
                    // The brand-specific result was non-empty, so its first row by nom is the
                    // default and the fallback is never queried.
                    JSONObject element = mymodel_json.ObjIsInArrayIndex(req_base_array_4, 0);
                    id_element_default = mymodel_json.StrIsInObj(element, "id");
                }
                element_default = id_element_default;
            }
        }

        return element_default;
    }

    /**
     * Returns the ELEMENTS rows to list for the selected chassis. Goods type and brand both come
     * from the chassis's MODELES row and are passed to the case lookup; the zone lookup reads the
     * client and typeZone itself.
     */
    public static JSONArray req_element(Activity activity)
    {
        String id_selected_CHASSIS = mymodel_pref.get_my_value_string_preference(activity,"id_selected_CHASSIS");
        JSONObject obj_CHASSIS     = mymodel_sqlite.get_tbl_sqlite(activity,"CHASSIS", "id", id_selected_CHASSIS, "", "");
        String id_modele_CHASSIS   = mymodel_json.StrIsInObj(obj_CHASSIS, "_id_modeles");
        JSONObject ObjModele       = mymodel_sqlite.get_tbl_sqlite(activity,"MODELES", "id", id_modele_CHASSIS, "", "");
        String id_marchandise_modele     = mymodel_json.StrIsInObj(ObjModele, "_id_marchandise");
        String id_marque_chassis = mymodel_json.StrIsInObj(ObjModele, "_id_marques");

        JSONArray req_getListElements__;
        JSONObject CaseClickedObj = mymodel_pref.get_my_value_object_preference(activity,"GRILLE_EQUIV");
        // The case-based path (req_element_by_case) runs when the stored GRILLE_EQUIV object keeps
        // its fields under nameValuePairs, where req_element_by_case reads "nom". Otherwise the
        // zone-based path (req_element_by_zone) runs.
        if (CaseClickedObj.has("nameValuePairs")){
            Log.d(TAG, "CaseClickedObj a clé nameValuePairs");
            req_getListElements__ = req_element_by_case(activity, CaseClickedObj, id_marque_chassis, id_marchandise_modele);
        }
        else
        {
            Log.d(TAG, "CaseClickedObj a pas clé nameValuePairs");
            req_getListElements__ = req_element_by_zone(activity, id_marque_chassis);
        }
        return req_getListElements__;
    }

    /**
     * Lists the session client's elements filtered by typeZone and brand, with a second query when
     * the first returns no rows. When the calling activity is GenericFormActivity, that result is
     * replaced by client+brand rows, or by all client rows when there are none.
     */
    public static JSONArray req_element_by_zone(Activity activity, String id_marque_chassis)
    {
        String Zone = mymodel_pref.get_my_value_string_preference(activity,"typeZone");
        // A null typeZone is turned into "" so the equals calls below can't throw and the
        // zone-free queries are chosen.
        if(Zone == null)
        {
            Zone = "";
        }

        String id_selected_SESSION1 = mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");
        String current_activity_name1 = activity.getClass().getName();
        JSONObject ObjPBA1 = mymodel_sqlite.get_tbl_sqlite(activity, "SESSION", "id", id_selected_SESSION1, "", "");
        String id_gc_session1 = mymodel_json.StrIsInObj(ObjPBA1, "_id_clients");

        JSONArray req_df2;
        // ACC first takes client+brand rows whose zone contains ACC, grouped by id so each element
        // id appears once; with none, it takes empty-brand rows whose zone contains N/C, NC or
        // ACC.
        if(Zone.equals("ACC"))
        {
            String req_base = "SELECT * from ELEMENTS where zone LIKE "+DatabaseUtils.sqlEscapeString("%"+Zone+"%")+" AND _id_clients = "+DatabaseUtils.sqlEscapeString(id_gc_session1)+" AND _id_marques = "+DatabaseUtils.sqlEscapeString(id_marque_chassis)+" GROUP BY id ORDER BY nom";
            Log.d(TAG, "req_base_acc x1 : "+req_base);
            req_df2 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base);
            int count_ELEMENTS_acc = mymodel_json.LengthJSonArray(req_df2);
            Log.d(TAG, "count_ELEMENTS req_base_acc : "+count_ELEMENTS_acc);

            if(count_ELEMENTS_acc == 0)
            {
                Log.d(TAG, "count_ELEMENTS x11 est à 0 donc test suivant ");
                String req_base2 = "SELECT * from ELEMENTS where (zone LIKE '%N/C%' OR zone LIKE '%NC%' OR zone LIKE "+DatabaseUtils.sqlEscapeString("%"+Zone+"%")+") AND _id_clients = "+DatabaseUtils.sqlEscapeString(id_gc_session1)+" AND _id_marques = \"\" ORDER BY nom";
                req_df2 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base2);
                int count_ELEMENTS_ = mymodel_json.LengthJSonArray(req_df2);

                Log.d(TAG, "req_base2 pour x11 : "+req_base2);
                Log.d(TAG, "count_ELEMENTS req_base2 : "+count_ELEMENTS_);

            }
        }
        else
        {
            Log.d(TAG, "typeZone pas egal a ACC ");
            // Default for any other non-empty zone: substring match on zone plus client and brand,
            // without GROUP BY.
            String req_base = "SELECT * from ELEMENTS where zone LIKE "+DatabaseUtils.sqlEscapeString("%"+Zone+"%")+" AND _id_clients = "+DatabaseUtils.sqlEscapeString(id_gc_session1)+"  AND _id_marques = "+DatabaseUtils.sqlEscapeString(id_marque_chassis)+"  ORDER BY nom";
            // With no typeZone the zone filter is dropped. If the chassis brand is also empty,
            // every element of the client is listed once per id.
            if(Zone.equals(""))// si typeZone = "" alors id_marques peut = ""
            {
                req_base = "SELECT * from ELEMENTS where _id_clients = "+DatabaseUtils.sqlEscapeString(id_gc_session1)+" AND _id_marques = "+DatabaseUtils.sqlEscapeString(id_marque_chassis)+" GROUP BY id ORDER BY nom";
                if(id_marque_chassis.equals("")){
                    req_base = "SELECT * from ELEMENTS where _id_clients = "+DatabaseUtils.sqlEscapeString(id_gc_session1)+" GROUP BY id ORDER BY nom";
                }
            }
            req_df2 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base);
            int count_ELEMENTS_acc = mymodel_json.LengthJSonArray(req_df2);
            Log.d(TAG, "req_base3 : "+req_base);
            Log.d(TAG, "count_ELEMENTS req_base3 : "+count_ELEMENTS_acc);

            // Second attempt when the first found nothing. With no zone it lists all client rows
            // (no GROUP BY here, so an id can repeat); otherwise it keeps the zone match and
            // accepts brand "0" or empty.
            if(count_ELEMENTS_acc == 0)
            {
                Log.d(TAG, "count_ELEMENTS x12 est à 0 donc test suivant ");
                String req_base2 = "";
                if(Zone.equals("")){
                    req_base2 = "SELECT * from ELEMENTS where _id_clients = "+DatabaseUtils.sqlEscapeString(id_gc_session1)+" ORDER BY nom";
                }
                else
                {
                    req_base2 = "SELECT * from ELEMENTS where zone LIKE "+DatabaseUtils.sqlEscapeString("%"+Zone+"%")+" AND _id_clients = "+DatabaseUtils.sqlEscapeString(id_gc_session1)+" AND (_id_marques =\"0\" OR _id_marques =\"\")  ORDER BY nom";
                }
                req_df2 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base2);
                int count_ELEMENTS_ = mymodel_json.LengthJSonArray(req_df2);
                Log.d(TAG, "req elements si pas de relation client + marque, alors client + marque 0 ou vide  : "+req_base2);
                Log.d(TAG, "count_ELEMENTS x12 : "+count_ELEMENTS_);

            }
        }

        //Récupére nom de l'activité courant
        String current_activity_name = activity.getClass().getName();
        Log.d(TAG,"current_activity_name : "+current_activity_name);
        // The runtime class name is compared exactly, so a subclass of GenericFormActivity takes
        // the else branch and keeps the zone-based result.
        if(current_activity_name.equals("com.torronia.gui.GenericForm.GenericFormActivity"))
        {
            Log.e(TAG, "on est dans activité créer une réserve");
            // Zone is ignored in this activity: client and brand only, with all client rows as the
            // fallback.
            String req_4 = "SELECT * from ELEMENTS where _id_clients = "+DatabaseUtils.sqlEscapeString(id_gc_session1)+" AND _id_marques = "+DatabaseUtils.sqlEscapeString(id_marque_chassis)+" ORDER BY nom asc";
            Log.d(TAG, "req_base_5 x1 : "+req_4);
            JSONArray req_df4 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_4);
            int count_ELEMENTS4 = mymodel_json.LengthJSonArray(req_df4);
            if(count_ELEMENTS4 == 0)
            {
                String req_5 = "SELECT * from ELEMENTS where _id_clients = "+DatabaseUtils.sqlEscapeString(id_gc_session1)+" ORDER BY nom asc";
                Log.d(TAG, "req_base_5 x111 : "+req_5);
                JSONArray req_df5 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_5);
                int count_ELEMENTS5 = mymodel_json.LengthJSonArray(req_df5);
                req_df4 = req_df5;
                Log.d(TAG, "count_ELEMENTS x111 : "+count_ELEMENTS5);
            }
            // Overwrites whatever the zone queries produced; only this activity's result is
            // returned.
            req_df2 = req_df4;
        }
        else
        {
            Log.e(TAG, "on est PAS dans activité créer une réserve");
        }
        return req_df2;
    }

    /**
     * Reads the clicked case's nom from the nameValuePairs wrapper and looks it up in
     * GRILLE_CASES_ZONES for the goods type to get its zone text. It returns the ELEMENTS rows
     * matching that zone, the client and the brand, or rows with brand "0" or empty when none
     * match.
     */
    public static JSONArray req_element_by_case(Activity activity, JSONObject CaseClickedObj, String id_marque_chassis, String id_marchandise_CHASSIS)
    {
        JSONObject CaseClickedObjV = mymodel_json.ObjIsInObj(CaseClickedObj, "nameValuePairs");
        Log.d(TAG, "CaseClickedObj : "+CaseClickedObj);
        Log.d(TAG, "CaseClickedObjV : "+CaseClickedObjV);
        Log.d(TAG, "id_marque_chassis : "+id_marque_chassis);
        String nom_CaseClicked = mymodel_json.StrIsInObj(CaseClickedObjV, "nom");
        Log.d(TAG, "nom_CaseClicked => "+nom_CaseClicked);
        String Zone = "";

        JSONObject ObjZone = mymodel_sqlite.get_tbl_sqlite_raw(activity, "select * from GRILLE_CASES_ZONES where nom = "+DatabaseUtils.sqlEscapeString(nom_CaseClicked)+" AND _id_marchandise = "+DatabaseUtils.sqlEscapeString(id_marchandise_CHASSIS)+" order by nom asc ");
        Log.d(TAG, "ObjZone => "+ObjZone);
        // An unmatched case gives an empty zone, and the LIKE below becomes '%%', which matches
        // every row whose zone is not NULL.
        String id_ObjZone = mymodel_json.StrIsInObj(ObjZone, "zone");
        // Splitting on ';' and rejoining through Arrays.toString with brackets removed turns "A;B"
        // into "[A, B]" and then "A, B", so the LIKE searches for that whole text, e.g. '%A, B%'.
        String[] id_ObjZone_split = id_ObjZone.split(";");
        id_ObjZone = Arrays.toString(id_ObjZone_split);
        Zone = id_ObjZone.replaceAll("[\\[\\]]", "");

        String id_selected_SESSION2 = mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");
        String current_activity_name = activity.getClass().getName();
        Log.d(TAG, "current_activity_name x111 : " + current_activity_name);
        // The client is resolved from the session again rather than passed in by req_element.
        JSONObject ObjPBA = mymodel_sqlite.get_tbl_sqlite(activity, "SESSION", "id", id_selected_SESSION2, "", "");
        String id_clients = mymodel_json.StrIsInObj(ObjPBA, "_id_clients");

        if (current_activity_name.equals("com.torronia.gui.reserve.CreateReserve")) {
            Log.d(TAG, "ELEMENTX pas dans activité avec zone (edit ?)");
            Log.d(TAG, "ELEMENTX REQUETE => Select * from ELEMENTS where id_clients = \"" + id_clients + "\" AND _id_marques = '" + id_marque_chassis + "' order by nom asc ");
            String req_base2 = "Select * from ELEMENTS where _id_clients = " + DatabaseUtils.sqlEscapeString(id_clients) + " AND _id_marques = " + DatabaseUtils.sqlEscapeString(id_marque_chassis) + " order by nom asc ";
            Log.d(TAG, "req_base x1 : " + req_base2);
            JSONArray req_base_array_df2 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base2);
            int count_ELEMENTS_ = mymodel_json.LengthJSonArray(req_base_array_df2);
            Log.d(TAG, "count_ELEMENTS x1 : " + req_base2);

        }

        Log.d(TAG, "ELEMENTX Nombre d'élément après la requete 1 => ");
        Log.d(TAG, "ELEMENTX 2 - Si la requête qui associe client et marque échoué alors je sélectionné tous les éléments sauf ceux qui appartiennent à une marque");
        // Main query: zone substring, session client and chassis brand, ordered by nom; its result
        // is returned when it is non-empty.
        String req_base = "SELECT * FROM ELEMENTS WHERE ZONE LIKE "+DatabaseUtils.sqlEscapeString("%"+Zone+"%")+" AND _id_clients = "+DatabaseUtils.sqlEscapeString(id_clients)+" AND _id_marques = "+DatabaseUtils.sqlEscapeString(id_marque_chassis)+" order by nom asc";
        Log.d(TAG, "req_base x2 => "+req_base);
        JSONArray req_df2 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base);
        int count_ELEMENTS = mymodel_json.LengthJSonArray(req_df2);
        Log.d(TAG, "count_ELEMENTS  x2 => "+count_ELEMENTS);

        // No client+brand match: the same zone and client are queried with brand '0' or '', and
        // that result is returned even if it is empty as well.
        if(count_ELEMENTS == 0)
        {
            Log.d(TAG, "ELEMENTX 3 - Si la requête qui associe client et marque échoué alors je sélectionné tous les éléments sauf ceux qui appartiennent à une marque");
            Log.d(TAG, "ELEMENTX 3 - current_activity_name : " + current_activity_name);

            if (current_activity_name.equals("com.torronia.gui.reserve.CreateReserve")) {
                Log.d(TAG, "ELEMENTX 3 - pas dans activité avec zone (edit ?)");
                String req_base3 = "SELECT * FROM ELEMENTS WHERE ZONE LIKE "+DatabaseUtils.sqlEscapeString("%"+Zone+"%")+" AND _id_clients = "+DatabaseUtils.sqlEscapeString(id_clients)+" AND (_id_marques = '0' OR _id_marques = '') order by nom asc";
                Log.d(TAG, "req_base x3 => "+req_base3);
                req_df2 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base3);
                Log.d(TAG, "req_ELEMENTS x3 => "+req_df2);
                int count_ELEMENTS3 = mymodel_json.LengthJSonArray(req_df2);
            }
            else
            {
                String req_base3 = "SELECT * FROM ELEMENTS WHERE ZONE LIKE "+DatabaseUtils.sqlEscapeString("%"+Zone+"%")+" AND _id_clients = "+DatabaseUtils.sqlEscapeString(id_clients)+" AND (_id_marques = '0' OR _id_marques = '') order by nom asc";
                Log.d(TAG, "req_base x3 => "+req_base3);
                req_df2 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, req_base3);
                int count_ELEMENTS3 = mymodel_json.LengthJSonArray(req_df2);
                Log.d(TAG, "ELEMENTX 4 Nombre d'élément après la requete 2 => " + count_ELEMENTS3);
            }
        }
        return req_df2;
    }
}
