/*
 * Relays messages from a paired wearable to the phone's UI. Messages on the path "/message_pathx"
 * are decoded to text and re-broadcast locally with action ACTION_SEND under the extra "message",
 * which is the broadcast MainActivity's MessageReceiver listens for. Messages on any other path go
 * to the superclass.
 */
package com.torronia.gui.AndroidWear;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class ListenerService extends WearableListenerService {
    String TAG = "mobile Listener";


    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // This string must equal the datapath MainActivity sends on, or the message falls through
        // to the superclass branch.
        if (messageEvent.getPath().equals("/message_pathx")) {

            // The bytes are decoded with the platform default charset, and SendThread encodes with
            // getBytes() in the same way.
            final String message = new String(messageEvent.getData());
            Log.v(TAG, "Message path received on phone is: " + messageEvent.getPath());
            Log.v(TAG, "Message received on phone is: " + message);

            Intent messageIntent = new Intent();
            // ACTION_SEND is the action MainActivity's IntentFilter matches, so changing it here
            // breaks delivery to the activity.
            messageIntent.setAction(Intent.ACTION_SEND);
            messageIntent.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);

        } else {
            super.onMessageReceived(messageEvent);
        }
    }


} // class end
