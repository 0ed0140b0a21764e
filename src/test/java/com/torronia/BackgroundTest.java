package com.torronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torronia.Service.DeviceSpaceService;
import com.torronia.Service.MyLocationService;
import com.torronia.Service.MyWorker;
import com.torronia.Service.ServiceServer;
import com.torronia.Service.SpeakerService;
import com.torronia.app.ConnectivityReceiver;
import com.torronia.app.GenericActivity;
import com.torronia.gui.gps.GPSWaitActivity;
import com.torronia.mymodelsqlite.mymodel_pointage;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_tts;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

/** What every screen starts in the background (GPS, disk space and speech services, the periodic worker), the GPS wait screen and crash reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
// ACRA keeps the first application of the process: the crash test runs first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackgroundTest {

	static volatile Throwable ended;

	/** The system's handler, which ACRA hands the crash to once reported (here it only notes it). */
	@BeforeClass
	public static void systemHandler() {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> ended = e);
	}

	static Notification notification(int id) {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static String title(Notification n) {
		return "" + n.extras.getCharSequence(Notification.EXTRA_TITLE);
	}

	@Test
	public void a1_aCrashIsReportedToTheBackOffice() throws Exception {
		AppRun run = AppRun.fresh().launch();
		Thread crash = new Thread(() -> { throw new IllegalStateException("plantage de test 4711"); });
		crash.start();
		crash.join();
		assertEquals("plantage de test 4711", ended.getMessage());
		File dir = new File(AppRun.backOffice.store(), "crash");
		File[] reports = null;
		for (int i = 0; i < 100 && (reports == null || reports.length == 0); i++) {
			run.settle();
			reports = dir.listFiles();
		}
		assertNotNull(reports);
		assertEquals(1, reports.length);
		JsonObject report = new JsonParser().parse(new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		assertTrue(report.get("STACK_TRACE").getAsString().contains("plantage de test 4711"));
		assertEquals("com.torronia", report.get("PACKAGE_NAME").getAsString());
	}

	@Test
	public void everyScreenStartsItsServicesAndTheGpsOneStoresEachFixThenStopsWithANotification() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		for (Class<?> c : new Class<?>[]{MyLocationService.class, DeviceSpaceService.class, SpeakerService.class, ServiceServer.class})
			assertTrue(c.getSimpleName(), run.services.containsKey(c.getName()));
		MyLocationService gps = (MyLocationService) run.services.get(MyLocationService.class.getName()).get();
		assertEquals(879, shadowOf(gps).getLastForegroundNotificationId());

		mymodel_pref.put_my_value_string_preference(run.current(), "id_selected_SESSION", "Se1dEm0a");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(49.4431);
		fix.setLongitude(1.0993);
		fix.setBearing(90f);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) run.current().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		run.settle();
		assertEquals("49.4431", mymodel_pref.get_my_value_string_preference(run.current(), "mylat"));
		assertEquals("1.0993", mymodel_pref.get_my_value_string_preference(run.current(), "mylng"));
		assertEquals("90.0", mymodel_pref.get_my_value_string_preference(run.current(), "mynorth"));
		JSONObject track = mymodel_sqlite.get_tbl_sqlite(run.current(), "trackergps", "_id_session", "Se1dEm0a", "", "");
		assertEquals("49.4431", track.getString("lat"));
		assertEquals("0", track.getString("sended"));

		GenericActivity.stop_gps_service(run.current());
		run.settle();
		assertFalse(run.services.containsKey(MyLocationService.class.getName()));
		assertTrue(title(notification(878)).startsWith("Service GPS arrêté à "));
	}

	@Test
	public void whatTheAppSaysIsSpokenThroughTheSpeakerService() throws Exception {
		AppRun run = AppRun.fresh().launch();
		assertNotNull(SpeakerService.mtts);
		mymodel_tts.tts_speak(run.current(), "nbr de réserves : 2");
		assertEquals("nombre de réserves : 2", shadowOf(SpeakerService.mtts).getLastSpokenText());

		mymodel_pref.put_my_value_string_preference(run.current(), "tts_enabled", "false");
		mymodel_tts.tts_speak(run.current(), "pas dit");
		assertEquals("nombre de réserves : 2", shadowOf(SpeakerService.mtts).getLastSpokenText());
	}

	@Test
	public void theWorkerTellsTheTimeLeftOfAClockedInMissionAndKeepsTheGpsOn() throws Exception {
		AppRun run = AppRun.fresh();
		todaysMission();
		run.logIn("demo", "demo");
		Context app = RuntimeEnvironment.getApplication();
		// every screen schedules the worker once, under its unique name
		List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("12312ds").get();
		assertEquals(1, work.size());
		assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

		// the mission was clocked in; the GPS service has stopped since
		mymodel_pref.put_my_value_string_preference(app, "id_selected_SESSION", "SeToday1");
		mymodel_pointage.create_POINTAGE(run.current());
		run.settle();
		GenericActivity.stop_gps_service(run.current());
		run.settle();
		assertFalse(run.services.containsKey(MyLocationService.class.getName()));

		WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(), new WorkerParameters.RuntimeExtras(),
				1, Executors.newSingleThreadExecutor(), null, null, null, null);
		assertEquals(ListenableWorker.Result.success(), new MyWorker(app, params).doWork());
		run.settle();
		Notification left = notification(111);
		assertTrue(title(left), title(left).startsWith("Fin mission dans "));
		assertEquals("Mission du jour", "" + left.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertTrue(run.services.containsKey(MyLocationService.class.getName()));
	}

	@Test
	public void theGpsWaitScreenShowsTheSearchAndBackLeavesIt() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		run.tap("Session").tap("Attente GPS");
		assertEquals(GPSWaitActivity.class, run.current().getClass());
		assertNotNull(run.view("Localisation GPS en cours ..."));
		run.back();
		assertNotNull(run.view("Attente GPS"));
	}

	@Test
	public void whenTheNetworkComesBackWhatWaitsIsSent() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		Context app = RuntimeEnvironment.getApplication();
		mymodel_sqlite.insert_into_sqlite(app, "RAPPORT", new JSONObject().put("id", "RpReseau").put("title", "hors ligne").put("_id_session", "")
				.put("_id_login", "Lu7dEm01").put("sended", "0").put("created_on", "2024-03-01 10:00:00").put("updated_on", "2024-03-01 10:00:00").put("deleted_on", ""));
		// the phone is back on a network with internet, and the system fires what the screen registered for it
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
		shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
		PendingIntent registered = PendingIntent.getService(app, 0, new Intent(app, ConnectivityReceiver.class), PendingIntent.FLAG_NO_CREATE);
		assertNotNull(registered);
		registered.send();
		run.settle();
		assertEquals("1", mymodel_sqlite.get_tbl_sqlite(app, "RAPPORT", "id", "RpReseau", "", "").getString("sended"));
		assertNotNull(stored("RAPPORT", "RpReseau"));
		assertTrue(shadowOf(run.services.get(ConnectivityReceiver.class.getName()).get()).isStoppedBySelf());
	}

	@Test
	public void withBatteryOptimisationOnARestartOpensItsPageInsteadOfTheLastScreen() throws Exception {
		AppRun run = AppRun.fresh();
		// the battery page of the back office's page tree
		JsonArray pages = tree();
		pages.get(0).getAsJsonObject().getAsJsonArray("children").add(new JsonParser().parse(
				"{\"attr\":{\"id\":\"j1058aFy\"},\"data\":{\"t\":\"azdRkGym\",\"title_fr\":\"Optimisation batterie\"},\"tpl\":{\"azdRkGym\":{\"perm_gps\":\"false\"}},\"children\":[]}"));
		tree(pages);
		run.logIn("demo", "demo").tap("Navigation");
		mymodel_sqlite.insert_into_sqlite(run.current(), "smartphone_tpl", new JSONObject().put("id", "azdRkGym").put("package_name", "gui.home.HomeActivity2"));
		Context app = RuntimeEnvironment.getApplication();
		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);

		shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), false);
		AppRun.newProcess();
		run.launch();
		assertEquals("j1058aFy", mymodel_pref.get_my_value_string_preference(run.current(), "id_page"));

		// once the app is exempted, the restart returns to the last screen
		run.openPage("N6PgNav0");
		shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
		AppRun.newProcess();
		run.launch();
		assertEquals("N6PgNav0", mymodel_pref.get_my_value_string_preference(run.current(), "id_page"));
	}

	@Test
	public void onceGpsIsAllowedAListStartsTheGpsServiceDuringAMissionAndAsksToTurnTheGpsOn() throws Exception {
		AppRun run = AppRun.fresh();
		todaysMission();
		// the missions list asks for the GPS (its template leaves perm_gps unset)
		JsonArray pages = tree();
		page(pages, "M8PgSess").getAsJsonObject("tpl").getAsJsonObject("M8TpList").remove("perm_gps");
		tree(pages);
		run.logIn("demo", "demo");
		Context app = RuntimeEnvironment.getApplication();
		GenericActivity.stop_gps_service(run.current());
		run.settle();
		assertFalse(run.services.containsKey(MyLocationService.class.getName()));
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		run.openPage("M8PgSess");
		assertTrue(run.services.containsKey(MyLocationService.class.getName()));
		assertEquals("true", mymodel_pref.get_my_value_string_preference(app, "gps_auth_ok"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Activer le GPS", "" + ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	/** A session of demo's agenda that runs today (00:00-23:59), in the back office. */
	static void todaysMission() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		File sessions = new File(AppRun.backOffice.store(), "rows/SESSION.json");
		JsonArray rows = new JsonParser().parse(new String(Files.readAllBytes(sessions.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
		JsonObject s = new JsonObject();
		for (String[] kv : new String[][]{{"id", "SeToday1"}, {"title", "du jour"}, {"start", today + " 00:00"}, {"end", today + " 23:59"},
				{"_id_login", "Lu7dEm01"}, {"locked", ""}, {"android", "0"}, {"created_on", today + " 00:00:00"}, {"updated_on", today + " 00:00:00"}, {"deleted_on", ""}})
			s.addProperty(kv[0], kv[1]);
		rows.add(s);
		Files.write(sessions.toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The back office's page tree (config/smartphone_data.json of its store), read and written. */
	static JsonArray tree() throws Exception {
		return new JsonParser().parse(new String(Files.readAllBytes(new File(AppRun.backOffice.store(), "config/smartphone_data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
	}

	static void tree(JsonArray pages) throws Exception {
		Files.write(new File(AppRun.backOffice.store(), "config/smartphone_data.json").toPath(), pages.toString().getBytes(StandardCharsets.UTF_8));
	}

	static JsonObject page(JsonElement node, String id) {
		for (JsonElement c : node.isJsonArray() ? node.getAsJsonArray() : node.getAsJsonObject().getAsJsonArray("children")) {
			JsonObject o = c.getAsJsonObject();
			if (o.has("attr") && o.getAsJsonObject("attr").get("id").getAsString().equals(id)) return o;
			JsonObject found = page(o, id);
			if (found != null) return found;
		}
		return null;
	}

	static JsonObject stored(String table, String id) throws Exception {
		File f = new File(AppRun.backOffice.store(), "rows/" + table + ".json");
		if (!f.isFile()) return null;
		for (JsonElement e : new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray())
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		return null;
	}
}
