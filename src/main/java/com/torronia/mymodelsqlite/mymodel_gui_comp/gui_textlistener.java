package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;

import org.json.JSONObject;

/**
 * Ecouteur du champ de recherche d'une liste. Chaque saisie est gardée dans la préférence
 * "search_term" (lue par GenericListCalc pour filtrer les lignes) puis "CalcList" est envoyé au
 * broadcast courant, qui recalcule la liste.
 */
public class gui_textlistener {
    static final String TAG = "MM_textlistener";

    /**
     * Un seul écouteur par champ : celui posé avant est retiré, sinon chaque rafraîchissement de la
     * liste en ajouterait un de plus.
     */
    private static TextWatcher current_listener = null;
    private static EditText current_edittext = null;

    /**
     * Pose l'écouteur sur le champ et le retourne, pour que l'appelant puisse le retirer
     * (removeTextChangedListener).
     */
    public static TextWatcher textlisten(final EditText EditTextSearch) {

        if (current_listener != null && current_edittext != null) {
            current_edittext.removeTextChangedListener(current_listener);
        }

        TextWatcher listener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String search_term = editable + "";
                Log.d(TAG, "afterTextChanged search_term => " + search_term);

                // le terme est relu par GenericListCalc pendant le calcul de la liste
                mymodel_pref.put_my_value_string_preference(EditTextSearch.getContext(), "search_term", search_term);

                String broadcast_name = mymodel_pref.get_my_value_string_preference(EditTextSearch.getContext(), "current_broadcast_name");
                if (broadcast_name.equals("")) {
                    broadcast_name = "generic_act";
                }

                JSONObject initbroadcast = new JSONObject();
                mymodel_json.PutStrInObj(initbroadcast, "function_name", "CalcList");
                mymodel_json.PutStrInObj(initbroadcast, "search_term", search_term);
                mymodel_json.PutStrInObj(initbroadcast, "broadcast_name", broadcast_name);
                mymodel_broadcast.send_broadcast_obj(EditTextSearch.getContext(), initbroadcast);
            }
        };

        EditTextSearch.addTextChangedListener(listener);
        current_listener = listener;
        current_edittext = EditTextSearch;

        return listener;
    }
}
