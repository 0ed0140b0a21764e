package com.torronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torronia.gui.GenericForm.GenericFormActivity;
import com.torronia.gui.grid.GridActivity;
import com.torronia.gui.grid_list.GridListActivity;
import com.torronia.mymodelsqlite.CircleView;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_spinner;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_toast;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Modals, pick lists, yes/no popups and the grid screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ModalGridTest {

	/** The popup the app shows: a pick list (gui_spinner) or a modal (mymodel_toast). */
	static PopupWindow popup() {
		if (gui_spinner.changeSortPopUp != null && gui_spinner.changeSortPopUp.isShowing()) return gui_spinner.changeSortPopUp;
		if (mymodel_toast.changeSortPopUp != null && mymodel_toast.changeSortPopUp.isShowing()) return mymodel_toast.changeSortPopUp;
		return null;
	}

	static View inPopup(String text) {
		assertNotNull("no popup", popup());
		List<View> found = AppRun.find(popup().getContentView(), text);
		assertFalse("no " + text + " in the popup", found.isEmpty());
		return found.get(0);
	}

	static <T extends View> T first(View v, Class<T> c) {
		if (c.isInstance(v)) return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = first(((ViewGroup) v).getChildAt(i), c);
				if (t != null) return t;
			}
		return null;
	}

	static View inDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("no dialog", d != null && d.isShowing());
		List<View> found = AppRun.find(d.getWindow().getDecorView(), text);
		assertFalse("no " + text + " in the dialog", found.isEmpty());
		return found.get(0);
	}

	/** The rows the pick list shows, and taps the one carrying this text. */
	static void pick(AppRun run, String text) throws Exception {
		ListView list = first(popup().getContentView(), ListView.class);
		shadowOf(list).populateItems();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++)
			if (!AppRun.find(list.getChildAt(i), text).isEmpty()) {
				list.performItemClick(list.getChildAt(i), i, i);
				run.settle();
				return;
			}
		throw new AssertionError("no " + text + " in the list");
	}

	/** The field (not its label) that shows this hint or text. */
	static EditText field(AppRun run, String text) {
		for (View v : AppRun.find(run.current().getWindow().getDecorView(), text)) if (v instanceof EditText) return (EditText) v;
		throw new AssertionError("no field " + text + " on\n" + run.screen());
	}

	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	static JSONObject row(Activity a, String table, String id) {
		return mymodel_sqlite.get_tbl_sqlite(a, table, "id", id, "", "");
	}

	/** A popup left open by a failed test would stay in the window manager of the next one. */
	@After
	public void closePopups() {
		for (PopupWindow p : new PopupWindow[] {gui_spinner.changeSortPopUp, mymodel_toast.changeSortPopUp})
			if (p != null && p.isShowing()) p.dismiss();
	}

	@Test
	public void aModalShowsItsTitleTextAndButtonsAndAButtonActs() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo").tap("Navigation").tap("Zones");
		// open_modale: the MODALE row named by the button
		run.tap("Légende");
		assertNotNull(popup());
		inPopup("Légende");
		inPopup("Une coche marque une zone contrôlée.");
		run.tap(inPopup("OK"));
		assertEquals(null, popup());

		// an alert (mymodel_push_receive.create_modale): the button's title and message, the buttons of its toolbar
		run.back();
		run.tap("Alerte");
		inDialog("Alerte");
		inDialog("Quai 3 fermé jusqu'à 14h.");
		inDialog("Plus tard");
		run.tap(inDialog("Voir les zones"));
		assertEquals(GridActivity.class, run.current().getClass());
	}

	@Test
	public void aPickListSearchesSetsTheChosenValueTakesAnotherValueOrClearsIt() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo").tap("Navigation").tap("Terminal de la mission");
		assertEquals(GenericFormActivity.class, run.current().getClass());
		field(run, "Session").setText("Escale du 12");
		run.tap(field(run, "Terminal"));
		assertEquals(3, rows(first(popup().getContentView(), ListView.class)));
		EditText search = first(popup().getContentView(), EditText.class);
		assertTrue(search.isShown());
		search.setText("rou");
		run.settle();
		assertEquals(1, rows(first(popup().getContentView(), ListView.class)));
		pick(run, "Port de Rouen");
		assertEquals(null, popup());
		field(run, "Port de Rouen");

		// "Autre": a value outside the list, written to list_field_other, the chosen id cleared
		run.tap(field(run, "Port de Rouen"));
		run.tap(inPopup("Autre"));
		inPopup("Autre pour Terminal");
		((EditText) inPopup("Autre valeur")).setText("Terminal provisoire");
		run.tap(inPopup("Valider"));
		assertEquals(null, popup());
		JSONObject draft = new JSONObject(mymodel_pref.get_my_value_string_preference(run.current(), "ObjectTmpSESSION"));
		assertEquals("Terminal provisoire", draft.getString("terminal_autre"));
		assertEquals("", draft.getString("_id_terminal"));

		// "Effacer": both values cleared
		run.tap(field(run, "Terminal provisoire"));
		run.tap(inPopup("Effacer"));
		draft = new JSONObject(mymodel_pref.get_my_value_string_preference(run.current(), "ObjectTmpSESSION"));
		assertEquals("", draft.getString("terminal_autre"));

		// a choice, then saved with the record
		run.tap(field(run, "Terminal"));
		pick(run, "Quai de Dunkerque");
		run.tap("Enregistrer");
		String id = draft.getString("id");
		assertEquals("N6TrDunk", row(run.current(), "SESSION", id).getString("_id_terminal"));
	}

	@Test
	public void aYesNoPopupAsksBeforeLeavingAndRestKeepsTheScreen() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo").tap("Navigation").tap("Terminal de la mission");
		field(run, "Session").setText("Escale du 12");
		run.back();
		inDialog("Quitter sans enregistrer les modifications ?");
		run.tap(inDialog("Rester"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(GenericFormActivity.class, run.current().getClass());
	}

	@Test
	public void theGridMarksTheSelectedZoneScannedAndSendsItAndTheGridListShowsNotesAndOpensARow() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo").tap("Navigation").tap("Zones");
		mymodel_pref.put_my_value_string_preference(run.current(), "mylat", "49.4870");
		mymodel_pref.put_my_value_string_preference(run.current(), "mylng", "0.1080");

		// ShowInfo: the zone's modal; RecordSelected from its button
		run.tap("VF1RFB00066123456");
		inPopup("Clio V : Modèle Clio V");
		assertEquals("Ch1sE1aa", mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_CHASSIS"));
		run.tap(inPopup("Marquer fait"));
		assertEquals(null, popup());
		JSONObject zone = row(run.current(), "CHASSIS", "Ch1sE1aa");
		assertFalse(zone.getString("_is_scan").isEmpty());
		assertEquals("49.4870", zone.getString("lat"));
		assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().startsWith("Zone Clio V marquée effectuée à "));
		String sent = new String(Files.readAllBytes(new File(AppRun.backOffice.store(), "rows/CHASSIS.json").toPath()), StandardCharsets.UTF_8);
		assertTrue(sent.contains(zone.getString("_is_scan")));

		// the grid list: a round badge with the zone's notes, a tap opens the zone's page
		run.tap("Notes");
		assertEquals(GridListActivity.class, run.current().getClass());
		View tile = (View) run.view("VF1RFB00066123456").getParent().getParent();
		assertNotNull(first(tile, CircleView.class));
		assertFalse(AppRun.find(tile, "5/6").isEmpty());
		run.tap("VF1RFB00066123456");
		assertEquals(GenericFormActivity.class, run.current().getClass());
		assertEquals("Ch1sE1aa", mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_CHASSIS"));
		assertTrue(!AppRun.find(run.current().getWindow().getDecorView(), "VF1RFB00066123456").isEmpty());
	}
}
