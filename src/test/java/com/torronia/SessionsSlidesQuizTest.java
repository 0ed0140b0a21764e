package com.torronia;

import static com.torronia.ListsAndFormsTest.field;
import static com.torronia.ListsAndFormsTest.home;
import static com.torronia.ListsAndFormsTest.one;
import static com.torronia.ListsAndFormsTest.row;
import static com.torronia.ListsAndFormsTest.rows;
import static com.torronia.ListsAndFormsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.synnapps.carouselview.CarouselView;
import com.torronia.gui.GenericForm.GenericDuplicateActivity;
import com.torronia.gui.GenericForm.GenericFormActivity;
import com.torronia.gui.Slide.SlideActivity;
import com.torronia.gui.WebView.WebViewActivity;
import com.torronia.gui.movieplayer.movieplayerActivity;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_pref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Duplicating a session, the VIN scan field of the chassis form, the slide form and the
 * slide show, the sign-up form posted to its template's api_url, and the content pages with their quiz.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SessionsSlidesQuizTest {
	static final String MEDIA = AppRun.ROOT + "/Pictures/5T3p3SQE/5T3p3SQE/";

	@Test
	public void duplicatingASessionCopiesItsChassisFindingsAndPhotos() throws Exception {
		AppRun run = sessions(home());
		run.tap(AppRun.find(row(run, "Arrivage navire 12"), "Ouvrir").get(0));
		run.tap("Dupliquer");
		assertEquals(GenericDuplicateActivity.class, run.current().getClass());

		String copy = mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_SESSION");
		assertFalse(copy.equals("Se1dEm0a"));
		assertEquals("Arrivage navire 12", one(run, "SELECT * FROM SESSION WHERE id = '" + copy + "'").getString("title"));
		assertEquals(3, rows(run, "SELECT * FROM CHASSIS WHERE _id_session = '" + copy + "'").length());
		JSONObject finding = one(run, "SELECT * FROM CONSTAT WHERE _id_session = '" + copy + "' AND id_origine_android = 'Q7CsQuai1'");
		assertEquals("Quai encombré", finding.getString("title_fr"));
		JSONObject photo = one(run, "SELECT * FROM CONSTAT_file WHERE article_id = '" + finding.getString("id") + "'");
		assertEquals(copy, photo.getString("_id_session"));
		File copied = new File(MEDIA + "SESSION_ROOT/" + copy + "/CONSTAT/" + photo.getString("id") + ".png");
		assertTrue(Files.mismatch(copied.toPath(), new File(MEDIA + "SESSION_ROOT/Se1dEm0a/CONSTAT/Q7FsQuai1.png").toPath()) < 0);
		assertTrue(((TextView) run.byId("TextLog")).getText().toString().contains("Nombre de CONSTAT 2"));
	}

	@Test
	public void theVinFieldCompletesFromTheSessionAndSwitchesTheFormToThatChassis() throws Exception {
		AppRun run = sessions(home());
		run.tap(AppRun.find(row(run, "Arrivage navire 12"), "Ouvrir").get(0));
		run.tap("Contrôler les châssis");
		pickVin(run, "vf1rfb00066123457"); // the field puts it in capitals
		assertEquals(GenericFormActivity.class, run.current().getClass());
		assertEquals("Ch2sE1ab", mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_CHASSIS"));
		assertEquals("Clio V", field(run, "Désignation").getText().toString());

		// Nouveau (NewItemDirective) leaves that chassis for a new, empty one
		run.tap("Nouveau");
		assertEquals("", mymodel_pref.get_my_value_string_preference(run.current(), "id_selected_CHASSIS"));
		assertEquals("", field(run, "Désignation").getText().toString());

		pickVin(run, "VF1RFB00066123457");
		run.tap("Enregistrer");
		JSONObject chassis = one(run, "SELECT * FROM CHASSIS WHERE id = 'Ch2sE1ab'");
		assertEquals(mymodel_date.gen_date_only(), chassis.getString("_is_scan").substring(0, 10));
		assertEquals(mymodel_date.gen_date_only(), chassis.getString("datecontrole"));
	}

	@Test
	public void theSlideFormGoesOnWithItsRadioChoiceToAViewWithItsSlideShow() throws Exception {
		AppRun run = home().tap("Contrôles");
		run.tap(AppRun.find(row(run, "Intitulé : Pneus"), "Parcourir").get(0));
		assertEquals(SlideActivity.class, run.current().getClass());
		choose(run, "Aucune suite");
		run.picture("radio");
		// the taken choice shows radio_on (blue), the other radio_off (grey)
		assertEquals(0x1E88E5, MediaTest.centre(radio(run, "Aucune suite")) & 0xFFFFFF);
		assertEquals(0xE0E0E0, MediaTest.centre(radio(run, "Voir la fiche")) & 0xFFFFFF);
		choose(run, "Voir la fiche");
		// the choice is kept, in the draft and the record
		assertEquals("Q7SuFiche", mymodel_pref.get_my_value_object_preference(run.current(), "ObjectTmpCONTROLE").getString("suite"));
		assertEquals("Q7SuFiche", ListsAndFormsTest.one(run, "SELECT * FROM CONTROLE WHERE id = 'Q7CtPneus'").getString("suite"));

		assertEquals("Pneus", ListsAndFormsTest.view(run, "Intitulé").getText().toString());
		List<CarouselView> carousel = new ArrayList<>();
		ListsAndFormsTest.collect(run.current().getWindow().getDecorView(), CarouselView.class, carousel);
		assertEquals(1, carousel.size());
		// one slide per control point; each picture is fetched from the back office when it is shown
		assertTrue(new File(MEDIA + "OTHER_ROOT/CONTROLE/Q7FcCarro.png").isFile());
	}

	@Test
	public void theSignUpFormPostsToItsApiUrlThenLogsTheNewUserIn() throws Exception {
		AppRun run = ListsAndFormsTest.last = AppRun.fresh().launch();
		run.picture("login");
		run.tap("Créer un compte");
		field(run, "Login").setText("lucie");
		field(run, "Password").setText("s3cret");
		field(run, "Last name").setText("Durand");
		field(run, "First name").setText("Lucie");
		run.tap("Créer mon compte");

		String id = mymodel_pref.get_my_value_string_preference(run.current(), "id_login");
		assertEquals("Durand", one(run, "SELECT * FROM LOGIN WHERE id = '" + id + "'").getString("nom"));
		JsonArray users = new JsonParser().parse(new String(Files.readAllBytes(new File(AppRun.backOffice.store(), "users.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonArray();
		boolean found = false;
		for (JsonElement u : users) found |= u.getAsJsonObject().get("login").getAsString().equals("lucie") && u.getAsJsonObject().get("id").getAsString().equals(id);
		assertTrue(found);
		assertEquals("Compte créé", toast());
		assertEquals("uP9gPmKM", mymodel_pref.get_my_value_string_preference(run.current(), "id_page"));
	}

	@Test
	public void theQuizRecordsEachAnswerAndEndsOnAFlawlessScore() throws Exception {
		AppRun run = startCourse();
		assertEquals("Quel équipement porter sur le quai ?", questionText(run));
		drawn(run);
		run.tap("Gilet et chaussures de sécurité");
		assertTrue(pageText(run).startsWith("Bravo !!!!\nc'est la bonne réponse"));
		run.tap("Question suivante");
		assertEquals("Quelle est la vitesse maximale sur le quai ?", questionText(run));
		run.tap("10 km/h");
		run.tap("Voir le résultat");

		assertEquals("QGcpQKTy", mymodel_pref.get_my_value_string_preference(run.current(), "id_page"));
		assertTrue(pageText(run).contains("2/2\nbonnes réponses\nc'est un sans faute !"));
		drawn(run);
		JSONArray answers = rows(run, "SELECT id_question, id_response FROM response_store ORDER BY id_question");
		assertEquals(2, answers.length());
		assertEquals("Q7RpGil1", answers.getJSONObject(0).getString("id_response"));
		assertEquals("Q7RpV102", answers.getJSONObject(1).getString("id_response"));
	}

	@Test
	public void theScoreCountsWrongAndUnansweredQuestions() throws Exception {
		AppRun run = startCourse();
		run.tap("Casquette");
		String text = pageText(run);
		assertTrue(text.startsWith("Dommage !!!!\nce n'est pas la bonne réponse"));
		assertTrue(text.contains("Nombre de questions posées : 2"));
		assertTrue(text.contains("Vous n'avez pas répondu aux questions des étapes : \n2, "));
		run.tap("Question suivante");
		run.tap("10 km/h");
		run.tap("Voir le résultat");
		text = pageText(run);
		assertTrue(text.contains("1/2\nbonnes réponses\nmais tu n'as pas répondu juste\nà toutes les questions !"));
	}

	@Test
	public void theContentPageSharesOpensTheBrowserAndPlaysTheMovie() throws Exception {
		AppRun run = startCourse();
		run.view("Partager").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Je suis le parcours Sécurité sur le quai.", sent.getStringExtra(Intent.EXTRA_TEXT));

		run.view("Aide").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://aide.example/quai", browser.getDataString());

		run.tap("Vidéo");
		assertEquals(movieplayerActivity.class, run.current().getClass());
	}

	@After
	public void closeScreens() {
		new ListsAndFormsTest().closeScreens();
	}

	// ---- helpers ----------------------------------------------------------------------------

	/** From the home (run), the list of sessions as a user reaches it: a new control's VIN field, its «Sessions». */
	static AppRun sessions(AppRun run) throws Exception {
		run.tap("Contrôles").tap("Ajouter");
		View tool = run.view("Sessions");
		tool.requestRectangleOnScreen(new android.graphics.Rect(0, 0, tool.getWidth(), tool.getHeight()), true);
		run.picture("vin");
		choose(run, "Sessions");
		run.picture("sessions");
		return run;
	}

	/** From the list of courses, opens "Sécurité sur le quai" and starts it (its first question). */
	static AppRun startCourse() throws Exception {
		AppRun run = home().tap("Parcours");
		run.tap(AppRun.find(row(run, "Sécurité sur le quai"), "Ouvrir").get(0));
		assertEquals(WebViewActivity.class, run.current().getClass());
		List<android.webkit.WebView> html = new ArrayList<>();
		ListsAndFormsTest.collect(run.current().getWindow().getDecorView(), android.webkit.WebView.class, html);
		assertTrue(shadowOf(html.get(0)).getLastLoadData().data.contains("<h2>Sécurité sur le quai</h2>"));
		// its paragraph is styled to show: a colour and a size
		assertTrue(shadowOf(html.get(0)).getLastLoadData().data.contains("<style>p {color : #000000; font-size : 1em}</style>"));
		run.picture("course");
		run.tap("Commencer");
		return run;
	}

	/** The question of the quiz page (the text shown above the answer buttons). */
	static String questionText(AppRun run) {
		return pageText(run);
	}

	/** The first text of the page's content zone (below the toolbar). */
	static String pageText(AppRun run) {
		return pageTextView(run).getText().toString();
	}

	static TextView pageTextView(AppRun run) {
		List<TextView> texts = new ArrayList<>();
		ListsAndFormsTest.collect(run.byId("linearlayoutParent"), TextView.class, texts);
		for (TextView t : texts) if (!(t instanceof Button) && t.getText().length() > 0) return t;
		throw new AssertionError("no text on\n" + run.screen());
	}

	/** The page's text is drawn: it has a size and a colour that shows. */
	static void drawn(AppRun run) {
		TextView t = pageTextView(run);
		assertTrue(t.getTextSize() > 0 && android.graphics.Color.alpha(t.getCurrentTextColor()) > 0);
	}

	/** Types a VIN in the chassis form's scan field, then taps the suggestion the session offers. */
	static void pickVin(AppRun run, String typed) throws Exception {
		AutoCompleteTextView vin = (AutoCompleteTextView) field(run, "VIN");
		vin.setText(typed);
		run.settle();
		assertEquals(typed.toUpperCase(), vin.getText().toString());
		vin.getOnItemClickListener().onItemClick(null, vin, 0, 0);
		run.settle();
	}

	/** The picto of a radio field's choice, beside its label. */
	static View radio(AppRun run, String label) {
		ViewGroup frame = (ViewGroup) run.view(label).getParent();
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i) instanceof android.widget.ImageButton) return frame.getChildAt(i);
		throw new AssertionError("no picto for " + label);
	}

	/** Taps the choice of a radio field: the transparent button over the label. */
	static void choose(AppRun run, String label) throws Exception {
		View text = run.view(label);
		ViewGroup frame = (ViewGroup) text.getParent();
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i) instanceof Button) { run.tap(frame.getChildAt(i)); return; }
		throw new AssertionError("no button for " + label);
	}
}
