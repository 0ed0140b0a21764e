/*
 * Runs a data-entry screen that is built from a page template. onResume reads the template and the
 * selected item id from preferences. TestMode then decides whether that item is a new draft or an
 * existing SQLite row, and the BigCalcul task rebuilds the form widgets. Edits are held in the
 * static ResultFile object and in a per-table preference draft whose key is "ObjectTmp" plus the
 * table name. RecordMe(false) refreshes that draft from the form, and RecordMe(true) writes it to
 * SQLite. Form buttons arrive as broadcasts, which mMessageReceiver dispatches by function_name.
 */
package com.torronia.gui.GenericForm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.barcode.Scanner;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torronia.R;
import com.torronia.app.AppService;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.gui.sync_sqlite.SyncSqliteActivity;
import com.torronia.mymodelsqlite.mymodel_auth;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_form;
import com.torronia.mymodelsqlite.mymodel_form_default_value;
import com.torronia.mymodelsqlite.mymodel_form_extend;
import com.torronia.mymodelsqlite.mymodel_form_update;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_popup_yesno;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_history;
import com.torronia.mymodelsqlite.mymodel_http;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_photo;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_screenshot;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_toast;
import com.torronia.mymodelsqlite.mymodel_tool;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;
import com.torronia.mymodelsqlite.mymodel_upload;
import com.torronia.mymodelsqlite.mymodel_upload_file;
import com.torronia.mymodelsqlite.mymodel_widget;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends GenericActivity. Every field below belongs to one instance, except mode_stockage,
 * ResultFile and SelectFieldForm: those are static, so every instance of this screen shares them.
 */
public class GenericFormActivity extends GenericActivity {

    private static final String TAG = "GenForm";

    /**
     * onCreate sets both of these to this, and onResume sets them again. The model helpers take
     * either one as their Android context.
     */
    Context mContext;
    Activity mAct;
    /**
     * onResume looks this up after the template helpers recreate a layout with this id. onPause
     * empties it when it is not null.
     */
    LinearLayout linearlayoutParent;
    /**
     * BigCalcul's onPreExecute shows this loading label and onPostExecute hides it. onResume picks
     * its text from the user's language code: French text for "fr", English for anything else.
     */
    TextView TextLoading;

    private ScrollView mscrollView;

    /**
     * onResume registers the receiver under this name and onPause unregisters it. onResume also
     * stores the name in the current_broadcast_name preference.
     */
    private String broadcast_name = "generic_act";

    private String get_lg_user = "";
    /**
     * TestMode sets this to "sqlite" or "json" and copies it into the mode_stockage preference. In
     * the branch where a draft that already holds the primary key is found, TestMode does not
     * assign it, so it keeps the value an earlier call left.
     */
    private static String mode_stockage = "";

    /**
     * Set from the template's table_name. It names the SQLite table, the draft key ("ObjectTmp"
     * plus this name) and the id preference ("id_selected_" plus this name).
     */
    private String tpl_table_name = "";
    /**
     * onResume fills these template flags as strings. Each one is only switched on by the exact
     * text "true", so a key missing from the template, read as an empty string, leaves the flag
     * off.
     */
    private String tpl_forget_me = "false";
    private String tpl_check_value = "false";
    private String tpl_clear_on_back = "false"; // force de supprimer l'objet au back
    private String tpl_back_popup = "";
    /**
     * Table that receives the child file rows in RecordMe(true). onResume sets it to the main
     * table name plus "_file", e.g. CHASSIS gives CHASSIS_file.
     */
    private String tpl_table_name_file = "";
    private String tpl_remove_id_tpl_on_back = "";
    String tpl_id_next_page = "";

    /**
     * Read from id_selected_SESSION in onResume. RecordMe writes it into an empty _id_session
     * before an insert. The chassis_session step replaces it with the saved record's id.
     */
    private String get_id_session = "";
    private String get_id_page = "";
    /**
     * Id of the record being edited. TestMode compares it with the draft's id, and SQLite updates
     * and lookups use it as their key. Several button handlers replace it, with a new UUID, an
     * empty string or a value sent by the button.
     */
    private String get_id_item = "";
    /**
     * When true, onPause does not write the draft. Handlers that leave the page set it, and
     * onResume clears it.
     */
    private boolean block_update_on_pause = false;

    /**
     * Set to true when TestMode finds a SQLite row that holds the primary key and no draft holds
     * it. It is passed to UpdateView and stored as "edit" or "new" in pref_mode_edit_value.
     */
    private boolean mode_edit_value = false;

    /**
     * Name of the primary key column, found through mymodel_json for the current table. It is the
     * lookup column for reads and updates.
     */
    private String key_primary_name = "";
    /**
     * Result of TestMode. RecordMe(true) inserts when it is false and updates when it is true.
     */
    Boolean ExistInSqlite = false;
    /**
     * True from onResume until BigCalcul's onPostExecute. While it is true, onPause skips
     * RecordMe, so a form that has not finished building does not overwrite the draft.
     */
    Boolean InitView = false;

    /**
     * Page template from mymodel_tree.LoadTpl. The code reads table_name, the tpl_ flags,
     * select_field, autoconnect and network_record from it. onResume loads it, and BigCalcul loads
     * it again on its worker thread.
     */
    JSONObject DataTpl = null;
    /**
     * The working record. It is static, so it outlives a single instance. TestMode, the layout
     * listener and many button handlers reassign it, and helpers receive it by reference and may
     * change it in place.
     */
    private static JSONObject ResultFile  = new JSONObject();
    /**
     * Last known CHASSIS record. TestMode fills it only for a CHASSIS item that has neither a
     * SQLite row nor a draft.
     */
    JSONObject ResultFilePrev = null;
    /**
     * Field list from the template's select_field. Every check_value call receives it to validate
     * ResultFile before a save.
     */
    private static JSONArray SelectFieldForm = new JSONArray();

    public GenericFormActivity() {
    }

    /**
     * Decides whether the current item already has a SQLite row, loads ResultFile to match, and
     * returns ExistInSqlite. When InitMode is true (the call made by RecordMe), the edit case
     * keeps ResultFile as read from the draft instead of replacing it with the SQLite row. Side
     * effects: it may overwrite get_id_item, may seed the draft from SQLite, and writes
     * pref_mode_edit_value, ExistInSqlite, mode_stockage and, when a nom value exists,
     * pref_title_session.
     */
    public Boolean TestMode(Boolean InitMode) {

        Log.d(TAG, "TestMode start");

        // Reset so that every call starts from "not in SQLite". Only the branches below set it to
        // true.
        ExistInSqlite = false;

        String key_pref_tmp = "ObjectTmp" + tpl_table_name;

        // Le widget form de la page définit-il une clé de préférence pour l'id ?
        JSONArray tab_widget = mymodel_json.StrToArray(mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(mAct, "smartphone_widget_setup", "id", get_id_page, "", ""), "json"));
        // Any widget on this page whose item id is exactly "form" and that names a key_pref_id
        // replaces get_id_item with the value of that preference. If several widgets qualify, the
        // last one in the array wins.
        String id_search;
        int length_tab = mymodel_json.LengthJSonArray(tab_widget);
        for (int i = 0; i < length_tab; ++i) {
            JSONObject objWidget = mymodel_json.ObjIsInArrayIndex(tab_widget, i);
            JSONObject item = mymodel_json.ObjIsInObj(objWidget, "item");
            id_search = mymodel_json.StrIsInObj(item, "id");
            if (id_search.equals("form")){
                String key_pref_id = mymodel_json.StrIsInObj(item, "key_pref_id");
                if (!key_pref_id.equals("")) {
                    get_id_item = mymodel_pref.get_my_value_string_preference(mAct, key_pref_id);
                }
            }
        }

        Log.d(TAG, "key_pref_tmp T6 : " + key_pref_tmp);

        // Regarde si un objet existe chez le téléphone ?
        String ResultFileStr = mymodel_pref.get_my_value_string_preference(mAct, key_pref_tmp);
        Log.d(TAG, "ResultFileStr2 T6 : " + ResultFileStr);

        // ResultFileStr keeps the draft text exactly as read. The branches below decide whether
        // the draft or the SQLite row becomes ResultFile.
        key_primary_name = mymodel_json.find_primary_key_name(mContext, tpl_table_name);
        Log.d(TAG, "key_primary_name T6 : " + key_primary_name);

        JSONObject itemJsonSqlite = null;
        Log.d(TAG, "EST CE EN SQLITE ? " + tpl_table_name + " => " + get_id_item);

        // The SQLite lookup only runs for a non-empty id. With an empty id, itemJsonSqlite stays
        // null and the code takes the new-record branch further down.
        if ( ! get_id_item.equals("")) {
            Log.e(TAG, "get_id_item non vide => " + get_id_item);
            Log.d(TAG, "key_primary_name ? " + key_primary_name);

            itemJsonSqlite = mymodel_sqlite.get_tbl_sqlite(mAct, tpl_table_name, key_primary_name, get_id_item, "", "");

            Log.d(TAG, "ResultFileTest " + tpl_table_name + " , key_primary_name :  " + key_primary_name + " , get_id_item : " + get_id_item);

            JSONObject ResultFileTmp = mymodel_json.StrToObject(ResultFileStr);

            // A draft that has an id only gets its id compared with get_id_item here. A draft with
            // no id is overwritten with the SQLite row's text, so the stored row becomes the
            // starting draft.
            if (ResultFileTmp.has("id")) {
                Log.d(TAG, "le temporaire a id");
                String test_id = mymodel_json.StrIsInObj(ResultFileTmp, "id");
                Log.d(TAG, "test_id : " + test_id);
                if (! test_id.equals(get_id_item)) {
                    Log.e(TAG, "probleme de test id x22 " + test_id + " et get_id_item " + get_id_item);
                    ExistInSqlite = false;
                } else {
                    Log.d(TAG,"pas de probleme de test id xxx");
                }
            } else {
                Log.d(TAG, "le temporaire a pas id donc transfere son contenu sqlite vers object tmp");
                String SqliteStr = mymodel_json.ObjToStr(itemJsonSqlite);
                mymodel_pref.put_my_value_string_preference(mContext, key_pref_tmp, SqliteStr);
            }

        } else {
            Log.e(TAG, "ATTENTION PAS DE VALEUR POUR ID DONC PAS DE TEST !");
        }


        // Example, with id as the primary key: get_id_item "abc" has a row and the draft is
        // {"id":"xyz"}. The draft holds the key, so ExistInSqlite becomes true. The id test then
        // finds that "xyz" differs from "abc" and sets it back to false, so RecordMe(true)
        // inserts.
        if (itemJsonSqlite != null) {
            Log.d(TAG, "ITEM EXISTE EN SQLITE " + itemJsonSqlite);
            Log.d(TAG, "cherche si objet tmp existe dans key_pref => " + key_pref_tmp);
            Log.d(TAG, "ResultFileStr T6 => " + mymodel_pref.get_my_value_string_preference(mAct, key_pref_tmp));
            Log.d(TAG, "key_primary_name T6 => " + key_primary_name);
            // ResultFile is first replaced by the draft object. The branches below may then
            // replace it with the SQLite row.
            ResultFile = mymodel_pref.get_my_value_object_preference(mAct, key_pref_tmp);

            if (! ResultFile.has(key_primary_name)) {
                Log.d(TAG, "aucune version existe TMP en ce moment " + ResultFile);
                mode_stockage = "sqlite";
                if (itemJsonSqlite.has(key_primary_name)) {
                    Log.d(TAG, "ResultFile est déjà initialisé " + itemJsonSqlite.toString() + " donc initialise pas, je déclare être en mode EDIT");
                    // With InitMode true, ResultFile keeps the draft object loaded just above.
                    // With InitMode false, the SQLite row takes its place.
                    if ( ! InitMode) {
                        Log.d(TAG, "je suis en mode initialisation");
                        ResultFile = itemJsonSqlite;
                    } else {
                        Log.d(TAG, "je suis en mode mise à jour");
                    }
                    mode_edit_value = true;
                    ExistInSqlite = true;
                } else {
                    Log.d(TAG, "ResultFile est pas encore initialisé donc initialise");
                    ResultFile = itemJsonSqlite;
                    ExistInSqlite = true;
                }
            } else {
                Log.d(TAG, "une version TMP existe en ce moment x33 " + ResultFile);
                ExistInSqlite = true;
                if ( ! get_id_item.equals("")) {
                    String test_id = mymodel_json.StrIsInObj(ResultFile, "id");
                    Log.d(TAG, "test id " + test_id + " et get_id_item " + get_id_item);
                    if (! test_id.equals(get_id_item)) {
                        Log.e(TAG, "probleme de test id " + test_id + " et get_id_item " + get_id_item);
                        ExistInSqlite = false;
                    } else {
                        Log.d(TAG,"pas de probleme de test id ");
                    }
                } else {
                    Log.d(TAG,"pas de test id ");
                }

            }
        }
        else {
            Log.d(TAG, "ITEM EXISTE PAS EN SQLITE , test si objet temporaire existe dans " + key_pref_tmp);
            // New-record branch, taken when no SQLite row was found or the id was empty. The
            // draft, if present, becomes ResultFile, and edit mode is off.
            mode_edit_value = false;
            mode_stockage = "json";

            Log.d(TAG, "RESULTFILE STR : " + ResultFileStr);
            if (! ResultFileStr.equals("")) {
                ResultFile = mymodel_json.StrToObject(ResultFileStr);
                Log.d(TAG, "RESULTFILE OBJ : " + ResultFile);
                // If the draft text does not turn into an object, ResultFile falls back to an
                // empty object, so later has() calls always get a non-null ResultFile.
                if(ResultFile == null) {
                    Log.d(TAG, "RESULTFILESTR EST NULL");
                    ResultFile = new JSONObject();
                } else {
                    Log.d(TAG, "RESULTFILE EST PAS NULL");
                }
            } else {

                // With no draft, only the CHASSIS table starts from the previous record, trimmed
                // by KeepValueSetDefault. Other tables leave ResultFile as it was before the call,
                // e.g. the object holding only the primary key that onResume builds.
                if (tpl_table_name.equals("CHASSIS")) {
                    ResultFilePrev = GenericFormFct.call_last_record(mAct, tpl_table_name);
                    Log.d(TAG, "résultat dernier chassis connu : " + ResultFilePrev);
                    Log.d(TAG, "suppression des valeurs non utiles ... ");
                    ResultFile = mymodel_form.KeepValueSetDefault(mAct, tpl_table_name, ResultFilePrev);
                }

                Log.d(TAG, "dernier objet enregistré en mémoire vive est : " + ResultFile);
            }
        }

        // These preferences are rewritten on every call, so other screens read the state of the
        // latest TestMode run.
        if (mode_edit_value) {
            mymodel_pref.put_my_value_string_preference(mContext, "pref_mode_edit_value", "edit");
        } else {
            mymodel_pref.put_my_value_string_preference(mContext, "pref_mode_edit_value", "new");
        }

        mymodel_pref.put_my_value_boolean_preference(mContext, "ExistInSqlite", ExistInSqlite);
        mymodel_pref.put_my_value_string_preference(mContext, "mode_stockage", mode_stockage);

        // The record's nom value becomes the session title. An empty nom leaves the previous title
        // in place.
        String title_activity = mymodel_json.StrIsInObj(ResultFile, "nom");
        Log.d(TAG, "title_activity ResultFile : " + ResultFile);
        Log.d(TAG, "title_activity : " + title_activity);
        if (! title_activity.equals("")) {
            mymodel_pref.put_my_value_string_preference(mContext, "pref_title_session", title_activity);
        }

        return ExistInSqlite;
    }

    /**
     * Refreshes ResultFile from the form. When mode_update_sqlite is true, it also saves the
     * record to SQLite together with its child file rows. The returned object's error field
     * becomes true only when the SQLite insert reports an error; a failed update or a thrown
     * exception leaves it false. RecordMeAndGoToActivity stops on that flag.
     */
    public JSONObject RecordMe(Boolean mode_update_sqlite) {

        JSONObject ReturnResult = new JSONObject();
        mymodel_json.PutBoolInObj(ReturnResult, "error", false);

        Log.i(TAG, "RecordMe start");

        // Partie enregistrement , commence par lire le JSON en cours :
        if (!mode_update_sqlite) {
            Log.i(TAG, "je suis en mode temporaire");
            Log.i(TAG, "ResultFile : " + ResultFile);
        } else {
            Log.i(TAG, "je suis en mode édition");
        }

        Log.i(TAG, "tpl_check_value : " + tpl_check_value);



        // UpdateView runs in both modes. It receives ResultFile and both mode flags, and its
        // return value is only logged.
        Log.d(TAG, "ResultFileTest : " + mymodel_form_update.UpdateView(tpl_table_name, this, ResultFile, null, mode_edit_value, mode_update_sqlite).toString());

        Log.d(TAG, "ResultFile apres update JSONTMP : " + ResultFile.toString());

        if (!mode_update_sqlite) {
            Log.i(TAG, "Mise à jour Temporaire uniquement FINIE");
        } else {
            Log.i(TAG, "insertion ou update à partir de JSON temporaire");
            // jsonExt is taken out of ResultFile before saving, and the extend fields are stripped
            // through mymodel_form_extend.
            JSONArray jsonExt = new JSONArray();
            if (ResultFile.has("jsonExt")) {
                jsonExt = mymodel_json.ArrayIsInObj(ResultFile, "jsonExt");
                ResultFile.remove("jsonExt");
                ResultFile = mymodel_form_extend.mymodel_form_remove_extend(mAct, ResultFile);
            }
            // Each entry of children is inserted into the _file table and queued for upload on its
            // own, one row per entry. An empty array does nothing.
            if (ResultFile.has("children")) {

                Log.d(TAG, "ResultFile a enfants");
                JSONArray childrenJArray = mymodel_json.ArrayIsInObj(ResultFile, "children");
                // Sauvegarde tous les enfants
                int length_children = childrenJArray.length();
                for (int j = 0; j < length_children; j++) {
                    JSONObject myChild = mymodel_json.ObjIsInArrayIndex(childrenJArray, j);

                    Log.d(TAG, "insert fichier index :  " + j + " " + myChild);
                    Log.d(TAG, "result_insert :  " + j + " " + mymodel_sqlite.insert_into_sqlite(mAct, tpl_table_name_file, myChild));

                    Log.d(TAG, "envoi fichier vers serveur start");

                    mymodel_upload_file.QueueUploadFileUploadOne(mAct, tpl_table_name, myChild);

                }

            } else {
                Log.d(TAG, "ObjectTmp a pas enfants");
            }

            Log.d(TAG, "Supprimer enfants et faire enregistrement");

            try {

                // resultFileCopy refers to the same object as ResultFile, so removing children
                // here also removes it from ResultFile.
                JSONObject resultFileCopy = ResultFile;
                resultFileCopy.remove("children");

                Log.d(TAG, "faire enregistrement avec " + resultFileCopy);

                // TestMode(true) re-reads the draft and SQLite to choose between insert and
                // update. It can reassign ResultFile, but resultFileCopy still points to the
                // object held before the call, and that object is what gets written.
                if (!TestMode(true)) {

                    Log.i(TAG, "x2 - INSERT faire enregistrement avec " + resultFileCopy);

                    // Remet l'id session s'il est vide
                    if (resultFileCopy.has("_id_session")) {
                        // An _id_session key that exists but is empty is filled from
                        // get_id_session. A missing key stays missing.
                        String test_id_session = mymodel_json.StrIsInObj(resultFileCopy, "_id_session");
                        if (test_id_session.equals("")) {
                            Log.e(TAG, "x2 - attention id session est vide donc je le remet " + get_id_session);
                            mymodel_json.PutStrInObj(resultFileCopy, "_id_session", get_id_session);
                            Log.e(TAG, "x2 - apres correction ResultData : " + resultFileCopy);
                        }
                    }

                    // Génère un nouvel id s'il est vide
                    if (resultFileCopy.has("id")) {
                        // An empty id gets a fresh UUID, so the inserted row has a key the later
                        // UPDATE statements can match. A missing id key stays missing.
                        String test_id = mymodel_json.StrIsInObj(resultFileCopy, "id");
                        if (test_id.equals("")) {
                            Log.e(TAG, "x2 - attention id element est vide donc je le remet " + get_id_session);
                            mymodel_json.PutStrInObj(resultFileCopy, "id", mymodel_string.gen_uuid());
                            Log.e(TAG, "x2 - apres correction ResultData : " + resultFileCopy);
                        }
                    }

                    JSONObject tab_return_insert = mymodel_sqlite.insert_into_sqlite(mAct, tpl_table_name, resultFileCopy);
                    if (mymodel_json.BooleanIsInObj(tab_return_insert, "error")) {

                        Log.e(TAG, "x2 - erreur insert");
                        mymodel_json.PutBoolInObj(ReturnResult, "error", true);
                        mymodel_toast.make_toasty(mContext, "Erreur insert", "error");

                    } else {
                        Log.i(TAG, "x2 - OK insert :)");

                        // en cas de succes met les dates, sended et android à jour
                        String id = mymodel_json.StrIsInObj(resultFileCopy, "id").replace("'", "''");


                        // Each single quote in the id is doubled for the SQL string literal, e.g.
                        // a'b becomes a''b. The four statements stamp updated_on and created_on
                        // with the current date and set sended to '0' and android to '1' on the
                        // row just inserted.
                        String query_update_on = "UPDATE " + tpl_table_name + " SET updated_on = '" + mymodel_date.gen_date() + "' WHERE id = '" + id + "'";
                        mymodel_sqlite.sqlite_exec_raw(mContext, query_update_on);

                        String query_other = "UPDATE " + tpl_table_name + " SET created_on = '" + mymodel_date.gen_date() + "' WHERE id = '" + id + "'";
                        mymodel_sqlite.sqlite_exec_raw(mContext, query_other);
                        String query_sended = "UPDATE " + tpl_table_name + " SET sended = '0' WHERE id = '" + id + "'";
                        mymodel_sqlite.sqlite_exec_raw(mContext, query_sended);

                        String query_android = "UPDATE " + tpl_table_name + " SET android = '1' WHERE id = '" + id + "'";
                        mymodel_sqlite.sqlite_exec_raw(mContext, query_android);

                        // Autoconnect ? true : enregistre l'id comme identifiant de connexion
                        String autoconnect = mymodel_json.StrIsInObj(DataTpl, "autoconnect");
                        Log.i(TAG, "x2 - OK autoconnect : " + autoconnect);

                        // When the template's autoconnect is "true", the new row's id is stored
                        // under MainApp.key_id_login_pref.
                        if (autoconnect.equals("true")) {

                            String id_to_connect = mymodel_json.StrIsInObj(resultFileCopy, "id");
                            Log.i(TAG, "x2 - id_to_connect : " + id_to_connect);

                            mymodel_pref.put_my_value_string_preference(mContext, MainApp.key_id_login_pref, id_to_connect);

                        }


                    }

                    // si je suis sur table SESSION enregistre id dans pref id_session
                    Log.d(TAG, "x2 - si je suis sur table SESSION j'enregistre id dans pref id_session");
                    // This check sits outside the insert-success test, so for the SESSION table
                    // id_selected_SESSION is written and the toast shown after every insert
                    // attempt.
                    if (tpl_table_name.equals("SESSION")) {
                        String id = mymodel_json.StrIsInObj(resultFileCopy, "id");
                        mymodel_pref.put_my_value_string_preference(mContext, "id_selected_SESSION", id);

                        Toast.makeText(mAct.getApplicationContext(), "Enregistrement session " + id + " effectué", Toast.LENGTH_LONG).show();
                    }

                } else {

                    // Sinon, je vais faire un update à ce stade
                    Log.i(TAG, "x2 - UPDATE id => " + get_id_item +" avec " + mymodel_json.pretty_print_obj(resultFileCopy));
                    // modifiée, la ligne est à envoyer comme à l'insert : la synchro sortante prend sended "0"
                    mymodel_json.PutStrInObj(resultFileCopy, "sended", "0");
                    // Update path. sended is set to "0", the same value the insert path stamps,
                    // and the row is matched on key_primary_name equal to get_id_item. A failed
                    // update only shows a toast.
                    JSONObject return_update = mymodel_sqlite.update_sqlite(mAct, tpl_table_name, resultFileCopy, key_primary_name, get_id_item);
                    Log.i(TAG, "x2 - return_update : " + mymodel_json.pretty_print_obj(return_update));

                    if (! mymodel_json.BooleanIsInObj(return_update, "update_ok")) {
                        Log.i(TAG, "erreur mise à jour");
                        mymodel_toast.make_toasty(mAct, "erreur mise à jour", "error");
                    }
                }

                Log.i(TAG, "jsonExt mise à jour => " + jsonExt);
                if (ResultFile.has("jsonExt")) {
                    JSONObject update_ext = mymodel_json.PutStrInObj(new JSONObject(), "jsonExt", jsonExt+"");
                    Log.i(TAG, "update_ext => " + update_ext);

                    mymodel_sqlite.update_sqlite(mContext, tpl_table_name, update_ext, key_primary_name, get_id_item);
                }

            } catch (Exception e) {
                // Any exception from the save steps is printed and not rethrown. The method then
                // returns ReturnResult as it stands.
                e.printStackTrace();
            }
        }

        return ReturnResult;
    }

    // OnCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only inflates the layout and finds the scroll view and the loading label. Loading the
        // template and building the form happen in onResume.
        super.onCreate(savedInstanceState);

        mContext=this;
        mAct = this;
        setContentView(R.layout.generic_form_create);;

        mscrollView = (ScrollView) findViewById(R.id.scrollView);

        TextLoading = (TextView) findViewById(R.id.TextLoading);

        Log.v(TAG, "Generic Form");

    }


    /**
     * Receives the button broadcasts registered under broadcast_name. The screen is turned on
     * first. The change_get_id_item and text_for_toast steps run for any button. After that, each
     * handler is a separate if on the exact function_name text, so only the handler whose name
     * matches runs.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent

            mymodel_hardware.ScreenOn(mAct);

            // A broadcast without extras does nothing beyond turning the screen on.
            Bundle bundle = intent.getExtras();

            // recuperer objet
            if (bundle != null) {

                JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", bundle);

                Log.i(TAG, "RECEPTION OK button_object : " + button_object);

                String function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");
                String value_btn = mymodel_json.StrIsInObj(button_object, "change_get_id_item");
                String btn_clear_pref = mymodel_json.StrIsInObj(button_object, "clear_pref");
                String btn_clear_pref_array = mymodel_json.StrIsInObj(button_object, "clear_pref_array");
                String btn_clear_pref_request = mymodel_json.StrIsInObj(button_object, "request_raw");


                if ( ! function_name_btn.equals("")) Log.v(TAG, "function_name_btn genform => " + function_name_btn);
                if ( ! value_btn.equals("")) Log.v(TAG, "change_get_id_item => " + value_btn);
                if ( ! btn_clear_pref.equals("")) Log.v(TAG, "btn_clear_pref => " + btn_clear_pref);

                // A non-empty change_get_id_item switches the current item. The id is stored in
                // id_selected_CHASSIS whatever the table, and ResultFile is reloaded from the
                // SQLite row with that id.
                if ( ! value_btn.equals("")) {
                    get_id_item = value_btn;

                    // Enregistre id dans préférence _id_chassis ...
                    mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CHASSIS", get_id_item);
                    Log.v(TAG, "DETECTE NOUVEAU change_get_id_item => " + get_id_item);

                    // recupere table Sqlite
                    ResultFile = mymodel_sqlite.get_tbl_sqlite(mAct, tpl_table_name, "id", get_id_item, "", "");
                    Log.v(TAG, "ResultFile est maintenant => " + ResultFile);
                }

                String text_for_toast = mymodel_json.StrIsInObj(button_object, "text_for_toast");

                if (! text_for_toast.equals("")) {
                    mymodel_toast.make_toasty(mAct, text_for_toast, "success");
                }


                // Runs TestMode in its initial mode so ResultFile follows the current id, then
                // rebuilds the form and reloads the template.
                if (function_name_btn.equals("ChangeForm")) {
                    Log.i(TAG, "Active ChangeForm");

                    TestMode(false);
                    ConstructFormHere();
                    mymodel_tpl.TplLoad(mAct, get_id_page, null);

                }

                // Saves the form into the draft, then rebuilds the form so the rebuilt widgets
                // start from the updated draft.
                if (function_name_btn.equals("CalcForm")) {
                    Log.i(TAG, "Active CalcForm");

                    RecordMe(false);
                    ConstructFormHere();

                }

                // Capture d'écran
                if (function_name_btn.equals("take_screenshot")) {

                    mymodel_screenshot.take_screenshot(mAct);

                }

                // Appel html_listener
                if (function_name_btn.equals("html_listener")) {
                    Log.i(TAG, "Active html_listener");

                }

                // Appel modal
                if (function_name_btn.equals("modal_cancel")) {
                    // modal_cancel and the cancel handler below do the same thing: they refresh
                    // the draft through RecordMe(false) and do not touch SQLite.
                    Log.i(TAG, "Active modal_cancel");

                    RecordMe(false);

                    Log.i(TAG, "x332 ResultFile avant enregistrement => " + ResultFile);

                }

                // Appel modal
                if (function_name_btn.equals("cancel")) {
                    Log.i(TAG, "Active modal_cancel");

                    RecordMe(false);

                    Log.i(TAG, "x333 ResultFile avant enregistrement => " + ResultFile);

                }

                // Appel modal
                if (function_name_btn.equals("CalcFormAndChangeValue")) {
                    Log.i(TAG, "Active CalcFormAndChangeValue");

                    // Order: refresh the draft from the form, write change_key with change_value
                    // into ResultFile, then refresh again. For change_type "8", the widgets named
                    // change_key plus _type_id and plus _type_value receive the value and its
                    // label; e.g. key site gives site_type_id and site_type_value.
                    RecordMe(false);

                    Log.i(TAG, "x331 ResultFile avant enregistrement => " + ResultFile);

                    String change_key = mymodel_json.StrIsInObj(button_object, "change_key");
                    String change_value = mymodel_json.StrIsInObj(button_object, "change_value");
                    String change_value_label = mymodel_json.StrIsInObj(button_object, "change_value_label");
                    String change_type = mymodel_json.StrIsInObj(button_object, "change_type");

                    Log.i(TAG, "change_value_label br : " + change_value_label);
                    Log.i(TAG, "change_type br : " + change_type);

                    Log.i(TAG, "change_key br : " + change_key);
                    Log.i(TAG, "change_value br : " + change_value);

                    mymodel_json.PutStrInObj(ResultFile, change_key, change_value);

                    // Test si type liste
                    if (change_type.equals("8")) {
                        Log.i(TAG, "x331 ResultFile avant enregistrement => " + ResultFile);
                        Log.i(TAG, "de type liste change interface par scan element ");

                        String id_search = change_key + "_type_id";
                        mymodel_form.change_value_dynamic_simple(mAct, null, id_search, change_value);
                        String id_value = change_key + "_type_value";
                        mymodel_form.change_value_dynamic_simple(mAct, null, id_value, change_value_label);

                    }

                    Log.i(TAG, "x33 ResultFile avant enregistrement => " + ResultFile);

                    RecordMe(false);

                    Log.i(TAG, "ResultFile deviens => " + ResultFile);

                    // Regarde si "_id_metier"
                    if (change_key.equals("_id_metier") || change_type.equals("rating")) {

                        // For _id_metier or a rating change, the value is written once more and
                        // ResultFile's text is stored under GenericFormFct.key_pref_tmp. The draft
                        // is then refreshed again and the form rebuilt.
                        Log.i(TAG, "cas special de rating on sauve le temporaire : " + ResultFile);

                        String id_metier = mymodel_json.StrIsInObj(button_object, "change_value");
                        Log.i(TAG, "change_value : " + id_metier);

                        String change_keyX = mymodel_json.StrIsInObj(button_object, "change_key");
                        Log.i(TAG, "change_keyX : " + change_keyX);

                        // ResultFileTmp names the same object as ResultFile, so the put below
                        // changes ResultFile itself.
                        JSONObject ResultFileTmp = ResultFile;

                        mymodel_json.PutStrInObj(ResultFileTmp, change_keyX, id_metier);

                        Log.i(TAG, "ResultFile : " + ResultFile);

                        mymodel_pref.put_my_value_string_preference(mAct, GenericFormFct.key_pref_tmp, "" + ResultFile);

                        RecordMe(false);

                        Log.i(TAG, "ResultFile deviens => " + ResultFile);

                        ConstructFormHere();

                    }


                }

                // Appel modal
                if (function_name_btn.equals("RecordMe")) {
                    // When check_value is "true", GenericFormFct.check_value must pass before
                    // anything is saved. On success the record goes to SQLite, is sent to the
                    // server when network_record is "true", and BackDirective leaves the page.
                    Log.i(TAG, "Active RecordMe");

                    Boolean do_update = true;

                    Log.d(TAG, "tpl_check_value : " + tpl_check_value);
                    // Test si champs ok :
                    if (tpl_check_value.equals("true")) {
                        do_update = GenericFormFct.check_value(mAct, button_object, tpl_table_name, SelectFieldForm, ResultFile);
                        if (do_update) {
                            Log.d(TAG, "do_update est OK");
                        } else {
                            Log.e(TAG, "do_update est KO");
                        }
                    }

                    if (do_update) {

                        RecordMe(true);


                        // Regarde si network_record est à true dans ce cas envoi au serveur ?
                        String network_record = mymodel_json.StrIsInObj(DataTpl, "network_record");
                        if (network_record.equals("true")) {
                            Log.e(TAG, "Envoyer sur le reseau");
                            // The row sent is read back from SQLite by key_primary_name and
                            // get_id_item and cleaned. It is then wrapped as the only entry of a
                            // data array, next to an empty url_upload.
                            JSONArray tab_to_send = mymodel_json.PutObjInArray(new JSONArray(), mymodel_json.clean_object(mymodel_sqlite.get_tbl_sqlite(mAct, tpl_table_name, key_primary_name, get_id_item, "", "")));

                            JSONObject object_send = new JSONObject();
                            mymodel_json.PutStrInObj(object_send, "url_upload", "");
                            mymodel_json.PutArrayInObj(object_send, "data", tab_to_send);

                            mymodel_upload.send_only_one_data(mAct, tpl_table_name, object_send, get_id_session);

                        } else {
                            Log.v(TAG, "Pas Envoyer sur le reseau");
                        }

                        BackDirective();
                    }

                }


                // Same check-then-save as RecordMe, but instead of going back it navigates to the
                // target described by button_object.
                if (function_name_btn.equals("RecordMeAndReserve")) {

                    Log.i(TAG, "BROADCAST FUNCTION NAME RECU RecordMeAndReserve ok ");

                    Log.i(TAG, "Active RecordMeAndReserve");

                    Boolean do_update = true;
                    Log.d(TAG, "tpl_check_value : " + tpl_check_value);
                    // Test si champs ok :
                    if (tpl_check_value.equals("true")) {
                        do_update = GenericFormFct.check_value(mAct, button_object, tpl_table_name, SelectFieldForm, ResultFile);
                        if (do_update) {
                            Log.d(TAG, "do_update est OK");
                        } else {
                            Log.e(TAG, "do_update est KO");
                        }
                    }

                    if (do_update) {

                        RecordMe(true);
                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                    }

                }


                if (function_name_btn.equals("connectRemote")) {
                    Log.i(TAG, "Active connectRemote");

                    // The draft is refreshed before the check, so check_value sees the current
                    // form. On success the pause save is blocked and ResultFile and DataTpl go to
                    // mymodel_auth.connectRemote.
                    RecordMe(false);

                    Boolean do_update = true;
                    Log.d(TAG, "tpl_check_value : " + tpl_check_value);
                    // Test si champs ok :
                    if (tpl_check_value.equals("true")) {
                        do_update = GenericFormFct.check_value(mAct, button_object, tpl_table_name, SelectFieldForm, ResultFile);
                    }

                    if (do_update) {

                        // block_update_on_pause : une fois connecté, on quitte la page sans réécrire ObjectTmpLOGIN
                        block_update_on_pause = true;

                        mymodel_auth.connectRemote(mAct, ResultFile, DataTpl);

                    }

                }

                // Appel fonction logout
                if (function_name_btn.equals("logout")) {
                    Log.i(TAG, "Active logout btn");

                    // block_update_on_pause car on quitte la page, préférences vidées
                    block_update_on_pause = true;

                    // logout clears preferences and finishes the activity, so the block above
                    // keeps onPause from writing a draft back.
                    logout();

                }


                // Appel modal
                if (function_name_btn.equals("BackDirective")) {
                    Log.i(TAG, "Active BackDirective btn");

                    // BackDirective and BackDirectivePopup both run the full back logic, including
                    // the optional popup.
                    BackDirective();

                }

                // Appel modal back vers le menu
                if (function_name_btn.equals("BackDirective2")) {
                    Log.i(TAG, "Active BackDirective2 retour vers menu");

                    // Goes back two steps through the app service and skips the draft handling and
                    // popup logic of BackDirective.
                    MainApp.service.activityBack(mAct, 2);

                }

                // Appel modal
                if (function_name_btn.equals("BackDirectivePopup")) {

                    BackDirective();

                }

                // Appel fonction refresh_view
                if (function_name_btn.equals("refresh_view")) {
                    Log.i(TAG, "Active refresh_view");

                    // The refresh only happens when both indexes match and are above zero. With 3
                    // and 3 the draft is saved, the preference named by
                    // GenericFormFct.pref_key_name is removed and the form rebuilt. With 0 and 0,
                    // or 2 and 3, nothing happens.
                    int index_task_data = mymodel_json.IntIsInObj(button_object, "index_task_data");
                    int index_task_config = mymodel_json.IntIsInObj(button_object, "index_task_config");

                    Log.i(TAG, "index_task_data : " + index_task_data);
                    Log.i(TAG, "index_task_config : " + index_task_config);

                    if ((index_task_data > 0) && (index_task_data == index_task_config)) {

                        RecordMe(false);

                        // Remove pref
                        mymodel_pref.remove_my_value_string_preference(mContext, GenericFormFct.pref_key_name);
                        ConstructFormHere();

                    }

                }


                // Appel modal
                if (function_name_btn.equals("CalcFormAndChangeValueOther")) {
                    // Writes change_key and blanks remove_key in ResultFile, then saves the draft.
                    // The matching widgets are updated directly, without rebuilding the form. The
                    // label widget named remove_key plus _type_value receives change_value.
                    String change_key = mymodel_json.StrIsInObj(button_object, "change_key");
                    String change_value = mymodel_json.StrIsInObj(button_object, "change_value");
                    String remove_key = mymodel_json.StrIsInObj(button_object, "remove_key");

                    Log.v(TAG, "Active CalcFormAndChangeValueOther change_key \"" + change_key + "\" et change_value : \"" + change_value + "\", remove_key : "+ remove_key);
                    mymodel_json.PutStrInObj(ResultFile, change_key, change_value);
                    mymodel_json.PutStrInObj(ResultFile, remove_key, "");


                    // Sauve ObjectTmp
                    String key_pref_tmp = "ObjectTmp" + tpl_table_name;
                    mymodel_pref.put_my_value_string_preference(mAct, key_pref_tmp, ResultFile.toString());

                    mymodel_form.change_value_dynamic_simple(mAct, null, change_key, change_value);
                    if (! remove_key.equals("")) {
                        mymodel_form.change_value_dynamic_simple(mAct, null, remove_key, "" );
                    }

                    String cle_key_labe = remove_key + "_type_value";

                    Log.i(TAG, "change_key_label change => " + cle_key_labe + " par change_value => " + change_value);
                    mymodel_form.change_value_dynamic_simple(mAct, null, cle_key_labe, change_value);

                    Log.i(TAG, "ResultFile devient => " + ResultFile);

                    // dans ce cas on met date de fin en conséquence
                    if (change_key.equals("start")) {

                        // When start changes and the end field's default contains
                        // {{new_date_plus_, the end widget gets a date computed from the new start
                        // by AddHourByDefaultString. Only the widget changes; ResultFile keeps its
                        // old end value.
                        JSONObject select_field_obj = mymodel_json.get_tbl_json(mContext, tpl_table_name + "_form", "name", "end", "", "");
                        // Determine si la valeur par défaut contient "{{new_date_plus_"
                        String defaultvalue_field = mymodel_json.StrIsInObj(select_field_obj, "defaultvalue");
                        Log.i(TAG, "defaultvalue_field est => " + defaultvalue_field);
                        Boolean have_default_value = mymodel_string.containsIgnoreCase(defaultvalue_field, "{{new_date_plus_");
                        if (have_default_value) {

                            String date_end = mymodel_form_default_value.AddHourByDefaultString(change_value, defaultvalue_field);
                            Log.i(TAG, "date_end devient => " + date_end);
                            mymodel_form.change_value_dynamic_simple(mAct, null, "end", date_end);
                        }

                    }

                }



                // Appel modal pour changer interface
                if (function_name_btn.equals("ChangeValueOther")) {

                    // Unlike the handler above, remove_key is only blanked when it is non-empty.
                    // The whole form is rebuilt instead of patching single widgets.
                    String change_key = mymodel_json.StrIsInObj(button_object, "change_key");
                    String change_value = mymodel_json.StrIsInObj(button_object, "change_value");
                    String remove_key = mymodel_json.StrIsInObj(button_object, "remove_key");

                    Log.i(TAG, "Active ChangeValueOther change_key " + change_key + " et change_value : " + change_value + ", remove_key : "+ remove_key);
                    mymodel_json.PutStrInObj(ResultFile, change_key, change_value);

                    if (! remove_key.equals("")) {
                        mymodel_json.PutStrInObj(ResultFile, remove_key, "");
                    }

                    // Sauve ObjectTmp
                    String key_pref_tmp = "ObjectTmp" + tpl_table_name;
                    mymodel_pref.put_my_value_string_preference(mAct, key_pref_tmp, ResultFile.toString());

                    ConstructFormHere();

                    Log.i(TAG, "ResultFile deviens => " + ResultFile);

                }



                // Appel modal
                if (function_name_btn.equals("NewItemDirective")) {
                    Log.i(TAG, "Active NewItemDirective");

                    // Empties the id, stored empty in id_selected_CHASSIS whatever the table, and
                    // removes the draft before TestMode runs. With an empty id, TestMode skips the
                    // SQLite lookup and the form starts as a new record.
                    get_id_item = "";
                    mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CHASSIS", get_id_item);

                    // Supprime ObjectTmp IMPORTANT
                    mymodel_pref.remove_my_value_string_preference(mContext, "ObjectTmp" + tpl_table_name);


                    TestMode(false);
                    ConstructFormHere();

                    mymodel_tpl.TplLoad(mAct, get_id_page, null);

                }


                // Enregistre puis prépare un nouvel élément
                if (function_name_btn.equals("SaveAndNewItemDirective")) {
                    Log.i(TAG, "Active SaveAndNewItemDirective");

                    // The keyboard is hidden before and after scrolling to the top. After a
                    // passing check, the record is saved to SQLite and a new UUID becomes
                    // id_selected_ plus the table. The draft is removed, pref_nb_photo is reset to
                    // "0" and the form is rebuilt for the new id.
                    mymodel_hardware.keyboardHideGen(mAct);

                    mscrollView.smoothScrollTo(0, 0);

                    mymodel_hardware.keyboardHideGen(mAct);

                    Boolean do_update = true;

                    if (tpl_check_value.equals("true")) {
                        do_update = GenericFormFct.check_value(mAct, button_object, tpl_table_name, SelectFieldForm, ResultFile);
                    }

                    if (do_update) {


                        Log.i(TAG, "do_update OK pour SaveAndNewItemDirective");

                        RecordMe(true);

                        // Je suis dans le cas ou je dois creer un autre chassis mais en suppriment le pref liee

                        // Change id_pref
                        get_id_item = mymodel_string.gen_uuid();
                        mymodel_pref.put_my_value_string_preference(mContext, "id_selected_" + tpl_table_name, get_id_item);

                        // Supprime ObjectTmp
                        mymodel_pref.remove_my_value_string_preference(mContext, "ObjectTmp" + tpl_table_name);

                        // reinitialise nb photos
                        mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo", "0");

                        TestMode(false);
                        ConstructFormHere();

                        mymodel_tpl.TplLoad(mAct, get_id_page, null);

                    } else {
                        Log.i(TAG, "do_update KO pour SaveAndNewItemDirective");
                    }

                }



                // Duplique l'objet en cours puis change d'activité
                if (function_name_btn.equals("DuplicateMeAndGoToActivity")) {
                    // A new UUID is stored in id_selected_SESSION_DUPLICATE and set as
                    // ResultFile's id. The draft is removed and navigation follows; this handler
                    // does not call RecordMe.
                    Log.i(TAG, "DuplicateMeAndGoToActivity");

                    // Créé une nouvelle valeur
                    get_id_item = mymodel_string.gen_uuid();
                    Log.i(TAG, "Enregistre session dans un nouvel id : " + get_id_item);

                    mymodel_pref.put_my_value_string_preference(mContext, "id_selected_SESSION_DUPLICATE", get_id_item);

                    // Enregistre le nouvel id :
                    mymodel_json.PutStrInObj(ResultFile, "id", get_id_item);
                    Log.i(TAG, "ResultFile : " + ResultFile);

                    // Supprime ObjectTmp
                    mymodel_pref.remove_my_value_string_preference(mContext, "ObjectTmp" + tpl_table_name);

                    mymodel_tpl.data_tpl_to_intent(mAct, button_object);

                }


                // Enregistre puis change d'activité
                if (function_name_btn.equals("RecordMeAndGoToActivity")) {
                    Log.i(TAG, "RecordMeAndGoToActivity");

                    // Cas particulier = je dois enlever le clavier à partir d'ici :
                    Log.i(TAG, "remove keyboard");
                    // Hides the keyboard, validates, saves to SQLite, then runs the optional
                    // chassis_session, forget_me, request_raw and network steps. It then clears
                    // the preferences listed by the button and navigates.
                    mymodel_hardware.keyboardHideGen2(mAct);

                    // TEST si tout est ok
                    Boolean do_update = true;

                    if (tpl_check_value.equals("true")) {
                        Log.i(TAG, "tpl_check_value activé");

                        String key_pref_tmp = "ObjectTmp" + tpl_table_name;
                        // With check_value on, ResultFile is first reloaded from the draft, so the
                        // check runs on the last saved draft, not on the in-memory object.
                        ResultFile = mymodel_pref.get_my_value_object_preference(mAct, key_pref_tmp);
                        Log.i(TAG, "ResultFile : " + ResultFile);

                        do_update = GenericFormFct.check_value(mAct, button_object, tpl_table_name, SelectFieldForm, ResultFile);
                    }

                    if (do_update) {

                        Log.i(TAG, "Enregistrement activé");

                        Log.i(TAG, "avant recordme : " + ResultFile);

                        JSONObject recordResponse = RecordMe(true); // sauvegarde vers sqlite

                        // A failed insert returns here, so no navigation, upload or preference
                        // clearing happens.
                        if (mymodel_json.BooleanIsInObj(recordResponse, "error")) {
                            Log.i(TAG, "stop car erreur enregistrement");
                            return;
                        }

                        Log.i(TAG, "après recordme : " + ResultFile);

                        Log.i(TAG, "btn_clear_pref_array : "+ btn_clear_pref_array);

                            // si chassis_session existe vérifie ligne chassis session
                            if (ResultFile.has("chassis_session")) {
                                // recolte id session ?
                                get_id_session = mymodel_json.StrIsInObj(ResultFile, "id");

                            // chassis_session is parsed as a JSON array of model ids, and
                            // get_id_session was just set to this record's id. Each id with no
                            // CHASSIS row matching both _id_session and _id_chassis_model gets
                            // one. The lookup joins the two values with |, e.g. S1|M7. A missing
                            // row is created by copying the type_encombrant row with that id under
                            // a new UUID, with the session, both dates, sended 0 and android 1.
                            String chassis_session = mymodel_json.StrIsInObj(ResultFile, "chassis_session");
                            Log.i(TAG, "transforme chassis_session : " + chassis_session);

                            JSONArray chassis_session_tab = mymodel_string.StrToJsonArray(chassis_session);

                            int LengthMol = mymodel_json.LengthJSonArray(chassis_session_tab);

                            if (LengthMol > 0) {
                                Log.i(TAG, "LengthMol sup à 0 : " + LengthMol);
                                for (int i = 0; i < LengthMol; i++) {

                                    // recolte id dup ?
                                    String id_dup = mymodel_json.StrIsInArrayIndex(chassis_session_tab, i);
                                    Log.i(TAG, "id_dup : " + id_dup);

                                    // requete sqlite pour voir si il existe déjà un chassis lié avec id session et id_dup ?
                                    JSONObject test_dup = mymodel_sqlite.get_tbl_sqlite(mContext, "CHASSIS", "_id_session|_id_chassis_model", get_id_session+"|"+id_dup,"","" );
                                    Log.i(TAG, "test_dup : " + test_dup);

                                    if (test_dup == null) {
                                        // Récupère modèle encombrant en fonction de "id_dup"
                                        Log.i(TAG, "chassis existe pas encore donc insert");

                                        JSONObject modele = mymodel_sqlite.get_tbl_sqlite(mContext, "type_encombrant", "id", id_dup, "", "");
                                        mymodel_json.PutStrInObj(modele, "id", mymodel_string.gen_uuid());
                                        mymodel_json.PutStrInObj(modele, "_id_session", get_id_session);
                                        mymodel_json.PutStrInObj(modele, "created_on", mymodel_date.gen_date());
                                        mymodel_json.PutStrInObj(modele, "updated_on", mymodel_date.gen_date());
                                        mymodel_json.PutStrInObj(modele, "sended", "0");
                                        mymodel_json.PutStrInObj(modele, "android", "1");

                                        Log.i(TAG, "copie ce modele : " + modele);

                                        JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(mContext, "CHASSIS", modele);
                                        Log.i(TAG, "return_insert : " + return_insert);
                                    } else {
                                        Log.i(TAG, "chassis existe deja donc insert");
                                    }
                                }
                            } else {
                                Log.i(TAG, "LengthMol pas sup à 0 : " + LengthMol);
                            }

                        }



                        // When forget_me is "true", one step is removed from the history through
                        // mymodel_history before navigating.
                        if (tpl_forget_me.equals("true")) {
                            mymodel_history.RemoveStepHistory(mAct, 1);
                        }

                        // Si btn.request_raw 1. transformer requete puis exécuter la requete
                        if (! btn_clear_pref_request.equals("")) {

                            Log.v(TAG, "bouton comporte une requete sqlite transforme requete et execute");

                            // The button's request_raw SQL goes through the default-value
                            // transform and is executed. On success, ResultFile is reloaded from
                            // the row with get_id_item, so the later checks on ResultFile see the
                            // changed row.
                            String new_request = mymodel_form_default_value.request_sqlite_transform_default(mAct, btn_clear_pref_request);
                            Log.v(TAG, "new_request => " + new_request);

                            JSONObject return_exec = mymodel_sqlite.sqlite_exec_raw(mAct, new_request);
                            if (mymodel_json.BooleanIsInObj(return_exec,"success")) {

                                Log.v(TAG, "return_exec => " + return_exec);

                                // 2. objet devient resultat de cette requete
                                ResultFile = mymodel_sqlite.get_tbl_sqlite(mAct, tpl_table_name, "id", get_id_item, "", "");
                                Log.v(TAG, "nouveau result file apres new_request => " + ResultFile);

                            }

                        }


                        // Regarde si network_record est à true dans ce cas envoi au serveur ?
                        String network_record = mymodel_json.StrIsInObj(DataTpl, "network_record");
                        if (network_record.equals("true")) {
                            Log.v(TAG, "Envoyer sur le reseau x123");


                            JSONArray tab_to_send = new JSONArray();
                            // When ResultFile has children, the file upload queue for the table is
                            // initialised before the main row is sent. The row is re-read from
                            // SQLite, cleaned and sent as the only entry of data.
                            if (ResultFile.has("children")) {
                                // Si children non nulle
                                Log.e(TAG, "le tpl_table_name" + tpl_table_name);
                                mymodel_upload_file.QueueUploadFileInit(mContext, tpl_table_name); // on initialise la queue de fichiers à uploader

                            }
                            tab_to_send = mymodel_json.PutObjInArray(tab_to_send, mymodel_json.clean_object(mymodel_sqlite.get_tbl_sqlite(mAct, tpl_table_name, key_primary_name, get_id_item, "", "")));


                            Log.v(TAG, "Envoi des données " + tpl_table_name);

                            JSONObject object_send = new JSONObject();
                            mymodel_json.PutStrInObj(object_send, "url_upload", "");
                            mymodel_json.PutArrayInObj(object_send, "data", tab_to_send);

                            mymodel_upload.send_only_one_data(mAct, tpl_table_name, object_send, get_id_session);

                        } else {
                            Log.v(TAG, "Pas Envoyer sur le reseau");
                        }

                        // Supprimer array pref
                        mymodel_pref.remove_array_pref(mAct, btn_clear_pref_array);

                        // block_update_on_pause car on va naviguer ici vers une autre activite
                        block_update_on_pause = true;

                        // The preference names in clear_pref_array are removed and the pause save
                        // is blocked before navigating, so onPause does not rewrite the draft.
                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);

                    }

                }



                // Enregistre puis envoie les données en http
                if (function_name_btn.equals("RecordMeWebAndGoToActivity")) {
                    Log.i(TAG, "RecordMeWebAndGoToActivity START");

                    // TEST si tout est ok
                    Boolean do_update = true;

                    if (tpl_check_value.equals("true")) {
                        Log.i(TAG, "tpl_check_value activé");
                        do_update = GenericFormFct.check_value(mAct, button_object, tpl_table_name, SelectFieldForm, ResultFile);
                    }

                    if (do_update) {
                        // Only the draft is refreshed here. SQLite is not written, and
                        // call_http_ion receives the template, the record and the button object.
                        RecordMe(false); // inscrie ResultFile dans temporaire
                        mymodel_http.call_http_ion(mContext, DataTpl, ResultFile, button_object);

                    }

                }

                // Retour de l'appel http
                if (function_name_btn.equals("http_ion_return")) {
                    Log.i(TAG, "http_ion_return START");

                    if (button_object != null) {

                        String error_return = mymodel_json.StrIsInObj(button_object, "error");

                        // Navigation only follows when the returned error is exactly the text
                        // "false". Any other value, including an empty one, stays on this page.
                        if (error_return.equals("false")) {

                            mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                        }
                    } else {
                        Log.e(TAG, "button_object est NULL ! ");
                    }
                }

                // Sauvegarde puis change d'activité
                if (function_name_btn.equals("GoToActivityDirective")) {
                    Log.e(TAG, "GoToActivity start ");
                    if (button_object == null) Log.e(TAG, "button_object est NULL ! ");

                    if (button_object != null) {
                        Log.v(TAG, "button_object est OK ! ");

                        // sauvegarde ResultFile (version précédente)
                        JSONObject ResultFile_before = mymodel_json.StrToObject(ResultFile.toString());

                        Log.v(TAG, "sauvegarde formulaire en cours");

                        // ResultFile_before was built from ResultFile's text before this save.
                        // When compare_two_json returns true for the pair, the not-saved warning
                        // toast is shown. Navigation follows in both cases.
                        RecordMe(false);

                        // Compare deux ResultFile
                        Boolean identic = mymodel_json.compare_two_json(ResultFile, ResultFile_before);
                        if  (identic) {
                            Log.e(TAG, "difference observee "); // on notify
                            mymodel_toast.make_toasty(mContext, "Attention chassis non sauvegardé", "error");
                        } else {
                            Log.e(TAG, "pas difference observee ");
                        }

                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                    } else {
                        Log.e(TAG, "button_object est NULL ! ");
                    }
                }

                // Retour vers une page de l'historique
                if (function_name_btn.equals("GoToActivityDirectiveWithBack")) {
                    Log.i(TAG, "GoToActivityDirectiveWithBack START ");

                    // Supprimer array pref
                    mymodel_pref.remove_array_pref(mAct, btn_clear_pref_array);

                    // block_update_on_pause car on va naviguer ici vers une autre activite
                    block_update_on_pause = true;

                    // Clears the listed preferences, blocks the pause save and lets AppService
                    // find the history page described by the button.
                    AppService.HistoryReadAndFindPage(mAct, button_object);
                }

                // Appel mode SwitchToAnotherEle
                if (function_name_btn.equals("SwitchToAnotherEle")) {
                    Log.i(TAG, "SwitchToAnotherEle START ");

                    if (button_object != null) {
                        Log.i(TAG, "btn object ok");
                        // Blocks the pause save and saves the current draft. It then prepares
                        // ResultFile for the item id_item, stores that id as the selection and
                        // navigates. When new_obj_selected is empty, ResultFile stays as it is.
                        block_update_on_pause = true;

                        // enregistre l'existant
                        RecordMe(false);
                        Log.i(TAG, "ResultFile après enregistrement deviens ... " + ResultFile);

                        String id_next_ele = mymodel_json.StrIsInObj(button_object, "id_item");
                        Log.i(TAG, "id_next_ele ... " + id_next_ele);

                        String new_obj_selected_str = mymodel_json.StrIsInObj(button_object, "new_obj_selected");
                        Log.i(TAG, "new_obj_selected_str : " + new_obj_selected_str);

                        // si je ne passe pas un objet en parametre tant pis !
                        if (! new_obj_selected_str.equals("")) {

                            Log.i(TAG, "new_obj_selected_str est pas vide");

                            JSONObject new_obj_selected = mymodel_json.StrToObject(new_obj_selected_str);

                            // Quel sont les valeurs liées à ce nouveau chassis ?
                            Log.i(TAG, "id_next_ele : " + id_next_ele);
                            JSONObject tab = mymodel_sqlite.get_tbl_sqlite(mContext, tpl_table_name, "id", id_next_ele, "", "");
                            Log.i(TAG, "avant mélange 1 : " + tab);

                            // Jamais scanné donc on peut merger modèle ET les valeurs si il en a
                            String _is_scan = mymodel_json.StrIsInObj(tab, "_is_scan");
                            // A target row with a non-empty _is_scan starts from an empty
                            // ResultFile, which has no id, so the draft is removed further down.
                            // Otherwise the row, the current ResultFile and new_obj_selected are
                            // merged in two steps.
                            if (! _is_scan.equals("")) {
                                Log.i(TAG, "je vais passer vers élément déjà scanné en base sqlite");
                                ResultFile = new JSONObject();
                            } else {
                                Log.i(TAG, "je vais passer vers élément NON scanné en base sqlite dans ce cas mélange des données existantes vers FUTUR");

                                JSONObject ResultFileTmp = mymodel_json.merge_two_json(tab, ResultFile);
                                Log.i(TAG, "avant mélange 2 : " + tab);

                                JSONObject ResultFileTmp2 = mymodel_json.merge_two_json(new_obj_selected, ResultFileTmp);
                                Log.i(TAG, "après mélange 2 : " + tab);

                                // A null merge result leaves ResultFile unchanged. Only a
                                // successful merge gets a new updated_on.
                                if (ResultFileTmp2 != null) {
                                    Log.i(TAG, "ResultFile deviens après mélange : " + ResultFileTmp2);
                                    ResultFile = ResultFileTmp2;
                                    mymodel_json.PutStrInObj(ResultFile, "updated_on", mymodel_date.gen_date());
                                } else {
                                    Log.i(TAG, "erreur pas de mélange effectué");
                                }


                                // Regarde si précédent act est Padd ?
                                String LastIdActHistory = AppService.FindLastIdActHistory(mAct);
                                // When the last page in the history has the fixed id compared
                                // below, _is_scan is set to an empty string. Otherwise it is
                                // stamped with the current date.
                                Log.d(TAG, "LastIdActHistory : " + LastIdActHistory);

                                // En DUR
                                if (LastIdActHistory.equals("6UGDDqO5")) {
                                    Log.d(TAG, "je suis en mode paddage donc je met _is_scan à vide afin que dans le formulaire qui suit la valeur de _is_scan puisse être remplie");
                                    mymodel_json.PutStrInObj(ResultFile, "_is_scan", ""); // Et créé un champ _is_scan
                                } else {
                                    // _is_scan pour distinguer données écrites de données scannées
                                    Log.d(TAG, "je suis pas en mode paddage");
                                    mymodel_json.PutStrInObj(ResultFile, "_is_scan", mymodel_date.gen_date()); // Et créé un champ _is_scan
                                }

                                // An empty id_item leaves the merged id as it is.
                                if (! id_next_ele.equals("")) mymodel_json.PutStrInObj(ResultFile, "id", id_next_ele);

                            }

                        } else {
                            Log.i(TAG, "new_obj_selected_str est vide donc fait rien ...");
                        }

                        Log.i(TAG, "sauve resultfile : " + ResultFile);

                        // id_selected_ plus the table is set to id_next_ele even when that value
                        // is empty.
                        mymodel_pref.put_my_value_string_preference(mContext, "id_selected_" + tpl_table_name, id_next_ele);


                        // A ResultFile with an id is saved as the draft. Without an id, the draft
                        // is removed, so the next page starts without one.
                        if (ResultFile.has("id")) {
                            mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp"+tpl_table_name, ResultFile.toString());
                        } else {
                            mymodel_pref.remove_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name);
                        }

                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);

                    } else {
                        Log.e(TAG, "button_object est NULL pour SwitchToAnotherEle! ");
                    }
                }

            }
        }
    };


    // Charge les données puis reconstruit le formulaire
    private class BigCalcul extends AsyncTask<Void, Integer, Void> {

        /**
         * AsyncTask.execute calls onPreExecute on the calling UI thread before returning.
         * TestMode(false) has therefore finished, and ResultFile is loaded, by the time
         * ConstructFormHere returns.
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            TextLoading.setVisibility(View.VISIBLE);

            // mode de récupération d'un utilisateur déjà existant ?
            TestMode(false);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread. It reloads DataTpl and SelectFieldForm, then counts the
            // photos for this item and stores the count as text in pref_nb_photo, e.g. "3".
            Log.v(TAG, "doInBackground start");

            DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);


            SelectFieldForm = mymodel_json.ArrayIsInObj(DataTpl, "select_field");


            Log.v(TAG, "doInBackground : " + ResultFile);

            // compte combien de photo ?
            int length_photo = mymodel_photo.CountPhotoFct(mContext, ResultFile, tpl_table_name_file, get_id_item);
            Log.v(TAG, "count_photo return : " + length_photo);
            mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo", "" + length_photo);


            // View work is posted to the UI thread. It clears the form area and stores
            // ResultFile's text in the ResultFile preference. It then loads the page widgets from
            // a placeholder widget object that only names the page, and reloads the template.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // la zone de cet écran : mymodel_form garde la vue de la dernière modale qui a construit un formulaire
                    LinearLayout layoutR = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
                    // If clearing the old views throws, the exception is printed and widget
                    // loading still runs.
                    try {
                        layoutR.removeAllViews();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "enregistre resultfile avant : " + ResultFile);

                    JSONObject fakeDataWidget = new JSONObject();
                    mymodel_json.PutStrInObj(fakeDataWidget, "_id_page", get_id_page);
                    mymodel_json.PutStrInObj(fakeDataWidget, "id_select", "");
                    mymodel_pref.put_my_value_string_preference(mAct, "ResultFile", "" + ResultFile);

                    mymodel_widget.load_widget(mAct, fakeDataWidget, layoutR, 0);
                    // le widget form écrit le brouillon, valeurs par défaut comprises, au premier layout : RecordMe repart de lui
                    layoutR.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on its first call, so ResultFile is
                            // reloaded from the table's draft only once per build.
                            layoutR.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            ResultFile = mymodel_pref.get_ObjectTmp_in_pref(mAct, tpl_table_name);
                        }
                    });

                    mymodel_tpl.TplLoad(mAct, get_id_page, null);

                }
            });

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

            // Clearing InitView lets onPause save the draft from now on. Before this point a pause
            // skips RecordMe.
            InitView = false; // InitView avant est à true donc après visualisation du bouton retour RecordMe fonctionne

            TextLoading.setVisibility(View.GONE);

        }

    }


    @Override
    public void onResume() {
        // Resume sequence: reset the flags, recreate the view zones, register the receiver and
        // load the template with its flags. Then work out the item id, generating one when it is
        // empty, seed ResultFile with the primary key and build the form. Every resume repeats all
        // of it.
        super.onResume();

        Log.d(TAG, "ACTIVITE GENERIC FORM ACTIVITY");

        mContext=this;
        mAct = this;

        // Cleared on every resume, so a block set before leaving only affects that one pause.
        block_update_on_pause = false;

        InitView = true; // Rappel initviex est à true

        mymodel_pref.put_my_value_string_preference(mAct, "id_modal", "");

        get_lg_user = mymodel_locale.get_lg_user(mAct);
        if(get_lg_user.equals("fr")) {
            TextLoading.setText("Chargement en cours ...");
        } else {
            TextLoading.setText("Loading ...");
        }

        // Suppression création des éléments
        mymodel_tpl.destruct_view(mAct);

        // recrée view puis géni les zones
        mymodel_tpl.create_textview(mAct, "subtitle");
        // The views are destroyed and recreated under these ids on every resume, so
        // linearlayoutParent must be looked up after this step.
        mymodel_tpl.create_linearlayout(mAct, "linearlayoutParent");
        mymodel_tpl.create_linearlayout(mAct, "zone_button_middle");
        linearlayoutParent = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);

        get_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");

        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");

        // Enregistre les préférences
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);

        // REGISTER BROADCAST RECEIVER TO RECEIVE EVENTS
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);

        // ResultFile starts empty on every resume. Only the primary key is set below before
        // TestMode runs.
        ResultFile = new JSONObject();
        Log.d(TAG, "x2 ResultFile AVANT mymodelform : " + ResultFile.toString());
        Log.d(TAG, "get_id_page : " + get_id_page);


        DataTpl =  mymodel_tree.LoadTpl(mAct, get_id_page);

        // Gère le background
        mymodel_tpl.setup_background(DataTpl, mAct);

        tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");

        // The template's table_name sets every name derived from the table here: the _file table,
        // the draft key and the id preference.
        key_primary_name = mymodel_json.find_primary_key_name(mContext, tpl_table_name);

        // Check si _tpl ok
        mymodel_tool.check_table_sqlite(mAct, tpl_table_name);

        tpl_table_name_file = tpl_table_name + "_file";
        tpl_id_next_page = mymodel_json.StrIsInObj(DataTpl, "id_next_page");
        SelectFieldForm = mymodel_json.ArrayIsInObj(DataTpl, "select_field");

        tpl_clear_on_back = mymodel_json.StrIsInObj(DataTpl, "clear_on_back");

        tpl_forget_me = mymodel_json.StrIsInObj(DataTpl, "forget_me");

        tpl_back_popup = mymodel_json.StrIsInObj(DataTpl, "back_popup");

        tpl_remove_id_tpl_on_back = mymodel_json.StrIsInObj(DataTpl, "remove_id_tpl_on_back");

        tpl_check_value = mymodel_json.StrIsInObj(DataTpl, "check_value");

        // The item id comes from the preference named by the template's pref_key_name. When that
        // is empty, it comes from id_selected_ plus the table; e.g. table INCIDENT without
        // pref_key_name reads id_selected_INCIDENT.
        String key_pref_name = mymodel_json.StrIsInObj(DataTpl, "pref_key_name");
        String cle_name_pref = "id_selected_"+ tpl_table_name;

        if ( ! key_pref_name.equals("")) {
            Log.d(TAG, "force la valeur de pref_key_name : " + key_pref_name);
        }
        else {
            key_pref_name = cle_name_pref;
        }

        Log.d(TAG, "tpl_remove_id_tpl_on_back : " + tpl_remove_id_tpl_on_back);
        Log.d(TAG, "tpl_check_value : " + tpl_check_value);

        // Nom de table courant enregistré en préférence
        mymodel_pref.put_my_value_string_preference(mContext, "tpl_table_name", tpl_table_name);

        Log.v(TAG, "genform on resume tpl_id_next_page : " + tpl_id_next_page);
        Log.v(TAG, "tpl_clear_on_back : " + tpl_clear_on_back);
        Log.v(TAG, "tpl_back_popup : " + tpl_back_popup);

        Log.d(TAG, "tpl_forget_me : " + tpl_forget_me);

        // Récupère id item
        Log.v(TAG, "x1 -  pref_key_name : " + key_pref_name);
        get_id_item = mymodel_pref.get_my_value_string_preference(mContext, key_pref_name);

        // Cas spécial Pointage
        if (tpl_table_name.equals("POINTAGE")) {

            // The POINTAGE table ignores the id preference and always edits the row whose id is
            // the current session id.
            get_id_item = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");

            Log.i(TAG, "x12 - cas special de la table POINTAGE qui a toujours id a editer = id_session soit : " + get_id_item );

        }

        Log.i(TAG, "x1 - get_id_item : " + get_id_item);
        Log.v(TAG, "x1 - id item clé spéciale tpl " + key_pref_name + " : " + get_id_item);

        // TEST SI VIDE GENERE UN NOUVEL id ICI !
        if (get_id_item.equals("")) {
            // An empty id gets a new UUID, which is stored under the same preference key. The form
            // then describes a new record with that id.
            get_id_item = mymodel_string.gen_uuid();
            Log.d(TAG, "ID vide donc création objet avec id : " + get_id_item);
            mymodel_pref.put_my_value_string_preference(mContext, key_pref_name, get_id_item);
        }

        // Initialise la clé primaire de ResultFile avec l'id
        String PrimaryKeyName = mymodel_json.find_primary_key_name(mContext, tpl_table_name);
        // ResultFile holds only the primary key at this point. TestMode, run inside execute(),
        // fills in the rest.
        mymodel_json.PutStrInObj(ResultFile, PrimaryKeyName, get_id_item);
        Log.d(TAG, "ResultFile initialise avec id devient : " + ResultFile);

        Log.e(TAG, "testT4 : " + mymodel_pref.get_my_value_string_preference(mContext, "ObjectTmp"+"INCIDENT"));

        // Starts the BigCalcul task: TestMode runs before this call returns, and the widgets are
        // built afterwards.
        ConstructFormHere();

        // Read after TestMode has run inside execute(), but before the layout listener reloads
        // ResultFile from the draft.
        String no_chassis = mymodel_json.StrIsInObj(ResultFile, "nochassis");
        Log.d(TAG, "no_chassis dans getform : " + no_chassis);
        mymodel_pref.put_my_value_string_preference(mContext, "pref_no_chassis", no_chassis);
    }

    /**
     * Each call hides the keyboard and starts a new BigCalcul instance, even if one is still
     * running.
     */
    public void ConstructFormHere() {
        Log.v(TAG, "ConstructFormHere START");
        mymodel_hardware.keyboardHideGen(mAct); // a faire ici après chargement ...
        new BigCalcul().execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 0 returns false straight away, so it reaches neither the back logic, the
        // scanner nor the superclass.
        if (keyCode == 0) return false;

        Log.v(TAG, "keyCode reçu : " + keyCode);

        // The back key is consumed here and runs BackDirective, so the default back handling never
        // sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v(TAG, "IS backbutton ");
            BackDirective();
            return true;
        }
        else
        {
            Log.v(TAG, "IS NOT backbutton");
        }

        // Touches déclenchant la lecture du scanner
        if ( keyCode != KeyEvent.KEYCODE_BACK
                && (keyCode == 221
                | keyCode == 220
                | keyCode == 211
                | keyCode == 212
        )) {


            // The listed key codes trigger a barcode read and then still fall through to the
            // superclass key handling.
            Scanner.Read();

        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onBackPressed() {
        BackDirective();
    }

    /**
     * With back_popup "true", the current form is saved to the draft and compared with a snapshot
     * taken just before. A popup then appears when compare_two_json returns true or when the
     * record's id has no SQLite row; otherwise the activity goes back one step. Without
     * back_popup, the edit mode, id and draft preferences are cleared as configured and the
     * activity goes back one step.
     */
    public void BackDirective() {
        Log.v(TAG, "BackDirective  "+tpl_table_name);

        Log.d(TAG, "tpl_back_popup : " + tpl_back_popup);

        if (tpl_back_popup.equals("true")) {

            // Trouve une copie avant ... de s'il y a des changements

            String key_pref_test_object = "ObjectTmp" + tpl_table_name;
            // The snapshot is the draft when the draft has an id. Otherwise it is the in-memory
            // ResultFile.
            JSONObject ResultFile_beforeTest = mymodel_pref.get_my_value_object_preference(mAct, key_pref_test_object);
            Log.d(TAG, "ResultFile_beforeTest : " + ResultFile_beforeTest);

            // S'il y a un ID dans ResultFile_beforeTest
            if (ResultFile_beforeTest.has("id")) {
                Log.d(TAG, "ResultFile_beforeTest est ResultFile_beforeTest : " + ResultFile_beforeTest);
            } else {
                ResultFile_beforeTest = ResultFile;
                Log.d(TAG, "ResultFile_beforeTest est ResultFile : " + ResultFile_beforeTest);
            }

            // The snapshot's text is stored under ObjectTmpbefore plus the table and read back
            // after RecordMe, so the comparison uses the state from before the save.
            mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmpbefore" + tpl_table_name, ResultFile_beforeTest.toString());

            // Sauvegarde état en cours ...
            Log.d(TAG, "sauvegarde état en cours ...");
            RecordMe(false); // inscrie ResultFile dans temporaire


            // recupere un "nouvel état" et le compare à ResultFile_before
            ResultFile_beforeTest = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mAct, "ObjectTmpbefore"+tpl_table_name));
            Log.d(TAG, "ResultFile_before2XO : " + ResultFile_beforeTest);

            // Compare deux ResultFile
            Boolean identic = mymodel_json.compare_two_json(ResultFile_beforeTest, ResultFile);

            // Test si l'objet existe en ce moment donc si lors du syncsqlite a bien été enrengistré ?
            String id_liste = mymodel_json.StrIsInObj(ResultFile, "id");

            // A non-empty id with no SQLite row marks the record as never saved. An empty id never
            // sets this flag.
            Boolean test_new_object = false;
            if (! id_liste.equals("")) {
                // Recherche existe sqlite ?
                JSONObject item = mymodel_sqlite.get_tbl_sqlite(mContext, tpl_table_name, "id", id_liste, "", "");
                if (item == null) {
                    test_new_object = true;
                }
            }

            // The popup is opened with a fixed popup id. This branch does not navigate.
            if (identic || test_new_object) {
                Log.e(TAG, "difference observée ");

                gui_popup_yesno.gui_popup_yesno(mAct, null, "0qR6Ueoz", null);

            } else {
                // On switch vers le BACK
                MainApp.service.activityBack(mAct, 1);
            }

        } else {

            // mode Back
            // supprime mode edition
            mymodel_pref.put_my_value_string_preference(mContext, "pref_mode_edit_value", "");

            // tpl_remove_id_tpl_on_back ?
            if (tpl_remove_id_tpl_on_back.equals("true")) {

                // With remove_id_tpl_on_back "true", the id preference is removed, so the next
                // visit to this page generates a new id.
                Log.v(TAG, "tpl_remove_id_tpl_on_back activé donc suppression id en cours");
                mymodel_pref.remove_my_value_string_preference(mContext, "id_selected_"+tpl_table_name);

            }

            // tpl_clear_on_back ?
            if (tpl_clear_on_back.equals("true")) {

                // Empeche l'auto-save
                block_update_on_pause = true;

                // With clear_on_back "true", the draft is removed and the pause save blocked, so
                // onPause cannot write it back.
                Log.v(TAG, "tpl_clear_on_back est activé donc je supprime l'objet");
                mymodel_pref.remove_my_value_string_preference(mContext, "ObjectTmp"+tpl_table_name);
            }

            Log.v(TAG, "BackDirective  "+tpl_table_name);

            // Goes back one step through the app service. The onPause that follows saves the draft
            // unless a flag above blocked it.
            MainApp.service.activityBack(mAct, 1);
        }
    }

    @Override
    public void onPause(){
        // Unregisters the receiver, so broadcasts no longer reach this page while it is paused. It
        // then hides the keyboard, saves the draft unless blocked or still loading, and clears the
        // form views.
        super.onPause();
        Log.i(TAG, "onPause start");
        Log.i(TAG, "tpl_clear_on_back : " + tpl_clear_on_back);

        // DE-REGISTER BROADCAST RECEIVER:
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);

        mymodel_hardware.keyboardHideGen(mAct);

        Log.i(TAG, "block_update_on_pause ? : " + block_update_on_pause);
        if (! block_update_on_pause) {

            // Skipped while InitView is true, i.e. between onResume and the end of BigCalcul.
            if (! InitView) {
                Log.i(TAG, "InitView est à false ()");
                RecordMe(false); // inscrie ResultFile dans temporaire
            }

        } else {
            Log.i(TAG, "je sauvegarde pas objet quand je pars de cette activité");
        }

        // Clearing the form views here means each onResume builds them from scratch.
        if (linearlayoutParent != null) {

            Log.v(TAG, "SOLUTION 2 start construct view OK, suppression interface");
            linearlayoutParent.removeAllViews();
        } else {
            Log.e(TAG, "impossible de trouver linearlayoutParent ");

        }


    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    /**
     * Removes the app preferences through mymodel_pref, clears the default shared preferences,
     * starts SyncSqliteActivity and finishes this activity. The logout button handler sets
     * block_update_on_pause first, so onPause does not write a draft back.
     */
    public void logout() {
        mymodel_pref.remove_preference(mContext);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        preferences.edit().clear().apply();
        this.startActivity(new Intent(this, SyncSqliteActivity.class));
        this.finish();
    }


    /**
     * Static nested handler that keeps the activity passed to its constructor.
     */
    private static class MainHandler extends Handler {

        Activity activity;
        private MainHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg){
            Log.d(TAG, "DEBUT RECUPERE SCAN ");
            // Concatenating with an empty string turns a null msg.obj into the text "null" instead
            // of throwing.
            String barcodeText = msg.obj+"";

        }

    }
}
