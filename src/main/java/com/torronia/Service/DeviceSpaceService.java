package com.torronia.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_file;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_notification;

import java.io.File;

import org.json.JSONObject;

/**
 * "Service CRONIE": checks at a fixed interval the free space left where the app stores its
 * files (photos, pictos, config) and warns the user with a notification when it runs low.
 */
public class DeviceSpaceService extends Service {

    public static final String TAG = "DeviceSpaceService";

    // intervalle entre deux vérifications : 15 minutes
    private static final long interval_check = 15 * 60 * 1000;
    // seuil d'alerte : 100 Mo libres
    private static final long min_free_space = 100L * 1024 * 1024;

    private Handler handler;
    private final Runnable check_runnable = new Runnable() {
        @Override
        public void run() {
            check_space(DeviceSpaceService.this);
            handler.postDelayed(this, interval_check);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate service CRONIE");
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand service CRONIE");
        // une seule boucle de vérification, même si le service est relancé
        handler.removeCallbacks(check_runnable);
        handler.post(check_runnable);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy service CRONIE");
        handler.removeCallbacks(check_runnable);
        super.onDestroy();
    }

    /**
     * Reads the free bytes on the volume holding the app's files. Below min_free_space a
     * notification (id 880) tells the user how many MB are left.
     */
    private static void check_space(Context context) {
        File dir_app = mymodel_file.PATHdirspec("OTHER_ROOT", "");
        long free_space = dir_app.getUsableSpace();
        long free_space_mo = free_space / (1024 * 1024);
        Log.i(TAG, "espace libre : " + free_space_mo + " Mo (" + dir_app + ")");

        if (free_space < min_free_space) {
            Log.e(TAG, "espace libre insuffisant : " + free_space_mo + " Mo");
            JSONObject full_data = new JSONObject();
            mymodel_json.PutStrInObj(full_data, "msg_title", "Espace de stockage faible");
            mymodel_json.PutStrInObj(full_data, "msg_text", "Il reste " + free_space_mo + " Mo sur le téléphone, libérez de l'espace pour les photos et la synchronisation");
            mymodel_json.PutStrInObj(full_data, "id_notification", "880");
            mymodel_notification.createNotificationv2(context, full_data);
        }
    }
}
