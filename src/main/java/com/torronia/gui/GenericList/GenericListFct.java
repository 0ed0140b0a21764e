package com.torronia.gui.GenericList;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.torronia.gui.modal.FragmentModalFct;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_gui;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_upload;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fonctions partagées par les listes (GenericListActivity, FragmentReserve, FragmentReserveGrid,
 * FragmentReserveMap) : suppression en deux temps, recherche, position de défilement.
 */
public class GenericListFct {

    private static final String TAG = "GenListFct";

    /**
     * Première étape de la suppression : demande confirmation (mymodel_gui.CreateBuilder). "Oui"
     * envoie "ConfirmDelete" avec id_ele au broadcast courant, dont le récepteur appelle
     * DeleteMeConfirm. "Non" ne fait rien.
     */
    public static void DeleteMe(final Activity mAct, String table, final String id_item, String id_page, String id_session) {
        Log.d(TAG, "DeleteMe " + table + " id_item : " + id_item + " id_page : " + id_page + " id_session : " + id_session);

        String lg = mymodel_locale.get_lg_user(mAct);

        // le titre de l'élément, lu comme le fait la modale (title_key du formulaire)
        JSONObject data_item = mymodel_sqlite.get_tbl_sqlite(mAct, table, "id", id_item, "", "");
        String title_item = mymodel_json.StrIsInObj(data_item, mymodel_json.find_title_key_name(mAct, table));

        String info_text;
        // Any language other than "fr" gets the English text, as CreateBuilder does for its labels.
        if (lg.equals("fr")) {
            info_text = "Supprimer " + title_item + " ?";
        } else {
            info_text = "Delete " + title_item + " ?";
        }

        mymodel_gui.CreateBuilder(mAct, info_text, id_item, "ConfirmDelete");
    }

    /**
     * Seconde étape : marque la ligne id_ele supprimée (deleted_on), puis demande au broadcast courant de
     * recalculer sa liste ("CalcList").
     */
    public static void DeleteMeConfirm(Activity mAct, String table, String id_ele) {
        Log.d(TAG, "DeleteMeConfirm " + table + " id_ele : " + id_ele);

        // suppression douce, comme mymodel_photo et mymodel_movie, envoyée au back office comme la note d'une liste
        // (non envoyée, sended reste "0" pour la synchro sortante)
        JSONObject soft_delete = new JSONObject();
        mymodel_json.PutStrInObj(soft_delete, "deleted_on", mymodel_date.gen_date());
        mymodel_json.PutStrInObj(soft_delete, "updated_on", mymodel_date.gen_date());
        mymodel_json.PutStrInObj(soft_delete, "sended", "0");
        JSONObject return_delete = mymodel_sqlite.update_sqlite(mAct, table, soft_delete, "id", id_ele);
        Log.d(TAG, "return_delete : " + return_delete);
        JSONObject data_upload = new JSONObject();
        mymodel_json.PutStrInObj(data_upload, "url_upload", "");
        mymodel_json.PutArrayInObj(data_upload, "data", mymodel_json.PutObjInArray(new JSONArray(), mymodel_sqlite.get_tbl_sqlite(mAct, table, "id", id_ele, "", "")));
        mymodel_upload.send_only_one_data(mAct, table, data_upload, mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION"));
        // la ligne supprimée n'est plus choisie (bouton de sa ligne) : le formulaire suivant en crée une nouvelle
        mymodel_pref.remove_my_value_string_preference(mAct, "id_selected_" + table);

        String broadcast_name = mymodel_pref.get_my_value_string_preference(mAct, "current_broadcast_name");
        if (broadcast_name.equals("")) {
            broadcast_name = "generic_act";
        }

        JSONObject refresh = new JSONObject();
        mymodel_json.PutStrInObj(refresh, "function_name", "CalcList");
        mymodel_json.PutStrInObj(refresh, "broadcast_name", broadcast_name);
        mymodel_broadcast.send_broadcast_obj(mAct, refresh);
    }

    /**
     * Recherche de la liste : même écouteur que la modale, posé sur le champ SearchInput de
     * l'écran.
     */
    public static void EnableTextListener(Activity mAct, JSONObject DataTpl) {
        View rootView = mAct.getWindow().getDecorView();
        FragmentModalFct.EnableTextListener(mAct, rootView, DataTpl);
    }

    /**
     * Sauve la position de défilement (première ligne visible et son décalage) par page et par
     * session.
     */
    public static void StorePosList(Activity mAct, ListView list, String id_page, String id_session) {
        if (list == null) {
            return;
        }
        int index = list.getFirstVisiblePosition();
        View first = list.getChildAt(0);
        int top = (first == null) ? 0 : (first.getTop() - list.getPaddingTop());

        String key_pos = "pos_list" + id_page + "_" + id_session;
        Log.d(TAG, "StorePosList " + key_pos + " : " + index + " / " + top);
        mymodel_pref.put_my_value_string_preference(mAct, key_pos + "_index", "" + index);
        mymodel_pref.put_my_value_string_preference(mAct, key_pos + "_top", "" + top);
    }

    /**
     * Remet la liste à la position sauvée par StorePosList pour cette page et cette session.
     */
    public static void RestorePosList(Activity mAct, ListView list, String id_page, String id_session) {
        if (list == null) {
            return;
        }
        String key_pos = "pos_list" + id_page + "_" + id_session;
        String index_str = mymodel_pref.get_my_value_string_preference(mAct, key_pos + "_index");
        if (index_str.equals("")) {
            return;
        }
        int index = mymodel_json.StrToInt(index_str);
        int top = mymodel_json.StrToInt(mymodel_pref.get_my_value_string_preference(mAct, key_pos + "_top"));
        Log.d(TAG, "RestorePosList " + key_pos + " : " + index + " / " + top);

        // la liste a pu raccourcir depuis (suppression, recherche)
        if (index < list.getCount()) {
            list.setSelectionFromTop(index, top);
        }
    }

    /**
     * Valeur de la colonne keyName à la ligne i, "" si absente.
     */
    public static String find_id(int i, ArrayList<Map<String, String>> data, String keyName) {
        String value = data.get(i).get(keyName);
        if (value == null) {
            return "";
        }
        return value;
    }
}
