package com.torronia.Service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Alarm receiver of the network scan (ServiceServer.startScanService, every 4 s). It runs the scan
 * task of SyncNetworkReceiver, under the same "stop_service" preference.
 */
public class ScanNetworkReceiver extends SyncNetworkReceiver {
    public static final String TAG = "ScanNetworkReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "ScanNetworkReceiver ");
        super.onReceive(context, intent);
    }
}
