package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.torronia.gui.map.map_draw;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

public class mymodel_map {
    public static String TAG = "MM_map";
    /**
     * Id of the marker showing the own position, so show_my_position moves it instead of adding
     * another one.
     */
    public static String id_my_position = "my_position";
    /**
     * Length of the oriented line, the distance at which map_draw puts the target circle (1.5 km).
     */
    private static double dist_line_oriented_km = 1.5;

    /**
     * Draws one LAYER_MAP layer. A layer with a "req" gets its vector (itinerary) as a polyline,
     * built by map_draw.draw_parcoursSimple from lat/lng rows or, failing that, from the row's
     * data_pref. A layer with a table_name gets one marker per row of that table, newest first
     * (the user-position layer keeps only the first), or per row of its req or, for the page's
     * table, of the page's request_raw, and loses the markers whose rows are gone.
     */
    public static void create_poi_layer(Activity activity, MapView map, String id_layer_map, JSONObject DataTpl) {
        Log.v(TAG, "create_poi_layer start " + id_layer_map);
        JSONObject data_layer = mymodel_sqlite.get_tbl_sqlite(activity, "LAYER_MAP", "id", id_layer_map, "", "");
        Log.v(TAG, "data_layer : " + data_layer);

        // tracé vectoriel du layer (itinéraire)
        if (!mymodel_json.StrIsInObj(data_layer, "req").equals("")) {
            Polyline line = map_draw.draw_parcoursSimple(activity, data_layer, "sqlite");
            // the previous line of this layer is replaced, not stacked
            for (Overlay item : new ArrayList<>(map.getOverlays())) {
                if (item instanceof Polyline && id_layer_map.equals(((Polyline) item).getId())) {
                    map.getOverlays().remove(item);
                }
            }
            line.setId(id_layer_map);
            map.getOverlays().add(line);
        }

        // points du layer
        String table_name = mymodel_json.StrIsInObj(data_layer, "table_name");
        if (!table_name.equals("")) {
            // the layer's req, or else the page's request_raw for the page's own table, picks the rows (those of the mission)
            String req = mymodel_json.StrIsInObj(data_layer, "req");
            if (req.equals("") && table_name.equals(mymodel_json.StrIsInObj(DataTpl, "table_name"))) { req = mymodel_json.StrIsInObj(DataTpl, "request_raw"); }
            JSONArray DataPoi = req.equals("") ? mymodel_sqlite.get_tbl_liste_sqlite_json(activity, table_name, "", "", "updated_on", "desc", "")
                    : mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, mymodel_string.transform_acc_tp_pref(activity, req));
            if (DataPoi == null) { DataPoi = new JSONArray(); }
            mymodel_map_poi.RemoveGhostMarker(map, DataPoi, data_layer);
            mymodel_map_poi.CreatePoi(activity, data_layer, DataPoi, map);
            mymodel_map_poi.CountMarkerListC(map);
        }
        map.invalidate();
    }

    /**
     * Puts the own-position marker at the stored position (prefs mylat / mylng) and centres the
     * map on it. Without a stored position the user is told and nothing moves.
     */
    public static void show_my_position(Activity activity, MapView map, JSONObject DataTpl) {
        String mylat = mymodel_pref.get_my_value_string_preference(activity, "mylat");
        String mylng = mymodel_pref.get_my_value_string_preference(activity, "mylng");
        Log.v(TAG, "show_my_position : " + mylat + " , " + mylng);
        if (mylat.equals("") || mylng.equals("")) {
            mymodel_toast.make_toasty(activity, "Attention vous n'êtes pas géolocalisé", "error");
            return;
        }
        JSONObject my_position = new JSONObject();
        mymodel_json.PutStrInObj(my_position, "id", id_my_position);
        mymodel_json.PutStrInObj(my_position, "lat", mylat);
        mymodel_json.PutStrInObj(my_position, "lng", mylng);

        Marker marker = mymodel_map_poi.GetMarkerById(map, id_my_position);
        if (marker == null) {
            marker = new Marker(map);
            marker.setId(id_my_position);
            marker.setAnchor(0.5f, 0.5f);
            map.getOverlays().add(marker);
        }
        marker.setTitle(my_position + "");
        marker.setPosition(new GeoPoint(mymodel_string.StrToDouble(mylat), mymodel_string.StrToDouble(mylng)));
        mymodel_map_poi.ChangeCenterMap(map, my_position);
        map.invalidate();
    }

    /**
     * Line from the point along the bearing trueNorth (degrees from north), up to the point where
     * map_draw puts the target circle.
     */
    public static Polyline create_line_oriented(MapView map, Double lat, Double lng, Double trueNorth, String color) {
        Polyline line = new Polyline();
        ArrayList<GeoPoint> points = new ArrayList<>();
        points.add(new GeoPoint(lat, lng));
        points.add(movePoint(lat, lng, dist_line_oriented_km, trueNorth));
        line.setPoints(points);
        // same transparency (alpha 100) as the colours map_draw uses for highlighting
        int base_color = Color.parseColor(color);
        line.setColor(Color.argb(100, Color.red(base_color), Color.green(base_color), Color.blue(base_color)));
        line.setWidth(10f);
        return line;
    }

    /**
     * Great-circle destination: the point distKm away from (lat, lng) along bearing (degrees
     * clockwise from north).
     */
    public static GeoPoint movePoint(Double lat, Double lng, double distKm, Double bearing) {
        return new GeoPoint(lat, lng).destinationPoint(distKm * 1000, bearing);
    }

    public static Map<String, String> select_pos_map(ArrayList<Map<String, String>> data, int pos) {
        return data.get(pos);
    }

    /**
     * Marker icon from the picto file of iconId at index, found as mymodel_image does for an
     * ImageView (the .png retry first, then the plain lookup). Without a local file the marker
     * keeps its icon.
     */
    public static void LoadGuiImageViewIndex(Activity activity, String idpicto, Marker marker, int index_img) {
        if (idpicto.equals("0")) { idpicto = ""; }
        if (idpicto.equals("")) {
            return;
        }
        Drawable icon = null;
        Bitmap bitmap = mymodel_image.LoadImgToBitmap(activity, idpicto, index_img);
        if (bitmap != null) {
            icon = new BitmapDrawable(activity.getResources(), bitmap);
        } else {
            icon = mymodel_image.LoadGuiPictoIndexDrawable(activity, idpicto, index_img);
        }
        if (icon != null) {
            marker.setIcon(icon);
        } else {
            Log.e(TAG, "pas de fichier picto pour le marker : " + idpicto + " index " + index_img);
        }
    }
}
