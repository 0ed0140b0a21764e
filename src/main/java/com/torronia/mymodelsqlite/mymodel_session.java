/*
 * Manages work sessions stored in local SQLite tables and string preferences: it picks the next
 * upcoming session, builds and shows reminder and clock-in modals, records reminder snoozes, tests
 * whether a session is running, and groups unsent row ids per session across sync tables. The
 * preference id_selected_SESSION drives most methods. find_next_session writes id_session_remind,
 * which remind_later reads, so a reminder must be computed before it can be snoozed. remind_later
 * inserts REMIND rows that remind_session later reads to suppress repeats. create_array_session
 * stores its result under list_data_session, which load_list_data_session parses back.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.torronia.app.MainApp;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_session {
	public static String TAG = "mm_session";

	/**
	 * Doubles each single quote so the value can sit inside a single-quoted SQL literal; null
	 * becomes the empty string, so a null id matches only rows whose column is empty.
	 */
	private static String sql_escape(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * Same as sql_escape but for double quotes, used where the value is wrapped in double quotes
	 * instead.
	 */
	private static String sql_escape_dq(String value) {
		return value == null ? "" : value.replace("\"", "\"\"");
	}

	/**
	 * Quotes a table name as an SQL identifier with inner quotes doubled, so a name such as a"b
	 * becomes "a""b" and cannot end the quoting early.
	 */
	private static String sql_table(String name) {
		return "\"" + sql_escape_dq(name) + "\"";
	}

	/**
	 * Lets an integer text go unquoted so the comparison stays numeric: "0" stays 0, while "x"
	 * becomes 'x'; text too large for a long also takes the quoted branch.
	 */
	private static String sql_number(String value) {
		try {
			Long.parseLong(value);
			return value;
		} catch (NumberFormatException e) {
			return "'" + sql_escape(value) + "'";
		}
	}

    /**
     * Returns the array that create_array_session last saved as text under list_data_session; the
     * parsing is left to mymodel_json.StrToArray.
     */
    public static JSONArray load_list_data_session(Context mContextR) {
    	Log.i(TAG, "load_list_data_session start ");
		String restore = mymodel_pref.get_my_value_string_preference(mContextR,"list_data_session");
		Log.i(TAG, "restore : " + restore);
		JSONArray restore_array = mymodel_json.StrToArray(restore);
    	int count = mymodel_json.LengthJSonArray(restore_array);
        Log.i(TAG, "restore_array : " + restore_array);
		return restore_array;
    }
    /**
     * Looks up the SESSION row for the selected session id. With no selected id it returns a fresh
     * empty object, but a failed lookup returns whatever get_tbl_sqlite gave, possibly null, so
     * callers see either case. A missing login is only logged.
     */
    public static JSONObject data_session(Context mContextR) {
       	JSONObject data = new JSONObject();
       	String pref_id_session = mymodel_pref.get_my_value_string_preference(mContextR,"id_selected_SESSION");
       	Log.e(TAG, "pref_id_session : " + pref_id_session);
       	JSONObject DataSession = new JSONObject();
       	
    	String pref_id_login = mymodel_pref.get_my_value_string_preference(mContextR, MainApp.key_id_login_pref);
    	if(pref_id_login.equals("")) {
    		Log.e(TAG, "pref_id_login est vide !");
    	}
       	if(!pref_id_session.equals("")) {
           	DataSession = mymodel_sqlite.get_tbl_sqlite(mContextR, "SESSION","id",pref_id_session,"","");
            if(DataSession == null) {
            	Log.e(TAG, "DataSession est vide !");
            }
       	}
       	else {
       		Log.e(TAG, "id_selected_SESSION est vide");
       	}
  		return DataSession; 
    }

    /**
     * Finds the session of this login on the given day ("tomorrow" or, for any other value, today)
     * that starts soonest after now, and saves its id under id_session_remind for remind_later.
     */
    public static JSONObject find_next_session(Context mContextR,String Day) {
    	Log.v(TAG, "find_next_session start");

    	String pref_id_login = mymodel_pref.get_my_value_string_preference(mContextR, MainApp.key_id_login_pref);
    	String date_today = mymodel_date.gen_date_only();
    	
    	if (Day.equals("tomorrow")) {
    		date_today = mymodel_date.gen_date_tomorrow();
    	}
    	// LIKE with a trailing % is a prefix match on the start text, so it selects every unlocked
    	// session whose start begins with the chosen date.
    	String req_recup_session_day = "SELECT * FROM SESSION WHERE _id_login = '"+sql_escape(pref_id_login)+"' AND start LIKE '"+sql_escape(date_today)+"%' AND locked = '' ORDER BY created_on ASC";
 	    JSONArray list_session = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContextR, req_recup_session_day);
 	   int count = mymodel_json.LengthJSonArray(list_session);
		
 	    JSONArray calcul_minute_session = new JSONArray();
 	    JSONObject data_session_temp;
    	data_session_temp = new JSONObject();
    	
    	for(int l=0;l<count;l++) {
    		 JSONObject json = mymodel_json.ObjIsInArrayIndex(list_session, l);
    		 
    		 String id_session_temp = mymodel_json.StrIsInObj(json, "id");
    		 
    		 String req_find_pointage = "SELECT * FROM POINTAGE WHERE _id_session = '"+sql_escape(id_session_temp)+"'";
    		 JSONArray res_find_pointage = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContextR, req_find_pointage);
    		 JSONObject json_pointage = mymodel_json.ObjIsInArrayIndex(res_find_pointage, 0);
    		 String isscan = mymodel_json.StrIsInObj(json_pointage, "_is_scan");
    		 
    		 String cur_dateFR = mymodel_date.gen_date_min();
    		 String cur_dateDB = cur_dateFR;
			 String date_session =  mymodel_json.StrIsInObj(json, "start");
			 String date_session_title =  mymodel_json.StrIsInObj(json, "title");
			 
			 // The start is cut to its first 16 characters before being compared with the
			 // minute-precision value from gen_date_min.
			 if(mymodel_string.StrLength(date_session).intValue() > 16) {
				 date_session = mymodel_string.substr(date_session,0,16);
			 }
			 
			 // The interval in milliseconds is reduced to whole minutes by integer division:
			 // 5,430,000 ms gives 5430 s, then 90 minutes.
			 long milliseconds = mymodel_date.comparedateinterval(cur_dateDB, date_session);
			 long seconds = (milliseconds / 1000);
			 long minutes = seconds / 60;
			 Log.v(TAG, l+" : Entre " + cur_dateFR + " et " + date_session + " -  nbr minutes : "+minutes);
			 // Only sessions with a positive minute count are kept; a zero or negative count drops
			 // the session from the choice.
			 if(minutes > 0) { 
				 data_session_temp = new JSONObject();
				 mymodel_json.PutStrInObj(data_session_temp, "id", id_session_temp);
				 mymodel_json.PutStrInObj(data_session_temp, "min", ""+minutes);
				 mymodel_json.PutStrInObj(data_session_temp, "title", ""+date_session_title);
				 mymodel_json.PutStrInObj(data_session_temp, "start", ""+date_session);
				 mymodel_json.PutObjInArray(calcul_minute_session, data_session_temp);
			 }
    	}
    	// After sorting on the stored "min" text, the first entry is taken as the next session;
    	// with no candidates the lookup is on an empty array.
    	calcul_minute_session = mymodel_json.sortJsonArray(calcul_minute_session, "min");
    	JSONObject data_session_res = mymodel_json.ObjIsInArrayIndex(calcul_minute_session, 0);
    	
    	// Saved even when no session was found, so an earlier id under id_session_remind is
    	// replaced.
    	mymodel_pref.put_my_value_string_preference(mContextR,"id_session_remind", mymodel_json.StrIsInObj(data_session_res, "id"));
    
    	return data_session_res;
	}
    /**
     * Shows the reminder built by remind_session in the fixed MODALE record LTBHsh5e, doing
     * nothing when the message title is empty.
     */
    public static void remind_session_act(Activity mContextR) {
    	
    	JSONObject data_remind_session = remind_session(mContextR);
    	
    	String msg_title_remind = mymodel_json.StrIsInObj(data_remind_session, "msg_title");
    	if(!msg_title_remind.equals("")) {
	    	String status = msg_title_remind+"\n<br><br>"+mymodel_json.StrIsInObj(data_remind_session, "msg_text");
	    	// The row text is updated before the display is scheduled; the title and body are
	    	// joined with both a newline and HTML line breaks, and apostrophes are doubled for the
	    	// SQL literal.
	    	mymodel_sqlite.sqlite_exec_raw(mContextR, "UPDATE MODALE set text_fr = '"+status.replace("'", "''")+"' WHERE id = 'LTBHsh5e'");
	    	
	    	final Activity mContextRR = mContextR;
			// A Handler built without a Looper attaches to the calling thread's Looper, so this
			// must run on a thread that has one, such as the main thread; the modal opens one
			// second later.
			new Handler().postDelayed(new Runnable() {
			    public void run() {
			        
			    	JSONObject ObjData = new JSONObject();
					mymodel_json.PutStrInObj(ObjData,"id_modale", "LTBHsh5e");
					mymodel_json.PutStrInObj(ObjData,"text_fr", "LTBHsh5e");
					mymodel_toast.start_modale_id(mContextRR, ObjData);
			    }
			}, 1000L);
	    }

    }
    /**
     * Builds the reminder message for the next session of today, or of tomorrow when today has
     * none. It returns null when there is no login, when a recent snooze blocks it, when the
     * session has no start, or when the start is already past.
     */
    public static JSONObject remind_session(Context mContextR) {
    	JSONObject data_remind_session = new JSONObject();
    	String cur_date = mymodel_date.gen_date();
    	
    	String get_id_session = mymodel_pref.get_my_value_string_preference(mContextR,"id_selected_SESSION");
    	String get_id_login = mymodel_pref.get_my_value_string_preference(mContextR,MainApp.key_id_login_pref);
    	if(get_id_login.equals("")) {
    		return null;
    	}
	    	JSONObject data_session = find_next_session(mContextR,"today");
	    	String get_id_session_res = mymodel_json.StrIsInObj(data_session, "id");
	    	if(get_id_session_res.equals("")) {
	    		// Today's search yields no id when every session of today has already started, so
	    		// tomorrow's sessions are tried.
	    		data_session = find_next_session(mContextR,"tomorrow");
	    	}
	    	
	    	String get_id_session_remind = mymodel_json.StrIsInObj(data_session, "id");
			// Takes the newest REMIND row for that session, sorted on created_on in descending
			// order.
			JSONObject data_remind = mymodel_sqlite.get_tbl_sqlite(mContextR, "REMIND", "_id_session", get_id_session_remind, "created_on", "desc");
			String repeat = mymodel_json.StrIsInObj(data_remind, "repeat");
	    	
			String id_remind = mymodel_json.StrIsInObj(data_remind, "id");
			String created_on_remind = mymodel_json.StrIsInObj(data_remind, "created_on");
			Log.v(TAG, "created_on_remind : "+created_on_remind);
			// si reminder_vieux
			long diff_minutes_remind = mymodel_date.comparedateinterval(created_on_remind, mymodel_date.gen_date());
			// The age of that snooze in minutes; past 10 minutes every REMIND row of the session
			// is deleted and the snooze is treated as absent.
			diff_minutes_remind = (diff_minutes_remind/1000)/60;
			if(diff_minutes_remind > 10) {
				mymodel_sqlite.sqlite_exec_raw(mContextR, "DELETE FROM REMIND WHERE _id_session = '"+sql_escape(get_id_session_remind)+"'");
				id_remind = "";
			}
			
			// A live snooze with repeat "false" blocks the reminder; any other repeat value blocks
			// it only while fewer than 10 minutes have passed since it was created.
			if(!id_remind.equals("")) {
				if(repeat.equals("false")) {
					return null;
				}
				else {
					long calcul_today = mymodel_date.twoDatesBetweenTimeMin(created_on_remind, cur_date);
					if(calcul_today < 10) {
						return null;
					}
				}
			}
			String date2 = mymodel_json.StrIsInObj(data_session, "start");
			
			String title = mymodel_json.StrIsInObj(data_session, "title");
			String end_session  = mymodel_json.StrIsInObj(data_session, "end");
			int strlen_date2 = date2.length();
			if(strlen_date2 == 0) {
				return null;
			}
			
			// A start with 16 characters has no seconds, so ":00" is appended to match the full
			// date form used for the current time.
			if(strlen_date2 == 16 ) { 
				date2 += ":00";
			}
			
			// The difference is divided by 1000 and then by 60 to get whole minutes until the
			// start: 8,100,000 gives 8100 then 135.
			long diff_time_session_sec  = mymodel_date.twoDatesBetweenTime(cur_date, date2);
			long diff_time_session_min = (diff_time_session_sec / 1000);
			long diff_time_session_min_maximum = diff_time_session_min / 60;

			// A negative count means the session has already started, so no reminder is produced.
			if(diff_time_session_min_maximum < 0) { return null; }
			
			// Beyond this limit, control falls through to the final return of the still-empty
			// result object.
			if(diff_time_session_min_maximum < 120000000){
	    		
				String msg_calcul = "";
				String msg_fin = "";
				String pluriel = "";
				
    			// A further division by 1000 feeds timeConversion; its result is only tested, and
    			// the message built below does not use it.
    			diff_time_session_sec = diff_time_session_sec / 1000;
    			String Duration = mymodel_date.timeConversion((int) diff_time_session_sec);
    			
    			if(Duration.equals("")) {
    					msg_fin = "";
    			}
    				 // The plural suffix is added for more than one minute, so 1 minute stays
    				 // singular.
    				 if(diff_time_session_min_maximum > 1) {  pluriel = "s"; }
    				 long days = diff_time_session_min_maximum / (24 * 60);  
    				 
    			     msg_calcul = "minute"+pluriel;
    				 msg_fin = "Prochaine mission dans "+diff_time_session_min_maximum+" "+msg_calcul;
    				
    				 // Above 60 minutes the count becomes whole hours plus a remainder: 135 gives
    				 // "2 heures et 15 minutes" and 61 gives "1 heure et 1 minutes"; exactly 60
    				 // stays "60 minutes".
    				 if(diff_time_session_min_maximum > 60) {
    					
    					long plur = (diff_time_session_min_maximum / 60);
    					if(plur > 1) {  pluriel = "s"; } else { pluriel = ""; }
    					long hours = diff_time_session_min_maximum / (60);   
    					// get modulo of divide. 
    					hours = plur;
    					long minute = 0;
    					minute = diff_time_session_min_maximum - (60 * hours);
    					msg_fin = "Prochaine mission dans "+hours+" heure"+pluriel;
    					if(minute > 0) {
    						msg_fin += " et "+minute+" minutes";
    					}
    				 }
    				
				// Besides the message, fixed routing values and the session id are put in the
				// result for its consumer.
				mymodel_json.PutStrInObj(data_remind_session, "msg_title", msg_fin);
	            mymodel_json.PutStrInObj(data_remind_session, "msg_text", title+" ");
			
				mymodel_json.PutStrInObj(data_remind_session, "broadcast_name", "generic_activity");
				mymodel_json.PutStrInObj(data_remind_session, "function_name", "modale");
				mymodel_json.PutStrInObj(data_remind_session, "_id_toolbar_bottom", "fbFEDEbN");
				mymodel_json.PutStrInObj(data_remind_session, "id_session", get_id_session_remind);
				
	            return data_remind_session;
	            
	    	}
		return data_remind_session;
    }
    /**
     * Records a snooze for the session saved by find_next_session as a new REMIND row stamped with
     * the current date, which remind_session reads to hold back the next reminder.
     */
    public static void remind_later(Context mContextR, JSONObject objData) {
		
    	String get_id_session_remind = mymodel_pref.get_my_value_string_preference(mContextR, "id_session_remind");
    	
    	if(get_id_session_remind.equals("")) {
    		Log.e(TAG, "id_selected_SESSION vide !"); 
    		return;
    	}
    	String function_name = mymodel_json.StrIsInObj(objData, "function_name");
    	JSONObject dataRemind = new JSONObject();
    	
    	// "remind_later" stores repeat "true" and "RemindGoToActivityDirective" stores "false";
    	// any other name stores no repeat key, and remind_session then treats the row as repeating
    	// since only "false" blocks outright.
    	if(function_name.equals("remind_later")) { 
    		mymodel_json.PutStrInObj(dataRemind, "repeat", "true");
    	}
	    if(function_name.equals("RemindGoToActivityDirective")) { 
	    	mymodel_json.PutStrInObj(dataRemind, "repeat", "false");
		}
	    mymodel_json.PutStrInObj(dataRemind, "id", mymodel_string.gen_uuid());
		mymodel_json.PutStrInObj(dataRemind, "created_on", mymodel_date.gen_date());
	    mymodel_json.PutStrInObj(dataRemind, "function_name", function_name);
		mymodel_json.PutStrInObj(dataRemind, "_id_session", get_id_session_remind);
		mymodel_sqlite.insert_into_sqlite(mContextR, "REMIND", dataRemind);
		return;
	}
    /**
     * Returns the session's start and end plus an inrange flag that is true only when the current
     * time falls between them according to mymodel_date.cur_date_is_in_range.
     */
    public static JSONObject is_session_started(Context mContextR, String get_id_session) {
		
		Boolean inrange = false;
		JSONObject result = new JSONObject();
		JSONObject data_session = mymodel_sqlite.get_tbl_sqlite(mContextR, "SESSION", "id", get_id_session, "", "");
		String start_session = mymodel_json.StrIsInObj(data_session, "start");
		String end_session = mymodel_json.StrIsInObj(data_session, "end");
		
		mymodel_json.PutStrInObj(result, "start_session", start_session);
		mymodel_json.PutStrInObj(result, "end_session", end_session);
		
		// Without a start the range check is skipped and inrange is false; this also covers a
		// session id with no row.
		if(start_session.equals("")) {
			mymodel_json.PutBoolInObj(result, "inrange", inrange);
			return result;
		}
		
		inrange = false;
		Boolean cur_date_is_in_range = mymodel_date.cur_date_is_in_range(start_session,end_session);
		if(cur_date_is_in_range) {
			inrange = true;
		}
		mymodel_json.PutBoolInObj(result, "inrange", inrange);
		return result;
	}
/**
 * Prompts the user to clock in for the selected session, via modal NER4LHfy after one second. It
 * first saves the session's model id and the start hour, minute and reordered date in preferences.
 * It stops silently when the template gives no pointage modal id, no session is selected or found,
 * a clock-in already exists, or the session's end is past.
 */
public static void start_session(final Activity mActR, JSONObject objSend) {
		
		String id_modale;
		
		Log.i(TAG, "start modale session");
		id_modale = mymodel_json.StrIsInObj(objSend, "id_modale_pointage");
		Log.i(TAG, "id_modale_pointage x1 : "+ id_modale);
		
		// The modal id in objSend only gates the prompt; the modal shown later is the fixed
		// NER4LHfy.
		if(mymodel_string.StrLength(id_modale).intValue() == 0) {
			
		    Log.e(TAG, "active pas proposition de pointage début car id modale non renseignée dans TPL");
			return;
		}
		
		String get_id_session = mymodel_pref.get_my_value_string_preference(mActR,"id_selected_SESSION");
		Log.i(TAG, "x11 get_id_session : "+ get_id_session);
		if(get_id_session.equals("")) {
			Log.e(TAG, "xattention id session vide");
			return;
		}
		
		JSONObject data_session = mymodel_sqlite.get_tbl_sqlite(mActR,"SESSION","id",get_id_session,"","");
		if(mymodel_json.StrIsInObj(data_session, "id").equals("")) {
			return;
		}
		
		// An existing clock-in means the prompt is not needed.
		Boolean check_pointage_start = mymodel_pointage.check_pointage_start(mActR);
		if(check_pointage_start) {
			return;
		}
		
		String DatenowFR = mymodel_date.gen_date();
		String end = mymodel_json.StrIsInObj(data_session, "end");
		Log.i(TAG, "end pour pointage x2 : "+end);
		if(mymodel_date.DatetimeIsAfter(DatenowFR, end)) {
			Log.i(TAG, "demande pas pointage car date / heure en cours ("+DatenowFR+") est après date de fin ("+end+")");
			return;
		}
		else {
			Log.i(TAG, "demande  pointage car date / heure en cours est avant date de fin");
		}
		
		// The start is split on the space into date and time. Each indexed read is wrapped so a
		// missing part leaves the empty default, and an empty date ends the method.
		String[] explodeStart = mymodel_string.explode(mymodel_json.StrIsInObj(data_session, "start"),  " ");
		String date_start = "";
		try { 
			date_start = explodeStart[0]; 
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		if(date_start.equals("")) { return; }
		
		String hour_start = "";
		try { 
			hour_start = explodeStart[1]; 
		} catch (Exception e) { 
			e.printStackTrace(); 
		}  
		String[] explodeHourStart = mymodel_string.explode(hour_start, ":");
		String session_hour_french = "";
		try { 
			session_hour_french = explodeHourStart[0]; 
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		String session_min_french = "";
		try { 
			session_min_french = explodeHourStart[1]; 
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		// The dash-separated date is reversed into day/month/year order with slashes; it must have
		// three parts, as these reads are not wrapped.
		String[] explodeStart2 = mymodel_string.explode(date_start,  "-");
		String session_date_french = explodeStart2[2]+"/"+explodeStart2[1]+"/"+explodeStart2[0];
		
		// These values are saved before the delayed modal is scheduled, so they are in place when
		// it opens.
		mymodel_pref.put_my_value_string_preference(mActR,"id_selected_SESSION_MODEL",mymodel_json.StrIsInObj(data_session, "_id_session_model"));
		mymodel_pref.put_my_value_string_preference(mActR,"session_hour_french",session_hour_french);
		mymodel_pref.put_my_value_string_preference(mActR,"session_min_french",session_min_french);
		mymodel_pref.put_my_value_string_preference(mActR,"session_date_french",session_date_french);
		
		new Handler().postDelayed(new Runnable() { public void run() {
	        	JSONObject ObjData = new JSONObject();
				mymodel_json.PutStrInObj(ObjData,"id_modale", "NER4LHfy");
				mymodel_json.PutStrInObj(ObjData,"text_fr", "NER4LHfy");
				mymodel_toast.start_modale_id(mActR, ObjData);
	        }
		}, 1000L);
	}
	/************************************************************************************************************
	 *  ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * 
	 * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! *
	 * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! *
	 * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! * ! *
	 *                         							 JSON DATA SESSION 
	 *************************************************************************************************************/ 
    public static JSONObject load_object_session(Context mContext,String id_session) {
    	// Returns the SESSION row for the id; if it is gone, the deleted copy saved in TRASH;
    	// failing both, an object holding only the id, so the result is never null.
    	Log.i(TAG, "load_object_session start : "+ id_session);
    	JSONObject rec_session = mymodel_sqlite.get_tbl_sqlite(mContext,"SESSION", "id","" + id_session,"","");
    	if(rec_session == null) {
    		
    		Log.e(TAG, "la session recherchée " + id_session + " existe plus dans la table, je cherche dans poubelle");
			// The two column names and the two values are each passed joined by a pipe, matching
			// the trash entry for table SESSION with this object id.
			JSONObject rec_trash = mymodel_sqlite.get_tbl_sqlite(mContext,"TRASH", "table_object|id_object","SESSION|" + id_session,"","");
			if(rec_trash != null) {
				Log.i(TAG, "TrashItem ? "+ rec_trash);
				String DeletedItemStr = mymodel_json.StrIsInObj(rec_trash, "data_object");
				Log.i(TAG, "DeletedItemStr ? "+ DeletedItemStr);
				// Every backslash is removed from the stored text before parsing, so any escaping
				// inside it is dropped entirely.
				DeletedItemStr = DeletedItemStr.replace("\\", "");
				Log.i(TAG, "DeletedItemStr unescaped ? "+ DeletedItemStr);
				JSONObject DeletedItem = mymodel_json.StrToObject(DeletedItemStr);
				Log.i(TAG, "DeletedItem object ? "+ DeletedItem);
				rec_session = DeletedItem;
			}
			else {
				Log.e(TAG, "existe pas dans poubelle alors je génére une fausse entrée");
				rec_session = new JSONObject();
				
				mymodel_json.PutStrInObj(rec_session, "id", id_session);
			}
 		}
    	else {
    		Log.i(TAG, "SESSION object ok dans table session ? "+ rec_session);
    	}
    	return rec_session;
	}
	/**
	 * Collects, for each session, the ids of rows in the sync tables whose sended value equals
	 * SV_ALT ("0" by default). It loads each session object, attaches that summary as text under
	 * "synth", saves the array under list_data_session and returns it. When a session is selected,
	 * the queries are narrowed toward that session.
	 */
	public static JSONArray create_array_session(Context mContextR) {
		Log.i(TAG, "create_array_session start");
		mymodel_pref.create_log("create_array_session start");
		
		JSONArray array_session = new JSONArray();
		
	    JSONObject CompileIDSsession =  new JSONObject();
		String get_id_session = mymodel_pref.get_my_value_string_preference(mContextR,"id_selected_SESSION");
		
		String SV_ALT = mymodel_pref.get_my_value_string_preference(mContextR,"SV_ALT");
        
        if(!SV_ALT.equals("")) {
        	Log.i(TAG, "passe sur sv alt "+ SV_ALT);
        }
        else {
        	SV_ALT = "0";
        }
        
		mymodel_pref.create_log("deduire les ids session disponibles a partir de certaines tables");
		
		// on fabrique la ciblage
		JSONObject RecSCSession = mymodel_json.get_tbl_json(mContextR,"sync_command_data","name","out_login","","");
		 // The table list comes from the sync command record named out_login.
		 String req_recup_table = "";
		 JSONArray table_list = new JSONArray();
		 JSONArray table_list_base = mymodel_json.ArrayIsInObj(RecSCSession, "table_list");
	     Log.i(TAG, "table_list_base : "+ table_list_base);
	        int count_table_list = mymodel_json.LengthJSonArray(table_list_base);
		 for(int j=0;j<count_table_list;j++) {
			 String table_name = mymodel_json.StrIsInArrayIndex(table_list_base,j);
			 
			// si table a table file
			JSONObject tpl_table_file_exist = mymodel_tpl.table_has_file(mContextR, table_name);
			
			// Each table is listed, followed by its "<db>_file" companion when the template
			// reports a file table for it, so file rows are counted too.
			mymodel_json.PutStrInArray(table_list, table_name);
	    	
			if(tpl_table_file_exist != null) {
	       		// on va rechercher le nom de la table fichier	       		
	       		String table_name_file = ""; 
	    		Log.v(TAG, "Ajout à la file commande supplementaire pour la table fichier attenante");
	       		table_name_file = mymodel_json.StrIsInObj(tpl_table_file_exist, "db") + "_file";
	      		String table_name_file_type = mymodel_json.StrIsInObj(tpl_table_file_exist, "db_type");
	      		Log.v(TAG, "table_name_file pour ajout fichier : "+ table_name_file+", type : "+ table_name_file_type);
	      		mymodel_json.PutStrInArray(table_list, table_name_file); 
	      	} 

		 }	
		 Log.v(TAG, "table_list avec tables fichiers : "+ table_list);
		 int count_table_list_file = mymodel_json.LengthJSonArray(table_list);
			for(int i=0;i<count_table_list_file;i++) {
				 String table_name = mymodel_json.StrIsInArrayIndex(table_list,i);
				 
				 
				req_recup_table = "";
				
				
				Log.i(TAG, "requete test recup table_name x223 : "+ table_name);
				
				// Whether a table has an _id_session field is read from its "<table>_form"
				// definition. Those tables return _id_session for grouping; others return only
				// ids.
				if(!get_id_session.equals("")) { // si je suis dans session
					Log.i(TAG, "si je suis dans session");
					
					if(!table_name.equals("SESSION")) { // si table est différent de SESSION
						Log.i(TAG, "table est PAS session xD1");
						JSONObject rec_cc = mymodel_json.get_tbl_json(mContextR,table_name + "_form","name","_id_session","","");
						
						if(rec_cc == null) { // si pas de champ session
							Log.i(TAG, "table sans champ session "+ table_name);
							req_recup_table = "SELECT id FROM "+sql_table(table_name)+" WHERE sended = "+sql_number(SV_ALT);
						}
						else {
	
							JSONObject DataFieldSended = mymodel_json.get_tbl_json(mContextR,table_name + "_form", "name", "sended", "","");
							Log.i(TAG, "DataFieldSended : "+ DataFieldSended);
							
							Log.i(TAG, "table avec champ session");
							
							// SQL gives AND precedence over OR, so the session id only narrows the
							// sended = "" branch, and rows matching SV_ALT are returned for every
							// session.
							req_recup_table = "SELECT id,_id_session FROM "+sql_table(table_name)+" WHERE sended = \""+sql_escape_dq(SV_ALT)+"\" OR sended = "+sql_number(SV_ALT)+"  OR sended = \"\" AND _id_session = \""+sql_escape_dq(get_id_session)+"\"";
							
							
						}
					}
					else {
						Log.i(TAG, "table EST session");
						// For SESSION itself only the selected session's row is fetched.
						req_recup_table = "SELECT * FROM "+sql_table(table_name)+" WHERE sended = \""+sql_escape_dq(SV_ALT)+"\" AND id = \""+sql_escape_dq(get_id_session)+"\"";
					}
					
				}
				else { // si je suis pas dans  la session
					Log.i(TAG, "si je suis PAS dans la session");
					JSONObject rec_cc = mymodel_json.get_tbl_json(mContextR,table_name + "_form","name","_id_session","","");
					if(rec_cc != null) { 
						req_recup_table = "SELECT id,_id_session FROM "+sql_table(table_name)+" WHERE sended = \""+sql_escape_dq(SV_ALT)+"\"";
						
					}
					else {
						req_recup_table = "SELECT * FROM "+sql_table(table_name)+" WHERE sended = "+sql_number(SV_ALT)+"";
					}					
				}
					
				
				Log.i(TAG, "req mmsession "+ req_recup_table);
				
				mymodel_pref.create_log("requete de verification : "+req_recup_table);
				JSONArray rec_session = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContextR,req_recup_table);
				Log.i(TAG, "rec_session "+table_name+" : "+ rec_session);
				// calcul ids
				int count_req_session = mymodel_json.LengthJSonArray(rec_session);
				Log.i(TAG, "count_req_session "+table_name+" : "+ count_req_session);
				
				mymodel_pref.create_log("compte élément : "+count_req_session);

				
				String IDSsession = "";
				String id_session_pre = "";
	
				// Each row is added to a bucket keyed by its _id_session. The bucket holds an
				// "ids_<table>_<session>" list of ids separated by semicolons and a per-table
				// counter under the bare table name.
				for(int i3 = 0;i3<count_req_session;i3++) {
					
				JSONObject rec_r = mymodel_json.ObjIsInArrayIndex(rec_session,i3);

				String rec_id = mymodel_json.StrIsInObj(rec_r,"id");
				
				String _id_session = mymodel_json.StrIsInObj(rec_r,"_id_session");
				
				
				// The key is built before the SESSION override below, so SESSION rows use their
				// own _id_session column in the key name.
				String keyIDsession = "ids_"+table_name+"_"+_id_session;
				
				if(id_session_pre.equals("")) {
					id_session_pre = _id_session;
				}
				// Moving to a different session clears the running id list, so it cannot carry
				// over into another bucket.
				if(!id_session_pre.equals(_id_session)) {
					IDSsession = "";
				}
				// A SESSION row is grouped under its own id.
				if(table_name.equals("SESSION")) {
					_id_session = mymodel_json.StrIsInObj(rec_r,"id");
				}
				
				 JSONObject valueobj = mymodel_json.ObjIsInObj(CompileIDSsession, _id_session);
				 
			
				 // Ids are appended only while the stored list is shorter than 100 characters: ids
				 // a then b give "a;" then "a;b;".
				 if(valueobj.has(keyIDsession) ==  true) {
					
					 String StrSessionInSession = mymodel_json.StrIsInObj(valueobj,keyIDsession);
					
					 if(StrSessionInSession.length() < 100) {
						 IDSsession = StrSessionInSession+rec_id+";";
					 }
				 }
				 else {
					 IDSsession = rec_id+";";;
				 }
				
				 // compte nbr ids
				 int nbr_ids = mymodel_json.IntIsInObj(valueobj,table_name);
				 
				 // The counter rises for every row, even once the id list stops growing.
				 nbr_ids++;
				 mymodel_json.PutIntInObj(valueobj, table_name, nbr_ids);
				
				 mymodel_json.PutStrInObj(valueobj, keyIDsession, IDSsession);
				 
				 if(valueobj.has(keyIDsession) ==  false) {
					 IDSsession = "";
				 }

				 // The updated bucket is written back under its session key, replacing the earlier
				 // copy.
				 mymodel_json.PutObjInObj(CompileIDSsession, valueobj,_id_session);
				 
				id_session_pre = _id_session;
				}
				
				Log.i(TAG, "CompileIDSsession FIN "+ CompileIDSsession);
				
			}
		
		// on fabrique un tableau avec les sessions avec les tableau de données
			int count_CompileIDSsession = mymodel_json.LengthJSonObject(CompileIDSsession);
			Log.i(TAG, "count_CompileIDSsession : "+ count_CompileIDSsession);
			if(count_CompileIDSsession > 0) {
				
				Iterator<String> keysItr = CompileIDSsession.keys();
				while(keysItr.hasNext()) {
				String id_session_value = keysItr.next();
				
				
				JSONObject value = mymodel_json.ObjIsInObj(CompileIDSsession, id_session_value);
				
				Log.i(TAG, "récupere id_session_value ? "+ id_session_value+" value => "+value);
				
				// load_object_session may return a trash copy or an id-only stub, so a bucket for
				// a deleted session still yields an entry.
				JSONObject rec_session = load_object_session(mContextR, id_session_value);
				
				// The bucket is attached as its JSON text under "synth".
				mymodel_json.PutStrInObj(rec_session, "synth", ""+value);
				
				Log.i(TAG, "rec_session ?? "+ rec_session);
				mymodel_json.PutObjInArray(array_session, rec_session); 
			}
		}
		// The array is saved as text, the form that load_list_data_session parses back; the
		// reloaded copy is only logged.
		if(!array_session.equals("")) {
				Log.v(TAG, "list_data_session return : "+ array_session);
				mymodel_pref.put_my_value_string_preference(mContextR,"list_data_session", ""+array_session);
				JSONArray array_session_active = load_list_data_session(mContextR);
				Log.v(TAG, "test array_session_active : "+ array_session_active);
			
		}
		
		mymodel_pref.create_log("FIN create_array_session : "+array_session);
		
		return array_session;
    }
    
}
