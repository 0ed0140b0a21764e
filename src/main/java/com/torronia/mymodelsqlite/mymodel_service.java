package com.torronia.mymodelsqlite;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torronia.app.MainApp;

public class mymodel_service {
        public static final String TAG = "MM_screenshot";


    /**
     * Matches the full class name against each running service the system reports. A null context
     * returns false.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {

            if (context == null){
                Log.i(TAG, "isMyServiceRunning attention null");
                return false;
            }

            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every entry. On recent Android versions the list holds
            // only this app's own services.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }

    /**
     * Stops the service named <app package>.Service.MyLocationService. The name must match the
     * running class exactly.
     */
    public static void KillService(Context context) {
        String service_to_destroy = MainApp.app_package_name +  ".Service" + ".MyLocationService";
        Log.i(TAG, "service_to_destroy : " +service_to_destroy);

        ActivityManager mActivityManager = null;

        try {
            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mActivityManager != null) {
            for (ActivityManager.RunningServiceInfo serviceInfo : mActivityManager.getRunningServices(Integer.MAX_VALUE)) {

                String test_service_name = serviceInfo.service.getClassName();
                Log.i(TAG, "test_service_name : " +test_service_name);


                if (service_to_destroy.equals(test_service_name)){
                    Log.i(TAG, "trouve stopService : " +service_to_destroy);
                    // Stops the service through the component taken from the running list. If the
                    // service is not running, nothing happens.
                    context.stopService(new Intent().setComponent(serviceInfo.service));

                }
            }
        }


    }

}
