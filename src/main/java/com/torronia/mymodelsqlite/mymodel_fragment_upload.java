/*
 * Cuts a JSON array down to one upload batch and works out which rows of a table are still to be
 * sent for a given session. `calc_full_data` picks the session from the active-session array and
 * the table from the current item, then chooses a query by table kind. A table whose `_form` table
 * lists `_id_session` is filtered by session and sent flag; `SESSION` yields one session object or
 * all sessions; `LOGIN` yields only the logged-in user's row; any other table yields every unsent
 * row. `fragment_me` can then trim such a list to at most `max_upload` rows that carry an `id`,
 * and records in the `frag_enable` preference whether there was anything to cut.
 */
package com.torronia.mymodelsqlite;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless helper class: every method is static, and the only shared values are the log tag and
 * the batch size below.
 */
public class mymodel_fragment_upload
{



    /**
     * Returns a new array holding the elements of `data_before` whose index is in [0,
     * `max_upload`) and whose `id` is not empty. Example: 120 elements with `max_upload` 50 gives
     * at most 50 back, or 47 if three of the first 50 have no id. The `i` argument is not read.
     */
    public static JSONArray fragment_me(Context context,JSONArray data_before,int i)
    {
        Log.d(TAG,"fragment_me start");

        JSONArray mReturn = new JSONArray();


        // Window of kept indices: the lower bound is inclusive and the upper bound is exclusive,
        // so with 50 the indices 0 to 49 are kept.
        int min_frag = 0;
        int max_frag = max_upload;

        Log.d(TAG,"min_frag : "+min_frag+"");
        Log.d(TAG,"max_frag : "+max_frag);



        // An empty input gives zero here; that skips the loop and stores false in `frag_enable`.
        int count_to_fragment = mymodel_json.LengthJSonArray(data_before);
        Log.d(TAG,"count_to_fragment : "+count_to_fragment);


        if(count_to_fragment > 0)
        {
            // The flag is true whenever the input had elements, even if every one is later dropped
            // for lacking an id.
            mymodel_pref.put_my_value_boolean_preference(context,"frag_enable",true);

            // The loop runs over every index, but only indices inside the window are copied; later
            // elements are simply left out of the result.
            for (int i_cut=0;i_cut<count_to_fragment; i_cut++)
            {
                JSONObject icut = mymodel_json.ObjIsInArrayIndex(data_before,i_cut);

                //on ne garde que les elements entre min_frag et max_frag
                if (i_cut >= min_frag && i_cut<max_frag)
                {
                    Log.d(TAG,"Ajoute icut "+i_cut+" entre min_frag "+min_frag+" et max_frag : "+max_frag);

                    String id = mymodel_json.StrIsInObj(icut,"id");

                    // Elements with an empty `id` are logged and skipped. They do not free up a
                    // slot, so the batch gets smaller rather than pulling in element 50.
                    if(!id.equals(""))
                    {
                        mymodel_json.PutObjInArray(mReturn,icut);
                    }
                    else
                    {
                        Log.e(TAG,"Ajoute PAS element car pas id");
                    }

                }
            }

        }
        else
        {
            mymodel_pref.put_my_value_boolean_preference(context,"frag_enable",false);
        }

        Log.d(TAG,"retour fragmented : "+mReturn);

        return mReturn;
    }

    /**
     * Builds `{current_id_session, data_to_send_data, table_name_data}` for the session at
     * `index_upload_session_data` and the table named by the `db` field of `current_item`. It
     * returns an empty object when that session has no `id`. If the table name comes out empty, it
     * returns an empty data array.
     */
    public static JSONObject calc_full_data(Context context, JSONArray mysession_active, int index_upload_session_data, JSONObject current_item)
    {

        Log.i(TAG,"current_item : "+current_item);
        Log.i(TAG,"index_upload_session_data : "+index_upload_session_data);


        JSONArray data_to_send_data = new JSONArray();
        String current_id_session;
        String table_name_data = "";

        // The index is taken as it is; the whole method depends on the `has("id")` check below.
        JSONObject current_session = mymodel_json.ObjIsInArrayIndex(mysession_active,index_upload_session_data);

        if(current_session.has("id"))
        {
            current_id_session = mymodel_json.StrIsInObj(current_session,"id");
            Log.i(TAG,"Queue Sync Out DATA START current_id_session "+current_id_session);


            if(current_item != null)
            {
                // When `current_item` is null the table name stays empty, so no query runs and an
                // empty list is returned.
                table_name_data = mymodel_json.StrIsInObj(current_item,"db");
            }
            else
            {
                Log.e(TAG,"current_item est vide");
            }

            mymodel_pref.create_log(TAG+" calc_full_data start "+table_name_data);




            // Value compared against the `sended` column: "0" by default, replaced by the `SV_ALT`
            // preference when that preference is not empty.
            String value_send_trust_senv = "0";

            String get_first_sv_alt = mymodel_pref.get_my_value_string_preference(context,"SV_ALT");

            if(!get_first_sv_alt.equals(""))
            {
                value_send_trust_senv = get_first_sv_alt;
                Log.i(TAG,"passe sur sv alt "+value_send_trust_senv);
            }

            Log.e(TAG,"valeur de sended ? "+value_send_trust_senv);


            //recherche type de session depuis base de donnee

            if(!table_name_data.equals(""))
            {

                JSONObject ObjHash;

                Log.v(TAG,"Vérification table "+table_name_data+" ");
                mymodel_pref.create_log(TAG+" : Vérification table : "+table_name_data);

                // Looks in the table's `_form` companion table for a row whose `name` is
                // `_id_session`. A non-null result means the data table is tied to sessions and
                // can be filtered by session id.
                ObjHash = mymodel_json.get_tbl_json(context, table_name_data+"_form", "name", "_id_session", "", "");

                if (ObjHash != null)
                {
                    Log.d(TAG, "champ _id_session existe dans la table " + table_name_data);
                    mymodel_pref.create_log(TAG+" : Champ _id_session existe dans la table : "+table_name_data);

                    if(!current_id_session.equals(""))
                    {
                        Log.d(TAG, "valeur de id_session est différente de vide : "+current_id_session);
                        // Multi-field filters join the field names with "|" and the values with
                        // "|" in the same order. For session "abc" and sent value "0", this
                        // matches rows with `_id_session = abc` and `sended = 0`.
                        data_to_send_data = mymodel_sqlite.get_tbl_liste_sqlite_json(context, table_name_data, "_id_session|sended", current_id_session+"|"+value_send_trust_senv, "", "", "");
                    }
                    else
                    {
                        Log.d(TAG, "valeur de id_session est vide : "+current_id_session);
                        // With no session id, the filter falls back to the sent flag alone, so
                        // unsent rows from every session are returned.
                        data_to_send_data = mymodel_sqlite.get_tbl_liste_sqlite_json(context, table_name_data,"sended",""+value_send_trust_senv,"","","");

                    }


                }
                else
                {
                    mymodel_pref.create_log(TAG+" : champ _id_session existe PAS dans la table "+table_name_data);
                    // `SESSION` is handled apart because its rows are session objects themselves,
                    // not rows tagged with a session id.
                    if(table_name_data.equals("SESSION"))
                    {
                        mymodel_pref.create_log(TAG+" : table est session envoi que donnée de la session");

                        //si current session n'est pas vide
                        if(!current_id_session.equals(""))
                        {
                            Log.d(TAG,"_id_session pas égal a vide");
                            //on envoie l'objet session seulement si il n'a pas deja ete envoye
                            JSONObject data_session = mymodel_session.load_object_session(context,current_id_session);

                            data_to_send_data = new JSONArray();

                            // The session object is added only when its `sended` is not exactly
                            // "1"; any other value, including empty, counts as not yet sent.
                            if(mymodel_json.StrIsInObj(data_session,"sended").equals("1"))
                            {
                                Log.e(TAG,"SESSION DEJA ENVOYEE DONC AJOUTE PAS");
                            }
                            else
                            {
                                Log.e(TAG,"SESSION PAS DEJA ENVOYEE DONC AJOUTE ...");
                                //si sended à autre chose alors session pas encore envoyee d'ou on envoie data session
                                data_to_send_data = mymodel_json.PutObjInArray(data_to_send_data,data_session);
                            }

                            Log.d(TAG,"data_to_send_data SESSION : "+data_to_send_data);


                            if(data_to_send_data == null)
                            {
                                Log.e(TAG,"attention trouve pas data session peut être desactivée et donc effacee ? "+table_name_data);
                            }

                        }
                        else
                        {
                            Log.d(TAG,"_id_session égal a vide");


                            //charge toutes les sessions
                            JSONArray sessions_array = mymodel_session.create_array_session(context);

                            Log.d(TAG,"_id_session égal a vide");

                            data_to_send_data = sessions_array;
                            Log.d(TAG,"sessions a envoyer sync out : "+sessions_array);
                        }
                    }
                    else
                    {
                        //la table n'est pas session donc c'est les autres tables donc tous les éléments par défaut !

                        if(!table_name_data.equals("LOGIN"))
                        {
                            Log.d(TAG,"table est pas session je sélectionne tous les éléments NON envoyés");
                            // Default for any table that is neither session-linked nor `SESSION`
                            // nor `LOGIN`: every row whose `sended` matches the chosen value.
                            data_to_send_data = mymodel_sqlite.get_tbl_liste_sqlite_json(context, table_name_data,"sended",value_send_trust_senv,"","","");
                        }
                        else
                        {
                            //si table est login on renvoie seulement son les connexions / login
                            Log.d(TAG,"table est pas session mais LOGIN je sélectionne tous les éléments NON envoyés de LOGIN");

                            // `LOGIN` is limited to the row whose `id` equals the `id_login`
                            // preference, so other stored accounts are never queued. Example:
                            // `id_login` 7 and sent value "0" give the filter "id|sended" = "7|0".
                            data_to_send_data = mymodel_sqlite.get_tbl_liste_sqlite_json(context,table_name_data,"id|sended",mymodel_pref.get_my_value_string_preference(context,"id_login")+"|"+value_send_trust_senv,"","","");

                        }
                    }
                }
            }
        }
        else
        {
            Log.e(TAG,"current_session erreur introuvable");
            Log.e(TAG,"data_session : "+mysession_active);
            return new JSONObject();
        }

        // The result always carries all three keys once a session id was found, even when the data
        // array is empty.
        JSONObject mReturn = new JSONObject();
        mymodel_json.PutStrInObj(mReturn,"current_id_session",current_id_session);
        mymodel_json.PutArrayInObj(mReturn,"data_to_send_data",data_to_send_data);
        mymodel_json.PutStrInObj(mReturn,"table_name_data",table_name_data);


        Log.i(TAG,"mReturn table_name_data : "+table_name_data);
        Log.i(TAG,"mReturn current_id_session : "+current_id_session);
        Log.i(TAG,"mReturn data_to_send_data : "+data_to_send_data);

        return  mReturn;
    }


    //dev permettant de gerer le fragmentation
    public static String TAG = "mm_fragment";
    /**
     * Batch size used by `fragment_me` as the exclusive upper index of the kept window.
     */
    private static int max_upload = 50;
}
