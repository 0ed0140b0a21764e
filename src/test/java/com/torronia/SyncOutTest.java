package com.torronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torronia.app.MainApp;
import com.torronia.gui.sync_sqlite.SyncSqliteOutActivity;
import com.torronia.mymodelsqlite.mymodel_photo;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_tree;
import com.torronia.mymodelsqlite.mymodel_upload;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backoffice.BackOffice;

/** Sending work back: the sync-out screen, single-record sending, file upload, the uninstall report, usage tracking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SyncOutTest {

	static File storeDir;

	/** The back office can no longer be reached. */
	static void offline() {
		storeDir = AppRun.backOffice.store();
		AppRun.backOffice.stop();
	}

	/** The back office answers again, from the same store. */
	static void online() throws Exception {
		AppRun.backOffice = BackOffice.start(8765, storeDir);
	}

	/** The row of T with this id that the back office holds (rows/T.json), or null. */
	static JsonObject stored(String table, String id) throws Exception {
		File f = new File(AppRun.backOffice.store(), "rows/" + table + ".json");
		if (!f.isFile()) return null;
		for (JsonElement e : new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	static JsonArray storedRows(String table) throws Exception {
		File f = new File(AppRun.backOffice.store(), "rows/" + table + ".json");
		return f.isFile() ? new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray() : new JsonArray();
	}

	static JSONObject row(Activity a, String table, String id) {
		return mymodel_sqlite.get_tbl_sqlite(a, table, "id", id, "", "");
	}

	static byte[] jpeg() {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** demo logged in, session Se1dEm0a chosen, on the report form of the session's home. */
	static AppRun onReportForm() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		mymodel_pref.put_my_value_string_preference(run.current(), "id_selected_SESSION", "Se1dEm0a");
		return run.openPage("4PU951w8").tap("Rapport");
	}

	static JSONObject report(Activity a, String id, String session, String sended) throws Exception {
		JSONObject r = new JSONObject().put("id", id).put("title", id).put("commentaire", "").put("_id_session", session)
				.put("_id_login", "Lu7dEm01").put("android", "1").put("sended", sended)
				.put("created_on", "2024-03-01 10:00:00").put("updated_on", "2024-03-01 10:00:00").put("deleted_on", "");
		mymodel_sqlite.insert_into_sqlite(a, "RAPPORT", r);
		return r;
	}

	@Test
	public void aRecordMadeOfflineIsSentWithItsPhotoByTheSyncOutScreen() throws Exception {
		AppRun run = onReportForm();
		String id = mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_RAPPORT");
		offline();
		run.type("Titre", "Quai 3 encombré").tap("Enregistrer");
		Activity a = run.current();
		// the camera hands its picture for the saved report (its upload fails too)
		mymodel_photo.InsertMeSwitch(a, a, jpeg(), mymodel_tree.LoadTpl(a, "Rp1oRtFm"), "RAPPORT", id);
		run.settle();
		JSONArray files = mymodel_sqlite.get_tbl_liste_sqlite_json(a, "RAPPORT_file", "article_id", id, "", "", "");
		String file = files.getJSONObject(0).getString("id");
		assertEquals("0", row(a, "RAPPORT", id).getString("sended"));
		assertEquals("0", row(a, "RAPPORT_file", file).getString("sended"));

		online();
		run.openPage("ocW3b6XP");
		assertEquals(SyncSqliteOutActivity.class, run.current().getClass());
		// the data, then the files, then the back office's check of the session (final_synth.php)
		run.view("Vérification de 1 sessions terminée");
		assertEquals("Quai 3 encombré", stored("RAPPORT", id).get("title").getAsString());
		assertEquals("Se1dEm0a", stored("RAPPORT", id).get("_id_session").getAsString());
		assertEquals(id, stored("RAPPORT_file", file).get("article_id").getAsString());
		assertTrue(new File(AppRun.backOffice.store(), "files/RAPPORT/" + file + ".jpg").length() > 0);
		assertEquals("1", row(run.current(), "RAPPORT", id).getString("sended"));
		assertEquals("1", row(run.current(), "RAPPORT_file", file).getString("sended"));
	}

	@Test
	public void aRecordSavedWithNetworkRecordIsSentAtOnce() throws Exception {
		AppRun run = onReportForm();
		String id = mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_RAPPORT");
		run.type("Titre", "Barrière ouverte").tap("Enregistrer");
		assertEquals("Barrière ouverte", stored("RAPPORT", id).get("title").getAsString());
		assertEquals("1", row(run.current(), "RAPPORT", id).getString("sended"));
	}

	/** Which rows are unsent: sended "0", of the selected session for a table that has _id_session. */
	@Test
	public void theSyncOutSendsOnlyTheUnsentRowsOfTheSelectedSession() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		Activity a = run.current();
		mymodel_pref.put_my_value_string_preference(a, "id_selected_SESSION", "Se1dEm0a");
		report(a, "RpUnsent", "Se1dEm0a", "0");
		report(a, "RpSent01", "Se1dEm0a", "1");
		report(a, "RpOther1", "Se2dEm0b", "0");
		run.openPage("ocW3b6XP");
		assertTrue(stored("RAPPORT", "RpUnsent") != null);
		assertTrue(stored("RAPPORT", "RpSent01") == null);
		assertTrue(stored("RAPPORT", "RpOther1") == null);
		assertEquals("1", row(run.current(), "RAPPORT", "RpUnsent").getString("sended"));
		assertEquals("0", row(run.current(), "RAPPORT", "RpOther1").getString("sended"));
	}

	/** What marks a row sent: only a reply of the back office that accepts it; no reply or another reply leaves it unsent. */
	@Test
	public void onlyAnAcceptingReplyMarksARowSent() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		Activity a = run.current();
		JSONObject refused = report(a, "RpRefus1", "", "0");
		// a route the back office does not have: it answers 404, with no body
		JSONObject wrongRoute = new JSONObject().put("url_upload", MainApp.sync_url_api + "absent.php")
				.put("data", new JSONArray().put(refused));
		mymodel_upload.send_only_one_data(a, "RAPPORT", wrongRoute, "");
		run.settle();
		assertEquals("0", row(a, "RAPPORT", "RpRefus1").getString("sended"));
		JSONObject unreachable = report(a, "RpOffli1", "", "0");
		offline();
		mymodel_upload.send_only_one_data(a, "RAPPORT", new JSONObject().put("url_upload", "").put("data", new JSONArray().put(unreachable)), "");
		run.settle();
		online();
		assertEquals("0", row(a, "RAPPORT", "RpOffli1").getString("sended"));
		mymodel_upload.send_only_one_data(a, "RAPPORT", new JSONObject().put("url_upload", "").put("data", new JSONArray().put(unreachable)), "");
		run.settle();
		assertEquals("1", row(a, "RAPPORT", "RpOffli1").getString("sended"));
	}

	/**
	 * The controller's signature and two photo records (Home → Captures → «Fiche photo», twice) with their signature pads (PHOTO_file)
	 * wait for the session's sync-out (Session → «Prise de service», then «Fin de service»), which sends their rows and PNGs.
	 */
	@Test
	public void signaturesAndTheirPngsAreSentByTheSyncOut() throws Exception {
		AppRun run = CaptureTest.open("Q9PgPrt", "Se2dEm0b").tap("Valider");
		CaptureTest.sign(run);
		run.type("Nom", "Martin").type("Désignation", "Chef de quai").tap("Enregistrer");
		JSONObject signature = mymodel_sqlite.get_tbl_liste_sqlite_json(run.current(), "SIGNATURE", "", "", "", "", "").getJSONObject(0);
		JSONObject signatureFile = mymodel_sqlite.get_tbl_liste_sqlite_json(run.current(), "SIGNATURE_file", "article_id", signature.getString("id"), "", "", "").getJSONObject(0);
		run.back().back().back().tap("Captures");
		String[] titles = {"Quai 3", "Quai 4"}; // two records one after the other, each titled, signed and saved
		JSONObject[] photos = new JSONObject[2], pads = new JSONObject[2];
		for (int i = 0; i < 2; i++) {
			run.tap("Fiche photo").picture("photo-record-" + i);
			assertEquals("", ((TextView) run.view("Titre")).getText().toString()); // each opening starts a new record
			run.type("Titre", titles[i]).tap("Signer");
			CaptureTest.sign(run);
			run.tap("Valider").tap("Retour").tap("Retour").tap("Enregistrer"); // the gallery, the pad, then the form saves
			photos[i] = mymodel_sqlite.get_tbl_sqlite(run.current(), "PHOTO", "titre", titles[i], "", "");
			assertEquals("Se2dEm0b", photos[i].getString("_id_session"));
			assertEquals("Lu7dEm01", photos[i].getString("_id_login"));
			pads[i] = mymodel_sqlite.get_tbl_liste_sqlite_json(run.current(), "PHOTO_file", "article_id|ext|android", photos[i].getString("id") + "|png|1", "", "", "").getJSONObject(0);
			assertEquals("0", row(run.current(), "PHOTO", photos[i].getString("id")).getString("sended"));
		}
		assertEquals("0", row(run.current(), "SIGNATURE", signature.getString("id")).getString("sended"));

		run.tap("Retour").tap("Session").tap("Prise de service").tap("Fin de service");
		assertEquals("Martin", stored("SIGNATURE", signature.getString("id")).get("nom").getAsString());
		assertTrue(stored("SIGNATURE_file", signatureFile.getString("id")) != null);
		assertTrue(new File(AppRun.backOffice.store(), "files/SIGNATURE/" + signatureFile.getString("id") + ".png").length() > 0);
		assertEquals(2, storedRows("PHOTO").size());
		for (int i = 0; i < 2; i++) {
			assertEquals(titles[i], stored("PHOTO", photos[i].getString("id")).get("titre").getAsString());
			assertEquals("Se2dEm0b", stored("PHOTO", photos[i].getString("id")).get("_id_session").getAsString());
			assertTrue(stored("PHOTO_file", pads[i].getString("id")) != null);
			assertTrue(new File(AppRun.backOffice.store(), "files/PHOTO/" + pads[i].getString("id") + ".png").length() > 0);
		}
	}

	@Test
	public void removingAnAppSendsTheUninstallReport() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		// the system's broadcast; its "package:" data is left out because Robolectric registers the
		// manifest's receivers with their actions only, and the receiver does not read it
		run.current().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED));
		run.settle();
		JsonArray reports = storedRows("UNINSTALL");
		assertEquals(1, reports.size());
		assertEquals("Lu7dEm01", reports.get(0).getAsJsonObject().get("id_user").getAsString());
		assertTrue(reports.get(0).getAsJsonObject().get("log_app").getAsString().startsWith("DESINSTALLATION"));
	}

	@Test
	public void withTrackingOnEachOpenedPageIsTrackedAndSent() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		MainApp.enable_tracker = true;
		try {
			run.tap("Session").tap("Présentation");
		} finally {
			MainApp.enable_tracker = false;
		}
		JSONArray tracked = mymodel_sqlite.get_tbl_liste_sqlite_json(run.current(), "TRACK_APP", "_id_page", "Sl2tRaCk", "", "", "");
		assertEquals(1, tracked.length());
		JSONObject t = tracked.getJSONObject(0);
		assertEquals("1", t.getString("sended"));
		assertEquals("Lu7dEm01", stored("TRACK_APP", t.getString("id")).get("_id_login").getAsString());
	}
}
