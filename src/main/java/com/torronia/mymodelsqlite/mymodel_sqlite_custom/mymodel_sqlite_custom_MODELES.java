/*
 * Builds the model list for the brands recorded in LOGIN_MARQUES. Each row is labelled "brand
 * model" and ranked by how many chassis of the selected session already use that model.
 * req_element reads the selected chassis and its model from preferences and the database, logs
 * them, then hands off to req_element_login_brands, which returns the list. That second method
 * runs two queries in sequence: the first yields brand ids, which are pasted into the IN clause of
 * the second.
 */
package com.torronia.mymodelsqlite.mymodel_sqlite_custom;

import android.app.Activity;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_sqlite_custom_MODELES
{
    public static String TAG = "mm_custom_MODELES";

    public static JSONArray req_element(Activity act) {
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
        return req_element_login_brands(act);
    }

    public static JSONArray req_element_login_brands(Activity act) {
        Log.d(TAG, "Construction de tableau de donnée de la liste des modèles ");
        // GROUP BY marques collapses LOGIN_MARQUES to one row per distinct brand value, so each
        // brand id appears once in the IN list built below.
        String reqMarques2 =  "SELECT * FROM LOGIN_MARQUES GROUP BY marques" ;
        JSONArray listMarques = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(act, reqMarques2);
        int nb_marques = mymodel_json.LengthJSonArray(listMarques);
        String listIdMarques="";
        String virgulefin=",";
        // Builds a quoted, comma-separated list: brands 3 and 8 give "3","8". With zero rows the
        // loop never runs and the list stays empty.
        for (int ve=0; ve<nb_marques; ++ve) {
            JSONObject ObjTmp = mymodel_json.ObjIsInArrayIndex(listMarques,ve);
            String cp = mymodel_json.StrIsInObj(ObjTmp,"marques");
            // The separator is cleared on the last index so no trailing comma reaches the IN
            // clause.
            if( ((nb_marques-1))==ve) {virgulefin="";}
            listIdMarques+= "\""+ cp+ "\"" +virgulefin;
        }

        // totused counts the session's chassis whose _id_modeles equals this model, and the
        // session id comes from the id_selected_SESSION preference. Sorting by totused DESC puts
        // the most used models first, and ties fall back to the combined name, e.g. brand A with
        // model B becomes "A B".
        String querySQLifTest =
                "\n" +
                        "SELECT MODELES.id, printf('%s %s', MARQUES.nom, MODELES.nom) AS nomconcat, MODELES._id_usines, MODELES._id_marques, MODELES.observation, MODELES._id_depart, MODELES.frequence, MODELES._id_marchandise, MODELES.created_on, MODELES.updated_on, MODELES.deleted_on,  \n" +
                        " (SELECT COUNT(chass2.id) FROM \n" +
                        "\n" +
                        "(SELECT CHASSIS.id, CHASSIS._id_modeles FROM CHASSIS, SESSION where CHASSIS._id_session = SESSION.id AND SESSION.id = \"" + mymodel_pref.get_my_value_string_preference(act, "id_selected_SESSION") + "\") as chass2 \n" +
                        "\n" +
                        "WHERE chass2._id_modeles = MODELES.id limit 50) as totused\n" +
                        "  FROM MODELES, MARQUES\n" +
                        "WHERE MODELES._id_marques = MARQUES.id\n" +
                        "AND MODELES._id_marques IN ("+listIdMarques+")\n" +
                        "order by totused DESC, nomconcat";
        JSONArray listMarqueModele = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(act, querySQLifTest);
        int nb_modeltests = mymodel_json.LengthJSonArray(listMarqueModele);
        JSONArray arrEllistMarqueModele = new JSONArray();
        for (int ve=0; ve<nb_modeltests; ++ve)
        {
            JSONObject ObjTmp = mymodel_json.ObjIsInArrayIndex(listMarqueModele,ve);

            String modelnomconcat = mymodel_json.StrIsInObj(ObjTmp,"nomconcat");
            String modelid_marque = mymodel_json.StrIsInObj(ObjTmp,"_id_marques");

            try {
                // The query returns the combined label only as nomconcat, so it is copied under
                // "nom" on each row before the row is added to the result.
                ObjTmp.put("nom", modelnomconcat);
            } catch (JSONException e) {e.printStackTrace();}

            try {
                arrEllistMarqueModele.put(ObjTmp);
            } catch (Exception e) {e.printStackTrace();}
        }

        return arrEllistMarqueModele;
    }
}
