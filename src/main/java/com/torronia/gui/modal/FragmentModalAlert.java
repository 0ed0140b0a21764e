/*
 * Shows a modal list whose form definition and current record come from the string preferences
 * "DATAform" and "DataJson", read when the view is created. All state is held in static fields,
 * shared by the lifecycle callbacks, the static loader ConstructList and the static receiver, so
 * only one set of modal state exists at a time. ConstructList chooses a data source from
 * DATAform's db_type and id, fills MyResultBase, and points MyResult at the same array. The
 * receiver passes each incoming button object, together with that state, to
 * FragmentBroadcast.SwitchBroadcast. When that call returns true, the receiver unregisters itself,
 * marks the modal hidden and dismisses the spinner popup.
 */
package com.torronia.gui.modal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_spinner;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_DESTINATAIRES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_DOMMAGES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_ELEMENTS;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_GRAVITES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_MODELES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_SESSION_NAVIRES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_SESSION_TRANSPORTEURS;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_TAILLEDOMMAGES;
import com.torronia.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_TYPOLOGIES;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentModalAlert extends Fragment {

    /**
     * Static so that setup_modal and the static receiver can reach it; onDetach clears it only
     * when it still belongs to this fragment's activity.
     */
    private static View rootView;

    private static Context mContext;

    ImageButton btn_clear;
    private static EditText EditTextSearch;
    private static final String TAG = "Modal";

    /**
     * Set to true in onCreateView and to false only when the receiver closes the modal; onResume
     * just logs it.
     */
    public static Boolean IsShowed = false;

    public static boolean edit;

    /**
     * Starts as an empty object, is never reassigned in this class, and is passed as is to
     * SwitchBroadcast.
     */
    private static JSONObject DataTpl = new JSONObject();

    private static String get_lg_user;

    private static JSONObject DATAform;
    private static JSONObject DataJson;

    public static String get_id_item = "";

    public static JSONObject ResultOtherForm = new JSONObject();
    private static ListView listView;
    private static String get_id_page_modal = "modallist";

    /**
     * onViewCreated writes this name to the "current_broadcast_name" preference, and
     * FragmentModalFct puts that value into every CalcList broadcast it sends.
     */
    private static String broadcast_name = "broadcast_fragment_modal";

    /**
     * MyResult is assigned the same array reference as MyResultBase, not a copy, so an in-place
     * change to one shows in the other.
     */
    public static JSONArray MyResultBase = null;
    public static JSONArray MyResult = null;

    private static Activity mAct;

    private static String tpl_table_name;

    private static String title_form = "";
    private static String title_name_list = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(TAG, "Fragment MODAL alert onCreateView");

        // Kept for onViewCreated and remove_broadcaster, which have no context parameter of their
        // own; onDetach nulls it.
        mContext = getContext();

        IsShowed = true;


        mAct = getActivity();

        get_lg_user = mymodel_locale.get_lg_user(mAct);

        // the list's form and data, stored by the caller as for FragmentModal
        DATAform = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mAct, "DATAform"));
        DataJson = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mAct, "DataJson"));

        // Inflated with attachToRoot false; the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.modal_fragment_content, container, false);

        Log.v(TAG, "DataTpl modal FRAGMENT : " + DataTpl);


        // Must come after rootView and mAct are set, because setup_modal dereferences both.
        setup_modal();

        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Log.d(TAG, "onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        // Done here rather than in onCreateView so the name is published only once the view
        // exists; later search edits read it at send time.
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);

    }


    @Override
    public void onAttach(Context context) {

        Log.i(TAG, "FRAGMENT MODALE ALERTE onAttach START");

        super.onAttach(context);

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume of FRAGMENT modal : " + tpl_table_name);

        // Refreshed because onDetach of an instance may have nulled the shared static field.
        mAct = getActivity();

        get_lg_user = mymodel_locale.get_lg_user(mAct);

        if (gui_spinner.changeSortPopUp != null) {
            Log.i(TAG, "modal est ok");
            if (IsShowed) {
                Log.i(TAG, "modal est IsShowed");

            } else {
                Log.i(TAG, "modal est PAS IsShowed");

            }
        } else {
            Log.i(TAG, "modal est PAS affichée");
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        Log.i(TAG,"setUserVisibleHint ");
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards to onResume only when the fragment is already resumed, so a visibility change
        // that arrives earlier does nothing more than log.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onPause() {

        Log.i(TAG,"onPause of FRAGMENT ");
        super.onPause();

        // remove_broadcaster also runs from onDestroyView, onDetach and the receiver itself, so it
        // can be called when the receiver is not registered; the activity-level unregister is
        // wrapped in a catch for that case.
        remove_broadcaster();

    }

    public static void remove_broadcaster() {

        Log.i(TAG,"remove_broadcaster ");

        if (mMessageReceiver != null) {


            try {

                // Any exception from unregistering at activity level is printed and ignored, so
                // the LocalBroadcastManager unregister below still runs.
                mAct.unregisterReceiver(mMessageReceiver);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mMessageReceiver != null) {
                Log.i(TAG, "mMessageReceiver est différent de null ce n'est pas normal il doit être détruit ");
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);

                if (mMessageReceiver != null) {
                    Log.i(TAG, "mMessageReceiver est TOUJOURS différent de null ce n'est pas normal il doit être détruit ");
                } else {
                    Log.i(TAG, "mMessageReceiver est   null c'est pas normal il est détruit ");
                }

            }

        } else {
            Log.i(TAG, "mMessageReceiver est NULL ");
        }
    }

    public static void ConstructList() {


        // The source is picked from db_type, the table or file from db, and the specific query
        // from id.
        String db_type = mymodel_json.StrIsInObj(DATAform, "db_type");

        String db_field = mymodel_json.StrIsInObj(DATAform, "db");

        String id_field = mymodel_json.StrIsInObj(DATAform, "id");

        Log.i(TAG, "id_field => " + id_field + " ");
        String query = "";

        // If db_type is neither "json" nor "mysql", no branch runs and MyResultBase keeps its
        // earlier value (null on first use), which MyResult then copies.
        if (db_type.equals("json")) {

            Log.i(TAG, "de type JSON ");

            Log.i(TAG, "db_field ? => " + db_field + " ");

            // The db value names a file, so for example "cities" is read as "cities.json".
            db_field = db_field + ".json";

            MyResultBase = mymodel_json.get_tbl_liste_json(mAct, db_field, query, "", "", "");

            Log.i(TAG, "MyResult => " + MyResult + " ");

        }

        if (db_type.equals("mysql")) {


            // The "mysql" type is still served by local SQLite helpers. Each known id has its own
            // query, and any other id falls back to a generic read of the db_field table. The
            // transport and navire queries also receive DataJson, while destinataire and
            // tailledommage receive DATAform.
            switch (id_field) {

                case "reserve_id_element":

                    MyResultBase = mymodel_sqlite_custom_ELEMENTS.req_element(mAct);

                    break;
                case "reservetypologie":

                    MyResultBase = mymodel_sqlite_custom_TYPOLOGIES.req_element(mAct);

                    break;
                case "reserve_id_dommage":
                    MyResultBase = mymodel_sqlite_custom_DOMMAGES.req_element(mAct);
                    break;

                case "reserve_id_gravite":
                    MyResultBase = mymodel_sqlite_custom_GRAVITES.req_element(mAct);

                    break;
                case "9zKLLpe1":
                    MyResultBase = mymodel_sqlite_custom_MODELES.req_element(mAct);
                    break;
                case "transport":
                    MyResultBase = mymodel_sqlite_custom_SESSION_TRANSPORTEURS.req_element_SESSION_TRANSPORTEURS(mAct, DataJson, DATAform);
                    break;
                case "navire":
                    MyResultBase = mymodel_sqlite_custom_SESSION_NAVIRES.req_element_SESSION_NAVIRES(mAct, DataJson, DATAform);
                    break;
                case "destinataire":
                    MyResultBase = mymodel_sqlite_custom_DESTINATAIRES.req_element(mAct, DATAform);
                    break;
                case "tailledommage":
                    MyResultBase = mymodel_sqlite_custom_TAILLEDOMMAGES.req_element(mAct, DATAform);
                    break;
                default:

                    MyResultBase = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, db_field, query, "", "", "", "");

            }

        }

        // MyResult is reset to the full result every time the list is rebuilt.
        MyResult = MyResultBase;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        remove_broadcaster();

        // Clears the statics only if they still point at this fragment's activity, so an instance
        // attached to another activity keeps its references.
        if (mAct == getActivity()) {
            rootView = null;
            mContext = null;
            mAct = null;
        }

    }

    @Override
    public void onDestroyView() {

        Log.i(TAG,"onDestroyView");

        super.onDestroyView();

        remove_broadcaster();
    }

    /**
     * Static and created once at class load, so every instance shares the same receiver object.
     */
    public static BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {


            Log.v(TAG, "BroadcastReceiver start fragment reserve");

            String button_object_str = "button_object_str";

            // The button description travels as JSON in the "button_object_str" extra.
            JSONObject button_obj = mymodel_extra.GetExtraJson(button_object_str, intent.getExtras());


            // SwitchBroadcast's return value alone decides whether the modal closes.
            boolean must_unregister = FragmentBroadcast.SwitchBroadcast(mAct, rootView, button_obj, DATAform, ResultOtherForm, MyResult, DataTpl);

            if (must_unregister) {

                Log.v(TAG, "must_unregister activé");
                // The receiver unregisters first so that no further broadcasts reach it while
                // closing. It then marks the modal hidden and dismisses and nulls the popup, so
                // onResume reports it as gone.
                remove_broadcaster();
                IsShowed = false;

                if (gui_spinner.changeSortPopUp != null) {

                    gui_spinner.changeSortPopUp.dismiss();
                    gui_spinner.changeSortPopUp = null;
                }
            }


        }
    };

    private static void setup_modal() {

        if (rootView != null) {


            // Only ACTION_DOWN of the back key is consumed; its ACTION_UP and all other keys
            // return false and continue through normal dispatch.
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    Log.v(TAG, "onKey : " + keyCode);


                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);

                                return true;
                        }
                    }
                    return false;
                }
            });


            Log.d(TAG, "rootview existe deja");
            // Android throws IllegalStateException when a view that still has a parent is added to
            // another, so any existing parent is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            Log.e(TAG, "rootview existe pas");
        }

        // Uses the activity's framework FragmentManager (android.app), not the androidx one that
        // hosts this Fragment. The count is read once and that many entries are popped
        // immediately.
        int count = mAct.getFragmentManager().getBackStackEntryCount();
        Log.d(TAG, "backStackEntry : " + count);
        if (count > 0) {
            for (int i = 0; i < count; i++)
                mAct.getFragmentManager().popBackStackImmediate();
        }

        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                Log.v(TAG, "onKey : " + keyCode);


                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);

                            return true;
                    }
                }
                return false;
            }
        });
    }//setup_modal

}
