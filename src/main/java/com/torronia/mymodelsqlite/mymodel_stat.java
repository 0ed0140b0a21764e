/*
 * Records a page visit as a row in the SQLite table TRACK_APP, then hands the rows still marked
 * unsent to the upload helper. insert_tracker gathers the device id, the model, and the stored
 * login and session from preferences, and builds the row as a JSONObject. It then runs the table
 * check, inserts the row, and reads back the pending rows to send. Nothing happens when
 * MainApp.enable_tracker is false.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.torronia.app.MainApp;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_stat {

    private static String TAG = "mm_stat";

    /**
     * The insert, the pending-row query and the upload call all use this name, so they must agree
     * on it.
     */
    private static String table_name_tracker = "TRACK_APP";

    public static void insert_tracker(Activity mAct,String id_page){

        Log.d(TAG,"insert_tracker start");
        if(!MainApp.enable_tracker)
        {
            return;
        }

        String android_id = mymodel_hardware.getAndroidId(mAct);
        String id_selected_session = mymodel_pref.get_my_value_string_preference(mAct,"id_selected_SESSION");
        String modele = Build.MODEL;
        String id_login = mymodel_pref.get_my_value_string_preference(mAct,"id_login");

        mymodel_hardware.getMobileIP();

        JSONObject new_tracker = new JSONObject();
        // The id is the 8-character random code from mymodel_string.gen_uuid, not a standard UUID.
        mymodel_json.PutStrInObj(new_tracker, "id", mymodel_string.gen_uuid());
        mymodel_json.PutStrInObj(new_tracker,"created_on",mymodel_date.gen_date());
        mymodel_json.PutStrInObj(new_tracker,"_id_page",id_page);
        mymodel_json.PutStrInObj(new_tracker,"_id_login",id_login);
        mymodel_json.PutStrInObj(new_tracker,"_id_session",id_selected_session);
        mymodel_json.PutStrInObj(new_tracker,"_id_hardware",android_id);
        mymodel_json.PutStrInObj(new_tracker,"ip_address",""); // inutile de mettre IP
        mymodel_json.PutStrInObj(new_tracker,"model_hardware",modele);
        // "0" marks the row as pending; the query below selects on this same column and value, so
        // the new row goes out along with any older unsent rows.
        mymodel_json.PutStrInObj(new_tracker,"sended","0"); // doit etre envoyé

        // creer la table
        if(mymodel_tool.check_table_sqlite(mAct,table_name_tracker)){
            Log.d(TAG,"table "+table_name_tracker+" correctement créée ....");
        }else{
            Log.e(TAG,"table "+table_name_tracker+" NON correctement créée ....");
        }

        Log.d(TAG,"new_tracker : "+new_tracker);

        JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(mAct,table_name_tracker,new_tracker);
        Log.d(TAG,"return_insert : "+return_insert);

        JSONArray data_to_sent = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, table_name_tracker, "sended", "0","","","");

        // envoi des lignes non encore envoyées
        JSONObject slug_param = new JSONObject();
        // The url is left empty here; the session id is passed separately to the upload helper.
        mymodel_json.PutStrInObj(slug_param, "url_upload","");
        mymodel_json.PutArrayInObj(slug_param,"data", data_to_sent);

        mymodel_upload.send_only_one_data(mAct,table_name_tracker,slug_param,id_selected_session);


    }


}
