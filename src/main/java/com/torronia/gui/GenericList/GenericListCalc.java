/*
 * Loads the rows of the current page's list. CalcData starts a background task that reads the
 * page's raw query from preferences and runs it on the local SQLite database. The task may filter
 * the rows by a stored search term, then saves them as a JSON string under "tmp_result" and
 * broadcasts on "generic_act". When no rows remain, the task calls CalcDataNetwork, which acts
 * only while the shared counter is zero. In that case it shows a loading indicator and queues a
 * sync of the query's table plus linked and extra tables.
 */
package com.torronia.gui.GenericList;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_sync_in;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The network-attempt counter is static, so every list calculation in the process shares it;
 * each task keeps its own result and count.
 */
public class GenericListCalc {
    private static String TAG ="BIGC";
    /**
     * Overwritten with the caller's value by both entry points. Only a value of zero lets
     * CalcDataNetwork queue a sync; any other value just logs the cancellation.
     */
    private static int try_network = 0;

    public static void CalcDataNetwork(Activity a_data, int try_network_value) {
        Log.d(TAG, "CalcDataNetwork START");
        // Trace from the task: it passes 0, this call raises it to 1 at the increment below, and
        // the task then raises it to 2. A later CalcData given 2 would therefore skip the network.
        try_network = try_network_value;
        if (try_network == 0) {
            JSONObject valeur = new JSONObject();
            mymodel_json.PutStrInObj(valeur, "function_name", "display_loading");
            mymodel_json.PutStrInObj(valeur, "value", "on");
            mymodel_json.PutStrInObj(valeur, "broadcast_name", "generic_act");
            mymodel_broadcast.send_broadcast_obj(a_data, valeur);
            Log.e(TAG, "pas de résultats essai par réseau x444, try_network => " + try_network);
            try_network++;
            String request_raw=get_request_raw(a_data);
            if (request_raw.equals("")) {
                Log.e(TAG, "request_raw est vide ! ");
                // The fallback has only three words, so it yields no fourth-word table name, and
                // the method returns without queueing a sync.
                request_raw="SELECT * FROM";
            }
            // le 4e mot de la requete (apres FROM) donne la table à synchroniser
            String tpl_to_sync = mymodel_string.GetValueIndex(mymodel_string.explode(request_raw, " "), 3);
            Log.d(TAG, "tpl_to_sync ? " + tpl_to_sync);
            if (tpl_to_sync.equals("")) {
                return;
            }
            // Builds a semicolon-terminated table list. The linked-table text is appended as
            // returned, with no separator added here.
            String table_to_comma = tpl_to_sync + ";"; // ajoute tpl_to_sync dans table_to_comma !
            String table_to_sync_online = mymodel_json.StrIsInObj(get_data_tpl(a_data), "table_to_sync_online");// on recupere les tables supplémentaires eventuelles
            String table_to_comma_form = mymodel_json.extract_table_linked(a_data, tpl_to_sync);
            Log.d(TAG, "table_to_comma_form ? " + table_to_comma_form);
            if (!table_to_comma_form.equals("")) {
                // s'assure qu'il y ait des tables liées et ajoute les dans table_to_comma !
                table_to_comma = table_to_comma + table_to_comma_form;
            }
            if (!table_to_sync_online.equals("")) {
                //on tranforme le retour en array ...
                JSONArray array_table = mymodel_string.StrToJsonArray(table_to_sync_online);
                Log.d(TAG, "array_table to sync online ? " + table_to_sync_online);
                Log.d(TAG, "array_table to sync online ? " + array_table);
                int length_table = mymodel_json.LengthJSonArray(array_table);
                Log.d(TAG, "length_table ? " + length_table);
                // Each extra table from the template gets its own ";". For example, "produits;"
                // with ["stock","prix"] becomes "produits;stock;prix;".
                for (int cou = 0; cou < length_table; cou++) {
                    table_to_comma = table_to_comma + mymodel_json.StrIsInArrayIndex(array_table, cou) + ";";
                }
            }
            Log.d(TAG, "table_to_comma final ? " + table_to_comma);
            JSONObject data_obj = new JSONObject();
            // The finished list is handed to the sync queue under "select_table".
            mymodel_json.PutStrInObj(data_obj, "select_table", table_to_comma);
            mymodel_sync_in.QueueSyncInDataInitGCM(a_data, a_data, data_obj);
        } else {
            Log.e(TAG, "annule essai par réseau x444 => " + try_network);
        }
    }

    public static void CalcData(Activity a_data, int try_network_value) {
        Log.d(TAG, "CalcData START");
        try_network = try_network_value;
        Log.d(TAG, "try_network : " + try_network);
        // A fresh task is built on each call, since an AsyncTask instance can be executed only
        // once. Failures to start are printed, not rethrown.
        BigCalcul qualsub = new BigCalcul(a_data);
        try {
            qualsub.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JSONObject get_data_tpl(Activity a_data) {
        String request_raw = mymodel_pref.get_my_value_string_preference(a_data, "request_raw");
        request_raw = mymodel_string.replace_str_with_value(a_data, request_raw, false);
        Log.i(TAG, "list doInBackground request_raw : " + request_raw);
        JSONObject MyObj = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(a_data, "DataTpl"));
        return MyObj;
    }

    /**
     * Queries are stored per page: with id_page "list" the key is "request_rawlist". An empty
     * stored query returns "" so callers can fall back.
     */
    private static String get_request_raw(Activity a_data) {
        Log.i(TAG, "get_request_raw start");
        String key_pref_store = "request_raw";
        String current_view = mymodel_pref.get_my_value_string_preference(a_data, "id_page");
        key_pref_store = key_pref_store + current_view;
        Log.i(TAG, "key_pref_store : " + key_pref_store);
        String request_raw = mymodel_pref.get_my_value_string_preference(a_data, key_pref_store);
        Log.i(TAG, "list doInBackground request_raw : " + request_raw);
        if (request_raw.equals("")) {
            Log.e(TAG, "attention requete non renseignée dans config backoffice ! utilise requete par defaut");
            return "";
        }

        JSONObject MyObj = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(a_data, "DataTpl"));
        String tpl_select_field = mymodel_json.StrIsInObj(MyObj, "select_field");
        Log.i(TAG, "tpl_select_field doInBackground : " + tpl_select_field);
        Log.i(TAG, "request_raw doInBackground : " + request_raw);
        String id_selected = mymodel_pref.get_my_value_string_preference(a_data, "id_selected_SESSION");
        String id_login = mymodel_pref.get_my_value_string_preference(a_data, "id_login");
        String request_raw_FGT = mymodel_string.replace_str_with_value(a_data, request_raw, true);
        Log.i(TAG, "request_raw FGT : " + request_raw_FGT);
        // After general placeholder substitution, {{id_login}} becomes the login id in double
        // quotes. For example, login 42 gives "42" inside the SQL.
        request_raw = request_raw_FGT.replace("{{id_login}}", "\"" + id_login + "\"");
        return request_raw;
    }

    /**
     * The result and count are set in doInBackground and read in onPostExecute, and AsyncTask
     * makes the background writes visible on the UI thread.
     */
    private static class BigCalcul extends AsyncTask<Void, Integer, Void> {
        Activity activity;
        JSONObject improve_reqArr;
        JSONArray MyArrResult;
        int count_mixlist;

        public BigCalcul(Activity activity) {
            this.activity = activity;
        }
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();
            Intent intentdata_mails = new Intent("generic_act");
            intentdata_mails.putExtra("step", "onPreExecute");
            // Sent on the UI thread before the query starts, tagged with step "onPreExecute" for
            // the "generic_act" receiver.
            JSONObject broadcast_data = new JSONObject();
            mymodel_json.PutStrInObj(broadcast_data,"step","onPreExecute");
            mymodel_json.PutStrInObj(broadcast_data,"broadcast_name","generic_act");
            mymodel_broadcast.send_broadcast_obj(activity,broadcast_data);
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }
        @Override
        protected Void doInBackground(Void... arg0) {
            Log.d(TAG, "DEBUT doInBackground");
            publishProgress(0);
            String request_raw = get_request_raw(activity);
            Log.i(TAG, "request_raw 2 doInBackground : " + request_raw);
            try {
                MyArrResult = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, request_raw);
                if (MyArrResult != null) {
                    // pref_number_item records the count before any search filtering, so it can
                    // exceed the number of rows finally saved.
                    count_mixlist = MyArrResult.length();
                    String tmp_s = "" + count_mixlist;
                    mymodel_pref.put_my_value_string_preference(activity, "pref_number_item", tmp_s);
                }
                Log.i(TAG, "valeur MyArrResult : " + MyArrResult);
                Log.i(TAG, "compte mixList : " + count_mixlist);
                String search_term = mymodel_pref.get_my_value_string_preference(activity, "search_term");
                if (!search_term.equals("")) {
                    Log.d(TAG, "début recherche liste car terme en cours " + search_term + " ... ");
                    JSONArray MyArrResult_replace = new JSONArray();
                    if (!search_term.equals("")) {
                        // A row is kept if any of its field values contains the term, ignoring
                        // case. The break stops at the first match so a row is added once. For
                        // example, the term "dur" keeps a row whose name is "Durand".
                        for (int i = 0; i < count_mixlist; i++) {
                            JSONObject temp_i_obj = mymodel_json.ObjIsInArrayIndex(MyArrResult, i);
                            Iterator<?> keys = temp_i_obj.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String get_val = mymodel_json.StrIsInObj(temp_i_obj, key);
                                if (mymodel_string.containsIgnoreCase(get_val, search_term)) {
                                    MyArrResult_replace.put(temp_i_obj);
                                    break;
                                }
                            }
                        }
                        MyArrResult = MyArrResult_replace;
                    }
                } else {
                    Log.e(TAG, "pas de filtre de recherche sur les résultats");
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            // Recounted after filtering, so a search with no hits also leads to a network attempt.
            // If the query threw before assigning a result, the count keeps its default of 0 and
            // does the same.
            if (MyArrResult != null) {
                count_mixlist = MyArrResult.length();
            }
            if (count_mixlist == 0) {
                Log.d(TAG, "count_mixlist est à 0 essai d'obtenir les données par réseau si aucune donnée dans table, count_mixlist ==>" + count_mixlist);
                Log.d(TAG, "try_network ? " + try_network);
                // Runs on the background thread with the current counter, and the increment after
                // it stacks on the one CalcDataNetwork already did.
                CalcDataNetwork(activity, try_network);
                try_network = try_network + 1;
            }

            publishProgress(100);
            return null;
        }
        /**
         * Runs on the UI thread. The result is stored before the broadcast is sent, so anything
         * reading "tmp_result" when handling "onPostExecute" sees this run's rows.
         */
        protected void onPostExecute(Void result) {
            String tmp_result_saved = "";
            if (MyArrResult != null) {
                tmp_result_saved = MyArrResult.toString();
                // pour éviter la valeur null !
            }
            mymodel_pref.put_my_value_string_preference(activity, "tmp_result", tmp_result_saved);
            if (improve_reqArr != null) {
                mymodel_pref.put_my_value_string_preference(activity, "improve_reqArr", improve_reqArr.toString());
            }
            JSONObject valeur = new JSONObject();
            mymodel_json.PutStrInObj(valeur, "function_name", "onPostExecute");
            mymodel_json.PutStrInObj(valeur, "broadcast_name", "generic_act");
            mymodel_broadcast.send_broadcast_obj(activity, valeur);
        }
    }
}
