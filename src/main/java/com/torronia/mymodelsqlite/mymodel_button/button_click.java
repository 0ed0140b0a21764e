/*
 * Runs the action of a dynamic button described by a JSON object. fct_click_button_obj updates
 * that object in place: it swaps in the *_up values when the row already exists in SQLite and adds
 * the selected row's id. It records selection state in preferences and executes the button's
 * optional raw SQL with that id bound in. It then sends the object as a broadcast when it names a
 * function, or otherwise hands it to mymodel_tpl to build an intent. Because the object is
 * mutated, a caller that keeps it sees the changes on later clicks.
 */
package com.torronia.mymodelsqlite.mymodel_button;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_tpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class button_click {
    static final String TAG = "MM_button_click";
    /**
     * Matches {{id_selected_item}}, optionally wrapped in a quote pair. The backreference requires
     * the same quote on both sides, so those quotes are consumed and replaced together with the
     * placeholder.
     */
    private static final Pattern ID_SELECTED_ITEM = Pattern.compile("(['\"]?)\\{\\{id_selected_item\\}\\}\\1");

    /**
     * Replaces each placeholder with the id as an SQL string literal. sqlEscapeString adds single
     * quotes and doubles any inner ones, so where id = "{{id_selected_item}}" with the id a'b
     * becomes where id = 'a''b'. quoteReplacement keeps a $ or backslash in the id from being read
     * as a group reference.
     */
    private static String bind_id_selected_item(String request_raw, String id_item) {
        String literal = DatabaseUtils.sqlEscapeString(id_item);
        return ID_SELECTED_ITEM.matcher(request_raw).replaceAll(Matcher.quoteReplacement(literal));
    }

    public static void fct_click_button_obj(Activity mAct,String NewTableName, Boolean ExistInSqlite,JSONObject btn_OBJ,JSONObject DataFoundJson) {
        String dynam_click_fonction;
        if(btn_OBJ!=null){
            // The id is read from the clicked row's data under the table's primary-key column. It
            // is compared against empty below to decide whether a row is selected.
            String id_item = mymodel_json.StrIsInObj(DataFoundJson,  mymodel_json.find_primary_key_name(mAct,NewTableName));
            dynam_click_fonction = mymodel_json.StrIsInObj(btn_OBJ,"function_name");
            // For rows already stored in SQLite, a non-empty function_name_up overwrites
            // function_name in the button object itself. The override therefore remains on later
            // clicks that use the same object.
            if(ExistInSqlite) {
                //function_name_up
                dynam_click_fonction = mymodel_json.StrIsInObj(btn_OBJ, "function_name_up");
                if(!dynam_click_fonction.equals("")){
                    try {
                        btn_OBJ.put("function_name", dynam_click_fonction);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The function name is re-read after the override, so the rest of the method acts on
            // the updated function.
            dynam_click_fonction = mymodel_json.StrIsInObj(btn_OBJ,"function_name");
            mymodel_json.StrIsInObj(btn_OBJ,"clear_pref_array");
            mymodel_json.StrIsInObj(btn_OBJ,"_id_page");
            if(ExistInSqlite) {

                String _id_page_up = mymodel_json.StrIsInObj(btn_OBJ,"_id_page_up");
                if(!_id_page_up.equals("")){
                    try {
                        btn_OBJ.put("_id_page", _id_page_up);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The preference writes sit inside the try, so they are skipped if putting id_item
            // into the object throws.
            if(!id_item.equals("")){
                try {
                    btn_OBJ.put("id_item", id_item);
                    mymodel_pref.put_my_value_string_preference(mAct,"id_selected_"+NewTableName, id_item);
                    mymodel_pref.remove_my_value_string_preference(mAct,"ObjectTmp"+NewTableName);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String request_raw = mymodel_json.StrIsInObj(btn_OBJ,"request_raw");
            // The SQL is executed before the broadcast or intent below is dispatched.
            if(!request_raw.equals("")){
                request_raw = bind_id_selected_item(request_raw, id_item);
                Log.v(TAG,"Execution sqlite du bouton => "+request_raw);

                mymodel_sqlite.sqlite_exec_raw(mAct, request_raw);
            }

            String current_broadcast_name = mymodel_pref.get_my_value_string_preference(mAct, "current_broadcast_name");
            Log.d(TAG, "btn prépare broadcast_name : "+current_broadcast_name);

            String broadcast_name;
            // The broadcast target is chosen in this order: a non-empty broadcast_name on the
            // button, then the current_broadcast_name preference, then generic_act.
            if (current_broadcast_name.equals("")) {
                broadcast_name = "generic_act";
            } else {
                broadcast_name = current_broadcast_name;
            }

            if(btn_OBJ.has("broadcast_name")){
                String new_broadcast = mymodel_json.StrIsInObj(btn_OBJ,"broadcast_name");
                if(!new_broadcast.equals(""))   {
                    Log.d(TAG, "trouve broadcast_name "+new_broadcast+" dans propriete du bouton "+btn_OBJ+": ");
                    broadcast_name = new_broadcast;
                }
            }


/////start pointage diverse :
            Log.d(TAG, "SPECIAL POINTAGE ETC start");
            // When present, id_item_in_pref names a preference key that receives the _id_session
            // value from the JSON stored in the modal_data preference. last_button then stores the
            // button and its row data together as one JSON string.
            if(btn_OBJ.has("id_item_in_pref")){

                String id_item_in_pref = mymodel_json.StrIsInObj(btn_OBJ,"id_item_in_pref");
                Log.d(TAG, "bouton a id_item_in_pref : "+id_item_in_pref);

                String data_modale = mymodel_pref.get_my_value_string_preference(mAct, "modal_data");

                Log.d(TAG, "data_modale x1 : "+data_modale);
                String data_receipt = mymodel_json.StrIsInObj(mymodel_json.StrToObject(data_modale), "receipt");

                Log.d(TAG, "data_receipt : "+data_receipt);
                String value_for_pref;
                JSONObject data_receiptO = mymodel_json.StrToObject(data_modale);
                Log.d(TAG, "data_receiptO 1 : "+data_receiptO);

                Log.d(TAG, "DataFoundJson : "+DataFoundJson);

                value_for_pref = mymodel_json.StrIsInObj(data_receiptO,"_id_session");


                Log.d(TAG, "value_for_pref 1 : "+value_for_pref);


                JSONObject full_button = new JSONObject();
                mymodel_json.PutObjInObj(full_button,btn_OBJ,"button_obj");
                mymodel_json.PutObjInObj(full_button,DataFoundJson,"data_full");
                String key_for_pref = id_item_in_pref;
                Log.d(TAG, "key_for_pref "+id_item_in_pref+" et value_for_pref : "+value_for_pref);


                Log.d(TAG, "inserer full button => "+full_button.toString());
                mymodel_pref.put_my_value_string_preference(mAct,key_for_pref, value_for_pref);
                mymodel_pref.put_my_value_string_preference(mAct,"last_button", full_button.toString());

            }else{
                Log.d(TAG, "bouton a pas id_item_in_pref");
            }
//////// end pointage diverse

            if(dynam_click_fonction.equals("duplicate_item")){
                mymodel_pref.put_my_value_string_preference(mAct,"current_duplicate_id_item", id_item);
                dynam_click_fonction = "";
            }

            if(!dynam_click_fonction.equals("")){
                Log.d(TAG, "function_name OK, broadcast_name "+broadcast_name+", function_name : "+dynam_click_fonction);

                // The chosen broadcast name is written into the object before it is sent.
                mymodel_json.PutStrInObj(btn_OBJ,"broadcast_name", broadcast_name);

                mymodel_broadcast.send_broadcast_obj(mAct, btn_OBJ);
            }else{
                mymodel_tpl.data_tpl_to_intent(mAct,btn_OBJ);
            }


        }


    }
}
