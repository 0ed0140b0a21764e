package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.bingoogolapple.alertcontroller.BGAAlertController;

import org.json.JSONObject;

public class mymodel_push_receive {
    public static String TAG = "mm_push_receive";

    /**
     * The alert itself is built by mymodel_modale.create_modale from msg_title / msg_text (or
     * title_fr / text_fr) and _id_toolbar_bottom. mymodel_modale always draws the Alert style, which
     * is the style every caller passes.
     */
    public static void create_modale(Activity mAct, BGAAlertController.AlertControllerStyle style, JSONObject data_full) {
        Log.d(TAG, "create_modale " + style + " : " + data_full);
        mymodel_modale.create_modale(mAct, data_full);
    }

    /**
     * Modal for a map poi. button_object is the toolbar row clicked in the poi bubble
     * (MyInfoWindow), carrying id_item and table_name. The poi becomes the selected item, as in the
     * map's showSortPopup, so the modal's buttons act on it. The modal model is the MODALE row named
     * by the button's _id_modale, else by the poi's; without one, the poi row itself (title_fr /
     * text_fr) is shown.
     */
    public static void create_modale_tpl(Activity mAct, BGAAlertController.AlertControllerStyle style, JSONObject button_object) {
        String table_name = mymodel_json.StrIsInObj(button_object, "table_name");
        String id_item = mymodel_json.StrIsInObj(button_object, "id_item");
        Log.d(TAG, "create_modale_tpl " + table_name + " : " + id_item);

        JSONObject data_poi = mymodel_sqlite.get_tbl_sqlite(mAct, table_name, "id", id_item, "", "");
        Log.d(TAG, "data_poi : " + data_poi);
        mymodel_pref.put_id_in_pref(mAct, table_name, id_item);
        mymodel_pref.put_ObjectTmp_in_pref(mAct, table_name, data_poi);

        String id_modale = mymodel_json.StrIsInObj(button_object, "_id_modale");
        if (id_modale.equals("")) { id_modale = mymodel_json.StrIsInObj(data_poi, "_id_modale"); }
        JSONObject data_tpl = mymodel_sqlite.get_tbl_sqlite(mAct, "MODALE", "id", id_modale, "", "");
        if (data_tpl == null) {
            Log.d(TAG, "pas de MODALE pour " + id_modale + ", affiche le poi");
            data_tpl = data_poi;
        }
        create_modale(mAct, style, data_tpl);
    }

    /**
     * Push sent through the local server's /broadcast.php: the listed tables (select_table
     * "t1;t2;") are synced in, function_name goes to the receiver named by for_broadcast (else the
     * screen in front), and a payload with msg_title is also notified.
     */
    public static void receive_push(Context mContext, JSONObject push_obj) {
        Log.d(TAG, "receive_push : " + push_obj);
        String function_name = mymodel_json.StrIsInObj(push_obj, "function_name");
        String select_table = mymodel_json.StrIsInObj(push_obj, "select_table");

        if (!select_table.equals("")) {
            Activity mAct = null;
            if (mContext instanceof Activity) { mAct = (Activity) mContext; }
            mymodel_sync_in.QueueSyncInDataInitGCM(mAct, mContext, push_obj);
        }

        if (!function_name.equals("")) {
            String broadcast_name = mymodel_json.StrIsInObj(push_obj, "for_broadcast");
            if (broadcast_name.equals("")) { broadcast_name = mymodel_pref.get_my_value_string_preference(mContext, "current_broadcast_name"); }
            if (broadcast_name.equals("")) { broadcast_name = "generic_act"; }
            mymodel_json.PutStrInObj(push_obj, "broadcast_name", broadcast_name);
            mymodel_broadcast.send_broadcast_obj(mContext, push_obj);
        }

        // sans msg_title, createNotificationv2 ne notifie pas
        mymodel_notification.createNotificationv2(mContext, push_obj);
    }
}
