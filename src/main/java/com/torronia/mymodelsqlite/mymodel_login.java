/*
 * Loads the signed-in user's record and derives role-based choices from it. data_user reads the
 * LOGIN row whose id is stored in preferences, caches it in the static DataLogin, copies name,
 * wifi IP and role into preferences, and logs out when the row is missing. user_is_dev and
 * choose_toolbar read type_login from that record. best_mode_user compares the login id with the
 * session's _id_login and stores a strict "agent" or "ctrl" mode. right_button matches a JSON list
 * of allowed roles against the user's roles.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torronia.app.MainApp;
import com.torronia.gui.sync_sqlite.SyncSqliteActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_login {
   public static String TAG = "mm_login";
    /**
     * Shared cache of the LOGIN row: null before the first data_user call and after a lookup that
     * found no row, an empty object when no login id is stored.
     */
    public static JSONObject DataLogin;
    public static String get_id_login(Context context){
        Log.e(TAG, "get_id_login start");
        return mymodel_pref.get_my_value_string_preference(context,MainApp.key_id_login_pref);
    }

    static public JSONObject data_user(Context context){
        Log.v(TAG, "data_user start");
        // Reset first so that with no stored id an empty object is returned, not the previous
        // user's record.
        DataLogin = new JSONObject();
        String pref_id_login = mymodel_pref.get_my_value_string_preference(context,MainApp.key_id_login_pref);
        Log.e(TAG, "pref_id_login ? "+pref_id_login);
        if (pref_id_login.equals("")){Log.e(TAG, "pref_id_login est vide !");}
        if (!pref_id_login.equals("")) {
            DataLogin = mymodel_sqlite.get_tbl_sqlite(context, "LOGIN", "id", pref_id_login, "","");
            if (DataLogin != null) {
                Log.e(TAG, "DataLogin : " + DataLogin);
                String test_type_login = mymodel_json.StrIsInObj(DataLogin, "type_login");
                Log.e(TAG, "test_type_login : " + test_type_login);
                // A row without type_login gets the role ["agent"], both in pref_type_login and
                // persisted in LOGIN so later reads see it; the returned DataLogin object itself
                // still lacks the key.
                if (test_type_login.equals("")){
                    Log.e(TAG, "attention pas id profil donc remet par defaut agent : "+test_type_login);
                    test_type_login = "[\"agent\"]";
                    String sql = "UPDATE LOGIN set type_login = '[\"agent\"]' WHERE id = \""+pref_id_login+"\"";
                    JSONObject correct_profil = mymodel_sqlite.sqlite_exec_raw(context,sql);
                    Log.e(TAG, "correct_profil : " + correct_profil);
                }
                String str_pref_lastname = mymodel_json.StrIsInObj(DataLogin, "nom");
                String str_pref_firstname = mymodel_json.StrIsInObj(DataLogin, "prenom");
                String str_pref_lastname_firstname = str_pref_lastname + " ";
                mymodel_pref.put_my_value_string_preference(context, "pref_lastname", str_pref_lastname_firstname);
                mymodel_pref.put_my_value_string_preference(context, "pref_firstname", str_pref_firstname);
                // pref_lastname already ends with a space, so nom "X" and prenom "Y" give
                // login_name "X  Y" with two spaces.
                mymodel_pref.put_my_value_string_preference(context, "login_name", str_pref_lastname_firstname + " " + str_pref_firstname);
                mymodel_pref.put_my_value_string_preference(context, "pref_wifi_ip", mymodel_http.get_my_wifi_ip(context));
                mymodel_pref.put_my_value_string_preference(context, "pref_type_login", test_type_login);
            } else {
                Log.e(TAG, "DataLogin est vide !");
                Log.i(TAG, "start logout");
                // A stored id with no matching LOGIN row clears preferences and opens the sync
                // screen; this method then returns null.
                logout(context);
            }
        } else {Log.e(TAG, "pref_id_login est vide");}
    return DataLogin;
    }

    public static Boolean user_is_dev(Context context){
        Log.d(TAG, "user_is_dev start");
        Boolean isDev = false;
        // Only a null cache triggers a load; an empty object left by a call without login is
        // reused as is.
        if (DataLogin==null){
            Log.d(TAG, "isDev : "+isDev);
            DataLogin =data_user(context);
        }
        Log.d(TAG, "DataLogin : "+DataLogin);
        String type_login = mymodel_json.StrIsInObj(DataLogin,"type_login");
        Log.d(TAG, "type_login : "+type_login);
        // Case-insensitive substring test on the raw type_login text, so '["agent","DEV"]' counts
        // as dev.
        isDev = mymodel_string.containsIgnoreCase(type_login,"dev");
        Log.d(TAG, "isDev : "+isDev);
    return isDev;
    }

    static public String best_mode_user(Context context){
        Log.v(TAG, "best_mode_user start");
        // Calling data_user also refreshes the user preferences and may log out; this local
        // DataLogin hides the static field.
        JSONObject DataLogin = mymodel_login.data_user(context);
        Log.v(TAG, "DataLogin : "+DataLogin);
        JSONObject DataSession = mymodel_session.data_session(context);
        Log.v(TAG, "DataSession : "+DataSession);
        // calcul le type d'utilisateur préconisé et/ou possible
        String login_type_str = ""; // controleur ou agent ?
        // Without a session id the strict mode preference is cleared and an empty string is
        // returned.
        if(!mymodel_json.TestKeyIsInObj(DataSession,"id")){
            Log.v(TAG, "pas de session en cours, desactive le mode strict");
            mymodel_pref.put_my_value_string_preference(context, "pref_type_login_strict", "");
        } else {
            String _id_login_session = mymodel_json.StrIsInObj(DataSession, "_id_login");
            Log.v(TAG, "_id_login_session : "+_id_login_session);
            String id_login = get_id_login(context);
            Log.v(TAG, "get_id_login : "+id_login);
            // Defaults to "ctrl"; only the login named by the session becomes "agent". For
            // example, session _id_login "12" with login "12" gives "agent", and login "7" gives
            // "ctrl".
            login_type_str = "ctrl";
            if (id_login.equals(_id_login_session)){
                Log.v(TAG, "utilisateur en cours est celui prévu pour la mission");
                login_type_str = "agent";
            } else {
                Log.v(TAG, "utilisateur en cours est PAS celui prévu pour la mission, il devient strictement controleur (donc pas option pour agent)");
            }

            if (login_type_str.equals("")){
                login_type_str="agent";
            }
            // options limitative des droits d'utilisateurs
            Log.v(TAG, "retourne login_type_str : "+login_type_str);
            mymodel_pref.put_my_value_string_preference(context, "pref_type_login_strict", login_type_str);
        }
        return login_type_str;
    }

    static public void logout(Context context){
        // Clears the app's own preference store and then the default shared preferences, so the
        // login id is gone and data_user will see an empty id afterwards.
        mymodel_pref.remove_preference(context);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().clear().apply();
        context.startActivity(new Intent(context, SyncSqliteActivity.class));
    }

    static public  String choose_toolbar(Activity activity, JSONObject data_mission,JSONObject dataButton){
        Log.v(TAG, "choose_toolbar start");
        String id_toolbar_adapter= mymodel_json.StrIsInObj(dataButton,"id_toolbar_adapter");
        JSONObject data_user= mymodel_login.data_user(activity);
        String _id_login_user= mymodel_json.StrIsInObj(data_user,"id");
        String get_type_login_user= mymodel_json.StrIsInObj(data_user,"type_login");
        // The controller toolbar is chosen only when type_login contains "ctrl" in any case, the
        // user is not the mission's _id_login and the button defines id_toolbar_adapter_controler;
        // otherwise id_toolbar_adapter is returned, possibly empty.
        if (mymodel_string.containsIgnoreCase(get_type_login_user,"ctrl")){
            String _id_login_session= mymodel_json.StrIsInObj(data_mission,"_id_login");

        if (!_id_login_session.equals(_id_login_user)){
            String id_toolbar_adapter_controler = mymodel_json.StrIsInObj(dataButton,"id_toolbar_adapter_controler");
            Log.v(TAG, "id_toolbar_adapter est maintenant : "+id_toolbar_adapter);
            if (!id_toolbar_adapter_controler.equals("")) {
                id_toolbar_adapter = id_toolbar_adapter_controler;
            }
        }
        } else {
            Log.v(TAG, "est pas de type controleur");
        }
        return  id_toolbar_adapter;
    }
    public static Boolean right_button(String allowed, JSONArray type_login) {
        Boolean right_allowed = true;

        // An empty allowed string, or one that parses to an empty array, allows the button.
        if (!allowed.equals("")) {
            JSONArray AllowedArr = mymodel_json.StringToArray(allowed);
            if (mymodel_json.LengthJSonArray(AllowedArr) > 0) {
                // Once a non-empty list is given, access needs at least one exact, case-sensitive
                // match. For example, allowed '["ctrl","dev"]' with type_login ["agent","dev"]
                // gives true, and with ["agent"] gives false.
                right_allowed = false;
                int count1 = mymodel_json.LengthJSonArray(AllowedArr);
                for (int i = 0; i < count1; i++) {
                    // recup droit necessaire
                    String StrAllowed = mymodel_json.StrIsInArrayIndex(AllowedArr, i);
                    // calcul si a droit
                    int count2 = mymodel_json.LengthJSonArray(type_login);
                    if (count2 > 0) {
                        for (int j = 0; j < count2; j++) {
                            String StrTypeLogin = mymodel_json.StrIsInArrayIndex(type_login, j);
                            if (StrTypeLogin.equals(StrAllowed)) {
                                right_allowed = true;
                            }
                        }
                    }
                }
            }
        }
    return right_allowed;
    }



}
