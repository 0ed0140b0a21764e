package com.torronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.torronia.Service.ScanNetworkReceiver;
import com.torronia.Service.SyncNetworkReceiver;
import com.torronia.gui.home.HomeActivity;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Another phone as the back office: the router phone's server (torronia.ip_routeur, here this machine) and the LAN scan. */
@RunWith(RobolectricTestRunner.class)
public class PeerTest {

	/** The phone joins the wifi whose gateway is the given address (Formatter order: first byte lowest). */
	static void joinWifi(String gateway) {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		DhcpInfo dhcp = new DhcpInfo();
		String[] b = gateway.split("\\.");
		dhcp.gateway = Integer.parseInt(b[0]) | Integer.parseInt(b[1]) << 8 | Integer.parseInt(b[2]) << 16 | Integer.parseInt(b[3]) << 24;
		shadowOf(wm).setDhcpInfo(dhcp);
	}

	static boolean served(String route) {
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Service Server"))
			if (l.msg.equals("CALLED BY url_name => " + route)) return true;
		return false;
	}

	@Test
	public void onTheRoutersWifiThePhoneSyncsFromItsServerAndElsewhereFromTheBackOffice() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		// the back office changes a session
		File rows = new File(AppRun.backOffice.store(), "rows/SESSION.json");
		JSONArray sessions = new JSONArray(new String(Files.readAllBytes(rows.toPath()), StandardCharsets.UTF_8));
		for (int i = 0; i < sessions.length(); i++) {
			JSONObject s = sessions.getJSONObject(i);
			if (s.getString("id").equals("Se1dEm0a")) s.put("title", "changed on the back office").put("updated_on", "2029-01-01 00:00:00");
		}
		Files.write(rows.toPath(), sessions.toString().getBytes(StandardCharsets.UTF_8));
		String before = mymodel_sqlite.get_tbl_sqlite(run.current(), "SESSION", "id", "Se1dEm0a", "", "").getString("title");

		// on the router phone's wifi, the sync asks the router's server
		joinWifi(System.getProperty("torronia.ip_routeur"));
		ShadowLog.clear();
		run.tap("Synchroniser");
		assertEquals(HomeActivity.class, run.current().getClass());
		assertEquals("sync_in_local", mymodel_pref.get_my_value_string_preference(run.current(), "type_synchro"));
		assertTrue(served("/get_form.php") && served("/sync_get.php"));
		assertEquals(before, mymodel_sqlite.get_tbl_sqlite(run.current(), "SESSION", "id", "Se1dEm0a", "", "").getString("title"));

		// on another wifi, from the back office again
		joinWifi("10.0.0.1");
		ShadowLog.clear();
		run.tap("Synchroniser");
		assertEquals("export_api", mymodel_pref.get_my_value_string_preference(run.current(), "type_synchro"));
		assertFalse(served("/get_form.php"));
		assertEquals("changed on the back office", mymodel_sqlite.get_tbl_sqlite(run.current(), "SESSION", "id", "Se1dEm0a", "", "").getString("title"));
	}

	/** The server prepares the scan and sync alarms' intents but sets no alarm; the chat head is started by nothing. */
	@Test
	public void theScanReceiversRunAsFarAsTheServerSetsThemGoing() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(alarms).getScheduledAlarms().stream().noneMatch(al -> al.operation != null
				&& shadowOf(al.operation).getSavedIntent().getComponent().getClassName().endsWith("NetworkReceiver")));
		for (Class<?> receiver : new Class<?>[]{ScanNetworkReceiver.class, SyncNetworkReceiver.class}) {
			PendingIntent prepared = PendingIntent.getBroadcast(app, 0, new Intent(app, receiver), PendingIntent.FLAG_NO_CREATE);
			assertNotNull(receiver.getSimpleName(), prepared);
			// as the alarm would: the receiver runs, and scans only once "stop_service" is "false", which nothing sets
			ShadowLog.clear();
			prepared.send();
			run.settle();
			assertTrue(ShadowLog.getLogsForTag("SyncNetworkReceiver").stream().anyMatch(l -> l.msg.equals("service NON activé ")));
		}
		mymodel_pref.put_my_value_string_preference(app, "stop_service", "false");
		ShadowLog.clear();
		PendingIntent.getBroadcast(app, 0, new Intent(app, ScanNetworkReceiver.class), PendingIntent.FLAG_NO_CREATE).send();
		run.settle();
		assertTrue(ShadowLog.getLogsForTag("SyncNetworkReceiver").stream().anyMatch(l -> l.msg.startsWith("Synchronisation engagée 0 / 4 => table_name ACTION")));
		assertFalse(run.services.containsKey("com.torronia.gui.chatHeadService.ChatHeadService"));
	}
}
