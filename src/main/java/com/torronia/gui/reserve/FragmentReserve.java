/*
 * Drives an Android screen where a form for one reserve record and a list of the reserves of the
 * selected chassis share one inflated view. onCreateView loads the page template, derives the
 * table names, picks the item id, loads the form values into ResultFile, counts photos and fills
 * the list. onResume registers the receiver and rebuilds the form, and onPause unregisters it. All
 * working state sits in static fields so the static receiver, ConstructList and ConstructFormHere
 * can reach it, so onCreateView must run before any of them. The receiver dispatches on a function
 * name to update values, record, edit, delete, refresh or leave the page, and shared preferences
 * carry the in-progress values, selected ids, photo count and current broadcast name.
 */
package com.torronia.gui.reserve;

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
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance shares the static state below, so a newer onCreateView overwrites what an older
 * instance set, including the activity and root view the receiver writes into.
 */
public class FragmentReserve extends Fragment {
    public static int mSelectedItem = -1;
    private static final String TAG = "CreateReserve";
    /**
     * Captured in onCreateView and used by the static receiver and helpers; it stays null until
     * the first onCreateView.
     */
    private static Activity mAct;
    /**
     * Page template loaded from get_id_page; it supplies table_name and drives both the form and
     * the list adapter.
     */
    private static JSONObject DataTpl;
    private static ListView listView;
    private static View rootView;
    /**
     * Rows last read by ConstructList; that method replaces a null query result with an empty
     * array, so after it runs this is never null.
     */
    private static JSONArray mixList = new JSONArray();
    /**
     * Values of the record being edited, keyed by form field; the receiver edits it, TestMode and
     * constructView replace it, and it is saved to the "ObjectTmp" plus table name preference.
     */
    public static JSONObject ResultFile = new JSONObject();
    /**
     * The receiver branches declare a local of the same name, so they never update this field.
     */
    public static String ObjectTmpName = "";
    /**
     * Id of the record in the form, from init_ele on creation and after a final record, or from
     * the EditMeFragment item id.
     */
    public static String get_id_item = "";
    private static String get_id_session;
    /**
     * Read from the template's table_name; the file table name is this plus "_file", so "T" gives
     * "T_file".
     */
    private static String tpl_table_name;
    private static String tpl_table_name_file;
    private static String get_id_page = "LGqgOwl7";
    GenericListAdapter adapter;
    Context mContext;
    /**
     * Set true by EditMeFragment and false after a final RecordMe; constructView receives it to
     * build the form for an existing or a new record.
     */
    public static Boolean mode_edit_value = false;
    /**
     * Name under which the receiver is registered; it is also written to the
     * current_broadcast_name preference at several points of the lifecycle and the receiver.
     */
    private static String broadcast_name = "broadcast_fragment_reserve";
    public static boolean edit;
    /**
     * Photos of the current item; a RecordMe without force_save set to "true" records only when
     * this is not 0.
     */
    private static int count_photo = 0;

    /**
     * Reads function_name and id_item from the extras and a JSON button object from
     * button_object_str. The name chooses the action; most checks are separate ifs, but two chains
     * use else-if, so within each chain at most one branch runs for a given name.
     */
    public static BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

                Log.v(TAG, "BroadcastReceiver start fragment reserve");

                Bundle bundle = intent.getExtras();

                String function_name_extra = mymodel_extra.GetExtraStr("function_name", bundle);
                Log.i(TAG, "BROADCAST FUNCTION NAME RECU " + function_name_extra);

                String id_item_extra = mymodel_extra.GetExtraStr("id_item", bundle);

                JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", bundle);
                Log.i(TAG, "BROADCAST button_object RECU " + button_object);
                // The button's own function_name, when present, replaces the one from the extras.
                if (button_object.has("function_name"))
                {
                    function_name_extra = mymodel_json.StrIsInObj(button_object,"function_name");
                    Log.i(TAG, "function_name_extra par button_object " + function_name_extra);
                }
                if (button_object.has("Unlock"))
                {
                    Log.i(TAG, "Unlock par button_object " + function_name_extra);

                    // A PopupWindow applies a focusability change only on update, so both calls
                    // are needed for an already shown popup.
                    SchemaReserveActivity.changeSortPopUp.setFocusable(true);
                    SchemaReserveActivity.changeSortPopUp.update();

                }

                // Only an empty item id from the extras falls back to the button's id_item; a
                // non-empty extra always wins.
                if (id_item_extra.equals(""))
                {
                    String id_item_extra_bouton = mymodel_json.StrIsInObj(button_object, "id_item");
                    if (!id_item_extra_bouton.equals(""))
                    {
                        Log.i(TAG, "trouve id item dans propriete du bouton : " + id_item_extra_bouton);
                        id_item_extra = id_item_extra_bouton;
                    }
                }

                Log.i(TAG, "BROADCAST FUNCTION id_item_extra RECU : " + id_item_extra);

                // No other check matches this name, so here it only closes the popup.
                if (function_name_extra.equals("GoToActivityDirectiveWithBack"))
                {
                    Log.i(TAG, "changeSortPopUp dismiss RECU " + function_name_extra);
                    SchemaReserveActivity.changeSortPopUp.dismiss();
                }

                // Leaves edit mode and closes the popup without recording anything.
                if (function_name_extra.equals("confirm_nosave"))
                {
                    Log.i(TAG, "start confirm no save");
                    SchemaReserveActivity.editmode = false;
                    SchemaReserveActivity.changeSortPopUp.dismiss();
                }

                if (function_name_extra.equals("modal_cancel")) {
                    Log.i(TAG, "start modal_cancel");
                    // Only puts this fragment's name back as the current broadcast name; values
                    // are not touched.
                    mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", broadcast_name);
                }

                // Stores change_value under change_key, persists, records with false and reloads
                // the template. For change_type "8" with change_key "color", the field
                // "color_type_id" shows the chosen id and "color_type_value" shows
                // change_value_label.
                if (function_name_extra.equals("CalcFormAndChangeValue")) {
                    Log.i(TAG, "Active CalcFormAndChangeValue dans fragmentreserve");

                    mymodel_hardware.keyboardHideGen(mAct);

                    String change_key = mymodel_json.StrIsInObj(button_object,"change_key");
                    String change_value = mymodel_json.StrIsInObj(button_object,"change_value");
                    String change_value_label = mymodel_json.StrIsInObj(button_object,"change_value_label");
                    String change_type = mymodel_json.StrIsInObj(button_object,"change_type");

                    Log.i(TAG, "change_type : " + change_type);
                    Log.i(TAG, "change_key : " + change_key);
                    Log.i(TAG, "change_value : " + change_value);

                    // ResultFile is updated first so the persisted preference and RecordMe both
                    // see the new value.
                    mymodel_json.PutStrInObj(ResultFile, change_key, change_value);
                    Log.i(TAG, "ResultFile deviens : " + ResultFile);

                    if (change_type.equals("8"))
                    {
                        //Update id selectionne
                        String change_key_id = change_key + "_type_id";
                        mymodel_form.change_value_dynamic_simple(mAct, rootView, change_key_id, change_value);
                        //Update value selectionne
                        String change_key_label = change_key + "_type_value";
                        mymodel_form.change_value_dynamic_simple(mAct, rootView, change_key_label, change_value_label);
                    }

                    String ObjectTmpName = "ObjectTmp" + tpl_table_name; //Stockage en cours pour le tableau

                    //Persist
                    mymodel_pref.put_my_value_string_preference(mAct, ObjectTmpName, ResultFile.toString());

                    // Called with false here, while the RecordMe branch calls it with true and
                    // then resets the whole form state.
                    mymodel_form_action.RecordMe(mAct, false, tpl_table_name, tpl_table_name_file, ResultFile, get_id_item, rootView);

                    Log.i(TAG, "apres reception choix le resultfile deviens => " + ResultFile);

                    Log.i(TAG, "verifie persistance du broadcast name : " + broadcast_name);
                    mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", broadcast_name);

                    // Reloads the page template into rootView after the value change.
                    mymodel_tpl.TplLoad(mAct, get_id_page, rootView);

                    mymodel_hardware.keyboardHideGen(mAct);

                } else if (function_name_extra.equals("CalcFormAndChangeValueOther")) {
                    //Active CalcFormAndChangeValueOther dans fragmentreserve

                    String change_key = mymodel_json.StrIsInObj(button_object,"change_key");
                    String change_value = mymodel_json.StrIsInObj(button_object,"change_value");
                    // With change_key "a" and remove_key "b", ResultFile gets a set to
                    // change_value and b blanked, the field "b" is emptied, and "b_type_value"
                    // shows change_value.
                    String remove_key = mymodel_json.StrIsInObj(button_object,"remove_key");

                    Log.i(TAG, "Active CalcFormAndChangeValueOther change_key \"" + change_key+ "\" et change_value : " + change_value + ", remove_key : " + remove_key);

                    mymodel_json.PutStrInObj(ResultFile, change_key, change_value);
                    mymodel_json.PutStrInObj(ResultFile, remove_key, "");

                    Log.i(TAG, "ResultFile apres maj key : " + ResultFile);

                    String ObjectTmpName = "ObjectTmp" + tpl_table_name; //Stockage en cours pour le tableau

                    //Persist
                    mymodel_pref.put_my_value_string_preference(mAct, ObjectTmpName, ResultFile.toString());

                    mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", broadcast_name);


                    //Update id selectionne
                    mymodel_form.change_value_dynamic_simple(mAct, rootView, change_key, change_value);
                    //Update value selectionne
                    mymodel_form.change_value_dynamic_simple(mAct, rootView, remove_key, "");
                    // The label field of remove_key takes change_value, while the remove_key field
                    // itself was just blanked.
                    String change_key_label = remove_key + "_type_value";
                    Log.i(TAG, "change_key_label change => " + change_key_label + " par change_value => " + change_value);
                    mymodel_form.change_value_dynamic_simple(mAct, rootView, change_key_label, change_value);

                    mymodel_hardware.hide_keyboard_popupwindow(mAct, rootView);
                    mymodel_hardware.keyboardHideGen(mAct);

                    // Ends edit mode once the choice is applied.
                    SchemaReserveActivity.editmode = false;

                    Log.i(TAG, "ResultFile2 apres maj key : " + ResultFile);

                }

                // Switches the form to the item from the extras or button: stores it as the
                // selected id of the table, reloads its values, marks edit mode, recounts photos
                // and rebuilds template, form and list.
                if (function_name_extra.equals("EditMeFragment"))
                {
                    get_id_item = id_item_extra;
                    Log.i(TAG, "Active EditMe get_id_item =>" + get_id_item);
                    String id_tpl = "id_selected_" + tpl_table_name;
                    mymodel_pref.put_my_value_string_preference(mAct, id_tpl, get_id_item);
                    // Starting from an empty object keeps the previous item's values out of what
                    // TestMode loads.
                    ResultFile = new JSONObject();
                    JSONObject results = mymodel_form_action.TestMode(mAct, tpl_table_name, tpl_table_name_file, ResultFile, get_id_item);
                    ResultFile = mymodel_json.ObjIsInObj(results, "ResultFile");
                    mode_edit_value = true;
                    Log.i(TAG, "ResultFile est maintenant =>" + ResultFile);
                    mymodel_pref.put_my_value_string_preference(mAct, "pref_mode_edit_value", "edit");

                    // Load photo counter
                    count_photo = mymodel_photo.CountPhotoFct(mAct, ResultFile, tpl_table_name_file, get_id_item);
                    Log.d(TAG, "count_photo CREATE return pour " + get_id_item + " => " + count_photo);
                    // Saved as a string, so 0 photos is stored as "0".
                    mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo_reserve", count_photo + "");

                    mymodel_tpl.TplLoad(mAct, get_id_page, rootView);

                    ConstructFormHere(mAct);
                    ConstructList(mAct);

                }

                // Deletion uses two names: DeleteMeReserve hands the item id to DeleteMe with page
                // and session, and ConfirmDelete hands the button's id_ele to DeleteMeConfirm.
                if (function_name_extra.equals("DeleteMeReserve"))
                {
                    Log.i(TAG, "DeleteMeReserve id_item_extra : " + id_item_extra);

                    GenericListFct.DeleteMe(mAct, tpl_table_name, id_item_extra, get_id_page, get_id_session);

                } else if (function_name_extra.equals("RecordMe"))
                {
                    Log.i(TAG, "FRAGMENT Active RecordMe get_id_item =>" + get_id_item);

                    // Stays true unless the photo check stops the record.
                    Boolean continue_action = true;

                    String force_save = mymodel_json.StrIsInObj(button_object, "force_save");
                    Log.i(TAG, "force_save ? " + force_save);

                    // Only the exact string "true" skips the check; empty or any other value leads
                    // to the photo count test.
                    if (force_save.equals("true"))
                    {
                        Log.i(TAG, "force_save a true donc pas de vérification");
                    } else {
                        // Verifie qu'il y a au moins une photo
                        Log.i(TAG, "force_save PAS a true donc vérification de : " + get_id_item + " count_photo ? " + count_photo);
                        // With no photos, button_object gets the current id_item added and goes to
                        // the yes/no popup, and nothing is recorded in this call.
                        if (count_photo == 0) {

                            mymodel_json.PutStrInObj(button_object, "id_item", get_id_item);

                            String id_modal = "4xOZmFsY";

                            gui_popup_yesno.gui_popup_yesno(mAct, button_object, id_modal, null);

                            continue_action = false;
                        }

                        }

                    // After the final record, clears the selected id and saved values preferences,
                    // starts a new ResultFile and item id, resets edit mode and photo count with
                    // their preferences, then rebuilds template, form and list.
                    if (continue_action) {
                        Log.d(TAG, "continue_action valeur de result file => " + ResultFile);
                        mymodel_form_action.RecordMe(mAct, true, tpl_table_name, tpl_table_name_file, ResultFile, get_id_item, rootView);

                        Log.d(TAG, "reinitialise valeur de id_" + tpl_table_name);
                        String id_tpl = "id_selected_" + tpl_table_name;
                        Log.d(TAG, "Efface clé => " + id_tpl);
                        mymodel_pref.put_my_value_string_preference(mAct, id_tpl, "");
                        mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name, "");
                        ResultFile = new JSONObject();
                        get_id_item = mymodel_form_action.init_ele(mAct, tpl_table_name);
                        mode_edit_value = false;
                        count_photo = 0;
                        // mode_edit_value was set false just above, so ExistInSqlite is always
                        // stored as false here.
                        mymodel_pref.put_my_value_boolean_preference(mAct,"ExistInSqlite", mode_edit_value);
                        mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo_reserve", count_photo + "");
                        mymodel_pref.put_my_value_string_preference(mAct, "pref_mode_edit_value", "new");
                        mymodel_tpl.TplLoad(mAct, get_id_page, rootView);
                        ConstructFormHere(mAct);
                        ConstructList(mAct);
                        mymodel_hardware.hide_keyboard_popupwindow(mAct, rootView);
                        SchemaReserveActivity.editmode = false;
                    }

                }  else if (function_name_extra.equals("ConfirmDelete")) {
                    Log.i(TAG, "ConfirmDelete =>" + get_id_item);

                    // The id to delete comes from the button, not from get_id_item, which is only
                    // logged.
                    String id_ele = mymodel_json.StrIsInObj(button_object,"id_ele");

                    Log.i(TAG, "id_ele Delete : " + id_ele);

                    GenericListFct.DeleteMeConfirm(mAct, tpl_table_name, id_ele);

                } else if (function_name_extra.equals("CalcList")) {

                    Log.i(TAG, "Active CalcList get_id_item =>" + get_id_item);

                    // Rebuilds only the list; the form and ResultFile are left as they are.
                    ConstructList(mAct);

                } else if (function_name_extra.equals("GoToActivityDirective")) {

                        // Records the current values with false, then, when the button names an
                        // _id_page, drops the spinner popup reference, unregisters the receiver
                        // and opens the target via data_tpl_to_intent; an empty _id_page only
                        // logs.
                        if (button_object != null)
                        {
                            mymodel_form_action.RecordMe(mAct, false, tpl_table_name, tpl_table_name_file, ResultFile, get_id_item, rootView);

                        String button_id_page = mymodel_json.StrIsInObj(button_object, "_id_page");

                        Log.i(TAG, "button_object ok donc redirection");

                        if (button_id_page.equals(""))
                        {
                            Log.e(TAG,"id_page NULL");
                        } else {

                            gui_spinner.changeSortPopUp = null;
                            Log.i(TAG, "id page ok pour ce bouton donc redirection ");

                            // Unregistering before leaving means later broadcasts under
                            // broadcast_name no longer reach this receiver.
                            remove_broadcast();

                            mymodel_tpl.data_tpl_to_intent(mAct, button_object);

                        }

                    } else {
                        Log.e(TAG,"button_object est NULL ! ");

                    }


                }
            }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){
        Log.i(TAG, "Fragment Reserve onCreateView");

        Log.d(TAG, "get_id_page : " + get_id_page);

        // mAct is static, so the receiver always works with the activity of the latest created
        // instance.
        mContext = getContext();
        mAct = getActivity();

        // Session id later passed to DeleteMe by the receiver.
        get_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_session");

        Log.v(TAG, "mixList 2 : " + mixList);

        adapter = new GenericListAdapter(mAct, mixList, DataTpl, get_id_page);
        adapter.notifyDataSetChanged();

        boolean attachToRoot = false;

        Log.d(TAG,"CHERCHE rootview  ");


        try
        {
            // If inflation throws, the static rootView keeps what an earlier creation left,
            // possibly null.
            rootView = inflater.inflate(R.layout.reserveform_create_fragment_content, container, attachToRoot);
        } catch (InflateException e) {
            e.printStackTrace();
        }

        DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);

        if (rootView != null)
        {
            rootView.setOnKeyListener( new View.OnKeyListener()
            {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event )
                {
                    Log.v(TAG, "onKey : " + keyCode);

                    // Only the key-down of BACK is consumed; its key-up and every other key return
                    // false and go on as normal.
                    if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) )
                    {
                        Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);
                        // Capture le retour !
                        return true;
                    }
                    else
                        return false; // pass on to be processed as normal

                }
            });

            // A View can have only one parent, so an old parent is dropped before the view is
            // returned to the fragment manager.
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }


        } else {
            Log.e(TAG, "rootview existe pas");
        }

        // The count is read once, then exactly that many pops are queued, which empties the
        // back stack.
        int backStackEntry =  getFragmentManager().getBackStackEntryCount();
        Log.d(TAG, "backStackEntry : " + backStackEntry);
        // Vide toutes les stack
        if(backStackEntry > 0 )
        {
            for(int i=0;i<backStackEntry;i++)
            {
                getFragmentManager().popBackStack();
            }
        }

        rootView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                Log.v(TAG, "onKey : " + keyCode);

                if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) )
                {
                    Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);

                    return true;
                }
                else
                    return false; // pass on to be processed as normal

            }
        });


        // The parsed object is only logged here; an empty or malformed string leaves it an empty
        // JSON object.
        String caseClicked_str = mymodel_pref.get_my_value_string_preference(mContext, "GRILLE_EQUIV");

        Log.v(TAG, "caseClickedStr : " + caseClicked_str);

        JSONObject caseClicked = new JSONObject();

        if (!caseClicked_str.equals(""))
        {
            try {
                caseClicked = new JSONObject(caseClicked_str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.v(TAG, "pas de case cliquée");
        }

        Log.v(TAG, "caseClicked : " + caseClicked);

        tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");
        tpl_table_name_file = tpl_table_name + "_file";

        ObjectTmpName = "ObjectTmp" + tpl_table_name;

        // Item id for this table, later used by TestMode, the photo count and RecordMe.
        get_id_item = mymodel_form_action.init_ele(mContext, tpl_table_name);

        // Verifie si continue photo ou saisit existant
        JSONObject results = mymodel_form_action.TestMode(mAct, tpl_table_name, tpl_table_name_file, ResultFile, get_id_item);
        // The values to show are taken from the ResultFile entry of the TestMode results.
        ResultFile = mymodel_json.ObjIsInObj(results, "ResultFile");

        Log.d(TAG, "ResultFile RETOUR => " + ResultFile);

        // Load photo counter
        count_photo = mymodel_photo.CountPhotoFct(mContext, ResultFile, tpl_table_name_file, get_id_item);
        Log.d(TAG, "count_photo CREATE return pour " + get_id_item + " => " + count_photo);
        mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo_reserve", count_photo + "");

        // Needs a non-null rootView, like the lookup and ConstructList below.
        mymodel_tpl.TplLoad(mAct, get_id_page, rootView);

        // ConstructList writes into this static ListView, so it must be found before the list is
        // built.
        listView = rootView.findViewById(R.id.listView);

        ConstructList(mAct);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Mets à jour l'entête de persistance des messages
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);

        mymodel_pref.put_my_value_string_preference(mContext, "id_modal", "broadcast_fragment_reserve");

        // Focus in touch mode lets the root view receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        Log.d(TAG, "onViewCreated setOnKeyListener");

        // getView() is the rootView returned by onCreateView, and a View holds one key listener,
        // so this one takes the place of the BACK-consuming listener and every key passes on.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                Log.d(TAG, "onViewCreated onKey");
                return false;
            }
        });



    }

    @Override
    public void onAttach(Context context){
        Log.i(TAG, "FRAGMENT x1 onAttach START");

        super.onAttach(context);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume of FRAGMENT RESERVE : " + tpl_table_name);

        super.onResume();

        // Registration happens here and is undone in onPause, so the receiver is only active while
        // the fragment is resumed.
        mymodel_pref.put_my_value_string_preference(mContext, "tpl_table_name", tpl_table_name);
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
        register_broadcast();
        // Values are reloaded before ConstructFormHere so the form is built from them.
        JSONObject results = mymodel_form_action.TestMode(mAct, tpl_table_name, tpl_table_name_file, ResultFile, get_id_item);
        ResultFile = mymodel_json.ObjIsInObj(results, "ResultFile");
        Log.d(TAG, "ResultFile step 1 RETOUR => " + ResultFile);

        ConstructFormHere(mAct);

        //Update compteurs
        count_photo = mymodel_photo.CountPhotoFct(mContext, ResultFile, tpl_table_name_file, get_id_item);
        Log.d(TAG, "count_photo return pour " + get_id_item + " => " + count_photo);
        mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo_reserve", count_photo + "");

        // Read back only for logging, then set again to this fragment's name right before TplLoad.
        String test_broadcastname = mymodel_pref.get_my_value_string_preference(mContext, "current_broadcast_name");
        Log.d(TAG, "test_broadcastname avant rechargement des barres => " + test_broadcastname);
        mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", broadcast_name);
        mymodel_tpl.TplLoad(mAct, get_id_page, rootView);

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        Log.i(TAG, "setUserVisibleHint ");


        super.setUserVisibleHint(visible);
        if (visible && isResumed()) {
            //Only manually call onResume if fragment is already visible
            //Otherwise allow natural fragment lifecycle to call onResume
            onResume();
        }

    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause of FRAGMENT ");

        super.onPause();
        // Pairs with register_broadcast in onResume.
        remove_broadcast();

    }

    /**
     * Reads the selected chassis' reserves into mixList and shows them with DataTpl. A query without
     * rows gives null, replaced by an empty array, giving a count of 0.
     */
    public static void ConstructList(Activity from_act){

        String table_name_list = "RESERVES";

        // Selects undeleted reserves of the chassis in the id_selected_CHASSIS preference, newest
        // first; with "abc" stored, the filter is _id_chassis = 'abc', and with an empty
        // preference only rows with an empty chassis id match.
        String request_raw = "select * FROM " + table_name_list + " where _id_chassis = '" + mymodel_pref.get_my_value_string_preference(from_act, "id_selected_CHASSIS") + "' AND deleted_on = \"\" ORDER BY created_on DESC";


        Log.v(TAG, "request_raw " + table_name_list + " list : " + request_raw);

        mixList = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(from_act, request_raw);

        int count_mixlist;
        if (mixList != null)
        {
            count_mixlist = mymodel_json.LengthJSonArray((mixList));
        } else {
            mixList = new JSONArray();
            count_mixlist = 0;
        }
        Log.v(TAG, "request_raw " + table_name_list + " mixList result : " + mixList);

        Log.v(TAG, "count_mixlist : " + count_mixlist);

        // A new adapter is set on each call, so the list always shows the rows just read, drawn
        // with DataTpl.
        TestAdapter adapter1 = new TestAdapter(from_act, from_act, mixList, DataTpl);

        listView.setAdapter(adapter1);

    }

    /**
     * Rebuilds the form inside the fragment's root view from DataTpl and ResultFile; the popup is
     * made focusable first so its fields can take input.
     */
    public static void ConstructFormHere(Activity from_act)
    {
        Log.v(TAG, "FRAGMENT ConstructFormHere FragmentReserve START");
        Log.v(TAG, "mode_edit_value : " + mode_edit_value);

        // setFocusable sits outside the try, so SchemaReserveActivity.changeSortPopUp must be set
        // before this runs; only an exception from update is caught and printed.
        SchemaReserveActivity.changeSortPopUp.setFocusable(true);
        try
        {
            SchemaReserveActivity.changeSortPopUp.update();
        } catch (Exception e) {
            e.printStackTrace();
        }



        // le formulaire se construit dans la vue du fragment, le popup n'étant pas dans l'activité
        ((LinearLayout) rootView.findViewById(R.id.linearlayoutParent)).removeAllViews();
        // The layout is emptied first so the fields are not added twice; constructView returns the
        // ResultFile to keep, which replaces the field.
        ResultFile = mymodel_form.constructView(get_id_item, DataTpl, from_act, ResultFile, mode_edit_value, null, rootView);

        Log.v(TAG, "ResultFile après construction du formulaire : " + ResultFile);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach");
        // A second release point besides onPause, using the activity saved in onCreateView.
        LocalBroadcastManager.getInstance(mAct).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();
        // Also unregisters when the view goes away, here with the current getActivity().
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Unregisters from the local bus, where register_broadcast put the receiver. A failure is
     * caught and logged, so repeated calls only log.
     */
    private static void remove_broadcast(){
        try{

            Log.e(TAG, "remove_broadcast ok ");

            if (mMessageReceiver != null) {
                // The receiver field is set at class load and never reassigned in this class, so
                // the check always passes here; any exception from the removal is caught and
                // logged.
                mymodel_broadcast.remove_broadcast(mAct,broadcast_name,mMessageReceiver);
            }

        } catch (Exception e) {
            Log.e(TAG, "erreur remove_broadcast ");
            e.printStackTrace();
        }
    }

    /**
     * Called from each onResume; an exception during creation is printed and onResume goes on
     * without the receiver.
     */
    private void register_broadcast() {
        Log.i(TAG, "crée broadcast => " + broadcast_name);
        try {
            // Registered on the local bus, where the buttons send broadcast_name.
            mymodel_broadcast.create_broadcast(mAct,broadcast_name,mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
