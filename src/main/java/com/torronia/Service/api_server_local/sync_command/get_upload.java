/*
 * Receives word from another device that a file is ready to fetch. It reads the file metadata and
 * the sender's host from the request parameters and builds a download URL on that device's local
 * server. The target path is a directory derived from the table name and session. If the file
 * already exists, it answers at once. Otherwise the download starts asynchronously and the date
 * and id_file reply is sent before it finishes. Once the download completes, the row from
 * json_file is marked sended and inserted into the table's _file table, replacing any row with the
 * same id.
 */
package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_file;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_network;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class get_upload {
    private static String TAG = "sync_put";

    /**
     * json_body and parm_body_obj are not read. Every value comes from session.getParms().
     */
    public static NanoHTTPD.Response get_upload(NanoHTTPD.IHTTPSession session, Context mContextR, String json_body, JSONObject parm_body_obj) {

        Log.d(TAG,"recois fichier image d'un autre tél");

        Map<String, String> files = new HashMap<>();
        String contentLengthString = session.getHeaders().get("content-length");
        // A missing content-length header gives zero. A non-numeric one makes parseInt throw
        // NumberFormatException.
        Integer contentLength = contentLengthString == null ? 0 : Integer.parseInt(contentLengthString);
        Log.d(TAG,"contentLength: "+contentLength);
        byte[] buffer = new byte[contentLength];

        NanoHTTPD.Method method = session.getMethod();

        System.out.println(method + " " + session.getParms());

        // The query or form parameters are converted to a JSON object, and each field below is
        // looked up by key in it.
        JSONObject question_json_body_obj = mymodel_network.get_parm_nano(session.getParms());
        Log.v(TAG, "ParmBodyObj x1 : "+ question_json_body_obj);

        final String json_file_post = mymodel_json.StrIsInObj(question_json_body_obj,"json_file");
        Log.v(TAG, "json_file_post : "+ json_file_post);

        final String id_session_file_post = mymodel_json.StrIsInObj(question_json_body_obj,"id_session");
        Log.v(TAG, "id_session_file_post : "+ id_session_file_post);

        final String article_id_file_post = mymodel_json.StrIsInObj(question_json_body_obj,"id_ele");
        Log.v(TAG, "article_id_file_post : "+ article_id_file_post);

        final String id_file_post = mymodel_json.StrIsInObj(question_json_body_obj,"id_file");
        Log.v(TAG, "id_file_post : "+ id_file_post);

        final String ext_file_post = mymodel_json.StrIsInObj(question_json_body_obj,"ext_file");
        Log.v(TAG, "ext_file_post : "+ ext_file_post);

        final String created_on_file_post = mymodel_json.StrIsInObj(question_json_body_obj,"created_on_file");
        Log.v(TAG, "created_on_file_post : "+ created_on_file_post);

        final String updated_on_file_post = mymodel_json.StrIsInObj(question_json_body_obj,"created_on_file");
        Log.v(TAG, "updated_on_file_post : "+ updated_on_file_post);

        final String table_name_file_post = mymodel_json.StrIsInObj(question_json_body_obj,"db_name");
        Log.v(TAG, "table_name_file_post : "+ table_name_file_post);

        final String register_id_file_post = mymodel_json.StrIsInObj(question_json_body_obj,"id_user");
        Log.v(TAG, "register_id_file_post : "+ register_id_file_post);

        final String table_type_file_post = mymodel_json.StrIsInObj(question_json_body_obj,"db_mode");
        Log.v(TAG, "table_type_file_post : "+ table_type_file_post);

        final String url_client = mymodel_json.StrIsInObj(question_json_body_obj,"url_client");
        Log.v(TAG, "url_client : "+ url_client);

        // The URL uses plain HTTP to url_client on MainApp.port_routeur. Example: db photos,
        // id_ele 42 and ext jpg give
        // .../download_file.php?db=photos&db_type=...&id_ele=42&ext=jpg.
        final String protocol = "http";

        // le fichier est récupéré sur le serveur local de l'autre appareil
        String url_download = protocol + "://" + url_client + ":" + MainApp.port_routeur + "/api/sql/file/download_file.php?db="+table_name_file_post+"&db_type="+table_type_file_post+"&id_ele="+id_file_post+"&ext="+ext_file_post;
        Log.v(TAG, "url_download : "+url_download);

        // These four values become part of the local file path. The request is therefore rejected
        // with 400 before any path is built if sync_download.has_path_segment flags any of them.
        if (sync_download.has_path_segment(id_file_post) || sync_download.has_path_segment(ext_file_post) || sync_download.has_path_segment(table_name_file_post) || sync_download.has_path_segment(id_session_file_post)) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, "bad request");
        }

        // Example: id_file 42 with ext_file jpg gives 42.jpg inside the directory returned by
        // mkdirspec(table, session).
        String filename_jpeg2 = id_file_post + "." + ext_file_post;
        Log.v(TAG, "filename_jpeg2 : "+ filename_jpeg2);

        final String filename_jpeg_path2 = mymodel_file.mkdirspec(table_name_file_post, id_session_file_post).getPath() + File.separator + filename_jpeg2;
        Log.v(TAG, "filename_jpeg_path2 : "+ filename_jpeg_path2);

        File check_file_exist2 = new File(filename_jpeg_path2);
        // An existing file counts as already received. Nothing is downloaded and nothing is
        // written to the database; the reply has the same shape as the normal one.
        if (check_file_exist2.exists()) {
            // fichier existe deja
            Log.v(TAG, "fichier existe deja donc pas besoin de telecharger");

            JSONObject my_return_json = new JSONObject();
            mymodel_json.PutStrInObj(my_return_json,"date",mymodel_date.gen_date());
            mymodel_json.PutStrInObj(my_return_json,"id_file",id_file_post);
            Log.v(TAG, "my_return : "+ my_return_json);

            NanoHTTPD.Response retour = NanoHTTPD.newFixedLengthResponse(my_return_json.toString());
            return retour;
        }

        // Ion downloads in the background and writes straight to the target path. This method does
        // not wait, so the HTTP caller learns nothing about whether the download succeeded.
        Ion.with(mContextR)
                .load(url_download)
                .write(new File(filename_jpeg_path2))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // On failure the partial file is deleted, so that a later retry is not cut
                        // short by the exists check above.
                        if (e != null) {
                            Log.v(TAG, "Exception : "+e.toString());
                            new File(filename_jpeg_path2).delete();
                            return;
                        }
                        // download done...
                        Log.v(TAG, "onCompleted OK "+filename_jpeg_path2);

                        File checkFile = new File(filename_jpeg_path2);

                        String tbl_file = table_name_file_post + "_file";

                        // The sender's row arrives as a JSON string in json_file and is marked
                        // sended=1 before it is inserted.
                        JSONObject InsertMe_obj = mymodel_json.StrToObject(json_file_post);
                        mymodel_json.PutStrInObj(InsertMe_obj, "sended", "1");

                        if (checkFile.exists()) {
                            Log.d(TAG, "filename_jpeg_path existe "+filename_jpeg_path2);

                            // The lookup is by id equal to id_file, so the database row and the
                            // file on disk share one identifier.
                            JSONObject TestFile_obj = mymodel_sqlite.get_tbl_sqlite(mContextR,tbl_file,"id",id_file_post,"","");
                            Log.d(TAG,"testFile : "+TestFile_obj);

                            // Deleting first and then inserting keeps at most one row per id in
                            // the _file table.
                            if (TestFile_obj != null){
                                // fichier existe deja
                                Log.d(TAG,"fichier existe deja donc efface");

                                mymodel_sqlite.delete_sqlite(mContextR, tbl_file,id_file_post);// efface si déja , c'est 1 seul insert que je veux
                            }
                            else
                            {
                                Log.d(TAG,"fichier existe pas deja donc efface");
                            }
                            Log.d(TAG,"InsertMe : "+InsertMe_obj);

                            JSONObject insert_return = mymodel_sqlite.insert_into_sqlite(mContextR,tbl_file,InsertMe_obj);
                            Log.d(TAG,"insert_return : "+insert_return);

                        }
                        else
                        {
                            Log.e(TAG, "filename_jpeg_path existe PAS "+filename_jpeg_path2);
                        }

                        if (e != null) {
                            Log.v(TAG, "Exception : "+e.toString());
                        }
                    }
                });

        // This is returned right after the download is scheduled, in the same date and id_file
        // shape as the already-exists reply.
        JSONObject my_return_json = new JSONObject();
        mymodel_json.PutStrInObj(my_return_json,"date",mymodel_date.gen_date());
        mymodel_json.PutStrInObj(my_return_json,"id_file",id_file_post);

        NanoHTTPD.Response retour = NanoHTTPD.newFixedLengthResponse(my_return_json.toString());
        return retour;
    }
}
