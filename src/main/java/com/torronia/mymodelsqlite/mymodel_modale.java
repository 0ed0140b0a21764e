/*
 * Shows one alert dialog built from a JSON message, with its buttons read from a SQLite toolbar
 * table. create_modale takes the title and text from fallback keys. It gives up when either is
 * empty or when the background preference is set, and it replaces any dialog still held in the
 * static controller. With a toolbar id, each undeleted toolbar row becomes a button that saves the
 * session and the pressed button in preferences, then hands the row to mymodel_tpl. Without a
 * toolbar id, a lone cancel button is added.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import cn.bingoogolapple.alertcontroller.BGAAlertAction;
import cn.bingoogolapple.alertcontroller.BGAAlertController;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_modale {

    static Context mContext;

    public static PopupWindow changeSortPopUp;
    private static View layoutPopUp;

    public static Activity mAct;



    private static JSONObject get_json_obj_gcm;
    private static String get_function_name;

    public static int width_modal;
    /**
     * Holds the dialog most recently built, so the next call can cancel it before building a new
     * one.
     */
    private static BGAAlertController alertController;
    /**
     * Language code loaded on the first call and reused on every later call; it selects the
     * per-language title column of toolbar rows.
     */
    private static String lg_user;
    public static String TAG = "mm_modale";

    public static void create_modale(final Activity mActR, final JSONObject data_full) {
        String title = "";
        String text = "";
        String m_id_session = "";
        String id_toolbar_bottom = "";

        Log.d(TAG, "create_modale Generic");

        if(mActR == null) {
            Log.e(TAG, "arret creation modale car mActR est NULL !!");
        }


        // msg_title wins over title_fr, and msg_text over text_fr below; an empty result for
        // either ends the method before any dialog is built.
        title = mymodel_json.StrIsInObj(data_full, "msg_title");
        if(title.equals("")) {
            title = mymodel_json.StrIsInObj(data_full, "title_fr");
        }

        text = mymodel_json.StrIsInObj(data_full, "msg_text");

        if(text.equals("")) {
            text = mymodel_json.StrIsInObj(data_full, "text_fr");
        }



        m_id_session = mymodel_json.StrIsInObj(data_full, "id_session");

        id_toolbar_bottom = mymodel_json.StrIsInObj(data_full, "_id_toolbar_bottom");

        Log.d(TAG, "button_object create_modale => " + data_full );
        Log.d(TAG, "mTitle => " + title );
        Log.d(TAG, "_id_toolbar_bottom x66 => " + id_toolbar_bottom );


        if(mymodel_modale.lg_user == null) {
            mymodel_modale.lg_user = mymodel_locale.get_lg_user(mActR);
        }


        if(title.equals("")) {
            Log.d(TAG, "pas de mTitle pour modale x2 => " + data_full);
            return;
        } else {
            Log.d(TAG, "mText pour modale x1 => " + text);
            if(text.equals("")) {
                Log.e(TAG, "pas de mText pour modale => " + data_full);
                return;
            }
        }

        // This check returns before the previous dialog is cancelled, so a dialog already on
        // screen stays open.
        if(mymodel_pref.get_my_value_boolean_preference(mActR, "inbackground")) {
            Log.e(TAG, "arrêt création modale car application en background");
            return;
        }


        String alert_title = title + "";

        // Cancelling first keeps at most one dialog from this class open; the field is then
        // rebuilt just below.
        if(mymodel_modale.alertController != null) {
            mymodel_modale.alertController.cancel();
            mymodel_modale.alertController = null;
        }


        if(mymodel_modale.alertController == null) {
            try {
                mymodel_modale.alertController = new BGAAlertController(mActR, alert_title, text, BGAAlertController.AlertControllerStyle.Alert);
            } catch (Exception E) {
                E.printStackTrace();
            }

        }


        // The constructor runs inside a try, so a failure leaves the field null and ends the
        // method here.
        if(mymodel_modale.alertController == null) {
            Log.e(TAG, "arrêt alertController null ! :(");
            return;
        }



        // Final copy so the click listener created inside the loop can capture it.
        final String m_id_session_x = m_id_session;

        if(!id_toolbar_bottom.equals("")) {
            Log.d(TAG, "_id_toolbar_bottom ok bien renseigné => " + id_toolbar_bottom);

            // Three pipe-separated columns are matched with three pipe-separated values and sorted
            // by pos ascending; for toolbar id 7 the value string is 7|false|"" where the last
            // part is two double-quote characters matched against deleted_on.
            JSONArray liste_buttons = mymodel_sqlite.get_tbl_liste_sqlite_json(mActR, "TOOLBAR_CHILDREN", "_id_toolbar|hidden|deleted_on", id_toolbar_bottom + "|false|" + '"' + '"', "pos", "asc", "");

            int length_toolbar = mymodel_json.LengthJSonArray(liste_buttons);

            // An empty toolbar ends the method before show, so nothing appears, although the
            // previous dialog was already cancelled and a new controller built.
            if(length_toolbar == 0) {
                Log.v(TAG, "length_toolbar est à 0 donc arrêt ");
                return;
            }


            for (int i3 = 0; i3 < length_toolbar; i3 ++) {

                final JSONObject button_obj = mymodel_json.ObjIsInArrayIndex(liste_buttons, i3);
                Log.v(TAG, "Ajoute bouton modale " + i3 + " : " + button_obj);



                // The label column follows the cached language, for example title_fr when lg_user
                // is fr.
                final String title_fr = mymodel_json.StrIsInObj(button_obj, "title_"+mymodel_modale.lg_user);

                final String deleted_on = mymodel_json.StrIsInObj(button_obj, "deleted_on");

                mymodel_json.StrIsInObj(button_obj, "button_value");


                Log.v(TAG, "Ajoute bouton deleted_on "+i3+" : " + deleted_on);


                // Rows with any deleted_on value get no button.
                if(deleted_on.equals("")) {

                    alertController.addAction(new BGAAlertAction(title_fr, BGAAlertAction.AlertActionStyle.Default, new BGAAlertAction.Delegate() {
                        @Override
                        public void onClick() {

                            Log.v(TAG, "click bouton  : " + button_obj);
                            Log.v(TAG, "data_full  : " + mymodel_json.pretty_print_obj(data_full));



                            // An id_session on the message is saved as id_selected_SESSION, the
                            // preference mymodel_movie reads as its current session.
                            if(!m_id_session_x.equals("")) {
                                Log.d(TAG, "m_id_session est renseigné donc marque et passe à accueil id session");
                                mymodel_pref.put_my_value_string_preference(mActR, "id_selected_SESSION", m_id_session_x);
                            } else {
                                Log.d(TAG, "m_id_session est PAS renseigné ...");
                            }

                            if(button_obj.has("id_item_in_pref")) {
                                Log.d(TAG, "bouton a id_item_in_pref");
                                String key_for_pref = mymodel_json.StrIsInObj(button_obj, "id_item_in_pref");
                                String value_for_pref = mymodel_json.StrIsInObj(data_full, "_id_session");


                                // last_button stores an object that wraps the pressed row under
                                // button_obj and the whole message under data_full.
                                JSONObject full_button_obj = new JSONObject();

                                mymodel_json.PutObjInObj(full_button_obj, button_obj, "button_obj");
                                mymodel_json.PutObjInObj(full_button_obj, data_full, "data_full");
                                Log.d(TAG, "key_for_pref " + key_for_pref + " et value_for_pref : " + value_for_pref);

                                String inserer_full_button = full_button_obj.toString();
                                Log.d(TAG, "inserer full button => " + inserer_full_button);

                                mymodel_pref.put_my_value_string_preference(mActR, "last_button", full_button_obj.toString());


                            } else {
                                Log.d(TAG, "bouton a pas id_item_in_pref");
                            }

                            // Runs after the preference writes, so they are already stored when
                            // the row is handed over.
                            mymodel_tpl.data_tpl_to_intent(mActR, button_obj);

                        }
                    }));
                }
            }

        } else {
            Log.d(TAG, "_id_toolbar_bottom KO non renseigné => " + id_toolbar_bottom + " => " + data_full);

            // Without a toolbar id the dialog gets one button whose click only logs; setCancelable
            // below also lets the user dismiss it.
            alertController.addAction(new BGAAlertAction("annuler", BGAAlertAction.AlertActionStyle.Default, new BGAAlertAction.Delegate() {
                @Override
                public void onClick() {

                    Log.v(TAG, "simple bouton annuler");

                }
            }));
        }




        // setCancelable and show each have their own try, so a failure in the first still lets
        // show run.
        if(alertController != null) {
            try {
                alertController.setCancelable(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                alertController.show();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            Log.d(TAG, "alertController est null ! " );
        }


    }



}
