package com.torronia.gui.home;

import android.util.Log;

import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_pref;

/**
 * Accueil sans session ("home1", version V1). C'est l'écran de HomeActivity2 (menu_quad, widgets,
 * broadcasts) sur la page d'accueil MainApp.id_page_home, la page qu'AppService inscrit toujours
 * pour HomeActivity dans l'historique.
 */
public class HomeActivity extends HomeActivity2 {
    private String TAG = "HomeActivity";

    @Override
    public void onResume() {
        Log.d(TAG, "HOME ACTIVITY ON RESUME");
        // HomeActivity2 relit "id_page" à chaque reprise
        mymodel_pref.put_my_value_string_preference(this, "id_page", MainApp.id_page_home);
        super.onResume();
    }
}
