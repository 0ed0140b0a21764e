package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class sync_download {

    public static String TAG = "sync_download";

    /**
     * Routes /api/sql/file/download_file.php (db, id_ele = id of the <db>_file row, ext) and
     * /api/sql/file/image_by_id.php (db, id_image = id of the <db>_file row, or id_ele = article_id):
     * sends the stored file of the app (OTHER_ROOT/<db>/ or SESSION_ROOT/<_id_session>/<db>/), as
     * get_upload fetches it from another device.
     */
    public static NanoHTTPD.Response sync_download(NanoHTTPD.IHTTPSession session, Context mContextR, JSONObject params_url, JSONObject params_post) {

        Log.d(TAG, "DEBUT API download_file.php, uri : " + session.getUri());
        Log.d(TAG, "params_url : " + params_url);
        Log.d(TAG, "params_post : " + params_post);

        String db_name = mymodel_json.StrIsInObj(params_url, "db");
        if (db_name.equals("")) {
            db_name = mymodel_json.StrIsInObj(params_url, "db_name");
        }
        String id_ele = mymodel_json.StrIsInObj(params_url, "id_ele");
        String id_image = mymodel_json.StrIsInObj(params_url, "id_image");
        String ext = mymodel_json.StrIsInObj(params_url, "ext");
        Log.v(TAG, "db : " + db_name + " id_ele : " + id_ele + " id_image : " + id_image + " ext : " + ext);
        if (has_path_segment(db_name) || has_path_segment(ext)) {
            Log.e(TAG, "parametre invalide : db : " + db_name + " ext : " + ext);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, "");
        }

        File mFile = null;
        if (session.getUri().endsWith("image_by_id.php") && id_image.equals("")) {
            // image_by_id avec id_ele : id_ele est l'article_id du picto
            mFile = mymodel_image.LoadGuiPictoTable(mContextR, id_ele, db_name);
        } else {
            String id_file = id_image.equals("") ? id_ele : id_image;
            // la ligne <db>_file donne l'extension et la session du fichier
            JSONObject file_data = mymodel_sqlite.get_tbl_sqlite(mContextR, db_name + "_file", "id", id_file, "", "");
            if (file_data == null) {
                file_data = new JSONObject();
                mymodel_json.PutStrInObj(file_data, "id", id_file);
            }
            if (mymodel_json.StrIsInObj(file_data, "ext").equals("")) {
                mymodel_json.PutStrInObj(file_data, "ext", ext);
            }
            mFile = mymodel_image.LoadmFile(db_name, file_data);
        }

        if (mFile == null || !mFile.exists()) {
            Log.e(TAG, "fichier introuvable : " + mFile);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "");
        }

        Log.v(TAG, "envoi du fichier : " + mFile.getPath());
        try {
            String mime = NanoHTTPD.getMimeTypeForFile(mFile.getName());
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, new FileInputStream(mFile), mFile.length());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "");
        }
    }

    static boolean has_path_segment(String value) {
        return value.contains("/") || value.contains("\\") || value.contains("..");
    }
}
