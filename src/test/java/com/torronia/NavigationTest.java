package com.torronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.synnapps.carouselview.CarouselView;
import com.torronia.app.MainApp;
import com.torronia.gui.GenericForm.GenericFormActivity;
import com.torronia.gui.grid.GridActivity;
import com.torronia.gui.grid_list.GridListActivity;
import com.torronia.gui.home.HomeActivity;
import com.torronia.gui.home.HomeActivity2;
import com.torronia.gui.marchandise_print.MarchandiseToPrintListActivity;
import com.torronia.mymodelsqlite.mymodel_button.button_click;
import com.torronia.mymodelsqlite.mymodel_history;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home screens, opening a page, toolbars and buttons, back and history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NavigationTest {

	static String pref(Activity a, String key) {
		return mymodel_pref.get_my_value_string_preference(a, key);
	}

	static boolean shown(AppRun run, String text) {
		return !AppRun.find(run.current().getWindow().getDecorView(), text).isEmpty();
	}

	/** What a widget of the page shows first: its first text, or the kind of its first view. */
	static String kind(View v) {
		if (v.getVisibility() != View.VISIBLE) return null;
		for (Class<?> c : Arrays.asList(WebView.class, TwoWayView.class, CarouselView.class, GridView.class, ImageView.class))
			if (c.isInstance(v)) return c.getSimpleName();
		if (v instanceof TextView) return ((TextView) v).getText().length() > 0 ? ((TextView) v).getText().toString() : null;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String k = kind(((ViewGroup) v).getChildAt(i));
				if (k != null) return k;
			}
		return null;
	}

	static List<GradientDrawable> gradients(View v, List<GradientDrawable> out) {
		Drawable bg = v.getBackground();
		if (bg instanceof GradientDrawable && ((GradientDrawable) bg).getColors() != null) out.add((GradientDrawable) bg);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) gradients(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	@Test
	public void theHomeShowsItsTilesATileOpensItsPageAndThePageDrawsItsWidgetsInOrder() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		assertEquals(HomeActivity.class, run.current().getClass());
		assertTrue(shown(run, "Accueil"));
		// each tile: its picto above its title
		assertEquals("ImageView", kind((View) run.view("Navigation").getParent()));

		run.tap("Navigation");
		assertEquals(HomeActivity2.class, run.current().getClass());
		assertEquals("N6PgNav0", pref(run.current(), "id_page"));
		assertTrue(shown(run, "Zones") && shown(run, "Notes") && shown(run, "Reprendre"));

		run.tap("Tableau de bord");
		ViewGroup page = (ViewGroup) run.byId("grid_layout");
		List<String> kinds = new ArrayList<>();
		for (int i = 0; i < page.getChildCount(); i++) {
			String k = kind(page.getChildAt(i));
			if (k != null) kinds.add(k);
		}
		// subtitle, web text, twoway list, grid view, (rating: no view), slide show, form view, image view, tiles
		assertEquals(Arrays.asList("Tableau de bord", "WebView", "TwoWayView", "GridView", "CarouselView", "Nom", "ImageView", "GridView"), kinds);
		assertTrue(shown(run, "Martin"));
		// the grid view's cell: its picture under a gradient from transparent to dark
		List<GradientDrawable> g = gradients(run.view("Zones à contrôler").getRootView(), new ArrayList<>());
		assertEquals(1, g.size());
		assertEquals(0x00000000, g.get(0).getColors()[0]);
		assertEquals(0xCC000000, g.get(0).getColors()[1]);

		run.tap("Zones à contrôler");
		assertEquals(GridActivity.class, run.current().getClass());
	}

	@Test
	public void tilesWithASpecialIdOpenThePageOfTheLoginStateOrLeaveTheMission() throws Exception {
		AppRun run = AppRun.loggedIn("admin", "admin").tap("Supervision");
		run.tap("Espace");
		assertEquals(HomeActivity2.class, run.current().getClass());
		assertEquals("iFN5Lwbh", pref(run.current(), "id_page"));
		assertTrue(shown(run, "Espace membre"));

		run.tap("Retour");
		mymodel_pref.put_my_value_string_preference(run.current(), "id_selected_SESSION", "Se3aDm0a");
		run.tap("Quitter la mission");
		assertEquals("G6GUKHol", pref(run.current(), "id_page"));
		assertEquals("", pref(run.current(), "id_selected_SESSION"));
	}

	@Test
	public void aButtonOpensItsPageWithTheItemItNamesAndBackReturns() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo").tap("Navigation");
		mymodel_pref.put_my_value_string_preference(run.current(), "ObjectTmpLOGIN", "{\"id\":\"Lu7dEm01\",\"nom\":\"Brouillon\"}");

		run.tap("Mon profil");
		assertEquals(GenericFormActivity.class, run.current().getClass());
		assertEquals("N6PgMoi0", pref(run.current(), "id_page"));
		assertEquals("Lu7dEm01", pref(run.current(), "id_selected_LOGIN"));
		// clear_pref dropped the stale draft: the form shows the stored row
		assertTrue(shown(run, "Martin"));
		assertFalse(shown(run, "Brouillon"));

		run.tap("Retour");
		assertEquals(HomeActivity2.class, run.current().getClass());
		assertEquals("N6PgNav0", pref(run.current(), "id_page"));
	}

	@Test
	public void aToolbarButtonRunsItsRequestThenSendsItsFunctionToTheScreen() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo").tap("Navigation");
		Activity a = run.current();
		mymodel_sqlite.sqlite_exec_raw(a, "UPDATE CHASSIS SET _is_scan = '2024-02-01 10:00:00', sended = '1' WHERE id = 'Ch1sE1aa'");

		run.tap("Reprendre");
		// the request ran, then GoToActivityDirective reached the home screen, which opened the zones
		assertEquals(GridActivity.class, run.current().getClass());
		JSONObject zone = mymodel_sqlite.get_tbl_sqlite(run.current(), "CHASSIS", "id", "Ch1sE1aa", "", "");
		assertEquals("", zone.getString("_is_scan"));
		assertEquals("0", zone.getString("sended"));
		// top and middle toolbars of the grid
		assertTrue(shown(run, "Légende") && shown(run, "Notes"));
	}

	@Test
	public void theScreensThatListenOnTheSystemBusHearTheToolbarButtonsToo() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo").tap("Navigation").tap("Remise");
		assertEquals(MarchandiseToPrintListActivity.class, run.current().getClass());
		run.tap("Retour");
		assertEquals(HomeActivity2.class, run.current().getClass());

		// a sender on the system bus (as mymodel_form, gui_scan_field, GridFunction2) still reaches it
		run.tap("Remise");
		Intent back = new Intent("generic_act").putExtra("button_object_str", "{\"function_name\":\"BackDirective\"}");
		run.current().sendBroadcast(back);
		run.settle();
		assertEquals(HomeActivity2.class, run.current().getClass());
	}

	@Test
	public void backAndTheRetourButtonsReturnOneStepBackDirective2Two() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo").tap("Navigation").tap("Zones");
		assertEquals(GridActivity.class, run.current().getClass());
		run.tap("Retour");
		assertEquals("N6PgNav0", pref(run.current(), "id_page"));

		// Notes' «Retour» returns to the zones, theirs to the navigation page
		run.tap("Zones").tap("Notes");
		assertEquals(GridListActivity.class, run.current().getClass());
		run.tap("Retour");
		assertEquals(GridActivity.class, run.current().getClass());
		run.tap("Retour");
		assertEquals(HomeActivity2.class, run.current().getClass());
		assertEquals("N6PgNav0", pref(run.current(), "id_page"));
		assertEquals(2, mymodel_history.HistoryLoad(run.current()).length());

		// BackDirective2 (the unsaved-changes popup's "Quitter" on a new record) returns two steps: to the home
		run.tap("Terminal de la mission").back();
		run.tap(dialogView("Quitter"));
		assertEquals(HomeActivity.class, run.current().getClass());
	}

	static View dialogView(String text) {
		List<View> found = AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertFalse("no " + text + " in the dialog", found.isEmpty());
		return found.get(0);
	}

	@Test
	public void aRestartReturnsToTheLastScreen() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo").tap("Navigation").tap("Zones");
		AppRun.newProcess();
		run.launch();
		assertEquals(GridActivity.class, run.current().getClass());
		assertEquals("hnE8tMCY", pref(run.current(), "id_page"));
	}

	// ---- rules these rest on

	@Test
	public void anAgentSeesNeitherTheControllersTilesNorTheirButtons() throws Exception {
		AppRun agent = AppRun.loggedIn("demo", "demo");
		assertFalse(shown(agent, "Supervision"));
		agent.tap("Navigation");
		assertFalse(shown(agent, "Contrôle"));
		agent.tap("Clôture des missions");
		assertTrue(shown(agent, "Arrivage navire 12") && shown(agent, "Zones"));
		assertFalse(shown(agent, "Clore"));
	}

	@Test
	public void aControllerSeesThemAndTheStrictTypeOfASessionReplacesHisOwn() throws Exception {
		AppRun ctrl = AppRun.loggedIn("admin", "admin");
		assertTrue(shown(ctrl, "Supervision"));
		ctrl.tap("Navigation");
		assertTrue(shown(ctrl, "Contrôle"));
		// a list row's button: shown to a controller, its request runs on that row
		ctrl.tap("Clôture des missions").tap("Clore");
		assertEquals("true", mymodel_sqlite.get_tbl_sqlite(ctrl.current(), "SESSION", "id", "Se1dEm0a", "", "").getString("locked"));
		assertEquals("", mymodel_sqlite.get_tbl_sqlite(ctrl.current(), "SESSION", "id", "Se2dEm0b", "", "").getString("locked"));
		ctrl.tap("Retour");
		// in a session led by another user the strict type (here agent) replaces the user's own types
		mymodel_pref.put_my_value_string_preference(ctrl.current(), "pref_type_login_strict", "agent");
		ctrl.openPage("N6PgNav0");
		assertFalse(shown(ctrl, "Contrôle"));
	}

	@Test
	public void backLevelsCountFromTheCurrentPageAndFallBackToTheHome() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo").tap("Navigation").tap("Zones");
		// the same page opened again is not recorded twice
		run.openPage("hnE8tMCY");
		JSONArray h = mymodel_history.HistoryLoad(run.current());
		assertEquals(3, h.length());
		assertEquals("hnE8tMCY", h.getJSONObject(2).getString("id_page"));

		// level 2 from the zones: the home, with the history cut after it
		MainApp.service.activityBack(run.current(), 2);
		run.settle();
		assertEquals(HomeActivity.class, run.current().getClass());
		assertEquals(1, mymodel_history.HistoryLoad(run.current()).length());

		// a level past the first page falls back to the home
		run.tap("Navigation");
		MainApp.service.activityBack(run.current(), 5);
		run.settle();
		assertEquals(HomeActivity.class, run.current().getClass());
	}

	@Test
	public void aButtonRequestBindsTheSelectedItemAndThePreferencesAsQuotedValues() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo").tap("Navigation");
		Activity a = run.current();
		mymodel_pref.put_my_value_string_preference(a, "login_name", "Claire d'Arc");
		JSONObject row = new JSONObject().put("id", "Se1dEm0a");
		JSONObject button = new JSONObject()
				.put("request_raw", "UPDATE SESSION SET title = {{login_name}} WHERE id = \"{{id_selected_item}}\"")
				.put("_id_page", "N6PgWdg0");
		button_click.fct_click_button_obj(a, "SESSION", false, button, row);
		run.settle();
		assertEquals("Claire d'Arc", mymodel_sqlite.get_tbl_sqlite(a, "SESSION", "id", "Se1dEm0a", "", "").getString("title"));
		assertEquals("Se1dEm0a", pref(a, "id_selected_SESSION"));
		assertEquals(HomeActivity2.class, run.current().getClass());
		assertEquals("N6PgWdg0", pref(run.current(), "id_page"));

		// an id carrying a quote stays one literal; an unquoted placeholder is quoted too
		button.put("request_raw", "UPDATE SESSION SET title = 'ok' WHERE id = {{id_selected_item}}").remove("_id_page");
		button_click.fct_click_button_obj(a, "SESSION", false, button, new JSONObject().put("id", "x' OR '1'='1"));
		assertEquals("Claire d'Arc", mymodel_sqlite.get_tbl_sqlite(a, "SESSION", "id", "Se1dEm0a", "", "").getString("title"));
	}

	@Test
	public void theCapturePagesAndThePrintListAreReachedFromTheHomeByTaps() throws Exception {
		AppRun run = ListsAndFormsTest.home().tap("Captures");
		run.picture("captures");
		String[][] tiles = {{"Fiche photo", "Q9PgRec"}, {"Scanner un châssis", "Q9PgScn"}, {"Fiche photo (slide)", "Q9PgSld"}, {"Diaporama", "Q9PgSlL"}};
		for (String[] tile : tiles) {
			run.tap(tile[0]);
			assertEquals(tile[1], pref(run.current(), "id_page"));
			run.picture(tile[1]);
			run.back();
		}
		// the VIN field's «Sessions» leads to the sessions, whose rows lead to their print list
		SessionsSlidesQuizTest.sessions(run.back());
		run.tap(AppRun.find(ListsAndFormsTest.row(run, "Contrôle parc B"), "Imprimer").get(0));
		assertEquals(MarchandiseToPrintListActivity.class, run.current().getClass());
		assertEquals("Se2dEm0b", pref(run.current(), "id_selected_SESSION"));
	}
}
