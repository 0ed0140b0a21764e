/*
 * Runs the Google Sign-In flow and turns a server login reply into a stored local user. `connect`
 * keeps the caller's button object in a static field and launches the sign-in screen. `receive`
 * passes the matching result to `handleSignInResult`, which hands email, id and display name to
 * `connectRemote`. That method posts them with device details to the login URL and, in its
 * callback, validates the reply, replaces the user's `LOGIN` row, sets the logged-in preferences
 * and redirects using the saved button. `process_connect` runs the same validation and storage on
 * a reply that is already in hand, then redirects through a broadcast built from a stored button
 * preference.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torronia.app.MainApp;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * All methods are static and share state only through `button_object`, so one sign-in flow is
 * expected to be in progress at a time.
 */
public class mymodel_google_connect
{



    public static final String TAG = "MM_google_connect";
    /**
     * Set by `connect` and read in the `connectRemote` callback to decide where to go after login.
     * It stays null if `connectRemote` is reached without `connect` having run.
     */
    static JSONObject button_object;


    /**
     * Keeps `current_object` for the redirect after login, then starts the Google account picker.
     * The answer arrives later through the activity's result, which must be handed to `receive`.
     */
    public static void connect(Activity mActR,JSONObject current_object)
    {
        Log.i(TAG,"Active GoogleConnect");
        //le bouton est garde pour la redirection apres connexion
        button_object = current_object;

        // Default sign-in plus email, so the account handed back later can supply its email, id
        // and display name.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mActR, gso);


        Intent signInIntent = mGoogleSignInClient.getSignInIntent();

        // The request code is the only link between this launch and the result that `receive`
        // accepts.
        mActR.startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    /**
     * Request code shared by `connect` and `receive`; results that come back with any other code
     * are ignored.
     */
    static final int RC_SIGN_IN = 9001;
    /**
     * Takes the request code and data from the activity result. Only `RC_SIGN_IN` is processed;
     * any other code is only logged.
     */
    public static  void receive(Activity mActR,int requestCode, Intent data)
    {
        Log.w(TAG,"receive start : "+RC_SIGN_IN);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN)
        {
            Log.w(TAG,"receive start 2 : "+RC_SIGN_IN);
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // The task is already complete here, so `handleSignInResult` can read it at once
            // without a listener.
            handleSignInResult(mActR,task);
        }
        else
        {
            Log.e(TAG,"pas bon code RC_SIGN_IN : "+RC_SIGN_IN);

        }
    }



    /**
     * A failed sign-in surfaces as an `ApiException` from `getResult`; it is logged with its
     * status code, and no request or toast follows.
     */
    private static void handleSignInResult(Activity mActR,Task<GoogleSignInAccount> completedTask)
    {
        try
        {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            Log.w(TAG, "signInResult:ok code=");


            String getDisplayName = account.getDisplayName();
            String getEmail = account.getEmail();
            String getId = account.getId();

            Log.w(TAG, "getEmail : "+getEmail);
            Log.w(TAG, "getDisplayName : "+getDisplayName);
            Log.w(TAG, "getId : "+getId);

            // The keys `getEmail`, `getId` and `getDisplayName` must match the ones
            // `connectRemote` reads back.
            JSONObject send_me = new JSONObject();
            mymodel_json.PutStrInObj(send_me,"getEmail",getEmail);
            mymodel_json.PutStrInObj(send_me,"getId",getId);
            mymodel_json.PutStrInObj(send_me,"getDisplayName",getDisplayName);

            Log.w(TAG, "send_me : "+send_me);

            connectRemote(mActR,send_me);



        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }



    /**
     * Sends the account fields with device and app details as a multipart POST, and processes the
     * JSON reply asynchronously on Ion's callback. The method itself returns before any response
     * arrives.
     */
    public static void connectRemote(Activity mActR,JSONObject post_data_to_login)
    {

        Log.d(TAG,"ConnectRemote Google START");
        Log.d(TAG,"post_data_to_login => "+post_data_to_login);



        String getEmail = mymodel_json.StrIsInObj(post_data_to_login,"getEmail");
        String getId = mymodel_json.StrIsInObj(post_data_to_login,"getId");
        String getDisplayName = mymodel_json.StrIsInObj(post_data_to_login,"getDisplayName");
        String get_lg = mymodel_locale.get_lg();

        // The stored registration id and the Build values identify the device to the server next
        // to the account.
        String regid = mymodel_pref.get_my_value_string_preference(mActR, MainApp.key_myregid);
        String model =  Build.MODEL;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        String android_id = mymodel_hardware.getAndroidId(mActR);
        int SDK_INT =  Build.VERSION.SDK_INT;
        String RELEASE =  Build.VERSION.RELEASE;


        // `noCache` forces a fresh request, and the 5000 ms timeout limits how long the callback
        // waits; a timeout or network error arrives as a null result.
        Ion.with(mActR)
                .load(MainApp.url_google_connect)
                .noCache()
                .setTimeout(5000)
                .setMultipartParameter("getId", getId)
                .setMultipartParameter("getDisplayName", getDisplayName)
                .setMultipartParameter("getEmail", getEmail)

                .setMultipartParameter("regid", regid)
                .setMultipartParameter("model", model)
                .setMultipartParameter("device", device)
                .setMultipartParameter("SDK_INT", SDK_INT+"")
                .setMultipartParameter("RELEASE", RELEASE)
                .setMultipartParameter("product", product)
                .setMultipartParameter("android_id", android_id)

                .setMultipartParameter("get_lg", get_lg)

                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>()
                {
                    // Runs once per request. Every branch ends in either a toast or a stored login
                    // followed by a redirect.
                    @Override
                    public void onCompleted(Exception e, JsonObject result)
                    {

                        Log.v(TAG,"RESULT COMMAND AUTHENTIFICATION => ");
                        // A null result covers both network failure and an unparsable reply, and
                        // both get the same no-connection toast.
                        if(result != null)
                        {
                            Log.v(TAG,"RESULT est diff de null .... ");

                            try
                            {

                                // Copies the Gson object into an org.json object through its
                                // string form, so the `mymodel_json` helpers can read it.
                                JSONObject result_copy = new JSONObject(result.toString());

                                Log.v(TAG,"RESULT COMMAND => "+result.toString());
                                String id_login = mymodel_json.StrIsInObj(result_copy,"id");
                                String code = mymodel_json.StrIsInObj(result_copy,"Code");

                                Log.v(TAG,"id_login  => "+id_login);
                                Log.v(TAG,"code  => "+code);


                                // The literal text "null" from the server is treated the same as a
                                // missing id.
                                if(id_login.equals("null"))
                                {
                                    id_login = "";
                                }

                                Log.v(TAG,"id_login trim => "+id_login);


                                //On vérifie d'abord le champ id car si code = 22 alors ca peut etre id login vide
                                if(id_login.equals(""))
                                {
                                    mymodel_toast.make_toasty(mActR,"Mauvais identifiant ou mot de passe","error");
                                }
                                else
                                {
                                    // Only reply codes "22" and "23" with a non-empty id go on to
                                    // storing the user; any other code gets the credentials error
                                    // toast.
                                    if(!(code.equals("22") || code.equals("23")))
                                    {
                                        Log.e(TAG,"RESULT est null .... "+"Pas de connexion à internet, veuillez vous connecter à un réseau 4G ou WIFI");


                                        mymodel_toast.make_toasty(mActR,"Mauvais identifiant ou mot de passe","error");
                                    }
                                    else
                                    {


                                        Log.v(TAG, "debut authentification réussie");

                                        // The `LOGIN` table is created on demand. If creation
                                        // fails, the callback stops without a toast or redirect.
                                        if (!mymodel_sqlite.check_tbl_exist(mActR, "LOGIN"))
                                        {
                                            Log.v(TAG, "table login existe pas donc creation");
                                            //si existe pas alors creation ...
                                            if (!mymodel_tool.check_table_sqlite(mActR, "LOGIN"))
                                            {
                                                Log.v(TAG, "arret  ! :( ...");
                                                return;
                                            }

                                        } else {
                                            Log.v(TAG, "table login existe");
                                        }


                                        JSONObject LOGIN_data = mymodel_json.ObjIsInObj(result_copy, "data_user");

                                        Log.v(TAG,"LOGIN_data x1  => "+LOGIN_data);


                                        //suprr mot de passe si existe
                                        mymodel_json.RemoveStrInObj(LOGIN_data,"motdepasse");

                                        // `motdepasse` is removed before `check_object` builds the
                                        // row to insert, so it never reaches the local table.
                                        JSONObject LOGIN_data_clean = mymodel_json.check_object(mActR,"LOGIN",LOGIN_data);
                                        Log.d(TAG,"LOGIN_data_clean => "+LOGIN_data_clean);



                                        // The id is read from `LOGIN_data` rather than the cleaned
                                        // object. That is the value the delete, the read-back and
                                        // the comparison below all use.
                                        String id_login_received = mymodel_json.StrIsInObj(LOGIN_data,"id");
                                        Log.d(TAG,"id_login_received => "+id_login_received);


                                        //ICI on supprime toujours l'ancienne ligne de cet id
                                        //lancer requete sql
                                        String sql = "delete from LOGIN where id = '"+id_login_received.replace("'","''")+"'";
                                        // Deleting before inserting leaves at most one row per id
                                        // instead of piling up copies on each login. Single quotes
                                        // in the id are doubled for the SQL literal, so O'Hara
                                        // becomes 'O''Hara'.
                                        mymodel_sqlite.sqlite_exec_raw(mActR,sql);


                                        //ensuite on ajoute par defaut ici


                                        JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(mActR, "LOGIN", LOGIN_data_clean);
                                        Log.d(TAG, "return_insert google connect => " + return_insert);


                                        //ecrire du texte

                                        String nom_info = mymodel_json.StrIsInObj(LOGIN_data_clean,"nom");
                                        String prenom_info = mymodel_json.StrIsInObj(LOGIN_data_clean,"prenom");

                                        // The greeting is built from the cleaned insert data, and
                                        // it is shown before the read-back check below.
                                        String message = "Bienvenue "+prenom_info+" "+nom_info;
                                        mymodel_toast.make_toasty(mActR,message,"success");


                                        //relecture de l'utilisateur insere


                                        JSONObject LOGIN_data_user = mymodel_sqlite.get_tbl_sqlite(mActR, "LOGIN","id", id_login_received,"","");

                                        // The row is read back by the received id. A missing row
                                        // gives an id that differs from `id_login_received`, and
                                        // that mismatch is the only insert-failure check here.
                                        id_login = mymodel_json.StrIsInObj(LOGIN_data_user,"id");


                                        if(!id_login.equals(id_login_received))
                                        {
                                            //insertion echec on affiche l'erreur
                                            Log.e(TAG, "insertion echec utilisateur");
                                            mymodel_toast.make_toasty(mActR,"Echec base de donnée pour login","error");
                                        }
                                        else
                                        {
                                            Log.d(TAG, "insertion réussie utilisateur google connect => " + id_login);



                                            //on écris dans le store local d'urgence la clé id_login et sa
                                            //valeur au passage

                                            Log.d(TAG,"marque dans clé preference " + MainApp.key_id_login_pref + " sa valeur");
                                            // Saves the logged-in id under the app's login key and
                                            // under `id_selected_LOGIN`. Other screens test these
                                            // keys to tell whether a user is logged in.
                                            mymodel_pref.put_my_value_string_preference(mActR,MainApp.key_id_login_pref, id_login);



                                            ////////////////////////////////////////////
                                            //Donc sur recherche de cette clé dans la memoire
                                            //alors on peut clairement savoir si l'utilisateur est connecté
                                            //quand on clique ensuite ...

                                            mymodel_pref.put_my_value_string_preference(mActR, "id_selected_LOGIN",id_login);


                                            //ici AUSSI on supprime l'historique
                                            mymodel_pref.remove_my_value_object_preference(mActR,"ObjectTmpLOGIN");
                                            // Clears the temporary login object and the navigation
                                            // history, and resets the saved activity name, so the
                                            // next screen starts fresh for the new user.
                                            mymodel_pref.remove_my_value_object_preference(mActR,"jsonObjectHistory");

                                            //ici on remet activité à zero
                                            mymodel_pref.put_my_value_string_preference(mActR,"saved_name_activity","");



                                            Log.w(TAG,"button_object :"+button_object);

                                            Log.w(TAG,"redirection ... _id_page_next : "+mymodel_json.StrIsInObj(button_object,"_id_page"));

                                            // Redirects using the button object saved by
                                            // `connect`; its `_id_page` is the target that was
                                            // logged just above.
                                            mymodel_tpl.data_tpl_to_intent(mActR,button_object);

                                        }

                                    }
                                }

                            }
                            catch (JSONException e1)
                            {
                                e1.printStackTrace();
                            }
                        }
                        else
                        {
                            // Reached when Ion delivers no result at all, so the toast asks the
                            // user to get online.
                            Log.e(TAG,"RESULT est null .... "+"Pas de connexion à internet, veuillez vous connecter à un réseau 4G ou WIFI");


                            mymodel_toast.make_toasty(mActR,"Pas de connexion à internet, veuillez vous connecter à un réseau 4G ou WIFI","error");
                        }
                    }

                });



    }

    /**
     * Same checks and `LOGIN` storage as the `connectRemote` callback, for a reply obtained
     * elsewhere. It differs in three ways: it greets from the read-back row, it stores that row in
     * `ObjectTmpLOGIN` instead of clearing the history keys, and it redirects by broadcast. The
     * target page comes from the `button_facebook_connect` preference, not from `button_object`.
     */
    public static void process_connect(Context mContext,JSONObject result)
    {

        Log.v(TAG,"process_connect start");

        if(result != null)
        {
            Log.v(TAG,"RESULT est diff de null .... ");

            try
            {

                // Works on a copy made from the string form, so the caller's object is not changed
                // by the password removal below.
                JSONObject result_copy = new JSONObject(result.toString());

                Log.v(TAG,"RESULT COMMAND => "+result.toString());
                String id_login = mymodel_json.StrIsInObj(result_copy,"id");
                String code = mymodel_json.StrIsInObj(result_copy,"Code");

                Log.v(TAG,"id_login  => "+id_login);
                Log.v(TAG,"code  => "+code);


                if(id_login.equals("null"))
                {
                    id_login = "";
                }

                Log.v(TAG,"id_login trim => "+id_login);


                //On vérifie d'abord le champ id car si code = 22 alors ca peut etre id login vide
                if(id_login.equals(""))
                {
                    mymodel_toast.make_toasty(mContext,"Mauvais identifiant ou mot de passe","error");
                }
                else
                {
                    // As in `connectRemote`, only codes "22" and "23" with a non-empty id are
                    // accepted.
                    if(!(code.equals("22") || code.equals("23")))
                    {
                        Log.e(TAG,"RESULT est null .... "+"Pas de connexion à internet, veuillez vous connecter à un réseau 4G ou WIFI");


                        mymodel_toast.make_toasty(mContext,"Mauvais identifiant ou mot de passe","error");
                    }
                    else
                    {


                        Log.v(TAG, "debut authentification réussie");

                        if (!mymodel_sqlite.check_tbl_exist(mContext, "LOGIN"))
                        {
                            Log.v(TAG, "table login existe pas donc creation");
                            //si existe pas alors creation ...
                            if (!mymodel_tool.check_table_sqlite(mContext, "LOGIN"))
                            {
                                Log.v(TAG, "arret  ! :( ...");
                                return;
                            }

                        } else {
                            Log.v(TAG, "table login existe");
                        }


                        // A reply without `data_user` leaves the id to delete and read back empty,
                        // so the comparison below decides the outcome.
                        JSONObject LOGIN_data = mymodel_json.ObjIsInObj(result_copy, "data_user");

                        Log.v(TAG,"LOGIN_data x1  => "+LOGIN_data);


                        //suprr mot de passe si existe
                        mymodel_json.RemoveStrInObj(LOGIN_data,"motdepasse");

                        JSONObject LOGIN_data_clean = mymodel_json.check_object(mContext,"LOGIN",LOGIN_data);
                        Log.d(TAG,"LOGIN_data_clean => "+LOGIN_data_clean);



                        String id_login_received = mymodel_json.StrIsInObj(LOGIN_data,"id");
                        Log.d(TAG,"id_login_received => "+id_login_received);


                        //ICI on supprime toujours l'ancienne ligne de cet id
                        //lancer requete sql
                        String sql = "delete from LOGIN where id = '"+id_login_received.replace("'","''")+"'";
                        // Delete then insert, with quotes doubled, so re-logging the same id
                        // replaces its row.
                        mymodel_sqlite.sqlite_exec_raw(mContext,sql);


                        //ensuite on ajoute par defaut ici


                        JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(mContext, "LOGIN", LOGIN_data_clean);
                        Log.d(TAG, "return_insert => " + return_insert);

                        //lire le résultat en objet

                        JSONObject LOGIN_data_user = mymodel_sqlite.get_tbl_sqlite(mContext, "LOGIN","id", id_login_received,"","");

                        // The read-back row is what gets compared, greeted and stored below, so
                        // the preferences match what is really in the table.
                        id_login = mymodel_json.StrIsInObj(LOGIN_data_user,"id");


                        if(!id_login.equals(id_login_received))
                        {
                            //insertion echec on affiche l'erreur
                            Log.e(TAG, "insertion echec utilisateur");
                            mymodel_toast.make_toasty(mContext,"Echec base de donnée pour login","error");
                        }
                        else
                        {
                            Log.d(TAG, "insertion réussie utilisateur => " + id_login);

                            //on écris dans le store local d'urgence la clé id_login et sa
                            //valeur au passage

                            Log.d(TAG,"marque dans clé preference " + MainApp.key_id_login_pref + " sa valeur");
                            mymodel_pref.put_my_value_string_preference(mContext,MainApp.key_id_login_pref, id_login);


                            //ecrire du texte

                            String nom_info = mymodel_json.StrIsInObj(LOGIN_data_user,"nom");
                            // The greeting here uses the stored row, and it is shown only after
                            // the read-back matched.
                            String prenom_info = mymodel_json.StrIsInObj(LOGIN_data_user,"prenom");

                            String message = "Bienvenue "+prenom_info+" "+nom_info;
                            mymodel_toast.make_toasty(mContext,message,"success");


                            ////////////////////////////////////////////
                            //Donc sur recherche de cette clé dans la memoire
                            //alors on peut clairement savoir si l'utilisateur est connecté
                            //quand on clique ensuite ...


                            mymodel_pref.put_my_value_object_preference(mContext, "ObjectTmpLOGIN",LOGIN_data_user);
                            // The full user row is kept as `ObjectTmpLOGIN` next to the selected
                            // id, for screens that read the current user from preferences.
                            mymodel_pref.put_my_value_string_preference(mContext, "id_selected_LOGIN",id_login);


                            // The redirect target comes from a button object stored in preferences
                            // under `button_facebook_connect`; if it has no `_id_page`, an empty
                            // page id is broadcast.
                            JSONObject button_objectR = mymodel_pref.get_my_value_object_preference(mContext,"button_facebook_connect");

                            Log.w(TAG,"button_objectR :"+button_objectR);
                            String _id_page_next = mymodel_json.StrIsInObj(button_objectR,"_id_page");

                            Log.w(TAG,"redirection ... _id_page_next : "+_id_page_next);


                            // The broadcast names the receiver `generic_act` and the function
                            // `GoToActivityDirective` with the page id, so navigation happens
                            // wherever that receiver is registered instead of through an Activity
                            // here.
                            JSONObject broadcast_meta = new JSONObject();
                            mymodel_json.PutStrInObj(broadcast_meta,"broadcast_name","generic_act");
                            mymodel_json.PutStrInObj(broadcast_meta,"function_name","GoToActivityDirective");
                            mymodel_json.PutStrInObj(broadcast_meta,"_id_page",_id_page_next);


                            mymodel_broadcast.send_broadcast_obj(mContext,broadcast_meta);


                        }

                    }

                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // With a null reply nothing is stored, and the user sees the no-connection toast.
            Log.e(TAG,"RESULT est null .... "+"Pas de connexion à internet, veuillez vous connecter à un réseau 4G ou WIFI");


            mymodel_toast.make_toasty(mContext,"Pas de connexion à internet, veuillez vous connecter à un réseau 4G ou WIFI","error");
        }
    }
}
