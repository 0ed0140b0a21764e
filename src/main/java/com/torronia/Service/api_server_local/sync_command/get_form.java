/*
 * Serves a form description that is stored as a JSON file whose name is built from a table name
 * and a table type. Each value is read from the parsed parameters first. The request body is used
 * only when the table name is still empty. For any table other than driver, the file content is
 * returned as is. For driver, the file's children array is wrapped into a one-element JSON array
 * together with a sync command record, chosen from the sync type, login and session values.
 */
package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_file;
import com.torronia.mymodelsqlite.mymodel_json;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class get_form {

    public static String TAG = "get_form";

    /**
     * When tbl_name is missing from parm_body_obj, tbl_name and tbl_type are both taken from the
     * body. Login, session and sync type are taken from the body only where the parameters left
     * them empty.
     */
    public static NanoHTTPD.Response get_form(NanoHTTPD.IHTTPSession session, Context mContextR, String json_body, JSONObject parm_body_obj) {

        Log.d(TAG, "DEBUT API get_form.php");
        Log.d(TAG, "paramsObj : " + parm_body_obj);
        Log.d(TAG, "postBody : " + json_body);

        // These start empty so that the later equals checks still work when parm_body_obj is null.
        String get_id_session ="" ;
        String get_db_name_import ="" ;
        String get_db_type_import ="" ;
        String get_sync_type = "";
        String get_id_login = "";

        if (parm_body_obj != null) {

            Log.w(TAG, "paramsObj SG est ok ! "+parm_body_obj);

            get_id_session = mymodel_json.StrIsInObj(parm_body_obj,"_id_session");
            Log.w(TAG, "get_id_session : "+get_id_session);

            get_db_name_import = mymodel_json.StrIsInObj(parm_body_obj,"tbl_name");
            Log.w(TAG, "get_db_name_import trouve dans get tbl_name : "+get_db_name_import);


            get_db_type_import = mymodel_json.StrIsInObj(parm_body_obj,"tbl_type");

            get_sync_type = mymodel_json.StrIsInObj(parm_body_obj,"sync_type");
            Log.w(TAG, "get_sync_type : "+get_sync_type);

            get_id_login = mymodel_json.StrIsInObj(parm_body_obj,"_id_login");
            Log.w(TAG, "get_id_login : "+get_id_login);

        }


        // The body is parsed on every call, but its result is read only in the fallback branch
        // below.
        JSONObject post_json_obj = mymodel_json.body_to_json(json_body);

        if (get_db_name_import.equals("")){
            // si vide on compléte
            Log.v(TAG, "get_db_name_import est vide donc utilise postbody : "+post_json_obj);
            get_db_name_import = mymodel_json.StrIsInObj(post_json_obj,"tbl_name");
            // This overwrites any tbl_type found in the parameters. A type from the parameters is
            // therefore kept only when the name also came from the parameters.
            get_db_type_import = mymodel_json.StrIsInObj(post_json_obj,"tbl_type");
            if (get_id_login.equals("")){
                get_id_login = mymodel_json.StrIsInObj(post_json_obj,"_id_login");
            }
            if (get_id_session.equals("")){
                get_id_session = mymodel_json.StrIsInObj(post_json_obj,"_id_session");
            }
            if (get_sync_type.equals("")){
                get_sync_type = mymodel_json.StrIsInObj(post_json_obj,"sync_type");
            }
        }
        Log.v(TAG, "body_to_json : "+post_json_obj);
        Log.v(TAG, "get_id_login : "+get_id_login);
        Log.v(TAG, "get_sync_type : "+get_sync_type);
        Log.v(TAG, "tbl_name trouvé : '"+get_db_name_import + "' , tbl_type : '"+get_db_type_import +"', get_sync_type : "+get_sync_type);


        // Example: tbl_name driver with tbl_type form gives driver_form.json.
        String filename = get_db_name_import+"_"+get_db_type_import+".json";

        Log.v(TAG, "filename : "+filename);

        // For driver, the response combines the form's children with the command entry found for
        // the computed sync_command.
        if (get_db_name_import.equals("driver"))
        {
            // nom de la commande à charger, calculé à partir du type de synchro et des identifiants
            String sync_command = "";

            // These checks run one after another, and a later match overwrites sync_command. A
            // sync_type that none of them recognises leaves sync_command empty. Example: empty
            // sync_type, _id_login 5 and no session give init_login.
            if (get_sync_type.equals("")){
                Log.v(TAG, "get_sync_type est vide");
                if (!get_id_login.equals("")){
                    Log.v(TAG, "get_id_login est renseigné");
                    if (!get_id_session.equals("")){
                        Log.v(TAG, "get_id_login  & get_id_session sont renseignés");
                        sync_command = "init_login_session";
                    }
                    else
                    {
                        Log.v(TAG, "get_id_login est renseigné mais pas get_id_session");
                        sync_command = "init_login";
                    }
                }
                else
                {
                    Log.v(TAG, "get_id_login est pas renseigné");
                    sync_command = "init";
                }
            }

            if (get_sync_type.equals("sync_in_chassis_reserve")){
                sync_command = "init_login_session";
            }

            // out with no login only logs an error, and sync_command stays empty.
            if (get_sync_type.equals("out")){
                Log.v(TAG, "enclenche sync type out");
                if (!get_id_login.equals("")){
                    Log.v(TAG, "avec login");
                    sync_command = "out_login";
                }
                else
                {
                    Log.e(TAG, "attention pas login");
                }

            }

            // dl_in is chosen only when no login was sent. With a login, sync_command stays empty.
            if (get_sync_type.equals("dl_in") && get_id_login.equals("")){
                sync_command = "dl_in";
            }

            Log.v(TAG, "get_sync_type calculé est : "+sync_command);

            // The form file is parsed as an array and its children array is pulled out. Then
            // sync_command_data.json is searched for entries whose name equals the computed
            // command.
            String json_pref = mymodel_file.LoadFile(mContextR, filename);
            JSONArray arrayJSON =  mymodel_json.StrToArray(json_pref);
            JSONArray array_form = mymodel_json.ArrayIsInArray(arrayJSON, "children");
            JSONArray data_command = mymodel_json.get_tbl_liste_json_full(mContextR, "sync_command_data.json", "name", sync_command, "", "");
            Log.v(TAG,"data_command : "+data_command);

            // Response shape: an array holding one object, with "command" set to the matched
            // entries and "children" set to the form's children.
            JSONArray yok = new JSONArray();
            JSONObject obb = new JSONObject();

            // A failed put is only printed, so the response may lack that key instead of the
            // request failing.
            try {
                obb.put("command",data_command);
                obb.put("children",array_form);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                yok.put(obb );
            } catch (Exception e) {
                e.printStackTrace();
            }

            String answer = mymodel_json.ArrayToStr(yok);

            Log.v(TAG, "answer  special DRIVER trouvé : "+answer);
            NanoHTTPD.Response retour = NanoHTTPD.newFixedLengthResponse(answer);
            retour.setMimeType("application/json; charset=UTF-8");
            return retour;
        }
        else
        {
            // demande fichier
            String answer = mymodel_file.LoadFile(mContextR, filename);

            Log.v(TAG, "answer trouvé : "+answer);
            NanoHTTPD.Response retour = NanoHTTPD.newFixedLengthResponse(answer);
            retour.setMimeType("application/json; charset=UTF-8");
            return retour;

        }

    }
}
