/*
 * Builds an HTML listing of the rows of a named table and their attached files. The table name and
 * type are read from the JSON-converted POST body. For each parent row, the rows of "<table>_file"
 * whose article_id matches are loaded and passed to mymodel_image.LoadmFile. Each file is listed
 * with a download link and a 64-pixel preview pointing at the download_file.php endpoint.
 */
package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

public class get_file {
    public static String TAG = "get_file";
    public static NanoHTTPD.Response get_file(NanoHTTPD.IHTTPSession session, Context context, String postBody, JSONObject post_data_obj) {
        Log.d(TAG,"DEBUT API get_file.php");
        Log.d(TAG,"paramsObj : "+post_data_obj);
        Log.d(TAG,"postBody : "+postBody);
        // The second argument is only logged; every value used comes from the raw body.
        JSONObject object_request = mymodel_json.body_to_json(postBody);
        String get_db_name = mymodel_json.StrIsInObj(object_request, "tbl_name");
        String get_db_type = mymodel_json.StrIsInObj(object_request, "tbl_type");
        Log.d(TAG,"get_db_name : "+get_db_name);
        Log.d(TAG,"get_db_type : "+get_db_type);
        // The table name is passed through quote_identifier before reaching the query, and the
        // file table name is built from it the same way below.
        JSONArray array_data_ret = mymodel_sqlite.get_tbl_liste_sqlite_json(context, mymodel_sqlite.quote_identifier(get_db_name), "","","","","");
        int length = mymodel_json.LengthJSonArray(array_data_ret);
        String j_string_html = "";
        for (int j = 0; j < length; j++) {
            JSONObject objectAt = mymodel_json.ObjIsInArrayIndex(array_data_ret, j);
            String mId = mymodel_json.StrIsInObj(objectAt, "id");
            j_string_html += "<li>parent "+mId+"</li>";
            j_string_html += "<ul>";
            // Child rows are matched on article_id equal to the parent's id, one query per parent
            // row.
            JSONArray array_childfile = mymodel_sqlite.get_tbl_liste_sqlite_json(context, mymodel_sqlite.quote_identifier(get_db_name+"_file"), "article_id", mId, "","","");
            Log.d(TAG,"get_db_type : "+get_db_type);
            String request_param = "";
            int length2 = mymodel_json.LengthJSonArray(array_childfile);
            for (int k = 0; k < length2; k++) {
                JSONObject ObjFile2 = mymodel_json.ObjIsInArrayIndex(array_childfile, k);
                Log.d(TAG,"ObjFile2 : "+ObjFile2);
                String mId2 = mymodel_json.StrIsInObj(ObjFile2, "id");
                String ext2 = mymodel_json.StrIsInObj(ObjFile2, "ext");
                String name2 = mymodel_json.StrIsInObj(ObjFile2, "name");
                Log.d(TAG,"mId2 : "+mId2);
                // Called for each file before its link is written; its effect is defined in
                // mymodel_image.
                mymodel_image.LoadmFile(get_db_name,ObjFile2);
                // Example: table "news", type "t", file id 7 with ext "jpg" gives
                // "/api/sql/file/download_file.php?db=news&db_type=t&id_ele=7&ext=jpg".
                request_param = "/api/sql/file/download_file.php?db="+get_db_name+"&db_type="+get_db_type+"&id_ele="+mId2+"&ext="+ext2;
                j_string_html += "<li><a href=\""+request_param+"\">"+mId2+" : "+name2+"</a><img width=\"64\" src=\""+request_param+"\"><br>"+request_param+"</li>";
            }
            j_string_html += "</ul>";
        }
        // The body is bare list fragments; each parent row becomes a li followed by a nested ul of
        // its files, with no enclosing list or page markup.
        NanoHTTPD.Response response_build = NanoHTTPD.newFixedLengthResponse(j_string_html);
        return response_build;
    }
}
