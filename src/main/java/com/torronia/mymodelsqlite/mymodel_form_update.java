/*
 * Reads the current values of a generated form's views back into a JSON record and saves it.
 * UpdateView finds the linearlayoutParent container and loads the form description by table name,
 * adding nomenclature fields for EQUIPEMENT. It then picks a reader for each field by its type:
 * get_tv searches child views by tag, while the other readers look views up with the field's pos
 * as view id. Fields with sql "true" become record keys and the others go into a jsonExt array.
 * The record is saved as a string preference, and the static confirm_record gates
 * get_auto_increment's counter save.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_autoname;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.torronia.mymodelsqlite.mymodel_date.convert_datetime_to_english;
import static com.torronia.mymodelsqlite.mymodel_date.convert_to_english;
import static com.torronia.mymodelsqlite.mymodel_date.gen_date;
import static com.torronia.mymodelsqlite.mymodel_json.ArrayIsInObj;
import static com.torronia.mymodelsqlite.mymodel_json.IntIsInObj;
import static com.torronia.mymodelsqlite.mymodel_json.LengthJSonArray;
import static com.torronia.mymodelsqlite.mymodel_json.PutArrayInArray;
import static com.torronia.mymodelsqlite.mymodel_json.PutObjInArray;
import static com.torronia.mymodelsqlite.mymodel_json.PutStrInObj;
import static com.torronia.mymodelsqlite.mymodel_json.StrIsInObj;
import static com.torronia.mymodelsqlite.mymodel_locale.get_lg_user;
import static com.torronia.mymodelsqlite.mymodel_pref.get_my_value_string_preference;
import static com.torronia.mymodelsqlite.mymodel_pref.put_my_value_string_preference;
import static com.torronia.mymodelsqlite.mymodel_string.JSONStrToInt;
import static com.torronia.mymodelsqlite.mymodel_string.StrReplace;
import static com.torronia.mymodelsqlite.mymodel_string.containsIgnoreCase;

public class mymodel_form_update {

    /**
     * Copy of UpdateView's mode_edit argument; in this class it is only used to choose a log
     * message.
     */
    private static Boolean mode_edit_value = false;
    /**
     * Set from UpdateView's confirm argument before any field is read; get_auto_increment saves
     * value_increment only while it is true, so that helper sees whatever the last UpdateView call
     * left.
     */
    private static Boolean confirm_record = false;
    /**
     * User language code from get_lg_user, refreshed on each UpdateView call and appended to the
     * names of fields marked traduit.
     */
    private static String lg_user;

    final static String TAG="mm_update";


    /**
     * Cette fonction permet de "parser" toues les identifiants et de mettre à jour une sorte d'object JSON temporaire contenant toutes les données
     * @param table nom du formulaire
     * @param mAct activity
     * @param ResultFile  une sorte d'object JSON temporaire contenant toutes les données
     * @param mLinearLayout vue contenant le linearlayoutParent
     * @param mode_edit mode édition
     * @param confirm mode enregistrement vers sqlite
     * @return jsonobject resultfile
     */
    public static JSONObject UpdateView(String table, Activity mAct, JSONObject ResultFile, View mLinearLayout, Boolean mode_edit, Boolean confirm){

        // Returns the updated record, or null when no linearlayoutParent view can be found; a null
        // ResultFile is replaced by an empty object before fields are read.
        Log.i(TAG,"UpdateView START");
        Log.i(TAG, "ResultFile avant update " + ResultFile);
        JSONArray ArrayForm = null;
        JSONArray ArrayJson = new JSONArray();
        JSONObject FormObj = null;

        String type_field="";
        String name_field="";
        String default_value_field="";
        String value_field="";

        //valeur du champ "sql" : "true" si colonne sqlite, sinon la valeur part dans jsonExt
        String field_other="false";

        lg_user = get_lg_user(mAct);
        Log.v(TAG,"lg_user : "+lg_user);

        LinearLayout mLinearLayoutParent = null;
        // When a view is given, only that view is searched for the container; otherwise the
        // activity's layout is searched.
        if(mLinearLayout!=null) {
            try {
                mLinearLayoutParent = (LinearLayout) mLinearLayout.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                mLinearLayoutParent = (LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
                Log.e(TAG, "ok trouve x1 linearlayoutParent dans mAct");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(mLinearLayoutParent==null){
                try {
                    mLinearLayoutParent = (LinearLayout) mLinearLayout.findViewById(R.id.linearlayoutParent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (mLinearLayoutParent == null) {
            Log.e(TAG, "x1 impossible de retrouver root parent ! arrêt");
            return null;
        }

        int countView = mLinearLayoutParent.getChildCount();

        View CurrentView;
        //recherche toutes les vues "frère" dans un même parent
        for(int i = 0; i < countView; i++) {
            CurrentView = mLinearLayoutParent.getChildAt(i);
            int idView = CurrentView.getId();
            Object tag = CurrentView.getTag();
        }

        // Stored in static fields before the field loop because get_auto_increment reads
        // confirm_record instead of taking it as an argument.
        mode_edit_value=mode_edit;
        confirm_record=confirm;

        if(ResultFile==null){
            Log.e(TAG, "ResultFile NULL donc réinitialise en objet JSON");
            ResultFile = new JSONObject();
        }

        if(mode_edit_value){
            Log.v(TAG,"je suis en mode edit");
        }else{
            Log.v(TAG,"je suis PAS en mode edit");
        }

        if(confirm_record){
            Log.v(TAG,"je suis en mode enregistrement vers sqlite");
        }else{
            Log.v(TAG,"je suis PAS en mode enregistrement vers sqlite");
        }

        // Each entry of the loaded array holds a data object whose name, type, sql, defaultvalue,
        // traduit and pos keys drive the loop below.
        ArrayForm = mymodel_sqlite.LoadForm(table, mAct);

        //defini version en dur simple à partir du form
        if(table.equals("EQUIPEMENT")) {
            // Only the EQUIPEMENT form gets nomenclature fields; SelectFieldForm is passed as null
            // and only the DATAform array of the result is used.
            JSONObject mResultFileExtend = mymodel_form_extend.mymodel_form_extend(mAct, ArrayForm,null);
            Log.v(TAG, "ExtendReturn : " + mResultFileExtend);
            ArrayForm = ArrayIsInObj(mResultFileExtend, "DATAform");
        }
        Log.v(TAG, "DATAform ExtendReturn : " + ArrayForm);

        if (ArrayForm != null) {
            // Each field has its own try. An exception on one field skips only that field, and
            // the loop goes on with the next ones.
            for (int i = 0; i < ArrayForm.length(); i++) {
                try {
                    FormObj = (JSONObject) ArrayForm.getJSONObject(i).get("data");

                    name_field=StrIsInObj(FormObj, "name");
                    type_field=StrIsInObj(FormObj, "type");
                    field_other=StrIsInObj(FormObj, "sql");
                    default_value_field=StrIsInObj(FormObj, "defaultvalue");

                    // Translated fields use a language-suffixed key: name title with lg_user fr
                    // becomes title_fr for reading and writing ResultFile, while get_tv and
                    // get_tvauto still find views with the unsuffixed name from FormObj.
                    if(StrIsInObj(FormObj, "traduit").equals("true")){
                        name_field=name_field+"_"+lg_user;
                    }

                    // pos doubles as the view id for the fields that are looked up with
                    // findViewById.
                    int pos_field = JSONStrToInt(FormObj, "pos");
                    Log.v(TAG,"UPDATE position : "+pos_field+" name_field : "+name_field
                        +" ,  type_field :  "+type_field
                        +"  , => value_sqlite => "
                        +" default_value_field "+default_value_field
                    );

                    // "8" and any unlisted type are read as text by tag. A null type throws inside
                    // the try and skips that field.
                    switch(type_field){
                        case "num_save":
                            //if le champs id (unique)  qui fait +1 par rapport à dernier id enregistré dans tablette
                            value_field = get_auto_increment(mLinearLayoutParent,FormObj,ResultFile,mAct);
                            break;
                        case "minus_plus":
                            // comme num_save, le champ de gui_button_plus_minus se retrouve par son id (pos)
                            EditText plus_minus_field = (EditText) mLinearLayoutParent.findViewById(pos_field);
                            // A missing view gives an empty string, which the sql fallback below
                            // may replace with the stored value.
                            value_field = plus_minus_field == null ? "" : plus_minus_field.getText().toString();
                            break;
                        case "datetime-local":
                            Log.i(TAG,"datetime-local update value x1111");
                            value_field = get_tv(FormObj, mAct, mLinearLayoutParent);
                            Log.i(TAG,"value_field avant conversion x1111 "+value_field);

                            // An empty picker keeps the record's earlier value whenever the key
                            // exists, whatever the sql flag, so clearing the view does not clear
                            // the stored date.
                            if(!value_field.equals("")){
                                value_field = convert_datetime_to_english(value_field);
                                Log.i(TAG,"value_field apres conversion x1111 "+value_field);
                            }else{
                                Log.i(TAG,"value_field date est vide x1111");
                                if (ResultFile.has(name_field)) {
                                    value_field = StrIsInObj(ResultFile, name_field);
                                    Log.i(TAG, "reprend valeur de result => " + value_field);
                                }
                            }
                            break;
                        case "checkbox01":
                            value_field = get_checkbox(FormObj, "", mAct, mLinearLayoutParent);
                            break;
                        case "5":
                            value_field = get_checkbox(FormObj, "", mAct, mLinearLayoutParent);
                            break;
                        case "12":
                            // Type 12 reads its text by tag like the default case, then passes it
                            // through convert_to_english.
                            value_field = convert_to_english(get_tv(FormObj, mAct, mLinearLayoutParent));
                            break;
                        case "scan_field":
                            value_field = get_tvauto(FormObj, mAct, mLinearLayoutParent, mLinearLayoutParent);
                            break;
                        case "createautoname":
                            // createautoname builds its value from defaultvalue, the whole form
                            // and the record, and reads no view.
                            value_field = gui_autoname.AutoNameGen(mAct, pos_field, default_value_field, ArrayForm, ResultFile);
                            break;
                        case "8":
                        default:
                            value_field = get_tv(FormObj, mAct, mLinearLayoutParent);
                            break;
                    }

                    //champ vide : reprend la valeur déjà présente pour une colonne sqlite
                    if (value_field.equals("") && field_other.equals("true")) {
                        value_field = StrIsInObj(ResultFile, name_field);
                    }

                    // These overrides run after the empty-value fallback, so they take precedence:
                    // android is always "1" and updated_on is always a fresh gen_date() value,
                    // whatever the view holds.
                    if (name_field.equals("android")) {
                        value_field = "1";
                    }

                    if(name_field.equals("updated_on")){
                        value_field = gen_date();
                    }

                    // Any defaultvalue containing a pipe makes AutoNameGen's result the final
                    // value, overriding every earlier step including the type switch.
                    if(containsIgnoreCase(default_value_field,"|")){
                        String reference_auto = gui_autoname.AutoNameGen(mAct,pos_field,default_value_field,ArrayForm,ResultFile);
                        value_field=reference_auto;
                    }

                    // sql "true" writes a record key; any other sql value adds a one-key object
                    // such as {"color":"red"} to ArrayJson.
                    if(field_other.equals("true")) {
                        ResultFile=PutStrInObj(ResultFile,name_field,value_field);
                    }else{
                        Log.d(TAG, "sql_field est pas à true");
                        ArrayJson=PutObjInArray(ArrayJson, PutStrInObj(new JSONObject(), name_field, value_field));
                    }

                }catch(Exception error){
                    // i is the index in ArrayForm, not the field's pos.
                    Log.e(TAG, "champ ignoré en position " + i);
                    error.printStackTrace();
                }
            }
        }

        Log.d(TAG, "RETOUR ArrayJson : "+ArrayJson);
        int length = LengthJSonArray(ArrayJson);

        // jsonExt is written only when at least one non-sql field was read, so a form without such
        // fields leaves any earlier jsonExt on the record as it was.
        if(length>0) {

            Log.d(TAG, "Ajoute jsonExt : " + ArrayJson);

            ResultFile = PutArrayInArray(ResultFile, "jsonExt", ArrayJson);
            Log.d(TAG, "ResultFile avec jsonExt ? => " + ResultFile);
        }

        Log.i(TAG, "SAUVEGARDE NOUVELLE VERSION DE OBJECT TMP");
        // Example: table EQUIPEMENT is saved under ObjectTmpEQUIPEMENT, and each call overwrites
        // that preference with the full record.
        String pref = "ObjectTmp" + table;
        Log.i(TAG, "dans pref :" + pref);
        put_my_value_string_preference(mAct, pref, ResultFile.toString());

        return ResultFile;
    }

    /**
     * lit la valeur du champ num_save et la mémorise dans value_increment lors d'un enregistrement
     * @param mLinearLayoutParent vue parent
     * @param FormObj description du champ
     * @param ResultFile données du formulaire
     * @param mAct activity
     * @return valeur du champ
     * @throws JSONException
     */
    private static String get_auto_increment(View mLinearLayoutParent,JSONObject FormObj,JSONObject ResultFile,Activity mAct) throws JSONException{

        // Reads the num_save EditText whose view id is the field's pos, from the parent view or
        // else from the activity, and returns its text, or an empty string when the view is
        // missing.
        int splash_lock_field1_id = JSONStrToInt(FormObj, "pos");
        String name_field = StrIsInObj(FormObj, "name");

        String id_login = StrIsInObj(ResultFile, "id");

        // The record's _is_scan is only logged here; the check that gates saving reads the stored
        // CHASSIS row instead.
        String is_scan = StrIsInObj(ResultFile, "_is_scan");
        Log.d(TAG, "_is_scan get_auto_increment : "+is_scan);

        EditText TextFieldView = null;
        if(mLinearLayoutParent!=null){
            TextFieldView = (EditText) mLinearLayoutParent.findViewById(splash_lock_field1_id);
        }else{
            TextFieldView = (EditText) mAct.findViewById( splash_lock_field1_id );
        }

        String value="";
        if(TextFieldView!=null) {
            value = TextFieldView.getText().toString();

            String mode_stockage = get_my_value_string_preference(mAct,"mode_stockage");

            // Nothing is saved unless UpdateView was called with confirm true.
            if (confirm_record) {
                // In json storage mode the counter is always saved; otherwise the CHASSIS row with
                // this record's id is fetched, and the counter is saved only when that row's
                // _is_scan is empty, so rows with a non-empty _is_scan leave value_increment
                // unchanged.
                if (mode_stockage.equals("json")) {
                    put_my_value_string_preference(mAct, "value_increment", value);

                } else {
                    JSONObject verif_file = mymodel_sqlite.get_tbl_sqlite(mAct, "CHASSIS", "id", id_login, "", "");
                    String verif_scan = StrIsInObj(verif_file, "_is_scan");
                    if (verif_scan.equals("")) {
                        put_my_value_string_preference(mAct, "value_increment", value);
                    }
                }
            }
        }

        return value;
    }

    /**
     * get tv data
     * @param FormObj description du champ
     * @param mAct activity
     * @param mLinearLayoutParent vue parent
     * @return valeur trouvée ou chaîne vide
     */
    private static String get_tv(JSONObject FormObj,Activity mAct,LinearLayout mLinearLayoutParent)throws JSONException{
        // Scans only the direct children of the parent, in order, and returns the text of the
        // first match. A match is a TextView in a FrameLayout tagged with the field name, or one
        // in a RelativeLayout tagged name plus "_type_id". It can also be a RichEditor whose tag
        // without "_fr" equals the name, giving its HTML, or a child TextView tagged with the
        // name. Deeper nesting is not searched, and no match gives an empty string.
        Log.v(TAG, "FONCTION get_tv DATA START ------------");

        String name_field = StrIsInObj(FormObj, "name");
        int splash_lock_field1_id = JSONStrToInt(FormObj, "pos");

        String field_other=StrIsInObj(FormObj, "field_other");

        int countChildren = mLinearLayoutParent.getChildCount();

        for(int i = 0; i < countChildren; i++) {

            View nextChild = mLinearLayoutParent.getChildAt(i);
            boolean is_rich_editor = nextChild instanceof RichEditor;

            if(nextChild instanceof FrameLayout){
                FrameLayout myCurrentViewParent=(FrameLayout) nextChild;

                Object tag_search = myCurrentViewParent.getTag();

                int lcountChildren_fl = myCurrentViewParent.getChildCount();

                for(int g = 0; g < lcountChildren_fl; g++) {
                    View nextChildL_f_fl = myCurrentViewParent.getChildAt(g);
                    if (nextChildL_f_fl instanceof TextView) {
                        TextView nextChildL_fl_p=(TextView) nextChildL_f_fl;
                        // equals is called on the String name with the tag as argument, so a null
                        // or non-String tag simply fails to match.
                        if (name_field.equals(nextChildL_fl_p.getTag())) {
                            String value=nextChildL_fl_p.getText().toString();
                            Log.v(TAG, "trouve valeur datepicker : "+value);
                            return value;
                        }
                    }
                }
            }

            if (nextChild instanceof RelativeLayout) {

                Log.v(TAG, "nextChildL est bien RelativeLayout");
                RelativeLayout nextChildL_p3=(RelativeLayout) nextChild;
                nextChildL_p3.getTag();

                int lcountChildren = nextChildL_p3.getChildCount();

                for(int I = 0; I < lcountChildren; I++) {
                    View nextChildL_f = nextChildL_p3.getChildAt(I);

                    if (nextChildL_f instanceof TextView) {
                        TextView nextChildL_p2=(TextView) nextChildL_f;
                        Object tag_search = nextChildL_p2.getTag();

                        // Example: field name brand matches a TextView tagged brand_type_id inside
                        // a RelativeLayout.
                        if ((name_field+"_type_id").equals(tag_search)) {
                            String value=nextChildL_p2.getText().toString();
                            Log.e(TAG, "trouve valeur ABC1 : "+value);
                            return value;
                        }
                    }
                }
            }

            if (is_rich_editor) {
                Log.v(TAG, "nextChildL est bien RichEditor x1");
                RichEditor nextChildL_r = (RichEditor) nextChild;

                String label_tmp =""+nextChildL_r.getTag();
                Log.v(TAG, "LabelForL ABC1 : "+label_tmp+" compare "+name_field);

                // A tag of description_fr matches field name description; the returned value is
                // the editor's HTML markup, not plain text.
                if (name_field.equals(StrReplace(label_tmp, "_fr", ""))){
                    String value=nextChildL_r.getHtml();
                    Log.e(TAG, "trouve valeur ABC1 textview : "+value);
                    return value;
                }
            }

            // EditText and AutoCompleteTextView are TextView subclasses, so plain input fields
            // tagged with the name are read here.
            if (nextChild instanceof TextView) {
                TextView nextChildL_p2=(TextView) nextChild;

                if (name_field.equals(nextChild.getTag()) ) {
                    String value=nextChildL_p2.getText().toString();
                    Log.v(TAG, "trouve valeur ABC2 : "+value);
                    return value;
                }
            }
        }

        Log.v(TAG, "FONCTION get_tv DATA END ------------");
        return "";
    }

    /**
     * lit la valeur d'un AutoCompleteTextView
     * @param FormObj description du champ
     * @param mAct activity
     * @param mLinearLayoutParent vue parent
     * @param mLinearLayout vue où chercher en priorité
     * @return valeur trouvée ou chaîne vide
     */
    private static String get_tvauto(JSONObject FormObj,Activity mAct,LinearLayout mLinearLayoutParent,View mLinearLayout)throws JSONException{

        // UpdateView passes the parent as both view arguments, so the first branch runs there; the
        // activity fallback is reached only when mLinearLayout is null and the parent has no view
        // with that id.
        Log.v(TAG, "FONCTION get_tvauto DATA START");

        int splash_lock_field1_id = JSONStrToInt(FormObj, "pos");
        String name_field = StrIsInObj(FormObj, "name");

        EditText myTV_ = null;
        if(mLinearLayout!=null){
            // The cast throws ClassCastException if the view with that id is not an
            // AutoCompleteTextView; inside UpdateView that skips the field.
            myTV_ = (AutoCompleteTextView) mLinearLayout.findViewById(splash_lock_field1_id);
        }else{
            myTV_ = (AutoCompleteTextView) mLinearLayoutParent.findViewById(splash_lock_field1_id);
            if (myTV_==null){
                Log.e(TAG, "attention impossible de récupérer objet tv_1 ! ");
                try {
                    myTV_ = (AutoCompleteTextView) mAct.findViewById( splash_lock_field1_id );
                }catch(Exception e){
                    e.printStackTrace();
                }
                if (myTV_!=null){
                    Log.e(TAG, "2e test : OK récupérer objet tv_1 ! ");
                }else{
                    Log.e(TAG, "2e test : KO récupérer objet tv_1 ! ");
                }
            }
        }

        String get_tvauto_data = "";
        if(myTV_!=null) {
            get_tvauto_data = myTV_.getText().toString();

            // Empty-text defaults: android becomes "1", and updated_on and zone become gen_date();
            // a missing view returns an empty string without these defaults.
            if (get_tvauto_data.equals("")) {
                if (name_field.equals("android")) {
                    get_tvauto_data = "1";
                    Log.i(TAG, "Valeur auto. id_login pour " + name_field + " => " + get_tvauto_data);
                }
                if (name_field.equals("updated_on")) {
                    get_tvauto_data = gen_date();
                    Log.i(TAG, "Valeur auto. id_login pour " + name_field + " => " + get_tvauto_data);
                }
            }

            if (get_tvauto_data.equals("")) {
                Log.v(TAG, "value_field VIDE pour " + name_field);
                if (name_field.equals("zone")) {
                    get_tvauto_data = gen_date();
                    Log.i(TAG, "Valeur auto. id_login pour " + name_field + " => " + get_tvauto_data);
                }
            }else{
                Log.i(TAG, "value_field trouvé pour "+name_field+" : "+get_tvauto_data);
            }

        }else{
            Log.e(TAG, "CHAMP TEXT NON trouvé pour "+name_field+" : ");
        }

        return get_tvauto_data;
    }

    /**
     * lit une date jj-mm-aaaa et la retourne en aaaa-mm-jj
     * @param FormObj description du champ
     * @param mAct activity
     * @return date inversée ou chaîne vide
     */
    private static String get_tv_date(JSONObject FormObj,Activity mAct)throws JSONException{
        // Reads an EditText with id pos from the activity only and swaps the first and third
        // dash-separated parts, so "aa-bb-cccc" becomes "cccc-bb-aa".
        Log.d(TAG, "FONCTION get_tv_date DATA "+FormObj);
        String name_field="";
        int splash_lock_field1_id=0;

        try{
            // An unparsable pos is logged and leaves the id at 0.
            splash_lock_field1_id = Integer.parseInt(FormObj.getString("pos"));
            if(FormObj.has("name")){
                name_field=FormObj.getString("name");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }catch(JSONException e){
            e.printStackTrace();
        }

        String value_field="";

        EditText myTV_ = (EditText) mAct.findViewById( splash_lock_field1_id );

        if(myTV_!=null) {
            value_field = myTV_.getText().toString();
            Log.d(TAG, "value_field trouvé pour "+name_field+" : "+value_field);
        }else{
            Log.d(TAG, "value_field NON trouvé pour "+name_field+" : ");
        }

        String new_value = "";
        if(!value_field.equals("")) {
            // Text with fewer than two dashes throws ArrayIndexOutOfBoundsException, which is not
            // caught here; any parts after the third are dropped.
            String split[] = value_field.split("-");
            new_value = split[2] + "-" + split[1] + "-" + split[0];
        }

        Log.d(TAG, "new_value "+new_value+"");

        return new_value;
    }

    /**
     * lit l'état d'une case à cocher
     * @param FormObj description du champ
     * @param value_field valeur courante
     * @param mAct activity
     * @param mLinearLayoutParent vue parent
     * @return "1", "0" ou chaîne vide si la case est introuvable
     */
    private static String get_checkbox(JSONObject FormObj, String value_field, Activity mAct, View mLinearLayoutParent) throws JSONException{

        // The value_field argument is overwritten on every path, so the result is "1" for checked,
        // "0" for unchecked and an empty string when no CheckBox has the pos id; that empty case
        // lets UpdateView's sql fallback keep the stored value.
        int pos = IntIsInObj(FormObj, "pos");

        CheckBox checked_case;
        if(mLinearLayoutParent!=null){
            checked_case = (CheckBox) mLinearLayoutParent.findViewById( pos );
        }else{
            checked_case = (CheckBox) mAct.findViewById( pos );
        }

        if(checked_case!=null){
            if (checked_case.isChecked()){
                value_field="1";
            }else{
                value_field="0";
            }
        }else{
            value_field="";
        }

        return value_field;
    }

}
