package com.torronia.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.torronia.R;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.LocationListener_custom;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_gps;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;

import org.json.JSONObject;

/**
 * Foreground location service started by GenericActivity.start_gps_service with the action "START"
 * and stopped by stop_gps_service ("STOP"). Each GPS fix is saved through mymodel_gps.setGeo_gps
 * (prefs mylat / mylng), the heading goes to the pref mynorth, and while a session is selected the
 * fix is appended to the trackergps table (sended "0") that the map and the home screen read.
 */
public class MyLocationService extends Service {

    public static final String TAG = "MyLocationService";

    // notification du service (879 = id du message "Service GPS lancé" de start_gps_service)
    private static final int id_notification = 879;
    private static final String CHANNEL_ID = "my_channel_01";
    // fréquence des positions : 10 s ou 10 m
    private static final long min_time_ms = 10000;
    private static final float min_distance_m = 10;

    private LocationManager locationManager;
    private LocationListener_custom listener_custom;

    private final LocationListener myLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // mylat / mylng via mymodel_gps.setGeo_gps
            listener_custom.myLocationListener.onLocationChanged(location);
            save_position(MyLocationService.this, location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i(TAG, "onProviderEnabled : " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i(TAG, "onProviderDisabled : " + provider);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate service GPS");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        listener_custom = new LocationListener_custom(TAG, null);
        listener_custom.mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = "";
        if (intent != null && intent.getAction() != null) {
            action = intent.getAction();
        }
        Log.i(TAG, "onStartCommand action : " + action);

        if (action.equals("STOP")) {
            stop_location();
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        // startForegroundService impose startForeground() dans les secondes qui suivent
        try {
            startForeground(id_notification, build_notification());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!mymodel_gps.PermValidGPS(this)) {
            Log.e(TAG, "pas de permission GPS, arrêt du service");
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        start_location();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy service GPS");
        stop_location();
        super.onDestroy();
    }

    private void start_location() {
        // une seule inscription même si START est reçu plusieurs fois
        stop_location();
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, min_time_ms, min_distance_m, myLocationListener);
            Log.i(TAG, "requestLocationUpdates GPS ok");
        } catch (SecurityException e) {
            Log.e(TAG, "requestLocationUpdates refusé : " + e);
        }
    }

    private void stop_location() {
        if (locationManager != null) {
            locationManager.removeUpdates(myLocationListener);
        }
    }

    private Notification build_notification() {
        // même canal que mymodel_notification.createNotificationv2
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        String msg_title = "Service GPS lancé à " + mymodel_date.gen_time();
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(msg_title)
                .setContentText("Position enregistrée pendant la mission")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    /**
     * Heading in mynorth, then a trackergps row for the selected session.
     */
    private static void save_position(Context mContext, Location location) {
        String mylat = "" + location.getLatitude();
        String mylng = "" + location.getLongitude();

        if (location.hasBearing()) {
            mymodel_pref.put_my_value_string_preference(mContext, "mynorth", "" + location.getBearing());
        }

        String id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
        if (id_session.equals("")) {
            Log.v(TAG, "pas de session sélectionnée, position non tracée");
            return;
        }
        String id_login = mymodel_pref.get_my_value_string_preference(mContext, MainApp.key_id_login_pref);
        String date_now = mymodel_date.gen_date();

        JSONObject InsertData = new JSONObject();
        mymodel_json.PutStrInObj(InsertData, "id", mymodel_string.gen_uuid());
        mymodel_json.PutStrInObj(InsertData, "lat", mylat);
        mymodel_json.PutStrInObj(InsertData, "lng", mylng);
        mymodel_json.PutStrInObj(InsertData, "_id_session", id_session);
        mymodel_json.PutStrInObj(InsertData, "_id_login", id_login);
        mymodel_json.PutStrInObj(InsertData, "created_on", date_now);
        mymodel_json.PutStrInObj(InsertData, "updated_on", date_now);
        mymodel_json.PutStrInObj(InsertData, "sended", "0");
        JSONObject insert_return = mymodel_sqlite.insert_into_sqlite(mContext, MainApp.table_trackergps, InsertData);
        Log.v(TAG, "trackergps insert : " + insert_return);
    }
}
