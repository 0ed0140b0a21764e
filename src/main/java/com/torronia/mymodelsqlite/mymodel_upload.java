package com.torronia.mymodelsqlite;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torronia.app.MainApp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Outgoing data sync, the data counterpart of mymodel_upload_file. Rows go to sync_put table by
 * table, and a row gets sended = "1" only once the server has accepted it. The queue keeps its
 * progress in static fields, like the file queue, and hands on to the file queue at its end.
 */
public class mymodel_upload {
    public static String TAG = "mm_upload";

    private static Context mContext;
    private static JSONObject get_json_obj_gcm = null;
    private static JSONArray table_list = new JSONArray();
    private static int index_up_data = 0;
    private static int count_upload_task_data = 0;
    private static String id_session = "";

    // ENVOI DIRECT DE DONNEES : payload {"url_upload":"", "data":[lignes]}
    public static void send_only_one_data(Context mContextR, String table_name, JSONObject data_upload, String id_session_send) {
        Log.v(TAG, "send_only_one_data " + table_name + " : " + data_upload);
        put_data(mContextR, table_name, data_upload, id_session_send, null);
    }

    /**
     * Posts the rows to url_upload, or to sync_put when url_upload is empty, and marks every row
     * sent once the server accepts them (a reply with error "false"). A null reply (no network,
     * timeout) or any other reply (a refusal, an error page) leaves the rows with sended = "0", so
     * the next sync-out selects them again. next runs in every case once the reply is in.
     */
    private static void put_data(final Context mContextR, final String table_name, JSONObject data_upload, String id_session_send, final Runnable next) {
        String url_upload = mymodel_json.StrIsInObj(data_upload, "url_upload");
        final JSONArray data_to_send = mymodel_json.ArrayIsInObj(data_upload, "data");
        if (id_session_send == null) { id_session_send = ""; }

        if (data_to_send.length() == 0) {
            Log.d(TAG, "aucune donnée à envoyer pour " + table_name);
            if (next != null) { next.run(); }
            return;
        }

        String login_id = mymodel_pref.get_my_value_string_preference(mContextR, MainApp.key_id_login_pref);
        // url vide : c'est sync_put qui reçoit la table
        if (url_upload.equals("")) {
            url_upload = MainApp.url_sync_put + "&tbl_name=" + table_name + "&_id_login=" + login_id;
            if (!id_session_send.equals("")) { url_upload = url_upload + "&_id_session=" + id_session_send; }
        }
        Log.i(TAG, "Envoi " + data_to_send.length() + " donnée(s) de " + table_name + " vers " + url_upload);

        // Same body shape as sync_get: the rows travel as one JSON string, like "ids" there.
        JsonObject json_post = new JsonObject();
        json_post.add("data_hardware", mymodel_http.CreatePostInfo(mContextR));
        json_post.addProperty("id_user", login_id);
        json_post.addProperty("_id_login", login_id);
        if (!id_session_send.equals("")) { json_post.addProperty("_id_session", id_session_send); }
        json_post.addProperty("tbl_name", table_name);
        json_post.addProperty("tbl_type", "mysql");
        json_post.addProperty("data", data_to_send.toString());

        // The application context: callers often leave their screen right after sending (RecordMe
        // then BackDirective), and Ion drops the callback of a finishing activity.
        Ion.with(mContextR.getApplicationContext())
                .load(url_upload)
                .noCache()
                .setTimeout(MainApp.http_time_out)
                .setJsonObjectBody(json_post)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.d(TAG, "retour envoi " + table_name + " : " + result);
                        if (result == null) {
                            Log.e(TAG, "envoi échoué pour " + table_name + ", données gardées non envoyées");
                        } else if (!mymodel_json.StrIsInObj(mymodel_json.StrToObject(result), "error").equals("false")) {
                            Log.e(TAG, "serveur n'a pas accepté les données de " + table_name + " : " + result);
                        } else {
                            mark_sended(mContextR, table_name, data_to_send);
                        }
                        if (next != null) { next.run(); }
                    }
                });
    }

    // UPDATE DES LIGNES ENVOYEES
    private static void mark_sended(Context mContextR, String table_name, JSONArray data_sended) {
        // Rows sent to an outside url with no table (e.g. facebook_connect) have nothing to mark.
        if (table_name.equals("")) { return; }
        JSONObject result_obj = new JSONObject();
        mymodel_json.PutStrInObj(result_obj, "sended", "1");
        for (int i = 0; i < data_sended.length(); i++) {
            String id_row = mymodel_json.StrIsInObj(mymodel_json.ObjIsInArrayIndex(data_sended, i), "id");
            if (!id_row.equals("")) {
                mymodel_sqlite.update_sqlite(mContextR, table_name, result_obj, "id", id_row);
            }
        }
    }

    // INIT DE LA SYNCHRO SORTANTE DES DONNEES
    public static void QueueSyncOutDataInitGCM(final Context mContextR, final JSONObject get_json_obj_gcmR) {
        Log.v(TAG, "QueueSyncOutDataInitGCM");
        // Indexes and counters are reset here, because every later step reads and advances these
        // statics.
        index_up_data = 0;
        count_upload_task_data = 0;
        table_list = new JSONArray();
        mymodel_upload.mContext = mContextR;
        get_json_obj_gcm = get_json_obj_gcmR;
        // selected session
        id_session = mymodel_pref.get_my_value_string_preference(mContextR, "id_selected_SESSION");

        String login_id = mymodel_pref.get_my_value_string_preference(mContextR, "id_login");
        // Same driver request as the file queue: sync_type=out in the URL, table name and type in
        // the JSON body.
        String get_driver_data = MainApp.url_get_form + "&tbl_name=driver&tbl_type=data&_id_login=" + login_id + "&sync_type=out";
        Log.v(TAG, "get_driver_data DATA URL : " + get_driver_data);
        JsonObject Obj_get_driver_data = mymodel_http.CreatePostInfo(mContextR);
        Obj_get_driver_data.addProperty("tbl_name", "driver");
        Obj_get_driver_data.addProperty("tbl_type", "data");
        Ion.with(mContextR)
                .load(get_driver_data)
                .noCache()
                .setTimeout(MainApp.http_time_out)
                .setJsonObjectBody(Obj_get_driver_data)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String data_driver) {
                        if (data_driver == null) {
                            Log.e(TAG, "Connexion au serveur impossible pour la synchro sortante");
                            ShowLogData(mContextR, "Connexion au serveur impossible, veuillez adresser un mail à " + MainApp.mail_help);
                            return;
                        }
                        mymodel_file.writeToFile(data_driver, "driver_data.json");
                        // pas d'objet GCM : liste des tables lue dans le driver
                        if (get_json_obj_gcmR == null) {
                            JSONArray array_response = mymodel_json.StringToArray(data_driver);
                            JSONArray array_command = mymodel_json.ArrayIsInArray(array_response, "command");
                            JSONObject JSONObj = mymodel_json.ObjIsInArrayIndex(array_command, 0);
                            JSONObj = mymodel_json.ObjIsInObj(JSONObj, "data");
                            table_list = mymodel_json.ArrayIsInObj(JSONObj, "table_list");
                        } else {
                            String list_tbl_comma = mymodel_json.StrIsInObj(get_json_obj_gcmR, "select_table");
                            table_list = mymodel_json.StringCommaToArray(mContextR, list_tbl_comma);
                        }
                        count_upload_task_data = mymodel_json.LengthJSonArray(table_list);
                        Log.v(TAG, "table_list : " + table_list + " (" + count_upload_task_data + ")");
                        QueueUploadData(index_up_data);
                    }
                });
    }

    // ENVOI DES DONNEES NON ENVOYEES D'UNE TABLE
    private static void QueueUploadData(int index) {
        if (index >= count_upload_task_data) {
            ShowLogData(mContext, "Envoi des données terminé, envoi des fichiers ...");
            // la file des fichiers prend la suite, c'est elle qui envoie l'étape finish
            mymodel_upload_file.QueueSyncOutFileInitGCM(mContext, get_json_obj_gcm);
            return;
        }
        String table_name = mymodel_json.StrIsInArrayIndex(table_list, index);
        // Like the file queue: tables whose form has an _id_session field send only the selected
        // session's rows when a session is selected.
        JSONObject SessionForm = mymodel_json.get_tbl_json(mContext, table_name + "_form", "name", "_id_session", "", "");
        JSONArray data_to_send;
        if (SessionForm != null && !id_session.equals("")) {
            data_to_send = mymodel_sqlite.get_tbl_liste_sqlite_json(mContext, table_name, "sended|_id_session", "0|" + id_session, "", "", "");
        } else {
            data_to_send = mymodel_sqlite.get_tbl_liste_sqlite_json(mContext, table_name, "sended", "0", "", "", "");
        }
        if (data_to_send == null) { data_to_send = new JSONArray(); }
        ShowLogData(mContext, "Envoi " + data_to_send.length() + " donnée(s) de " + table_name);

        JSONObject data_upload = new JSONObject();
        mymodel_json.PutStrInObj(data_upload, "url_upload", "");
        mymodel_json.PutArrayInObj(data_upload, "data", data_to_send);
        put_data(mContext, table_name, data_upload, id_session, new Runnable() {
            @Override
            public void run() {
                index_up_data++;
                QueueUploadData(index_up_data);
            }
        });
    }

    /**
     * Sends progress to the generic_act receiver of SyncSqliteOutActivity, which reads log_data,
     * index_task_data and tot_task_data.
     */
    private static void ShowLogData(Context mContext, String log_msg) {
        Log.d(TAG, log_msg);
        JSONObject JSONParams = new JSONObject();
        mymodel_json.PutStrInObj(JSONParams, "broadcast_name", "generic_act");
        mymodel_json.PutStrInObj(JSONParams, "log_data", log_msg);
        mymodel_json.PutStrInObj(JSONParams, "index_task_data", index_up_data + "");
        mymodel_json.PutStrInObj(JSONParams, "tot_task_data", count_upload_task_data + "");
        mymodel_broadcast.send_broadcast_obj(mContext, JSONParams);
    }
}
