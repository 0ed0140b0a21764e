/*
 * Empties one local SQLite table named in a form-encoded POST body and returns an empty JSON or
 * JSONP reply. The body is split into key=value pairs by hand. Of these pairs, only the table name
 * and the JSONP callback affect the result; the other recognised keys are logged, and _id_session
 * is stored.
 */
package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

public class drop {
    public static String TAG = "sync_get";
    public static NanoHTTPD.Response drop(NanoHTTPD.IHTTPSession session, Context context, String post_data, JSONObject param_for_nano){
        Log.d(TAG,"DEBUT API sync_get.php");
        Log.d(TAG,"paramsObj : "+param_for_nano);
        Log.d(TAG,"postBody : "+post_data);
        session.getParms();
        String url_callback_jsonp = "";
        String db_name_import = "";
        String req_drop = "";
        String id_session = "";
        String my_string_answer = "";
        // A null body is treated as an empty one, so parsing is skipped and the table name stays
        // at its initial value.
        if(post_data == null){post_data = "";}
        if(!post_data.equals("")){
            Log.d(TAG,"recherche valeur dans url => "+post_data);
            // Pairs are not URL-decoded, so an encoded name such as "a%20b" reaches the SQL as
            // written.
            String[] separated_and = post_data.split("&");
            int length_separated_and = separated_and.length;
            Log.d(TAG,"separated_and => "+length_separated_and);
            for (int i = 0; i < length_separated_and ; i++) {
                String my_string_queue = separated_and[i];
                Log.d(TAG,"separated_and  "+i+" => "+my_string_queue);
                // Only the text between the first and second "=" becomes the value: "tbl_name=a=b"
                // yields "a", and "tbl_name" with no "=" yields an empty value.
                String[] separated_equal = my_string_queue.split("=");
                int length_separated_equal = separated_equal.length;
                Log.d(TAG,"length_separated_equal => "+length_separated_equal);
                String key = separated_equal[0];
                String value = "";
                if(length_separated_equal > 1){ value = separated_equal[1];}
                Log.v(TAG,"key => "+key);
                Log.v(TAG,"value => "+value);
                if(key.equals("key_select")){
                    Log.v(TAG,"trouve clé id_session : "+id_session);
                }
                if(key.equals("_id_session")){
                    id_session = value;
                    Log.v(TAG,"trouve clé _id_session : "+value);
                }
                if(key.equals("where_value")){
                    Log.v(TAG,"trouve clé where_value : "+value);
                }
                if(key.equals("where_key")){
                    Log.v(TAG,"trouve clé where_key : "+value);
                }
                // tbl_name, db_name_import and db_name all set the same variable, so whichever
                // appears last in the body wins.
                if(key.equals("tbl_name")){
                    db_name_import = value;
                    Log.v(TAG,"key est tbl_name avec value : "+value);
                }
                if(key.equals("callback")){
                    url_callback_jsonp = value;
                    Log.v(TAG,"key est callback avec value : "+value);
                }
                if(key.equals("db_name_import")){
                    db_name_import = value;
                    Log.w(TAG,"key est table_name avec value : "+value);
                }
                if(key.equals("db_name")){
                    db_name_import = value;
                    Log.w(TAG,"key est table_name (db_name) avec value : "+value);
                }
                if(key.equals("db_type")){
                    Log.w(TAG,"key est db_type avec value : "+value);
                }
                if(key.equals("tbl_type")){
                    Log.w(TAG,"key est db_type avec value : "+value);
                }


            }
        }

        Log.w("Httpd", "get_db_name_import trouvé : "+db_name_import+" (mysql)");
        // the table name comes from the request, so it is quoted as an SQL identifier
        req_drop += "DELETE FROM \""+db_name_import.replace("\"", "\"\"")+"\"";
        // DELETE removes every row but keeps the table definition.
        mymodel_sqlite.sqlite_exec_raw(context,req_drop);
        Log.v(TAG,"req_drop : "+req_drop);
        Log.v(TAG,"sync_get answer string : "+my_string_answer);

        // apply json callback
        if (!url_callback_jsonp.equals("")) {
            Log.v(TAG,"retour pour jsonp");
            my_string_answer = url_callback_jsonp + "(" + my_string_answer + ")";
        }
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(my_string_answer);
        response.setMimeType("application/json; charset=UTF-8");
        return response;

    }
}
