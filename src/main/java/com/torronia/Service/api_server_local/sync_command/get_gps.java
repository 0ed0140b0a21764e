/*
 * Returns the position last stored in the string preferences mylat, mylng and mynorth as a JSON
 * object with the current generated date. The values are passed through as strings without checks.
 */
package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;

import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

public class get_gps {
    public static String TAG = "get_gps";

    public static NanoHTTPD.Response get_gps(NanoHTTPD.IHTTPSession session, Context mContextR) {

        String my_lat = mymodel_pref.get_my_value_string_preference(mContextR, "mylat");
        String my_lng = mymodel_pref.get_my_value_string_preference(mContextR, "mylng");
        String my_north = mymodel_pref.get_my_value_string_preference(mContextR, "mynorth");

        JSONObject GPSdata = new JSONObject();
        mymodel_json.PutStrInObj(GPSdata,"date",mymodel_date.gen_date());
        mymodel_json.PutStrInObj(GPSdata,"lat",my_lat);
        mymodel_json.PutStrInObj(GPSdata,"lng",my_lng);
        mymodel_json.PutStrInObj(GPSdata,"true_north",my_north);

        // No MIME type is set here, so NanoHTTPD's default of text/html applies.
        return NanoHTTPD.newFixedLengthResponse(GPSdata.toString());
    }

}
