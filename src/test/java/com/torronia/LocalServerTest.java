package com.torronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The app's own HTTP server (ServiceServer on port 7618), started with every screen, as another device calls it. */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

	static String call(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:7618" + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes(StandardCharsets.UTF_8)); }
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void theQueryStringAndThePostedBodyReachTheRoutes() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		// the query string names the preference to read
		assertEquals("Lu7dEm01", new JSONObject(call("/show_pref?key=id_login", null)).getString("id_login"));
		// another device puts a newer row: it is stored
		JSONObject row = mymodel_sqlite.get_tbl_sqlite(run.current(), "SESSION", "id", "Se1dEm0a", "", "");
		row.put("title", "sent by another device").put("updated_on", "2031-01-01 00:00:00");
		call("/sync_put.php?tbl_name=SESSION", new JSONObject().put("data", new JSONArray().put(row)).toString());
		assertEquals("sent by another device", mymodel_sqlite.get_tbl_sqlite(run.current(), "SESSION", "id", "Se1dEm0a", "", "").getString("title"));
		// and reads the table back
		assertTrue(call("/sync_get.php?tbl_name=SESSION&tbl_type=mysql", null).contains("sent by another device"));
	}
}
