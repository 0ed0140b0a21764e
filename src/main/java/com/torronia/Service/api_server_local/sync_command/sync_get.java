/*
 * Serves one table's rows to a syncing client, read either from a JSON file or from SQLite. The
 * table name, type and session come first from the parsed parameters. A raw key=value&... body can
 * then override them and add select columns, filters, ordering and a JSONP callback. For SQLite,
 * the query is built with quoted identifiers and bound values, and an empty result falls back to
 * the table's JSON file. The rows and the client's list of existing ids go to
 * function_compare.sync_compare_date, whose output becomes the response; HISTORY instead returns
 * the stored history.
 */
package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_history;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class sync_get {

    public static String TAG = "sync_get";

    public static NanoHTTPD.Response sync_get(NanoHTTPD.IHTTPSession session, Context mContextR, String json_body, JSONObject parm_body_obj) {

        Log.d(TAG, "DEBUT API sync_get.php");
        Log.d(TAG, "paramsObj : " + parm_body_obj);
        Log.d(TAG, "postBody : " + json_body);

        // liste des ids déjà présents chez le client
        JSONArray mJSONArray = new JSONArray();

        session.getParms();

        String get_id_session ="" ;
        String get_db_type_import ="" ;
        String get_db_name_import ="" ;
        // The body is handled as a form-encoded string, not as JSON. A null body becomes empty,
        // which skips the parsing loop.
        String return_str = json_body;


        if (parm_body_obj != null) {
            Log.w(TAG, "paramsObj SG est ok ! "+parm_body_obj);
            get_id_session = mymodel_json.StrIsInObj(parm_body_obj,"_id_session");
            Log.w("Httpd", "get_id_session : "+get_id_session);

            // Table name lookup order is db_name_import, then db_name, then tbl_name. The type is
            // looked up under db_type_import, then db_type.
            get_db_name_import = mymodel_json.StrIsInObj(parm_body_obj,"db_name_import");
            Log.w("Httpd", "get_db_name_import : "+get_db_name_import);
            if (get_db_name_import.equals("")){
                Log.w("Httpd", "get_db_name_import est vide donc test dans clé  db_name");
                get_db_name_import = mymodel_json.StrIsInObj(parm_body_obj,"db_name");
                Log.w("Httpd", "get_db_name_import : "+get_db_name_import);
            }
            if (get_db_name_import.equals("")){
                get_db_name_import = mymodel_json.StrIsInObj(parm_body_obj,"tbl_name");
                Log.w("Httpd", "get_db_name_import trouve dans get tbl_name : "+get_db_name_import);
            }

            get_db_type_import = mymodel_json.StrIsInObj(parm_body_obj,"db_type_import");
            Log.w("Httpd", "get_db_type_import : "+get_db_type_import);
            if (get_db_type_import.equals("")){
                Log.w("Httpd", "get_db_name_import est vide donc test dans clé  db_name");
                get_db_type_import = mymodel_json.StrIsInObj(parm_body_obj,"db_type");
                Log.w("Httpd", "get_db_name_import : "+get_db_name_import);
            }

            // ids holds the client's existing ids as a JSON array string, which is parsed into
            // mJSONArray for the date comparison.
            String data_array_exist = mymodel_json.StrIsInObj(parm_body_obj,"ids");
            Log.d(TAG, "valeur de data_array_exist : "+data_array_exist);

            mJSONArray =  mymodel_json.StrToArray(data_array_exist);
            int cpt_exist = mJSONArray.length();
            Log.d(TAG, "data_array_existA cpt_exist : "+cpt_exist);

        }

        if (json_body == null)
        {
            return_str = "";
        }

        String callback = "";
        // Defaults: all columns are selected, there is no filter and no ordering, and the session
        // comes from the parameters.
        String key_sel = "*";
        String where_key = "";
        String value_sel = "";
        String tbl_name = get_db_name_import;
        String tbl_type = get_db_type_import;
        String order_key = "";
        String order_value = "";
        String id_session = get_id_session;

        // Body keys are applied in order, and a later occurrence of a key wins. Body values
        // therefore override the table, type and session taken from the parameters. Example:
        // tbl_name=items&where_key=ref&where_value=7 sets tbl_name items, where_key ref and
        // value_sel 7.
        if (!return_str.equals("")){

            // lecture des paramètres cle=valeur séparés par &
            Log.d(TAG,"recherche valeur dans url => "+return_str);
            String[] separated_and = return_str.split("&");
            int length_separated_and = separated_and.length;

            Log.d(TAG,"separated_and => "+length_separated_and);

            for (int a=0; a < length_separated_and; a++){
                String separated_str = separated_and[a];
                Log.d(TAG,"separated_and  "+a+ " => "+separated_str);
                // Values are used exactly as written, with no URL decoding. A part with no = gets
                // an empty value, and text after a second = is dropped.
                String[] separated_equal = separated_str.split("=");
                int length_separated_equal = separated_equal.length;
                Log.d(TAG,"length_separated_equal => "+length_separated_equal);
                String key = separated_equal[0];
                String value = "";
                if (length_separated_equal > 1){

                    value = separated_equal[1];
                }

                Log.v(TAG,"key => "+key);
                Log.v(TAG,"value => "+value);

                if (key.equals("key_select")){
                    Log.v(TAG,"trouve clé id_session : "+id_session);
                    key_sel = value;
                }

                if (key.equals("_id_session")){
                    Log.v(TAG,"trouve clé _id_session : "+value);
                    id_session = value;
                }

                if (key.equals("where_value")){
                    Log.v(TAG,"trouve clé where_value : "+value);
                    value_sel = value;
                }

                if (key.equals("where_key")){
                    Log.v(TAG,"trouve clé where_key : "+value);
                    where_key = value;
                }

                if (key.equals("tbl_name")){
                    Log.v(TAG,"key est tbl_name avec value : "+value);
                    tbl_name = value;
                }
                if (key.equals("callback")){
                    Log.v(TAG,"key est callback avec value : "+value);
                    callback = value;
                }

                if (key.equals("db_name_import")){
                    Log.w(TAG,"key est table_name avec value : "+value);
                    tbl_name = value;
                }
                if (key.equals("db_name")){
                    Log.w(TAG,"key est table_name (db_name) avec value : "+value);
                    tbl_name = value;
                }

                if (key.equals("db_type")){
                    Log.w(TAG,"key est db_type avec value : "+value);
                    tbl_type = value;
                }
                if (key.equals("tbl_type")){
                    Log.w(TAG,"key est db_type avec value : "+value);
                    tbl_type = value;
                }

                if (key.equals("order_key")){
                    Log.w(TAG,"key est order_key avec value : "+value);
                    order_key = value;
                }
                if (key.equals("order_value")){
                    Log.w(TAG,"key est order_value avec value : "+value);
                    order_value = value;
                }
            }
        }


        // With no type given, the table is read from SQLite. Any type other than json or mysql
        // reads nothing and passes an empty array on.
        if (tbl_type.equals("")){
            tbl_type = "mysql";
        }

        JSONArray tbl_liste_json = new JSONArray();
        Log.v(TAG, "tbl_name trouvé : '"+tbl_name + "' , tbl_type : '"+tbl_type+"'");

        if (!tbl_name.equals("") && tbl_type.equals("json")){

            Log.v(TAG, "tbl_name type JSON récupére les données");

            // The json type reads every entry of <tbl_name>.json with no filter, so the select,
            // where and order keys have no effect.
            tbl_liste_json = mymodel_json.get_tbl_liste_json(mContextR, tbl_name + ".json","", "", "", "");

        }

        if (!tbl_name.equals("") && tbl_type.equals("mysql")){
            Log.w("Httpd", "get_db_name_import trouvé : "+tbl_name + " (mysql)");


            // The table is checked before any query is built against it.
            mymodel_sqlite.check_tbl_exist(mContextR, tbl_name);

            // the names come from the request: each is quoted as an SQL identifier, each value is a parameter
            ArrayList<String> sql_args = new ArrayList<>();
            // Example: key_select name, price becomes the two quoted names joined by a comma via
            // quote_names; * is kept as is.
            String sql_requete = "SELECT "+(key_sel.equals("*") ? "*" : quote_names(key_sel))+" FROM "+mymodel_sqlite.quote_identifier(tbl_name);
            String sql_order = "";
            boolean has_where = false;

            if (!order_key.equals("")){
                Log.w("Httpd", "get_order_key trouvé donc change requete");
                // Only desc, in any letter case, gives DESC. Any other order_value sorts
                // ascending.
                sql_order = " ORDER BY "+mymodel_sqlite.quote_identifier(order_key) +(order_value.equalsIgnoreCase("desc") ? " DESC" : "");
            }

            // The session filter applies only when the table's form JSON has an entry named
            // _id_session and a session value is present. It is then the first bound argument.
            JSONObject form = mymodel_json.get_tbl_json(mContextR, tbl_name+"_form", "name", "_id_session", "", "");

            if (form != null){
                Log.w("Httpd", "la table "+tbl_name+" comporte un champ _id_session");
                if (!id_session.equals("")){
                    Log.w("Httpd", "get_id_session est pas vide => "+id_session);
                    sql_requete = sql_requete +" WHERE _id_session = ?" ;
                    sql_args.add(id_session);
                    has_where = true;
                    Log.w(TAG, "la requête devient : "+sql_requete);
                }
            }

            // where_key chooses which rows to send. With no where_key, the query stays unfiltered
            // apart from the session filter.
            if (!where_key.equals("")){

                // permet de préciser quoi envoyer à la synchronisation
                if (mymodel_string.ifstringcontains(where_key, "|")){

                    Log.v(TAG, "la clé  "+where_key+" comporte le signe | ");
                    String[] separated_pipe_key = mymodel_string.StrExplode(where_key, "\\|");
                    String[] separated_pipe_value = mymodel_string.StrExplode(value_sel, "\\|");
                    int length = separated_pipe_key.length;


                    for (int b=0; b < length; b++) {

                        String key_add = separated_pipe_key[b];
                        String value_add = b < separated_pipe_value.length ? separated_pipe_value[b] : "";
                        Log.v(TAG, "key_add : "+key_add);
                        value_add = value_add.replace("%22","");
                        value_add = value_add.replace("\"","");

                        // The first key opens the WHERE clause unless the session filter already
                        // did; every other key is joined with AND.
                        if (b == 0 && !has_where){
                            sql_requete = sql_requete +" WHERE "+mymodel_sqlite.quote_identifier(key_add)+" = ?";
                        }
                        else
                        {
                            sql_requete = sql_requete +" AND "+mymodel_sqlite.quote_identifier(key_add)+" = ?";
                        }
                        sql_args.add(value_add);
                    }

                    Log.w(TAG, "la requête (multi) devient : "+sql_requete);

                }
                else
                {
                    Log.v(TAG, "la clé comporte PAS le signe | ");

                    Log.v(TAG, "get_id_item est pas vide => "+value_sel);
                    // A single key binds value_sel exactly as given, without the quote stripping
                    // done in the multi-key case.
                    sql_requete = sql_requete +(has_where ? " AND " : " WHERE ")+mymodel_sqlite.quote_identifier(where_key)+" = ?" ;
                    sql_args.add(value_sel);
                    Log.w(TAG, "la requête devient : "+sql_requete);

                }

            }
            else
            {
                Log.v(TAG, "get_id_item est vide ... ");

                if (sql_requete.equals("")){

                    sql_requete = "SELECT * FROM "+mymodel_sqlite.quote_identifier(tbl_name)+" ORDER BY updated_on DESC"; // par défaut, les derniers modifiés en premier

                    Log.v(TAG, "req server : "+sql_requete);
                }
                else
                {
                    Log.v(TAG, "mais req est pas vide => "+sql_requete);
                }
            }

            // ORDER BY has to follow every WHERE and AND clause, so it is appended last.
            sql_requete = sql_requete + sql_order;
            // Each ? placeholder and its entry in sql_args were added in the same order, which
            // keeps every placeholder bound to its own value.
            tbl_liste_json = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContextR, sql_requete, sql_args.toArray(new String[0]));

            int count_return = mymodel_json.LengthJSonArray(tbl_liste_json);
            Log.v(TAG, "count_return : "+count_return);

            // An empty SQLite result, including an empty table, is replaced by the whole content
            // of <tbl_name>.json.
            if (count_return == 0){
                Log.v(TAG, "si pas en sqlite test en JSON");
                tbl_liste_json = mymodel_json.get_tbl_liste_json(mContextR, tbl_name + ".json", "", "", "", "");
            }

        }

        // This runs on every request, even when the table name is empty, and receives the client's
        // ids from mJSONArray.
        String return_modif = function_compare.sync_compare_date(mContextR, tbl_name, tbl_liste_json, mJSONArray);

        // For HISTORY, the compared result is thrown away and the stored history is returned,
        // pretty-printed.
        if (tbl_name.equals("HISTORY")){

            JSONArray History = mymodel_history.HistoryLoad(mContextR);
            Log.v(TAG,"yok => "+History);
            return_modif = mymodel_json.pretty_print(History);
        }


        if (!callback.equals("")){
            Log.v(TAG,"retour pour jsonp");
            // JSONP: callback=cb wraps the body as cb(...), while the MIME type set below stays
            // JSON.
            return_modif =  callback+"("+return_modif+")";
        }

        NanoHTTPD.Response retour = NanoHTTPD.newFixedLengthResponse(return_modif);
        retour.setMimeType("application/json; charset=UTF-8");

        return retour;
    }

    /** Each of the comma-separated names quoted as an SQL identifier. */
    static String quote_names(String names) {
        // Example: "id, name" splits into id and name; each is trimmed and quoted, and the results
        // are joined by commas with no spaces.
        String quoted = "";
        for (String name : names.split(",")) {
            quoted += (quoted.equals("") ? "" : ",") + mymodel_sqlite.quote_identifier(name.trim());
        }
        return quoted;
    }
}
