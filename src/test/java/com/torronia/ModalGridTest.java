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

/** Modals, pick lists, yes/no popups and the grid screens (issue 6, jobs 5 and 6). */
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
	public void aYesNoPopupAsksBeforeLeavingAndRestKeepsTheScreen() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo").tap("Navigation").tap("Terminal de la mission");
		run.type("Session", "Escale du 12").back();
		inDialog("Quitter sans enregistrer les modifications ?");
		run.tap(inDialog("Rester"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(GenericFormActivity.class, run.current().getClass());
	}

}
