package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.torronia.app.GenericActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Position de l'appareil. La dernière position GPS est gardée dans les préférences mylat, mylng et
 * mygpsdate. Les pointages gardent le texte JSON de PosMix dans posgps / posgps_end, que
 * ReadBestGPS relit pour la carte.
 */
public class mymodel_gps {

    public static String TAG = "mm_gps";

    /**
     * Etapes de l'itinéraire en cours de simulation (table iti_tmp_user, par pos). Chargées au
     * premier appel de sim_itinerary, vidées par reset_itinerary / remove_itinerary.
     */
    private static JSONArray itinerary_steps = null;

    public static boolean PermValidGPS(Context mContext) {
        return mymodel_perm_check.Check_FINE_LOCATION(mContext);
    }

    /**
     * Vrai quand le fournisseur GPS est coupé dans les réglages du téléphone.
     */
    public static boolean UserDisabledGPS(Activity mAct) {
        LocationManager manager = (LocationManager) mAct.getSystemService(Context.LOCATION_SERVICE);
        return !manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Enregistre une position GPS. La longitude vient en premier.
     */
    public static void setGeo_gps(Context mContext, double lng, double lat) {
        Log.v(TAG, "setGeo_gps lat : " + lat + " lng : " + lng);
        mymodel_pref.put_my_value_string_preference(mContext, "mylat", "" + lat);
        mymodel_pref.put_my_value_string_preference(mContext, "mylng", "" + lng);
        mymodel_pref.put_my_value_string_preference(mContext, "mygpsdate", mymodel_date.gen_date());
    }

    /**
     * Dernière position connue d'un fournisseur, null sans permission ou sans position.
     */
    private static Location last_location(Context mContext, String provider) {
        if (!PermValidGPS(mContext)) {
            Log.e(TAG, "pas de permission de localisation");
            return null;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            return manager.getLastKnownLocation(provider);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Dernière position connue du fournisseur GPS : lat, lng, accuracy, time. Vide si aucune.
     */
    public static JSONObject getGPSLastKnown(Activity mAct) {
        JSONObject gps = new JSONObject();
        Location location = last_location(mAct, LocationManager.GPS_PROVIDER);
        if (location != null) {
            mymodel_json.PutStrInObj(gps, "lat", "" + location.getLatitude());
            mymodel_json.PutStrInObj(gps, "lng", "" + location.getLongitude());
            mymodel_json.PutStrInObj(gps, "accuracy", "" + location.getAccuracy());
            mymodel_json.PutStrInObj(gps, "time", "" + location.getTime());
        }
        return gps;
    }

    /**
     * Mélange des positions : gps_lat / gps_lng (dernière position GPS des préférences, datée
     * gps_date) et net_lat / net_lng (dernière position par réseau). Une clé reste vide quand la
     * position manque.
     */
    public static JSONObject PosMix(Context mContext) {
        JSONObject mix = new JSONObject();
        mymodel_json.PutStrInObj(mix, "gps_lat", mymodel_pref.get_my_value_string_preference(mContext, "mylat"));
        mymodel_json.PutStrInObj(mix, "gps_lng", mymodel_pref.get_my_value_string_preference(mContext, "mylng"));
        mymodel_json.PutStrInObj(mix, "gps_date", mymodel_pref.get_my_value_string_preference(mContext, "mygpsdate"));

        String net_lat = "";
        String net_lng = "";
        Location net = last_location(mContext, LocationManager.NETWORK_PROVIDER);
        if (net != null) {
            net_lat = "" + net.getLatitude();
            net_lng = "" + net.getLongitude();
        }
        mymodel_json.PutStrInObj(mix, "net_lat", net_lat);
        mymodel_json.PutStrInObj(mix, "net_lng", net_lng);
        return mix;
    }

    /**
     * Lit posgps : le texte JSON de PosMix, ou la forme "lat;lng". Rend lat, lng et mode : "gps"
     * pour la position GPS, "net" quand seule la position par réseau existe. lat reste vide quand
     * aucune position n'est lisible.
     */
    public static JSONObject ReadBestGPS(String posgps) {
        JSONObject best = new JSONObject();
        String lat = "";
        String lng = "";
        String mode = "";

        if (posgps == null) {
            posgps = "";
        }
        posgps = posgps.trim();

        if (posgps.startsWith("{")) {
            JSONObject mix = mymodel_string.StrToJsonObject(posgps);
            lat = mymodel_json.StrIsInObj(mix, "gps_lat");
            lng = mymodel_json.StrIsInObj(mix, "gps_lng");
            mode = "gps";
            if (lat.equals("")) {
                lat = mymodel_json.StrIsInObj(mix, "net_lat");
                lng = mymodel_json.StrIsInObj(mix, "net_lng");
                mode = "net";
            }
        } else if (posgps.contains(";")) {
            String[] parts = posgps.split(";");
            if (parts.length > 1) {
                lat = parts[0].trim();
                lng = parts[1].trim();
            }
            mode = "gps";
        }

        if (lat.equals("")) {
            lng = "";
            mode = "";
        }
        mymodel_json.PutStrInObj(best, "lat", lat);
        mymodel_json.PutStrInObj(best, "lng", lng);
        mymodel_json.PutStrInObj(best, "mode", mode);
        return best;
    }

    /**
     * Retour de la carte : l'itinéraire en mémoire est oublié.
     */
    public static void remove_itinerary() {
        Log.d(TAG, "remove_itinerary");
        reset_itinerary();
    }

    /**
     * Nouvel itinéraire demandé : les étapes seront relues au prochain sim_itinerary.
     */
    public static void reset_itinerary() {
        Log.d(TAG, "reset_itinerary");
        itinerary_steps = null;
    }

    /**
     * Etape step de l'itinéraire (iti_tmp_user trié par pos) avec "length" = nombre d'étapes. Au-delà
     * de la dernière, rend la dernière étape.
     */
    public static JSONObject sim_itinerary(Activity mAct, int step) {
        if (itinerary_steps == null) {
            itinerary_steps = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, "SELECT * FROM iti_tmp_user ORDER BY CAST(pos AS INTEGER) ASC");
            Log.d(TAG, "sim_itinerary etapes : " + itinerary_steps);
        }
        int length = mymodel_json.LengthJSonArray(itinerary_steps);
        int index = Math.min(step, length - 1);

        JSONObject instruction = new JSONObject();
        if (index >= 0) {
            JSONObject row = mymodel_json.ObjIsInArrayIndex(itinerary_steps, index);
            mymodel_json.PutStrInObj(instruction, "lat", mymodel_json.StrIsInObj(row, "lat"));
            mymodel_json.PutStrInObj(instruction, "lng", mymodel_json.StrIsInObj(row, "lng"));
            mymodel_json.PutStrInObj(instruction, "instruction_fr", mymodel_json.StrIsInObj(row, "instruction_fr"));
        }
        mymodel_json.PutIntInObj(instruction, "length", length);
        return instruction;
    }

    /**
     * Démarre le service GPS (voir GenericActivity.start_gps_service).
     */
    public static void start_service_gps(Activity mAct) {
        JSONObject res = GenericActivity.start_gps_service(mAct);
        Log.i(TAG, "start_service_gps : " + res);
    }
}
