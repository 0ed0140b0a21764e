/*
 * Converts a JSON object holding a "children" array into a list of string maps, one per child,
 * each carrying only that child's "id" and "ext" values. Parsing problems are printed and absorbed
 * rather than thrown, so callers get a partial or empty list instead of an exception. Only a null
 * input yields null.
 */
package com.torronia.mymodelsqlite;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_hashmap {

    public static String TAG = "mm_hash";

    public static ArrayList<HashMap<String, String>> JSONtoArrayList(JSONObject ObjectTmp){
        Log.d(TAG,"JSONtoArrayList");
        ArrayList<HashMap<String, String>> MyUrisArrayList = null;
        JSONArray jfilesarray = null;
        if(ObjectTmp != null){
            MyUrisArrayList = new ArrayList<HashMap<String, String>>();
            Log.d(TAG, "JSONObjectTmpString => "+ObjectTmp.toString());

            // Without a "children" key, jfilesarray stays null and the method returns an empty
            // list; a "children" value that is not an array becomes an empty array, with the same
            // result.
            if(ObjectTmp.has("children"))
            {
                try {
                    jfilesarray = ObjectTmp.getJSONArray("children");
                } catch (JSONException e) {
                    e.printStackTrace();
                    jfilesarray = new JSONArray();
                }
            }
            if(jfilesarray != null){
                for(int i=0;i<jfilesarray.length();i++){
                    try {
                        // An element that is not a JSON object throws here and is skipped, so
                        // positions in the list need not match indices in the array.
                        JSONObject jObjectFile = jfilesarray.getJSONObject(i);
                        String id_file = "";
                        String ext_file = "";
                        String deleted_on_file = "";
                        // The three reads share one try block: a missing "id" leaves all three
                        // values empty, while a missing "ext" keeps the id and leaves ext and
                        // deleted_on empty. Either way the entry is still added below.
                        try {
                            id_file = jObjectFile.getString("id");
                            ext_file= jObjectFile.getString("ext");
                            deleted_on_file = jObjectFile.getString("deleted_on");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HashMap<String, String> tmpUri = new HashMap<String, String>();
                        Log.d(TAG, "OK id_file json " + id_file);
                        Log.d(TAG, "OK ext_file json " + ext_file);
                        Log.d(TAG, "OK deleted_on_file json " + deleted_on_file);

                        try {

                            tmpUri.put("id", id_file);
                            tmpUri.put("ext", ext_file);
                            MyUrisArrayList.add(tmpUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            else{Log.d(TAG, "pas image dans ce json");}

        }
        else {Log.e(TAG, "ObjectTmp est null");}
        return MyUrisArrayList ;
    }


}
