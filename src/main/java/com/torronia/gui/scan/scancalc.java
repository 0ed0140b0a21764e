package com.torronia.gui.scan;

import android.app.Activity;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONObject;

public class scancalc {
    public static String TAG = "scancalc";
    /**
     * Finds the row of the template's table whose key_test field equals the scanned text, stores
     * it in preferences and returns an object holding only _id_page.
     */
    public static JSONObject calc_scan(Activity act,String ean,JSONObject DataTplR) {
        Log.i(TAG,"DEBUT calc_scan");
        Log.i(TAG,"ean : " + ean);
        Log.i(TAG,"DataTplR : " + DataTplR);

        //  réalise une recherche sur l'EAN dans la table  avec le champs get_key_test
        String table_name = mymodel_json.StrIsInObj(DataTplR, "table_name");
        String get_key_test = mymodel_json.StrIsInObj(DataTplR, "key_test");
        Log.i(TAG,"table_name : " + table_name);
        // récupère les données correspondant à l'EAN
        JSONObject get_data = mymodel_sqlite.get_tbl_sqlite(act, table_name, get_key_test,  ean,"", "");
        Log.i(TAG,"req_data : " + get_data);
        if (get_data != null) {
            // Stores the row's id under id_selected_<table>; TestAdapter
            // compares this value with each row's id field.
            String key_pref = "id_selected_" + table_name;
            Log.i(TAG,"key_pref : " + key_pref);
            mymodel_pref.put_my_value_string_preference(act, key_pref, mymodel_json.StrIsInObj(get_data, "id"));
        }
        // récupère le champs title_
        JSONObject mData = get_data;
        Log.i(TAG,"mData : " + mData);
        String title_mData = mymodel_json.StrIsInObj ( mData, "title_fr" );
        Log.i(TAG,"title_mData : " + title_mData);
        // récupère l'id de la donnée trouvé
        String current_id_data = mymodel_json.StrIsInObj ( mData, "id" );
        // met en pref le titre de la donnée trouvé
        mymodel_pref.put_my_value_string_preference(act,"current_title_data", title_mData);
        // met en pref l'id de la donnée trouvé
        mymodel_pref.put_my_value_string_preference(act,"id_selected_parcours_pomme_etape", current_id_data);
        Log.i(TAG,"met en pref la data pour widget ex movie");
        // enregistre la donnée dans la pref
        mymodel_pref.put_ObjectTmp_in_pref(act,table_name,get_data);
        Log.i(TAG,"test relecture pref");
        JSONObject ObjectTmp = mymodel_pref.get_ObjectTmp_in_pref(act,table_name);
        Log.i(TAG,"ObjectTmp : " + ObjectTmp);
        // recupere next_etape
        String next_etape = mymodel_json.StrIsInObj(DataTplR, "next_activity");
        JSONObject return_object = new JSONObject();
        // renvoie l'id de la page suivante
        Log.i(TAG,"next_activity : " + next_etape);
        mymodel_json.PutStrInObj(return_object,"_id_page", next_etape);
        return return_object;
    }
}
