/*
 * Exchanges JSON payloads between parts of the app through Android broadcasts, and writes status
 * text straight into an activity's views. create_broadcast and remove_broadcast register and
 * unregister receivers on the process-local LocalBroadcastManager. Each sender puts the payload as
 * a JSON string under the extra "button_object_str" on an Intent whose action is the target name.
 * Receivers match by action only, so the name given to create_broadcast must equal the sender's
 * broadcast_name or the fixed "generic_act_sync" action. send_log_ui does not broadcast at all and
 * sets two TextViews directly.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torronia.R;
import com.torronia.app.MainApp;

import org.json.JSONObject;

public class mymodel_broadcast {

    static final String TAG = "mm_broadcast";

    /**
     * Receivers registered here only see intents sent through LocalBroadcastManager in this
     * process. The manager keeps a reference to the receiver until remove_broadcast is called, so
     * each registration should be paired with a removal.
     */
    public static void create_broadcast(Context context, String broadcast_name, BroadcastReceiver receiver_to_create) {

        Log.v(TAG, "create_broadcast start pour " + broadcast_name);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.registerReceiver(receiver_to_create, new IntentFilter(broadcast_name));

    }

    public static void remove_broadcast(Activity mn, String broadcast_name, BroadcastReceiver receiver_to_create) {

        // unregisterReceiver removes the receiver from every action it was registered for,
        // whatever broadcast_name is passed.
        LocalBroadcastManager.getInstance(mn).unregisterReceiver(receiver_to_create);

    }

    public static void send_log_ui(Activity activity, String message_return, String log_data) {

        Log.v(TAG, "send_log_ui activity ");

        if (activity == null) {
            Log.v(TAG, "send_log_ui activity est NULL");
            return;
        }

        Log.v(TAG, "send_log_ui message_return => " + message_return);
        Log.v(TAG, "send_log_ui log_data => " + log_data);

        TextView message_return_elem = (TextView) activity.findViewById(R.id.message_return);
        TextView current_info_TxtField_elem = (TextView) activity.findViewById(R.id.current_info_TxtField);

        // Only message_return's view is null-checked, and the second view is written under that
        // same check, so the layout is expected to hold both views together.
        if (message_return_elem != null) {

            message_return_elem.setText(message_return);
            current_info_TxtField_elem.setText(log_data);

        }

    }

    public static void send_broadcast_obj(Context mn, JSONObject obj_broadcast) {

        Log.d(TAG, "send_broadcast_obj start");

        String broadcast_name = mymodel_json.StrIsInObj(obj_broadcast, "broadcast_name");

        // An empty broadcast_name stops the send after logging the payload, so no Intent is built.
        if (broadcast_name.equals("")) {

            Log.e(TAG, "attention broadcast name est vide, arrêt :p");
            Log.d(TAG, "ObjBroadcast : " + obj_broadcast);
            return;

        }

        String receiver_string = mymodel_json.ObjToStr(obj_broadcast);
        Log.d(TAG, "send_broadcast_obj start broadcast_name => " + broadcast_name);

        // The whole object, broadcast_name included, travels as the extra's string, and receivers
        // must parse it back into JSON.
        Intent intent = new Intent(broadcast_name);

        intent.putExtra("button_object_str", receiver_string);

        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(mn);
        bm.sendBroadcast(intent);

    }

    public static void send_broadcast(Context mn, String current_info, String log_data) {

        JSONObject obj_broadcast = new JSONObject();

        // The payload always names the function "RefreshView" and carries current_info and
        // log_data. It goes to the fixed "generic_act_sync" action rather than to a caller-chosen
        // name.
        mymodel_json.PutStrInObj(obj_broadcast, "function_name", "RefreshView");
        mymodel_json.PutStrInObj(obj_broadcast, "current_info", current_info);
        mymodel_json.PutStrInObj(obj_broadcast, "log_data", log_data);

        Intent intent = new Intent("generic_act_sync");
        intent.putExtra("button_object_str", obj_broadcast.toString());

        Log.v(TAG, "send_broadcast " + MainApp.broadcast_name_sync + " : " + obj_broadcast);

        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(mn);
        bm.sendBroadcast(intent);

    }

    public static void send_broadcast_object(Context mn, JSONObject obj_broadcast) {

        Log.d(TAG, "send_broadcast_object start");

        String function_name = mymodel_json.StrIsInObj(obj_broadcast, "function_name");

        String broadcast_name = mymodel_json.StrIsInObj(obj_broadcast, "broadcast_name");
        Log.d(TAG, "function_name OK broadcast : " + broadcast_name + " " + function_name);

        Intent broadcast_object = new Intent(broadcast_name);
        broadcast_object.putExtra("button_object_str", obj_broadcast.toString());
        // This method sends through Context.sendBroadcast, a system-wide broadcast, unlike the
        // other senders. Receivers registered only through create_broadcast on
        // LocalBroadcastManager therefore do not get it. function_name is read only for the log.
        mn.sendBroadcast(broadcast_object);

    }

}
