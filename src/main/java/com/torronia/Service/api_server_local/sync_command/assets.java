/*
 * Serves a file under the local "assets_android" folder for a "/assets/..." request path. The path
 * is first checked to stay inside that folder by comparing canonical paths. Next, the missing
 * subfolders are created and, when the device is connected, a fresh copy is downloaded from the
 * sync server. jpg and png files are returned as images. Any other file is read as text and has
 * its location and date placeholders filled in.
 */
package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_file;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_http;
import com.torronia.mymodelsqlite.mymodel_network;
import com.torronia.mymodelsqlite.mymodel_pref;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;

public class assets {
    public static String TAG = "server_info";
    public static NanoHTTPD.Response assets(NanoHTTPD.IHTTPSession session, Context context, String script_name) {
        Log.d(TAG,"DEBUT API REQUEST");
        // Example: script_name "/assets/css/app.css" gives path_clean "css/app.css", a remote URL
        // ending in "/assets_android/css/app.css", separated ["css","app.css"] and length_sep 2.
        String my_string_remote_file = MainApp.sync_url_data+"/dynamic_front/"+MainApp.id_app+"/assets_android"+"/"+script_name.replace("/assets/","");
        String path_clean = script_name.replace("/assets/","");
        String[] separated = path_clean.split("/");
        String filename = "";
        String extension = "";
        Log.d(TAG,"separated => "+separated);
        int length_sep = separated.length;
        Log.d(TAG,"length_sep => "+length_sep);
        File new_dir = mymodel_file.mkdirspec("assets_android","");
        // Rejects paths such as "../x" that resolve outside the folder, with an empty 404, before
        // any folder is created or file written.
        if(!isInsideFolder(new_dir, path_clean)){
            Log.d(TAG,"path_clean hors du dossier assets_android => "+path_clean);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "");
        }

        String my_string_parent = "assets_android";
        // Creates each parent folder except the last segment, which is the file name; for
        // "css/app.css" only "assets_android/css" is made.
        for (int i = 0; i < length_sep-1; i++) {
            String my_string_folder = separated[i];
            Log.d(TAG,"crée dossier => "+my_string_folder);
            my_string_parent = my_string_parent+"/"+my_string_folder;
            mymodel_file.mkdirspec(my_string_parent,"");
        }

        String my_string_local_file = new_dir.getPath()+ File.separator+path_clean;
        // With no connection the download is skipped, and whatever copy is already stored locally
        // is served.
        if(mymodel_hardware.isConnected(context)){
            mymodel_http.get_file(context, my_string_remote_file, my_string_local_file);
        }
        Log.d(TAG,"path_clean => "+path_clean);
        if(length_sep > 0){
            try {
                filename = separated[length_sep - 1];
                // The extension is the text after the last dot and stays empty when the name has
                // no dot; for "app.min.js" it is "js".
                String[] separated_queue = filename.split("\\.");
                try {
                    if (separated_queue.length > 1) {
                        extension = separated_queue[separated_queue.length - 1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG,"filename => "+filename);
        Log.d(TAG,"extension => "+extension);

        // Extensions are matched case-sensitively, so "JPG" falls through to the text branch.
        if(extension.equals("jpg")){
            return mymodel_network.return_nano_img(path_clean);
        }else if(extension.equals("png")){
            return mymodel_network.return_nano_img(path_clean);
        }else{
            String answer = mymodel_file.ReadFileAsset(path_clean, context);
            String my_string_lat = mymodel_pref.get_my_value_string_preference(context, "mylat");
            String my_string_lng = mymodel_pref.get_my_value_string_preference(context, "mylng");
            mymodel_pref.get_my_value_string_preference(context, "mynorth");
            // The placeholders "{{mylat}}", "{{mylng}}" and "{{mydate}}" are replaced in every
            // occurrence with the stored latitude, longitude and a freshly generated date.
            answer = answer.replace("{{mylat}}", my_string_lat);
            answer = answer.replace("{{mylng}}", my_string_lng);
            answer = answer.replace("{{mydate}}", mymodel_date.gen_date());
            return NanoHTTPD.newFixedLengthResponse(answer);
        }
    }

    /**
     * Resolves ".." and links through getCanonicalPath. Requiring the base path plus a separator
     * stops a sibling such as "assets_android2" from matching on the prefix. An IOException counts
     * as outside.
     */
    private static boolean isInsideFolder(File base, String relative) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, relative).getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
