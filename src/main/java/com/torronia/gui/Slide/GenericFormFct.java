/*
 * Static helpers behind a generic data-entry form. They save a record and its child file rows to
 * SQLite and reload the record being edited. They also find a table's latest row, show a
 * navigation list, validate required fields and check a chassis number for duplicates. RecordMe
 * stores its inputs in the static fields and calls TestMode, which reads and reassigns the same
 * ResultFile, so both share one working object across calls. check_value calls detect_doublon for
 * the unique-value field. compute_codebarre cleans a scanned code, then either opens the matching
 * chassis through a broadcast or fills the form; session scoping comes from the
 * id_selected_SESSION preference.
 */
package com.torronia.gui.Slide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_form;
import com.torronia.mymodelsqlite.mymodel_form_update;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_popup_yesno;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_scan_field;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_toast;

import es.dmoral.toasty.Toasty;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.torronia.mymodelsqlite.mymodel_json.IsInJsonArray;
import static com.torronia.mymodelsqlite.mymodel_json.LengthJSonArray;
import static com.torronia.mymodelsqlite.mymodel_json.ObjIsInArrayIndex;
import static com.torronia.mymodelsqlite.mymodel_json.PutObjInArray;
import static com.torronia.mymodelsqlite.mymodel_json.StrToInt;

public class GenericFormFct {

    private static final String TAG = "RecordMe";
    /**
     * Preference key that RecordMe builds as id_selected_ plus the template's table name; it
     * receives the id of the item being saved.
     */
    public static String pref_key_name;

    /**
     * Working copy of the record shared by RecordMe and TestMode and logged by check_value;
     * TestMode may replace it with a row from SQLite or with the JSON stored under ObjectTmp.
     */
    public static JSONObject ResultFile;
    /**
     * Set by RecordMe from the template and the caller. compute_codebarre overwrites
     * tpl_table_name with CHASSIS, so later readers see that value until RecordMe runs again.
     */
    public static String tpl_table_name, get_id_item;

    /**
     * Refreshes ResultFile from the on-screen view. Only when editMode is true does it write to
     * SQLite: each entry of the children array goes to the <table>_file table, then the rest is
     * inserted into or updated in the template's table. With editMode false the refreshed object
     * is only kept in the static field.
     */
    public static void RecordMe(Activity mAct, String get_id_item, Boolean editMode, JSONObject TplForm , JSONObject getResultFile ) {

        Log.d(TAG,"RecordMe de get_id_itemR : "+get_id_item);

        // Kept in the static field so TestMode, called below, works on the same object.
        GenericFormFct.ResultFile = getResultFile;

        // For a template whose table_name is CHASSIS, pref_key_name becomes id_selected_CHASSIS
        // and child rows go to CHASSIS_file.
        tpl_table_name = mymodel_json.StrIsInObj(TplForm, "table_name");
        pref_key_name = "id_selected_" + tpl_table_name;
        GenericFormFct.get_id_item = get_id_item;
        final String table_name_file = tpl_table_name + "_file";
        if (!editMode) {
            Log.d(TAG, "je suis en mode temporaire");
        } else {
            Log.d(TAG, "je suis en mode édition");
        }
        Log.d(TAG, "ResultFile AVANT update JSONTMP : " + ResultFile.toString());
        // The object returned by UpdateView replaces the static working copy before anything is
        // saved.
        ResultFile = mymodel_form_update.UpdateView(tpl_table_name, mAct, GenericFormFct.ResultFile, null, false, null);
        Log.d(TAG, "ResultFile APRES update JSONTMP : " + ResultFile.toString());

        //si pas mode édition alors uniquement mise à jour temporaire
        if (!editMode) {
            Log.d(TAG,"Mise à jour Temporaire uniquement");

        } else {

            Log.d(TAG,"insertion ou update à partir de JSON temporaire");
            //pour chaque enfant faire insert
            Log.d(TAG,"Objet temporaire JSON sert ensuite à l'insertion en SQLITE");
            // Children are written one row per array element before the parent. A JSONException
            // stops the loop at the failing element, but the parent save below still runs.
            if (ResultFile.has("children")) {
                Log.d(TAG, "ResultFile a enfants");
                try {
                    JSONArray tab_file_child = ResultFile.getJSONArray("children");
                    for (int file_iterator = 0; file_iterator < tab_file_child.length(); file_iterator++) {
                        Log.d(TAG, "insert fichier " + file_iterator);
                        mymodel_sqlite.insert_into_sqlite(mAct, table_name_file, tab_file_child.getJSONObject(file_iterator));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "ObjectTmp a pas enfants");
            }
            //prépare sauvegarde finale
            Log.d(TAG, "Supprimer enfants et faire enregistrement");
            try {
                // JToSave is the same object as ResultFile, not a copy, so removing children here
                // also removes them from the static working copy.
                JSONObject JToSave = ResultFile;
                JToSave.remove("children");
                Log.d(TAG, "faire enregistrement avec " + JToSave);
                //je vide la préférence ObjectTmp car je viens d'utiliser les données
                mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp", "");
                // The item id is stored under pref_key_name before the lookup, so it stays
                // available to later screens.
                mymodel_pref.put_my_value_string_preference(mAct, pref_key_name, GenericFormFct.get_id_item);
                // TestMode decides between insert and update. When a row with this id exists,
                // ResultFile keeps its own id or becomes that row. Otherwise it is rebuilt from
                // ObjectTmp, which the line above set to an empty string, giving an empty object
                // and so the insert branch.
                ResultFile = TestMode(mAct, false, GenericFormFct.get_id_item, TplForm);

                // An object without an id means no existing row matched, so the record is treated
                // as new.
                if(!ResultFile.has("id")) {
                    //si id n'existe pas alors on insert
                    Log.d(TAG, "x2 - faire enregistrement avec " + JToSave);
                    mymodel_sqlite.insert_into_sqlite(mAct, tpl_table_name, JToSave);
                    //sauve en prefs ce que j'enregistre comme donnée afin de le charger la prochaine fois
                    mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp", JToSave.toString());
                    // The confirmation slides in from the left at the bottom of the screen; the
                    // update branch shows the same style with a different text.
                    AppMsg msg_app = AppMsg.makeText(mAct, "Ajout effectué", AppMsg.STYLE_CONFIRM);
                    msg_app.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    msg_app.setLayoutGravity(Gravity.BOTTOM);
                    msg_app.show();
                }
                else
                {
                    //sinon on update
                    Log.d(TAG, "x2 - faire update de " +ResultFile+" "+ JToSave);
                    // The update writes JToSave, the edited values, keyed on "id" = get_id_item.
                    mymodel_sqlite.update_sqlite(mAct, tpl_table_name, JToSave, "id", get_id_item);
                    AppMsg msg_app = AppMsg.makeText(mAct, "Mise à jour effectuée", AppMsg.STYLE_CONFIRM);
                    msg_app.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    msg_app.setLayoutGravity(Gravity.BOTTOM);
                    msg_app.show();
                }

            } catch (Exception e) {
                // Any failure in the save block, including from the SQLite helpers, ends here as a
                // long error toast; child rows written above are not undone.
                e.printStackTrace();
                Toast.makeText(mAct.getApplicationContext(), "Erreur : enregistrement non effectué", Toast.LENGTH_LONG).show();
            }
        }
    }

    //charge JSON à partir du sqlite ou à partir de la préférence ObjectTmp
    public static JSONObject TestMode(Activity activity, Boolean editMode, String id, JSONObject TplForm){
        // Returns the record to show for id. If a SQLite row exists, the current working copy is
        // kept when it already has an id, otherwise the row is used. With no row, it returns the
        // JSON saved under ObjectTmp, or an empty object. The result is also left in the static
        // ResultFile.
        Log.d(TAG,"TestMode start");

        //Si l'item existe en sqlite on va le chercher en sqlite
        //sinon on va selectionner la dernière préférence ObjectTmp

        String table_name = mymodel_json.StrIsInObj(TplForm, "table_name");

        Boolean ModeEdition = false;

        //charger à partir SQLITE si existe
        JSONObject ItemSQLITE = null;

        // A failing lookup is only printed and leaves ItemSQLITE null, so it is handled like a
        // missing row.
        try{
            Log.d(TAG,"EST CE QUE EN SQLITE ? "+table_name);
            ItemSQLITE = mymodel_sqlite.get_tbl_sqlite(activity, table_name,"id",id,"","");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ItemSQLITE != null) {
            //objet trouvé
            Log.d(TAG,"ITEM EXISTE EN SQLITE "+ItemSQLITE.toString());
            if(ResultFile != null) {
                // Only the presence of an id is checked here, not its value.
                if(ResultFile.has("id")) {
                    Log.d(TAG,"ResultFile est BIEN initialisé "+ResultFile.toString()+" donc initialise pas");
                    ModeEdition = true;
                }
                else
                {
                    //initialise
                    Log.d(TAG,"ResultFile est pas encore initialisé donc initialise");
                    ResultFile = ItemSQLITE;
                    ModeEdition = true;
                }
            }
            else {
                //initialise
                Log.d(TAG,"ResultFile est pas encore initialisé donc initialise");
                ResultFile = ItemSQLITE;
                ModeEdition = true;
            }

        } else {
            Log.d(TAG,"ITEM EXISTE PAS EN SQLITE");
            //recuperer à partir de la préférence ObjectTmp
            ModeEdition = false;
            // The fallback for an id not yet in SQLite is the last object written to ObjectTmp.
            String RESULTFILE_STR = mymodel_pref.get_my_value_string_preference(activity, "ObjectTmp");

            Log.d(TAG,"RESULTFILE STR : "+RESULTFILE_STR);
            if (!RESULTFILE_STR.equals("")) {
                Log.d(TAG,"RESULTFILE STR NON VIDE DONC TRANSFORME EN JSON : "+ RESULTFILE_STR);
                try {
                    // A malformed ObjectTmp string leaves ResultFile at its previous value,
                    // because the exception is only printed.
                    ResultFile = new JSONObject(RESULTFILE_STR);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG,"RESULTFILE STR VIDE DONC INITIALISE JSON");
                ResultFile = new JSONObject();
            }

           Log.d(TAG,"RESULTFILE OBJ : "+ ResultFile);

            // Covers a ResultFile that was null before this call and could not be parsed, so this
            // method never returns null.
            if (ResultFile == null) {
                Log.d(TAG,"RESULTFILESTR EST NULL");
                ResultFile = new JSONObject();
            }
            else
            {
                Log.d(TAG,"RESULTFILE EST PAS NULL");
            }
        }


        return ResultFile;
    }

    //dernier enregistrement susceptible d'être réutilisé pour nouvel enregistrement
    public static JSONObject call_last_record(Context mAct, String get_table_name) {

        // Builds a query for the most recently updated row of get_table_name and runs it only when
        // the name is not empty; an empty name returns an empty JSONObject.
        Log.d(TAG,"START call_last_record");
        Log.d(TAG,"ON PREND DERNIER OBJET COMME MODELE DE CONSTRUCTION DU NOUVEAU");

        //recuperer id session depuis préférence

        String id_session = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");

        //on pré remplit précedent en fonction si possède id session ou pas
        String req_last_elt = "";

        // A non-null result means the table's form definition in <table>_form has a field named
        // _id_session; only then is the query limited to the current session.
        JSONObject form_list = mymodel_json.get_tbl_json(mAct, get_table_name+"_form", "name", "_id_session", "", "");

        if (form_list != null) {
            Log.d(TAG,"cette table à le champ _id_session");
            // sqlEscapeString wraps the session id in single quotes and doubles any quote inside
            // it; the table name is concatenated as is.
            req_last_elt = "SELECT * FROM " + get_table_name + " WHERE _id_session = " + DatabaseUtils.sqlEscapeString(id_session) + " ORDER BY updated_on DESC";
        } else {
            Log.d(TAG,"cette table à PAS le champ _id_session");
            req_last_elt = "SELECT * FROM " + get_table_name + " ORDER BY updated_on DESC";
        }

        //pour le CHASSIS il faut filtrer également sur is scan différent de vide
        if (get_table_name.equals("CHASSIS")) {
            // These overrides run after the generic choice, so they win: CHASSIS always filters on
            // the session and a non-empty _is_scan, and SESSION never filters.
            Log.d(TAG,"cas spécial CHASSIS");
            req_last_elt = "SELECT * FROM " + get_table_name + " WHERE _id_session = " + DatabaseUtils.sqlEscapeString(id_session) + " AND _is_scan !=\"\" ORDER BY updated_on DESC";
        }

        if (get_table_name.equals("SESSION")) {
            Log.d(TAG,"cas spécial SESSION");
            req_last_elt = "SELECT * FROM " + get_table_name + " ORDER BY updated_on DESC";
        }

        //prendre le premier résultat trouvé
        Log.d(TAG, "RequestRaw : " + req_last_elt);
        JSONObject obj_last_elt = new JSONObject();

        if (!get_table_name.equals("")) {
            // Rows are ordered newest updated_on first.
            obj_last_elt = mymodel_sqlite.get_tbl_sqlite_raw(mAct, req_last_elt);
        }
        return obj_last_elt;
    }

    /**
     * Shows a dialog listing the children of one fixed toolbar, ordered by pos. On a tap it clears
     * some chassis preferences and broadcasts the chosen entry as JSON.
     */
    public static void BackDirectivePopup(final Activity mAct) {

        // Final so the click listener below can read it; the index the user taps is the same index
        // into this array.
        final JSONArray List_entries;

        // The user's language code selects the title column, so a code fr reads title_fr.
        final String prefix = mymodel_locale.get_lg_user(mAct);

            AlertDialog.Builder dialog_list = new AlertDialog.Builder(mAct);
            String[] list_choices = null;

            String req_menu = "SELECT * from TOOLBAR_CHILDREN WHERE _id_toolbar = \"uZCVdS58\" ORDER BY pos asc";
            List_entries = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, req_menu);

            int List_entriesSize = mymodel_json.LengthJSonArray(List_entries);

            // One label per entry, in query order; an exception while reading a title leaves that
            // slot null.
            list_choices = new String[List_entriesSize];
            JSONObject jval = null;
            String key = "";

            for (int i = 0; i < List_entriesSize; i++) {
                jval = mymodel_json.ObjIsInArrayIndex(List_entries, i);
                key = "title_" + prefix;
                try {
                    list_choices[i] = mymodel_json.StrIsInObj(jval, key);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            dialog_list.setTitle("Navigation");

            dialog_list.setItems(list_choices, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    JSONObject give_this_to_broadcast = mymodel_json.ObjIsInArrayIndex(List_entries, item);
                    Log.d("RecordMe", "click ok : " + item + " " + give_this_to_broadcast);

                    // Comma-separated list of preference keys removed before navigating, clearing
                    // the selected chassis state.
                    String remove_pref = "id_selected_CHASSIS,ObjectTmpCHASSIS,pref_nb_photo";
                    mymodel_pref.remove_array_pref(mAct, remove_pref);


                    //utiliser broadcast
                    String broadcast_name = mymodel_pref.get_my_value_string_preference(mAct, "current_broadcast_name");
                    Log.d("RecordMe", "prépare broadcast_name : " + broadcast_name);
                    // With no stored action name the broadcast falls back to generic_act; the
                    // chosen entry travels as a string in the button_object_str extra.
                    if (broadcast_name.equals("")) {
                        broadcast_name = "generic_act";
                    }
                    Intent intent_app = new Intent(broadcast_name);
                    intent_app.putExtra("button_object_str", give_this_to_broadcast.toString());
                    Log.d("RecordMe", "appel broadcast ....");
                    mAct.sendBroadcast(intent_app);
                }
            });
            AlertDialog alertDialog = dialog_list.create();
            alertDialog.show();

    }
    /*
      check si les champ obligatoires sont renseignés
      si force_save alors on ne vérifie rien
   */
    public static Boolean check_value(Activity activity,JSONObject toolbar_cible, String table_namex, JSONArray  SelectFieldForm, JSONObject ResultFileR) {

        // Returns true only when every required field listed in SelectFieldForm passes; fields not
        // listed are not checked. Failures mark the field KO and notify the user.
        Log.d(TAG,"START check_value");

        Log.d(TAG,"ResultFileR "+ResultFileR);
        String FormLang = mymodel_locale.get_lg_user(activity);

        Boolean result = true;

        // Only the exact string true skips the checks; the method then returns true without
        // reading the form.
        String btn_force_save = mymodel_json.StrIsInObj(toolbar_cible, "force_save");
        String remove_max_value_check = mymodel_json.StrIsInObj(toolbar_cible, "remove_max_value_check");
        Log.v(TAG, "btn_force_save => " + btn_force_save);

        //si force_save alors ne fait aucune vérification
        if (btn_force_save.equals("true")) {
            Log.e(TAG, "vérification ignorée");
        }
        else //vérification
        {
            //recup tableau des champs
            JSONArray tbl_field4 = mymodel_sqlite.LoadForm(table_namex, activity);

            //stocke les champs retenus dans un tableau
            JSONArray MyFields = new JSONArray();
            // Keeps, in form order, only the field definitions whose attr.id appears in
            // SelectFieldForm.
            int length_nbindtabl = LengthJSonArray(tbl_field4);
            for(int nbindtabl = 0; nbindtabl < length_nbindtabl; nbindtabl++) {
                //recup object index
                JSONObject fielx = ObjIsInArrayIndex(tbl_field4,nbindtabl);
                //charge id
                String reqfield_idx = mymodel_json.StrIsInObj(mymodel_json.ObjIsInObj(fielx, "attr"), "id");
                //si dans checklist prendre en compte
                if (IsInJsonArray(SelectFieldForm, reqfield_idx)) {
                    //stocke field
                    PutObjInArray(MyFields, fielx);
                }
            }

            Log.d(TAG, "SelectFieldForm : " + SelectFieldForm + " ResultFile : " + ResultFile);

            //teste champ obligatoire non vide
            //Parcourir les champs à tester si requis
            int length_MyFields = LengthJSonArray(MyFields);
            // First pass checks only that required fields are not empty. The first empty one makes
            // the method return false at once, so later fields are neither checked nor recoloured.
            for(int nb = 0; nb < length_MyFields; nb++) {
                //recup object index
                JSONObject fiel = mymodel_json.ObjIsInObj(ObjIsInArrayIndex(MyFields,nb),"data");
                //name field
                String name_field = mymodel_json.StrIsInObj(fiel,"name");
                //display data
                String label_field = mymodel_json.StrIsInObj(fiel,"title_"+FormLang);

                //obligatoire
                String require_field = mymodel_json.StrIsInObj(fiel,"require");
                String maxvalue_field = mymodel_json.StrIsInObj(fiel,"maxvalue");
                String requiredlength_field = mymodel_json.StrIsInObj(fiel,"requiredlength");

                //check unicité
                String check_value_unique_field = mymodel_json.StrIsInObj(fiel,"check_value_unique");
                int requiredlength_int = StrToInt(requiredlength_field);

                if (require_field.equals("true")) {
                    //champ requis

                    String value_form = mymodel_form.get_value_dynamic_simple(activity, name_field);
                    Log.d(TAG, "champ obligatoire name_field : " + name_field + ", valeur : " + value_form);

                    // An empty value uses the warning text from a fixed TOOLBAR row under
                    // text_<lang>, with {{label_field}} replaced by the field title; for example,
                    // the template Le champ {{label_field}} est requis with title VIN gives Le
                    // champ VIN est requis.
                    if (value_form.equals("")) {

                        JSONObject data_toolbar = mymodel_sqlite.get_tbl_sqlite(activity, "TOOLBAR", "id", "0WKXkraY", "", "");

                        Log.d(TAG, "data_toolbar msg warning : " + data_toolbar);
                        String key_name = "text_" + FormLang;
                        Log.d(TAG, "key_name msg warning : " + key_name);

                        String msg_warning = mymodel_string.string_replace(mymodel_json.StrIsInObj(data_toolbar, key_name), "{{label_field}}", label_field);

                        // Without a stored text for this language the French fallback message is
                        // used.
                        if(msg_warning.equals("")) {
                            Log.d(TAG, "key_name msg warning : " + key_name);
                            msg_warning = "Champ " + label_field + " obligatoire";
                        }

                        Log.e(TAG, msg_warning);

                        //change couleur en rouge le champ
                        mymodel_form.change_color_dynamic_simple(activity, name_field,"KO");

                        Log.e(TAG, "déclenche toast msg_warning --> " + msg_warning);
                        Toasty.error(activity, msg_warning, Toast.LENGTH_SHORT, true).show();
                        result = false;
                        return result;
                    }
                    else
                    {
                        //si resultat précédent pas de problème alors change couleur
                        if (result) {
                            mymodel_form.change_color_dynamic_simple(activity, name_field,"OK");
                        }
                    }
                }
            }

            //Parcourir les champs à tester si requis
            length_MyFields = LengthJSonArray(MyFields);
            // Second pass, reached only when every required field has a value: duplicate, length
            // and regex checks. result accumulates here, so a failing field keeps it false and
            // later fields are not coloured OK.
            for(int nb = 0; nb < length_MyFields; nb++) {
                //recup object index
                JSONObject fiel3 = ObjIsInArrayIndex(MyFields,nb);
                JSONObject fiell = mymodel_json.ObjIsInObj(fiel3,"data");
                //name field
                String name_field = mymodel_json.StrIsInObj(fiell,"name");
                String check_regex_field = mymodel_json.StrIsInObj(fiell,"check_regex");

                //regex check data
                Log.d(TAG, "check_regex_field : " + check_regex_field );

                //obligatoire
                String require_field = mymodel_json.StrIsInObj(fiell,"require");
                String maxvalue_field = mymodel_json.StrIsInObj(fiell,"maxvalue");
                String requiredlength_field = mymodel_json.StrIsInObj(fiell,"requiredlength");

                //check unicité
                String check_value_unique_field = mymodel_json.StrIsInObj(fiell,"check_value_unique");
                int requiredlength_int = StrToInt(requiredlength_field);

                if (require_field.equals("true")) {
                    //champ requis

                    String value_form = mymodel_form.get_value_dynamic_simple(activity, name_field);

                    //pas de doublon autorisée
                    if (check_value_unique_field.equals("")) {
                        // An empty setting counts as false, so the length and regex checks run for
                        // the field.
                        check_value_unique_field = "false";
                    }
                    // A field marked unique skips the length and regex checks below, so only
                    // nochassis gets any check in that case.
                    if (check_value_unique_field.equals("true")) {

                        if (name_field.equals("nochassis")) {
                            // Only the field named "nochassis" gets the duplicate check, and its
                            // return value replaces result.
                            result = detect_doublon(activity, value_form, ResultFileR, fiel3, toolbar_cible);
                        }
                    }
                    else
                    {

                        // The length check needs a non-empty maxvalue and a requiredlength above
                        // zero; the maxvalue number itself is not compared. For example,
                        // requiredlength 17 with a 16-character value fails.
                        if (!maxvalue_field.equals("")) {
                            //testé le nombre de caratère
                            int character_length = value_form.length();
                            if (requiredlength_int > 0) {

                                if (requiredlength_int == character_length) {
                                    Log.v(TAG, "Nombre de caractères requis OK " + requiredlength_int + " et " + character_length);
                                }
                                else
                                {
                                    Log.v(TAG, "Nombre de caractères requis KO " + requiredlength_int + " et " + character_length);
                                    result = false;
                                    mymodel_form.change_color_dynamic_simple(activity, name_field,"KO");

                                    mymodel_hardware.vibrateMe(activity);
                                    JSONObject toolbar_cible_send = toolbar_cible;
                                    // The popup is chosen by toolbar_cible and a fixed id; result
                                    // stays false while the later fields are still checked.
                                    gui_popup_yesno.gui_popup_yesno(activity, toolbar_cible_send, "yx1xHdIr", null);

                                }
                            }
                        } else {
                            Log.v(TAG, "maxvalue_field est vide");
                        }

                        //regex
                        if (check_regex_field.equals("")) {
                            Log.v(TAG, "check_regex_field est vide " + name_field);
                        }
                        else
                        {
                            Log.v(TAG, "check_regex_field est pas vide pour " + name_field + " --> " + check_regex_field);
                            // matches() needs the whole value to fit, so the pattern [0-9]{3}
                            // accepts 123 but not 1234; an invalid pattern throws
                            // PatternSyntaxException out of this method.
                            Boolean valid_by_regex = Pattern.compile(check_regex_field).matcher(value_form).matches();
                            if(valid_by_regex)
                            {
                                //bonne valeur donc rien à envoyer comme msg toasté
                                Log.v(TAG, "check_regex_field VALIDE " + name_field + " avec " + value_form);
                            }
                            else
                            {
                                String msg_wrong = "check_regex_field INVALIDE " + name_field + " -> " + value_form;
                                Log.e(TAG, msg_wrong);
                                // The warning text is read from check_warning_fr whatever the
                                // user's language.
                                String msg_toasty = mymodel_json.StrIsInObj(fiell, "check_warning_fr");
                                mymodel_toast.make_toasty(activity, msg_toasty,"error");
                                result =false;
                            }

                        }
                    }

                    // Once any field has failed, later fields keep their current colour.
                    if (result)
                    {
                        //si resultat précédent pas de problème alors change couleur
                        mymodel_form.change_color_dynamic_simple(activity, name_field,"OK");
                    }

                }
            }

        }
        return result;

    }

    //dédoublonne
    public static Boolean detect_doublon(Activity activity, String value_form, JSONObject ResultFile, JSONObject fiel3, JSONObject toolbar_cible) {
        // Returns true when no duplicate is found and the length check passes. Looks for another
        // non-deleted CHASSIS row of the current session with the same value. The ResultFile
        // parameter shadows the static field and stands for the record being edited.
        Boolean result;

        // Starts false, so a duplicate leaves it false.
        result = false;

        String remove_max_value_check = mymodel_json.StrIsInObj(toolbar_cible, "remove_max_value_check");
        JSONObject fiell = mymodel_json.ObjIsInObj(fiel3,"data");
        String maxvalue_field = mymodel_json.StrIsInObj(fiell,"maxvalue");
        String requiredlength_field = mymodel_json.StrIsInObj(fiell,"requiredlength");
        int requiredlength_int = StrToInt(requiredlength_field);
        //name field
        String nameChamp = mymodel_json.StrIsInObj(fiell,"name");

        //teste dedoublonage si valeur existe déjà.

        JSONObject TestExist = null;

        //échappe les valeurs pour ne pas casser la requête
        String value_sql = DatabaseUtils.sqlEscapeString(String.valueOf(value_form));
        // The value and the session from id_selected_SESSION are escaped; the column name comes
        // from the field's own name.
        String session_sql = DatabaseUtils.sqlEscapeString(String.valueOf(mymodel_pref.get_my_value_string_preference(activity,"id_selected_SESSION")));
        // SQLite's LIKE ignores ASCII letter case, so vf1 and VF1 match; only rows of the current
        // session with an empty deleted_on count.
        String req_test = "SELECT * from CHASSIS WHERE "+nameChamp+" LIKE "+value_sql+" AND deleted_on = \"\" AND _id_session = "+session_sql+" ";
        Log.v(TAG, "req_test : " + req_test);

        // One row is examined; null means no match.
        TestExist = mymodel_sqlite.get_tbl_sqlite_raw(activity, req_test);

        Log.v(TAG, "TestExist : " + TestExist);

        String nb_occurence = "";

        //charge id si element trouvé
        if (TestExist != null) {

            //on vérifie si ce n'est pas le même
            String IdExist = mymodel_json.StrIsInObj(TestExist, "id");
            String IdCurrent = mymodel_json.StrIsInObj(ResultFile, "id");
            // A match on the record being edited is not a duplicate: editing row A, whose value
            // only row A holds, gives IdExist equal to IdCurrent.
            if (!IdCurrent.equals(IdExist)) {
                Log.v(TAG, "je suis PAS déjà sur cet objet donc  d'avertissement IdExist : " + IdExist + " VS IdCurrent : " + IdCurrent);
                nb_occurence = IdExist;
            }
            else
            {
                Log.v(TAG, "je suis déjà sur cet objet donc pas d'avertissement");
            }
        }


        //deja présent dans sqlite ?
        if (!nb_occurence.equals("")) {

            //oui
            Log.v(TAG, "Un élément ("+nb_occurence+") existe déjà avec clé / valeur : " + nameChamp + " / " + value_form);

            try {
                // The existing row is passed on with a fixed popup id; a failure to show it is
                // only printed.
                gui_popup_yesno.gui_popup_yesno(activity, toolbar_cible, "Z9AM0EpX", TestExist);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else
        {
            //non
            Log.v(TAG, "Un élément existe PAS déjà avec clé / valeur : " + nameChamp + " / " +value_form);
            result = true;


            // remove_max_value_check set to true skips the length check and keeps true.
            if (remove_max_value_check.equals("true")) {
                Log.v(TAG, "Suppression de vérif. max min");
            }
            else
            {

                // Here the length comparison runs whenever maxvalue is set, with no requirement
                // that requiredlength be above zero.
                if (!maxvalue_field.equals("")) {
                    //testé le nombre de caratère
                    Log.v(TAG, "tester si le nbr de caractère requis est renseigné => " + maxvalue_field);
                    int length_character = value_form.length();
                    Log.v(TAG, "length_character : " + length_character);

                    //si égal alors pas d'avertissement
                    if (requiredlength_int == length_character) {
                        Log.v(TAG, "Nombre de caractères requis OK " + requiredlength_int + " et " + length_character);

                    } else {
                        Log.v(TAG, "Nombre de caractères requis KO " + requiredlength_int + " et " + length_character);
                        result = false;
                        mymodel_form.change_color_dynamic_simple(activity, nameChamp,"KO");
                        mymodel_hardware.vibrateMe(activity);

                        JSONObject toolbar_cible_send = toolbar_cible;
                        gui_popup_yesno.gui_popup_yesno(activity, toolbar_cible_send, "yx1xHdIr", null);

                    }
                } else {
                    Log.v(TAG, "maxvalue_field est vide");
                }


            }
        }
        return result;
    }

    //c7s ou m698 : calcul de N° de chassis
    public static void compute_codebarre(Activity mAct,String no_ean) {
        // Handles a scanned code: cleans it and copies location preferences into the form. It then
        // broadcasts the id of an existing chassis of the session to generic_act, or fills the new
        // chassis form.
        Log.i(TAG,"calcul suite réception valeur de codebarre pour c7s ou m698");
        Log.i(TAG,"no_chassis_scan : "+no_ean);

        // Overwrites the shared static table name, so later readers of tpl_table_name see CHASSIS.
        tpl_table_name = "CHASSIS";

        //d'abord clean la valeur !!

        if(no_ean.equals(""))
        {
            //toast d'erreur si valeur vide
            mymodel_toast.make_toast(mAct, "no_chassis_scan vide ");
        }
        else
        {
            // The code is cleaned before it is saved or looked up, so the stored value and the
            // compared value are the same.
            no_ean = mymodel_string.StrToUppercase(no_ean);
            no_ean = mymodel_string.Trim(no_ean);
            no_ean = mymodel_string.RemoveLineBreak(no_ean);
            Log.i(TAG,"no_chassis_scan après clean : "+no_ean);

            mymodel_toast.make_toast(mAct, "no_chassis_scan : " + no_ean);

            //sauve par préférence
            mymodel_pref.put_my_value_string_preference(mAct, "ean_result", no_ean);

            String mynorth = mymodel_pref.get_my_value_string_preference(mAct, "mynorth");
            String mylat = mymodel_pref.get_my_value_string_preference(mAct, "mylat");
            String mylng = mymodel_pref.get_my_value_string_preference(mAct, "mylng");

            // Location values from preferences go into the true_north, lat and lng form fields
            // whether or not the chassis exists.
            mymodel_form.change_value_dynamic_simple(mAct, null, "true_north",mynorth);
            mymodel_form.change_value_dynamic_simple(mAct, null, "lat",mylat);
            mymodel_form.change_value_dynamic_simple(mAct, null, "lng",mylng);

            String id_session = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");

            //vérifier que le no chassis n'existe pas déjà...
            JSONObject id_chassis_exist = null;
            // Looks up by two columns at once, names and values pipe-separated in the same order:
            // nochassis with the cleaned code, _id_session with the session.
            id_chassis_exist = mymodel_sqlite.get_tbl_sqlite(mAct,tpl_table_name, "nochassis|_id_session", no_ean+"|"+id_session, "", "");

            // Only the not-found case fills the form below.
            Boolean NeedToAdd = false;
            //charge id si element trouvé
            if (id_chassis_exist != null) {
                Log.d(TAG, "chassis trouvé ...");
                JSONObject chassis_data = new JSONObject();
                String id_chassis = mymodel_json.StrIsInObj(id_chassis_exist, "id");
                String id_model = mymodel_json.StrIsInObj(id_chassis_exist, "_id_model");
                Log.d(TAG, "_id_model  ? : " + id_model);
                // A stored row without a model runs findmevin on the code; a non-empty answer goes
                // into chassis_data.
                if (id_model.equals("")) {
                    Log.d(TAG, "_id_model vide donc fait calcul");
                    String id_model_return = gui_scan_field.findmevin(mAct, no_ean, true);
                    Log.v(TAG, "id_model_return : " + id_model_return);
                    if (!id_model_return.equals("")) {
                        Log.v(TAG, "change id model sur formulaire");
                        mymodel_json.PutStrInObj(chassis_data, "_id_modeles", id_model_return);
                    }
                    else
                    {
                        Log.v(TAG, "id_model_return est vide");
                    }
                }
                else
                {
                    Log.d(TAG, "_id_model PAS vide donc fait PAS calcul");
                }
                mymodel_json.PutStrInObj(chassis_data, "lat", mylat);
                mymodel_json.PutStrInObj(chassis_data, "lng", mylng);
                mymodel_json.PutStrInObj(chassis_data, "true_north", mynorth);
                mymodel_json.PutStrInObj(chassis_data, "_is_scan", mymodel_date.gen_date());
                Log.d(TAG, "id_chassis_exist : " + id_chassis);

                //demande l'ouverture du chassis existant
                JSONObject broadcast_obj = new JSONObject();
                // The broadcast carries function ChangeForm and the found chassis id for the
                // generic_act receiver.
                mymodel_json.PutStrInObj(broadcast_obj, "function_name", "ChangeForm");
                mymodel_json.PutStrInObj(broadcast_obj, "change_get_id_item", id_chassis);
                mymodel_json.PutStrInObj(broadcast_obj, "broadcast_name", "generic_act");
                mymodel_broadcast.send_broadcast_obj(mAct, broadcast_obj);
            }
            else
            {
                NeedToAdd = true;
            }

            if (NeedToAdd)
            {
                Log.d(TAG,"chassis NON trouvé je renseigne le champ N° de chassis");

                // For a new chassis the cleaned code goes into nochassis, and a non-empty
                // findmevin result goes into _id_modeles.
                mymodel_form.change_value_dynamic_simple(mAct, null, "nochassis",no_ean);
                String id_model_return = "";
                id_model_return = gui_scan_field.findmevin(mAct, no_ean, true);
                Log.v(TAG, "id_model_return : " + id_model_return);

                //change id model scanné
                if (!id_model_return.equals("")) {
                    Log.v(TAG, "change id model sur formulaire");
                    mymodel_form.change_value_dynamic_simple(mAct, null, "_id_modeles",id_model_return);
                }
                else
                {
                    Log.v(TAG, "id_model_return est vide");
                }
            }

            Log.d(TAG, "no_chassis_scan => " + no_ean);

        }
    }
}
