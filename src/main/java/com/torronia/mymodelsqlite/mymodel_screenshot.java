package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;

import github.nisrulz.screenshott.ScreenShott;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Captures the activity's root view to a PNG file and records it in the SCREENSHOT and
 * SCREENSHOT_file tables.
 */
public class mymodel_screenshot {
        public static final String TAG = "MM_screenshot";


    public static void take_screenshot(Activity current_activity) {
        Log.d(TAG, "take_screenshot");
        // The first child of the content frame is the layout the activity set, so system bars are
        // not captured.
        ViewGroup view = (ViewGroup) ((ViewGroup) current_activity.findViewById(android.R.id.content)).getChildAt(0);


        ScreenShott screenShott = ScreenShott.getInstance();
        Bitmap bitmap = screenShott.takeScreenShotOfRootView(view);


        // Two separate UUIDs are used. article_id keys the SCREENSHOT row. name keys the file row
        // and forms the file name, and the file row links back through article_id.
        String article_id = mymodel_string.gen_uuid();
        String name = mymodel_string.gen_uuid();
        String filename = name + ".png";
        String name_png = name + ".png";

        String id_screenstory = mymodel_pref.get_my_value_string_preference(current_activity,"id_screenstory");

        Log.d(TAG, "id_screenstory : "+id_screenstory);

        JSONObject data = new JSONObject();
        try {
            data.put("id", article_id);
            data.put("title_fr", "home");
            data.put("_id_screenstory", id_screenstory);
            data.put("created_on", mymodel_date.gen_date());
            data.put("updated_on", mymodel_date.gen_date());
            data.put("deleted_on", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "insert_object screenstory : "+data);
        // Both rows are inserted before the image is written, and they remain even if the write
        // fails.
        mymodel_sqlite.insert_into_sqlite(current_activity, "SCREENSHOT",data);


            JSONObject data_file = new JSONObject();
            try {
                data_file.put("id", name);

                data_file.put("name", name);
                data_file.put("android", "1");
                data_file.put("ext", "png");
                data_file.put("sended", "0");

                data_file.put("article_id", article_id);

                data_file.put("pos", "");
                data_file.put("created_on",mymodel_date.gen_date());
                data_file.put("updated_on",mymodel_date.gen_date());
                data_file.put("deleted_on","");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        mymodel_sqlite.insert_into_sqlite(current_activity, "SCREENSHOT_file",data_file);


        File mediaStorageDir = mymodel_file.mkdirspec("SCREENSHOT", "");

        Log.d(TAG, "mediaStorageDir.getPath() "+mediaStorageDir.getPath());
        File FileAAnalyser;
        FileAAnalyser = new File(mediaStorageDir.getPath() + File.separator + filename);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value of 90 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes);


        byte[] bb = bytes.toByteArray();

        try {
            String file = FileAAnalyser.getAbsolutePath();
            Log.i(TAG, "écriture du fichier OK x2 :) " + file);
            OutputStream fOut = new FileOutputStream(FileAAnalyser);
            try {
                fOut.write(bb);
            } finally {
                fOut.close();
            }
            // The file is checked after closing. If it is missing, the user is told through a
            // toast.
            if (FileAAnalyser.exists()){
                Log.i(TAG, "APRES ENREGISTREMENT PHOTO le fichier existe OK :) " + FileAAnalyser.getAbsolutePath());

                Log.i(TAG, "PROCEDE A JOUT FICHIER dans table SCREENSHOT " + file);

            }else{
                Log.i(TAG, "APRES ENREGISTREMENT PHOTO le fichier existe pas :( "+FileAAnalyser.getAbsolutePath());
                mymodel_toast.toastStd(current_activity,"APRES ENREGISTREMENT PHOTO le fichier existe pas :( ",1000);
            }

        } catch (FileNotFoundException e) {
            Log.i(TAG, "écriture du fichier KO :( " + name_png);
            e.printStackTrace();
        } catch (IOException e) {
            Log.i(TAG, "écriture du fichier KO :( " + name_png);
            e.printStackTrace();
        }

    }
}
