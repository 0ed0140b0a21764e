/*
 * Shows an osmdroid map screen whose content comes from a page template (DataTpl) and whose
 * actions arrive as local broadcasts. onResume loads the template, registers mMessageReceiver
 * under "generic_act" and requests storage permission with the name "init_map_after_write". The
 * receiver branch of that name then creates the MapView once, sets its tile source and overlays,
 * and draws the template's POI layers. Later work such as centering, itineraries, popups and
 * modals is chosen in mMessageReceiver by the message's function_name, and many steps pass state
 * through shared preferences such as mylat/mylng, locked_center_* and current_broadcast_name.
 * Static fields (mAct, mContext, DataTpl, changeSortPopUp) let the static helpers reach the
 * current instance, and onPause unregisters the receiver and cancels the refresh timer.
 */
package com.torronia.gui.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bingoogolapple.alertcontroller.BGAAlertController;

import com.torronia.R;
import com.torronia.app.AppService;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.gui.GenericList.GenericListCalc;
import com.torronia.mymodelsqlite.GeoGeometry;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_form;
import com.torronia.mymodelsqlite.mymodel_gps;
import com.torronia.mymodelsqlite.mymodel_gps_fct;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_map;
import com.torronia.mymodelsqlite.mymodel_map_poi;
import com.torronia.mymodelsqlite.mymodel_param;
import com.torronia.mymodelsqlite.mymodel_perm;
import com.torronia.mymodelsqlite.mymodel_pointage;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_push_receive;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_sync_in;
import com.torronia.mymodelsqlite.mymodel_toast;
import com.torronia.mymodelsqlite.mymodel_tree;
import com.torronia.mymodelsqlite.mymodel_tool;
import com.torronia.mymodelsqlite.mymodel_tpl;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class map extends GenericActivity {

	static String TAG = "MyMap";
	/**
	 * Reassigned in onCreate and onResume so static helpers and timer tasks work with the instance
	 * in front; being static, the reference stays set until the next assignment replaces it.
	 */
	public static Activity mAct;
	private static Context mContext;
	/**
	 * Set to true by any ACTION_UP inside the sort popup; the popup's dismiss listener reads it to
	 * choose between the back menu of BackDirectivePopup and closing the form for good.
	 */
	public static Boolean editmode = false ;
	/**
	 * True while the sort popup is shown; BackDirective ignores back presses while it is set, and
	 * the popup's dismiss listener sets it back to false.
	 */
	private static Boolean Popupisopen = false ;
	/**
	 * Toolbar id taken from the template's id_menu_back_popup by refresh_view; BackDirectivePopup
	 * looks up its TOOLBAR row and TOOLBAR_CHILDREN entries with it.
	 */
	public static String tpl_id_menu_back_popup = "";
	/**
	 * Replaced with a fresh Timer on each auto_refresh_layer call that finds a refreshing layer,
	 * because a cancelled java.util.Timer rejects new tasks; onPause cancels whichever one is
	 * current.
	 */
	private static Timer TimeLayer = new Timer() ;
	/**
	 * Counter passed to GenericListCalc.CalcDataNetwork; each refresh_data_network message uses
	 * the current value and then adds one, and onPause sets it back to 0.
	 */
	private static int try_network;
	/**
	 * Template page id used by refresh_view; onCreate reads it from preferences and onResume
	 * overwrites it from the current history entry.
	 */
	private String get_id_page ;
	String get_id_item = "";
	/**
	 * Set to true at the end of every CreateLayerAuto pass.
	 */
	Boolean finish_render = false ;
	/**
	 * Root layout of the activity, kept so the refresh_view message can change its dynamic title.
	 */
	private static RelativeLayout mLayout_general2 ;
	RelativeLayout zone_info_above_map = null ;
	MapView my_map = null ;
	FrameLayout zone_frame = null ;
	/**
	 * Current display mode, set to "chassis" or "track" by the show_chassis and show_track
	 * messages and copied to the current_mode preference.
	 */
	private static String mode_display = "chassis" ;
	/**
	 * Name under which mMessageReceiver is registered; the broadcasts this class builds carry the
	 * same name "generic_act", so they come back to this receiver while it is registered.
	 */
	public static String broadcast_name = "generic_act";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = this;
		mContext = this;
		setContentView(R.layout.map);

		get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
		mymodel_tpl.TplLoad(mAct, get_id_page, null);


		// The info zone is looked up here for HideInfo and RestoreInfo; setting hide_info to
		// "false" just below means the first RestoreInfo in onResume shows the zone.
		zone_info_above_map = (RelativeLayout) findViewById(R.id.zone_info_above_map);
		zone_frame = (FrameLayout) findViewById(R.id.zone_frame);
		// reset vue des infos
		mymodel_pref.put_my_value_string_preference(mContext,"hide_info","false");

		// The popup is created empty; showSortPopup fills its content view each time it opens, and
		// BackDirective checks isShowing on it.
		changeSortPopUp = new PopupWindow(mAct);
		mLayout_general2 = (RelativeLayout) mAct.findViewById(R.id.layout_general);
	}


	/**
	 * Starts a periodic sync only when at least one layer id listed in the template's LAYER_MAP
	 * has a non-empty auto_refresh_network column in its LAYER_MAP table row. It reads the static
	 * DataTpl, so onResume must load the template before calling it.
	 */
	public static void auto_refresh_layer(){
		Log.d(TAG,"auto_refresh_layer start");

		JSONArray layer_map_array = mymodel_json.StrToArray(mymodel_json.StrIsInObj(DataTpl,"LAYER_MAP"));
		int length_layer_map_array = mymodel_json.LengthJSonArray(layer_map_array);
		Log.v(TAG, "LAYER_MAP_A : " + layer_map_array);
		Log.v(TAG, "Length_LAYER_MAPA : " + length_layer_map_array);
		Boolean auto_refresh = false ;
		// The loop does not stop at the first match; a single non-empty value is enough, e.g.
		// three layers with "", "" and "1" still enable the refresh.
		for(int i=0;i<length_layer_map_array;i++){
			String id_layer_map = mymodel_json.StrIsInArrayIndex(layer_map_array,i);
			JSONObject data_layer = mymodel_sqlite.get_tbl_sqlite(mContext, "LAYER_MAP", "id", id_layer_map, "", "");
			Log.v(TAG, "data_layer : " + data_layer);
			String auto_refresh_network = mymodel_json.StrIsInObj(data_layer,"auto_refresh_network");

			if(!auto_refresh_network.equals("")){
				auto_refresh = true ;
			}
		}

		if(!auto_refresh){
			Log.d(TAG,"pas de layer avec auto refresh");
			return ;
		}
		else{
			Log.d(TAG,"trouve layer avec auto refresh");
		}

		try{
			TimeLayer = new java.util.Timer();
			// Déclenche la tâche automatique
			TimeLayer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					// Runs on the timer's background thread, first at once (delay 0) and then
					// every 10000 ms, queuing an incoming sync of the HARDWARE table until onPause
					// cancels the timer.
					Log.d(TAG,"run autotasker");
					JSONObject jsonObject_sync = new JSONObject();
					mymodel_json.PutStrInObj(jsonObject_sync, "select_table", "HARDWARE");
					mymodel_sync_in.QueueSyncInDataInitGCM(mAct, mAct, jsonObject_sync);
				}
			}, 0, 10000);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Creates the MapView only on the first call and adds it to zone_frame; later calls leave the
	 * existing view, its listener and its overlays as they are, so the init_map_after_write
	 * message can call it on every resume.
	 */
	public void add_map_layout(){
		Log.d(TAG,"add_map_layout start");
		if(my_map == null){
			Log.d(TAG,"my_map est null donc créé");
			my_map = new MapView(mAct);
			LinearLayout zone_between1 = (LinearLayout) findViewById(R.id.zone_between1);
			zone_frame.addView(my_map);

			// The listener turns each user move into a locked center in preferences; update_map
			// then leaves the view alone instead of recentering on the user's position.
			my_map.addMapListener(new org.osmdroid.events.MapListener() {
				// quand deplacement
				@Override
				public boolean onScroll(ScrollEvent event) {
					// getLatitudeE6 returns whole microdegrees, so dividing by 1E6 gives degrees,
					// e.g. 48856613 / 1E6 = 48.856613.
					Double mLatitude = event.getSource().getMapCenter().getLatitudeE6()/1E6;
					Double mLongitude = event.getSource().getMapCenter().getLongitudeE6()/1E6;
					Double mZoom = event.getSource().getZoomLevelDouble();
					String str_lat_test = mLatitude + "";
					// A center exactly at latitude 0 prints as "0.0" and is treated as no center,
					// so such a scroll stores nothing; update_map applies the same "0.0" rule when
					// it reads the value back.
					if(str_lat_test.equals("0.0")) { str_lat_test = ""; }
					if(!str_lat_test.equals("")){
						mymodel_pref.put_my_value_string_preference(mContext,"locked_center","true");
						mymodel_pref.put_my_value_string_preference(mContext,"locked_center_lat",""+str_lat_test);
						mymodel_pref.put_my_value_string_preference(mContext,"locked_center_lng",""+mLongitude);
						mymodel_pref.put_my_value_string_preference(mContext,"locked_center_zoom",""+mZoom);
					}
					return true;
				}

				// quand zoom
				@Override
				public boolean onZoom(ZoomEvent event) {
					// A zoom also marks the center as locked, but stores only the level under
					// "zoom" and leaves locked_center_lat and locked_center_lng as the last scroll
					// set them.
					mymodel_pref.put_my_value_string_preference(mContext,"locked_center","true");
					mymodel_pref.put_my_value_string_preference(mContext,"zoom",""+event.getZoomLevel());
					return true;
				}
			});
		}
		else{
			Log.d(TAG,"my_map est NON null donc créé pas");
		}


	}

	/**
	 * Template of the current page, loaded by onResume and refresh_view; static so static helpers
	 * such as auto_refresh_layer, CCl and BackDirectivePopup's caller chain can read it.
	 */
	static JSONObject DataTpl ;
	/**
	 * Configures the existing my_map, so add_map_layout must have run first. It picks the tile
	 * source from the template's id_src_map and the url of that SRC_MAP row, resets the overlays
	 * to a compass plus the tap receiver, and sets zoom 19; the POI layers are drawn afterwards by
	 * in_bg_draw.
	 */
	public void init_map_after_write(){
		Log.d(TAG, "init_map_after_write permission start");
		// recupere le fond de carte
		String id_src_map = mymodel_json.StrIsInObj(DataTpl,"id_src_map");
		Log.d(TAG, "id_src_map : " + id_src_map);
		Log.d(TAG, "DataTpl : " + DataTpl);
		JSONObject DataSrcMap = mymodel_sqlite.get_tbl_sqlite(mAct,"SRC_MAP","id",id_src_map,"","");
		Log.d(TAG,"DataSrcMap : "+DataSrcMap);

		String url = mymodel_json.StrIsInObj(DataSrcMap,"url");

		// Only two source ids get a tile source here; any other id leaves the MapView's current
		// tile source unchanged.
		if(id_src_map.equals("VnHkxTWx")){
			// Zoom range 0 to 18, 256-pixel tiles and an empty file ending, with the row's url as
			// the only base URL.
			final OnlineTileSourceBase MAPNIK = new OnlineTileSourceBase(id_src_map, 0, 18, 256, "", new String[] { url }) { // max 18
						@Override
						public String getTileURLString(long pMapTileIndex) {
							// Builds base + zoom/Y/X with Y before X, e.g. zoom 15, x 16816, y
							// 11958 gives base + "15/11958/16816" and nothing after it, since the
							// ending passed to the constructor is empty.
							return getBaseUrl() + MapTileIndex.getZoom(pMapTileIndex) + "/" + MapTileIndex.getY(pMapTileIndex) + "/" + MapTileIndex.getX(pMapTileIndex) + mImageFilenameEnding;
						}
					};

			my_map.setTileSource(MAPNIK);
		}
		if(id_src_map.equals("RwDhoZOW")){
			Log.d(TAG, "murl : " + url);
			// This source keeps osmdroid's default XYTileSource layout, base + zoom/X/Y + ".png",
			// with zoom levels 1 to 20.
			XYTileSource tileSource = new XYTileSource(id_src_map,
					1,
					20,
					256,
					".png",
					new String[] {
							url
					},
					"");

			my_map.setTileSource(tileSource);
		}

		// Zoom buttons are turned off and pinch zoom on.
		my_map.setBuiltInZoomControls(false);
		my_map.setMultiTouchControls(true);

		// Removes every overlay of an earlier init before the compass is added, so the compass stays.
		for (Overlay old_overlay : my_map.getOverlays()) {
			if (old_overlay instanceof CompassOverlay) {
				old_overlay.onDetach(my_map);
			}
		}
		my_map.getOverlays().clear();
		my_map.invalidate();

		// A fresh compass is built on each init; enableCompass starts its orientation updates.
		CompassOverlay mCompassOverlay = new CompassOverlay(mAct, my_map);
		mCompassOverlay.enableCompass();
		my_map.getOverlays().add(mCompassOverlay);

		// boussole
		mCompassOverlay.getOrientation();

		// zoom activé
		my_map.setMultiTouchControls(true);

		// Fixed start zoom of 19; center_poi, through open_window_poi, can later raise it to 21.
		my_map.getController().setZoom(19);

		// Added after the clear, so taps and long presses reach mReceive.
		my_map.getOverlays().add(new MapEventsOverlay(mReceive));
	}

	/**
	 * Reads id_menu_back_popup from the template already in DataTpl, then reloads the template for
	 * get_id_page and applies its background; the toolbar id therefore comes from the load made in
	 * onResume for the same page id.
	 */
	public void refresh_view(){

		Log.v(TAG, "refresh_view START " + get_id_page);

		tpl_id_menu_back_popup = mymodel_json.StrIsInObj(DataTpl,"id_menu_back_popup");

		DataTpl = mymodel_tpl.TplLoad(mAct, get_id_page, null);
		mymodel_tpl.setup_background(DataTpl,mAct);
	}

	/**
	 * Runs CreateLayerAuto directly on the calling thread.
	 */
	public void in_bg_draw(){
		Log.i(TAG, "in_bg_draw START");
		CreateLayerAuto();
	}

	/**
	 * Shows the tapped coordinates in a toast, stores the selected id of the template's table as
	 * id_ele and the point as latEnd/lngEnd, then broadcasts function_name "CreateIti" under the
	 * name generic_act.
	 */
	public static void CCl(Context context, GeoPoint geoPoint) {
		Log.v(TAG, "create itineraire start start");
		Toast.makeText(context, geoPoint.getLatitude()  + " - " + geoPoint.getLongitude(), Toast.LENGTH_LONG).show();
		String tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");
		String id_selected = mymodel_pref.get_id_in_pref(context, tpl_table_name);
		Log.v(TAG, "id_selected : " + id_selected);
		mymodel_pref.put_my_value_string_preference(context, "id_ele", id_selected + "");
		mymodel_pref.put_my_value_string_preference(context, "latEnd", geoPoint.getLatitude() + "");
		mymodel_pref.put_my_value_string_preference(context, "lngEnd", geoPoint.getLongitude() + "");

			JSONObject jsonObject = new JSONObject();
			mymodel_json.PutStrInObj(jsonObject, "broadcast_name", "generic_act");
			mymodel_json.PutStrInObj(jsonObject, "function_name", "CreateIti");
			mymodel_broadcast.send_broadcast_obj(context,jsonObject);

	}
	/**
	 * Current step of the simulated itinerary in test_code; it advances when the simulated
	 * position comes within 10 of the step point.
	 */
	static int index_step = 0;
	/**
	 * Added as the last overlay by init_map_after_write. Both handlers return false, so the event
	 * is not marked as consumed and stays available to other overlays.
	 */
	final MapEventsReceiver mReceive = new MapEventsReceiver(){
		@Override public boolean singleTapConfirmedHelper(GeoPoint p) {

			Log.d(TAG, "singleTapConfirmedHelper ok");

			// referme toutes les infos
			InfoWindow.closeAllInfoWindowsOn(my_map);

			return false;}
		@Override public boolean longPressHelper(GeoPoint p) {

			Log.d(TAG, "longPressHelper ok");

			Log.v(TAG,"click sur carte");

			// The long-press point is sent as the strings lat_long_press and lng_long_press with
			// function_name "CreateItiX"; that branch of mMessageReceiver uses them as the route's
			// end when the message has no id_item.
			String lat = ""+p.getLatitude() ;
			String lng = ""+p.getLongitude() ;

			JSONObject jsonObject = new JSONObject();
			mymodel_json.PutStrInObj(jsonObject, "broadcast_name", "generic_act");
			mymodel_json.PutStrInObj(jsonObject, "function_name", "CreateItiX");
			mymodel_json.PutStrInObj(jsonObject, "lat_long_press", lat + "");
			mymodel_json.PutStrInObj(jsonObject, "lng_long_press", lng + "");
			mymodel_broadcast.send_broadcast_obj(mContext, jsonObject);

			return false;}
	};

	/**
	 * Set to 1 by CreateLayerAuto after each layer pass.
	 */
	int CountAdded = 0 ;

	/**
	 * Draws one POI layer per id in the template's LAYER_MAP array through
	 * mymodel_map.create_poi_layer on my_map, so my_map must exist. It runs after each map init,
	 * after map updates and on every popup close; with an empty or missing array the loop runs
	 * zero times but CountAdded and finish_render are still set.
	 */
	public void CreateLayerAuto(){

		Log.v(TAG, "CreateLayerAuto start");

		String LAYER_MAP = mymodel_json.StrIsInObj(DataTpl,"LAYER_MAP");
		Log.v(TAG, "LAYER_MAP : " + LAYER_MAP);

		JSONArray layer_map_array = mymodel_json.StrToArray(LAYER_MAP);

		int length_layer_map_array = mymodel_json.LengthJSonArray(layer_map_array);

		Log.v(TAG, "Length_LAYER_MAPA : " + length_layer_map_array);
		for(int i=0;i<length_layer_map_array;i++){

			String id_layer_map = mymodel_json.StrIsInArrayIndex(layer_map_array,i);
			Log.v(TAG, "id_layer_map : " + id_layer_map);
			mymodel_map.create_poi_layer(mAct,my_map,id_layer_map,DataTpl);
		}
		CountAdded = 1 ;
		finish_render = true ;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG,"ON RESUME MAP");
		// Static references are set again on every resume so the static helpers and timer tasks
		// use this instance.
		mContext = this;
		mAct = this;

		String enable_tracking = mymodel_param.get_param_str(mContext,"enable_tracking_session");
		Log.v(TAG, "enable_tracking_session map : "+enable_tracking);


		// The page id comes from the current history entry, so the template follows navigation
		// rather than the id_page preference read in onCreate.
		JSONObject current_history = AppService.get_current_history(mContext);
		get_id_page = mymodel_json.StrIsInObj(current_history,"id_page");
		Log.d(TAG,"MAP get_id_page : "+get_id_page);
		DataTpl = mymodel_tpl.TplLoad(mAct, get_id_page, null);

		Log.d(TAG, "Appel 'trackerActive' dans onResume de classe map");
		String user_agent = "test" ;
		// osmdroid sends this value as the User-Agent of its tile downloads.
		Configuration.getInstance().setUserAgentValue(user_agent);

		// ajoute ecouteur message
		mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);

		// The receiver is registered just above, before the permission request below, so a message
		// named init_map_after_write can already be handled here when it arrives.
		Log.d(TAG, "mode non manuel");

		// mettre en pref la focntion à declencher après
		// callback ecriture carte
		mymodel_perm.ask_write_external_storage(mAct,"init_map_after_write");

		// restaure l'infobox
		RestoreInfo();

		// Marks this screen as the current broadcast target; BackDirectivePopup reads this value
		// and the sort popup's listeners switch it.
		mymodel_pref.put_my_value_string_preference(mContext,"current_broadcast_name",broadcast_name);

		// Closes any popup the toast helper still shows before the refresh timer is started.
		mymodel_toast.RemovePopup();

		// declenche la FONCTION
		auto_refresh_layer();
	}



	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		// Pauses the map helpers, resets the network retry counter, stores osmdroid's
		// configuration in the default shared preferences, unregisters the receiver and stops the
		// refresh timer; messages sent while paused reach no handler in this class.
		map_function.pause_map();
		try_network = 0 ;
		org.osmdroid.config.Configuration.getInstance().save(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

		// retire bloc notifications ref
		mymodel_broadcast.remove_broadcast(mAct,broadcast_name, mMessageReceiver);
		// Cancelling stops future runs; on the next resume auto_refresh_layer makes a new Timer if
		// a layer still asks for auto refresh.
		try{ TimeLayer.cancel(); }
		catch(Exception ex) { ex.printStackTrace();}
	}

	// ouvre la fenetre avec un marker
	public static void open_window_poi(String id_item , MapView my_map) {

		// Scans every overlay of my_map and keeps the Markers whose getId equals id_item; for each
		// with an info window it opens that window with a y offset of -120 and centers the map on
		// it at zoom 21. If several markers match, the last one decides the final center; a marker
		// without an id never matches, and nothing happens when none match.
		Log.i(TAG, "open_window_poi start");

		List<Overlay> mTiles = my_map.getOverlays();
		Log.i(TAG, "mTiles size : " + mTiles.size());
		for (int i = 0, mTilesSize = mTiles.size(); i < mTilesSize; i++) {
			Overlay df = mTiles.get(i);
			String name_contrib = df.toString();

			Log.i(TAG, "mTiles xx : " + name_contrib);
			if(df instanceof Marker) {
				Log.i(TAG, "mTiles xx est un marker : " + name_contrib);
				Marker path_draw = (Marker) df;
				String id = path_draw.getId();
				String title = path_draw.getTitle();
				Log.i(TAG, "IdTest : " + id);
				Log.i(TAG, "DataTest : " + title);
				if (id_item.equals(id)) {
					Log.i(TAG, "ok trouve ....");
					// ouvre info bulle centrée
					InfoWindow iw = path_draw.getInfoWindow();
					GeoPoint point = path_draw.getPosition();
					// Markers without an info window are skipped, so they are neither opened nor
					// centered.
					if(iw!=null) {
						float anchorX = 0;
						float anchorY = -120;
						iw.open(path_draw, point, (int) anchorX, (int) anchorY);
						IMapController mapController = my_map.getController();
						mapController.setCenter(point);
						mapController.setZoom(21);
					}
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		// BackDirective handles back itself, including its popup check.
		BackDirective();
	}

	/**
	 * Ignores back while the sort popup is open. Otherwise it clears locked_center_lat, removes
	 * the drawn itinerary and the template's preference list, then goes back one activity; when
	 * the activity two steps back is CreateMarchandise it first sets is_edit_chassis and
	 * mode_activity "CHASSIS" for it.
	 */
	public void BackDirective(){
		Log.d(TAG, "BackDirective map");

		if (Popupisopen) {
			Log.d(TAG, "annule back car popup is open");
			return;
		}

		// With the lock cleared, the next update_map on this screen recenters on the user's
		// position.
		mymodel_pref.put_my_value_string_preference(mContext, "locked_center_lat", "");

		mymodel_gps.remove_itinerary();

		Boolean pass = true ;

		if(pass) {
			Log.d(TAG, "Active big back car popup est PAS ouverte");

			Log.d(TAG, "Last activity => " + MainApp.service.activityLast(2).getName());


			mymodel_pref.remove_list_preference(mContext, DataTpl);

			if (MainApp.service.activityLast(2).getName().equals(MainApp.app_package_name + ".gui.marchandise.CreateMarchandise")) {
				mymodel_pref.put_my_value_boolean_preference(mContext, "is_edit_chassis",true);
				mymodel_pref.put_my_value_string_preference(mContext,"mode_activity","CHASSIS");
				MainApp.service.activityBack(mAct, 1, null);
			}
			// ferme fenetre sinon
			else {
				// This second popup check guards only the path that does not lead to
				// CreateMarchandise; while the popup is showing, back does nothing.
				if (changeSortPopUp != null && changeSortPopUp.isShowing()) {
					Log.d(TAG, "fenetre popup EST activee donc PAS back");
				} else {
					Log.d(TAG, "fenetre popup pas activee donc ok back");
					MainApp.service.activityBack(mAct, 1, null);
				}
			}
		}
		else{
			Log.d(TAG, "Active pas big back car popup est ouverte");
		}
	}
	/**
	 * Toggles the info zone and stores the new state: an empty hide_info counts as "false", so the
	 * first call hides the zone; "false" becomes "true" with the zone GONE, and any other value
	 * becomes "false" with the zone VISIBLE.
	 */
	public void HideInfo(){

		Log.d(TAG,"HideInfo start");

		String hide_info = mymodel_pref.get_my_value_string_preference(mContext,"hide_info");
		if(hide_info.equals(""))		{
			hide_info = "false" ;
		}
		Log.d(TAG,"hide_info value : "+hide_info);
		if(hide_info.equals("false"))		{
			mymodel_pref.put_my_value_string_preference(mContext, "hide_info", "true");
			zone_info_above_map.setVisibility(View.GONE);
		}
		else		{
			mymodel_pref.put_my_value_string_preference(mContext, "hide_info", "false");
			zone_info_above_map.setVisibility(View.VISIBLE);

		}
	}
	/**
	 * Applies the stored state without changing it. Here an empty value counts as "true", so the
	 * zone is hidden; only "false" shows it, only "true" hides it, and any other value leaves the
	 * visibility as it is.
	 */
	public void RestoreInfo(){

		Log.d(TAG,"RestoreInfo start");

		String hide_info = mymodel_pref.get_my_value_string_preference(mContext,"hide_info");
		if(hide_info.equals(""))		{
			hide_info = "true" ;
		}
		Log.d(TAG,"hide_info value : "+hide_info);
		if(hide_info.equals("false"))		{
			zone_info_above_map.setVisibility(View.VISIBLE);
		}

		if(hide_info.equals("true"))		{
			Log.d(TAG,"cache zone info : "+hide_info);
			zone_info_above_map.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles every message sent to "generic_act" while registered. It reads the button object
	 * from the extra button_object_str and runs the branch whose name equals its function_name;
	 * the branches are separate ifs tested in order, and a return inside one ends the whole call.
	 * Names without a branch are ignored.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "mMessageReceiver map");


			Bundle bextras = intent.getExtras();

			JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", bextras);

			String function_name_btn = mymodel_json.StrIsInObj(button_object,"function_name");

			Log.i(TAG, "button_object : " + button_object);
			Log.i(TAG, "function_name_btn : " + function_name_btn);

			// AddIncident opens the sort popup at point (0,0) without storing a selection, so the
			// popup lands at (-20, 95).
			if (function_name_btn.equals("AddIncident")) {
				Log.i(TAG, "Active AddIncident");

				Point p = new Point();
				p.set(0, 0);
				try {
					showSortPopup(mAct, p);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (function_name_btn.equals("showSortPopup")) {
				Log.i(TAG, "Active showSortPopup");

				String action_click = mymodel_json.StrIsInObj(button_object,"action_click");

				String id_item_btn = mymodel_json.StrIsInObj(button_object, "id_item");
				String table_name = mymodel_json.StrIsInObj(button_object, "table_name");

				// For example, table "HARDWARE" gives "id_selected_HARDWARE" and
				// "ObjectTmpNameHARDWARE". The id and the row are stored before the popup is shown.
				String pref_key_name = "id_selected_" + table_name;

				Log.v(TAG, "x1 - pref_key_name : " + pref_key_name + " => id_item_btn " + id_item_btn);
				mymodel_pref.put_my_value_string_preference(mAct, pref_key_name, id_item_btn);

				JSONObject data_selected = mymodel_sqlite.get_tbl_sqlite(mAct, table_name, "id", id_item_btn, "", "");
				String pref_key_name_objectTmp = "ObjectTmpName" + table_name;
				Log.v(TAG, "x1 - data_selected : " + data_selected);

				// ajoute en mémoire les sources
				mymodel_pref.put_my_value_string_preference(mAct, pref_key_name_objectTmp, data_selected + "");

				Point p = new Point();
				p.set(0, 0);
				try {
					showSortPopup(mAct, p);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// TOAST
			if (function_name_btn.equals("create_toast")) {
				Log.i(TAG, "Active create_toast");
				String msg = mymodel_json.StrIsInObj(button_object, "msg");
				String level = mymodel_json.StrIsInObj(button_object, "level");
				mymodel_toast.make_toasty(mAct, msg, level);
			}
			// OUVRE LA MODALE
			if (function_name_btn.equals("open_modale")) {
				Log.i(TAG, "Active open_modale");

				String value= mymodel_json.StrIsInObj(button_object,"value");

				// The modal row id is fixed whatever the message holds; the message itself is kept
				// in modal_data, and id_modal is removed before the modal is prepared.
				JSONObject data_modale = mymodel_sqlite.get_tbl_sqlite(mContext,"MODALE","id","FAmzRztG","","");
				Log.i(TAG,"data_modale_push : "+data_modale);
				mymodel_pref.put_my_value_string_preference(mContext,"modal_data",button_object  + "");
				mymodel_pref.remove_my_value_string_preference(mContext, "id_modal");
				// prepare le modale à partir des données

				// appelle la création du modal
				mymodel_toast.prepare_modale_id(mAct,data_modale,data_modale);
			}

			// TOAST
			if (function_name_btn.equals("change_toast")) {
				Log.i(TAG, "Active change_toast");
				// Draws the toast described by the message into zone_frame; CreateItiX sends a
				// message of this kind for its waiting notice.
				mymodel_toast.CustomToast(mAct, button_object, zone_frame);
			}

			// FERME LA MODALE
			if (function_name_btn.equals("modal_cancel")) {
				Log.i(TAG, "Active modal_cancel dans map");
				mymodel_toast.RemovePopup();
			}
			if (function_name_btn.equals("BackDirective")) {
				Log.i(TAG, "Active BackDirective");

				BackDirective();
			}
			if (function_name_btn.equals("refresh_data_network")) {
				Log.i(TAG, "Active refresh_data_network, try_network : " + try_network);
				mymodel_toast.make_toasty(mAct,"Actualisation réseau en cours", "success");
				// The counter passed is the number of earlier calls since the last pause, e.g. 0
				// on the first call and 1 on the second.
				GenericListCalc.CalcDataNetwork(mAct, try_network);
				try_network = try_network + 1  ;
			}
			// recharge la map
			if (function_name_btn.equals("init_map_after_write")) {
				// add_map_layout une seule fois sinon répétition
				add_map_layout();

				// Order matters: refresh_view loads the template, init_map_after_write then clears
				// all overlays and adds the base ones, and in_bg_draw adds the POI layers last so
				// the clear does not remove them.
				refresh_view();
				init_map_after_write();

				in_bg_draw();

				String mylat = mymodel_pref.get_my_value_string_preference(mAct,"mylat");
				String mylng = mymodel_pref.get_my_value_string_preference(mAct,"mylng");

				String id_selected2 = mymodel_pref.get_id_in_pref(mAct, "SESSION2");

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
					}
				}, 2000);

			}
			// va vers la page registrée dans le tpl du bouton
			if (function_name_btn.equals("GoToActivityDirective")) {
				// associe aux préférences la data sélectionnée
				// clé id_selected_CHASSIS si model edité = CHASSIS par ex

				mymodel_pref.put_my_value_string_preference(mContext,"id_selected_CHASSIS",get_id_item);
				// get_id_item is stored as the CHASSIS selection before the button's target is
				// turned into an intent.
				mymodel_tpl.data_tpl_to_intent(mAct,button_object);
			}
			// centre la carte sur un poi
			if (function_name_btn.equals("center_poi")) {


				Log.i(TAG, "center_poi start");

				mymodel_pref.put_my_value_string_preference(mContext,"autoselect_layer","BCqdl87n");
				// The id comes from "id"; when it is empty, "change_value" is used and the
				// HARDWARE row with that id replaces button_object, so ChangeCenterMap gets a full
				// row. open_window_poi then opens the marker with the same id.
				String id_to_search = mymodel_json.StrIsInObj(button_object,"id");
				if(id_to_search.equals("")){
					id_to_search = mymodel_json.StrIsInObj(button_object,"change_value");
					Log.i(TAG, "id_to_search : " + id_to_search);
					button_object = mymodel_sqlite.get_tbl_sqlite(mContext,"HARDWARE","id",id_to_search,"","");
					Log.i(TAG, "button_object : " + button_object);
				}

				mymodel_map_poi.ChangeCenterMap(my_map,button_object);

				open_window_poi(id_to_search,my_map);

			}

			if (function_name_btn.equals("GoToActivityDirectiveSelected")) {
				Log.i(TAG, "GoToActivityDirectiveSelected start");
				// Loads the chosen row from select_field_table and stores its title_fr as
				// current_title_data, its id under id_selected_ plus the table, e.g.
				// id_selected_HARDWARE, and the row as that table's temporary object, all before
				// data_tpl_to_intent opens the target.
				String id_item = mymodel_json.StrIsInObj(button_object, "id_item");
				String select_field_table = mymodel_json.StrIsInObj(button_object, "select_field_table");

				String key_pref = "id_selected_" + select_field_table ;
				Log.i(TAG, "key_pref : " + key_pref);
				Log.i(TAG, "id_itemR : " + id_item);

				JSONObject mData = mymodel_sqlite.get_tbl_sqlite(mAct, select_field_table, "id", id_item, "", "");

				Log.i(TAG, "mData : " + mData);
				String title_mData = mymodel_json.StrIsInObj(mData,"title_fr");
				Log.i(TAG, "title_mData : " + title_mData);


				// write title_mData
				mymodel_pref.put_my_value_string_preference(mContext,"current_title_data",title_mData);

				mymodel_pref.put_my_value_string_preference(mContext, key_pref, id_item);

				Log.i(TAG, "met en pref la data pour widget ex movie");
				mymodel_pref.put_ObjectTmp_in_pref(mAct, select_field_table, mData);

				Log.i(TAG, "test relecture pref");
				// The object is read back only to log it.
				JSONObject ObjectTmp = mymodel_pref.get_ObjectTmp_in_pref(mAct, select_field_table);
				Log.i(TAG, "ObjectTmp : " + ObjectTmp);
				mymodel_tpl.data_tpl_to_intent(mAct,button_object);
			}

			if (function_name_btn.equals("update_map")) {
				Log.i(TAG, "update_map start");

				// Layers are redrawn first; the map recenters on the user only when
				// locked_center_lat is empty or "0.0", as after show_my_position or BackDirective
				// cleared it and no scroll has set it since.
				in_bg_draw();
				String recover_lat = mymodel_pref.get_my_value_string_preference(mAct,"locked_center_lat");
				Log.v(TAG,"recover_lat x11 : "+recover_lat);
				if(recover_lat.equals("0.0")) { recover_lat = "";}

				if(recover_lat.equals("")) {
					// The Handler is created in onReceive, which runs on the main thread, so
					// center_on_my_position runs on the UI thread one second later.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							// recentre sur ma position
							map_function.center_on_my_position(mAct,my_map);
						}
					}, 1000);
				}
				else
				{
					// sinon déplace pas
					Log.v(TAG,"x2 pas de modification de centrage de la carte");

				}
			}
			if (function_name_btn.equals("update_position")) {
				Log.i(TAG, "update_position start");
				// The position is updated first and the layers redrawn after it.
				map_function.update_my_position(mAct,my_map,button_object,DataTpl );
				in_bg_draw();
			}

			if (function_name_btn.equals("show_chassis")) {
				mode_display = "chassis";
				mymodel_pref.put_my_value_string_preference(mAct, "current_mode",mode_display);
				Log.v(TAG,"create_zone");
				// Rebuilds the large drawing for chassis mode from the current template.
				map_draw.init_BigDraw(mAct,my_map,mode_display,DataTpl);
			}

			// gestion de la carte
			if (function_name_btn.equals("clear_path")) {
				Log.i(TAG, "Active clear_path");
				map_function.clear_path(my_map);
			}
			// gestion de la carte
			if (function_name_btn.equals("modale_poi")) {
				Log.i(TAG, "Active modale_poi");
				JSONObject mdata = button_object ;
				mymodel_push_receive.create_modale_tpl(mAct,BGAAlertController.AlertControllerStyle.Alert, mdata);
			}
			if (function_name_btn.equals("show_track")) {
				mode_display = "track";
				mymodel_pref.put_my_value_string_preference(mAct, "current_mode",mode_display);
				// Track mode only clears the drawn path; nothing is redrawn here.
				map_function.clear_path(my_map);
			}



			if (function_name_btn.equals("show_my_position")) {
				// affiche ma position
				mymodel_map.show_my_position(mAct, my_map, DataTpl);
				// stocke le message de retour
				mymodel_pref.put_my_value_string_preference(mAct, "current_broad",button_object  + "");
				// After the position is shown the center lock is cleared, so the next update_map
				// recenters on the user; the triggering message is kept as current_broad.
				mymodel_pref.put_my_value_string_preference(mAct, "current_mode",mode_display);
				mymodel_pref.put_my_value_string_preference(mAct, "locked_center_lat","");
				mymodel_pref.put_my_value_string_preference(mAct, "locked_center_lng","");
				mymodel_pref.put_my_value_string_preference(mAct, "locked_center_zoom","");

			}
			if (function_name_btn.equals("CurrentItem")) {
				Log.i(TAG, "Active CurrentItem");
			}

			if (function_name_btn.equals("ShowInfo")) {
				Log.i(TAG, "Active ShowInfo");
				// ShowInfo toggles the info zone through HideInfo rather than always showing it.
				HideInfo();
			}

			if (function_name_btn.equals("CreateItiGoogle")) {
				Log.i(TAG, "Active CreateItiGoogle");


				// Any toast in zone_frame and the current itinerary are cleared before the
				// destination is read.
				mymodel_toast.RemoveToast(zone_frame);
				mymodel_gps.reset_itinerary();

				JSONObject jsonObject = new JSONObject();
				String jsonObjectStr = mymodel_json.StrIsInObj(button_object, "id_item");
				String tpl_table_name = mymodel_json.StrIsInObj(button_object, "table_name");
				String get_id_item = jsonObjectStr ;

				Log.i(TAG,"get_id_item : "+get_id_item);

				String lat_step ;
				String lng_step ;
				// With an id_item the destination is that row of table_name, converted first when
				// the table is POINTAGE; without one it is the long-press point carried by the
				// message.
				if(!get_id_item.equals(""))
				{
					JSONObject data = mymodel_sqlite.get_tbl_sqlite(mContext, tpl_table_name, "id", get_id_item, "", "");
					Log.i(TAG, "MM : " + data);

					// convertit si en pointage
					if(tpl_table_name.equals("POINTAGE")){
						data = mymodel_pointage.convert_pointage_object(data);
						Log.i(TAG, "pointage transf. MM : " + data);
					}
					lat_step = mymodel_json.StrIsInObj(data, "lat");
					lng_step = mymodel_json.StrIsInObj(data, "lng");
				}
				else{
					Log.i(TAG, "detecte calcul iti à partir de pression longue sur carte");
					lat_step = mymodel_json.StrIsInObj(button_object, "lat_long_press");
					lng_step = mymodel_json.StrIsInObj(button_object, "lng_long_press");
					Log.i(TAG, "lat_step : " + lat_step);
					Log.i(TAG, "lng_step : " + lng_step);
				}


				// Navigation starts only when a latitude was found; the URI has the form
				// google.navigation:q=lat,lng, e.g. lat 45.1 and lng 4.2 give
				// google.navigation:q=45.1,4.2, and the intent is limited to the maps package set
				// below.
				if(!lat_step.equals(""))
				{
					Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat_step + "," + lng_step);
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
					mapIntent.setPackage("com.google.android.apps.maps");
					startActivity(mapIntent);
				}
			}
			if (function_name_btn.equals("CreateItiX")) {
				// Builds a routing request from the user's stored position to a chosen point and
				// hands it to downloadSqliteOne after resetting the local iti_tmp_user tables.
				Log.i(TAG, "Active CreateIti");

				mymodel_toast.RemoveToast(zone_frame);
				mymodel_gps.reset_itinerary();
				Log.i(TAG, "button_object : " + button_object);
				Log.i(TAG, "DataTpl : " + DataTpl);
				String tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");

				Log.i(TAG,"tpl_table_nameX : "+tpl_table_name);

				// The waiting notice is sent as a change_toast message, so the change_toast branch
				// draws it when this receiver gets it.
				JSONObject jsonObject = new JSONObject();

				mymodel_json.PutStrInObj(jsonObject, "broadcast_name", "generic_act");
				mymodel_json.PutStrInObj(jsonObject, "function_name", "change_toast");
				mymodel_json.PutStrInObj(jsonObject, "message", "Recherche itinéraire en cours ...");
				mymodel_json.PutStrInObj(jsonObject, "position", "top");
				mymodel_json.PutStrInObj(jsonObject, "icon", "wrroTSX3");
				mymodel_json.PutStrInObj(jsonObject, "rotation", "true");
				mymodel_broadcast.send_broadcast_obj(mContext,jsonObject);

				tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");

				String id_selectedA = mymodel_pref.get_id_in_pref(mContext, tpl_table_name);
				Log.i(TAG, "id_selected_MAIN : " + id_selectedA);

				String url = MainApp.sync_url_api + "itinerary.php?current_enterprise=" + MainApp.id_app;
				// recupere position

				String start_lat = mymodel_pref.get_my_value_string_preference(mContext, "mylat");
				String start_lng = mymodel_pref.get_my_value_string_preference(mContext, "mylng");

				Log.i(TAG,"start_lat : "+start_lat);
				Log.i(TAG,"start_lng : "+start_lng);

				// Without a stored mylat the route cannot start: an error toast is shown and the
				// receiver returns before any table is touched.
				if(start_lat.equals("")){
					mymodel_toast.make_toasty(mContext,"Attention vous n'êtes pas géolocalisé","error");
					return ;
				}
				// Start and end are "lat,lng" strings, e.g. mylat 45.1 and mylng 4.2 give
				// "45.1,4.2".
				String start_point = start_lat + "," + start_lng ;
				Log.i(TAG,"start_point : "+start_point);

				// recupere position en fonction objectif choisi

				String autoselect_table = mymodel_pref.get_my_value_string_preference(mContext,"autoselect_table");
				Log.i(TAG,"autoselect_table xcd1 : "+autoselect_table);

				JSONObject data = new JSONObject() ;
				String jsonObjectStr = mymodel_json.StrIsInObj(button_object, "id_item");
				String get_id_item = jsonObjectStr ;

				Log.i(TAG,"get_id_item : "+get_id_item);

				String lat_step ;
				String lng_step ;
				if(!get_id_item.equals(""))
				{
					data = mymodel_sqlite.get_tbl_sqlite(mContext, autoselect_table, "id", get_id_item, "", "");
					lat_step = mymodel_json.StrIsInObj(data, "lat");
					lng_step = mymodel_json.StrIsInObj(data, "lng");
					Log.i(TAG, "MM : " + data);
				}
				else{
					Log.i(TAG, "detecte calcul iti à partir de pression longue sur carte");
					lat_step = mymodel_json.StrIsInObj(button_object, "lat_long_press");
					lng_step = mymodel_json.StrIsInObj(button_object, "lng_long_press");
					Log.i(TAG, "lat_step : " + lat_step);
					Log.i(TAG, "lng_step : " + lng_step);
				}


				// recupere les coord
				String end_point = lat_step+","+lng_step ;
				Log.i(TAG, "end_point : " + end_point);

				Log.i(TAG,"iti send id_selected : "+id_selectedA);

				// The request names iti_tmp_user as target table with type mysql, a new uuid per
				// request, the start and end points, update_map as the broadcast and pref as
				// storage.
				JSONObject json_sync_other = new JSONObject();
				mymodel_json.PutStrInObj(json_sync_other,"url",url);
				mymodel_json.PutStrInObj(json_sync_other,"id_selected_etape",get_id_item);
				mymodel_json.PutStrInObj(json_sync_other,"table_name","iti_tmp_user");
				mymodel_json.PutStrInObj(json_sync_other,"table_type","mysql");
				mymodel_json.PutStrInObj(json_sync_other,"random",mymodel_string.gen_uuid());

				mymodel_json.PutStrInObj(json_sync_other,"start",start_point);
				mymodel_json.PutStrInObj(json_sync_other,"end",end_point);

				mymodel_json.PutStrInObj(json_sync_other,"broadcast","update_map");
				mymodel_json.PutStrInObj(json_sync_other,"storage","pref");

				// vide la table des points
				Log.i(TAG, "get_json_obj_gcmR 666 : " + json_sync_other);

				// efface itinéraire


				String current_sql_v = "delete" + " from " + "iti_tmp_user"+ "_vector" +"";

				// The vector table is emptied and iti_tmp_user dropped, so the check below
				// normally finds no table and recreates it through check_table_sqlite; if that
				// fails the receiver logs and returns without downloading.
				JSONObject mReturn_v = mymodel_sqlite.sqlite_exec_raw(mAct, current_sql_v);
				Log.i(TAG,"mReturn_v : "+mReturn_v);

				// drop
				String current_sql_d = "DROP TABLE IF EXISTS "+ "iti_tmp_user"+";";

				JSONObject mReturnD = mymodel_sqlite.sqlite_exec_raw(mAct, current_sql_d);
				Log.i(TAG,"mReturnD : "+mReturnD);

				// appelle la table
				if(!mymodel_sqlite.check_tbl_exist(mAct,"iti_tmp_user")){
					Log.v(TAG, "map table "+"iti_tmp_user"+" existe pas donc creation");
					if (!mymodel_tool.check_table_sqlite(mAct, "iti_tmp_user")) {
						Log.e(TAG, "erreur impossible de créer la table " + "iti_tmp_user");
						return;
					}
				}
				else{
					Log.v(TAG, "x555 table "+"iti_tmp_user"+" existe");
				}

				String current_sql = "delete" + " from " + "iti_tmp_user" + "" ;

				// The delete after recreation leaves the table empty even when the drop had no
				// effect; nearest_id is removed together with the old rows.
				JSONObject mReturn = mymodel_sqlite.sqlite_exec_raw(mAct, current_sql);
				Log.i(TAG,"mReturn : "+mReturn);

				mymodel_pref.remove_my_value_string_preference(mAct,"nearest_id");


				// appelle la fonction de récupération unique
				mymodel_sync_in.downloadSqliteOne(mAct,json_sync_other);
			}

			if (function_name_btn.equals("PrevItem")) {
				Log.i(TAG, "Active PrevItem");
			}
			if (function_name_btn.equals("refresh_view")) {
				Log.i(TAG, "Active refresh_view : "+button_object);


				// Only the last task of a batch acts: when tot_task_data is above 0 and
				// index_task_data equals it, e.g. 3 of 3, the title gets the current date in
				// French form and the layers are redrawn; 2 of 3 or 0 of 0 do nothing.
				int index_task_data =   mymodel_json.IntIsInObj(button_object,"index_task_data");
				int tot_task_data =   mymodel_json.IntIsInObj(button_object,"tot_task_data");
				String table_name =   mymodel_json.StrIsInObj(button_object,"table_name");

				Log.i(TAG, "refresh index_task_data : " + index_task_data);
				Log.i(TAG, "refresh tot_task_data : " + tot_task_data);
				Log.i(TAG, "refresh table_name_data : " + table_name);

				if (tot_task_data > 0 && index_task_data == tot_task_data) {
					String current_date = mymodel_date.gen_date();

					String new_value_date = mymodel_date.convert_to_french(current_date);
					// rafraichi l'action
					mymodel_form.change_value_title_dynamic(mAct, mLayout_general2, "Mise à jour " + new_value_date);
					CreateLayerAuto();

				}

			}

			if (function_name_btn.equals("CalcFormAndChangeValue")) {
				Log.i(TAG, "Active CalcFormAndChangeValue");

				// ferme popup
				mymodel_toast.RemovePopup();

				// change_value is the id of a step row in iti_tmp_user; the map is centered on
				// that row.
				String change_value = mymodel_json.StrIsInObj(button_object,"change_value");

				JSONObject data_step = mymodel_sqlite.get_tbl_sqlite(mContext,"iti_tmp_user","id",change_value,"","");

				Log.i(TAG,"data_step : "+data_step);

				mymodel_map_poi.ChangeCenterMap(my_map,data_step);

			}
			if (function_name_btn.equals("getiplatlng")) {

				Log.i(TAG, "Active getiplatlng");
				// result holds JSON text with latitude and longitude; a literal "null" ends the
				// handler, otherwise both values are stored as strings in LatIp and LngIp.
				String result_str = mymodel_json.StrIsInObj(button_object,"result");

				if(result_str==null) { Log.i(TAG, "pas de retour getiplatlng"); }
				else	{
					Log.i(TAG, "result : " + result_str);
					if(result_str==null) { return ; }
					if(result_str.equals("null")) { return ; }

					JSONObject result_object = mymodel_json.StrToObject(result_str);
					String LatIP = mymodel_json.StrIsInObj(result_object,"latitude");
					String LngIP = mymodel_json.StrIsInObj(result_object,"longitude");

					Log.i(TAG, "LatIp : " + LatIP);
					Log.i(TAG, "LngIp : " + LngIP);

					mymodel_pref.put_my_value_string_preference(mContext, "LatIp",LatIP);
					mymodel_pref.put_my_value_string_preference(mContext, "LngIp",LngIP);
				}
			}
			if (function_name_btn.equals("NextItem")) {
				Log.i(TAG, "Active NextItem");
			}
			if (function_name_btn.equals("FirstItem")) {
				Log.i(TAG, "Active FirstItem");
			}
			if (function_name_btn.equals("LastItem")) {
				Log.i(TAG, "Active LastItem");
			}
		}
	};

	/**
	 * Created in onCreate and reused by showSortPopup; static so BackDirective and the dismiss
	 * listener reach the same window.
	 */
	public static PopupWindow changeSortPopUp ;

	/**
	 * View inflated for the popup; it is non-null after the first opening, which tells
	 * showSortPopup to clear the old content first.
	 */
	private View layoutPopUp ;

	/**
	 * Fills and shows the reserve form popup at (p.x - 20, p.y + 95) and installs the listeners
	 * that handle its closing. Popupisopen is set first so BackDirective ignores back while the
	 * popup is open; the dismiss listener resets it.
	 */
	private void showSortPopup(Activity activity, Point p) {

		Log.d(TAG, "showSortPopup" );

		Popupisopen = true ;
		mymodel_pref.put_my_value_boolean_preference(this,"is_edit_reserve",false);
		// the reserve page's template, as GridActivity does, whichever button opened the popup
		mymodel_pref.put_my_value_string_preference(mAct, "modalTmp", mymodel_tree.LoadTpl(mAct, "LIegdM9u") + "");

		LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

		if (layoutPopUp != null) {
			ViewGroup parent = (ViewGroup) changeSortPopUp.getContentView();
			if (parent != null) {
				parent.removeAllViews();
			}
		}

		// The reserve fragment of the previous opening is removed before the layout is inflated
		// again.
		mymodel_toast.remove_popup_fragment(activity, R.id.fragment_reserve_map);
		// With a non-null content view as root, inflate attaches the layout to it and returns that
		// root; on the first opening the root is null and the new view itself is returned.
		layoutPopUp = layoutInflater.inflate(R.layout.reserveform_create_fragment_map, (ViewGroup)changeSortPopUp.getContentView());

		changeSortPopUp.setContentView(layoutPopUp);

		changeSortPopUp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		changeSortPopUp.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		changeSortPopUp.setOutsideTouchable(true);

		// A background drawable is set as well, which older Android versions need before outside
		// touches dismiss a popup.
		changeSortPopUp.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		changeSortPopUp.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_UP inside the popup switches to edit mode, which makes the next dismissal
				// show the back menu; a touch outside sends later broadcasts to the reserve
				// fragment. Returning false lets the popup handle the touch as usual.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					editmode = true ;
				}
				if(event.getAction()==MotionEvent.ACTION_OUTSIDE)
				{
					mymodel_pref.put_my_value_string_preference(mContext,"current_broadcast_name","broadcast_fragment_reserve");
				}

				return false;
			}
		});


		changeSortPopUp.getContentView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns false for every key, so this listener never consumes one.
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
					event.getAction();
				}
				return false;
			}
		});

		// FERMETURE DE LA FENETRE
		changeSortPopUp.setOnDismissListener(new  PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {


				Log.i(TAG, "x1 popup on dismiss");

				// ObjectTmpName and ResultFile are read from FragmentReserveMap's static fields at
				// the moment the popup closes.
				String ObjectTmpName = FragmentReserveMap.ObjectTmpName ;
				Popupisopen = false ;

				Log.i(TAG, "x1 ObjectTmpName : " + ObjectTmpName);
				JSONObject ResultFile = FragmentReserveMap.ResultFile ;
				Log.i(TAG, "x1 ResultFile : " + ResultFile);

				// Layers are redrawn on every close, before the edit-mode choice.
				CreateLayerAuto();
				if(editmode) {
					Log.i(TAG, "je suis en mode édition x1 ObjectTmpName : " + ObjectTmpName);

					// In edit mode the back menu is shown; when the template has no matching
					// toolbar row it returns false and the popup stays closed, otherwise the popup
					// is shown again at the same place and broadcasts go to the reserve fragment.
					if (!BackDirectivePopup(mAct)) { return ;}
					else {
						changeSortPopUp.showAtLocation(layoutPopUp, Gravity.NO_GRAVITY, p.x-20, p.y+95);
						// retour  FragmentReserveMap
						mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", "broadcast_fragment_reserve");
					}
				}
				else{
					// Outside edit mode the form is abandoned: id_modal is emptied, the temporary
					// object named by ObjectTmpName is removed, and broadcasts return to this
					// screen.
					mymodel_pref.put_my_value_string_preference(mContext, "id_modal", "");
					Log.i(TAG,"supprime x1 ObjectTmpName : "+ObjectTmpName+" et rafraichi schema ");
					mymodel_pref.remove_my_value_object_preference(mContext,ObjectTmpName);
					mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", map.broadcast_name);
				}
			}
		});
		changeSortPopUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		changeSortPopUp.showAtLocation(layoutPopUp, Gravity.NO_GRAVITY, p.x-20, p.y+95);
		// setFocusable on a popup that is already showing only takes effect after update(), which
		// follows.
		changeSortPopUp.setFocusable(true);
		changeSortPopUp.update();

	}



	/**
	 * Shows a list dialog built from the toolbar row with id tpl_id_menu_back_popup and its
	 * TOOLBAR_CHILDREN ordered by pos, with texts in the user's language (text_ and title_ plus
	 * the language, e.g. title_fr for "fr"). Returns false without a dialog when the toolbar row
	 * is null, otherwise true once the dialog is shown.
	 */
	public static Boolean BackDirectivePopup(Activity mAct) {

		String lg_user = mymodel_locale.get_lg_user(mAct);
		Boolean pass = true ;
		Activity ownerActivity = mAct;

		final AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);

		JSONObject toolbar_data = mymodel_sqlite.get_tbl_sqlite_raw(mAct,"SELECT * from "+"TOOLBAR"+" WHERE id = \""+tpl_id_menu_back_popup+"\"");
		Log.i(TAG, "toolbar_data : " + toolbar_data);
		if(toolbar_data == null) { return false; }

		String text = mymodel_json.StrIsInObj(toolbar_data, "text_"+ lg_user);
		Log.i(TAG, "text : " + text);

		// charge les entrées de la barre
		final JSONArray List_entries = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, "SELECT * from "+"TOOLBAR_CHILDREN"+" WHERE _id_toolbar = \"" + tpl_id_menu_back_popup + "\" ORDER BY pos asc");
		int tot_entries  = mymodel_json.LengthJSonArray(List_entries);

		// One title per child, in the same order as List_entries, so a click's position indexes
		// the matching entry.
		String[] titles = new String[tot_entries];
		for(int i=0;i<tot_entries;i++) {
			JSONObject extract_toolbar_children = mymodel_json.ObjIsInArrayIndex(List_entries, i);
			try {
				titles[i] = mymodel_json.StrIsInObj(extract_toolbar_children,"title_" + lg_user);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		builder.setTitle(text);
		builder.setItems(titles, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {

				JSONObject mdata = mymodel_json.ObjIsInArrayIndex(List_entries,position);
				Log.d(TAG,"click ok : "+position+" "+mdata);

				// The clicked entry itself is sent as the message, addressed to
				// current_broadcast_name or to "generic_act" when that is empty; while the reserve
				// form is open the name points at its fragment.
				String broadcast_name = mymodel_pref.get_my_value_string_preference(mAct,"current_broadcast_name");
				Log.d(TAG,"prépare broadcast_name : "+broadcast_name);

				if(broadcast_name.equals("")) { broadcast_name = "generic_act" ; }

				mymodel_json.PutStrInObj(mdata, "broadcast_name", broadcast_name);

				mymodel_broadcast.send_broadcast_obj(mAct, mdata);
			}
		});
		builder.create().show();

		return pass ;

	}

	/**
	 * Resets the position track: deletes every trackergps row, then stores a fixed default
	 * position in mylat/mylng and as the only row.
	 */
	public static void init_pos(Activity mAct){
		Log.d(TAG,"init_pos start");
		JSONObject ooo = mymodel_sqlite.sqlite_exec_raw(mAct,"DELETE FROM "+"trackergps");
		Log.d(TAG,"oo : "+ooo);

		// position initiale par défaut
		mymodel_pref.put_my_value_string_preference(mAct,"mylat","43.297227");
		mymodel_pref.put_my_value_string_preference(mAct,"mylng","5.3849261");

		String mylat = "43.297227" ;
		String mylng="5.3849261" ;

		JSONObject InsertData = new JSONObject();
		mymodel_json.PutStrInObj(InsertData,"id", mymodel_string.gen_uuid());
		mymodel_json.PutStrInObj(InsertData,"lat", mylat);
		mymodel_json.PutStrInObj(InsertData,"lng", mylng);
		mymodel_json.PutStrInObj(InsertData,"updated_on", mymodel_date.gen_date());
		mymodel_sqlite.insert_into_sqlite(mAct, "trackergps",InsertData) ;
	}

	/**
	 * Records a new position in mylat/mylng and as a trackergps row with a new uuid and the
	 * current date, then sends update_map so this screen redraws its layers and recenters unless
	 * the center is locked.
	 */
	public static void add_update(Activity mAct,String mylat,String mylng){
		Log.d(TAG,"add_update start");

		mymodel_pref.put_my_value_string_preference(mAct,"mylat",mylat);
		mymodel_pref.put_my_value_string_preference(mAct,"mylng",mylng);

		JSONObject InsertData = new JSONObject();
		mymodel_json.PutStrInObj(InsertData,"id", mymodel_string.gen_uuid());
		mymodel_json.PutStrInObj(InsertData,"lat", mylat);
		mymodel_json.PutStrInObj(InsertData,"lng", mylng);
		mymodel_json.PutStrInObj(InsertData,"updated_on", mymodel_date.gen_date());
		mymodel_sqlite.insert_into_sqlite(mAct, "trackergps",InsertData) ;

		JSONObject object = new JSONObject();
		mymodel_json.PutStrInObj(object, "broadcast_name", "generic_act");
		mymodel_json.PutStrInObj(object, "function_name", "update_map");
		mymodel_broadcast.send_broadcast_obj(mAct, object);
	}

	/**
	 * Counts ticks of the test_code simulation across runs.
	 */
	static  int index_move = 0 ;
	/**
	 * Simulates travel along the stored itinerary: clears trackergps, then every 1000 ms moves the
	 * stored position a fixed 0.010 toward the current step point and records it through
	 * add_update.
	 */
	public static void test_code(Activity mActR){
		index_step = 0 ;
		JSONObject ooo = mymodel_sqlite.sqlite_exec_raw(mActR,"DELETE FROM "+"trackergps");
		Log.d(TAG,"oo : "+ooo);
		Timer timer = new java.util.Timer();

		// Déclenche la toutes les 1 secondes

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.d(TAG,"change position virt : "+index_step);

				Double next_bearing ;
				String mylat = mymodel_pref.get_my_value_string_preference(mActR,"mylat");
				String mylng = mymodel_pref.get_my_value_string_preference(mActR,"mylng");

				Double mylat_double = mymodel_string.StrToDouble(mylat);
				Double mylng_double = mymodel_string.StrToDouble(mylng);

				Location current_location = new Location("user location");
				current_location.setLatitude(mylat_double);
				current_location.setLongitude(mylng_double);

				Log.d(TAG,"simule deplacement : "+index_step);
				// recupere le step
				JSONObject myinstruction = mymodel_gps.sim_itinerary(mActR,index_step);
				Log.d(TAG,"prochaine etape "+index_step +" : "+myinstruction);

				String mylat_next = mymodel_json.StrIsInObj(myinstruction,"lat");
				String mylng_next = mymodel_json.StrIsInObj(myinstruction,"lng");

				Log.d(TAG,"simule mylat_next : "+mylat_next);
				Log.d(TAG,"simule mylng_next : "+mylng_next);

				Double next_point_simule_mylat = mymodel_string.StrToDouble(mylat_next);
				Double next_point_simule_mylng = mymodel_string.StrToDouble(mylng_next);

				Location next_location = new Location("second location");
				next_location.setLatitude(next_point_simule_mylat);
				next_location.setLongitude(next_point_simule_mylng);

				// The bearing from the current position to the step point is followed for
				// linear_distance, in the unit CalculateDestinationLocation uses, giving the next
				// simulated position.
				next_bearing = mymodel_gps_fct.CalculateBearing(current_location, next_location);

				double linear_distance = 0.010 ;

				Location intermediaryLocation = mymodel_gps_fct.CalculateDestinationLocation(current_location, next_bearing, linear_distance);
				Log.d(TAG,"intermediaryLocation : "+intermediaryLocation);

				final Double mylat_new = intermediaryLocation.getLatitude() ;
				final Double mylng_new = intermediaryLocation.getLongitude() ;

				Double prox_dist = GeoGeometry.distance(mylat_new,mylng_new,next_point_simule_mylat,next_point_simule_mylng);
				Log.d(TAG,"prox_dist : "+prox_dist+" m");

				// Within 10 of the step point (the log labels it metres) the next tick aims at the
				// following step; further away the same step is kept, so several ticks can be
				// spent on one step.
				if(prox_dist < 10)
				{
					index_step++ ;
				}

				add_update(mActR,mylat_new+"",mylng_new+"");

				// sécurité maximum
				int length = mymodel_json.IntIsInObj(myinstruction,"length") ;
				// The timer stops once index_step exceeds length, e.g. with length 5 when
				// index_step reaches 6; until then it keeps running every second.
				if(index_step  > length) {
					Log.d(TAG, "arrete simule car fin");
					timer.cancel();
				}

				// Reaching 1 only writes a log line; the timer keeps running.
				if(index_move == 1)
				{
					Log.d(TAG,"arrete simule car max step atteint");
				}

				index_move ++ ;
			}
		}, 0, 1000);

	}
}
