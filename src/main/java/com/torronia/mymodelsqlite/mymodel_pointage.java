/*
 * Records a worker's start and end check-ins ("pointage") for the session held in the
 * "id_selected_SESSION" preference, storing them in the POINTAGE table with one row per session
 * whose "id" equals the session id. create_POINTAGE stamps "_is_scan" and a GPS fix, then
 * end_POINTAGE stamps "_is_scan_end" and "posgps_end" and also writes "locked" on the SESSION row.
 * Both methods upload each changed row through mymodel_upload.send_only_one_data.
 * check_pointage_start and check_pointage_end read those same fields back, and the convert_*
 * methods reshape a stored row for display by parsing the GPS JSON text that was saved in
 * "posgps".
 */
package com.torronia.mymodelsqlite;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_pointage {
    /**
     * Log tag shared by every method here.
     */
    public static String TAG = "mm_pointage";
    /**
     * Table name used for every POINTAGE read, insert and update, and passed as the table name to
     * the uploader.
     */
    public static String table_process = "POINTAGE";


    /**
     * Gate on the "enable_pointage" config entry.
     */
    public static void create_POINTAGE_auto(Context context, JSONObject config_json_pref){
        // vérifie seulement que le pointage est activé dans la config
        Log.d(TAG,"create_POINTAGE_auto start");
        // The check is an exact, case-sensitive match, so "TRUE", "1" or an absent key all take
        // the early-return branch.
        String enable_pointage = mymodel_json.StrIsInObj(config_json_pref,"enable_pointage");
        // When the value is "true" the method also ends here, with nothing done after the check.
        if(!enable_pointage.equals("true")){
            Log.d(TAG,"create pointage arret car non activé dans config ! ");
            return;
        }
    }

    /**
     * Splits one stored POINTAGE row into a two-element array: index 0 is the "start" entry and
     * index 1 is the "end" entry.
     */
    public static JSONArray convert_pointage_array(JSONObject PointObj){
        JSONArray mReturn = new JSONArray();
        // "posgps" holds a GPS object saved as JSON text (create_POINTAGE stores it as ""+mix), so
        // it is parsed back here to read gps_lat and gps_lng.
        String get_latlng = mymodel_json.StrIsInObj(PointObj, "posgps");
        JSONObject get_latlngO = mymodel_string.StrToJsonObject(get_latlng);
        Log.v(TAG,"PointObj : "+PointObj);
        Log.v(TAG,"get_latlngO : "+get_latlngO);

        //DEBUT
        JSONObject _data1 = new JSONObject();
        String id = mymodel_json.StrIsInObj(PointObj, "id");
        String session_name1 = mymodel_json.StrIsInObj(PointObj, "session_name");
        String login_name1 = mymodel_json.StrIsInObj(PointObj, "login_name");
        String _is_scan1 = mymodel_json.StrIsInObj(PointObj, "_is_scan");
        Log.v(TAG,"_is_scan : "+_is_scan1);

        String _is_scan_end1 = mymodel_json.StrIsInObj(PointObj, "_is_scan_end");
        Log.v(TAG,"_is_scan_end : "+_is_scan_end1);

        String _id_session1 = mymodel_json.StrIsInObj(PointObj, "_id_session");
        String _id_login1 = mymodel_json.StrIsInObj(PointObj, "_id_login");
        String gps_lat1 = mymodel_json.StrIsInObj(get_latlngO,"gps_lat");
        String gps_lng1 = mymodel_json.StrIsInObj(get_latlngO,"gps_lng");
        mymodel_json.PutStrInObj(_data1,"id",id);
        // The " (début) \n " suffix marks this entry as the start entry in the displayed session
        // name.
        mymodel_json.PutStrInObj(_data1, "session_name", session_name1+" (début) \n ");
        mymodel_json.PutStrInObj(_data1, "login_name", login_name1);
        mymodel_json.PutStrInObj(_data1, "_id_login", _id_login1);
        mymodel_json.PutStrInObj(_data1, "lat", gps_lat1);
        mymodel_json.PutStrInObj(_data1, "lng", gps_lng1);
        mymodel_json.PutStrInObj(_data1, "type", "start");
        // Only the start entry carries "_is_scan" and only the end entry carries "_is_scan_end",
        // so a reader can tell which timestamp belongs to which entry.
        mymodel_json.PutStrInObj(_data1, "_is_scan", _is_scan1);
        mymodel_json.PutStrInObj(_data1, "_id_session", _id_session1);
        mymodel_json.PutObjInArray(mReturn,_data1);

        //FIN
        JSONObject _data2 = new JSONObject();
        // The end coordinates come from "posgps_end", which only end_POINTAGE writes. Before the
        // end check-in, the end entry's lat and lng are therefore taken from an unparsed or empty
        // object.
        String get_latlng_end = mymodel_json.StrIsInObj(PointObj, "posgps_end");
        JSONObject get_latlng_endO = mymodel_string.StrToJsonObject(get_latlng_end);
        String session_name = mymodel_json.StrIsInObj(PointObj, "session_name");
        Log.v(TAG,"session_name create pointage : "+session_name);
        Log.v(TAG,"PointObjEnd : "+PointObj);
        Log.v(TAG,"get_latlng_endO : "+get_latlng_endO);
        String id2 = mymodel_json.StrIsInObj(PointObj, "id");
        String session_name2 = mymodel_json.StrIsInObj(PointObj, "session_name");
        String login_name2 = mymodel_json.StrIsInObj(PointObj, "login_name");
        String _is_scan_end2 = mymodel_json.StrIsInObj(PointObj, "_is_scan_end");
        String _id_login2 = mymodel_json.StrIsInObj(PointObj,"_id_login");
        String gps_lat2 = mymodel_json.StrIsInObj(get_latlng_endO,"gps_lat");
        String gps_lng2 = mymodel_json.StrIsInObj(get_latlng_endO,"gps_lng");
        mymodel_json.PutStrInObj(_data2,"id",id2);
        mymodel_json.PutStrInObj(_data2, "session_name", session_name2+" (fin) \n ");
        mymodel_json.PutStrInObj(_data2, "login_name", login_name2);
        mymodel_json.PutStrInObj(_data2, "lat", gps_lat2);
        mymodel_json.PutStrInObj(_data2, "lng", gps_lng2);
        mymodel_json.PutStrInObj(_data2, "type", "end");
        mymodel_json.PutStrInObj(_data2, "_id_login", _id_login2);
        mymodel_json.PutStrInObj(_data2, "_is_scan_end", _is_scan_end2);
        // Reuses the session id read for the start entry; both entries come from the same row, so
        // the value is identical.
        mymodel_json.PutStrInObj(_data2, "_id_session", _id_session1);
        mymodel_json.PutObjInArray(mReturn,_data2);

        Log.v(TAG,"mReturn convert_pointage_array : "+mReturn);
        return mReturn;
    }

    /**
     * Copies gps_lat and gps_lng out of the JSON text in "posgps" into top-level "lat" and "lng"
     * keys. It writes into the caller's object and returns that same reference, not a copy.
     */
    public static JSONObject convert_pointage_object(JSONObject PointObj) {
        String get_latlng_end = mymodel_json.StrIsInObj(PointObj, "posgps");
        JSONObject get_latlngO = mymodel_string.StrToJsonObject(get_latlng_end);
        Log.v(TAG,"PointObj : "+PointObj);
        Log.v(TAG,"get_latlngO : "+get_latlngO);
        String gps_lat2 = mymodel_json.StrIsInObj(get_latlngO,"gps_lat");
        String gps_lng2 = mymodel_json.StrIsInObj(get_latlngO,"gps_lng");
        mymodel_json.PutStrInObj(PointObj, "lat", gps_lat2);
        mymodel_json.PutStrInObj(PointObj, "lng", gps_lng2);
        JSONObject mReturn = PointObj;
        return mReturn;
    }

    /**
     * Returns true only when the POINTAGE row for the selected session has a non-empty "_is_scan",
     * meaning create_POINTAGE has already stamped the start check-in.
     */
    public static Boolean check_pointage_start(Context context){
        // vérif pointage
        Log.d(TAG,"check_pointage_start");
        // This initial value is always overwritten by the if/else below.
        Boolean mReturn = true;

        String get_id_session2 = mymodel_pref.get_my_value_string_preference(context, "id_selected_SESSION");
        JSONObject data_exist = mymodel_sqlite.get_tbl_sqlite(context, mymodel_pointage.table_process, "_id_session", get_id_session2, "","");
        Log.d(TAG,"data_exist "+data_exist);
        String id_exist = mymodel_json.StrIsInObj(data_exist,"id");
        Log.d(TAG,"id_exist : "+id_exist);
        String _is_scan_exist = mymodel_json.StrIsInObj(data_exist,"_is_scan");
        Log.d(TAG,"_is_scan_exist : "+_is_scan_exist);
        // A missing row and a row without "_is_scan" both give an empty string here, so both
        // report false.
        if(_is_scan_exist.equals("")){
            mReturn = false;
        }else {
            mReturn = true;
        }
        return mReturn;
    }

    /**
     * Returns true when the given session counts as finished: either its SESSION row has a
     * non-empty "locked", or its POINTAGE row has a non-empty "_is_scan_end".
     */
    public static Boolean check_pointage_end(Context context,String id_session){
        //vérif pointage

        Log.d(TAG,"check_pointage_end ");
        Boolean mReturn = true;
        JSONObject get_data_session = mymodel_sqlite.get_tbl_sqlite(context, "SESSION","id",id_session,"","");
        Log.d(TAG,"get_data_session : "+get_data_session);
        String session_locked = mymodel_json.StrIsInObj(get_data_session,"locked");
        Log.d(TAG,"locked session : "+session_locked);
        // end_POINTAGE writes "locked" right after the end check-in, so any value here
        // short-circuits to true without reading POINTAGE.
        if(!session_locked.equals("")){
            return mReturn;
        }

        JSONObject data_exist2 = mymodel_sqlite.get_tbl_sqlite(context, mymodel_pointage.table_process, "_id_session", id_session, "","");
        Log.d(TAG,"data_exist "+data_exist2);
        String id_exist2 = mymodel_json.StrIsInObj(data_exist2,"id");
        Log.d(TAG,"id_exist : "+id_exist2);
        String _is_scan_exist2 = mymodel_json.StrIsInObj(data_exist2,"_is_scan_end");
        Log.d(TAG,"_is_scan_exist ? : "+_is_scan_exist2);
        // An empty "_is_scan_end" means no end check-in is recorded, so the result is false.
        if(_is_scan_exist2.equals("")){
            Log.d(TAG,"_is_scan_exist est vide : "+_is_scan_exist2);
            mReturn = false;
        }else {
            Log.d(TAG,"_is_scan_exist est pas vide donc mission finie : "+_is_scan_exist2);
            mReturn = true;
        }

        return mReturn;
    }

    /**
     * Stamps or refreshes the start check-in for the selected session, saves the row, and uploads
     * it.
     */
    public static void create_POINTAGE(Context context){
        Log.d(TAG,"create pointage start");

        // data de pointage | type de pointage START
        String current_date = mymodel_date.gen_date();
        // The hardware id and the selected session are both required; the method returns below if
        // either is empty, even though the lookups above have already run.
        String get_id_hardware = mymodel_pref.get_my_value_string_preference(context, "my_id_hardware");
        String get_id_login = mymodel_pref.get_my_value_string_preference(context, "id_login");

        JSONObject data_login = mymodel_sqlite.get_tbl_sqlite(context, "LOGIN","id",get_id_login,"","");
        String login_nom = mymodel_json.StrIsInObj(data_login,"nom");
        String login_prenom = mymodel_json.StrIsInObj(data_login,"prenom");
        // Example: prenom "Ana" and nom "Diaz" give "Ana Diaz"; if the LOGIN row is missing, the
        // result is a single space.
        String login_name = login_prenom+" "+login_nom;

        String get_id_session = mymodel_pref.get_my_value_string_preference(context, "id_selected_SESSION");

        // récup end
        JSONObject data_active_mission = mymodel_sqlite.get_tbl_sqlite(context, "SESSION","id",get_id_session,"","");
        String end_mission = mymodel_json.StrIsInObj(data_active_mission,"end");

        Log.d(TAG,"current_date : "+current_date);
        Log.d(TAG,"Date de fin de mission : "+end_mission);
        // Milliseconds between now and the session "end" date; it is divided by 1000 to get
        // seconds.
        long ecart_date = mymodel_date.twoDatesBetweenTimeNow(end_mission);
        long ecart_date_s = ecart_date / 1000;

        Log.i(TAG,"ecartDateMilli : "+ecart_date);
        Log.i(TAG,"ecartDateSec : "+ecart_date_s);

        // Example: 5,400,000 ms gives 5400 s, which is above 3600. In that case the code only
        // logs, and the check-in still goes ahead.
        if(ecart_date_s > 3600){
            Log.d(TAG,"Fin de mission programmé il y a plus d'une heure : pointage non pris en compte");
        }

        Log.d(TAG,"pour id session : "+get_id_session);
        if(get_id_session.equals("")){
            Log.d(TAG,"je ne suis pas dans session donc arret");
            return;
        }
        if(get_id_hardware.equals("")){
            Log.d(TAG,"get_id_hardware est vide donc arret");
            return;
        }

        Boolean table_POINTAGE_is_ok = mymodel_tool.check_table_sqlite(context,mymodel_pointage.table_process);
        Log.d(TAG,"table_POINTAGE_is_ok ? => "+table_POINTAGE_is_ok);

        // Current position object; its JSON text is stored in "posgps" and its gps_lat and gps_lng
        // are also copied into "lat" and "lng".
        JSONObject mix = mymodel_gps.PosMix(context);
        Log.d(TAG,"PosMix => "+mix);
        String gps_lat = mymodel_json.StrIsInObj(mix,"gps_lat");
        String gps_lng = mymodel_json.StrIsInObj(mix,"gps_lng");
        Log.d(TAG,"get_lat => "+gps_lat);
        Log.d(TAG,"get_lng => "+gps_lng);

        // vérif pointage
        JSONObject data_exist = mymodel_sqlite.get_tbl_sqlite(context, mymodel_pointage.table_process, "_id_session", get_id_session, "","");
        Log.d(TAG,"data_exist "+data_exist);

        // ici get session_name
        String session_name = mymodel_json.StrIsInObj(data_active_mission,"title");
        JSONObject data_post = new JSONObject();
        // The row id is set to the session id, so each session has at most one POINTAGE row, and
        // every update below targets "id" = session id.
        mymodel_json.PutStrInObj(data_post,"id",get_id_session);
        mymodel_json.PutStrInObj(data_post,"created_on",current_date);
        mymodel_json.PutStrInObj(data_post,"_id_session",get_id_session);
        mymodel_json.PutStrInObj(data_post,"_id_login",get_id_login);
        mymodel_json.PutStrInObj(data_post,"login_name",login_name);
        mymodel_json.PutStrInObj(data_post,"_id_hardware",get_id_hardware);
        mymodel_json.PutStrInObj(data_post,"sended","0");
        mymodel_json.PutStrInObj(data_post,"created_on",current_date);
        mymodel_json.PutStrInObj(data_post,"updated_on",current_date);
        mymodel_json.PutStrInObj(data_post,"posgps",""+mix);
        mymodel_json.PutStrInObj(data_post,"lat",gps_lat);
        mymodel_json.PutStrInObj(data_post,"lng",gps_lng);
        mymodel_json.PutStrInObj(data_post,"session_name",session_name);

        Log.d(TAG,"pointage data_exist pour "+get_id_session+" ? "+data_exist+" , test_session_name : "+session_name);

        String test_id = mymodel_json.StrIsInObj(data_exist,"id");
        String test_pos = mymodel_json.StrIsInObj(data_exist,"lat");
        String test_is_scan = mymodel_json.StrIsInObj(data_exist,"_is_scan");

        String id_exist = mymodel_json.StrIsInObj(data_exist,"id");
        Log.d(TAG,"id_exist "+id_exist);
        JSONObject data_send;
        // An empty "_is_scan" covers two cases: the row is missing (insert) or the row exists but
        // was never stamped (update). Both paths write the fresh data_post with "_is_scan" set to
        // now.
        if(test_is_scan.equals("")){
            Log.d(TAG,"information de date de pointage vide donc jamais pointé");
            mymodel_json.PutStrInObj(data_post,"_is_scan",current_date);
            data_send = data_post;
            if(id_exist.equals("")){
                Log.d(TAG,"si id vide c'est que entrée n'existe pas dans la table pointage donc insert ");
                JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(context,mymodel_pointage.table_process,data_post);
                Log.d(TAG,"return_insert => "+return_insert);
            }else {
                Log.d(TAG,"si id non vide c'est que entrée existe deja");
                // il s'agit d'un update
                JSONObject return_update = mymodel_sqlite.update_sqlite(context,mymodel_pointage.table_process,data_post,"id",get_id_session);
                Log.d(TAG,"return_update : "+return_update);
            }
            Toasty.success(context, "Pointage de début de mission effectué à "+ mymodel_string.StrDateEntoFr(current_date), Toast.LENGTH_LONG,true).show();
        }else {
            Log.d(TAG,"pointage update - id => "+test_is_scan);
            // This is the same object as data_exist, so the puts below change data_exist as well.
            JSONObject data_update = data_exist;
            mymodel_json.PutStrInObj(data_update,"_id_hardware",get_id_hardware);
            mymodel_json.PutStrInObj(data_update,"updated_on",current_date);
            // vérif session_name
            String test_session_name = mymodel_json.StrIsInObj(data_update,"session_name");

            Log.d(TAG,"pointage update - test_session_name => "+test_session_name);
            if(test_session_name.equals("")){
                String get_session_name = mymodel_json.StrIsInObj(data_active_mission,"title");
                Log.d(TAG,"pas de session_name donc ajoute =>"+get_session_name+" - "+data_active_mission);
                mymodel_json.PutStrInObj(data_update,"session_name",get_session_name);
            }
            String posgps = mymodel_json.StrIsInObj(data_update,"posgps");
            // A value of ";" is what an empty "lat;lng" pair looks like, so it is treated the same
            // as no position.
            if(posgps.equals(";")){
                posgps = "";
            }
            if(posgps.equals("")){
                Log.d(TAG,"pas de position gps donc essai ajout");

                // An empty current latitude leaves the stored position untouched here; the JSON
                // check below may still replace it.
                if(gps_lat.equals("")){
                    Log.e(TAG,"pas de position gps en cours ...");
                }else {
                    String new_posgps = gps_lat+";"+gps_lng;
                    Log.e(TAG,"position gps en cours ok => "+new_posgps);
                    mymodel_json.PutStrInObj(data_update,"lat",gps_lat);
                    mymodel_json.PutStrInObj(data_update,"lng",gps_lng);
                    mymodel_json.PutStrInObj(data_update,"posgps",new_posgps);
                }

            }else {
                Log.d(TAG,"ok position gps dans pointage : "+posgps);
            }

            String _is_scan = mymodel_json.StrIsInObj(data_update,"_is_scan");
            // Fills a missing "_is_scan". In this branch it was already non-empty on entry, so
            // this only runs if that key was lost in between.
            if(_is_scan.equals("")){
                Log.d(TAG,"pas de test_is_scan donc ajoute");
                mymodel_json.PutStrInObj(data_update,"_is_scan",current_date);
            }
            // This reads "gps_lat" from the JSON stored in posgps. When that key is absent, lat,
            // lng and posgps are replaced with the current fix, and posgps goes back to the JSON
            // text form, overwriting any "lat;lng" value set just above.
            String test_posgps = mymodel_json.StrIsInObj(mymodel_string.StrToJsonObject(mymodel_json.StrIsInObj(data_update,"posgps")),"gps_lat");
            if(test_posgps.equals("")){
                Log.e(TAG,"attention correction position");
                mymodel_json.PutStrInObj(data_update,"lat",gps_lat);
                mymodel_json.PutStrInObj(data_update,"lng",gps_lng);
                mymodel_json.PutStrInObj(data_update,"posgps",""+mix);
            }
            String current_date_string = mymodel_string.StrDateEntoFr(current_date);
            Toasty.success(context,"Pointage de début de mission déjà effectué ...",Toast.LENGTH_LONG,true).show();
            // Saves the patched row with "updated_on" set to now, under the same session id.
            JSONObject return_update = mymodel_sqlite.update_sqlite(context,mymodel_pointage.table_process,data_update,"id",get_id_session);
            Log.d(TAG,"return_update : "+return_update);
            data_send = data_update;
        }

        // envoi donné
        JSONArray get_last = mymodel_json.PutObjInArray(new JSONArray(), data_send);
        Log.d(TAG,"envoi pointage : "+get_last);
        JSONObject get_last_json = new JSONObject();
        mymodel_json.PutStrInObj(get_last_json,"url_upload","");
        mymodel_json.PutArrayInObj(get_last_json,"data",get_last);
        mymodel_upload.send_only_one_data(context,mymodel_pointage.table_process,get_last_json,get_id_session);

    }

    /**
     * Stamps the end check-in for the selected session, uploads it, then locks and uploads the
     * SESSION row. It returns true when the end check-in is done or was already recorded.
     */
    public static Boolean end_POINTAGE(Context context){
        Boolean mReturn = false;
        String get_id_hardware = mymodel_pref.get_my_value_string_preference(context, "my_id_hardware");
        String get_id_login = mymodel_pref.get_my_value_string_preference(context, "id_login");
        JSONObject data_login = mymodel_sqlite.get_tbl_sqlite(context, "LOGIN","id",get_id_login,"","");
        String get_id_session = mymodel_pref.get_my_value_string_preference(context,"id_selected_SESSION");
        Log.d(TAG,"end pointage, get_id_session: "+get_id_session);
        JSONObject data_active_mission = mymodel_sqlite.get_tbl_sqlite(context, "SESSION","id",get_id_session,"","");

        // vérifie les dates de pointage avant de créer le pointage de fin de mission
        String currentDate = mymodel_date.gen_date();
        Log.d(TAG,"Date au moment de tentative de pointage de fin de mission : "+currentDate);

        String startDate = mymodel_json.StrIsInObj(data_active_mission,"start");
        Log.d(TAG,"(end_pointage) Date de début de mission : "+startDate);

        // info de pointage de debut de mission
        JSONObject donnee_exist = mymodel_sqlite.get_tbl_sqlite(context, mymodel_pointage.table_process, "_id_session", get_id_session, "","");
        Log.d(TAG,"donnee_exist :"+donnee_exist);
        String test_is_scan = mymodel_json.StrIsInObj(donnee_exist,"_is_scan");


        String endDate = mymodel_json.StrIsInObj(data_active_mission,"end");
        Log.d(TAG,"(end_pointage) Date de fin de misson :"+endDate);

        // Both gaps are measured from now, in ms and then in seconds. The messages below treat a
        // negative value as now being earlier than that date.
        long ecartDateMilli = mymodel_date.twoDatesBetweenTimeNow(startDate);
        long ecartDateSec = ecartDateMilli / 1000;
        Log.d(TAG,"(end_pointage) Ecart date en millisecondes debutMission/currentDate: "+ecartDateMilli);
        Log.d(TAG,"(end_pointage) Ecart date en seconde debutMission/currentDate: "+ecartDateSec);

        long ecartDateMilliEnd = mymodel_date.twoDatesBetweenTimeNow(endDate);
        long ecartDateSecEnd = ecartDateMilliEnd / 1000;
        Log.d(TAG,"(end_pointage) Ecart date en millisecondes finMission/currentDate: "+ecartDateMilliEnd);
        Log.d(TAG,"(end_pointage) Ecart date en seconde finMission/currentDate: "+ecartDateSecEnd);


        // The end check-in requires a start check-in, as reported by check_pointage_start.
        if(test_is_scan.equals("")) {
            // pas de pointage entrant
            Log.d(TAG,"Pas de pointage entrant");
            Toasty.error(context,"Vous devez dabord faire votre pointage de début de mission (prise de service)",Toast.LENGTH_LONG,true).show();
            mReturn = false;
        }else {


            // Example: a session starting in 10 minutes gives -600 s, and an error toast is shown.
            // Only toasts are raised here; execution continues to the checks below.
            if(ecartDateSec < 0){
                Log.d(TAG,"Pointage de fin avant début de mission impossible !");
                Toasty.error(context,"Pointage de fin de mission avant le début de la misson", Toast.LENGTH_LONG,true).show();
            }
            // donc le pointage devrait fonctionné
            if(ecartDateSecEnd < 0){
                Log.d(TAG,"Attention ! Pointage de fin de mission avant fin de mission programée");
                Toasty.info(context,"Attention, pointage fait avant fin de la mission",Toast.LENGTH_LONG,true).show();
            }

            if(get_id_session.equals("")){
                Log.d(TAG,"je ne suis pas dans session donc arret");
                mReturn = false;
            }
            // A missing hardware id stops the method before any write, returning false.
            if(get_id_hardware.equals("")){
                Log.d(TAG,"get_id_hardware est vide donc arret");
                mReturn = false;
                return mReturn;
            }
            String mylng = mymodel_pref.get_my_value_string_preference(context,"mylng");
            String mylat = mymodel_pref.get_my_value_string_preference(context,"mylat");

            Boolean table_POINTAGE_is_ok = mymodel_tool.check_table_sqlite(context,mymodel_pointage.table_process);
            Log.d(TAG,"table_POINTAGE_is_ok ? => "+table_POINTAGE_is_ok);
            Log.d(TAG,"get_lat ? => "+mylat);
            Log.d(TAG,"get_lng ? => "+mylng);
            // vérif pointage
            JSONObject data_exist = mymodel_sqlite.get_tbl_sqlite(context, mymodel_pointage.table_process, "_id_session", get_id_session, "","");
            JSONObject data_update = new JSONObject();

            // vérifie qu'un pointage END existe
            String test_is_scan_end = mymodel_json.StrIsInObj(data_exist,"_is_scan_end");
            // Once "_is_scan_end" is set, a repeated call returns true without touching the stored
            // end time, the session or the uploads.
            if(!test_is_scan_end.equals("")){
                Log.d(TAG,"pointage deja effectué");
                mReturn = true;
                return mReturn;
            }
            if (data_exist == null) {
                Log.d(TAG, "arret impossible de trouver info de pointage sortant");
            }

            Log.d(TAG, "pointage existe data_exist => " + data_exist);
            // The stored row is patched in place, so "_is_scan" and the start position stay as
            // they were.
            data_update = data_exist;
            mymodel_json.PutStrInObj(data_update, "_id_hardware", get_id_hardware);
            mymodel_json.PutStrInObj(data_update, "updated_on", currentDate);
            // "sended" is reset to "0" on every write here, the same value create_POINTAGE uses
            // for new rows.
            mymodel_json.PutStrInObj(data_update, "sended", "0");

            String find_is_scan_end = mymodel_json.StrIsInObj(data_update, "_is_scan_end");
            JSONObject mix = mymodel_gps.PosMix(context);
            Log.d(TAG,"_is_scan_end vide donc ajoute");
            // The end time and end position use the same formats as the start: a date from
            // gen_date and the PosMix object saved as JSON text.
            mymodel_json.PutStrInObj(data_update, "_is_scan_end", currentDate);
            Log.d(TAG,"pas de position gps donc ajoute");
            mymodel_json.PutStrInObj(data_update, "posgps_end",""+mix);

            Log.d(TAG,"data pointage end for update => "+data_update);
            // The update is keyed on "id" = session id, which matches the row id that
            // create_POINTAGE assigned.
            JSONObject return_update = mymodel_sqlite.update_sqlite(context,mymodel_pointage.table_process,data_update,"id",get_id_session);
            Log.d(TAG,"return_update poi => "+return_update);
            JSONArray get_last2 = mymodel_json.PutObjInArray(new JSONArray(), data_update);
            JSONObject get_last_json2 = new JSONObject();
            mymodel_json.PutStrInObj(get_last_json2,"url_upload","");
            mymodel_json.PutArrayInObj(get_last_json2,"data",get_last2);

            // send POINTAGE

            mymodel_upload.send_only_one_data(context,mymodel_pointage.table_process,get_last_json2,get_id_session);


            // lock la session
            JSONObject update_session =  data_active_mission;
            mymodel_json.PutStrInObj(update_session,"locked",currentDate);
            mymodel_json.PutStrInObj(update_session,"updated_on",currentDate);
            mymodel_json.PutStrInObj(update_session,"sended","0");
            // déclencher update session
            JSONObject return_session_res = mymodel_sqlite.update_sqlite(context,"SESSION",update_session,"id",get_id_session);
            // send session
            JSONArray get_session_send = mymodel_json.PutObjInArray(new JSONArray(), update_session);
            JSONObject get_session_send_json = new JSONObject();
            mymodel_json.PutStrInObj(get_session_send_json,"url_upload","");
            mymodel_json.PutArrayInObj(get_session_send_json,"data",get_session_send);
            mymodel_upload.send_only_one_data(context,"SESSION",get_session_send_json,get_id_session);
            // toasty pointage de fin ok
            String currentDate_string = mymodel_string.StrDateEntoFr(currentDate);
            Toasty.success(context,"Pointage de fin de mission effectué à "+ currentDate_string, Toast.LENGTH_LONG,true).show();
            // Success is reported only after both rows have been saved and handed to the uploader.
            mReturn = true;

        }

        return mReturn;
    }
}
