package com.torronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torronia.gui.map.map;
import com.torronia.mymodelsqlite.GeoGeometry;
import com.torronia.mymodelsqlite.mymodel_gps;
import com.torronia.mymodelsqlite.mymodel_gps_fct;
import com.torronia.mymodelsqlite.mymodel_map;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_toast;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The map (osmdroid) of a mission with its layers, the chassis drawing, the itinerary. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapTest {

	/** Logs in, then opens the map of the mission «Arrivage navire 12» from the missions list. */
	static AppRun openMap() throws Exception {
		return openMap(AppRun.fresh());
	}

	static AppRun openMap(AppRun fresh) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		AppRun run = home(fresh.logIn("demo", "demo")).tap("Missions");
		View row = AppRun.find(run.current().getWindow().getDecorView(), "Arrivage navire 12").get(0);
		while (AppRun.find(row, "Carte").isEmpty()) row = (View) row.getParent();
		run.tap(AppRun.find(row, "Carte").get(0));
		assertEquals(map.class, run.current().getClass());
		return run;
	}

	/** The sync after login waits on the back office's answers: the home screen comes once they are in. */
	static AppRun home(AppRun run) throws Exception {
		for (int i = 0; i < 40 && AppRun.find(run.current().getWindow().getDecorView(), "Missions").isEmpty(); i++) {
			Thread.sleep(250);
			run.settle();
		}
		return run;
	}

	static MapView mapView(AppRun run) {
		return mapIn(run.current().getWindow().getDecorView());
	}

	static MapView mapIn(View v) {
		if (v instanceof MapView) return (MapView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			MapView m = mapIn(((ViewGroup) v).getChildAt(i));
			if (m != null) return m;
		}
		return null;
	}

	static <T extends Overlay> List<T> overlays(MapView map, Class<T> kind) {
		List<T> out = new ArrayList<>();
		for (Overlay o : map.getOverlays()) if (kind.isInstance(o)) out.add(kind.cast(o));
		return out;
	}

	/** The chassis' heading lines: the two-point polylines that «Châssis» draws. */
	static List<Polyline> headingLines(MapView map) {
		List<Polyline> lines = new ArrayList<>();
		for (Polyline l : overlays(map, Polyline.class)) if (l.getPoints().size() == 2) lines.add(l);
		return lines;
	}

	static Marker marker(MapView map, String id) {
		for (Marker m : overlays(map, Marker.class)) if (id.equals(m.getId())) return m;
		return null;
	}

	/** The device's GPS gives a fix, as the location service receives it. */
	static void fix(AppRun run, double lat, double lng) throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
		run.settle();
	}

	/** A finger taps the map (as drawn on the screen) this many pixels above this place. */
	static void tapOn(AppRun run, MapView map, GeoPoint at, int above) throws Exception {
		run.picture("map-tap");
		Point p = map.getProjection().toPixels(at, null);
		p.y -= above;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		run.settle();
	}

	@Test
	public void theMapShowsTheStandInTilesTheCompassAndItsLayersAndAMarkerOpensItsBubble() throws Exception {
		AppRun run = openMap();
		MapView map = mapView(run);
		assertEquals("http://127.0.0.1:8765/tiles/", ((OnlineTileSourceBase) map.getTileProvider().getTileSource()).getBaseUrl());
		assertEquals(1, overlays(map, CompassOverlay.class).size());
		// the layers: the mission's chassis (only them) and the other devices (HARDWARE), each with its picto
		Marker clio = marker(map, "Ch1sE1aa");
		assertNotNull(clio);
		assertNull(marker(map, "Ch4sE2aa")); // not the other mission's Polo
		assertNotNull(marker(map, "M8HwTab01"));
		assertEquals(new GeoPoint(49.4870, 0.1080), clio.getPosition());

		// the device's position, then «Position» centres the map on it
		fix(run, 49.4871, 0.1081);
		assertEquals("49.4871", mymodel_pref.get_my_value_string_preference(run.current(), "mylat"));
		run.tap("Position");
		assertEquals(49.4871, map.getMapCenter().getLatitude(), 1e-6);
		assertNotNull(marker(map, "my_position"));

		// a tap on the Clio opens its bubble: its fields, then the layer's buttons
		tapOn(run, map, clio.getPosition(), 10);
		assertTrue(clio.isInfoWindowShown());
		String bubble = run.screen();
		assertTrue(bubble, bubble.contains("VF1RFB00066123456"));
		assertTrue(bubble, bubble.contains("\"Navigation\""));

		// the tiles come from the stand-in (its two shades): once fetched, the drawn map shows them
		Thread.sleep(3000);
		Bitmap shot = BitmapFactory.decodeFile(run.picture("map").getPath());
		int c = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2 + 200) & 0xFFFFFF;
		assertTrue(Integer.toHexString(c), c == 0xE8F0D8 || c == 0xD8E4C8);
	}

	@Test
	public void showChassisDrawsTheMissionsChassisWithLinesAlongTheirHeading() throws Exception {
		AppRun run = openMap();
		MapView map = mapView(run);
		run.tap("Châssis");
		// one line and one target circle per chassis of the mission (not the other mission's Polo)
		List<Polyline> lines = headingLines(map);
		assertEquals(3, lines.size());
		assertEquals(3, overlays(map, Polygon.class).size());
		// the 208 (true_north 180) points south: its line ends 1.5 km south of it
		Polyline south = null;
		for (Polyline l : lines) if (l.getPoints().get(0).getLatitude() == 49.4872) south = l;
		assertNotNull(south);
		GeoPoint end = south.getPoints().get(1);
		assertEquals(49.4872 - 1.5 / 111.195, end.getLatitude(), 1e-4);
		assertEquals(0.1084, end.getLongitude(), 1e-6);
		// «Effacer» removes the lines
		run.tap("Effacer");
		for (Polyline l : overlays(map, Polyline.class)) assertTrue(l.getPoints().size() != 2);
	}

	@Test
	public void theDevicesMapFollowsTheDevicesTheBackOfficeMoves() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		AppRun run = home(AppRun.loggedIn("demo", "demo"));
		// the layer of the followed devices names no start icon: the layer's icon serves
		mymodel_sqlite.update_sqlite(run.current(), "LAYER_MAP", new JSONObject().put("icon_start", ""), "id", "M8LyHwLive");
		run.tap("Appareils");
		MapView map = mapView(run);
		assertEquals(49.4860, marker(map, "M8HwTab01").getPosition().getLatitude(), 1e-9);
		// the back office gets a new position for the tablet
		File rows = new File(AppRun.backOffice.store(), "rows/HARDWARE.json");
		JsonArray all = new JsonParser().parse(new String(Files.readAllBytes(rows.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
		for (JsonElement e : all) if ("M8HwTab01".equals(e.getAsJsonObject().get("id").getAsString())) {
			e.getAsJsonObject().addProperty("lat", "49.4865");
			e.getAsJsonObject().addProperty("updated_on", "2030-01-01 00:00:00");
		}
		Files.write(rows.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
		// the map syncs HARDWARE every 10 s and redraws its layers
		Thread.sleep(11000);
		run.settle();
		assertEquals(49.4865, marker(map, "M8HwTab01").getPosition().getLatitude(), 1e-9);
	}

	@Test
	public void aMissionWestOfGreenwichShowsEachChassisAtItsPlaceAndTheMapAmongThem() throws Exception {
		AppRun run = AppRun.fresh();
		// the mission's chassis lie at Brest, west of Greenwich
		File rows = new File(AppRun.backOffice.store(), "rows/CHASSIS.json");
		JsonArray all = new JsonParser().parse(new String(Files.readAllBytes(rows.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
		for (JsonElement e : all) e.getAsJsonObject().addProperty("lng", "-4.49" + e.getAsJsonObject().get("lng").getAsString().substring(4));
		Files.write(rows.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
		MapView map = mapView(openMap(run));
		assertEquals(new GeoPoint(49.4870, -4.4980), marker(map, "Ch1sE1aa").getPosition());
		assertEquals(-4.4984, marker(map, "Ch3sE1ac").getPosition().getLongitude(), 1e-9);
		// the user stands among them: «Position» centres the map there
		fix(run, 49.4871, -4.4982);
		run.tap("Position");
		assertEquals(-4.4982, map.getMapCenter().getLongitude(), 1e-5);
		// «Châssis» draws there too one line along its heading and one target circle per chassis
		run.tap("Châssis");
		run.picture("map-brest");
		List<Polyline> lines = headingLines(map);
		assertEquals(3, lines.size());
		assertEquals(3, overlays(map, Polygon.class).size());
		for (Polyline l : lines) assertEquals(-4.498, l.getPoints().get(0).getLongitude(), 1e-3);
	}

	/** A finger presses the map at this place for a second. */
	static void longPressOn(AppRun run, MapView map, GeoPoint at) throws Exception {
		run.picture("map-tap");
		Point p = map.getProjection().toPixels(at, null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		map.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
		run.settle();
	}

	@Test
	public void aLongPressFetchesAnItineraryThatIsDrawnAndItsRoadSheetCentresTheMapOnAStep() throws Exception {
		AppRun run = openMap();
		MapView map = mapView(run);
		fix(run, 49.4871, 0.1081);
		run.tap("Position");
		// a free place of the map, below the chassis' bubbles that open with their markers
		GeoPoint target = (GeoPoint) map.getProjection().fromPixels(map.getWidth() - 40, map.getHeight() - 150);
		longPressOn(run, map, target);
		// the stand-in's steps, from the device's position to the pressed place, in iti_tmp_user
		JSONArray steps = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(run.current(), "SELECT * FROM iti_tmp_user ORDER BY CAST(pos AS INTEGER)");
		assertEquals(2, steps.length());
		assertEquals(49.4871, Double.parseDouble(steps.getJSONObject(0).getString("lat")), 1e-9);
		JSONObject arrival = steps.getJSONObject(1);
		assertEquals("Arrivée", arrival.getString("instruction_fr"));
		assertEquals(target.getLatitude(), Double.parseDouble(arrival.getString("lat")), 1e-5);
		// the simulated walk reads the same steps, the last one past the end
		assertEquals(2, mymodel_gps.sim_itinerary(run.current(), 0).getInt("length"));
		assertEquals(arrival.getString("lat"), mymodel_gps.sim_itinerary(run.current(), 1).getString("lat"));
		assertEquals(arrival.getString("lat"), mymodel_gps.sim_itinerary(run.current(), 5).getString("lat"));
		// drawn by the itinerary layer: its line through the steps
		Polyline line = null;
		for (Polyline l : overlays(map, Polyline.class)) if ("M8LyItine".equals(l.getId())) line = l;
		assertEquals(2, line.getPoints().size());
		// the search banner opens the road sheet; a step picked there centres the map on it
		run.tap("Recherche itinéraire en cours ...");
		View sheet = mymodel_toast.changeSortPopUp.getContentView();
		ListView list = ReserveTest.listIn(sheet);
		assertEquals(2, list.getAdapter().getCount());
		// each step shows its instruction and its distance
		run.picture("road-sheet", sheet.getRootView());
		for (int i = 0; i < 2; i++)
			assertEquals(1, AppRun.find(sheet, steps.getJSONObject(i).getString("instruction_fr") + "\n" + steps.getJSONObject(i).getString("distance")).size());
		list.performItemClick(null, 1, 1);
		run.settle();
		assertEquals(target.getLatitude(), map.getMapCenter().getLatitude(), 1e-5);
		run.picture("road-sheet-after");
		assertTrue(run.view("Position").isShown()); // the map keeps its bottom toolbar
	}

	@Test
	public void navigationHandsTheChassisToTheNavigationApp() throws Exception {
		AppRun run = openMap();
		MapView map = mapView(run);
		fix(run, 49.4871, 0.1081);
		run.tap("Position");
		tapOn(run, map, marker(map, "Ch2sE1ab").getPosition(), 10);
		run.view("Navigation").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent nav = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		assertEquals("google.navigation:q=49.4871,0.1082", nav.getData().toString());
		assertEquals("com.google.android.apps.maps", nav.getPackage());
	}

	static Location at(double lat, double lng) {
		Location l = new Location("test");
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	@Test
	public void aPointMovedAlongABearingLiesThatFarOnThatHeading() {
		// the end of a chassis' oriented line: 1.5 km east
		GeoPoint east = mymodel_map.movePoint(49.4871, 0.1082, 1.5, 90.0);
		assertEquals(1500, GeoGeometry.distance(49.4871, 0.1082, east.getLatitude(), east.getLongitude()), 3);
		assertEquals(90, mymodel_gps_fct.CalculateBearing(at(49.4871, 0.1082), at(49.4871, east.getLongitude())), 0.1);
		// a step of the simulated walk: 10 m south-west, then the bearing back is the same heading
		Location step = mymodel_gps_fct.CalculateDestinationLocation(at(49.4871, 0.1082), 225.0, 0.010);
		assertEquals(10, GeoGeometry.distance(49.4871, 0.1082, step.getLatitude(), step.getLongitude()), 1e-6);
		assertEquals(225, mymodel_gps_fct.CalculateBearing(at(49.4871, 0.1082), step), 1e-3);
		// bearings run from 0 to 360 clockwise from north: west is 270
		assertEquals(270, mymodel_gps_fct.CalculateBearing(at(0, 1), at(0, 0)), 1e-9);
		// across the antimeridian the longitude comes back between -180 and 180
		assertEquals(-179.92, mymodel_gps_fct.CalculateDestinationLocation(at(0, 179.99), 90.0, 10).getLongitude(), 0.001);
		// the distance: a degree of latitude is 111.2 km, a point is 0 m from itself
		assertEquals(111195, GeoGeometry.distance(49.0, 0.1, 50.0, 0.1), 1);
		assertEquals(0, GeoGeometry.distance(49.4871, 0.1082, 49.4871, 0.1082), 0);
	}
}
