package com.torronia.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_sync_in;
import com.torronia.mymodelsqlite.mymodel_upload;

/**
 * Lancé par ConnectivityManager (PendingIntent de GenericActivity.registerConnectivityReceiver)
 * quand un réseau avec internet (mobile, wifi ou VPN) change. Réseau connecté, lance la synchro
 * sortante (mymodel_sync_in.check_if_begin "out", puis mymodel_upload.QueueSyncOutDataInitGCM), puis s'arrête.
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

        boolean connecte = mymodel_hardware.isConnected(this);
        Log.d(TAG, "connecte ? " + connecte);
        // réseau revenu : envoi de ce qui attend (données puis fichiers), au plus une synchro sortante toutes les 2 minutes
        if (connecte && mymodel_sync_in.check_if_begin(this, "out")) {
            // contexte de l'application : le service s'arrête aussitôt, l'envoi continue sans lui
            mymodel_upload.QueueSyncOutDataInitGCM(getApplicationContext(), null);
        }

        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
