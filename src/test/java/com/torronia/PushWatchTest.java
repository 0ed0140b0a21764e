package com.torronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.torronia.gui.AndroidWear.ListenerService;
import com.torronia.gui.sync_sqlite.SyncSqliteActivity;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_push;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_sync_in;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Push (token, /broadcast.php, notifications and their tap) and the watch (its screen, ListenerService, alerts). */
@RunWith(RobolectricTestRunner.class)
public class PushWatchTest {

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The watch sends a message on a path (what Google's services hand to ListenerService). */
	static void watchSays(String path, String message) {
		final byte[] data = message.getBytes();
		Robolectric.buildService(ListenerService.class).create().get().onMessageReceived(new MessageEvent() {
			public int getRequestId() { return 1; }
			public String getPath() { return path; }
			public byte[] getData() { return data; }
			public String getSourceNodeId() { return "watch"; }
		});
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		StringBuilder sb = new StringBuilder();
		if (d != null && d.isShowing()) AppRun.dump(d.getWindow().getDecorView(), sb, "");
		return sb.toString();
	}

	@Test
	public void theTokenOfAnUnconfiguredFirebaseIsEmptyAndKeepsTheStoredOne() throws Exception {
		AppRun run = AppRun.fresh().launch();
		// the splash asked Firebase (not set up on this device): no token was stored
		assertEquals("", mymodel_pref.get_my_value_string_preference(run.current(), "regid"));
		mymodel_pref.put_my_value_string_preference(run.current(), "regid", "earlier-token");
		assertEquals("", mymodel_push.get_token(run.current()));
		assertEquals("earlier-token", mymodel_pref.get_my_value_string_preference(run.current(), "regid"));
	}

	@Test
	public void aPushSyncsItsTablesRunsItsFunctionAndNotifies() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		LocalServerTest.servicesRunning(run);
		// the back office changed a mission since the login sync
		File sessions = new File(AppRun.backOffice.store(), "rows/SESSION.json");
		String rows = new String(Files.readAllBytes(sessions.toPath()), StandardCharsets.UTF_8);
		Files.write(sessions.toPath(), rows.replace("Arrivage navire 12", "Arrivage navire 14")
				.replaceFirst("\"updated_on\": \"2024-02-01 08:00:00\"", "\"updated_on\": \"2030-01-01 00:00:00\"").getBytes(StandardCharsets.UTF_8));
		// function Fa11Mdl0 = "modale" on generic_activity; command Sc11Push = the SESSION table
		LocalServerTest.call("/broadcast.php", "{\"function_name\":\"Fa11Mdl0\",\"id\":\"Sc11Push\",\"msg_title\":\"Alerte\",\"msg_text\":\"Quai 3 ferme\"}");
		run.settle();
		assertEquals("Arrivage navire 14", mymodel_sqlite.get_tbl_sqlite(run.current(), "SESSION", "id", "Se1dEm0a", "", "").getString("title"));
		assertTrue(dialogText(), dialogText().contains("Quai 3 ferme"));
		Notification n = shadowOf(notifications()).getNotification(555);
		assertEquals("Alerte", n.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void tappingAPushNotificationOpensTheStartScreenThenItsModal() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		LocalServerTest.call("/broadcast.php", "{\"msg_title\":\"Reunion\",\"msg_text\":\"A 14h au quai 3\",\"id_notification\":\"42\"}");
		run.settle();
		assertEquals("", dialogText());
		Notification n = shadowOf(notifications()).getNotification(42);
		assertEquals(SyncSqliteActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		n.contentIntent.send();
		run.settle();
		// the start screen kept the payload (click_on_push), routed to the last screen, which showed it once
		assertEquals("com.torronia.gui.home.HomeActivity", run.current().getClass().getName());
		assertTrue(dialogText(), dialogText().contains("A 14h au quai 3"));
		assertEquals("", mymodel_pref.get_my_value_string_preference(run.current(), "click_on_push"));
	}

	@Test
	public void aSyncStartedUnderTwoMinutesAgoIsNotRestartedAndItsNotificationOpensTheStartScreen() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		assertTrue(mymodel_sync_in.check_if_begin(run.current(), "dl"));
		assertFalse(mymodel_sync_in.check_if_begin(run.current(), "dl"));
		Notification n = shadowOf(notifications()).getNotification(21);
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains("moins de 2 minutes"));
		assertEquals(SyncSqliteActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		n.contentIntent.send();
		run.settle();
		// the start screen routes the logged-in user back to the last screen
		assertEquals("com.torronia.gui.home.HomeActivity", run.current().getClass().getName());
	}

	@Test
	public void theWatchScreenSendsAndShowsWhatTheWatchSays() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo").tap("Session").tap("Montre");
		run.tap(run.byId("sendbtn"));
		TextView logger = (TextView) run.byId("logger");
		for (int i = 0; i < 100 && logger.getText().length() == 0; i++) { Thread.sleep(100); run.settle(); }
		// no Google services here: listing the watches fails, and the screen says so
		assertTrue(logger.getText().toString(), logger.getText().toString().contains("Wearable.API is not available"));
		watchSays("/message_pathx", "{\"action\":\"ping\",\"hb_value\":\"71\"}");
		run.settle();
		assertTrue(logger.getText().toString().endsWith("{\"action\":\"ping\",\"hb_value\":\"71\"}"));
		// another path is not relayed
		watchSays("/other", "ignored");
		run.settle();
		assertFalse(logger.getText().toString().contains("ignored"));
	}

	@Test
	public void aWatchAlertWritesAndSendsItsIncident() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		watchSays("/message_pathx", "{\"action\":\"alert\",\"id\":\"In11Wt01\",\"hb_value\":\"142\"}");
		run.settle();
		JSONObject row = mymodel_sqlite.get_tbl_sqlite(run.current(), "INCIDENT", "id", "In11Wt01", "", "");
		assertEquals("142", row.getString("hb"));
		assertEquals("Lu7dEm01", row.getString("_id_login"));
		assertEquals("1", row.getString("sended"));
		assertTrue(new String(Files.readAllBytes(new File(AppRun.backOffice.store(), "rows/INCIDENT.json").toPath()), StandardCharsets.UTF_8).contains("In11Wt01"));
		assertEquals("142", mymodel_pref.get_my_value_string_preference(run.current(), "watch_hb"));
	}

	@Test
	public void onlyAnAlertMakesAnIncidentAndAnEmptyHeartRateKeepsTheLastOne() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		watchSays("/message_pathx", "{\"action\":\"ping\",\"id\":\"In11Wt02\",\"hb_value\":\"88\"}");
		watchSays("/message_pathx", "{\"action\":\"alert\",\"id\":\"In11Wt03\",\"hb_value\":\"\"}");
		run.settle();
		assertNull(mymodel_sqlite.get_tbl_sqlite(run.current(), "INCIDENT", "id", "In11Wt02", "", ""));
		assertEquals("", mymodel_sqlite.get_tbl_sqlite(run.current(), "INCIDENT", "id", "In11Wt03", "", "").getString("hb"));
		assertEquals("88", mymodel_pref.get_my_value_string_preference(run.current(), "watch_hb"));
	}
}
