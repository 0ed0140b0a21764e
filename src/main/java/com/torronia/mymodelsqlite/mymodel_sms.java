package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class mymodel_sms {
    public static final String TAG = "MM_sms";

    private static String message_to_send;
    private static int PhoneNumberL;

    public static Activity mAct;
    public static Context mContext;

    private static int mMessageSentParts;
    private static int mMessageSentTotalParts;
    private static int mMessageSentCount;
    private static String[] PhoneNumberA;

    private static JSONObject get_json_obj_gcm = new JSONObject();



    public static void SendSMS(Context mContextR, JSONObject get_json_obj_gcmR) {



        Log.d(TAG, "SendSMS start");

        //memorise tous en local
        get_json_obj_gcm = get_json_obj_gcmR;
        mContext = mContextR;

        registerBroadCastReceivers();

        mMessageSentCount = 0;




        Log.d(TAG, "get_json_obj_gcm ... => " + get_json_obj_gcm);

        String sms_phone = mymodel_json.StrIsInObj(get_json_obj_gcm, "sms_phone");
        PhoneNumberA = mymodel_string.ExplodeString(sms_phone,";");

        PhoneNumberL = PhoneNumberA.length;

        Log.d(TAG, "PhoneNumberL ... => " +PhoneNumberL);
        sendSMS();

    }


    private static void sendSMS() {

        Log.i(TAG, "attente sur fonction envoi SMS");


        message_to_send = mymodel_json.StrIsInObj(get_json_obj_gcm , "sms_text");


        if (mMessageSentCount < PhoneNumberL) {

            String phoneNumber = PhoneNumberA[mMessageSentCount];

            Log.i(TAG, "phoneNumber " + mMessageSentCount+" : "+phoneNumber);

            if ((mymodel_string.StrLength(phoneNumber) >= 10)) {


                SmsManager smsManager = SmsManager.getDefault();

                ArrayList<String> parts = smsManager.divideMessage(message_to_send);
                mMessageSentTotalParts = parts.size();

                Log.i(TAG, "Message Count: " + mMessageSentTotalParts);

                ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
                ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();

                PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent(
                        "sent"), 0);
                PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0,
                        new Intent("delivered"), 0);

                for (int j = 0; j < mMessageSentTotalParts; j++) {
                    sentIntents.add(sentPI);
                    deliveryIntents.add(deliveredPI);

                }


                mMessageSentParts = 0;
                smsManager.sendMultipartTextMessage(phoneNumber, null, parts,
                        sentIntents, deliveryIntents);


            } else {
                Log.i(TAG, "mauvais numéro de téléphone : " + mMessageSentCount+ " : "+phoneNumber);
            }


        }
        else{

            Log.i(TAG, "fin envoi");
        }
    }


    private static void registerBroadCastReceivers() {
        // ---when the SMS has been sent---
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:

                        mMessageSentParts++;
                        // toutes les parties envoyées : on passe au numéro suivant
                        if (mMessageSentParts == mMessageSentTotalParts) {
                            mMessageSentCount++;
                            Log.i(TAG, "fin envoi du sms passe au suivant ...");
                            sendSMS();
                        }
                        break;
                }
            }
        }, new IntentFilter("sent"));

        // ---when the SMS has been delivered---
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        break;
                }
            }
        }, new IntentFilter("delivered"));
    }

}
