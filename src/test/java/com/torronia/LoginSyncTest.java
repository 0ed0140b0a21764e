package com.torronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.torronia.gui.GenericForm.GenericFormActivity;
import com.torronia.gui.grid_list.GridListActivity;
import com.torronia.gui.home.HomeActivity;
import com.torronia.mymodelsqlite.mymodel_google_connect;
import com.torronia.gui.sync_sqlite.SyncSqliteActivity;
import com.torronia.gui.sync_sqlite.SyncSqliteDLActivity;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backoffice.BackOffice;

/** Log in, register the device, sync in, download files, log out: against the back-office stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginSyncTest {

	static String pref(Activity a, String key) {
		return mymodel_pref.get_my_value_string_preference(a, key);
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	static File storeFile(String path) {
		return new File(AppRun.backOffice.store(), path);
	}

	@Test
	public void aSeededUserLogsInTheDeviceIsRegisteredAndTheSyncLeadsHome() throws Exception {
		AppRun run = AppRun.fresh();
		// the screen goes off and on again once the file download has begun: the download still leads home
		run.opened = screen -> { if (screen.get() instanceof SyncSqliteDLActivity) screen.pause().resume(); };
		run.logIn("demo", "demo");
		run.picture("home-after-a-paused-download");
		Activity home = run.current();
		assertEquals(HomeActivity.class, home.getClass());
		assertEquals("Lu7dEm01", pref(home, "id_login"));
		assertEquals("Claire", mymodel_sqlite.get_tbl_sqlite(home, "LOGIN", "id", "Lu7dEm01", "", "").getString("prenom"));
		String hardware = pref(home, "id_hardware");
		assertFalse(hardware.isEmpty());
		assertTrue(new String(Files.readAllBytes(storeFile("rows/HARDWARE.json").toPath()), StandardCharsets.UTF_8).contains(hardware));
		// the sync brought the tables the driver lists, and the file download the picto the phone lacked
		assertNotNull(mymodel_sqlite.get_tbl_sqlite(home, "SESSION", "id", "Se1dEm0a", "", ""));
		assertTrue(new File(AppRun.ROOT + "/Pictures/5T3p3SQE/5T3p3SQE/OTHER_ROOT/graphisme_smartphone/Gf3cHs01.png").exists());
		assertFalse(run.view("Accueil") == null);
	}

	@Test
	public void aWrongPasswordOrAnEmptyFieldKeepsTheUserOnTheLoginPage() throws Exception {
		AppRun run = AppRun.fresh().logIn("demo", "nope");
		assertEquals(GenericFormActivity.class, run.current().getClass());
		assertEquals("Mauvais identifiant ou mot de passe", toast());
		assertEquals("", pref(run.current(), "id_login"));

		run.type("Password", "").tap("Se connecter");
		assertEquals("Champ Password obligatoire", toast());
		assertEquals(GenericFormActivity.class, run.current().getClass());
	}

	@Test
	public void registrationIsRetriedOnEachScreenUntilTheBackOfficeAnswers() throws Exception {
		AppRun run = AppRun.fresh();
		AppRun.backOffice.stop();
		run.launch();
		assertEquals("", pref(run.current(), "test_regid"));
		AppRun.backOffice = BackOffice.start(8765, AppRun.backOffice.store());
		run.openPage("IQgEqB6g");
		assertEquals("ok", pref(run.current(), "test_regid"));
		assertFalse(pref(run.current(), "id_hardware").isEmpty());
	}

	@Test
	public void aSecondSyncBringsOnlyChangedRowsAndRemovesDeletedOnes() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		Activity a = run.current();
		// a row the phone changed after the first sync is newer than the back office's: it stays
		mymodel_sqlite.sqlite_exec_raw(a, "UPDATE SESSION SET title = 'kept on the phone', updated_on = '2030-01-01 00:00:00' WHERE id = 'Se2dEm0b'");
		File rows = storeFile("rows/SESSION.json");
		JSONArray sessions = new JSONArray(new String(Files.readAllBytes(rows.toPath()), StandardCharsets.UTF_8));
		JSONArray kept = new JSONArray();
		for (int i = 0; i < sessions.length(); i++) {
			JSONObject s = sessions.getJSONObject(i);
			if (s.getString("id").equals("Se1dEm0a")) s.put("title", "changed on the back office").put("updated_on", "2029-01-01 00:00:00");
			if (!s.getString("id").equals("Se3aDm0a")) kept.put(s);
		}
		Files.write(rows.toPath(), kept.toString().getBytes(StandardCharsets.UTF_8));

		run.tap("Synchroniser");
		assertEquals(HomeActivity.class, run.current().getClass());
		a = run.current();
		assertEquals("changed on the back office", mymodel_sqlite.get_tbl_sqlite(a, "SESSION", "id", "Se1dEm0a", "", "").getString("title"));
		assertEquals("kept on the phone", mymodel_sqlite.get_tbl_sqlite(a, "SESSION", "id", "Se2dEm0b", "", "").getString("title"));
		assertNull(mymodel_sqlite.get_tbl_sqlite(a, "SESSION", "id", "Se3aDm0a", "", ""));
	}

	@Test
	public void logoutClearsThePreferencesAndReturnsToTheLoginPage() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo").tap("Profil");
		assertEquals("Martin", ((TextView) run.view("Nom")).getText().toString());
		assertEquals("Claire", ((TextView) run.view("Prénom")).getText().toString());
		run.picture("profil");
		run.tap("Déconnexion");
		assertEquals(GenericFormActivity.class, run.current().getClass());
		assertEquals("", pref(run.current(), "id_login"));
		assertEquals("", ((TextView) run.view("Login")).getText().toString());
		assertEquals("", ((TextView) run.view("Password")).getText().toString());
	}
	@Test
	public void googleSignInHandsOverToGoogleAndItsAccountLogsInThroughTheBackOfficeThenSyncsToHome() throws Exception {
		AppRun run = AppRun.fresh().launch().tap("Google / Facebook");
		assertEquals(GridListActivity.class, run.current().getClass());
		run.tap("Google");
		assertTrue(run.external.get(0).getComponent().getClassName().endsWith("SignInHubActivity"));
		// Google's services are not on this machine: the account they would hand back goes on as the app does
		mymodel_google_connect.connectRemote(run.current(), new JSONObject().put("getEmail", "demo@example.invalid")
				.put("getId", "g-1").put("getDisplayName", "Claire Martin"));
		run.settle();
		assertEquals("Lu7dEm01", pref(run.current(), "id_login"));
		assertFalse(pref(run.current(), "id_hardware").isEmpty());
		assertEquals(HomeActivity.class, run.current().getClass());
		assertFalse(run.view("Accueil") == null);
	}

	@Test
	public void facebookSignInHandsOverToFacebook() throws Exception {
		AppRun run = AppRun.fresh().launch().tap("Google / Facebook").tap("Facebook");
		assertEquals(GridListActivity.class, run.current().getClass());
		assertTrue(run.external.get(0).getComponent().getClassName().startsWith("com.facebook."));
	}
}
