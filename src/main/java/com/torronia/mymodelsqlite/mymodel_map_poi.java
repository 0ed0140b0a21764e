/*
 * Keeps osmdroid markers on a MapView in step with layers of POI data. Each marker's id is the POI
 * id and its title holds the POI JSON, including the id_layer written by create_poi_by_obj.
 * GetMarkerById finds a marker by that id, so redrawing a POI moves its existing marker instead of
 * adding a duplicate. RemoveGhostMarker parses the titles to drop markers of one layer whose ids
 * no longer appear in that layer's data. CreatePoi draws every POI of a layer, and CreatePoiStart
 * and CreatePoiEnd draw only the first or last, all through create_poi_by_obj; ChangeCenterMap
 * recenters the map from a point's lat, lng and optional zoom.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.util.Log;

import com.torronia.R;
import com.torronia.gui.map.MyInfoWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

public class mymodel_map_poi {
    public static String TAG="MM_map_poi";
private static Marker CurPosMarker;
    public static void CountMarkerListC(MapView map){
        // Counts every overlay, markers or not, and only logs the number.
        int nbrItems = map.getOverlays().size();
        Log.i(TAG, "CountMarkerList2 : " + nbrItems);
    }

    public static Marker GetMarkerById(MapView map, String id_poi){

        Marker marker;
        int nbrItems = map.getOverlays().size();
        for (int i = 0; i < nbrItems; i++) {
            // Non-marker overlays are skipped. The first marker whose id equals id_poi is
            // returned, and null means none matched, which callers use to choose between updating
            // and creating.
            Overlay item=((Overlay) map.getOverlays().get(i));
            if (item instanceof Marker) {
                marker = (Marker)item;
                if (marker!=null){
                    //_id
                    String IdMarker ="";try{IdMarker = marker.getId();}catch(Exception ex){ex.printStackTrace();}
                    String DataPoi ="";try{DataPoi = marker.getTitle();}catch(Exception ex){ex.printStackTrace();}
                    if (id_poi.equals(IdMarker)) {
                        return marker;

                    }
                }
             }

        }
        Log.i(TAG, "GetMarkerById pas retrouve poi => "+id_poi);

        return null;
    }
    public static Marker RemoveGhostMarker(MapView map, JSONArray MarkerList, JSONObject data_layer){
        Log.i(TAG, "RemoveGhostMarker start");
        Log.i(TAG, "data_layer : " + data_layer);
        Log.i(TAG, "MarkerList : " + MarkerList);
        String id_layer = mymodel_json.StrIsInObj(data_layer, "id");
        Log.v(TAG, "id_layer : " + id_layer);

        // For this layer id the incoming list is cut to its entry at index 0, so every other
        // marker of that layer counts as a ghost below.
        if (id_layer.equals("DryRDUcz")){
            // position de l'utilisateur il ne faut garder que le dernier
            JSONArray new_MarkerList;
            new_MarkerList = new JSONArray();
            JSONObject point = mymodel_json.ObjIsInArrayIndex(MarkerList, 0);
            mymodel_json.PutObjInArray(new_MarkerList, point);
            Log.v(TAG, "pour position utilisateur garde que dernier : "+new_MarkerList);
            MarkerList = new_MarkerList;
        }


        Marker marker;
        int CountMarkerData = mymodel_json.LengthJSonArray(MarkerList);
        int CountMarkerList = map.getOverlays().size();

        Log.i(TAG, "CountMarkerData : " + CountMarkerData);
        Log.i(TAG, "CountMarkerList2 : " + CountMarkerList);

        // Both checks only log; the removal loop still runs.
        if (CountMarkerData==1) {
            Log.i(TAG, "RemoveGhostMarker stop car 1");
        }
        if (CountMarkerList<2) {
            Log.i(TAG, "RemoveGhostMarker stop car 1");
        }
        // Walking from the last overlay down to index 0 means a removal never shifts the index of
        // an overlay still to be visited.
        for (int indexMarker = CountMarkerList - 1; indexMarker >= 0; indexMarker--) {
            Overlay item = null;try{item=((Overlay) map.getOverlays().get(indexMarker));}catch(Exception ex){ex.printStackTrace();}
            if ( (item!=null) && (item instanceof Marker)) {

                // test si cette map est concerné dans la liste
                marker = (Marker) item;
                if (marker != null) {
                    //_id
                    String IdMarker = "";
                    try {
                        IdMarker = marker.getId();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ;
                    String DataPoi = "";
                    try {
                        DataPoi = marker.getTitle();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ;

                    Log.i(TAG, "IdMarker : " + IdMarker + " , DataPoi : " + DataPoi);
                    // The title holds the POI JSON written by create_poi_by_obj, so its id_layer
                    // tells which layer the marker belongs to; markers of other layers are left
                    // untouched.
                    JSONObject Map_POI = mymodel_json.StrToObject(DataPoi);
                    String id_layer_poi = mymodel_json.StrIsInObj(Map_POI, "id_layer");
                    if (id_layer_poi.equals(id_layer)) {
                        Log.i(TAG, "point EST concerné par ce layer ");
                        Boolean IsGhost = true;
                        // A marker stays when any list entry has an id equal to its marker id. For
                        // example, markers "a", "b" and "c" of the layer with list ids ["a","c"]
                        // lose only "b".
                        for (int indexItemList = 0; indexItemList < CountMarkerData; indexItemList++) {

                            JSONObject Map_POI2 = mymodel_json.ObjIsInArrayIndex(MarkerList, indexItemList);
                            String id_poi = mymodel_json.StrIsInObj(Map_POI2, "id");
                            if (id_poi.equals(IdMarker)) {
                                Log.i(TAG, "ok retrouve marker et supprime " + id_poi + " ....");
                                IsGhost = false;
                            }

                        }

                        if (IsGhost) {
                            Log.i(TAG, "IsGhost remove marker, CountMarkerData : " + CountMarkerData);
                            map.getOverlays().remove(marker);
                        }

                    } else {
                        Log.i(TAG, "point pas concerné par ce layer ");
                    }
                }
            }
        }
        return null;
    }
    public static void ChangeCenterMap(MapView map, JSONObject point){
        Log.i(TAG,"ChangeCenterMap start");
        String lat_str =mymodel_json.StrIsInObj(point,"lat");
        String lng_str =mymodel_json.StrIsInObj(point,"lng");
        String zoom =mymodel_json.StrIsInObj(point,"zoom");
        Double Lat = mymodel_string.StrToDouble(lat_str);
        Double Lng = mymodel_string.StrToDouble(lng_str);
        GeoPoint startPoint = new GeoPoint(Lat, Lng);
        Log.d(TAG,"Lat GeoPoint Marker : "+Lat);
        Log.d(TAG,"Lng GeoPoint Marker : "+Lng);
        Log.d(TAG,"zoom GeoPoint Marker : "+zoom);
        // centre la map sur la position envoyée
        IMapController mapController = map.getController();
        mapController.setCenter(startPoint);
        // An empty zoom keeps the map's current zoom level, and only the center moves.
        if (!zoom.equals("")){
            mapController.setZoom(mymodel_string.StrToDouble(zoom));
        }

    }
    public static void CreatePoi(Activity activity, JSONObject data_layer, JSONArray DataPoi, MapView map){
        Log.v(TAG, "CreatePoi START");
        int count_loop = mymodel_json.LengthJSonArray(DataPoi);
        Log.v(TAG, "count_poi : " + count_loop);

        String table_name = mymodel_json.StrIsInObj(data_layer, "table_name");

        Log.v(TAG, "CreatePoi table_name : " + table_name);
        // The key is "id_selected_" plus the layer's table name, e.g. table "poi" gives
        // "id_selected_poi"; a match with the selected id is only logged.
        String key_pref_adapter_tw = "id_selected_" + table_name;
        String poilayer_id_selected_item = mymodel_pref.get_my_value_string_preference(activity, key_pref_adapter_tw);
        Log.v(TAG, "poilayer key_pref adapter tw : " + key_pref_adapter_tw);
        Log.v(TAG, "poilayer id_selected_item : " + poilayer_id_selected_item);

        for (int i = 0; i < count_loop; i++) {
            JSONObject data_poi = mymodel_json.ObjIsInArrayIndex(DataPoi, i);

            if (mymodel_json.StrIsInObj(data_poi, "id").equals(poilayer_id_selected_item)) {
                Log.v(TAG, "a trouve poi en cours");
            }
            // table_name travels inside the POI JSON and so ends up in the marker title.
            mymodel_json.PutStrInObj(data_poi, "table_name", table_name);
            // The full count is passed so that create_poi_by_obj can spot the last POI through its
            // pos value.
            create_poi_by_obj(activity, map, data_poi,data_layer, count_loop);

        }
    }
    public static void CreatePoiStart(Activity activity, JSONObject data_layer, JSONArray DataPoi, MapView map){
        Log.v(TAG, "CreatePoiStart START");
        int count_loop = mymodel_json.LengthJSonArray(DataPoi);
        Log.v(TAG, "count_poi : " + count_loop);
        // Only the first POI is drawn, but the full count is passed so that the start and end icon
        // choice still works.
        create_poi_by_obj(activity, map, mymodel_json.ObjIsInArrayIndex(DataPoi, 0),data_layer, count_loop);
    }
    public static void CreatePoiEnd(Activity activity, JSONObject data_layer, JSONArray DataPoi, MapView map){
        Log.v(TAG, "CreatePoiEnd START");
        int count_loop = mymodel_json.LengthJSonArray(DataPoi);
        Log.v(TAG, "count_poi : " + count_loop);
        create_poi_by_obj(activity, map, mymodel_json.ObjIsInArrayIndex(DataPoi, count_loop - 1),data_layer, count_loop);
    }
    public static void create_poi_by_obj(Activity activity, MapView map, JSONObject data_poi, JSONObject data_layer, int count_loop) {

        // id_layer is written before the checks, so every drawn marker's title carries its layer
        // for RemoveGhostMarker.
        mymodel_json.PutStrInObj(data_poi, "id_layer", mymodel_json.StrIsInObj(data_layer, "id"));
        String id_poi = mymodel_json.StrIsInObj(data_poi, "id");
        String lat_str = mymodel_json.StrIsInObj(data_poi, "lat");
        // A lat equal to the literal "{{mylat}}", or an empty lat or lng, stops here before any
        // marker is created or changed.
        if (lat_str.equals("{{mylat}}")) {
            Log.e(TAG, "arret lat est {{mylat}}");
            return;
        }
        if (lat_str.equals("")) {
            Log.e(TAG, "arret lat vide");
            return;
        }

        String lng_str = mymodel_json.StrIsInObj(data_poi, "lng");
        if (lng_str.equals("")) {
            Log.e(TAG, "arret lng vide");
            return;
        }

        int pos = mymodel_json.IntIsInObj(data_poi, "pos");


        Double Lat = mymodel_string.StrToDouble(lat_str);
        Double Lng = mymodel_string.StrToDouble(lng_str);

        String anchor_poi = mymodel_json.StrIsInObj(data_layer, "anchor_poi");
        String table_name = mymodel_json.StrIsInObj(data_layer, "table_name");

        GeoPoint startPoint = new GeoPoint(Lat, Lng);

        // cherche si le repere existe  !
        Marker marker;
        Marker Orimarker = GetMarkerById(map, id_poi);
        // An existing marker is reused. Its old lat and lng, read back from the title JSON, are
        // only compared for logging, and the position is overwritten below.
        if (Orimarker != null) {
            // cherche sa derniere position enregistré
            marker = Orimarker;
            String DataPoi = "";
            try {
                DataPoi = marker.getTitle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ;
            JSONObject OldData = mymodel_json.StrToObject(DataPoi);
            String old_lat = mymodel_json.StrIsInObj(OldData, "lat");
            String old_lng = mymodel_json.StrIsInObj(OldData, "lng");
            if (!lng_str.equals(old_lng)) {
                Log.e(TAG, "x1 -  objet a changé ! pour longitude : " + lng_str + " VS anciennement : " + old_lng);
            }
            if (!lat_str.equals(old_lat)) {
                Log.e(TAG, "x1 -  objet a changé ! pour latitude : " + lat_str + " VS anciennement : " + old_lat);
            }
        } else {
            marker = new Marker(map);
        }

        // pour securiser et debug
        marker.setId(id_poi);
        // The title stores the full POI JSON rather than display text; RemoveGhostMarker and the
        // reuse branch above parse it back.
        marker.setTitle(data_poi + "");
        marker.setPosition(startPoint);
        // "center|bottom" puts the geo point at the bottom middle of the icon, while
        // "center|center" and an empty value center it. Any other value leaves the marker's
        // current anchor unchanged.
        if (anchor_poi.equals("center|bottom")) {marker.setAnchor(0.5f, 1f);}
        if (anchor_poi.equals("center|center")) {marker.setAnchor(0.5f, 0.5f);}
        if (anchor_poi.equals("")) {marker.setAnchor(0.5f, 0.5f);}
        String _id_toolbar = mymodel_json.StrIsInObj(data_layer, "_id_toolbar");
        // A layer with _id_toolbar gets the custom bubble, shown at once; otherwise any info
        // window is removed.
        if (!_id_toolbar.equals("")) {
            marker.setInfoWindow(new MyInfoWindow(R.layout.bonuspack_bubble_custom, map, data_poi, marker, activity, data_layer));
            marker.showInfoWindow();
            marker.setRelatedObject(marker);
        } else {marker.setInfoWindow(null);}
        // l'icone
        String icon_marker = mymodel_json.StrIsInObj(data_layer, "icon");

        // pos comes from the data, not the loop index. At pos 0 a non-empty icon_start replaces
        // the layer icon.
        if (pos == 0) {
            if (table_name.equals("iti_tmp")) {
                String instruction = mymodel_json.StrIsInObj(data_poi, "instruction_fr");
            }
            String iconstart = mymodel_json.StrIsInObj(data_layer, "icon_start");
            if (!iconstart.equals("")) {
                icon_marker = iconstart;
            }
        }
        // The end icon needs more than one POI in the batch. For example, with count_loop 5 a POI
        // whose pos is 4 gets icon_end, while a single POI at pos 0 can get only the start icon.
        if (count_loop > 1) {
            if (pos == (count_loop - 1)) {
                String iconend = mymodel_json.StrIsInObj(data_layer, "icon_end");
                if (!iconend.equals("")) {
                    icon_marker = iconend;
                }
            }
        }

        // The icon id is looked up in graphisme_smartphone by id and in graphisme_smartphone_file
        // by article_id. A new marker joins the overlays only when a file row exists, so an empty
        // icon or a missing file means it is never added. A reused marker is already on the map
        // and is only updated.
        if (!icon_marker.equals("")) {
            JSONObject DataSymbol = mymodel_sqlite.get_tbl_sqlite(activity, "graphisme_smartphone", "id", icon_marker, "", "");
            JSONObject DataSymbolFile = mymodel_sqlite.get_tbl_sqlite(activity, "graphisme_smartphone_file", "article_id", icon_marker, "", "");
            String File_id = mymodel_json.StrIsInObj(DataSymbolFile, "id");
            if (!File_id.equals("")) {
                mymodel_map.LoadGuiImageViewIndex(activity, icon_marker, marker, 0);
                if (Orimarker == null) {
                    map.getOverlays().add(marker);
                    Log.i(TAG, "ajoute poi x12 : " + id_poi);
                }
            }
        }
    }


}
