/*
 * Finds the logged-in user's SESSION rows in SQLite that have started, are under way or are late,
 * and turns them into notifications and a modal. find_next_session picks, for today or tomorrow, a
 * session whose start has passed and saves its id in the id_session_remind preference.
 * remind_session builds the late-message data from that session, and falls back to tomorrow when
 * today yields nothing. remind_session_act and remind_session_context check that session's
 * POINTAGE row for posgps before notifying, while time_left checks posgps_end once a session's end
 * has passed. Every lookup is scoped by the login id stored under MainApp.key_id_login_pref, and
 * records travel as JSONObject values.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.util.Log;

import com.torronia.app.MainApp;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_session_forget {

    /**
     * Log tag shared by every method here.
     */
    public static String TAG = "mm_session_f";
    /**
     * Id of the MODALE row whose text_fr remind_session_act overwrites, and which its delayed
     * modal then opens.
     */
    public static String id_modale = "P59W8eoh";

    /**
     * Returns the late session for "today" or "tomorrow", or whatever ObjIsInArrayIndex gives for
     * index 0 of an empty array when none is late. Any other value of day is treated like "today".
     */
    public static JSONObject find_next_session(Context mContext, String day) {
        //renvoi la mission dont le début est dépassé, soit aujourd'hui ou demain en date de début
        Log.v(TAG, "find_next_session start");

        // The login id limits both queries to the current user's sessions.
        String id_login = mymodel_pref.get_my_value_string_preference(mContext, MainApp.key_id_login_pref);
        String today = mymodel_date.gen_date_only();
        String sql_id_login = DatabaseUtils.sqlEscapeString(id_login);
        String request_session_future = "SELECT * FROM SESSION WHERE _id_login = " + sql_id_login+" AND end >"+DatabaseUtils.sqlEscapeString(today+"%")+" ORDER BY created_on ASC"; // mission aujourd'hui terminée plus tard
        if(day.equals("today")) {
            request_session_future = "SELECT * FROM SESSION WHERE _id_login = " + sql_id_login+" AND start >= "+DatabaseUtils.sqlEscapeString(today+"%")+" ORDER BY created_on ASC"; // missions aujourd'hui suivantes
        }
        // Matches rows whose start text begins with the date, so any time on that day qualifies.
        String request_next_session = "SELECT * FROM SESSION WHERE _id_login = " + sql_id_login+" AND start LIKE "+DatabaseUtils.sqlEscapeString(today+"%")+" ORDER BY created_on ASC"; // mission aujourd'hui
        if(day.equals("tomorrow")) {
            String tomorrow = mymodel_date.gen_date_tomorrow();
            request_next_session = "SELECT * FROM SESSION WHERE _id_login = " + sql_id_login+" AND start LIKE "+DatabaseUtils.sqlEscapeString(tomorrow+"%")+" ORDER BY created_on ASC"; // mission demain
        }
        // Only request_next_session is run; the other query built above is not passed to SQLite.
        String req_sql = request_next_session;

        JSONArray session_next = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req_sql);

        int count_next_session = mymodel_json.LengthJSonArray(session_next);
        Log.v(TAG, "req NXF "+day+" : "+req_sql);
        Log.v(TAG, "count_next_session "+day+" : "+count_next_session);

        JSONArray res_next_session = new JSONArray();
        JSONObject next_session_test = new JSONObject();
        // Each candidate session is tested against the current minute; only those whose start has
        // already passed are collected.
        for(int x=0; x<count_next_session; x++){
            next_session_test = mymodel_json.ObjIsInArrayIndex(session_next, x);
            Log.v(TAG, x+" : next_session_test : "+next_session_test);
            String test_id_session = mymodel_json.StrIsInObj(next_session_test, "id");

            // The POINTAGE row is fetched, but its _is_scan value is only logged and does not
            // affect which session is chosen.
            String req_sql_pointage = "SELECT * FROM POINTAGE WHERE _id_session = " + DatabaseUtils.sqlEscapeString(test_id_session);
            JSONArray req_pointage_list = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req_sql_pointage);
            Log.v(TAG, x+" : req_pointage_list : "+req_pointage_list);

            JSONObject data_pointage = mymodel_json.ObjIsInArrayIndex(req_pointage_list,0);
            String _is_scan_pointage = mymodel_json.StrIsInObj(data_pointage, "_is_scan");
            Log.v(TAG, "_is_scan_pointage : "+_is_scan_pointage);
            // Read on every pass, so a long loop may compare sessions against slightly different
            // "now" values.
            String dmin = mymodel_date.gen_date_min();
            String test_title = mymodel_json.StrIsInObj(next_session_test, "title");
            String test_start = mymodel_json.StrIsInObj(next_session_test, "start");

            Log.v(TAG, "test date de debut x1 : "+test_start);
            // correction si date avec sec
            if(mymodel_string.StrLength(test_start) >16) { // si sec on les enleve
                // Keeping the first 16 characters drops the seconds, so test_start has the same
                // minute precision as dmin.
                test_start = mymodel_string.substr(test_start,0, 16);
            }

            long compare = mymodel_date.comparedateinterval(dmin,test_start);

            // Milliseconds to whole minutes, e.g. -300000 ms gives -5. Integer division truncates
            // toward zero, so -59999 ms gives 0 and that session is not yet counted as passed.
            long min = (compare / 1000) / 60;

            if(min < 0){ // a dépassé le temps de début
                String test_id = mymodel_json.StrIsInObj(next_session_test, "id");
                Log.e(TAG, "ajoute car dépassé ");
                // Only id, min, title and start are copied. min is stored as a string.
                JSONObject ob_add = new JSONObject();
                mymodel_json.PutStrInObj(ob_add, "id", test_id);
                mymodel_json.PutStrInObj(ob_add, "min", min+"");
                mymodel_json.PutStrInObj(ob_add, "title", test_title+"");
                mymodel_json.PutStrInObj(ob_add, "start", test_start+"");
                mymodel_json.PutObjInArray(res_next_session, ob_add);
            }
            else {
                Log.i(TAG, "ajoute pas car pas encore dépassé ");
            }
        }
        // The sorted array's element 0 becomes the result, so the chosen session depends on how
        // sortJsonArray orders the "min" strings.
        JSONArray res_next_session2 = mymodel_json.sortJsonArray(res_next_session,"min");
        JSONObject next_data = mymodel_json.ObjIsInArrayIndex(res_next_session2, 0);
        String test_id_next_session = mymodel_json.StrIsInObj(next_data, "id");

        // Written on every call, so a call with no late session overwrites the previous value with
        // whatever StrIsInObj returns for next_data.
        mymodel_pref.put_my_value_string_preference(mContext, "id_session_remind", test_id_next_session);

        return next_data; // infos mission retard
    }
    /**
     * Returns today's session whose start is at or before the current minute and whose end is
     * still after it, or an empty JSONObject when none matches.
     */
    public static JSONObject find_current_session(Context mContext) {
        // trouve la mission actuellement en cours selon l'agenda; garde la dernière trouvée
        JSONObject next_data = new JSONObject();

        String id_user = mymodel_pref.get_my_value_string_preference(mContext, MainApp.key_id_login_pref);
        String date_now = mymodel_date.gen_date_only();
        // Only logged; it plays no part in the selection.
        String dsess_time_past = mymodel_date.gen_datetimeBack(-10);
        Log.v(TAG, "mDateB: "+dsess_time_past);
        String req_sql = "SELECT * FROM SESSION WHERE _id_login = " + DatabaseUtils.sqlEscapeString(id_user) + " AND start LIKE " + DatabaseUtils.sqlEscapeString(date_now+"%")+" ORDER BY created_on ASC";
        JSONArray list_session = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req_sql);

        int count_next_session = mymodel_json.LengthJSonArray(list_session);

        // Current minute as a long, computed once so every session is compared against the same
        // instant.
        long date_now_form = mymodel_date.ConvertDateTimeToTimeLong(mymodel_date.gen_date_min());

        JSONArray res_list_session = new JSONArray();
        Boolean notfound = false;
        for(int x=0; x<count_next_session; x++){
            JSONObject session_box = mymodel_json.ObjIsInArrayIndex(list_session, x);
            String session_title = mymodel_json.StrIsInObj(session_box, "title");
            String session_start = mymodel_json.StrIsInObj(session_box, "start");
            String session_end = mymodel_json.StrIsInObj(session_box, "end");
            // correction si date avec sec
            if(mymodel_string.StrLength(session_start) >16) { // si sec on les enleve
                session_start = mymodel_string.substr(session_start,0, 16);
            }
            if(mymodel_string.StrLength(session_end) >16) { // si sec on les enleve
                session_end = mymodel_string.substr(session_end,0, 16);
            }
            Boolean d_start_ok = false;
            Boolean d_end_ok = false;

            long session_date_start_long = mymodel_date.ConvertDateTimeToTimeLong(session_start);
            long session_date_end_long = mymodel_date.ConvertDateTimeToTimeLong(session_end);
            // notfound is never changed, so d_start_ok ends up true only when start is at or
            // before now, and d_end_ok true only when end is at or before now.
            if(session_date_start_long > date_now_form){
                d_start_ok = notfound; //false
            }else{
                d_start_ok = true;
            }
            if(session_date_end_long > date_now_form){
                d_end_ok = notfound; //false
            }else{
                d_end_ok = true;
            }
            if(d_start_ok && !d_end_ok){ // date début atteinte et date de fin pas encore
                // Later matches overwrite earlier ones, so with rows in created_on order the most
                // recently created overlapping session is returned.
                next_data = session_box;
            }
        }
        String test_id_next_session = mymodel_json.StrIsInObj(next_data, "id");
        return next_data;
    }
   /**
    * Sends the late reminder and shows the reminder modal, unless the session's POINTAGE row
    * already has posgps. In that case it returns null; otherwise it returns remind_session's data.
    */
   public static JSONObject remind_session_act(Activity mContextR) {
       Log.v(TAG, "remind_session_act start");
       JSONObject full_data = remind_session(mContextR);
       Log.v(TAG, "remind_session return : "+full_data);
       String msg_title = mymodel_json.StrIsInObj(full_data, "msg_title");
       // POINTAGE is looked up by the id_session that remind_session placed in full_data.
       JSONObject data_pointage = mymodel_sqlite.get_tbl_sqlite(mContextR, "POINTAGE","_id_session",mymodel_json.StrIsInObj(full_data, "id_session"),"","");
       Log.v(TAG, "data_pointage return x1 : "+data_pointage);
       if (!mymodel_json.StrIsInObj(data_pointage,"posgps").equals("")){
           Log.i(TAG, "pointage déjà effectué pour cette mission donc declenche pas modal rappel");
           return null;
       } else if(!msg_title.equals("")) {
           String msg_text_notif = mymodel_json.StrIsInObj(full_data, "msg_text");
           // method new notif
           JSONObject in_notif = new JSONObject();
           mymodel_json.PutStrInObj(in_notif,"msg_title",msg_title);
           mymodel_json.PutStrInObj(in_notif,"msg_text",msg_text_notif);
           mymodel_json.PutStrInObj(in_notif,"priority","HIGH");
           // The same id string "111" is used by remind_session_context and time_left as well.
           mymodel_json.PutStrInObj(in_notif,"id_notification", "111");
           mymodel_notification.createNotificationv2(mContextR, in_notif);

           String text_to_show_default = msg_title+"\n<br><br>"+ msg_text_notif;
           // The text is escaped with sqlEscapeString before it is spliced into the UPDATE.
           String txt_to_put = DatabaseUtils.sqlEscapeString(text_to_show_default);
           String sql_put = "UPDATE MODALE set text_fr = "+txt_to_put+" WHERE id = "+DatabaseUtils.sqlEscapeString(id_modale);
           // The MODALE row is updated before the modal is scheduled, so the modal opens with the
           // new text.
           mymodel_sqlite.sqlite_exec_raw(mContextR, sql_put);

           // new Handler() binds to the calling thread's Looper, so this method must run on a
           // thread that has one. The Runnable fires after 1000 ms.
           Handler handler87 = new Handler();
           handler87.postDelayed(new Runnable() { // delay affichage
               @Override
               public void run() {

                   JSONObject ttt = new JSONObject();
                   mymodel_json.PutStrInObj(ttt,"id_modale", id_modale);
                   mymodel_json.PutStrInObj(ttt,"text_fr", id_modale);
                   mymodel_toast.start_modale_id(mContextR, ttt);
               }
           }, 1000);
       }
       // Reached when no posgps is recorded, whether or not a notification was sent, because an
       // empty msg_title skips both notify and modal.
       return full_data;
    }

    /**
     * Notification-only counterpart for a plain Context: no MODALE update and no modal. Unlike
     * remind_session_act, it returns full_data when posgps is already set and null otherwise.
     */
    public static JSONObject remind_session_context(Context mContextR) {
        Log.v(TAG, "remind_session_act start");
        Boolean is_to_pointage = false;
        JSONObject full_data = remind_session(mContextR);
        Log.v(TAG, "remind_session return : "+full_data);
        String msg_title = mymodel_json.StrIsInObj(full_data, "msg_title");
        JSONObject data_pointage = mymodel_sqlite.get_tbl_sqlite(mContextR, "POINTAGE","_id_session",mymodel_json.StrIsInObj(full_data, "id_session"),"","");
        Log.v(TAG, "data_pointage return : "+data_pointage);
        if (!mymodel_json.StrIsInObj(data_pointage,"posgps").equals("")){ // bien point entrée, pas besoin de rappel
            Log.i(TAG, "pointage déjà effectué pour cette mission donc declenche pas modal rappel");
            is_to_pointage = false;
            return full_data;
        } else if(!msg_title.equals("")) {
            String msg_text_notif = mymodel_json.StrIsInObj(full_data, "msg_text");
            JSONObject in_notif = new JSONObject();
            mymodel_json.PutStrInObj(in_notif,"msg_title",msg_title);
            mymodel_json.PutStrInObj(in_notif,"msg_text",msg_text_notif);
            mymodel_json.PutStrInObj(in_notif,"priority","HIGH");
            mymodel_json.PutStrInObj(in_notif,"id_notification", "111");
            mymodel_notification.createNotificationv2(mContextR, in_notif);
        }
        return null;
    }

    /**
     * Posts a notification for the session named by data_d's id_session. When the end has passed,
     * it asks for an end POINTAGE if posgps_end is empty; otherwise it posts the time left as
     * hours and minutes.
     */
    public static void time_left(Context mContext, JSONObject data_d){
        Log.v(TAG, "time_left start, session dont le début a commencé est bien pointée, affiche temps restant");

        // A null data_d ends the call before any query or notification.
        if(data_d == null) return ; // arret si null

        String id_session, session_title, session_end;
        id_session = mymodel_json.StrIsInObj(data_d, "id_session");

        // The session row is reread by id so that title and end come from SQLite rather than from
        // data_d.
        JSONObject data_session = mymodel_sqlite.get_tbl_sqlite(mContext, "SESSION","id",id_session,"","");
        Log.v(TAG, "data_session worker : "+data_session);
        session_title = mymodel_json.StrIsInObj(data_session, "title");
        session_end = mymodel_json.StrIsInObj(data_session, "end");
        // correction si date avec sec (comme find_next_session) : les deux dates à la minute
        if(mymodel_string.StrLength(session_end) >16) session_end = mymodel_string.substr(session_end,0, 16);

        String current_date = mymodel_date.gen_date_min();
        String msg = "";
        // dates réduites aux chiffres pour les comparer en nombres
        current_date = mymodel_string.StrReplace(mymodel_string.StrReplace(mymodel_string.StrReplace(current_date, " ",""), "-",""), ":","" );
        // "YYYY-MM-DD hh:mm" becomes "YYYYMMDDhhmm" on both sides, so numeric order follows time order.
        String end_string = mymodel_string.StrReplace(mymodel_string.StrReplace(mymodel_string.StrReplace(session_end, " ",""), "-",""), ":","" );
        Log.v(TAG, "current_date : "+current_date+" VS end_string : "+end_string);
        // Both digit strings parse to longs. For example, an end of …18:05 against a current
        // …18:07 gives an end_int ending 1805, below current_date_int ending 1807, so the session
        // counts as finished.
        long current_date_int = mymodel_json.StrToLong(current_date);
        long end_int = mymodel_json.StrToLong(end_string);
        Log.v(TAG, "current_date_int : "+current_date_int+" VS end_int : "+end_int);
        if(current_date_int > end_int){
            Log.v(TAG, "mission dépassée averti si pointage fin non effectué");
            JSONObject data_pointage = mymodel_sqlite.get_tbl_sqlite(mContext, "POINTAGE","_id_session",mymodel_json.StrIsInObj(data_d, "id_session"),"","");
            Log.v(TAG, "data_pointage return : "+data_pointage);
            String posgps_end_string = mymodel_json.StrIsInObj(data_pointage,"posgps_end");
            Log.v(TAG, "posgps_end test  : "+posgps_end_string);
            // A non-empty posgps_end means the end POINTAGE exists, so no request message is
            // built.
            if (!posgps_end_string.equals("")){
                Log.i(TAG, "pointage FIN déjà effectué ("+posgps_end_string+") pour cette mission donc declenche pas modal rappel");
                // The result is only logged. find_next_session still rewrites the
                // id_session_remind preference as a side effect.
                JSONObject data_d3 = find_next_session(mContext, "today");
                Log.v(TAG, "next_session worker today : "+data_d3);
                // msg stays empty and session_title is cleared, yet the notification below is
                // still posted with both fields empty.
                session_title = "";
            }else {
                msg = "Mission "+session_title+" terminée, pointage de fin demandé";
            }
        }else {
            Log.v(TAG, "mission NON finie averti temps restant");

            // define remaining time
            long compare_left = mymodel_date.comparedateinterval(mymodel_date.gen_date(), session_end);
            Log.v(TAG, "compare_left worker : "+compare_left);

            // Example: 9000000 ms gives 150 min, then nbr_hour 2 and reste_min 30, so the message
            // reads "Fin mission dans 2 heures et 30 min.".
            int reste_min = (int) (compare_left / (1000*60));
            Log.v(TAG, "compare_left_min worker : "+reste_min);
            long nbr_hour = 0;
            // Strictly above 60, so exactly 60 minutes left falls to the else branch and reads
            // "Fin mission dans 60 minutes".
            if(reste_min > 60) {
                nbr_hour = (long) ((compare_left / (1000*60*60)));
                Log.v(TAG, "compare_left_hour worker : "+nbr_hour);
                reste_min = (int) (reste_min - nbr_hour*60);
                String ss_s ="";
                if(nbr_hour>1)ss_s="s";
                msg = "Fin mission dans "+nbr_hour+" heure"+ss_s+" et "+reste_min+" min.";
                // Exactly whole hours, e.g. 120 min, drop the minutes part: "Fin mission dans 2
                // heures".
                if(reste_min ==0) msg = "Fin mission dans "+nbr_hour+" heure"+ss_s; // sans 0
            }else{
                Log.v(TAG, "compare_left_min pas superieur a 60");
                msg = "Fin mission dans "+reste_min+" minutes";
            }
            // Only this branch prefixes "Mission ", because the title is shown as the notification
            // text.
            session_title = "Mission "+session_title; // le title devient le subtitle
         }

        // envoi du temps par notif
        Log.v(TAG, "msg push time_left : "+msg);
        // Posted on every path that gets past the null check, with the shared id "111".
        JSONObject in_notif = new JSONObject();
        mymodel_json.PutStrInObj(in_notif,"msg_title",msg);
        mymodel_json.PutStrInObj(in_notif,"msg_text",session_title);
        mymodel_json.PutStrInObj(in_notif,"priority","HIGH");
        mymodel_json.PutStrInObj(in_notif,"id_notification", "111");
        mymodel_notification.createNotificationv2(mContext, in_notif);

    }



    /**
     * Builds the late-message data used by both reminder entry points. It returns null when no
     * user is logged in or no late session exists today or tomorrow, and an empty JSONObject when
     * the delay is not below the threshold at the if further down.
     */
    public static JSONObject remind_session(Context mContext){
        // cherche la première session en retard (vu qu'il peut y en avoir plusieurs)
        Log.d(TAG, "remind_session x1 start");
        JSONObject data_d1 = null;
        String id_user, session_title, id_session, msg_title, msg_text, session_start;
        // Full current timestamp; seconds are added to session_start below before the two are
        // compared.
        String dmin = mymodel_date.gen_date(); // date actuelle
        id_user = mymodel_pref.get_my_value_string_preference(mContext, MainApp.key_id_login_pref);
        Log.v(TAG, "id_user : "+id_user);
        // Without a login id the session queries would have nothing to filter on, so the call
        // stops here.
        if(id_user.equals("")) {
            Log.v(TAG, "id_user : "+id_user);
            return null;// si id_user vide, annule
        }
        // rappel si mission aujourd'hui, sinon demain
        data_d1 = find_next_session(mContext, "today");

        id_session = mymodel_json.StrIsInObj(data_d1, "id");
        // Tomorrow is queried only when today gave no id; the fields below are then read from
        // whichever result won.
        if(id_session.equals(""))data_d1 = find_next_session(mContext, "tomorrow");
        Log.v(TAG, "next_session X2 : "+data_d1);
        id_session = mymodel_json.StrIsInObj(data_d1, "id");
        session_title = mymodel_json.StrIsInObj(data_d1, "title");
        session_start = mymodel_json.StrIsInObj(data_d1, "start");

        // si rien à faire pas de rappel

        int length_start = session_start.length();
        Log.v(TAG, "session_start : "+length_start);
        // An empty start means neither day produced a late session.
        if(length_start ==0 ){
            return null;
        } else if(length_start ==16 ){ // ajout sec à 0 si besoin
            // A minute-precision start such as "…09:30" becomes "…09:30:00" before
            // twoDatesBetweenTime compares it with dmin.
            session_start += ":00";
        }
        Log.v(TAG, "current_date : "+dmin);
        Log.v(TAG, "session_start : "+session_start);

        // Milliseconds between now and the start, reduced below to seconds and then to whole
        // minutes.
        long compare_time = mymodel_date.twoDatesBetweenTime(dmin, session_start);
        long compare_time_sec = compare_time / 1000; // en sec
        Log.v(TAG, "compare_time : "+compare_time);
        Log.v(TAG, "compare_time_sec : "+compare_time_sec);

        long compare_time_min = compare_time_sec / 60; // en min
        Log.v(TAG, "compare_time_min : "+compare_time_min);

        JSONObject full_data = new JSONObject();
        // Only below this threshold is full_data filled; otherwise it is returned with no keys.
        if ( compare_time_min < 120000000) {

            // The formatted result is only checked for emptiness and logged; the message below is
            // built from minutes.
            String currentDateandTime = mymodel_date.timeConversion((int) (compare_time_sec));
            if(currentDateandTime.equals("")){
                Log.e(TAG, "dateString vide  : "+currentDateandTime);
            }


            // The sign is dropped so the message always shows a positive delay.
            long abs_min = Math.abs(compare_time_min);
            String txt_minuteee = " minute";
            if(abs_min >1) txt_minuteee = " minutes";
            // Whole days, computed only for the log.
            long nbr_day = abs_min / 1440; // en JOUR
            Log.v(TAG, "nbr_day : "+nbr_day);
            // mention retard jusqu'a X1 minutes
            msg_title= "Retard mission depuis "+abs_min+txt_minuteee;
            long nbr_hour;
            long reste_min;
            String s_s = "";
            // Example: 135 min gives nbr_hour 2 and reste_min 15, so "Retard mission depuis : 2
            // heures et 15 minutes". Exactly 60 keeps the first form, "Retard mission depuis 60
            // minutes".
            if(abs_min >60){
                nbr_hour = (long) (abs_min / 60);
                Log.v(TAG, "nbr_hour : "+nbr_hour);

                if(nbr_hour > 1) s_s = "s";
                 reste_min = (long) (abs_min - nbr_hour*60);

                msg_title= "Retard mission depuis : "+nbr_hour+" heure"+s_s;
                if(reste_min>0)msg_title += " et "+reste_min+" minutes";
            }

            msg_text = session_title+" ";
            // These routing values are stored in full_data for callers and are not read anywhere
            // in this class.
            String function_name = "modale";
            String broadcast_name = "generic_activity";
            String _id_toolbar_bottom = "fbFEDEbN";// id de la barre ok img



            mymodel_json.PutStrInObj(full_data,"msg_title",msg_title);
            mymodel_json.PutStrInObj(full_data,"msg_text",msg_text);
            mymodel_json.PutStrInObj(full_data,"broadcast_name",(broadcast_name));
            mymodel_json.PutStrInObj(full_data,"function_name",(function_name));
            mymodel_json.PutStrInObj(full_data,"_id_toolbar_bottom",(_id_toolbar_bottom));
            // id_session lets both callers look up the matching POINTAGE row.
            mymodel_json.PutStrInObj(full_data,"id_session",(id_session));
            Log.v(TAG, "Envoi alerte pour prevenir prochaine mission retard");
        }

        Log.v(TAG, "retourne full data");
        Log.v(TAG, "full_data : "+full_data);

           return full_data;
    }

}
