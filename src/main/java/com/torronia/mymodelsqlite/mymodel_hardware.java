package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Accès au matériel : écran, clavier, vibreur, identifiant, batterie, version et état réseau.
 */
public class mymodel_hardware {

    public static String TAG = "mm_hardware";

    /**
     * Ecran ON si OFF : rallume l'écran s'il est éteint, puis le garde allumé tant que l'activité
     * est affichée.
     */
    public static void ScreenOn(Activity mAct) {
        PowerManager pm = (PowerManager) mAct.getSystemService(Context.POWER_SERVICE);
        if (!pm.isInteractive()) {
            Log.d(TAG, "ecran eteint donc rallume");
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "torronia:ScreenOn");
            // relâché tout seul après 3 s, ON_AFTER_RELEASE laisse l'écran allumé ensuite
            wakeLock.acquire(3000);
        }
        mAct.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Enlève le clavier de la fenêtre de l'activité, à partir de la vue qui a le focus.
     */
    public static void keyboardHideGen(Activity mAct) {
        View view = mAct.getCurrentFocus();
        if (view == null) {
            view = mAct.getWindow().getDecorView();
        }
        hide_keyboard_token(mAct, view.getWindowToken());
    }

    /**
     * Cas particulier : enlève le clavier par la fenêtre principale et retire le focus du champ,
     * pour que le clavier ne revienne pas avant l'ouverture d'une popup ou d'un autre écran.
     */
    public static void keyboardHideGen2(Activity mAct) {
        View view = mAct.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }
        hide_keyboard_token(mAct, mAct.getWindow().getDecorView().getWindowToken());
    }

    /**
     * Enlève le clavier ouvert pour ce champ texte.
     */
    public static void keyboardHide(Context mContext, TextView mTextView) {
        hide_keyboard_token(mContext, mTextView.getWindowToken());
    }

    /**
     * Enlève le clavier d'une popup : la popup a sa propre fenêtre, donc le jeton vient d'une vue
     * de la popup et non de l'activité.
     */
    public static void hide_keyboard_popupwindow(Activity mAct, View mView) {
        View focus = mView.findFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        hide_keyboard_token(mAct, mView.getWindowToken());
    }

    private static void hide_keyboard_token(Context mContext, IBinder token) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * Vibration de 500 ms (erreur de saisie dans un formulaire).
     */
    public static void vibrateMe(Activity mAct) {
        Vibrator vibrator = (Vibrator) mAct.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
    }

    /**
     * Largeur de l'écran en pixels.
     */
    public static int get_width_screen(Activity mAct) {
        Display display = mAct.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static String getAndroidId(Context mContext) {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getWifiIp(Context mContext) {
        return mymodel_http.get_my_wifi_ip(mContext);
    }

    /**
     * Adresse IPv4 de l'appareil (première interface non locale).
     */
    public static String getMobileIP() {
        String ip = mymodel_http.getDeviceIPAddress(true);
        Log.d(TAG, "getMobileIP : " + ip);
        return ip;
    }

    /**
     * Niveau de batterie en pourcentage.
     */
    public static float getBatteryLevel(Context mContext) {
        BatteryManager bm = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
        return (float) bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Version de l'application : "version" (versionName) et "code" (versionCode). Vide si le
     * paquet est introuvable.
     */
    public static JSONObject get_version(Context mContext) {
        JSONObject version = new JSONObject();
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            mymodel_json.PutStrInObj(version, "version", pInfo.versionName);
            mymodel_json.PutStrInObj(version, "code", "" + pInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static Boolean isWifiEnabled(Context mContext) {
        WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    /**
     * Données mobiles activées. Avant Android 9, isDataEnabled demande READ_PHONE_STATE : le
     * réglage système mobile_data est lu à la place.
     */
    public static Boolean isGSMEnabled(Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && tm.isDataEnabled();
        }
        return Settings.Global.getInt(mContext.getContentResolver(), "mobile_data", 0) == 1;
    }

    /**
     * Vrai quand le réseau actif donne accès à internet.
     */
    public static boolean isConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
