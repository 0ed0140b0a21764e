package com.torronia.mymodelsqlite;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.File;

/**
 * Helpers to change the allowed location providers and to detect a rooted device.
 */
public class mymodel_root {
    private static String TAG = "mm_root";
    static String beforeEnable = "";
    public static void turnGpsOn(Context context){
        Log.i(TAG, "turnGpsOn start ;p");
        new Intent("android.settings.LOCATION_SOURCE_SETTINGS");

        beforeEnable = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        // Appends gps to the comma-separated provider list, so "network" becomes "network,gps".
        // Writing this setting needs system-level permission, and any failure is ignored.
        String newSet = String.format("%s,%s", beforeEnable, LocationManager.GPS_PROVIDER);
        try {
            Settings.Secure.putString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED, newSet);
        } catch (Exception e) {
        }

}



    private void turnGpsOff(Context context) {
        String newSet = "";

        // Settings.Secure.LOCATION_PROVIDERS_ALLOWED is a comma separated list of
        // enabled providers; remove all instances of "gps"
        if (beforeEnable ==null){
            beforeEnable = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            if (beforeEnable != null){
                String[] old_set_str = beforeEnable.split(",");
                int i_set = 0;
                // Rebuilds the list without gps. For example, "network,gps,wifi" becomes
                // "network,wifi".
                for (int i_old_set = 0; i_old_set<old_set_str.length; i_old_set++)
                    if (old_set_str[i_old_set].equals(LocationManager.GPS_PROVIDER))
                        continue;
                    else{
                        if (i_set>0)
                            newSet = newSet + ",";
                        newSet = newSet + old_set_str[i_old_set];
                        i_set++;
                    }
                beforeEnable = newSet;
            }

        }


        try {
            Settings.Secure.putString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED, beforeEnable);
        } catch (Exception e) {
        }
    }





    /**
     * Any one sign is enough: test-keys in the build tags, Superuser.apk present, or a "which su"
     * command that can be launched.
     */
    public static boolean isRooted() {
        String buildTags = android.os.Build.TAGS;

        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e1) {

        }

        return canExecuteCommand("/system/xbin/which su")
                || canExecuteCommand("/system/bin/which su") || canExecuteCommand("which su");
    }

    /**
     * Returns true when the process starts. Its exit status and output are never read.
     */
    private static boolean canExecuteCommand(String command) {
        boolean executedSuccesfully;
        try {
            Runtime.getRuntime().exec(command);
            executedSuccesfully = true;
        } catch (Exception e) {
            executedSuccesfully = false;
        }

        return executedSuccesfully;
    }


}
