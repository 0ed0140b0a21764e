/*
 * Runs the inbound synchronisation. It fetches a driver list of tables from the server, downloads
 * each table's form configuration, then each table's data, importing mysql-type tables into SQLite
 * and saving other types as JSON files. Control passes through chained asynchronous HTTP
 * callbacks. QueueSyncInInit or QueueSyncInDataInitGCM fetches the driver, PrepareQueue builds the
 * table queue, and GoToNextTask with downloadConfig walks it for forms; once every form is in,
 * downloadSqliteOrJson downloads each table and OnFinishDownloadSqliteOrJson advances to the next.
 * All progress lives in static fields shared by every method and inner task, and the
 * "sync_in_started" preference is what keeps QueueSyncInInit from starting over an active run.
 * check_if_begin is a separate time-based gate, and downloadSqliteOne and downloadSqliteOrJsonGCM
 * serve single-table or selected-table requests outside the form phase.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torronia.app.MainApp;
import com.torronia.gui.home.HomeActivity;
import com.torronia.util.RandomString;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_sync_in {
    /**
     * Loaded from the "ModeLast" preference each time QueueSyncInInit starts a run.
     */
    private static String ModeLast = "";
    private static String TAG = "mm_sync_in";
    /**
     * Session id read from "id_selected_SESSION". It is refreshed at init and again at each
     * downloadSqlite, where it decides whether _id_session goes into the URL and the body.
     */
    private static String current_id_session = "";
    /**
     * Post info from CreatePostInfo, built once per run in QueueSyncInInit and nested as
     * "data_hardware" in every downloadSqlite request. A run entered through
     * QueueSyncInDataInitGCM alone keeps the value from an earlier init, or null if none ran.
     */
    private static JsonObject json_info;
    /**
     * Push message that chose the tables. PrepareQueue reads its select_table when it is non-null,
     * and otherwise takes the table list from the driver reply.
     */
    private static JSONObject get_json_obj_gcm;

    /**
     * Name and type of the table being handled. GoToNextTask, downloadConfig and
     * downloadSqliteOrJson overwrite them, and callbacks, LongOperation and ShowLogFile read them
     * later, so they hold whatever the latest of those calls set.
     */
    private static String tbl_name = "";
    private static String tbl_type = "";
    private static JSONArray  log_sync_in = new JSONArray();
    /**
     * Number of entries in the queue. The form phase ends when index_task_config reaches it and
     * the data phase when index_task_import_mysql_or_json does. It is recomputed after the
     * donotsyncindata filter, so it can shrink between the two phases.
     */
    private static int cnt_table_tot_sqlite_or_json=0;

    private static String type_synchro = "export_api";
    /**
     * Queue of table descriptors taken from the driver data, plus one synthetic "<db>_file" entry
     * for each table whose tpl.list_thumb is "true". Both phases index into it, and ShowLogFile
     * reads titles from it.
     */
    private static JSONArray listVolleyGetMYSQLorJson = new JSONArray();

    private static JSONArray table_list_task;
    private static int index_dl_sqlite = 0;
    /**
     * Counts finished data tables, so while a download is in flight it is also the queue index of
     * that table.
     */
    private static int index_task_import_mysql_or_json = 0; // index de la table en cours pour les données
    private static int index_task_config = 0; // index de la table en cours pour les configurations

    /**
     * Retries used for the current form. It is reset to 0 when a form arrives or once
     * max_try_again retries are spent, so the count never carries over to the next table.
     */
    private static int try_again = 0;
    private static int max_try_again = 3; // essai 3 fois
    /**
     * Driver reply handed from the Ion callback to PrepareQueue through this field, since
     * PrepareQueue receives only the context and file name.
     */
    private static String result_for_queue = "";

    /**
     * Decides whether a sync of the given kind may start, using the start and finish dates kept in
     * preferences. It allows the start when no start date is stored or the last start is at least
     * 120 seconds old, and then stores the current date as the new start, so a second call within
     * two minutes is refused. Example: a start 90 seconds ago gives deltat_sec 90, so it returns
     * false and writes nothing; a start 300 seconds ago returns true and overwrites the start
     * date. A notification with id 21 is posted in both cases.
     */
    public static Boolean check_if_begin(Context mContextR,String mType){
        Log.v(TAG,"check_if_begin start => "+mType);
        Boolean reload_sync = false;
        String key_name_start = "";
        String key_name_end = "";
        // Each mType picks a pair of preference keys; any other value leaves both key names empty.
        if(mType.equals("dl")){
            key_name_start = "dl_started";
            key_name_end = "dl_finished";
        }
        if(mType.equals("in")){
            key_name_start = "sync_in_started";
            key_name_end = "sync_in_finished";
        }
        if(mType.equals("out")){
            key_name_start = "sync_out_started";
            key_name_end = "sync_out_finished";
        }
        if(mType.equals("out_file")){
            key_name_start = "sync_out_file_started";
            key_name_end = "sync_out_file_finished";
        }
        Log.v(TAG,"key_name_start ? "+key_name_start);
        Log.v(TAG,"key_name_end ? "+key_name_end);
        String date_started = mymodel_pref.get_my_value_string_preference(mContextR, key_name_start);
        Log.v(TAG,"date_started ? "+date_started);
        // A stored "false" counts as never started, which keeps the default of 121 below and so
        // allows the sync.
        if(date_started.equals("false")){date_started="";}
        String date_finished = mymodel_pref.get_my_value_string_preference(mContextR, key_name_end);
        Log.v(TAG,"date_finished ? "+date_finished);
        // The finish date only feeds log lines here and in the two blocks below; it never changes
        // the returned decision.
        if(date_finished.equals("")){Log.v(TAG,"synchro a jamais finie => "+date_finished);}else{
            Log.v(TAG,"synchro a fini la derniere fois => "+date_finished);
            long deltat = mymodel_date.comparedateinterval(date_started, date_finished);
            if(deltat < 0){Log.e(TAG,"erreur la date de fin est inférieure à la date de début donc sync en cours (?)");}
        }
        // 121 sits just above the 120 limit, so when no start date exists the comparison below
        // allows the sync.
        long deltat_sec = 121;//default valeur est positive
        String date_current = mymodel_date.gen_date();
        if(date_started.equals("")){ // jamais synchro cela arrive lors de premier lancement
            Log.v(TAG,"synchro a jamais commencée ... "+date_started);
        }else{
            Log.v(TAG,"synchro a commencée la derniere fois le => "+date_started);
            long deltat = mymodel_date.comparedateinterval(date_started, date_current);
            // The interval is divided by 1000 before the comparison with 120; for 150000 this
            // gives 150, which allows the start.
            deltat_sec = deltat/1000;
        }
        if(!date_started.equals("") && !date_finished.equals("")){
            Log.v(TAG,"date de début et date de fin ne sont pas vide");
            long deltat_before = mymodel_date.comparedateinterval(date_started, date_finished);
            if(deltat_before < 0){ // si date de fin est avant date de debut
                Log.v(TAG,"probleme car date de fin avant date de debut donc soit en cours, soit echoue");
            }
            long deltat_now = mymodel_date.comparedateinterval(date_current, date_finished);
            Log.v(TAG,"fini depuis "+deltat_now+" secondes");
        }
        if(!date_finished.equals("")){
            Log.v(TAG,"date de fin => "+date_finished);
            long deltat_now = mymodel_date.comparedateinterval(date_current, date_finished);
            Log.v(TAG,"fini depuis "+deltat_now+" secondes");
        }
        String msg = "";
        Log.v(TAG,"deta time current et date_started ? "+deltat_sec);
        if(deltat_sec < 120){//temps depuis date_started
            msg = "La dernière synchro \""+mType+"\" a débuté il y a moins de 2 minutes ("+deltat_sec+" secondes) alors je ne reenclenche pas une nouvelle synchro \""+mType+"\"";
            Log.v(TAG,msg);
            Log.v(TAG,"date_started ? "+date_started);
            mymodel_notification.createNotification(mContextR,msg,msg,21);
            reload_sync = false;
        }else{
            msg = "La dernière synchro \""+mType+"\" a débuté il y a plus de 2 minutes ("+deltat_sec+" secondes) alors je considére qu'elle a échoué ou fini donc je ré-enclenche une nouvelle synchro \""+mType+"\"";
            Log.v(TAG,msg);
            mymodel_notification.createNotification(mContextR,msg,msg,21);
            reload_sync = true;
        }

        // Writing the new start date is what makes a repeat call within 120 seconds see a small
        // interval and back off.
        if(reload_sync){
            Log.v(TAG,"autorise début process ? "+mType);
            mymodel_pref.put_my_value_string_preference(mContextR,key_name_start, mymodel_date.gen_date());
        }else{
            Log.v(TAG,"bloque début process ? "+mType);
        }
        return reload_sync;
    }

    // init sync
    public static void QueueSyncInInit(Activity mActR, Context mContextR, JSONObject mget_json_obj_gcm) {
        // Entry point for a full inbound run. If "sync_in_started" holds "true" it returns at
        // once; otherwise it resets the run's counters and log, reads the session and post info,
        // marks the run as started, picks type_synchro and hands over to QueueSyncInDataInitGCM.
        get_json_obj_gcm = mget_json_obj_gcm;

        // An empty type_synchro in the message means the network helper chooses the mode below.
        String type_synchro_gcm = mymodel_json.StrIsInObj(get_json_obj_gcm, "type_synchro");
        Log.v(TAG, "QueueSyncInInit start");

        String sync_in_started = mymodel_pref.get_my_value_string_preference(mContextR, "sync_in_started");
        Log.v(TAG, "sync_in_started ? " +sync_in_started);
        // Only the exact string "true" counts as already running; any other stored value lets a
        // new run start.
        if (sync_in_started.equals("true")) {// déjà lancé
            return;
        } else { //pas déjà lancé
            ModeLast =  mymodel_pref.get_my_value_string_preference(mContextR,"ModeLast");
            json_info = new JsonObject();
            json_info = mymodel_http.CreatePostInfo(mContextR);
            // Counters are zeroed here and again in PrepareQueue, so indices left by an earlier
            // unfinished run do not leak into this one.
            index_task_import_mysql_or_json = 0;
            index_task_config = 0;
            cnt_table_tot_sqlite_or_json = 0;
            log_sync_in = new JSONArray();
            current_id_session =  mymodel_pref.get_my_value_string_preference(mContextR,"id_selected_SESSION");
            Log.v(TAG, "current_id_session ? " + current_id_session);


            // This is set before any network work starts. It goes back to "false" in
            // OnFinishDownloadSqliteOrJson once the last data table is done, when the data queue
            // is empty, or when the driver request gets no reply. A run that stops
            // earlier leaves it "true", and later calls then return at the check above.
            mymodel_pref.put_my_value_string_preference(mContextR, "sync_in_started", "true");

            // With no mode in the message, best_mode_network picks one starting from type_synchro,
            // which holds the previous run's mode, or "export_api" on the first run in the
            // process.
            if (type_synchro_gcm.equals("")) {
                JSONObject mReturn = mymodel_network.best_mode_network(mContextR, type_synchro);
                type_synchro = mymodel_json.StrIsInObj(mReturn, "type_synchro");
                if (type_synchro.equals("sync_in_local")) {
                    Log.i(TAG,"START MY  ("+current_id_session+") : "+type_synchro+" "+MainApp.sync_url_api);
                }
            } else {
                // The message's mode is used as given here, but QueueSyncInDataInitGCM passes it
                // through best_mode_network again and keeps what that returns.
                type_synchro = type_synchro_gcm;
            }
            // Passing null replaces the stored message with null, so this path always builds the
            // table list from the driver reply in PrepareQueue.
            QueueSyncInDataInitGCM(mActR, mContextR, null);

        }
    }

    // Prépare la liste des tables à traiter à partir du retour json du driver
    private static class PrepareQueue extends AsyncTask<Void,Integer,Void> {
        /**
         * Local file name the raw driver reply is written to before it is parsed.
         */
        String mFilename_driver_json;
        Context mContextRG;

        public PrepareQueue(Context mContextRG, String filename_driver_json) {
            mFilename_driver_json = filename_driver_json;
            this.mContextRG = mContextRG;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            JSONArray table_list = new JSONArray();
            if(mContextRG == null){
                Log.v(TAG, "mContextRG est NULL");
            }
            if(result_for_queue == null){
                Log.v(TAG, "Connexion au serveur impossible, veuillez adresser un mail à support@app.example");
                mymodel_sync_in.ShowLogFile(mContextRG,"Connexion au serveur impossible, veuillez adresser un mail à support@app.example");
            }
            if(result_for_queue != null){
                // The reply is saved before the table lookups below, which query "driver_data".
                mymodel_file.writeToFile(result_for_queue, mFilename_driver_json);
                // With no push message, the list comes from the reply: parsed as an array, the
                // first element of its "command" array, then that element's data.table_list.
                if(get_json_obj_gcm==null){
                    Log.v(TAG, "START METHODE 1 car get_json_obj_gcm est NULL => "+get_json_obj_gcm);
                    JSONArray commands = mymodel_json.StringToArray(result_for_queue);
                    JSONArray command = mymodel_json.ArrayIsInArray(commands, "command");
                    Log.v(TAG, "commandArray : " + command);
                    JSONObject obj_command = mymodel_json.ObjIsInArrayIndex(command, 0);
                    JSONObject obj_command_data = mymodel_json.ObjIsInObj(obj_command, "data");
                    table_list = mymodel_json.ArrayIsInObj(obj_command_data, "table_list");
                }
                // With a push message, the tables come from its select_table string, split by
                // StringCommaToArray.
                if(get_json_obj_gcm!=null){
                    Log.v(TAG, "START METHODE 2");
                    String list_tbl_comma = mymodel_json.StrIsInObj(get_json_obj_gcm, "select_table");
                    Log.v(TAG, "list_tbl_comma : " + list_tbl_comma);
                    table_list = mymodel_json.StringCommaToArray(mContextRG, list_tbl_comma);
                    Log.v(TAG, "table_list : " + table_list);
                }
                if(table_list!=null){
                    // The chosen table list is also kept in the "table_list" preference as JSON
                    // text.
                    mymodel_pref.put_my_value_string_preference(mContextRG, "table_list", table_list.toString());
                    int table_count = mymodel_json.LengthJSonArray(table_list);
                    Log.v(TAG, "count_separated_table : " + table_count);
                    // The queue and both indices restart here, so the form phase always begins at
                    // the first entry.
                    listVolleyGetMYSQLorJson = new JSONArray();
                    index_task_import_mysql_or_json = 0;
                    cnt_table_tot_sqlite_or_json = 0;
                    index_task_config = 0;
                    if (table_count > 0) {
                        for(int i=0;i<table_count;i++) {// pour chaque table
                            String table_name=mymodel_json.StrIsInArrayIndex(table_list,i);
                            // Each name is matched first against the db key of the driver data,
                            // then against its id key. A name found by neither is logged and
                            // skipped, and it is not counted.
                            JSONObject data_get_table = mymodel_json.get_tbl_json(mContextRG, "driver_data", "db", table_name, "", "");
                            if(data_get_table == null){
                                data_get_table = mymodel_json.get_tbl_json(mContextRG, "driver_data", "id", table_name, "", "");
                            }
                            if(data_get_table != null){
                                String my_table=mymodel_json.StrIsInObj(data_get_table,"db");
                                String table_name_human=mymodel_json.StrIsInObj(data_get_table,"title_fr");
                                Log.v(TAG, "Ajoute pour traiter ensuite table_name : " + my_table);
                                JSONObject my_item = data_get_table;
                                mymodel_json.PutObjInArray(listVolleyGetMYSQLorJson,my_item);
                                cnt_table_tot_sqlite_or_json = cnt_table_tot_sqlite_or_json +1;
                                // si fichier, je crée un élement dans le tableau vectoriel
                                JSONObject tpl = mymodel_json.ObjIsInObj(data_get_table,"tpl");
                                String list_image=mymodel_json.StrIsInObj(tpl,"list_thumb");
                                // A table whose tpl.list_thumb is "true" adds a second entry named
                                // "<db>_file" with the same db_type and a title suffixed
                                // "fichier". Example: tables A and B where only B has thumbnails
                                // give the queue A, B, B_file and a count of 3.
                                if(list_image.equals("true")){
                                    String db_type=mymodel_json.StrIsInObj(data_get_table,"db_type");
                                    JSONObject fake = new JSONObject();
                                    mymodel_json.PutStrInObj(fake,"title_fr",table_name_human+" fichier");
                                    mymodel_json.PutStrInObj(fake,"db",my_table+"_file");
                                    mymodel_json.PutStrInObj(fake,"db_type",db_type);
                                    mymodel_json.PutObjInArray(listVolleyGetMYSQLorJson,fake);
                                    cnt_table_tot_sqlite_or_json = cnt_table_tot_sqlite_or_json +1;
                                }
                            }else{
                                Log.e(TAG, "data_get_table x2 est NULL pour "+table_name);
                            }
                        } // fin boucle for
                    }
                    // With an empty queue nothing is started, and "sync_in_started" keeps the
                    // "true" set at init.
                    if (cnt_table_tot_sqlite_or_json > 0) {
                        GoToNextTask(mContextRG);

                    }
                }

            }else{
                Log.e(TAG, "ERREUR IMPOSSIBLE DE CREER UNE LISTE DE COMMANDES");
            }
            return null;
        }
    }
    
    /**
     * Starts the form download for the queue entry at index_task_config. The name comes from db,
     * falling back to name, and the type from db_type, falling back to dbtype. An entry with no
     * name returns here, which ends the form chain without reaching the data phase.
     */
    private  static void GoToNextTask(Context mContextRG){
        int list_count = listVolleyGetMYSQLorJson.length();
        if(index_task_config > list_count ){
            Log.v(TAG, "GoToNextTask arret car index : "+index_task_config+" est supérieur à longueur de listVolleyGetMYSQLorJson : "+list_count);
        }

        JSONObject item = mymodel_json.ObjIsInArrayIndex(listVolleyGetMYSQLorJson,index_task_config);
        tbl_name = mymodel_json.StrIsInObj(item,"db");
        if(tbl_name.equals("")){tbl_name = mymodel_json.StrIsInObj(item,"name");}
        tbl_type = mymodel_json.StrIsInObj(item,"db_type");
        if(tbl_type.equals("")){tbl_type = mymodel_json.StrIsInObj(item,"dbtype");}
        if(tbl_name.equals("")){// pas de tbl_name
            Log.e(TAG, "erreur pas tbl_name "+tbl_name+" ("+tbl_type+") => "+listVolleyGetMYSQLorJson);
            return;
        }
        downloadConfig(mContextRG, item);
    }


    // Initie SYNC-IN "Download Data Init" avec json driver
    public static void QueueSyncInDataInitGCM(Activity mActR, Context mContextR, JSONObject mget_json_obj_gcm) {
        // Requests the driver list for the current login, narrowed to the selected session when
        // one is valid, and on reply stores it in result_for_queue and starts PrepareQueue. The
        // argument replaces the stored message, so a null argument makes PrepareQueue use the
        // reply's own table_list. Called directly, without QueueSyncInInit, only the table count
        // is zeroed before the request.
        get_json_obj_gcm = mget_json_obj_gcm;
        Log.v(TAG, "QueueSyncInDataInitGCM START");
        // The current type_synchro is the input to best_mode_network and is replaced by the mode
        // it returns.
        JSONObject mReturn = mymodel_network.best_mode_network(mContextR, type_synchro);
        type_synchro = mymodel_json.StrIsInObj(mReturn, "type_synchro");
        Log.v(TAG, "mReturn : " + mReturn);
        Log.v(TAG, "x555 type_synchro : " + type_synchro);
        String get_id_login = mymodel_pref.get_my_value_string_preference(mContextR,MainApp.key_id_login_pref);
        Log.v(TAG, "x555 get_id_login : " + get_id_login);
        cnt_table_tot_sqlite_or_json = 0;
        String filename_data_json = "driver_data.json"; // nom local
        Log.v(TAG,"Download DATA URL driver_data.json");
        // This local session id shadows the static field and only shapes this request.
        String current_id_session = mymodel_pref.get_my_value_string_preference(mContextR, "id_selected_SESSION");
        String Url = MainApp.url_get_form+"&tbl_name=driver&tbl_type=data&_id_login="+get_id_login;
        Log.v(TAG,"sync in test id_session : "+current_id_session);
        // A selected session that no longer exists in the SQLite SESSION table is cleared from
        // preferences, so neither this request nor later ones send it.
        if(!current_id_session.equals("")){ // id_session n'est pas vide
            JSONObject test_exist = mymodel_sqlite.get_tbl_sqlite(mContextR, "SESSION", "id", current_id_session,"","");
            if(test_exist==null){
                Log.e(TAG,"attention plus session dans sqlite id_session : "+current_id_session);
                mymodel_pref.put_my_value_string_preference(mContextR, "id_selected_SESSION", "");
                current_id_session = "";
            }else{
                Log.v(TAG,"OK pour session dans sqlite id_session : "+current_id_session);
            }
        }
        if(!current_id_session.equals("")){Url=Url+"&_id_session="+current_id_session;}
        Log.v(TAG,"get_driver_data DATA URL : "+Url);
        // The body repeats tbl_name, tbl_type and _id_login from the URL on top of the info from
        // CreatePostInfo.
        JsonObject json_info_data = mymodel_http.CreatePostInfo(mContextR);
        json_info_data.addProperty("tbl_name", "driver");
        json_info_data.addProperty("tbl_type", "data");
        json_info_data.addProperty("_id_login", get_id_login);
        Log.v(TAG,"json_info_data : "+json_info_data);

        mymodel_file.mkdirspec("config", "");
        Log.v(TAG, "démarre appel URL serveur de driver avec timeout : " + MainApp.http_time_out/1000+" secondes => "+Url);
        Ion.with(mContextR).load(Url)
                .noCache()
                .setTimeout(MainApp.http_time_out)
                .setJsonObjectBody(json_info_data)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A null reply, for example on timeout, ends the run here and resets
                        // "sync_in_started" to "false" so the next init can start again.
                        if (result == null) {
                            mymodel_toast.make_toasty(mContextR, "Aucune connexion à internet ...", "error");
                            mymodel_pref.put_my_value_string_preference(mContextR, "sync_in_started", "false");
                            Intent intent_home = new Intent(mContextR, HomeActivity.class);
                        } else {
                            // The reply reaches PrepareQueue through the static field, and the
                            // file name through its constructor.
                            result_for_queue = result;
                            Log.v(TAG, "Chemin de destination DATA : " + filename_data_json);
                            mymodel_broadcast.send_log_ui(mActR, "Préparation de la file de synchronisation", "");

                            new PrepareQueue(mContextR, filename_data_json
                            ).execute();
                        }
                    }

                });
    }

    /**
     * Initialise le téléchargement des données des tables
     */

    private static void InitdownloadSqliteOrJson(Context mContextR) {
        // Starts the data phase at the first queue entry. Both the end of the form phase and the
        // empty-name case in downloadConfig come through here.
        ShowLogFile(mContextR,"InitdownloadSqliteOrJson");
        index_task_import_mysql_or_json = 0;
        downloadSqliteOrJson(mContextR);
    }

    /**
     * Initie le téléchargement des données des tables listées dans select_table
     */
    public static void downloadSqliteOrJsonGCM(Context mContextR,JSONObject msink) {
        // Builds a fresh queue from the select_table of a message and goes straight to the data
        // phase, with no form downloads. Each name is looked up by the db key only, and the total
        // is the length of the resulting array.
        index_task_import_mysql_or_json = 0;
        Log.v(TAG, "downloadSqliteOrJsonGCM start "+index_task_import_mysql_or_json +" /"+cnt_table_tot_sqlite_or_json);

        String list_tbl_comma = mymodel_json.StrIsInObj(msink, "select_table");

        Log.v(TAG, "list_tbl_comma : " + list_tbl_comma);

        // Names are split on ";". Example: "A;B" gives two lookups, while an empty select_table
        // still splits into one empty name.
        String[] separated_table = list_tbl_comma.split(";");
        int count_separated_table = separated_table.length;
        Log.v(TAG, "count_separated_table : " + count_separated_table);
        listVolleyGetMYSQLorJson = new JSONArray();
        if (count_separated_table > 0) {
            for(int i=0;i<count_separated_table;i++) {// pour chaque table
                JSONObject data_get_table = mymodel_json.get_tbl_json(mContextR, "driver_data", "db", separated_table[i], "", "");
                mymodel_json.PutObjInArray(listVolleyGetMYSQLorJson,data_get_table);
            }
        }
        cnt_table_tot_sqlite_or_json = mymodel_json.LengthJSonArray(listVolleyGetMYSQLorJson);
        downloadSqliteOrJson(mContextR);
    }

    /**
     * Télécharge les données de la table en cours :
     * type mysql -> sqlite, sinon -> fichier json
     **/
    private static void downloadSqliteOrJson(Context mContextR) {
        // Downloads the data of the queue entry at index_task_import_mysql_or_json, choosing
        // SQLite import for type "mysql" and a JSON file for any other type. Each of those
        // downloads ends in OnFinishDownloadSqliteOrJson, which calls back here for the next
        // entry.
        Log.v(TAG, "downloadSqliteOrJson start "+index_task_import_mysql_or_json+" /"+cnt_table_tot_sqlite_or_json);
        String get_id_login = mymodel_pref.get_my_value_string_preference(mContextR,MainApp.key_id_login_pref);
        // An index at or past the total means nothing is left. This is also the case of a queue
        // emptied by the donotsyncindata filter, which ends the run with "sync_in_started" set to
        // "false".
        if(index_task_import_mysql_or_json <cnt_table_tot_sqlite_or_json) {
            JSONObject current_obj_table = mymodel_json.ObjIsInArrayIndex(listVolleyGetMYSQLorJson,index_task_import_mysql_or_json);
            tbl_name = mymodel_json.StrIsInObj(current_obj_table,"db");
            tbl_type = mymodel_json.StrIsInObj(current_obj_table,"db_type");
            if(tbl_name.equals("")){tbl_name = mymodel_json.StrIsInObj(current_obj_table,"name");}
            if(tbl_type.equals("")){
                Log.v(TAG, "tbl_type est vide donc essai par clé dbtype : "+tbl_type);
                tbl_type = mymodel_json.StrIsInObj(current_obj_table,"dbtype");
            }
            // An entry without a name returns without advancing the index, so the chain stops
            // here.
            if(tbl_name.equals("")){
                Log.v(TAG, "tbl_name vide");
                return;
            }
            if(tbl_type.equals("mysql")) {
                downloadSqlite(mContextR, tbl_name);
            }else{
                downloadJson(mContextR, tbl_name);
            }
        }else{
            Log.e(TAG, "ERREUR ! ");
            mymodel_pref.put_my_value_string_preference(mContextR, "sync_in_started", "false");
        }
    }

    /**
     * Prochain élement dans download data
     *  SI index = index total : synchro terminée
     *  SINON downloadSqliteOrJson avec index+1
     */
    private static void OnFinishDownloadSqliteOrJson(Context mContextR){
        Log.v(TAG, "OnFinishDownloadSqliteOrJson passe de index : "+index_task_import_mysql_or_json +" / "+cnt_table_tot_sqlite_or_json);

        // Incrementing first makes the index the count of finished tables, so equality with the
        // total means the last one is done. Example: with 2 tables, the first call gives 1 and
        // starts the second, the second call gives 2 and ends the run.
        index_task_import_mysql_or_json = index_task_import_mysql_or_json + 1;
        // "sync_in_date" is refreshed after every table, whether or not it was the last.
        mymodel_pref.put_my_value_string_preference(mContextR, "sync_in_date", mymodel_date.gen_date());
        if (index_task_import_mysql_or_json==cnt_table_tot_sqlite_or_json) {
            mymodel_pref.put_my_value_string_preference(mContextR, "sync_in_started", "false");

            // "lastSync" gets epoch milliseconds, unlike the formatted dates stored under the
            // other keys.
            mymodel_pref.put_my_value_string_preference(mContextR, "lastSync", ""+Calendar.getInstance().getTimeInMillis());

            // This runs after the index reached the total, so ShowLogFile takes its refresh
            // branch.
            ShowLogFile(mContextR,"Toutes les tâches sont effectuées ("+cnt_table_tot_sqlite_or_json+")");
        } else{
            Log.v(TAG, "TEST APRES IMPORT DES DONNEES " + cnt_table_tot_sqlite_or_json);
            // Errors from starting the next download are printed and not rethrown, so the run
            // stays where it is.
            try {
                Log.v(TAG, "Initie téléchargement des prochaines tables " + cnt_table_tot_sqlite_or_json);
                downloadSqliteOrJson(mContextR);
            } catch (Exception e) {
                e.printStackTrace();
                Log.v(TAG, e.toString());
            }
        }

    }

    /**
     * Fetches a non-mysql table's data and stores it as "<table>_data.json". The file is read back
     * and parsed only to check that it holds a JSON array; nothing is imported into SQLite. Each
     * completion calls OnFinishDownloadSqliteOrJson exactly once, whatever the reply.
     */
    private static void downloadJson(Context mContextR, String table_name) {
        // Unlike downloadSqlite, this request sends no session id and no list of local ids.
        String Url = MainApp.url_get_form+"&tbl_name="+table_name+"&tbl_type=data";
        String filename_data_json = table_name+"_data.json";

        JsonObject json_info_data = mymodel_http.CreatePostInfo(mContextR);
        json_info_data.addProperty("tbl_name", table_name);
        json_info_data.addProperty("tbl_type", "data");

        Ion.with(mContextR).load(Url)
                .setTimeout(MainApp.http_time_out)
                .noCache()
                .setJsonObjectBody(json_info_data)
                .asString().setCallback(new FutureCallback<String>() {// DATA

            @Override
            public void onCompleted(Exception e, String result) {

                // A null reply is logged and the queue moves on. An empty reply shows a toast,
                // and the queue still moves on.
                if (result != null) {
                    if(!result.equals("")) {
                        try {
                            // A write failure is only printed; the read-back below then decides
                            // what is logged.
                            mymodel_file.writeToFile(result, filename_data_json);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try{
                            String data_string = mymodel_file.LoadFile(mContextR,filename_data_json);
                            JSONArray data_array = mymodel_json.StringToArray(data_string);
                            // A reply that is not a JSON array is logged and the queue moves on.
                            // Other exceptions while reading it back are only printed, and the
                            // queue moves on.
                            if(data_array==null){
                                Log.e(TAG,"erreur le retour est pas de type JSON");
                                Log.e(TAG,data_string);
                                OnFinishDownloadSqliteOrJson(mContextR);
                                return;
                            }
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }
                    }else{
                        mymodel_toast.make_toast(mContextR, "Erreur téléchargement "+filename_data_json);
                    }

                    OnFinishDownloadSqliteOrJson(mContextR);
                }else{
                    Log.e(TAG, "RESULT contact_server pas de résultat en retour pour table "+filename_data_json);
                    OnFinishDownloadSqliteOrJson(mContextR);
                }
            }
        });
        
    }

    /**
     * Lance la synchro d'une table seule à partir d'un message gcm
     */
    public static void downloadSqliteOne(Context mContextR,JSONObject mget_json_obj_gcm) {
        // Handles a single-table request from a push message: posts the message itself as the body
        // to the message's url and imports the reply. The message's table_name serves as both the
        // display title and the SQLite table name. It never touches the queue or the run indices,
        // and nothing here calls OnFinishDownloadSqliteOrJson.
        Log.v(TAG, "downloadSqliteOne");
        // pour retour de broadcast
        String broadcast = mymodel_json.StrIsInObj(mget_json_obj_gcm, "broadcast");
        String table_name_human = mymodel_json.StrIsInObj(mget_json_obj_gcm, "table_name");
        // This final local shadows the static tbl_name inside the callback below.
        final String tbl_name = table_name_human;
        String Url = mymodel_json.StrIsInObj(mget_json_obj_gcm, "url");
        // The org.json message is converted because Ion's setJsonObjectBody takes a Gson
        // JsonObject.
        JsonObject json_post = mymodel_json.JsonObjecttoJSONObject( mget_json_obj_gcm);

        Log.v(TAG, "json_post : "+json_post);
        Log.v(TAG, "url : "+Url);

        Ion.with(mContextR).load(Url)
                .noCache()
                .setTimeout(MainApp.http_time_out)
                .setJsonObjectBody(json_post)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result_string) {
                // Any exception while handling the reply is caught below and only printed.
                try {
                    if (result_string == null) {
                        Log.e(TAG, "result est null"); // retour != de json ou pas d'accés au serveur!
                        String str_retour = "Attention retour NULL pour " + tbl_name;
                        result_string = "";
                    }
                    Log.v(TAG,tbl_name+" result_string "+result_string);
                    JSONObject result_obj = mymodel_json.StrToObject(result_string);
                    JSONArray list_data = new JSONArray();
                    // The message's broadcast value is copied into the reply object, so it travels
                    // with the reply into LongOperationSimple.
                    mymodel_json.PutStrInObj(result_obj, "broadcast", broadcast);

                    if (result_obj.has("data")) {
                        list_data = mymodel_json.ArrayIsInObj(result_obj, "data");
                    } else {
                        Log.v(TAG, tbl_name + " attention retour incorrect");
                    }
                    int count_to_insert = list_data.length();
                    Log.v(TAG,tbl_name+" count_to_insert "+count_to_insert);
                    String storage = mymodel_json.StrIsInObj(mget_json_obj_gcm, "storage");
                    Log.v(TAG,"stockage choix : "+storage);
                    // A reply carrying data_pref replaces the current login's row in
                    // iti_tmp_user_vector: every row for that login is deleted, then one row is
                    // inserted with id and id_rel both set to id_selected. The same data_pref text
                    // is kept in the preference "DataTmp<table>", the import runs, and an
                    // update_map broadcast goes to generic_act.
                    if(result_obj.has("data_pref")){
                        Log.v(TAG,"stockage dans pref");
                        String temp_key_pref = "DataTmp"+tbl_name;
                        Log.v(TAG,tbl_name+" key_pref : "+temp_key_pref);
                        String id_login = mymodel_login.get_id_login(mContextR);
                        // Double quotes in the login id are doubled so the value stays inside its
                        // quoted literal; for example a"b becomes a""b.
                        String query_delete_tutuning = "DELETE FROM iti_tmp_user_vector WHERE _id_login = \""+id_login.replace("\"", "\"\"")+"\"";
                        mymodel_sqlite.sqlite_exec_raw(mContextR,query_delete_tutuning);
                        String id_selected = mymodel_json.StrIsInObj(result_obj, "id_selected");
                        Log.v(TAG,"iti id_selected recu = "+id_selected);
                        String data_pref = mymodel_json.StrIsInObj(result_obj, "data_pref");
                        Log.v(TAG,"data_pref recu = "+data_pref);
                        JSONObject obj_insert = new JSONObject();
                        mymodel_json.PutStrInObj(obj_insert,"id",id_selected);
                        mymodel_json.PutStrInObj(obj_insert,"id_rel",id_selected);
                        mymodel_json.PutStrInObj(obj_insert,"data_pref",data_pref);
                        mymodel_json.PutStrInObj(obj_insert,"_id_login",id_login);
                        JSONObject res_json_insert = mymodel_sqlite.insert_into_sqlite(mContextR,"iti_tmp_user_vector",obj_insert);
                        Log.v(TAG,"return_insert => "+res_json_insert);
                        mymodel_pref.put_my_value_string_preference(mContextR,temp_key_pref,""+data_pref);
                        // Reading the preference back and parsing it only feeds the two debug log
                        // lines.
                        String data_string = mymodel_pref.get_my_value_string_preference(mContextR, temp_key_pref);
                        Log.d(TAG,"data_string => "+data_string);
                        JSONArray data_array = mymodel_json.StrToArray(data_string);
                        Log.d(TAG,"data_array => "+data_array);
                        Log.v(TAG,"stockage dans sqlite");
                        new LongOperationSimple().execute(mContextR,result_obj,table_name_human);
                        JSONObject json_broadcast = new JSONObject();
                        mymodel_json.PutStrInObj(json_broadcast, "broadcast_name", "generic_act");
                        mymodel_json.PutStrInObj(json_broadcast, "function_name", "update_map");
                        mymodel_json.PutStrInObj(json_broadcast, "update_count", "");
                        mymodel_json.PutStrInObj(json_broadcast, "insert_count", "");
                        mymodel_json.PutStrInObj(json_broadcast, "data_network", "");
                        mymodel_broadcast.send_broadcast_obj(mContextR,json_broadcast);
                    }

                    // This check is independent of the data_pref branch, so a reply with data_pref
                    // and storage "sqlite" starts LongOperationSimple in both places.
                    if(storage.equals("sqlite")){
                        Log.v(TAG,"stockage dans sqlite");
                        new LongOperationSimple().execute(mContextR,result_obj,table_name_human);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();

                }
            }
        });
    }

    /**
     * Lance le téléchargement des données d'une table et les ajoute dans sqlite
     */
    public static void downloadSqlite(Context mContextR, String table_name) {
        // Requests a mysql-type table's rows from the sync endpoint and hands a reply with rows to
        // LongOperation. The body carries the login, the session when one is set, the queue
        // position and total, and the result of getIdsForTable as text under "ids". Every outcome
        // except an exception inside the callback leads to OnFinishDownloadSqliteOrJson, either
        // directly or from LongOperation.
        Log.v(TAG, "downloadSqlite start ");
        // The display title comes from the queue entry at the data index, which is the table being
        // downloaded.
        String table_name_human = mymodel_json.StrIsInObj(mymodel_json.ObjIsInArrayIndex(listVolleyGetMYSQLorJson,index_task_import_mysql_or_json), "title_fr");
        current_id_session = mymodel_pref.get_my_value_string_preference(mContextR,"id_selected_SESSION");
        String get_id_login = mymodel_pref.get_my_value_string_preference(mContextR,MainApp.key_id_login_pref);
        ShowLogFile(mContextR,"TELECHARGER DONNEES A INSERER EN SQLITE : "+table_name + " type : " + tbl_type  +" id session "+current_id_session);

        // Local ids for this table, filtered by the session; a null result is replaced by an empty
        // array below, so "ids" is always sent.
        JSONArray list_json_data4 = mymodel_sqlite.getIdsForTable(mContextR,table_name,"","",current_id_session);

        Log.i(TAG, "TELECHARGER DONNEES A INSERER EN SQLITE : "+table_name_human + " type : " + tbl_type + ", id_login => "+get_id_login+" , id session "+current_id_session);
        if(get_id_login.equals("")){
            Log.e(TAG,"attention id utilisateur en cours est vide dans clé "+MainApp.key_id_login_pref+" !");
        }else{
            Log.v(TAG,"  id utilisateur en cours est OK "+get_id_login+" !");
        }
        int size_data_to_test = 0;
        if(list_json_data4 == null){
            list_json_data4 = new JSONArray();
        }else{
            try{size_data_to_test = list_json_data4.length();}catch(Exception e){e.printStackTrace();}
        }
        Log.v(TAG, "size_data_to_test "+size_data_to_test);
        // A table counts as session-bound when its form file has a field named _id_session; only
        // then, and only with a non-empty session, is _id_session added to the URL.
        JSONObject test_sessions_form = mymodel_json.get_tbl_json(mContextR, table_name+"_form",  "name", "_id_session","","");
        String Url = "";
        String suite = "&_id_login="+get_id_login+"&tbl_name="+table_name+"&tbl_type="+tbl_type;
        if(test_sessions_form!=null){
            Log.v(TAG,"cette table "+table_name+" a champ _id_session");
            if(current_id_session.equals("")){
                Log.v(TAG,"MAIS current_id_session "+current_id_session+" est vide");
                Url = MainApp.url_sync_get+suite;
            }else{
                Log.v(TAG,"ET current_id_session "+current_id_session+" est PAS vide");
                Url = MainApp.url_sync_get+suite+"&_id_session="+current_id_session;
                if(table_name.equals("")){
                    Url = MainApp.url_sync_get+suite;
                }
            }
        }else{
            Log.v(TAG,"cette table "+table_name+" a pas champ _id_session");
            Url = MainApp.url_sync_get+suite;
        }

        Log.i(TAG, "URL serveur "+Url);
        JsonObject json_post = new JsonObject();

        // json_info is the post info built in QueueSyncInInit, nested here as data_hardware.
        json_post.add("data_hardware", json_info);
        json_post.addProperty("id_user",get_id_login);
        if(!current_id_session.equals("")){json_post.addProperty("_id_session",current_id_session);}
        json_post.addProperty("index_dl_sqlite",index_dl_sqlite);
        json_post.addProperty("cnt_table_tot",cnt_table_tot_sqlite_or_json);
        json_post.addProperty("tbl_name",table_name);
        json_post.addProperty("tbl_type",tbl_type);

        json_post.addProperty("ids",list_json_data4.toString());
        String my_random = new RandomString(5).toString();
        json_post.addProperty("random",my_random);
        final String url_syncF = Url;
        Ion.with(mContextR)
                .load(Url)
                .noCache()
                .setTimeout(MainApp.http_time_out)
                .setJsonObjectBody(json_post)
                .asString().setCallback(new FutureCallback<String>() {// DATA
            @Override
            public void onCompleted(Exception e, String result_string) {
                Log.i(TAG, "Reception donnée ok de "+table_name+" => "+ url_syncF);
                // Both the in and out dates are stamped on every completion, including null
                // replies.
                mymodel_pref.put_my_value_string_preference(mContextR, "sync_in_date", mymodel_date.gen_date());

                mymodel_pref.put_my_value_string_preference(mContextR, "sync_out_date", mymodel_date.gen_date());
                try {
                    // A null reply becomes an empty string, so it takes the same no-data path as
                    // an empty reply.
                    if (result_string == null) {
                        Log.e(TAG, "result est null"); // retour != de json ou pas d'accés au serveur!
                        String str_retour = "Attention retour NULL pour "+table_name;
                        result_string = "";
                    }
                    if(result_string.equals("")){
                        String str_retour = "Attention aucune donnée en retour pour  "+table_name;
                        Log.e(TAG, str_retour);
                        Toast.makeText(mContextR, str_retour, Toast.LENGTH_SHORT).show();
                        // This path moves on through OnFinishDownloadSqliteOrJson, so the
                        // end-of-run check is made on an empty reply too.
                        mymodel_sync_in.ShowLogFile(mContextR,str_retour);
                        // pas de données à insérer, passe à la table suivante
                        OnFinishDownloadSqliteOrJson(mContextR);
                    }else{
                        Log.v(TAG,table_name+" result_string "+result_string);
                        JSONObject result_obj = mymodel_json.StrToObject(result_string);
                        JSONArray list_data = new JSONArray();

                        if (result_obj.has("data")) {
                            list_data = mymodel_json.ArrayIsInObj(result_obj, "data");
                        } else {
                            Log.v(TAG, table_name + " attention retour incorrect");
                        }
                        JSONArray data_data_remove = new JSONArray();

                        if (result_obj.has("data_remove")) {
                            data_data_remove = mymodel_json.ArrayIsInObj(result_obj, "data_remove");
                        } else {
                            Log.v(TAG, table_name + " attention retour data_remove incorrect");
                        }
                        int count_to_delete = mymodel_json.LengthJSonArray(data_data_remove);
                        int count_to_insert = mymodel_json.LengthJSonArray(list_data);

                        Log.i(TAG, table_name + " count_to_insert " + count_to_insert);
                        Log.i(TAG, table_name + " count_to_delete " + count_to_delete);
                        // With no rows to insert, removals are still applied: each id in
                        // data_remove is deleted from the table, except when the table is LOGIN,
                        // and the queue then moves on directly.
                        if (count_to_insert == 0) {
                            Log.i(TAG, table_name + " arret car aucune donnée à insérer " + count_to_insert);
                            if (count_to_delete > 0) {
                                for (int i = 0; i < count_to_delete; i++) {
                                    String id_delete = mymodel_json.StrIsInArrayIndex(data_data_remove, i);

                                    Log.i(TAG, table_name + " id_delete " + id_delete);
                                    // The table name is quoted as an identifier and the id as a
                                    // literal, each with its quotes doubled; for example id a'b
                                    // becomes 'a''b'.
                                    String query_delete = "DELETE FROM \"" + table_name.replace("\"", "\"\"") + "\" WHERE id = '" + id_delete.replace("'", "''") + "'";
                                    if(!table_name.equals("LOGIN")){
                                        JSONObject return_delete = mymodel_sqlite.delete_raw(mContextR, query_delete);
                                        Log.i(TAG, table_name + " return_delete " + return_delete);
                                    }
                                } // end for delete json_request
                            } // end if
                            OnFinishDownloadSqliteOrJson(mContextR);
                        } else {
                            // LongOperation runs process_import and calls
                            // OnFinishDownloadSqliteOrJson itself, so this branch must not advance
                            // the queue as well.
                            new LongOperation().execute(mContextR,result_obj, table_name_human, table_name);
                        }
                    }
                }catch (Exception ee){ee.printStackTrace();}
            }// oncomplet
        });
    }

    /**
     * Downloads one table's form configuration and writes it to "<table>_form.json"; for
     * mysql-type tables the result of check_table_sqlite becomes ok_load_form. A null reply is
     * retried up to max_try_again times with a longer timeout. A non-null reply advances
     * index_task_config even if the read-back or table check failed; at the total it filters the
     * queue and starts the data phase, otherwise it calls GoToNextTask for the next entry.
     */
    public static void downloadConfig(Context mContextR,JSONObject current_obj_table) {
        Log.i(TAG, "start downloadConfig "+index_task_config+" et "+cnt_table_tot_sqlite_or_json+" "+tbl_name+" "+tbl_type);
        // The name is read from name before db here, the reverse of GoToNextTask, and the type
        // only from db_type.
        tbl_name = mymodel_json.StrIsInObj(current_obj_table,"name");
        if(tbl_name.equals("")){tbl_name = mymodel_json.StrIsInObj(current_obj_table,"db");}
        tbl_type = mymodel_json.StrIsInObj(current_obj_table,"db_type");
        // The title is taken from the queue entry at index_task_config, not from the passed
        // object.
        JSONObject current_obj_table_ = mymodel_json.ObjIsInArrayIndex(listVolleyGetMYSQLorJson, index_task_config);
        Log.i(TAG, "current_obj_table : " + current_obj_table_);
        String table_name_human = mymodel_json.StrIsInObj(current_obj_table_, "title_fr");
        Log.i(TAG, "table_name_human : " + table_name_human);
        String get_id_login = mymodel_pref.get_my_value_string_preference(mContextR,MainApp.key_id_login_pref);
        Log.v(TAG, "x556 get_id_login : " + get_id_login);
        String current_id_session =  mymodel_pref.get_my_value_string_preference(mContextR,"id_selected_SESSION");
        JsonObject json_post = mymodel_http.CreatePostInfo(mContextR);

        JsonObject json_post2  =  new JsonObject();
        json_post2.addProperty("tbl_name", tbl_name);
        json_post2.addProperty("tbl_type", "form");
        json_post2.addProperty("_id_login", get_id_login);
        json_post2.add("data_hardware", json_post);
        mymodel_broadcast.send_broadcast(mContextR,"Téléchargement configuration "+table_name_human,"Téléchargement configuration "+table_name_human);

        ShowLogFile(mContextR,"Téléchargement FORM de : "+table_name_human);

        String filename_jpeg_path_rec = tbl_name +"_form.json";

        String url_get_form2 = MainApp.url_get_form+"&tbl_name="+tbl_name+"&tbl_type=form";
        Log.i(TAG, "Téléchargement form "+url_get_form2+" attente réponse ...");
        Ion.with(mContextR)
                .load(url_get_form2)
                .noCache()
                .setTimeout(MainApp.http_time_out)
                .setJsonObjectBody(json_post2)
                .asString().setCallback(new FutureCallback<String>() {// CONFIG
            @Override
            public void onCompleted(Exception error, String result) {
                if (result != null) {
                    // A reply undoes this table's retry increases; for example after two retries
                    // of 6000 ms each, 12000 ms is subtracted.
                    MainApp.http_time_out = MainApp.http_time_out - try_again * 6000;
                    try_again = 0;
                    String s = result;
                    JSONArray data_array = mymodel_json.StrToArray(s);
                    int len = mymodel_json.LengthJSonArray(data_array);
                    Log.v(TAG, "écriture du fichier: " + filename_jpeg_path_rec);
                    Boolean ok_load_form = false;
                    // The reply is written and read back; an empty read-back leaves ok_load_form
                    // false.
                    mymodel_file.writeToFile(s, filename_jpeg_path_rec);
                    // tester si le fichier est bon

                    String test_form = mymodel_file.LoadFile(mContextR, filename_jpeg_path_rec);
                    if (test_form.equals("")) {
                        Log.e(TAG, "Erreur relecture fichier " + filename_jpeg_path_rec);
                        Toast.makeText(mContextR, "Erreur relecture fichier", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.v(TAG, "Vérification table car data FORM ok "+tbl_type+" : " + filename_jpeg_path_rec);
                        ShowLogFile(mContextR,"Téléchargement OK FORM de : "+tbl_name);

                        if (tbl_type.equals("mysql")) {
                            Log.i(TAG, "Vérification table " + tbl_name + " car type est MYSQL => " + tbl_type);
                            ok_load_form = mymodel_tool.check_table_sqlite(mContextR,tbl_name);

                        } else {
                            Log.v(TAG, "Aucune Vérification table car type est pas MYSQL => " + tbl_type);
                            ok_load_form = true;
                        }
                    }
                    // A failed check is only logged; the index still advances below and the table
                    // stays in the queue for its data download.
                    if (ok_load_form == false) {
                        Log.e(TAG, "erreur table est en erreur impossible à créer " + tbl_name);
                    }
                    index_task_config = index_task_config + 1;
                    Log.i(TAG, "telechargement fini " + index_task_config + " et " + cnt_table_tot_sqlite_or_json);
                    // The form phase is over when the index equals the total. Example: with 3
                    // entries, the third reply brings the index to 3.
                    if (index_task_config == cnt_table_tot_sqlite_or_json ) { //termine
                        mymodel_sync_in.ShowLogFile(mContextR, "téléchargement des nomenclatures fini ! Commence synchronisation des tables sqlite !");

                        JSONArray new_listVolleyGetMYSQLorJson = new JSONArray();
                        int cnt_listVolleyGetMYSQLorJson = mymodel_json.LengthJSonArray(listVolleyGetMYSQLorJson);

                        // Entries whose donotsyncindata is "true" are dropped before the data
                        // phase and the total is recomputed; 3 entries with one flagged leave 2 to
                        // download. Synthetic "_file" entries carry no such key, so they are kept.
                        for (int i = 0; i < cnt_listVolleyGetMYSQLorJson; i++) {// check si "donotsyncindata"
                            JSONObject obj = mymodel_json.ObjIsInArrayIndex(listVolleyGetMYSQLorJson, i);
                            String donotsyncindata = mymodel_json.StrIsInObj(obj, "donotsyncindata");
                            String tbl = mymodel_json.StrIsInObj(obj, "db");
                            if (donotsyncindata.equals("true")) {
                                Log.v(TAG, "ne conserve pas  => " + tbl);
                            } else {
                                Log.v(TAG, "conserve table " + tbl);
                                mymodel_json.PutObjInArray(new_listVolleyGetMYSQLorJson, obj);
                            }
                        }
                        listVolleyGetMYSQLorJson = new_listVolleyGetMYSQLorJson;
                        cnt_table_tot_sqlite_or_json = mymodel_json.LengthJSonArray(listVolleyGetMYSQLorJson);

                        try {
                            InitdownloadSqliteOrJson(mContextR);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.v(TAG, e.toString());
                        }

                    } else {
                        Log.i(TAG, "téléchargement ok config de tbl_name => " + tbl_name + " passe à " + index_task_config);
                        // "sync_in_date" is stamped after each form that is not the last.
                        mymodel_pref.put_my_value_string_preference(mContextR, "sync_in_date", mymodel_date.gen_date());

                        // With an empty name the remaining forms and the donotsyncindata filter
                        // are skipped, and the data phase starts at once.
                        if(!tbl_name.equals("")){

                            GoToNextTask(mContextR);
                        }else{
                            Log.e(TAG,"erreur pas de  tbl_name enchaine tout de même sur téléchargement des données");
                            try {
                                InitdownloadSqliteOrJson(mContextR);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.v(TAG, e.toString());
                            }
                        }
                    }
                } else {
                    String msg = "RESULT contact_server pas de résultat en retour pour table " + tbl_name+" => "+url_get_form2+" donc ressaye une nouvelle fois ...  ";
                    Log.v(TAG, "RESULT contact_server pas de résultat en retour pour table " + tbl_name+" => "+url_get_form2);
                    Log.v(TAG, "donc ressaye une nouvelle fois ... ");
                    // try_again is reset when a form arrives or the retries are used up, so each
                    // table gets three retries. Once they are used up, a missing
                    // reply ends the chain here: no next form and no data phase.
                    if (try_again < max_try_again) {
                        try_again++;
                        msg +=  " donc ressaye "+try_again+"/ "+max_try_again;
                        // The timeout is a static field of MainApp; each retry raises it, and it is
                        // lowered back when the form arrives or the retries are used up. Starting
                        // from 30000 ms, the three retries would wait 36000, 42000 and 48000 ms.
                        MainApp.http_time_out = MainApp.http_time_out + 6000; // on ajoute 6 secondes à chaque essai
                        // The retry passes the same object again, so the same table's form is
                        // requested.
                        downloadConfig(mContextR,current_obj_table);
                    } else {
                        msg += "Nbr essai max atteint pour "+tbl_name;
                        MainApp.http_time_out = MainApp.http_time_out - try_again * 6000;
                        try_again = 0;
                    }
                }
            }
        });
    }

    /**
     * Imports a single-table reply into SQLite off the UI thread for downloadSqliteOne. It does
     * not advance the queue or call OnFinishDownloadSqliteOrJson.
     */
    private static class LongOperationSimple extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Object... params) {

            Log.v(TAG, "LongOperationSimple doInBackground INSERT BULK");

            // Params are positional: context, reply object, human title. The table name is the
            // human title, which downloadSqliteOne also uses as the table name.
            Context mContextRG = (Context) params[0];
            JSONObject result_obj = (JSONObject) params[1];
            String table_name_human = (String) params[2];
            Log.i(TAG, "Traitement SQLITE " + index_task_import_mysql_or_json + "/" + cnt_table_tot_sqlite_or_json + " de " + table_name_human);

            JSONObject process_import = null;
                try {

                    // process_import receives the title as the table name, matching how
                    // downloadSqliteOne passes it.
                    process_import =  mymodel_sqlite.process_import(mContextRG, result_obj, table_name_human);
                    Log.v(TAG,"process_import fini ...");
                    String count_insert = mymodel_json.StrIsInObj(process_import, "insert_count");
                    String count_update = mymodel_json.StrIsInObj(process_import, "update_count");
                    String function_name = mymodel_json.StrIsInObj(process_import, "function_name");
                } catch (Exception e) {
                    ShowLogFile(mContextRG,"Erreur Traitement des données de "+table_name_human);
                    e.printStackTrace();
                }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.v(TAG, "onPostExecute INSERT ... ");
        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Imports a queue table's reply into SQLite off the UI thread, broadcasts the insert and
     * update counts with the row total, then advances the queue.
     */
    private static class LongOperation extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Object... params) {

            Log.v(TAG, "doInBackground INSERT BULK");

            // Params are positional: context, reply object, title, table name.
            Context mContextRG = (Context) params[0];
            JSONObject result_obj = (JSONObject) params[1];
            String table_name_human = (String) params[2];
            String tbl_name = (String) params[3];
            Log.v(TAG, "doInBackground INSERT BULK tbl_nameR : " + tbl_name);
            Log.i(TAG, "Traitement SQLITE " + index_task_import_mysql_or_json + "/" + cnt_table_tot_sqlite_or_json + " de " + table_name_human);
            JSONObject process_import = null;
            JSONArray json_data_source = null;

            try {
                ShowLogFile(mContextRG,"Traitement SQLITE " + index_task_import_mysql_or_json + "/" + cnt_table_tot_sqlite_or_json + " de " + table_name_human);
                // The raw data array is kept so it can be sent in the broadcast as data_network
                // text.
                json_data_source = mymodel_json.ArrayIsInObj(result_obj, "data");
                process_import = mymodel_sqlite.process_import(mContextRG, result_obj, tbl_name);
                String count_insert = mymodel_json.StrIsInObj(process_import, "insert_count");
                String count_update = mymodel_json.StrIsInObj(process_import, "update_count");
                String function_name = mymodel_json.StrIsInObj(process_import, "function_name");

                // The row count after import uses the static tbl_name, which still names this
                // table because the next download only starts after OnFinishDownloadSqliteOrJson
                // below.
                JSONArray count_data_after = mymodel_sqlite.get_tbl_liste_sqlite_json(mContextRG, mymodel_sync_in.tbl_name, "", "", "", "", "");
                int ct_after = 0;
                if (count_data_after != null) {
                    ct_after = count_data_after.length();
                }

                // The broadcast goes to the receiver named in "current_broadcast_name", or
                // generic_act when that is empty.
                String broadcast_name_sync = mymodel_pref.get_my_value_string_preference(mContextRG, "current_broadcast_name");
                if(broadcast_name_sync.equals("")){broadcast_name_sync = "generic_act";}

                Log.i(TAG, "count_data_after " + table_name_human + " " + ct_after + " - insert_count : " + count_insert + " , update_count " + count_update+", broadcast_name : "+broadcast_name_sync);
                JSONObject json_broadcast = new JSONObject();
                mymodel_json.PutStrInObj(json_broadcast, "broadcast_name", broadcast_name_sync);
                mymodel_json.PutStrInObj(json_broadcast, "table_name", tbl_name);
                mymodel_json.PutStrInObj(json_broadcast, "insert_count", count_insert);
                mymodel_json.PutStrInObj(json_broadcast, "update_count", count_update);
                mymodel_json.PutStrInObj(json_broadcast, "insert_count", count_insert);
                mymodel_json.PutStrInObj(json_broadcast, "data_network", "" + json_data_source);
                mymodel_json.PutStrInObj(json_broadcast, "index_task_data", "" + index_task_import_mysql_or_json);
                // The index_task_config key carries the table total here, while index_task_data
                // carries the data index.
                mymodel_json.PutStrInObj(json_broadcast, "index_task_config", "" + cnt_table_tot_sqlite_or_json);
                mymodel_broadcast.send_broadcast_obj(mContextRG, json_broadcast);
            } catch (Exception e) {
                ShowLogFile(mContextRG,"Erreur Traitement des données de "+table_name_human);
                e.printStackTrace();
            }

            // Called on the worker thread after success or failure alike, so the queue advances
            // once per imported table and the next download is started from this thread.
            OnFinishDownloadSqliteOrJson(mContextRG);
            return "Executed";
        }


        @Override
        protected void onPostExecute(String result) {
            Log.v(TAG, "onPostExecute INSERT ... ");
        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Sends a progress broadcast with a message, a status line, the current table and the run's
     * indices. The receiver is the "current_broadcast_name" preference, defaulting to generic_act,
     * but MainApp.broadcast_name_sync is used instead when the last history entry has no id_page.
     */
    private static void ShowLogFile(Context mContextR,String str_retour){
        String broadcast_name_sync = mymodel_pref.get_my_value_string_preference(mContextR, "current_broadcast_name");
        if(broadcast_name_sync.equals("")){broadcast_name_sync = "generic_act";}
        JSONObject last_history = mymodel_history.LastHistory(mContextR);
        String id_page = mymodel_json.StrIsInObj(last_history, "id_page");
        if(id_page.equals("")){
            broadcast_name_sync = MainApp.broadcast_name_sync;
        }
        JSONObject current_obj_table = mymodel_json.ObjIsInArrayIndex(listVolleyGetMYSQLorJson, index_task_config);
        Log.i(TAG, "current_obj_table, "+index_task_config+" : " + current_obj_table);
        String table_name_human = mymodel_json.StrIsInObj(current_obj_table, "title_fr");
        // The status reads "CONF. i/n title" during forms and switches to "DATA. i/n title" once a
        // data table has finished. Example: with data index 2 of 5 it shows "DATA. 2/5" and the
        // title of the queue entry at index 2.
        String current_info = "CONF. "+index_task_config+"/" + cnt_table_tot_sqlite_or_json+" "+table_name_human;
        if(index_task_import_mysql_or_json>0){
            JSONObject currentobj_tmp = mymodel_json.ObjIsInArrayIndex(listVolleyGetMYSQLorJson, index_task_import_mysql_or_json);
            String table_name_human_tmp = mymodel_json.StrIsInObj(currentobj_tmp, "title_fr");
            current_info = "DATA. "+index_task_import_mysql_or_json+"/" + cnt_table_tot_sqlite_or_json+" "+table_name_human_tmp;
        }

        String function_name = "not_refresh_view";
        // When the data index equals the total, the receiver is asked to refresh: "refresh_view"
        // when the last page has some other id, "RefreshView" when there is no page or it is the
        // id compared here. Otherwise "not_refresh_view" is sent. With both counts at 0 the
        // refresh branch is taken too.
        if(cnt_table_tot_sqlite_or_json==index_task_import_mysql_or_json){ // dernier retour donc sqlite à jour
            Log.i(TAG," => "+index_task_import_mysql_or_json+" / "+cnt_table_tot_sqlite_or_json);
            Log.i(TAG,"broadcast_name_sync => "+MainApp.broadcast_name_sync);
            Log.i(TAG,"last_activity => "+last_history);
            if(!id_page.equals("") && !id_page.equals("4PU951w8")){
                Log.i(TAG,"activité en cours est autre que synchro entrante");
                function_name = "refresh_view";
            }else{
                Log.i(TAG,"activité en cours est synchro entrante car derniere activite est aucune ou home2 (sync in dans session)");
                function_name = "RefreshView";
            }
        }
        JSONObject json_broadcast = new JSONObject();
        mymodel_json.PutStrInObj(json_broadcast, "function_name", function_name);
        mymodel_json.PutStrInObj(json_broadcast, "current_info", current_info);
        mymodel_json.PutStrInObj(json_broadcast, "log_data", str_retour);
        mymodel_json.PutStrInObj(json_broadcast, "table_name", tbl_name);
        mymodel_json.PutStrInObj(json_broadcast, "queue_number", "0");

        mymodel_json.PutStrInObj(json_broadcast, "type_synchro", type_synchro);
        mymodel_json.PutStrInObj(json_broadcast, "index_task_config", ""+index_task_config);
        mymodel_json.PutStrInObj(json_broadcast, "index_task_data", ""+index_task_import_mysql_or_json);
        mymodel_json.PutStrInObj(json_broadcast, "tot_task_data", ""+cnt_table_tot_sqlite_or_json);
        mymodel_json.PutStrInObj(json_broadcast, "broadcast_name", broadcast_name_sync);
        Log.v(TAG, "Envoi broadcast => " + json_broadcast);
        mymodel_broadcast.send_broadcast_obj(mContextR,json_broadcast);
    }
}
