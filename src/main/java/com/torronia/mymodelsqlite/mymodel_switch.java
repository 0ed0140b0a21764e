/*
 * Turns a stored reference value of a list-type field into the label shown for it.
 * transform_id_to_label reads the list definition (source table, storage mode, title column,
 * fallback field) and fetches the referenced row from the JSON store or from SQLite. It returns
 * that row's title column. When the value is empty, or no row is found, it returns the field named
 * by list_field_other in the record being displayed.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public class mymodel_switch {


    private static String TAG = "mm_switch";

    public static String transform_id_to_label(Activity mAct, JSONObject data_field, String field_value_list, JSONObject data_field_list, String item_type) {
        String field_name = mymodel_json.StrIsInObj(data_field_list, "name");
        String table_source = mymodel_json.StrIsInObj(data_field_list, "db");
        String mode_stockage = mymodel_json.StrIsInObj(data_field_list, "db_type");
        String table_source_other_field = mymodel_json.StrIsInObj(data_field_list, "list_field_other");
        // The primary key is used only by the "mysql" branch; the "json" branch always looks the
        // row up by "id".
        String primary_key = mymodel_json.find_primary_key_name(mAct, table_source);
        Log.v(TAG, "convertir id " + primary_key + " en cours " + field_value_list + " de la liste vers un label en lisant dans table " + table_source + " " + mode_stockage);
        String return_label_value = "";
        // An empty value skips both lookups and goes straight to the fallback field.
        if (!field_value_list.equals("")) {

            JSONObject user_data = null;
            String title_name_list = mymodel_json.find_title_key_value(mAct, data_field_list, item_type);
            Log.v(TAG, "title_name_list => " + title_name_list);

            // Only "json" and "mysql" start a lookup. Any other db_type leaves user_data null, so
            // the fallback field is returned; for example, db_type "api" with value "12" gives the
            // list_field_other text.
            if (mode_stockage.equals("json")) {
                Log.v(TAG, "retrouver label en fonction de id lié à table de type JSON pour valeur : " + field_value_list + " dans table " + table_source);
                user_data = mymodel_json.get_tbl_json(mAct, table_source, "id", field_value_list, "", "");
            }
            if (mode_stockage.equals("mysql")) {
                user_data = mymodel_sqlite.get_tbl_sqlite(mAct, table_source, primary_key, field_value_list, "", "");
            }


            if (user_data != null) {
                return_label_value = mymodel_json.StrIsInObj(user_data, title_name_list);
                Log.v(TAG, "return_label_value ( pas autre ) : " + return_label_value);
            } else {
                return_label_value = mymodel_json.StrIsInObj(data_field, table_source_other_field);
                Log.e(TAG, " return_label_value ( autre ) : " + return_label_value);
            }

        } else {
            Log.e(TAG, " valeur vide pour " + field_name + " je regarde donc dans le champ autre " + table_source_other_field + " si dispo => " + data_field + " ");
            return_label_value = mymodel_json.StrIsInObj(data_field, table_source_other_field);

        }


        return return_label_value;
    }


}
