/*
 * Reads and writes the app's SQLite database through one ORMLite DatabaseHelper kept in the static
 * dbHelp, which most methods fetch from OpenHelperManager when it is null and CloseDb releases.
 * Query methods build SQL text from a table name and a filter, either PipeToSelect's
 * pipe-separated names and values or JsonToSelect's "select" object, run it with rawQuery and copy
 * cursor rows into JSON, list or map results. Map readers pair columns with a form description
 * from config/<table>_form.json, whose fields LoadForm or LoadFormAll tag with their column index.
 * Imports go from process_import to DeleteFromJsonArray, then InsertFromJsonArray, which inserts
 * rows ten at a time through active_bulk_insert.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.torronia.ormlite.DatabaseHelper;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint;

/**
 * Static-only helper: every method works on the shared dbHelp field, so calls from different
 * places all use the same open database until CloseDb runs.
 */
public class  mymodel_sqlite {
    static final String TAG = "mm_sqlite";
    /**
     * Set lazily by the first method that finds it null and cleared by CloseDb; insert_raw uses it
     * without that check, so it relies on an earlier call having set it.
     */
    static DatabaseHelper dbHelp;

    /**
     * Returns true only when a table whose stored name equals table_name_to_check exactly, with
     * the same case and no quotes, is listed in sqlite_master; any other outcome, including a null
     * cursor, gives false and logs the name.
     */
    public static Boolean check_tbl_exist(Context theActivity,String table_name_to_check){


        Boolean table_existe = false;
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);
        // The query lists every table rather than filtering by name, so the match is done in Java
        // by comparing each returned row with the wanted name.
        Cursor cursor = dbHelp.getReadableDatabase().rawQuery( "SELECT name FROM sqlite_master WHERE type='table';",null);

        int result_count = 0;
        // A null cursor leaves the count at 0, which skips the scan and returns false; CloseCursor
        // accepts the null cursor.
        if(cursor != null)
            result_count = cursor.getCount();
        else {
           Log.e(TAG,"check_tbl_exist result est null");
        }
        if( result_count > 0 ){
            // The first row is read right after moveToFirst and the while loop below reads the
            // rest with moveToNext; without this block the first table listed would never be
            // compared.
            cursor.moveToFirst();
            int long_columns=0;
            try {
                long_columns = cursor.getColumnCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < long_columns; i++) {
                try {
                    cursor.getColumnName(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The query returns the single column name, so this compares each table name
                    // once; an exception from a null value is caught, printed and treated as no
                    // match.
                    if( cursor.getString(i).equals(table_name_to_check)){
                        table_existe=true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            while (cursor.moveToNext()) {
                try {
                    long_columns = cursor.getColumnCount();
                } catch (Exception e) {
                    e.printStackTrace();
                    long_columns = 0;
                }
                for (int i = 0; i < long_columns; i++) {
                    try {
                        cursor.getColumnName(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if( cursor.getString(i).equals(table_name_to_check)){
                            table_existe=true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        if( table_existe == false){
            Log.e(TAG,"table_existe pas : "+table_name_to_check);
        }
        // Closed before returning on every path that gets here, whether or not a match was found.
        CloseCursor(cursor);
        return table_existe;
    }

    /**
     * Runs a caller-supplied query after placeholder substitution and returns only the first row
     * as a JSONObject of column name to text, or null when the query fails or returns no rows.
     */
    public static JSONObject get_tbl_sqlite_raw( Context theActivity,String request_raw ){

        JSONObject results_data=null;
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);

        String req_lang="";
        Cursor cursor=null;
        int result_count = 0;
        try {
            // Both the substitution (mymodel_string.replace_str_with_value, then unescape) and the
            // query sit inside the try, so a failure in either leaves cursor null and the method
            // returns null.
            req_lang = mymodel_string.unescape( mymodel_string. replace_str_with_value(theActivity, request_raw,true) );
            cursor = dbHelp.getReadableDatabase().rawQuery( req_lang,null);
        }catch(Exception e){
            e.printStackTrace();
        }
        // A null cursor keeps result_count at 0, which later turns the result into null.
        if(cursor != null)
            result_count = cursor.getCount();


        results_data = new JSONObject();
        if( result_count > 0 ){


            if( cursor != null ) {

                // Only the first row is copied; any later rows of the cursor are ignored.
                cursor.moveToFirst();
                int long_columns=0;
                try {
                    long_columns = cursor.getColumnCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String columnName = "";

                for (int i = 0; i < long_columns; i++) {

                    try {
                        columnName = cursor.getColumnName(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        columnName = "";
                    }
                    String value_str="";
                    if( cursor != null)
                        try {
                            // getString gives null for an SQL NULL column; org.json's put with a
                            // null value removes the key, so NULL columns are simply absent from
                            // the result.
                            value_str = cursor.getString(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            value_str = "";
                        }

                    try {
                        // Columns with the same name, such as from a join, overwrite each other,
                        // so the last one read wins.
                        results_data.put(columnName, value_str );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }else{
                Log.e(TAG,"pas de retour");
            }
        }

        // An empty result is reported as null rather than as an empty object, so callers must test
        // for null.
        if( result_count == 0) {
            results_data=null;
        }

        CloseCursor(cursor);
        return results_data;
    }
    /**
     * Builds "select * from <table>" with a PipeToSelect filter and an optional ORDER BY, then
     * returns the first row as a JSONObject (NULL columns absent) or null when there is no row, no
     * table name or a failed query.
     */
    public static JSONObject get_tbl_sqlite(Context theActivity,String src_table_name, String key_name, String key_value,String key_order_name,String key_order_value){

        JSONObject results_data=null;
        Cursor cursor=null;
        int result_count = 0;

       // A null table name is treated like an empty one, which logs and returns null before any
       // query.
       if( src_table_name == null)
           src_table_name="";

        if( src_table_name.equals("") ){
            Log.e(TAG,"get_tbl_sqlite attention nom de la table est vide !");
            return null;
        } else   {
            results_data = new JSONObject();
            if (dbHelp == null)
                dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);
            // The table name is inserted as given, without quoting; DeleteFromJsonArray passes an
            // already quoted name for that reason.
            String req = "select * from "+src_table_name;
            // Example: key_name "a|b" and key_value "1|x%" make: select * from T WHERE a = "1" AND
            // b LIKE "x%" (see PipeToSelect).
            req  =  PipeToSelect(req,key_name,key_value );
            if( key_order_name.equals("" ) == false ){
               // Column and direction are appended unquoted, e.g. key_order_name "nom" and
               // key_order_value "DESC" add " ORDER BY nom DESC"; key_order_name must not be null
               // since equals is called on it.
               req += " ORDER BY "+key_order_name+" "+key_order_value;
            }

            try {
                cursor = dbHelp.getReadableDatabase().rawQuery( req,null);
            }catch(Exception e){
                e.printStackTrace();
            }
            if(cursor != null) {
                try{
                    result_count = cursor.getCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if( result_count > 0 ){
                    if( cursor != null ) {

                        cursor.moveToFirst();
                        int long_columns=0;
                        try {
                            long_columns = cursor.getColumnCount();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String columnName = "";

                        for (int i = 0; i < long_columns; i++) {
                            try {
                                columnName = cursor.getColumnName(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                                columnName = "";
                            }
                            String value_str="";
                            if( cursor != null)
                                try {
                                    value_str = cursor.getString(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    value_str = "";
                                }

                            try {
                                results_data.put(columnName, value_str );
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }else{
                        Log.e(TAG,"pas de retour");
                    }
                }
            }
        }
        // Covers a failed query, a null cursor and zero rows alike.
        if( result_count == 0) {
            results_data=null;
        }
        CloseCursor(cursor);
        return results_data;
    }
    /**
     * Same query as get_tbl_sqlite but always returns an object {"count": n, "result": firstRow};
     * result is an empty object when nothing matched, and null is returned only when the table
     * does not exist.
     */
    public static JSONObject get_tbl_sqlite_stat( Context theActivity,String src_table_name, String key_name, String key_value,String key_order_name,String key_order_value){

        JSONObject results_data=new JSONObject();
        JSONObject results_data_tmp=new JSONObject();

        // check_tbl_exist compares the exact stored name, so a quoted table name here makes it
        // report a missing table and the method returns null.
        boolean tbl_exist =  check_tbl_exist( theActivity,src_table_name );

        if( tbl_exist == false ){

         Log.e(TAG,"get_tbl_sqlite table existe pas ! "+src_table_name);
            return null;
        }
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);

            // The filter and ORDER BY are built exactly as in get_tbl_sqlite, so both methods
            // accept the same key syntax.
            String req = "select * from "+src_table_name;
            req  =  PipeToSelect(req,key_name,key_value );
            if( key_order_name.equals("" ) == false ){
                req += " ORDER BY "+key_order_name+" "+key_order_value;
            }

            Cursor cursor=null;
            try {
                cursor = dbHelp.getReadableDatabase().rawQuery( req,null);
            }catch(Exception e){
                e.printStackTrace();
            }
            int result_count = 0;
            if(cursor != null) {

                result_count = cursor.getCount();
                if( result_count > 0 ){
                    if( cursor != null ) {

                        cursor.moveToFirst();
                        int long_columns=0;
                        try {
                            long_columns = cursor.getColumnCount();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String columnName = "";
                        for (int i = 0; i < long_columns; i++) {
                            try {
                                columnName = cursor.getColumnName(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                                columnName = "";
                            }
                            String value_str="";
                            if( cursor != null)
                                try {
                                    value_str = cursor.getString(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    value_str = "";
                                }

                            try {
                                results_data.put(columnName, value_str );
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }else{
                        Log.d(TAG,"pas de retour");
                    }
                }
            }

        if( result_count == 0) {
            Log.e(TAG,"pas de resultat positif sqlite alors on retourne un objet null, req : "+req);
        }


        // count is the full number of matching rows even though result holds only the first row's
        // values.
        try {
            results_data_tmp.put("count", result_count);

            results_data_tmp.put("result", results_data);

        } catch (Exception e) {
            e.printStackTrace();
        }

        CloseCursor(cursor);
        return results_data_tmp;
    }

    /**
     * Builds and runs UPDATE "<table>" SET "k" = "v", ... WHERE <key_primary_name> = "<value>"
     * from the pairs in req_data, and returns {req, msg, update_ok}; a null req_data returns
     * update_ok false without touching the database.
     */
    public static JSONObject update_sqlite( Context theActivity,String action_on,JSONObject req_data, String key_primary_name, String key_primary_value ){

        Log.v(TAG,"update_into_sqlite "+action_on+", key_prinary_name "+key_primary_name+" et key_primary_value "+key_primary_value );
        JSONObject mReturn = new JSONObject();
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);


        // Checked before iterating because keys() would be called on a null object otherwise.
        if( req_data == null ){

            mymodel_json.PutStrInObj( mReturn,"msg","update ko");
            mymodel_json.PutBoolInObj( mReturn,"update_ok",false);
            return mReturn;
        }
       Log.v(TAG,"InsertObjectLength "+req_data.length() );

        Iterator<String> keys_table = req_data.keys();
        String keyname="";
        String req_sqlite_key_value="";

        while (keys_table.hasNext()) {

            // Every key of req_data becomes one assignment, in the object's key order.
            keyname = (String) keys_table.next();
            try {
                // getString converts numbers and booleans to their text, so every value is written
                // as a quoted string.
                String key_table_value_str = req_data.getString(keyname);
                key_table_value_str = key_table_value_str.replace( "\"", "\"\"" );

                // An empty key is skipped so no assignment to an empty column name is produced.
                if( keyname.equals("") == false){
                    req_sqlite_key_value+=quote_identifier(keyname)+" = \""+key_table_value_str+"\",";
                }
            } catch (JSONException e) {
            }
        }
        // Removes the trailing comma; if no non-empty key was added the string is empty and
        // substring(0, -1) throws StringIndexOutOfBoundsException out of the method.
        req_sqlite_key_value=req_sqlite_key_value.substring(0,req_sqlite_key_value.length()-1);
        Log.v(TAG,"req_sqlite_key_value : "+req_sqlite_key_value);

        String req_sqlite = "UPDATE "+quote_identifier(action_on)+"";
        req_sqlite +=" SET "+req_sqlite_key_value;
        req_sqlite +=" WHERE ";
        // The key column is not quoted while the value is quoted with inner quotes doubled;
        // String.valueOf turns a null value into the text null. Example: {"nom":"a\"b"} on table T
        // with id 5 gives UPDATE "T" SET "nom" = "a""b" WHERE id = "5".
        req_sqlite += key_primary_name+" = \""+String.valueOf(key_primary_value).replace( "\"", "\"\"" )+"\"";

        Log.d(TAG,"requete UPDATE : "+req_sqlite);
        mymodel_json.PutStrInObj( mReturn,"req",req_sqlite);
        try {
            // getReadableDatabase on SQLiteOpenHelper returns the writable database unless it
            // could only be opened read-only, which is why execSQL can write through it here.
            dbHelp.getReadableDatabase().execSQL(req_sqlite);
            mymodel_json.PutStrInObj( mReturn,"msg","update ok");
            mymodel_json.PutBoolInObj( mReturn,"update_ok",true);
        } catch(Exception e){

            String str_e = "" + e;
            String result = "Erreur update : " + str_e;
            // On failure msg carries the SQL text rather than the error; the error itself only
            // goes to the log.
            mymodel_json.PutStrInObj( mReturn,"msg",req_sqlite);
            mymodel_json.PutBoolInObj( mReturn,"update_ok",false);
            Log.e(TAG, result);
        }

        Log.v(TAG,"mReturn UPDATE : "+mReturn);
        CloseCursor( null);

        return mReturn;
    }

    /**
     * Builds INSERT INTO <table>("k1","k2") VALUES ("v1","v2") from req_data and executes it;
     * returns {"error": "true"} or {"error": "false"}, with the flag stored as a string, not a
     * boolean.
     */
    public static JSONObject insert_into_sqlite( Context theActivity,String action_on,JSONObject req_data ){

        JSONObject mReturn = new JSONObject();

        mymodel_json.PutStrInObj( mReturn,"error","true");


        // An empty table name is only recorded under table_vide; processing still goes on and the
        // resulting statement then fails.
        if( action_on.equals("") ){
            Log.v(TAG,"insert_into_sqlite arrêt car le nom de la table est vide");
            mymodel_json.PutStrInObj( mReturn,"table_vide","erreur table vide");
        }
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);

        Iterator<String> keys_table = req_data.keys();
        String keyname="";
        String key_table_value_str="";
        String req_sqlite_key="";
        String req_sqlite_value="";


        while (keys_table.hasNext()) {

            keyname = (String) keys_table.next();
            try {
                key_table_value_str = req_data.getString(keyname);
                key_table_value_str = key_table_value_str.replace( "\"", "\"\"" );

                if( keyname.equals("") == false){
                    req_sqlite_key+=quote_identifier(keyname)+",";
                    req_sqlite_value+="\""+key_table_value_str+"\",";
                }
            } catch (JSONException e) {
            }
        }

        Log.d(TAG,"req_sqlite_key : "+req_sqlite_key);
        int len = req_sqlite_key.length();
        // When every key was empty, or req_data had none, no statement is run and error stays
        // "true".
        if( len == 0 ){
            Log.d(TAG,"Longeur de req_sqlite_key  = 0 : donc arret");
            return mReturn;
        }else{
            if( len > 0 ){

                // The table name goes in unquoted while column names are quoted with
                // quote_identifier.
                String req_sqlite = "INSERT INTO "+action_on+"(";
                req_sqlite +=req_sqlite_key.substring(0,req_sqlite_key.length()-1);
                req_sqlite +=") VALUES (";
                req_sqlite +=req_sqlite_value.substring(0,req_sqlite_value.length()-1);
                req_sqlite +=")";
                try {
                    dbHelp.getReadableDatabase().execSQL(req_sqlite);

                     mymodel_json.PutStrInObj( mReturn,"error","false");
                }catch (Exception e){
                    Log.e(TAG,"INSERT ERREUR "+req_sqlite);
                    e.getMessage();
                    mymodel_json.PutStrInObj( mReturn,"error","true");
                    e.printStackTrace();
                }
            }
        }

        return mReturn;
    }


    /**
     * Returns the INSERT statement text for one row, ending with ");" and a newline, without
     * running it; mReturn is built but only the string is returned.
     */
    public static String insert_into_sqlite_syntax( Context theActivity,String action_on,JSONObject req_data ){

        JSONObject mReturn = new JSONObject();

        mymodel_json.PutStrInObj( mReturn,"error","true");

        String mString="";
        if( action_on.equals("") ){
            Log.v(TAG,"insert_into_sqlite arrêt car le nom de la table est vide");
            mymodel_json.PutStrInObj( mReturn,"table_vide","erreur table vide");
        }
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);

        Iterator<String> keys_table = req_data.keys();
        String keyname="";
        String key_table_value_str="";
        String req_sqlite_key="";
        String req_sqlite_value="";


        while (keys_table.hasNext()) {

            keyname = (String) keys_table.next();
            try {
                key_table_value_str = req_data.getString(keyname);
                key_table_value_str = key_table_value_str.replace( "\"", "\"\"" );

                // Unlike insert_into_sqlite, empty keys are not skipped here, so an empty key
                // becomes the column "".
                req_sqlite_key+=quote_identifier(keyname)+",";
                req_sqlite_value+="\""+key_table_value_str+"\",";
            } catch (JSONException e) {
            }

        }

           // With no keys at all both lists are empty and substring(0, -1) throws
           // StringIndexOutOfBoundsException.
           String req_sqlite = "INSERT INTO "+action_on+"(";
            req_sqlite +=req_sqlite_key.substring(0,req_sqlite_key.length()-1);
            req_sqlite +=") VALUES (";
            req_sqlite +=req_sqlite_value.substring(0,req_sqlite_value.length()-1);
            req_sqlite +=");\n";
            try {
                mymodel_json.PutStrInObj( mReturn,"error","false");
            }catch (Exception e){
                Log.e(TAG,"INSERT ERREUR "+req_sqlite);
                e.getMessage();
                mymodel_json.PutStrInObj( mReturn,"error","true");
                e.printStackTrace();
            }

             // The same text is returned whatever the error flag in mReturn holds.
             mString=req_sqlite;

        return mString;
    }


    /**
     * Executes any SQL text on the writable database and returns {"error": "false"} on success or
     * "true" after logging the statement.
     */
    public static JSONObject insert_raw(String req_raw){

        JSONObject mReturn = new JSONObject();

        try {
            // dbHelp is used as is, so this needs an earlier call to have set it.
            dbHelp.getWritableDatabase().execSQL(req_raw);
            mymodel_json.PutStrInObj( mReturn,"error","false");
        }catch (Exception e){
            Log.e(TAG,"INSERT ERREUR "+req_raw);
            e.getMessage();
            mymodel_json.PutStrInObj( mReturn,"error","true");
            e.printStackTrace();
        }

        return mReturn;
    }

    /**
     * Returns only the INSERT prefix with its column list, e.g. {"id":"1","nom":"x"} on table T
     * gives: INSERT INTO "T" ("id","nom") ; InsertFromJsonArray joins it with the value groups
     * from insert_into_get_value_sqlite.
     */
    public static String insert_into_get_column_sqlite( Context theActivity,String action_on,JSONObject req_data ){

        //get only columns names in insert_into return string
        JSONObject mReturn = new JSONObject();

        String mString="";
        mymodel_json.PutStrInObj( mReturn,"error","true");
        if( action_on.equals("") ){
            Log.v(TAG,"insert_into_sqlite arrêt car le nom de la table est vide");
            mymodel_json.PutStrInObj( mReturn,"table_vide","erreur table vide");
        }
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);

        Iterator<String> keys_table = req_data.keys();
        String keyname="";
        String key_table_value_str="";
        String req_sqlite_key="";
        String req_sqlite_value="";


        while (keys_table.hasNext()) {

            keyname = (String) keys_table.next();
            try {
                key_table_value_str = req_data.getString(keyname);
                key_table_value_str = key_table_value_str.replace( "\"", "\"\"" );

                // Column order follows the object's key iteration order, which must match the
                // order used for each row's values.
                req_sqlite_key+=quote_identifier(keyname)+",";
                req_sqlite_value+="\""+key_table_value_str+"\",";
            } catch (JSONException e) {
            }

        }

        // Unlike insert_into_sqlite, the table name is quoted here.
        String req_sqlite = "INSERT INTO "+quote_identifier(action_on)+"";
        req_sqlite +=" ("+req_sqlite_key.substring(0,req_sqlite_key.length()-1);
        req_sqlite_value.substring(0,req_sqlite_value.length()-1);
        req_sqlite +=") ";

        mString=req_sqlite;

        return mString;
    }

    /**
     * Returns one row's values as "(\"v1\",\"v2\")," with a trailing comma so rows can be
     * concatenated; active_bulk_insert removes the final comma.
     */
    public static String insert_into_get_value_sqlite( Context theActivity,String action_on,JSONObject req_data ){

        //get only columns values in insert_into return string
        JSONObject mReturn = new JSONObject();

        String mString="";
        mymodel_json.PutStrInObj( mReturn,"error","true");
        if( action_on.equals("") ){
            Log.v(TAG,"insert_into_sqlite arrêt car le nom de la table est vide");
            mymodel_json.PutStrInObj( mReturn,"table_vide","erreur table vide");
        }
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);

        Iterator<String> keys_table = req_data.keys();
        String keyname="";
        String key_table_value_str="";
        String req_sqlite_key="";
        String req_sqlite_value="";

        while (keys_table.hasNext()) {

            keyname = (String) keys_table.next();
            try {
                key_table_value_str = req_data.getString(keyname);
                key_table_value_str = key_table_value_str.replace( "\"", "\"\"" );

                req_sqlite_key += quote_identifier(keyname) + ",";
                // Values are quoted strings with inner double quotes doubled, e.g. a"b becomes
                // "a""b".
                req_sqlite_value += "\"" + key_table_value_str + "\",";
            } catch (JSONException e) {
            }
        }

                    req_sqlite_key.substring(0, req_sqlite_key.length() - 1);
                    // Example: {"id":"1","nom":"x"} produces ("1","x"), which pairs positionally
                    // with the column list built from the first row.
                    String req_sqlite = "(";
                    req_sqlite += req_sqlite_value.substring(0, req_sqlite_value.length() - 1);
                    req_sqlite += "),";


                    mString = req_sqlite;

            return mString;

    }




    /**
     * Runs the given SQL as is; returns an empty object on success and {"error": "true"} after
     * logging on failure.
     */
    public static JSONObject delete_raw( Context theActivity,String req_raw){
        Log.v(TAG,"delete_raw "+req_raw);
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);
        JSONObject mReturn = new JSONObject();
        try {
            // No placeholder substitution is applied, unlike sqlite_exec_raw.
            dbHelp.getReadableDatabase().execSQL(req_raw);
        }catch (Exception e){
            Log.e(TAG,"delete_raw ERREUR "+e.toString());
            mymodel_json.PutStrInObj( mReturn,"error","true");
        }
        return mReturn;
    }

    /**
     * Runs a statement with no result set after placeholder substitution and reports {req_raw,
     * msg_result, success, error}; an empty request only sets msg.
     */
    public static JSONObject sqlite_exec_raw(Context theActivity,String request_raw){
        JSONObject mReturn = new JSONObject();
        Boolean error_bool=false;
        Boolean succes_bool=false;

        if( request_raw == null) {
            Log.e(TAG,"requete vide est null");
            mymodel_json.PutStrInObj( mReturn,"msg","requete null");
        }

        if( request_raw.equals("") ){
            Log.e(TAG,"requete vide "+request_raw);
            mymodel_json.PutStrInObj( mReturn,"msg","requete vide ");
        }else {

            // Placeholders are replaced by mymodel_string.replace_str_with_value but, unlike
            // get_tbl_sqlite_raw, the text is not unescaped afterwards.
            String update_sqlite_table_query = mymodel_string.replace_str_with_value(theActivity, request_raw, true);

            mymodel_json.PutStrInObj( mReturn,"req_raw",update_sqlite_table_query);
            if (dbHelp == null)
                dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);
            try {
                // Failures are caught and reported in the returned object, so callers must read
                // success or error instead of expecting an exception.
                dbHelp.getReadableDatabase().execSQL(update_sqlite_table_query);
                String msg_result = "requête réussie";
                mymodel_json.PutStrInObj( mReturn,"msg_result",msg_result);
                mymodel_json.PutBoolInObj( mReturn,"success",true);
                mymodel_json.PutBoolInObj( mReturn,"error",error_bool);

            } catch (Exception e) {
                String str_e = "" + e;

                String result = "req_raw ERREUR " + str_e;
                Log.e(TAG, result);
                mymodel_json.PutStrInObj( mReturn,"msg_result",result);
                mymodel_json.PutBoolInObj( mReturn,"success",succes_bool);
                mymodel_json.PutBoolInObj( mReturn,"error",true);

            }
        }


        return mReturn;
    }

    /**
     * Deletes the row whose id column equals primary_value and returns {req, success}; the table
     * name is quoted and the id is bound as a parameter, so its content needs no escaping.
     */
    public static JSONObject delete_sqlite( Context theActivity,String action_on,String primary_value){
        JSONObject mReturn = new JSONObject();
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);
        // The key column is always named id; tables keyed differently cannot be used with this
        // method.
        String req_sqlite="DELETE FROM "+quote_identifier(action_on)+" WHERE id = ?";

        mymodel_json.PutStrInObj( mReturn,"req",req_sqlite);
        try {
            // The value is bound as a parameter rather than inserted into the SQL text.
            dbHelp.getReadableDatabase().execSQL(req_sqlite, new Object[]{ primary_value });
            mymodel_json.PutBoolInObj( mReturn,"success",true);
        }catch (Exception e){
            Log.e(TAG,"DELETE ERREUR");
            mymodel_json.PutBoolInObj( mReturn,"success",false);
            e.printStackTrace();
        }
        CloseCursor( null);
        return
                mReturn;

    }




    /**
     * Closes the shared helper and clears the field so the next method that needs it fetches a
     * fresh one from OpenHelperManager.
     */
    public static void CloseDb( ){


        Log.i(TAG,"ok CloseDb");
        if (dbHelp != null) {
            dbHelp.close();
            // Without resetting the field, later calls would keep using the closed helper.
            dbHelp=null;

        }
    }
    /**
     * Same query runner without bind arguments; the request is used with no "?" values.
     */
    public static JSONArray get_tbl_liste_sqlite_jsonS_raw( Context theActivity,String req)
    {
        return get_tbl_liste_sqlite_jsonS_raw(theActivity, req, null);
    }

    /** As above, with the values of the request's "?" placeholders. */
    public static JSONArray get_tbl_liste_sqlite_jsonS_raw( Context theActivity,String req, String[] args)
    {
        // Returns every row as a JSONObject of column to text inside a JSONArray, or null for an
        // empty request, a failed query or zero rows.
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);
        dbHelp.getDatabaseName();
JSONArray data_list=null;
        Boolean is_continue = true;
        // An empty request clears is_continue, so no query runs and null is returned.
        if( req == null ) {
            Log.e(TAG,"request_raw vide donc arrêt");
            is_continue=false;
        }
        if( req.equals("") ) {
            Log.e(TAG,"request_raw vide donc arrêt");
            is_continue=false;
        }

        String request_raw = req;
        // These date tokens are replaced before the continue check, each by the quoted output of
        // the matching mymodel_date call, so a request of WHERE d < {{now}} gets a quoted date
        // literal.
        request_raw=request_raw.replace( "{{now}}", "\""+mymodel_date.gen_date()+"\"");
        request_raw=request_raw.replace( "{{now_start_month}}", "\""+mymodel_date.gen_date_start_month()+"\"");
        request_raw=request_raw.replace( "{{now_end_month}}", "\""+mymodel_date.gen_date_end_month()+"\"");

       if( is_continue == true ){

            // After placeholder substitution, every backslash-quote pair is replaced by a plain
            // double quote, so escaped quotes coming from stored request text reach SQLite as
            // quotes.
            String  req_modif=  mymodel_string.StrReplace( mymodel_string. replace_str_with_value(theActivity,request_raw,true), "\\\"", "\"");

            Cursor cursor=null;
            try {
                // args fills the "?" placeholders in order; a null array means the request has
                // none.
                cursor = dbHelp.getReadableDatabase().rawQuery( req_modif,args);
            }catch(Exception e){
                   // The full stack trace is captured as text because the column name is only
                   // found by searching the error message.
                   StringWriter writer = new StringWriter();
                   PrintWriter printWriter = new PrintWriter(writer);
                   e.printStackTrace(printWriter);
                   String s = writer.toString();

                   String test1=s;
                   Log.v(TAG,"test_error : "+test1);
                   // Only a "no such column:" error triggers a retry; any other failure leaves
                   // cursor null and the method returns null.
                   Boolean error_column_sql_existe = mymodel_string.containsIgnoreCase (test1, "no such column:");
                   if( error_column_sql_existe == true ) {

                       // quote the unknown column name and retry the query
                       Log.v(TAG, "erreur de nom de colonne détecté" );
                       // Example: a message containing "no such column: abc (code 1)" splits into
                       // a part starting " abc (code 1)", which is trimmed and cut at the first
                       // space to give abc.
                       String[] explodes = mymodel_string.explode((String) test1, "no such column:");
                       String string_air = explodes[1];
                       Log.v(TAG, "part2 : "+string_air );
                       // Trimming first ensures the leading space after the colon does not produce
                       // an empty first word.
                       String[] explodes2 = mymodel_string.explode((String) mymodel_string.trim(string_air), " ");
                       String value_name= explodes2[0];
                       Log.e(TAG, "value_name AS : " + value_name);
                       // The name is wrapped in double quotes inside the query; SQLite reads a
                       // double-quoted word that matches no column as a string literal, so the
                       // retried query compares against the text abc.
                       String request_raw_mod = mymodel_string.StrReplace(req_modif,value_name,"\""+value_name+"\"");

                       Log.v(TAG,"request_raw corrigé : "+request_raw_mod);
                   cursor=null;
                       try {
                         // A second failure is not retried again; cursor stays null and the result
                         // is null.
                         cursor = dbHelp.getReadableDatabase().rawQuery( request_raw_mod,args);
                        }catch(Exception ee){
                           cursor=null;
                       }
                   }else{
                 cursor=null;
                   }
            }
            int result_count = 0;
            // Zero rows leave data_list null, so callers see null for both no match and failure.
            if(cursor != null) {
                result_count = cursor.getCount();
                if( result_count  > 0 ){

                    data_list=new JSONArray();
                    int long_columns = cursor.getColumnCount();
                    String columnName = "";
                    cursor.moveToFirst();
                    JSONObject key_value_pair;
                    // A fresh object per row keeps rows independent inside the array.
                    do {
                        key_value_pair=new JSONObject();
                        try {
                            long_columns = cursor.getColumnCount();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        for (int i = 0; i < long_columns; i++) {
                            columnName = cursor.getColumnName(i);

                            // get_value_cursor turns SQL NULL into "", so unlike the first-row
                            // readers every column appears in each row object.
                            String value_str = get_value_cursor(cursor,i);

                            mymodel_json.PutStrInObj( key_value_pair,columnName,value_str);
                        }

                        mymodel_json.PutObjInArray( data_list,key_value_pair);

                    } while (cursor.moveToNext());

                }
            }
            CloseCursor(cursor);
        }

        return data_list;
    }
    /**
     * Returns column i of the current row as text, or "" when the cursor is null, the read throws
     * or the value is SQL NULL, so callers never receive null.
     */
    public static String get_value_cursor(Cursor cursor,int i){

        String value_str="";
        if( cursor != null)
            try {
                value_str = cursor.getString(i);
            } catch (Exception e) {
                e.printStackTrace();
                value_str = "";
            }
        // getString returns null for an SQL NULL column; this keeps later equals calls from
        // throwing.
        if (value_str == null) {
            value_str = "";
        }
        return value_str;
    }
    /**
     * Runs a request whose first two columns are latitude and longitude and returns them as
     * labelled map points; the list is empty, never null, when nothing matches.
     */
    public static ArrayList<GeoPoint> get_tbl_liste_sqlite_jsonS_raw_geo( Context theActivity,String req)
    {
        Log.d(TAG,"start : get_tbl_liste_sqlite_jsonS_raw");
        ArrayList<GeoPoint> data_list=null;
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);

        data_list = new ArrayList<GeoPoint>();
        String db_name_extracted=dbHelp.getDatabaseName();
        Log.v(TAG,"get_database_name : "+db_name_extracted);
        Boolean is_continue = true;
        if( req == null ) {
            Log.e(TAG,"request_raw vide donc arrêt");
            is_continue=false;
        }
        if( req.equals("") ) {
            Log.e(TAG,"request_raw vide donc arrêt");
            is_continue=false;
        }

        // The same date tokens as in get_tbl_liste_sqlite_jsonS_raw are replaced, but there is no
        // unescaping and no retry on an unknown column.
        String request_raw = req;
        request_raw=request_raw.replace( "{{now}}", "\""+mymodel_date.gen_date()+"\"");
        request_raw=request_raw.replace( "{{now_start_month}}", "\""+mymodel_date.gen_date_start_month()+"\"");
        request_raw=request_raw.replace( "{{now_end_month}}", "\""+mymodel_date.gen_date_end_month()+"\"");

        if( is_continue == true ){
            
            Log.d(TAG,"continue_req request_raw => "+request_raw);

            // Only placeholder substitution is applied here; a failed query leaves cursor null and
            // an empty list is returned.
            String  req_modif=  mymodel_string. replace_str_with_value(theActivity,request_raw,true);
            Log.d(TAG,"replace_str_with_value request_raw => "+req_modif);

            Cursor cursor=null;
            try {
                cursor = dbHelp.getReadableDatabase().rawQuery( req_modif,null);

            }catch(Exception e){
                e.printStackTrace();
            }
            int result_count = 0;
            if(cursor != null) {
                result_count = cursor.getCount();
                // Rows are read only when at least one exists, since moveToFirst on an empty
                // cursor would leave no current row.
                if( result_count  > 0 ){

                    cursor.getColumnCount();
                    cursor.moveToFirst();
                    int ci=0;

                    // Each row gives one point regardless of any further columns in the request.
                    do {
                        try {
                            cursor.getColumnCount();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // first column is the latitude, second the longitude
                        Double point_lat = cursor.getDouble( 0);
                        Double point_lng = cursor.getDouble(  1 );
                       // Labels are numbered from 0 in row order, e.g. the third row becomes
                       // "Point #2".
                       LabelledGeoPoint poi_point= new LabelledGeoPoint(point_lat, point_lng,"Point #" + ci);
                        data_list.add(poi_point );
                        ci++;
                    } while (cursor.moveToNext());

                }
            }

            CloseCursor(cursor);
        }

        // LabelledGeoPoint extends GeoPoint, so the labelled points fit the declared list type.
        return data_list;
    }

    /**
     * Runs the request stored under "req" in obj_array, reads the first row's data_pref column as
     * a JSON array of {lat, lng} objects and returns one labelled point per element.
     */
    public static ArrayList<GeoPoint>  get_tbl_liste_sqlite_jsonS_raw_geo_pref( Context theActivity,JSONObject obj_array)
    {
        Log.d(TAG,"get_tbl_liste_sqlite_jsonS_raw_geo_pref start");

        ArrayList<GeoPoint> ListPoiTmp = new ArrayList<GeoPoint>();

        JSONObject dataLayer = get_tbl_sqlite_raw( theActivity, mymodel_json.StrIsInObj(obj_array,"req"));

        Log.v(TAG,"dataLayer : "+dataLayer);

        // get_tbl_sqlite_raw returns only the first row, so data_pref is taken from that row
        // alone.
        String ListPoiTmpStr = mymodel_json.StrIsInObj(dataLayer,"data_pref");
        Log.v(TAG,"ListPoiTmpStr : "+ListPoiTmpStr);


        // Example: data_pref [{"lat":1.5,"lng":2}] yields one point "Point #0" at latitude 1.5 and
        // longitude 2.
        JSONArray results_data2 =  mymodel_string.StrToJsonArray(ListPoiTmpStr);
        int count_result =  mymodel_json.LengthJSonArray(results_data2);
        Log.d(TAG,"count_result => "+count_result);
        if( results_data2 != null)
            if( count_result > 0) {
                for (int i = 0; i < count_result; i++) {
                    JSONObject row =  mymodel_json.ObjIsInArrayIndex( results_data2 , i );
                    Double point_lat =  mymodel_json.DoubleIsInObj(row,"lat");
                    Double point_lng =  mymodel_json.DoubleIsInObj(row,"lng");

                    // Points are labelled by their index in the stored array, starting at 0.
                    LabelledGeoPoint poi_point= new LabelledGeoPoint(point_lat, point_lng,"Point #" + i);
                    ListPoiTmp.add(poi_point );
                }
            }

        Log.d(TAG,"get_tbl_liste_sqlite_jsonS_raw_geo_pref end");
        return ListPoiTmp;

    }

    /**
     * Reads every row of obj_array's "table_name" filtered by its "select" object into a JSONArray
     * of row objects; returns null when the query fails or matches nothing.
     */
    public static JSONArray get_tbl_liste_sqlite_jsonS( Context theActivity,JSONObject obj_array)
    {
        final JSONArray results_data=null;
        // The table name goes into the SQL unquoted.
        String table_name= mymodel_json.StrIsInObj(obj_array,"table_name");
        mymodel_json.StrIsInObj(obj_array,"table_name");



        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);
        String request = "SELECT * FROM "+table_name;
        // JsonToSelect turns the "select" pairs into an AND-joined WHERE clause, or leaves the
        // request unchanged when that object has no keys.
        request = mymodel_sqlite.JsonToSelect( request, obj_array);


        Cursor cursor=null;
         try {
             cursor = dbHelp.getReadableDatabase().rawQuery( request,null);
         }catch (Exception exx){
            exx.printStackTrace();
         }

        int result_count = 0;
        if(cursor != null) {
            result_count = cursor.getCount();
        }

        if( result_count >  0 ){

            JSONArray results_data2=new JSONArray();
            cursor.getColumnCount();
            cursor.moveToFirst();
            String value_str="";
            String columnName="";
            // One object is reused for all rows; org.json's put with a null value removes the key,
            // so an SQL NULL column does not keep the previous row's value.
            JSONObject key_value_pair=new JSONObject();
            int ci=0;
             do{

                int result3=0;
                try {
                    result3 = cursor.getColumnCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < result3; i++) {
                    try {
                        columnName = cursor.getColumnName(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        columnName = "";
                    }

                    value_str = "";
                    if( cursor != null)
                        try {
                            value_str = cursor.getString(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            value_str = "";
                        }
                    try {
                            key_value_pair.put(columnName, value_str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                 try {
                       // Each row is stored as a copy made from its JSON text, so changing the
                       // reused object for the next row does not alter rows already stored.
                       results_data2.put(ci,new JSONObject(key_value_pair.toString()));


                 } catch (Exception e) {
                      Log.e(TAG,"Erreur de création obj JSON : ");
                     e.printStackTrace();
                 }
                ci++;

            } while( cursor.moveToNext() );

            CloseCursor(cursor);
           return results_data2;
        }
        CloseCursor(cursor);
        // results_data is always null here, so no rows means a null return.
        return results_data;
    }

    /**
     * Like get_tbl_sqlite but returns every row, adds an optional LIMIT and quotes the ORDER BY
     * column; an empty table name gives an empty JSONArray, while no rows or a failed query give
     * null.
     */
    public static JSONArray get_tbl_liste_sqlite_json( Context theActivity,
                                                       String table_name, String key_name, String key_value,String key_order_name,String key_order_value,String limit)
    {
        final JSONArray results_data=null;

        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);

        // Checked after the helper is fetched but before any SQL is built; a null table name would
        // throw here.
        if( table_name.equals("")) {
            Log.e( TAG,"table_name vide, arrêt requête" );
            return new JSONArray();
        }

        String request = "SELECT * FROM "+table_name ;

        try {
            // Any exception from building the filter is printed and the unfiltered request is
            // used.
            request=PipeToSelect( request,key_name,key_value );
        }catch (Exception re){
            re.printStackTrace();
        }

        // The order column is quoted here, unlike get_tbl_sqlite, so names with spaces work; the
        // direction is appended as given.
        if( key_order_name.equals("") == false ){
            request+= " ORDER BY \""+key_order_name+"\" "+key_order_value;
        }

        // limit must not be null; an empty string means no LIMIT clause.
        if( limit.equals("") == false ) {
            request += " LIMIT " + limit;
        }

        // A filter value of now, which PipeToSelect wraps as "now", is replaced by the quoted
        // result of mymodel_date.gen_date().
        request =  mymodel_string.StrReplace(request,"\"now\"","\""+mymodel_date.gen_date()+"\"");

        Cursor cursor=null;
         try {
             cursor = dbHelp.getReadableDatabase().rawQuery( request,null );
         }catch (Exception ex){
             Log.e(TAG,"erreur sur cette requête => "+request);
             ex.printStackTrace();
         }
        int result_count=0;
        try {
            // A null cursor from a failed query throws here; the catch keeps the count at 0, so
            // the method returns null.
            result_count = cursor.getCount();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if( result_count >  0 ){

            JSONArray results_data2=new JSONArray();
            cursor.getColumnCount();
            cursor.moveToFirst();
            String value_str="";
            String columnName="";
            JSONObject key_value_pair=new JSONObject();
            int ci=0;
            do{

                int result3=0;
                try {
                    result3 = cursor.getColumnCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < result3; i++) {
                    try {
                        columnName = cursor.getColumnName(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        columnName = "";
                    }

                    value_str = "";
                    if( cursor != null)
                        try {
                            value_str = cursor.getString(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            value_str = "";
                        }
                        try {

                            key_value_pair.put(columnName, value_str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }



                    try {
                        results_data2.put(ci,new JSONObject(key_value_pair.toString()));
                    } catch (Exception e) {
                        Log.d(TAG,"Erreur de ? : ");
                        e.printStackTrace();
                    }


                ci++;


            } while( cursor.moveToNext() );

            CloseCursor(cursor);
            return results_data2;
        }
        CloseCursor(cursor);
        return results_data;
    }





    /**
     * Same query and rules as get_tbl_liste_sqlite_json, but each row object holds only its
     * non-empty columns, which keeps the resulting JSON smaller.
     */
    public static JSONArray get_tbl_liste_sqlite_json_compress( Context theActivity,
                                                                String table_name, String key_name, String key_value,String key_order_name,String key_order_value,String limit)
    {
        final JSONArray results_data=null;

        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);


        if( table_name.equals("")) {
            Log.e( TAG,"table_name vide, arrêt requête" );
            return new JSONArray();
        }

        String request = "SELECT * FROM "+table_name ;
        try {
            request=PipeToSelect( request,key_name,key_value );
        }catch (Exception re){
            re.printStackTrace();
        }

        if( key_order_name.equals("") == false ){
            request+= " ORDER BY \""+key_order_name+"\" "+key_order_value;
        }

        if( limit.equals("") == false ) {
            request += " LIMIT " + limit;
        }

        request =  mymodel_string.StrReplace(request,"\"now\"","\""+mymodel_date.gen_date()+"\"");

        Cursor cursor=null;
        try {
            cursor = dbHelp.getReadableDatabase().rawQuery( request,null );
        }catch (Exception ex){
            Log.e(TAG,"erreur sur cette requête => "+request);
            ex.printStackTrace();
        }
        int result_count=0;
        try {
            result_count = cursor.getCount();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if( result_count >  0 ){

            JSONArray results_data2=new JSONArray();
            cursor.getColumnCount();
            cursor.moveToFirst();
            String value_str="";
            String columnName="";
            JSONObject key_value_pair=new JSONObject();
            int ci=0;
            do{

                int result3=0;
                try {
                    result3 = cursor.getColumnCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < result3; i++) {
                    try {
                        columnName = cursor.getColumnName(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        columnName = "";
                    }

                    value_str = "";
                    if( cursor != null)
                        try {
                            value_str = cursor.getString(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            value_str = "";
                        }

                    if (value_str == null) {
                        value_str = "";
                    }
                    // Empty strings and SQL NULL are treated alike: neither is stored.
                    if( value_str.equals("") == false ){

                        try {

                            key_value_pair.put(columnName, value_str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // Removal is needed because the same object is reused across rows; without
                        // it a column empty in this row would keep the previous row's value.
                        key_value_pair.remove(columnName);
                    }
                }



                try {
                    results_data2.put(ci,new JSONObject(key_value_pair.toString()));
                } catch (Exception e) {
                    Log.d(TAG,"Erreur de ? : ");
                    e.printStackTrace();
                }


                ci++;


            } while( cursor.moveToNext() );

            CloseCursor(cursor);
            return results_data2;
        }
        CloseCursor(cursor);
        return results_data;
    }




    /**
     * Returns every filtered row grouped by id, with optional quoted ORDER BY, as a JSONArray of
     * row objects, or null when nothing matches; the limit argument is not applied and the table
     * name is not checked for emptiness.
     */
    public static JSONArray get_tbl_liste_sqlite_json_group( Context theActivity, String table_name, String key_name, String key_value,String key_order_name,String key_order_value,String limit)
    {
        final JSONArray results_data=null;

        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);

        String request = "SELECT * FROM "+table_name ;
        try {
            request=PipeToSelect( request,key_name,key_value );
        }catch (Exception re){
            re.printStackTrace();
        }

        // Example: table T with no filter and order "nom" DESC gives SELECT * FROM T GROUP BY id
        // ORDER BY "nom" DESC; GROUP BY must come before ORDER BY for valid SQL.
        String request2=request+" GROUP BY id ";

        if( key_order_name.equals("") == false ){

            Log.d(TAG,"key_order_name OK => "+key_order_name);
            Log.d(TAG,"key_order_value OK => "+key_order_value);


            // The order clause is only added to request2, the query actually run.
            request2+= " ORDER BY \""+key_order_name+"\" "+key_order_value;
        }

        Cursor cursor=null;
        try {
            cursor = dbHelp.getReadableDatabase().rawQuery( request2,null );
        }catch (Exception ex){
            ex.printStackTrace();
        }
        int result_count=0;
        try {
            result_count = cursor.getCount();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if( result_count >  0 ){

            JSONArray results_data2=new JSONArray();
            cursor.getColumnCount();
            cursor.moveToFirst();
            String value_str="";
            String columnName="";
            JSONObject key_value_pair=new JSONObject();
            int ci=0;
            do{

                int result3=0;
                try {
                    result3 = cursor.getColumnCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < result3; i++) {
                    try {
                        columnName = cursor.getColumnName(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        columnName = "";
                    }

                    value_str = "";
                    if( cursor != null)
                        try {
                            value_str = cursor.getString(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            value_str = "";
                        }

                        try {

                            key_value_pair.put(columnName, value_str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }



                try {
                    results_data2.put(ci,new JSONObject(key_value_pair.toString()));
                } catch (Exception e) {
                    Log.d(TAG,"Erreur de ? : ");
                    e.printStackTrace();
                }


                ci++;


            } while( cursor.moveToNext() );

            CloseCursor(cursor);
            return results_data2;
        }
        CloseCursor(cursor);
        return results_data;
    }


    /**
     * Runs the request and collects the first column of every row as text, skipping empty or NULL
     * values; returns null when the query fails or matches nothing.
     */
    public static ArrayList<String> get_tbl_liste_sqlite_map_str( Context theActivity,String request )
    {
        Log.d(TAG,"get_tbl_liste_sqlite_map_str ");
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);

        ArrayList<String> already_id = new ArrayList<String>();

        Cursor cursor=null;
        try {
            // The request is run as given, with no placeholder or date substitution.
            cursor = dbHelp.getReadableDatabase().rawQuery( request,null );
        }catch (Exception ex){
            ex.printStackTrace();
        }

        Log.v(TAG,"req get_tbl_liste_sqlite => "+request);

        int result2=0;
        if(cursor != null){
            cursor.getColumnCount();

            result2=cursor.getCount();
        }

        if( result2 == 0 ){

            Log.e(TAG,"requete renvoie aucun résultat x11 => "+request);
            CloseCursor(cursor);
            return null;

        }else{
            cursor.moveToFirst();
            do {
                String value="";
                // Only column 0 is read, so the request should select the wanted value first.
                value = get_value_cursor( cursor, 0 );

                // Duplicates are kept; only empty values are left out.
                if( value.equals("")){
                    Log.e(TAG,"value_sqlite est vide donc ajoute pas");
                }else{
                    already_id.add(value);
                }
            } while( cursor.moveToNext() );

        }

        CloseCursor(cursor);
        return already_id;
    }


    /**
     * Appends one map per result row to the given list, keyed by each form field's name and filled
     * from the column at its index_sqlite; empty values are left out, and no rows returns null
     * even when a list was passed in.
     */
    public static ArrayList<Map<String, String>> get_tbl_liste_sqlite_map( Context theActivity, ArrayList<Map<String, String>>  mCarnetContactsList,String form_file,String request )
    {
        // A null list is replaced so rows can still be collected and returned.
        if( mCarnetContactsList == null) {
            Log.e(TAG,"mixListReserves est NULL ");
            mCarnetContactsList=new ArrayList<Map<String, String>>();
        }
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);

        Cursor cursor=null;
        try {
            cursor = dbHelp.getReadableDatabase().rawQuery( request,null );
        }catch (Exception ex){
            ex.printStackTrace();
        }

        int result2=0;
        if(cursor != null){
            cursor.getColumnCount();

            result2=cursor.getCount();
        }

        if( result2 == 0 ){

            Log.e(TAG,"requete renvoie aucun résultat x12 => "+request);
            CloseCursor(cursor);
            return null;

        }else{
            // LoadForm orders the fields by pos and records each field's column position as
            // index_sqlite.
            JSONArray form_elems =LoadForm(form_file, theActivity);
            cursor.moveToFirst();
            do {
                Map<String, String> map =  new HashMap<String, String>();
                try {
                    for (int indf = 0; indf < form_elems.length(); indf++) {

                        JSONObject champs = (JSONObject) form_elems.getJSONObject(indf).get("data");
                        String field_name = mymodel_json.StrIsInObj(champs, "name");

                        // A field without index_sqlite, for example one with no matching column,
                        // reads column 0.
                        int field_index_sqlite = 0;
                        try {
                            field_index_sqlite = champs.getInt( "index_sqlite");
                        } catch (JSONException ej) {
                            ej.printStackTrace();
                        }

                        String value_sqlite = "";
                        try {
                            value_sqlite = cursor.getString(field_index_sqlite);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            value_sqlite = "";
                        }

                        // Empty and NULL values leave the key absent from the map rather than
                        // mapping it to "".
                        if( value_sqlite.equals("") == false){
                            map.put(field_name, value_sqlite);
                        }

                    }
                    mCarnetContactsList.add(map);
                } catch (Exception eo) {
                    Log.e(TAG,"Erreur de création OBJ JSON : ");
                    eo.printStackTrace();
                }

            } while( cursor.moveToNext() );

        }

        CloseCursor(cursor);
        return mCarnetContactsList;
    }
    /**
     * Same as get_tbl_liste_sqlite_map but the caller's list must not be null; rows are appended
     * to it and it is returned, or null when the query matches nothing.
     */
    public static List<Map<String, String>> get_tbl_liste_sqlite_listmap( Context theActivity, List<Map<String, String>>  mCarnetContactsList,String form_file,String request )
    {
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);

        Cursor cursor=null;
        try {
            cursor = dbHelp.getReadableDatabase().rawQuery( request,null );
        }catch (Exception ex){
            ex.printStackTrace();
        }

        int result2=0;
        if(cursor != null){
            cursor.getColumnCount();

            result2=cursor.getCount();
        }

        if( result2 == 0 ){

            Log.e(TAG,"requete renvoie aucun résultat x13 => "+request);
            CloseCursor(cursor);
            return null;

        }else{
            // The form is loaded once, before the row loop, and applies to every row.
            JSONArray form_elems =LoadForm(form_file, theActivity);
            if(cursor != null){
                cursor.moveToFirst();
                do {
                    Map<String, String> map =  new HashMap<String, String>();
                    try {
                        for (int indf = 0; indf < form_elems.length(); indf++) {

                            JSONObject champs = (JSONObject) form_elems.getJSONObject(indf).get("data");

                            mymodel_json.StrIsInObj(champs, "title_fr");
                            String field_name = mymodel_json.StrIsInObj(champs, "name");

                            int field_index_sqlite = 0;
                            try {
                                field_index_sqlite = champs.getInt( "index_sqlite");
                            } catch (JSONException ej) {
                                ej.printStackTrace();
                            }

                            String value_sqlite = "";
                            try {
                                value_sqlite = cursor.getString(field_index_sqlite);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                value_sqlite = "";
                            }

                            if( value_sqlite.equals("") == false){
                                map.put(field_name, value_sqlite);
                            }

                        }
                        mCarnetContactsList.add(map);
                    } catch (Exception eo) {
                        Log.e(TAG,"Erreur de création OBJ JSON : ");
                        eo.printStackTrace();
                    }

                } while( cursor.moveToNext() );
                CloseCursor(cursor);
            }
        }
        CloseCursor(cursor);
        return mCarnetContactsList;
    }
    /**
     * Builds SELECT * with a PipeToSelect filter and optional unquoted ORDER BY, then returns one
     * map per row built from the form named after the table; null when nothing matches.
     */
    public static List<Map<String, String>> get_tbl_liste_sqlite( Context theActivity,String table_name, String key_name, String key_value,String key_order_name,String key_order_value,String form_file)
    {

        ArrayList<Map<String, String>> mCarnetContactsList=new ArrayList<Map<String, String>>();

        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);

        String request = "SELECT * FROM "+table_name ;
        // The filter follows the same pipe syntax as get_tbl_sqlite.
        request=PipeToSelect( request,key_name,key_value );


        if( key_order_name.equals("") == false ){

            request+= " ORDER BY "+key_order_name+" "+key_order_value;
        }



        Cursor cursor=null;
        try {
            cursor = dbHelp.getReadableDatabase().rawQuery( request,null );
        }catch (Exception ex){
            ex.printStackTrace();
        }

        int result2=0;
        if(cursor != null) {
            cursor.getColumnCount();
            result2 = cursor.getCount();
        }

        if( result2 == 0 ){

            Log.e(TAG,"requete renvoie aucun résultat x14 => "+request);
            CloseCursor(cursor);
            return null;

        }else{
            // the form description is looked up by the table name
            JSONArray form_data =LoadForm(table_name, theActivity);
            if(cursor != null){
                cursor.moveToFirst();
                do {

                    Map<String, String> map =  new HashMap<String, String>();
                    try {
                        int long_table_data=0;
                         if( form_data != null)
                            long_table_data =form_data.length();
                        for (int indf = 0; indf < long_table_data; indf++) {

                            JSONObject champs = (JSONObject) form_data.getJSONObject(indf).get("data");

                            // getString throws JSONException for a missing key, so each form field
                            // must have pub, table_android and title_fr; otherwise the outer catch
                            // logs it and the row's map is not added.
                            champs.getString( "pub");
                            champs.getString( "table_android");
                            champs.getString( "title_fr");
                            String field_name =  champs.getString( "name");
                            int field_index_sqlite=0;
                            try {
                                field_index_sqlite =  champs.getInt( "index_sqlite");
                            } catch (JSONException ej) {
                                ej.printStackTrace();
                            }
                            String value_sqlite="";
                            try {
                                value_sqlite =  cursor.getString(field_index_sqlite);
                            }catch (Exception ex){
                                ex.printStackTrace();
                                value_sqlite = "";
                            }
                            // Unlike the map and listmap readers, empty values are kept, so every
                            // form field name appears in each map.
                            map.put(field_name, value_sqlite);
                        }
                        mCarnetContactsList.add(map);
                    } catch (Exception eo) {
                        Log.e(TAG,"Erreur de création OBJ JSON : ");
                        eo.printStackTrace();
                    }


                } while( cursor.moveToNext() );
            }

        }

        CloseCursor(cursor);
        Log.d(TAG,"Resultat array jsarr ===");
        return(mCarnetContactsList);

    }




    /**
     * Turns the "select" object of obj_table into req + " WHERE k1 = \"v1\" AND k2 = \"v2\" ", or
     * returns req unchanged when that object has no keys.
     */
    private static String JsonToSelect(String req, JSONObject obj_table){

        JSONObject obj_table2=mymodel_json.ObjIsInObj(obj_table,"select" );

        Iterator<?> tempp = obj_table2.keys();
        String result_filter_key=req+" WHERE ";

        // Keys are counted in a first pass so the last pair can be written without a trailing AND.
        int int_total=0;
        while( tempp.hasNext() ){
            String key = (String)tempp.next();
            Log.v(TAG,"x0 - key iter : "+key );
            int_total++;
        }
        // Without this return an empty object would leave a dangling WHERE.
        if( int_total == 0 ) return req;

        Iterator<String> keys_table = obj_table2.keys();
        String keyname="";
        String t1="";
        String request_tmp="";

        int inttemp=0;
        while( keys_table.hasNext() ){
            keyname = (String)keys_table.next();

            try {
               int  intt1=inttemp+1;
                Object value = obj_table2.get(keyname);
                String opli="AND ";
                // Example: with two keys, the first pair gets "AND " and the second, where intt1
                // equals int_total, gets nothing.
                if( intt1 >= int_total) opli="";
                // A key made of two double-quote characters is turned into an empty column name.
                if( keyname.equals("\"\"")){
                    keyname="";
                }
                // Values are wrapped in double quotes without doubling inner quotes;
                // {"a":1,"b":"x"} gives a = "1" AND b = "x" .
                t1+= keyname+" = \""+value+"\" "+opli;

                inttemp++;
            } catch (JSONException e1) {
            }
        }
        request_tmp=result_filter_key+t1;
        return request_tmp;
    }

    /**
     * Adds a WHERE clause to req from key_name and key_value: either one pair, or several pairs
     * separated by "|" in both strings and joined with AND; a value containing % uses LIKE instead
     * of =.
     */
    private static String PipeToSelect(String req, String key_name, String key_value){
        String request_tmp=req;
        Boolean contien_pipe=StringUtils.containsIgnoreCase(key_name,"|");
        if(   contien_pipe

                == true ){
            // Pattern.quote is needed because split takes a regular expression and a bare | would
            // split between every character.
            String[] namearr = key_name.split(Pattern.quote("|"));
            int namearr_length=namearr.length;
            // String.split drops trailing empty parts, so key_value "1|" gives one value and the
            // second name later gets "".
            String[] namevalue =key_value.split(Pattern.quote("|"));


            String result_filter_key=req+" WHERE ";
            String opli="AND ";

            String t1="";
            for (int i = 0; i < namearr_length; i++) {

                String keyname = namearr[i];

                String value = "";
                // A missing value throws ArrayIndexOutOfBoundsException, which is caught and
                // replaced by "".
                try {
                    value = namevalue[i];
                } catch (Exception e1) {
                    e1.printStackTrace();
                    value = "";
                }

                // The last pair gets no trailing AND.
                if (i >=  namearr_length - 1){
                    opli = "";
                }

                // A value of two double-quote characters means an explicit empty value.
                if( value.equals("\"\""))
                    value="";
                // Inner double quotes are doubled so the value stays one SQL string, e.g. a"b
                // becomes "a""b".
                value = value.replace("\"", "\"\"");
                String opl="=";
                // Example: key_name "a|b", key_value "1|x%" gives a = "1" AND b LIKE "x%" .
                if( value.contains("%")){
                    opl="LIKE";
                }
                t1+= keyname+" "+opl+" \""+value+"\" "+opli;
            }

            request_tmp=result_filter_key+t1;


        }else{

            // Single-pair form: a null value is treated as empty.
            String opl="=";
            if( key_value==null) key_value="";
            if( key_value.contains("%")){
                opl="LIKE";
            }

            // An empty key_name leaves req without any WHERE clause.
            if( key_name.equals("") == false  ) {

                // Example: key_name nom and key_value Du% give req + where nom LIKE "Du%".
                request_tmp = req + " where " + key_name + " " + opl + " \"" + key_value.replace("\"", "\"\"") + "\"";
            }
        }

        return request_tmp;
    }

    /**
     * Builds SELECT * with a PipeToSelect filter and optional unquoted ORDER BY and returns one
     * HashMap per row keyed by form field name, using LoadFormAll; returns null when nothing
     * matches, and the limit argument is not applied.
     */
    public static ArrayList<HashMap<String, String>> get_tbl_liste_sqlite_hashmap( Activity theActivity, String src_table_name,String key_name, String key_value,String key_order_name,String key_order_value,String limit)
    {
        ArrayList<HashMap<String, String>> liste_files_tmp = new ArrayList<HashMap<String, String>>();
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);

        String req = "SELECT * FROM "+src_table_name;
        req  =  PipeToSelect(req,key_name,key_value  );

        if( key_order_name.equals("") == false ){
            Log.v(TAG,"req sqlitehash key_order_name OK => "+key_order_name);
            req+= " ORDER BY "+key_order_name +" "+key_order_value;
        }

        Cursor cursor=null;
        try {
            cursor = dbHelp.getReadableDatabase().rawQuery( req,null);
        }catch(Exception e){
            e.printStackTrace();
        }

        if(cursor != null)
            cursor.getColumnCount();


        int result_count = 0;
        if(cursor != null) {
            result_count = cursor.getCount();
        }
        if( result_count == 0 ) {
                Log.e(TAG,"Aucun resultat pour cette requête "+req);
                liste_files_tmp = null;
        }

            if(result_count > 0) {
                // LoadFormAll needs an Activity, which is why this method takes Activity rather
                // than Context.
                JSONArray form_elems = LoadFormAll(src_table_name, theActivity);

                if(cursor != null) {
                    cursor.moveToFirst();
                    do {

                        HashMap<String, String> map = new HashMap<String, String>();
                        try {
                            int long_table_data = 0;
                            if (form_elems != null)
                                long_table_data = form_elems.length();
                            for (int indf = 0; indf < long_table_data; indf++) {


                                JSONObject champs = (JSONObject) form_elems.getJSONObject(indf).get("data");

                                // pub and table_android are optional here, unlike
                                // get_tbl_liste_sqlite; title_fr and name are still required, and
                                // their absence drops the row.
                                if (champs.has("pub")) {
                                    champs.getString("pub");
                                }
                                if (champs.has("table_android")) {
                                    champs.getString("table_android");
                                }
                                champs.getString("title_fr");
                                String field_name = champs.getString("name");


                                int index_sqlite = 0;

                                try {
                                    // A missing index_sqlite is logged and the field reads column
                                    // 0.
                                    if (champs.has("index_sqlite")) {
                                        index_sqlite = champs.getInt("index_sqlite");

                                    } else {
                                        Log.e(TAG, "erreur pas de clé index_sqlite");
                                    }
                                } catch (JSONException ej) {
                                    ej.printStackTrace();
                                    index_sqlite = 0;
                                }


                                String value_sqlite = "";
                                try {
                                    if(cursor != null)
                                    value_sqlite = cursor.getString(index_sqlite);
                                    else
                                    value_sqlite = "";
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    value_sqlite = "";
                                }
                                try {
                                    // SQL NULL is stored as a null map value, since getString
                                    // returns null for it.
                                    map.put(field_name, value_sqlite);
                                } catch (Exception eo) {

                                    eo.printStackTrace();
                                }
                            }
                            if( liste_files_tmp != null) {
                                liste_files_tmp.add(map);
                            }else{
                                Log.e(TAG,"data_list EST NULL ");
                            }
                        } catch (Exception eo) {
                            Log.e(TAG, "Erreur de ? : ");
                            eo.printStackTrace();
                        }

                    } while (cursor.moveToNext());
            }
        }

        CloseCursor(cursor);


        if (cursor != null)
            cursor.close();
        return liste_files_tmp;

    }
    /**
     * Wraps a name in double quotes and doubles any inner quotes, e.g. my"col becomes "my""col";
     * null becomes the empty identifier "".
     */
    public static String quote_identifier(String name){
        if( name == null) name="";
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
    /**
     * Orders two pos strings: both numeric compare by value, a numeric one sorts before a
     * non-numeric one, otherwise plain string order. Example: "9" before "10", "3" before "abc".
     */
    private static int compare_pos(String a, String b){
        Double da = null;
        Double db = null;
        try { da = Double.valueOf(a); } catch (NumberFormatException e) { }
        try { db = Double.valueOf(b); } catch (NumberFormatException e) { }
        // Numeric comparison makes "10" sort after "9"; string order alone would put it first.
        if( da != null && db != null) return Double.compare(da, db);
        // An empty string fails Double.valueOf, so fields with no pos sort after numbered ones.
        if( da != null) return -1;
        if( db != null) return 1;
        // Reached only when neither string parses as a number.
        return a.compareTo(b);
    }
    /**
     * Closes a cursor if present and swallows close errors, so callers can pass null after a
     * failed query.
     */
    private static void CloseCursor(Cursor cursor){

        if( cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Reads config/<table>_form.json and returns its text with the first and last character
     * removed, e.g. a file holding [{...}] gives {...}; returns null when the read fails.
     */
    public static String LoadFormFile(String table_name,Context theActivity) {
        String response_tmp=null;

        String file_path_name="config";
        // mymodel_file.mkdirspec gives the config directory used by every form loader in this
        // class.
        File pathfile = mymodel_file.mkdirspec(  file_path_name,"");
        String filename = table_name+"_form.json";

        String fullpath = pathfile.getPath()+ File.separator +filename;
        try {

            response_tmp = mymodel_file.read_file(fullpath);

            if( response_tmp.equals("") == false ){
                // The outer characters are stripped only for non-empty content, since substring on
                // an empty string would throw.
                response_tmp = response_tmp.substring(1, response_tmp.length() - 1);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return response_tmp;
    }

    /**
     * Reads config/<table_name> (no suffix is added), strips the outer characters and parses the
     * rest as a JSONObject; returns null when the read or the parse fails.
     */
    public static JSONObject LoadDataFile(String table_name,Context theActivity){

        Log.v(TAG,"LoadFormFile start for : "+table_name );

        String file_path_name="config";
        File pathfile = mymodel_file.mkdirspec(  file_path_name,"");
        // Unlike LoadFormFile, table_name is used as the whole file name, so the caller supplies
        // any extension.
        String filename = table_name;
        String fullpath = pathfile.getPath()+ File.separator +filename;
        Log.v(TAG,"chemin vers nomenclature "+table_name+" => "+fullpath );

        String response_tmp=null;


        try {

            response_tmp = mymodel_file.read_file(fullpath);

            if( response_tmp.equals("") == false ){
                response_tmp = response_tmp.substring(1, response_tmp.length() - 1);
Log.v(TAG,"response_tmp xxx1 "+response_tmp );
            }
        }catch (Exception e){
            e.printStackTrace();
        }
JSONObject response=null;
        Log.v(TAG,"response_tmp "+response_tmp );
            try {
                // Throwable is caught so a null text, which makes the constructor throw, is also
                // logged and yields null.
                response = new JSONObject(response_tmp);
            }catch (Throwable t){
                Log.e(TAG,"Could not parse malformed JSON: \""+response_tmp+"\"");
            }

        return response;
    }

    /**
     * Returns the form's "children" entries sorted by data.pos, tagging each data object with
     * index_sqlite, the position of the table column whose name equals data.name; null for an
     * empty table name or a missing form file.
     */
    public static JSONArray LoadForm(String table_name,Context theActivity) {
        Log.v(TAG,"chargement du fichier JSON de nomenclature "+table_name );
        if (dbHelp == null)
            dbHelp = OpenHelperManager.getHelper(theActivity, DatabaseHelper.class);

        // An empty name would produce an invalid file name and query, so the method stops here.
        if( table_name.equals("")){
            Log.e(TAG,"ERREUR PAS DE NOM DE TABLE : "+table_name );
            return null;
        }

        String file_path_name="config";
        File pathfile = mymodel_file.mkdirspec(  file_path_name,"");
        String filename = table_name+"_form.json";

        String fullpath = pathfile.getPath()+ File.separator +filename;

        boolean fichier_existe = mymodel_file.FileExists(fullpath);
        // Without the form file there are no fields to map, so null is returned and the map
        // readers then fail row by row.
        if( fichier_existe == false ) return null;
        // empty query, only used to read the column names of the table
        String table_request = "SELECT * FROM "+table_name+" WHERE 0";
        String response_tmp=null;

        Cursor cursor=null;
        try {
            // A failed query leaves cursor null, long_columns stays 0 and no field gets
            // index_sqlite.
            cursor = dbHelp.getReadableDatabase().rawQuery( table_request,null );
        }catch (Exception ex){

            ex.printStackTrace();
        }

        try {

            response_tmp = mymodel_file.read_file(fullpath);

            if( response_tmp.equals("") == false ){
                // The form file is expected to have one extra character at each end around the
                // JSON object.
                response_tmp = response_tmp.substring(1, response_tmp.length() - 1);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        JSONArray chassisform_children_info_tmp = null;
        JSONObject response=null;

            try {
                response = new JSONObject(response_tmp);
            }catch (Throwable t){
                Log.e(TAG,"Could not parse malformed JSON: \""+response_tmp+"\"");
            }


        // chargement de la nomenclature correspondante

        try {
            if (response != null) {
                if( response.has("children") ) {
                    // Only the children array is used; other keys of the form object are ignored.
                    chassisform_children_info_tmp = (JSONArray) response.get( "children" );
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        // jsonList holds the children for sorting, while the unsorted array is still used below
        // for tagging.
        List<JSONObject> jsonList = new ArrayList<JSONObject>();
        if( chassisform_children_info_tmp != null) {
            for (int indexx = 0; indexx < chassisform_children_info_tmp.length(); indexx++) {
                try {
                    jsonList.add(chassisform_children_info_tmp.getJSONObject(indexx));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // sort the fields by their "pos" value
            Collections.sort(jsonList, new Comparator<JSONObject>() {
                private static final String KEY_NAME = "pos";

                @Override
                public int compare(JSONObject a, JSONObject b) {
                    String valA = new String();
                    String valB = new String();

                    // posA is kept apart and copied to valA only after valB is read, so if either
                    // object lacks pos both values stay "" and the pair compares equal.
                    try {
                        String posA = ((JSONObject) a.get("data")).getString("pos");
                        valB = ((JSONObject) b.get("data")).getString("pos");
                        valA = posA;
                    } catch (JSONException e) {
                    }

                    // compare_pos puts numeric positions in numeric order ahead of text positions.
                    return compare_pos(valA, valB);
                }
            });

        }else{
            Log.e(TAG,"chassisform_children est null" );
        }


        int long_columns=0;
        if( cursor != null)
            try {
                long_columns = cursor.getColumnCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        for(int i=0;i<long_columns; i++) {
            try {
                cursor.getColumnName(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        JSONArray champs_return_array = new JSONArray();
        if( chassisform_children_info_tmp != null)
        for (int indf = 0; indf < chassisform_children_info_tmp.length(); indf++) {
            try{
                // The data object is taken from the unsorted array at index indf, so the output
                // depends on these objects also being the ones held by jsonList.
                JSONObject champs_objj = (JSONObject) chassisform_children_info_tmp.getJSONObject(indf).get("data");
                String champs_db_table =  champs_objj.getString( "name");
                if( champs_objj.has("table_android")){
                    champs_objj.getString( "table_android");
                }

                // store the position of the matching sqlite column in the field
                for (int i = 0; i < long_columns; i++) {
                    try {
                        if (cursor.getColumnName(i).equals(champs_db_table)) {
                            // A field whose name matches no column gets no index_sqlite, and the
                            // map readers then fall back to column 0.
                            champs_objj.put("index_sqlite", i);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.d(TAG,ex.toString());
                        // An error while reading column names stops the search for this field
                        // only.
                        break;
                    }
                }


               // Entries are added in sorted order from jsonList, so the result follows pos order
               // while index_sqlite was written through the unsorted array.
               champs_return_array.put( jsonList.get(indf));
            }catch (JSONException e1){
                e1.printStackTrace();
            }

        }
        CloseCursor(cursor);

        return(champs_return_array);
    }
    /**
     * Same result as LoadForm, but without the table-name and file-existence checks; a missing or
     * unreadable file leads to an empty array rather than null.
     */
    private static JSONArray LoadFormAll(String table_name,Activity act) {
        Log.d(TAG,"chargement du fichier JSON de nomenclature "+table_name );
        // A local helper is fetched here and shadows the static field, so this method neither uses
        // nor sets dbHelp.
        DatabaseHelper dbHelp = OpenHelperManager.getHelper(act, DatabaseHelper.class);

        Log.d(TAG,"table_name "+table_name );
        // empty query, only used to read the column names of the table
        String table_name_query = "SELECT * FROM "+table_name+" WHERE 0";
        String response_tmp=null;

        Cursor cursor=null;
        try {
            cursor = dbHelp.getReadableDatabase().rawQuery( table_name_query,null );
        }catch (Exception ex){

            ex.printStackTrace();
        }

            String file_path_name="config";
            File pathfile = mymodel_file.mkdirspec(  file_path_name,"");
            String filename = table_name+"_form.json";

            String fullpath = pathfile.getPath()+ File.separator +filename;

            try {

                response_tmp = mymodel_file.read_file(fullpath);

                if( response_tmp.equals("") == false ){
                    response_tmp = response_tmp.substring(1, response_tmp.length() - 1);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
       JSONArray chassisform_children_info_tmp = null;
            JSONObject form_files_content=null;

            try {
                form_files_content = new JSONObject(response_tmp);
            }catch (Throwable t){
                Log.e(TAG,"Could not parse malformed JSON: \""+response_tmp+"\"");
            }


            // chargement de la nomenclature correspondante

            try {
                if (form_files_content != null) {
                    if( form_files_content.has("children") ) {
                        chassisform_children_info_tmp = (JSONArray) form_files_content.get( "children" );
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            List<JSONObject> jsonList = new ArrayList<JSONObject>();
            // When the file has no children the array stays empty.
            if( chassisform_children_info_tmp != null) {
                for (int indexx = 0; indexx < chassisform_children_info_tmp.length(); indexx++) {
                    try {
                        jsonList.add(chassisform_children_info_tmp.getJSONObject(indexx));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // sort the fields by their "pos" value
                Collections.sort(jsonList, new Comparator<JSONObject>() {
                    private static final String KEY_NAME = "pos";

                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        String valA = new String();
                        String valB = new String();

                        try {
                            String posA = ((JSONObject) a.get("data")).getString("pos");
                            valB = ((JSONObject) b.get("data")).getString("pos");
                            valA = posA;
                        } catch (JSONException e) {
                        }

                        return compare_pos(valA, valB);
                    }
                });

            }


            int long_columns=0;
            try {
                // A null cursor throws here; the catch keeps long_columns at 0 and no field is
                // tagged.
                long_columns = cursor.getColumnCount();
            } catch (Exception e) {
                e.printStackTrace();
            }

            for(int i=0;i<long_columns; i++) {
                try {
                    cursor.getColumnName(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            JSONArray champs_return_array = new JSONArray();
            if( chassisform_children_info_tmp != null)
            for (int indf = 0; indf < chassisform_children_info_tmp.length(); indf++) {
                try{
                    JSONObject champs_objj = (JSONObject) chassisform_children_info_tmp.getJSONObject(indf).get("data");

                    String champs_db_table =  champs_objj.getString( "name");
                    if( champs_objj.has("table_android")){
                        champs_objj.getString("table_android");
                    }

                    // store the position of the matching sqlite column in the field
                    for (int i = 0; i < long_columns; i++) {
                        try {
                            if (cursor.getColumnName(i).equals(champs_db_table)) {
                                champs_objj.put("index_sqlite", i);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            Log.v(TAG,ex.toString());
                            break;
                        }
                    }




                    // Entries are added in sorted order, as in LoadForm.
                    champs_return_array.put( jsonList.get(indf));
                }catch (JSONException e1){
                    e1.printStackTrace();
                }

            }

        CloseCursor(cursor);
        return(champs_return_array);
    }
    /**
     * Builds a request for the rows of a table to synchronise, choosing columns from the
     * type_synchro preference and the form description, then picks a WHERE clause by priority;
     * returns the rows via get_tbl_liste_sqlite_jsonS_raw, or null when none match.
     */
    public static JSONArray getIdsForTable(Context theActivity, String table_name, String key_name, String key_value, String current_id_session) {

        Log.v(TAG, "table_name " +table_name);

        JSONObject DataFieldSession = null;
        DataFieldSession = mymodel_json.get_tbl_json(theActivity, table_name+"_form","name","_id_session","","" );
        JSONObject DataFieldSended = null;
        DataFieldSended = mymodel_json.get_tbl_json(theActivity, table_name+"_form","name","sended","","" );


        String reqfield;
        // Full rows are selected only for sync_in_local; any other value selects just id and
        // updated_on.
        String type_synchro = mymodel_pref.get_my_value_string_preference( theActivity, "type_synchro");
        if( type_synchro.equals("sync_in_local")){
            Log.v(TAG,"dans le cas des synchro locales on envoie tout" );
            reqfield =  "*";
        }else{
            reqfield =  "id,updated_on";
        }

        // rajouter le champ sended
        if( DataFieldSended != null ) {
             // sended is added only when the table's form has a field named sended, as found in
             // the table_name_form data by mymodel_json.get_tbl_json.
             reqfield+=",sended";
              Log.v(TAG, "pour table : " +table_name+" on rajoute le champ sended : " +reqfield +" => ");
        }
        // Example: table T whose form has sended but no _id_session, with no key_name, ends as
        // SELECT id,updated_on,sended FROM T WHERE sended = "1".
        String request = "SELECT " + reqfield + " FROM " + table_name;

        Log.v(TAG,"get all id req produit : "+request);


        // When the form has an _id_session field but current_id_session is empty, no WHERE is
        // added, and the sended filter below is not applied either.
        if( DataFieldSession != null ){
            Log.v( TAG,"DataFieldSession "+table_name+" EST OK" );
            // current_id_session must not be null since equals is called on it.
            if( current_id_session.equals("") == false ) {
                Log.v( TAG,"  current_id_session "+current_id_session+" EST PAS VIDE" );

                request = "SELECT " + reqfield + " FROM " + table_name + " WHERE  _id_session = \""+ current_id_session +"\"";
                Log.v(TAG,"  req est : "+request  +" ");
            }
        }else{
            // The sended = "1" filter applies only to tables whose form has no _id_session field.
            if( DataFieldSended != null ) {
                Log.v(TAG, "et DataFieldSended existe");

                request = request + " WHERE sended = \"1\"";
            }else{
                Log.v(TAG,"MAIS DataFieldSended existe pas");
            }
        }


        // A non-empty key_name replaces any earlier request, dropping the sended filter; the
        // session condition is added again when a session id is given.
        if( key_name.equals("") == false ){
            request = "SELECT " + reqfield + " FROM " + table_name +" WHERE "+key_name+" = \""+key_value+"\"";

            if( current_id_session.equals("") == false ) {
                request = "SELECT " + reqfield + " FROM " + table_name +" WHERE "+key_name+" = \""+key_value+"\" AND _id_session = \"" + current_id_session + "\"";

            }
        }

        // The SESSION table is checked last, so with a session id it overrides every earlier
        // choice and selects just that session's row.
        if( table_name.equals("SESSION") == true ){

            if( current_id_session.equals("") == false ) {

                request="SELECT "+reqfield+" FROM " + table_name +" WHERE id = \""+current_id_session+"\"";

                Log.v( TAG,"EXCEPTION tester que id _session en cours car on est sur la table session et on a une valeur de id session" );
                Log.v( TAG,"req EXCEPTION SESSION : "+request );

            }
        }


        Log.i(TAG,"req pour get ids => "+request);


          // The request goes through placeholder and date substitution in that method; a failed
          // query or no rows gives null.
          JSONArray arr3 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(theActivity, request);


        int long_data = mymodel_json.LengthJSonArray(arr3);

        if( DataFieldSended != null ) {
            for (int ig = 1; ig < long_data; ++ig) {

                JSONObject jsonObject3 =  mymodel_json.ObjIsInArrayIndex(arr3,ig);

                boolean record_have_field_sended = jsonObject3.has("sended");
                if( record_have_field_sended == false ) {

                    Log.i(TAG,"manque sended je passe à 0");

                }
            }
        }


        if(long_data == 0) {

            request = "SELECT * FROM " + table_name ;

            mymodel_json.LengthJSonArray(mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(theActivity, request));

        }

        return arr3;

    }

    /**
     * Imports one table's data: ids under "data_remove" are deleted first, then rows under "data"
     * are inserted; returns {table_name, insert_count, update_count} only when "data" is present,
     * otherwise an empty object.
     */
    public static JSONObject process_import(Context theActivity,JSONObject data, String insert_on) {


        Log.d(TAG,"process_import "+insert_on);
        JSONObject Jo_return = new JSONObject();
        // A null data object returns the empty object without touching the database.
        if (data != null) {

            JSONArray data_insert=null;
            JSONArray data_update=null;
            // on check si data existe (d'autres données à importer)
            try {
                // A missing "data" key is only logged; deletions still run.
                if( data.has("data") ) {

                    data_insert = (JSONArray) data.getJSONArray("data");
                }else{

                   Log.v(TAG,"pas clé data pour ce tableau "+insert_on);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int count_remove=0;
            try {
                // update_count counts the ids to remove, not rows changed.
                if( data.has("data_remove") ) {

                    Log.v(TAG,"OK clé data_remove pour "+insert_on);
                    data_update = (JSONArray) data.getJSONArray("data_remove");
                    count_remove = data_update.length();

                }else{

                    Log.v(TAG,"pas clé data_remove pour "+insert_on);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Deletions run before the insert so that ids present in both lists end up inserted.
            if( data_update != null ) {

                DeleteFromJsonArray(theActivity,insert_on,data_update);
            }


            if( data_insert != null ) {

                int count_insert = data_insert.length();
                try {
                    Jo_return.put("table_name", insert_on);
                    // The counts reflect the incoming arrays, not the rows actually written.
                    Jo_return.put("insert_count", count_insert);
                    Jo_return.put("update_count", count_remove);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Log.i( TAG,"RECEPTION DONNEES "+insert_on+" insert_count "+count_insert +"/ count_update (remove) : "+count_remove );

                // mymodel_tool.check_table_sqlite runs before the insert, on the table that
                // receives the rows.
                mymodel_tool.check_table_sqlite(theActivity,insert_on );

                // The insert result is not checked; the returned object only carries the counts.
                InsertFromJsonArray(theActivity, insert_on,data_insert );

            }
        }
        return Jo_return;
    }



    /**
     * Inserts rows in batches of ten: column names come from the first row, each row adds a value
     * group and its id, and every full batch, plus the final remainder, goes to
     * active_bulk_insert.
     */
    public static JSONObject InsertFromJsonArray(Context theActivity, String insert_on, JSONArray data_insert) {
        Log.d(TAG, "Insert dans la table " + insert_on + " de " + data_insert.length() + " ligne(s) ");
        Boolean error=true;
        JSONObject mReturn = new JSONObject();
        int count_insert= mymodel_json.LengthJSonArray(data_insert);
        // An empty array only records an error entry; nothing is sent to the database.
        if( count_insert == 0 ) {
            Log.d(TAG,"aucun élément à insérer");
            mymodel_json.PutStrInObj( mReturn,"error_info","aucun élément à insérer");
            mymodel_json.PutBoolInObj( mReturn,"error",error);
        }else{
            Log.d(TAG,count_insert+" éléments à insérer ... ");

            Log.d(TAG,"insert en bulk");

           // Every row must have the same keys in the same order as the first one, since values
           // are paired with these columns by position.
           JSONObject jsonObject_exemple =  mymodel_json.ObjIsInArrayIndex(data_insert,0);
           // The prefix is built once and reused for every batch.
           String column_string = mymodel_sqlite.insert_into_get_column_sqlite(theActivity, insert_on, jsonObject_exemple);
            String value_string = "";
            String id_test_list = "";

            // Example: 23 rows are sent after the 10th and 20th rows, and the final call sends the
            // last 3.
            int max_bulk = 10;
            for (int ixx = 0; ixx < data_insert.length(); ixx++) {
                JSONObject jsonObject_tmp_data =  mymodel_json.ObjIsInArrayIndex(data_insert,ixx);

                // Each call appends "(...)," so the batch text keeps a trailing comma until
                // active_bulk_insert removes it.
                value_string+= mymodel_sqlite.insert_into_get_value_sqlite(theActivity,insert_on,jsonObject_tmp_data);
                String id_test =  mymodel_json.StrIsInObj(jsonObject_tmp_data,"id") ;

                // Ids are quoted with inner quotes doubled and followed by a comma, forming the
                // list for the batch's DELETE ... IN.
                id_test_list+="\""+String.valueOf(id_test).replace("\"", "\"\"")+"\",";
                // Both accumulators are cleared after each batch so no row is sent twice.
                if( (ixx + 1) % max_bulk == 0 ){
                    Log.d(TAG,"déclenche insert par groupe de "+max_bulk+" ("+ixx+")");
                    active_bulk_insert( theActivity,insert_on, id_test_list, column_string, value_string);

                    id_test_list="";
                    value_string="";

                }

            }
           // Sends the rows after the last full batch; with an exact multiple of ten both strings
           // are empty and active_bulk_insert does nothing.
           active_bulk_insert(theActivity,insert_on, id_test_list, column_string, value_string);




            mymodel_json.PutStrInObj( mReturn,"error_info","aucun élément à insérer");
            mymodel_json.PutBoolInObj( mReturn,"error",error);
        }


        return mReturn;
    }



    /**
     * Deletes the batch's ids from the table and then runs one multi-row INSERT built from the
     * column prefix and the value groups; the two statements run separately, so a failed insert
     * leaves the old rows deleted.
     */
    public static void active_bulk_insert(Context theActivity,String insert_on,  String id_test_list, String column_string, String value_string) {

        Log.d(TAG,"active_bulk_insert start");
        // An empty id list skips the DELETE entirely rather than producing IN ().
        if( id_test_list.equals("") == false){

            id_test_list=id_test_list.substring(0,id_test_list.length()-1);

            // Example: id list "1","2", becomes DELETE FROM "T" WHERE id in ("1","2") after the
            // trailing comma is dropped.
            String req_query = "DELETE FROM "+quote_identifier(insert_on)+" WHERE id in ("+id_test_list+")";
            Log.d(TAG,"Eléments à supprimer ... ");
            Log.d(TAG,"ReturnDelete : "+ mymodel_sqlite.sqlite_exec_raw(theActivity,req_query));
        }else{
            Log.d(TAG, "aucun élément à supprimer ... ");
        }
        Log.d(TAG,"value_string avant tronqué =>  "+value_string);

        // Length is used to detect an empty batch and to remove the final comma.
        int length_string = mymodel_string.StrLength(value_string);
        Log.d(TAG,"length_string =>  "+length_string);

        // Without value groups there is nothing to insert, and only an error is logged.
        if( length_string > 0) {

            Log.d(TAG,"ok length_string superieur à 1");
            length_string = length_string-1;

            // drop the trailing comma of the values list
            value_string = value_string.substring(0,length_string);
            Log.d(TAG,"value_string tronqué devient => "+value_string);

            // Example: INSERT INTO "T" ("id","nom")  VALUES ("1","x"),("2","y").
            String req_full = column_string+" VALUES "+value_string;

            Log.d(TAG,"debut insert raw req_full : "+req_full);
            // insert_raw uses the shared helper, which sqlite_exec_raw above will already have set
            // whenever ids were given.
            JSONObject return_insert= insert_raw(req_full);
            Log.d(TAG,"return_insert : "+return_insert);
        }else{
            Log.e(TAG,"attention pb sur insert !");
        }


    }


    /**
     * Deletes the listed ids like active_bulk_insert, then executes column_string on its own as a
     * complete statement, such as the text from insert_into_sqlite_syntax.
     */
    public static void active_bulk_insert2(Context theActivity, String insert_on,  String id_test_list, String column_string) {
        if( id_test_list.equals("") == false){

            id_test_list=id_test_list.substring(0,id_test_list.length()-1);

            String req_query = "DELETE FROM "+quote_identifier(insert_on)+" WHERE id in ("+id_test_list+")";
            Log.d(TAG,"Eléments à supprimer ... ");
            Log.d(TAG,"ReturnDelete : "+ mymodel_sqlite.sqlite_exec_raw(theActivity,req_query));
        }else{
            Log.d(TAG, "aucun élément à supprimer ... ");
        }
        Log.d(TAG,"column_string fin "+column_string);
        Log.d(TAG,"id_test_list fin "+id_test_list);

        String req_full = "BEGIN TRANSACTION; \n" + column_string + " \nCOMMIT;";
        Log.d(TAG,"req_full avt insert :  "+req_full);

        // An empty statement is not executed.
        if( column_string.equals("") == false)
            insert_raw(column_string);

    }

    /**
     * Deletes each id listed in data_update from the table, except rows whose sended column holds
     * "" or "0".
     */
    private static void DeleteFromJsonArray(Context theActivity,String table_name , JSONArray data_update) {
        Log.d(TAG,"Delete de "+data_update.length()+" ligne(s) dans la table "+table_name);
        Boolean go_delete=false;
        // Each element is handled in its own try, so one bad id does not stop the rest.
        for (int ii = 0; ii < data_update.length(); ii++) {

            try {
                String id_delete = data_update.getString( ii );
                // Empty ids are skipped without a lookup.
                if( id_delete.equals("") == false){


                    go_delete=true;
                    // records never sent keep their local copy
                    JSONObject record = mymodel_sqlite.get_tbl_sqlite(theActivity, quote_identifier(table_name),"id",id_delete,"","");
                    // A missing row is still passed to delete_sqlite, which then removes nothing.
                    if( record != null){
                        // get_tbl_sqlite leaves out NULL columns, so a row with sended NULL has no
                        // such key and is deleted.
                        if( record.has("sended") == true ) {
                            String sended = mymodel_json.StrIsInObj( record,"sended");
                            // An empty sended value is treated the same as "0".
                            if (sended.equals("")) {
                                go_delete=false;
                                Log.e(TAG, "A jamais été envoyé annule la suppression, id_delete " + id_delete+" pour "+table_name);
                            }
                            if (sended.equals("0")) {
                                go_delete=false;
                                Log.e(TAG, "A jamais été envoyé annule la suppression, id_delete " + id_delete+" pour "+table_name);
                            }
                        }
                    }


                    // go_delete is set to true again for every id, so one kept row does not affect
                    // the next.
                    if( go_delete  == true) {
                        mymodel_sqlite.delete_sqlite(theActivity, table_name, id_delete);
                    }else{
                        Log.d(TAG,"Suppression annulée");

                    }
                }
            }catch(Exception e){
                // Errors are logged and the loop continues with the next id.
                e.printStackTrace();
                Log.d(TAG,e.toString());
            }
        }
    }
    /**
     * Background task whose steps only log; doInBackground returns the text Executed, which is
     * passed on to onPostExecute.
     */
    private static class LongOperation extends AsyncTask<String, Void, String> {
        /**
         * Runs off the main thread and does no database work.
         */
        @Override protected String doInBackground(String... params) {
            Log.v(TAG,"doInBackground draw_parcours"   );
            return "Executed";
            }

        @Override protected void onPostExecute(String result) {
                Log.v(TAG,"onPostExecute draw sqlite... ");

            }

        @Override protected void onPreExecute() {}

        @Override protected void onProgressUpdate(Void... values) {}
        }
}
