package com.torronia.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

/**
 * Holds the TextToSpeech engine used by mymodel_tts.tts_speak. mtts is set in onCreate and set back
 * to null when the service is destroyed, so nothing is spoken while the service is not running.
 */
public class SpeakerService extends Service {

    public static final String TAG = "SpeakerService";

    public static TextToSpeech mtts;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate service TTS");
        mtts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // textes en français (mymodel_tts remplace "nbr" par "nombre")
                    int result = mtts.setLanguage(Locale.FRENCH);
                    Log.d(TAG, "TTS initialisé, langue : " + result);
                } else {
                    Log.e(TAG, "TTS initialisation en erreur : " + status);
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand service TTS");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy service TTS");
        if (mtts != null) {
            mtts.stop();
            mtts.shutdown();
            mtts = null;
        }
        super.onDestroy();
    }
}
