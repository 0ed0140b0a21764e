/*
 * Shows a screen telling the user that a GPS position is being looked for. onCreate sets the
 * layout and finds the status and title views. onResume makes the status text visible and resets
 * its message each time the screen returns, and the back key is routed through the app service.
 */
package com.torronia.gui.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.LocationListener_custom;

import org.osmdroid.util.GeoPoint;

public class GPSWaitActivity extends GenericActivity {
    private static final String TAG = "gpswaitactivity";

    private static final int MINIMUM_DISTANCE = 50;
    private static final int MINIMUM_T = 1000 * 10;
    private static final int MY_PERMISSION_ACCESS_COARSE_LOCATION = 11;
    private static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 12;

    private LocationManager mLocationManager;
    private LocationManager locationManager;
    private String mProviderName;
    private LocationListener mLocationListener;

    private LocationListener_custom locationlistener;
    private Location lastLocation;
    private TextView GPSInfo;
    private TextView TextInfo;
    TextView t;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setContentView(R.layout.start_gps_wait);

        GPSInfo = (TextView) findViewById(R.id.gps_text);
        t = (TextView) findViewById(R.id.title);

    }

    @Override
    public void onResume() {
        super.onResume();
        GPSInfo.setVisibility(View.VISIBLE);
        GPSInfo.setText("Localisation GPS en cours ...");
    }


    public void updatesheet_distance_gps(GeoPoint position_autre_point) {
        GPSInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the app service is told about the return with
        // this activity.
        super.onBackPressed();
        BackDirective();
    }

    public void BackDirective() {
        // Reports the back step to MainApp.service.activityBack with this activity, the code 1 and
        // no extra data.
        MainApp.service.activityBack(GPSWaitActivity.this, 1, null);
    }

}
