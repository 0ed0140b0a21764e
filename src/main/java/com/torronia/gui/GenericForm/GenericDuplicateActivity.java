/*
 * Copies a stored session, and every row tied to it in the tables the page template lists as
 * linked, into a new session id. It also copies each row's file rows and physical files, and shows
 * a running text log. onResume reads the source item id, the new session id and the session object
 * from preferences, loads the template, and on the first qualifying resume starts
 * DuplicateBackgroundCalcul. That task runs copy_ele, which calls copy_ele_file per copied row,
 * for each linked table, then check_ele per table, then inserts the session object under the new
 * id. The task and helpers read only the static fields that onResume fills, so onResume must run
 * first.
 */
package com.torronia.gui.GenericForm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.app.AppService;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_file;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericDuplicateActivity extends GenericActivity {

    private static final String TAG = "GenDupl";

    public static Activity mAct;
    public static Context mContext;
    /**
     * Text built up by onResume, the background task and the copy helpers. It is pushed to TextLog
     * only in onResume and in onPostExecute, so lines appended while copying appear once the task
     * ends.
     */
    public static String log_excel = "" ;
    public static TextView TextLog ;

    public static String get_id_page = "";
    public static String tpl_title_page = "";
    public static String tpl_id_next_page = "";
    public static String tpl_table_name = "";
    /**
     * Id of the source session item, read from the preference named "id_selected_" plus the
     * template table name. Every copy query in copy_ele and copy_ele_file filters on it.
     */
    public static String get_id_item = "";
    public static String tpl_table_name_file  = "";
    public static String tpl_id_activity_photo  = "";
    public static String opt_add_photo  = "";

    /**
     * Names of the tables whose rows follow the session. The copy pass and the check pass both
     * walk it in the same order.
     */
    private static JSONArray linked_table =  new JSONArray();

    /**
     * Reset on each resume; onPause only logs whether it is null.
     */
    private static JSONObject ResultFile = new JSONObject();

    JSONObject DataTpl = null;

    public static JSONArray SelectFieldForm = new JSONArray();

    /**
     * Target session id, read from preference "id_selected_SESSION_DUPLICATE". Copied rows and
     * file rows get it as _id_session, and the session object gets it as id.
     */
    public static String new_id_session_duplicate = "";
    /**
     * Session object read from preferences. doInBackground overwrites its id and created_on and
     * inserts it as the new session row, keeping its other fields.
     */
    private static JSONObject ObjectTmpSESSION = new JSONObject() ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mAct = this;

        setContentView(R.layout.generic_duplicate_create);

    }

    /**
     * Instance field, so it guards only this activity instance. It is set just before the task
     * starts, so later resumes of the same instance return early; a new instance starts at false.
     */
    private boolean duplication_started = false;

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"ACTIVITE DUPLICATE");
        mContext = this;
        mAct = this;


        GenericDuplicateActivity.TextLog = (TextView) GenericDuplicateActivity.mAct.findViewById(R.id.TextLog);
        // The log restarts on every resume, since each resume may start a new duplication run.
        GenericDuplicateActivity.log_excel = "" ;
        GenericDuplicateActivity.log_excel += "debut duplication"+"\n";
        GenericDuplicateActivity.TextLog.setText(GenericDuplicateActivity.log_excel);


        get_id_page = mymodel_pref.get_my_value_string_preference(mContext,"id_page");
        // creer un broadcast
        mymodel_pref.put_my_value_string_preference(mContext,"current_broadcast_name","generic_act");

        ObjectTmpSESSION = mymodel_pref.get_my_value_object_preference(mContext,"ObjectTmpSESSION");
        new_id_session_duplicate = mymodel_pref.get_my_value_string_preference(mContext,"id_selected_SESSION_DUPLICATE");

        // Registered on every resume and unregistered in onPause, so the two calls stay paired. Only
        // senders that hold this app's permission reach it.
        mContext.registerReceiver(mMessageReceiver, new IntentFilter("generic_act"), MainApp.permission_app_broadcast, null);
        // Second registration through mymodel_broadcast, under the same "generic_act" name.
        // onPause removes both registrations.
        mymodel_broadcast.create_broadcast(mContext, "generic_act", mMessageReceiver);
        ResultFile = new JSONObject();

        Log.d(TAG,"ObjectTmpSESSION : " + ObjectTmpSESSION) ;

        // The template for the current page id supplies the title, linked tables, table name,
        // photo activity id, next page id and select_field list read below.
        DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);

        Log.v(TAG,"DataTpl : " + DataTpl) ;

        tpl_title_page = mymodel_json.StrIsInObj(DataTpl,"title_page");

        linked_table = mymodel_json.ArrayIsInObj(DataTpl,"linked_table");
        Log.v(TAG,"linked_table : " + linked_table);

        tpl_table_name = mymodel_json.StrIsInObj(DataTpl,"table_name");
        tpl_id_activity_photo = mymodel_json.StrIsInObj(DataTpl,"id_activity_photo");
        // File rows live in a sibling table: a table_name of CHASSIS gives CHASSIS_file.
        tpl_table_name_file = tpl_table_name+"_file";
        tpl_id_next_page = mymodel_json.StrIsInObj(DataTpl,"id_next_page");

        SelectFieldForm = mymodel_json.ArrayIsInObj(DataTpl,"select_field");

        mymodel_pref.put_my_value_string_preference(mContext,"tpl_table_name",tpl_table_name);
        Log.v(TAG,"genform on resume tpl_id_next_page : " + tpl_id_next_page);

        // With table name CHASSIS the key is "id_selected_CHASSIS". doInBackground later writes
        // the new session id under this same key, so a resume after a finished run reads the
        // duplicate id here and stops at the check below.
        String pref_key_name = "id_selected_"+tpl_table_name;
        Log.v(TAG,"x1 -  pref_key_name : " + pref_key_name);
        get_id_item = mymodel_pref.get_my_value_string_preference(mContext,pref_key_name);

        log_excel += "id session de base (get_id_item) : " + get_id_item + "\n";
        log_excel += "nouvel id session : " + new_id_session_duplicate + "\n";

        Log.i(TAG,"x1 -  get_id_item : " + get_id_item) ;

        Log.v(TAG,"x1 - id item clé spéciale tpl "+pref_key_name+" : " + get_id_item) ;

        // Without a selected source item, when the selected item is already the duplicate, or
        // once this screen has started its duplication, the method stops before TplLoad and the
        // task, and nothing is duplicated.
        if(get_id_item.equals("") || get_id_item.equals(new_id_session_duplicate) || duplication_started){
            Log.e(TAG,"erreur pas de id "+tpl_table_name+" en cours " + get_id_item) ;
            return;
        }

        // Reached only when a duplication is about to start.
        mymodel_tpl.TplLoad(mAct,get_id_page,null);

        Log.d(TAG,"active fonction de duplication "+get_id_item+" "+tpl_table_name) ;
        duplication_started = true;
        // Runs copy, check and session insert off the UI thread; onPostExecute then shows the log.
        new DuplicateBackgroundCalcul().execute();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.v(TAG,"onKeyDown ");

        // The back key is consumed by returning true, so leaving always goes through BackDirective
        // rather than the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            Log.v(TAG,"IS backbutton ");
            BackDirective();
            return true;
        } else {
            Log.v(TAG,"IS NOT backbutton");
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        BackDirective();
    }


    /**
     * Clears the edit-mode preference and the temporary object stored under "ObjectTmp" plus the
     * table name before asking the service to step back one activity.
     */
    public void BackDirective(){

        mymodel_pref.put_my_value_string_preference(mContext,"pref_mode_edit_value","");
        mymodel_pref.remove_my_value_string_preference(mContext,"ObjectTmp"+tpl_table_name);
        MainApp.service.activityBack(mAct, 1);

    }
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Pairs with the registerReceiver call in onResume.
        unregisterReceiver(mMessageReceiver);
        mymodel_broadcast.remove_broadcast(this, "generic_act", mMessageReceiver);

        if(ResultFile!=null){
            Log.i(TAG,"onPause ResultFile NOT NULL");

        }else{
            Log.i(TAG,"onPause ResultFile NULL");

        }
    }

    /**
     * Reacts to "generic_act" broadcasts. It reads the JSON extra "button_object_str" and acts on
     * its function_name: "BackDirective" leaves the screen, and "GoToActivityDirective" hands the
     * button object to data_tpl_to_intent. Other names, or an intent without extras, do nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Log.i(TAG,"RECEPTION OK BroadcastReceiver genericform") ;
            Bundle b = intent.getExtras();

            if(b != null){

                JSONObject button_object_str = mymodel_extra.GetExtraJson("button_object_str",b);
                String function_name_btn = mymodel_json.StrIsInObj(button_object_str,"function_name");
                Log.v(TAG,"function_name_btn => "+function_name_btn);

                Log.i(TAG,"BROADCAST function_name_btn RECU :  "+function_name_btn) ;
                if(function_name_btn.equals("BackDirective")){
                    Log.i(TAG,"Active BackDirective");
                    BackDirective();
                }
                if(function_name_btn.equals("GoToActivityDirective")){
                    mymodel_tpl.data_tpl_to_intent(mAct, button_object_str);
                }
            }

        }
    };

    /**
     * Static nested class, so it holds no reference to the activity; all its input and output go
     * through the outer class's static fields.
     */
    public static class DuplicateBackgroundCalcul extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            Log.d(TAG,"onPreExecute start ");
            Log.d(TAG,"current_id_session "+get_id_item);
            Log.d(TAG,"new_id_duplicate "+new_id_session_duplicate);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
            super.onProgressUpdate(progress);
        }

        @Override
        protected String doInBackground(String... arg0) {

            Log.d(TAG,"doInBackground");

            String table_name_linked = "";
            // With no linked tables both loops are skipped, but the session row is still inserted
            // and selected below.
            int numberele = mymodel_json.LengthJSonArray(linked_table);

            for(int i = 0; i < numberele; i++){

                table_name_linked = mymodel_json.GetStrInArray(linked_table,i);
                Log.d(TAG,"copy_ele table_name_linked : START " + table_name_linked);
                copy_ele(table_name_linked);

            }

            log_excel += "vérification après duplication pour nouvel id session "+new_id_session_duplicate+" ... " + "\n" ;
            Log.v(TAG,"vérification après duplication pour nouvel id session "+new_id_session_duplicate+" ... ");
            Log.v(TAG,"linked_table : " + String.valueOf(linked_table));

            // Runs only after every table has been copied, so each check sees all rows and files
            // written under the new session.
            for(int i = 0;i < numberele; i++){
                table_name_linked = mymodel_json.GetStrInArray(linked_table,i);
                Log.d(TAG,"vérification table_name_linked : START " + table_name_linked);
                check_ele(table_name_linked);
            }

            log_excel += "Enregistrement de la nouvelle session héritée de son modèle "+new_id_session_duplicate+" ... " + "\n" ;

            Log.v(TAG,"Enregistrement de la nouvelle session héritée de son modèle "+get_id_item+" => "+new_id_session_duplicate+"  "+String.valueOf(ObjectTmpSESSION)+" "+"\n");

            // Only id and created_on change; every other session field is inherited from the
            // source session object.
            mymodel_json.PutStrInObj(ObjectTmpSESSION,"id",new_id_session_duplicate);
            mymodel_json.PutStrInObj(ObjectTmpSESSION,"created_on",mymodel_date.gen_date());

            Log.d(TAG,"ObjectTmpSESSIONDuplicate : " + String.valueOf(ObjectTmpSESSION));
            mymodel_sqlite.insert_into_sqlite(mAct,tpl_table_name,ObjectTmpSESSION);

            // Makes the new session the selected item for this table, which later screens read and
            // which blocks a rerun in onResume.
            mymodel_pref.put_my_value_string_preference(mContext,"id_selected_"+tpl_table_name,new_id_session_duplicate);

            log_excel += "Fin des opérations vous pouvez cliquer sur le bouton Continuer "+"\n" ;

            AppService.FindGoodActHistory(mAct,1);

            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            // Clears the "current_duplicate_id_session" preference once the task finishes.
            mymodel_pref.put_my_value_string_preference(mContext,"current_duplicate_id_session","");
            Log.d(TAG,"onPostExecute duplicate ... ");

            JSONObject DataObjForm = new JSONObject();
            mymodel_json.PutStrInObj(DataObjForm,"_id_page","4PU951w8");
            // Shows the full log, including every line appended during copying and checking.
            GenericDuplicateActivity.TextLog.setText(GenericDuplicateActivity.log_excel);

        }

    } // DuplicateBackgroundCalcul

    /**
     * Selects the source session's rows whose deleted_on is empty and re-inserts each as a new
     * row. For example, a row with id A in session S becomes a row with a fresh uuid U,
     * id_origine_android A and _id_session N (the new session), with updated_on and deleted_on
     * cleared. Its files are then copied from A to U.
     */
    public static void copy_ele(String table_name){

        String request_raw = "SELECT * FROM "+table_name+" WHERE _id_session = \""+get_id_item+"\" AND deleted_on = \"\"";
        Log.d(TAG,"request_raw => "+request_raw);

        JSONArray array_select_obj = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext,request_raw);

        int nb_ele = mymodel_json.LengthJSonArray(array_select_obj);

        GenericDuplicateActivity.log_excel += "Nombre de "+table_name+" "+nb_ele+"\n";
        Log.d(TAG,"nb_"+table_name+" => "+nb_ele);

        for(int i = 0; i < nb_ele; i++){
            JSONObject chassisObj = mymodel_json.ObjIsInArrayIndex(array_select_obj,i);
            Log.d(TAG,"chassisObj "+i+" => "+chassisObj);
            String id_original_ele = mymodel_json.StrIsInObj(chassisObj,"id");
            String id_duplicate_ele = mymodel_string.gen_uuid();
            Log.d(TAG,"- Duplicate Ele "+table_name+" "+id_original_ele+"\n");
            // CHANGE ID
            mymodel_json.PutStrInObj(chassisObj,"id_origine_android",id_original_ele);
            mymodel_json.PutStrInObj(chassisObj,"id",id_duplicate_ele);

            // CHANGE SESSION ID
            mymodel_json.PutStrInObj(chassisObj,"_id_session",new_id_session_duplicate);

            mymodel_json.PutStrInObj(chassisObj,"updated_on","");
            mymodel_json.PutStrInObj(chassisObj,"deleted_on","");

            // ENLEVE LES CHAMPS DE CHASSIS
            if (table_name.equals("CHASSIS")) {
                mymodel_json.PutStrInObj(chassisObj, "printed", "");
                mymodel_json.PutStrInObj(chassisObj, "_is_scan", "");
                mymodel_json.PutStrInObj(chassisObj, "zone", "");
                mymodel_json.PutStrInObj(chassisObj, "emplacement", "");
                mymodel_json.PutStrInObj(chassisObj, "file", "");

            }
            mymodel_sqlite.insert_into_sqlite(mContext,table_name,chassisObj);
            // Called after the insert, with both ids, so the file rows of the original element can
            // be re-pointed at the duplicate.
            copy_ele_file(table_name, id_original_ele,id_duplicate_ele);
        }
    }

    /**
     * Selects the file rows of one original element in the source session whose deleted_on is
     * empty. Each row gets a fresh uuid and an article_id pointing at the duplicated element. It
     * also gets the new session, a record of the source session in _id_session_origine, and an
     * empty sended. The row is inserted, then its physical file is copied.
     */
    public static void copy_ele_file(String table_name ,String id_original_ele, String id_duplicate_ele){

        String table_name_file = table_name+"_file";

        //On charge la collection qui doit contenir en plus _id_session check si selected
        String request_raw_ELE_file = "SELECT * FROM "+table_name_file+" WHERE article_id = \""+id_original_ele+"\" AND _id_session = \""+get_id_item+"\" AND deleted_on = \"\"";
        Log.d(TAG,"request_raw_ELE_file : "+request_raw_ELE_file);
        JSONArray array_select_ele_file = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext,request_raw_ELE_file);

        int nb_ele_file = mymodel_json.LengthJSonArray(array_select_ele_file);

        Log.d(TAG,"Nombre de fichiers pour "+table_name_file+" => "+nb_ele_file);
        GenericDuplicateActivity.log_excel += "Nombre de fichiers pour "+table_name_file+" "+id_original_ele+" => "+nb_ele_file+"\n";

        for(int i = 0; i < nb_ele_file; i++){
            JSONObject EleObjFile = mymodel_json.ObjIsInArrayIndex(array_select_ele_file,i);

            String id_original_ele_file = mymodel_json.StrIsInObj(EleObjFile,"id");
            String id_duplicate_ele_file = mymodel_string.gen_uuid();
            //On change l'id

            mymodel_json.PutStrInObj(EleObjFile,"id",id_duplicate_ele_file);
            mymodel_json.PutStrInObj(EleObjFile,"article_id",id_duplicate_ele);

            //On modifie le id_session pour mettre le nouvel id_session
            mymodel_json.PutStrInObj(EleObjFile,"_id_session",new_id_session_duplicate);
            mymodel_json.PutStrInObj(EleObjFile,"_id_session_origine",get_id_item);

            mymodel_json.PutStrInObj(EleObjFile,"sended","");
            Log.d(TAG,"création de "+table_name_file+" "+i+" id_original_ele => "+id_original_ele+" id file "+id_duplicate_ele_file+" originellement "+id_original_ele_file);

            Log.d(TAG,"EleObjFile "+i+" => "+EleObjFile);
            mymodel_sqlite.insert_into_sqlite(mContext,table_name_file,EleObjFile);

            //On charge le fichier physique qui se trouve dans PATHdirspec

            Log.d(TAG,"duplique fichier de "+table_name_file+" "+i+" id_original_ele : "+id_original_ele+" => id_duplicate_ele_file : "+id_duplicate_ele_file+" originellement "+id_original_ele_file);
            // Read after the insert; the ext field is carried over unchanged, so it still names
            // the source file's extension.
            String file_ext = mymodel_json.StrIsInObj(EleObjFile,"ext");
            // The source path is the directory for this table and source session plus the original
            // file id and extension, e.g. file id F with ext jpg gives F.jpg in that directory.
            // The target uses the directory that mkdirspec gives for the new session, with the new
            // file id.
            String str_base_FILE_PATH = mymodel_file.PATHdirspec(table_name, get_id_item).getPath()+File.separator+id_original_ele_file+"."+file_ext;
            String str_duplicate_FILE_PATH = mymodel_file.mkdirspec(table_name, new_id_session_duplicate).getPath()+File.separator+id_duplicate_ele_file+"."+file_ext;

            File sourceLocation = new File(str_base_FILE_PATH);
            File targetLocation = new File(str_duplicate_FILE_PATH);
            Boolean isCopied = mymodel_file.copyFile(sourceLocation,targetLocation);
            // Only a successful copy is logged; when copyFile returns false, the file row already
            // inserted stays and nothing reaches the log.
            if(isCopied){
                GenericDuplicateActivity.log_excel += "Copie OK ... "+i+" - "+table_name_file+" image "+str_base_FILE_PATH+" to "+targetLocation+" : "+isCopied+"\n" ;
                Log.d(TAG,"Copie OK ... "+i+" - "+table_name_file+" image "+str_base_FILE_PATH+" to "+targetLocation+" : "+isCopied+"\n") ;

            }

        }

    }

    /**
     * Reads back what landed in the new session without changing anything. It counts the table's
     * rows under the new session id, with no deleted_on filter. For each row it also counts the
     * file rows pointing at it in the new session. Only the row count goes to log_excel; per-row
     * file counts go to logcat.
     */
    public static void check_ele(String table_name){

        String table_name_file = table_name+"_file";

        String request_raw = "SELECT * FROM "+table_name+" WHERE _id_session = \""+new_id_session_duplicate+"\"";

        JSONArray array_select_obj = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext,request_raw);

        int nb_ele = mymodel_json.LengthJSonArray(array_select_obj);
        GenericDuplicateActivity.log_excel += "Nombre de "+table_name+" "+nb_ele+"\n";
        Log.d(TAG,"nb_"+table_name+" => "+nb_ele);

        for(int i = 0; i < nb_ele; i++){

            JSONObject chassisObj = mymodel_json.ObjIsInArrayIndex(array_select_obj,i);
            Log.d(TAG,"chassisObj "+i+" => "+chassisObj);
            String id_duplicate_ele = mymodel_json.StrIsInObj(chassisObj,"id");

            //On charge la collection qui doit contenir en plus _id_session check si selected
            String request_raw_ELE_file = "SELECT * FROM "+table_name_file+" WHERE article_id = \""+id_duplicate_ele+"\" AND _id_session = \""+new_id_session_duplicate+"\"";
            Log.d(TAG,"request_raw_ELE_file : "+request_raw_ELE_file);
            JSONArray array_select_ele_file = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext,request_raw_ELE_file);
            int nb_ele_file = mymodel_json.LengthJSonArray(array_select_ele_file);
            Log.d(TAG,"Nombre de fichiers pour "+id_duplicate_ele+" "+table_name_file+" => "+nb_ele_file);
        }
    }

}
