/*
 * Merges rows of one table between local and server copies by "id" and "updated_on", and builds
 * the reply for the server. sync_compare_date writes newer or missing server rows into the local
 * SQLite table, and collects local rows that are newer or absent on the server. It returns those
 * rows as an indented JSON string together with the ids the server should drop. IdExist is a
 * separate linear lookup of one id in a row array.
 */
package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class function_compare {
    public static String TAG = "function_compare";

    /**
     * Returns an object with data_count, remove_count, data (local rows to send) and data_remove
     * (ids whose server copy is older). A null local array still inserts every server row and
     * sends nothing back.
     */
    public static String sync_compare_date(Context context, String tbl_name, JSONArray array_local, JSONArray array_server){
        JSONArray array_return_diff_server = new JSONArray();
        JSONObject row_to_send = new JSONObject();

        JSONArray array_remove_ide = new JSONArray();
        JSONArray array_data_server = new JSONArray();
        JSONObject _compare_id_remote = new JSONObject();
        JSONObject _compare_id_local = new JSONObject();
        int length_data_array_local = 0;

        if(array_local != null){
            length_data_array_local = array_local.length();
            for(int i = 0; i < length_data_array_local; i++){
                JSONObject my_object = mymodel_json.ObjIsInArrayIndex(array_local, i);
                String get_id = mymodel_json.StrIsInObj(my_object, "id");

                try {
                    // Maps each local id to its array position; with duplicate ids the later
                    // position overwrites the earlier one, so only that row is compared.
                    _compare_id_local.put(get_id,i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        int length_data_array_existA = mymodel_json.LengthJSonArray(array_server);

        for(int i = 0; i < length_data_array_existA; i++){
            JSONObject my_object = mymodel_json.ObjIsInArrayIndex(array_server, i);
            String get_id = mymodel_json.StrIsInObj(my_object, "id");
            String server_updated_on = mymodel_json.StrIsInObj(my_object, "updated_on");
            try {
                _compare_id_remote.put(get_id,i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Times are compared as longs from mymodel_date.datetimetoint. Equal times leave both
            // sides untouched and add nothing to the reply.
            if(_compare_id_local.has(get_id)){
                int index_array_compared = mymodel_json.IntIsInObj(_compare_id_local, get_id);
                JSONObject compare_object =  mymodel_json.ObjIsInArrayIndex(array_local, index_array_compared);
                String local_updated_on = mymodel_json.StrIsInObj(compare_object, "updated_on");
                long old_date = mymodel_date.datetimetoint(local_updated_on);
                long server_date = mymodel_date.datetimetoint(server_updated_on);

                // Example: local id "5" updated 10:00 and server 09:00 puts "5" in data_remove and
                // the local row in data; the reverse updates local row 5 from the server row.
                if(server_date < old_date){
                    mymodel_json.PutStrInArray(array_remove_ide,get_id);
                    mymodel_json.PutObjInArray(array_data_server, compare_object);
                }
                if(server_date > old_date){
                    mymodel_sqlite.update_sqlite(context, tbl_name, my_object, "id",get_id);
                }


            }else{
                // A server row with no local id is inserted as-is, including its "id".
                mymodel_sqlite.insert_into_sqlite(context, tbl_name, my_object);
            }
        }
        // Local rows whose id never appeared in the server array are also sent, so they are
        // created on the server side.
        if(array_local != null){
            for(int j = 0; j < length_data_array_local; j++){
                JSONObject my_object_local = mymodel_json.ObjIsInArrayIndex(array_local, j);
                String get_id6 = mymodel_json.StrIsInObj(my_object_local, "id");
                if(!_compare_id_remote.has(get_id6)){
                    mymodel_json.PutObjInArray(array_data_server, my_object_local);
                }
            }
        }
        mymodel_json.PutIntKeyInArray(row_to_send,"data_count",mymodel_json.LengthJSonArray(array_data_server));
        mymodel_json.PutIntKeyInArray(row_to_send,"remove_count",mymodel_json.LengthJSonArray(array_remove_ide));
        mymodel_json.PutArrayInArray(row_to_send,"data",array_data_server);
        mymodel_json.PutArrayInArray(row_to_send,"data_remove",array_remove_ide);
        array_return_diff_server.put(row_to_send);
        String ToString = "";
        try {
            // Indented two spaces; on a JSONException the method returns an empty string.
            ToString = row_to_send.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ToString;
    }


    /**
     * Returns the first row whose "id" equals array_ide, or an empty JSONObject when none matches
     * or the array is empty.
     */
    public static JSONObject IdExist(String array_ide, JSONArray array_data_exist, String tbl_name){
        JSONObject object_ret = new JSONObject();
        int length_data_array_existA = mymodel_json.LengthJSonArray(array_data_exist);
        Log.e(TAG,"length_data_array_existA : "+length_data_array_existA);
        for(int i = 0; i < length_data_array_existA; i++){
            JSONObject my_object = mymodel_json.ObjIsInArrayIndex(array_data_exist, i);
            String get_id = mymodel_json.StrIsInObj(my_object, "id");
            Log.v(TAG,"compare : "+get_id+" et "+array_ide);
            if(get_id.equals(array_ide)){
                Log.e(TAG,"ok trouve : "+get_id+" et "+array_ide);
                object_ret = my_object;
                break;
            }
        }

        return object_ret;

    }

}
