/*
 * Links a modal's search box to the list refresh. After each edit, the text is saved in
 * preferences under a key tied to the selected session. A JSONObject asking for "CalcList" with
 * that search term is then broadcast, addressed to whatever broadcast name the active modal last
 * stored in preferences.
 */
package com.torronia.gui.modal;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;

import org.json.JSONObject;

public class FragmentModalFct {

    private static String TAG = "FragmentModalFct";

    /**
     * Stays empty in this class, so the preference key is "search_term" plus the session id;
     * session "12" gives "search_term12".
     */
    private static String tpl_table_name = "";

    /**
     * Static, so it is shared by every listener attached through EnableTextListener.
     */
    private static String search_term = "";

    // textlistener recherche

    public static void EnableTextListener(Activity mAct, View rootView, JSONObject DataTpl) {

        // Read once when the listener is attached, so a later session change does not alter the
        // key used by this listener.
        String current_id_session = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");

        EditText EditTextSearch = rootView.findViewById(R.id.SearchInput);

        EditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                int charSequence_size = charSequence.length();

            }

            @Override
            public void afterTextChanged(Editable editable) {

                Log.d(TAG, "afterTextChanged x1 => " + editable);

                if (search_term == null) {
                    search_term = "";

                }

                // Concatenating with "" turns the Editable into a String; a cleared field gives
                // "".
                search_term = editable + "";

                mymodel_pref.put_my_value_string_preference(mAct, "search_term" + current_id_session + tpl_table_name, search_term);

                JSONObject initbroadcast = new JSONObject();

                mymodel_json.PutStrInObj(initbroadcast, "function_name", "CalcList");

                mymodel_json.PutStrInObj(initbroadcast, "search_term", search_term);
                // The broadcast name is read at each edit, so it targets whichever modal most
                // recently ran onViewCreated.
                mymodel_json.PutStrInObj(initbroadcast, "broadcast_name", mymodel_pref.get_my_value_string_preference(mAct, "current_broadcast_name"));

                mymodel_broadcast.send_broadcast_obj(mAct, initbroadcast);


            }
        });


    }
}
