/*
 * Application subclass that holds app-wide settings and shared mutable state as public static
 * fields, which other classes read and write directly. Endpoint URLs are built once, at class
 * initialization, from base addresses that JVM system properties may override, so reassigning a
 * base field later does not change the derived URLs. onCreate sets up crash reporting, records
 * whether the OS release is 3.x and caches the package info. It also allocates the global
 * parameter map and the shared AppService; these static fields stay null until it has run.
 */
package com.torronia.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import com.torronia.R;
import com.torronia.gui.chatHeadService.ChatHeadService;

import java.util.ArrayList;
import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.acra.config.ACRAConfiguration;
import org.json.JSONObject;

/**
 * Crash reports carry only the fields listed here plus the MyPreferences preferences file;
 * onCreate may replace the form URI with the torronia.report_crash system property.
 */
@ReportsCrashes(
		formUri = "https://api.service.example/modules/gabarit/api/app/report_crash.php?current_enterprise=",
		customReportContent = { ReportField.APP_VERSION_CODE,
				ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION,
				ReportField.PHONE_MODEL, ReportField.USER_CRASH_DATE,
				ReportField.DEVICE_ID, ReportField.DEVICE_FEATURES,
				ReportField.USER_COMMENT, ReportField.DISPLAY,
				ReportField.PACKAGE_NAME, ReportField.REPORT_ID,
				ReportField.BUILD, ReportField.STACK_TRACE,
				ReportField.SHARED_PREFERENCES },
		additionalSharedPreferences = "MyPreferences")
public class MainApp extends Application {
	/*
	 * XXX : variable de class
	 */
	public static PackageInfo info;
	public static Boolean use_storage_in = true;
	public static String table_trackergps = "trackergps";
	public static String table_font = "font_smartphone";
	public static String tbl_history = "SYNC_HISTORY";

	// Falls back to the fixed local address unless the torronia.ip_routeur system property is set;
	// the port has no such override.
	public static String ip_routeur = System.getProperty("torronia.ip_routeur", "192.168.43.1");
	public static Integer port_routeur = 7618;

	public static Integer wait_polling_min_latency = 1000;
	// Copied from wait_polling_min_latency at class initialization, so it starts at 1000;
	// reassigning one field later does not affect the other.
	public static Integer wait_polling_deadline = wait_polling_min_latency;
	public static String app_package_name = "com.torronia";
	public static String name_app = "5T3p3SQE";
	public static String id_app = "5T3p3SQE";
	public static String app_version_dev = "";
	public static String broadcast_name_sync = "generic_act_sync";
	/** Held by this app alone (signature level, in the manifest): receivers that take the app's own broadcasts ask for it. */
	public static final String permission_app_broadcast = "com.torronia.permission.APP_BROADCAST";

	public static String mail_admin = "infos@service.example";
	public static String id_page_home = "uP9gPmKM";
	public static String id_page_home_session = "4PU951w8"; // Accueil session

	public static Integer http_time_out = 30000;
	public static Integer time_refresh_service_sync = 60000;

	// Taille ecran
	public static int ScreenHeight = 0;

	// Flag
	public static boolean enable_tracker = false;
	public static boolean mode_dev = true;

	public static String SENDER_ID = "YOUR_SENDER_ID";
	public static String mail_help = "help@service.example";
	// Each of these three bases may be overridden by its own torronia.* system property, read once
	// when the class loads.
	public static String sync_urlmap = System.getProperty("torronia.sync_urlmap", "http://map.service.example:8081/");
	public static String sync_urlbackoffice = System.getProperty("torronia.sync_urlbackoffice", "http://api3.service.example/");
	public static String sync_url_data = System.getProperty("torronia.sync_url_data", "http://data3.service.example/");
	// Static initializers run top to bottom, so every derived URL must stay below the fields it
	// concatenates; moving it above sync_urlbackoffice would build it from null.
	public static String sync_url_api = MainApp.sync_urlbackoffice
			+ "modules/gabarit/api/app/";

	public static String url_upload_file = MainApp.sync_urlbackoffice
			+ "acces/api/sql/file/upload.php?current_enterprise=" + MainApp.id_app;

	// Each endpoint is sync_url_api, then a script name, then ?current_enterprise= and the id_app
	// value; with defaults this gives the api3 backoffice base plus
	// modules/gabarit/api/app/login.php?current_enterprise= and the id.
	public static String url_login = MainApp.sync_url_api + "login.php?current_enterprise="
			+ MainApp.id_app;
	public static String url_google_connect = MainApp.sync_url_api
			+ "google_connect.php?current_enterprise=" + MainApp.id_app;
	public static String url_google_facebook_connect = MainApp.sync_url_api
			+ "google_facebook_connect.php?current_enterprise=" + MainApp.id_app;
	public static String url_regid_add = MainApp.sync_url_api + "regid_add.php?current_enterprise="
			+ MainApp.id_app;
	public static String url_sync_command = MainApp.sync_url_api + "sync_command.php?current_enterprise="
			+ MainApp.id_app;
	public static String url_sync_get = MainApp.sync_url_api + "sync_get.php?current_enterprise="
			+ MainApp.id_app;
	public static String url_sync_put = MainApp.sync_url_api + "sync_put.php?current_enterprise="
			+ MainApp.id_app;
	public static String url_final_synth = MainApp.sync_url_api
			+ "final_synth.php?current_enterprise=" + MainApp.id_app;
	public static String url_ask_download_file = MainApp.sync_url_api
			+ "askdownload.php?current_enterprise=" + MainApp.id_app;
	public static String url_get_form = MainApp.sync_url_api + "get_form.php?current_enterprise="
			+ MainApp.id_app;
	public static String url_get_latlngip = MainApp.sync_url_api + "get_latlngip.php?current_enterprise="
			+ MainApp.id_app;

	public static String url_doc_pv = "";

	// Preference key that GcmBroadcastReceiver reads the user id from.
	public static String key_id_login_pref = "id_login";
	public static String key_myregid = "regid";

	public static ArrayList<HashMap<String, String>> data_poi = null;

	// Written by GcmBroadcastReceiver from the login preference just before it builds the
	// uninstall record.
	public static String get_id_user = "";
	public static String TAG = "MainApp";
	public static JSONObject result_recursive_json = null;
	public static Parcelable state_search = null;
	// Raw untyped map, allocated in onCreate; null before then.
	public static HashMap globalParam; // Global parameter
	public static AppService service; // Global Observable
	public static ChatHeadService mHeadService;

	public static int hcalc = 0;
	public static int wcalc = 0;

	public static String density;

	public static boolean isHoneycomb = false;
	public static boolean isBackTransition = false;

	Context context;

	/**
	 * Create main application
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();

		// The following line triggers the initialization of ACRA
		try {
			// The config starts from this class's annotation values; any Throwable during setup is
			// caught and ignored, so a crash-reporting failure does not stop onCreate.
			ACRAConfiguration acra_config = ACRA.getNewDefaultConfig(this).setResToastText(R.string.crash_toast_text);
			acra_config.setFormUri(System.getProperty("torronia.report_crash", acra_config.formUri()));
			ACRA.init(this, acra_config);

		} catch (Throwable e) {
		}

		// Prefix match on the release string: 3.2 sets the flag, while 13 does not because it does
		// not start with "3.".
		if (Build.VERSION.RELEASE.startsWith("3.")) {
			isHoneycomb = true;
		}

		// If the lookup fails, info stays null and only a debug log is written.
		try {
			// ---get the package info---
			info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, e.getMessage());
		}

		// allocate hash map
		globalParam = new HashMap();
		service = new AppService();

	}

	public void onResume() {
		Log.d(TAG, "MAIN APP ON RESUME ======");
	}

	/**
	 * Check if the service is running
	 */
	public static boolean isMyServiceRunning(Context context,
			Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE puts no cap on how many running services are returned; fully qualified
		// class names are compared, so only this exact class matches, and an empty list yields
		// false.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
