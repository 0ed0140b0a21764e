package com.torronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torronia.gui.grid.GridActivity;
import com.torronia.gui.map.map;
import com.torronia.gui.reserve.SchemaReserveActivity;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_spinner;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_DESTINATAIRES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_DOMMAGES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_ELEMENTS;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_GRAVITES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_MODELES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_SESSION_NAVIRES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_SESSION_TRANSPORTEURS;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_TAILLEDOMMAGES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_TYPOLOGIES;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reserves (damage reports) on a chassis from the three popups, and the pick lists' own SQL. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReserveTest {

	static ListView listIn(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = listIn(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	static View in(View root, String text) {
		List<View> found = AppRun.find(root, text);
		if (found.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			AppRun.dump(root, sb, "  ");
			throw new AssertionError("no \"" + text + "\" in\n" + sb);
		}
		return found.get(0);
	}

	/** The map of the mission, with the device placed by the Clio, whose bubble is open. */
	static AppRun bubbleOfTheClio() throws Exception {
		AppRun run = MapTest.openMap();
		MapView mv = MapTest.mapView(run);
		MapTest.fix(run, 49.4871, 0.1081);
		run.tap("Position");
		MapTest.tapOn(run, mv, MapTest.marker(mv, "Ch1sE1aa").getPosition(), 10);
		return run;
	}

	static JSONArray reservesOfTheClio(Activity a) {
		return mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(a, "SELECT * FROM RESERVES WHERE _id_chassis = 'Ch1sE1aa' AND deleted_on = ''");
	}

	/** Taps a button of the current dialog. */
	static void tapInDialog(AppRun run, String text) throws Exception {
		run.tap(in(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
	}

	/** A finger lifted inside the popup puts it in edit mode: it stays while pick lists come and go. */
	static void lift(View pop) {
		long t = SystemClock.uptimeMillis();
		pop.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/**
	 * In the open reserve popup: a reserve is recorded with an element picked in its list and a text,
	 * edited from the list of the chassis' reserves, then deleted from it.
	 */
	static void recordEditAndDelete(AppRun run, PopupWindow popup, String picture) throws Exception {
		View pop = popup.getContentView();
		assertTrue(AppRun.find(pop, "VIN").isEmpty()); // the reserve form, not the chassis' one
		lift(pop);
		run.tap(in(pop, "Elément"));
		ListView choices = listIn(gui_spinner.changeSortPopUp.getContentView());
		assertEquals(3, choices.getAdapter().getCount()); // the Renault elements, by name
		choices.performItemClick(null, 1, 1);             // Capot
		run.settle();
		assertTrue(popup.isShowing());
		assertEquals("Capot", ((TextView) in(pop, "Elément")).getText().toString());
		((TextView) in(pop, "Réserve")).setText("Rayure");
		run.tap(in(pop, "Enregistrer"));
		tapInDialog(run, "Oui"); // no photo: saved after the question
		JSONArray rows = reservesOfTheClio(run.current());
		assertEquals(1, rows.length());
		JSONObject row = rows.getJSONObject(0);
		assertEquals("M8ElCapo", row.getString("_id_elements"));
		assertEquals("Rayure", row.getString("title"));
		assertEquals("Se1dEm0a", row.getString("_id_session"));
		assertEquals("Lu7dEm01", row.getString("_id_login"));
		assertEquals("", ((TextView) in(pop, "Réserve")).getText().toString()); // the form starts a new one

		// the chassis' reserves are listed on screen; «Modifier» brings one back into the form
		run.picture(picture, pop.getRootView());
		assertEquals(1, listIn(pop).getChildCount());
		assertTrue(listIn(pop).getHeight() > 0);
		run.tap(in(listIn(pop), "Modifier"));
		TextView text = (TextView) in(pop, "Réserve");
		assertEquals("Rayure", text.getText().toString());
		// the next pick, with the row listed
		lift(pop); // the finger on «Modifier», a save having ended the edit mode
		run.tap(in(pop, "Elément"));
		listIn(gui_spinner.changeSortPopUp.getContentView()).performItemClick(null, 0, 0);
		run.settle();
		assertTrue(popup.isShowing());
		assertEquals("Aile avant gauche", ((TextView) in(pop, "Elément")).getText().toString());
		text.setText("Rayure profonde");
		run.tap(in(pop, "Enregistrer"));
		tapInDialog(run, "Oui");
		rows = reservesOfTheClio(run.current());
		assertEquals(1, rows.length());
		assertEquals(row.getString("id"), rows.getJSONObject(0).getString("id"));
		assertEquals("Rayure profonde", rows.getJSONObject(0).getString("title"));
		assertEquals("M8ElAile", rows.getJSONObject(0).getString("_id_elements"));

		// «Supprimer» after a pick, before any save, confirmed: the reserve is gone, from the table and the list
		lift(pop);
		run.tap(in(pop, "Elément"));
		listIn(gui_spinner.changeSortPopUp.getContentView()).performItemClick(null, 2, 2);
		run.settle();
		run.tap(in(listIn(pop), "Supprimer"));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		run.settle();
		assertNull(reservesOfTheClio(run.current()));
		assertEquals(0, listIn(pop).getAdapter().getCount());
	}

	/** After a delete, the popup closed and opened again: its form starts a new reserve, listed once recorded. */
	static void aNewOneAfterTheDelete(AppRun run, PopupWindow popup) throws Exception {
		View pop = popup.getContentView();
		assertEquals("", ((TextView) in(pop, "Réserve")).getText().toString());
		((TextView) in(pop, "Réserve")).setText("Bosse");
		run.tap(in(pop, "Enregistrer"));
		tapInDialog(run, "Oui");
		assertEquals(1, reservesOfTheClio(run.current()).length());
		assertEquals(1, listIn(pop).getAdapter().getCount());
	}

	@Test
	public void aReserveIsRecordedEditedAndDeletedFromTheMapsPopup() throws Exception {
		AppRun run = bubbleOfTheClio();
		run.tap("Réserves");
		assertTrue(map.changeSortPopUp.isShowing());
		recordEditAndDelete(run, map.changeSortPopUp, "reserve-map");
		// the deletion is soft and sent, as a list's
		String id = mymodel_sqlite.get_tbl_sqlite_raw(run.current(), "SELECT * FROM RESERVES WHERE _id_chassis = 'Ch1sE1aa'").getString("id");
		assertEquals("Rayure profonde", SyncOutTest.stored("RESERVES", id).get("title").getAsString());
		assertFalse(SyncOutTest.stored("RESERVES", id).get("deleted_on").getAsString().isEmpty());
		lift(map.changeSortPopUp.getContentView()); // a finger in the popup again: closing it asks
		// left without saving, then «Fiche» selects the chassis and «Incident» opens the reserve popup again
		map.changeSortPopUp.dismiss();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // «Quitter sans enregistrer»
		run.settle();
		assertFalse(map.changeSortPopUp.isShowing());
		run.tap(in(MapTest.marker(MapTest.mapView(run), "Ch1sE1aa").getInfoWindow().getView(), "Fiche"));
		assertEquals("Ch1sE1aa", mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_CHASSIS"));
		ShadowDialog.getLatestDialog().dismiss();
		run.tap("Incident");
		assertTrue(map.changeSortPopUp.isShowing());
		View pop = map.changeSortPopUp.getContentView();
		assertTrue(AppRun.find(pop, "VIN").isEmpty());
		assertEquals("", ((TextView) in(pop, "Réserve")).getText().toString()); // a new reserve, not the deleted one
		// two reserves recorded: each row shows its own text
		for (String title : new String[] {"Bosse", "Choc"}) {
			((TextView) in(pop, "Réserve")).setText(title);
			run.tap(in(pop, "Enregistrer"));
			tapInDialog(run, "Oui");
		}
		run.picture("reserve-map-rows", pop.getRootView());
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < listIn(pop).getChildCount(); i++) rows.add(((TextView) listIn(pop).getChildAt(i).findViewById(R.id.TextCell)).getText().toString());
		assertEquals(rows.toString(), 2, rows.size());
		assertTrue(rows.toString(), rows.toString().contains("Réserve : Bosse") && rows.toString().contains("Réserve : Choc"));
		// both new rows, not the deleted one, reach the back office live at «Fin de service»
		map.changeSortPopUp.dismiss();
		run.back().back().tap("Session").tap("Prise de service").tap("Fin de service");
		JSONArray live = reservesOfTheClio(run.current());
		assertEquals(2, live.length());
		for (int i = 0; i < live.length(); i++) {
			assertFalse(id.equals(live.getJSONObject(i).getString("id")));
			assertEquals("", SyncOutTest.stored("RESERVES", live.getJSONObject(i).getString("id")).get("deleted_on").getAsString());
		}
	}

	/**
	 * A recorded reserve is unsent until the sync-out takes it to the back office; Home's
	 * «Synchroniser» before it keeps the reserve.
	 */
	@Test
	public void aRecordedReserveReachesTheBackOfficeWithTheSyncOut() throws Exception {
		AppRun run = bubbleOfTheClio();
		run.tap("Fiche");
		ShadowDialog.getLatestDialog().dismiss();
		run.tap("Incident");
		View pop = map.changeSortPopUp.getContentView();
		((TextView) in(pop, "Réserve")).setText("Rayure");
		run.tap(in(pop, "Enregistrer"));
		tapInDialog(run, "Oui");
		String id = reservesOfTheClio(run.current()).getJSONObject(0).getString("id");
		assertEquals("0", reservesOfTheClio(run.current()).getJSONObject(0).getString("sended"));
		map.changeSortPopUp.dismiss();
		run.back().back().tap("Synchroniser");
		assertEquals(id, reservesOfTheClio(run.current()).getJSONObject(0).getString("id"));
		run.tap("Prise de service").tap("Fin de service");
		assertEquals("Rayure", SyncOutTest.stored("RESERVES", id).get("title").getAsString());
		assertEquals("1", reservesOfTheClio(run.current()).getJSONObject(0).getString("sended"));
	}

	@Test
	public void aReserveIsRecordedEditedAndDeletedFromTheGridsPopup() throws Exception {
		AppRun run = bubbleOfTheClio();
		run.tap("Zones");
		assertEquals(GridActivity.class, run.current().getClass());
		run.picture("zones");
		run.view("VF1RFB00066123456"); // the chosen chassis, below the toolbar
		run.tap("Réserves");
		assertTrue(GridActivity.changeSortPopUp.isShowing());
		recordEditAndDelete(run, GridActivity.changeSortPopUp, "reserve-grid");
		run.tap(in(GridActivity.changeSortPopUp.getContentView(), "Annuler"));
		run.tap("Réserves");
		aNewOneAfterTheDelete(run, GridActivity.changeSortPopUp);
	}

	@Test
	public void aReserveIsRecordedEditedAndDeletedFromTheDiagramsPopup() throws Exception {
		AppRun run = bubbleOfTheClio();
		run.tap("Schéma");
		assertEquals(SchemaReserveActivity.class, run.current().getClass());
		run.picture("schema");
		run.view("VF1RFB00066123456");
		run.tap("Réserves");
		assertTrue(SchemaReserveActivity.changeSortPopUp.isShowing());
		recordEditAndDelete(run, SchemaReserveActivity.changeSortPopUp, "reserve-diagram");
		run.tap(in(SchemaReserveActivity.changeSortPopUp.getContentView(), "Annuler"));
		run.tap("Réserves");
		aNewOneAfterTheDelete(run, SchemaReserveActivity.changeSortPopUp);
	}

	static List<String> names(JSONArray rows) throws Exception {
		List<String> out = new ArrayList<>();
		for (int i = 0; rows != null && i < rows.length(); i++) out.add(rows.getJSONObject(i).getString("nom"));
		return out;
	}

	static void select(Activity a, String session, String chassis, String zone) {
		mymodel_pref.put_my_value_string_preference(a, "id_selected_SESSION", session);
		mymodel_pref.put_my_value_string_preference(a, "id_selected_CHASSIS", chassis);
		mymodel_pref.put_my_value_string_preference(a, "typeZone", zone);
	}

	@Test
	public void thePickListsOfADamageTakeTheChassisBrandFirstThenTheClientsRowsWithoutBrand() throws Exception {
		Activity a = MapTest.home(AppRun.loggedIn("demo", "demo")).current();
		// the Clio is a Renault: the client's Renault rows, by name (gravities) or by order (typologies)
		select(a, "Se1dEm0a", "Ch1sE1aa", "");
		assertEquals(Arrays.asList("Aile avant gauche", "Capot", "Rétroviseur"), names(mymodel_sqlite_custom_ELEMENTS.req_element(a)));
		assertEquals(Arrays.asList("Bosse", "Rayure"), names(mymodel_sqlite_custom_DOMMAGES.req_element(a)));
		assertEquals(Arrays.asList("Légère", "Majeure"), names(mymodel_sqlite_custom_GRAVITES.req_element(a)));
		assertEquals(Arrays.asList("Carrosserie", "Peinture"), names(mymodel_sqlite_custom_TYPOLOGIES.req_element(a)));
		assertEquals(Arrays.asList("Grande", "Petite"), names(mymodel_sqlite_custom_TAILLEDOMMAGES.req_element(a, new JSONObject())));
		assertEquals("M8DmRayu", mymodel_sqlite_custom_DOMMAGES.req_element_default(a));
		assertEquals("M8TyCarr", mymodel_sqlite_custom_TYPOLOGIES.req_element_default(a));
		assertEquals("M8GvLege", mymodel_sqlite_custom_GRAVITES.req_element_default(a));
		// a zone narrows the elements
		select(a, "Se1dEm0a", "Ch1sE1aa", "ACC");
		assertEquals(Arrays.asList("Rétroviseur"), names(mymodel_sqlite_custom_ELEMENTS.req_element(a)));
		assertEquals("M8ElRetr", mymodel_sqlite_custom_ELEMENTS.req_element_default(a));
		// the 208 is a Peugeot, with no rows of its own: the client's rows without brand, its defaults
		select(a, "Se1dEm0a", "Ch3sE1ac", "");
		assertEquals(Arrays.asList("Aile avant gauche", "Capot", "Pare-brise", "Rétroviseur"), names(mymodel_sqlite_custom_ELEMENTS.req_element(a)));
		assertEquals(Arrays.asList("Choc"), names(mymodel_sqlite_custom_DOMMAGES.req_element(a)));
		assertEquals(Arrays.asList("Faible"), names(mymodel_sqlite_custom_GRAVITES.req_element(a)));
		assertEquals(Arrays.asList("Vitrage"), names(mymodel_sqlite_custom_TYPOLOGIES.req_element(a)));
		assertEquals("M8DmChoc", mymodel_sqlite_custom_DOMMAGES.req_element_default(a));
		assertEquals("M8GvFaib", mymodel_sqlite_custom_GRAVITES.req_element_default(a));
		assertEquals("M8TyCarr", mymodel_sqlite_custom_TYPOLOGIES.req_element_default(a));
	}

	@Test
	public void modelsCarriersShipsAndRecipientsComeFromTheirOwnQueries() throws Exception {
		Activity a = MapTest.home(AppRun.loggedIn("demo", "demo")).current();
		select(a, "Se1dEm0a", "Ch1sE1aa", "");
		// the user's brands' models, the most used in the mission first (two Clio, one 208)
		assertEquals(Arrays.asList("Renault Clio V", "Peugeot 208"), names(mymodel_sqlite_custom_MODELES.req_element(a)));
		JSONObject byName = new JSONObject().put("list_order_name", "nom").put("list_order_value", "asc").put("list_order_desc", "asc");
		// the carriers of the control's transport mode, the ships of a carrier
		assertEquals(Arrays.asList("CMA CGM", "Marfret"), names(mymodel_sqlite_custom_SESSION_TRANSPORTEURS
				.req_element_SESSION_TRANSPORTEURS(a, new JSONObject().put("_id_controles", "M8CtNavi"), byName)));
		assertEquals(Arrays.asList("Arcadia", "Douce France"), names(mymodel_sqlite_custom_SESSION_NAVIRES
				.req_element_SESSION_NAVIRES(a, new JSONObject().put("_id_transporteurs", "M8TrMari"), byName)));
		// the recipients: users of profile 14 linked to the mission's client
		JSONArray recipients = mymodel_sqlite_custom_DESTINATAIRES.req_element(a, byName);
		assertEquals(1, recipients.length());
		assertEquals("Lu8aDm02", recipients.getJSONObject(0).getString("id"));
	}
}
