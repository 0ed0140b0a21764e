package com.torronia.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_history;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_tree;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * gere le retour en arriere dans le programme
 * usage de pile et de messages differes
 *
 */
public class AppService extends Handler {
	
	// conteur d'activité lancé à 0
	public static int activityLaunched = 0;
	// on init un json array pour l'historique
	public static JSONArray jsonArrayHistory = new JSONArray();
	public static JSONObject jsonObjectHistory = new JSONObject();
	private static Context mContext;
	// variable static pour recuperer l'ancien historique
	public static String jsonObjectHistoryTmp = "";
	// tag de debug log
	public static String TAG = "AppService";
	
	// constructeur d'appservice
	public AppService() {
	}
	
	// traite les actions envoyees en differe par launch
	@Override
	public void handleMessage(Message msg) {
		// Messages sent by launch always carry an action; a message without one makes equals
		// throw. Unknown actions fall through and do nothing.
		String action = msg.getData().getString("action");
		if (action.equals("activity_shutdown")) {
			activityShutdown();
			return;
		} else if (action.equals("sync_job")) {
			return;
		} else if (action.equals("sync_job_init")) {
			return;
		} else if (action.equals("network_check")) {
			return;
		}
	}

	public void activityPause(Activity myAct) {
		// Paired with the increment in activityResume. The shutdown action is handled 1500 ms
		// later on this handler's thread, and a following resume may have raised the counter again
		// by then.
		activityLaunched--;
		launch("activity_shutdown", 1500);
	}
	
	public void activityResume(Activity myAct) {
		Log.v(TAG, "ActivityResume Av" + activityLaunched);

		activityLaunched++;
		// mContext is set only here. The static methods that read preferences through mContext
		// need a resume to have run first.
		mContext = myAct.getApplicationContext();

		// Keeps the stored history string as it was before this resume adds the current activity.
		jsonObjectHistoryTmp = mymodel_pref.get_my_value_string_preference(mContext, "jsonObjectHistory");
		// recupere depuis fichier le json array historique
		jsonArrayHistory = mymodel_history.HistoryLoad(mContext);
		
		String act_name = activityShortName(myAct);
		int char_length_history = HistorySize();
		// Coming back to HomeActivity clears the history, so Home starts a new one.
		if (act_name.equals("HomeActivity")) {
			Log.v(TAG, "on est dans accueil => " + act_name);
			// reset history
			jsonArrayHistory = mymodel_history.HistoryReset(mContext);
		}
		// ajoute l'activité en cours
		HistoryAddActivity(myAct);
		
		HistoryRead();

	}
	
	
	
	/**
	 * ajoute une nouvelle activité
	 * @param myAct
	 * json format pour la page   : ;act_name;class_name;id_page;created_on;
	 */
	private void HistoryAddActivity(Activity myAct) {
		Log.i(TAG, "HistoryAddActivity" + myAct.getComponentName());

		String tmp = jsonArrayHistory.toString();
		
		String[] liste_act_not_dupplicate = mymodel_string.explode("SyncSqliteActivity,GenericDuplicateActivity,SyncSqliteDLActivity,SyncSqliteOutActivity", ",");
		int max_liste_act_not_dupplicate = liste_act_not_dupplicate.length;

		String class_name = "";
		String act_name = "";
		// recupere nom de la classe et son nom complet activity
		try {
			class_name = myAct.getComponentName().getClassName();
			// last point
		} catch(Exception e) { 
			e.printStackTrace();
			class_name = "";
		}
		// With no dot, or an empty class name, lastIndexOf gives -1 and the whole string is kept.
		act_name = class_name.substring(class_name.lastIndexOf(".") + 1);
		Log.v(TAG, "HistoryAddActivity act_name => " + act_name);
		// ces activités ne sont jamais ajoutées à l'historique
		int i = 0;
		// Listed activities return before any field is written, so they never enter the history
		// and never change the stored preference.
		for(i = 0; i < max_liste_act_not_dupplicate; i++) {
			String tmp_pattern_el = liste_act_not_dupplicate[i];
			if (act_name.equals(tmp_pattern_el)) {
				Log.v(TAG, "annule car c " + tmp_pattern_el + " => " + act_name);
				return;
			}
		}
		
		mymodel_json.PutStrInObj(jsonObjectHistory, "act_name", act_name);
		mymodel_json.PutStrInObj(jsonObjectHistory, "class_name", class_name);
		String id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
		if (act_name.equals("HomeActivity")) {
			// HomeActivity always gets this fixed id_page, whatever id_page is stored in the
			// preferences.
			id_page = "uP9gPmKM"; // l'id de la page home
		}

		// A page without id_page is never added and the preference is not rewritten, so the stored
		// history stays as it was.
		if (id_page.equals("")) {
			Log.e(TAG, "ATTENTION ID PAGE VIDE dans history add, arrêt fonction !");
			// quitte !
			return;
		}
		
		mymodel_json.PutStrInObj(jsonObjectHistory, "id_page", id_page);
		mymodel_json.PutStrInObj(jsonObjectHistory, "created_on", mymodel_date.gen_date());
		
    	// si une page est en cours
    	JSONObject obj_current_history = get_current_history(myAct);
    	Boolean run_processus = true;
    	if (obj_current_history != null) {
    		String class_name_opp = mymodel_json.IsInObj(obj_current_history, "class_name");
    		String id_page_opp = mymodel_json.IsInObj(obj_current_history, "id_page");
    		// The new entry is skipped only when the last stored entry has both the same class and
    		// the same id_page. The same class with another id_page counts as a new page and is
    		// added.
    		if (class_name_opp.equals(class_name)) {
    			run_processus = false;
    			if (id_page_opp.equals(id_page)) {
    				run_processus = false;
    			} else {
    				run_processus = true;
    			}
    		}
    	}
    	// ajoute l'activité si elle n'est pas déjà la page courante
    	if (run_processus) {
    		if (!id_page.equals("")) {
    			jsonArrayHistory.put(jsonObjectHistory);
    		} else {
    			Log.e(TAG, "ATTENTION id page vide donc ajoute pas cette activité à l'historique => " + jsonObjectHistory);
    		}
    	}
		JSONArray jsonArrayReverseHistory = new JSONArray();
		int max_jsonArrayHistory = mymodel_json.LengthJSonArray(jsonArrayHistory);
		int i_reverse = 0;
		for(i = 0; i < max_jsonArrayHistory; i++) {
			JSONObject obj_in_array = mymodel_json.ObjIsInArrayIndex(jsonArrayHistory, i);
			i_reverse = i - 2;
			if (i_reverse > 0) {
				obj_in_array = mymodel_json.ObjIsInArrayIndex(jsonArrayHistory, i);
			}
		}
		// The whole array is saved as one string under "jsonObjectHistory". get_current_history
		// and the Find methods parse it back from there.
		mymodel_pref.put_my_value_string_preference(mContext, "jsonObjectHistory", jsonArrayHistory.toString());
	}

	/**
	 * parcourt le json array d'historique 
	 */
	@SuppressWarnings("unused")
	public static void HistoryRead() {
		JSONObject obj_row;
	    for (int i = 0; i < jsonArrayHistory.length(); i++) {
	 
	        try {
	 
	            // A row without act_name throws and is skipped, while other missing fields only
	            // print the exception. Nothing is returned or changed.
	            obj_row = jsonArrayHistory.getJSONObject(i);
	            String act_name = obj_row.getString("act_name");
	            String created_on = "";
	            String class_name = "";
	            String id_page = "";

	            try {
		            created_on = obj_row.getString("created_on");

	            } catch(JSONException e) { e.printStackTrace(); }
	            try {
	            	class_name = obj_row.getString("class_name");
	            } catch(JSONException e) { e.printStackTrace(); }
	            id_page = mymodel_json.StrIsInObj(obj_row, "id_page");
	 
	        } catch (JSONException e) {
	 
	            e.printStackTrace();
	 
	        }
	    }
	}

	/**
	 * parcourt le json array d'historique
	 * recherche l'id_page donné
	 * si cette page n'existe pas alors on va la chercher !
	 * @param myAct
	 * @param jsonObjectPage
	 */
	@SuppressWarnings({ "unused", "finally" })
	public static void HistoryReadAndFindPage(Activity myAct, JSONObject jsonObjectPage) {
		JSONObject obj_row;
		
		String id_page_search = mymodel_json.StrIsInObj(jsonObjectPage, "_id_page");
		String i_find = "";
		// conteur des boucles
		int i2 = 0;
		// taille de l'historique avant rechargement depuis le fichier
		int real_jsonArrayHistory = mymodel_json.LengthJSonArray(AppService.jsonArrayHistory);
		AppService.jsonArrayHistory = mymodel_history.HistoryLoad(myAct);
		
	    // The bound is the in-memory size measured before the reload. Rows past the end of the
	    // reloaded array raise JSONException and are skipped by the catch below.
	    for (i2 = 0; i2 < real_jsonArrayHistory; i2++) {
	        try {
	            obj_row = AppService.jsonArrayHistory.getJSONObject(i2);
	            String act_name = obj_row.getString("act_name");
	            String created_on = "";
	            String class_name = "";
	            String id_page = "";

	            try {
		            created_on = obj_row.getString("created_on");

	            } catch(JSONException e) { e.printStackTrace(); }
	            try {
	            	class_name = obj_row.getString("class_name");
	            } catch(JSONException e) { e.printStackTrace(); }
	            id_page = mymodel_json.StrIsInObj(obj_row, "id_page");
	            if (id_page.equals(id_page_search)) {
	            	Log.v(TAG, "Trouve index i " + i2 + " pour id_page_search " + id_page_search);
	            	// There is no break, so a page present several times keeps its last, most
	            	// recent index. An empty i_find means the page was not found.
	            	i_find = "" + i2;
	            }
	    	} catch(JSONException e) {
	            e.printStackTrace();

	 		}
	    }

		// enregistre l'historique avec tous les cas de figures possibles
		if (i_find.equals("")) {
			// si i_find est vide ajout une nouvelle page en fin de tableau...
			JSONObject mobj_page = new JSONObject();
			
	    	mymodel_tree.LoadPage(myAct, id_page_search);
	    	// Relies on LoadPage filling MainApp.result_recursive_json for id_page_search.
	    	JSONObject obj_data = mymodel_json.ObjIsInObj(MainApp.result_recursive_json, "data");
	    	JSONObject obj_tpl = mymodel_json.ObjIsInObj(MainApp.result_recursive_json, "tpl");
			
			// pour le titre...
			String mytitle_fr = mymodel_json.StrIsInObj(obj_data, "title_fr");
			String id_tpl = mymodel_json.StrIsInObj(obj_data, "t");
			// memorise l'id du template
			JSONObject tmp_id_obj_template_in_store = mymodel_json.ObjIsInObj(obj_tpl, id_tpl);
			String table_name_template = mymodel_json.StrIsInObj(tmp_id_obj_template_in_store, "table_name");
			
			JSONObject tmp_id_obj_template_in_local = mymodel_sqlite.get_tbl_sqlite(myAct, "smartphone_tpl", "id", id_tpl, "", "");
			String package_name = mymodel_json.StrIsInObj(tmp_id_obj_template_in_local, "package_name");
			
			// The stored class_name joins the app package and the template's package_name, e.g.
			// "a.b" and "gui.X" give "a.b.gui.X".
			package_name = MainApp.app_package_name +"."+package_name;
			String class_name = package_name;
			
			// Entries built here hold the page title in act_name, not a short class name.
			mymodel_json.PutStrInObj(mobj_page, "act_name", mytitle_fr);
			mymodel_json.PutStrInObj(mobj_page, "class_name", class_name);
			mymodel_json.PutStrInObj(mobj_page, "id_page", id_page_search);
			mymodel_json.PutStrInObj(mobj_page, "created_on", mymodel_date.gen_date());
			
			// sur la derniere entrée
			// remplace l'avant dernier page...
			real_jsonArrayHistory--;
			AppService.jsonArrayHistory.remove(real_jsonArrayHistory);
			mymodel_json.PutObjInArray(AppService.jsonArrayHistory, mobj_page);
			// enregistre immédiatement
			mymodel_pref.put_my_value_string_preference(mContext, "jsonObjectHistory", AppService.jsonArrayHistory.toString());
			// recharge la nouvelle page !
			MainApp.service.activityBack(myAct, 0);
		} else {
			int i_find_int = mymodel_string.StrToInt(i_find);
			
			// reviens d'un cran en arriere car on exclut la page en cours
			real_jsonArrayHistory--;
			// Turns the found index into a level for activityBack, counted back from the last
			// entry. With 5 entries and a match at index 1, the level is 4-1 = 3. activityBack
			// then targets 5-3-1 = 1, provided the reloaded history still holds 5 entries.
			i_find_int = real_jsonArrayHistory - i_find_int;
			
			MainApp.service.activityBack(myAct, i_find_int);
		}

	}

	public int HistorySize() {
		int jsonArrayHistory_size = jsonArrayHistory.length();
		return jsonArrayHistory_size;
	}

	/**
	 * retourne le dernier objet du tableau historique enregistré
	 * @param myAct
	 */
	public static JSONObject get_current_history(Context myAct) {
		String jsonObjectHistory_curr = mymodel_pref.get_my_value_string_preference(myAct, "jsonObjectHistory");
		JSONArray jsonArrayHistory_curr;
		try {
			if (jsonObjectHistory_curr.equals("")) {
				jsonArrayHistory_curr = new JSONArray();
			} else {
				jsonArrayHistory_curr = new JSONArray(jsonObjectHistory_curr);
			}
		} catch (JSONException e) {
			jsonArrayHistory_curr = new JSONArray();
			e.printStackTrace();
		}
		int jsonArrayHistory_curr_length = jsonArrayHistory_curr.length();
		int jsonArrayHistory_curr_length_curr = jsonArrayHistory_curr_length - 1;
		
		JSONObject current_history;
		// An empty or unparseable preference, or a last element that is not an object, all give
		// null.
		if (jsonArrayHistory_curr_length_curr >= 0) {
			try {
				current_history = jsonArrayHistory_curr.getJSONObject(jsonArrayHistory_curr_length_curr);
			} catch (JSONException e) {
				current_history = null;
				e.printStackTrace();
			}
		} else {
			current_history = null;
		}
		return current_history;
	}

	/**
	 * événement de fermeture
	 */
	public void activityShutdown() {
		Log.d(TAG, "activityShutdown " + activityLaunched);
	}
	
	/**
	 * retourne une classe de l'activité sous sa forme courte
     * @param myAct peut être this d'un Activity
	 * @return
	 */
	public static String activityShortName(Activity myAct) {
		// Keeps the text after the last dot, e.g. "a.b.HomeActivity" gives "HomeActivity". A name
		// without a dot is returned whole.
		String class_name = myAct.getComponentName().getClassName();
		String class_name_to_short = class_name.substring( class_name.lastIndexOf( "." ) + 1 );
		return class_name_to_short;
	}
	
	/**
	 * retourne la class java de la dernière activité depuis la pile historique
	 * 
	 * depuis le dernier, celui d'avant, ...
	 * 
	 * @return
	 */
	public Class activityLast() {
		return activityLast(1);
	}
	/**
	 * retourne le X eme dernier dans la liste d'historique
	 * @param versus rang depuis la fin de l'historique
	 * @return le X eme dernier dans la liste d'historique ou en défaut classe de la HomeActivity
	 */
	public static Class activityLast(int versus) {
		// on check si on est obligé de recréer une instance de activité acceuil...
    	String jsonObjectHistory_curr = mymodel_pref.get_my_value_string_preference(mContext, "jsonObjectHistory");
        // An empty preference returns null here, while an empty parsed array falls back to
        // HomeActivity.
        if (jsonObjectHistory_curr.equals("")) {
			jsonArrayHistory = new JSONArray();
	    	return null;
        }
		try {
			// On a parse failure the previous in-memory array is kept and used below.
			jsonArrayHistory = new JSONArray(jsonObjectHistory_curr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int jsonArrayHistory_curr_length = jsonArrayHistory.length();
		Class last_class = null;
		
    	// versus counts back from the end, and 1 is the last entry. If the history is shorter than
    	// versus, the call retries with versus-1: with 3 entries, versus 5 ends at versus 3, which
    	// is index 0. An empty parsed array walks down to versus 0 and gives HomeActivity.
    	if (jsonArrayHistory_curr_length>0 && jsonArrayHistory_curr_length >= versus) {
    		try {
				JSONObject last_history = jsonArrayHistory.getJSONObject(jsonArrayHistory_curr_length - versus);
				String name_class = last_history.getString("class_name");
    			last_class = Class.forName(name_class);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
    	} else if(jsonArrayHistory_curr_length<versus){
    		last_class = activityLast(versus-1);
    	}else{
			try {
				last_class = Class.forName(MainApp.app_package_name+".gui.home.HomeActivity");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
    	}
    	return last_class;
	}
	
	/**
	 * depile la dernière activité dans un Intent
	 * @param myAct
	 */
	public void activityBackOne(Activity myAct) {
		MainApp.isBackTransition = true;
		activityBack(myAct, 1, null);
	}
	
	/**
	 * depile la X eme dernière activité dans un Intent
	 * @param myAct
	 * @param versus 
	 */
	public void activityBack(Activity myAct, int versus) {
		MainApp.isBackTransition = true;
		activityBack(myAct, versus, null);
	}
	
	/**
	 * renvoie l'id_page de cette activité !
	 * recherche la dernière page historique et récupère son id_page
	 * le met dans les préférences
	 * @param myAct
	 * champ de l'historique : ;act_name;class_name;id_page;created_on;
	 */
	public static String FindLastIdActHistory(Activity myAct) {
		Log.v(TAG, "FindLastActHistory");
		String act_class_name = "";
		// recupere le nom de la classe en cours...
		String my_curr_class_name = "";
		try {
			// last point
			my_curr_class_name = myAct.getComponentName().getClassName();
		} catch(Exception e) { e.printStackTrace(); }
		Log.v(TAG, "Nom de l'activité en cours " + my_curr_class_name);
		
		Log.v(TAG, "présentation de l'historique du plus récent au plus ancien ");
    	String jsonObjectHistory_curr = mymodel_pref.get_my_value_string_preference(mContext, "jsonObjectHistory");
        try {
        	if (jsonObjectHistory_curr.equals("")) {
        		jsonArrayHistory = new JSONArray();
        	} else {
	    		jsonArrayHistory = new JSONArray(jsonObjectHistory_curr);
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int jsonArrayHistory_length = jsonArrayHistory.length();
		int jsonArrayHistory_last = jsonArrayHistory_length-1;
		String id_page = "";
		for (int i=0; i<jsonArrayHistory_length; i++) {
			JSONObject obj_row;
			try {
				obj_row = jsonArrayHistory.getJSONObject(i);
				String created_on = mymodel_json.StrIsInObj(obj_row, "created_on");

                act_class_name = mymodel_json.StrIsInObj(obj_row, "class_name");
				String activity_name = mymodel_json.StrIsInObj(obj_row, "act_name");
				String row_id_page = mymodel_json.StrIsInObj(obj_row, "id_page");
				// Only the last entry counts: its id_page is returned, and saved as the "id_page"
				// preference when not empty. An empty history returns "".
				if (i == jsonArrayHistory_last) {
					if ( !row_id_page.equals("") ) {
						mymodel_pref.put_my_value_string_preference(mContext, "id_page", row_id_page);
					} else {
                        Log.e(TAG, "attention id page est vide !");
                    }
					// seul l'id_page de la dernière entrée est retourné
					id_page = row_id_page;
				}
				
			} catch (JSONException e) { e.printStackTrace(); }

		}
		return id_page;
	}
	
	/**
	 * renvoie le nom pour pouvoir executer le retour vers cette activité !
	 * depile la dernière variable historique
	 * @param myAct
	 * champ de l'historique : ;act_name;class_name;id_page;created_on;
	 */
	public static String FindLastActHistory(Activity myAct) {
		// recupere le nom de la classe en cours...
		String my_curr_class_name = "";
		try {
			// last point
			my_curr_class_name = myAct.getComponentName().getClassName();
		} catch(Exception e) { e.printStackTrace(); }
    	String jsonObjectHistory_curr = mymodel_pref.get_my_value_string_preference(mContext, "jsonObjectHistory");
        try {
        	if (jsonObjectHistory_curr.equals("")) {
        		jsonArrayHistory = new JSONArray();
        	} else {
	    		jsonArrayHistory = new JSONArray(jsonObjectHistory_curr);
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int jsonArrayHistory_length = jsonArrayHistory.length();
		int jsonArrayHistory_last = jsonArrayHistory_length-1;
		String class_name = "";
		for (int i=0; i<jsonArrayHistory_length; i++) {
			JSONObject obj_row;
			try {
				obj_row = jsonArrayHistory.getJSONObject(i);
				String created_on = mymodel_json.StrIsInObj(obj_row, "created_on");
				String row_class_name = mymodel_json.StrIsInObj(obj_row, "class_name");
				String activity_name = mymodel_json.StrIsInObj(obj_row, "act_name");
				String id_page = mymodel_json.StrIsInObj(obj_row, "id_page");
				// The class name of the last entry is returned the same way, and an empty history
				// returns "".
				if (i == jsonArrayHistory_last) {
					Log.v(TAG, "je suis au niveau voulu : " + jsonArrayHistory_last);
					if ( !id_page.equals("") ) {
						mymodel_pref.put_my_value_string_preference(mContext, "id_page", id_page);
					} else { Log.e(TAG, "attention id page est vide !");}
					// seule la classe de la dernière entrée est retournée
					class_name = row_class_name;
				}
			} catch (JSONException e) { e.printStackTrace(); }

		}
		return class_name;
	}
	/**
	 * On recherche la bonne page à aller charger :
	 * si l'activité en cours n'est pas la bonne.
	 * @param myAct
	 * @param level
	 * @return 
	 */
	public static String FindGoodActHistory(Activity myAct, int level) {
		if (myAct==null) {
			Log.e(TAG, "myAct est null");
		}
		
		// recupere le nom de la classe en cours...
		String my_curr_class_name = "";
		try {
			// last point
			my_curr_class_name = myAct.getComponentName().getClassName();
		} catch(Exception e) { e.printStackTrace(); }
    	String jsonObjectHistory_curr = mymodel_pref.get_my_value_string_preference(mContext, "jsonObjectHistory");
        try {
        	if (jsonObjectHistory_curr.equals("")) {
        		jsonArrayHistory = new JSONArray();
        	} else {
	    		jsonArrayHistory = new JSONArray(jsonObjectHistory_curr);
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int jsonArrayHistory_length = jsonArrayHistory.length();
		int jsonArrayHistory_last = jsonArrayHistory_length-1;
		// classe et id_page de l'entrée au niveau voulu
		String class_name = "";
		String id_page = "";
		String last_id_page="";
		int i=0;
		// Stays 0 when level is outside the array, so RemoveHistory then receives 0.
		int i_i=0;
		for (i=0; i<jsonArrayHistory_length; i++) {
			JSONObject obj_row_last;
			try {
				obj_row_last = jsonArrayHistory.getJSONObject(i);
				
				try {
					String created_on = obj_row_last.getString("created_on");
				} catch(JSONException e) { e.printStackTrace(); }
				String row_class_name;
				try {
					row_class_name = obj_row_last.getString("class_name");
				} catch(JSONException e) { e.printStackTrace(); row_class_name=""; }
				try {
					String activity_name = obj_row_last.getString("act_name");
				}  catch(JSONException e) { e.printStackTrace(); }

				String row_id_page;
				try {
					row_id_page = obj_row_last.getString("id_page");
				}  catch(JSONException e) { e.printStackTrace(); row_id_page=""; }

				// level is an index from the start of the array, not a distance from the end.
				// activityBack converts its own level with length-level-1.
				if (i == level) {
					Log.v(TAG, "je suis au niveau voulu : " + level+"");
					i_i = level+1;
					id_page = row_id_page;
					class_name = row_class_name;
					// enregistre les valeurs qui sera restaurée au prochain onresume...
					mymodel_pref.put_my_value_string_preference(mContext, "id_page", row_id_page);
					mymodel_pref.put_my_value_object_preference(mContext, "obj_current_history", obj_row_last);
				}
				if (i == jsonArrayHistory_last) {
					Log.v(TAG, "je suis au dernier niveau : " + i);
					// recupere le dernier id_page pour comparaison...
					last_id_page = mymodel_json.StrIsInObj(obj_row_last, "id_page");
					mymodel_json.StrIsInObj(obj_row_last, "act_name");
					Log.v(TAG, "last_id_page ? : " + last_id_page);
				}
			} catch (JSONException e) { e.printStackTrace(); }

		}
		// si le nom de la classe est identique voir les id_page sont idendique...
		if (my_curr_class_name.equals(class_name)) {
			// si la page est identique
			if ( id_page.equals(last_id_page) ) {
				// decrementer le niveau recherché
				class_name = FindGoodActHistory(myAct, level-1);
			} else {
				// suppression de l'historique jusqu'à i_i
				jsonArrayHistory = mymodel_history.RemoveHistory(mContext, i_i);
			}
		}else{
			// suppression de l'historique jusqu'à i_i
			jsonArrayHistory = mymodel_history.RemoveHistory(mContext, i_i);
		}
		if (class_name.equals("")) {
			Log.d(TAG, "class_nameTmp est vide ... "+class_name);
		}
		return class_name;
	}

	/**
	 * simule un post delay...
	 * @param msgAction sous la forme du switch d'action du handleMessage pour switch de callback
	 * 
	 * @param delayMillis délai en millisecondes
	 */
	public void launch(String msgAction, long delayMillis) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("action", msgAction);
		msg.setData(bundle);
		// Delivered to handleMessage on this handler's Looper once delayMillis has passed.
		sendMessageDelayed(msg, delayMillis);
	}
	
	/**
	 * vers l'activité en getClasse depile la dernière activité dans un Intent
	 * @param myAct
	 * champ de l'historique : ;act_name;class_name;id_page;created_on;
	 */
	public void activityBack(final Activity myAct, int level, final Bundle myBundle) {
		Log.i(TAG, "*** activityBack ***");

		if (myAct==null) {
			Log.e(TAG, "myAct est NULL");
		} else {
			Log.v(TAG, "myAct est PAS NULL");
		}
    	// recupere depuis fichier le json array historique
    	jsonArrayHistory = mymodel_history.HistoryLoad(myAct);
    	HistoryRead();
		int jsonArrayHistory_length = jsonArrayHistory.length();
		try {
			MainApp.isBackTransition = true;
			// Fewer than two entries is only logged. The lookup still runs and ends at
			// HomeActivity when no class is found.
			if ( jsonArrayHistory_length < 2) {
				// dernière activité existante = fin de pile !
				Log.i(TAG, "*** ACTIVITY STACK END ***");
			}
			
			// brute chemin de home
	    	String class_home_one = "com."+MainApp.name_app+".gui.home.HomeActivity";
	    	String class_home_two = MainApp.app_package_name+".gui.home.HomeActivity";
	    	
	    	String class_home_in_app = MainApp.app_package_name+".gui.home.HomeActivity";
	    	String final_class_name_to_intent;
	    	
	    	
			// recherche la classe de l'activité correspondante à rechercher
			// à l'indice...
			// attention plus de -1 > apres selection de sous activité revenir pa sur stack -2
			// car remplit immédiatement la première....
			jsonArrayHistory_length = jsonArrayHistory.length();
			// Index counted from the start of the history. The last entry (the current page) is
			// length-1, so level 1 picks the entry before it: with 5 entries, level 1 gives index
			// 3 and level 0 gives index 4.
			int mytarget = jsonArrayHistory_length-level-1;
			
    		final_class_name_to_intent = FindGoodActHistory(myAct, mytarget);
			// recupere l'activité au sommet de la pile
	    	String PackageName = myAct.getPackageName();
	        ActivityManager am = (ActivityManager) myAct.getSystemService(Context.ACTIVITY_SERVICE);
	        // getRunningTasks(1) gives the top activity of the current task, which is compared
	        // with the target below.
	        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
	    	
			// si l'activité en cours n'est plus la même alors lance activité à suivre...
	        String my_curr_class_name;
	        try {
	        	my_curr_class_name = taskList.get(0).topActivity.getClassName();
			} catch (Exception e) {
				my_curr_class_name = null;
				e.printStackTrace();
			}
	        String my_curr_package_name = taskList.get(0).topActivity.getPackageName();
			
	    	Boolean isFinish = true;
	    	// The caller is kept open when the top activity is already the target class.
	    	if ( my_curr_class_name.equals(final_class_name_to_intent) ) {
	    		isFinish = false;
	    	}
	    	
	    	// test si dans l'action mode (bloque sur cette activité) !
	    	String  actionModeKill = MainApp.app_package_name+".cam.MainCamActivity";
	    	// Compared with a fixed class name, not one built from app_package_name. While this
	    	// activity is on top, the caller is not finished.
	    	if(my_curr_class_name.equals("com.torronia.cam.MainCamActivity")){
	    		isFinish = false;
	    	}
	    	
	    	Class ActivityMyClass;
			// si la page est vide on va à l'accueil
			if (final_class_name_to_intent.equals("")) {
				Log.e(TAG, "class name non trouvé donc par défaut retour vers home");
				final_class_name_to_intent = class_home_in_app;
			}
			
	    	ActivityMyClass = null;
			if (final_class_name_to_intent!="") {
		    	Log.v(TAG, "on va vers activité => "+final_class_name_to_intent);
	    		try {
					ActivityMyClass = Class.forName(final_class_name_to_intent);
				} catch (ClassNotFoundException e) {
					myAct.finish();
					e.printStackTrace();
					try {
						ActivityMyClass = Class.forName(class_home_in_app);
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
				}
	    	}
	    	final Intent MyAct_Intent = new Intent(myAct, ActivityMyClass);
	    	if (myBundle!=null) {
	    		// S'il existe un bundle qui contient un champ de l'activité.
	            Set<String> keys = myBundle.keySet();
	            for (String key : keys) {
	            	// Only the editSql key is carried over, and it is read as a boolean.
	            	if (key.equals("editSql")) {
	    	    		// ajout la varaible au prochain Intent
	    	    		MyAct_Intent.putExtra(key, myBundle.getBoolean(key));
	            	}
	            }
	    	}

			myAct.startActivity(MyAct_Intent);
			
	    	if (isFinish) {
	    		myAct.finish();
	    	}
    	} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * supprimme et vers l'activité en getClasse depile la dernière activité dans un Intent
	 * pour un ajout d'id_page à la page historique en cours...
	 * nécessite jsonArrayHistory
	 * @param myAct
	 * @param myBundle
	 * champ de l'historique : ;act_name;class_name;id_page;created_on;
	 */
	public void activityRemoveX(final Activity myAct, int level, final Bundle myBundle) {
		Log.i(TAG, "*** activityBack ***");

		if (myAct==null) {
			Log.e(TAG, "myAct est NULL");
		}
    	// recupere depuis fichier le json array historique
    	jsonArrayHistory = mymodel_history.HistoryLoad(myAct);
    	HistoryRead();
		int jsonArrayHistory_length = jsonArrayHistory.length();
		try {
			MainApp.isBackTransition = true;
			if ( jsonArrayHistory_length < 2) {
				// dernière activité existante = fin de pile !
				Log.i(TAG, "*** ACTIVITY STACK END ***");
			}
			
			// brute chemin de home
	    	String class_home_one = "com."+MainApp.name_app+".gui.home.HomeActivity";
	    	String class_home_two = "com."+MainApp.name_app+".gui.home.HomeActivity";
	    	
	    	// Home is built from name_app here, while activityBack uses app_package_name.
	    	String class_home_in_app = "com."+MainApp.name_app+".gui.home.HomeActivity";
	    	String final_class_name_to_intent;
	    	
	    	
			// recherche la classe de l'activité correspondante à rechercher
			// à l'indice !
			// attention plus de -1 > apres selection de sous activité revenir pa sur stack -2
			// car remplit immédiatement la première....
			jsonArrayHistory_length = jsonArrayHistory.length();
			int mytarget = jsonArrayHistory_length-level-1;
			
    		// Resolving the target trims the stored history and rewrites the id_page and
    		// obj_current_history preferences, as in activityBack.
    		final_class_name_to_intent = FindGoodActHistory(myAct, mytarget);
    	
			// si la page est vide on va à l'accueil
			if (final_class_name_to_intent.equals("")) {
				final_class_name_to_intent = class_home_in_app;
			}
			
	    	Class ActivityMyClass = null;
			if (final_class_name_to_intent!="") {
		    	Log.v(TAG, "on va vers activité => "+final_class_name_to_intent);
	    		try {
					ActivityMyClass = Class.forName(final_class_name_to_intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
	    	}
	    	final Intent MyAct_Intent = new Intent(myAct, ActivityMyClass);
	    	if (myBundle!=null) {
	    		// S'il existe un bundle qui contient un champ de l'activité.
	            Set<String> keys = myBundle.keySet();
	            for (String key : keys) {
	            	Log.v(TAG, "add to bundle => "+key + " : " + myBundle.getString(key));
	            	if (key.equals("editSql")) {
	    	    		// ajout la varaible au prochain Intent
	    	    		MyAct_Intent.putExtra(key, myBundle.getBoolean(key));
	            	}
	            }
	    	}
    	} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * retourne le nom de classe de la dernière activité de l'historique
	 * @param myAct
	 * @return
	 */
	public static String activityRestart(Activity myAct) {
		String class_name = "";
    	// recupere depuis fichier le json array historique
    	jsonArrayHistory = mymodel_history.HistoryLoad(myAct);
    	HistoryRead();
		try {
			int jsonArrayHistory_length = jsonArrayHistory.length();
			// Returns the class of the last stored entry and, as a side effect, saves its id_page.
			class_name = FindLastActHistory(myAct);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return class_name;
	}
	
	
	/**
	 * va directement à l'activité demandé !
	 * à défaut retourne vers la HomeActivity
	 *
	 * @param myAct
	 * @param class_name
	 */
	public static void go_act(Activity myAct, String class_name) {

		// lance l'activité demandé
		Class ActivityMyClass = null;
		try {
			ActivityMyClass = (Class)Class.forName(class_name);
		} catch (ClassNotFoundException e) {  e.printStackTrace(); }
		// A class that cannot be loaded is replaced by HomeActivity under app_package_name. The
		// caller is finished in both cases.
		if (ActivityMyClass==null) {
			Log.e(TAG, "erreur sur class_nameTmp => "+class_name);
			mymodel_string.ExplodeString(class_name, "gui");
			String class_name_home = MainApp.app_package_name + ".gui.home.HomeActivity";
			try {
				ActivityMyClass = Class.forName(class_name_home);
			} catch (ClassNotFoundException e1) { 
				e1.printStackTrace();
			}
		}
		final Intent MyAct_Intent = new Intent( myAct, ActivityMyClass);
		myAct.startActivity(MyAct_Intent);
		myAct.finish();
	}
	
}
