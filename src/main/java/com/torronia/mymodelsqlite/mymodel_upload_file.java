/*
 * Uploads locally stored files, kept as rows of "<table>_file" SQLite tables whose sended flag is
 * 0, to the server as multipart requests, then marks each accepted row as sent.
 * QueueSyncOutFileInitGCM fetches and saves a driver, picks the tables whose template has
 * list_thumb "true" and starts QueueUploadFile on the first one. QueueUploadFile queries that
 * table's pending rows and QueueUploadFileUpload sends them one at a time; each completion
 * callback calls go_next_upload_file, which falls through to go_next_table_file and finally
 * broadcasts a "finish" refresh. All progress lives in static fields, so only one chain can run at
 * a time, and each step starts from the callback of the one before. InitSynthEnd and ProcessN
 * separately ask the server to check each session in turn, one request per callback, while
 * ShowLogFile broadcasts progress text to the UI throughout.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.torronia.app.MainApp;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_upload_file {
    /**
     * Logcat tag for every message of this class.
     */
    public static String TAG = "mm_upload_file";
    /**
     * Name of the table whose files are being uploaded, taken from the task's "db" value; it is
     * also sent as the server table name and used to build the file directory.
     */
    private static String table_name_data = "";
    public static JSONArray driver_data = new JSONArray();
    /**
     * Upload task list with one object per table, holding "db" and, when built from the driver,
     * "db_type"; QueueUploadFile reads the entry at the index it is given.
     */
    private static JSONArray driver_file = new JSONArray();
    /**
     * Last progress text sent through ShowLogFile.
     */
    private static String recap_log_file = "";

    /**
     * Context kept for the callbacks that run after the starting method has returned; every queue
     * step after the first reads it from here.
     */
    private static Context mContext;
    private static Activity mAct;
    /**
     * Position of the current task in driver_file; only go_next_table_file advances it.
     */
    private static int index_up_file = 0;
    /**
     * Number of tables with list_thumb "true" found by QueueSyncOutFileInitGCM; uploading starts
     * only when it is above zero.
     */
    private static int count_upload_task_data;

    /**
     * Number of tasks in driver_file, set in QueueUploadFile and used by go_next_table_file as the
     * end of the task loop.
     */
    private static int count_upload_task_file;
    /**
     * table_name_data plus "_file", the SQLite table that holds the file rows.
     */
    private static String table_name_file = "";
    /**
     * Position of the row being uploaded within data_to_send_file.
     */
    private static int index_up_file_upload = 0;
    /**
     * Unsent rows of the current file table, filled by QueueUploadFile.
     */
    private static JSONArray data_to_send_file = null;
    /**
     * Length of data_to_send_file, or 0 when the query returned nothing.
     */
    private static int count_file_to_upload = 0;
    /**
     * Position in array_session_active during the session check loop; only QueueSyncOutFileInitGCM
     * resets it.
     */
    private static int index_session_final =0;
    private static int count_session_final =0;
    /**
     * SESSION rows chosen by InitSynthEnd for the final server check.
     */
    private static JSONArray array_session_active = new JSONArray();
    /**
     * Selected session read from the id_selected_SESSION preference; an empty value means no
     * session filter.
     */
    private static String id_session = "";

    // INIT DE LA SYNCHRO SORTANTE DES FICHIERS
    public static  void QueueSyncOutFileInitGCM(final Context mContextR, JSONObject get_json_obj_gcm){
        // Resets the table and session counters, stores the context used by later callbacks, and
        // reads the selected session, which QueueUploadFile later uses to filter rows. It then
        // posts to the driver URL with sync_type=out, and everything else runs in the callback.
        // index_up_file_upload is not reset here, but QueueUploadFile sets it to 0 before
        // uploading a table's files.
        Log.v(TAG, "QueueSyncOutFileInitGCM");
        index_session_final = 0;
        index_up_file = 0;
        count_upload_task_data = 0;
        mymodel_upload_file.mContext = mContextR;
        // selected session
        id_session = mymodel_pref.get_my_value_string_preference(mContextR, "id_selected_SESSION");

        Log.v(TAG, "Download DATA URL driver_data.json");
        String login_id = mymodel_pref.get_my_value_string_preference(mContextR, "id_login");
        String get_driver_data = MainApp.url_get_form + "&tbl_name=driver&tbl_type=data&_id_login=" +login_id+ "&sync_type=out";
        Log.v(TAG, "get_driver_data DATA URL : "  + get_driver_data);
        JsonObject Obj_get_driver_data = mymodel_http.CreatePostInfo(mContextR);
        Obj_get_driver_data.addProperty("tbl_name", "driver");
        Obj_get_driver_data.addProperty("tbl_type", "data");
        Ion.with(mContextR)
                .load(get_driver_data)
                .noCache()
                .setJsonObjectBody(Obj_get_driver_data)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String data_driver) {
                        // Exactly one of the two branches below replaces this list: the driver's
                        // command[0].data.table_list when no message object was passed, or the
                        // message's select_table string otherwise.
                        JSONArray table_list = new JSONArray();
                        // testons si y a un retour du serveur
                        if (data_driver == null){
                            // A missing body is reported to logcat and, through ShowLogFile, to
                            // the UI; the outer else further down logs this case again and nothing
                            // more is started.
                            Log.v(TAG, "Connexion au serveur impossible, veuillez adresser un mail à help@support.example");
                            ShowLogFile(mContextR,"Connexion au serveur impossible, veuillez adresser un mail à help@support.example");
                        }
                        // la réponse du serveur existe
                        if (data_driver != null){
                            // An empty body is only logged; it is still written to
                            // driver_data.json and parsed, so the table list that follows may be
                            // empty.
                            if (data_driver.equals(""))     Log.e(TAG, "attention pb restour => " + get_driver_data);
                            Log.v(TAG, "Chemin de destination DATA : driver_data.json");
                            // The driver text is kept as driver_data.json; the loop below looks up
                            // each table's template under the name driver_data.
                            mymodel_file.writeToFile(data_driver, "driver_data.json");
                            // pas d'objet GCM : liste des tables lue dans le driver
                            if (get_json_obj_gcm == null){
                                JSONArray array_response = mymodel_json.StringToArray(data_driver);
                                JSONArray array_command = mymodel_json.ArrayIsInArray(array_response, "command");
                                JSONObject JSONObj = mymodel_json.ObjIsInArrayIndex(array_command, 0);
                                JSONObj = mymodel_json.ObjIsInObj(JSONObj, "data");
                                table_list = mymodel_json.ArrayIsInObj(JSONObj, "table_list");
                            }
                            // construction sync
                            if (get_json_obj_gcm!=null){
                                Log.v(TAG, "START METHODE 2");
                                String list_tbl_comma = mymodel_json.StrIsInObj(get_json_obj_gcm, "select_table");
                                Log.v(TAG, "list_tbl_comma : " + list_tbl_comma);
                                table_list = mymodel_json.StringCommaToArray(mContextR, list_tbl_comma);
                                Log.v(TAG, "table_list : " + table_list);
                            }
                            // liste des tables obtenue
                            if (table_list != null) {
                                // ecriture nouvelle list de tale => table_list
                                mymodel_pref.put_my_value_string_preference(mContextR, "table_list", table_list.toString());

                                int count_separated_table = table_list.length();
                                Log.v(TAG, "count_separated_table : " + count_separated_table);
                                // construction TACHE
                                driver_file = new JSONArray();
                                String table_name = "";
                                if (count_separated_table > 0) {
                                    for (int i = 0; i < count_separated_table; i++) {
                                        // table liste spearator
                                        table_name = mymodel_json.StrIsInArrayIndex(table_list, i);
                                        Log.v(TAG, "table_name : " + table_name);
                                        JSONObject data_get_table = mymodel_json.get_tbl_json(mContextR, "driver_data", "db", table_name, "", "");
                                        Log.v(TAG, "data_get_table : " + data_get_table);
                                        if (data_get_table != null) {
                                            JSONObject JSONTPL = mymodel_json.ObjIsInObj(data_get_table, "tpl");
                                            Log.v(TAG, "JSONTPL : " + JSONTPL);
                                            String list_thumb = mymodel_json.StrIsInObj(JSONTPL, "list_thumb");
                                            Log.v(TAG, "list_thumb : " + list_thumb);
                                            // Only tables whose template flag list_thumb is the
                                            // exact string "true" get a file-upload task; each
                                            // task holds the table name under "db" and its
                                            // db_type. Example: tables photo (true), client
                                            // (false) and doc (true) give two tasks, photo at
                                            // index 0 and doc at index 1, and
                                            // count_upload_task_data becomes 2.
                                            if (list_thumb.equals("true")) {
                                                Log.v(TAG, "Ajout à la file commande supplementaire pour la table " + table_name + " fichier attenante");
                                                // recup le db type
                                                String db_type = mymodel_json.StrIsInObj(data_get_table, "db_type");
                                                Log.v(TAG, "db_type : " + db_type);
                                                // add
                                                JSONObject NewItem = new JSONObject();
                                                mymodel_json.PutStrInObj(NewItem, "db", table_name);
                                                mymodel_json.PutStrInObj(NewItem, "db_type", db_type);
                                                mymodel_json.PutObjInArray(driver_file, NewItem);
                                                count_upload_task_data++;
                                            }
                                        }
                                    }
                                }
                                Log.v(TAG, "driver_data : " + String.valueOf(driver_file));
                                Log.v(TAG, "count_upload_task_data : " + count_upload_task_data);
                                // index_up_file is 0 here, so uploading begins with the first
                                // task. With no qualifying table nothing is started and no finish
                                // broadcast is sent.
                                if (count_upload_task_data > 0) QueueUploadFile(index_up_file);
                            } else { // ERREUR CREATION FICHIER driver_data.json DECOUPé
                                // Reached when table_list is null, which only the JSON helpers can
                                // produce.
                                Toast.makeText(mContextR, "Erreur téléchargement driver_data.json", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Reached when the request produced no body; the failure was already
                            // broadcast above, and the chain ends here.
                            Log.e(TAG, "ERREUR IMPOSSIBLE DE CREER UNE LISTE DE COMMANDES");
                        }
                    }

                });
    }
    // INIT FILE UPLOAD POUR UNE TABLE
    public static void QueueUploadFileInit(Context mContext, String table_name_init){
        // Runs the upload chain for a single table: driver_file is replaced by one task holding
        // only "db", so QueueUploadFile sets count_upload_task_file to 1. It does not reset
        // index_up_file or id_session, so the session filter and the table-advance step use
        // whatever values the last run left in those fields.
        Log.i(TAG, "QueueUploadFileInit START table_name " + table_name_init);
        mymodel_upload_file.mContext = mContext;
        driver_file = new JSONArray();
        JSONObject NewItem = new JSONObject();
        mymodel_json.PutStrInObj(NewItem, "db", table_name_init);
        Log.i(TAG, "NewItem " + NewItem);
        mymodel_json.PutObjInArray(driver_file, NewItem);
        Log.i(TAG, "driver_file " + driver_file);
        QueueUploadFile(0); // bien passer index a 0 car 1 seul cette fonction
    }

    // INIT UPLOAD QUEUE DE FICHIER
    public static void QueueUploadFile(int index){
        // Clears the previous table's row list and count first, so an empty or failed query cannot
        // reuse the last table's files. A task without a "db" name is logged and ends the chain
        // here, without the finish broadcast.
        Log.i(TAG, "QueueUploadFile START index_up_file " + index);
        data_to_send_file = null;
        count_file_to_upload = 0;
        if (driver_file != null) {
            count_upload_task_file = driver_file.length();
            JSONObject driver_file_obj = mymodel_json.ObjIsInArrayIndex(driver_file, index);

            Log.v(TAG, " driver_file obj : " + driver_file_obj);

            table_name_data = mymodel_json.StrIsInObj(driver_file_obj, "db");
            if (table_name_data.equals("")) {
                Log.e(TAG, " nom de table est vide dans : " + driver_file_obj);
                return;
            }
            // formate en table_name_file
            table_name_file = table_name_data + "_file";
            // verifie si data session ?
            JSONObject SessionForm = mymodel_json.get_tbl_json_tpl(mAct,table_name_file + "_form.json", "name", "_id_session", "", "");
            Log.d(TAG, "SessionForm : " + SessionForm);
            if (SessionForm == null) SessionForm = new JSONObject();
            if(SessionForm.has("id")) {
                // verif si id_session
                if(!id_session.equals("")){
                    Log.d(TAG,"table avec champ _id_session valeur de id_session est différente de vide : " + id_session);
                    // Field and value lists are pipe-separated pairs, so this selects rows with
                    // sended = 0 and _id_session equal to the selected session, e.g. values "0|42"
                    // for session 42. Unlike the other two queries it adds no deleted_on filter
                    // and no ordering.
                    data_to_send_file = mymodel_sqlite.get_tbl_liste_sqlite_json(mContext, table_name_file, "sended|_id_session", "0|" + id_session , "", "", "");
                }else{
                    Log.d(TAG,"table avec champ _id_session valeur de id_session est vide : " + id_session);
                    // Without a selected session the table is treated like a session-less one:
                    // unsent rows whose deleted_on equals the quoted empty string, newest
                    // created_on first.
                    data_to_send_file = mymodel_sqlite.get_tbl_liste_sqlite_json(mContext, table_name_file, "sended|deleted_on", "0|" + "\"\"", "created_on", "desc", "");
                }
            }else{
                Log.d(TAG,"table sans champ id_session ...");
                data_to_send_file = mymodel_sqlite.get_tbl_liste_sqlite_json(mContext, table_name_file, "sended|deleted_on", "0|" + "\"\"", "created_on", "desc", "");
            }
            // A null result means nothing to send; count_file_to_upload keeps the 0 set at the
            // start.
            if(data_to_send_file == null) {
                Log.d(TAG, "data_to_send_file est vide ! ");
                Log.e(TAG,"aucun fichier à envoyer pour " + table_name_file + " dans id session " + id_session);
            }else{
                // recup Nb de fichier(s) à upload pour cette table
                count_file_to_upload = data_to_send_file.length();

                Log.e(TAG,"OK " + count_file_to_upload + " fichier(s) à envoyer pour " + table_name_file + " dans id session " + id_session);
            }

            // index_up_file_upload restarts at 0 before each table's first upload; a table with no
            // pending rows goes straight to the next task.
            if (count_file_to_upload > 0) {
                Log.i(TAG, "Envoi " + count_file_to_upload + " données de " + table_name_file + " X vers " + MainApp.url_sync_put);
                index_up_file_upload = 0;
                QueueUploadFileUpload();
            }else{ // aucun fichier : table suivante
                Log.d(TAG, "Pas de fichiers à envoyer pour " + table_name_file + " donc passe a table suivante ... ");
                go_next_table_file();
            }
        }else{
            Log.e(TAG," driver_data est NULL");
        }
    }

    // fonction pour declencher passage table Next après finissage des images
    private static void go_next_table_file(){
        // Advances to the next task in driver_file or, after the last one, broadcasts refresh_view
        // with step "finish" to generic_act. It runs only once a table's uploads are done or
        // skipped, so tables are handled strictly one after another. Example: with 3 tasks, the
        // calls after tables 0 and 1 recurse into QueueUploadFile(1) and QueueUploadFile(2); the
        // call after table 2 sees 3 < 3 fail and finishes.
        index_up_file++;
        if (index_up_file < count_upload_task_file) {
            Log.i(TAG, "passage fichier suivant table suivante sur index_up_file : " + index_up_file);
            // table suivante par recursif
            QueueUploadFile(index_up_file);
        } else {
            // The count is raised only for the log text that follows; QueueUploadFile sets it
            // again from driver_file on the next run.
            count_upload_task_file++;
            Log.i(TAG, "Envoi des fichiers des " + count_upload_task_file + " tables fichiers terminé ");
            // notification de fin d'envoi
            JSONObject JSONParams = new JSONObject();
            mymodel_json.PutStrInObj(JSONParams, "function_name", "refresh_view");
            mymodel_json.PutStrInObj(JSONParams, "broadcast_name", "generic_act");
            mymodel_json.PutStrInObj(JSONParams, "step", "finish");
            mymodel_broadcast.send_broadcast_obj(mContext, JSONParams);
        }

    }

    /**
     * Uploads the row at index_up_file_upload of data_to_send_file and, from the callback, moves
     * on through go_next_upload_file. Paths that neither call go_next_upload_file nor reach the
     * callback (a null row, a null context) stop the whole chain, and so does an empty id in the
     * server reply, leaving later rows and tables unsent until the next run.
     */
    private static void QueueUploadFileUpload(){
        Log.i(TAG, "QueueUploadFileUpload start " + table_name_file + " " + index_up_file_upload);
        String id_file = "";
        String created_on = "";
        String updated_on = "";
        String session_id= "";
        String ext = "";
        String article_id = "";
        String login_id = "";
        // pre extrapol validation
        JSONObject DataFile = mymodel_json.ObjIsInArrayIndex(data_to_send_file,index_up_file_upload);
        if (DataFile != null) {
            id_file = mymodel_json.StrIsInObj(DataFile, "id");
            created_on = mymodel_json.StrIsInObj(DataFile, "created_on");
            updated_on = mymodel_json.StrIsInObj(DataFile, "updated_on");
            session_id = mymodel_json.StrIsInObj(DataFile, "_id_session");
            ext = mymodel_json.StrIsInObj(DataFile, "ext");
            article_id = mymodel_json.StrIsInObj(DataFile, "article_id");
            login_id = mymodel_json.StrIsInObj(DataFile, "_id_login");

            // Progress line such as "0 Upload photo id_file : 17", broadcast through ShowLogFile
            // with the current index and the table's file count.
            recap_log_file = index_up_file_upload + " Upload " + table_name_data + " id_file : " + id_file;
            ShowLogFile(mymodel_upload_file.mContext,recap_log_file);
            Log.d(TAG, "index_up_file_upload : " + index_up_file_upload);
            Log.i(TAG, "DataFile : " + DataFile);
            Log.i(TAG, "UPLOAD id_file : " + id_file);
            Log.d(TAG, "ext_file : " + ext);
            Log.d(TAG, "id_session : " + session_id);
            Log.d(TAG, "article_id : " + article_id);
            Log.d(TAG, "id_login : " + login_id);

            ///// controle relation
            if (article_id.equals("")) {
                Log.e(TAG, "erreur ce fichier appartient à rien !?");
                go_next_upload_file();
                return;
            }
            // construction table name data
            String table_name = mymodel_string.StrReplace(table_name_file, "_file", "");
            Log.d(TAG, "table_name : " + table_name);
            // controle login
            Log.d(TAG, "id_login : " + login_id);
            // fichier appartient à 1 login ? avec du contenu
            JSONObject item_field_login = mymodel_json.get_tbl_json_tpl(mAct, table_name + "_file_form.json", "name", "_id_login", "", "");
            if (item_field_login != null) {
                Log.v(TAG, "champ login existe pour cette table");
                if (login_id.equals("")) {
                    Log.e(TAG, "erreur ce fichier appartient a aucun login !?");
                    String login_id_curr = mymodel_pref.get_my_value_string_preference(mymodel_upload_file.mContext, "id_login");
                    Log.e(TAG, "corrige en prenant _id_login en cours");
                    // The table name goes through quoteIdentifier and both values through
                    // sqlEscapeString, so quotes inside them cannot end the identifier or literal
                    // early; an id of 5 becomes '5'.
                    String update_sql = "UPDATE " + quoteIdentifier(table_name_file) + " SET _id_login =  " + DatabaseUtils.sqlEscapeString(login_id_curr) + "  WHERE id =  " + DatabaseUtils.sqlEscapeString(id_file);
                    JSONObject update_sql_request = mymodel_sqlite.sqlite_exec_raw(mymodel_upload_file.mContext, update_sql);
                    boolean error_request = mymodel_json.BooleanIsInObj(update_sql_request, "error");
                    if (error_request) {
                        Log.e(TAG, "erreur sur update");
                        go_next_upload_file();
                        return;
                    }
                    Log.v(TAG, " update ok donc continue");
                }
            }else{
                Log.v(TAG, "champ login existe pas pour cette table");
            }
            // Files live in a per-table, per-session directory from mymodel_file.mkdirspec and are
            // named "<id>.<ext>", e.g. id 17 with ext jpg gives 17.jpg. A missing file is only
            // logged; the request is still built with that File.
            File filedir = mymodel_file.mkdirspec(table_name_data, session_id);
            String file_name = id_file + "." + ext;
            String file_path = filedir.getPath() + File.separator + file_name;
            Log.d(TAG, "file_path  : " + file_path);
            File file_exist = new File(file_path);
            if (file_exist.exists())  Log.d(TAG, "file EXISTE : " + file_path);
            else Log.e(TAG, "file EXISTE PAS : " + file_path);
            mymodel_pref.get_my_value_string_preference(mymodel_upload_file.mContext, "id_login");
            String url_client = mymodel_http.get_my_wifi_ip(mymodel_upload_file.mContext);
            Context mContext = mymodel_upload_file.mContext;
            // Ion needs a context; without one the chain stops here with no broadcast.
            if (mContext == null){
                Log.e(TAG, "arret car mcontext est null" );
                return;
            }
            // UPLOAD
            Ion.with(mContext)
                    .load(MainApp.url_upload_file
                            + "&table=" + table_name_data
                            + "&index=" + index_up_file_upload
                            + "&tot=" + count_file_to_upload
                            + "&id_file=" + id_file)
                    .setMultipartParameter("json_file", DataFile.toString())
                    .setMultipartParameter("id_file", id_file)
                    .setMultipartParameter("ext_file", ext)
                    .setMultipartParameter("created_on_file", created_on)
                    .setMultipartParameter("updated_on_file", updated_on)
                    .setMultipartParameter("index_file_upload", index_up_file_upload + "")
                    .setMultipartParameter("tot_file_upload", count_file_to_upload + "")
                    .setMultipartParameter("id_user", login_id)
                    .setMultipartParameter("_id_login", login_id)
                    .setMultipartParameter("id_ele", article_id)
                    .setMultipartParameter("cat_file", "0")
                    .setMultipartParameter("db_name", table_name_data)
                    .setMultipartParameter("db_mode", "mysql")
                    .setMultipartParameter("current_enterprise", MainApp.id_app)
                    .setMultipartParameter("source_type", "android")
                    .setMultipartParameter("url_client", url_client)
                    .setMultipartParameter("id_session", session_id)
                    .setMultipartFile("image", "image/jpeg", file_exist)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.d(TAG, "onCompleted OK ");
                            JSONObject result_obj = new JSONObject();
                            if (result != null) {
                                Log.i(TAG, "onCompleted UPLOAD OK => " + result.toString());
                                String id_file = "";
                                // Reading id_file throws if the value is not a primitive; the
                                // exception is printed and id_file stays empty.
                                try {
                                    if (result.has("id_file")) {
                                        id_file = result.get("id_file").getAsString();
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                Log.d(TAG, "id_file => " + id_file);

                                // An empty id in the reply is logged and broadcast as a failure,
                                // but go_next_upload_file is not called, so the rest of this table
                                // and all later tables are not uploaded in this run.
                                if(id_file.equals("")) {
                                    Log.e(TAG, "id fichier est vide ARRET : " + id_file);
                                    ShowLogFile(mymodel_upload_file.mContext,"Upload échoué => " + id_file);
                                }
                                else {
                                    ShowLogFile(mymodel_upload_file.mContext,"fichier bien envoyé => " + id_file);
                                    // UPDATE DU FICHIER ENVOYE
                                    result_obj = new JSONObject();
                                    try {
                                        result_obj.put("sended", "1");
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
                                    }
                                    mymodel_sqlite.update_sqlite(mymodel_upload_file.mContext, table_name_file, result_obj, "id", id_file);
                                    String update_sended_data = "UPDATE " + quoteIdentifier(table_name_file) + " SET sended = " + "\"" + "1" + "\"" + " WHERE id = " + DatabaseUtils.sqlEscapeString(id_file);
                                    Log.e(TAG,"update_sended by file each : " + update_sended_data);
                                    mymodel_sqlite.sqlite_exec_raw(mymodel_upload_file.mContext, update_sended_data);
                                    go_next_upload_file();
                                }
                            }else{
                                Log.e(TAG,"reponse de upload est NULL :(");
                                go_next_upload_file();
                            }
                        }
                    });
        }
        else{
            Log.e(TAG,"probleme  data file null =>  " + table_name_file + " == index up : " + index_up_file_upload + " " );
        }
    }

    // UPLOAD D'UN SEUL FICHIER
    public static void QueueUploadFileUploadOne(Context mContext, String table_name, JSONObject data_file ){
        // Sends one given file row with the same request as QueueUploadFileUpload, but outside the
        // queue: it does no login check, does not test the context for null, and never advances
        // anything. Its index and tot values are index_up_file_upload and count_file_to_upload as
        // the last queue run left them. The local table_name_file shadows the static field, so the
        // queue's current table is not changed.
        String table_name_file = table_name + "_file";
        Log.i(TAG,"QueueUploadFileUploadOne start " + table_name_file  + " ");
        String id_file = "";
        String created_on = "";
        String updated_on = "";
        String session_id= "";
        String ext = "";
        String article_id = "";
        String login_id = "";
        // pre extrapol validation
        id_file = mymodel_json.StrIsInObj(data_file, "id");
        created_on = mymodel_json.StrIsInObj(data_file, "created_on");
        updated_on = mymodel_json.StrIsInObj(data_file, "updated_on");
        session_id = mymodel_json.StrIsInObj(data_file, "_id_session");
        ext = mymodel_json.StrIsInObj(data_file, "ext");
        article_id = mymodel_json.StrIsInObj(data_file, "article_id");
        login_id = mymodel_json.StrIsInObj(data_file, "_id_login");

        recap_log_file = index_up_file_upload + " Upload " + table_name + " id_file : " + id_file;
        ShowLogFile(mContext, recap_log_file);

        Log.d(TAG, "index_up_file_upload : " + index_up_file_upload);
        Log.i(TAG, "DataFile : " + data_file);
        Log.i(TAG, "UPLOAD id_file : " + id_file);
        Log.d(TAG, "ext_file : " + ext);
        Log.d(TAG, "id_session : " + session_id);
        Log.d(TAG, "article_id : " + article_id);
        Log.d(TAG, "id_login : " + login_id);

        ///// controle relation
        if (article_id.equals("")) {

            // The row is only logged and no request is made; the progress line was already
            // broadcast above.
            Log.e(TAG, "erreur ce fichier appartient à rien !?");
            return;
        }
        // Here the directory comes from the table_name argument directly, e.g. "photo", which
        // matches table_name_data in the queue path.
        File filedir = mymodel_file.mkdirspec(table_name, session_id);

        String file_name = id_file + "." + ext;
        String file_path = filedir.getPath() + File.separator + file_name;
        Log.d(TAG, "file_path  : " + file_path);
        File file_exist = new File(file_path);
        if (file_exist.exists())  Log.d(TAG, "file EXISTE : " + file_path);
        else Log.e(TAG, "file EXISTE PAS : " + file_path);

        String url_client = mymodel_http.get_my_wifi_ip(mContext);

        // UPLOAD
        Ion.with(mContext)
                .load(MainApp.url_upload_file
                        + "&table=" + table_name
                        + "&index=" + index_up_file_upload
                        + "&tot=" + count_file_to_upload
                        + "&id_file=" + id_file)
                .setMultipartParameter("json_file", data_file.toString())
                .setMultipartParameter("id_file", id_file)
                .setMultipartParameter("ext_file", ext)
                .setMultipartParameter("created_on_file", created_on)
                .setMultipartParameter("updated_on_file", updated_on)
                .setMultipartParameter("index_file_upload", index_up_file_upload + "")
                .setMultipartParameter("tot_file_upload", count_file_to_upload + "")
                .setMultipartParameter("id_user", login_id)
                .setMultipartParameter("_id_login", login_id)
                .setMultipartParameter("id_ele", article_id)
                .setMultipartParameter("cat_file", "0")
                .setMultipartParameter("db_name", table_name)
                .setMultipartParameter("db_mode", "mysql")
                .setMultipartParameter("current_enterprise", MainApp.id_app)
                .setMultipartParameter("source_type", "android")
                .setMultipartParameter("url_client", url_client)
                .setMultipartParameter("id_session", session_id)
                .setMultipartFile("image", "image/jpeg", file_exist)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d(TAG, "onCompleted OK ");
                        JSONObject result_obj = new JSONObject();
                        // Same handling as the queue callback: the row is marked sent only when
                        // the reply carries a non-empty id_file, and after any other outcome it
                        // stays pending for a later run.
                        if (result != null) {
                            Log.i(TAG, "onCompleted UPLOAD OK => " + result.toString());
                            String id_file = "";
                            try {
                                if(result.has("id_file")) {
                                    id_file = result.get("id_file").getAsString();
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            Log.d(TAG, "id_file => " + id_file);

                            if(id_file.equals("")) {
                                Log.e(TAG, "id fichier est vide ARRET : " + id_file);
                                ShowLogFile(mContext,"Upload échoué => " + id_file);
                            }
                            else {
                                ShowLogFile(mContext,"fichier bien envoyé => " + id_file);
                                // UPDATE DU FICHIER ENVOYE
                                result_obj = new JSONObject();
                                try {
                                    result_obj.put("sended", "1");

                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                                mymodel_sqlite.update_sqlite(mContext, table_name_file, result_obj, "id", id_file);
                                String update_sended_data = "UPDATE " + quoteIdentifier(table_name_file) + " SET sended = " + "\"" + "1" + "\"" + " WHERE id = " + DatabaseUtils.sqlEscapeString(id_file);
                                Log.e(TAG,"update_sended by file each : " + update_sended_data);
                                mymodel_sqlite.sqlite_exec_raw(mContext, update_sended_data);

                            }
                        }else{
                            Log.e(TAG,"reponse de upload est NULL :(");
                        }
                    }
                });


    }


    /**
     * Moves to the next row of the current table or, after its last row, to the next table.
     * Example: with count_file_to_upload 3, calls at index 0 and 1 advance to 1 and 2; at index 2
     * the test 2 < 2 fails, the recap reads "2 / 3", and go_next_table_file runs.
     */
    private static void go_next_upload_file(){
        Log.i(TAG,"go_next_upload_file index_up_file_upload => " + index_up_file_upload + " < count_file_to_upload => " + count_file_to_upload + " ? ");
        if (index_up_file_upload < count_file_to_upload - 1){
            Log.d(TAG, "On passe au fichier suivant");
            index_up_file_upload++;
            Log.i(TAG,"On passe au fichier suivant " + table_name_file  + " : " + index_up_file_upload);
            QueueUploadFileUpload();
        }else{
            recap_log_file = "Envoi des fichiers terminé pour " + table_name_data + " " + index_up_file_upload + " / " + count_file_to_upload;
            ShowLogFile(mymodel_upload_file.mContext, recap_log_file);
            go_next_table_file();
        }

    }

    /**
     * Wraps a name in double quotes and doubles any quote inside it, so SQLite reads it as one
     * identifier: my"tbl becomes "my""tbl".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Writes the message to logcat and broadcasts it to generic_act together with the current file
     * index and the current table's file count. The broadcast field tot_task_data carries
     * count_file_to_upload, while the logcat line with the same label prints
     * count_upload_task_data.
     */
    private static void ShowLogFile(Context mContext, String log_msg) {
        Log.d(TAG,log_msg);
        Log.d(TAG,"ShowLogFile add : " + log_msg);
        Log.d(TAG,"send broadcast");
        Log.d(TAG,"index_up_file_upload => " + index_up_file_upload);
        Log.d(TAG,"tot_task_data => " + count_upload_task_data);
        // lancement suivi se met a jour dans android ui
        JSONObject JSONParams = new JSONObject();
        mymodel_json.PutStrInObj(JSONParams, "broadcast_name", "generic_act");
        mymodel_json.PutStrInObj(JSONParams, "log_data", log_msg);
        mymodel_json.PutStrInObj(JSONParams, "index_up_file_upload", index_up_file_upload + "");
        mymodel_json.PutStrInObj(JSONParams, "tot_task_data", count_file_to_upload + "");
        mymodel_broadcast.send_broadcast_obj(mContext, JSONParams);
    }

    // INITIALISATION SYNTHE
    public static void InitSynthEnd(Context mContext){
        // The opening message goes through the stored context, not the argument. With no selected
        // session every SESSION row with android = 1 is checked, oldest updated_on first;
        // otherwise only the selected session's row. index_session_final is not reset here, so the
        // loop starts at whatever index that field holds.
        ShowLogFile(mymodel_upload_file.mContext,"Synchronisation sortante terminée,Vérification serveur en cours");
        array_session_active = new JSONArray();
        if (id_session.equals("")) {
            array_session_active = mymodel_sqlite.get_tbl_liste_sqlite_json(mContext,"SESSION","android","1","updated_on","asc","");
        } else {
            array_session_active = mymodel_sqlite.get_tbl_liste_sqlite_json(mContext,"SESSION","id",id_session,"updated_on","asc","");
        }
        count_session_final = mymodel_json.LengthJSonArray(array_session_active);
        Log.e(TAG,"count_session_final ? " + count_session_final);
        // An empty result is only logged; ProcessN is still called.
        if (count_session_final == 0)     Log.e(TAG,"erreur aucune donnée suite requête session");
        ProcessN(mContext);
    }

    // BOUCLE n SESSION
    private static void ProcessN(final Context mContext){
        // Posts the login's request info to the final-check URL for the session at
        // index_session_final, then, from the callback, advances the index and calls itself until
        // count_session_final is reached, so sessions are checked one request at a time. The local
        // id_session shadows the static field and comes from the session row; an empty id stops
        // the loop.
        Log.e(TAG, "ProcessN " + index_session_final);
        String login_id = mymodel_pref.get_my_value_string_preference(mContext, MainApp.key_id_login_pref);
        int index_session_final_index = index_session_final;
        Log.e(TAG, "index_session_final_index " + index_session_final_index);
        JSONObject data_session_json = mymodel_json.ObjIsInArrayIndex(array_session_active,index_session_final_index);
        String id_session = mymodel_json.StrIsInObj(data_session_json,"id");
        int count = mymodel_json.LengthJSonArray(array_session_active);
        if (id_session.equals("")){
            Log.e(TAG,"erreur trouve pas id session donc arrêt");
            return;
        }
        String url_synth = MainApp.url_final_synth + "&id_session=" + id_session + "&_id_login=" + login_id;
        Log.d(TAG,"url_synth : " + url_synth);
        // 240000 ms, four minutes, allowed for the server-side check.
        Integer timeout = 240000;
        // Example with two sessions on the first call: the text ends with the session id, "...
        // 0/2".
        String log_send = "Données de " + count + " session(s) synchronisées, vérification en cours sur serveur " + id_session + " ... " + index_session_final + "/" + count;
        JsonObject Data = mymodel_http.CreatePostInfo(mContext);
        ShowLogFile(mContext, log_send);
        Ion.with(mContext)
                .load(url_synth)
                .setTimeout(timeout)
                .setJsonObjectBody(Data)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result_synth) {
                        Log.d(TAG, "result url_final_synth  : " + result_synth);
                        // si pas d'erreur
                        if (result_synth != null){
                            // The parsed reply is only logged; any non-null body counts as
                            // success.
                            JSONObject result_obj = mymodel_json.StrToObject(result_synth);
                            Log.d(TAG, "result result_obj : " + result_obj);
                            ShowLogFile(mymodel_upload_file.mContext,"Vérification serveur effectuée, fin de synchro sortante");
                            // session suivante
                            index_session_final++;
                            ShowLogFile(mymodel_upload_file.mContext,"Vérification session en cours " + index_session_final + " / " + count_session_final);
                            // Example: with count_session_final 2, the first reply raises the
                            // index to 1 and ProcessN runs again; the second raises it to 2 and
                            // the completion message is broadcast.
                            if (index_session_final < count_session_final) ProcessN(mContext);
                            else ShowLogFile(mymodel_upload_file.mContext,"Vérification de " + count_session_final + " sessions terminée");
                        }else{
                            // A null reply, from a timeout or other failure, stops the loop
                            // without advancing, so index_session_final stays on the failed
                            // session.
                            Log.d(TAG, "erreur sur synchronisation sortante délai expiré");
                        }
                    }

                });
    }
}
