/*
 * Reads values from an Intent extras Bundle, with fallbacks in place of exceptions. Strings
 * default to "", JSON to an empty object, ints to 0, and list data to null. Exceptions from the
 * Bundle access, including one from a null Bundle, are caught and printed.
 */
package com.torronia.mymodelsqlite;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class mymodel_extra {

    static final String TAG = "MM_EXTRA";

    /**
     * A missing key makes getString return null, which is turned into "", so callers never get
     * null.
     */
    public static String GetExtraStr(String key, Bundle extras_string_obj) {

        String return_value = "";

        try {
            return_value = extras_string_obj.getString(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (return_value == null) {
            return_value = "";
        }

        return return_value;

    }

    /**
     * A missing key, an empty string and text that is not valid JSON all give a new empty object.
     * Only the empty string is logged.
     */
    public static JSONObject GetExtraJson(String key, Bundle extras_string_obj) {

        JSONObject return_value_obj = new JSONObject();

        try {

            String return_value_str = extras_string_obj.getString(key);

            if (return_value_str != null) {

                if (return_value_str.equals("")) {
                    Log.e(TAG, "return_value est vide ! ");
                } else {
                    return_value_obj = new JSONObject(return_value_str);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return return_value_obj;

    }

    /**
     * Bundle.getInt returns 0 for a missing key, so an absent value and a stored 0 look the same.
     */
    public static int GetExtraInt(String key, Bundle extras_string_obj) {

        int return_value = 0;

        try {
            return_value = extras_string_obj.getInt(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return return_value;

    }

    /**
     * This getter returns null when the key is missing or empty, unlike the others. Only non-empty
     * text is parsed, by mymodel_json.JsonToListHashMap, outside the try block.
     */
    public static ArrayList<Map<String, String>> GetExtraListHash(String key, Bundle extras_string_obj) {

        ArrayList<Map<String, String>> return_value_obj = null;

        String return_value_str = "";

        try {
            return_value_str = extras_string_obj.getString(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (return_value_str == null) {
            return_value_str = "";
        }

        if (!return_value_str.equals("")) {
            return_value_obj = mymodel_json.JsonToListHashMap(return_value_str);
        }

        return return_value_obj;

    }

}
