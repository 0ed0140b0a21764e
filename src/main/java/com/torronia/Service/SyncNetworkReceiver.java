/*
 * Listens for a broadcast, fills a request body with the user and enterprise ids, and starts a
 * background task only when the stored "stop_service" preference is the string "false". The task
 * calls showHardware, which starts QueueSyncPhone at phone 0, and QueueSyncPhone starts
 * QueueSyncTable at table 0. The two queue methods share the instance index fields and call each
 * other: QueueSyncTable moves to the next phone after the last table, and QueueSyncPhone resets
 * the phone index once it reaches the end. Both counts come from the length of ArrayTableToSync.
 */
package com.torronia.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.ormlite.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncNetworkReceiver extends BroadcastReceiver {
    public static final String TAG = "SyncNetworkReceiver";
    /**
     * Filled on every receive under the same two keys, so a later broadcast overwrites the values
     * from an earlier one.
     */
    private JSONObject post_data_to_read = new JSONObject();
    private String ip_smartphone = "";
    private String model_smartphone = "";
    /**
     * Position in ArrayTableToSync for the current phone; set to 0 whenever a phone starts or its
     * table list is exhausted.
     */
    private Integer index_queue_table = 0;
    /**
     * Phone position shared by both queue methods: QueueSyncTable advances it after the last
     * table, and QueueSyncPhone sets it back to 0 once it reaches the end.
     */
    private Integer index_queue_smartphone = 0;
    /**
     * Walked in order by QueueSyncTable; its length (4) is also the bound QueueSyncPhone tests the
     * phone index against.
     */
    private String[] ArrayTableToSync = {"ACTION","SESSION","CHASSIS","RESERVES"};
    Integer notification_id = 123;
    String notificationTitle = "";
    String notificationText = "";
    private Context context;
    DhcpInfo dhcpInfo;
    public DatabaseHelper dbHelp;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "SyncNetworkReceiver ");
        this.context = context;
        try {
            post_data_to_read.put("id_user", MainApp.get_id_user);
            post_data_to_read.put("current_enterprise", MainApp.id_app);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }
        // Only the exact string "false" enables the sync; any other stored value leaves the
        // receiver doing nothing but logging.
        String stop_service = mymodel_pref.get_my_value_string_preference(this.context,"stop_service");
        Log.d(TAG, "stop_service ? "+stop_service);

        if(stop_service.equals("false")){
            Log.d(TAG, "service activé ");
            // onReceive runs on the main thread, so the queue is run inside an AsyncTask instead.
            new ScanIpTask().execute();
        }else{
            Log.d(TAG, "service NON activé ");
        }
    }

    /**
     * When index_queue equals the table count (4), it broadcasts a "chatroom" intent with the
     * current model and IP, resets the table index and recurses into QueueSyncPhone for the next
     * phone. Otherwise it only looks up and logs the table name. Example: QueueSyncTable(0) logs
     * "ACTION" and returns without advancing.
     */
    public void QueueSyncTable(Integer index_queue){
        Integer nb_table = ArrayTableToSync.length;
        Log.d(TAG, "INDEX QueueSyncTable a tester " + index_queue);
        if(index_queue == nb_table){
            Log.d(TAG, "Plus de table à synchroniser  "+index_queue +" / "+nb_table+" réinitialisation de l'index des tables");
            Intent local = new Intent("chatroom");
            Log.d(TAG, "sendBroadcast()");
            local.putExtra("model_smartphone",model_smartphone);
            local.putExtra("ip_smartphone",ip_smartphone);
            context.sendBroadcast(local);
            index_queue_table = 0;
            Log.d(TAG, "je passe au téléphone suivant ...");
            this.index_queue_smartphone = this.index_queue_smartphone + 1;
            QueueSyncPhone(this.index_queue_smartphone);
        }else{
            String my_string_table_current = null;
            try {
                // A negative index throws here; the exception is caught and the name stays null
                // for the log line.
                my_string_table_current = ArrayTableToSync[index_queue];
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "Synchronisation engagée "+index_queue +" / "+nb_table+" => table_name "+my_string_table_current);
        }
    }

    /**
     * When index_queue reaches the length of ArrayTableToSync, it only resets the phone index.
     * Otherwise it clears the current IP and model, builds the notification texts and starts the
     * phone at table 0. Example: QueueSyncPhone(4) just resets, and QueueSyncPhone(0) calls
     * QueueSyncTable(0).
     */
    public void QueueSyncPhone(Integer index_queue){
        Integer nb_phone = ArrayTableToSync.length;
        Log.d(TAG, "QueueSyncPhone a tester "+index_queue);
        if(index_queue == nb_phone){
            Log.d(TAG, "Plus de téléphone à synchroniser  "+index_queue +" / "+nb_phone+" réinitialisation de l'index des téléphones");
            this.index_queue_smartphone = 0;
        }else{
            // Both fields are cleared before the log lines and notification texts below are built,
            // so those show empty model and IP values.
            ip_smartphone = "";
            model_smartphone = "";
            Log.d(TAG, "/***********************************/");
            Log.d(TAG, "TELEPHONE : "+index_queue);
            Log.d(TAG, "IP : "+ip_smartphone);
            Log.d(TAG, "MODELE : "+model_smartphone);
            Log.d(TAG, "/***********************************/");
            notificationTitle = "Synchronisation de "+model_smartphone+" ("+ip_smartphone+")";
            notificationText = "Synchronisation de "+model_smartphone+" ("+ip_smartphone+")";
            Log.d(TAG, "Synchronisation engagée du smartphone :  "+index_queue +" sur "+nb_phone);
            this.index_queue_table = 0;
            QueueSyncTable(this.index_queue_table);
        }
    }

    /**
     * Called from the background task; any exception from the queue is logged here instead of
     * ending doInBackground.
     */
    public void showHardware(){
        Log.d(TAG,"showHardware ");
        try{
            QueueSyncPhone(0);
        }catch (Exception e){
            Log.d(TAG,"showAllReserve ==> "+e);
        }
    }

    /**
     * Only doInBackground does work, calling showHardware off the main thread; the other callbacks
     * log or do nothing.
     */
    private class ScanIpTask extends AsyncTask<Void, String, Void> {
        static final String subnet = "192.168.0.";
        static final int timeout = 500;
        static final int lower = 0;
        static final int upper = 255;
        @Override
        protected void onPreExecute()
        {
            Log.d(TAG, "  onPreExecute ScanIpTask ");
        }
        @Override
        protected Void doInBackground(Void... args)
        {
            Log.d(TAG, "  doInBackground XXXXX sync");
            showHardware();
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {}
        @Override
        protected void onPostExecute(Void result)
        {

        }
    }





}
