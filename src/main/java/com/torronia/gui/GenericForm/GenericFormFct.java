/*
 * Validates and saves a generic, template-driven form whose working record is a JSONObject held in
 * static fields shared by every method here. RecordMe refreshes ResultFile from the views, then in
 * save mode writes any "children" to the <table>_file table. It then asks TestMode whether the id
 * already exists in SQLite and inserts or updates the main row accordingly. check_value and
 * detect_doublon validate field values against the form template before a save, call_last_record
 * fetches the latest row of a table for autofill, and BackDirectivePopup shows a navigation list
 * whose choice is sent as a broadcast.
 */
package com.torronia.gui.GenericForm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_form;
import com.torronia.mymodelsqlite.mymodel_form_update;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_popup_yesno;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_toast;

import es.dmoral.toasty.Toasty;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericFormFct {
    private static final String TAG = "RecordMe";
    public static String pref_key_name;
    public static String key_pref_tmp;
    public static String tpl_table_name;
    /**
     * Working record for the current form; RecordMe, TestMode and check_value's logging all read
     * or replace this one shared object, so calls for two forms at once would overwrite each
     * other.
     */
    public static JSONObject ResultFile;
    /**
     * Id of the item being saved, set by RecordMe and used as the key for the SQLite update and
     * the id_selected_<table> preference.
     */
    public static String get_id_item;

    /**
     * Mode false only refreshes ResultFile from the on-screen fields; Mode true also persists it.
     * template_data_in must hold "table_name", from which the table, the "_file" child table and
     * the preference keys are all derived.
     */
    public static void RecordMe(final Activity mAct, String get_id_item_in,Boolean Mode,JSONObject template_data_in,JSONObject result_file) {
        Log.d(TAG,"RecordMe de get_id_itemR : "+get_id_item_in);
        ResultFile =result_file;
        tpl_table_name = mymodel_json.StrIsInObj(template_data_in, "table_name");
        // For example table_name "CHASSIS" gives pref_key_name "id_selected_CHASSIS", the same key
        // BackDirectivePopup removes.
        pref_key_name = "id_selected_" + tpl_table_name;
        key_pref_tmp = "ObjectTmp" + tpl_table_name;
        get_id_item = get_id_item_in;

        String tpl_table_name_file = tpl_table_name + "_file";

        if (!Mode) {
            Log.d(TAG, "je suis en mode temporaire");
        } else {
            Log.d(TAG, "je suis en mode édition");
        }

        // The UpdateView call below replaces ResultFile with the object it returns, and it runs in
        // both modes, before any SQLite write.
        Log.d(TAG,"ResultFile AVANT update JSONTMP : "+ResultFile.toString());

        //important !!! on MAJ formulaire spécifique avant de record
        ResultFile = mymodel_form_update.UpdateView(tpl_table_name,mAct,ResultFile,null,false,null);

        Log.d(TAG,"ResultFile APRES update JSONTMP : "+ResultFile.toString());

        // In temporary mode nothing is written; the refreshed static ResultFile is the only
        // effect.
        if (!Mode ) {//mode temporaire, mise à jour de JSON uniquement à partir des valeurs des champs

            Log.d(TAG, "Mise à jour Temporaire uniquement");
        } else {//insertion ou update à partir de JSON temporaire
            Log.d(TAG, "insertion ou update à partir de JSON temporaire");

            Log.d(TAG, "Objet temporaire JSON sert ensuite à l'insertion en SQLITE");

            //traiter enfants avant enregistrement
            if (ResultFile.has("children")) {
                Log.d(TAG, "ResultFile a enfants");
                try {
                    // Each child object goes as its own row into <table>_file, before the parent
                    // row is written; a JSONException stops the remaining children but the parent
                    // save still runs.
                    JSONArray childs = ResultFile.getJSONArray("children");
                    int len_t = childs.length();
                    for (int j = 0; j < len_t; j++) {
                        Log.d(TAG, "insert fichier " + j);
                        mymodel_sqlite.insert_into_sqlite(mAct, tpl_table_name_file, childs.getJSONObject(j));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "ObjectTmp a pas enfants");
            }

            Log.d(TAG, "Supprimer enfants et faire enregistrement");
            try {
                // tmp_obj is the same object as ResultFile, not a copy, so removing "children"
                // here also removes it from ResultFile before TestMode reads it.
                JSONObject tmp_obj = ResultFile;
                tmp_obj.remove("children");

                Log.d(TAG, "faire enregistrement avec " + tmp_obj);

                // Clearing ObjectTmp first means that if TestMode does not find the id in SQLite,
                // it reads back an empty string and starts ResultFile as a new empty JSONObject,
                // which has no "id" and so leads to the insert branch.
                mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp", "");//supprime ObjectTmp
                mymodel_pref.put_my_value_string_preference(mAct, pref_key_name, get_id_item);//on stocke id dans pref pour la suite



                // Trace: if the row exists and ResultFile already has "id", ResultFile stays
                // tmp_obj; if ResultFile lacks "id", it becomes the stored SQLite row. Either way
                // it then carries an "id" whenever the stored row does, and the update branch is
                // taken.
                ResultFile = TestMode(mAct, false,get_id_item,template_data_in);//controler si item existe pour affiner l'insert ou l'update

                if (!ResultFile.has("id")) {//insert si nouvel élément
                    Log.d(TAG, "x2 - faire enregistrement avec " + tmp_obj);
                    // The insert always writes tmp_obj, the edited values without children, not
                    // the object TestMode returned.
                    mymodel_sqlite.insert_into_sqlite(mAct, tpl_table_name, tmp_obj);//insertion objet normal en sql
                    // After the insert the saved object is kept in ObjectTmp, so a later TestMode
                    // call that does not find the row in SQLite restarts from it.
                    mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp", tmp_obj.toString());//on stocke l'objet dans pref pour la suite
                    AppMsg appMsg = AppMsg.makeText(mAct, "Ajout effectué", AppMsg.STYLE_CONFIRM);
                    appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    appMsg.setLayoutGravity(Gravity.BOTTOM);
                    appMsg.show();
                } else {//update si déjà elment en cours
                    Log.d(TAG, "x2 - faire update de " + ResultFile + " " + tmp_obj);
                    // The update writes tmp_obj, the edited values, keyed on "id" = get_id_item.
                    mymodel_sqlite.update_sqlite(mAct, tpl_table_name, tmp_obj, "id", get_id_item);//update objet normal en sql
                    AppMsg appMsg = AppMsg.makeText(mAct, "Mise à jour effectuée", AppMsg.STYLE_CONFIRM);
                    appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    appMsg.setLayoutGravity(Gravity.BOTTOM);
                    appMsg.show();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Returns the object to edit and also stores it in the static ResultFile. flag_auto is a local
     * copy of the argument, so its reassignments inside never reach the caller. A SQLite lookup
     * error is logged and treated like a missing row.
     */
    public static JSONObject TestMode(Activity mAct,Boolean flag_auto,String id,JSONObject data){
        Log.d(TAG,"TestMode start");
        Boolean edit_mode = false;
        JSONObject result_obj_json = null;
        String table_name_ts = mymodel_json.StrIsInObj(data, "table_name");

            //EST_CE QUE EN SQLITE ?
            try {

                Log.d(TAG,"EST CE QUE EN SQLITE ? "+table_name_ts);
                // Fetches the row of the template's table whose "id" equals the given id; a
                // non-null result means the item already exists.
                result_obj_json = mymodel_sqlite.get_tbl_sqlite(mAct,table_name_ts,"id",id,"","");//récupère objet si existe en sqlite
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(result_obj_json!=null){//on est en mode édition
                Log.d(TAG,"ITEM EXISTE EN SQLITE "+result_obj_json.toString());

                // An existing ResultFile that already has "id" is kept as is, so unsaved edits in
                // memory take priority over the stored row.
                if(ResultFile!=null) {//si resultFile déjà initialisé (retour non vide)
                    if (ResultFile.has("id")) {//si déjà initialisé avec un objet
                        Log.d(TAG, "ResultFile est BIEN initialisé " + ResultFile.toString() + " donc initialise pas");
                        edit_mode = true;
                        flag_auto = true;
                    } else {//si existe mais n'a pas "id" c'est que ResultFile pas encore initialisé
                        Log.d(TAG, "ResultFile est pas encore initialisé donc initialise");
                        // Without an "id" the in-memory object holds no loaded record yet, so the
                        // SQLite row becomes the starting point.
                        ResultFile = result_obj_json;//valeur de demarrage pour update not auto
                        flag_auto = true;//pour MaJ de ResultFile en auto
                    }
                }else{//si ResultFile est null (à initialiser sinon plantage)
                    Log.d(TAG,"ResultFile est pas encore initialisé donc initialise");
                    ResultFile = result_obj_json;//valeur de demarrage pour update not auto
                    flag_auto = true;//pour MaJ de ResultFile en auto
                }

            }else{//essayer de recup une valeur en pref

                Log.d(TAG,"ITEM EXISTE PAS EN SQLITE");


                edit_mode = false; //je suis en mode create parce que je suis sur aucun élément existant à priori

                String ObjectSave = "ObjectTmp";//je reprends le dernier enregistrement en pref si existe
                // No row in SQLite: fall back to the last object saved under the ObjectTmp
                // preference, or an empty object when that preference holds an empty string.
                String ResultFileStr = mymodel_pref.get_my_value_string_preference(mAct, ObjectSave);

                Log.d(TAG, "RESULTFILE STR : " + ResultFileStr);


                if(!ResultFileStr.equals("")) {

                    Log.d(TAG, "RESULTFILE STR NON VIDE DONC TRANSFORME EN JSON : "+ResultFileStr);
                    try {
                        // If the stored text is not valid JSON, the exception is only logged and
                        // ResultFile keeps whatever value it had before this call.
                        ResultFile=new JSONObject(ResultFileStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{
                    Log.d(TAG,"RESULTFILE STR VIDE DONC INITIALISE JSON");
                    ResultFile = new JSONObject();
                }

                Log.d(TAG, "RESULTFILE OBJ : " + ResultFile);

                // Guarantees a non-null return when ResultFile was null on entry and parsing
                // failed.
                if(ResultFile==null){
                    Log.d(TAG,"RESULTFILESTR EST NULL");
                    ResultFile = new JSONObject();

                }else{
                    Log.d(TAG,"RESULTFILE EST PAS NULL");
                }

            }

        return ResultFile;

    }


    /**
     * Builds a raw query over table_name ordered by updated_on descending, so the most recently
     * updated row comes first, and returns what get_tbl_sqlite_raw gives for it. An empty
     * table_name skips the query and returns an empty JSONObject.
     */
    public static JSONObject call_last_record(Context mAct,String table_name){

        Log.d(TAG,"START call_last_record");
        //ici on essaye d'avoir la dernière requête enregistrée en sql liée à la session pour faire un autofill des champs
        Log.d(TAG,"ON PREND DERNIER OBJET COMME MODELE DE CONSTRUCTION DU NOUVEAU");

        // Id of the session currently selected, read from the id_selected_SESSION preference; it
        // is used to restrict rows to that session.
        String id_current_session = mymodel_pref.get_my_value_string_preference(mAct,"id_selected_SESSION" );

        String req = "";

        //Check si la table a le champ id_session
        JSONObject check_obj = mymodel_json.get_tbl_json(mAct,table_name+"_form","name","_id_session","","");
        // The session filter is applied only when the table's form template (table_name + "_form")
        // defines a field named "_id_session".
        if(check_obj!=null){
            Log.d(TAG,"cette table à le champ _id_session");
            // The session id goes through sql_literal, so it is quoted and escaped rather than
            // pasted in raw.
            req = "SELECT * FROM "+table_name+" WHERE _id_session = "+sql_literal(id_current_session)+" ORDER BY updated_on DESC";
        }else{
            Log.d(TAG,"cette table à PAS le champ _id_session");
            req = "SELECT * FROM "+table_name+" ORDER BY updated_on DESC";
        }

        // CHASSIS overrides the query above: it always filters on session and also requires a
        // non-empty _is_scan.
        if(table_name.equals("CHASSIS")){
            Log.d(TAG,"cas spécial CHASSIS");
            req = "SELECT * FROM "+table_name+" WHERE _id_session = "+sql_literal(id_current_session)+" AND _is_scan !=\"\" ORDER BY updated_on DESC";

        }
        // SESSION overrides any session filter and lists all sessions, newest update first.
        if(table_name.equals("SESSION")){
            Log.d(TAG,"cas spécial SESSION");
            req = "SELECT * FROM "+table_name+" ORDER BY updated_on DESC";
        }

        Log.d(TAG,"RequestRaw : "+req);
        JSONObject data_table = new JSONObject();
        if(!table_name.equals("")) {
            data_table = mymodel_sqlite.get_tbl_sqlite_raw(mAct, req);
        }

        return data_table;
    }





    //popup of choice on click back bar
    public static void BackDirectivePopup(final Activity mAct){

        // Item titles come from the "title_<lang>" key of each entry, using the user's language
        // code, so an entry lacking that key shows an empty label.
        String txt_pref_lg = mymodel_locale.get_lg_user(mAct);
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);


        String template_to_search_toolbar_id = "uZCVdS58";
        // Entries are the children of one fixed toolbar id, ordered by pos, so the dialog index i
        // maps to List_entries index i in onClick.
        String Sql = "SELECT * from TOOLBAR_CHILDREN WHERE _id_toolbar = \""+template_to_search_toolbar_id+"\" ORDER BY pos asc";

        JSONArray List_entries = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct,  Sql);

        // The array has one slot per returned entry; a title that fails to read leaves its slot
        // null.
        String[] items_array = new String[mymodel_json.LengthJSonArray(List_entries)];

        for(int i=0;i<items_array.length  ;i++) {
            JSONObject obj_item_val_json = mymodel_json.ObjIsInArrayIndex(List_entries,i);
            String key_name = "";
            try {
                key_name = mymodel_json.StrIsInObj(obj_item_val_json, "title_"+txt_pref_lg);
                items_array[i]=key_name;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        builder.setTitle("Navigation");
        // List_entries is read inside the listener, which works because the local is never
        // reassigned after it is set.
        builder.setItems(items_array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                JSONObject obj_selected_data_json = mymodel_json.ObjIsInArrayIndex(List_entries,item);

                Log.d(TAG,"click ok : "+item +" "+obj_selected_data_json);
                //supprimer les prefs relative au fonctionnement précédent

                String remove_pref_string = "";
                // Drops the CHASSIS selection, the CHASSIS temporary object and the photo counter,
                // passed as one comma-joined string of three keys.
                remove_pref_string+="id_selected_"+"CHASSIS"+",";
                remove_pref_string+="ObjectTmp"+"CHASSIS"+",";
                remove_pref_string+="pref_nb_photo";
                mymodel_pref.remove_array_pref(mAct,remove_pref_string);

                String notif_to_send = mymodel_pref.get_my_value_string_preference(mAct, "current_broadcast_name");
                Log.d("RecordMe","prépare broadcast_name : "+notif_to_send);
                // When no broadcast name was saved in preferences, "generic_act" is used as the
                // target.
                if(notif_to_send.equals("")){
                    notif_to_send = "generic_act";
                }
                mymodel_json.PutStrInObj(obj_selected_data_json,"broadcast_name",notif_to_send);//variable à partir de current broadcast récupéré lors de la sauvegarde de pref
                // The chosen toolbar entry itself, now tagged with broadcast_name, is the payload
                // of the broadcast.
                mymodel_broadcast.send_broadcast_obj(mAct,obj_selected_data_json);

            }
        });
        AlertDialog alert = builder.create();

        alert.show();

    }


    /**
     * Returns true when the fields listed in selectfieldform pass validation. The first empty
     * required field stops everything with false; later checks keep going and only combine into
     * the result. The ResultFile parameter hides the static field of the same name and is the one
     * passed on to detect_doublon.
     */
    public static Boolean check_value(Activity mAct,JSONObject btn_obj,String name_tpl,JSONArray selectfieldform,JSONObject ResultFile){

        Log.d(TAG,"START check_value");
        Log.d(TAG,"ResultFileR "+ResultFile);
        String lg = mymodel_locale.get_lg_user(mAct);

        //récup param btn pour check si force_save
        String btn_force_save = mymodel_json.StrIsInObj(btn_obj,"force_save");
        String remove_max_value_check = mymodel_json.StrIsInObj(btn_obj,"remove_max_value_check");
        Log.v(TAG,"btn_force_save => "+btn_force_save);
        // A button whose "force_save" is "true" skips all checks and returns true.
        if (btn_force_save.equals("true")) {//btn_force_save est TRUE donc retour true forcé
            Log.e(TAG,"vérification ignorée");
            return true;
        }else{
            Boolean flag_valid_all = true;//tenir état d'avancement de validation
            String template_to_search_form = name_tpl;//nom du tpl formulaire recherché pour avoir ses détails champs etc
            JSONArray formtpl = mymodel_sqlite.LoadForm(template_to_search_form, mAct);
            //ne récupérer que les champs présents fitrés
            JSONArray formtpl_filter = new JSONArray();
            // Keeps only template fields whose attr.id appears in selectfieldform, so hidden
            // fields are never validated.
            int tpl_len_t = mymodel_json.LengthJSonArray(formtpl);
            for (int j = 0; j < tpl_len_t; j++) {
                JSONObject formtpl_data = mymodel_json.ObjIsInArrayIndex(formtpl, j);
                JSONObject form_data = mymodel_json.ObjIsInObj(formtpl_data, "attr");
                String field_id = mymodel_json.StrIsInObj(form_data, "id");
                if (mymodel_json.IsInJsonArray(selectfieldform, field_id)) {
                    mymodel_json.PutObjInArray(formtpl_filter, formtpl_data);
                }
            }//filtre sur champs présents

            Log.d(TAG, "SelectFieldForm : " + selectfieldform + " ResultFile : " + GenericFormFct.ResultFile);

            int len_t = mymodel_json.LengthJSonArray(formtpl_filter);
            //on commence par check champs obligatoire et dispo
            for (int j = 0; j < len_t; j++) {
                // First pass: required fields only, checked for emptiness.
                JSONObject obj = mymodel_json.ObjIsInArrayIndex(formtpl_filter, j);
                JSONObject data = mymodel_json.ObjIsInObj(obj, "data");
                String name_field = mymodel_json.StrIsInObj(data, "name");
                String display_field = mymodel_json.StrIsInObj(data, "title_" + lg);
                String required_field = mymodel_json.StrIsInObj(data, "require");
                String maxvalue_field = mymodel_json.StrIsInObj(data, "maxvalue");
                String requiredlength_field = mymodel_json.StrIsInObj(data, "requiredlength");
                String check_value_unique_field = mymodel_json.StrIsInObj(data, "check_value_unique");
                int length_character = mymodel_json.StrToInt(requiredlength_field);

                if (required_field.equals("true")) {

                    String value_field = mymodel_form.get_value_dynamic_simple(mAct, name_field);
                    Log.d(TAG, "champ obligatoire name_field : " + name_field + ", valeur : " + value_field);
                    if (value_field.equals("")) {
                        flag_valid_all = false;
                        //afficher message d'avertissement
                        JSONObject obj_item_val_json = mymodel_sqlite.get_tbl_sqlite(mAct, "TOOLBAR", "id","0WKXkraY","","");

                        Log.d(TAG,"data_toolbar msg warning : "+obj_item_val_json);

                        // The warning text is read from a fixed TOOLBAR row under "text_<lang>",
                        // and {{label_field}} is replaced with the field title. An empty result
                        // falls back to a built-in French message.
                        String key_name_warning = "text_" + lg;
                        Log.d(TAG,"key_name msg warning : "+key_name_warning);

                        String msg_warning = mymodel_json.StrIsInObj(obj_item_val_json, "text_" + lg);
                        msg_warning = mymodel_string.string_replace(msg_warning,"{{label_field}}",display_field);
                        if(msg_warning.equals("")){
                            Log.d(TAG,"key_name msg warning : "+key_name_warning);
                            msg_warning ="Champ "+display_field+" obligatoire";
                        }

                        Log.e(TAG, msg_warning);

                        mymodel_form.change_color_dynamic_simple(mAct, name_field, "KO");



                        Log.e(TAG,"déclenche toast msg_warning --> "+msg_warning);
                        Toasty.error(mAct, msg_warning, Toast.LENGTH_SHORT, true).show();

                        // Returns on the first empty required field, so later fields are neither
                        // checked nor recolored in this call.
                        return false;
                    } else {
                        flag_valid_all = true;
                    }

                    // Always true at this point, since the empty case has already returned.
                    if (flag_valid_all) {
                        mymodel_form.change_color_dynamic_simple(mAct, name_field, "OK");
                    }

                }
            }



            // Second pass, again only over required fields: uniqueness, exact length and regex.
            // When it starts, flag_valid_all is true.
            for (int j = 0; j < len_t; j++) {
                JSONObject obj = mymodel_json.ObjIsInArrayIndex(formtpl_filter, j);
                JSONObject data = mymodel_json.ObjIsInObj(obj, "data");
                String name_field = mymodel_json.StrIsInObj(data, "name");
                String check_regex_field = mymodel_json.StrIsInObj(data, "check_regex");
                Log.d(TAG, "name_field : " + name_field + " , check_regex_field : " + check_regex_field);

                String required_field = mymodel_json.StrIsInObj(data, "require");
                String maxvalue_field = mymodel_json.StrIsInObj(data, "maxvalue");
                String requiredlength_field = mymodel_json.StrIsInObj(data, "requiredlength");
                String check_value_unique_field = mymodel_json.StrIsInObj(data, "check_value_unique");
                int length_character = mymodel_json.StrToInt(requiredlength_field);

                if (required_field.equals("true")) {

                    JSONObject field_ref = obj;//JSONObject du champ correspondant au champ recherché


                    String value_field = mymodel_form.get_value_dynamic_simple(mAct, name_field);
                    Log.d(TAG, "champ obligatoire name_field : " + name_field + ", valeur : " + value_field);

                    Log.v(TAG, "maxvalue_field : " + maxvalue_field);
                    Log.v(TAG, "check_value_unique_field : " + check_value_unique_field);

                    // A missing check_value_unique counts as "false", so the field gets the length
                    // and regex checks.
                    if(check_value_unique_field.equals(""))
                        check_value_unique_field = "false";

                    if (check_value_unique_field.equals("true")) {
                        Log.v(TAG, "check_value_unique_field est true");

                        // Uniqueness is checked only for the field named "nochassis"; other fields
                        // marked unique skip the length and regex checks entirely. The && keeps
                        // any earlier failure.
                        if(name_field.equals("nochassis")){
                            flag_valid_all = detect_doublon(mAct,value_field,ResultFile,field_ref,btn_obj) && flag_valid_all;
                        }


                    } else {
                        Log.v(TAG, "check_value_unique_field est false");


                        //tester la longueur
                        if(!maxvalue_field.equals("")) {
                            Log.v(TAG, "tester si le nbr de caractère requis est renseigné => " + maxvalue_field);
                            int length_value = value_field.length();
                            Log.v(TAG, "length_character : " + length_value);
                            // The length check runs only when maxvalue is non-empty and
                            // requiredlength parses above zero, and it needs an exact match:
                            // requiredlength "17" rejects a 16-character value.
                            if (length_character > 0) {
                                if (length_character == length_value) {
                                    Log.v(TAG, "Nombre de caractères requis OK " + length_character + " et " + length_value);

                                } else {
                                    Log.v(TAG, "Nombre de caractères requis KO " + length_character + " et " + length_value);
                                    flag_valid_all = false;
                                    mymodel_form.change_color_dynamic_simple(mAct, name_field, "KO");
                                    mymodel_hardware.vibrateMe(mAct);
                                    // A wrong length turns the field red, vibrates and shows a
                                    // warning popup, but the loop continues with the other fields.
                                    gui_popup_yesno.gui_popup_yesno(mAct, btn_obj, "yx1xHdIr", null);//popup avertissements
                                }
                            }
                        }else{
                            Log.v(TAG, "maxvalue_field est vide");
                        }

                        //tester le regex s'il est renseigné
                        if(!check_regex_field.equals("")){
                            Log.v(TAG,"check_regex_field est pas vide pour "+name_field+" --> "+check_regex_field);

                            Pattern pattern;
                            Matcher matcher;

                            // matches() needs the whole value to match: the pattern [0-9]{3}
                            // accepts "123" but rejects "1234".
                            pattern = Pattern.compile(check_regex_field);
                            matcher = pattern.matcher(value_field);

                            if(matcher.matches()) {
                                Log.v(TAG,"check_regex_field VALIDE "+name_field+" avec "+value_field);
                            }else{

                                Log.e(TAG,"check_regex_field INVALIDE "+name_field+" -> "+value_field);
                                // The error toast always uses the French warning key, whatever the
                                // user's language.
                                String msg_regex = mymodel_json.StrIsInObj(data,"check_warning_fr");
                                mymodel_toast.make_toasty(mAct,msg_regex,"error");

                                flag_valid_all = false;
                            }
                        }else{
                            Log.v(TAG,"check_regex_field est vide "+name_field);
                        }



                    }

                    // Once any field has failed, later valid fields are no longer recolored to OK.
                    if (flag_valid_all) {//si ok alors on change la couleur du champ
                        mymodel_form.change_color_dynamic_simple(mAct, name_field, "OK");
                    }


                }
            }
            // Returns false if any second-pass check failed.
            return flag_valid_all;
        }
    }

    /**
     * Returns true only when no other non-deleted CHASSIS row in the current session matches value
     * for this field and, unless the button sets remove_max_value_check to "true", the length
     * check passes.
     */
    public static Boolean detect_doublon(Activity mAct,String value,JSONObject ResultFile,JSONObject field_ref,JSONObject btn_obj){
        Boolean flag = false;

        //récup remove_max_value_check
        String remove_max_value_check = mymodel_json.StrIsInObj(btn_obj,"remove_max_value_check");

        //récupérer infos du champ
        JSONObject data = mymodel_json.ObjIsInObj(field_ref,"data");
        String maxvalue_field = mymodel_json.StrIsInObj(data, "maxvalue");
        String requiredlength_field = mymodel_json.StrIsInObj(data, "requiredlength");
        int length_character = mymodel_json.StrToInt(requiredlength_field);
        String name_field = mymodel_json.StrIsInObj(data, "name");



        //récup données de requete, valeurs passées en littéraux SQL
        String req_test = "SELECT * from CHASSIS WHERE "+name_field+" LIKE "+sql_literal(value)+" AND deleted_on = \"\" AND _id_session = "+sql_literal(mymodel_pref.get_my_value_string_preference(mAct,"id_selected_SESSION"))+" ";
        Log.v(TAG,"req_test : "+req_test);

        // value and the session id are quoted by sql_literal, but SQL LIKE still treats % and _ in
        // value as wildcards and, in SQLite, compares ASCII letters without regard to case.
        JSONObject TestExist = mymodel_sqlite.get_tbl_sqlite_raw(mAct,req_test);
        Log.v(TAG,"TestExist : "+TestExist);

        String id_exist = "";

        // A null result means no matching row, so the value counts as unique.
        if(TestExist!=null){
            id_exist = mymodel_json.StrIsInObj(TestExist,"id");

            String id_current = mymodel_json.StrIsInObj(ResultFile,"id");
            // A match on the record being edited (same "id" as ResultFile) is not a duplicate, so
            // re-saving an existing item passes.
            if(!id_current.equals(id_exist)){
                Log.v(TAG,"je suis PAS déjà sur cet objet donc  d'avertissement IdExist : "+id_exist+" VS IdCurrent : "+id_current);
            }else{
                Log.v(TAG,"je suis déjà sur cet objet donc pas d'avertissement");
                id_exist = "";
            }

        }

        if(!id_exist.equals("")){
            Log.v(TAG,"Un élément ("+id_exist+") existe déjà avec clé / valeur : "+name_field+" / "+value);

            // For a real duplicate the warning popup receives the matching row so it can show its
            // details; flag stays false.
            try{
                //ici on récupère l'obj via la requete sql pour afficher un détail à l'utilisateur
                gui_popup_yesno.gui_popup_yesno(mAct,btn_obj,"Z9AM0EpX",TestExist);
            }catch (Exception e){
                e.printStackTrace();
            }


        }else{
            Log.v(TAG,"Un élément existe PAS déjà avec clé / valeur : "+name_field+" / "+value);
            flag = true;

            // "remove_max_value_check" set to "true" on the button skips the length check, so
            // uniqueness alone decides.
            if(remove_max_value_check.equals("true")){
                Log.v(TAG,"Suppression de vérif. max min");

            }else {

                //tester la longueur
                if (!maxvalue_field.equals("")) {
                    Log.v(TAG, "tester si le nbr de caractère requis est renseigné => " + maxvalue_field);
                    int length_value = value.length();
                    Log.v(TAG, "length_character : " + length_value);

                    // Unlike check_value there is no length_character > 0 guard, so whenever
                    // maxvalue is non-empty the value's length must equal whatever requiredlength
                    // parses to.
                    if (length_character == length_value) {
                        Log.v(TAG, "Nombre de caractères requis OK " + length_character + " et " + length_value);

                    } else {
                        Log.v(TAG, "Nombre de caractères requis KO " + length_character + " et " + length_value);
                        flag = false;
                        mymodel_form.change_color_dynamic_simple(mAct, name_field, "KO");
                        mymodel_hardware.vibrateMe(mAct);
                        gui_popup_yesno.gui_popup_yesno(mAct, btn_obj, "yx1xHdIr", null);//popup avertissements
                    }

                } else {
                    Log.v(TAG, "maxvalue_field est vide");
                }
            }
        }
        return  flag;
    }

    /**
     * Wraps the text in single quotes and doubles any quote inside, so O'Neil becomes 'O''Neil'. A
     * null becomes the literal 'null' through String.valueOf.
     */
    private static String sql_literal(String s) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(s));
    }

   
}
