package com.torronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.barcode.Scanner;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.budiyev.android.codescanner.DecodeCallback;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.torronia.cam.MainCamActivity;
import com.torronia.gui.Avatar.AvatarList;
import com.torronia.gui.GenericForm.GenericFormActivity;
import com.torronia.gui.Slide.SlideActivity;
import com.torronia.gui.home.HomeActivity2;
import com.torronia.gui.marchandise_print.MarchandiseToPrintListActivity;
import com.torronia.gui.scan.ScanActivity;
import com.torronia.gui.signature.signature;
import com.torronia.gui.signature.signature_controleur;
import com.torronia.gui.home.HomeActivity;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

/**
 * Capture jobs: camera photo and video, code scan, the handheld's scan key, signature pads,
 * print selection and screenshot. The devices hand their result where the real ones do: the camera
 * engine's picture/video callback, the code scanner's decode callback, the key event.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CaptureTest {
	static final String MEDIA = AppRun.ROOT + "/Pictures/5T3p3SQE/5T3p3SQE/";

	/** The receivers of the previous test's screens must not hear this test's buttons. */
	@Before
	public void newBus() throws Exception {
		Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** User demo logged in, once the first sync (data, then files) has brought the home screen. */
	static AppRun home() throws Exception {
		AppRun run = AppRun.loggedIn("demo", "demo");
		for (int i = 0; i < 20 && !(run.current() instanceof HomeActivity
				&& !"true".equals(mymodel_pref.get_my_value_string_preference(run.current(), "sync_in_started"))); i++) run.settle();
		return run;
	}

	/** Logs in as demo, then opens a page as a list row's button does (page id and the row's id). */
	static AppRun open(String page, String item) throws Exception {
		AppRun run = home();
		JSONObject button = new JSONObject();
		mymodel_json.PutStrInObj(button, "_id_page", page);
		mymodel_json.PutStrInObj(button, "id_item", item);
		mymodel_tpl.data_tpl_to_intent(run.current(), button);
		return run.settle();
	}

	private static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static String pref(AppRun run, String key) {
		return mymodel_pref.get_my_value_string_preference(run.current(), key);
	}

	private static JSONArray rows(AppRun run, String table, String keys, String values) {
		return mymodel_sqlite.get_tbl_liste_sqlite_json(run.current(), table, keys, values, "", "", "");
	}

	/** The camera engine hands its result to CameraView (dispatchOnPictureTaken / dispatchOnVideoTaken). */
	private static void cameraResult(AppRun run, String kind, String member, Object value) throws Exception {
		CameraView view = (CameraView) run.byId("camera");
		Object callbacks = field(view, CameraView.class, "mCameraCallbacks");
		Class<?> stubClass = Class.forName("com.otaliastudios.cameraview." + kind + "Result$Stub");
		Constructor<?> c = stubClass.getDeclaredConstructor();
		c.setAccessible(true);
		Object stub = c.newInstance();
		stubClass.getField(member).set(stub, value);
		Method dispatch = callbacks.getClass().getMethod("dispatchOn" + kind + "Taken", stubClass);
		dispatch.setAccessible(true);
		dispatch.invoke(callbacks, stub);
		run.settle();
	}

	/** The code scanner decodes a code: its callback runs on the decoder's thread. */
	private static void decode(AppRun run, String code) throws Exception {
		Object scanner = field(run.current(), ScanActivity.class, "mCodeScanner");
		DecodeCallback callback = (DecodeCallback) field(scanner, scanner.getClass(), "mDecodeCallback");
		Thread decoder = new Thread(() -> callback.onDecoded(new Result(code, null, null, BarcodeFormat.QR_CODE)));
		decoder.start();
		decoder.join();
		run.settle();
	}

	/** A finger draws a stroke on the signature pad. */
	static void sign(AppRun run) {
		View pad = run.byId("signature_pad");
		long t0 = SystemClock.uptimeMillis();
		float[][] points = {{40, 60}, {90, 120}, {160, 80}, {230, 140}, {300, 70}};
		pad.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
		for (int i = 1; i < points.length; i++)
			pad.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 40 * i, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 300, MotionEvent.ACTION_UP, points[4][0], points[4][1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertTransparentPng(File png) {
		assertTrue(png + " exists", png.isFile());
		Bitmap b = BitmapFactory.decodeFile(png.getPath());
		assertNotNull(b);
		assertEquals(0, Color.alpha(b.getPixel(0, 0)));
	}

	private static CheckBox checkBox(AppRun run, int index) {
		ListView list = (ListView) run.byId("menu_listview");
		return (CheckBox) list.getChildAt(index).findViewById(run.current().getResources().getIdentifier("chkBox", "id", run.current().getPackageName()));
	}

	@Test
	public void aPhotoOfARecordIsStoredSentToTheBackOfficeAndTheGalleryOpens() throws Exception {
		AppRun run = home();
		// the position the GPS service keeps, which the camera screen turns into an address
		mymodel_pref.put_my_value_string_preference(run.current(), "mylat", "49.4870");
		mymodel_pref.put_my_value_string_preference(run.current(), "mylng", "0.1080");
		JSONObject row = new JSONObject();
		mymodel_json.PutStrInObj(row, "_id_page", "Q9PgRec");
		mymodel_json.PutStrInObj(row, "id_item", "Q9PhRec01");
		mymodel_tpl.data_tpl_to_intent(run.current(), row);
		run.settle().tap("Photo");
		assertEquals(MainCamActivity.class, run.current().getClass());
		run.stack.get(run.stack.size() - 1).pause().resume(); // the user leaves the camera screen and comes back
		run.settle();
		assertEquals("49°29'13.2\"N 0°06'28.8\"E", pref(run, "address"));
		CameraView camera = (CameraView) run.byId("camera");
		run.tap("Caméra");
		assertEquals(Facing.FRONT, camera.getFacing());
		run.tap("Flash");
		assertEquals(Flash.ON, camera.getFlash());
		run.tap("Mode flash").tap("Mode flash");
		assertEquals(Flash.AUTO, camera.getFlash());

		run.tap("Déclencher");
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(30, 120, 200));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		cameraResult(run, "Picture", "data", jpeg.toByteArray());

		assertEquals(AvatarList.class, run.current().getClass());
		JSONArray files = rows(run, "PHOTO_file", "article_id|ext", "Q9PhRec01|jpg");
		assertEquals(1, files.length());
		String id = mymodel_json.StrIsInObj(mymodel_json.ObjIsInArrayIndex(files, 0), "id");
		assertEquals("1", mymodel_json.StrIsInObj(mymodel_json.ObjIsInArrayIndex(files, 0), "sended"));
		Bitmap stored = BitmapFactory.decodeFile(MEDIA + "OTHER_ROOT/PHOTO/" + id + ".jpg");
		assertEquals(800, stored.getWidth());
		assertEquals(600, stored.getHeight());
		assertTrue(new File(AppRun.backOffice.store(), "files/PHOTO/" + id + ".jpg").isFile());
		run.picture("photo-after-resume");
	}

	@Test
	public void aVideoOfANewRecordJoinsItsDraftAndTheGalleryOpens() throws Exception {
		AppRun run = open("Q9PgRec", "");
		String record = pref(run, "id_selected_PHOTO");
		run.tap("Photo").tap("Vidéo");
		File video = (File) field(run.current(), MainCamActivity.class, "mediaFileMP4");
		Files.copy(new File("stubs/backoffice/store/files/PHOTO/Q9PfMov01.mp4").toPath(), video.toPath()); // the camera records
		run.tap("Vidéo");
		cameraResult(run, "Video", "file", video);

		assertEquals(AvatarList.class, run.current().getClass());
		JSONArray children = mymodel_json.ArrayIsInObj(mymodel_pref.get_my_value_object_preference(run.current(), "ObjectTmpPHOTO"), "children");
		assertEquals(1, children.length());
		JSONObject child = mymodel_json.ObjIsInArrayIndex(children, 0);
		assertEquals(record, mymodel_json.StrIsInObj(child, "article_id"));
		assertEquals(video.getName(), mymodel_json.StrIsInObj(child, "id") + ".mp4");
		assertEquals(0, mymodel_json.LengthJSonArray(rows(run, "PHOTO_file", "article_id", record)));
	}

	@Test
	public void aScannedCodeSelectsItsChassisAndOpensTheNextScreenThenClearVinGoesBack() throws Exception {
		AppRun run = open("Q9PgScn", "");
		decode(run, "Ch1sE1aa"); // the code of a synced chassis, looked up by the template's key_test (id)
		assertEquals(GenericFormActivity.class, run.current().getClass());
		assertEquals("Ch1sE1aa", pref(run, "id_selected_CHASSIS"));
		run.view("VF1RFB00066123456");
		run.view("Clio V");

		run.back();
		assertEquals(ScanActivity.class, run.current().getClass());
		run.tap("Effacer le VIN");
		assertFalse(run.current() instanceof ScanActivity);
		JSONObject draft = mymodel_pref.get_my_value_object_preference(run.current(), "ObjectTmpCHASSIS");
		assertEquals("", mymodel_json.StrIsInObj(draft, "nochassis"));
		assertEquals("Clio V", mymodel_json.StrIsInObj(draft, "title"));
	}

	@Test
	public void anUnknownCodeOpensTheNextScreenWithNothingSelected() throws Exception {
		AppRun run = open("Q9PgScn", "");
		decode(run, "INCONNU-0001");
		assertEquals(GenericFormActivity.class, run.current().getClass());
		assertNotEquals("INCONNU-0001", pref(run, "id_selected_CHASSIS"));
		assertEquals("", ((TextView) run.view("N° châssis")).getText().toString());
		assertEquals("", ((TextView) run.view("Désignation")).getText().toString());
	}

	/** Counts the reads the scan key asks of the handheld's scanner. */
	@Implements(Scanner.class)
	public static class ShadowScanner {
		static int reads;

		@Implementation
		public static void Read() {
			reads++;
		}
	}

	@Test
	@Config(shadows = ShadowScanner.class)
	public void theScanKeyOfTheHandheldTriggersAReadOnTheFormAndSlideScreens() throws Exception {
		AppRun run = open("Q9PgRec", "Q9PhRec01");
		ShadowScanner.reads = 0;
		run.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 220));
		run.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals(1, ShadowScanner.reads);
		run.openPage("Q9PgSld");
		assertEquals(SlideActivity.class, run.current().getClass());
		run.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 212));
		assertEquals(2, ShadowScanner.reads);
	}

	@Test
	public void theSignaturePadSavesATransparentPngOfTheRecordAndGoesOn() throws Exception {
		AppRun run = open("Q9PgRec", "Q9PhRec01").tap("Signer");
		assertEquals(signature.class, run.current().getClass());
		sign(run);
		run.tap("Effacer");
		assertTrue(((SignaturePad) run.byId("signature_pad")).isEmpty());
		sign(run);
		run.tap("Valider");

		assertEquals(AvatarList.class, run.current().getClass());
		JSONArray files = rows(run, "PHOTO_file", "article_id|ext|android", "Q9PhRec01|png|1");
		assertEquals(1, mymodel_json.LengthJSonArray(files));
		String id = mymodel_json.StrIsInObj(mymodel_json.ObjIsInArrayIndex(files, 0), "id");
		assertTransparentPng(new File(MEDIA + "OTHER_ROOT/PHOTO/" + id + ".png"));
	}

	@Test
	public void thePrintListSplitsTheSessionChassisAndValidatesTheSelection() throws Exception {
		AppRun run = open("Q9PgPrt", "Se2dEm0b");
		assertEquals(MarchandiseToPrintListActivity.class, run.current().getClass());
		assertEquals(2, ((ListView) run.byId("menu_listview")).getCount()); // not printed, with a reserve
		assertTrue(checkBox(run, 0).getText().toString().contains("VF7NCRFJ0KY123460"));
		assertTrue(checkBox(run, 0).isChecked() && checkBox(run, 1).isChecked());
		run.tap(run.byId("select_all")); // all were selected on load: each chassis stays in the selection once
		assertEquals("[{\"id_chassis\":\"Q9ChPrt01\"},{\"id_chassis\":\"Q9ChPrt02\"}]", pref(run, "print_select_chassis"));
		run.picture("print_select_all_after_load");
		run.tap(checkBox(run, 0));
		assertEquals("[{\"id_chassis\":\"Q9ChPrt02\"}]", pref(run, "print_select_chassis"));

		run.tap(run.byId("select_nothing"));
		assertEquals("", pref(run, "print_select_chassis"));
		assertFalse(checkBox(run, 1).isChecked());
		run.tap("Valider");
		assertEquals("AUCUN CHASSIS SELECTIONNE", ShadowToast.getTextOfLatestToast());
		assertEquals(MarchandiseToPrintListActivity.class, run.current().getClass());
		run.tap(run.byId("select_all"));
		assertEquals("[{\"id_chassis\":\"Q9ChPrt01\"},{\"id_chassis\":\"Q9ChPrt02\"}]", pref(run, "print_select_chassis"));

		run.tap("Imprimés");
		assertEquals(1, ((ListView) run.byId("menu_listview")).getCount());
		assertTrue(checkBox(run, 0).getText().toString().contains("WVWZZZAWZLY123459"));
		run.tap("Imprimés");
		run.tap("Valider");
		assertEquals("2 CHASSIS SELECTIONNES", ShadowToast.getTextOfLatestToast());
		assertEquals(signature_controleur.class, run.current().getClass());
	}

	@Test
	public void theControllerSignatureSavesItsRowWithTheChosenChassisAndItsPng() throws Exception {
		AppRun run = open("Q9PgPrt", "Se2dEm0b").tap("Valider");
		sign(run);
		run.tap("Enregistrer");
		assertEquals(signature_controleur.class, run.current().getClass());
		assertEquals(0, mymodel_json.LengthJSonArray(rows(run, "SIGNATURE", "", "")));

		run.type("Nom", "Martin").type("Désignation", "Chef de quai").type("Commentaire", "Deux véhicules");
		run.tap("Enregistrer");
		assertEquals(HomeActivity2.class, run.current().getClass());
		run.view("Signature enregistrée");
		JSONObject row = mymodel_json.ObjIsInArrayIndex(rows(run, "SIGNATURE", "", ""), 0);
		assertEquals("Martin", mymodel_json.StrIsInObj(row, "nom"));
		assertEquals("Chef de quai", mymodel_json.StrIsInObj(row, "designation"));
		assertEquals("Deux véhicules", mymodel_json.StrIsInObj(row, "text"));
		assertEquals("Se2dEm0b", mymodel_json.StrIsInObj(row, "_id_session"));
		assertEquals("[{\"id_chassis\":\"Q9ChPrt01\"},{\"id_chassis\":\"Q9ChPrt02\"}]", mymodel_json.StrIsInObj(row, "chassis_array"));
		JSONObject file = mymodel_json.ObjIsInArrayIndex(rows(run, "SIGNATURE_file", "article_id", mymodel_json.StrIsInObj(row, "id")), 0);
		assertTransparentPng(new File(MEDIA + "SESSION_ROOT/Se2dEm0b/SIGNATURE/" + mymodel_json.StrIsInObj(file, "id") + ".png"));
	}

	@Test
	public void aScreenshotIsStoredAsARowAFileRowAndAPng() throws Exception {
		AppRun run = open("Q9PgRec", "Q9PhRec01").tap("Galerie").tap("Capture");
		JSONObject shot = mymodel_json.ObjIsInArrayIndex(rows(run, "SCREENSHOT", "", ""), 0);
		JSONObject file = mymodel_json.ObjIsInArrayIndex(rows(run, "SCREENSHOT_file", "article_id", mymodel_json.StrIsInObj(shot, "id")), 0);
		assertEquals("png", mymodel_json.StrIsInObj(file, "ext"));
		Bitmap png = BitmapFactory.decodeFile(MEDIA + "OTHER_ROOT/SCREENSHOT/" + mymodel_json.StrIsInObj(file, "name") + ".png");
		Activity screen = run.current();
		assertEquals(screen.getWindow().getDecorView().getWidth(), png.getWidth());
		assertEquals(screen.getWindow().getDecorView().getHeight(), png.getHeight());
	}
}
