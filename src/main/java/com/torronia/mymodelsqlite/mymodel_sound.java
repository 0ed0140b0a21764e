/*
 * Raises the device's music stream volume to its maximum through the system AudioManager. Both
 * static overloads do this; the one taking a string first reads the ringer mode and leaves the
 * volume alone in silent mode.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

// les sons
public class mymodel_sound {

    public static String TAG = "mm_sound";

    public static void playsound(Activity mAct){

        Log.v(TAG,"playsound");

        // A null activity has no system services to ask, so the call returns before
        // getSystemService.
        if(mAct == null){
            Log.v(TAG,"mAct est null");
            return;
        }

        AudioManager mgr = (AudioManager)mAct.getSystemService(Context.AUDIO_SERVICE);
        // The last argument 0 passes no flags, so no volume panel or sound accompanies the change.
        mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

    }

    public static void playsound(Activity mAct,String value) {
        Log.v(TAG,"playsound");

        if(mAct == null){
            Log.v(TAG,"mAct est null");
            return;
        }

        AudioManager audio = (AudioManager) mAct.getSystemService(Context.AUDIO_SERVICE);
        Boolean do_not_play = false;
        // Only RINGER_MODE_SILENT sets the skip flag; vibrate and normal modes are just logged and
        // go on to the volume change.
        switch( audio.getRingerMode() ){
            case AudioManager.RINGER_MODE_SILENT:
                Log.i("MyApp","Silent mode");
                do_not_play = true;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.i("MyApp","Vibrate mode");
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Log.i("MyApp","Normal mode");
                break;
        }


        if(do_not_play){
            Log.e(TAG,"pas de son");
        }else {

            int max_volume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC,max_volume,0);
        }

    }


}
