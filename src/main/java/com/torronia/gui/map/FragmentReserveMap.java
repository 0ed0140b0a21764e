/*
 * Shows a form for one record of a template-driven table, with a list of existing rows beneath it,
 * inside this fragment's view. onCreateView takes the template from the "modalTmp" preference, or
 * loads it by page id when that object lacks table_name. It then derives the table names, gets an
 * item id, restores the form values into ResultFile, counts photos and fills the list. onResume
 * rebuilds the form and registers mMessageReceiver on the local broadcast bus, and onPause
 * unregisters it. Button actions arrive as broadcasts that the receiver dispatches by
 * function_name. Almost all state is static and shared by the receiver, ConstructList and
 * ConstructFormHere, and several values are mirrored into preferences for other pages.
 */
package com.torronia.gui.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torronia.R;
import com.torronia.gui.GenericList.GenericListAdapter;
import com.torronia.gui.GenericList.GenericListFct;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_form;
import com.torronia.mymodelsqlite.mymodel_form_action;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_popup_yesno;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_spinner;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_photo;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentReserveMap extends Fragment {

    private final static String TAG = "CreateReserve";
    public static int mSelectedItem = -1;
    /**
     * Rows returned by the list query; ConstructList replaces it and substitutes an empty array
     * when the query gives null, so later length checks never see null.
     */
    private static JSONArray mixList = new JSONArray();
    private static ListView listView;
    private static View rootView;
    GenericListAdapter adapter;
    Context mContext;
    public static boolean edit;
    /**
     * Field values of the item being edited, keyed by field name. TestMode and constructView
     * replace it, the receiver writes single keys into it, and it is reset to an empty object
     * after a full save.
     */
    public static JSONObject ResultFile = new JSONObject();
    /**
     * Preference key holding ResultFile as JSON text, "ObjectTmp" followed by the table name, e.g.
     * table "reserve" gives "ObjectTmpreserve"; the receiver builds the same key inline when it
     * stores the form.
     */
    public static String ObjectTmpName = "";
    /**
     * Id of the item the form is bound to: a fresh one from init_ele for a new item, or the
     * broadcast's id_item after EditMeFragment.
     */
    public static String get_id_item = "";
    /**
     * Page id passed to template loading, the adapter and row deletion.
     */
    private static String get_id_page = "LIegdM9u";
    private static Activity mAct;
    /**
     * False while the form holds a new item, true after EditMeFragment; constructView receives it,
     * and a successful RecordMe sets it back to false.
     */
    public static Boolean mode_edit_value = false;
    /**
     * Name the receiver is registered under, also written to the "current_broadcast_name"
     * preference so other components address this fragment.
     */
    private static String broadcast_name = "broadcast_fragment_reserve";
    /**
     * Session id read from the "id_session" preference; only the row-deletion call uses it.
     */
    private static String get_id_session;
    private static String tpl_table_name;
    private static String tpl_table_name_file;
    /**
     * Photo count for get_id_item; a value of 0 makes the RecordMe action ask for confirmation
     * unless the button sets force_save.
     */
    private static int count_photo = 0;
    /**
     * Template object for the page; its "table_name" and "req_list" keys drive the form and the
     * list.
     */
    private static JSONObject DataTpl ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(TAG, "Fragment Reserve onCreateView");

        Log.d(TAG, "get_id_page : " + get_id_page);
        mContext = this.getContext();
        mAct = getActivity();

        // The session id is read on every view creation, so a session change in preferences is
        // picked up the next time the view is built.
        get_id_session  = mymodel_pref.get_my_value_string_preference(mContext ,"id_session");

        // A template handed over through the "modalTmp" preference is used as is when it carries
        // table_name; otherwise the template is loaded by get_id_page just below.
        DataTpl = mymodel_pref.get_my_value_object_preference(mAct, "modalTmp");
        Log.v(TAG,"modalTmp 2 : " + DataTpl);

        // ce qui vient d'un fragment reserve est different d'un clic sur las list
        if (!DataTpl.has("table_name")) {
            //alors on charge le tpl directement
            Log.v(TAG,"modalTmp 2x trouve pas table_name");
            DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
            Log.v(TAG,"DataTpl devient : " + DataTpl);
        }
        Log.v(TAG,"mixList 2 : " + mixList);
        adapter = new GenericListAdapter(getActivity(), mixList, DataTpl, get_id_page);
        adapter.notifyDataSetChanged();


        // permet de detecter si la vue existe deja
        Log.d(TAG, "CHERCHE rootview  " );
        // attachToRoot is false because the fragment manager attaches the returned view. If
        // inflation throws, the exception is only printed and the static rootView keeps whatever
        // value it held before.
        try {
            rootView = inflater.inflate(R.layout.reserveform_create_fragment_content2, container, false);
        }catch (InflateException e) {
                e.printStackTrace();
        }

        if (rootView  != null ){
            // Consumes BACK on key down by returning true. A View holds a single OnKeyListener, so
            // this one is replaced by the listener set below and then by the one set in
            // onViewCreated.
            rootView.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event )
                {
                    Log.v(TAG,"onKey : " + keyCode);

                    if( event.getAction() == KeyEvent.ACTION_DOWN )
                    {
                        switch( keyCode )
                        {
                            case KeyEvent.KEYCODE_BACK:
                                Log.v(TAG,"rootView KEYCODE_BACK : " + rootView);
                                return true;
                            default:
                                break;
                        }
                    }

                    return false;
                }
            });


            // A view can have only one parent; detaching rootView from any existing parent lets
            // the fragment manager add it without an IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
           Log.e(TAG, "rootview existe pas" );

        }
        // Suppression des Fragments sur la backstack
        int  getFrag = getFragmentManager().getBackStackEntryCount();
        Log.d(TAG,"backStackEntry : " + getFrag );
        if (getFrag > 0){
            for (int i = 0; i < getFrag; i++)
                getFragmentManager().popBackStack();
        }

        rootView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {

                Log.v(TAG,"onKey : " + keyCode);
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    switch( keyCode )
                    {
                        case KeyEvent.KEYCODE_BACK:
                            Log.v(TAG,"rootView KEYCODE_BACK : " + rootView);
                            return true;
                        default:
                            break;
                    }
                }

                return false;
            }
        });


        // Every later key comes from this name: the file table, the ObjectTmp preference key and
        // the "id_selected_" key.
        tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");

        // E.g. table "reserve" gives "reserve_file", passed to TestMode, CountPhotoFct and
        // RecordMe.
        tpl_table_name_file = tpl_table_name + "_file";

        // get reserve form
        ObjectTmpName = "ObjectTmp" + tpl_table_name;
        Log.d(TAG, "ObjectTmpName => " + ObjectTmpName);

        // A new item id is requested on every view creation, so the form starts as a new item
        // unless TestMode finds stored data for this id.
        get_id_item = mymodel_form_action.init_ele(mContext, tpl_table_name);

        // verifier si les donnees du form sont dans preference
        ResultFile = mymodel_json.ObjIsInObj(mymodel_form_action.TestMode(mAct, tpl_table_name, tpl_table_name_file, ResultFile, get_id_item), "ResultFile");
        Log.d(TAG,"ResultFile RETOUR => " + ResultFile);

        // The count is stored as text in "pref_nb_photo_reserve", e.g. 2 becomes "2", for other
        // components to read.
        count_photo = mymodel_photo.CountPhotoFct(mContext, ResultFile, tpl_table_name_file, get_id_item);

        Log.d(TAG,"count_photo CREATE return pour " + get_id_item + " => " + count_photo);
        mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo_reserve", ""+count_photo);


        // Applies the page template to rootView before the list is built.
        mymodel_tpl.TplLoad(mAct, get_id_page, rootView);

        // listView must be looked up before ConstructList, which sets its adapter through this
        // static field.
        listView = (ListView) rootView.findViewById(R.id.listView);
        ConstructList(mAct);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Both preferences name this fragment as the target for broadcasts from the shared
        // components.
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
        mymodel_pref.put_my_value_string_preference(mContext, "id_modal", "broadcast_fragment_reserve");

        // The view must be focusable in touch mode and hold focus to receive key events. The
        // listener set here returns false, so keys are not consumed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        Log.d(TAG, "onViewCreated setOnKeyListener");
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(TAG, "onViewCreated onKey");
                // The action is read but not used; the listener only logs.
                event.getAction();

                return false;
            }
        });
    }
    // onAttach method
    @Override
    public void onAttach(Context context) {
        Log.i(TAG, "FRAGMENT onAttach START");
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume of FRAGMENT RESERVE : " + tpl_table_name);

        super.onResume();

        // on met en pref pour que les autres page puisse accéder au même nom de formulaire
        mymodel_pref.put_my_value_string_preference(mContext, "tpl_table_name", tpl_table_name);

        mymodel_pref.put_my_value_string_preference(mContext,"current_broadcast_name", broadcast_name);

        // Registration happens on each resume and is undone in onPause, so the receiver is active
        // only while the fragment is resumed.
        register_broadcast();

        // Form data is reloaded with the current ResultFile and item id. ConstructFormHere then
        // replaces ResultFile with the rebuilt form's values, and the photo count below uses that
        // result.
        ResultFile = mymodel_json.ObjIsInObj(mymodel_form_action.TestMode(mAct, tpl_table_name, tpl_table_name_file, ResultFile, get_id_item), "ResultFile");

        Log.d(TAG,"ResultFile step 1 RETOUR => " + ResultFile);
        ConstructFormHere(mAct);

        count_photo = mymodel_photo.CountPhotoFct(mContext, ResultFile, tpl_table_name_file, get_id_item);
        Log.d(TAG,"count_photo return pour " + get_id_item + " => " + count_photo);
        mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo_reserve", ""+count_photo);

        Log.d(TAG,"test_broadcastname avant rechargement des barres => " + mymodel_pref.get_my_value_string_preference(mContext, "current_broadcast_name"));
        // current_broadcast_name is written again right before TplLoad, so the template reload
        // reads this fragment's name.
        mymodel_pref.put_my_value_string_preference(mAct,"current_broadcast_name", broadcast_name);
        mymodel_tpl.TplLoad(mAct, get_id_page, rootView);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i(TAG, "setUserVisibleHint ");
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible while already resumed, onResume is called directly.
        // That repeats the preference writes, the receiver registration, the form rebuild and the
        // photo count.
        if (isVisibleToUser) {
            if (isResumed()) {  // fragment has been created at this moment
                onResume();
            }
        }
    }
    @Override
    public void onPause() {
        Log.i(TAG, "onPause of FRAGMENT ");
        super.onPause();

        // Unregistering here means broadcasts sent while the fragment is paused are not handled.
        remove_broadcast();
    }


    /**
     * Builds the list from the template's "req_list" request, run through convert_acc_tp_pref. It
     * returns early, leaving the current adapter in place, when the table name or the resulting
     * request is empty. Otherwise it sets a new TestAdapter on listView on every call.
     */
    public static void ConstructList(Activity mAct){
        //Get list
        String obj_str = mymodel_string.convert_acc_tp_pref(mAct, mymodel_json.StrIsInObj(DataTpl, "req_list"));

        Log.e(TAG,"ConstructList tpl_table_name ?? : " + tpl_table_name);
        Log.v(TAG,"request_raw FRAGMENT list : " + obj_str);

        if (tpl_table_name.equals("")) {
            Log.e(TAG, "tpl_table_name vide : " + tpl_table_name);
            return;
        }

        if (obj_str.equals("")) {
            Log.e(TAG, "request_raw vide : " + obj_str);
            return;
        }

        // The raw request is run against the local SQLite store, and its result replaces mixList.
        mixList = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, obj_str);

        int count_mixlist = 0;

        if (mixList != null) {
            // The count is only logged; an empty result still produces an adapter with no rows.
            count_mixlist = mymodel_json.LengthJSonArray(mixList);
        } else {
            mixList = new JSONArray();
        }

        Log.v(TAG,"request_raw RESERVES mixList result : " + mixList);
        Log.v(TAG,"count_mixlist : " + count_mixlist);

            // A new adapter is created from the fresh mixList each time, so the list shows the
            // latest query result.
            TestAdapter testAdapter = new TestAdapter(mAct, mAct, mixList, DataTpl);
            listView.setAdapter(testAdapter);


    }

    /**
     * The popup is made focusable again (update() applies that change to the popup already on
     * screen), then the form of get_id_item is rebuilt and its values become ResultFile.
     */
    public static void ConstructFormHere(Activity mAct){
        Log.v(TAG,"FRAGMENT ConstructFormHere FragmentReserve START");

        Log.v(TAG, "mode_edit_value : " + mode_edit_value);

        map.changeSortPopUp.setFocusable(true);
        map.changeSortPopUp.update();

        // le formulaire se construit dans la vue du fragment, le popup n'étant pas dans l'activité
        ((LinearLayout) rootView.findViewById(R.id.linearlayoutParent)).removeAllViews();
        // The parent layout is emptied just above, so each call replaces the fields instead of
        // adding a second set. constructView gets the current ResultFile and mode_edit_value, so
        // edit mode and the existing values shape the rebuilt fields.
        ResultFile = mymodel_form.constructView(get_id_item, DataTpl, mAct, ResultFile, mode_edit_value, null, rootView);

        Log.v(TAG,"ResultFile après construction du formulaire : " + ResultFile);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach");
        // Unregisters the same static receiver directly through LocalBroadcastManager, while
        // registration goes through mymodel_broadcast.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        Log.i(TAG, "onDetach");
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");

        super.onDestroyView();
        // Unregisters again when the view is destroyed, alongside onPause and onDetach.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

    }

    /**
     * Static so the receiver can call it before navigating away. It uses the static mAct, and any
     * exception is printed instead of propagated.
     */
    private static void remove_broadcast() {
        // Unregister since the activity is not visible
        try {
            Log.e(TAG,"remove_broadcast ok ");

            if (mMessageReceiver != null) {
                mymodel_broadcast.remove_broadcast(mAct,broadcast_name,mMessageReceiver);
            }
        } catch (Exception e) {
            Log.e(TAG,"erreur remove_broadcast ");
            e.printStackTrace();
        }


    }

    /**
     * Registers on the local bus, where the buttons send broadcast_name. A registration failure is
     * only printed.
     */
    private void register_broadcast() {
        // prepare un receiver
        Log.i(TAG,"crée broadcast => " + broadcast_name);
        try {
            mymodel_broadcast.create_broadcast(mAct,broadcast_name,mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * One receiver instance shared by all instances of the fragment. It reads and writes only
     * static state, picks an action from function_name, and handles at most one action from the
     * else-if chain per broadcast.
     */
    public static BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Get extra data included in the Intent

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG,"BroadcastReceiver start fragment reserve");

            Bundle extras = intent.getExtras();
            // function_name comes first from the intent extra, and a "function_name" inside
            // button_object overrides it.
            String function_name_extra = mymodel_extra.GetExtraStr("function_name",extras);

            Log.i(TAG,"BROADCAST FUNCTION NAME RECU " + function_name_extra);

            String id_item_extra = mymodel_extra.GetExtraStr("id_item",extras);
            JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str",extras);

            Log.i(TAG,"BROADCAST button_object RECU " + button_object);

            if (button_object.has("function_name")){
                function_name_extra = mymodel_json.StrIsInObj(button_object,"function_name");

                Log.i(TAG,"function_name_extra par button_object " + function_name_extra);
            }

            // Any button whose object has an "Unlock" key makes the popup focusable again,
            // whatever action follows.
            if (button_object.has("Unlock")){

                Log.i(TAG,"Unlock par button_object " + function_name_extra);

                // debloque le popup principal
                map.changeSortPopUp.setFocusable(true);
                map.changeSortPopUp.update();
            }

            // si button object ressort plus l'item on cherche si button object
            if (id_item_extra.equals("")){
                // The button's own "id_item" is used only when the intent extra gives none, so an
                // explicit extra always wins.
                String id_item_fromJson = mymodel_json.StrIsInObj(button_object,"id_item");
                if (!id_item_fromJson.equals("")){
                    Log.i(TAG, "trouve id item dans propriete du bouton : " +id_item_fromJson);
                    id_item_extra = id_item_fromJson;
                }

            }

            Log.i(TAG,"BROADCAST FUNCTION id_item_extra RECU : " + id_item_extra);

            // These three checks are separate ifs ahead of the else-if chain. Their names match
            // none of the chain's, so each runs only its own block.
            if (function_name_extra.equals("GoToActivityDirectiveWithBack")) {
                Log.i(TAG, "changeSortPopUp dismiss RECU " + function_name_extra);
                map.changeSortPopUp.dismiss();
            }
            // Leaves edit mode and closes the popup without calling RecordMe, so the form's
            // changes are not recorded.
            if (function_name_extra.equals("confirm_nosave")) {
                Log.i(TAG, "start confirm no save");
                map.editmode = false;
                map.changeSortPopUp.dismiss();
            }

            // Only restores the current_broadcast_name preference, so broadcasts come back to this
            // fragment after a cancelled modal.
            if (function_name_extra.equals("modal_cancel") ){
                Log.i(TAG, "start modal_cancel");
                // reset le current_broadcast_name
                mymodel_pref.put_my_value_string_preference(mAct,"current_broadcast_name",broadcast_name);

            }

            // Writes change_value under change_key in ResultFile. For change_type "8" it also
            // updates two widgets named from the key, e.g. key "client" updates "client_type_id"
            // with the value and "client_type_value" with the label. The form is then stored in
            // the ObjectTmp preference and passed to RecordMe, and the template is reloaded.
            if (function_name_extra.equals("CalcFormAndChangeValue")){
                Log.i(TAG,"Active CalcFormAndChangeValue dans fragmentreserve");

                mymodel_hardware.keyboardHideGen(mAct);
                String change_key = mymodel_json.StrIsInObj(button_object,"change_key");
                String change_value = mymodel_json.StrIsInObj(button_object,"change_value");
                String change_value_label = mymodel_json.StrIsInObj(button_object,"change_value_label");
                String change_type = mymodel_json.StrIsInObj(button_object,"change_type");
                Log.i(TAG,"change_type : " + change_type);


                Log.i(TAG,"change_key : " + change_key);
                Log.i(TAG,"change_value : " + change_value);

                // change la réference dans le form ResultFile
                mymodel_json.PutStrInObj(ResultFile, change_key, change_value);

                Log.i(TAG,"ResultFile deviens : " + ResultFile);

                if (change_type.equals("8")){
                    // si c'etait une relation il faut notifier l'element

                    String change_key_field = change_key + "_type_id";
                    mymodel_form.change_value_dynamic_simple(mAct, rootView, change_key_field, change_value);


                    String change_key_value = change_key + "_type_value";



                    mymodel_form.change_value_dynamic_simple(mAct, rootView, change_key_value, change_value_label);

                }

                // Same key as ObjectTmpName, built inline because the receiver is static.
                mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name, ResultFile.toString());
                //Record me en envoyant dans le tableau principal

                mymodel_form_action.RecordMe(mAct, false, tpl_table_name, tpl_table_name_file, ResultFile, get_id_item, rootView);


                Log.i(TAG,"apres reception choix le resultfile deviens => " + ResultFile);

                // Verifie que la persistance reste
                Log.i(TAG,"verifie persistance du broadcast name : " +broadcast_name);
                mymodel_pref.put_my_value_string_preference(mAct,"current_broadcast_name",broadcast_name);

                mymodel_tpl.TplLoad(mAct, get_id_page, rootView);

                mymodel_hardware.keyboardHideGen(mAct);

            }

            else if (function_name_extra.equals("CalcFormAndChangeValueOther")){

                // Sets change_key to change_value and blanks remove_key, both in ResultFile and in
                // the form widgets. The label widget of remove_key gets the new value, e.g.
                // remove_key "lieu" updates "lieu_type_value". Unlike CalcFormAndChangeValue, it
                // stores the form only in the ObjectTmp preference and does not call RecordMe.
                String change_key = mymodel_json.StrIsInObj(button_object,"change_key");
                String change_value = mymodel_json.StrIsInObj(button_object,"change_value");
                String remove_key = mymodel_json.StrIsInObj(button_object,"remove_key");

                Log.i(TAG,"Active CalcFormAndChangeValueOther change_key \"" + change_key + "\" et change_value : " + change_value + ", remove_key : " + remove_key);

                mymodel_json.PutStrInObj(ResultFile, change_key, change_value);
                mymodel_json.PutStrInObj(ResultFile, remove_key, "");

                Log.i(TAG,"ResultFile apres maj key : " + ResultFile);
                mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name, ResultFile.toString());

                mymodel_pref.put_my_value_string_preference(mAct,"current_broadcast_name",broadcast_name);

                mymodel_form.change_value_dynamic_simple(mAct, rootView, change_key, change_value);
                mymodel_form.change_value_dynamic_simple(mAct, rootView, remove_key, "");


                //change le champ label dans le formulaire
                String change_key_label = remove_key + "_type_value";
                Log.i(TAG,"change_key_label change => " + change_key_label + " par change_value => " + change_value);

                mymodel_form.change_value_dynamic_simple(mAct, rootView, change_key_label, change_value);

                mymodel_hardware.hide_keyboard_popupwindow(mAct, rootView);
                mymodel_hardware.keyboardHideGen(mAct);
                map.editmode = false;

                Log.i(TAG,"ResultFile2 apres maj key : " + ResultFile);

            } else if (function_name_extra.equals("EditMeFragment")){


                // Binds the form to the item sent in the broadcast and saves its id under
                // "id_selected_" plus the table name.
                get_id_item = id_item_extra;
                Log.i(TAG,"Active EditMe get_id_item =>" + get_id_item);

                // Reprise du get_json mais uniquement localement
                String get_id_selected = "id_selected_" + tpl_table_name;
                mymodel_pref.put_my_value_string_preference(mAct, get_id_selected, get_id_item);
                // ResultFile is emptied before TestMode, so no value of the previously shown item
                // is carried into the loaded one.
                ResultFile = new JSONObject();
                ResultFile = mymodel_json.ObjIsInObj(mymodel_form_action.TestMode(mAct, tpl_table_name, tpl_table_name_file, ResultFile, get_id_item), "ResultFile");
                mode_edit_value = true;

                Log.i(TAG,"ResultFile est maintenant =>" + ResultFile);

                mymodel_pref.put_my_value_string_preference(mAct, "pref_mode_edit_value", "edit");

                // The photo count is recomputed for the newly selected item, so the RecordMe check
                // uses that item's count.
                count_photo = mymodel_photo.CountPhotoFct(mAct, ResultFile, tpl_table_name_file, get_id_item);
                Log.d(TAG,"count_photo CREATE return pour " + get_id_item + " => " + count_photo);
                mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo_reserve", ""+count_photo);

                // Template, form and list are rebuilt in this order, each reading the state
                // updated above.
                mymodel_tpl.TplLoad(mAct, get_id_page, rootView);
                ConstructFormHere(mAct);
                ConstructList(mAct);


            } else if (function_name_extra.equals("DeleteMeReserve")){
                Log.i(TAG,"DeleteMeReserve id_item_extra : " + id_item_extra );

                // Deletes the row whose id came with the broadcast, not the item shown in the
                // form.
                GenericListFct.DeleteMe(mAct, tpl_table_name, id_item_extra, get_id_page, get_id_session);


            } else if (function_name_extra.equals("RecordMe")){

                Log.i(TAG,"FRAGMENT Active RecordMe get_id_item =>" + get_id_item);

                // Unless the button's force_save is exactly the string "true", a photo count of 0
                // stops the save. A yes/no popup then opens with button_object, now carrying
                // id_item, handed to it.
                Boolean continue_action = true;

                String force_save = mymodel_json.StrIsInObj(button_object,"force_save");

                Log.i(TAG,"force_save ? " + force_save);
                if (force_save.equals("true")){
                    // ne vas pas faire de verification
                    Log.i(TAG,"force_save a true donc pas de vérification");
                } else {
                    Log.i(TAG,"force_save PAS a true donc vérification de : " + get_id_item + " count_photo ? " + count_photo);
                    // ouvre popup si pas de photos
                    if (count_photo == 0) {
                        mymodel_json.PutStrInObj(button_object, "id_item", get_id_item);
                        gui_popup_yesno.gui_popup_yesno(mAct, button_object, "4xOZmFsY", null);
                        continue_action = false;

                    }
                }
                if (continue_action){

                    Log.d(TAG,"continue_action valeur de result file => " + ResultFile);
                    // After RecordMe, the state is reset for a new entry: the selected id and
                    // ObjectTmp preferences are cleared, ResultFile is emptied, a new item id is
                    // requested, and edit mode and photo count return to false and 0. The
                    // preferences mirror this. The form is then rebuilt from the empty ResultFile,
                    // and the list is rerun so the saved row shows.
                    mymodel_form_action.RecordMe(mAct, true, tpl_table_name, tpl_table_name_file, ResultFile,  get_id_item, rootView);

                    // Remise à 0 de l'id selected
                    Log.d(TAG, "reinitialise valeur de id_" + tpl_table_name);
                    String get_id_selected    = "id_selected_" + tpl_table_name;
                    Log.d(TAG, "Efface clé => " + get_id_selected);
                    mymodel_pref.put_my_value_string_preference(mAct, get_id_selected, "");

                    // remet le ObjectTmp à zero
                    mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name, "");

                    ResultFile = new JSONObject();

                    get_id_item = mymodel_form_action.init_ele(mAct, tpl_table_name);
                    mode_edit_value = false;
                    count_photo = 0;
                    // mode_edit_value was just set to false, so "ExistInSqlite" is stored as false
                    // for the new item.
                    mymodel_pref.put_my_value_boolean_preference(mAct, "ExistInSqlite", mode_edit_value);
                    mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo_reserve", ""+count_photo);
                    mymodel_pref.put_my_value_string_preference(mAct, "pref_mode_edit_value", "new");

                    mymodel_tpl.TplLoad(mAct, get_id_page, rootView);
                    ConstructFormHere(mAct);
                    ConstructList(mAct);

                    mymodel_hardware.hide_keyboard_popupwindow(mAct, rootView);
                    map.editmode = false;

                }


            } else if (function_name_extra.equals("ConfirmDelete")){
                    Log.i(TAG,"ConfirmDelete =>" + get_id_item);

                // The id to delete comes from the button's "id_ele", not from get_id_item or the
                // broadcast's id_item.
                String id_ele = mymodel_json.StrIsInObj(button_object,"id_ele");
                    Log.i(TAG,"id_ele Delete : " + id_ele);
                GenericListFct.DeleteMeConfirm(mAct, tpl_table_name,id_ele);

            } else if (function_name_extra.equals("CalcList")){
                    Log.i(TAG,"Active CalcList get_id_item =>" + get_id_item);
                    // Only reruns the list query; the form and ResultFile are unchanged.
                    ConstructList(mAct);
            }
            else if (function_name_extra.equals("GoToActivityDirective")){

                // The current form is passed to RecordMe before the target page is read, so the
                // form goes through RecordMe even when "_id_page" is empty and no navigation
                // follows.
                if (button_object != null){

                    mymodel_form_action.RecordMe(mAct, false, tpl_table_name, tpl_table_name_file, ResultFile, get_id_item, rootView);
                    String id_page = mymodel_json.StrIsInObj(button_object, "_id_page");

                    Log.i(TAG, "button_object ok donc redirection");
                    if (id_page.equals("")) {
                        Log.e(TAG, "id_page NULL");

                    } else {


                        // The receiver is unregistered before the navigation request, so no
                        // further broadcast reaches it while the next screen starts.
                        gui_spinner.changeSortPopUp = null;
                        Log.i(TAG, "id page ok pour ce bouton donc redirection ");
                        // prepare l'arret
                        remove_broadcast();

                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);

                    }
                }
                else {
                    Log.e(TAG, "button_object est NULL ! ");
                }


            }


        }
    };




}
