package com.torronia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The app's own HTTP server (ServiceServer on port 7618), started with every screen, as another device calls it. */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

	static final String DIR = AppRun.ROOT + "/Pictures/5T3p3SQE/5T3p3SQE/";

	static byte[] send(String path, String body, String type) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:7618" + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes(StandardCharsets.UTF_8)); }
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	static String call(String path, String body) throws Exception {
		return new String(send(path, body, "application/json"), StandardCharsets.UTF_8);
	}

	/** As on a phone, ActivityManager lists the services the app runs (Ion drops the callbacks of a Service it sees stopped). */
	static void servicesRunning(AppRun run) {
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
		for (String name : run.services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
			list.add(info);
		}
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
	}

	static JSONObject row(Activity a, String table, String id) {
		return mymodel_sqlite.get_tbl_sqlite(a, table, "id", id, "", "");
	}

	@Test
	public void theQueryStringAndThePostedBodyReachTheRoutes() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		// the query string names the preference to read
		assertEquals("Lu7dEm01", new JSONObject(call("/show_pref?key=id_login", null)).getString("id_login"));
		// without a query string, every preference (not the previous request's query, on the kept-alive connection)
		assertTrue(new JSONObject(call("/show_pref", null)).length() > 1);
		// another device puts a newer row: it is stored
		JSONObject row = mymodel_sqlite.get_tbl_sqlite(run.current(), "SESSION", "id", "Se1dEm0a", "", "");
		row.put("title", "sent by another device").put("updated_on", "2031-01-01 00:00:00");
		call("/sync_put.php?tbl_name=SESSION", new JSONObject().put("data", new JSONArray().put(row)).toString());
		assertEquals("sent by another device", mymodel_sqlite.get_tbl_sqlite(run.current(), "SESSION", "id", "Se1dEm0a", "", "").getString("title"));
		// and reads the table back
		assertTrue(call("/sync_get.php?tbl_name=SESSION&tbl_type=mysql", null).contains("sent by another device"));
	}

	@Test
	public void theDeviceConfigAndTableRoutesAnswerAsTheBackOfficeWould() throws Exception {
		AppRun.loggedIn("demo", "demo");
		// the device card, also for a route the server does not know
		for (String route : new String[]{"/refresh", "/info", "/nothing_here"})
			assertEquals("5a1e7c0de0a1b2c3", new JSONObject(call(route, null)).getString("id"));
		JSONObject echo = new JSONObject(call("/request?a=1", "{\"b\":\"2\"}"));
		assertEquals("1", echo.getJSONObject("params_url").getString("a"));
		assertEquals("2", echo.getJSONObject("params_post").getString("b"));
		assertEquals("127.0.0.1", echo.getString("ip_client"));
		// the driver, with the command of a logged-in user; a table's form; the commands by name
		JSONObject driver = new JSONArray(call("/get_form.php", "{\"tbl_name\":\"driver\",\"tbl_type\":\"data\",\"_id_login\":\"Lu7dEm01\"}")).getJSONObject(0);
		assertEquals("init_login", driver.getJSONArray("command").getJSONObject(0).getJSONObject("data").getString("name"));
		assertTrue(driver.getJSONArray("children").length() > 0);
		assertTrue(call("/get_form.php", "{\"tbl_name\":\"SESSION\",\"tbl_type\":\"form\"}").contains("SESSION_title"));
		assertTrue(call("/sync_command.php?name=out_login", null).contains("POINTAGE"));
		assertTrue(call("/sync_get_json.php?tbl_name=sync_command_data&where_key=id&where_value=Sc5DlIn0", null).contains("dl_in"));
		assertTrue(call("/LoadTpl.php?id_page=uP9gPmKM", null).length() > 2);
		assertTrue(call("/show_history", null).startsWith("["));
		// the state of a table, the file rows, the files page
		JSONObject stat = new JSONObject(call("/sync_stat.php?tbl_name=CHASSIS", null));
		assertEquals(7, stat.getInt("count"));
		assertEquals(0, stat.getInt("count_to_send"));
		assertTrue(call("/askdownload.php?tbl_name=CONSTAT_file&tbl_type=mysql", null).contains("Q7FsQuai1"));
		assertTrue(call("/get_file.php?tbl_name=CONSTAT&tbl_type=mysql", null).contains("download_file.php?db=CONSTAT&db_type=mysql&id_ele=Q7FsQuai1&ext=png"));
	}

	@Test
	public void theFileRoutesServeTheAppsFilesAndFetchAPeersFile() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		Activity a = run.current();
		// a page of the assets folder, with the position and the date filled in
		mymodel_pref.put_my_value_string_preference(a, "mylat", "49.48");
		new File(DIR + "OTHER_ROOT/assets_android").mkdirs();
		Files.write(new File(DIR + "OTHER_ROOT/assets_android/page.html").toPath(), "lat={{mylat}}".getBytes(StandardCharsets.UTF_8));
		assertEquals("lat=49.48\n", call("/assets/page.html", null));
		// the stored files, as another device downloads them
		byte[] png = Files.readAllBytes(new File(DIR + "SESSION_ROOT/Se1dEm0a/CONSTAT/Q7FsQuai1.png").toPath());
		assertArrayEquals(png, send("/api/sql/file/download_file.php?db=CONSTAT&id_ele=Q7FsQuai1&ext=png", null, null));
		assertArrayEquals(png, send("//api/sql/file/download_file.php?db=CONSTAT&id_ele=Q7FsQuai1&ext=png", null, null));
		assertArrayEquals(Files.readAllBytes(new File(DIR + "OTHER_ROOT/graphisme_smartphone/Gf1sPlg0.png").toPath()),
				send("/api/sql/file/image_by_id.php?db=graphisme_smartphone&id_ele=splash_logo", null, null));
		servicesRunning(run);
		// a device announces a file: the server fetches it from that device's server and stores its row
		JSONObject file = new JSONObject().put("id", "Q7FsQuai1").put("article_id", "Q7CsQuai1").put("ext", "png").put("name", "from the peer").put("_id_session", "");
		String reply = new String(send("/acces/api/sql/file/upload.php", "db_name=CONSTAT&db_mode=mysql&id_file=Q7FsQuai1&ext_file=png&id_session=&url_client=127.0.0.1&json_file="
				+ java.net.URLEncoder.encode(file.toString(), "UTF-8"), "application/x-www-form-urlencoded"), StandardCharsets.UTF_8);
		assertEquals("Q7FsQuai1", new JSONObject(reply).getString("id_file"));
		run.settle();
		assertArrayEquals(png, Files.readAllBytes(new File(DIR + "OTHER_ROOT/CONSTAT/Q7FsQuai1.png").toPath()));
		assertEquals("from the peer", row(a, "CONSTAT_file", "Q7FsQuai1").getString("name"));
		assertEquals("1", row(a, "CONSTAT_file", "Q7FsQuai1").getString("sended"));
	}

	@Test
	public void thePositionAndMarkerRoutesReadAndMoveRows() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		Activity a = run.current();
		mymodel_pref.put_my_value_string_preference(a, "mylat", "49.48");
		mymodel_pref.put_my_value_string_preference(a, "mylng", "0.10");
		JSONObject gps = new JSONObject(call("/get_gps", null));
		assertEquals("49.48", gps.getString("lat"));
		assertEquals("0.10", gps.getString("lng"));
		JSONObject moved = new JSONObject(call("/update_marker_pos", "{\"tbl_name\":\"CHASSIS\",\"id\":\"Ch1sE1aa\",\"lat\":\"49.5\",\"lng\":\"0.2\"}"));
		assertEquals("false", moved.getString("error"));
		assertEquals("49.5", row(a, "CHASSIS", "Ch1sE1aa").getString("lat"));
		assertEquals("0.2", row(a, "CHASSIS", "Ch1sE1aa").getString("lng"));
		assertEquals("", call("/broadcast.php", "{\"function_name\":\"none\"}"));
	}

	/** Route parsing: url parameters are decoded, form fields reach the routes that read the session's fields. */
	@Test
	public void urlParametersAreDecodedAndFormFieldsReachTheRoutes() throws Exception {
		AppRun.loggedIn("demo", "demo");
		JSONObject echo = new JSONObject(call("/request?name=%C3%A9t%C3%A9+1&empty=&alone", null)).getJSONObject("params_url");
		assertEquals("été 1", echo.getString("name"));
		assertEquals("", echo.getString("empty"));
		assertEquals("", echo.getString("alone"));
		assertTrue(new String(send("/sync_command.php", "name=dl_in", "application/x-www-form-urlencoded"), StandardCharsets.UTF_8).contains("Sc5DlIn0"));
	}

	/** sync_get on the phone: the caller's rows are compared with the local ones by updated_on. */
	@Test
	public void theLocalSyncGetComparesTheCallersRowsByDate() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		Activity a = run.current();
		JSONArray ids = new JSONArray()
				// older on the caller: the local row goes back, its id in data_remove
				.put(row(a, "SESSION", "Se1dEm0a").put("updated_on", "2000-01-01 00:00:00"))
				// newer on the caller: the local row takes it
				.put(row(a, "SESSION", "Se2dEm0b").put("title", "newer on the caller").put("updated_on", "2031-01-01 00:00:00"))
				// unknown here: inserted
				.put(new JSONObject().put("id", "Se9pEer0").put("title", "only on the caller").put("updated_on", "2025-01-01 00:00:00"));
		JSONObject reply = new JSONObject(call("/sync_get.php?tbl_name=SESSION&tbl_type=mysql", new JSONObject().put("ids", ids.toString()).toString()));
		assertEquals("[\"Se1dEm0a\"]", reply.getJSONArray("data_remove").toString());
		String sent = reply.getJSONArray("data").toString();
		// the local row the caller lacks comes too
		assertTrue(sent.contains("Se1dEm0a") && sent.contains("Se3aDm0a") && !sent.contains("Se2dEm0b"));
		assertEquals("newer on the caller", row(a, "SESSION", "Se2dEm0b").getString("title"));
		assertEquals("only on the caller", row(a, "SESSION", "Se9pEer0").getString("title"));
	}

	/** drop.php empties the table its query names (tbl_name, db_name_import or db_name, the last one given), and no other. */
	@Test
	public void dropEmptiesTheTableTheQueryNamesLast() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		Activity a = run.current();
		assertEquals("cb()", call("/drop.php?tbl_name=SESSION&db_name=CHASSIS&callback=cb", null));
		assertNull(row(a, "CHASSIS", "Ch1sE1aa"));
		assertNotNull(row(a, "SESSION", "Se1dEm0a"));
	}
}
