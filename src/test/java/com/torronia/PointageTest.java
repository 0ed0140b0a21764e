package com.torronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torronia.gui.home.HomeActivity2;
import com.torronia.gui.sync_sqlite.SyncSqliteOutActivity;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_session_forget;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_toast;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Clocking in and out of a session (POINTAGE), the session-start proposal and its reminders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PointageTest {

	static JsonObject stored(String table, String id) throws Exception {
		File f = new File(AppRun.backOffice.store(), "rows/" + table + ".json");
		if (!f.isFile()) return null;
		for (JsonElement e : new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	static JSONObject row(Activity a, String table, String id) {
		return mymodel_sqlite.get_tbl_sqlite(a, table, "id", id, "", "");
	}

	/** demo logged in, the session chosen (as its list does), on the session's home. */
	static AppRun onSessionHome(AppRun run, String session) throws Exception {
		mymodel_pref.put_my_value_string_preference(run.current(), "id_selected_SESSION", session);
		return run.openPage("4PU951w8");
	}

	/** The open modal (a popup window over the screen). */
	static View modal() {
		assertTrue("no modal", mymodel_toast.changeSortPopUp != null && mymodel_toast.changeSortPopUp.isShowing());
		return mymodel_toast.changeSortPopUp.getContentView();
	}

	static AppRun tapInModal(AppRun run, String text) throws Exception {
		List<View> found = AppRun.find(modal(), text);
		assertFalse("no \"" + text + "\" in the modal", found.isEmpty());
		return run.tap(found.get(0));
	}

	@Test
	public void clockInThenOutReachTheBackOfficeAndTheEndLocksTheSession() throws Exception {
		AppRun run = onSessionHome(AppRun.loggedIn("demo", "demo"), "Se1dEm0a");
		run.tap("Prise de service");
		JSONObject start = row(run.current(), "POINTAGE", "Se1dEm0a");
		assertFalse(start.getString("_is_scan").isEmpty());
		assertEquals("1", start.getString("sended"));
		assertEquals(start.getString("_is_scan"), stored("POINTAGE", "Se1dEm0a").get("_is_scan").getAsString());

		run.tap("Pointage").tap("Fin de service ?");
		tapInModal(run, "Annuler");
		assertEquals("", row(run.current(), "POINTAGE", "Se1dEm0a").optString("_is_scan_end"));
		run.back().tap("Pointage").tap("Fin de service ?");
		tapInModal(run, "Terminer le service");
		assertEquals(HomeActivity2.class, run.current().getClass());
		String end = row(run.current(), "POINTAGE", "Se1dEm0a").getString("_is_scan_end");
		assertFalse(end.isEmpty());
		assertEquals(end, row(run.current(), "SESSION", "Se1dEm0a").getString("locked"));
		assertEquals(end, stored("POINTAGE", "Se1dEm0a").get("_is_scan_end").getAsString());
		assertEquals(end, stored("SESSION", "Se1dEm0a").get("locked").getAsString());
	}

	/**
	 * The end needs a start; it locks the session once, and a second end changes nothing. Made
	 * offline, the end and the lock stay unsent until the next sync-out sends them.
	 */
	@Test
	public void theEndNeedsAStartLocksTheSessionOnceAndIsResentIfOffline() throws Exception {
		AppRun run = onSessionHome(AppRun.loggedIn("demo", "demo"), "Se2dEm0b");
		run.tap("Fin de service");
		assertEquals(HomeActivity2.class, run.current().getClass());
		assertNull(row(run.current(), "POINTAGE", "Se2dEm0b"));
		assertEquals("", row(run.current(), "SESSION", "Se2dEm0b").getString("locked"));

		run.tap("Prise de service");
		SyncOutTest.offline();
		run.tap("Fin de service");
		assertEquals(SyncSqliteOutActivity.class, run.current().getClass());
		String locked = row(run.current(), "SESSION", "Se2dEm0b").getString("locked");
		assertFalse(locked.isEmpty());
		assertEquals("0", row(run.current(), "POINTAGE", "Se2dEm0b").getString("sended"));
		assertEquals("0", row(run.current(), "SESSION", "Se2dEm0b").getString("sended"));

		SyncOutTest.online();
		run.openPage("ocW3b6XP");
		assertEquals(locked, stored("SESSION", "Se2dEm0b").get("locked").getAsString());
		assertEquals(locked, stored("POINTAGE", "Se2dEm0b").get("_is_scan_end").getAsString());
		assertEquals("1", row(run.current(), "POINTAGE", "Se2dEm0b").getString("sended"));

		Thread.sleep(1100);
		onSessionHome(run, "Se2dEm0b").tap("Fin de service");
		assertEquals(SyncSqliteOutActivity.class, run.current().getClass());
		assertEquals(locked, row(run.current(), "SESSION", "Se2dEm0b").getString("locked"));
		assertEquals(locked, row(run.current(), "POINTAGE", "Se2dEm0b").getString("_is_scan_end"));
	}

	@Test
	public void aSessionStartedWithoutClockingInProposesItAndTheRemindersAreKept() throws Exception {
		// a session of demo's agenda that started today
		AppRun run = AppRun.fresh();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		File sessions = new File(AppRun.backOffice.store(), "rows/SESSION.json");
		JsonArray rows = new JsonParser().parse(new String(Files.readAllBytes(sessions.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
		JsonObject s = new JsonObject();
		for (String[] kv : new String[][]{{"id", "SeToday1"}, {"title", "Mission du jour"}, {"start", today + " 00:00"}, {"end", today + " 23:59"},
				{"_id_login", "Lu7dEm01"}, {"locked", ""}, {"android", "0"}, {"created_on", today + " 00:00:00"}, {"updated_on", today + " 00:00:00"}, {"deleted_on", ""}})
			s.addProperty(kv[0], kv[1]);
		rows.add(s);
		Files.write(sessions.toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
		run.logIn("demo", "demo");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// the periodic worker's pass (MyWorker.doWork) finds the late session to remind
		mymodel_session_forget.remind_session_context(run.current());
		assertEquals("SeToday1", mymodel_pref.get_my_value_string_preference(run.current(), "id_session_remind"));

		onSessionHome(run, "SeToday1");
		StringBuilder shown = new StringBuilder();
		AppRun.dump(modal(), shown, "");
		assertTrue(shown.toString().contains("Mission commencée le " + today.substring(8) + "/" + today.substring(5, 7) + "/" + today.substring(0, 4) + " à 00h00"));
		tapInModal(run, "Plus tard");
		JSONObject later = mymodel_sqlite.get_tbl_sqlite(run.current(), "REMIND", "function_name", "remind_later", "", "");
		assertEquals("SeToday1", later.getString("_id_session"));
		assertEquals("true", later.getString("repeat"));

		mymodel_pref.put_my_value_string_preference(run.current(), "id_selected_SESSION", "Se1dEm0a");
		tapInModal(run, "Voir la mission");
		JSONObject go = mymodel_sqlite.get_tbl_sqlite(run.current(), "REMIND", "function_name", "RemindGoToActivityDirective", "", "");
		assertEquals("false", go.getString("repeat"));
		assertEquals("SeToday1", mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_SESSION"));
		assertEquals("4PU951w8", mymodel_pref.get_my_value_string_preference(run.current(), "id_page"));

		tapInModal(run, "Pointer");
		assertFalse(row(run.current(), "POINTAGE", "SeToday1").getString("_is_scan").isEmpty());
		mymodel_toast.RemovePopup();
		onSessionHome(run, "SeToday1");
		assertFalse(mymodel_toast.changeSortPopUp != null && mymodel_toast.changeSortPopUp.isShowing());
	}
}
