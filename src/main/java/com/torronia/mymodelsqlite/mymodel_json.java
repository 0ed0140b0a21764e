/*
 * Wraps org.json reads and writes for an Android app so that missing keys, nulls and parse errors
 * become defaults ("", 0, false, or an empty object or array) instead of exceptions. Keys
 * containing "{{lg}}" are expanded to the current language. Loaders built on these getters read a
 * JSON file through mymodel_file.LoadFile, take the "children" list of its first array element,
 * and pick nodes by a value in their "attr" or "data" section, attaching the template named by
 * data.t from the node's "tpl" map. Form definitions supply the field lists used to find title and
 * primary-key columns, keep only declared keys of a record and fill default values. Other helpers
 * turn delimited text into JSON, merge and compare records, and build log or HTML text; the only
 * shared state is MainApp.result_recursive_json, written by the recursive finders.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.torronia.app.MainApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class is used without instances; nearly every method goes through
 * the null-tolerant getters below, which is why callers can chain lookups without null checks.
 */
public class mymodel_json {
    /**
     * Not final, so any caller can change the log tag used by every method here.
     */
    public static String TAG = "mm_json";

    /**
     * Indents two spaces per nesting level through JSONObject.toString(2); on JSONException the
     * stack trace is printed and "" is returned.
     */
    public static String PrettyPrintObj(JSONObject JsonObject) {
        String json_string = "";
        try {
            json_string = JsonObject.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_string;
    }

    /**
     * Scans every element without stopping early and reports whether any element's "id" equals
     * compare_with. Elements that are not objects, or that lack "id", read as "" through
     * ObjIsInArrayIndex and StrIsInObj, so they match only when compare_with is "". A null array
     * has length 0 and gives false.
     */
    public static Boolean test_id_is_in_array(JSONArray MyArray, String compare_with) {
        Boolean test_match = false;
        int largeur_MyJsonArray = LengthJSonArray(MyArray);
        for (int i = 0; i < largeur_MyJsonArray; i++) {
            JSONObject ObjIn = ObjIsInArrayIndex(MyArray, i);
            String CheckId = StrIsInObj(ObjIn, "id");
            if (CheckId.equals(compare_with)) {
                test_match =  true;
            }
        }
        return test_match;
    }

    /**
     * Same two-space indentation as PrettyPrintObj, applied to an array; "" when toString fails.
     */
    public static String PrettyPrintArray(JSONArray jsonarray) {
        String json_string = "";
        try {
            json_string = jsonarray.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_string;
    }

    /**
     * Turns list-shaped text into a JSONArray of strings. Every "[" and "]" is removed first, the
     * remainder is cut on string_value_explode_on, single quotes are stripped from each piece, and
     * pieces left empty are dropped. Text that is empty once the brackets are gone returns an
     * empty array before any split.
     */
    public static JSONArray ExplodeStringJson(String string_value, String string_value_explode_on) {

        JSONArray my_array = new JSONArray();
        String string_value_cleaned = mymodel_string.StrReplace(string_value, "[", "");
        string_value_cleaned = mymodel_string.StrReplace(string_value_cleaned, "]", "");

        if ("".equals(string_value_cleaned)) {
            return my_array;
        }

        String[] array_form_string = mymodel_string.ExplodeString(string_value_cleaned, string_value_explode_on);

        int count_separated = array_form_string.length;

        if (count_separated == 0) {
            return  my_array;
        }

        if (count_separated > 0) {
            for (int x = 0; x < count_separated; x++) {
                String string_value_form = array_form_string[x];
                string_value_form = mymodel_string.StrReplace(string_value_form,"'","");
                if (!"".equals(string_value_form)) {
                    PutStrInArray(my_array,string_value_form);
                }
            }
        }

        return my_array;
    }

    /**
     * True when at least one source string, after its double quotes are removed, equals some
     * element of array_match exactly. Only the source side is stripped, so quotes in array_match
     * still take part in the comparison. Either array being null or empty gives false before any
     * comparison, and every pair is visited even after a hit.
     */
    public static Boolean ArrayMatch(JSONArray array_source, JSONArray array_match) {

        Boolean return_bool  = false;

        int counter_array_source  = LengthJSonArray(array_source);
        int counter_array_match  = LengthJSonArray(array_match);

        if (counter_array_source == 0) {
            return return_bool;
        }

        if (counter_array_match == 0) {
            return return_bool;
        }

        for (int x = 0; x < counter_array_source; x++) {
            // StrIsInArrayIndex coerces numbers to text, so a numeric element 5 compares as "5".
            String match_form_source = StrIsInArrayIndex(array_source, x);
            match_form_source = mymodel_string.string_replace(match_form_source,"\"","");
            for (int y = 0; y < counter_array_match; y++) {
                String string_value_form = StrIsInArrayIndex(array_match, y);
                if (match_form_source.equals(string_value_form)) {
                    return_bool = true;
                }
            }
        }

        return return_bool;
    }

    /**
     * A null object gives "" rather than the text "null".
     */
    public static String ObjToStr(JSONObject jsonobj) {
        String str = "";
        if (jsonobj != null) {
            str = jsonobj.toString();
        }

        return str;
    }

    /**
     * Reads loose key/value text into a flat object of strings. Backslashes and braces are
     * removed, the text is cut on ';', and each piece is cut on the quote-colon-quote sequence;
     * the first two parts, with double quotes removed, become key and value. Pieces without that
     * sequence are logged and skipped, parts beyond the second are ignored, and a repeated key
     * keeps its last value.
     */
    public static JSONObject ParseMyObj(String JsonToDecode) {

        Log.d(TAG,"ParseMyObj start");
        JSONObject Json_to_return = new JSONObject();

        JsonToDecode = mymodel_string.StrReplace(JsonToDecode,"\\","");
        JsonToDecode = mymodel_string.StrReplace(JsonToDecode,"{","");
        JsonToDecode = mymodel_string.StrReplace(JsonToDecode,"}","");

        String[] ArrayJson = mymodel_string.ExplodeString(JsonToDecode, ";");

        int count_form = ArrayJson.length;
        if (count_form > 0) {
            // Every piece after splitting on ';' is read, the last one included.
            for (int x = 0; x < count_form; x++) {
                String string_value_form = ArrayJson[x];
                String[] ArrayItem = mymodel_string.ExplodeString(string_value_form, "\":\"");
                if (ArrayItem.length > 1) {
                    String key =  ArrayItem[0];
                    String val =  ArrayItem[1];
                    key = mymodel_string.StrReplace(key,"\"","");
                    val = mymodel_string.StrReplace(val,"\"","");
                    // PutStrInObj returns the same instance it was given, so the reassignment
                    // keeps pointing at Json_to_return.
                    Json_to_return = PutStrInObj(Json_to_return,key, val);
                } else {
                    Log.d(TAG,"erreur sur : " + string_value_form);
                }
            }
        }

        return Json_to_return;
    }

    /**
     * Same lookup as StrIsInObj except that the key is used literally, with no "{{lg}}"
     * substitution. A null object or missing key gives ""; numbers and booleans are coerced to
     * their text by getString.
     */
    public static String IsInObj(JSONObject Obj, String Key) {

        String return_value = "";
        if (Obj != null) {
            try {
                if (Obj.has(Key)) {
                    return_value = Obj.getString(Key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return return_value;

    }

    /**
     * The key first has "{{lg}}" replaced by mymodel_locale.get_lg(), so "size_{{lg}}" becomes
     * "size_" followed by that code. The value is then read twice: as text, so that an empty
     * string yields 0 without an exception, and through getInt, which accepts numbers and numeric
     * strings. A value getInt cannot read raises JSONException, which is caught, leaving 0.
     */
    public static int IntIsInObj(JSONObject Obj, String Key) {

        String my_lg = mymodel_locale.get_lg();
        String KeyLg =  Key.replace("{{lg}}", my_lg);

        int return_value = 0;
        if (Obj != null) {
            try {
                if (Obj.has(KeyLg)) {
                    String string_value = Obj.getString(KeyLg);
                    if (!string_value.equals("")) {
                        return_value = Obj.getInt(KeyLg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return return_value;
    }

    /**
     * Resolves a layout size stored under the language-expanded key into pixels. "" gives 0;
     * "MATCH_PARENT" and "FILL_PARENT" give ViewGroup.LayoutParams.MATCH_PARENT and "WRAP_CONTENT"
     * gives WRAP_CONTENT, so these negative constants reach layout params untouched. Any other
     * value is treated as dp and converted with mymodel_gui.dpToPxInt. A null object or missing
     * key gives 0.
     */
    public static int PxIsInObj(Activity activity, JSONObject Obj, String Key) {
        String my_lg = mymodel_locale.get_lg();
        String KeyLg =  Key.replace("{{lg}}", my_lg);
        float return_value = 0;
        if (Obj != null) {
            try {
                if (Obj.has(KeyLg)) {

                    String return_value_str = Obj.getString(KeyLg);

                    if (return_value_str.equals("")) { return 0; }
                    if (return_value_str.equals("MATCH_PARENT")) { return ViewGroup.LayoutParams.MATCH_PARENT; }
                    if (return_value_str.equals("WRAP_CONTENT")) { return ViewGroup.LayoutParams.WRAP_CONTENT; }

                    if (return_value_str.equals("FILL_PARENT")) { return ViewGroup.LayoutParams.MATCH_PARENT; }

                    return_value_str = Obj.getString(KeyLg);

                    int return_value_int  = 0;
                    // A value containing "%" is a share of the parent size in dp kept in the
                    // "ParentDip" preference. With "50%" and ParentDip "360": 360 * 50 = 18000, /
                    // 100 = 180 dp, then converted to px. Integer division truncates, so "33%" of
                    // 250 gives 8250 / 100 = 82 dp. A ParentDip that StrToInt cannot read counts
                    // as 0 and yields 0.
                    Boolean test_percent = mymodel_string.containsIgnoreCase(return_value_str, "%");

                    if (test_percent) {

                        Log.v(TAG, "valeur à pourcent");
                        String return_value_str_clean = mymodel_string.StrReplace(return_value_str, "%","");
                        Log.v(TAG, "imageview return_value_str_clean : " + return_value_str_clean);
                        return_value_int = StrToInt(return_value_str_clean);
                        Log.v(TAG, "return_value_int : " + return_value_int);

                        String ParentDipStr = mymodel_pref.get_my_value_string_preference(activity,"ParentDip");
                        Log.v(TAG, "imageview ParentDipStr : " + ParentDipStr);

                        int calculate_before = StrToInt(ParentDipStr) * return_value_int;
                        return_value_int = calculate_before / 100;

                        int xiDip =  mymodel_gui.dpToPxInt(activity,return_value_int);
                        return_value = xiDip;

                    } else {
                        // Without "%", getInt reads the value as a whole number of dp; a
                        // non-numeric string throws JSONException, caught below, so the method
                        // returns 0.
                        int xiDip =  mymodel_gui.dpToPxInt(activity,Obj.getInt(KeyLg));
                        return_value = xiDip;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return (int) return_value;
    }

    /**
     * Applies the same percentage rule as PxIsInObj to a raw string, with no keyword handling. The
     * percent branch returns the computed dp amount without dpToPxInt, while the plain branch
     * converts the number to px: "50%" with ParentDip "360" returns 180, and "20" returns 20 dp
     * expressed in px. Text StrToInt cannot read counts as 0 in either branch.
     */
    public static int process_percent(Activity activity, String return_value_str){
        Log.v(TAG, "process_percent start : " + return_value_str);

        int counter_return = 0;

        int return_value_int  = 0;
        Boolean test_percent = mymodel_string.containsIgnoreCase(return_value_str, "%");

        if (test_percent) {

            Log.v(TAG, "valeur à pourcent");
            String return_value_str_clean = mymodel_string.StrReplace(return_value_str, "%","");
            Log.v(TAG, "imageview return_value_str_clean : " + return_value_str_clean);
            return_value_int = StrToInt(return_value_str_clean);
            Log.v(TAG, "return_value_int : " + return_value_int);

            String ParentDipStr = mymodel_pref.get_my_value_string_preference(activity,"ParentDip");
            Log.v(TAG, "imageview ParentDipStr : " + ParentDipStr);

            int calculate_before = StrToInt(ParentDipStr) * return_value_int;
            return_value_int = calculate_before / 100;


            counter_return = return_value_int;
            Log.v(TAG, "PP xiDip 1 : " + counter_return);
        } else {
            Log.v(TAG, "valeur à pas pourcent");
            int xiDip =  mymodel_gui.dpToPxInt(activity,StrToInt(return_value_str));
            counter_return = xiDip;
        }

        Log.v(TAG, "process_percent return : " + counter_return);

        return counter_return;
    }

    /**
     * Like process_percent, except that neither branch converts to px: "50%" with ParentDip "360"
     * gives 180 and "20" gives 20, both in dp, leaving any conversion to the caller.
     */
    public static int process_percentDip(Activity activity, String return_value_str){
        Log.v(TAG, "process_percent start : " + return_value_str);

        int counter_return = 0;

        int return_value_int  = 0;
        Boolean test_percent = mymodel_string.containsIgnoreCase(return_value_str, "%");

        if (test_percent) {

            Log.v(TAG, "valeur à pourcent");
            String return_value_str_clean = mymodel_string.StrReplace(return_value_str, "%","");
            Log.v(TAG, "imageview return_value_str_clean : " + return_value_str_clean);
            return_value_int = StrToInt(return_value_str_clean);
            Log.v(TAG, "return_value_int : " + return_value_int);

            String ParentDipStr = mymodel_pref.get_my_value_string_preference(activity,"ParentDip");
            Log.v(TAG, "imageview ParentDipStr : " + ParentDipStr);

            int calculate_before = StrToInt(ParentDipStr) * return_value_int;
            return_value_int = calculate_before / 100;


            counter_return = return_value_int;
            Log.v(TAG, "PP xiDip 1 : " + counter_return);
        } else {
            Log.v(TAG, "valeur à pas pourcent renvoie donc en dip");
            counter_return = StrToInt(return_value_str);

        }

        Log.v(TAG, "process_percent return : " + counter_return);

        return counter_return;
    }

    /**
     * Reads the value as text and parses it with Float.parseFloat, so numbers and numeric strings
     * both work; a missing key or an empty string gives 0. The key receives the same "{{lg}}"
     * substitution as IntIsInObj.
     */
    public static float FloatIsInObj(JSONObject Obj, String Key) {

        String my_lg = mymodel_locale.get_lg();
        String KeyLg =  Key.replace("{{lg}}", my_lg);

        float return_value = 0;
        if (Obj != null) {
            try {
                if (Obj.has(KeyLg)) {
                    String string_value = Obj.getString(KeyLg);
                    if (!string_value.equals("")) {
                        return_value=  Float.parseFloat(string_value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return return_value;
    }

    /**
     * The key is used literally. A missing key is logged at error level and gives false, as does a
     * value the library cannot read as a boolean, because its JSONException is caught.
     */
    public static Boolean BooleanIsInObj(JSONObject Obj, String Key) {
        Boolean return_value_bool = false;
        if (Obj != null) {
            try {
                if (Obj.has(Key)) {
                    return_value_bool = Obj.getBoolean(Key);
                } else {
                    Log.e(TAG, "attention clé existe pas  ! " + Key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return return_value_bool;
    }

    /**
     * String getter used by most other methods here. "{{lg}}" in Key is replaced by
     * mymodel_locale.get_lg(), so "title_{{lg}}" becomes "title_" followed by the current code; a
     * null Key skips the replacement. A null object or missing key gives "", which lets callers
     * use equals without null checks, and numbers, booleans and nested values come back as their
     * text.
     */
    public static String StrIsInObj(JSONObject Obj, String Key) {

        String my_lg = mymodel_locale.get_lg();
        if (Key != null) {
            Key =  Key.replace("{{lg}}", my_lg);
        }

        String return_value = "";
        if (Obj != null) {
            try {
                if (Obj.has(Key)) {
                    return_value = Obj.getString(Key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return return_value;

    }

    /**
     * getDouble accepts numbers and numeric strings; a missing key gives 0.0, and a value it
     * cannot read throws JSONException, which is caught, also leaving 0.0.
     */
    public static Double DoubleIsInObj(JSONObject Obj, String Key) {
        Double return_value  = 0.0;

        String my_lg = mymodel_locale.get_lg();
        String KeyLg =  Key.replace("{{lg}}", my_lg);

        if (Obj != null) {
            try {
                if (Obj.has(KeyLg)) {
                    return_value = Obj.getDouble(KeyLg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return return_value;
    }

    /**
     * No "{{lg}}" substitution; the key is literal. Missing keys and unreadable values give 0,
     * which is also the value sortJsonArray sorts such objects by.
     */
    public static long LongIsInObj(JSONObject Obj, String Key) {
        long return_value  = 0;
        if (Obj != null) {
            try {
                if (Obj.has(Key)) {
                    return_value = Obj.getLong(Key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return return_value;
    }

    /**
     * The text is read through StrIsInObj, with its language substitution, and handed to
     * mymodel_color.StringRGBAToColor; an absent key hands "" to that converter.
     */
    public static int ColorIsInObj(JSONObject Obj, String Key) {
        String StringRgba = StrIsInObj(Obj, Key);
        int color_int = mymodel_color.StringRGBAToColor(StringRgba);
        return color_int;
    }

    /**
     * Never returns null: a null parent, a missing key or a non-object value all give a new empty
     * JSONObject. When the key holds an object, the stored instance itself is returned, so changes
     * made by the caller land inside Obj; the loaders below rely on this when they put "tpl",
     * "children" and "id" into a node's data.
     */
    public static JSONObject ObjIsInObj(JSONObject Obj, String Key) {
        JSONObject return_value = new JSONObject();
        if (Obj != null) {
            try {
                if (Obj.has(Key)) {
                    return_value= Obj.getJSONObject(Key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return return_value;
    }

    /**
     * For arrays kept as JSON text inside a string field: the string is read with "{{lg}}"
     * substitution and parsed by StringToArray, so missing keys and unparsable text give an empty
     * array.
     */
    public static JSONArray ArrayIsInObj2(JSONObject Obj, String Key) {
        JSONArray return_value = StringToArray(StrIsInObj(Obj, Key));
        return return_value;
    }

    /**
     * For arrays stored as real JSON arrays; the key is literal. A value whose text is "[]" or ""
     * keeps the new empty array, and a value that is not an array, including a string holding
     * array text, makes getJSONArray throw, which is caught, again leaving the empty array.
     * ArrayIsInObj2 covers the string form.
     */
    public static JSONArray ArrayIsInObj(JSONObject Obj, String Key) {
        JSONArray return_value = new JSONArray();
        if (Obj != null) {
            try {
                if (Obj.has(Key)) {
                    String string_value = Obj.get(Key).toString();
                    if (string_value.equals("[]")) {
                        string_value = "";
                    }
                    if (!string_value.equals("")) {
                        return_value = Obj.getJSONArray(Key);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return return_value;
    }

    /**
     * Reads Key from the first element of the array only; every file loader here passes
     * "children", since each file's top-level array holds one root object. A null or empty array,
     * a first element that is not an object, a missing key or a non-array value all end with an
     * empty array.
     */
    public static JSONArray ArrayIsInArray(JSONArray Obj, String Key) {
        JSONArray return_value = new JSONArray();
        if (Obj != null) {
            try {
                JSONObject objdata = new JSONObject();
                try {
                    objdata = Obj.getJSONObject(0);
                } catch (JSONException e) {
                    Log.e(TAG, "MyArr KO ");
                    e.printStackTrace();
                }
                if (objdata.has(Key)) {
                    try {
                        return_value = objdata.getJSONArray(Key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "MyArr KO a pas children ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (return_value == null) {
            Log.e(TAG,"erreur return_value est NULL");
        }
        return return_value;
    }

    /**
     * Copies each top-level key into a Gson JsonObject as a string property, so numbers, booleans
     * and nested objects or arrays all arrive as text; a nested object becomes one string of JSON,
     * not a Gson object. Values that fail to read are skipped silently.
     */
    public static JsonObject JsonObjecttoJSONObject(JSONObject JSONObj) {

        JsonObject GsonObject = new JsonObject();

        Iterator<?> keys = JSONObj.keys();
        while( keys.hasNext() ){
            String key = "" + keys.next();
            try {
                String value = "" + JSONObj.get(key);
                Log.v(TAG, "Ajoute " + key + " value : " + value);
                GsonObject.addProperty(key,value);
            } catch (JSONException e) {
            }
        }
        return GsonObject;
    }

    /**
     * A null array or an index out of range gives ""; other values are coerced to text by
     * getString.
     */
    public static String StrIsInArrayIndex(JSONArray Arr, int index) {

        String return_value = "";
        if (Arr != null) {
            try {
                return_value = Arr.getString(index);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return return_value;
    }

    /**
     * Returns a new empty object instead of null when the index is at or past the length, the
     * array is null, or the element is not an object, so chained getters can follow without
     * checks. A negative index passes the length test, and the JSONException from getJSONObject is
     * caught, again giving the empty object.
     */
    public static JSONObject ObjIsInArrayIndex(JSONArray MyArray, int index) {
        JSONObject return_value_json_obj = new JSONObject();
        if (index < LengthJSonArray(MyArray)) {
            if (MyArray != null) {
                try {
                    return_value_json_obj = MyArray.getJSONObject(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return return_value_json_obj;
    }

    /**
     * Finds the column holding a record's title in the form that belongs to the table named by
     * data.db. Returns null when db is empty, "" when no field is marked, otherwise the field's
     * name with a language suffix if it is translated.
     */
    public static String find_title_key_value(Context context, JSONObject obj_data_form_value, String MyLg) {
        String db = StrIsInObj(obj_data_form_value,"db");
        if (db.equals("")) {
            return null;
        }
        String title_key_field = "";
        // The form table name is db passed through mymodel_string.string_replace with "_data" and
        // ""; mymodel_sqlite.LoadFormFile supplies that form as text, whose "children" entries are
        // the field definitions.
        String tbl_form = mymodel_string.string_replace(db,"_data", "");
        String data_form = mymodel_sqlite.LoadFormFile(tbl_form,context);
        JSONArray arrayform = ArrayIsInObj(StrToObject(data_form),"children");
        int count_array_form = LengthJSonArray(arrayform);

        // The loop does not stop at a hit, so when several fields carry title_key "true" the last
        // one wins. With name "label", traduit "true" and MyLg "fr" the result is "label_fr"; with
        // traduit anything else it is "label".
        for (int y = 0; y < count_array_form; y++) {
            JSONObject LocalObjField = ObjIsInArrayIndex(arrayform, y);
            JSONObject LocalObjFieldData = ObjIsInObj(LocalObjField, "data");

            String LocalTitleKey = StrIsInObj(LocalObjFieldData, "title_key");
            String LocalValueSqlite = StrIsInObj(LocalObjFieldData, "name");
            String LocalValueTrad = StrIsInObj(LocalObjFieldData, "traduit");

            if (LocalTitleKey.equals("true")) {
                title_key_field = LocalValueSqlite;
                if (LocalValueTrad.equals("true")) {
                    title_key_field = LocalValueSqlite + "_" + MyLg;
                }
            }
        }
        return title_key_field;
    }

    /**
     * Returns the data object of the first field marked both title_key "true" and traduit "true";
     * a title field that is not translated is passed over. Returns null when db is empty or no
     * field qualifies. The object returned is the instance held in the parsed form.
     */
    public static JSONObject find_title_key_obj(Context context, JSONObject obj_data_form_value, String MyLg) {
        String db = StrIsInObj(obj_data_form_value,"db");
        if (db.equals("")) {
            return null;
        }
        String title_key_field = "";
        String tbl_form = mymodel_string.string_replace(db,"_data", "");
        String data_form = mymodel_sqlite.LoadFormFile(tbl_form,context);
        JSONArray arrayform = ArrayIsInObj(StrToObject(data_form),"children");
        int count_array_form = LengthJSonArray(arrayform);

        for (int y = 0; y < count_array_form; y++) {

            JSONObject LocalObjField = ObjIsInArrayIndex(arrayform, y);
            JSONObject LocalObjFieldData = ObjIsInObj(LocalObjField, "data");
            String LocalTitleKey = StrIsInObj(LocalObjFieldData, "title_key");
            String LocalValueSqlite = StrIsInObj(LocalObjFieldData, "name");
            String LocalValueTrad = StrIsInObj(LocalObjFieldData, "traduit");

            if (LocalTitleKey.equals("true")) {
                if (LocalValueTrad.equals("true")) {
                    title_key_field = LocalValueSqlite + "_" + MyLg;
                    return LocalObjFieldData;
                }
            }
        }
        return null;
    }

    /**
     * Compares each element's text, with numbers coerced, against string_to_search and scans to
     * the end; elements that fail to read are caught and skipped.
     */
    public static Boolean IsInJsonArray(JSONArray myarray, String string_to_search) {
        Boolean return_bool = false;
        for (int i = 0; i < myarray.length(); i++) {
            try {
                String value = myarray.getString(i);
                if(value.equals(string_to_search)) {
                    return_bool = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return return_bool;
    }

    /**
     * Returns the position as a string, or "" when absent. Since the scan continues after a hit,
     * the last matching position wins: for ["a","b","a"] and "a" the result is "2".
     */
    public static String IsInJsonArrayIndex(JSONArray myarray, String string_to_search) {
        String return_index = "";
        for (int i = 0; i < myarray.length(); i++) {
            try {
                String value = myarray.getString(i);
                if(value.equals(string_to_search)) {
                    return_index = "" + i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return return_index;
    }

    /**
     * True when some object element has arraykey, after "{{lg}}" substitution, equal to
     * string_to_search. Elements that are not objects throw inside the loop and are skipped
     * through the catch.
     */
    public static Boolean IsInJsonArrayKey(JSONArray myarray, String string_to_search, String arraykey) {

        Log.v(TAG,"IsInJsonArrayKey start");

        Boolean return_bool = false;

        for (int i = 0; i < myarray.length(); i++) {
            try {
                JSONObject obj_value = myarray.getJSONObject(i);
                String value = StrIsInObj(obj_value, arraykey);
                if (value.equals(string_to_search)) {
                    return_bool = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return return_bool;
    }

    /**
     * Returns the "data" object of the first entry whose data.name equals name_form, as the live
     * instance from the array; with no match it returns a new empty object, never null.
     */
    public static JSONObject ObjInJsonArrayData(JSONArray array, String name_form) {
        int largeur_MyJsonArray_local = LengthJSonArray(array);

        JSONObject FormTest = new JSONObject();
        Boolean find_dash = false;

        for (int y = 0; y < largeur_MyJsonArray_local; y++) {
            JSONObject FormItem = ObjIsInArrayIndex(array, y);
            Log.d(TAG,"FormTest : " + FormItem);
            String form_name =  StrIsInObj(ObjIsInObj(FormItem,"data"), "name");
            Log.d(TAG,"form_name : " + form_name);
            if (form_name.equals(name_form)) {
                Log.d(TAG," trouve form_name : " + form_name + " a position : " + y);
                return ObjIsInObj(FormItem,"data");
            }
        }
        return FormTest;
    }

    /**
     * The text is split on ';' with String.split, which drops trailing empty pieces but keeps
     * inner ones: "a;;b;" gives ["a","","b"], and "" gives [""]. Each piece is appended as a
     * string without trimming.
     */
    public static JSONArray StringCommaToArray (Context context,String JsonToDecode){

        Log.v(TAG,"StringCommaToArray START");

        JSONArray MyJsonArray = new JSONArray();

        String[] ArrayJson = JsonToDecode.split(";");

        final int count_separated = ArrayJson.length;

        Log.v(TAG,"count_separated : " + count_separated);

        if (count_separated > 0 ) {

            for (int i = 0; i < count_separated; i++) {

                 String string_value = ArrayJson[i];

                 Log.v(TAG,"string_value : " + string_value);
                 PutStrInArray(MyJsonArray,string_value);
             }
        }

        Log.v(TAG,"return myJsonArray : " + MyJsonArray);

        return MyJsonArray;
    }

    /**
     * Loads "<tbl_name>.json" through mymodel_file.LoadFile, parses it as an array and returns
     * every root child's "data" object with the child's attr.id copied into it under "id"; no
     * filtering is applied. Text that does not parse as a JSON array leaves MyJsonArray null,
     * which ArrayIsInArray turns into an empty list, so the result is empty.
     */
    public static JSONArray get_tbl_liste_json2 (Context context, String tbl_name, String kring_value, String multivalue, String field_link, String kring_value_field_link) {
        Log.v(TAG, "get_tbl_liste_json");
        String file_name = tbl_name + ".json";

        String data_json = mymodel_file.LoadFile(context, file_name);
        JSONArray MyJsonArray = null;
        try {
            MyJsonArray = new JSONArray(data_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray dataArray_children = ArrayIsInArray(MyJsonArray, "children");
        JSONArray return_array = new JSONArray();
        int largeur_dataArray_children = dataArray_children.length();
        for (int y = 0; y < largeur_dataArray_children; y++) {
            JSONObject obj_dataArray_children_position = ObjIsInArrayIndex(dataArray_children, y);
            JSONObject obj_dataArray_children_position_data = ObjIsInObj(obj_dataArray_children_position, "data");

            JSONObject obj_dataArray_children_position_attr = ObjIsInObj(obj_dataArray_children_position, "attr");
            String CheckId = StrIsInObj(obj_dataArray_children_position_attr, "id");
            // Adding "id" after the put still shows in the result, because the array holds a
            // reference to the same data instance.
            return_array.put(obj_dataArray_children_position_data);
            try {
                obj_dataArray_children_position_data.put("id", CheckId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return return_array;
    }

    /**
     * Performs the same steps and gives the same result as get_tbl_liste_json2: every child's data
     * with its attr.id added under "id", in file order.
     */
    public static JSONArray get_tbl_liste_json_byid (Context context, String tbl_name, String kring_value, String multivalue, String field_link, String kring_value_field_link) {
        Log.v(TAG, "get_tbl_liste_json");
        String file_name = tbl_name + ".json";

        String data_json = mymodel_file.LoadFile(context, file_name);
        JSONArray MyJsonArray = null;
        try {
            MyJsonArray = new JSONArray(data_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray dataArray_children = ArrayIsInArray(MyJsonArray, "children");
        JSONArray return_array = new JSONArray();
        int largeur_dataArray_children = dataArray_children.length();
        for (int y = 0; y < largeur_dataArray_children; y++) {
            JSONObject obj_dataArray_children_position = ObjIsInArrayIndex(dataArray_children, y);
            JSONObject obj_dataArray_children_position_data = ObjIsInObj(obj_dataArray_children_position, "data");

            JSONObject obj_dataArray_children_position_attr = ObjIsInObj(obj_dataArray_children_position, "attr");
            String CheckId = StrIsInObj(obj_dataArray_children_position_attr, "id");
            return_array.put(obj_dataArray_children_position_data);
            try {
                obj_dataArray_children_position_data.put("id", CheckId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return return_array;

    }

    /**
     * Here field is the file name, passed to LoadFile with no ".json" added. A node is kept when
     * its compare_type_field value, read from data and from attr when data gives "", appears in
     * the JSON array stored in the "table_list" preference. Kept nodes are returned whole, with
     * their "tpl" map replaced by the single template named by data.t.
     */
    public static JSONArray get_tbl_liste_in_json (Context context, String field, String compare_type_field, String compare_value, String sort_field, String sort_type) {
        Log.v(TAG, "get_tbl_liste_in_json");

        // An empty or unparsable preference value gives an empty list, so no node is kept.
        String filterJsonTable = mymodel_pref.get_my_value_string_preference(context, "table_list");
        JSONArray TablesJson = StringToArray(filterJsonTable);

        String data_json = mymodel_file.LoadFile(context, field);
        JSONArray MyJsonArray = null;
        try {
            MyJsonArray = new JSONArray(data_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray dataArray_children = ArrayIsInArray(MyJsonArray, "children");
        if (MyJsonArray != null) {
            Log.v(TAG, "dataArray_children " + dataArray_children);
        }
        JSONArray return_array = new JSONArray();
        int largeur_dataArray_children = dataArray_children.length();
        for (int y = 0; y < largeur_dataArray_children; y++) {
            JSONObject obj_dataArray_children_position = ObjIsInArrayIndex(dataArray_children, y);
            JSONObject obj_dataArray_children_position_attr = ObjIsInObj(obj_dataArray_children_position, "attr");
            JSONObject obj_dataArray_children_position_data = ObjIsInObj(obj_dataArray_children_position, "data");
            JSONObject obj_dataArray_children_position_tpl = ObjIsInObj(obj_dataArray_children_position, "tpl");


            String MyString = "";
            MyString = StrIsInObj(obj_dataArray_children_position_data, compare_type_field);
            if (MyString.equals("")) {
                MyString = StrIsInObj(obj_dataArray_children_position_attr, compare_type_field);
            }

            Boolean test_table_value = IsInJsonArray(TablesJson,MyString);
            if (test_table_value) {
                // When data.t names no entry of the tpl map, ObjIsInObj returns an empty object,
                // and that empty object replaces the node's "tpl".
                if (obj_dataArray_children_position_tpl != null) {
                    String ObjDataT = StrIsInObj(obj_dataArray_children_position_data, "t");
                    JSONObject ObjTplComplet = ObjIsInObj(obj_dataArray_children_position_tpl, ObjDataT);
                    if (ObjTplComplet != null) {
                        JSONObject obj_dataArray_children_tpl_is = ObjTplComplet;
                        try {
                            obj_dataArray_children_position.put("tpl", obj_dataArray_children_tpl_is);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return_array.put(obj_dataArray_children_position);
            }
        }

        return return_array;
    }

    /**
     * Builds a new object holding every non-empty key of obj_data with its value turned into text
     * by concatenation, so 12 becomes "12" and JSONObject.NULL becomes "null". A created_on that
     * is exactly "" is replaced by mymodel_date.gen_date(), and created_on and updated_on are
     * added with that date when absent. obj_data itself is not modified.
     */
    public static JSONObject clean_object(JSONObject obj_data) {
        JSONObject ResultFileClean = new JSONObject();
        Iterator<?> keys = obj_data.keys();
        while (keys.hasNext()) {
            String key = "" + keys.next();
            if (!key.equals("")) {
                try {
                    Object value_obj = obj_data.get(key);
                    Log.e(TAG, "Ajoute " + key + " et " + value_obj);
                    if ((key.equals("created_on")) && (value_obj.equals(""))) {
                        value_obj = mymodel_date.gen_date();
                    }
                    ResultFileClean = PutStrInObj(ResultFileClean, key, "" + value_obj);
                } catch (JSONException e) {
                }
            }
        }

        if (!ResultFileClean.has("created_on")) {
            ResultFileClean = PutStrInObj(ResultFileClean, "created_on", "" +mymodel_date.gen_date());
        }
        if (!ResultFileClean.has("updated_on")) {
            ResultFileClean = PutStrInObj(ResultFileClean, "updated_on", "" +mymodel_date.gen_date());
        }
        Log.e(TAG, "ResultFileClean return : " + ResultFileClean);
        return ResultFileClean;
    }

    /**
     * Keeps only those entries of ResultFile whose key is a field name declared in the form file
     * "<tbl_name>_form.json": each form entry's "name" is looked up in ResultFile and copied as a
     * string, so keys the form does not declare are dropped. The form entries come from
     * get_tbl_liste_json_full with empty filters.
     */
    public static JSONObject check_object(Context Mycontext,String tbl_name,JSONObject ResultFile) {

        String tbl_form = tbl_name + "_form.json";

        JSONArray data_nomenclature_json = get_tbl_liste_json_full(Mycontext, tbl_form, "", "", "", "");
        Log.v(TAG, "data_nomenclature_json  => " + data_nomenclature_json);
        int count_nomenclature_json = LengthJSonArray(data_nomenclature_json);

        JSONObject ResultFileCheck = new JSONObject();

        if (count_nomenclature_json > 0) {
            for (int y = 0; y < count_nomenclature_json -1; y++) {
                String LocalName = StrIsInObj(ObjIsInArrayIndex(data_nomenclature_json, y), "name");
                if (ResultFile.has(LocalName)) {
                    ResultFileCheck = PutStrInObj(ResultFileCheck,LocalName,StrIsInObj(ResultFile,LocalName));
                }
            }
        }

        return ResultFileCheck;

    }

    /**
     * Collects the non-empty "db" values of the form entries of "<tbl_name>_form.json", each
     * followed by ';', so db values x and y give "x;y;". With no linked table the result is "".
     */
    public static String extract_table_linked(Activity activity, String tbl_name) {

        String tbl_form = tbl_name + "_form.json";

        JSONArray data_nomenclature_json = get_tbl_liste_json_full(activity, tbl_form, "", "", "", "");
        Log.v(TAG, "data_nomenclature_json  => " + data_nomenclature_json);
        int count_nomenclature_json = LengthJSonArray(data_nomenclature_json);

        JSONObject ResultFileCheck = new JSONObject();

        String return_str = "";

        if (count_nomenclature_json > 0) {
            for (int y = 0; y < count_nomenclature_json -1; y++) {
                String LocalName = StrIsInObj(ObjIsInArrayIndex(data_nomenclature_json, y), "db");

                if (!LocalName.equals("")) {
                    return_str = return_str + LocalName +";" ;
                }
            }
        }

        return return_str;

    }

    /**
     * TableName is the file name as given. Each root child is tested twice against CompareToValue:
     * a match on attr[FieldToCompare] appends its data, gaining the chosen template under "tpl"
     * and the child's "children" array; a match on data[FieldToCompare] appends the whole child
     * after its data gains "tpl". A child passing both appears twice. With empty FieldToCompare
     * and CompareToValue, as check_object and extract_table_linked pass, both reads give "" for
     * nodes without an empty-named key, so each child contributes its data and then itself.
     */
    public static JSONArray get_tbl_liste_json_full (Context context, String TableName, String FieldToCompare, String CompareToValue, String SortOnField, String SortOnType) {

        Log.v(TAG,"get_tbl_liste_json_full start");

        String data_json = mymodel_file.LoadFile(context, TableName);
        JSONArray MyJsonArray = null;
        try {
            MyJsonArray = new JSONArray(data_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray dataArray_children = ArrayIsInArray(MyJsonArray, "children");
        JSONArray return_array = new JSONArray();
        int largeur_dataArray_children = dataArray_children.length();
        for (int y = 0; y < largeur_dataArray_children; y++) {
            JSONObject obj_dataArray_children_position = ObjIsInArrayIndex(dataArray_children, y);
            JSONObject obj_dataArray_children_position_attr = ObjIsInObj(obj_dataArray_children_position, "attr");
            JSONObject obj_dataArray_children_position_data = ObjIsInObj(obj_dataArray_children_position, "data");
            JSONArray obj_dataArray_children_position_children = ArrayIsInObj(obj_dataArray_children_position, "children");
            JSONObject obj_dataArray_children_position_tpl = ObjIsInObj(obj_dataArray_children_position, "tpl");

            String MyStringData = StrIsInObj(obj_dataArray_children_position_data, FieldToCompare);
            String MyStringAttr = StrIsInObj(obj_dataArray_children_position_attr, FieldToCompare);
            if (MyStringAttr.equals(CompareToValue)) {

                if (obj_dataArray_children_position_tpl != null) {
                    String ObjDataT = StrIsInObj(obj_dataArray_children_position_data, "t");
                    JSONObject ObjTplComplet = ObjIsInObj(obj_dataArray_children_position_tpl, ObjDataT);
                    if (ObjTplComplet != null) {
                        JSONObject obj_dataArray_children_tpl_is = ObjTplComplet;
                        try {
                            obj_dataArray_children_position_data.put("tpl", obj_dataArray_children_tpl_is);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            obj_dataArray_children_position_data.put("children",obj_dataArray_children_position_children);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return_array.put(obj_dataArray_children_position_data);
            }
            if (MyStringData.equals(CompareToValue)) {
                if (obj_dataArray_children_position_tpl != null) {
                    String ObjDataT = StrIsInObj(obj_dataArray_children_position_data, "t");
                    JSONObject ObjTplComplet = ObjIsInObj(obj_dataArray_children_position_tpl, ObjDataT);
                    if (ObjTplComplet != null) {
                        JSONObject obj_dataArray_children_tpl_is = ObjTplComplet;
                        try {
                            obj_dataArray_children_position_data.put("tpl", obj_dataArray_children_tpl_is);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return_array.put(obj_dataArray_children_position);
            }

        }
        return return_array;
    }

    /**
     * Filters the root children of file config by attr[clef]. With valeur empty the mode is
     * "simple" and only children whose attr value is empty or absent match. Otherwise valeur is
     * split by StrToArraySpec, and once that yields an element the mode is "multi", matching any
     * element: valeur "[\"3\",\"7\"]" keeps children whose attr value is "3" or "7". Returns null
     * when the file text is empty or does not parse as an array.
     */
    public static JSONArray get_tbl_liste_json (Context context, String config, String clef, String valeur, String autre_clef, String autre_valeur) {
        String config_value = config;
        String value_search = valeur;

        JSONArray array_values = new JSONArray();
        int return_bool = 0;

        if (!valeur.equals("")) {
            array_values= StrToArraySpec(valeur);
            return_bool = LengthJSonArray(array_values);
        }

        String type_operation = "simple";
        if (return_bool > 0) {
            type_operation = "multi";
        }

        String data_json = mymodel_file.LoadFile(context, config_value);
        if (data_json.equals("")) {
            Log.e(TAG,"arrêt fonction get_tbl_liste_json");
            return null;
        }

        JSONArray MyJsonArray = null;
        try {
            MyJsonArray = new JSONArray(data_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (MyJsonArray == null) {
            Log.e(TAG,"arrêt fonction");
            return null;
        }
        JSONArray dataArray_children = ArrayIsInArray(MyJsonArray, "children");
        JSONArray return_array = new JSONArray();
        if (MyJsonArray != null) {
            int largeur_dataArray_children = dataArray_children.length();
            for (int y = 0; y < largeur_dataArray_children; y++) {
                JSONObject obj_dataArray_children_position = ObjIsInArrayIndex(dataArray_children, y);
                JSONObject obj_dataArray_children_position_attr = ObjIsInObj(obj_dataArray_children_position, "attr");
                JSONObject obj_dataArray_children_position_data = ObjIsInObj(obj_dataArray_children_position, "data");
                JSONArray obj_dataArray_children_position_children = ArrayIsInObj(obj_dataArray_children_position, "children");
                JSONObject obj_dataArray_children_position_tpl = ObjIsInObj(obj_dataArray_children_position, "tpl");

                String MyString = "";
                MyString = StrIsInObj(obj_dataArray_children_position_attr, clef);

                Boolean result_bool = false;
                switch (type_operation) {
                    case "simple" :
                        if (MyString.equals(value_search)) {
                            result_bool = true;
                        }
                        break;
                    case "multi" :
                        for (int i = 0; i < return_bool; i++) {

                            try {
                                try {
                                    Object compare_with = array_values.get(i);
                                    compare_with = compare_with.toString();
                                    if (compare_with.equals(MyString)) {
                                        result_bool = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        break;
                }

                // A kept child's data receives the template selected by data.t under "tpl", its
                // "children" array and attr.id under "id", then joins the result in file order.
                if (result_bool) {
                    JSONObject obj_dataArray_children_position_LocalAttr = ObjIsInObj(obj_dataArray_children_position, "attr");
                    String CheckId = StrIsInObj(obj_dataArray_children_position_LocalAttr, "id");
                    if (obj_dataArray_children_position_tpl != null) {
                        String ObjDataT = StrIsInObj(obj_dataArray_children_position_data, "t");
                        JSONObject ObjTplComplet = ObjIsInObj(obj_dataArray_children_position_tpl, ObjDataT);
                        if (ObjTplComplet != null) {
                            JSONObject obj_dataArray_children_tpl_is = ObjTplComplet;
                            try {
                                obj_dataArray_children_position_data.put("tpl", obj_dataArray_children_tpl_is);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                obj_dataArray_children_position_data.put("children",obj_dataArray_children_position_children);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    // "id" is written even when attr.id is empty, unlike get_tbl_json, which
                    // writes it only when it is non-empty.
                    PutStrInObj(obj_dataArray_children_position_data, "id", CheckId);
                    return_array.put(obj_dataArray_children_position_data);
                }
            }
        }

        return return_array;

    }

    /**
     * Returns the data of the first child whose clef value equals valeur, with the template chosen
     * by data.t under "tpl" and attr.id under "id" when that id is non-empty. Returns null when
     * the file text is null or empty or nothing matches. replace removes every ".json" before one
     * is appended, so "x_form" and "x_form.json" both load "x_form.json".
     */
    public static JSONObject get_tbl_json (Context context, String config, String clef, String valeur, String autre_clef, String autre_valeur) {

        config = config.replace(".json","");
        String config_file = config + ".json";

        String data_json = mymodel_file.LoadFile(context, config_file);

        if (data_json == null) {
            Log.e(TAG,"data_json est NULL pour " + config_file + " ! " );
            return null;
        } else {
            if (data_json.equals("")) {
                Log.e(TAG,"data_json est vide pour " + config_file + " ! " );
                return null;
            }
        }

        JSONArray MyJsonArray = null;
        try {
            MyJsonArray = new JSONArray(data_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray dataArray_children = ArrayIsInArray(MyJsonArray, "children");
        if (MyJsonArray == null) {
            Log.e(TAG, "dataArray_children  KO ");
        }
        JSONArray return_array = new JSONArray();
        int largeur_dataArray_children = dataArray_children.length();
        for (int y = 0; y < largeur_dataArray_children; y++) {
            JSONObject obj_dataArray_children_position = ObjIsInArrayIndex(dataArray_children, y);
            JSONObject obj_dataArray_children_position_attr = ObjIsInObj(obj_dataArray_children_position, "attr");
            JSONObject obj_dataArray_children_position_data = ObjIsInObj(obj_dataArray_children_position, "data");
            JSONObject obj_dataArray_children_position_tpl = ObjIsInObj(obj_dataArray_children_position, "tpl");

            String CheckId = StrIsInObj(obj_dataArray_children_position_attr, "id");

            String TestIn = "";
            // clef "id" is read from attr, where node ids live; any other key is read from data.
            if (clef.equals("id")) {
                TestIn = StrIsInObj(obj_dataArray_children_position_attr, clef);
            } else {
                TestIn = StrIsInObj(obj_dataArray_children_position_data, clef);
            }

            if (TestIn.equals(valeur)) {
                if (obj_dataArray_children_position_tpl != null) {
                    String ObjDataT = StrIsInObj(obj_dataArray_children_position_data, "t");
                    JSONObject ObjTplComplet = ObjIsInObj(obj_dataArray_children_position_tpl, ObjDataT);
                    if (ObjTplComplet != null) {
                        // This PutObjInObj overload takes (object, value, key), the reverse of the
                        // (object, key, value) overload; Java chooses between them by argument
                        // types, so swapping the arguments silently calls the other one.
                        obj_dataArray_children_position_data = PutObjInObj(obj_dataArray_children_position_data,ObjTplComplet,"tpl");
                    }

                }
                if (!CheckId.equals("")) {
                    obj_dataArray_children_position_data =PutStrInObj(obj_dataArray_children_position_data, "id",CheckId);
                }
                return obj_dataArray_children_position_data;
            }
        }
        return null;
    }

    /**
     * Performs the same search as get_tbl_json but returns the whole matching child, attr, data
     * and children included, with its "tpl" map replaced by the single selected template; no "id"
     * is copied into data. Returns null when the file text is null or empty or no child matches.
     */
    public static JSONObject get_tbl_json_full (Context context, String config, String clef, String valeur, String autre_clef, String autre_valeur) {

        String config_value = config;
        String value_search = valeur;

        Log.v(TAG,"get_tbl_json_full");

        config_value = config_value.replace(".json","");
        String config_file = config_value + ".json";

        String data_driver = mymodel_file.LoadFile(context, config_file);

        if (data_driver == null) {
            Log.e(TAG,"data_driver est NULL pour " + config_file + " ! " );
            return null;
        } else {
            if (data_driver.equals("")) {
                Log.e(TAG,"dataArray est vide pour " + config_file + " ! " );
                return null;
            }
        }

        JSONArray MyJsonArray = null;
        try {
            MyJsonArray = new JSONArray(data_driver);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray dataArray_children = ArrayIsInArray(MyJsonArray, "children");
        if (MyJsonArray == null) {
            Log.e(TAG, "dataArray_children  KO ");
        }
        JSONArray return_array = new JSONArray();
        int largeur_dataArray_children = dataArray_children.length();
        for (int y = 0; y < largeur_dataArray_children; y++) {
            JSONObject obj_dataArray_children_position = ObjIsInArrayIndex(dataArray_children, y);
            JSONObject obj_dataArray_children_position_attr = ObjIsInObj(obj_dataArray_children_position, "attr");
            JSONObject obj_dataArray_children_position_data = ObjIsInObj(obj_dataArray_children_position, "data");
            JSONObject obj_dataArray_children_position_tpl = ObjIsInObj(obj_dataArray_children_position, "tpl");

            String TestIn = "";
            if (clef.equals("id")) {
                TestIn = StrIsInObj(obj_dataArray_children_position_attr, clef);
            } else {
                TestIn = StrIsInObj(obj_dataArray_children_position_data, clef);
            }
            if (TestIn.equals(value_search)) {

                if (obj_dataArray_children_position_tpl != null) {
                    String ObjDataT = StrIsInObj(obj_dataArray_children_position_data, "t");
                    JSONObject ObjTplComplet = ObjIsInObj(obj_dataArray_children_position_tpl, ObjDataT);
                    if (ObjTplComplet != null) {
                        obj_dataArray_children_position = PutObjInObj(obj_dataArray_children_position,ObjTplComplet,"tpl");
                    }
                }
                return obj_dataArray_children_position;
            }
        }
        Log.v(TAG,"return_array ok ! : " + return_array.toString());
        return null;
    }

    /**
     * Returns only a template object: the first child whose data[clef] equals valeur is found and
     * its tpl map is indexed by data.t. config is the file name as given. Returns null when no
     * child matches, and an empty object when the matching child's tpl map has no entry for
     * data.t.
     */
    public static JSONObject get_tbl_json_tpl (Activity activity, String config, String clef, String valeur, String autre_clef, String autre_valeur) {
        Log.v(TAG,"get_tbl_json");
        String data_json = mymodel_file.LoadFile(activity, config);
        JSONArray MyJsonArray = null;
        try {
            MyJsonArray = new JSONArray(data_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray dataArray_children = ArrayIsInArray(MyJsonArray, "children");
        if (MyJsonArray == null) {
            Log.e(TAG, "dataArray_children  KO ");
        }
        JSONArray return_array = new JSONArray();
        int largeur_dataArray_children = dataArray_children.length();
        for (int y = 0; y < largeur_dataArray_children; y++) {

            JSONObject obj_dataArray_children_position = ObjIsInArrayIndex(dataArray_children, y);
            JSONObject obj_dataArray_children_position_data = ObjIsInObj(obj_dataArray_children_position, "data");
            JSONObject obj_dataArray_children_position_tpl = ObjIsInObj(obj_dataArray_children_position, "tpl");

            String TestIn = StrIsInObj(obj_dataArray_children_position_data, clef);

            if (TestIn.equals(valeur)) {
                if (obj_dataArray_children_position_tpl != null) {
                    String ObjDataT = StrIsInObj(obj_dataArray_children_position_data, "t");
                    JSONObject ObjTplComplet = ObjIsInObj(obj_dataArray_children_position_tpl, ObjDataT);
                    if (ObjTplComplet != null) {
                        JSONObject obj_dataArray_children_tpl_is = ObjTplComplet;
                        return obj_dataArray_children_tpl_is;
                    }
                }
            }
        }
        return null;
    }

    // Le noeud trouvé en profondeur est conservé dans MainApp.result_recursive_json
    public static JSONObject FindRecursiveJSON(JSONObject json_obj, JSONObject json_obj_material, String keyToSearch, Boolean debug) {

            // Depth-first search over nested "children" arrays for a node whose attr.id equals
            // keyToSearch. A hit among the direct children is returned; a hit found by a nested
            // call is only stored in MainApp.result_recursive_json, because the recursive return
            // value is discarded, and json_obj_material is then returned. The field is not cleared
            // here, so after a miss it still holds whatever was stored before.
            if (json_obj.has("children")) {
                JSONArray dataArray_children = null;

                try {
                    dataArray_children = json_obj.getJSONArray("children");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int largeur_dataArray_children = LengthJSonArray(dataArray_children);
                for (int y = 0; y < largeur_dataArray_children; y++) {

                    // Children that are not objects read as empty objects with no "children" key,
                    // so the recursion simply stops there.
                    JSONObject json_obj_local = ObjIsInArrayIndex(dataArray_children, y);
                    JSONObject json_obj_local_attr = ObjIsInObj(json_obj_local, "attr");
                    String CheckId = StrIsInObj(json_obj_local_attr, "id");

                    if (CheckId.equals(keyToSearch)) {
                        MainApp.result_recursive_json = json_obj_local;
                        return json_obj_local;
                    }

                    // After a deeper hit the loop keeps going, so later siblings are still
                    // searched and a later hit overwrites the static field.
                    FindRecursiveJSON(json_obj_local, json_obj_material, keyToSearch, debug);
                }
            }

        return json_obj_material;

    }

    // Le noeud trouvé en profondeur est conservé dans MainApp.result_recursive_json
    public static JSONObject FindRecursiveJSON2(JSONObject json_obj, JSONObject json_obj_material, String keyToSearch, Boolean debug) {

        // Performs the same walk as FindRecursiveJSON, but a node matches on its own top-level
        // "widget_id" instead of attr.id; deeper hits are likewise reported only through
        // MainApp.result_recursive_json.
        Log.v(TAG,"FindRecursiveJSON2 start, Find recursive : " + keyToSearch);

        if (json_obj.has("children")) {
            JSONArray dataArray_children = null;

            try {
                dataArray_children = json_obj.getJSONArray("children");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int largeur_dataArray_children = LengthJSonArray(dataArray_children);
            for (int y = 0; y < largeur_dataArray_children; y++) {

                JSONObject json_obj_local = ObjIsInArrayIndex(dataArray_children, y);

                String CheckId = StrIsInObj(json_obj_local, "widget_id");
                Log.v(TAG,"id_test widget : " + CheckId + " " + json_obj_local);
                if (CheckId.equals(keyToSearch)) {
                    MainApp.result_recursive_json = json_obj_local;
                    return json_obj_local;
                }

                FindRecursiveJSON2(json_obj_local, json_obj_material, keyToSearch, debug);
            }
        }

        return json_obj_material;

    }

    /**
     * Parses JsonString as an array of objects and turns each into a HashMap of string values, in
     * list order. Elements that are not objects become empty maps, and text that is null, empty or
     * unparsable gives an empty list. Values pass through StrIsInObj, so nested objects and arrays
     * come back as JSON text.
     */
    public static ArrayList<Map<String, String>> JsonToListHashMap (String JsonString) {

        JSONArray jsonArray = StringToArray(JsonString);

        int count_array_fields = LengthJSonArray(jsonArray);

        ArrayList<Map<String, String>> prerequisite = new ArrayList<Map<String, String>>();

        for (int i = 0; i < count_array_fields; i++) {
            Map<String, String> ht = new HashMap<>();

            JSONObject LocalObjField = ObjIsInArrayIndex(jsonArray, i);

            Iterator<?> mykeys = LocalObjField.keys();

            while (mykeys.hasNext()) {
                String CurrentDynamicKey = (String) mykeys.next();
                String CurrentDynamicValue = StrIsInObj(LocalObjField, CurrentDynamicKey);
                ht.put(CurrentDynamicKey,CurrentDynamicValue);
            }

            prerequisite.add(ht);

        }

        return prerequisite;
    }

    /**
     * Null, empty and unparsable input all give an empty array; null and empty are also logged at
     * error level. StrToArray differs only in returning silently for "".
     */
    public static JSONArray StringToArray(String JsonString) {
        //String L'objet json au format string
        JSONArray MyJsonArray = new JSONArray();
        if (JsonString != null) {
            if (JsonString.equals("")) {
                Log.e(TAG,"JsonString est vide ");
            } else {
                try {
                    MyJsonArray = new JSONArray(JsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e(TAG,"JsonString est null");
        }

        return MyJsonArray;
    }

    /**
     * Null, "" and any text Long.parseLong rejects, such as "12.5" or " 7", give 0; only the
     * rejected-text case is logged.
     */
    public static long StrToLong(String value_str)
    {
        if (value_str == null) { value_str = ""; }
        if (!value_str.equals(""))
        {
            try
            {
                long result = Long.parseLong(value_str);
                return result;
            } catch(NumberFormatException e){
                Log.e(TAG,"StrToLong error " + value_str + " : " + e.toString());
                e.printStackTrace();
                return 0;
            }
        } else {
            return  0;
        }
    }

    /**
     * Null and "" give 0 without logging. Text Integer.parseInt rejects, such as "12px", "1.5" or
     * "3000000000" (outside the int range), is logged and retried with Integer.valueOf, which
     * parses by the same rules, so it ends in 0.
     */
    public static int StrToInt(String value_str)
    {
        if (value_str == null) { value_str = ""; }
        if (!value_str.equals(""))
        {
            try
            {
                int result = Integer.parseInt(value_str);
                return result;
            } catch(NumberFormatException e){
                Log.e(TAG,"StrToInt error " + value_str + " : " + e.toString());
                e.printStackTrace();
                Log.e(TAG,"essaie 2");
                try {
                    return Integer.valueOf(value_str);
                } catch(NumberFormatException eFinal){
                    eFinal.printStackTrace();
                    return 0;
                }
            }
        } else {
            return  0;
        }
    }

    /**
     * Reads the text as a whole number of dp, 0 when unparsable, and converts it to px with
     * mymodel_gui.dpToPxInt.
     */
    public static int StrToIntToPx(Activity activity, String value_str)
    {

        int return_value = StrToInt(value_str);

        float xiDips =  mymodel_gui.dpToPxInt(activity,return_value);
        return (int) xiDips;
    }

    /**
     * Empty text returns the empty array at once; null is logged and unparsable text prints its
     * stack trace, both also giving an empty array.
     */
    public static JSONArray StrToArray(String JsonString) {
        //String L'objet json au format string
        JSONArray MyJsonArray = new JSONArray();
        if ("".equals(JsonString)) {
            return MyJsonArray;
        }
        if (JsonString != null) {
            try {
                MyJsonArray = new JSONArray(JsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG,"JsonString est null");
        }

        return MyJsonArray;

    }

    /**
     * Splits on ',' and strips "[", "]" and double quotes from every piece while keeping spaces:
     * "[\"a\", \"b\"]" gives "a" and " b". All values stay strings, so get_tbl_liste_json compares
     * them as text. String.split drops trailing empty pieces, so ",,," yields no element at all.
     */
    public static JSONArray StrToArraySpec(String JsonString) {
        JSONArray MyJsonArray = new JSONArray();
        String[] items = JsonString.split(",");

        Log.v(TAG," StrToArraySpec " + JsonString);

        for (String item : items) {
            String item_clean = item.replace("[","");
            item_clean = item_clean.replace("]","");
            item_clean = item_clean.replace("\"","");
            try
            {
                MyJsonArray.put(item_clean);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return MyJsonArray;
    }

    /**
     * Returns an empty object for "", null or unparsable text; only the null case is logged at
     * error level, the others at verbose level or as a stack trace.
     */
    public static JSONObject StrToObject(String JsonString) {
        JSONObject MyJsonObj = new JSONObject();

        if ("".equals(JsonString)) {
            Log.v(TAG,"StrToObject attention string vide");
            return MyJsonObj;
        }

        if (JsonString != null) {
            try {
                MyJsonObj = new JSONObject(JsonString);
            } catch (JSONException e) {
                Log.v(TAG,"ERREUR JsonString :  " + JsonString);
                e.printStackTrace();
            }
        } else {
            Log.e(TAG,"JsonString est null");
        }
        return MyJsonObj;
    }

    /**
     * True only when the text parses as a JSON object; a JSON array, a bare value or null gives
     * false.
     */
    public static Boolean StrIsJson(String JsonString) {
        JSONObject MyJsonObj = new JSONObject();
        Boolean return_value = false;
        if (JsonString != null) {
            try {
                MyJsonObj = new JSONObject(JsonString);
                return_value = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG,"JsonString est null");
        }
        return return_value;
    }

    /**
     * Copies every entry as a string value. Android's JSONObject.put removes the mapping when the
     * value is null, so entries with null values do not appear in the result.
     */
    public static JSONObject MapToJsonObject (Map<String, String> Ma) {
        JSONObject MyJsonObj = new JSONObject();
        if (Ma != null) {
            for (Object o : Ma.entrySet()) {
                Map.Entry pair = (Map.Entry) o;
                try {
                    MyJsonObj.put((String) pair.getKey(), pair.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return MyJsonObj;

    }

    /**
     * Null-tolerant length, 0 for null; the loops here use it so that a failed parse just means no
     * iterations.
     */
    public static int LengthJSonArray(JSONArray MyJsonArray) {
        int return_value = 0;
        if (MyJsonArray != null) {
            return_value = MyJsonArray.length();
        }
        return return_value;
    }

    /**
     * Null gives 0 with an error log; LengthJSonObject further down behaves identically.
     */
    public static int LengthJSonObj(JSONObject Obj) {
        int return_value = 0;
        if (Obj != null) {
            return_value = Obj.length();
        } else {
            Log.e(TAG,"array null");
        }
        return return_value;
    }

    /**
     * The key is used literally, with no "{{lg}}" substitution, and a null object gives false.
     */
    public static Boolean TestKeyIsInObj(JSONObject JsonObj, String key) {
        Boolean test_boolean = false;
        if (JsonObj != null) {
            if (JsonObj.has(key)) {
                test_boolean = true;
            }
        }
        return test_boolean;
    }

    /**
     * The Put*InObj helpers return the object they were given, so calls can be chained or
     * reassigned; a null object skips the write and is returned as null.
     */
    public static JSONObject PutBoolInObj(JSONObject JsonObj, String key, Boolean boolean_value) {
        if (JsonObj != null) {
            try {
                JsonObj.put(key, boolean_value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return JsonObj;
    }

    /**
     * Removing a key that is absent leaves the object as it was.
     */
    public static JSONObject RemoveStrInObj(JSONObject JsonObj, String key) {
        if (JsonObj != null) {
            try {
                JsonObj.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return JsonObj;
    }

    /**
     * The key is written as given, with no "{{lg}}" substitution, overwriting any earlier value.
     */
    public static JSONObject PutStrInObj(JSONObject JsonObj, String key, String string_value) {
        if (JsonObj != null) {
            try {
                JsonObj.put(key, string_value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return JsonObj;
    }

    /**
     * Argument order here is (object, key, value); the overload further down takes (object, value,
     * key).
     */
    public static JSONObject PutObjInObj(JSONObject JsonObj, String key, JSONObject NewJsonObj) {
        if (JsonObj != null) {
            try {
                JsonObj.put(key, NewJsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return JsonObj;
    }

    public static JSONObject PutDoubleInObj(JSONObject JsonObj, String Key, Double value) {
        if (JsonObj != null) {
            try {
                JsonObj.put(Key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return JsonObj;
    }

    public static JSONObject PutArrayInObj(JSONObject jsonobject, String key, JSONArray jsonarray) {
        if (jsonobject != null) {
            try {
                jsonobject.put(key, jsonarray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonobject;
    }

    public static JSONObject PutIntInObj(JSONObject JsonObj, String key, int int_value) {
        if (JsonObj != null) {
            try {
                JsonObj.put(key, int_value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return JsonObj;
    }

    /**
     * Copies the elements at positions input_start through input_end inclusive: start 1 and end 3
     * on five elements gives positions 1, 2 and 3. Elements that are not objects come out as empty
     * objects because they pass through ObjIsInArrayIndex, and an end past the last index stops at
     * the end of the array.
     */
    public static JSONArray CutArray(JSONArray JsonArray, int input_start, int input_end) {
        int count_array = LengthJSonArray(JsonArray);

        JSONArray array_input = new JSONArray();

        for (int c = 0; c < count_array; c++) {
            if ((c >= input_start) && (c <= input_end)) {
                array_input = PutObjInArray(array_input, ObjIsInArrayIndex(JsonArray, c));
            }
        }

        return  array_input;
    }

    public static JSONArray PutIntInArray(JSONArray JsonArray, int int_value) {

        JsonArray.put(int_value);

        return  JsonArray;

    }

    public static JSONObject PutLongInObj(JSONObject JsonObj, String key, Long long_value) {
        try {
            JsonObj.put(key, long_value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonObj;
    }

    /**
     * A null array is returned as null without adding anything.
     */
    public static JSONArray PutStrInArray(JSONArray MyJsonArray, String string_value) {
        if (MyJsonArray != null) {
            MyJsonArray.put(string_value);
        }
        return MyJsonArray;

    }

    /**
     * Writes into a JSONObject despite the name; a null string_value leaves the object untouched,
     * where JSONObject.put with null would have removed the key.
     */
    public static JSONObject PutStrKeyInArray(JSONObject MyJsonKey, String Key, String string_value) {
        if (string_value != null) {
            try {
                MyJsonKey.put(Key,string_value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return MyJsonKey;

    }

    public static JSONObject PutIntKeyInArray(JSONObject MyJsonKey, String Key, int int_value) {
            try {
                MyJsonKey.put(Key,int_value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return MyJsonKey;

    }

    /**
     * A null array is skipped for the same reason as in PutStrKeyInArray, so an existing value
     * under Key is kept.
     */
    public static JSONObject PutArrayInArray(JSONObject MyJsonKey, String Key, JSONArray JsonArrayNew) {
        if (JsonArrayNew != null) {
            try {
                MyJsonKey.put(Key,JsonArrayNew);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return MyJsonKey;

    }

    /**
     * A null target array gives null, and a null ObjValue is skipped so the array never receives a
     * null element.
     */
    public static JSONArray PutObjInArray(JSONArray MyJsonArray, JSONObject ObjValue) {
        if (MyJsonArray == null) {
            Log.e(TAG,"ne peux ajouter dans un jsonarray null");
            return null;
        }
        if (ObjValue != null) {
            MyJsonArray.put(ObjValue);
        }
        return MyJsonArray;

    }

    /**
     * (object, value, key) order, called by get_tbl_json and get_tbl_json_full; a null target logs
     * and returns null without writing.
     */
    public static JSONObject PutObjInObj(JSONObject JsonObj, JSONObject ObjValue, String Key) {
        if (JsonObj == null) {
            Log.e(TAG, "ne peux ajouter dans un mObjBase null");
            return null;
        }

        if (JsonObj != null) {
            try {
                JsonObj.put(Key, ObjValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return JsonObj;
    }

    /**
     * Behaves like StrIsInArrayIndex: a null array or a position out of range gives "".
     */
    public static String GetStrInArray(JSONArray MyJsonArray, int pos) {

        if (MyJsonArray != null) {
            try {
                return MyJsonArray.getString(pos);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String ArrayToStrLog(String MyTag, JSONArray MyJsonArray) {
        if (MyJsonArray != null) {
            try {
                return MyJsonArray.toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Compact text without indentation; "" for null.
     */
    public static String ArrayToStr(JSONArray MyJsonArray) {
        if (MyJsonArray != null) {
            Log.v(TAG,"Array to string");
            return MyJsonArray.toString();
        }
        return "";
    }

    /**
     * Logcat truncates long messages, so the text is logged in 4000-character slices by recursion:
     * 9000 characters come out as slices of 4000, 4000 and 1000.
     */
    public static void largeLog(String tag, String content) {
        if (content.length() > 4000) {
            Log.d(tag, content.substring(0, 4000));
            largeLog(tag, content.substring(4000));
        } else {
            Log.d(tag, content);
        }
    }

    /**
     * Produces one "<li>key : value</li>" per top-level key in the object's key order, with no
     * enclosing list tag; nested values appear as their JSON text and an empty object gives "".
     */
    public static String jsonObj_to_html (JSONObject JSONObj) {

        String return_value = "";
        try {
            Iterator<?> mykeys = JSONObj.keys();
            while (mykeys.hasNext()) {
                String CurrentDynamicKey = (String) mykeys.next();
                String CurrentDynamicValue = JSONObj.get(CurrentDynamicKey).toString();
                return_value = return_value + "<li>"+CurrentDynamicKey+" : "+CurrentDynamicValue+"</li>";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    /**
     * Counts keys by walking the key iterator, so the result equals JSONObj.length().
     */
    public static int count_key (JSONObject JSONObj) {

        int count_obj = 0;
        try {
            Iterator<?> mykeys = JSONObj.keys();
            while (mykeys.hasNext()) {
                String CurrentDynamicKey = (String) mykeys.next();
                String CurrentDynamicValue = JSONObj.get(CurrentDynamicKey).toString();
                count_obj = count_obj +1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count_obj;
    }

    public static JSONObject removeinobj (JSONObject JSONObj, String value) {

        try {
            JSONObj.remove(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JSONObj;
    }

    /**
     * Sorts ascending on the long value of key_name, read by LongIsInObj so missing or unreadable
     * values count as 0; Collections.sort is stable, so equal keys keep their order. Elements that
     * are not objects are left out. A new array is returned and the input keeps its order, though
     * both hold the same object instances.
     */
    public static JSONArray sortJsonArray(JSONArray array, final String key_name) {
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            try {
                jsons.add(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(jsons, new Comparator<JSONObject>() {

            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {

                return Long.compare(LongIsInObj(lhs, key_name), LongIsInObj(rhs, key_name));
            }
        });
        return new JSONArray(jsons);
    }

    /**
     * Parses form-style text without URL decoding: "a=1&b=&c" gives a "1", b "" and c "". Only the
     * part between the first and second '=' is kept, so "k=x=y" gives k "x", and a repeated key
     * keeps its last value. Null or "" gives an empty object.
     */
    public static JSONObject body_to_json (String body) {

        JSONObject return_value = new JSONObject();

        if (body == null) { body = ""; }

        if (!body.equals("")) {
            String[] params = body.split("&");
            for(String param : params) {
                String[] current_param = param.split("=");
                String current_param_value = "";
                if (current_param.length > 1) {
                    current_param_value = current_param[1];
                }
                return_value = PutStrInObj(return_value,current_param[0],current_param_value);
            }
        }
        return return_value;
    }

    /**
     * Reports whether json_priority holds a value that differs from json_backup. Only keys of
     * json_priority are checked, and a key whose backup value is missing or "" is ignored; a
     * difference on "updated_on", or against a backup value of "{{new_date}}", does not count.
     * Values are compared as text, so 5 and "5" are equal. A null argument gives false.
     */
    public static Boolean compare_two_json (JSONObject json_priority,JSONObject json_backup) {
        Log.v(TAG,"compare_two_json ");

        Boolean return_value = false;
        Boolean next = true;
        if (json_priority == null) {
            Log.e(TAG, "json_priority NULL");
            next = false;
        }
        if (json_backup == null) {
            Log.e(TAG, "json_backup NULL");
            next = false;
        }

        if (next) {
            try {
                Iterator<?> mykeys = json_priority.keys();
                while (mykeys.hasNext()) {
                    String key = "" + mykeys.next();
                    String CurrentDynamicValue = "" + json_priority.get(key);
                    String json_backup_value = StrIsInObj(json_backup, key);

                    if (!json_backup_value.equals("")) {
                        if (!CurrentDynamicValue.equals(json_backup_value)) {
                            if (!key.equals("updated_on")) {
                                Log.e(TAG, "différence observée sur clé : " + key + " " + CurrentDynamicValue + " VS " + json_backup_value);
                                if (json_backup_value.equals("{{new_date}}")) {
                                    Log.e(TAG, "mais on compare à valeur dummy donc annule");
                                } else {
                                    return_value = true;
                                }
                            } else {
                                Log.e(TAG, "différence observée MAIS exclus donc pas pris en compte sur clé : " + key + " " + CurrentDynamicValue + " VS " + json_backup_value);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return return_value;
    }

    /**
     * Fills json_priority in place from json_backup and returns it: a key json_priority lacks or
     * holds as "" takes the backup value when that is non-empty, and non-empty priority values are
     * kept. Copied values become strings. {"a":"","b":"1"} with {"a":"x","b":"2","c":"3"} gives
     * {"a":"x","b":"1","c":"3"}. If either side is null the other is returned unchanged.
     */
    public static JSONObject merge_two_json (JSONObject json_priority,JSONObject json_backup) {

        Log.v(TAG,"merge_two_json ");
        Log.v(TAG,"json_priority : " + json_priority);
        Log.v(TAG,"json_backup : " + json_backup);

        if (json_priority == null) {
            Log.e(TAG, "attention json_priority est NULL");
            return json_backup;
        }

        if (json_backup == null) {
            Log.e(TAG, "attention json_backup est NULL, retourne que json_priority sans mélange");
            return json_priority;
        }

        // Valeurs vides de json_priority complétées par json_backup
        try {
            Iterator<?> mykeys0 = json_priority.keys();
            while (mykeys0.hasNext()) {
                String CurrentDynamicKey0 = "" + mykeys0.next();
                String CurrentDynamicValue0 = "" + json_priority.get(CurrentDynamicKey0);
                String current_data_backup = StrIsInObj(json_backup,CurrentDynamicKey0);

                if (!current_data_backup.equals("")) {
                    if (CurrentDynamicValue0.equals("")) {
                        PutStrInObj(json_priority,CurrentDynamicKey0,current_data_backup);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Clés absentes ou vides dans json_priority reprises de json_backup si non vides

        try {
            Iterator<?> mykeys0 = json_backup.keys();
            while (mykeys0.hasNext()) {
                String CurrentDynamicKey0 = "" + mykeys0.next();
                String CurrentDynamicValue0 = "" + json_backup.get(CurrentDynamicKey0);
                String current_data_priority = StrIsInObj(json_priority,CurrentDynamicKey0);

                if (current_data_priority.equals("")) {
                    if (!CurrentDynamicValue0.equals("")) {
                        PutStrInObj(json_priority,CurrentDynamicKey0,CurrentDynamicValue0);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json_priority;
    }

    /**
     * Builds a condition string from each object's "id": ChampId "id", Separator "OR" and ids 3
     * and 7 give "id = '3' OR id = '7'". The space-padded separator is left off after the last
     * element, and an empty or null array gives "".
     */
    public static String ExtractId(JSONArray MyJsonArray,String ChampId, String Separator) {
        Log.v(TAG,"ExtractId start");
        int lenght_MyJsonArray = LengthJSonArray(MyJsonArray);
        int lenght_MyJsonArray1 = lenght_MyJsonArray - 1;

        Log.v(TAG,"lenght_MyJsonArray : " + lenght_MyJsonArray);
        Log.v(TAG,"lenght_MyJsonArray1 : " + lenght_MyJsonArray1);

        String sReturn = "";

        if (lenght_MyJsonArray > 0) {
            for (int i = 0; i < lenght_MyJsonArray ; i++) {
                String ReturnId = StrIsInObj(ObjIsInArrayIndex(MyJsonArray, i), "id");

                String AddSeparator = " " + Separator + " ";
                if (lenght_MyJsonArray1 == i) { AddSeparator = ""; }
                sReturn = sReturn + ChampId + " = '" + ReturnId + "'" + AddSeparator;

            }
            Log.v(TAG,"sReturn : " + sReturn);
        }

        return sReturn;
    }

    public static String pretty_print(JSONArray JsonArray) {
        String str = "";
        try {
            str = JsonArray.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String pretty_print_obj(JSONObject JsonObj) {
        String str = "";
        try {
            str = JsonObj.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Drops the first and last characters, the enclosing braces of text such as "{a=1, b=2}", cuts
     * the rest on ',' with mymodel_string.StrExplode, then cuts each piece on '=' and trims key
     * and value. Pairs whose value is empty are skipped, and anything after a second '=' is
     * ignored.
     */
    public static JSONObject ParsePayload(String payload) {
        JSONObject return_value = new JSONObject();

        payload = payload.substring(1, payload.length() -1 );

        // Lecture paramètre à paramètre
        String[] array_form_string = mymodel_string.StrExplode(payload,",");
        int count_separated = array_form_string.length;

        if (count_separated > 0) {
            for (int x = 0; x < count_separated; x++) {

                String string_value_form = array_form_string[x];
                Log.v(TAG,"arg1A : " + string_value_form);

                String[] my_first_elems_array = mymodel_string.StrExplode(string_value_form, "=");
                int count_array = my_first_elems_array.length;

                String key = "";

                if (count_array > 0) {
                    try {
                        key = my_first_elems_array[0];
                        key = key.trim();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                String key_value = "";

                if (count_array > 1) {
                    try {
                        key_value = my_first_elems_array[1];
                        key_value = key_value.trim();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (!key_value.equals("")) {
                    return_value = PutStrInObj(return_value,key, key_value);
                }
            }
        }
        Log.v(TAG,"return_obj : " + return_value);
        return return_value;
    }

    /**
     * Looks in "<table>_form.json" for the first field whose data.title_key is "true" and returns
     * its name, suffixed with "_" and the user's language when traduit is "true": name "label"
     * with language "fr" gives "label_fr". When no such field is found or the form cannot be
     * loaded, "title_" plus the language is returned.
     */
    public static String find_title_key_name(Context context, String table) {

        String my_lg_user = mymodel_locale.get_lg_user(context);
        String form_name = table + "_form";
        JSONObject tbl_form = get_tbl_json(context,form_name,"title_key", "true","","");

        String return_value = "";

        if ( tbl_form != null ) {

            String name_title_key_field = StrIsInObj(tbl_form,"name");

            String translate_title_key_field = StrIsInObj(tbl_form,"traduit");

            if (translate_title_key_field.equals("true")) {
                return_value = name_title_key_field + "_" + my_lg_user;
            } else {
                return_value = name_title_key_field;
            }
        } else {
            return_value = "title_" + my_lg_user;
        }
        return return_value;

    }

    /**
     * Derives the form name by removing "_data" through StrReplace and appending "_form", then
     * returns the name of the first field whose primary_key is "true". With no such field, or no
     * loadable form, it logs and returns "id".
     */
    public static String find_primary_key_name(Context context, String table_data) {

        String table_combine = mymodel_string.StrReplace(table_data,"_data", "") + "_form";

        JSONObject tbl_form = get_tbl_json(context,table_combine,"primary_key", "true","","");

        String return_value = "";

        if ( tbl_form != null ) {

            return_value = StrIsInObj(tbl_form,"name");

        } else {
            Log.e(TAG,"attention impossible de trouver primary_key dans " + table_data);
            return_value = "id";
        }

        return return_value;

    }

    /**
     * Fills data_obj with one entry per field of the form named by the template's "table_name",
     * loaded by mymodel_sqlite.LoadForm. Each column name is data.name, suffixed with "_" and the
     * user's language when traduit is "true"; its value comes from
     * mymodel_form_default_value.create_default, except that a non-empty id is written into the
     * "id" column. Existing values under those columns are overwritten, other keys are kept, and a
     * null data_obj starts as a new object that is returned.
     */
    public static JSONObject init_object(String id, JSONObject mObjTplComplet, Activity activity, JSONObject data_obj) {

        Log.v(TAG, "constructView start");
        Log.v(TAG, "DataJson : " + data_obj);
        Log.v(TAG, "DataTpl : " + mObjTplComplet);

        String my_lg_user = mymodel_locale.get_lg_user(activity);
        Log.v(TAG, "lg_user : " + my_lg_user);


        if (data_obj == null) {
            data_obj = new JSONObject();
        }

        JSONArray ArrayFormDb = mymodel_sqlite.LoadForm(StrIsInObj(mObjTplComplet,"table_name"),activity);

        Log.v(TAG, "DataJson apres ext : " + data_obj);

        JSONArray data_json_keys = new JSONArray();
        JSONObject data_json_keys_values = new JSONObject();

        int count_array_fields = LengthJSonArray(ArrayFormDb);

        for (int i = 0; i < count_array_fields; i++) {
            JSONObject LocalObjField = ObjIsInArrayIndex(ArrayFormDb, i);
            JSONObject LocalObjFieldAttr = ObjIsInObj(LocalObjField, "attr");
            JSONObject LocalObjFieldData = ObjIsInObj(LocalObjField, "data");

            String LocalId = StrIsInObj(LocalObjFieldAttr,"id");
            String LocalHidden = StrIsInObj(LocalObjFieldData,"pub");
            String LocalTitleField = StrIsInObj(LocalObjFieldData,"title_" + my_lg_user);
            String LocalValueSqlite = StrIsInObj(LocalObjFieldData, "name");
            String LocalType = StrIsInObj(LocalObjFieldData, "type");
            String LocalValueTrad = StrIsInObj(LocalObjFieldData, "traduit");

            if (LocalValueTrad.equals("true")) {
                LocalValueSqlite = LocalValueSqlite + "_" +my_lg_user;
            }

            int LocalIndexSqlite = IntIsInObj(LocalObjFieldData, "index_sqlite");
            String optional_value = "";

            if (data_obj != null) {
                if (data_obj.has(LocalValueSqlite)) {
                    optional_value = StrIsInObj(data_obj,LocalValueSqlite);
                } else {
                    Log.e(TAG, "nom champ existe PAS dans data json - title_field " + LocalTitleField + " - récup de donnée " + LocalValueSqlite + " : " );
                }
            }

            String optional_default_value = "";
            optional_default_value = mymodel_form_default_value.create_default(activity, mObjTplComplet,LocalObjFieldData,id,data_obj);

            if ((!id.equals("")) && (LocalValueSqlite.equals("id"))) {
                optional_default_value = id;
            }

            data_obj = PutStrInObj(data_obj,LocalValueSqlite, optional_default_value);

            Log.v(TAG,"ID field "+ LocalValueSqlite +" : " + LocalId + " => value_sqlite => " + optional_default_value + " - trad_field : " + LocalValueTrad + " - title_field : " + LocalTitleField + "    type_field :  " + LocalType + " et hidden ? : " + LocalHidden + ",  index_sqlite : " + LocalIndexSqlite +" ");
        }
        data_json_keys.put(data_json_keys_values);

        return data_obj;

    }

    /**
     * Behaves exactly like LengthJSonObj: 0 with an error log for null, otherwise the key count.
     */
    public static int LengthJSonObject(JSONObject Obj) {
        int return_value = 0;
        if (Obj != null) {
            return_value = Obj.length();
        } else {
            Log.e(TAG,"array null");
        }
        return return_value;
    }

}
