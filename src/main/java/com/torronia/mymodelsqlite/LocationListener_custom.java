/*
 * Provides an Android LocationListener. On each fix it stores the position as an osmdroid
 * GeoPoint, saves the coordinates through mymodel_gps, and for module "GPSWaitActivity" passes the
 * point to that activity's distance update. The constructor sets only the module and the activity;
 * mContext is a public field the constructor does not set.
 */
package com.torronia.mymodelsqlite;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.torronia.gui.gps.GPSWaitActivity;

import org.osmdroid.util.GeoPoint;

public class LocationListener_custom {

    private static final String TAG = "LocationListener_custom";
    private final String module ;
    public Context mContext;
    public GeoPoint locGeoPoint;

    private GPSWaitActivity GPSWaitActivity = null;

    public LocationListener myLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            locGeoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());

            // Longitude is passed before latitude here, the reverse of the GeoPoint constructor
            // above.
            mymodel_gps.setGeo_gps(mContext, location.getLongitude(), location.getLatitude());

            Log.i(TAG, "module => " + module + " locGeoPoint => " + locGeoPoint);

            // == compares references, so this runs only when module is the very same String
            // object, such as the same literal.
            if (module == "GPSWaitActivity") {
                // Any exception from the update, including a null activity, is printed and does
                // not escape the callback.
                try {
                    GPSWaitActivity.updatesheet_distance_gps(locGeoPoint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Status and provider changes are ignored.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationListener_custom(String module, GPSWaitActivity  GPSWaitActivity) {
        Log.i(TAG , "LocationListener_custom" );
        this.module = module;
        this.GPSWaitActivity = GPSWaitActivity;
    }
}
