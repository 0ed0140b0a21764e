/*
 * Phone-side test screen that exchanges text with connected wearables. Each tap starts a
 * SendThread that lists the connected nodes and sends "Hello wearable N" to each one on datapath,
 * blocking on the Wearable tasks off the UI thread. SendThread reports each outcome through
 * sendmessage, which posts to a Handler so logthis updates the logger TextView on the UI thread.
 * Messages relayed by ListenerService arrive as local ACTION_SEND broadcasts and are shown by
 * MessageReceiver. onCreate must set up the handler and the receiver; onDestroy unregisters the
 * receiver.
 */
package com.torronia.gui.AndroidWear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.torronia.R;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class MainActivity extends GenericActivity  {

    /**
     * Same path that ListenerService checks for incoming messages.
     */
    String datapath = "/message_pathx";  // path recepteur

    static String TAG = "Mobile MainActivity";

    Button mybutton;

    /**
     * Counter appended to each outgoing text: the first tap sends "Hello wearable 1", the next
     * "Hello wearable 2", and so on; it is read and incremented on the UI thread.
     */
    int num = 1;
    TextView logger;
    MessageReceiver messageReceiver;

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "ON RESUME GENLIST");
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the local broadcast manager stops delivering
        // to this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    public static void SendMsg() {
        Log.d(TAG, "ON RESUME GENLIST");
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_main_androidwear);

        mybutton = (Button) findViewById(R.id.sendbtn);
        mybutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            // sending runs on its own thread

                    String message = "Hello wearable " + num;
                    // The text is built before the thread starts, so the later num++ does not
                    // change what this thread sends.
                    new SendThread(datapath, message).start();
                    num++;

            }

        });

        logger = (TextView) findViewById(R.id.logger);

        // Handler
        handler = new Handler(new Handler.Callback() {
            // The Handler is built on the UI thread, so this callback runs there and may touch the
            // logger view; worker threads reach it through sendmessage.
            @Override
            public boolean handleMessage(Message msg) {

                Bundle bundle = msg.getData();

                // The key "logthis" must match the one sendmessage puts into the bundle.
                logthis(bundle.getString("logthis"));

                return true;
            }
        });

        // Matches the ACTION_SEND action set by ListenerService.
        IntentFilter messageFilter = new IntentFilter(Intent.ACTION_SEND);
        messageReceiver = new MessageReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, messageFilter);

    }

    /**
     * Local broadcasts are delivered on the main thread, so onReceive can write to the view
     * directly.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.v(TAG, "Main activity received message 1 : " + message);
            // Display message in UI
            logthis(message);
        }
    }



    public void logthis(String msg) {
        // Empty strings are skipped; each other message goes on a new line of the logger.
        if (msg.compareTo("") != 0) {
            logger.append("\n" + msg);
        }
    }

    /**
     * Same send steps as the button's click listener.
     */
    public void onClick(View view) {
        String message = "Hello wearable " + num;
        new SendThread(datapath, message).start();
        num++;
    }

    /**
     * Assigned in onCreate; sendmessage needs it set before any SendThread runs.
     */
    protected Handler handler;

    /**
     * Safe to call from any thread: it packs msg into a Bundle under "logthis" and queues it on
     * handler; the callback reads only the bundle, not what or arg1.
     */
    @Override
    public void sendmessage(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("logthis", msg); //extras
        Message message = handler.obtainMessage(); //msg
        message.setData(bundle);  //set data msg
        message.arg1 = 1;
        message.what = 1;
        handler.sendMessage(message);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v(TAG, "onKeyDown ");
        // Returning true consumes the back key, so the default finish does not run and navigation
        // goes through BackDirective.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v(TAG, "IS backbutton ");
            BackDirective();
            return true;
        } else {
            Log.v(TAG, "IS NOT backbutton");

            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onBackPressed() {
        BackDirective();
    }

    public void BackDirective() {
        MainApp.service.activityBack(this, 1,  null);

    }

    /**
     * Worker thread for one send; Tasks.await blocks, and the Tasks API refuses to await on the
     * main thread, so this work cannot run in onClick.
     */
    class SendThread extends Thread {
        String path;
        String message;

        //constructor
        SendThread(String p, String msg) {
            path = p;
            message = msg;
        }

        //sends the message via the thread to all connected wearables.
        public void run() {
            //first get all the nodes, ie connected wearable devices.

            Task<List<Node>> nodeListTask =
                    Wearable.getNodeClient(getApplicationContext()).getConnectedNodes();

            // An empty node list sends nothing and posts nothing to the UI.
            try {
                // Block on a task and get the result synchronously (because this is on a background
                // thread).
                List<Node> nodes = Tasks.await(nodeListTask);
                //Now send the message to each device.
                for (Node node : nodes) {
                    // The text is encoded with the default charset, which ListenerService mirrors
                    // when decoding.
                    Task<Integer> sendMessageTask =
                            Wearable.getMessageClient(MainActivity.this)
                                    .sendMessage(node.getId(), path, message.getBytes());
                    // Failures are caught per node, so one failed send does not stop the loop over
                    // the remaining nodes.
                    try {
                        // Block on a task and get the result synchronously (because this is on a background
                        // thread).
                        Integer result = Tasks.await(sendMessageTask);
                        sendmessage("SendThread: message send to " + node.getDisplayName());
                        Log.v(TAG, "SendThread: message send to " + node.getDisplayName());

                    } catch (ExecutionException exception) {
                        sendmessage("SendThread: message failed to" + node.getDisplayName());

                        Log.e(TAG, "Send Task failed: " + exception);

                    } catch (InterruptedException exception) {
                        // An interrupt is only logged; the loop carries on with the next node and
                        // the UI gets no line for it.
                        Log.e(TAG, "Send Interrupt occurred: " + exception);
                    }
                }

            } catch (ExecutionException exception) {
                // If the node list cannot be fetched, nothing is sent and the thread ends after
                // reporting the error.
                sendmessage("Node Task failed: " + exception);

                Log.e(TAG, "Node Task failed: " + exception);

            } catch (InterruptedException exception) {
                Log.e(TAG, "Node Interrupt occurred: " + exception);
            }
        }
    }



} //class end
