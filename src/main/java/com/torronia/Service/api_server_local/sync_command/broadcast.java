/*
 * Handles a broadcast command. The payload is taken from whichever of the POST body and the
 * request parameters holds more keys. Its "function_name" id is looked up in the function_android
 * table, and the function's name and for_broadcast flag are written into the payload. The
 * command's table list is then read from the sync_command_data table using the payload's "id".
 * That list is joined into a "select_table" string, and the enriched payload is handed to
 * mymodel_push_receive.receive_push. The HTTP reply is always an empty body.
 */
package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_http;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_push_receive;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

public class broadcast {
    public static String TAG = "sync_command";
    public static NanoHTTPD.Response broadcast(NanoHTTPD.IHTTPSession session, Context context, JSONObject post_data_obj, JSONObject param_for_nano) {
        Log.d(TAG,"DEBUT API broadcast.php");
        JSONObject payloadObj = new JSONObject();
        JSONObject payloadObj2 = new JSONObject();
        String id_function = "";
        Log.d(TAG,"postBodyObj => "+post_data_obj);
        Log.d(TAG,"paramsObj => "+param_for_nano);
        int count_key_param = 0;
        if(param_for_nano != null){
            count_key_param = mymodel_json.count_key(param_for_nano);
            Log.d(TAG,"count_key_param : "+count_key_param);
        }
        int count_key_post = 0;
        if(post_data_obj != null){
            count_key_post = mymodel_json.count_key(post_data_obj);
            Log.d(TAG,"count_key_post : "+count_key_post);
        }
        Log.d(TAG,"x2 count_key_post : "+count_key_post);
        Log.d(TAG,"x2 count_key_param : "+count_key_param);
        // A tie, including both counts being 0, selects the request parameters.
        if (count_key_post > count_key_param) {
            Log.d(TAG,"x2 payload est issu de postBodyObj");
            payloadObj2 = post_data_obj;
        }else{
            Log.d(TAG,"x2 payload est issu de paramsObj");
            payloadObj2 = param_for_nano;
        }
        Log.d(TAG,"payload => "+payloadObj2);
        String my_string_payload = mymodel_http.unescape_post(""+payloadObj2);
        Log.d(TAG,"payloadStr => "+my_string_payload);
        payloadObj = mymodel_json.StrToObject(my_string_payload);
        Log.d(TAG,"payloadObj2 => "+payloadObj);
        // The "id" field selects the sync_command_data row, while "function_name" holds the id of
        // a function_android row.
        id_function = mymodel_json.StrIsInObj(payloadObj2, "id");
        String fonction_id = mymodel_json.StrIsInObj(payloadObj2, "function_name");
        Log.d(TAG,"id_function => "+fonction_id);
        JSONObject DataFunction = mymodel_sqlite.get_tbl_sqlite(context,"function_android","id",fonction_id,"","");
        Log.d(TAG,"DataFunction => "+DataFunction);
        String name_function = mymodel_json.StrIsInObj(DataFunction, "name");
        String for_broadcast = mymodel_json.StrIsInObj(DataFunction, "for_broadcast");
        // The function id in "function_name" is replaced by the looked-up name, so receive_push
        // sees the name and not the id.
        mymodel_json.PutStrInObj(payloadObj2,"function_name",name_function);
        mymodel_json.PutStrInObj(payloadObj2,"for_broadcast",for_broadcast);
        JSONObject my_sync_command_data = mymodel_json.get_tbl_json(context,"sync_command_data","id",id_function,"","");
        Log.d(TAG,"btn_lol => "+my_sync_command_data);
        JSONArray my_string_table_list = mymodel_json.ArrayIsInObj(my_sync_command_data, "table_list");
        Log.d(TAG,"Arr_table_list => "+my_string_table_list);
        int count_table = mymodel_json.LengthJSonArray(my_string_table_list);
        Log.d(TAG,"count_table => "+count_table);
        String my_string_select_table = "";
        // Each table name is followed by a semicolon; ["ACTION","SESSION"] gives
        // "ACTION;SESSION;". A name whose lookup throws is appended as an empty string, leaving
        // just ";".
        if(count_table > 0){
            for (int i = 0; i < count_table; i++) {
                String my_string_table_name = "";
                try {
                    my_string_table_name = mymodel_json.StrIsInArrayIndex(my_string_table_list,i);
                    Log.d(TAG,"Ajoute table_name => "+my_string_table_name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                my_string_select_table = my_string_select_table+my_string_table_name+";";
            }
        }
        Log.d(TAG,"Liste select_table => "+my_string_select_table);

        Log.d(TAG,"payload devient => "+payloadObj2);
        Log.d(TAG,"paramsObj est => "+param_for_nano);
        mymodel_json.PutStrInObj(payloadObj2,"select_table",my_string_select_table);
        // The payload passed on is the key-counted object itself, not the unescaped copy parsed
        // into payloadObj above.
        mymodel_push_receive.receive_push(context, payloadObj2);
        return NanoHTTPD.newFixedLengthResponse("");
    }
}
