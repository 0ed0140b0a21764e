/*
 * Builds a multi-select checkbox list for one form field; the choices come from a SQLite table or
 * a req_list query, optionally filtered by the field just before it in myarray. The selection is a
 * JSON array of row ids. It is read from ValueToPut, pruned to ids found in the fetched rows, held
 * in SaveMeClean, and written as text into a hidden EditText that carries the field's pos as its
 * id. Each click rewrites that text and broadcasts it. With option_add_other, a button opens a
 * dialog that inserts a new row and appends its id to the hidden text.
 */
package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_param;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gui_checkboxgroup {
    static final String TAG = "MM_form_checkboxgrp";
    public static void construct_checkboxgroup(JSONArray myarray, int i, String ValueToPut, Activity mAct, Boolean LineVisible, JSONObject myjson, LinearLayout linearlayoutParent, String lang) throws JSONException {
        // A hidden group builds nothing at all, not even the hidden value field; gui_checkbox
        // instead adds its box with GONE.
        if(!LineVisible){
            return;
        }
        JSONObject currentObj = myarray.getJSONObject(i).getJSONObject("data");
        String getName = currentObj.getString("title_" + lang);
        String getChampName = mymodel_json.IsInObj(currentObj, "name");
        String getDb = currentObj.getString("db");
        String getPos = currentObj.getString("pos");
        String getReqList = mymodel_json.StrIsInObj(currentObj, "req_list");
        // pos must be numeric text; otherwise parseInt throws NumberFormatException before any
        // view is created.
        int getIntPos = Integer.parseInt(getPos);
        Log.d(TAG, "construct_checkboxgroup : " + getIntPos + " " + getChampName + " => " + ValueToPut);
        Log.d(TAG, "construct_checkboxgroup , req_list : " + getReqList);
        String getOptionAddOther = "";
        if(currentObj.has("option_add_other")){
            getOptionAddOther = currentObj.getString("option_add_other") ;
        }
        // The entry before i is always read, so i is expected to be at least 1; with i of 0,
        // org.json throws JSONException.
        JSONObject previous_obj = myarray.getJSONObject(i - 1).getJSONObject("data");
        String name_form_before = mymodel_json.IsInObj(previous_obj, "name");
        String id_data_before = mymodel_json.StrIsInObj(previous_obj, "db");
        String link_next_form_before = mymodel_json.StrIsInObj(previous_obj, "link_next");
        // name_data_before is the current value, in myjson, of the previous field, looked up by
        // that field's name; it is used for filtering and as the parent value of rows added
        // through the dialog.
        String name_data_before = mymodel_json.IsInObj(myjson, name_form_before);
        if (name_data_before.equals("")) {

        }
        String type_form_before = mymodel_json.StrIsInObj(previous_obj, "type");

        // Each group has its own selection; the click listeners keep it.
        JSONArray SaveMe = new JSONArray();
        EditText tv_stock_value = new EditText(mAct);
        tv_stock_value.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv_stock_value.setHint(getName);
        tv_stock_value.setFocusable(false);
        tv_stock_value.setVisibility(View.GONE);
        tv_stock_value.setId(getIntPos);
        // A non-empty ValueToPut must be JSON array text such as ["3","7"]; anything else makes
        // the JSONArray constructor throw, and the exception leaves this method.
        if (!ValueToPut.equals("")) {
            tv_stock_value.setText(ValueToPut);
            SaveMe = new JSONArray(ValueToPut);
        }
        // The value field is created before this check, but with no parent it is dropped and the
        // method returns without building the list.
        if(linearlayoutParent == null){
            return;
        }
        linearlayoutParent.addView(tv_stock_value);

        JSONArray rows = null;
        Log.v(TAG, "link_next_form_before " + link_next_form_before);
        // The rows depend on whether the previous field has link_next "true". If not, the whole
        // table (or req_list) is used. If so, the previous field's name and value are passed to
        // the table query, so the choices follow that earlier answer.
        if (!link_next_form_before.equals("true")) {
            Log.v(TAG, "link_next_form_before pas egal à true : " + link_next_form_before);
            Log.v(TAG, "req_list ? : " + getReqList);
            if (getReqList.equals("")) {
                rows = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, getDb, "", "", "", "", "");
            } else {
                Log.v(TAG, "requete sans next true avec req_list : " + getReqList);
                String _id_metier_current = mymodel_json.StrIsInObj(myjson,"_id_metier");
                Log.v(TAG, "_id_metier 2 : " + _id_metier_current);
                // The {{id_encombrant_cat}} placeholder is replaced by the quoted _id_metier value
                // from myjson. For example, with _id_metier 42 the query text gets "42" in its
                // place.
                String requette_req_list = mymodel_string.StrReplace(getReqList , "{{id_encombrant_cat}}" , "\"" + _id_metier_current + "\"");
                Log.v(TAG, "requete sans next true avec req_list 2 : " + requette_req_list);
                rows = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, requette_req_list);
            }
        } else {
            Log.v(TAG, "name_data_before requete filtrer " + name_form_before + " avec valeur " + name_data_before);
            if (getReqList.equals("")) {
                rows = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, getDb, name_form_before, name_data_before, "", "", "");
            } else {
                Log.v(TAG, "name_data_before requete filtrer , req_list : " + getReqList);
                // In this branch the req_list query is run exactly as written, with no placeholder
                // replaced.
                rows = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, getReqList);
            }
        }
        // keep only the saved ids that are still present in the fetched rows
        JSONArray SaveMeClean = new JSONArray();
        int LengthMe = mymodel_json.LengthJSonArray(SaveMe);
        if (LengthMe > 0) {
            Log.i(TAG, "LengthMol sup à 0 : " + LengthMe);
            for (int j = 0; j < LengthMe; j++) {
                String pos_array_str = mymodel_json.StrIsInArrayIndex(SaveMe, j);
                // Example: saved ["3","7"] with fetched rows whose ids are 3 and 5 gives
                // SaveMeClean ["3"]. When rows is null or empty, every saved id is dropped.
                if (mymodel_json.test_id_is_in_array(rows, pos_array_str)) {
                    Log.i(TAG, "supprime pas cette valeur : " + pos_array_str);
                    mymodel_json.PutStrInArray(SaveMeClean, pos_array_str);
                } else {
                    Log.i(TAG, "supprime cette valeur : " + pos_array_str);
                }
            }
        } else {
            Log.i(TAG, "LengthMol pas sup à 0 : " + LengthMe);
        }
        Log.i(TAG, "SaveMeClean : " + SaveMeClean);
        Log.i(TAG, "SaveMe : " + SaveMe);
        // SaveMe is reassigned here, so the anonymous listeners cannot capture it; they work on
        // SaveMeClean, which from now on is the same array. The hidden field still shows the
        // unpruned ValueToPut until the first click rewrites it.
        SaveMe = SaveMeClean;
        // The add button is 120 by 120 pixels, with a transparent background, and sits under its
        // own label.
        if (getOptionAddOther.equals("true")) {
            gui_create_label.CreateLabel(mAct, "Ajouter entrée dans " + getDb, linearlayoutParent, LineVisible);
            RelativeLayout.LayoutParams relParam0 = new RelativeLayout.LayoutParams(120, 120);
            relParam0.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            ImageButton mBtn = new ImageButton(mAct);
            mBtn.setLayoutParams(relParam0);
            mBtn.setBackgroundColor(Color.TRANSPARENT);
            mymodel_image.LoadGuiImageButton(mAct, "btn_add", mBtn);
            linearlayoutParent.addView(mBtn);
            // These locals are the values handed to the click listener, which can only capture
            // effectively final variables.
            String finalValue_var = name_data_before;
            String finalchampname = getChampName;
            EditText finaltv_stock_value = tv_stock_value;
            mBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "click sur add");
                    createbuilder_checkbox_other(mAct, getDb, name_form_before, finalValue_var, finalchampname, finaltv_stock_value);
                }
            });
        }
        // One colour, read once from the form_label parameter, is used for every option's text.
        int val_color_list_checkbox = mymodel_param.get_param_color(mAct, "form_label");
        if (rows != null) {
            int length = rows.length();
            // The group label is shown only when there is at least one option. With no rows, only
            // the hidden value field (and the add button, if enabled) is added.
            if (length > 0) {
                gui_create_label.CreateLabel(mAct, getName, linearlayoutParent, LineVisible);
                for (int k = 0; k < length; k++) {
                    // Each row has its own try, so a row without id or title is skipped and the
                    // rest are still shown.
                    try {
                        JSONObject explrObject = rows.getJSONObject(k);
                        String pos_id = explrObject.getString("id");
                        String pos_langval = explrObject.getString("title");
                        CheckBox cb = new CheckBox(mAct);
                        // The tag joins the field name and the row id, e.g. "color_12", so each
                        // box can be told apart. Every box shares the pos id with the hidden value
                        // field.
                        cb.setTag(getChampName + "_" + pos_id);
                        cb.setText(pos_langval);
                        cb.setTextColor(val_color_list_checkbox);
                        cb.setId(getIntPos);
                        // The initial state comes from the pruned selection, so ids no longer in
                        // the table never show as checked.
                        if (mymodel_json.IsInJsonArray(SaveMe, pos_id)) {
                            cb.setChecked(true);
                        } else {
                            cb.setChecked(false);
                        }
                        cb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean checked = ((CheckBox) v).isChecked();
                                {
                                    // Checking appends this row's id to the end of the shared
                                    // selection. Unchecking removes the entries equal to it, so
                                    // the array order follows the order of clicks.
                                    if (checked) {
                                        int length1 = SaveMeClean.length();
                                        try {
                                            SaveMeClean.put(length1, pos_id);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        for (int i = 0; i < SaveMeClean.length(); i++) {
                                            try {
                                                if (SaveMeClean.getString(i).equals(pos_id)) {
                                                    SaveMeClean.remove(i);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // After every click, the whole selection is serialized (e.g.
                                    // ["3","5"]), stored in the hidden field, and sent through
                                    // mymodel_broadcast. The message carries the function name
                                    // CalcFormAndChangeValue, the field type, name and value, and
                                    // the broadcast name generic_act.
                                    String SaveMeString = SaveMeClean.toString();
                                    tv_stock_value.setText(SaveMeString);
                                    Log.v(TAG, "stocke SaveMeString : " + SaveMeString);
                                    String ChampToChange = getChampName;
                                    String mytypechange = mymodel_json.StrIsInObj(currentObj, "type");
                                    JSONObject json_extra_field = new JSONObject();
                                    mymodel_json.PutStrInObj(json_extra_field, "function_name", "CalcFormAndChangeValue");
                                    mymodel_json.PutStrInObj(json_extra_field, "change_type" , mytypechange);
                                    mymodel_json.PutStrInObj(json_extra_field, "change_key", ChampToChange);
                                    mymodel_json.PutStrInObj(json_extra_field, "change_value", SaveMeString);
                                    mymodel_json.PutStrInObj(json_extra_field, "change_value_label", "");
                                    mymodel_json.PutStrInObj(json_extra_field, "broadcast_name", "generic_act");
                                    mymodel_broadcast.send_broadcast_obj(mAct, json_extra_field);
                                }
                            }
                        });
                        linearlayoutParent.addView(cb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Shows a dialog for a new option title. On VALIDER, it inserts a row with a fresh UUID into
     * tablename_str, appends that id to tv_stock_value's JSON array and broadcasts CalcForm with
     * the new id. The group's SaveMeClean array and its visible boxes are not changed here.
     */
    private static void createbuilder_checkbox_other(final Activity mAct, final String tablename_str, final String id_parent_key, final String id_parent_value, final String id_current_key, final TextView tv_stock_value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        LayoutInflater factory = LayoutInflater.from(mAct);
        // The layout is inflated with no root because the AlertDialog becomes its container.
        final View textEntryView = factory.inflate(R.layout.dialog_add_other, null);
        final EditText txtInput = (EditText) textEntryView.findViewById(R.id.username);
        builder.setView(textEntryView)
                .setPositiveButton("VALIDER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newvalue = txtInput.getText().toString();
                        mymodel_hardware.keyboardHide(mAct, txtInput);
                        JSONObject CurrentObj = new JSONObject();
                        String gen_id = mymodel_string.gen_uuid();
                        try {
                            CurrentObj.put("id", gen_id);
                            CurrentObj.put("title", newvalue);
                            CurrentObj.put("android", "1");
                            // When the previous field has no name, the key is empty and the new
                            // row gets no parent column.
                            if (!id_parent_key.equals("")) {
                                CurrentObj.put(id_parent_key, id_parent_value);
                            }
                            CurrentObj.put("created_on", mymodel_date.gen_date());
                            CurrentObj.put("updated_on", mymodel_date.gen_date());
                            // The table is checked through mymodel_tool before the insert. If the
                            // insert throws, the error is only printed, and the new id is still
                            // appended and broadcast.
                            mymodel_tool.check_table_sqlite(mAct, tablename_str);
                            try {
                                mymodel_sqlite.insert_into_sqlite(mAct, tablename_str, CurrentObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String mystocky_value = tv_stock_value.getText().toString();
                            String NewArray = "";
                            JSONArray mystarray = null;
                            try {
                                // Text that is not a JSON array, such as the empty string of an
                                // untouched field, fails here. In that case the else branch starts
                                // a new one-element array with the new id.
                                mystarray = new JSONArray(mystocky_value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (mystarray != null) {
                                mystarray.put(mystarray.length(), gen_id);
                                NewArray = mystarray.toString();
                            } else {
                                JSONArray newJsonArray = new JSONArray();
                                newJsonArray.put(0, gen_id);
                                NewArray = newJsonArray.toString();
                            }
                            tv_stock_value.setText(NewArray);
                            JSONObject json_extra_field = new JSONObject();
                            mymodel_json.PutStrInObj(json_extra_field, "new_id", gen_id);
                            mymodel_json.PutStrInObj(json_extra_field, "function_name", "CalcForm");
                            mymodel_json.PutStrInObj(json_extra_field, "key_name", id_current_key);
                            mymodel_json.PutStrInObj(json_extra_field, "broadcast_name", "generic_act");
                            mymodel_broadcast.send_broadcast_obj(mAct, json_extra_field);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                })
                .setNegativeButton("ANNULER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mymodel_hardware.keyboardHide(mAct, txtInput);
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
        // Focus goes to the input and the soft keyboard is forced open; both buttons hide it again
        // through keyboardHide.
        txtInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
