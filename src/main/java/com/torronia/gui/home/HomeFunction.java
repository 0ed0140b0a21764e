/*
 * Turns a launcher entry into navigation. The map's "id" and "tpl" pick a page and a template row,
 * and some page ids first reset preferences or start or end a punch record. The template's
 * package_name names the activity class to start. That activity receives the caller's class name
 * as "click_button", and the caller then finishes.
 */
package com.torronia.gui.home;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_history;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_login;
import com.torronia.mymodelsqlite.mymodel_pointage;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_toast;

import java.util.HashMap;

import org.json.JSONObject;

public class HomeFunction {
    public static String TAG = "HomeActivityFunction" ;

    /**
     * The map must contain "id"; a missing key leaves id_page null, and the first equals call then
     * throws.
     */
    public static void moduleLaunch(Activity mAct, JSONObject event, HashMap<String, String> map) throws ClassNotFoundException {
        Log.v(TAG, "moduleLaunch FUNCTION =>"+map);
        String id_page = map.get("id");
        String id_tpl = map.get("tpl");

        Log.v(TAG, "id_page =>"+id_page);
        // This id is resolved by login state: a logged-in user gets "iFN5Lwbh", otherwise
        // "5R3jNwGb". The template is set to "aGud3Hd5" in both cases.
        if(id_page.equals("whkttyRo")){
            String id_login = mymodel_login.get_id_login(mAct);
            Log.v(TAG, "id_login =>"+id_login);
            if (!id_login.equals("noconnected")){
                id_page = "iFN5Lwbh";
            }else{
                id_page = "5R3jNwGb";
            }
            id_tpl = "aGud3Hd5";
        }

        // This id only creates a punch record; no page preference is stored and no activity is
        // started.
        if ("priseserv".equals(id_page)){
            mymodel_pointage.create_POINTAGE(mAct);
        }else {
            // For this id the punch must end successfully. If end_POINTAGE returns false, the
            // method returns before any preference or navigation change.
            if ("ocW3b6XP".equals(id_page)) if (!mymodel_pointage.end_POINTAGE(mAct)) return ;
            // The started activity reads its page from this preference, as HomeActivity2.onResume
            // does.
            mymodel_pref.put_my_value_string_preference(mAct, "id_page", id_page);

            if ("ZyZ3eHMP".equals(id_page)) mymodel_history.HistoryReset(mAct);
            if ("G6GUKHol".equals(id_page)) {
                mymodel_pref.put_my_value_string_preference(mAct, "id_selected_SESSION", "");
            }
            if ("1K2AFHLZ".equals(id_page)){
                mymodel_pref.put_my_value_string_preference(mAct , "id_selected_CHASSIS" , "");
                mymodel_pref.put_my_value_string_preference(mAct , "ObjectTmpCHASSIS" , "");
            }

            // A null template row shows a short toast instead of navigating.
            JSONObject obj_tpl = mymodel_sqlite.get_tbl_sqlite(mAct, "smartphone_tpl", "id", id_tpl, "" , "");

            if (obj_tpl != null) {
                String package_name = mymodel_json.StrIsInObj(obj_tpl, "package_name");

                String remove_history = mymodel_json.StrIsInObj(obj_tpl, "remove_history");
                // saved_name_activity is cleared when the template's remove_history is "true" or
                // when the template id is "pfDnTMLV".
                if (remove_history.equals("true")) {
                    mymodel_pref.put_my_value_string_preference(mAct, "saved_name_activity", "");
                }
                if ("pfDnTMLV".equals(id_tpl)) {
                    mymodel_pref.put_my_value_string_preference(mAct, "saved_name_activity", "");
                }

                // An empty package_name ends the method with the preferences already changed and
                // no activity started.
                if (!package_name.equals("")) {
                    // The class name is the app package plus a dot plus the template's
                    // package_name. For example, "gui.home.HomeActivity2" yields
                    // MainApp.app_package_name + ".gui.home.HomeActivity2".
                    String target_activity = MainApp.app_package_name + "." + package_name;
                    try {
                        Class myClass = Class.forName(target_activity);
                        Intent intent = new Intent(mAct, myClass);
                        intent.putExtra("click_button", mAct.getComponentName().getClassName());

                        mAct.startActivity(intent);
                        // finish runs after startActivity, so the launching screen leaves the back
                        // stack once the target is started.
                        mAct.finish();
                    } catch (ClassNotFoundException ex) {
                        Log.e(TAG, "Erreur démarrage activité  " + target_activity + " ... " + ex.toString());
                        mymodel_toast.make_toast(mAct, "Activité en cours de construction ...");
                    }
                }
            } else {
                Toast.makeText(mAct , "Activité en cours de construction" , Toast.LENGTH_SHORT).show();
            }
        }
    }
}
