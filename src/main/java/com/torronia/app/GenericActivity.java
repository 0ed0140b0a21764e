/*
 * Acts as a base screen that, on creation, schedules a periodic background job, registers a
 * network callback and starts the location, device-space, speech and local HTTP services when they
 * are not running. Between onResume and onPause it listens on two broadcast channels. One carries
 * JSON button objects whose "function_name" selects an action: sessions, modals, navigation,
 * clock-in records or marking a record done. The other carries JSON relayed from a watch, which
 * can store a heartbeat and raise an incident. State is exchanged mostly through string
 * preferences (selected session, login id, last coordinates, "inbackground") and SQLite tables via
 * the mymodel_* helpers. The static GPS start and stop methods share one static Intent field, so
 * stopping through it only works after a start in the same process.
 */
package com.torronia.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import cn.bingoogolapple.alertcontroller.BGAAlertController;

import com.torronia.R;
import com.torronia.Service.DeviceSpaceService;
import com.torronia.Service.MyLocationService;
import com.torronia.Service.MyWorker;
import com.torronia.Service.ServiceServer;
import com.torronia.Service.SpeakerService;
import com.torronia.mymodelsqlite.mymodel_auth;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_gps;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_history;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_login;
import com.torronia.mymodelsqlite.mymodel_notification;
import com.torronia.mymodelsqlite.mymodel_param;
import com.torronia.mymodelsqlite.mymodel_perm;
import com.torronia.mymodelsqlite.mymodel_pointage;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_push_receive;
import com.torronia.mymodelsqlite.mymodel_service;
import com.torronia.mymodelsqlite.mymodel_session;
import com.torronia.mymodelsqlite.mymodel_session_forget;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_toast;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_upload;
import com.torronia.mymodelsqlite.mymodel_widget;
import com.squareup.leakcanary.LeakCanary;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericActivity extends FragmentActivity
        {
    /**
     * Created lazily by getConnectivityReceiver and stays null until that getter is first called.
     */
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Returns the same instance on every call after the first one for this activity object.
     */
    private ConnectivityReceiver getConnectivityReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
        }
        return connectivityReceiver;
    }
    /**
     * Reassigned in onResume and used as the context for broadcasts, toasts, dialogs and the
     * static GPS helpers.
     */
    private Activity mAct =GenericActivity.this;
    String TAG="GenericActivity";

    /**
     * Registered in onResume under Intent.ACTION_SEND and removed in onPause, so watch messages
     * are only handled while this screen is in the foreground.
     */
    public class MessageReceiver extends BroadcastReceiver{
        public MessageReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload is one JSON string in the "message" extra. A missing or empty extra is
            // only logged, and nothing is stored.
            String datareceived = intent.getStringExtra("message");
            Log.v(TAG, "Main activity received message: " + datareceived);
            if(datareceived == null || datareceived.equals("")){
                Log.v(TAG, "message vide");
            }else{
                JSONObject tmp_watch_obj=mymodel_json.StrToObject(datareceived);
                String hb_value=mymodel_json.StrIsInObj(tmp_watch_obj,"hb_value");
                String code_motif=mymodel_json.StrIsInObj(tmp_watch_obj,"id");
                Log.v(TAG, "recu de la montre alerte "+code_motif+" hb_value sur telephone => " + hb_value);
                String action_name=mymodel_json.StrIsInObj(tmp_watch_obj,"action");
                Log.v(TAG, "action name => " + action_name);
                // The heartbeat is stored under "watch_hb" whenever it is present, independently
                // of the action. One message can therefore both update the heartbeat and raise an
                // alert.
                if(!hb_value.equals("")){
                    Log.v(TAG, "inscrit heartbeat => " + hb_value);
                    mymodel_pref.put_my_value_string_preference(mContext,"watch_hb",hb_value);
                }
                // An alert becomes one INCIDENT row. Its id comes from the message "id", and its
                // position comes from the coordinates last saved in the "mylat" and "mylng"
                // preferences, not from a fresh fix. Session and login come from preferences, and
                // "sended" is set to "0".
                if(action_name.equals("alert")){
                    JSONObject incident_obj=new JSONObject();
                    String current_session_id = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
                    String id_login = mymodel_pref.get_my_value_string_preference(mContext, "id_login");
                    String mylat = mymodel_pref.get_my_value_string_preference(mContext, "mylat");
                    String mylng = mymodel_pref.get_my_value_string_preference(mContext, "mylng");
                    mymodel_json.PutStrInObj(incident_obj, "id",code_motif);
                    mymodel_json.PutStrInObj(incident_obj, "lat",mylat);
                    mymodel_json.PutStrInObj(incident_obj, "lng",mylng);
                    mymodel_json.PutStrInObj(incident_obj, "hb",hb_value);
                    mymodel_json.PutStrInObj(incident_obj, "sended","0");
                    mymodel_json.PutStrInObj(incident_obj, "_id_session",current_session_id);
                    mymodel_json.PutStrInObj(incident_obj, "_id_login",id_login);
                    mymodel_json.PutStrInObj(incident_obj, "created_on",mymodel_date.gen_date());
                    // The row is inserted locally before the upload attempt, so it is stored
                    // whatever the upload does.
                    mymodel_sqlite.insert_into_sqlite(mContext, "INCIDENT", incident_obj);
                    // The upload payload wraps the single row in an array under "data", with an
                    // empty "url_upload". It is passed with the table name and the session id.
                    JSONArray data_to_upload=new JSONArray();
                    mymodel_json.PutObjInArray(data_to_upload, incident_obj);
                    JSONObject try_upload=new JSONObject();
                    mymodel_json.PutStrInObj(try_upload,"url_upload","");
                    mymodel_json.PutArrayInObj(try_upload,"data",data_to_upload);
                    mymodel_upload.send_only_one_data(mContext,"INCIDENT",try_upload,current_session_id);
                }
            }
        }
    }

    @Override
    public void onPause(){
        try{
            super.onPause();
            MainApp.service.activityPause(GenericActivity.this);
            Log.d(TAG, "GenericActivity onPause ! :)");
            mymodel_pref.put_my_value_boolean_preference(mContext,"inbackground",true);
            mymodel_broadcast.remove_broadcast(mAct,broadcast_name,mMessageReceiver);
            mymodel_broadcast.remove_broadcast(mAct,Intent.ACTION_SEND,watchReceiver);
        }catch (Exception e) {
        }
    }

            /**
             * Holds the Intent from the last start in this process and is shared by every
             * instance. stop_gps_service returns early while it is null.
             */
            public static Intent myServiceGPS;
            /**
             * Starts MyLocationService only when isMyServiceRunning reports it absent, and sets
             * "first_start" to "false" first. Both branches return "launched" true with a "msg".
             * For example, a second call while the service runs gets the "Vérification OK" message
             * and leaves myServiceGPS unchanged.
             */
            public static JSONObject start_gps_service(Context mycontext) {
                JSONObject res = new JSONObject();
                Boolean isGPSServiceRunning = mymodel_service.isMyServiceRunning(mycontext, MyLocationService.class);
                if (!isGPSServiceRunning) {
                    Log.i("GPSSERVICE", "service GPS est pas lancé start service ...");
                    mymodel_pref.put_my_value_string_preference(mycontext, "first_start", "false");
                    myServiceGPS = new Intent(mycontext, MyLocationService.class);

                        Log.d("GPSSERVICE", "startForegroundService BackgroundService ! :)");
                        // From Android O onward a service started this way must be started with
                        // startForegroundService and must then promote itself to the foreground.
                        // Older versions use a plain startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            myServiceGPS.setAction("START");
                            mycontext.startForegroundService(myServiceGPS);
                            mymodel_json.PutBoolInObj(res, "launched", true);
                        } else {
                            mycontext.startService(myServiceGPS);
                            mymodel_json.PutBoolInObj(res, "launched", true);
                        }


                    mymodel_json.PutStrInObj(res, "msg", "Service GPS lancé à " + mymodel_date.gen_time());
                    // full_data is only logged here, together with whether the user is a
                    // developer.
                    JSONObject full_data = new JSONObject();
                    mymodel_json.PutStrInObj(full_data, "msg_title", "Service GPS lancé à " + mymodel_date.gen_time());
                    mymodel_json.PutStrInObj(full_data, "id_notification", "879");
                    Boolean user_is_dev = mymodel_login.user_is_dev(mycontext);
                    Log.e("GPSSERVICE", "Service GPS lancé full_data : " + full_data);
                    if (user_is_dev) {
                        Log.e("GPSSERVICE", "utilisateur est développeur : " + full_data);
                    } else {
                        Log.e("GPSSERVICE", "utilisateur est pas développeur : " + full_data);
                    }
                } else {
                    Log.i("GPSSERVICE", " start  PAS service GPS car déjà lancé");
                    mymodel_json.PutStrInObj(res, "msg", "Vérification OK, Service GPS actif à " + mymodel_date.gen_time());
                    mymodel_json.PutBoolInObj(res, "launched", true);
                }
                return res;
            }

            /**
             * Stops the service through the stored Intent with action "STOP". If GPS permission is
             * valid, it also scans the running services for the location service class name and
             * stops every match by component, then posts a notification. Without permission it
             * returns "launched" false and skips the scan and the notification.
             */
            public static JSONObject stop_gps_service(Context mycontext) {
                Log.i("GPSSERVICE", "stop_gps_service start");
                JSONObject res = new JSONObject();
                // Nothing was started through this field in this process, so it returns an empty
                // object without "msg" or "launched" keys.
                if (myServiceGPS == null) {
                    Log.i("GPSSERVICE", "myServiceGPS est null donc arret");

                    return res;

                }else{
                    myServiceGPS.setAction("STOP");
                    mycontext.stopService(myServiceGPS);
                }
                if (!mymodel_gps.PermValidGPS(mycontext)) {
                    Log.i("GPSSERVICE", "stop pas service GPS car pas encore de permission ... :(");
                    mymodel_json.PutStrInObj(res, "msg", "stop pas service GPS car pas encore de permission ... :(");
                    mymodel_json.PutBoolInObj(res, "launched", false);

                    return res;
                }else{

                    // The class name is built from MainApp.app_package_name, so it matches only if
                    // the service lives in that package's Service sub-package.
                    String service_to_destroy = MainApp.app_package_name + ".Service.MyLocationService";
                    Log.i("GPSSERVICE", "service_to_destroy : " + service_to_destroy);
                    ActivityManager activityManager = (ActivityManager) mycontext.getSystemService(Context.ACTIVITY_SERVICE);
                    // Integer.MAX_VALUE asks for every entry. On recent Android versions this call
                    // lists only the caller's own services, which still covers this app's location
                    // service.
                    for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                        String test_service_name=runningServiceInfo.service.getClassName();
                        Log.i("GPSSERVICE", "test_service_name : " + test_service_name);
                        if (service_to_destroy.equals(test_service_name)) {
                            //The service is running kill it
                            Log.i("GPSSERVICE", "trouve stopService : "+service_to_destroy);
                            mycontext.stopService(new Intent().setComponent(runningServiceInfo.service));
                        }
                    }
                }

                // This point is reached only when the permission check passed. The title and text
                // carry the same time string.
                mymodel_json.PutStrInObj(res, "msg", "Service GPS arrêté à " + mymodel_date.gen_time());
                JSONObject full_data = new JSONObject();
                mymodel_json.PutStrInObj(full_data, "msg_title", "Service GPS arrêté à " + mymodel_date.gen_time());
                mymodel_json.PutStrInObj(full_data, "msg_text", "Service GPS arrêté à " + mymodel_date.gen_time());
                mymodel_json.PutStrInObj(full_data, "id_notification", "878");
                Log.e("GPSSERVICE", "full_data : " + full_data);
                mymodel_notification.createNotificationv2(mycontext, full_data);
                return res;


            }

    /**
     * Asks for networks with internet capability over cellular, Wi-Fi or VPN. Transport types
     * added to one request match a network having any of them. Matches are delivered through a
     * PendingIntent aimed at ConnectivityReceiver.
     */
    private void registerConnectivityReceiver() {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same
        // Intent before creating the new one. Each onCreate therefore replaces the previous one.
        PendingIntent intent = PendingIntent.getService(this ,
                0,
                new Intent(this, ConnectivityReceiver.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Registration is skipped when the system returns no ConnectivityManager.
        if(connectivityManager != null) connectivityManager.registerNetworkCallback(builder.build(), intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // onCreate schedules the worker, registers the network callback and starts the GPS service
        // unconditionally. It then starts each of the other three services only if it is not
        // already running. The button branch "permgpsok", by contrast, starts GPS only when a
        // session exists.
        super.onCreate(savedInstanceState);
        // Set first because the receivers and preference helpers use mContext.
        mContext=GenericActivity.this;

        startWorker();

        registerConnectivityReceiver();
        GenericActivity.start_gps_service(mAct);
        Boolean iService_CRONIE = mymodel_service.isMyServiceRunning(mAct, DeviceSpaceService.class);
        Log.d(TAG, "Service CRONIE est lancé ? : " + iService_CRONIE);
        if(!iService_CRONIE)
        {
            Log.i(TAG, "Service CRONIE  est pas lancé start service CRONIE car pas lancé");
            Intent serviceIntent = new Intent(getApplicationContext(), DeviceSpaceService.class);
            // Started with the application context rather than the activity, so the start does not
            // refer to this screen instance.
            startService(serviceIntent);
        }

        Boolean iService_TTS = mymodel_service.isMyServiceRunning(mAct, SpeakerService.class);
        if(!iService_TTS)
        {
            Log.i(TAG, "Service TTS  est pas lancé start service TTS car pas lancé");
            Intent serviceIntent = new Intent(getApplicationContext(), SpeakerService.class);
            startService(serviceIntent);
        }

        Boolean imyServiceServer = mymodel_service.isMyServiceRunning(mAct, ServiceServer.class);
        Log.d(TAG, "serveur http local est lancé ? : " + imyServiceServer);
        if(!imyServiceServer)
        {
            Log.i(TAG, "serveur http local est pas lancé start service serveur car pas lancé");
            // "first_start" is set to "false" here as well as in start_gps_service, in both cases
            // right before a service is started.
            mymodel_pref.put_my_value_string_preference(mAct,"first_start","false");
            Intent serviceIntent = new Intent(getApplicationContext(), ServiceServer.class);
            startService(serviceIntent);
        }

    }


    /**
     * Installs LeakCanary on the application unless the current process is LeakCanary's own
     * analyzer process. Any exception during install is discarded.
     */
    public static void LaunchCanary(Application context) {
      try{
          if (LeakCanary.isInAnalyzerProcess(context)) {
              // This process is dedicated to LeakCanary for heap analysis.
              // You should not init your app in this process.
              return;
          }
          LeakCanary.install(context);
      }catch (Exception e){}
    }

    /**
     * Wraps the text under "logthis" in a Bundle and posts a Message whose what and arg1 are both
     * 1. handler must be non-null at that time, and nothing in this class assigns it.
     */
    public void sendmessage(String message_to_log)
    {
        Bundle data = new Bundle();
        int msgType=1;
        data.putString("logthis", message_to_log);
        Message msg = handler.obtainMessage();
        msg.setData(data);
        msg.arg1 = msgType;
        msg.what=msgType;
        handler.sendMessage(msg);
    }

    protected Handler handler;
     /**
      * Action name of the button channel registered in onResume. Senders must use this exact
      * string to reach mMessageReceiver.
      */
     public static String broadcast_name ="generic_activity";
    Context mContext;

    /////////////// REGION BROADCAST /////////////////////////////////////////
    private MessageReceiver watchReceiver = new MessageReceiver();
    /**
     * Wakes the screen on every broadcast, then reads a JSON "button_object_str" and a raw
     * "request_raw" string from the extras. It dispatches on the button's "function_name". The
     * checks are separate ifs, but each compares against a different literal, so at most one
     * action runs per message. An empty name or null extras only produces logs.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i(TAG, "RECEPTION BroadcastReceiver START GENERIC ACTIVITY");
            mymodel_hardware.ScreenOn(mAct);
            Bundle bundle = intent.getExtras();
            if( bundle == null){
                Log.i(TAG, "extras NULL ;p");
            }else {
                JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", bundle);
                String request_raw = mymodel_extra.GetExtraStr("request_raw", bundle);
                String function_name_btn=mymodel_json.StrIsInObj(button_object,"function_name");
                if(!function_name_btn.equals("")){
                    Log.i(TAG, "reception function_name_btn : " + function_name_btn);
                }
                if(!request_raw.equals("")){
                    Log.i(TAG, "reception request_raw " + request_raw);
                }

                Log.i(TAG, "reception button_object xB : " + button_object);
                // Starts GPS only when a current session with a non-empty id exists. It then reads
                // the last known position, only for the log. If the GPS provider is off, it shows
                // a toast and a dialog leading to location settings.
                if(function_name_btn.equals("permgpsok")){
                    Log.i(TAG, "permgpsok start : " + button_object);



                   JSONObject current_session = mymodel_session_forget.find_current_session(mContext);
                    Log.v(TAG, "worker current_session : " + current_session);
                    String id_session = mymodel_json.StrIsInObj(current_session, "id");
                    if (id_session.equals("")) {
                        Log.v(TAG, "x2 pas de session en cours donc arrête service gps (désactivé)");

                    } else {
                        Log.v(TAG, "il y a session en cours donc démarre service gps");
                        GenericActivity.start_gps_service(mAct);
                    }



                    JSONObject mygps_last=mymodel_gps.getGPSLastKnown(mAct);
                    Log.v(TAG, "show_my_position GetLastGps => " + mygps_last);
                    final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
                    if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                        mymodel_toast.make_toasty(mAct, "Veuillez activer le GPS dans les paramètres de votre téléphone", "error");
                        showGPSDisabledAlertToUser();
                    }
                }
                // Loads the MODALE row whose id is the button's "_id_modale", or a fixed default
                // id when that is empty. The whole button is stored under "modal_data" and its
                // "msg_text" under "text_push" before prepare_modale_id runs.
                if(function_name_btn.equals("show_UIAlertController")){
                    Log.i(TAG, "start show_UIAlertController : "+button_object);
                    String id_modale=mymodel_json.StrIsInObj(button_object,"_id_modale");
                    String id_tmp="kinhqD25";
                    if(!id_modale.equals("")){
                        id_tmp=id_modale;
                    }
                    JSONObject data_modale_push = mymodel_sqlite.get_tbl_sqlite(mContext, "MODALE", "id", id_tmp, "", "");
                    Log.i(TAG, "data_modale_push : " + data_modale_push);
                    mymodel_pref.put_my_value_string_preference(mContext, "modal_data", ""+button_object);
                    String text_push=mymodel_json.StrIsInObj(button_object,"msg_text");
                    Log.i(TAG, "text_push : "+text_push);

                    mymodel_pref.put_my_value_string_preference(mContext, "text_push", ""+text_push);
                    mymodel_toast.prepare_modale_id(mAct, data_modale_push, button_object);
                }



                // PointageStart and PointageEnd make the same create_POINTAGE call with the same
                // context. Only the log line tells them apart.
                if(function_name_btn.equals("PointageStart")){

                Log.i(TAG, "start PointageStart");

                mymodel_pointage.create_POINTAGE(mContext);
            }
            if(function_name_btn.equals("PointageEnd")){
                Log.i(TAG, "start PointageEnd");


                mymodel_pointage.create_POINTAGE(mContext);
            }


                // Builds an alert-style modal straight from the button object. onResume makes the
                // same call for a pending push click.
                if(function_name_btn.equals("modale")){
                    Log.i(TAG, "generic activite  crée modale");


                        mymodel_push_receive.create_modale(mAct, BGAAlertController.AlertControllerStyle.Alert,  button_object);

                }



                if(function_name_btn.equals("remind_later")){
                    mymodel_session.remind_later(mAct,button_object);
                }
                // Reads "id_session_remind" after remind_later returns and copies it into
                // "id_selected_SESSION" before loading the template. The template therefore opens
                // on the reminded session.
                if(function_name_btn.equals("RemindGoToActivityDirective")){
                    mymodel_session.remind_later(mAct,button_object);
                    String session_to_remind=mymodel_pref.get_my_value_string_preference(mAct,"id_session_remind");
                    Log.i(TAG, "Remind id_selected_SESSION : " + session_to_remind);
                    //on met en pref a endroit utilisé par le template
                    mymodel_pref.put_my_value_string_preference(mAct,"id_selected_SESSION",session_to_remind);
                    mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                }
                if(function_name_btn.equals("GoToActivityDirective")){
                    mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                }
                // The preference key is "id_selected_" plus the table name. For example, table
                // "SESSION" with id_selected "42" stores "42" under "id_selected_SESSION", the key
                // other branches read as the current session. The row is then loaded and saved as
                // the temporary object for that table, read back for the log, and the template is
                // opened.
                if(function_name_btn.equals("GoToActivityDirectiveSelected")){
                    Log.i(TAG, "GoToActivityDirectiveSelected start");
                    //met en pref l'id selectionné
                    Log.i(TAG, "button_object : " + button_object);
                    String table_name_selected=mymodel_json.StrIsInObj(button_object,"table_name");
                    String id_selected_dynamic=mymodel_json.StrIsInObj(button_object, "id_selected");
                    String key_pref="id_selected_"+table_name_selected;
                    Log.i(TAG, "key_pref : " +  key_pref);
                    Log.i(TAG, "id_selected : " + id_selected_dynamic);
                    mymodel_pref.put_my_value_string_preference(mAct,key_pref,id_selected_dynamic);
                    //puis charge obj tmp pref
                    JSONObject tmp_data_selected_for_widget=mymodel_sqlite.get_tbl_sqlite(mAct,table_name_selected,"id",id_selected_dynamic,"","");
                    Log.i(TAG, "met en pref la data pour widget ex movie");
                    mymodel_pref.put_ObjectTmp_in_pref(mAct,table_name_selected,tmp_data_selected_for_widget);
                    Log.i(TAG, "test relecture pref");
                    JSONObject tmp_pref=mymodel_pref.get_ObjectTmp_in_pref(mAct,table_name_selected);
                    Log.i(TAG, "ObjectTmp : " + tmp_pref);
                    //puis charge la template
                    mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                }


                // Works on the fixed table CONTROLE_CAT. It returns at once when no record is
                // selected, so no row, toast, upload or refresh happens.
                if(function_name_btn.equals("RecordSelected")){
                        Log.i(TAG, "start RecordSelected");
                        String id_record_selected=mymodel_pref.get_my_value_string_preference(mContext,"id_selected_CONTROLE_CAT");
                        String table_name_selected="CONTROLE_CAT";
                        Log.i(TAG, "id_selected : " + id_record_selected);
                        if(id_record_selected.equals("")){
                    Log.e(TAG,"id_selected vide arret");
                            return;
                        }


                    String id_login_pref=mymodel_pref.get_my_value_string_preference(mContext, MainApp.key_id_login_pref);
                    String table_name_done="CONTROLE_CAT"+"_DONE";
                    Log.i(TAG, "id_selected : " + id_record_selected);
                    Log.i(TAG, "table_name : " + table_name_selected);
                    Log.i(TAG, "table_name_done : " + table_name_done);

                    String get_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
                    Log.i(TAG, "get_id_session : " + get_id_session);


                    // Column and value lists are joined by "|" in matching order. For example,
                    // record "7" in session "S1" gives columns "_id_rel|_id_session" and values
                    // "7|S1", matching one done row per record and session.
                    JSONObject record_done_sqlite= mymodel_sqlite.get_tbl_sqlite(mContext, table_name_done, "_id_rel|_id_session", id_record_selected+"|"+get_id_session, "", "");
                    String current_date=""+mymodel_date.gen_date();

                    String title_fr=mymodel_json.StrIsInObj(record_done_sqlite,"title_fr");

                    JSONObject record_done_update = new JSONObject();
                    // A fresh uuid and timestamps are generated on every call, even when a done
                    // row already exists.
                    mymodel_json.PutStrInObj(record_done_update, "id", mymodel_string.gen_uuid());
                    mymodel_json.PutStrInObj(record_done_update, "_id_login", id_login_pref);
                    mymodel_json.PutStrInObj(record_done_update, "_id_session", get_id_session);
                    mymodel_json.PutStrInObj(record_done_update, "_id_rel", id_record_selected);

                    mymodel_json.PutStrInObj(record_done_update, "created_on", current_date);
                    mymodel_json.PutStrInObj(record_done_update, "updated_on", current_date);
                    mymodel_json.PutStrInObj(record_done_update, "sended", "0");
                    // When a done row exists, nothing is inserted and only the new record is
                    // uploaded. Otherwise the record is inserted into CONTROLE_CAT_DONE first and
                    // then uploaded. Both paths show the same success toast.
                    if(record_done_sqlite!=null){
                        Log.i(TAG, "déjà marque fait");
                        String msg_name = "Zone " + title_fr + " marquée effectuée à " + current_date;
                        mymodel_toast.make_toasty(mContext, msg_name, "success");
                        //on upload
                        JSONArray data_to_update=new JSONArray();
                        mymodel_json.PutObjInArray(data_to_update, record_done_update);

                        JSONObject try_upload=new JSONObject();
                        mymodel_json.PutStrInObj(try_upload,"url_upload","");
                        mymodel_json.PutArrayInObj(try_upload,"data",data_to_update);
                        mymodel_upload.send_only_one_data(mAct,table_name_done,try_upload,get_id_session);

                    }else{
                        Log.i(TAG, "pas deja marque fait");
                        JSONObject return_insert  =mymodel_sqlite.insert_into_sqlite(mContext,table_name_done, record_done_update);
                        Log.i(TAG,"return_insert : " + return_insert);
                        String msg_name = "Zone " + title_fr + " marquée effectuée à " + current_date;
                        mymodel_toast.make_toasty(mContext, msg_name, "success");

                        //on upload
                        JSONArray data_to_update=new JSONArray();
                        mymodel_json.PutObjInArray(data_to_update, record_done_update);
                        JSONObject try_upload=new JSONObject();
                        mymodel_json.PutStrInObj(try_upload,"url_upload","");
                        mymodel_json.PutArrayInObj(try_upload,"data",data_to_update);
                        mymodel_upload.send_only_one_data(mAct,table_name_done,try_upload,get_id_session);

                    }



                    // Runs after either path and broadcasts a "refresh_view" request on the
                    // "gen_act" channel.
                    JSONObject refresh_view =new JSONObject();
                    mymodel_json.PutStrInObj(refresh_view, "function_name", "refresh_view");
                    mymodel_json.PutStrInObj(refresh_view, "broadcast_name", "gen_act");
                    mymodel_broadcast.send_broadcast_obj(mAct, refresh_view);


                }

            }

        }
    };
    ///////////// FIN REGION BROADCAST ///////////////////////////////

    @Override
    public void onResume()
    {
        // Refreshes the context fields and registers both receivers, then sends the registration
        // id if it was never recorded and plays the transition. It shows a pending push modal and,
        // for a logged-in user, checks battery state and mobile data.
        Log.d(TAG, "GenericActivity onResume ! :)");
        super.onResume();
        mContext=GenericActivity.this;
        mAct=GenericActivity.this;
        // Sets mymodel_widget.isfinish to true on every resume.
        mymodel_widget.isfinish=true;
        //register broadcast
        mymodel_broadcast.create_broadcast(mAct,broadcast_name,mMessageReceiver);
        // messages de la montre relayés par ListenerService (ACTION_SEND)
        mymodel_broadcast.create_broadcast(mAct,Intent.ACTION_SEND,watchReceiver);

        // Stores today's date under "gen_date_only" on every resume.
        mymodel_pref.put_my_value_string_preference(GenericActivity.this, "gen_date_only",mymodel_date.gen_date_only());
        String test_regid=mymodel_pref.get_my_value_string_preference(mAct, "test_regid");
        // While "test_regid" stays empty, RegIdAdd is called again on every resume with an empty
        // object.
        if(test_regid.equals("")){
            Log.e(TAG, "regid jamais envoyé ... " + test_regid);
            mymodel_auth.RegIdAdd(mAct, new JSONObject());
        }
        // The back flag is consumed here, so the following resume uses the forward animation
        // unless the flag is set again. An exception in this block also skips activityResume and
        // is discarded.
        try{if(MainApp.isBackTransition){


                MainApp.isBackTransition =false;
                overridePendingTransition(R.anim.incoming_back, R.anim.outgoing_back);
            }
            else{
                overridePendingTransition(R.anim.incoming_forward, R.anim.outgoing_forward);
            }
            MainApp.service.activityResume(GenericActivity.this);
        }catch(Exception e){}
        // "inbackground" is cleared here for every user. The identical write at the end of the
        // method runs only for a logged-in user, because of the early return.
        mymodel_pref.put_my_value_boolean_preference(GenericActivity.this,"inbackground",false);

        // Skipped when the concrete screen's simple class name is SyncSqliteActivity. Otherwise a
        // stored push click is shown once as a modal, and its preference is removed so it does not
        // show again.
        if(!GenericActivity.this.getClass().getSimpleName().equals("SyncSqliteActivity")){
            String click_on_push=mymodel_pref.get_my_value_string_preference(GenericActivity.this,"click_on_push");
            if(!click_on_push.equals("")){
                JSONObject push_obj=mymodel_json.StrToObject(click_on_push);
                mymodel_push_receive.create_modale(mAct, BGAAlertController.AlertControllerStyle.Alert, push_obj);
                mymodel_pref.remove_my_value_string_preference(GenericActivity.this,"click_on_push");

            }
        }

        // Only applies when the current layout contains layout_general, since findViewById returns
        // null otherwise.
        RelativeLayout bonzovy_background =  (RelativeLayout)findViewById(R.id.layout_general);
        if(bonzovy_background !=null){
            bonzovy_background.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        String id_login=mymodel_pref.get_my_value_string_preference(mAct,MainApp.key_id_login_pref);
        Log.d(TAG, "id_login genact : " + id_login);

        Log.i(TAG, "test utilisateur connecté : " + id_login);
        if(!id_login.equals("")){
            Log.i(TAG, "utilisateur connecté : " + id_login);




            // The current session is looked up and logged, and its id is not used further in this
            // method.
            JSONObject current_session = mymodel_session_forget.find_current_session(mContext);
            Log.v(TAG, "genact current_session : " + current_session);
            String id_session = mymodel_json.StrIsInObj(current_session, "id");

        }






        //verifie utilisateur connecté
        if(id_login.equals("")){
            // Everything below requires a logged-in user with a non-empty login id.
            return;

        }

        if(mymodel_perm.check_battery(mAct)){
            // When check_battery returns true, the last history entry is read and logged.
            JSONObject last_activity=mymodel_history.LastHistory(GenericActivity.this);
            Log.v(TAG,"last_activity : "+last_activity);
            JSONObject last_activity_detail=new JSONObject();
            mymodel_json.PutStrInObj(last_activity_detail, "_id_page", "j1058aFy");
        }







        String data_required_gsm=mymodel_param.get_param_str(mAct,"data_required");
        // Only the exact parameter value "true" enables the mobile data check. In that case,
        // disabled data leads to the settings dialog.
        if(data_required_gsm.equals("true")){
            Boolean is_gsm_enabled=mymodel_hardware.isGSMEnabled(mAct);
            if(is_gsm_enabled){
                Log.v(TAG, "isGSMEnabled OK");

            }else{
                Log.v(TAG, "isGSMEnabled KO");
                showGSMDisabledAlertToUser();

            }

        }

        mymodel_pref.put_my_value_boolean_preference(GenericActivity.this,"inbackground",false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters only mMessageReceiver. If it is not registered at this point, for example
        // after onPause removed it, the exception is logged and ignored.
        super.onDestroy();
        try{
            unregisterReceiver(this.mMessageReceiver);
        }catch (Exception e){
            Log.d("unregisterReceiver" , "error => " + e.getMessage());
        }
    }
    /**
     * Builds a non-cancelable dialog. The positive button opens location source settings, and the
     * negative button only closes the dialog.
     */
    private void showGPSDisabledAlertToUser() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("La fonctionnalité GPS est désactivée sur votre appareil. Voulez vous l'activer ?")
                .setCancelable(false)
                .setPositiveButton("Activer le GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);startActivity(callGPSSettingIntent);
                            }
                        });

        alertDialogBuilder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Same dialog pattern as the GPS one, but the positive button opens Wi-Fi settings.
     */
    private void showWIFIDisabledAlertToUser() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("La fonctionnalité WIFI est désactivée sur votre appareil. Voulez vous l'activer ?")
                .setCancelable(false)
                .setPositiveButton("Activer le WIFI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callWIFISettingIntent = new Intent( Settings.ACTION_WIFI_SETTINGS);
                                startActivity(callWIFISettingIntent);
                            }
                        });

        alertDialogBuilder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Looks up setDataEnabled(boolean) by reflection on the runtime class of the TelephonyManager
     * and invokes it with true. getDeclaredMethod finds only methods declared on that exact class,
     * not inherited ones. Lookup and invocation exceptions are printed.
     */
    private void setMobileDataEnabled(Context context, boolean enabled) {
        Method setDataEnabled= null;
        TelephonyManager telephonyService = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            setDataEnabled = Class.forName(telephonyService.getClass().getName()).getDeclaredMethod("setDataEnabled",boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            setDataEnabled.invoke(telephonyService, true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same non-cancelable pattern. The positive button opens the data roaming settings screen.
     */
    private void showGSMDisabledAlertToUser() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("La fonctionnalité Données mobiles est désactivée sur votre appareil. Voulez vous l'activer ?")
                .setCancelable(false)
                .setPositiveButton("Activer 4G",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGSMSettingIntent = new Intent( Settings.ACTION_DATA_ROAMING_SETTINGS);
                                startActivity(callGSMSettingIntent);
                            }
                        });

        alertDialogBuilder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Schedules MyWorker every 15 minutes, the shortest interval WorkManager allows for periodic
     * work, and only runs it while a network is connected. enqueueUniquePeriodicWork with KEEP
     * leaves an existing job with the same unique name untouched. Calling this from every onCreate
     * therefore does not stack duplicate jobs or reset the schedule.
     */
    private void startWorker() {
        Log.d(TAG, "start worker");
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // Periodic Request
        PeriodicWorkRequest periodicWorkRequest  = new PeriodicWorkRequest.Builder(MyWorker.class, 15, TimeUnit.MINUTES)  // Setting a Repeat Interval of 15 Minutes
                .setConstraints(constraints)
                .build();

        // Enqueue
        WorkManager.getInstance().enqueueUniquePeriodicWork(
                "12312ds",
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWorkRequest
        );
    }
}
