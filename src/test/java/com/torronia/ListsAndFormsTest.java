package com.torronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torronia.R;
import com.torronia.gui.GenericForm.GenericFormActivity;
import com.torronia.gui.GenericList.GenericListActivity;
import com.torronia.gui.home.HomeActivity;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_spinner;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists and forms: the generic list of the seed's control points (page Q7PgCtLst), the
 * generic form of a control point (Q7PgCtFrm) and its read-only view (Q7PgCtVue), as user demo drives them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListsAndFormsTest {

	// ---- jobs -------------------------------------------------------------------------------

	@Test
	public void theListShowsItsRowsRatesOneForTheBackOfficeAndRefreshesFromIt() throws Exception {
		AppRun run = home().tap("Contrôles");
		assertEquals(GenericListActivity.class, run.current().getClass());
		assertEquals(4, listCount(run));
		assertFalse(AppRun.find(row(run, "Intitulé : Pneus"), "Référence : PN02").isEmpty());

		// second star of the Pneus row: CalcFormAndChangeValue upserts CONTROLE_STORE and sends it
		run.tap(stars(row(run, "Intitulé : Pneus")).get(1));
		JSONObject note = one(run, "SELECT * FROM CONTROLE_STORE WHERE id_rel = 'Q7CtPneus'");
		assertEquals("2", note.getString("rate"));
		assertEquals("Lu7dEm01", note.getString("_id_login"));
		assertEquals("1", note.getString("sended"));
		assertEquals("2", backOffice("CONTROLE_STORE", note.getString("id")).get("rate").getAsString());

		// a point added at the back office comes in with Actualiser (refresh_data_network)
		run.tap("Actualiser");
		assertEquals(5, listCount(run));
		assertEquals("Rétroviseurs", one(run, "SELECT * FROM CONTROLE WHERE id = 'Q7CtRetro'").getString("title_fr"));

		// the scroll position is kept for this page and session when a row is opened and left
		ListView list = (ListView) run.byId("menu_listview");
		list.setSelection(1);
		run.settle();
		run.tap(AppRun.find(list.getChildAt(1), "Voir").get(0));
		run.back();
		assertEquals(GenericListActivity.class, run.current().getClass());
		assertEquals(1, ((ListView) run.byId("menu_listview")).getFirstVisiblePosition());
	}

	@Test
	public void aNewControlIsCreatedFromTheListWithEveryFieldKindAndSent() throws Exception {
		AppRun run = home().tap("Contrôles");
		run.tap("Ajouter");
		assertEquals(GenericFormActivity.class, run.current().getClass());
		String id = mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_CONTROLE");
		assertFalse(id.isEmpty());

		// one input per kind of field of the form
		for (String hint : new String[]{"Intitulé", "Référence", "Code d'accès", "Nombre", "Compteur", "Quantité", "Check date", "Due",
				"Niveau", "Niveau par défaut", "VIN"}) assertTrue(hint, field(run, hint).isShown());
		assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD, field(run, "Code d'accès").getInputType());
		assertEquals("1", field(run, "Compteur").getText().toString());
		assertFalse(AppRun.find(run.current().getWindow().getDecorView(), "Voir la fiche").isEmpty());
		assertEquals(3, ratingStars(run.current().getWindow().getDecorView()).size());
		List<jp.wasabeef.richeditor.RichEditor> memo = new ArrayList<>();
		collect(run.current().getWindow().getDecorView(), jp.wasabeef.richeditor.RichEditor.class, memo);
		assertEquals(1, memo.size());

		field(run, "Intitulé").setText("Essuie-glaces");
		field(run, "Référence").setText("EG06");
		// a typed value is where "+" steps from
		field(run, "Quantité").setText("5");
		run.tap(first(((ViewGroup) field(run, "Quantité").getParent().getParent()).getChildAt(1), android.widget.Button.class)); // its "+"
		field(run, "Compteur").setText("5");
		run.tap(first(((ViewGroup) field(run, "Compteur").getParent().getParent()).getChildAt(1), android.widget.Button.class)); // its "+"
		run.picture("control-plus-after-typed-5");
		assertEquals("6", field(run, "Quantité").getText().toString());
		assertEquals("6", field(run, "Compteur").getText().toString());
		field(run, "Code d'accès").setText("1234");
		field(run, "Nombre").setText("3");
		for (View v : AppRun.find(run.current().getWindow().getDecorView(), "Conforme")) if (v instanceof android.widget.CheckBox) run.tap(v);
		run.tap(run.view("Photo prise"));
		run.tap(ratingStars(run.current().getWindow().getDecorView()).get(2));
		run.tap("Enregistrer");

		assertEquals(GenericListActivity.class, run.current().getClass());
		assertEquals(5, listCount(run));
		JSONObject saved = one(run, "SELECT * FROM CONTROLE WHERE id = '" + id + "'");
		assertEquals("Essuie-glaces", saved.getString("title_fr"));
		assertEquals("EG06", saved.getString("reference"));
		assertEquals("1234", saved.getString("code_acces"));
		assertEquals("3", saved.getString("nombre"));
		assertEquals("6", saved.getString("quantite"));
		assertEquals("6", saved.getString("compteur"));
		assertEquals("1", saved.getString("conforme"));
		assertEquals("0", saved.getString("urgent"));
		assertEquals("[\"Q7OpPhoto\"]", saved.getString("options"));
		assertEquals("3", saved.getString("rate"));
		assertEquals("Q7NvMoyen", saved.getString("niveau_auto"));
		// the auto name joins the typed fields that it finds by their ids in the form (title, reference)
		assertEquals("Essuie-glaces-EG06", saved.getString("nom_auto"));
		assertEquals("1", saved.getString("android"));
		assertEquals(mymodel_date.gen_date_only(), saved.getString("created_on").substring(0, 10));
		// network_record: the row went to the back office, which answered, so it counts as sent
		assertEquals("1", saved.getString("sended"));
		assertEquals("Essuie-glaces", backOffice("CONTROLE", id).get("title_fr").getAsString());
	}

	@Test
	public void anEditedControlKeepsItsIdAndChosenDateAndShowsInTheReadOnlyView() throws Exception {
		AppRun run = home().tap("Contrôles");
		run.tap(AppRun.find(row(run, "Intitulé : Feux"), "Modifier").get(0));
		assertEquals("Feux", field(run, "Intitulé").getText().toString());
		field(run, "Intitulé").setText("Feux et clignotants");
		field(run, "Check date").setText("14-03-2024");
		run.tap("Enregistrer et voir");

		JSONObject saved = one(run, "SELECT * FROM CONTROLE WHERE id = 'Q7CtFeux0'");
		assertEquals("Feux et clignotants", saved.getString("title_fr"));
		assertEquals("2024-03-14", saved.getString("date_controle"));
		assertEquals(1, rows(run, "SELECT id FROM CONTROLE WHERE title_fr LIKE 'Feux%'").length());
		// RecordMeAndGoToActivity opened the read-only view of the same record
		assertEquals("Contrôle", ((TextView) run.byId("title_activity")).getText().toString());
		assertEquals("Feux et clignotants", view(run, "Intitulé").getText().toString());
		assertEquals("Avant et arrière", view(run, "Comment").getText().toString());
		// the values are not white on the white page
		assertTrue(view(run, "Intitulé").getCurrentTextColor() != android.graphics.Color.WHITE && view(run, "Comment").getCurrentTextColor() != android.graphics.Color.WHITE);
		// its state buttons (toolbar_state) run their row's request on the record
		List<android.widget.Button> states = new ArrayList<>();
		collect(run.byId("grid_layout"), android.widget.Button.class, states);
		for (android.widget.Button b : states) if (Integer.valueOf(1).equals(b.getTag())) run.tap(b);
		assertEquals("clos", one(run, "SELECT * FROM CONTROLE WHERE id = 'Q7CtFeux0'").getString("etat"));
	}

	/** A control sent at once goes as the phone saved it; an edit saved without network waits for «Fin de service». */
	@Test
	public void aControlGoesAsSavedAndAnEditSavedOfflineGoesAtFinDeService() throws Exception {
		AppRun run = home();
		mymodel_pref.put_my_value_string_preference(run.current(), "id_selected_SESSION", "Se1dEm0a");
		run.tap("Contrôles").tap("Ajouter");
		String id = mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_CONTROLE");
		field(run, "Intitulé").setText("Attelage");
		field(run, "Référence").setText("AT07");
		run.tap("Enregistrer");
		JSONObject saved = one(run, "SELECT * FROM CONTROLE WHERE id = '" + id + "'");
		assertEquals("Se1dEm0a", saved.getString("_id_session"));
		assertEquals("1", saved.getString("sended"));
		assertEquals("Se1dEm0a", backOffice("CONTROLE", id).get("_id_session").getAsString());
		assertEquals(saved.getString("created_on"), backOffice("CONTROLE", id).get("created_on").getAsString());

		File store = AppRun.backOffice.store();
		AppRun.backOffice.stop();
		run.tap(AppRun.find(row(run, "Intitulé : Attelage"), "Modifier").get(0));
		field(run, "Intitulé").setText("Attelage et crochet");
		run.tap("Enregistrer");
		assertEquals("0", one(run, "SELECT * FROM CONTROLE WHERE id = '" + id + "'").getString("sended"));
		AppRun.backOffice = backoffice.BackOffice.start(8765, store);
		run.back().tap("Session").tap("Prise de service").tap("Fin de service").picture("control-fin-de-service");
		assertEquals("Attelage et crochet", backOffice("CONTROLE", id).get("title_fr").getAsString());
		assertEquals("1", one(run, "SELECT * FROM CONTROLE WHERE id = '" + id + "'").getString("sended"));
	}

	/** «Enregistrer et voir» of a control made in the mission chosen on the map sends the row as saved, then shows it. */
	@Test
	public void saveAndViewSendsTheControlAsSavedThenShowsIt() throws Exception {
		AppRun run = MapTest.openMap();
		String session = mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_SESSION");
		run.back().back().tap("Contrôles").tap("Ajouter");
		String id = mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_CONTROLE");
		field(run, "Intitulé").setText("Ridelles");
		field(run, "Référence").setText("RD44");
		run.tap("Enregistrer et voir").picture("control-saved-and-viewed");
		JSONObject saved = one(run, "SELECT * FROM CONTROLE WHERE id = '" + id + "'");
		assertEquals(session, saved.getString("_id_session"));
		assertEquals(session, backOffice("CONTROLE", id).get("_id_session").getAsString());
		assertEquals(saved.getString("created_on"), backOffice("CONTROLE", id).get("created_on").getAsString());
		assertEquals("Ridelles", view(run, "Intitulé").getText().toString());
	}

	@Test
	public void saveAndNewSavesTheRecordThenOffersAnEmptyOne() throws Exception {
		AppRun run = home().tap("Contrôles");
		run.tap("Ajouter");
		String first = mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_CONTROLE");
		field(run, "Intitulé").setText("Attelage");
		field(run, "Référence").setText("AT07");
		run.tap("Enregistrer et nouveau");
		assertEquals("Attelage", one(run, "SELECT * FROM CONTROLE WHERE id = '" + first + "'").getString("title_fr"));
		assertEquals(GenericFormActivity.class, run.current().getClass());
		String next = mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_CONTROLE");
		assertFalse(next.equals(first));
		assertEquals("", field(run, "Intitulé").getText().toString());
		assertEquals("5", mymodel_pref.get_my_value_object_preference(run.current(), "ObjectTmpCONTROLE").getString("pos"));
	}

	@Test
	public void theListFieldTakesTheValuePickedInItsModalList() throws Exception {
		AppRun run = home().tap("Contrôles");
		run.tap(AppRun.find(row(run, "Intitulé : Pneus"), "Modifier").get(0));
		run.tap(field(run, "Niveau"));
		ListView choices = first(gui_spinner.changeSortPopUp.getContentView(), ListView.class);
		shadowOf(choices).populateItems();
		for (int i = 0; i < choices.getChildCount(); i++)
			if (!AppRun.find(choices.getChildAt(i), "Élevé").isEmpty()) choices.performItemClick(choices.getChildAt(i), i, i);
		run.settle();
		assertEquals("Élevé", field(run, "Niveau").getText().toString());
		run.tap("Enregistrer");
		assertEquals("Q7NvEleve", one(run, "SELECT * FROM CONTROLE WHERE id = 'Q7CtPneus'").getString("_id_niveau"));
	}

	// ---- rules ------------------------------------------------------------------------------

	@Test
	public void searchKeepsTheRowsWithTheTermInAnyColumnWhateverItsCase() throws Exception {
		AppRun run = home().tap("Contrôles");
		EditText search = (EditText) run.byId("SearchInput");
		search.setText("PN");
		run.settle();
		assertEquals(1, listCount(run));
		assertNotNull(row(run, "Intitulé : Pneus"));
		search.setText("plaquettes"); // only in the comment column, which the row does not show
		run.settle();
		assertEquals(1, listCount(run));
		assertNotNull(row(run, "Intitulé : Freins"));
		search.setText("");
		run.settle();
		// every row of the list's query again (a search that finds nothing may first fetch the table from the back office)
		assertEquals(one(run, "SELECT COUNT(*) AS n FROM CONTROLE WHERE deleted_on = ''").getInt("n"), listCount(run));
	}

	@Test
	public void deleteAsksFirstAndOnlyYesDeletesTheRow() throws Exception {
		AppRun run = home().tap("Contrôles");
		run.tap(AppRun.find(row(run, "Intitulé : Pneus"), "Supprimer").get(0));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Supprimer Pneus ?", shadowOf(ask).getTitle().toString());
		shadowOf(ask).clickOnItem(1); // Non
		run.settle();
		assertNotNull(one(run, "SELECT * FROM CONTROLE WHERE id = 'Q7CtPneus'"));
		assertEquals(4, listCount(run));

		run.tap(AppRun.find(row(run, "Intitulé : Pneus"), "Supprimer").get(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Oui
		run.settle();
		assertNull(one(run, "SELECT * FROM CONTROLE WHERE id = 'Q7CtPneus' AND deleted_on = ''"));
		assertEquals(3, listCount(run));
		assertNull(row(run, "Intitulé : Pneus"));

		// the deletion is soft and sent: «Actualiser» no longer brings the row back
		assertFalse(backOffice("CONTROLE", "Q7CtPneus").get("deleted_on").getAsString().isEmpty());
		run.tap("Actualiser");
		assertEquals(4, listCount(run)); // with the point added at the back office
		assertNull(row(run, "Intitulé : Pneus"));
	}

	@Test
	public void anEmptyListOpensThePageItsTemplateNames() throws Exception {
		AppRun run = home().tap("Contrôles urgents");
		// no control point is urgent: if_no_element_switch_add opens the form to add one
		assertEquals(GenericFormActivity.class, run.current().getClass());
		assertEquals("Q7PgCtFrm", mymodel_pref.get_my_value_string_preference(run.current(), "id_page"));
	}

	@Test
	public void aRequiredFieldLeftEmptyOrABadReferenceIsRefused() throws Exception {
		AppRun run = home().tap("Contrôles");
		run.tap("Ajouter");
		String id = mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_CONTROLE");
		field(run, "Référence").setText("EG06");
		run.tap("Enregistrer");
		assertEquals("Champ Intitulé obligatoire", toast());
		assertEquals(GenericFormActivity.class, run.current().getClass());

		field(run, "Intitulé").setText("Essuie-glaces");
		field(run, "Référence").setText("eg6");
		run.tap("Enregistrer");
		assertEquals("Référence : deux lettres et deux chiffres", toast());
		assertNull(one(run, "SELECT * FROM CONTROLE WHERE id = '" + id + "'"));

		field(run, "Référence").setText("EG06");
		run.tap("Enregistrer");
		assertNotNull(one(run, "SELECT * FROM CONTROLE WHERE id = '" + id + "'"));
	}

	@Test
	public void aNewFormTakesItsDefaultValuesFromTheTokensAndSavesThem() throws Exception {
		AppRun run = home().tap("Contrôles");
		run.tap("Ajouter");
		JSONObject draft = mymodel_pref.get_my_value_object_preference(run.current(), "ObjectTmpCONTROLE");
		assertEquals(mymodel_date.gen_date_only(), draft.getString("date_controle"));                 // {{new_date_only}}
		assertEquals(mymodel_date.AddXday(mymodel_date.gen_date(), 7).substring(0, 10), draft.getString("echeance").substring(0, 10)); // {{new_date_day_plus_7}}
		assertEquals("Lu7dEm01", draft.getString("_id_login"));                                          // {{_id_login}}
		assertEquals("Martin", draft.getString("agent").trim().split(" ")[0]);                          // {{login_name}}
		assertEquals("fr", draft.getString("langue"));                                                   // {{get_lg}}
		assertEquals("4", draft.getString("pos"));                                                       // {{new_pos}}: rows so far
		assertEquals("Q7NvMoyen", draft.getString("niveau_auto"));                                       // plain default
		assertEquals("Moyen", field(run, "Niveau par défaut").getText().toString());

		// a plain record (no pick list, checkbox or rating): the defaults reach the saved row and the back office
		String id = mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_CONTROLE");
		field(run, "Intitulé").setText("Attelage");
		field(run, "Référence").setText("AT07");
		run.tap("Enregistrer");
		JSONObject saved = one(run, "SELECT * FROM CONTROLE WHERE id = '" + id + "'");
		for (String[] kv : new String[][]{{"_id_login", "Lu7dEm01"}, {"langue", "fr"}, {"pos", "4"}}) {
			assertEquals(kv[1], saved.getString(kv[0]));
			assertEquals(kv[1], backOffice("CONTROLE", id).get(kv[0]).getAsString());
		}
	}

	@Test
	public void theDraftIsKeptWhenTheFormPausesAndLeavingAsksFirst() throws Exception {
		AppRun run = home().tap("Contrôles");
		run.tap("Ajouter");
		field(run, "Intitulé").setText("Attelage");
		run.openPage("Q7PgCtVue"); // the form pauses
		assertEquals("Attelage", mymodel_pref.get_my_value_object_preference(run.current(), "ObjectTmpCONTROLE").getString("title_fr"));
		run.back();
		assertEquals("Attelage", field(run, "Intitulé").getText().toString());

		// back_popup: the record is new, so Retour asks before losing it
		run.tap("Retour");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quitter sans enregistrer les modifications ?", ((TextView) ask.findViewById(R.id.warning_msg)).getText().toString());
		run.tap(AppRun.find(ask.getWindow().getDecorView(), "Rester").get(0));
		assertEquals(GenericFormActivity.class, run.current().getClass());
	}

	// ---- helpers ----------------------------------------------------------------------------

	/** The run of the current test, whose screens are closed after it. */
	static AppRun last;

	/**
	 * The screens of a test are closed when it ends, as the user leaving them would: their receivers
	 * would otherwise stay registered on the process-wide local bus for the next test of the class.
	 */
	@After
	public void closeScreens() {
		if (last == null) return;
		for (int i = last.stack.size() - 1; i >= 0; i--) {
			try { last.stack.get(i).pause().stop().destroy(); } catch (RuntimeException e) { /* already gone */ }
		}
		last = null;
	}

	/** User demo logged in, once the first sync (data, then files) has brought the home screen. */
	static AppRun home() throws Exception {
		AppRun run = last = AppRun.loggedIn("demo", "demo");
		for (int i = 0; i < 20 && !(run.current() instanceof HomeActivity
				&& !"true".equals(mymodel_pref.get_my_value_string_preference(run.current(), "sync_in_started"))); i++) run.settle();
		return run;
	}

	static JSONArray rows(AppRun run, String sql) {
		JSONArray a = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(run.current(), sql);
		return a == null ? new JSONArray() : a;
	}

	static JSONObject one(AppRun run, String sql) {
		return mymodel_sqlite.get_tbl_sqlite_raw(run.current(), sql);
	}

	/** Rows the list's adapter holds (the ListView only lays out the visible ones). */
	static int listCount(AppRun run) {
		ListView list = (ListView) run.byId("menu_listview");
		return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getCount();
	}

	/** The list row (its item view) that shows this text, or null. */
	static View row(AppRun run, String text) {
		ListView list = (ListView) run.byId("menu_listview");
		for (int i = 0; i < list.getChildCount(); i++)
			if (!AppRun.find(list.getChildAt(i), text).isEmpty()) return list.getChildAt(i);
		return null;
	}

	/** The rating buttons (stars) under a view. */
	static List<ImageButton> stars(View root) {
		List<ImageButton> out = new ArrayList<>();
		collect(root, ImageButton.class, out);
		return out;
	}

	/** The buttons of the rating field: a row of frames each holding one image button. */
	static List<ImageButton> ratingStars(View v) {
		List<ImageButton> out = new ArrayList<>();
		if (v instanceof android.widget.LinearLayout && ((ViewGroup) v).getChildCount() > 0) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = g.getChildAt(i);
				if (c instanceof android.widget.FrameLayout && Integer.valueOf(i).equals(c.getTag()) && ((ViewGroup) c).getChildCount() == 1
						&& ((ViewGroup) c).getChildAt(0) instanceof ImageButton) out.add((ImageButton) ((ViewGroup) c).getChildAt(0));
				else { out.clear(); break; }
			}
			if (!out.isEmpty()) return out;
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			List<ImageButton> found = ratingStars(((ViewGroup) v).getChildAt(i));
			if (!found.isEmpty()) return found;
		}
		return out;
	}

	static <T extends View> T first(View v, Class<T> c) {
		if (c.isInstance(v)) return c.cast(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			T t = first(((ViewGroup) v).getChildAt(i), c);
			if (t != null) return t;
		}
		return null;
	}

	static <T extends View> void collect(View v, Class<T> c, List<T> out) {
		if (c.isInstance(v) && v.isShown()) out.add(c.cast(v));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), c, out);
	}

	/** The input field of the form that shows this hint (the label above it carries the same text). */
	static EditText field(AppRun run, String hint) {
		return (EditText) view(run, hint);
	}

	/** The shown text view (field or read-only value) whose hint is this text. */
	static TextView view(AppRun run, String hint) {
		List<TextView> all = new ArrayList<>();
		collect(run.current().getWindow().getDecorView(), TextView.class, all);
		for (TextView t : all) if (t.getHint() != null && hint.equals(t.getHint().toString())) return t;
		throw new AssertionError("no field \"" + hint + "\" on\n" + run.screen());
	}

	/** Text of the last toast (Toasty's toasts carry their text in their view). */
	static String toast() {
		View v = ShadowToast.getLatestToast().getView();
		return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** The row of table T that the back-office stand-in holds, or null. */
	static JsonObject backOffice(String table, String id) throws Exception {
		File f = new File(AppRun.backOffice.store(), "rows/" + table + ".json");
		if (!f.isFile()) return null;
		JsonArray a = new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
		for (JsonElement e : a) if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
		return null;
	}
}
