package com.torronia.mymodelsqlite;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.pixplicity.sharp.Sharp;
import com.torronia.app.MainApp;
import com.torronia.util.RandomString;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Never instantiated in this code: every field and method is static. The fields act as the cursor
 * of one running sync, read and advanced by chained asynchronous Ion callbacks rather than by a
 * loop.
 */
public class mymodel_download {

    /**
     * Task list of one run: each entry is an object whose "db" names a data table; the files of
     * that table are listed in the SQLite table "<db>_file". index_download_task points into it.
     */
    private static JSONArray driver_file = new JSONArray();
    /**
     * Serialized device info from CreatePostInfo, sent as "data_hardware". askBeforeDownload stops
     * the run when it is still empty at request time.
     */
    private static String json_info_string ="";
    public static String TAG = "mm_dl";
    /**
     * Counts consecutive null replies of the ask request. A non-null reply sets it back to 0.
     */
    private static int try_again = 0;
    private static int max_try_again = 3;
    /**
     * Position of the current task in driver_file. It only ever grows by one, so the run ends when
     * it becomes equal to count_download_task.
     */
    private static int index_download_task = 0;
    /**
     * Number of tasks, set to driver_file.length() once the list is built. ShowLogFile treats
     * index == count as the end of the sync.
     */
    private static int count_download_task = 0;
    /**
     * Position in jsarrFile of the file being downloaded for the current task. It is set back to 0
     * when a task's file list is built and when a task completes.
     */
    private static int index_download_file = 0;
    /**
     * The "db" of the current task. It is also the folder name that TestArrayFileExist uses when
     * checking files on disk.
     */
    private static String table_name_data = "";
    /**
     * table_name_data + "_file", for example "cars" gives "cars_file". It is the local SQLite
     * table that lists the files, and the table name sent to the server.
     */
    private static String table_name_file = "";
    /**
     * Files the server told this device to fetch for the current task. It is rebuilt from the
     * server reply before each task's downloads start.
     */
    private static JSONArray jsarrFile = new JSONArray();
    /**
     * Length of jsarrFile for the current task. The download callback moves to the next task when
     * index_download_file reaches it.
     */
    private static int current_tot_DL_file = 0;
    private static JSONArray log_download_file = new JSONArray();
    /**
     * Session id from the "id_selected_SESSION" preference. When it is non-empty and the table has
     * a session form, the local file list and the server request are limited to that session.
     */
    private static String current_id_session = "";
    /**
     * Passed to best_mode_network as the requested mode. It is not reassigned in this class, so it
     * keeps its "export_api" starting value.
     */
    private static String type_synchro = "export_api";

	/**
	 * Entry point that first refreshes the driver description from the server. The table list
	 * comes from the reply or from the "select_table" field of the optional push payload. The
	 * method keeps the tables whose template has list_thumb "true" and starts the download chain.
	 * Everything after the request runs in the Ion callback.
	 */
	public static void QueueSyncInDlInitGCM(final Context mContextR,final JSONObject get_json_obj_gcm){
		Log.v(TAG, "QueueSyncInDlInitGCM");

        Log.v(TAG, "get_json_obj_gcm : "+get_json_obj_gcm);

		// Zeroed before the request is sent. The callback zeroes it again and then sets it from
		// the length of the freshly built driver_file.
		count_download_task = 0; // initialise
		
        Log.v(TAG, "Download DATA URL driver_data.json");
        String id_login = mymodel_pref.get_my_value_string_preference(mContextR, "id_login");
        // Requests the "driver" table of type "data" for this login. sync_type=dl_in marks the
        // call as an incoming download.
        String url = MainApp.url_get_form+"&tbl_name=driver&tbl_type=data&_id_login="+id_login;
        url +="&sync_type=dl_in";
        // Si id_session on peut l'ajouter
        String id_session  = mymodel_pref.get_my_value_string_preference(mContextR, "id_selected_SESSION");
        Log.v(TAG, "id_session : "+id_session);
        // Kept in the static field so that askBeforeDownload, which runs later from callbacks, can
        // scope its file lists and request to this session.
        current_id_session = id_session;
        // An empty session id means the _id_session parameter is left out of the URL entirely.
        if (!id_session.equals("")){
        	url +="&_id_session="+id_session;
        }
        
        Log.v(TAG, "get_driver_data DATA URL : "+url);
        // The body carries the device info from CreatePostInfo plus the requested table name and
        // type, matching the query parameters.
        JsonObject SendJsonPost = mymodel_http.CreatePostInfo(mContextR);
    	SendJsonPost.addProperty("tbl_name","driver");
        SendJsonPost.addProperty("tbl_type", "data");

        Ion.with(mContextR)
       .load(url)
       .noCache()
       .setTimeout(MainApp.http_time_out)
       .setJsonObjectBody(SendJsonPost)
       .asString()
       .setCallback(new FutureCallback<String>() {
       @Override
		    public void onCompleted(Exception e, String result) {
                JSONArray table_list = new JSONArray();
		        // Ion delivers a null result when the request fails, for example on timeout or no
		        // connection. The failure is only reported and no task list is built.
		        if (result == null) {
		            Log.v(TAG, "Connexion au serveur impossible, veuillez adresser un mail à help@support.example");
		            ShowLogFile(mContextR,"Connexion au serveur impossible, veuillez adresser un mail à help@support.example","");
		        }//  end if == null
		        if (result != null) {
		        	
		            String path_driver = "driver_data.json";
		            Log.v(TAG, "Chemin de destination DATA : "+path_driver);
		            // The raw reply is saved as driver_data.json. QueueDownloadFileInit later
		            // reads table definitions from a source of that name, so this refresh also
		            // serves later runs.
		            mymodel_file.writeToFile(result, path_driver);
                    // Without a push payload, the table names come from the reply itself:
                    // command[0].data.table_list.
                    if (get_json_obj_gcm == null){
		            	table_list = mymodel_json.ArrayIsInObj(mymodel_json.ObjIsInObj(mymodel_json.ObjIsInArrayIndex(mymodel_json.ArrayIsInArray(mymodel_json.StringToArray(result), "command"), 0), "data"), "table_list");
		            }
                    // With a push payload, its "select_table" comma-separated string decides which
                    // tables to sync, and the server reply is only saved.
                    if (get_json_obj_gcm != null){
                        Log.v(TAG, "START METHODE 2");
                    	String list_tbl_comma = mymodel_json.StrIsInObj(get_json_obj_gcm,"select_table");
                        Log.v(TAG, "list_tbl_comma : "+list_tbl_comma);

                        table_list = mymodel_json.StringCommaToArray(mContextR, list_tbl_comma);
                        Log.v(TAG, "table_list : "+table_list);

                    }
                    // The list is stored in the "table_list" preference. QueueDownloadFileInit
                    // reads it back and, when it is non-empty, uses exactly these tables.
                    if(table_list != null){

                        mymodel_pref.put_my_value_string_preference(mContextR ,"table_list" ,table_list.toString());
                        int count_separated_table = table_list.length();
                        Log.v(TAG, "count_separated_table : "+count_separated_table);


                        // Cleared so that tasks from an earlier run cannot stay in the queue ahead
                        // of the new ones.
                        driver_file = new JSONArray();
                        count_download_task = 0; // initialise
                        if (count_separated_table > 0){
                            for (int i = 0; i < (count_separated_table); i++){

                                String table_name_id = mymodel_json.StrIsInArrayIndex(table_list,i);
                                Log.v(TAG, "table_name_id : "+table_name_id);

                                // Each listed name is first matched against the "db" field and
                                // then against "id", so the list may hold either form of name.
                                JSONObject data_get_table = mymodel_json.get_tbl_json(mContextR,"driver_data","db",table_name_id , "","");
                                if (data_get_table == null){
                                    data_get_table = mymodel_json.get_tbl_json(mContextR,"driver_data","id", table_name_id, "","");
                                }

                                Log.v(TAG, "data_get_table : "+data_get_table);
                                // Ajoute table file si table envoie aussi table file
                                if (data_get_table != null){
                                    String table_name = mymodel_json.StrIsInObj(data_get_table,"db");
                                    Log.v(TAG, "table_name : "+table_name);

                                    // The task count is set to the driver_file length after the loop.
                                    // Only list_thumb tables are appended to driver_file, which
                                    // askBeforeDownload reads by index_download_task.
                                    //Recupere si besoin d'ajouter la table file suivant la preference
                                    JSONObject JSONTPL = mymodel_json.ObjIsInObj(data_get_table,"tpl");
                                    Log.v(TAG, "JSONTPL : "+JSONTPL);
                                    String thumb_value = mymodel_json.StrIsInObj(JSONTPL,"list_thumb");
                                    Log.v(TAG, "list_thumb : "+thumb_value);
                                    if (thumb_value.equals("true")){
                                        Log.v(TAG, "Ajout à la file commande supplementaire pour la table fichier attenante");
                                        String db_type = mymodel_json.StrIsInObj(data_get_table,"db_type");
                                        Log.v(TAG, "db_type : "+db_type);
                                        //Preparation JSON infos des tablefile à recuperer
                                        JSONObject table_file_to_get = new JSONObject();
                                        mymodel_json.PutStrInObj(table_file_to_get, "db",table_name);
                                        mymodel_json.PutStrInObj(table_file_to_get, "db_type",db_type);

                                        mymodel_json.PutObjInArray(driver_file,table_file_to_get);
                                    }// end ajoute table file

                                }else{
                                    Log.e(TAG, "data_get_table est NULL");
                                }

                            }//end for qui fait le tour de table_list
                        }// end si count_separated_table > 0
                        // With zero tables to process, askBeforeDownload is never called and no
                        // "finish" message is broadcast from this path.
                        count_download_task = driver_file.length();
                        Log.v(TAG, "driver_file : "+driver_file);
                        Log.v(TAG, "cnt_table_tot_sqlite_or_json : "+count_download_task);
                        if (count_download_task > 0){
                            // Reset before the first task, because askBeforeDownload reads the
                            // task at this index.
                            index_download_task = 0;
                            askBeforeDownload(mContextR);
                        }



                    }else{
                        Toast.makeText(mContextR, "Erreur téléchargement driver_data.json", Toast.LENGTH_LONG).show();
                    }




		        }else{
		        	// This branch runs in the same null-result case as the check above, so a
		        	// failed request produces both the user-facing log line and this error log.
		        	Log.e(TAG, "ERREUR IMPOSSIBLE DE CREER UNE LISTE DE COMMANDES");
		        }
		    }
       });// finif  Ion.with
   }//end fonction QueueSyncInDlInitGCM



	/**
	 * Starts a run from local data only: the saved table list or the sync flags in
	 * driver_data.json. It resets all cursors, queues the tables that have a file table, and calls
	 * askBeforeDownload.
	 */
	public static void QueueDownloadFileInit(Context mContextR) {

        current_id_session  = mymodel_pref.get_my_value_string_preference(mContextR, "id_selected_SESSION");
        // Written by QueueSyncInDlInitGCM. An empty value makes the tables be chosen by the
        // sync-mode flags in the driver file instead.
        String table_list = mymodel_pref.get_my_value_string_preference(mContextR, "table_list");
        JSONArray table_list_json = mymodel_string.StrToJsonArray( table_list);
		Log.d(TAG, "QueueDownloadFileInit START");
        Log.d(TAG, "table_list : "+table_list);
        // If Lock  Sync in Already processing
        String sync_in_started = mymodel_pref.get_my_value_string_preference(mContextR,"sync_in_started");
        // The method returns before any counter is reset, so a run already in progress keeps its
        // indexes and queue.
        if (sync_in_started.equals("true")){return;}//stop synchro
        // END IF LOCK
		
		log_download_file = new JSONArray();
			
		// All cursors go back to the start, because askBeforeDownload and QueueDownloadFile
		// continue from whatever these fields hold.
		index_download_file = 0; //initialise
		index_download_task = 0; //revient a 1 er table
		count_download_task = 0; //total des tables
        driver_file = new JSONArray();//initialise
        Log.d(TAG, "index_download_task : "+index_download_task);
        Log.d(TAG, "type_synchro x999 : "+type_synchro);

        // When CreatePostInfo returns null, json_info_string keeps its previous value.
        // askBeforeDownload refreshes it again per task.
        JsonObject SendJsonPost = mymodel_http.CreatePostInfo(mContextR);
        if (SendJsonPost != null){
            json_info_string = SendJsonPost.toString();
        }

        // The network helper chooses the mode from type_synchro. Its "type_synchro" field decides
        // which driver flag selects the tables below.
        JSONObject max_obj_thread = mymodel_network.best_mode_network(mContextR, type_synchro);
        String mode_name = mymodel_json.StrIsInObj(max_obj_thread,"mode_name");
        String type_synchro_to_use = mymodel_json.StrIsInObj(max_obj_thread,"type_synchro");

        ShowLogFile(mContextR, "début synchronisation des données " +type_synchro_to_use,"info");

        JSONArray data_driver = new JSONArray();

        if(table_list.equals("")){

            // Each known mode selects the tables whose flag of the same name is "true". For
            // example, "sync_in_local" picks the tables flagged sync_in_local = "true". An unknown
            // mode falls back to the export_api flag.
            switch (type_synchro_to_use ) {
                case "sync_in_quick":
                    data_driver = mymodel_json.get_tbl_liste_json(mContextR, "driver_data.json", "sync_in_quick", "true","","");
                    break;
                case "sync_in_local":
                    data_driver = mymodel_json.get_tbl_liste_json(mContextR, "driver_data.json", "sync_in_local", "true","","");
                    break;
                case "sync_in_chassis_reserve":
                    data_driver = mymodel_json.get_tbl_liste_json(mContextR, "driver_data.json", "sync_in_chassis_reserve", "true","","");
                    break;
                case "export_api":
                    data_driver = mymodel_json.get_tbl_liste_json(mContextR, "driver_data.json", "export_api", "true","","");
                    break;
                default:
                    data_driver = mymodel_json.get_tbl_liste_json(mContextR, "driver_data.json", "export_api", "true","","");
                    break;
            }


        }else{
            Log.v(TAG, "mode table_list fournie");
            // Uses the stored names directly, ignoring the sync-mode flags.
            data_driver = new JSONArray();
            int length_table_list = table_list_json.length();
            for (int i = 0; i < length_table_list; i++) {
                final String table_name_item = mymodel_json.StrIsInArrayIndex(table_list_json, i);
                Log.v(TAG, "Ajoute table name : "+table_name_item);
                // Each listed name is looked up by id, then by db. The full object is stored because the loop
                // below reads its "data" and "tpl" parts.
                JSONObject table_item_full = mymodel_json.get_tbl_json_full(mContextR,"driver_data","id", table_name_item, "","");
                if (table_item_full == null){
                    table_item_full = mymodel_json.get_tbl_json_full(mContextR,"driver_data","db", table_name_item, "","");
                }
                mymodel_json.PutObjInArray(data_driver,table_item_full);
            }
        }

        // Only tables whose "tpl" has list_thumb "true" become tasks. What is queued is their
        // "data" part, whose "db" field names the table.
        if (data_driver != null){
            int length_table = data_driver.length();
            for (int i = 0; i < length_table; i++) {
                Log.v(TAG, "process "+i+" : "+length_table);
                JSONObject ObjectTable = mymodel_json.ObjIsInArrayIndex(data_driver, i); // obtient object au cycle en cours
                JSONObject ObjectData = mymodel_json.ObjIsInObj(ObjectTable, "data");
                JSONObject ObjectTpl = mymodel_json.ObjIsInObj(ObjectTable, "tpl");
                // This local variable shadows the static table_name_data, so this loop does not
                // change the value askBeforeDownload will set.
                String table_name_data = mymodel_json.StrIsInObj(ObjectData, "db");
                Log.v(TAG, "TEST TABLE FILE : "+table_name_data);

                String list_thumb = mymodel_json.StrIsInObj(ObjectTpl,"list_thumb");
                Log.v(TAG, "thumb_value : "+list_thumb);

                if (list_thumb.equals("true")){
                    Log.d(TAG, "x1 - AJOUTE table : "+table_name_data+" (car elle est accompagnée d'une table fichier");
                    driver_file.put(ObjectData);
                }
            }// end for

            count_download_task = driver_file.length();

        }else{
            Log.e(TAG,"driver_data est null");
        }


        // The loop only logs each queued table name. The JSONException from getJSONObject is
        // caught per entry, so one bad entry does not stop the logging.
        if (count_download_task > 0){
            for (int i = 0; i < count_download_task; i++) {
                try {
                    JSONObject ObjectTable = driver_file.getJSONObject(i);
                    String table_name_data = mymodel_json.StrIsInObj(ObjectTable, "db");
                    Log.d(TAG, (i)+" - "+table_name_data+" : "+count_download_task);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ShowLogFile(mContextR, "Préparation de la file OK "+count_download_task,"info");
            askBeforeDownload(mContextR);
        }else{
            // With no tasks, the second message carries the "finish" state. Because index and
            // count are both 0 here, ShowLogFile also clears the sync_in_started preference.
            ShowLogFile(mContextR, "Problème lors de la synchronisation des fichiers, veuillez contacter l'assistance technique","info");
            ShowLogFile(mContextR, "Fin des tâches "+index_download_task+" / "+count_download_task,"finish");
        }

	}
	/**
	 * Handles the task at index_download_task. It lists the files of "<db>_file" that are present
	 * on disk, posts them to the server, and reads back the list to fetch. It then starts
	 * QueueDownloadFile or moves to the next task by calling itself. It is re-entered from
	 * callbacks, never from a loop, until index equals count.
	 */
	private static void askBeforeDownload(final Context mContextR){
		   // toutes les tâches sont traitées : fin de la synchro
           if (count_download_task == index_download_task){
	   		Log.d(TAG, "Fin des tâches "+index_download_task+" / "+count_download_task);
            // The "finish" state tells receivers the run is over. Because index equals count at
            // this point, ShowLogFile also sets sync_in_started back to "false".
            ShowLogFile(mContextR, "Fin des tâches "+index_download_task+" / "+count_download_task,"finish");
	   		return; // stoppe boucle recursive
	   	}else{
	   		Log.d(TAG, "Continue tâches "+index_download_task+" / "+count_download_task);
	   		// Human-readable title taken from the task's "title_fr" field, used only in progress
	   		// messages.
	   		JSONObject current_obj_table = mymodel_json.ObjIsInArrayIndex(driver_file, index_download_task);
            Log.v(TAG, "current_obj_table driver_file : "+current_obj_table);
            final String table_name_human = mymodel_json.StrIsInObj(current_obj_table, "title_fr");
            Log.i(TAG, "table_name_human : "+table_name_human);


		   	// obtient le nom de la table via index_download_task
		   	JSONObject ObjectTable = mymodel_json.ObjIsInArrayIndex(driver_file, index_download_task);
            // Sets the static names for this task, which QueueDownloadFile, TestArrayFileExist and
            // the ShowLogFile summary all read. For example, db "cars" makes table_name_file
            // "cars_file".
            table_name_data = mymodel_json.StrIsInObj(ObjectTable, "db");
            table_name_file = table_name_data+"_file";
            Log.d(TAG, "PASSE A table_name_file : "+table_name_file);
            ShowLogFile(mContextR, "PASSE A table_name_file : "+table_name_file, "info");


            // si l'objet est null
            if (ObjectTable == null){
		   		return;// arrete
		   	}
		   	// An empty table name ends the chain here. No later task runs and no "finish" message
		   	// is broadcast.
		   	if (table_name_data.equals("")){
		   		Log.e(TAG, "Erreur impossible de trouver le nom de la table dans la tâche : "+ObjectTable);
		   		return;// arrete
		   	}

            JSONArray JSArrayFile = new JSONArray();
            // Looks for an entry named "_id_session" in the "<table>_file_form" definition.
            // Finding one means the file table is split by session.
            JSONObject form_is_active =  mymodel_json.get_tbl_json(mContextR, table_name_file+"_form", "name","_id_session", "","");

            // Three cases. With no session, all rows are listed. With a session and a session
            // form, only rows with that _id_session are listed. With a session but no form, all
            // rows are listed.
            if (current_id_session.equals("")){
                Log.d(TAG, "current_id_session est vide preparation requete sqlite");
                JSArrayFile = mymodel_sqlite.get_tbl_liste_sqlite_json(mContextR, table_name_file,"","","","","");
            }else{
                if (form_is_active != null){
                    JSArrayFile = mymodel_sqlite.get_tbl_liste_sqlite_json(mContextR, table_name_file,"_id_session",  current_id_session,"","","");// recupere que les fichiers de sa session id
                }else{
                    JSArrayFile = mymodel_sqlite.get_tbl_liste_sqlite_json(mContextR, table_name_file,"","","","","");
                }
            }
            JSONArray ListFile = new JSONArray();
            // A null list is diagnosed by checking whether the SQLite table exists. Processing
            // still continues, and the server is told that no files are present locally.
            if (JSArrayFile == null){
                ShowLogFile(mContextR, "ListFile null de "+table_name_file+" (tâche "+index_download_task+")","info");
                if (mymodel_tool.check_table_sqlite(mContextR, table_name_file)){
                    ShowLogFile(mContextR, " table "+table_name_file+" existe bien", "info");
                }else{
                    ShowLogFile(mContextR, " table "+table_name_file+" existe pas", "info");
                }
            }
            
            // DEBUT VERIF FILE EXISTE EN LOCAL ---------------------------------------
            Log.v(TAG, "début verification");
            int count_ListFile = 0;
            
            if (JSArrayFile != null){
            	count_ListFile = JSArrayFile.length();
            }
            Log.v(TAG, "count_ListFile table "+table_name_file+" ? => "+count_ListFile);
            ShowLogFile(mContextR, "Début verification fichiers pour fichiers : "+table_name_human,"info");
             // Keeps only the rows whose file is on disk, and for image extensions is also a valid
             // image. These rows become the "ids" the server compares against.
             ListFile = TestArrayFileExist(mContextR, JSArrayFile);
            
            Log.v(TAG, "fin verification, créer post");
            
            //---------------------------------------------- fin verification en local
            JsonObject SendJsonPost = mymodel_http.CreatePostInfo(mContextR);
            if (SendJsonPost != null){
                json_info_string = SendJsonPost.toString();
            }

            // Guarantees that "ids" is at least an empty JSON array rather than missing.
            if (ListFile == null ){
            	ListFile = new JSONArray();
            }// permet eviter erreur de request

           
            int count_listfile = 0;
            if (ListFile != null){
            	count_listfile = ListFile.length();
            }
            
            JsonObject JsonForm = new JsonObject();
            Log.d(TAG, "Envoi de "+count_listfile+" fichier(s) locaux de fichiers "+table_name_human+" à tester vers serveur (index tache "+index_download_task+")");
            RandomString gen = new RandomString(5);// defini taille string
            String str = ""+gen;
            
            // Request body: tbl_name is the file table, data_hardware is the device info string,
            // and ids is the JSON text of the files already held locally.
            JsonForm.addProperty("tbl_name",table_name_file);
            JsonForm.addProperty("data_hardware",json_info_string);
            JsonForm.addProperty("ids", ListFile.toString());// liste des fichiers deja presents en local
            
            // With no device info the method returns before the request, so the run stays stopped
            // at this task.
            if (json_info_string.equals("")){
            		Log.e(TAG, "json_info_string est vide ...");
            		return;
            }
            
            String id_login = mymodel_pref.get_my_value_string_preference(mContextR, "id_login");
            
            String FINAL_ASK_URL_DOWNLOAD ="";
            // The session id is added to both the URL and the body only when the file table has a
            // session form, matching how the local list was filtered.
            if (form_is_active != null){
            	FINAL_ASK_URL_DOWNLOAD = MainApp.url_ask_download_file+"&tbl_name="+table_name_file+"&_id_login="+id_login+"&_id_session="+current_id_session;
            	JsonForm.addProperty("_id_session",current_id_session);
            }else{
            	FINAL_ASK_URL_DOWNLOAD = MainApp.url_ask_download_file+"&tbl_name="+table_name_file+"&_id_login="+id_login;
            }

            
            Log.i(TAG, "CALL "+FINAL_ASK_URL_DOWNLOAD+" for table_name_file => "+table_name_file+" timeout : "+MainApp.http_time_out);
            ShowLogFile(mContextR, " Connexion serveur pour : "+table_name_human,"info");
	        Ion.with(mContextR)
		       .load(FINAL_ASK_URL_DOWNLOAD)
		       .noCache()
		       .setTimeout(MainApp.http_time_out)
		       .setJsonObjectBody(JsonForm)
		       .asString()
		       .setCallback(new FutureCallback<String>() {
			       @Override
			       public void onCompleted(Exception e, String result) {
                       if (e != null) {
                            JSONObject info_array = new JSONObject();
                            mymodel_json.PutStrInObj(info_array, "tts", "Erreur téléchargement");
                            mymodel_json.PutStrInObj(info_array, "sound", "");
                            mymodel_json.PutStrInObj(info_array, "vibrate", "");
                            mymodel_json.PutStrInObj(info_array, "screen", "");
                            mymodel_json.PutStrInObj(info_array, "msg", "Erreur D/L "+table_name_human+" ");
                        }

			            
			            // Any non-null reply ends the retry sequence, so later failures start
			            // counting from zero again.
			            if (result != null) {
			            	 try_again = 0;

			            	 // A reply that cannot be parsed into an object is treated as "nothing
			            	 // to download", and the chain moves on to the next task.
			            	 JSONObject RESULT_STRING_FILE_TO_D_L = mymodel_string.StrToJsonObject(result);
			            	 if (RESULT_STRING_FILE_TO_D_L == null){
			            		 index_download_task = index_download_task+1;
		    	        		Log.d(TAG, "AUCUN FICHIER A DOWNLOADER PASSAGE A LA TACHE SUIVANTE "+index_download_task);
		    	        		askBeforeDownload(mContextR);// RECURSIVE
			            	 }else{
			            	 
								Log.i(TAG, "x1 RECOIS DONNEES DES FICHIERS A TELECHARGER "+table_name_file+" =>  "+result);
                                ShowLogFile(mContextR, "Réception des données pour : "+table_name_human,"info");

								// DEBUT TEST SI FICHIERS A TELECHARGER --------------------------------------------------------------------------------------------
								JSONArray DATA_FILE_TO_DIFF_D_L  = mymodel_json.ArrayIsInObj(RESULT_STRING_FILE_TO_D_L,"data");
								int count_DATA_FILE_TO_DIFF_D_L = 0;
								if (DATA_FILE_TO_DIFF_D_L != null){
									count_DATA_FILE_TO_DIFF_D_L = mymodel_json.LengthJSonArray(DATA_FILE_TO_DIFF_D_L);
								}
					            // With no rows, current_tot_DL_file is set to 0, so the branch
					            // below advances to the next task.
					            if (count_DATA_FILE_TO_DIFF_D_L == 0){
					            	Log.d(TAG, "AUCUNE DONNEE A TELECHARGER");
                                    ShowLogFile(mContextR, "Aucune donnée à télécharger pour : "+table_name_human, "info");
					            	current_tot_DL_file = 0;
					            	
					            }else{
					            	Log.d(TAG, "DES DONNEES A TELECHARGER => "+count_DATA_FILE_TO_DIFF_D_L);
                                    ShowLogFile(mContextR, count_DATA_FILE_TO_DIFF_D_L+" donnée(s) à télécharger pour : "+table_name_human, "info");

                                    // Rebuilt for every task, because QueueDownloadFile reads it
                                    // by index_download_file.
                                    jsarrFile = new JSONArray();
                                    current_tot_DL_file = 0;
					            	//Preparation de la liste à telecharger
                                    if (count_DATA_FILE_TO_DIFF_D_L > 0){

                                        for(int j= 0;j < count_DATA_FILE_TO_DIFF_D_L; j++){

                                            JSONObject row = mymodel_json.ObjIsInArrayIndex(DATA_FILE_TO_DIFF_D_L, j);
                                            Log.v(TAG, "index "+(j)+" - row "+row.toString());


                                            String id_file = mymodel_json.StrIsInObj(row, "id");
                                            String ext_file = mymodel_json.StrIsInObj(row, "ext");
                                            String id_session_file = mymodel_json.StrIsInObj(row, "_id_session");
                                            // This local variable shadows the static field. A row
                                            // without "table_name" falls back to the current file
                                            // table with "_file" removed, for example "cars_file"
                                            // gives "cars", which is the folder and server db used
                                            // for the download.
                                            String table_name_file = mymodel_json.StrIsInObj(row, "table_name");
                                            if (table_name_file.equals("")){
                                                table_name_file = mymodel_download.table_name_file.replace("_file","");
                                            }
                                            String width_file = mymodel_json.StrIsInObj(row, "width_file");
                                            String height_file = mymodel_json.StrIsInObj(row, "height_file");
                                            String updated_on_file = mymodel_json.StrIsInObj(row, "updated_on");

                                            // Only the listed fields are copied into the queue
                                            // entry. These are all that QueueDownloadFile reads.
                                            JSONObject NewFileObj = new JSONObject();
                                            mymodel_json.PutStrInObj(NewFileObj, "id", id_file);
                                            mymodel_json.PutStrInObj(NewFileObj, "ext", ext_file);
                                            mymodel_json.PutStrInObj(NewFileObj, "_id_session", id_session_file);
                                            mymodel_json.PutStrInObj(NewFileObj, "table_name", table_name_file);
                                            mymodel_json.PutStrInObj(NewFileObj, "width_file", width_file);
                                            mymodel_json.PutStrInObj(NewFileObj, "height_file", height_file);
                                            mymodel_json.PutStrInObj(NewFileObj, "updated_on", updated_on_file);
                                            mymodel_json.PutObjInArray(jsarrFile, NewFileObj);

                                            Log.v(TAG, "NewFileObj téléchargement fichier : "+NewFileObj);

                                        }
                                    }else{
                                        Log.v(TAG, "aucun fichier à télécharger pour : "+table_name_file);
                                    }

                                    current_tot_DL_file = jsarrFile.length();
					            			
					            	//Fin preparation liste
					            }
                    
               				 Log.d(TAG, "Nombre de fichiers que le serveur a pas et que je dois télécharger => "+current_tot_DL_file);
               				 // Downloads always start from the first entry of the freshly built
               				 // jsarrFile.
               				 index_download_file = 0;
                             // Once started, QueueDownloadFile calls askBeforeDownload itself
                             // after the last file, so this path does not advance the task.
                             if (current_tot_DL_file > 0){
								 ShowLogFile(mContextR, "Fichier à télécharger => "+current_tot_DL_file+ " index_download_file "+index_download_file,"info");
								 QueueDownloadFile(mContextR);
                             }else{//AUCUN FICHIER PASSE A TACHE SUIVANTE
                            		index_download_task = index_download_task+1;
 		    	        		Log.d(TAG, "AUCUN FICHIER A DOWNLOADER PASSAGE A LA TACHE SUIVANTE "+index_download_task);
 		    	        		askBeforeDownload(mContextR);// RECURSIVE
                             }
            		 }

	            }else{// reponse nulle
	            	
	            	// A null reply means the ask request itself failed, for example on timeout.
	            	// The task index is not advanced, so a retry asks for the same task.
	            	String ErrorMSG = "erreur réception des données pour "+table_name_human;
	            	Log.e(TAG, ErrorMSG);
		            Log.v(TAG, "test relance la demande "+try_again+" / "+max_try_again);
		            // try_again is static and is reset after a reply or at the limit, so all tasks share the
		            // limit. With max_try_again 3 the request is retried after the first and
		            // second null results and abandoned after the third.
		            try_again = try_again+1;
		            if (try_again < max_try_again){
		            	Log.v(TAG, "Autorisation OK pour relance de demande "+try_again+" / "+max_try_again);
		            	 // Each retry adds 3000 to the shared MainApp.http_time_out, which Ion
		            	 // takes in milliseconds. The raised value stays for all later requests.
		            	 // For example, 10000 becomes 13000 and then 16000.
		            	 MainApp.http_time_out = MainApp.http_time_out+3000;
		            	 mymodel_toast.make_toast(mContextR, ErrorMSG);
		            	 askBeforeDownload(mContextR); // relance la demande
		             }else{
		            	// At the limit the counter is reset and a toast is shown.
		            	// askBeforeDownload is not called again, so the run stops at this task
		            	// without a "finish" message.
		            	try_again = 0;
		            	String ErrorMSG1 = "Nbr essai échoué pour "+table_name_file;
		            	 mymodel_toast.make_toast(mContextR, ErrorMSG1);
		             }
	            	
            }
			       }
		       });
	   	
	   	}//end else count_download_task == index_download_task

		}// end function






	/**
	 * Downloads jsarrFile[index_download_file] into its table folder. For jpg and png files it
	 * verifies the image and records its updated_on in the file table. Its completion callback
	 * either calls this method for the next file or advances the task and returns to
	 * askBeforeDownload.
	 */
	private static void QueueDownloadFile(final Context mContextR) {


        Log.v(TAG, "QueueDownloadFile START  "+table_name_file+", index_download_file => "+index_download_file);

        // Captures the "<db>_file" table before the local table_name_file below shadows it. The
        // callback updates updated_on in this SQLite table.
        final String table_name_fileF = table_name_file;
        final int length_zzz = mymodel_json.LengthJSonArray( jsarrFile);
        Log.v(TAG, "length_zzz => "+length_zzz);
        Log.v(TAG, "index_download_file : "+index_download_file+" et length_zzz : "+length_zzz);

        // Reads the same "title_fr" progress title that askBeforeDownload uses for the current
        // task.
        JSONObject current_obj_table = mymodel_json.ObjIsInArrayIndex(driver_file, index_download_task);
        Log.i(TAG, "QueueDownloadFile current_obj_table driver_file : "+current_obj_table);
        final String table_name_human = mymodel_json.StrIsInObj(current_obj_table, "title_fr");
        Log.i(TAG, "table_name_human : "+table_name_human);

        JSONObject ObjectItemToDl = null;
        int real_index_download_file = index_download_file;
        // When no entry is obtained, the method ends with no download scheduled. No callback then
        // advances the queue, so the run stops here.
        if (index_download_file > length_zzz){
            Log.v(TAG, "ObjectItemToDl ERREUR! real_index_download_file "+real_index_download_file);
        }else {
            ObjectItemToDl = mymodel_json.ObjIsInArrayIndex(jsarrFile, index_download_file);
            Log.v(TAG, "ObjectItemToDl x558 "+ObjectItemToDl);
        }



               if (ObjectItemToDl != null){
                    	 Log.v(TAG, "Préparation DOWNLOAD fichier de la table");
                    	//Fichier a DL dans ObjectItemToDl
                    	String ext_file = mymodel_json.StrIsInObj(ObjectItemToDl, "ext");
                		String id_file = mymodel_json.StrIsInObj(ObjectItemToDl, "id");
                        String width_file = mymodel_json.StrIsInObj(ObjectItemToDl, "width_file");
                        String height_file = mymodel_json.StrIsInObj(ObjectItemToDl, "height_file");
                        // The row's table name picks the local folder and the server db. It can
                        // differ from the captured SQLite table name.
                        final String table_name_file = mymodel_json.StrIsInObj(ObjectItemToDl, "table_name");
                        final String updated_on_file = mymodel_json.StrIsInObj(ObjectItemToDl, "updated_on");
                        String id_session_file = mymodel_json.StrIsInObj(ObjectItemToDl, "_id_session");
                        
                         String filename_jpeg_path = "";
                    	 Log.v(TAG, "id_file : "+id_file);
                    	 Log.v(TAG, "ext_file : "+ext_file);
                         Log.v(TAG, "width_file : "+width_file);
                         Log.v(TAG, "height_file : "+height_file);
                         Log.v(TAG, "id_session_file : "+id_session_file);
 	                     Log.v(TAG, "table_name_file : "+table_name_file);
 	                     Log.v(TAG, "updated_on_file : "+updated_on_file);
 	                     if (table_name_file.equals("")){
 	                    	Log.v(TAG, "arret table_name_file est vide ! : "+ObjectItemToDl.toString());
 	                    	return ;// sort de la boucle
 	                     }
 	                     // Each part must be a single path component, so names taken from the
 	                     // server cannot place the file outside the table folder. For example,
 	                     // "12.jpg" passes and "../12.jpg" is rejected. An empty session id
 	                     // passes, since its own getName() is also empty.
 	                     if (!isSingleName(table_name_file) || !isSingleName(id_session_file) || !isSingleName(id_file+"."+ext_file)){
 	                    	Log.e(TAG, "arret nom de fichier ou dossier invalide : "+ObjectItemToDl.toString());
 	                    	return ;// sort de la boucle
 	                     }
                    	// Files without a session go into the table's folder. Files with a session
                    	// go into a session subfolder of it.
                    	if (id_session_file.equals("")){
                             mymodel_file.CreateMyOtherTblDirectory(table_name_file);
                       }else{
                           Log.v(TAG, "creation dossier special id session : "+id_session_file);
                           mymodel_file.mkdirspec(table_name_file, id_session_file);
                       }

                       File mediaStorageDir = mymodel_file.PATHdirspec(table_name_file, id_session_file);

                   	   if (!id_session_file.equals("")){
 	                         Log.v(TAG, "fichier "+id_file+" a valeur pour  id session "+id_session_file);
                   	   }else{
 	                         Log.v(TAG, "fichier "+id_file+" a PAS valeur pour id session "+id_session_file);
 	                     }
                   	   // The target is <folder>/<id>.<ext>, the same layout TestArrayFileExist
                   	   // checks on later runs.
                   	   filename_jpeg_path = mediaStorageDir.getPath() + File.separator +  id_file+"."+ext_file;
                   	   Log.v(TAG, "file_path pour download "+table_name_file+" : "+filename_jpeg_path);
                   	   
                        // mkdir creates only the last directory level, as a fallback if the folder
                        // is still missing.
                        if (mediaStorageDir.exists())
                        {    Log.v(TAG, "mediaStorageDir "+mediaStorageDir+" existe ");
                        }else{
                        		Log.e(TAG, "mediaStorageDir "+mediaStorageDir+" existe pas ");
                        		mediaStorageDir.mkdir();
                        }
                   	    final File MyLocalFile = new File(filename_jpeg_path);
                   		
                   		// Existence is only logged. The file is fetched again either way, and Ion
                   		// writes the response over this path.
                   		if(MyLocalFile.exists() ) { // test deja le fichier
                   			Log.v(TAG, "le fichier EXISTE en local " +filename_jpeg_path);
                   		}else{
                   			Log.v(TAG, "le fichier EXISTE PAS en local : " +filename_jpeg_path);
                   		}

                   			String  url21 ="";
                             // Default source: the generic download endpoint, addressed by db,
                             // element id and extension.
                             url21 = MainApp.sync_url_data+"/api/sql/file/download_file.php?current_enterprise="+MainApp.id_app+"&db="+table_name_file+"&id_ele="+id_file+"&ext="+ext_file+"&type=mysql&title="+id_file+"."+ext_file+"&db_type=mysql";
                             // For graphisme_smartphone the image endpoint is used instead,
                             // resized to three times the stored size and output as png. The local
                             // name still uses the row's ext. For example, width "64px" has its
                             // letters stripped to "64" and becomes 192. An empty width uses the
                             // default "64" and also becomes 192.
                             if (table_name_file.equals("graphisme_smartphone")){
                            	 Double width21_d = 0.0;
                            	 String width_file_clean = "64";// defaut value
                            	 if (!width_file.equals("")){
                                  width_file_clean = width_file.replaceAll("[a-zA-Z]","");
                            	 }
                            	 Log.v(TAG, "width_file_clean : "+width_file_clean);
                                 try {
                                	 // A value that is still not numeric after the letters are
                                	 // stripped leaves 0.0, so the requested width becomes 0.
                                	 width21_d = Double.parseDouble(width_file_clean);
                                 }catch (NumberFormatException e){
                            		 e.printStackTrace();
                                 }
                            	 Double width_final = width21_d*3;
                            	 
                                Double height21_d = 0.0;
                                String height_file_clean = "64";// defaut value
                           	 	if (!height_file.equals("")){
                           		 height_file_clean = height_file.replaceAll("[a-zA-Z]","");
                           	 	}
                                try {
                                	height21_d = Double.parseDouble(height_file_clean);
                                }catch (NumberFormatException e){
                                    e.printStackTrace();
                                }
                                Double height_final = height21_d*3;

                                 int ir_view = 0;
                                 int ir_view1 = 0;
                                 try {
                               	 // Math.round on a Double returns a long, which is cast to int for
                               	 // the query string.
                               	 ir_view = (int) Math.round(width_final);
                                    ir_view1 = (int) Math.round(height_final);
                                 }catch (Exception e){
                                     e.printStackTrace();
                                 }
                                 url21 = MainApp.sync_url_data+"/api/sql/file/image_by_id.php?index=0&width="+ir_view+"&height="+ir_view1+"&effect=resize&ext_output=png&db=graphisme_smartphone&db_name=graphisme_smartphone&current_enterprise="+
                                        MainApp.id_app+"&id_image="+id_file+"&db_type=mysql&type=mysql";
                              Log.v(TAG, "Conversion en png : "+filename_jpeg_path);
                             }
                             
                    		Log.v(TAG, "Fichier Provenance : "+url21); 
                    		Log.v(TAG, "Fichier Destination : "+filename_jpeg_path);
                    		Uri imageUri21 = Uri.parse(url21);
                    		Log.d(TAG, index_download_file+"/"+current_tot_DL_file+" "+imageUri21+" => "+imageUri21);
                            ShowLogFile(mContextR, "Télécharge fichier "+table_name_human+" "+index_download_file+" / "+current_tot_DL_file,"info");

                    	final  String FINAL_URL_email = url21;
                        final String FINAL_filename_jpeg_path = filename_jpeg_path;
                    		// The response body is written straight to the target path. The
                    		// callback also runs on failure, where the file is removed, so
                    		// the queue advances even when a download fails.
                    		Ion.with(mContextR)
                            
                            .load(FINAL_URL_email)
                            .setTimeout(MainApp.http_time_out)
                            .write(new File(filename_jpeg_path))
                            .setCallback(new FutureCallback<File>() {
                                @Override
                                public void onCompleted(Exception e, File download) {
                                	Log.v(TAG, "Téléchargement du fichier terminé ... onCompleted OK "+FINAL_filename_jpeg_path);

                                	// A failed download removes whatever partial file was written,
                                	// so a later TestArrayFileExist does not report it as present.
                                	if ( e != null){
                                		Log.v(TAG, "Exception : "+e.toString());
                                		mymodel_file.remove_file(FINAL_filename_jpeg_path);
                                		
                                	}
                                	
                                	if (mymodel_file.FileExists(FINAL_filename_jpeg_path)){
                                		Log.v(TAG, "Le fichier recu existe bien dans mémoire du téléphone :)");
                                	}else{
                                		Log.e(TAG, "Le fichier recu existe PAS  dans mémoire du téléphone :(");
                                	}
                                	
                                	Log.v(TAG, "MyLocalFile "+MyLocalFile+" en cours "+index_download_file+" / "+current_tot_DL_file);
                                	long L = MyLocalFile.length();
                                	Log.v(TAG, "MyLocalFile size "+L);
                                	//verifie si c'est bien une image
                                	Boolean is_img = false;
                                	// Only jpg and png are verified. Other extensions are kept as
                                	// written and never get updated_on recorded.
                                	if (ext_file.equals("jpg")){is_img = true;}
                                	if (ext_file.equals("png")){is_img = true;}
                                	if (is_img){
                                		Boolean checkimg = mymodel_image.test_is_image(FINAL_filename_jpeg_path);
                                		// A deleted file is not on disk at the next run, so it is
                                		// not sent as present and the server can list it again.
                                		if (!checkimg){
                                			Log.v(TAG, "attention fichier pas image ! donc suppression");
                                			Boolean boo = mymodel_file.remove_file(FINAL_filename_jpeg_path);
                                			if (boo){ Log.v(TAG, "fichier correctement supprimé");}
                                			
                                			
                                		}else{
                                			Log.v(TAG, "fichier est bien téléchargé et de type image , met a jour date de mise à jour");
                                			// Marque la date du fichier s'il a réussi le test is image
                                			JSONObject to_put2 = new JSONObject();
                        	    			mymodel_json.PutStrInObj(to_put2,"updated_on", updated_on_file);
                        	    			JSONObject return_update = mymodel_sqlite.update_sqlite(mContextR, table_name_fileF, to_put2, "id",id_file);
                        	    			Log.v(TAG, "return_update => "+return_update);
                                			
                                		}//end check img
                                	}else{// end if is_img
                                		Log.v(TAG, "pas de test image car fichier extension "+ext_file);
                                	}// end else
                                	
                                		Log.v(TAG, "index_download_file COMPARE "+current_tot_DL_file);
                            				// The index advances whether the download succeeded or
                            				// not, so one bad file never blocks the queue.
                            				index_download_file = index_download_file+1;
                            				
                            				Log.v(TAG, "passe à index file suivant "+index_download_file);


                                            Log.d(TAG, "Reception ok fichier "+index_download_file+" / "+current_tot_DL_file);
                                            // For example, with 3 files the callbacks set the
                                            // index to 1 and 2 and fetch again. At 3 the task
                                            // advances and askBeforeDownload takes the next table.
                                            if (index_download_file == current_tot_DL_file){
                            					Log.d(TAG, "Reception des fichiers terminé pour "+table_name_data);
                            					
                            					index_download_task = index_download_task+1;
                            					index_download_file = 0;
                            					Log.v(TAG, "réinitialise index file suivant "+index_download_file);
                        	    				Log.d(TAG, "On passe à la tâche download suivant soit : "+index_download_task);
                        	    				Log.v(TAG, "On réinitialise file index téléchargement fichier : "+index_download_file);
                        	    				
                        	    				Log.d(TAG, "on passe à la tache suivante ================>");
                        	    				askBeforeDownload(mContextR);//PASSE à la tâche suivante
                                            	// Returning here keeps the next line from also
                                            	// starting a download beyond the end of jsarrFile.
                                            	return; // stoppe boucle recursive
                                            }
                                            Log.v(TAG, "On passe au fichier suivant NEW index_download_file : "+index_download_file);
                                            QueueDownloadFile(mContextR);
                        		}
                            });
                    }
 
	}//FIN FONCTION QueueDownloadFile(Context mContextR)






	
	// fonction client telecharger un seul fichier
	
	public static void downloadOneFile(final Context mContextR,final JSONObject ObjectItemToDl, JSONObject DataTpl, final ImageView MyImgView){
		
		
		// Downloads one file outside the queue, always fetching it again. It shows the result in
		// MyImgView when one is given. The DataTpl "table_name" supplies both the local folder and
		// the server db.
		final String table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");
		Log.d(TAG, "start download one file "+table_name);

		if (ObjectItemToDl == null){
			Log.e(TAG, "ObjectItemToDl vide donc arret voici valeur object : "+ObjectItemToDl);
        	return ;// sort de la boucle
		}
		String table_name_file  = table_name+"_file";

		final String id_file = mymodel_json.StrIsInObj(ObjectItemToDl, "id");
		String ext_file = mymodel_json.StrIsInObj(ObjectItemToDl, "ext");
		// Passed on to manage_clickimage when the image is clicked.
		final String article_id_file = mymodel_json.StrIsInObj(ObjectItemToDl, "article_id");
		String id_session_file = mymodel_json.StrIsInObj(ObjectItemToDl, "_id_session");
        final String width_file = mymodel_json.StrIsInObj(ObjectItemToDl, "width_file");
        final String height_file = mymodel_json.StrIsInObj(ObjectItemToDl, "height_file");


        
        String filename_jpeg_path = "";
   	   	// Without an id there is no file name to build, so the method stops before touching any
   	   	// folder.
   	   	if (id_file.equals("")){
   	   		Log.e(TAG, "id_file vide donc arret voici valeur object : "+ObjectItemToDl);
        	return ;// sort de la boucle
   	   	}else{
   	   		Log.v(TAG, "id_file : "+id_file+" ext_file "+ext_file);
   	   		Log.v(TAG, "table_name_file : "+table_name_file);
   	   		if (table_name_file.equals("")){
	 	    		Log.v(TAG, "arret table_name_file est vide ! : "+ObjectItemToDl.toString());
	 	    	return ;// sort de la boucle
   	   		}
   	   	}
   	   	// Uses the same single-component check as QueueDownloadFile, keeping server-supplied names
   	   	// inside the table folder.
   	   	if (!isSingleName(table_name) || !isSingleName(id_session_file) || !isSingleName(id_file+"."+ext_file)){
   	   		Log.e(TAG, "nom de fichier ou dossier invalide donc arret : "+ObjectItemToDl);
   	   		return ;// sort de la boucle
   	   	}
	   	if (id_session_file.equals("")){
            mymodel_file.CreateMyOtherTblDirectory(table_name);
	   	}else{
	   		Log.v(TAG, "creation dossier special id session : "+id_session_file);
            mymodel_file.mkdirspec(table_name,id_session_file);
	   	}

        	File mediaStorageDir = mymodel_file.PATHdirspec(table_name, id_session_file);

          	if (!id_session_file.equals("")){
				Log.v(TAG, "fichier "+id_file+" a valeur pour  id session "+id_session_file);

          	}else{
				Log.v(TAG, "fichier "+id_file+" a PAS valeur pour id session "+id_session_file);

          	}// end else

  	   	    filename_jpeg_path = mediaStorageDir.getPath() + File.separator +  id_file+"."+ext_file;

   			String  url21 ="";
   			// Uses the same generic download endpoint as the queue. graphisme_smartphone replaces
   			// it just below.
   			url21 = MainApp.sync_url_data+"/api/sql/file/download_file.php?current_enterprise="+MainApp.id_app+"&db="+table_name+"&id_ele="+id_file+"&ext="+ext_file+"&type=mysql&title="+id_file+"."+ext_file+"&db_type=mysql";

   			Log.v(TAG, "urlimg onoff : "+url21);
            final File MyLocalFile = new File(filename_jpeg_path);
            // Existence is only logged. The download always runs and overwrites the path.
            if(MyLocalFile.exists() ) { // test deja le fichier
   				Log.v(TAG, "le fichier EXISTE ONEFILE en local : " +filename_jpeg_path);

   			}else{
   				Log.e(TAG, "le fichier existe ONEFILE PAS en local : " +filename_jpeg_path);

   			}
            // Applies the same three-times resize rule as QueueDownloadFile. Here the numbers are
            // parsed with StrToDouble instead of Double.parseDouble.
            if (table_name.equals("graphisme_smartphone")){
            	 Double width21_d = 0.0;
            	 String width_file_clean = "64";// defaut value
            	 if (!width_file.equals("")){
                      width_file_clean = width_file.replaceAll("[a-zA-Z]","");
            	 }

            	 Double width_final = 3 * mymodel_string.StrToDouble(width_file_clean);

            	 Double height21_d = 0.0;
                 String height_file_clean = "64";// defaut value
            	 if (!height_file.equals("")){
            		 height_file_clean = height_file.replaceAll("[a-zA-Z]","");
            	 }

            	 Double height_final = 3 * mymodel_string.StrToDouble(height_file_clean);
            	 int ir_view = 0;
                 int ir_view1 = 0;
                 try {
               	 ir_view = (int) Math.round(width_final);
                    ir_view1 = (int) Math.round(height_final);
                 }catch (Exception e){
                     e.printStackTrace();
                 }
   				 url21 = MainApp.sync_url_data+"/api/sql/file/image_by_id.php?index=0&width="+ir_view+"&height="+ir_view1+"&effect=resize&ext_output=png&db=graphisme_smartphone&db_name=graphisme_smartphone&current_enterprise="+
                            MainApp.id_app+"&id_image="+id_file+"&db_type=mysql&type=mysql";
            }
			Log.v(TAG, "télécharge fichier vers : "+filename_jpeg_path+" => "+url21);
			final  String FINAL_URL_email = url21;
	 	    final String FINAL_filename_jpeg_path = filename_jpeg_path;
			
	         Ion.with(mContextR)
	         .load(FINAL_URL_email)
	         .setTimeout(MainApp.http_time_out)
	         .write(new File(FINAL_filename_jpeg_path))
	         .setCallback(new FutureCallback<File>() {
	         @Override
	         public void onCompleted(Exception e, File download) {
	        	  
	          Log.v(TAG, "téléchargement OK "+FINAL_filename_jpeg_path+" à partir de "+FINAL_URL_email);
              // A failed download removes the partial file before the image check runs.
              if ( e != null){
          		  Log.v(TAG, "Exception : "+e.toString());
          		  mymodel_file.remove_file(FINAL_filename_jpeg_path);
              }
	          long L = MyLocalFile.length();
	          Boolean is_img = false;
	          if (ext_file.equals("jpg")){is_img = true;}
	          if (ext_file.equals("png")){is_img = true;}
	          
	          // For jpg and png the image check runs first and deletes an invalid file. Then, when
	          // a view was given, a click handler is attached that passes DataTpl and the article
	          // id to manage_clickimage, and Glide loads the file.
	          if (is_img){
          		Boolean checkimg = mymodel_image.test_is_image(FINAL_filename_jpeg_path);
          		if (!checkimg){
         			Boolean boo = mymodel_file.remove_file(FINAL_filename_jpeg_path);
         			if (boo){ Log.e(TAG, "fichier correctement supprimé suite à detection erreur");}
	        		  
	        	  }
	        	  
					if (MyImgView != null){
						MyImgView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.d(TAG, "click sur image, id_select_find article_id_file : "+article_id_file);
								mymodel_display.manage_clickimage(mContextR, DataTpl, article_id_file);
							}
						});
	
					
					File imgeFile = new File(FINAL_filename_jpeg_path);
					Glide.with(mContextR)
				    .load(imgeFile)
				    .dontAnimate()
				    .placeholder(null)
				    .into(MyImgView);
					MyImgView.setVisibility(View.VISIBLE);
	          	}
	        	  
	        }// end if est img
	        	// An svg is rendered with Sharp. If Sharp throws, Glide loads the same file and
	        	// the view is made visible.
	        	if (ext_file.equals("svg") && MyImgView != null){
					File imgeFile = new File(FINAL_filename_jpeg_path);
					// The MIME type is only logged.
					String extension = mymodel_file.getMimeType(imgeFile);
					
					Log.v(TAG, "load svg : "+ext_file);
					Log.v(TAG, "extension svg : "+extension);
					try {
						Sharp.loadFile(imgeFile).into(MyImgView);
					}catch (Exception e1){
						e1.printStackTrace();
						Glide.with(mContextR)
					    .load(imgeFile)
					    .dontAnimate()
					    .placeholder(null)
					    .into(MyImgView);
					    
					    MyImgView.setVisibility(View.VISIBLE);
					}
	        	  
	          }// end if is svg
        	
                }// finct oncompleted
            }); // finsetcallback
	        
	}
	
	
	

	/**
	 * Logs the text, then broadcasts a progress object. It carries the log text, a short summary,
	 * the task index and total, the state, and the broadcast name. It also clears the
	 * sync_in_started preference whenever the task index equals the task count.
	 */
	private static void ShowLogFile(Context mContextR, String log_text, String state) {
			
			Log.v(TAG, log_text);

		log_download_file = new JSONArray();// log les events synchro
		log_download_file.put(log_text);
				String log_text_brut = "";
		
				// Entries are read newest first, one per line.
				for (int i = (log_download_file.length()-1); i >=0; i--){
					 try {
							log_text_brut+=log_download_file.getString(i)+"\n";
						
					 } catch (JSONException jsone) {
					    	jsone.printStackTrace();
					 }
				}// end for
				
				// Equality marks the end of the run. It also holds at 0/0, for example when
				// QueueDownloadFileInit sends its first message after resetting the counters.
				if (count_download_task == index_download_task){
					Log.v(TAG, "toutes les taches de téléchargement sont finies");
                    mymodel_pref.put_my_value_string_preference(mContextR,"sync_in_started","false");

				}

				// Short progress text, for example "DL. 1/3 cars_file" while the second of three
				// tasks runs.
				String summary_text = "DL. "+index_download_task+"/"+count_download_task+" "+table_name_file;
                // Broadcast and send message
                Log.v(TAG, "BROAD SEND index_task_data " + MainApp.broadcast_name_sync + " => " + index_download_task + " / " + count_download_task);
                JSONObject broadcast_obj = new JSONObject();
                mymodel_json.PutStrInObj(broadcast_obj, "log_data", log_text_brut);
                mymodel_json.PutStrInObj(broadcast_obj, "current_info", summary_text);
                mymodel_json.PutStrInObj(broadcast_obj, "index_task_data", "" + index_download_task);
                mymodel_json.PutStrInObj(broadcast_obj, "tot_task_data", "" + count_download_task);
                // The state is "info", "finish" or empty, as passed by the callers. Receivers can
                // tell the final message apart by "finish".
                mymodel_json.PutStrInObj(broadcast_obj, "task", state);
                mymodel_json.PutStrInObj(broadcast_obj, "broadcast_name", MainApp.broadcast_name_sync);
                // Send to any receiver
                mymodel_broadcast.send_broadcast_obj(mContextR, broadcast_obj);

	}


    /**
     * True only when the name is a single path component other than "." and "..". A null name is
     * rejected. "a/b" fails because File.getName() returns just "b".
     */
    private static boolean isSingleName(String name) {
        if (name == null) {
            return false;
        }
        return name.equals(new File(name).getName()) && !name.equals(".") && !name.equals("..");
    }

    /**
     * Returns the rows of a file table whose file exists under the current table_name_data folder.
     * Image types must also pass test_is_image. The result is never null and is empty when the
     * input is null.
     */
    private static JSONArray TestArrayFileExist(Context mContextR, JSONArray jsarrFileS){
        Log.d(TAG, "test fichiers existent "+table_name_data);// table_name_data est la table de stockage
        JSONArray jsarrFileF = new JSONArray();
        if (jsarrFileS != null){
            int count = jsarrFileS.length();
            for (int i = 0; i < count ; i++){

                JSONObject ObjectFile = mymodel_json.ObjIsInArrayIndex(jsarrFileS, i);
                String id_file_test = mymodel_json.StrIsInObj(ObjectFile, "id");
                String ext_file_test = mymodel_json.StrIsInObj(ObjectFile, "ext");
                String id_session_file_test = "";

                // Rows without an "_id_session" key keep an empty session, which maps to the
                // table's own folder.
                if (ObjectFile.has("_id_session")){
                    id_session_file_test = mymodel_json.StrIsInObj(ObjectFile, "_id_session");
                }
                Log.d(TAG, "test id_file_test "+id_file_test);
                Log.v(TAG, "ext_file_test "+ext_file_test);
                Log.v(TAG, "id_session_file_test "+id_session_file_test);
                // Rows with unsafe names are skipped, so they are neither checked on disk nor
                // reported to the server.
                if (!isSingleName(table_name_data) || !isSingleName(id_session_file_test) || !isSingleName(id_file_test+"."+ext_file_test)){
                    Log.e(TAG, "nom de fichier ou dossier invalide, ignore : "+ObjectFile);
                    continue;
                }
                //cree dossier du type pour file
                File myFile = mymodel_file.mkdirspec(table_name_data,id_session_file_test);

                String  filename_jpeg_path_test = myFile.getPath() + File.separator +  id_file_test+"."+ext_file_test;
                
                // For jpg, svg and png files, an existing file is kept only if it passes the image
                // test. A failing file is deleted and left out, so the server can list it for
                // download again.
                if (ext_file_test.equals("jpg") || ext_file_test.equals("svg") || ext_file_test.equals("png")){//verification type
               		 Log.d(TAG, "test validité fichier de type svg , png ou jpg pour "+table_name_data);
                     File MyLocalFile = new File(filename_jpeg_path_test);
		                
		                if(MyLocalFile.exists() ) { // test deja le fichier
		                	Log.d(TAG, "fichier existe");
		                	Boolean checkimg = mymodel_image.test_is_image(filename_jpeg_path_test);
		                	if (!checkimg){
		                		Log.d(TAG, "mais pas reconnu comme une image");
		                		Boolean boo = mymodel_file.remove_file(filename_jpeg_path_test);
		                		if (boo){
		                			Log.v(TAG, "fichier correctement supprimé");
		                		}
		                	}else{
			                	Log.v(TAG, "filename_jpeg_path_test existe et est bien une image donc ajoute");
			                	jsarrFileF.put(ObjectFile);//existe et image
		                	}

                     }//endif fichier
                     else{
		                	Log.v(TAG, "filename_jpeg_path_test "+filename_jpeg_path_test+" existe pas donc ajoute pas");
		            }// end else
		                
		            
                }else{// end type image
                	// Any other extension counts as present as soon as the file exists, without a
                	// content check.
                	Log.d(TAG, "test validé fichier de type ");
	                File MyLocalFile = new File(filename_jpeg_path_test);
	                if(MyLocalFile.exists() ) { // test deja le fichier
	                	Log.d(TAG, "ok fichier existe :) "+filename_jpeg_path_test);
	                	jsarrFileF.put(ObjectFile);//existe (text, video ?..)
	                	
	                }else{
	                	Log.d(TAG, "KO fichier existe pas :( "+filename_jpeg_path_test);
	                }
                }// end else type image
            }// end for
            
        }// end if 
        return jsarrFileF;
    }


}
