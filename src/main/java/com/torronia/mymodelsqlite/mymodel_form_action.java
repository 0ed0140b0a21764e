/*
 * Keeps a form's record id in shared preferences and saves the form's JSON into SQLite. init_ele
 * reuses or creates the record id stored under "id_selected_" plus the table name. RecordMe first
 * pushes the current view values into the JSON. Only in edit mode does it go on to insert any
 * "children" rows into a second table and then insert or update the main row. TestMode decides
 * between insert and update by looking the id up in SQLite, and writes the edit mode, existence
 * flag and storage mode back to preferences for later screens.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_form_action {
    static final String TAG = "MM_form_action";


    /**
     * Returns the selected id for tbl and creates one when the preference is empty. For example,
     * tbl "SESSION" uses key "id_selected_SESSION", the same key TestMode reads for the current
     * session id.
     */
    static public String init_ele(Context context, String tbl){
        Log.v(TAG, "init_ele START");
        String value_item="";
        String pref_key_name = "id_selected_"+tbl;
        Log.v(TAG, "x1 -  pref_key_name : " + pref_key_name);
        String get_id_item = mymodel_pref.get_my_value_string_preference(context, pref_key_name);
        Log.d(TAG, "x1 -  get_id_item : " + get_id_item);
        Log.v(TAG, "x1 -  id item clé spéciale tpl " + pref_key_name + " : " + get_id_item);

        // pas d'id enregistré : je crée un nouvel id
        if(get_id_item.equals("")){
            // A fresh UUID marks a new record, so the mode is set to "new" and any temporary
            // object name for the table is cleared before the id is returned.
            value_item=mymodel_string.gen_uuid();
            Log.d(TAG, "création objet avec id : " + value_item);
            mymodel_pref.put_my_value_string_preference(context, pref_key_name, value_item);
            mymodel_pref.put_my_value_string_preference(context, "pref_mode_edit_value", "new");
            mymodel_pref.put_my_value_string_preference(context, "ObjectTmpName"+tbl, "");
        }else{
            value_item=get_id_item;
        }
        return value_item;
    }

    /**
     * EditMode is unboxed in the comparisons below, so it must not be null. get_id_item is used
     * both for the existence test and as the WHERE value of an update.
     */
    static public void RecordMe(Activity activity, Boolean EditMode, String tableName, String tblName, JSONObject ResultFile, String get_id_item, View view){
        Log.v(TAG, "RecordMe START");
        String ObjectTmp="ObjectTmpName"+tableName;

        Boolean ModeEdit=false;
        if(EditMode==false){
            Log.i(TAG, "je suis en mode temporaire");
        }
        else{
            Log.i(TAG, "je suis en mode édition");
        }

        // mise à jour de la vue
        Boolean DontRecord=false;
        Boolean NextPage=false;
        // Runs in both modes so the JSON carries the latest field values; with EditMode false
        // nothing else happens after this.
        mymodel_form_update.UpdateView(tableName, activity, ResultFile, view, DontRecord, NextPage);
        Log.d(TAG,  "ResultFile apres update JSONTMP : " + ResultFile.toString());

        if(EditMode==true){
            ModeEdit=true;
            Log.i(TAG, "insertion ou update à partir de JSON temporaire");
        }else{
            Log.i(TAG,  "Mise à jour Temporaire uniquement");
            return;
        }

        // SI JE SUIS SUR MODE EDITION INSERTION
        if(ModeEdit==true){

            // ENFANT je regarde si c'est un fichier ou des enfants
            if(ResultFile.has("children")){
                Log.d(TAG,  "ResultFile a enfants");
                JSONArray ar_files = null;

                try {
                    // Each child object goes as its own row into tblName, not tableName. For
                    // example, three children give three inserts before the parent is saved.
                    ar_files = ResultFile.getJSONArray("children");

                    for(int i = 0; i < ar_files.length(); i++){
                        Log.d(TAG,  "insert fichier "+ i);
                        mymodel_sqlite.insert_into_sqlite(activity, tblName, ar_files.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    // A JSON error stops the remaining child inserts, but rows already inserted
                    // stay and the parent is still recorded below.
                    e.printStackTrace();
                }

            }
            else{
                Log.d(TAG,  "ObjectTmp a pas enfants" );

            }
            // FIN traitement fichier

            Log.d(TAG,  "Supprimer enfants et faire enregistrement");
            // Faire enregistrement
            try {
                // Children are removed so they are not written as a column of the parent row.
                ResultFile.remove("children");
                // enregistrée ou modifiée, la ligne est à envoyer : la synchro sortante prend sended "0"
                mymodel_json.PutStrInObj(ResultFile, "sended", "0");

                Log.d(TAG,  "faire enregistrement avec " + ResultFile );

                // TestMode reloads its own object from preferences. Only its ExistInSqlite flag is
                // used here, and the row written below is this method's ResultFile.
                JSONObject Boolean_return=new JSONObject();
                //Je check si objet existe en base
                Boolean_return= TestMode(activity, tableName, tblName, ResultFile, get_id_item);

                Boolean ExistInSqlite = mymodel_json.BooleanIsInObj(Boolean_return, "ExistInSqlite");
                Log.i(TAG, "x2 - retour Boolean ExistInSqlite ? " + ExistInSqlite);

                // enregistrement
                if(ExistInSqlite==false){
                    Log.i(TAG, "x2 - INSERT faire enregistrement avec " + ResultFile );
                    // The insert result is only logged, not checked.
                    Log.i(TAG, "x2 - return_insert : " + mymodel_sqlite.insert_into_sqlite(activity, tableName, ResultFile) );
                    Log.d(TAG,  "x2 - si je suis sur table SESSION j'enregistre id dans pref id_session" );
                    // Only a newly inserted SESSION row sets the id_session preference; an update
                    // of an existing session leaves it unchanged.
                    if(tableName.equals("SESSION")){
                        String x = mymodel_json.StrIsInObj(ResultFile,"id");
                        mymodel_pref.put_my_value_string_preference(activity, "id_session", x);
                        Toast msg = Toast.makeText(activity.getApplicationContext(), "Enregistrement session " + x + " effectué", Toast.LENGTH_LONG);
                        msg.show();
                    }
                }else{
                    Log.i(TAG, "x2 - UPDATE avec " + ResultFile );
                    // Updates the row whose "id" equals get_id_item, not the id held inside
                    // ResultFile.
                    mymodel_sqlite.update_sqlite(activity, tableName, ResultFile, "id", get_id_item);
                }
            } catch (Exception e) {
                // Any failure in the existence test, insert or update is logged and reported with
                // a toast; nothing is retried.
                e.printStackTrace();
                Log.e(TAG, "x2 - échec enregistrement " + tableName, e);
                Toast.makeText(activity.getApplicationContext(), "Erreur : enregistrement non effectué", Toast.LENGTH_LONG).show();
            }

            return;
        }

        return;
    }

    /**
     * Returns an object with keys "ExistInSqlite" and "ResultFile". The ResultFile argument is
     * replaced at once by the object stored under "ObjectTmp" plus tableName, so the caller's
     * object is not read.
     */
    static public JSONObject TestMode(Activity activity, String tableName, String tblName, JSONObject ResultFile, String get_id_item){
        Log.d(TAG,  "TestMode start");
        JSONObject ObjectReturn=new JSONObject();
        Boolean ModeEdit=false;
        Boolean ExistInSqlite=false;
        String ObjectTmp="ObjectTmp"+tableName;

        // The session id is used only when no row exists, to pick the session's newest row as
        // defaults.
        String id_session=mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");

        // je charge l'objet temporaire ObjectTmp en pref
        ResultFile = mymodel_pref.get_my_value_object_preference(activity, ObjectTmp);

        Log.d(TAG,  "ResultFile avt EST CE EN SQLITE ? " + ResultFile );

        Log.d(TAG, "EST CE EN SQLITE ?");
        JSONObject ObjectToSearch;
        // test de l'existence de l'id dans la base
        if(get_id_item.equals("")){
            // With an empty id no lookup is done, so the code falls through to the not-in-SQLite
            // branch.
            Log.e(TAG, "ATTENTION PAS DE VALEUR POUR ID DONC PAS DE TEST !");

            ObjectToSearch=null;
        }
        else{
            Log.e(TAG, "get_id_item pas vide donc test en sqlite "+tableName+" de "+get_id_item+ "!");
            ObjectToSearch = mymodel_sqlite.get_tbl_sqlite(activity, tableName, "id", get_id_item,"","");

        }
        // Default storage mode; it switches to "json" when a temporary object is kept or the row
        // is missing.
        String mode_stockage="sqlite";

        // SI L'OBJET EXISTE EN BASE
        if(ObjectToSearch!=null){

            // SI OBJET TEMPORAIRE EXISTE DEJA JE GARDE CELUI CI
            if(ResultFile.has("id")){
                // A stored temporary object with an id takes priority over the database row.
                Log.d(TAG,  "une version TMP existe en ce moment " + ResultFile );
                mode_stockage="json";
                ExistInSqlite=true;
            }
            // SINON JE TESTE SI JE SUIS EN EDIT MODE
            else{
                Log.d(TAG,  "aucune version existe TMP en ce moment " + ResultFile );
                // si je suis en mode edit je charge le JSON de la base
                if(ObjectToSearch.has("id")){
                    // A row with an id sets ModeEdit, so the preference becomes "edit", and
                    // ResultFile is replaced with the row.
                    Log.d(TAG,  "ResultFile est déjà initialisé " + ObjectToSearch.toString() + " donc initialise pas, je déclare être en mode EDIT" );
                    if(ModeEdit==false) {
                        Log.d(TAG, "je suis en mode initialisation");
                        ResultFile=ObjectToSearch;
                    }
                    // si je suis en mode EDIT
                    else{
                        Log.d(TAG, "je suis en mode mise à jour");
                    }
                    ModeEdit=true;
                    ExistInSqlite=true;
                }
                // sinon j'initialise avec l'objet de la base
                else{
                    // A row found without an id still counts as existing, yet ModeEdit stays false
                    // and the mode stays "new".
                    Log.d(TAG,  "ResultFile est pas encore initialisé donc initialise" );
                    ExistInSqlite=true;
                    ResultFile=ObjectToSearch;
                }
            }

        }
        // si l'objet n'existe pas encore en sqlite (STOCKAGE JSON)
        else{
            Log.d(TAG,  "ITEM EXISTE PAS EN SQLITE");
            ModeEdit=false;
            mode_stockage="json";

            // RECUPERATION OBJET TEMPORAIRE STOCKE
            // si je trouve un objet dans le JSON pref ObjectTmp, je prend ce JSON
            if (!mymodel_pref.get_my_value_string_preference(activity, "ObjectTmp"+tableName).equals("")) {
                // A non-empty preference string means a temporary object was saved; if it cannot
                // be loaded as an object, an empty one is used.
                ResultFile = mymodel_pref.get_my_value_object_preference(activity, "ObjectTmp"+tableName);
                if(ResultFile==null){
                    ResultFile=new JSONObject();
                }
            }else{
                // sinon je prends le dernier enregistrement de la session comme modèle des valeurs par défaut
                Log.d(TAG, "x1 ON PREND DERNIER OBJET COMME MODELE DE CONSTRUCTION DU NOUVEAU " + tableName);
                // Rows of the current session are sorted by created_on descending so the latest
                // entry supplies default values for the new record.
                ResultFile = mymodel_form.KeepValueSetDefault(activity, tableName, mymodel_sqlite.get_tbl_sqlite(activity, tableName, "_id_session", id_session, "created_on", "desc"));
                Log.d(TAG,  "dernier objet enregistré en sqlite est : " + ResultFile);
            }
        }

        try {
            // Each put is guarded separately so a failure on one key does not skip the other.
            ObjectReturn.put("ExistInSqlite", ExistInSqlite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            ObjectReturn.put("ResultFile", ResultFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // pref_mode_edit_value is "edit" only when an existing row with an id was loaded and no
        // temporary object was kept.
        if(ModeEdit==true){
            mymodel_pref.put_my_value_string_preference(activity, "pref_mode_edit_value", "edit");
        }else{
            mymodel_pref.put_my_value_string_preference(activity, "pref_mode_edit_value", "new");
        }
        // The existence flag and storage mode are also saved so they persist beyond this call.
        mymodel_pref.put_my_value_boolean_preference(activity, "ExistInSqlite", ExistInSqlite);

        mymodel_pref.put_my_value_string_preference(activity, "mode_stockage", mode_stockage);
        return ObjectReturn;
    }



}
