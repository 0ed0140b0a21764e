package com.torronia.gui.map;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_map;
import com.torronia.mymodelsqlite.mymodel_map_poi;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_string;

import java.util.ArrayList;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

/**
 * Map helpers for the map screen and map_draw. The last map handled is kept so that pause_map,
 * called from onPause without arguments, reaches it.
 */
public class map_function {

    static String TAG = "map_function";
    private static MapView my_map;
    /**
     * Radius of the circle drawn around a point, in metres.
     */
    private static double radius_circle_m = 50;

    /**
     * Marker for one record, placed, iconed and given its bubble by mymodel_map_poi.create_poi_by_obj
     * with the page template as layer. A row without an id gets one, so the start and end markers
     * of a pointage do not replace each other. When the template's symbol has no local file that
     * call adds no marker, so a default marker in the given colour is added instead. info_poi, when
     * present, is the marker's text. Returns null only when the record has no usable position.
     */
    public static Marker create_poi_by_obj(Activity activity, MapView map, JSONObject poi, JSONObject DataPageTpl, MarkerInfoWindow info_window, String color) {
        my_map = map;
        String id_poi = mymodel_json.StrIsInObj(poi, "id");
        if (id_poi.equals("")) {
            id_poi = mymodel_string.gen_uuid();
            mymodel_json.PutStrInObj(poi, "id", id_poi);
        }
        mymodel_map_poi.create_poi_by_obj(activity, map, poi, DataPageTpl, 1);
        Marker marker = mymodel_map_poi.GetMarkerById(map, id_poi);

        String lat_str = mymodel_json.StrIsInObj(poi, "lat");
        String lng_str = mymodel_json.StrIsInObj(poi, "lng");
        if (marker == null && !lat_str.equals("") && !lat_str.equals("{{mylat}}") && !lng_str.equals("")) {
            Log.v(TAG, "pas de picto pour le poi " + id_poi + ", marker par défaut " + color);
            marker = new Marker(map);
            marker.setId(id_poi);
            marker.setTitle(poi + "");
            marker.setPosition(new GeoPoint(mymodel_string.StrToDouble(lat_str), mymodel_string.StrToDouble(lng_str)));
            marker.getIcon().mutate().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
            map.getOverlays().add(marker);
        }
        if (marker == null) {
            Log.e(TAG, "poi sans position : " + poi);
            return null;
        }
        String info_poi = mymodel_json.StrIsInObj(poi, "info_poi");
        if (!info_poi.equals("")) { marker.setSnippet(info_poi); }
        if (info_window != null) { marker.setInfoWindow(info_window); }
        return marker;
    }

    /**
     * Circle of radius_circle_m around (lat, lng), filled with the colour at the same transparency
     * (alpha 100) as map_draw's highlight colours. Its title carries the record as JSON, which
     * info windows such as mymodel_infowindow read back. The caller adds it to the map.
     */
    public static Polygon create_circle(MapView map, JSONObject poi, MarkerInfoWindow info_window, Double lat, Double lng, Double trueNorth, String color) {
        my_map = map;
        Log.v(TAG, "create_circle " + lat + " , " + lng + " nord " + trueNorth);
        Polygon circle = new Polygon();
        circle.setPoints(Polygon.pointsAsCircle(new GeoPoint(lat, lng), radius_circle_m));
        int base_color = Color.parseColor(color);
        int circle_color = Color.argb(100, Color.red(base_color), Color.green(base_color), Color.blue(base_color));
        circle.setFillColor(circle_color);
        circle.setStrokeColor(circle_color);
        circle.setId(mymodel_json.StrIsInObj(poi, "id"));
        circle.setTitle(poi + "");
        circle.setInfoWindow(info_window);
        return circle;
    }

    // la carte passe en pause : bulles fermées, overlays en pause
    public static void pause_map() {
        Log.v(TAG, "pause_map");
        if (my_map != null) {
            InfoWindow.closeAllInfoWindowsOn(my_map);
            my_map.onPause();
        }
    }

    // recentre la carte sur ma position (prefs mylat / mylng)
    public static void center_on_my_position(Activity activity, MapView map) {
        my_map = map;
        String mylat = mymodel_pref.get_my_value_string_preference(activity, "mylat");
        String mylng = mymodel_pref.get_my_value_string_preference(activity, "mylng");
        Log.v(TAG, "center_on_my_position : " + mylat + " , " + mylng);
        if (mylat.equals("")) {
            Log.e(TAG, "pas de position enregistrée, carte non recentrée");
            return;
        }
        JSONObject point = new JSONObject();
        mymodel_json.PutStrInObj(point, "lat", mylat);
        mymodel_json.PutStrInObj(point, "lng", mylng);
        mymodel_map_poi.ChangeCenterMap(map, point);
    }

    /**
     * A message carrying lat / lng becomes the stored own position. The own-position marker then
     * follows it; the map recentres only when the user has not moved it (no locked_center_lat), as
     * update_map does.
     */
    public static void update_my_position(Activity activity, MapView map, JSONObject button_object, JSONObject DataTpl) {
        my_map = map;
        String lat = mymodel_json.StrIsInObj(button_object, "lat");
        String lng = mymodel_json.StrIsInObj(button_object, "lng");
        if (!lat.equals("")) {
            mymodel_pref.put_my_value_string_preference(activity, "mylat", lat);
            mymodel_pref.put_my_value_string_preference(activity, "mylng", lng);
        }
        String recover_lat = mymodel_pref.get_my_value_string_preference(activity, "locked_center_lat");
        if (recover_lat.equals("0.0")) { recover_lat = ""; }
        if (recover_lat.equals("")) {
            mymodel_map.show_my_position(activity, map, DataTpl);
        } else {
            Marker marker = mymodel_map_poi.GetMarkerById(map, mymodel_map.id_my_position);
            String mylat = mymodel_pref.get_my_value_string_preference(activity, "mylat");
            String mylng = mymodel_pref.get_my_value_string_preference(activity, "mylng");
            if (marker != null && !mylat.equals("")) {
                marker.setPosition(new GeoPoint(mymodel_string.StrToDouble(mylat), mymodel_string.StrToDouble(mylng)));
                map.invalidate();
            }
        }
    }

    // efface les tracés (itinéraires et lignes) de la carte
    public static void clear_path(MapView map) {
        my_map = map;
        for (Overlay item : new ArrayList<>(map.getOverlays())) {
            if (item instanceof Polyline) {
                map.getOverlays().remove(item);
            }
        }
        map.invalidate();
    }
}
