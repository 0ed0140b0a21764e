package com.torronia.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_hardware;

/**
 * Lancé par ConnectivityManager (PendingIntent de GenericActivity.registerConnectivityReceiver)
 * quand un réseau avec internet (mobile, wifi ou VPN) change. Note l'état du réseau dans le log,
 * puis s'arrête.
 */
public class ConnectivityReceiver extends Service {

    public static String TAG = "ConnectivityReceiver";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "changement reseau : " + intent);

        Log.d(TAG, "connecte ? " + mymodel_hardware.isConnected(this));

        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
