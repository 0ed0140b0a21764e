/*
 * Runs an embedded NanoHTTPD web server on the router port from MainApp and routes each request
 * path to a handler class, passing it the service context and the parsed query and POST
 * parameters. onCreate stores the device's Wi-Fi address, starts the server and builds two
 * broadcast PendingIntents. startScanService and startSyncService later hand those intents to
 * AlarmManager as repeating alarms, so they must be called after onCreate has built them. The
 * server sits in a static field and is stopped in onDestroy. Two static helpers turn a JSON string
 * or a query string into a JSONObject, and check_ip_table reads hardware fields from the static
 * params string through the JSON helper.
 */
package com.torronia.Service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.torronia.Service.api_server_local.sync_command.assets;
import com.torronia.Service.api_server_local.sync_command.broadcast;
import com.torronia.Service.api_server_local.sync_command.drop;
import com.torronia.Service.api_server_local.sync_command.get_file;
import com.torronia.Service.api_server_local.sync_command.get_form;
import com.torronia.Service.api_server_local.sync_command.get_gps;
import com.torronia.Service.api_server_local.sync_command.get_info_server;
import com.torronia.Service.api_server_local.sync_command.get_upload;
import com.torronia.Service.api_server_local.sync_command.history;
import com.torronia.Service.api_server_local.sync_command.info;
import com.torronia.Service.api_server_local.sync_command.pref;
import com.torronia.Service.api_server_local.sync_command.request;
import com.torronia.Service.api_server_local.sync_command.sync_command;
import com.torronia.Service.api_server_local.sync_command.sync_download;
import com.torronia.Service.api_server_local.sync_command.sync_get;
import com.torronia.Service.api_server_local.sync_command.sync_get_json;
import com.torronia.Service.api_server_local.sync_command.sync_put;
import com.torronia.Service.api_server_local.sync_command.sync_stat;
import com.torronia.Service.api_server_local.sync_command.update_marker_pos;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_http;
import com.torronia.mymodelsqlite.mymodel_network;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceServer extends Service {

    /**
     * Read once from MainApp when the class loads; StartServer's log line reads MainApp directly
     * and shows the same value.
     */
    public static final int SERVER_PORT = MainApp.port_routeur;
	public static final String TAG = "Service Server";

	private Context mContext;
	/**
	 * check_ip_table reads ip_hardware_client and params, but nothing in this class assigns them,
	 * so their values come from outside. ipAddress is set in onCreate.
	 */
	public static String ip_hardware_client = "";
	public static String params = "";
	public static String ipAddress = "";

	Activity act;

	private AlarmManager manager;
	private PendingIntent pendingIntent;
	private PendingIntent pendingIntentSync;


	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns no interface, so the service is only used in its started form.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate service server ");
		mContext = this;
		// ipAddress is static, so each onCreate overwrites it; here it only feeds the log lines.
		ipAddress = mymodel_http.get_my_wifi_ip(mContext);
		Log.d(TAG, "ipAddress : " + ipAddress);
		StartServer();

		Intent intent = new Intent(this, com.torronia.Service.ScanNetworkReceiver.class);
		// Both PendingIntents use request code 0 and flags 0, but they target different receiver
		// classes, so the intents do not match and stay two separate alarms.
		pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

		Intent intentSync = new Intent(this, com.torronia.Service.SyncNetworkReceiver.class);
		pendingIntentSync = PendingIntent.getBroadcast(this, 0, intentSync, 0);
	}

	public void startScanService() {
		Log.d(TAG, "Démarrage service de scan réseau ");
		manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The first alarm fires immediately at the current wall-clock time and then repeats every
		// 4000 ms. RTC_WAKEUP wakes the device for each firing.
		int interval = 4000; // 4 seconds
		manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
	}

	public void startSyncService() {
		Log.d(TAG, "Démarrage service de synchronisation des données sur le réseau ");
		// Reassigns the same manager field that the scan alarm uses; both calls get the same
		// system AlarmManager.
		manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		int interval = 2000; // 2 seconds
		manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntentSync);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// server is assigned before start is tried, so it is non-null after StartServer even if
		// starting failed.
		if (server != null) {
			server.stop();
		}
		super.onDestroy();
	}


	public void StartServer() {
		//Demarrage Serveur HTTP
		server = new WebServer();
		try {
			// NanoHTTPD's start(int) takes the socket read timeout in milliseconds, so 10000000 is
			// about 2.8 hours before an idle connection times out.
			server.start(10000000);

		} catch (IOException ioe) {
			// A failed start is only logged. The "initialized" message below is printed either
			// way.
			Log.w("Httpd", "The server could not start." + ioe.toString());
		}
		Log.w("Httpd", "Web server initialized http://" + ipAddress + ":" + MainApp.port_routeur);

	}

	/**
	 * Static, so other classes can reach the running server without a service instance; onDestroy
	 * stops whichever server this field holds at the time.
	 */
	public static WebServer server;

	public class WebServer extends NanoHTTPD {

		public WebServer() {
			// Binds the server to the fixed router port on all interfaces.
			super(SERVER_PORT);
		}

		@Override
		public Response serve(IHTTPSession session) {

			// The returned header map is not used.
			session.getHeaders();
			String url_name = session.getUri();
			String assets_url = "";
			Log.v(TAG, "CALLED BY url_name => " + url_name);

			//Récupération des paramètres transmi via l'url (NanoHTTPD garde la query de la requête précédente quand l'url n'en a pas; ses parms sont ceux de la requête)
			String query = session.getParms().isEmpty() ? "" : session.getQueryParameterString();
			JSONObject params_url = mymodel_network.get_url_to_json(query);

            //Récupération des paramètres transmi via un formulaire POST
            JSONObject  params_post;
            try {
                // If the POST body cannot be read, the request gets a 400 response carrying the
                // exception text and no handler runs.
                params_post = mymodel_network.get_post_nano(session);
            } catch (IOException | ResponseException e) {
                // corps illisible : la requête est refusée au lieu d'être traitée sans ses paramètres
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e));
            }

			// Any URI that contains "assets" anywhere is sent to the assets handler, with its full
			// original path kept. For example, "/static/assets/logo.png" becomes "/assets" and
			// assets_url keeps the full path.
			if(Boolean.valueOf(url_name.indexOf("assets")>=0)){
				assets_url = url_name;
				url_name = "/assets";
			}


			Log.v(TAG, "recois url_name : " + url_name);

			// Stays null for "/favicon.ico", which no case assigns.
			Response res = null;

			// Matches the whole path exactly and is case-sensitive. A path that matches no case,
			// such as "/", falls to the default and gets the same info response as "/info".
			switch (url_name) {
				case "/refresh":
					res = get_info_server.get_info_server(mContext);
					break;
				case "/info":
					res = info.info(session,mContext);
					break;
				case "/request":
					res = request.request(session,mContext,params_url,params_post);
					break;
				case "/assets":
					res = assets.assets(session,mContext,assets_url);
					break;
				case "/get_form.php":
					res = get_form.get_form(session,mContext,query,params_post);
					break;
				case "/get_file.php":
					res = get_file.get_file(session,mContext,query,params_post);
					break;
				case "/acces/api/sql/file/upload.php":
					res = get_upload.get_upload(session,mContext,query,params_post);
					break;
				case "/sync_command.php":
					res = sync_command.sync_command(session,mContext);
					break;
				case "/sync_get.php":
					res = sync_get.sync_get(session,mContext,query,params_post);
					break;
				case "/sync_get_json.php":
					res = sync_get_json.sync_get_json(session,mContext,query,params_post);
					break;
				case "/LoadTpl.php":
					res = sync_get_json.LoadTpl(session,mContext,query,params_post);
					break;
				// The variant with a leading double slash is accepted as well and goes to the same
				// download handler.
				case "//api/sql/file/download_file.php":
				case "/api/sql/file/download_file.php":
				case "/api/sql/file/image_by_id.php":
					res = sync_download.sync_download(session,mContext,params_url,params_post);
					break;
				case "/get_gps":
					res = get_gps.get_gps(session,mContext);
					break;
				// Shares the sync_get handler with "/sync_get.php".
				case "/askdownload.php":
					res = sync_get.sync_get(session,mContext,query,params_post);
					break;
				case "/update_marker_pos":
					res = update_marker_pos.update_marker_pos(session,mContext,params_post);
					break;
				case "/broadcast.php":
					res = broadcast.broadcast(session,mContext,params_url,params_post);
					break;
				case "/show_pref":
					res = pref.ShowPref(session,mContext,params_url,params_post);
					break;
				case "/show_history":
					res = history.ShowHistory(session,mContext,params_url,params_post);
					break;
				case "/sync_stat.php":
					res = sync_stat.sync_stat(session,mContext,query,params_post);
					break;
				case "/sync_put.php":
					res = sync_put.sync_put(session,mContext,query,params_post);
					break;
				case "/drop.php":
					res = drop.drop(session, mContext, query, params_post);
					break;
				case "/favicon.ico":
					break;
				default:
					res = info.info(session,mContext);
					break;
			}
			return res;
		}

	}


	/**
	 * Returns null in two cases: when the string is empty, or when it is not valid JSON. In the
	 * second case json.toString() throws on the null value, and the Throwable catch logs it as
	 * malformed JSON. For example, "{\"a\":1}" gives an object and "abc" gives null. Nothing in
	 * the body throws the declared exception.
	 */
	public static JSONObject getPostParameters(String url) throws UnsupportedEncodingException {
		Log.d(TAG, "FONCTION getUrlParameters");
		JSONObject json = null;
		if (url.equals("") == false) {
			try {
				json = new JSONObject(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				Log.d("My App", json.toString());
			} catch (Throwable t) {
				Log.e("My App", "Could not parse malformed JSON");
			}
		} else {
			Log.d(TAG, "url est vide");
		}
		return json;
	}

	/**
	 * The "a?" prefix turns a bare query into a URL so the split on "?" finds it. An empty string
	 * gives ["a"] and therefore an empty object. "x=1&y=a%20b" gives {"x":"1","y":"a b"}. If the
	 * input holds a "?", only the text between the first and second "?" is read: "p?x=1" gives
	 * {"p":""}.
	 */
	public static JSONObject getUrlParameters(String url) throws UnsupportedEncodingException {
		Log.d(TAG, "FONCTION getUrlParameters");
		//extraction du nom des parmatres de la demande par url
		String query = "a?" + url;
		JSONObject pairs = new JSONObject();

		String[] url_part;
		url_part = query.split("\\?");

		int length_url_part = url_part.length;
		Log.d(TAG, "length_url_part " + length_url_part);
		if (length_url_part > 1) {
			//récupération des parametres:
			query = url_part[1];
			Log.d(TAG, "query " + query);

			for (String param : query.split("&")) {
				// Splitting on every "=" keeps only the text before the second one, so "k=a=b"
				// stores "a". A repeated key is overwritten, so the last value wins.
				String pair[] = param.split("=");
				// URLDecoder turns "+" into a space. A malformed percent escape throws
				// IllegalArgumentException, which no handler here catches.
				String key = URLDecoder.decode(pair[0], "UTF-8");
				String value = "";
				if (pair.length > 1) {
					value = URLDecoder.decode(pair[1], "UTF-8");
				}
				Log.d(TAG, "value => " + value);
				Log.w("value => " ,  "value => " + value);

				try {
					pairs.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pairs;
	}

	/**
	 * The collected values are only logged; nothing is returned or stored. When params is empty or
	 * not JSON, paramsArr is null and every field stays "".
	 */
	public void check_ip_table() {
		Log.d(TAG, "FONCTION check_ip_table");
		Log.d(TAG, "ip_hardware_client " + ip_hardware_client);
		Log.d(TAG, "params recu => " + params);
		JSONObject paramsArr = new JSONObject();
		JSONObject data_hardware = new JSONObject();
		String get_android_id = "";
		String get_ip = "";
		String get_app_version = "";
		String get_app_version_code = "";
		String get_enterprise_user = "";
		String get_id_user = "";
		String get_SDK_INT = "";
		String get_os_version = "";
		String get_battery_level = "";
		String get_model = "";
		String get_device = "";
		String get_product = "";

		try {
			paramsArr = getPostParameters(params);
			Log.d(TAG, "paramsArr recu => " + paramsArr);
			try {
				Log.d(TAG, "OK lecture data hardware");
				if (paramsArr != null) {
					// Throws if "data_hardware" is missing or is not an object; data_hardware then
					// stays an empty object, and the first getString below throws.
					data_hardware = paramsArr.getJSONObject("data_hardware");
				}
			} catch (JSONException e) {
				Log.d(TAG, "erreur lecture data hardware");
				e.printStackTrace();
			}

			if(data_hardware!=null){

				try {
					// The fields share one try block in this order, so the first missing key stops
					// all reading after it. For example, a missing "app_version" keeps android_id
					// and ip but leaves every later field empty. Only ip_address, device and
					// product have their own nested catch.
					get_android_id = data_hardware.getString("android_id");
					try {
						get_ip = data_hardware.getString("ip_address");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					get_app_version = data_hardware.getString("app_version");
					get_app_version_code = data_hardware.getString("app_version_code");
					get_enterprise_user = data_hardware.getString("enterprise_user");
					get_id_user = data_hardware.getString("id_user");
					get_SDK_INT = data_hardware.getString("SDK_INT");
					get_os_version = data_hardware.getString("os_version");
					get_battery_level = data_hardware.getString("battery_level");
					get_model = data_hardware.getString("model");

					try {
						get_device = data_hardware.getString("device");
						get_product = data_hardware.getString("product");
					} catch (JSONException e) {
						// the device is only kept when the product is read too
						get_device = "";
						e.printStackTrace();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}


		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "get_android_id : " + get_android_id);
		Log.d(TAG, "get_ip : " + get_ip);
		Log.d(TAG, "get_app_version : " + get_app_version);
		Log.d(TAG, "get_app_version_code : " + get_app_version_code);
		Log.d(TAG, "get_enterprise_user : " + get_enterprise_user);
		Log.d(TAG, "get_id_user : " + get_id_user);
		Log.d(TAG, "get_SDK_INT : " + get_SDK_INT);
		Log.d(TAG, "get_os_version : " + get_os_version);
		Log.d(TAG, "get_battery_level : " + get_battery_level);
		Log.d(TAG, "get_model : " + get_model);
		Log.d(TAG, "get_device : " + get_device);
		Log.d(TAG, "get_product : " + get_product);

	}



}
