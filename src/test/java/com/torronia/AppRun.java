package com.torronia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import backoffice.BackOffice;
import com.koushikdutta.ion.Ion;
import com.torronia.Service.ServiceServer;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_tpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app under Robolectric the way a phone would: the MainApp application, then the launcher's activity,
 * then each activity the app starts, with the posted work, the clock and the background threads let run until the
 * screen settles. Used by the start command (StartTest) and by the tests.
 */
public class AppRun {
	public static final String ROOT = "/data/data/com.torronia";
	/** The back-office stand-in, on the port the pom points the app at (torronia.sync_urlbackoffice). */
	public static BackOffice backOffice;
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Screens of other apps and services that the app starts (navigation, Google's or Facebook's sign-in...). */
	public final List<Intent> external = new ArrayList<>();

	/** Classes that keep the param file (param_smartphone_data) in a static for the life of the process. */
	static final String[] PARAM_CACHES = {"com.torronia.mymodelsqlite.mymodel_param", "com.torronia.mymodelsqlite.mymodel_tpl",
			"com.torronia.mymodelsqlite.mymodel_gui", "com.torronia.gui.GenericList.GenericListActivity",
			"com.torronia.mymodelsqlite.mymodel_gui_comp.gui_datepicker"};

	/** The app starts in a new process: what it cached of its config files is read again. */
	public static void newProcess() throws Exception {
		for (String name : PARAM_CACHES) {
			Field f = Class.forName(name).getDeclaredField("param_data");
			f.setAccessible(true);
			f.set(null, null);
		}
		// and the launcher's sync channel is its own again: the home screen had set it to the screens' one ("generic_act"),
		// where what the previous run left unfinished can still broadcast an "all done" that opens the download on the launcher
		MainApp.broadcast_name_sync = "generic_act_sync";
	}

	/** A fresh device: the app's hard-coded storage is cleared and its databases live where the code copies them. */
	public static AppRun fresh() throws Exception {
		if (last != null) last.close();
		newProcess();
		if (backOffice != null) backOffice.stop();
		File store = new File("target/backoffice-store");
		delete(store);
		copy(new File("stubs/backoffice/store"), store);
		// the page tree, the params and the forms that the phone ships with are the back office's too
		for (File f : new File("src/main/seed/sqlite_db/data").listFiles())
			if (!new File(store, "config/" + f.getName()).exists()) copy(f, new File(store, "config/" + f.getName()));
		backOffice = BackOffice.start(8765, store);
		ShadowLog.stream = new PrintStream(new FileOutputStream("target/app.log", true), true);
		delete(new File(ROOT));
		new File(ROOT, "databases").mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		File dbDir = app.getDatabasePath("mydb.db").getParentFile();
		delete(dbDir);
		dbDir.getParentFile().mkdirs();
		Files.createSymbolicLink(dbDir.toPath(), new File(ROOT, "databases").toPath());
		// a phone has an ANDROID_ID, which the app sends as the device's id
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7c0de0a1b2c3");
		// the user grants the permissions the app asks for
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// as on a phone, the content providers of the manifest start with the app (WorkManager's initializer)
		PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
		for (ProviderInfo p : pkg.providers)
			Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
		return last = new AppRun();
	}

	static AppRun last;

	/** The screens of the previous run are closed, as when the app's process ends. */
	void close() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			try {
				stack.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// a screen that was already paused or stopped
			}
		}
		stack.clear();
		for (ServiceController<? extends Service> c : services.values()) {
			try {
				c.destroy();
			} catch (RuntimeException e) {
				// a service that had stopped itself
			}
		}
		services.clear();
		// the process ends: its local HTTP server (ServiceServer, port 7618) with it
		if (ServiceServer.server != null) ServiceServer.server.stop();
	}

	static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File c : from.listFiles()) copy(c, new File(to, c.getName()));
		} else Files.copy(from.toPath(), to.toPath());
	}

	static void delete(File f) {
		if (Files.isSymbolicLink(f.toPath())) { f.delete(); return; }
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	/** Starts the launcher activity as the home screen does. */
	public AppRun launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open(main);
		return settle();
	}

	/** Given each screen the app opens, once it is shown: a test acts there as the user would. */
	public java.util.function.Consumer<ActivityController<? extends Activity>> opened = screen -> { };

	@SuppressWarnings("unchecked")
	void open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (previous != null) previous.pause();
		ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent);
		stack.add(next);
		topTask(intent.getComponent());
		next.setup();
		opened.accept(next);
		if (previous != null) {
			previous.stop();
			if (previous.get().isFinishing()) { previous.destroy(); stack.remove(previous); }
		}
	}

	/** The services the app started, by class name: created once, then given each start, as Android does. */
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	int startId;

	void startService(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> c = services.get(name);
		if (c == null) {
			c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
			services.put(name, c);
		}
		c.withIntent(intent).startCommand(0, ++startId);
	}

	/** Lets the app run (main looper, clock, background threads) until no new screen opens for a while. */
	public AppRun settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int quiet = 0;
		long completed = -1, progressed = System.currentTimeMillis();
		for (int i = 0; i < 600 && quiet < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null && service.getComponent() != null) { startService(service); quiet = 0; continue; }
			Intent stopped = shadowOf(app).getNextStoppedService();
			if (stopped != null && stopped.getComponent() != null) {
				ServiceController<? extends Service> gone = services.remove(stopped.getComponent().getClassName());
				if (gone != null) gone.destroy();
				continue;
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().startsWith("com.torronia.")) { open(next); quiet = 0; continue; }
			if (next != null) { external.add(next); continue; }
			Activity top = current();
			if (top != null && top.isFinishing() && stack.size() > 1) {
				ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
				gone.pause().stop().destroy();
				topTask(current().getComponentName());
				stack.get(stack.size() - 1).restart().resume();
				quiet = 0;
				continue;
			}
			// Ion's AsyncServer (AndroidAsync 2.2.1) can miss the wake-up of a task posted between its queue check and
			// its selectNow, such as the connect that follows the resolution of the back office's host: the request then
			// waits for the next post to the server, or for its 30 s timeout. An empty post each turn is that next post.
			Ion.getDefault(app).getServer().post(() -> { });
			Thread.sleep(50);
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			// background work counts until it stops progressing: a library task stuck on the network (no
			// outside network here) does not hold the screen; the app's own request to the back office (a
			// "backoffice-request" thread answers it) holds it until it is answered
			if (pool.getCompletedTaskCount() != completed) { completed = pool.getCompletedTaskCount(); progressed = System.currentTimeMillis(); }
			boolean asking = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("backoffice-request"));
			if (!asking && (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() || System.currentTimeMillis() - progressed > 3000)) quiet++; else quiet = 0;
		}
		return this;
	}

	/** As on a phone, the app's task reports the activity on top (ActivityManager.getRunningTasks, read by AppService.activityBack). */
	static void topTask(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The screen the user sees: each shown text, field and button with its id, the dialog on top if any. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity a = current();
		sb.append("screen: ").append(a == null ? "none" : a.getClass().getName()).append('\n');
		if (a != null) dump(a.getWindow().getDecorView(), sb, "  ");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) { sb.append("dialog:\n"); dump(d.getWindow().getDecorView(), sb, "  "); }
		return sb.toString();
	}

	static String idName(View v) {
		if (v.getId() == View.NO_ID) return "";
		try { return "#" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "#" + v.getId(); }
	}

	static void dump(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = idName(v);
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String kind = v instanceof EditText ? "field" : v instanceof CompoundButton ? "check" : v.isClickable() ? "button" : "text";
			String text = t.getText().toString().trim();
			String hint = t.getHint() == null ? "" : t.getHint().toString();
			if (!text.isEmpty() || !hint.isEmpty() || !id.isEmpty())
				sb.append(indent).append(kind).append(' ').append(id).append(" \"").append(text).append('"')
						.append(hint.isEmpty() ? "" : " hint=\"" + hint + "\"").append('\n');
		} else if (v.isClickable() && !id.isEmpty()) {
			sb.append(indent).append("button ").append(id).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb, indent);
		}
	}

	/** Writes a picture of the current screen (needs @GraphicsMode(NATIVE) on the test class). */
	public File picture(String name) throws Exception {
		return picture(name, current().getWindow().getDecorView());
	}

	/** Writes a picture of a window of its own (a popup's root view). */
	public File picture(String name, View root) throws Exception {
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File out = new File("target", name + ".png");
		try (FileOutputStream os = new FileOutputStream(out)) { b.compress(Bitmap.CompressFormat.PNG, 100, os); }
		return out;
	}

	/** All the views of the current screen that carry this text (a label, a button, a field's hint). */
	public static List<View> find(View root, String text) {
		List<View> out = new ArrayList<>();
		if (root instanceof TextView) {
			TextView t = (TextView) root;
			if (text.equals(t.getText().toString().trim()) || (t.getHint() != null && text.equals(t.getHint().toString()))) out.add(root);
		}
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), text));
		return out;
	}
	/** The first view of the current screen (or its dialog/popup root) that carries this text. */
	public View view(String text) {
		List<View> found = find(current().getWindow().getDecorView(), text);
		if (found.isEmpty()) throw new AssertionError("no \"" + text + "\" on\n" + screen());
		return found.get(0);
	}

	/** The view with this id name (R.id.*) on the current screen. */
	public View byId(String idName) {
		int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
		View v = id == 0 ? null : current().findViewById(id);
		if (v == null) throw new AssertionError("no #" + idName + " on\n" + screen());
		return v;
	}

	/** Taps a view as a finger would, then lets the app run. */
	public AppRun tap(View v) throws Exception {
		if (!v.performClick()) {
			View p = v;
			while (p.getParent() instanceof View && !p.isClickable() && !(p.getParent() instanceof AdapterView)) p = (View) p.getParent();
			if (p.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p.getParent();
				int position = list.getPositionForView(p);
				list.performItemClick(p, position, list.getItemIdAtPosition(position));
			} else if (p != v) p.performClick(); // a second click on v would toggle a CheckBox back
		}
		return settle();
	}

	public AppRun tap(String text) throws Exception {
		return tap(view(text));
	}

	/** Types into the field that shows this hint (or holds this text). */
	public AppRun type(String hint, String value) throws Exception {
		((TextView) view(hint)).setText(value);
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	/** Presses the back key on the current screen. */
	public AppRun back() throws Exception {
		current().onBackPressed();
		return settle();
	}
	/** A fresh device, started from the launcher, on which a user of the back office logs in (sync included). */
	public static AppRun loggedIn(String login, String password) throws Exception {
		return fresh().logIn(login, password);
	}

	/** From the launcher of this device, a user of the back office logs in (sync included). */
	public AppRun logIn(String login, String password) throws Exception {
		return launch().type("Login", login).type("Password", password).tap("Se connecter");
	}

	/** Opens a page of the page tree by its id, as a button of the app does (mymodel_tpl.data_tpl_to_intent_id). */
	public AppRun openPage(String pageId) throws Exception {
		mymodel_tpl.data_tpl_to_intent_id(current(), pageId);
		return settle();
	}
}
