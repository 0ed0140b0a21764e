/*
 * Stores and reads app settings in one private SharedPreferences file named "MyPreferences" and
 * keeps a small debug log. Every getter and setter opens that same file. Setters write with
 * apply(), which updates the in-memory copy at once and saves to disk in the background. Typed
 * values other than booleans are kept as strings, and getters turn a missing, "null" or failed
 * value into an empty or zero default. The log keeps entries in a static buffer, so the order
 * matters: reset_log clears the buffer and turns debug mode on, create_log adds entries, write_log
 * copies them to the "test_log" file, and send_log queues a copy of that file for upload.
 */
package com.torronia.mymodelsqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.torronia.app.MainApp;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

public class mymodel_pref {

    /**
     * Log entries kept in memory between calls, each an object with message "i" and time "t".
     * reset_log replaces it and create_log appends to it.
     */
    private static JSONArray mylog_content = new JSONArray();
    /**
     * Turned on only by reset_log when this device's HARDWARE row has debug "1". Nothing in the
     * class turns it off again.
     */
    private static Boolean debug_hardware = false;
    public static String TAG = "mm_pref";

    /**
     * Copies every top-level entry of obj into preferences as a string under "post" plus the key.
     */
    public static void ObjToKeyValuePref (Context contextold, JSONObject obj) {

        Log.v (TAG, "ObjToKeyValuePref start" );

        Iterator<String> iter = obj.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                Object value = obj.get(key);

                // Example: {"name":"A","n":3} is stored as "postname"="A" and "postn"="3". A JSON
                // null becomes the text "null", which get_my_value_string_preference reads back as
                // "".
                mymodel_pref.put_my_value_string_preference (contextold, "post" + key, "" + value);

            } catch (JSONException e) {
                // Something went wrong!
            }
        }

    }

    /**
     * Stores data as raw text under "ObjectTmp" plus id, for example "ObjectTmp42", so that
     * get_ObjectTmp_in_pref can parse it back.
     */
    public static void save_ObjectTmp_in_pref (Context contextold, String id, String data) {

        String key = "id_selected_" + id;
        String id_saved = data;
        mymodel_pref.put_my_value_string_preference(contextold, "ObjectTmp" + id, id_saved);

    }

    /**
     * Reads the entry under "ObjectTmp" plus id as a JSONObject. If it is missing or does not
     * parse, the result is an empty object, not null.
     */
    public static JSONObject get_ObjectTmp_in_pref (Context contextold, String id) {

        String key = "id_selected_" + id;
        JSONObject id_saved = mymodel_pref.get_my_value_object_preference(contextold, "ObjectTmp" + id);

        return id_saved;
    }

    /**
     * Writes the same "ObjectTmp" plus id entry as save_ObjectTmp_in_pref, but as Gson output of
     * the object instead of raw text.
     */
    public static void put_ObjectTmp_in_pref (Context contextold, String id, JSONObject ObjectTmp) {
        String key = "id_selected_" + id;
        mymodel_pref.put_my_value_object_preference(contextold, "ObjectTmp" + id, ObjectTmp);
    }

    /**
     * Saves under "id_selected_" plus id, for example id "user" gives the key "id_selected_user".
     * get_id_in_pref reads the same key.
     */
    public static void put_id_in_pref (Context contextold, String id, String id_saved) {
        Log.v(TAG, "put_id_in_pref start " + id + " avec pour valeur " + id_saved);
        String key = "id_selected_" + id;
        mymodel_pref.put_my_value_string_preference(contextold, key, id_saved);
    }

    public static String get_id_in_pref (Context contextold, String id) {
        String key = "id_selected_" + id;
        String id_saved = mymodel_pref.get_my_value_string_preference(contextold, key);
        return id_saved;
    }

    public static void put_my_value_int_preference (Context contextold, String mykey, int myvalue) {

        try {
            SharedPreferences pref =contextold.getSharedPreferences("MyPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // Stored as text, the form that get_my_value_int_preference reads.
            editor.putString(mykey, String.valueOf(myvalue));
            editor.apply();

        } catch (Exception e) {
            Log.i(TAG, "ERREUR ENREGISTREMENT" + e.toString());
        }
    }

    /**
     * Returns true when a string is stored under mykey and false when getString gives its null
     * default, that is, when the key is absent.
     */
    public static Boolean exist_my_value_string_preference (Context contextold, String mykey) {

        String myvalue = "";
        Boolean get_result = false;

        if (contextold == null) {
            Log.e (TAG, "get_my_value_string_preference context NULL ! ");
        }

        try {
            SharedPreferences pref = contextold.getSharedPreferences("MyPreferences", MODE_PRIVATE);
            myvalue = pref.getString(mykey, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (myvalue == null) {
            Log.v (TAG, "mykey " + mykey + " existe PAS" );
        } else {
            get_result = true;
        }

        return get_result;
    }

    /**
     * Gives "" when the context is null, the key is missing, or the read throws. Otherwise it
     * returns the stored text with whitespace trimmed.
     */
    public static String get_my_value_string_preference (Context contextold, String mykey) {

        String myvalue = "";

        if (contextold == null) {
            Log.e (TAG, "get_my_value_string_preference context NULL ! ");
            return myvalue;
        }

        try {
            SharedPreferences pref =contextold.getSharedPreferences("MyPreferences", MODE_PRIVATE);
            myvalue = pref.getString(mykey, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (myvalue == null) {
            myvalue = "";
        }

        // The literal text "null", as written by ObjToKeyValuePref for a JSON null, counts as
        // empty.
        if (myvalue.equals("null")) {
            myvalue = "";
        }

        // Example: a stored " abc " is returned as "abc".
        if (!myvalue.equals("")) {
            myvalue = myvalue.trim();
        }

        return myvalue;
    }

    /**
     * Removes every key named in the comma-separated "clear_pref_list_onback" entry of data.
     * Nothing is removed if that entry is null.
     */
    public static void remove_list_preference (Context context, JSONObject data) {

        Log.v(TAG, "remove_list_preference");

        String myarray = mymodel_json.StrIsInObj(data, "clear_pref_list_onback");

        if (myarray == null) {
            return;
        }

        // Example: "a,b" gives the keys "a" and "b", and both are removed. Spaces around a name
        // stay in the key.
        String[] arraykey = myarray.split(",");

        int count = arraykey.length;

        if (count > 0) {
            for (String str: arraykey) {
                if (str != null) {
                    Log.e(TAG, "Supprime cl\u00e9 : " + str);
                    mymodel_pref.remove_my_value_string_preference (context, str);
                }
            }
        }
    }

    /**
     * A null key is stored as the key "".
     */
    public static void put_my_value_string_preference (Context contextold, String mykey, String myvalue) {

        if (mykey == null) {
            mykey = "";
        }
        if (mykey.equals("current_broadcast_name")) {
            Log.v (TAG, "Change current_broadcast_name pour : " + myvalue );
        }

        // A null value writes nothing, so any value already stored under the key stays.
        if (myvalue == null) {
            return;
        }

        try {
            SharedPreferences pref =contextold.getSharedPreferences("MyPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(mykey, myvalue);
            editor.apply();
        } catch (Exception e) {

        }
    }

    //BOOLEAN
    public static Boolean get_my_value_boolean_preference (Context contextold, String mykey) {

        Boolean myboolean = false;
        if (contextold == null) { return myboolean; }
        try {
            SharedPreferences pref =contextold.getSharedPreferences("MyPreferences", MODE_PRIVATE);
            // getBoolean throws if the key holds a non-boolean value, such as a string from the
            // string setters. That exception is caught and the method returns false.
            myboolean = pref.getBoolean(mykey, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myboolean;
    }

    /**
     * Stored as a real boolean, the only type the class does not turn into text, so only
     * get_my_value_boolean_preference can read it.
     */
    public static void put_my_value_boolean_preference (Context contextold, String mykey, Boolean myboolean) {

        try {
            SharedPreferences pref =contextold.getSharedPreferences("MyPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(mykey, myboolean);
            editor.apply();
        } catch (Exception e) {
            Log.v(TAG, "ERREUR ENREGISTREMENT" + e.toString());
        }
    }

    /**
     * Removes the key whatever type it holds. It works the same way as
     * remove_my_value_string_preference.
     */
    public static void remove_my_value_object_preference (Context contextold, String mykey) {

        try {
            SharedPreferences pref =contextold.getSharedPreferences("MyPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(mykey);
            editor.apply();
        } catch (Exception e) {
            Log.v(TAG, "ERREUR ENREGISTREMENT => " + e.toString());
        }
    }

    public static void remove_my_value_string_preference (Context contextold, String mykey) {
        try {
            SharedPreferences pref =contextold.getSharedPreferences("MyPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(mykey);
            editor.apply();
        } catch (Exception e) {
            Log.v(TAG, "ERREUR ENREGISTREMENT => " + e.toString());
        }
    }

    /**
     * Serializes objectJSON to JSON text with Gson and stores that text under mykey. Failures are
     * only logged.
     */
    public static void put_my_value_object_preference (Context contextold, String mykey, Object objectJSON) {

        try {

            SharedPreferences pref = contextold.getSharedPreferences("MyPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            Gson gson = new Gson();
            String json = gson.toJson(objectJSON);

            editor.putString(mykey, json);
            editor.apply();

        } catch (Exception e) {
            Log.v(TAG, "ERREUR ENREGISTREMENT => " + e.toString());
        }
    }


    /**
     * Never returns null. A missing key, an empty value, "null" or unparsable text all give an
     * empty JSONObject, and a parse error is logged with the bad text.
     */
    public static JSONObject get_my_value_object_preference (Context contextold, String mykey) {

        JSONObject objectJSON = new JSONObject();
        String myvalue = "";

        try {
            SharedPreferences pref =contextold.getSharedPreferences("MyPreferences", MODE_PRIVATE);
            myvalue = pref.getString(mykey, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (myvalue == null) {
            myvalue = "";
        }

        if (myvalue.equals("null")) {
            myvalue = "";
        }

        if (!myvalue.equals("")) {

            try {
                objectJSON = new JSONObject(myvalue);
            } catch (JSONException e) {
                Log.e (TAG,"erreur string to json sur myvalue => " + myvalue);
                e.printStackTrace();
            }
        }

        return objectJSON;
    }

    /**
     * Reads a long that was stored as text.
     */
    public static Long get_my_value_long_preference (Context contextold, String mykey) {

        Long mylong = 0L;
        try {
            SharedPreferences pref =contextold.getSharedPreferences("MyPreferences", MODE_PRIVATE);
            // Long.parseLong throws on a missing key (null) or on text that is not a number, and
            // the catch then leaves the result at 0.
            mylong = Long.parseLong(pref.getString(mykey, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mylong;
    }

    /**
     * Reads through the string getter, so a missing key, "null" or a null context gives 0.0. Any
     * other text is converted by mymodel_string.StrToDouble.
     */
    public static Double get_my_value_double_preference (Context contextold, String mykey) {

        String LLOG = "mm_int";
        Double myvalue = 0.0;

        if (mykey == null) {
            Log.e (LLOG, "ERREUR mykey EST NULL");
        }

        if (contextold != null) {

            String valueStr = get_my_value_string_preference(contextold, mykey);

            if (!valueStr.equals("")) {
                myvalue = mymodel_string.StrToDouble(valueStr);
            }
        } else {
            Log.e (LLOG, "ERREUR CONTEXT NULL DANS get_my_value_int_preference");
        }

        return myvalue;
    }

    public static int get_my_value_int_preference (Context contextold, String mykey) {

        String LLOG = "mm_int";
        int myvalue = 0;

        if (mykey == null) {
            Log.e (LLOG, "ERREUR mykey EST NULL");
        }

        if (contextold != null) {

            // Through the string getter as well, so a missing key or "null" gives 0, and the text
            // written by put_my_value_int_preference gives its number.
            String valueStr = get_my_value_string_preference(contextold, mykey);

            if (!valueStr.equals("")) {
                myvalue = mymodel_json.StrToInt(valueStr);
            }
        } else {
            Log.e (LLOG, "ERREUR CONTEXT NULL DANS get_my_value_int_preference");
        }

        return myvalue;
    }

    /**
     * Decodes the stored JSON text into an instance of classname with Gson.
     */
    public static Object get_my_value_object_preference (Context contextold, String mykey, Class classname) {

        String myvalue = "";

        try {
            SharedPreferences pref =contextold.getSharedPreferences("MyPreferences", MODE_PRIVATE);
            myvalue = pref.getString(mykey, null);

            Log.d (TAG, "OK RECUPERATION JSON : " + myvalue);

        } catch (Exception e) {
            Log.e(TAG,"ERREUR RECUPERATION : " + e.toString());
        }

        if (myvalue == null) {
            myvalue = "";
        }

        if (myvalue.equals("")) {

        }

        try {
            return new Gson().fromJson(myvalue, classname);
        } catch (Exception e) {
            Log.e(TAG,"ERREUR DECODE JSON : " + e.toString());
            // If decoding fails, it decodes "{}" instead, giving an instance with default fields
            // rather than passing the error on.
            return new Gson().fromJson("{}", classname);
        }

    }

    //SUPPRESSION DES DONNEES A 0
    public static void remove_preference (Context contextold) {
        // Deletes every key in "MyPreferences", not just the keys this class writes.
        SharedPreferences settings =contextold.getSharedPreferences("MyPreferences", MODE_PRIVATE);
        settings.edit().clear().apply();
    }

    /**
     * Works only on a comma-separated list of keys. A value with no comma is logged and nothing is
     * removed.
     */
    public static void remove_array_pref (Context contextold, String btn_clear_pref_array) {

        if (mymodel_string.ifstringcontains(btn_clear_pref_array, ",")) {

            String[] arraykey = new String[0];

            try {
                arraykey = btn_clear_pref_array.split(",");
            } catch (Exception e) {
                e.printStackTrace();
            }

            int count = arraykey.length;

            for (String str: arraykey) {
                remove_my_value_string_preference (contextold, str);

                // apply() updates the in-memory preferences at once, so this read-back should
                // already give "" for a removed key. Any other result is logged as a failure.
                String testall = get_my_value_string_preference(contextold, str);
                if (!testall.equals("")) {
                    Log.e(TAG, "test KO :(");
                }
            }
        } else {
            Log.v (TAG, "btn_clear_pref_array contiens  PAS une virgule donc je consid\u00e9re que c'est un tableau");
        }
    }


    /**
     * Starts a new log: it empties the buffer and the "test_log" file, then turns on
     * debug_hardware if the HARDWARE row for this device's Android ID has "debug" set to "1".
     */
    public static void reset_log (Context contextold) {
        Log.v ("LLOG", "reset_log start");

        mylog_content = new JSONArray();
        JSONObject mylog = new JSONObject();

        mymodel_json.PutStrInObj(mylog, "i", "START LOG");
        mymodel_json.PutStrInObj(mylog, "t", mymodel_date.gen_time_sec_milli());
        // The buffer is seeded with a "START LOG" entry, so write_log always has at least one line
        // to write after a reset.
        mymodel_json.PutObjInArray(mylog_content, mylog);

        mymodel_file.EmptyFile("test_log");

        //check debug mode
        String id_hardware = mymodel_hardware.getAndroidId(contextold);
        Log.e (TAG, "get_id_hardware : " + id_hardware);

        JSONObject data_hardware = mymodel_sqlite.get_tbl_sqlite (contextold, "HARDWARE", "id", id_hardware, "", "");

        String isdebug = mymodel_json.StrIsInObj(data_hardware, "debug");
        if (isdebug.equals("1")) {
            Log.e (TAG, "Active debug hardware");
            debug_hardware = true;
        }
    }

    /**
     * Appends each buffered entry to "test_log" as one line, "time : message". The buffer is not
     * cleared, so a second call writes the same entries again.
     */
    public static void write_log () {

        Log.v ("LLOG", "write_log start");

        int count = mymodel_json.LengthJSonArray(mylog_content);
        Log.v ("LLOG", "length_log : " + count);


        String mycontent = "";

        for (int i=0 ; i < count; i++) {
            JSONObject myi = mymodel_json.ObjIsInArrayIndex(mylog_content, i);

            Log.v ("LLOG", "MO : " + myi);

            String mes = mymodel_json.StrIsInObj(myi, "i");
            String time = mymodel_json.StrIsInObj(myi, "t");

            String dataStr = "";

            mycontent = mycontent + time + " : " + mes + "\n";
            dataStr = time + " : " + mes + "\n";
            String mBody = "" + dataStr;

            mymodel_file.writeToFileAppend (mBody, "test_log");
        }

    }

    /**
     * Always writes mes to logcat, but adds it to the buffer only while debug_hardware is on.
     */
    public static void create_log (String mes) {

        Log.v ("MLOG", mes);

        if (!debug_hardware) {
            return;
        }

        JSONObject mylog = new JSONObject();

        mymodel_json.PutStrInObj(mylog, "i", "" + mes);
        mymodel_json.PutStrInObj(mylog, "t", mymodel_date.gen_time_sec_milli());
        mymodel_json.PutObjInArray(mylog_content, mylog);
    }



    //SEND LOG TO SERVER
    public static void send_log (Context contextold) {

        // Goes ahead only if debug_hardware is on and the HARDWARE row still has debug "1". It
        // copies the log to "<id>.txt", resets the DBBACKUP tables, and queues that file for
        // upload.
        String DBT = "DBBACKUP";

        Log.e(TAG, "send_log start");

        if (!debug_hardware) {
            Log.e (TAG, "debug_hardware pas activ\u00e9 donc arr\u00eat");
            return;
        }

        String id_hardware = mymodel_hardware.getAndroidId(contextold);
        Log.e (TAG, "get_id_hardware : " + id_hardware);

        JSONObject data_hardware = mymodel_sqlite.get_tbl_sqlite (contextold, "HARDWARE", "id", id_hardware, "", "");

        String isdebug = mymodel_json.StrIsInObj(data_hardware, "debug");
        if (!isdebug.equals("1")) {
            Log.e (TAG, "arret fonction car debug pas activ\u00e9");
            return;
        }

        Log.e (TAG, "ok fonction car debug activ\u00e9");
        Log.e (TAG, "data_hardware : " + data_hardware);

        //source
        String currentDBPath1 = "/data/data/" + MainApp.app_package_name + "/databases/";
        String currentDBPath = currentDBPath1 + "test_log";

        // This date number is used as the copied file's name and as the id of both database rows,
        // which ties the file to its rows.
        String id = "" + mymodel_date.gen_date_num();

        // The log file is looked for in the DBBACKUP directory made by mymodel_file.mkdirspec, and
        // the copy is written into that same directory.
        File backupDBPath = mymodel_file.mkdirspec(DBT, "");
        String newDBPath = backupDBPath.getPath()+ File.separator + "test_log";

        File currentDB = new File (newDBPath);

        if (currentDB.exists()) {
            Log.e (TAG, "fichier log existe d\u00e9j\u00e0 => " + currentDBPath);

            if (backupDBPath.exists()) {
                Log.e (TAG, "chemin de destination existe d\u00e9j\u00e0 => " + backupDBPath);
            } else {
                Log.e (TAG, "chemin de destination existe pas d\u00e9j\u00e0 don cr\u00e9e => " + backupDBPath);
                mymodel_file.mkdirspec(DBT, "");
            }

            String origin_file_name = id + ".txt";
            String dest_file_path = backupDBPath.getPath()+ File.separator + origin_file_name;

            File testfileori = new File(dest_file_path);

            // If the copy fails, the method stops before any table is changed.
            Boolean mbool = ( mymodel_file.copyFile(currentDB, testfileori) );

            if (mbool) {
                Log.d (TAG, "Copie OK ...de  " + currentDBPath + " vers " + dest_file_path + "\n");
            } else {
                Log.d (TAG, "Copie KO ...de  " + currentDBPath + " vers " + dest_file_path + "\n");
                return;
            }

            // DBBACKUP is dropped and then rebuilt by check_table_sqlite, so it holds only the row
            // inserted below.
            String DROP_TABLE = "DROP TABLE " + DBT;
            JSONObject opok1 = mymodel_sqlite.sqlite_exec_raw (contextold, DROP_TABLE);

            Log.e (TAG, "opok1 : " + opok1);

            //CHECK TABLE NORMAL
            mymodel_tool.check_table_sqlite (contextold, DBT);

            // The method stops if the table could not be created, because the insert below needs
            // it.
            Boolean mbool_check2 = mymodel_sqlite.check_tbl_exist (contextold, DBT);

            if (mbool_check2 == false) {
                Log.e(TAG, "table " + DBT + " existe pas arr\u00eat downloadSqlite ...");
                return;
            }


            //CHECK TABLE SYNCHRO
            mymodel_tool.check_table_sqlite(contextold, DBT + "_file");

            Boolean mbool_check = mymodel_sqlite.check_tbl_exist (contextold, DBT + "_file");

            if (mbool_check == false) {
                Log.e(TAG, "table " + DBT + "_file" + " existe pas arr\u00eat UploadSqlite ...");
                return;
            } else {
                Log.e(TAG, "table " + DBT + "_file" + " existe bien continue UploadSqlite ...");
            }

            //EXECUTION
            JSONArray ListTest = mymodel_sqlite.get_tbl_liste_sqlite_json (contextold, DBT, "", "", "", "", "");
            Log.e (TAG, "ListTest : " + ListTest);

            //INSERTION ENTRÉE
            JSONObject inserttest = new JSONObject();
            mymodel_json.PutStrInObj(inserttest, "id", id);
            mymodel_json.PutStrInObj(inserttest, "created_on", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(inserttest, "updated_on", mymodel_date.gen_date());
            mymodel_sqlite.insert_into_sqlite (contextold, DBT, inserttest);

            JSONObject inserttest_file = new JSONObject();
            mymodel_json.PutStrInObj(inserttest_file, "id", id);
            mymodel_json.PutStrInObj(inserttest_file, "ext", "txt");
            mymodel_json.PutStrInObj(inserttest_file, "article_id", id);
            mymodel_json.PutStrInObj(inserttest_file, "created_on", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(inserttest_file, "updated_on", mymodel_date.gen_date());
            // The "_file" row points back to the DBBACKUP row through article_id = id. It is
            // queued for upload rather than inserted directly.
            mymodel_upload_file.QueueUploadFileUploadOne(contextold, DBT, inserttest_file);

        } else {
            Log.e (TAG, "fichier log existe pas d\u00e9j\u00e0");
        }
    }

}
