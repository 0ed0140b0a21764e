/*
 * Draws a session's data on an osmdroid MapView. init_BigDraw loads the page template, the point
 * rows from SQLite and the selected ids from preferences, then places markers. filter_point then
 * keeps the rows with numeric coordinates, and draw_path adds a circle, a heading line and a
 * target circle for each kept row. The kept rows, the overlay lists and the selected index are
 * static fields shared by every call, so init_BigDraw must run before draw_path or
 * highlight_selected_point. highlight_selected_point moves the selection, recolours the overlays,
 * centres the map and fills the info panel and image. draw_parcours and draw_parcoursSimple
 * separately return one track polyline built from stored points.
 */
package com.torronia.gui.map;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;

import com.torronia.R;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_display;
import com.torronia.mymodelsqlite.mymodel_gps;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_map;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_sync_in;
import com.torronia.mymodelsqlite.mymodel_toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class map_draw {

    private static String TAG = "mdraw";
    /**
     * Taken from my_map in init_BigDraw; highlight_selected_point centres with it, so it is only
     * set once init_BigDraw has run with a non-null map.
     */
    private static IMapController mapController;

    private static MapView my_map;

    /**
     * Id of the item to highlight, read from the preference "id_selected_" + table name; an empty
     * value skips the highlight step in init_BigDraw.
     */
    private static String get_id_item = "";

    /**
     * Session whose track or chassis rows filter_point loads.
     */
    private static String id_selected_SESSION;
    private static String table_trackergps = "trackergps";

    private static JSONArray DataForm;
    /**
     * Table name DataForm was loaded for; init_BigDraw compares it with the template table so the
     * form is reloaded only when the table changes.
     */
    private static String DataForm_table = null;
    private static JSONObject DataPageTpl;

    /**
     * Rows kept by filter_point, in query order; index i here is the same point as PolylineList
     * and PolygonList index i.
     */
    private static JSONArray filtered_list = new JSONArray();
    private static List<Polyline> PolylineList = new ArrayList();
    private static List<Polygon> PolygonList = new ArrayList();
    private static List<Marker> MarkerList = new ArrayList();

    private static Double PrevLat = 0.0;
    private static Double PrevLng = 0.0;
    private static Double LatTot = 0.0;
    private static Double LngTot = 0.0;
    private static Double DistanceTotale = 0.0;
    private static Double DistanceMoyenne = 0.0;
    /**
     * Size of filtered_list after filter_point; draw_path loops to it and highlight_selected_point
     * bounds next and last with it.
     */
    private static int iptTot;

    /**
     * Persists between calls, so "next" and "prev" step from the previous selection.
     */
    private static int index_selected;
    private static int CountSupprDist = 0;
    private static int CountSupprTime = 0;
    private static long EcartDate = 0;

    /**
     * Shared by both track builders; each successful build replaces it, and draw_parcoursSimple
     * returns it even when it found no points.
     */
    private static Polyline polyline = new Polyline();
    private static ImageView img_item;
    private static WebView info_cell;

    /**
     * "track" or "chassis" selects the source table in filter_point; any other value gives no
     * filtered points.
     */
    private static String mode_display = "";
    private static String tpl_table_name = "";

    /**
     * Counts empty point loads; only the first one queues a network sync, and nothing in this
     * class resets it.
     */
    public static int try_network = 0;


    /**
     * Builds a blue, 10-pixel polyline from the trackergps rows of the session stored in
     * preferences, oldest update first, and returns it without adding it to a map.
     */
    public static Polyline draw_parcours(final Activity activity) {

        Log.i(TAG, "draw_parcours start");

        // Clearing filtered_list here leaves highlight_selected_point with no rows until
        // filter_point runs again.
        filtered_list = new JSONArray();

        final String id_session = mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");
        final String _id_login = mymodel_pref.get_my_value_string_preference(activity, MainApp.key_id_login_pref);

        Log.i(TAG, "id_selected_SESSION : " + id_session);
        Log.i(TAG, "_id_login : " + _id_login);

        // With no stored session there is nothing to query, so null is returned and the shared
        // polyline is left as it was.
        if (!id_session.equals("")) {

            Log.i(TAG, "check table trackergps");

            // quotes doubled so the session id stays inside the SQL literal
            ArrayList pathPoints = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw_geo (activity, "SELECT lat,lng FROM trackergps WHERE _id_session = '" + id_session.replace("'", "''") + "' ORDER BY updated_on ASC");

            // A new Polyline each call, so a caller holding the previous one keeps its old points.
            polyline = new Polyline();
            polyline.setColor(Color.parseColor("#0000ff"));
            polyline.setWidth(10f);
            polyline.setPoints(pathPoints);

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL); // per fill color
            paint.setColor(Color.parseColor("#0000ff")); // per fill color
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(24);

        } else {

            Log.i(TAG, "pas de id session");

            return null;
        }

        return polyline;
    }




    /**
     * Builds a track polyline from either preferences or an SQL request in private_obj, coloured
     * by its "color_vector" entry.
     */
    public static Polyline draw_parcoursSimple (final Activity activity, JSONObject private_obj, String storage_type) {

        String request_raw = mymodel_json.StrIsInObj(private_obj, "req");
        // The request's "*" column list is rewritten to "lat,lng" so the geo helper gets only
        // coordinates.
        request_raw = mymodel_string.StrReplace(request_raw, "*", "lat,lng");
        String color_vector = mymodel_json.StrIsInObj(private_obj, "color_vector");

        Log.v(TAG, "request_raw : " + request_raw);
        Log.v(TAG, "color_vector : " + color_vector);

        Log.i(TAG, "draw_parcoursSimple start (construction ligne vectorielle)");

        Log.i(TAG, "storage_type : " + storage_type);



        ArrayList pathPoints = null;

        // With "pref", the points come from the object itself rather than from SQLite.
        if( storage_type.equals("pref") ) {
            Log.i(TAG, "storage_type pref ok appelle raw gep pref: " + storage_type);
            pathPoints = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw_geo_pref(activity, private_obj);
        }

        // With "sqlite", the rewritten request is run; any other storage_type leaves pathPoints
        // null.
        if( storage_type.equals("sqlite") ) {
            Log.i(TAG, "storage_type sqlite request_raw : " + request_raw);
            pathPoints = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw_geo (activity, request_raw);
            int count_points = 0;
            if(pathPoints != null){
                count_points = pathPoints.size();
            }
            // A null or empty query result falls back to the pref reader, so a session with no
            // SQLite rows can still draw from its stored points.
            if(count_points == 0){
                Log.i(TAG, "plan B teste avec champ data_pref ...");
                pathPoints = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw_geo_pref(activity, private_obj);
            }
        }
        if(pathPoints == null){
            Log.i(TAG, "pathPoints NULL");
        }

        // When no points were found, the shared polyline from an earlier call (or the initial
        // empty one) is returned unchanged.
        if (pathPoints!=null) {

            int color = mymodel_json.ColorIsInObj(private_obj, "color_vector");

            polyline = new Polyline();

            int CountPoint = pathPoints.size();
            Log.i(TAG, "CountPoint polyline : " + CountPoint);

            polyline.setColor(color);

            polyline.setWidth(10f);

            polyline.setPoints(pathPoints);

            Log.i(TAG, "draw_parcoursSimple end");

        }

        return polyline;
    }

    /**
     * Entry point for the map page: resets the overlay lists, reads the template and preferences,
     * loads and marks the points, then draws and highlights the filtered ones.
     */
    public static void init_BigDraw(final Activity activity, final MapView my_map2, final String mode_display2, final JSONObject P4D_from_tpl){

        Log.i(TAG, "init_BigDraw start");

        // Stored before the null check, so a null map also clears the shared reference used by the
        // other methods.
        my_map = my_map2;

        if(my_map == null){
            Log.e(TAG, "arret car my_map est null");
            return;
        }

        // Both views must exist in the activity's layout; highlight_selected_point writes to them.
        info_cell = (WebView) activity.findViewById(R.id.info_cell);
        img_item = (ImageView) activity.findViewById(R.id.img_item);

        // The polyline, polygon and marker lists are reset here.
        PolylineList = new ArrayList();
        PolygonList = new ArrayList();
        MarkerList = new ArrayList();
        // The overlay lists were just emptied, so every index rebuilt below starts at 0.
        mapController = my_map.getController();


        DataPageTpl = P4D_from_tpl;
        Log.i(TAG, "DataPageTpl big draw " + DataPageTpl);

        mode_display = mode_display2;

        // The template's table name builds the preference key of the selected item, for example
        // "id_selected_CHASSIS" for table CHASSIS.
        tpl_table_name = mymodel_json.StrIsInObj(DataPageTpl, "table_name");

        String pref_key_name = "id_selected_" + tpl_table_name;

        get_id_item = mymodel_pref.get_my_value_string_preference(activity, pref_key_name);
        // session dont filter_point trace les châssis
        id_selected_SESSION = mymodel_pref.get_my_value_string_preference(activity, "id_selected_SESSION");

        Log.v(TAG, "pref_key_name : " + pref_key_name);
        Log.v(TAG, "get_id_item : " + get_id_item);

        // "last_button" holds the JSON of the button that opened the map; when present, its data's
        // _id_session is stored under the key the button names.
        String strJson = mymodel_pref.get_my_value_string_preference(activity, "last_button");

        Log.v(TAG, "last_button : " + strJson);

        if(!strJson.equals("")){

            JSONObject json_src = mymodel_json.StrToObject(strJson);
            JSONObject button_obj = mymodel_json.ObjIsInObj(json_src, "button_obj");
            JSONObject data_full  = mymodel_json.ObjIsInObj(json_src, "data_full");

            String key_for_pref = mymodel_json.StrIsInObj(button_obj, "id_item_in_pref");
            String value_for_pref = mymodel_json.StrIsInObj(data_full, "_id_session");

            Log.v(TAG, "key_for_pref x55 : " + key_for_pref);
            Log.v(TAG, "value_for_pref x55 : " + value_for_pref);
            Log.v(TAG, "value_for_pref x55 : " + value_for_pref);

            if(!key_for_pref.equals("")){

                // This write comes after get_id_item was read, so it only takes effect when
                // highlight_selected_point re-reads the preference for "CurrentItem".
                mymodel_pref.put_my_value_string_preference(activity, key_for_pref, value_for_pref);

            }

        }else{
            Log.v(TAG, "ne vient pas depuis bouton voir position d'une fenetre modale de push");
        }


        // chargement formulaire s'il n'existe pas encore ou si la table a changé
        if( DataForm == null || !tpl_table_name.equals(DataForm_table)){

            Log.v(TAG, "x1 - DataForm null donc charge ");
            // Cached with its table name so returning to the same table skips reloading the form.
            DataForm = mymodel_sqlite.LoadForm(tpl_table_name, activity);
            DataForm_table = tpl_table_name;

        }



        //*** LOAD POINT
        // appel points dans sqlite
        String request_raw = mymodel_json.StrIsInObj(DataPageTpl, "request_raw");
        Log.v(TAG, "request_raw pour MAP : " + request_raw);

        // Without a request nothing is drawn and the map is not invalidated.
        if(request_raw.equals("")){
            Log.e(TAG, "arret car pas de requete sqlite renseignée dans backoffice");
            return;
        }

        // possible transformation champ_id_parent|acc|pref en champ_id_parent|excatTerm|{{AS-ID_SELECTED-DELEG}}

        request_raw = mymodel_string.transform_acc_tp_pref(activity, request_raw );
        Log.v(TAG, "request_raw2 pour MAP : " + request_raw);


        // These raw rows are used for markers and for the "CurrentItem" search; only filtered_list
        // drives the lines and circles.
        JSONArray ListPoi = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(activity, request_raw);
        Log.v(TAG, "ListPoi pour MAP : " + ListPoi);

        int count_poi = mymodel_json.LengthJSonArray(ListPoi);

        // An empty result on the first try queues a POINTAGE sync and stops here; on later tries
        // it shows an error and carries on with zero points.
        if(count_poi == 0){
            try_network++;
            Log.v(TAG, "try_network : " + try_network);
            if(try_network == 1){
                Log.v(TAG, "points non présent en base de donnée essai par réseau");
                JSONObject SyncSelect = new JSONObject();
                mymodel_json.PutStrInObj(SyncSelect, "select_table", "POINTAGE" );
                mymodel_toast.make_toasty(activity, "récupération infos pointage", "warning");
                mymodel_sync_in.QueueSyncInDataInitGCM (activity, activity, SyncSelect);
                return;
            }else{
                Log.v(TAG, "points non présent en base de donnée déjà essayé par réseau");
                mymodel_toast.make_toasty(activity, "points non présent en base de donnée déjà essayé par réseau", "error");
                // Still zero, so the marker loop is skipped but filter_point and draw_path still
                // run.
                count_poi = mymodel_json.LengthJSonArray(ListPoi);
            }
        }

        Log.v(TAG, "count_poi pour MAP x2 : " + count_poi);


        if(count_poi > 0){

            for (int iPoi = 0; iPoi < count_poi; iPoi++) {

                JSONObject ObjPoi = mymodel_json.ObjIsInArrayIndex(ListPoi, iPoi);

                Log.v(TAG, "ObjPoi " + iPoi + " : " + ObjPoi);

                // Rows with "posgps" get start and end markers, which are not added to MarkerList;
                // other rows get one blue marker kept in MarkerList.
                if(ObjPoi.has("posgps") ){
                    poi_start_and_end(activity, ObjPoi, DataPageTpl);
                }else{
                    Marker Poi = map_function.create_poi_by_obj(activity, my_map, ObjPoi, DataPageTpl, null, "BLUE");
                    // MarkerList positions match ListPoi positions only when no row carries
                    // "posgps", and highlight_selected_point reads it by ListPoi index.
                    MarkerList.add(Poi);
                }

            }

        }


        // cercles et lignes orientées (true_north) des points retenus, que la mise en valeur colore
        filter_point(activity);
        // Must follow filter_point, since draw_path loops to the iptTot it sets.
        draw_path(activity, filtered_list);

        Log.v(TAG, "fin boucle position des points, mise en valeur point selectionné => " + get_id_item );

        // Only runs with a stored item id; otherwise every overlay keeps the colour it was created
        // with.
        if( !get_id_item.equals("") ){

            highlight_selected_point(activity, "CurrentItem", ListPoi);

        }

        // Redraws the map so the added overlays and colours show.
        my_map.invalidate();

    }


    /**
     * Adds a marker at the best position read from the row's "posgps", with a multi-line label of
     * session, login, scan value and position mode.
     */
    public static void poi_start(final Activity activity, final JSONObject ObjPoi, JSONObject DataPageTpl){

        Log.v(TAG, "fonction poi_start start");

        String pos_gps_start = mymodel_json.StrIsInObj(ObjPoi, "posgps");

        Log.v(TAG, "pos_gps : " + pos_gps_start);

        // ReadBestGPS returns lat, lng and mode; an empty lat means no usable position.
        JSONObject gps = mymodel_gps.ReadBestGPS(pos_gps_start);
        String lat_start = mymodel_json.StrIsInObj(gps, "lat");
        String lng_start = mymodel_json.StrIsInObj(gps, "lng");
        String mode_pos = mymodel_json.StrIsInObj(gps, "mode");

        // Without a latitude, an error toast is shown and no marker is added; poi_end still runs
        // independently.
        if(lat_start.equals("")){

            Log.e(TAG, "pos_gps vide donc arrêt fonction");
            Log.e(TAG, "objet en entier : " + pos_gps_start);
            mymodel_toast.make_toasty(activity, "position gps non renseignée pour pointage début mission", "error");
            return;

        }else{
            Log.v(TAG, "pos_gps ok => " + pos_gps_start);
            // A "net" mode gets a warning toast, any other mode a success toast.
            if(mode_pos.equals("net")){
                mymodel_toast.make_toasty(activity, "position par réseau", "warning");
            }else{
                mymodel_toast.make_toasty(activity, "position par GPS", "success");
            }
        }


        String info_poi = "Pointage début"
                + "\n"
                + mymodel_json.StrIsInObj(ObjPoi, "session_name")
                + "\n"
                + mymodel_json.StrIsInObj(ObjPoi, "login_name")
                + "\n"
                + mymodel_json.StrIsInObj(ObjPoi, "_is_scan")
                + "\n"
                +"Mode position : " + mode_pos;


        Log.v(TAG, "lat_start : " + lat_start);
        Log.v(TAG, "lng_start : " + lng_start);

        Log.v(TAG, "lat_start : " + lat_start);
        Log.v(TAG, "lng_start : " + lng_start);

        JSONObject ObjPoi_start = new JSONObject();

        mymodel_json.PutStrInObj(ObjPoi_start, "lat", lat_start );
        mymodel_json.PutStrInObj(ObjPoi_start, "lng", lng_start );
        mymodel_json.PutStrInObj(ObjPoi_start, "info_poi", info_poi );
        // The marker is not added to MarkerList, so highlighting never opens its info window.
        map_function.create_poi_by_obj(activity, my_map, ObjPoi_start, DataPageTpl, null, "BLUE");

    }


    /**
     * Same as poi_start but reads "posgps_end" and "_is_scan_end", labelled as the end check.
     */
    public static void poi_end(final Activity activity, final JSONObject ObjPoi, JSONObject DataPageTpl){

        Log.v(TAG, "fonction poi_end start");

        String pos_gps_end = mymodel_json.StrIsInObj(ObjPoi, "posgps_end");

        JSONObject gps_end = mymodel_gps.ReadBestGPS(pos_gps_end);
        String lat_end = mymodel_json.StrIsInObj(gps_end, "lat");
        String lng_end = mymodel_json.StrIsInObj(gps_end, "lng");
        String mode_pos = mymodel_json.StrIsInObj(gps_end, "mode");

        // An empty latitude stops here, so the later lat_end check is always passed once reached.
        if(lat_end.equals("")){

            Log.e(TAG, "pos_gps vide donc arrêt fonction");
            Log.e(TAG, "objet en entier : " + pos_gps_end);
            mymodel_toast.make_toasty(activity, "position gps non renseignée pour pointage début mission", "error");
            return;

        }else{
            Log.v(TAG, "pos_gps ok => " + pos_gps_end);
            if(mode_pos.equals("net")){
                mymodel_toast.make_toasty(activity, "position par réseau", "warning");
            }else{
                mymodel_toast.make_toasty(activity, "position par GPS", "success");
            }
        }


        Log.v(TAG, "pos_gps_end ? " + pos_gps_end);

        // The marker is added only when the raw "posgps_end" string is non-empty as well.
        if( !pos_gps_end.equals("") ){

            String info_poi = "Pointage fin"
                    + "\n"
                    + mymodel_json.StrIsInObj(ObjPoi, "session_name")
                    + "\n"
                    + mymodel_json.StrIsInObj(ObjPoi, "login_name")
                    + "\n"
                    + mymodel_json.StrIsInObj(ObjPoi, "_is_scan_end")
                    + "\n"
                    +"Mode position : " + mode_pos;


            Log.v(TAG, "lat_end : " + lat_end);
            Log.v(TAG, "lng_end : " + lng_end);

            if( !lat_end.equals("") ){
                JSONObject ObjPoi_end = new JSONObject();
                mymodel_json.PutStrInObj(ObjPoi_end, "lat", lat_end);
                mymodel_json.PutStrInObj(ObjPoi_end, "lng", lng_end);
                mymodel_json.PutStrInObj(ObjPoi_end, "info_poi", info_poi);
                map_function.create_poi_by_obj(activity, my_map, ObjPoi_end, DataPageTpl, null, "BLUE");
            }

        }

    }


    /**
     * Calls poi_start then poi_end; a missing start position does not stop the end marker, and
     * each shows its own toast.
     */
    public static void poi_start_and_end(final Activity activity, final JSONObject ObjPoi, JSONObject DataPageTpl){

        Log.v(TAG, "fonction poi_start_and_end start");

        poi_start(activity, ObjPoi, DataPageTpl);
        poi_end(activity, ObjPoi, DataPageTpl);

    }


    /**
     * Rebuilds filtered_list from trackergps ("track") or CHASSIS ("chassis") rows for the
     * selected session, oldest first. It keeps only rows whose lat and lng pass the number check.
     */
    private static void filter_point(Activity activity) {

        JSONArray ListPoi = new JSONArray();
        filtered_list = new JSONArray();

        // Any mode other than "track" or "chassis" leaves ListPoi empty, so filtered_list ends up
        // empty.
        if(mode_display.equals("track"))
        {

            // Track rows for the selected session, oldest first by created_on.
            ListPoi = mymodel_sqlite.get_tbl_liste_sqlite_json(activity, table_trackergps, "_id_session|_id_login", id_selected_SESSION, "created_on", "asc", "");

        }

        // Counted before the chassis branch, which reloads ListPoi and recounts.
        int iMax = mymodel_json.LengthJSonArray(ListPoi);

        if(mode_display.equals("chassis")){

            Log.i(TAG, "draw_chassis start req_sqlite : ");

            String tbl_chassis = "CHASSIS";
            String filtre_champ = "_id_session|deleted_on";
            // Values pair with fields by their "|" position: the session id for _id_session and
            // the second value for deleted_on.
            String filtre_value = id_selected_SESSION + "|" +  "\"\"";

            ListPoi = mymodel_sqlite.get_tbl_liste_sqlite_json(activity, tbl_chassis, filtre_champ, filtre_value, "created_on", "asc","");
            iMax = mymodel_json.LengthJSonArray(ListPoi);

        }

        for (int b = 0; b < iMax; b++) {

            JSONObject JsonItem = mymodel_json.ObjIsInArrayIndex(ListPoi, b);
            String id = mymodel_json.StrIsInObj(JsonItem, "id");

            String lat = mymodel_json.StrIsInObj(JsonItem, "lat");
            String lng = mymodel_json.StrIsInObj(JsonItem, "lng");
            String true_north = mymodel_json.StrIsInObj(JsonItem, "true_north");
            // Only logged here; draw_path parses true_north again for drawing.
            Float true_north_float = mymodel_string.StrToFloat(true_north);
            String created_on = mymodel_json.StrIsInObj(JsonItem, "created_on");

            Boolean check_ok = true;

            // An empty lat also fails the number check, since the pattern needs at least one
            // digit.
            if (lat.equals("")) {
                check_ok = false; //par sécurité
            }

            Log.i(TAG, "id_pt : " + id + " true_north_float :  " + true_north_float + "(" + true_north + ")" + " lat_pt : " + lat + " lng_pt : " + lng + "  created_on_pt : " + created_on);

            // For example "7", "12.5", ".5" and "-3.2" pass, while "12." fails.
            if (!lat.matches("-?\\d*\\.?\\d+")) { // only a decimal number, optionally negative, is accepted
                Log.v(TAG, "lat_pt en erreur");
                check_ok = false;
            } else {
                Log.v(TAG, "lat_pt en ok");
            }

            // Both coordinates must pass; for example lat "45.1" with lng "" is dropped.
            if (!lng.matches("-?\\d*\\.?\\d+")) { // only a decimal number, optionally negative, is accepted
                Log.v(TAG, "lng_pt en erreur");
                check_ok = false;
            } else {
                Log.v(TAG, "lng_pt en ok");
            }

            if (lat.equals("")) {
                check_ok = false; //par sécurité
            }

            if (lat.equals(0)) {
                check_ok = false; //par sécurité
            }

            // Rows are appended in query order, so filtered_list stays oldest first.
            if(check_ok){

                mymodel_json.PutObjInArray(filtered_list, JsonItem);

            }

        }
        // Sets the count draw_path and highlight_selected_point rely on.
        iptTot = mymodel_json.LengthJSonArray(filtered_list);
        Log.v(TAG, "Nbr de points total : " + iptTot);


    }


    /**
     * For each filtered point adds a circle, a line oriented by true_north and a second circle 1.5
     * km along that heading.
     */
    public static void draw_path(final Activity activity, final JSONArray ListPoi) {

        String iconpoi_car = mymodel_json.StrIsInObj(DataPageTpl, "iconpoi_car");

        Log.i(TAG, "draw_path start mode_display : " + mode_display);
        Log.v(TAG, "id_parent_iconpoi_car : " + iconpoi_car);

        int count_poi = mymodel_json.LengthJSonArray(ListPoi);
        Log.v(TAG, "count_poi pour MAP draw path : " + count_poi);

        // Bounded by iptTot rather than ListPoi's length, so it expects the list filter_point just
        // built.
        for (int i = 0; i < iptTot; i++) {

            JSONObject jsonObjPoi = mymodel_json.ObjIsInArrayIndex(ListPoi, i);

            String lat = mymodel_json.StrIsInObj(jsonObjPoi, "lat");
            String lng = mymodel_json.StrIsInObj(jsonObjPoi, "lng");

            String true_north = mymodel_json.StrIsInObj(jsonObjPoi, "true_north");

            Double lat_to_double = mymodel_string.StrToDouble(lat);
            Double lng_to_double = mymodel_string.StrToDouble(lng);
            Double true_north_double = mymodel_string.StrToDouble(true_north);

            // Stored at index i, the index highlight_selected_point uses to recolour it.
            Polygon PolygonCircleNorth = map_function.create_circle(my_map, jsonObjPoi, null, lat_to_double, lng_to_double, true_north_double, "BLUE");
            PolygonList.add(PolygonCircleNorth);

            // Added both to PolylineList and to the map; position i matches filtered_list index i
            // while draw_path runs once after each reset in init_BigDraw.
            Polyline line = mymodel_map.create_line_oriented(my_map, lat_to_double, lng_to_double, true_north_double, "BLUE");

            PolylineList.add(line);

            my_map.getOverlayManager().add(line);

            double dist_in_km = 1.5; // = 1500m
            // The heading is used as the bearing, so a true_north of 90 puts the target 1.5 km
            // from the point along 90 degrees.
            GeoPoint target_geopoint = mymodel_map.movePoint(lat_to_double, lng_to_double, dist_in_km, true_north_double);

            Double lat_target_double = mymodel_string.StrToDouble(target_geopoint.getLatitude()+"");
            Double lng_target_double = mymodel_string.StrToDouble(target_geopoint.getLongitude()+"");

            Log.v(TAG, "lat_target_double : " + lat_target_double);
            Log.v(TAG, "lat_target_double : " + lng_target_double);

            // The target circle goes only onto the map, not into PolygonList, so highlighting
            // never recolours it.
            Polygon PolygonCircleNorthTarget = map_function.create_circle(my_map, jsonObjPoi, null, lat_target_double, lng_target_double, true_north_double, "BLUE");
            try {
                my_map.getOverlayManager().add(PolygonCircleNorthTarget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Moves the selection by action, recolours lines and circles, fills the info panel, centres
     * the map and returns the selected row's id, or "" when no line matches the index.
     */
    public static String highlight_selected_point(final Activity activity, String action, final JSONArray ListPoi){

        Log.i(TAG, "highlight_selected_point start : " + action);

        int option;
        // Maps the action to a case: "first" 0, "last" 1, "next" 2, "CurrentItem" 3, "prev" 4,
        // anything else -1 which keeps the current index.
        switch (action) {
            case "CurrentItem":
                option = 3;
                break;
            case "last":
                option = 1;
                break;
            case "next":
                option = 2;
                break;
            case "prev":
                option = 4;
                break;
            case "first":
                option = 0;
                break;
            default:
                option = -1;
                break;
        }

        switch (option) {

            case 0: // selectionne le premier point
                Log.i(TAG, "selectionne et centre sur le PREMIER point");
                index_selected = 0;
                break;

            case 1: // selectionne le dernier point
                Log.i(TAG, "selectionne et centre sur le DERNIER point");
                // With no filtered points this gives -1, so no line matches and all stay
                // unselected.
                index_selected = iptTot -1;
                break;

            case 2: // selectionne le next point
                // Stops at the last point; for example with 5 points an index of 4 stays 4 and a
                // toast is shown.
                if(index_selected < iptTot - 1){
                    index_selected = index_selected + 1;
                }else{
                    mymodel_toast.make_toast(activity, "Pas de point suivant");
                }
                break;

            case 3: // selectionne le point courant

                Log.v(TAG, "start search CurrentItem");

                String pref_key_name = "id_selected_" + tpl_table_name;

                Log.v(TAG, "pref_key_name : " + pref_key_name);

                // Re-read so a value stored from "last_button" in init_BigDraw is used.
                get_id_item = mymodel_pref.get_my_value_string_preference(activity, pref_key_name);

                Log.v(TAG, "get_id_item : " + get_id_item);


                // ListPoi's length is kept apart, so iptTot keeps the count left by filter_point.
                int count_list = mymodel_json.LengthJSonArray(ListPoi);

                Log.v(TAG, "iptTot : " + iptTot);
                Log.v(TAG, "filtered_list : " + ListPoi);

                String index_item = "";
                // Searches the list passed in (in init_BigDraw the raw query rows) for the stored
                // id, skipping rows without a latitude; a later match overwrites an earlier one.
                for (int i = 0; i < count_list; i++) {

                    JSONObject jsonObjPoi = mymodel_json.ObjIsInArrayIndex(ListPoi, i);
                    String id_item = mymodel_json.StrIsInObj(jsonObjPoi, "id");
                    String lat = mymodel_json.StrIsInObj(jsonObjPoi, "lat");
                    String lng = mymodel_json.StrIsInObj(jsonObjPoi, "lng");

                    if(lat.equals("")){

                        Log.e(TAG, "lat string vide");

                    }else{

                        Log.i(TAG, "compare " + id_item + " et get_id_item " + get_id_item + " (en cours)");

                        if (id_item.equals(get_id_item)) {

                            Log.i(TAG, "trouve index id item en cours");
                            index_item = i + "";

                            Double lat_double = mymodel_string.StrToDouble(lat);
                            Double lng_double = mymodel_string.StrToDouble(lng);

                            GeoPoint point_for_info = new GeoPoint(lat_double, lng_double);
                            my_map.getController();

                            try {
                                // Opens the marker's info window at the row's position if closed;
                                // an index beyond MarkerList or a missing window is caught and
                                // logged.
                                InfoWindow mInfoOpen =   MarkerList.get(i).getInfoWindow();
                                if (mInfoOpen.isOpen()) {
                                    Log.i(TAG, "mInfoOpen is opened");

                                } else{
                                    Log.i(TAG, "mInfoOpen is not opened");

                                    try {
                                        mInfoOpen.open(null, point_for_info,  0,0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                }

                if (index_item.equals("")) {

                    Log.v(TAG, "à pas trouvé get_id_item" );

                }else{

                    Log.i(TAG, "a trouvé get_id_item => " + index_item  );
                    // The index is taken from filtered_list, not ListPoi, because the overlays
                    // follow filtered_list; if the id is not there the previous index stays.
                    index_selected = index_in_filtered_list(get_id_item, index_selected);

                }

                break;

            case 4: // selectionne le precedente point
                // Stops at the first point with a toast instead of going below 0.
                if(index_selected > 0) {
                    index_selected = index_selected - 1;
                }else{
                    mymodel_toast.make_toast(activity, "Pas de point précédent");
                }
                break;


            default:
                Log.i(TAG, "default");
        }



        Log.i(TAG, "index_selected : " + index_selected);


        int index = index_selected;
        int total = iptTot;
        Log.i(TAG, "index_selected : " + index_selected + " / " + iptTot);

        int _CountPolyline = PolylineList.size();
        Log.i(TAG, "count_overlay : " + _CountPolyline);
        int count_circle = PolygonList.size();
        Log.i(TAG, "count_circle : " + count_circle);
        String id_item = "";

        // Color.argb with alpha 100: ORANGE holds translucent red and BLUE translucent green.
        int ORANGE = Color.argb(100, 255, 0, 0);
        int BLUE = Color.argb(100, 0, 255, 0);

        for (int i = 0; i < _CountPolyline; i++) {

            Polyline line = PolylineList.get(i);

            // Always the selected row, whatever i is; it is only used when i equals
            // index_selected.
            JSONObject jsonObjPoi = mymodel_json.ObjIsInArrayIndex(filtered_list, index_selected);
            String id_hardware = mymodel_json.StrIsInObj(jsonObjPoi, "_id_hardware");

            Log.v(TAG, "id_hardware " + id_hardware);

            // Only the line at the selected index gets ORANGE and fills the panel; all others get
            // BLUE.
            if (i == index_selected) {

                id_item = mymodel_json.StrIsInObj(jsonObjPoi, "id");
                Log.i(TAG, "passe en couleur highlight le point " + id_item);

                String info = "tot pt : " + iptTot + "/  " + _CountPolyline + "\n";
                info = info + "pt en cours : " + index_selected + " (" + id_item + ")" + "\n";

                // Builds the HTML text from DataForm and the template fields, after the point
                // count and current index lines.
                info = info + mymodel_display.form_to_text(activity, null, activity, DataForm, DataPageTpl, jsonObjPoi, "select_field_table", "select_field", true);
                info_cell.loadDataWithBaseURL("", info, "text/html", "UTF-8", "");

                String lat = mymodel_json.StrIsInObj(jsonObjPoi, "lat");
                String lng = mymodel_json.StrIsInObj(jsonObjPoi, "lng");
                Double lat_double = mymodel_string.StrToDouble(lat);
                Double lng_double = mymodel_string.StrToDouble(lng);

                GeoPoint point_for_info = new GeoPoint(lat_double, lng_double);
                // Centres on the selected row's coordinates, which passed the number check in
                // filter_point.
                mapController.setCenter(point_for_info);

                mymodel_display.img_to_display2(img_item, activity, activity, DataPageTpl, jsonObjPoi);

                line.setColor(ORANGE);
            } else {

                line.setColor(BLUE);

            }
        }

        // Circles follow the same index rule as the lines, so the selected point's circle turns
        // ORANGE.
        for (int i = 0; i < count_circle; i++) {

            Polygon Circle = PolygonList.get(i);

            if (i == index_selected) {

                Circle.setFillColor(ORANGE);
                Circle.setStrokeColor(ORANGE);


            } else {

                Circle.setFillColor(BLUE);
                Circle.setStrokeColor(BLUE);


            }
        }

        // Empty when index_selected matched no line, for example -1 or beyond PolylineList.
        return id_item;

    }

    /**
     * Linear scan of filtered_list for the id; the last match wins, so ids [a, b, a] searched for
     * a give 2, and an id not found returns fallback.
     */
    private static int index_in_filtered_list(String id, int fallback) {
        int found = fallback;
        int count = mymodel_json.LengthJSonArray(filtered_list);
        for (int i = 0; i < count; i++) {
            JSONObject obj = mymodel_json.ObjIsInArrayIndex(filtered_list, i);
            if (mymodel_json.StrIsInObj(obj, "id").equals(id)) {
                found = i;
            }
        }
        return found;
    }



}
