/*
 * Keeps a history of entries as a JSON array, serialized to text in the string preference
 * "jsonObjectHistory", with the newest entry at the end. Every method starts from HistoryLoad,
 * which parses that string afresh. The removal methods rebuild a shorter array from the front and
 * write it back, so each call sees the result of the previous write. Entries are expected to carry
 * "created_on" and "act_name" fields, and read errors are printed rather than thrown.
 */
package com.torronia.mymodelsqlite;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_history {

    public static String TAG = "mm_history";

    public static JSONArray HistoryReset(Context context)
    {
        Log.v(TAG, "HistoryReset");

        // The empty string written here is the value HistoryLoad treats as no history, so a reset
        // followed by a load gives an empty array.
        JSONArray JSONArrayHistory = new JSONArray();
        mymodel_pref.put_my_value_string_preference(context, "jsonObjectHistory", "");
        return JSONArrayHistory ;
    }

    public static JSONArray HistoryLoad(Context context)
    {
        String default_jsonObjectHistory = mymodel_pref.get_my_value_string_preference(context, "jsonObjectHistory");
        JSONArray JSONArrayHistory = new JSONArray();
        // Empty or unparseable stored text both give an empty array, so callers never receive a
        // half-parsed history.
        if( !default_jsonObjectHistory.equals("")){
            try {
                JSONArrayHistory = new JSONArray(default_jsonObjectHistory);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return JSONArrayHistory ;
    }

    /**
     * Truncates the history to its first history_index entries. With five stored entries and
     * history_index 3, indices 0 to 2 are kept and 3 and 4 are dropped. Zero or a negative index
     * clears the history, and an index at or past the length keeps everything.
     */
    public static JSONArray RemoveHistory(Context context , int history_index)
    {
        JSONArray JsonArrayHistory = HistoryLoad(context);
        int history_length = JsonArrayHistory.length() ;
        JSONArray JSONOARRHistoryResult = new JSONArray();
        for(int i=0 ; i< history_length ; i++) {
            JSONObject tmp_json_history = null;
            String created_on_string = "";
            String activity_name_string = "";
            // A missing created_on or act_name is caught here and does not stop the entry from
            // being copied, since the copy below fetches it again with get(i).
            try {
                tmp_json_history = JsonArrayHistory.getJSONObject(i);
                created_on_string = tmp_json_history.getString("created_on");
                activity_name_string = tmp_json_history.getString("act_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(i< history_index) {
                try {
                    JSONOARRHistoryResult.put(JsonArrayHistory.get(i));
                 } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        int history_new_len  = JSONOARRHistoryResult.length() ;
        mymodel_pref.put_my_value_string_preference(context, "jsonObjectHistory", JSONOARRHistoryResult.toString());

        return JSONOARRHistoryResult;
    }

    /**
     * Drops the newest history_index entries. With five entries and history_index 2, i_min_to_del
     * is 3, so indices 0 to 2 remain. Zero keeps everything, and a count equal to or above the
     * length makes i_min_to_del zero or negative and empties the history.
     */
    public static JSONArray RemoveStepHistory(Context context , int history_index)
    {
        JSONArray JsonArrayHistory = HistoryLoad(context);//JSONArray Historique Json d'origine
        int history_length = JsonArrayHistory.length() ;//taille Array Historique d'origine
        Log.v(TAG, "history_length_before_remove "+history_length);
        int i_min_to_del = history_length - history_index;
        Log.v(TAG, "index \u00e0 partir duquel je vais exclure "+i_min_to_del);
        JSONArray JSONOARRHistoryResult = new JSONArray();

        for(int i=0 ; i< history_length ; i++) {
            String created_on_string = "";
            String activity_name_string = "";
            try {
                JSONObject tmp_json_history = JsonArrayHistory.getJSONObject(i);
                created_on_string = tmp_json_history.getString("created_on");
                activity_name_string = tmp_json_history.getString("act_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.v(TAG, "relis pour ch supp "+i+" comp "+history_index+" : "+activity_name_string+" ");

            if(i< i_min_to_del) { // partie conservee
                Log.v(TAG, "garde i : "+i+" car inferieur ou \u00e9gal  : "+history_index+" ");
                try {
                    JSONOARRHistoryResult.put(JsonArrayHistory.get(i));
                 } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else{ //la partie a supprimer
                Log.v(TAG, "i_del "+i+" strict sup \u00e0 : "+history_index+" ");
            }
        }
        int JSONOARRHistoryResult_length = JSONOARRHistoryResult.length();
        Log.v(TAG, "history_length_after_remove "+JSONOARRHistoryResult_length);
        Log.v(TAG, "JSONARRAY History a la fin de suppression avant sauvegarde"+JSONOARRHistoryResult.toString());
        // Writing the result back makes the truncation persistent, and the returned array matches
        // what was stored.
        mymodel_pref.put_my_value_string_preference( context, "jsonObjectHistory", JSONOARRHistoryResult.toString());

        return JSONOARRHistoryResult;
    }

    public static void RemoveLastHistory(Context context)
    {
        Log.v(TAG, "RemoveLastHistory");
        // ici on va supprimer le dernier acte
        int history_length_tmp = mymodel_json.LengthJSonArray(HistoryLoad(context));
        if(history_length_tmp>0){
            // With four entries, index_last is 3, and RemoveHistory then keeps only indices 0 to
            // 2, removing the newest entry.
            int index_last = history_length_tmp - 1 ; // index du dernier acte
            Log.v(TAG, "index_last : "+index_last);
            RemoveHistory(context,index_last);
        }
    }

    public static JSONObject LastHistory(Context context)
    {
        JSONArray LastHistoryArr = HistoryLoad(context);
        int lenght_history = mymodel_json.LengthJSonArray(LastHistoryArr);
        // Index 0 is also used when the history is empty, so the result then depends on how
        // ObjIsInArrayIndex treats that index.
        int index_last = 0 ;
        if(lenght_history>0){
            index_last = lenght_history - 1 ;
        }
        JSONObject jobject_last = mymodel_json.ObjIsInArrayIndex(LastHistoryArr , index_last);

        return jobject_last;
    }

    public static JSONObject PrevHistory(Context context)
    {
        Log.v(TAG, "PrevHistory");
        JSONArray PrevHistoryArr = HistoryLoad(context);
        int lenght_history = mymodel_json.LengthJSonArray(PrevHistoryArr);
        // With one entry, index_prev stays 0, so PrevHistory returns the same entry as
        // LastHistory; with five entries it reads index 3.
        int index_prev = 0 ;
        if(lenght_history>1){
            index_prev = lenght_history - 2 ;
        }

        JSONObject jobject_prev = mymodel_json.ObjIsInArrayIndex(PrevHistoryArr , index_prev);

        return jobject_prev;
    }

}
