/*
 * Shows a form for one record of a table named by a template, with a list of that table's rows
 * under it, and reacts to local broadcasts picked by a function name. The broadcast receiver, the
 * lifecycle methods and the static builders ConstructList and ConstructFormHere all share static
 * state: rootView, listView, DataTpl, tpl_table_name, ResultFile (the current field values),
 * get_id_item, count_photo and mode_edit_value. onCreateView must run first, because it sets the
 * template, table name, view and list that everything else reads. onResume registers the receiver
 * under broadcast_name and rebuilds the form, while onPause, onDestroyView and onDetach unregister
 * it. A record is opened through EditMeFragment, edited through the CalcFormAndChangeValue
 * branches, and saved through RecordMe, which then resets the form to a fresh item.
 */
package com.torronia.gui.grid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.torronia.mymodelsqlite.mymodel_widget;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Nearly every field is static, so all instances and the static receiver see one form, one record
 * and one list at a time.
 */
public class FragmentReserveGrid extends Fragment {
    Context mContext;
    private static final String TAG = "CreateReserveGrid";

    /**
     * Static so the static receiver and builders can rebuild the form inside the view that
     * onCreateView inflated.
     */
    private static View rootView;
    GenericListAdapter adapter;
    private static ListView listView;
    public static int mSelectedItem = -1;
    private static String get_id_session;
    public static boolean edit = false;
    private static JSONObject DataTpl;
    /**
     * Rows shown in listView, emptied and refilled by each ConstructList call.
     */
    private static ArrayList<Map<String, String>> mixList = new ArrayList<Map<String,String>>();
    private static String tpl_table_name,tpl_table_name_file;
    private static Activity mAct;
    /**
     * Field values of the record in the form, keyed by field name; replaced whole by TestMode and
     * constructView results and patched key by key by the CalcFormAndChangeValue branches.
     */
    public static JSONObject ResultFile = new JSONObject();
    public static String ObjectTmpName = "";
    /**
     * Id of the record in the form: from init_ele for a new record, or from the broadcast's
     * id_item in EditMeFragment.
     */
    public static String get_id_item = "";
    /**
     * Page id passed to template loading, list deletion and the widget request.
     */
    private static String get_id_page = "Eezz6gE3";
    /**
     * True after EditMeFragment opens an existing record, false again after RecordMe saves;
     * ConstructFormHere passes it to constructView.
     */
    public static Boolean mode_edit_value = false;
    /**
     * Name the receiver is registered under and the value written to the current_broadcast_name
     * and id_modal preferences.
     */
    private static String broadcast_name = "broadcast_fragment_reserve_grid";
    /**
     * Photo count of the current record; RecordMe refuses to save while it is 0 unless the button
     * carries force_save "true".
     */
    private static int count_photo = 0;
    /**
     * Every function-name test below compares against a different string, so at most one of those
     * branches runs per broadcast; the Unlock test runs on its own, alongside them.
     */
    public static BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "BroadcastReceiver start fragment reserve");
            Bundle extras = intent.getExtras();
            String function_name_extra = mymodel_extra.GetExtraStr("function_name",extras);
            Log.i(TAG, "BROADCAST FUNCTION NAME RECU " + function_name_extra);

            String id_item_extra = mymodel_extra.GetExtraStr("id_item",extras);

            // A function_name inside the button object overrides the one sent as a plain extra.
            JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str",extras);
            Log.i(TAG, "BROADCAST button_object RECU " + button_object);
            if(button_object.has("function_name")){
                function_name_extra = mymodel_json.StrIsInObj(button_object,"function_name");
                Log.i(TAG, "function_name_extra par button_object " + function_name_extra);
            }
            // Only the presence of the Unlock key counts, not its value; it makes GridActivity's
            // shared popup focusable again.
            if(button_object.has("Unlock")){
                Log.i(TAG, "Unlock par button_object " + function_name_extra);
                GridActivity.changeSortPopUp.setFocusable(true);
                GridActivity.changeSortPopUp.update();
            }
            // The plain id_item extra wins; the button's id_item is used only when the extra is
            // empty, e.g. extra "" and button {"id_item":"12"} give "12".
            if(id_item_extra.equals("")) {
                String temp_id_item = mymodel_json.StrIsInObj(button_object, "id_item");
                if(!temp_id_item.equals("")){
                    Log.i(TAG, "trouve id item dans propriete du bouton : " + temp_id_item);
                    id_item_extra = temp_id_item;
                }
            }
            Log.i(TAG, "BROADCAST FUNCTION id_item_extra RECU : " + id_item_extra);
            if(function_name_extra.equals("GoToActivityDirectiveWithBack")){
                Log.i(TAG, "changeSortPopUp dismiss RECU " + function_name_extra);
                GridActivity.changeSortPopUp.dismiss();
            }
            // Leaves edit mode and closes the popup without saving ResultFile.
            if(function_name_extra.equals("confirm_nosave")){
                Log.i(TAG, "start confirm no save");
                GridActivity.editmode=false;
                GridActivity.changeSortPopUp.dismiss();
            }
            if(function_name_extra.equals("PointageEndAsk")){
                Log.i(TAG, "start PointageEndAsk");
                GridActivity.editmode=false;
                GridActivity.changeSortPopUp.dismiss();
            }

            // Only resets current_broadcast_name to this fragment's name; unlike CancelModal, it
            // leaves the popup open and edit mode unchanged.
            if(function_name_extra.equals("modal_cancel")) {
                Log.i(TAG, "start modal_cancel");
                mymodel_pref.put_my_value_string_preference(mAct,"current_broadcast_name", broadcast_name);
            }

            if(function_name_extra.equals("CancelModal")) {
                Log.i(TAG, "start CancelModal");
                mymodel_pref.put_my_value_string_preference(mAct,"current_broadcast_name", broadcast_name);
                GridActivity.editmode=false;
                GridActivity.changeSortPopUp.dismiss();
            }


            // Forwards the same button object, retagged with broadcast_name "generic_act", and
            // then closes the popup.
            if(function_name_extra.equals("RecordSelected")) {
                Log.i(TAG, "start RecordSelected modale");
                mymodel_pref.put_my_value_string_preference(mAct,"current_broadcast_name", broadcast_name);
                button_object = mymodel_json.PutStrInObj(button_object,"broadcast_name", "generic_act");
                mymodel_broadcast.send_broadcast_obj(mAct,button_object);
                GridActivity.editmode=false;
                GridActivity.changeSortPopUp.dismiss();
            }

            // Applies one picked value to ResultFile, persists the draft, saves it without the
            // final reset that RecordMe does, and reloads the page template.
            if(function_name_extra.equals("CalcFormAndChangeValue")) {
                Log.i(TAG, "Active CalcFormAndChangeValue dans fragmentreserve");

                mymodel_hardware.keyboardHideGen(mAct);

                String change_key = mymodel_json.StrIsInObj(button_object,"change_key");
                String change_value = mymodel_json.StrIsInObj(button_object,"change_value");
                String change_value_label = mymodel_json.StrIsInObj(button_object,"change_value_label");
                String change_type = mymodel_json.StrIsInObj(button_object,"change_type");
                Log.i(TAG, "change_type : " + change_type);
                Log.i(TAG, "change_key : " + change_key);
                Log.i(TAG, "change_value : " + change_value);
                mymodel_json.PutStrInObj(ResultFile, change_key, change_value);
                Log.i(TAG, "ResultFile deviens : " + ResultFile);
                // Only when change_type is the string "8" are two companion widgets also updated:
                // e.g. change_key "client", value "5", label "North" puts "5" into
                // "client_type_id" and "North" into "client_type_value".
                if(change_type.equals("8")) {
                    String change_key_id = change_key + "_type_id";
                    mymodel_form.change_value_dynamic_simple(mAct, rootView, change_key_id, change_value);

                    String change_key_label = change_key + "_type_value";
                    mymodel_form.change_value_dynamic_simple(mAct, rootView, change_key_label, change_value_label);
                }

                // The draft JSON is kept under "ObjectTmp" plus the table name, the same key that
                // RecordMe clears after a final save.
                mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp"+tpl_table_name, ResultFile.toString());

                // Passes false where the RecordMe branch passes true; get_id_item and ResultFile
                // stay as they are afterwards.
                mymodel_form_action.RecordMe(mAct,false, tpl_table_name,tpl_table_name_file,ResultFile,get_id_item,rootView);


                Log.i(TAG, "apres reception choix le resultfile deviens => " + ResultFile);
                Log.i(TAG, "verifie persistance du broadcast name : " + broadcast_name);
                mymodel_pref.put_my_value_string_preference(mAct,"current_broadcast_name", broadcast_name);

                mymodel_tpl.TplLoad(mAct,get_id_page,rootView);
                mymodel_hardware.keyboardHideGen(mAct);


            }


            // Sets change_key and blanks remove_key in both ResultFile and the form, then writes
            // change_value into remove_key's "_type_value" widget: with change_key "a", remove_key
            // "b", value "x", you get a="x", b="", and b_type_value shows "x". Only the draft
            // preference is written, with no RecordMe call.
            if(function_name_extra.equals("CalcFormAndChangeValueOther")) {

                String change_key = mymodel_json.StrIsInObj(button_object, "change_key");
                String change_value = mymodel_json.StrIsInObj(button_object, "change_value");
                String remove_key = mymodel_json.StrIsInObj(button_object, "remove_key");

                Log.i(TAG, "Active CalcFormAndChangeValueOther change_key \""+change_key+"\" et change_value : "+change_value+", remove_key : "+remove_key);

                mymodel_json.PutStrInObj(ResultFile, change_key, change_value);
                mymodel_json.PutStrInObj(ResultFile, remove_key, "");
                Log.i(TAG, "ResultFile apres maj key : " + ResultFile);
                mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp"+tpl_table_name, ResultFile.toString());
                mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", broadcast_name);
                mymodel_form.change_value_dynamic_simple(mAct, rootView, change_key, change_value);
                mymodel_form.change_value_dynamic_simple(mAct, rootView, remove_key, "");
                String change_key_label = remove_key + "_type_value";
                Log.i(TAG, "change_key_label change => " + change_key_label + " par change_value => " + change_value);
                mymodel_form.change_value_dynamic_simple(mAct, rootView, change_key_label, change_value);
                mymodel_hardware.hide_keyboard_popupwindow(mAct, rootView);




                mymodel_hardware.keyboardHideGen(mAct);

                GridActivity.editmode=false;
                Log.i(TAG, "ResultFile2 apres maj key : " + ResultFile);
            }

            // Switches the form to the record whose id came with the broadcast, reloads its values
            // and photo count, and then rebuilds the template, form and list in that order.
            if(function_name_extra.equals("EditMeFragment")) {


                get_id_item = id_item_extra;
                Log.i(TAG, "Active EditMe get_id_item =>" + get_id_item);
                String key_id_selected = "id_selected_"+tpl_table_name;
                mymodel_pref.put_my_value_string_preference(mAct, key_id_selected, get_id_item);

                // Starts from an empty object so TestMode does not receive the previous record's
                // values.
                ResultFile = new JSONObject();

                ResultFile = mymodel_form_action.TestMode(mAct,tpl_table_name,tpl_table_name_file,ResultFile, get_id_item);
                // The values sit under the "ResultFile" entry of TestMode's answer and are
                // unwrapped here.
                ResultFile = mymodel_json.ObjIsInObj(ResultFile,"ResultFile");
                mode_edit_value = true;
                Log.i(TAG,"ResultFile est maintenant =>" + ResultFile);
                mymodel_pref.put_my_value_string_preference(mAct, "pref_mode_edit_value","edit");
                // The RecordMe branch checks this count, so it must be refreshed for every newly
                // opened record.
                count_photo = mymodel_photo.CountPhotoFct(mAct,ResultFile,tpl_table_name_file,get_id_item);

                Log.d(TAG, "count_photo CREATE return pour " + get_id_item + " => " + count_photo);
                mymodel_pref.put_my_value_string_preference(mAct,"pref_nb_photo_reserve",""+count_photo);




                mymodel_tpl.TplLoad(mAct,get_id_page,rootView);
                ConstructFormHere(mAct);
                ConstructList(mAct);
            }

            // Deletes the id from the extra or from the button (see the fallback above), not
            // necessarily get_id_item.
            if(function_name_extra.equals("DeleteMeReserve")) {

                Log.i(TAG, "DeleteMeReserve id_item_extra : " + id_item_extra);
                GenericListFct.DeleteMe(mAct, tpl_table_name, id_item_extra, get_id_page, get_id_session);
            }

            if(function_name_extra.equals("RecordMe")){
                Log.i(TAG, "FRAGMENT Active RecordMe get_id_item =>" + get_id_item);

                Boolean continue_action = true;

                String force_save = mymodel_json.StrIsInObj(button_object,"force_save");
                Log.i(TAG, "force_save ? " + force_save);
                // Only the exact string "true" skips the photo check; any other value, or no
                // value, runs it.
                if(force_save.equals("true")){
                    Log.i(TAG, "force_save a true donc pas de vérification");
                }else{
                    Log.i(TAG, "force_save PAS a true donc vérification de : " + get_id_item + " count_photo ? "+count_photo);
                    // With no photos, the current id is attached to the button, a yes/no popup is
                    // shown for the page "4xOZmFsY", and the save stops here.
                    if(count_photo == 0){
                        mymodel_json.PutStrInObj(button_object,"id_item", get_id_item);
                        gui_popup_yesno.gui_popup_yesno(mAct,button_object,"4xOZmFsY",null);
                        continue_action = false;
                    }
                }
                if(continue_action){
                    Log.d(TAG, "continue_action valeur de result file => " + ResultFile);

                    // Final save, followed by a reset to a blank new record: the selected id and
                    // the draft are cleared, and a new id, a new ResultFile and count_photo 0 are
                    // set.
                    mymodel_form_action.RecordMe(mAct,true, tpl_table_name,tpl_table_name_file,ResultFile,get_id_item,rootView);
                    Log.d(TAG, "reinitialise valeur de id_"+tpl_table_name);
                    String key_id_selected_table_name = "id_selected_"+tpl_table_name;
                    Log.d(TAG, "Efface clé => " + key_id_selected_table_name);
                    // Clearing these keys keeps the saved record's id and values from being
                    // reloaded into the next form.
                    mymodel_pref.put_my_value_string_preference(mAct, key_id_selected_table_name,"");
                    mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp"+tpl_table_name, "");

                    ResultFile = new JSONObject();

                    get_id_item = mymodel_form_action.init_ele(mAct, tpl_table_name);

                    mode_edit_value = false;
                    count_photo = 0;
                    // ExistInSqlite mirrors mode_edit_value, so it is false for the new record.
                    mymodel_pref.put_my_value_boolean_preference(mAct, "ExistInSqlite", mode_edit_value);
                    mymodel_pref.put_my_value_string_preference(mAct, "pref_nb_photo_reserve",""+count_photo);


                    mymodel_pref.put_my_value_string_preference(mAct, "pref_mode_edit_value", "new");



                    // Rebuilds the template, form and list for the new record, in the same order
                    // as EditMeFragment.
                    mymodel_tpl.TplLoad(mAct,get_id_page,rootView);

                    ConstructFormHere(mAct);
                    ConstructList(mAct);
                    mymodel_hardware.hide_keyboard_popupwindow(mAct,rootView);

                    GridActivity.editmode=false;
                }
            }
            // The id to delete comes from the button's id_ele, not from id_item or get_id_item.
            if(function_name_extra.equals("ConfirmDelete")) {

                Log.i(TAG, "ConfirmDelete =>" + get_id_item);
                String id_ele = mymodel_json.StrIsInObj(button_object, "id_ele");
                Log.i(TAG, "id_ele Delete : " + id_ele);
                GenericListFct.DeleteMeConfirm(mAct, tpl_table_name, id_ele);

            }
            if(function_name_extra.equals("CalcList")) {

                Log.i(TAG, "Active CalcList get_id_item =>" + get_id_item);
                ConstructList(mAct);
            }
            // Saves the draft first, then navigates only when the button names an _id_page; with
            // an empty _id_page it logs an error and stays registered.
            if(function_name_extra.equals("GoToActivityDirective")) {

                if(button_object != null){
                    mymodel_form_action.RecordMe(mAct,false, tpl_table_name,tpl_table_name_file,ResultFile,get_id_item,rootView);
                    String _id_page = mymodel_json.StrIsInObj(button_object, "_id_page");
                    Log.i(TAG, "button_object ok donc redirection");
                    if(_id_page.equals("")){
                        Log.e(TAG, "id_page NULL");
                    }else{
                        gui_spinner.changeSortPopUp = null;
                        Log.i(TAG, "id page ok pour ce bouton donc redirection ");
                        // The receiver is removed before leaving, so broadcasts no longer reach
                        // this fragment.
                        mymodel_broadcast.remove_broadcast(mAct,broadcast_name,mMessageReceiver);
                        mymodel_tpl.data_tpl_to_intent(mAct,button_object);
                    }
                }else{
                    Log.e(TAG, "button_object est NULL ! ");
                }
            }
        }
    };

    /**
     * Sets up the shared state in dependency order: activity and session, template, view, table
     * name, item id, ResultFile, photo count, page template, widgets, and finally the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
        Log.i(TAG, "Fragment Grid onCreateView");
        Log.d(TAG, "get_id_page : " + get_id_page);
        mContext = getContext();
        mAct = getActivity();
        get_id_session = mymodel_pref.get_my_value_string_preference(mContext,"id_session");

        // The template comes from the "modalTmp" preference; if that has no table_name, the
        // template stored for get_id_page is used instead.
        DataTpl = mymodel_pref.get_my_value_object_preference(mAct, "modalTmp");
        Log.v(TAG, "modalTmp 2 : " + DataTpl);
        if(!DataTpl.has("table_name")){
            Log.v(TAG, "modalTmp 2x trouve pas table_name");
            DataTpl = mymodel_tree.LoadTpl(mAct,get_id_page);
            Log.v(TAG, "DataTpl devient : " + DataTpl);
        }

        Log.v(TAG, "mixList 2 : " + mixList);
        Log.d(TAG, "CHERCHE rootview  ");
        // If inflation throws, the error is only printed and rootView keeps whatever value it held
        // before.
        try {
            rootView = inflater.inflate(R.layout.reserveform_create_fragment_content_grid, containers, false);
        }catch(InflateException e) {
            e.printStackTrace();
        }
        if (rootView != null) {
            // Consumes back-key presses so they do not reach the default back handling.
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    Log.v(TAG,"onKey : " + keyCode);
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                Log.v(TAG,"rootView KEYCODE_BACK : " + rootView);
                                return true;
                        }
                    }
                    return false;
                }
            });
            // Removes the view from any parent it already has before returning it as this
            // fragment's view.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);

            }
        } else {
            Log.e(TAG, "rootview existe pas");
        }
        // Each popBackStack call queues the removal of one entry, so calling it once per counted
        // entry empties the stack: e.g. 3 entries lead to 3 pops.
        int backStackCount = getFragmentManager().getBackStackEntryCount();
        if(backStackCount >0){
            for (int i = 0; i < backStackCount; i++) {
                getFragmentManager().popBackStack();
            }
        }
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                Log.v(TAG,"onKey : " + keyCode);
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            Log.v(TAG,"rootView KEYCODE_BACK : " + rootView);
                            return true;
                    }
                }
                return false;
            }
        });
        mymodel_pref.put_my_value_string_preference(mContext,"current_title_modale","Infos");

        // With table "reserve", the file table becomes "reserve_file" and the draft preference key
        // becomes "ObjectTmpreserve".
        tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");
        tpl_table_name_file = tpl_table_name + "_file";
        ObjectTmpName = "ObjectTmp"+tpl_table_name;

        Log.d(TAG, "ObjectTmpName => " + ObjectTmpName);


        // Starts with the item id given by init_ele, not with a broadcast id.
        get_id_item = mymodel_form_action.init_ele(mContext, tpl_table_name);

        // TestMode receives the static ResultFile as it currently stands, and the values are
        // unwrapped from its "ResultFile" entry.
        ResultFile = mymodel_form_action.TestMode(mAct,tpl_table_name,tpl_table_name_file,ResultFile, get_id_item);
        ResultFile = mymodel_json.ObjIsInObj(ResultFile,"ResultFile");

        Log.d(TAG, "ResultFile RETOUR => " + ResultFile);
        count_photo = mymodel_photo.CountPhotoFct(mContext,ResultFile,tpl_table_name_file,get_id_item);

        Log.d(TAG, "count_photo CREATE return pour " + get_id_item + " => " + count_photo);
        mymodel_pref.put_my_value_string_preference(mAct,"pref_nb_photo_reserve",""+count_photo);

        mymodel_tpl.TplLoad(mAct,get_id_page,rootView);

        // Widgets are requested for the same page id with an empty id_select and loaded into
        // linearlayoutParent, which ConstructFormHere later clears before it builds the form.
        JSONObject requete_api = new JSONObject();
        mymodel_json.PutStrInObj(requete_api,"_id_page","Eezz6gE3");
        mymodel_json.PutStrInObj(requete_api,"id_select","");

        LinearLayout ll_fct_bt = rootView.findViewById(R.id.linearlayoutParent);
        mymodel_widget.load_widget(mAct,requete_api,ll_fct_bt,0);

        // listView has to be set before ConstructList runs, because ConstructList attaches its
        // adapter to it.
        listView = rootView.findViewById(R.id.listView);
        ConstructList(mAct);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Marks this fragment as the current broadcast target as soon as its view exists.
        mymodel_pref.put_my_value_string_preference(mContext,"current_broadcast_name",broadcast_name);


        // the pick lists (FragmentModal) answer on id_modal: this fragment's receiver
        mymodel_pref.put_my_value_string_preference(mContext,"id_modal",broadcast_name);




        // Focus in touch mode lets the view receive key events; this listener replaces the
        // back-consuming listener set in onCreateView and returns false, so no key is consumed
        // here.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        Log.d(TAG, "onViewCreated setOnKeyListener");
        getView().setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                Log.d(TAG, "onViewCreated onKey");
                event.getAction();
                return false;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        Log.i(TAG, "FRAGMENT onAttach START" );
        super.onAttach(context);


    }

    /**
     * Registers the receiver, reloads ResultFile for get_id_item, and rebuilds the form before
     * recounting photos and reloading the page template.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume of FRAGMENT RESERVE" + " : "+tpl_table_name);
        super.onResume();
        mymodel_pref.put_my_value_string_preference(mContext,"tpl_table_name",tpl_table_name);
        mymodel_pref.put_my_value_string_preference(mContext,"current_broadcast_name",broadcast_name);
        mymodel_broadcast.create_broadcast(mAct,broadcast_name,mMessageReceiver);

        ResultFile = mymodel_form_action.TestMode(mAct,tpl_table_name,tpl_table_name_file,ResultFile, get_id_item);
        ResultFile = mymodel_json.ObjIsInObj(ResultFile,"ResultFile");

        Log.d(TAG, "ResultFile step 1 RETOUR => " + ResultFile);
        ConstructFormHere(mAct);
        count_photo = mymodel_photo.CountPhotoFct(mContext,ResultFile,tpl_table_name_file,get_id_item);

        Log.d(TAG, "count_photo return pour " + get_id_item + " => " + count_photo);
        mymodel_pref.put_my_value_string_preference(mAct,"pref_nb_photo_reserve",""+count_photo);


        Log.d(TAG, "test_broadcastname avant rechargement des barres => " + mymodel_pref.get_my_value_string_preference(mContext,"current_broadcast_name"));
        mymodel_pref.put_my_value_string_preference(mAct,"current_broadcast_name",broadcast_name);
        mymodel_tpl.TplLoad(mAct,get_id_page,rootView);

    }

    /**
     * When the fragment becomes visible while it is already resumed, the whole onResume sequence
     * runs again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        Log.i(TAG, "setUserVisibleHint " );
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed())
        {
            this.onResume();
        }
    }



    /**
     * Unregisters the receiver while the fragment is paused; onResume registers it again.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause of FRAGMENT " );
        super.onPause();
        mymodel_broadcast.remove_broadcast(mAct,broadcast_name,mMessageReceiver);
    }

    /**
     * Reads the list query from the template's "req_list", passes it through convert_acc_tp_pref,
     * and fills mixList with rows from the table; if the table name or the query is empty, mixList
     * is left cleared and the adapter is not replaced.
     */
    public static void ConstructList(Activity mAct){

        String str_raw = mymodel_json.StrIsInObj(DataTpl, "req_list");
        str_raw = mymodel_string.convert_acc_tp_pref(mAct,str_raw);
        Log.e(TAG, "ConstructList tpl_table_name ?? : " + tpl_table_name);
        Log.v(TAG, "request_raw FRAGMENT list : " + str_raw);

        try{
            mixList.clear();
        }catch(Exception e){
            e.printStackTrace();
        }

        if(tpl_table_name.equals("")){
            Log.e(TAG, "tpl_table_name vide : " + tpl_table_name);
        }else if (str_raw.equals("")){
            Log.e(TAG, "request_raw vide : " + str_raw);
        }else{

            // mixList is passed in and reassigned from the result; a null result becomes an empty
            // list, so the adapter never receives null.
            mixList = mymodel_sqlite.get_tbl_liste_sqlite_map(mAct,mixList,tpl_table_name,str_raw);

            int count_mixlist = 0;
            if(mixList != null){
                count_mixlist = mixList.size();
            }else{
                mixList = new ArrayList<Map<String,String>>();
            }

            Log.v(TAG, "request_raw RESERVES mixList result : " + mixList);

            Log.v(TAG, "count_mixlist : " + count_mixlist);

            // A new adapter is built and set on each call, using the rows and the template's
            // DataTpl.
            TestAdapter adapter = new TestAdapter(mAct, mAct, mixList,DataTpl);

            listView.setAdapter(adapter);
        }
    }

    /**
     * Refreshes the shared popup's focus, then rebuilds the form of get_id_item, whose values
     * become ResultFile.
     */
    public static void ConstructFormHere(Activity mAct){

        Log.v(TAG, "FRAGMENT ConstructFormHere FragmentReserve START");
        Log.v(TAG, "mode_edit_value : " + mode_edit_value);

        // The popup is made focusable again before the form is rebuilt.
        GridActivity.changeSortPopUp.setFocusable(true);
        GridActivity.changeSortPopUp.update();

        // le formulaire se construit dans la vue du fragment, le popup n'étant pas dans l'activité
        ((LinearLayout) rootView.findViewById(R.id.linearlayoutParent)).removeAllViews();
        // constructView returns the values it built the form from, and these replace ResultFile.
        ResultFile = mymodel_form.constructView(get_id_item, DataTpl, mAct, ResultFile, mode_edit_value, null, rootView);

        Log.v(TAG, "ResultFile après construction du formulaire : " + ResultFile);

    }



    /**
     * Unregisters the receiver directly through LocalBroadcastManager, in addition to the
     * remove_broadcast calls made in onPause and onDestroyView.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        Log.i(TAG, "onDetach");
    }

    /**
     * Unregisters the receiver when the view goes away, using the same broadcast name it was
     * registered under.
     */
    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();
        mymodel_broadcast.remove_broadcast(mAct,broadcast_name,mMessageReceiver);
    }
}
