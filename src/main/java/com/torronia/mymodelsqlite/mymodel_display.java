/*
 * Turns records described by a JSON form into display text, and shows a record's attached image
 * file in a list cell. The three text builders work the same way. Each walks the form items in
 * order and keeps only those whose attr id is in a selected-id list taken from the template. It
 * reads each field's value from the found record, resolves it by field type through SQLite
 * queries, preference counters or related-table titles, and appends one "label : value" entry.
 * form_to_display_simple also adds TextViews and a rating row to a parent layout. img_to_display
 * hands its cell's views to img_to_display_motor, which finds the file row, shows the local file
 * with Glide or asks for a download, and routes image taps to manage_clickimage, which broadcasts
 * a navigation directive. The static lg_user, select_fieldA and SpeedKey are shared by every call
 * and set by the text builders before use.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torronia.R;
import com.torronia.app.AppService;
import com.torronia.app.MainApp;
import com.torronia.gui.Avatar.AvatarList;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_rating;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and is used without an instance. Because its fields are static, two
 * builds running at once would overwrite each other's language and id list.
 */
public class mymodel_display {


    public static String TAG="mm_display";
    /**
     * Caches title column names under "key_title_<table>" (followed by "_<lg_user>" in form_to_text).
     * It lives for the whole process unless a method replaces it.
     */
    private static JSONObject SpeedKey = new JSONObject();
    /**
     * The parsed list of form-item ids to show. Each text builder sets it from the template's
     * select field string and reads it in its loop, so each call replaces the list used by the
     * call before.
     */
    private static JSONArray select_fieldA=null;
    /**
     * The user's language code. It is appended as a suffix to translated column names, such as
     * name_<lg>, and to title_<lg> labels. Each text builder refreshes it from mymodel_locale
     * before reading any field.
     */
    private static String lg_user = "";


    /**
     * Builds the display text for one record. select_field is the key inside DataTpl whose value
     * holds the ids of the form items to show, and DataObject_Find is the record. The optional
     * cell v gets its BgCell background reset to white and turned red when a counter is above
     * zero. When is_title_key is true each entry is "label : value", otherwise the value alone.
     * The method returns the joined entries, or "" when the select list is empty or the form is
     * null.
     */
    public static String form_to_display(View v, Activity mActR, Context mContext, JSONArray DATAformL, JSONObject DataTpl, JSONObject DataObject_Find, String id_select_find, String select_field, Boolean is_title_key) {
        String text_disp="";
        // The language must be known before any title_<lg> label or translated column name below
        // is built.
        lg_user = mymodel_locale.get_lg_user(mActR);
        Log.v(TAG, "form_to_display start => " + lg_user );
        LinearLayout BgLinearLay = null;
        // The background is set back to white on every call, so red left by an earlier call on the
        // same view does not stay; the counter branches may turn it red again.
        if (v!=null) {
            BgLinearLay = (LinearLayout) v.findViewById(R.id.BgCell);
            BgLinearLay.setBackgroundColor(Color.WHITE);
        }
        else{
            Log.e(TAG,"attention vi est NULL");
        }


        // A null form is only logged here. The method still checks the select field and then
        // returns "" through the else branch at the end.
        if(DATAformL==null){
            Log.e(TAG,"attention DATAform est NULL");
        }
        // DataTpl holds the id list as a string under the key given by select_field; StringToArray
        // turns that string into select_fieldA.
        String select_field_value=mymodel_json.StrIsInObj(DataTpl,select_field);
        Log.v(TAG, "select_field_value TEST : " + select_field_value);
        // Without an id list no item can be selected, so the method returns "" before it reads
        // preferences or does any SQLite work.
        if(select_field_value.equals("")){
            Log.e(TAG, "ATTENTION SELECT FIELD VALUE EST VIDE");
            return "";
        }
        select_fieldA=mymodel_json.StringToArray(select_field_value);
        Log.d(TAG, "form_to_display select_fieldA : " + select_fieldA);



        // Counts for counter_n fields come from the string preference improve_reqArr. It is an
        // object keyed by field name, and each value is an object that maps a record id to an
        // integer. When the preference is empty, improve_reqArrObj stays null and counter_n fields
        // are handled as counter2.
        String sp_improve_reqArr =  mymodel_pref.get_my_value_string_preference(mContext, "improve_reqArr");
        JSONObject improve_reqArrObj = null;
        if(!sp_improve_reqArr.equals("")){
            improve_reqArrObj = mymodel_json.StrToObject(sp_improve_reqArr);
        }
        // The record's own id. It is the key into the counter overrides and replaces {{id_item}}
        // in req_list queries.
        String id_select= mymodel_json.StrIsInObj(DataObject_Find, "id");

        // si j'ai un formulaire de récupéré
        if(DATAformL!=null) {

            int LengthDataForm = DATAformL.length();
            if( LengthDataForm==0){Log.e(TAG, "Longueur DATAformL est vide");}
            Log.v(TAG, "compte DATAformL : "+LengthDataForm);
            // Output follows the order of the items in DATAformL, not the order of the ids in the
            // select list.
            for (int i = 0; i < LengthDataForm; i++) {
                // Each form item has attr.id, which is matched against the select list, and a data
                // object with name, type, db, title_<lg>, traduit and other settings; name is the
                // record column that is read.
                JSONObject ItemForm = mymodel_json.ObjIsInArrayIndex(DATAformL,i);
                JSONObject ItemForm_attr = mymodel_json.ObjIsInObj(ItemForm,"attr");
                JSONObject ItemForm_data = mymodel_json.ObjIsInObj(ItemForm,"data");
                String id_field = mymodel_json.StrIsInObj(ItemForm_attr,"id");
                String name_field = mymodel_json.StrIsInObj(ItemForm_data, "name");


                // Items whose attr id is not selected add nothing to the text.
                if (mymodel_json.IsInJsonArray(select_fieldA, id_field)==true){
                    String title_field = mymodel_json.StrIsInObj(ItemForm_data,"title_"+lg_user );
                    String primary_field = mymodel_json.StrIsInObj(ItemForm_data,"primary_key");
                    String trad_key = mymodel_json.StrIsInObj(ItemForm_data,"traduit");
                    String type_field = mymodel_json.StrIsInObj(ItemForm_data,"type");
                    String table_name_field = mymodel_json.StrIsInObj(ItemForm_data,"db");
                    String value_type_field = mymodel_json.StrIsInObj(ItemForm_data,"value_type");
                    String list_req_list = mymodel_json.StrIsInObj(ItemForm_data,"req_list");

                    Log.v(TAG, "INFO FIELD x1 - " + id_field + "  - name_field => " + name_field + " , trad_key : " + trad_key + " et " + primary_field + " et type_field " + type_field + " et table_name_field " + table_name_field + " value_type_field " + value_type_field);
                    // Translated fields keep one column per language, so the column read becomes
                    // name_<lg>; for example name "label" with lg_user "fr" reads the column
                    // "label_fr".
                    if (trad_key.equals("true")){
                        name_field = name_field+ "_"+lg_user ;
                        Log.v(TAG, "name_field traduit : "+name_field);
                    }
                    String value_tmp = "";
                    try {

                        // The raw record value is the default, and each type branch below may
                        // replace it.
                        value_tmp = mymodel_json.StrIsInObj(DataObject_Find,name_field);


                        // counter_n ignores the record column and takes its number from the
                        // preference overrides, using the entry for this record id, or "0" when
                        // the id is absent. A value above zero turns the cell red. Example:
                        // overrides {"tasks":{"42":3}}, field tasks and record id 42 give "3" and
                        // a red cell.
                        if(type_field.equals("counter_n")){
                            if(improve_reqArrObj!=null){

                                // regarde si pour le champ donnée j'a des éléments à afficher.
                                try {
                                    JSONObject JObject_field = improve_reqArrObj.getJSONObject(name_field);
                                    if(JObject_field.has(id_select)){
                                        int value = JObject_field.getInt(id_select);
                                        value_tmp = ""+value;
                                            if(value>0) {
                                                if(BgLinearLay!=null) {
                                                    BgLinearLay.setBackgroundColor(Color.RED);
                                                }
                                            }
                                    }
                                    else{
                                        value_tmp = "0";
                                    }
                                } catch (Exception e1) {

                                    // A field with no entry in the overrides, or a value that is
                                    // not an integer, throws and ends here, so the field shows 0.
                                    e1.printStackTrace();
                                    value_tmp = "0";
                                }


                            }
                            else{
                                // With no override object the type is renamed counter2. That name
                                // matches none of the branches below, so the raw record value is
                                // shown as it is.
                                type_field = "counter2";
                            }

                        }



                        // Type 1 shows the record column without any lookup.
                        if (type_field.equals("1")) {
                            value_tmp = mymodel_json.StrIsInObj(DataObject_Find,name_field);
                            Log.v(TAG, "type_field type 1 " +name_field+ "  : " + value_tmp);
                        }



                        // counter shows how many rows the field's req_list SQL returns, once
                        // {{id_item}} is replaced by the record id; for example a query filtered
                        // on item={{id_item}} with id 42 runs against item=42. A non-zero count
                        // turns the cell red. An empty query leaves SqliteListe null, which shows
                        // "0".
                        if(type_field.equals("counter")){


                            JSONArray SqliteListe = null;
                            list_req_list = list_req_list.replace("{{id_item}}",id_select);

                            if(!list_req_list.equals("")) {
                                SqliteListe = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mActR, list_req_list);
                            }
                            else{
                                Log.e(TAG, "list_req_list est vide je vais donc composer automatiquement une requete en me fondant sur le nom de la table et identifiant element");
                            }
                            if(SqliteListe!=null) {
                                value_tmp = "" + SqliteListe.length();
                                if(!value_tmp.equals("0")) {
                                    if(BgLinearLay!=null) {
                                        BgLinearLay.setBackgroundColor(Color.RED);
                                    }
                                }
                            }
                            else{
                                value_tmp = "0";
                            }
                        }


                        // toolbar_state resolves no value. Such fields are left out of the text by
                        // the check after the try block.
                        if (type_field.equals("toolbar_state")){
                        }
                        // radio_activity stores the id of a row in the table named by data.db. The
                        // value shown becomes that row's title_<lg> column.
                        if (type_field.equals("radio_activity")){
                            String db_sqlite = table_name_field;
                            JSONObject ResultSql = mymodel_sqlite.get_tbl_sqlite(mActR, db_sqlite, "id", value_tmp, "", "");

                            value_tmp = mymodel_json.StrIsInObj(ResultSql, "title_" + lg_user);

                        }
                        if (type_field.equals("222")){
                            Log.v(TAG, "start type field 222  => : " + value_tmp);
                        }

                        // checkboxgroup stores a list of related ids. Each id is read from the db
                        // table, its title column is found with find_title_key_name, and the
                        // titles are joined with ", ". With an empty list the raw value is kept.
                        if (type_field.equals("checkboxgroup")){

                            Log.v(TAG, "start type field checkboxgroup  => : " + value_tmp);
                            JSONArray valuecheckA_id_radio = mymodel_json.StringToArray(value_tmp);
                            int LengthArrayCheck = mymodel_json.LengthJSonArray(valuecheckA_id_radio);

                            Log.v(TAG, "LengthArrayCheck  => : " + LengthArrayCheck);

                            if(LengthArrayCheck>0){

                                String title_compiled = "";
                                for (int j = 0; j < LengthArrayCheck; j++) {

                                    String id_check_rel = mymodel_json.StrIsInArrayIndex(valuecheckA_id_radio,j);
                                    Log.v(TAG, "id_check_rel  => : " + id_check_rel);
                                    JSONObject data_rel = mymodel_sqlite.get_tbl_sqlite(mContext, table_name_field, "id", id_check_rel, "", "");
                                    Log.v(TAG, "data_rel  => : " + data_rel);
                                    String title_primary_name = mymodel_json.find_title_key_name(mContext,table_name_field);

                                    Log.v(TAG, "title_primary_name  => : " + title_primary_name);
                                    String value_title = mymodel_json.StrIsInObj(data_rel,title_primary_name);
                                    Log.v(TAG, "value_title  => : " + value_title);
                                    title_compiled = title_compiled + value_title + ", ";
                                }
                                Log.v(TAG, "title_compiled  => : " + title_compiled);

                                // Cuts the trailing ", ". For example, titles Red and Blue build
                                // "Red, Blue, ", which becomes "Red, Blue".
                                value_tmp = mymodel_string.substr(title_compiled, 0,title_compiled.length()-2);
                            }

                        }

                        // Type 8 refers to one row of the db table. An empty value falls back to
                        // the record column named by data.list_field_other. Otherwise the row is
                        // read by id and its title is shown when it is not empty, or else the id
                        // stays.
                        if (type_field.equals("8")){
                            Log.v(TAG, "start type field 8  => : " + value_tmp);
                            if(value_tmp.equals("")){
                                String value_other = mymodel_json.StrIsInObj(DataObject_Find, mymodel_json.StrIsInObj(ItemForm_data,"list_field_other"));
                                if(!value_other.equals("")){
                                    value_tmp = value_other;
                                }


                            }
                            else{
                                String db_sqlite = table_name_field;
                                JSONObject ResultSql = mymodel_sqlite.get_tbl_sqlite(mContext, db_sqlite, "id", value_tmp, "", "");
                                // The title column comes from the table's form definition
                                // <db>_form. The entry with title_key "true" gives the column
                                // name, with _<lg> added when its traduit is "true". The result is
                                // stored in SpeedKey under key_title_<db>.
                                String tpl_table_name_key = db_sqlite + "_form";
                                String db_sqlite_title_primary_name = "key_title_" + db_sqlite;

                                String title_primary_name = null;

                                SpeedKey = new JSONObject();
                                if(SpeedKey.has(db_sqlite_title_primary_name)){
                                    title_primary_name = mymodel_json.StrIsInObj(SpeedKey,db_sqlite_title_primary_name);
                                }
                                else {
                                    JSONObject TitleObj = mymodel_json.get_tbl_json(mContext, tpl_table_name_key, "title_key", "true", "", "");
                                    String is_traduit = mymodel_json.StrIsInObj(TitleObj, "traduit");
                                    title_primary_name = mymodel_json.StrIsInObj(TitleObj, "name");
                                    if (is_traduit.equals("true")) {
                                        title_primary_name = title_primary_name + "_" + lg_user;
                                    }
                                    //On sauvegarde dans la temporaire
                                    SpeedKey.put(db_sqlite_title_primary_name, title_primary_name);
                                }

                                String value_sqlite_test = mymodel_json.StrIsInObj(ResultSql, title_primary_name);
                                if(value_sqlite_test.equals("")){
                                    value_sqlite_test = mymodel_json.StrIsInObj(ResultSql, title_primary_name);
                                }



                                // An empty title leaves the id as the shown value, so a missing
                                // related row still shows something.
                                if(!value_sqlite_test.equals("")){
                                    value_tmp = value_sqlite_test;

                                }


                            }

                        }


                        if (primary_field.equals("true")){
                            value_tmp = value_tmp;


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Every selected field except toolbar_state adds exactly one entry, even when
                    // its value is empty.
                    if(type_field.equals("toolbar_state")==false){
                        // Values whose value_type is timestamp are reformatted by StrDateEntoFr
                        // before they are shown.
                        if(value_type_field.equals("timestamp")==true) {
                            value_tmp = mymodel_string.StrDateEntoFr(value_tmp);
                        }

                        // Entries end with a newline, except zone and file, which end with " - "
                        // so the next field stays on the same line; for example zone "A" then city
                        // "Paris", without labels, give "A - Paris\n". The check uses the column
                        // name after any language suffix.
                        String Lineb = "\n";
                        if ((name_field.equals("zone")==true)){Lineb=" - ";}
                        if ((name_field.equals("file")==true)){Lineb=" - ";}
                        // With a label, title "City" and value "Paris" give "City : Paris\n";
                        // without a label the entry is "Paris\n".
                        if(is_title_key){
                            text_disp = text_disp + title_field + " : " + value_tmp + Lineb;
                        }
                        else{
                            text_disp = text_disp + value_tmp + Lineb;
                        }

                    }
                }
            }

        }
        else{
            Log.e(TAG, "lecture de dataform ..KO :'");
        }

        return text_disp;
    }


    /**
     * Builds the same field text from the template alone and adds views to LinParentWin as it
     * goes. The form is loaded by the name in DataTpl.table_name_form, the ids come from
     * DataTpl.select_field, and hide_label "true" drops the labels. Types 1, 2, datetime-local and
     * non-empty 8 each get their own TextView, and rating gets a horizontal row. Returns the
     * joined text, or "" when the select field is empty.
     */
    public static String form_to_display_simple(Activity mActR, LinearLayout LinParentWin, JSONObject DataTpl, JSONObject DataObject_Find) {
        String text_disp="";
        lg_user = mymodel_locale.get_lg_user(mActR);
        Log.v(TAG, "form_to_display start => " + lg_user );

        // This id comes from the template, not from the record. The text-view tap and the rating
        // lookup use it, while counters use the record's own id.
        String id_select = mymodel_json.StrIsInObj(DataTpl, "id_select");
        String hide_label = mymodel_json.StrIsInObj(DataTpl, "hide_label");

        String tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name_form");
        // The form definition is loaded from SQLite by name instead of being passed in by the
        // caller.
        JSONArray DATAformL = mymodel_sqlite.LoadForm(tpl_table_name, mActR);


        if(DATAformL==null){
            Log.e(TAG,"attention DATAform est NULL");
        }
        String select_field_value =  mymodel_json.StrIsInObj(DataTpl, "select_field");

        // The template value is unescaped before it is parsed into the id list.
        select_field_value = mymodel_string.unescape(select_field_value);
        if(select_field_value.equals("")){
            Log.e(TAG, "ATTENTION SELECT FIELD VALUE EST VIDE");
            return "";
        }
        select_fieldA=mymodel_json.StringToArray(select_field_value);
        Log.d(TAG, "form_to_display select_fieldA : " + select_fieldA);

        String sp_improve_reqArr =  mymodel_pref.get_my_value_string_preference(mActR, "improve_reqArr");
        JSONObject improve_reqArrObj = null;
        if(!sp_improve_reqArr.equals("")){
            improve_reqArrObj = mymodel_json.StrToObject(sp_improve_reqArr);
        }
        // The record's own id, used for the counter overrides and for {{id_item}} in queries.
        String id_select_found= mymodel_json.StrIsInObj(DataObject_Find, "id");

        // si j'ai un formulaire de récupéré
        if(DATAformL!=null) {

            int LengthDataForm = DATAformL.length();
            if( LengthDataForm==0){Log.e(TAG, "Longueur DATAformL est vide");}
            Log.v(TAG, "compte DATAformL : "+LengthDataForm);
            for (int i = 0; i < LengthDataForm; i++) {

                JSONObject ItemForm = mymodel_json.ObjIsInArrayIndex(DATAformL,i);
                JSONObject ItemForm_attr = mymodel_json.ObjIsInObj(ItemForm,"attr");
                JSONObject ItemForm_data = mymodel_json.ObjIsInObj(ItemForm,"data");
                String id_field = mymodel_json.StrIsInObj(ItemForm_attr,"id");
                String name_field = mymodel_json.StrIsInObj(ItemForm_data, "name");


                if (mymodel_json.IsInJsonArray(select_fieldA, id_field)==true){
                    String title_field = mymodel_json.StrIsInObj(ItemForm_data,"title_"+lg_user );
                    String primary_field = mymodel_json.StrIsInObj(ItemForm_data,"primary_key");
                    String trad_key = mymodel_json.StrIsInObj(ItemForm_data,"traduit");
                    String type_field = mymodel_json.StrIsInObj(ItemForm_data,"type");
                    String table_name_field = mymodel_json.StrIsInObj(ItemForm_data,"db");
                    String value_type_field = mymodel_json.StrIsInObj(ItemForm_data,"value_type");
                    String list_req_list = mymodel_json.StrIsInObj(ItemForm_data,"req_list");

                    Log.v(TAG, "INFO FIELD - " + id_field + "  - name_field => " + name_field + " , trad_key : " + trad_key + " et " + primary_field + " et type_field " + type_field + " et table_name_field " + table_name_field + " value_type_field " + value_type_field);
                    if (trad_key.equals("true")){
                        name_field = name_field+ "_"+lg_user ;
                        Log.v(TAG, "name_field traduit : "+name_field);
                    }
                    String value_tmp = "";
                    try {

                        value_tmp = mymodel_json.StrIsInObj(DataObject_Find,name_field);
                        // The same override lookup as form_to_display, but no cell colour is set
                        // because this method has no cell.
                        if(type_field.equals("counter_n")){
                            if(improve_reqArrObj!=null){

                                // regarde si pour le champ donnée j'a des éléments à afficher.
                                try {
                                    JSONObject JObject_field = improve_reqArrObj.getJSONObject(name_field);
                                    if(JObject_field.has(id_select_found)){
                                        value_tmp = "" + JObject_field.getInt(id_select_found);

                                    }
                                    else{
                                        value_tmp = "0";
                                    }
                                } catch (Exception e1) {

                                    e1.printStackTrace();
                                    value_tmp = "0";
                                }


                            }
                            else{
                                type_field = "counter2";
                            }



                        }



                        if (type_field.equals("1")) {
                            value_tmp = mymodel_json.StrIsInObj(DataObject_Find,name_field);
                            Log.v(TAG, "type_field type 1 " +name_field+ "  : " + value_tmp);
                        }



                        // Counts the rows of req_list with the record id in place of {{id_item}};
                        // an empty query or a null result gives "0".
                        if(type_field.equals("counter")){

                            JSONArray SqliteListe = null;
                            list_req_list = list_req_list.replace("{{id_item}}",id_select_found);

                            if(!list_req_list.equals("")) {
                                SqliteListe = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mActR, list_req_list);
                            }
                            else{
                                Log.e(TAG, "list_req_list est vide je vais donc composer automatiquement une requete en me fondant sur le nom de la table et identifiant element");
                            }
                            if(SqliteListe!=null) {
                                value_tmp = "" + SqliteListe.length();
                                if(value_tmp.equals("0")==false) {
                                }
                            }
                            else{
                                value_tmp = "0";
                            }
                        }

                        // datetime-local converts the value with convert_to_french and shows it in
                        // its own full-width TextView, with or without the label according to
                        // hide_label.
                        if (type_field.equals("datetime-local")){
                            value_tmp = mymodel_date.convert_to_french(value_tmp);
                            text_disp = "";


                            if (hide_label.equals("true")) {
                                //Montre uniquement la valeur pas le label
                                text_disp = text_disp + value_tmp;
                            } else {
                                text_disp = text_disp + title_field + " : " + value_tmp;
                            }


                            //affiche du text
                            JSONObject JSonTplData = new JSONObject();
                            mymodel_json.PutStrInObj(JSonTplData, "width_frame", "MATCH_PARENT");
                            mymodel_json.PutStrInObj(JSonTplData, "height_frame", "WRAP_CONTENT");
                            TextView mTextViewR2 = mymodel_gui.create_textview_cfg(mActR, text_disp, JSonTplData);
                            mTextViewR2.setText(text_disp);
                            LinParentWin.addView(mTextViewR2);

                        }


                        // A field whose column name is time_estimated ignores its own value and
                        // shows the time between the record's start and end values.
                        // comparedateinterval gives that span in milliseconds, and
                        // millitodayhourmin formats it.
                        if (name_field.equals("time_estimated")==true){


                            Log.v(TAG, "time_estimated 1 start");
                            value_tmp= "temps estimé";
                            String start_value = mymodel_json.StrIsInObj(DataObject_Find,"start");
                            value_tmp= "temps estimé";
                            String end_value = mymodel_json.StrIsInObj(DataObject_Find,"end");
                            Log.v( TAG, "start_value 1 : "+ start_value);
                            Log.v( TAG, "end_value 1 : "+ end_value);
                            long date_interval = mymodel_date.comparedateinterval(start_value,end_value);
                            Log.v( TAG, "date_interval x21 : "+ date_interval);

                            String date_interval_str = mymodel_date.millitodayhourmin(date_interval);
                            Log.v(TAG, "dayhourmin 1 : "+ date_interval_str);
                            value_tmp = "" + date_interval_str;
                        }

                        // Types 1 and 2 get a full-width TextView that reacts to taps.
                        if (type_field.equals("1") || type_field.equals("2")) {

                            Log.v(TAG, "type_field 1 start");

                            // The text of this field is built apart for its own view. The returned
                            // string gets it once, after the type branches.
                            String text_line = "";

                            if (hide_label.equals("true")) {
                                //Montre uniquement la valeur pas le label
                                text_line = text_line + value_tmp;
                            } else {
                                text_line = title_field + " : " + value_tmp;
                            }
                            

                            //affiche du text
                            JSONObject JSonTplData = new JSONObject();
                            mymodel_json.PutStrInObj(JSonTplData, "width_frame", "MATCH_PARENT");
                            mymodel_json.PutStrInObj(JSonTplData, "height_frame", "WRAP_CONTENT");
                            TextView mTextViewR2 = mymodel_gui.create_textview_cfg(mActR, text_line, JSonTplData);
                            mTextViewR2.setText(text_line);

                            mTextViewR2.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View vl) {

                                        Log.v(TAG, "onClick mTextViewR2 : " + id_select);


                                        String id_select2 = mymodel_json.StrIsInObj(DataObject_Find,"id");

                                        Log.v(TAG, "onClick id_select2 : " + id_select2);

                                        //Je charge avec directive
                                        JSONObject broadcast_obj = new JSONObject();
                                        // A tap broadcasts a generic_act message asking
                                        // GoToRecordActivityDirective to open a fixed page id for
                                        // the template's id_select.
                                        mymodel_json.PutStrInObj(broadcast_obj, "broadcast_name", "generic_act");
                                        mymodel_json.PutStrInObj(broadcast_obj, "function_name", "GoToRecordActivityDirective");
                                        mymodel_json.PutStrInObj(broadcast_obj, "_id_page", "zjewW6NS");
                                        mymodel_json.PutStrInObj(broadcast_obj, "id_item", id_select);
                                        // The broadcast is sent only when MainApp.id_app is empty;
                                        // otherwise a tap only logs.
                                        if (MainApp.id_app.equals("")) {
                                        mymodel_broadcast.send_broadcast_obj(mActR, broadcast_obj);
                                        }
                                }
                            });
                            LinParentWin.addView(mTextViewR2);


                        }


                        // rating reads the stored rate from CONTROLE_STORE with a key of three
                        // columns. It adds a horizontal row to the parent, and construct_rating
                        // fills that row with the rating control for this form item. The rate also
                        // becomes the field's text value.
                        if (type_field.equals("rating")){


                            text_disp = "";
                            String id_session = mymodel_pref.get_id_in_pref(mActR, "CONTROLE_CAT");
                            String id_session2 = mymodel_pref.get_id_in_pref(mActR, "SESSION");
                            String id_chassis = mymodel_pref.get_id_in_pref(mActR, "CHASSIS");

                            // The value list matches the |-separated column list in order: SESSION
                            // id, template id_select and CHASSIS id, for example "s1|42|c7" for
                            // _id_session|id_rel|_id_chassis.
                            String id_session_rel_chassis = id_session2 + "|" + id_select + "|" + id_chassis;
                            JSONObject ResultSqlit_id_chassis = mymodel_sqlite.get_tbl_sqlite(mActR, "CONTROLE_STORE", "_id_session|id_rel|_id_chassis", id_session_rel_chassis, "", "");

                            String Rating_post = mymodel_json.StrIsInObj(ResultSqlit_id_chassis, "rate");


                            if (hide_label.equals("true")) {
                                //Montre uniquement la valeur pas le label
                                text_disp = text_disp + Rating_post;
                            } else {
                                text_disp = title_field + " : " + Rating_post;
                            }

                            //affiche du text
                            JSONObject JSonTplData = new JSONObject();
                            mymodel_json.PutStrInObj(JSonTplData, "width_frame", "MATCH_PARENT");
                            mymodel_json.PutStrInObj(JSonTplData, "height_frame", "WRAP_CONTENT");
                            TextView mTextViewR2 = mymodel_gui.create_textview_cfg(mActR, text_disp, JSonTplData);
                            mTextViewR2.setText(text_disp);
                            LinearLayout mLinearLayoutV2 = mymodel_gui.create_linearlayout_cfg_horizontal(mActR, JSonTplData);
                            LinParentWin.addView(mLinearLayoutV2);

                            mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mActR,list_req_list);
                            value_tmp = Rating_post;

                            // construit le composant de notation dans la ligne horizontale
                            gui_rating.construct_rating(DATAformL, i, Rating_post, mActR, true, mLinearLayoutV2, DataTpl);

                        }

                        if (type_field.equals("toolbar_state")){
                        }
                        // Shows the title_<lg> column of the referenced row of the db table.
                        if (type_field.equals("radio_activity")){
                            String db_sqlite = table_name_field;
                            JSONObject ResultSql = mymodel_sqlite.get_tbl_sqlite(mActR, db_sqlite, "id", value_tmp, "", "");

                            value_tmp = mymodel_json.StrIsInObj(ResultSql, "title_" + lg_user);

                        }

                        if (type_field.equals("222")){

                            Log.v(TAG, "start type field 222  => : " + value_tmp);

                        }

                        // The same join of an id list into titles as in form_to_display, with the
                        // lookups done through the Activity.
                        if (type_field.equals("checkboxgroup")){

                            Log.v(TAG, "start type field checkboxgroup  => : " + value_tmp);
                            JSONArray valuecheckA_id_radio = mymodel_json.StringToArray(value_tmp);
                            int LengthArrayCheck = mymodel_json.LengthJSonArray(valuecheckA_id_radio);

                            Log.v(TAG, "LengthArrayCheck  => : " + LengthArrayCheck);

                            if(LengthArrayCheck>0){

                                String title_compiled = "";
                                for (int j = 0; j < LengthArrayCheck; j++) {

                                    String id_check_rel = mymodel_json.StrIsInArrayIndex(valuecheckA_id_radio,j);
                                    Log.v(TAG, "id_check_rel  => : " + id_check_rel);
                                    JSONObject data_rel = mymodel_sqlite.get_tbl_sqlite(mActR, table_name_field, "id", id_check_rel, "", "");
                                    Log.v(TAG, "data_rel  => : " + data_rel);
                                    //contrapositif de title_key
                                    String title_primary_name = mymodel_json.find_title_key_name(mActR,table_name_field);

                                    Log.v(TAG, "title_primary_name  => : " + title_primary_name);
                                    String value_title = mymodel_json.StrIsInObj(data_rel,title_primary_name);
                                    Log.v(TAG, "value_title  => : " + value_title);
                                    title_compiled = title_compiled + value_title + ", ";
                                }
                                Log.v(TAG, "title_compiled  => : " + title_compiled);

                                value_tmp = mymodel_string.substr(title_compiled, 0,title_compiled.length()-2);
                            }

                        }


                        // A non-empty type 8 reference also adds a TextView that holds the
                        // resolved title, or the id when no title is found. An empty reference
                        // falls back to list_field_other and adds no view.
                        if (type_field.equals("8")){

                            Log.v(TAG, "start type field 8  => : " + value_tmp);
                            if(value_tmp.equals("")){
                                String value_other = mymodel_json.StrIsInObj(DataObject_Find, mymodel_json.StrIsInObj(ItemForm_data,"list_field_other"));
                                if(!value_other.equals("")){
                                    value_tmp = value_other;
                                }

                            }
                            else{

                                Log.v(TAG, "8 value diff de vide => " + value_tmp);
                                JSONObject ResultSql = null;
                                String db_table_sqlite = table_name_field;
                                ResultSql = mymodel_sqlite.get_tbl_sqlite(mActR, db_table_sqlite, "id", value_tmp, "", "");

                                Log.v(TAG, "8 " + db_table_sqlite + " ListValue => " + ResultSql);
                                String tpl_table_name_key = db_table_sqlite + "_form";
                                // The title column for the referenced table is found in <db>_form
                                // by its title_key entry, with _<lg> added for translated titles.
                                String db_sqlite_title_primary_name = "key_title_" + db_table_sqlite;
                                String title_primary_name = null;

                                SpeedKey = new JSONObject();
                                if(SpeedKey.has(db_sqlite_title_primary_name)){
                                    title_primary_name = mymodel_json.StrIsInObj(SpeedKey,db_sqlite_title_primary_name);
                                }
                                else {

                                    JSONObject TitleObj = mymodel_json.get_tbl_json(mActR, tpl_table_name_key, "title_key", "true", "", "");
                                    Log.v(TAG, "TitleObj => " + TitleObj);
                                    String is_traduit = mymodel_json.StrIsInObj(TitleObj, "traduit");
                                    title_primary_name = mymodel_json.StrIsInObj(TitleObj, "name");
                                    if (is_traduit.equals("true")) {
                                        Log.v(TAG, "TitleObjest traduit");
                                        title_primary_name = title_primary_name + "_" + lg_user;
                                    } else {
                                        Log.v(TAG, "TitleObjest pas traduit");
                                    }
                                    //On sauvegarde dans la temporaire
                                    SpeedKey.put(db_sqlite_title_primary_name, title_primary_name);
                                }
                                String value_sqlite_test = mymodel_json.StrIsInObj(ResultSql, title_primary_name);
                                Log.d(TAG, "value_sqlite_test => " + value_sqlite_test);
                                if(value_sqlite_test.equals("")){
                                    value_sqlite_test = mymodel_json.StrIsInObj(ResultSql, title_primary_name);
                                }



                                if(!value_sqlite_test.equals("")){
                                    value_tmp = value_sqlite_test;
                                }

                                //affiche du text
                                JSONObject JSonTplData = new JSONObject();
                                mymodel_json.PutStrInObj(JSonTplData, "width_frame", "MATCH_PARENT");
                                mymodel_json.PutStrInObj(JSonTplData, "height_frame", "WRAP_CONTENT");
                                TextView mTextView8 = mymodel_gui.create_textview_cfg(mActR, text_disp, JSonTplData);
                                mTextView8.setText(value_tmp);
                                LinParentWin.addView(mTextView8);

                            }

                        }


                        if (primary_field.equals("true")){
                            value_tmp = value_tmp;


                        }



                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The returned text is assembled as in form_to_display, but hide_label from
                    // the template decides whether each entry has its label.
                    if(type_field.equals("toolbar_state")==false){
                        if (value_type_field.equals("timestamp")) {
                            value_tmp = mymodel_string.StrDateEntoFr(value_tmp);
                        }

                        // zone and file entries end with " - " instead of a newline, matched on
                        // the column name after any language suffix.
                        String Lineb = "\n";

                        if ((name_field.equals("zone"))){Lineb=" - ";}
                        if ((name_field.equals("file"))){Lineb=" - ";}

                        if (hide_label.equals("true")) {
                            //Montre uniquement la valeur pas le label
                            text_disp = text_disp + value_tmp + Lineb;
                        } else {
                            text_disp = text_disp + title_field + " : " + value_tmp + Lineb;
                        }

                        Log.v(TAG, "text_disp =>" + text_disp+"<=");

                    }
                    else{
                        Log.e(TAG, "type_field EST DE  type toolbar_state");
                    }
                }
            }


        }
        else{
            Log.e(TAG, "lecture de dataform ..KO :'");
        }

        return text_disp;
    }


    /**
     * A text-only version of form_to_display for a form passed in by the caller. Only selected
     * items that have index_sqlite in their data are included. Column names get no language
     * suffix, and only the counter, radio_activity and 8 types are resolved. Counters can turn the
     * optional cell red, but the cell is not reset to white here.
     */
    public static String form_to_text(Activity mActR, View v, Context mContext, JSONArray DATAformL, JSONObject DataTpl, JSONObject DataObject_Find, String id_select_find, String select_field, Boolean is_title_key) {
        String text_disp;
        lg_user = mymodel_locale.get_lg_user(mActR);

        LinearLayout BgLinearLay = null;
        if (v!=null) {
            BgLinearLay = (LinearLayout) v.findViewById(R.id.BgCell);
        }

        text_disp = "";
        if(DATAformL==null){
            Log.e(TAG,"attention DATAform est NULL");
        }
        // The id list is read from DataTpl under the key given by select_field; an empty value
        // returns "".
        String select_field_value=mymodel_json.StrIsInObj(DataTpl,select_field);
        Log.v(TAG, "select_field_value TEST : " + select_field_value);
        if(select_field_value.equals("")){
            Log.e(TAG, "ATTENTION SELECT FIELD VALUE EST VIDE");
            return "";
        }
        select_fieldA=mymodel_json.StringToArray(select_field_value);

        // si j'ai un formulaire de récupéré
        if(DATAformL!=null){

            int LengthDataForm = DATAformL.length();
            if( LengthDataForm==0){Log.e(TAG, "Longueur DATAformL est vide");}
            text_disp = "";
            for (int i = 0; i < LengthDataForm; i++) {
                JSONObject ItemForm = mymodel_json.ObjIsInArrayIndex(DATAformL,i);

                JSONObject ItemForm_attr = mymodel_json.ObjIsInObj(ItemForm,"attr");
                JSONObject ItemForm_data = mymodel_json.ObjIsInObj(ItemForm,"data");
                String id_field = mymodel_json.StrIsInObj(ItemForm_attr,"id");
                String name_field = mymodel_json.StrIsInObj(ItemForm_data,"name");

                if (mymodel_json.IsInJsonArray(select_fieldA, id_field)==true){

                    // Selected items that have no index_sqlite entry in their data are logged and
                    // skipped, so they add no text.
                    if(ItemForm_data.has("index_sqlite")) {
                        Log.v(TAG, "DataForm " + name_field + " a index sqlite");
                        String title_field = mymodel_json.StrIsInObj(ItemForm_data, "title_" + lg_user);
                        String primary_field = mymodel_json.StrIsInObj(ItemForm_data, "primary_key");
                        String type_field = mymodel_json.StrIsInObj(ItemForm_data, "type");
                        String table_name_field = mymodel_json.StrIsInObj(ItemForm_data, "db");
                        String value_type_field = mymodel_json.StrIsInObj(ItemForm_data, "value_type");
                        String list_req_list = mymodel_json.StrIsInObj(ItemForm_data, "req_list");

                        String value_tmp ="";
                        try {

                            // The record column is read by its plain name, because this method has
                            // no traduit handling.
                            value_tmp = mymodel_json.StrIsInObj(DataObject_Find,name_field);
                            if(value_tmp.equals("")==false) {
                            }


                            // Counts the rows of req_list with the record id from DataObject_Find
                            // in place of {{id_item}}. A non-zero count turns the cell red, and no
                            // query or a null result gives "0".
                            if(type_field.equals("counter")){
                                JSONArray SqliteListe ;


                                list_req_list = list_req_list.replace("{{id_item}}",mymodel_json.StrIsInObj(DataObject_Find, "id"));

                                if(!list_req_list.equals("")) {
                                    SqliteListe = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mActR, list_req_list);
                                }
                                else{
                                    SqliteListe=null;
                                }

                                lg_user = mymodel_locale.get_lg_user(mActR);

                                if(SqliteListe!=null) {

                                    value_tmp = "" + SqliteListe.length();
                                    if(value_tmp.equals("0")==false) {

                                        if(BgLinearLay!=null) {
                                            BgLinearLay.setBackgroundColor(Color.RED);
                                        }
                                    }



                                }
                                else{
                                    value_tmp = "0";
                                }

                            }

                            if (type_field.equals("toolbar_state")){
                            }
                            // Shows the title_<lg> column of the row that the stored id refers to.
                            if (type_field.equals("radio_activity")){
                                String db_sqlite = table_name_field;
                                JSONObject ResultSql = mymodel_sqlite.get_tbl_sqlite(mActR, db_sqlite, "id", value_tmp, "", "");

                                value_tmp = mymodel_json.StrIsInObj(ResultSql, "title_" + lg_user);

                            }
                            // An empty reference falls back to the record column named by
                            // list_field_other.
                            if (type_field.equals("8")){
                                if(value_tmp.equals("")){
                                    String value_other = mymodel_json.StrIsInObj(DataObject_Find, mymodel_json.StrIsInObj(ItemForm_data,"list_field_other"));
                                    if(!value_other.equals("")){
                                        value_tmp = value_other;
                                    }


                                }
                                else{

                                    // Reads the referenced row by id; the name of its title column
                                    // comes either from SpeedKey or from the <db>_form definition.
                                    String db_sqlite = table_name_field;
                                    JSONObject ResultSql = mymodel_sqlite.get_tbl_sqlite(mContext, db_sqlite, "id", value_tmp, "", "");
                                    String tpl_table_name_key = db_sqlite + "_form";
                                    String db_sqlite_title_primary_name = "key_title_" + db_sqlite + "_" + lg_user;
                                    String title_primary_name = null;
                                    // SpeedKey is not reset in this method. A title column cached
                                    // under "key_title_<db>_<lg_user>" is reused across calls made
                                    // with the same language.
                                    if(SpeedKey.has(db_sqlite_title_primary_name)){
                                        title_primary_name = mymodel_json.StrIsInObj(SpeedKey,db_sqlite_title_primary_name);
                                    }
                                    else {

                                        JSONObject TitleObj = mymodel_json.get_tbl_json(mContext, tpl_table_name_key, "title_key", "true", "", "");
                                        String is_traduit = mymodel_json.StrIsInObj(TitleObj, "traduit");
                                        title_primary_name = mymodel_json.StrIsInObj(TitleObj, "name");
                                        if (is_traduit.equals("true")) {
                                            title_primary_name = title_primary_name + "_" + lg_user;
                                        }
                                        //On sauvegarde dans la temporaire
                                        SpeedKey.put(db_sqlite_title_primary_name, title_primary_name);
                                    }
                                    String value_sqlite_test = mymodel_json.StrIsInObj(ResultSql, title_primary_name);
                                    if(value_sqlite_test.equals("")){
                                        value_sqlite_test = mymodel_json.StrIsInObj(ResultSql, title_primary_name);
                                    }



                                    if(!value_sqlite_test.equals("")){
                                        value_tmp = value_sqlite_test;
                                    }

                                }

                            }


                            if (primary_field.equals("true")){
                                value_tmp = value_tmp;
                           }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // toolbar_state fields are logged and left out; every other field adds one
                        // entry.
                        if(type_field.equals("toolbar_state")==false) {
                            if (value_type_field.equals("timestamp") == true) {
                                value_tmp = mymodel_string.StrDateEntoFr(value_tmp);
                            }


                            String Lineb = "\n";
                            if ((name_field.equals("zone") == true)) {
                                Lineb = " - ";
                            }
                            if ((name_field.equals("file") == true)) {
                                Lineb = " - ";
                            }
                            // Both branches append the label, so each entry is "label : value"
                            // whatever is_title_key is.
                            if (is_title_key == true) {
                                text_disp = text_disp + title_field + " : " + value_tmp + Lineb;
                            } else {
                                text_disp = text_disp + title_field + " : " + value_tmp + Lineb;
                            }

                        }
                        else{
                            Log.e(TAG, "type_field est de type toolbar_state");
                        }
                    }
                    else{
                        Log.e(TAG, "data form a pas indexsqlite");
                    }

                }
            }


        }
        else{
            Log.e(TAG, "lecture de dataform ..KO :'");
        }
        Log.v(TAG, "form_to_display END retour => " + text_disp);
        return text_disp;
    }
    /**
     * Looks up the cell's image view, grid_item_image, and its optional text view, TextCell, in v,
     * then passes both to img_to_display_motor. A null v throws inside the try blocks and leaves
     * both views null, so the method returns early. So does a cell with no image view.
     */
    public static void img_to_display(View v,Activity mActR, Context mContext, JSONObject DataTpl, JSONObject DataItemFound,String id_select_find){

        Log.v(TAG, "img_to_display start");


        String tpl_table_name = mymodel_json.StrIsInObj(DataTpl,"table_name");
        Log.v(TAG, "tpl_table_name => "+tpl_table_name);
        Log.v(TAG, "img_to_display start pour " +tpl_table_name);
        Log.v(TAG, "id_select_find : "+id_select_find);

        //the target UI element
        ImageView mIconListBaseAdapt = null;
        TextView mTextCel = null;
        try
        {
            mIconListBaseAdapt = (ImageView) v.findViewById(R.id.grid_item_image);
        }
        catch (Exception e){
           e.printStackTrace();
        }
        try
        {
            mTextCel = (TextView) v.findViewById(R.id.TextCell);
        }
        catch (Exception e){
            e.printStackTrace();
        }


        if(mIconListBaseAdapt==null){
            Log.e(TAG, "imyImageView grid_item_image nul :(");
            return;
        }
        img_to_display_motor(mTextCel,mIconListBaseAdapt, mActR,  mContext,  DataTpl,  DataItemFound, id_select_find);


        return;
    }

    /**
     * Shows the first file attached to a record in an image view. The file table is
     * <table_name>_file. When that table is missing, the image is hidden and the text view
     * widened. Otherwise a file row is looked for by article_id, then by id, then in a preference
     * copy, and its id and ext name a local file. A file on disk is loaded with Glide and made
     * tappable; a missing file or file id is passed to downloadOneFile.
     */
    public static  void img_to_display_motor(TextView mTextCel,ImageView mIconListBaseAdapt, Activity mActR, Context mContext, JSONObject DataTpl, JSONObject DataItemFound, String id_select_find){
        Log.v(TAG, "img_to_display_motor start");


        String tpl_table_name = mymodel_json.StrIsInObj(DataTpl,"table_name");

        // The record is matched to its files through the value of its primary key column, whose
        // name comes from the table's form definition.
        String db_sqlite_key_name = mymodel_json.find_primary_key_name(mContext,tpl_table_name);
        String value_primary_key =mymodel_json.StrIsInObj(DataItemFound,db_sqlite_key_name);


        String db_table_name_file = tpl_table_name +"_file";
        Boolean table_file_exist = mymodel_sqlite.check_tbl_exist(mActR, db_table_name_file);

        // Hidden first. Only the branch for an existing file table, and later a confirmed file on
        // disk, make the view visible.
        mIconListBaseAdapt.setVisibility(View.GONE);

        if(table_file_exist==false){
            Log.e(TAG, "pas de table fichier donc arrêt");
            mIconListBaseAdapt.setVisibility(View.GONE);
            if(mTextCel!=null){
                int width_float_dp =  300; //300dp is config of width
                Resources r = mActR.getResources();
                // Converts dp to pixels with rounding. At density 2.0, 300 × 2.0 + 0.5 gives 600
                // px; at density 1.5, 450.5 is cut down to 450 px.
                int left_margin_int_px =  (int)(width_float_dp * r.getDisplayMetrics().density + 0.5f);
                mTextCel.setWidth(left_margin_int_px);

                // These params replace TextCell's own params and need its parent to be a
                // RelativeLayout, so it can fill the cell and align right.
                RelativeLayout.LayoutParams params_TextCell = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                params_TextCell.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mTextCel.setLayoutParams(params_TextCell);
            }
            return;
        }
        else{
            Log.d(TAG, " table fichier OK");
            mIconListBaseAdapt.setVisibility(View.VISIBLE);

        }
        JSONObject ResultFileList = null;
        // Columns and values are both |-separated and paired in order: article_id is the record
        // key and deleted_on is two double-quote characters. Results are ordered by created_on
        // ascending, and a null result means no row matched.
        ResultFileList = mymodel_sqlite.get_tbl_sqlite(mActR,db_table_name_file,"article_id|deleted_on",value_primary_key+"|\"\"","created_on","asc");

        if(ResultFileList==null){

            // Second attempt: a file row whose own id equals the record key.
            ResultFileList = mymodel_sqlite.get_tbl_sqlite(mActR,db_table_name_file,"id|deleted_on",value_primary_key+"|\"\"","created_on","asc");
            if(ResultFileList==null){
                Log.e(TAG, "2 - pas fichier trouvé ");
                // table possede juste une champ liste il faut que je cherche le champ primary sur ce point

                String temp_object_name = "ObjectTmp"+tpl_table_name;
                Log.d(TAG, "retrouve valeur dans => "+ temp_object_name);

                // Last fallback: the preference object ObjectTmp<table> has a children array, and
                // the child whose id equals the record key is used as the file row. When several
                // children match, the last one is used.
                JSONObject ObjectTmp = mymodel_pref.get_my_value_object_preference( mActR,"ObjectTmp"+tpl_table_name);
                Log.d(TAG, "ObjectTmp valeur dans => "+ ObjectTmp);
                JSONArray childrenArr =  mymodel_json.ArrayIsInObj(ObjectTmp,"children");
                int size_array = mymodel_json.LengthJSonArray(childrenArr);
                for(int e=0;e<size_array;e++){
                    JSONObject ItemArray = mymodel_json.ObjIsInArrayIndex(childrenArr,e);
                    String id_test = mymodel_json.StrIsInObj(ItemArray,"id") ;
                    if(id_test.equals(value_primary_key)){
                        Log.d(TAG, "ObjectTmp trouvé dans temporaire => "+ ItemArray);
                        ResultFileList = ItemArray;
                    }
                }

            }
        }
        // No file row was found anywhere, so the image is made invisible.
        if(ResultFileList==null){
            Log.e(TAG, "ResultFileList est null c 1 pour "+value_primary_key+" donc telechargement à venir");
            if(mIconListBaseAdapt!=null) {
                mIconListBaseAdapt.setVisibility(View.INVISIBLE);
            }
        }
        String id_file_use = mymodel_json.StrIsInObj(ResultFileList,"id");
        String ext_file_use = mymodel_json.StrIsInObj(ResultFileList, "ext");
        String id_session_use = mymodel_json.StrIsInObj(ResultFileList, "_id_session");


        Log.v(TAG, "id_file ok : "+id_file_use);
        Log.v(TAG, "ext_file ok : "+ext_file_use);

        // The view stays invisible, but keeps its space, until the file is confirmed on disk.
        if(mIconListBaseAdapt!=null) {
            mIconListBaseAdapt.setVisibility(View.INVISIBLE);
        }
        if(id_file_use.equals("")==false) {

            // The file path is the folder from mkdirspec for this table and session, then
            // <id>.<ext>; for example id 17 and ext jpg give <folder>/17.jpg.
            File mp3Media = mymodel_file.mkdirspec(tpl_table_name,id_session_use);
            String path_file_abs = mp3Media.getPath() + File.separator + id_file_use + "." + ext_file_use;
            File PathWhereAmI = null;
            try {
                PathWhereAmI = new File(path_file_abs);

            } catch (Exception e) {
                Log.e(TAG, "Erreur lecture fichier : " + path_file_abs);
                e.printStackTrace();
            }

            // For a missing file, the folder's file names are written to the log.
            if (PathWhereAmI.exists() == false) {
                Log.e(TAG, "KO fichier existe pas : " + path_file_abs);

                File file = mp3Media;
                File[] listFile = file.listFiles();
                Log.d(TAG, "Nbr de fichier Size: " + listFile.length);
                for (int i = 0; i < listFile.length; i++) {
                    Log.d("Files", i + " -> FileName -> " + listFile[i].getName());
                }

            }

            if (PathWhereAmI != null) {

                if (PathWhereAmI.exists()) {

                    if(mIconListBaseAdapt!=null) {
                        mIconListBaseAdapt.setVisibility(View.VISIBLE);
                        Log.d(TAG, "fichier existe : " + path_file_abs);


                        // Glide loads the local path with no fade and shows a thumbnail at 10% of
                        // full size first, while the full image decodes.
                        Glide.with(mContext)
                                .load(path_file_abs)
                                .dontAnimate()
                                .thumbnail(0.1f)
                                .into(mIconListBaseAdapt);

                        Log.d(TAG, "Glide chargement ok");
                        // Tapping the image hands the template and record id to manage_clickimage.
                        mIconListBaseAdapt.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View vl) {
                                Log.d(TAG, "click sur image, id_select_find v2 : " + id_select_find);
                                Log.d(TAG, "click sur image, id_select_find v2 tpl_table_name : " + tpl_table_name);
                                manage_clickimage(mActR, DataTpl, id_select_find);
                            }
                        });
                    }

                } else {


                    ///si je suis ici c'est que le fichier n'existe pas en locale --> je dois dans ce cas le downloader.
                    Log.e(TAG, "fichier existe pas ! : " + path_file_abs);
                    Log.e(TAG, "pas ressource en local essai en direct serveur x1");
                    // The row is known but the file is not on disk, so downloadOneFile gets the
                    // row, the template and the image view to fill.
                    mymodel_download.downloadOneFile(mActR,ResultFileList,DataTpl, mIconListBaseAdapt);
                }

            }
        }
        else{
            Log.e(TAG, "impossible de trouver id fichier => " + id_file_use);
            if(mIconListBaseAdapt!=null) {
                mIconListBaseAdapt.setVisibility(View.INVISIBLE);
            }
            Log.e(TAG, "pas ressource en local essai en direct serveur x1");
            // An empty file id also goes to downloadOneFile, and the image stays invisible.
            mymodel_download.downloadOneFile(mActR,ResultFileList,DataTpl, mIconListBaseAdapt);

        }

    }

    /**
     * Builds and broadcasts a generic_act message for a tapped image, with its target chosen from
     * the current history entry. From GenericListActivity, map or MainCamActivity it always uses
     * GoToActivityDirective with a fixed detail page. Elsewhere it uses GoToActivityDirective with
     * next_activity, or the current page when that is empty. It sends openimage instead when that
     * page equals the fixed detail page or the activity is AvatarList. The navigating cases also
     * save the id under id_item and id_selected_<table>.
     */
    public static void manage_clickimage(Context ctx , JSONObject DataTpl, String id_select_find) {
        Log.d(TAG, "manage_clickimage start");
        JSONObject broadcast_obj = new JSONObject();

        Log.d(TAG, "DataTpl : "+ DataTpl);
        String tpl_table_name = mymodel_json.StrIsInObj(DataTpl,"table_name");
        JSONObject current_history = AppService.get_current_history(ctx);
        Log.d(TAG, "current_history => " + current_history);
        String get_act_name = mymodel_json.StrIsInObj(current_history,"act_name");
        String get_id_page = mymodel_json.StrIsInObj(current_history,"id_page");
        Log.d(TAG, "get_id_page => " + get_id_page);

        String next_id_page = mymodel_json.StrIsInObj(DataTpl,"next_activity");
        Log.d(TAG, "next_activity => " + next_id_page);

        Log.d(TAG, "id_select_find => " + id_select_find);
        Log.d(TAG, "DataTpl => " + DataTpl);

        Log.d(TAG, "get_act_name click => " + get_act_name);

        // A key for each table; for example table "cars" gives "id_selected_cars".
        String key_pref_selected = "id_selected_"+tpl_table_name;
        Log.d(TAG, "key_pref_selected => " + key_pref_selected + " id_select_find : "+id_select_find);


        // A non-empty next_activity in the template replaces the current page as the target.
        if(!next_id_page.equals("")){
            get_id_page = next_id_page;
        }



        mymodel_json.PutStrInObj(broadcast_obj, "broadcast_name", "generic_act");
        String fonction_name;



        // These three activities ignore next_activity and always open the fixed detail page for
        // the item.
        if(get_act_name.equals("GenericListActivity") || get_act_name.equals("map") || get_act_name.equals("MainCamActivity")) {
            //ok je suis dans GenericListActivity je vais donc
            //peaufiner le broadcast obj
            Log.d(TAG, "je suis dans GenericListActivity ou map ou MainCamActivity => " + get_id_page);
            //je vais charger ce detail par défaut
            get_id_page = "b5DZbHDT";
            fonction_name = "GoToActivityDirective";

            mymodel_json.PutStrInObj(broadcast_obj, "_id_page", get_id_page);
            mymodel_json.PutStrInObj(broadcast_obj, "id_item", id_select_find);

            mymodel_pref.put_my_value_string_preference(ctx,"id_item",id_select_find);
            mymodel_pref.put_my_value_string_preference(ctx,key_pref_selected,id_select_find);

        }
        else{
            // Any other page opens directly. The fixed detail page itself, or AvatarList, asks for
            // the image to be opened instead.
            if(get_id_page.equals("b5DZbHDT")==false && get_act_name.equals("AvatarList")==false) {
                fonction_name = "GoToActivityDirective";
                mymodel_json.PutStrInObj(broadcast_obj, "_id_page", get_id_page);
                mymodel_json.PutStrInObj(broadcast_obj, "id_item", id_select_find);
                mymodel_pref.put_my_value_string_preference(ctx, key_pref_selected, id_select_find);
                mymodel_pref.put_my_value_string_preference(ctx, "id_item", id_select_find);


            }
            else{
                // openimage carries only id_item_img and stores no selection preferences.
                fonction_name ="openimage";
                mymodel_json.PutStrInObj(broadcast_obj, "id_item_img", id_select_find);


                mymodel_json.PutStrInObj(broadcast_obj, "broadcast_name", "generic_act");

            }


        }


        Log.d(TAG, "get_id_page => " + get_id_page);



        // The table name is saved in every case before the broadcast is sent.
        mymodel_pref.put_my_value_string_preference(ctx,"tpl_table_name",tpl_table_name);

        mymodel_json.PutStrInObj(broadcast_obj, "function_name", fonction_name);

        Log.d(TAG,"Lance broadcast 1 => " + "generic_act");
        Log.d(TAG,"Lance broadcast => " + broadcast_obj);
        mymodel_broadcast.send_broadcast_obj(ctx, broadcast_obj);


    }

    /**
     * Loads an item's first file into the given image view. The table is
     * DataTpl.select_field_table plus _file, and the row is matched by article_id. An existing
     * file is shown with Glide, and a tap opens AvatarList. Without a file id the view becomes
     * invisible; a row whose file is missing only logs. Always returns null.
     */
    public static String img_to_display2(ImageView mIconListBaseAdapt, Activity mActR, Context mContext, JSONObject DataTpl, JSONObject ItemDataSql){



        Log.d(TAG, "img_to_display2");
        String tpl_table_name = mymodel_json.StrIsInObj(DataTpl,"select_field_table");
        Log.d(TAG, "tpl_table_name : "+tpl_table_name);
        String value_primary_key =mymodel_json.StrIsInObj(ItemDataSql,"id");
        Log.d(TAG, "value_primary_key : "+value_primary_key);

        String db_table_name_file = tpl_table_name +"_file";

        String id_file = "";
        String ext_file = "";
        String id_session = "";

        JSONObject ResultFileList = mymodel_sqlite.get_tbl_sqlite(mActR,db_table_name_file,"article_id|deleted_on",value_primary_key+"|\"\"","created_on","asc");
        try
        {
            if(ResultFileList==null){
                Log.e(TAG, "ResultFile est null");
            }
            else{
                Log.d(TAG, "ResultFileList : " + ResultFileList.toString());
                try {
                    // Each getString is in its own try, so a missing key only leaves that value
                    // empty; a row with id but no ext still builds a path.
                    id_file = ResultFileList.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    ext_file = ResultFileList.getString("ext");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // _id_session is optional, and without it mkdirspec gets an empty session.
                    if (ResultFileList.has("_id_session")) {
                        id_session = ResultFileList.getString("_id_session");
                    }
                    else{
                        id_session = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Log.v(TAG, "id_file : "+id_file + "  ext_file : "+ext_file);
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

        if(id_file.equals("")==false) {

            File mp3Media = mymodel_file.mkdirspec(tpl_table_name,id_session);
            String path_file_abs = mp3Media.getPath() + File.separator + id_file + "." + ext_file;
            Log.v(TAG, "Lecture du fichier : " + path_file_abs);

            File PathWhereAmI = null;
            try {
                 PathWhereAmI = new File(path_file_abs);

            } catch (Exception e) {
                Log.e(TAG, "Erreur lecture fichier : " + path_file_abs);
                e.printStackTrace();
            }
            if (PathWhereAmI != null) {
                if (PathWhereAmI.exists()) {
                    mIconListBaseAdapt.setVisibility(View.VISIBLE);

                    // Glide needs a context, so with a null context the view is made visible but
                    // nothing is loaded into it.
                    if (mContext != null) {
                        try {

                            Glide.with(mContext)
                                    .load(path_file_abs)
                                    .dontAnimate()
                                    .thumbnail(0.1f)
                                    .into(mIconListBaseAdapt);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mIconListBaseAdapt.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View vl) {

                            Intent intent = new Intent(mContext, AvatarList.class);
                            // NEW_TASK lets startActivity work when mContext is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);

                        }
                    });

                } else {

                    Log.e(TAG, "fichier existe pas ! : " + path_file_abs);
                }

            }
        }
        else{

            // Without a file id the view is kept invisible; no download is requested here.
            if(mIconListBaseAdapt!=null) {
                mIconListBaseAdapt.setVisibility(View.INVISIBLE);
            }

        }

        return null;
    }
}
