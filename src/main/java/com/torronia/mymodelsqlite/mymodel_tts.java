/*
 * Speaks text through the shared TextToSpeech instance held in SpeakerService.mtts, unless the
 * tts_enabled preference is the string "false".
 */
package com.torronia.mymodelsqlite;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.torronia.Service.SpeakerService;

public class mymodel_tts {

    public static void tts_speak(Context c, String get_text){
        Log.i("TTS", "tts_speak => " + get_text);
        String running_tts = mymodel_pref.get_my_value_string_preference(c,"tts_enabled");
        Log.i("TTS", "String running_tts  => " + running_tts );
        // Only the exact value "false" disables speech; any other stored value, including "",
        // counts as enabled.
        if (running_tts.equals("false")) {
            Log.i("TTS", "tts non activé" );
        } else {
            Log.i("TTS", "tts activé" );
            // When the service has not created its engine yet, the call does nothing.
            if(  SpeakerService.mtts != null ) {
                try {
                    // Replaces every "nbr" substring, even inside words, e.g. "nbr de pages"
                    // becomes "nombre de pages".
                    get_text = get_text.replace("nbr", "nombre");
                    // QUEUE_FLUSH drops any utterance still queued, so the newest text interrupts
                    // the previous one.
                    SpeakerService.mtts.speak(get_text, TextToSpeech.QUEUE_FLUSH, null);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
