/*
 * Finds one page node in the JSON tree stored in config/smartphone_data.json and builds template
 * data from it. LoadPage and LoadWidget read the file, remove its first and last characters and
 * parse the remainder. They then search the tree for the page id, using
 * mymodel_json.FindRecursiveJSON or FindRecursiveJSON2. LoadTpl and LoadTplWidget call LoadPage
 * but ignore its return value and read MainApp.result_recursive_json instead, so they depend on
 * that call filling the shared static field. From it they take data.t as the template id, pick
 * tpl[id], and attach the node's children and, for widgets, widget[id].
 */
package com.torronia.mymodelsqlite;

import android.content.Context;
import android.util.Log;

import com.torronia.app.MainApp;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_tree {

    final static String TAG = "mm_tree";

    /**
     * Returns the template object for the page, with title_page set to "" and ChildrenPage set to
     * the node's children array, or null when no template matches the id.
     */
    public static JSONObject LoadTpl(Context context,
                  String get_id_page
    ) {
        // An empty id is only logged; the lookup still runs with "".
        if(get_id_page.equals(""))
            Log.e(TAG,"ATTENTION get_id_page EST VIDE ");

        // Remplit MainApp.result_recursive_json
        LoadPage(context, get_id_page);

        JSONObject temp_data_id_tpl = mymodel_json.ObjIsInObj(MainApp.result_recursive_json,"data");
        JSONObject temp_data_tpl    = mymodel_json.ObjIsInObj(MainApp.result_recursive_json,"tpl");
        JSONArray  array_children   = mymodel_json.ArrayIsInObj(MainApp.result_recursive_json,"children");

        String my_id_tpl;

        try {
            // getString throws when "t" is absent, and the fallback "" then makes the tpl lookup
            // below look for an empty key.
            my_id_tpl = temp_data_id_tpl.getString("t");

        } catch (JSONException e) {
            e.printStackTrace();
            my_id_tpl = "";
        }

        JSONObject my_temp = mymodel_json.ObjIsInObj(temp_data_tpl, my_id_tpl);
        String page_next;

        // Looks up the smartphone_tpl row whose id equals the template's next_activity and reads
        // its package_name.
        if (my_temp != null) {
            page_next = mymodel_json.StrIsInObj(my_temp, "next_activity");
            JSONObject result_next_activity = mymodel_sqlite.get_tbl_sqlite(
                    context, "smartphone_tpl", "id", page_next, "", "");
            String field_result_next_activity = mymodel_json.StrIsInObj(
                    result_next_activity, "package_name");
        }

        // Here a missing template gives null, whereas LoadTplWidget returns an empty object.
        if (my_temp == null)
            return null;

        try {
            my_temp.put("title_page", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The children array comes from the found page node, not from the template, so a
            // page's children are attached to whatever template it names.
            my_temp.put("ChildrenPage", array_children);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return my_temp;
    }

    /**
     * Returns {"tpl": template, "widget": widget[id]} for the page, or an empty JSONObject (never
     * null) when no template matches.
     */
    public static JSONObject LoadTplWidget(Context context,
                                           String get_id_page
    ) {
        Log.v(TAG,"LoadTplWidget");
        if (get_id_page.equals(""))
            Log.e(TAG,"ATTENTION get_id_page EST VIDE ");

        JSONObject var_return = new JSONObject();
        // Remplit MainApp.result_recursive_json
        LoadPage(context, get_id_page);

        JSONObject temp_data_id_tpl = mymodel_json.ObjIsInObj(MainApp.result_recursive_json,"data");
        JSONObject temp_widget      = mymodel_json.ObjIsInObj(MainApp.result_recursive_json,"widget");
        JSONObject temp_data_tpl    = mymodel_json.ObjIsInObj(MainApp.result_recursive_json,"tpl");
        JSONArray  array_children   = mymodel_json.ArrayIsInObj(MainApp.result_recursive_json,"children");

        // StrIsInObj is used here instead of getString, so a missing "t" takes no exception path.
        String my_id_tpl = mymodel_json.StrIsInObj(temp_data_id_tpl,"t");
        Log.d(TAG,"id_tpl found X1 => " + my_id_tpl);
        // Widgets are keyed by the same template id as the tpl entry, so both lookups must use one
        // id.
        JSONArray array_widget = mymodel_json.ArrayIsInObj(temp_widget, my_id_tpl);

        JSONObject my_temp = mymodel_json.ObjIsInObj(temp_data_tpl, my_id_tpl);
        String page_next;

        if (my_temp != null) {
            page_next = mymodel_json.StrIsInObj(my_temp, "next_activity");
            JSONObject result_next_activity = mymodel_sqlite.get_tbl_sqlite(
                    context, "smartphone_tpl", "id", page_next, "", "");
            String field_result_next_activity = mymodel_json.StrIsInObj(
                    result_next_activity, "package_name");
        }

        if (my_temp == null)
            return var_return;

        try {
            my_temp.put("title_page", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            my_temp.put("ChildrenPage", array_children);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both values are wrapped in a new object, so callers read result.tpl and result.widget
        // instead of the template itself.
        mymodel_json.PutObjInObj(var_return, "tpl", my_temp);
        mymodel_json.PutArrayInObj(var_return, "widget", array_widget);

        return var_return;
    }

    /**
     * Returns the node matching get_id_page, or null when the file is empty, unreadable or
     * unparsable, or when the search throws.
     */
    public static JSONObject LoadPage(Context context,
                  String get_id_page
    ) {
        if (!get_id_page.equals(""))
            Log.v(TAG,"OK get_id_page EST : " + get_id_page);

        String results = null;
        String full_patch_smartphone_data = mymodel_file.mkdirspec("config","").getPath() + File.separator + "smartphone_data.json";

        try {
            results = mymodel_file.read_file(full_patch_smartphone_data);
            if (!results.equals("")) {
                try {
                    // Drops the first and last characters, e.g. content "[{}]" (length 4) becomes
                    // substring(1, 3) = "{}"; a one-character content makes substring(1, 0) throw,
                    // and the text is left unchanged.
                    results = results.substring(1, results.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject full_smartphone_data = null;

        try {
            // If read_file threw, results is still null and this equals call throws. The Throwable
            // catch turns that into the "malformed JSON" log, and the method returns null.
            if (!results.equals("")) {
                full_smartphone_data = new JSONObject(results);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + results + "\"");
        }

        JSONObject var_return = null;
        if (full_smartphone_data != null) {
            try {
                // The trailing true and null parent are passed through to FindRecursiveJSON
                // unchanged; its result becomes the return value.
                var_return = mymodel_json.FindRecursiveJSON(full_smartphone_data, null,
                        get_id_page, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return var_return;
    }

    // Comme LoadPage, mais avec FindRecursiveJSON2
    public static JSONObject LoadWidget(Context context,
                                      String get_id_page
    ) {
        Log.v(TAG,"LoadWidget start");
        if(!get_id_page.equals(""))
            Log.v(TAG,"OK get_id_page EST : " + get_id_page);

        String results = null;
        String full_patch_smartphone_data =
                mymodel_file.mkdirspec("config","").getPath() + File.separator + "smartphone_data.json";

        // These read, strip and parse steps repeat LoadPage line for line, so a change to the file
        // format must be made in both methods.
        try {
            results = mymodel_file.read_file(full_patch_smartphone_data);
            if (!results.equals("")) {
                try {
                    results = results.substring(1, results.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject full_smartphone_data = null;

        try {
            if (!results.equals("")) {
                full_smartphone_data = new JSONObject(results);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + results + "\"");
        }

        JSONObject var_return = null;
        if (full_smartphone_data != null) {
            try {
                var_return = mymodel_json.FindRecursiveJSON2(full_smartphone_data, null,
                        get_id_page, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return var_return;
    }
}
