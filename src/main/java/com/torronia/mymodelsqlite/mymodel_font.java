/*
 * Loads a Typeface by font id and keeps it in a process-wide cache keyed by that id. The font's
 * file record comes from the table named MainApp.table_font plus "_file", found by article_id. The
 * record's id and ext give the file name inside the directory that mymodel_file.PATHdirspec
 * returns for MainApp.table_font.
 */
package com.torronia.mymodelsqlite;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.torronia.app.MainApp;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONObject;

public class mymodel_font {
    static final String TAG = "mm_font";
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface load_font(Context mn, String id_font) {

        // id_font must not be null, since equals is called on it. An empty id returns null without
        // touching the cache or the database.
        if (id_font.equals("")) {
            return null;
        }

        Typeface tf = fontCache.get(id_font);

        if (tf != null) {
            return tf;
        }

        File mediaStorageDir = mymodel_file.PATHdirspec(MainApp.table_font, "");

        String table_font_download = MainApp.table_font + "_file";

        JSONObject DataFont = mymodel_sqlite.get_tbl_sqlite(mn, table_font_download, "article_id", id_font, "", "");
        if (DataFont == null) {
            Log.e(TAG, "DataFont non trouvé :( , table_font_file : " + table_font_download + " , id_font : " + id_font);
            return null;
        }

        String id_fichier = mymodel_json.StrIsInObj(DataFont, "id");
        String ext_fichier = mymodel_json.StrIsInObj(DataFont, "ext");

        String name_png = id_fichier + "." + ext_fichier;

        String path_name = mediaStorageDir.getPath() + File.separator + name_png;

        // mkdir creates only the last directory level.
        if (!mediaStorageDir.exists()) {
            Log.e(TAG, "mediaStorageDir " + mediaStorageDir + " existe pas ");
            mediaStorageDir.mkdir();
        }

        File fichier_inexistant = new File(path_name);
        // A missing file is only logged. Loading is still tried below, and any exception there is
        // caught, which leaves tf null.
        if (!fichier_inexistant.exists()) {
            Log.v(TAG, "le fichier EXISTE PAS en local :( " + path_name);
        }

        File dir_spec = mymodel_file.PATHdirspec(MainApp.table_font, "");

        String name_file = id_fichier + "." + ext_fichier;
        String url_file = dir_spec + "/" + name_file;

        try {
            tf = Typeface.createFromFile(fichier_inexistant);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only successful loads are cached, so a failed id repeats the database lookup and the
        // load on every call.
        if (tf != null) {

            fontCache.put(id_font, tf);

        }

        return tf;
    }


}
