/*
 * Builds a screen from a template whose page id comes from the current history entry, and handles
 * the template's button actions, which arrive as broadcasts. onResume loads the template,
 * registers the receiver under broadcast_name and refreshes the grid; onPause and onDestroy
 * unregister the receiver. The receiver compares the button's function_name with a series of
 * separate checks: back navigation, view refresh, pointage start and end, modals, stamping and
 * uploading the selected row, and navigation to another page. showSortPopup shows a centred popup
 * whose dismiss listener either shows it again or clears its draft and restores the broadcast
 * name. State is shared through static fields (popup, editmode, activity) and through preference
 * keys such as current_broadcast_name.
 */
package com.torronia.gui.grid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.torronia.R;
import com.torronia.app.AppService;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.gui.GenericList.GenericListCalc;
import com.torronia.gui.grid_list.GridFunction;
import com.torronia.gui.modal.FragmentModal;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_login;
import com.torronia.mymodelsqlite.mymodel_pointage;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_screenshot;
import com.torronia.mymodelsqlite.mymodel_session;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_toast;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;
import com.torronia.mymodelsqlite.mymodel_upload;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridActivity extends GenericActivity {

    /**
     * Set true when showSortPopup opens the popup and false in its dismiss listener; being static,
     * it is shared by every instance of this activity.
     */
    private static Boolean Popupisopen = false;
    View layout_general;
    JSONObject DataLogin;
    JSONObject DataTpl;

    /**
     * Page id read from the history in onResume; refresh_view and the refresh_view action both
     * reload the template from it.
     */
    private String get_id_page;

    Context mContext;
    private String TAG = "GridActivity";

    /**
     * Name the receiver is registered under, and the value that current_broadcast_name goes back
     * to when the popup closes outside edit mode.
     */
    String broadcast_name = "generic_act";
    /**
     * Toolbar id taken from the template in onResume; BackDirective uses it to look up the
     * toolbar's children, so it must be set before a back press is handled.
     */
    private static String tpl_id_toolbar_top = "";

    /**
     * Set true by the popup's touch interceptor on ACTION_UP; while true, the dismiss listener
     * shows the popup again instead of removing the draft.
     */
    public static Boolean editmode = false;

    /**
     * Created once in onCreate and reused by each showSortPopup call, which is why that method
     * clears its previous content before inflating.
     */
    public static PopupWindow changeSortPopUp;
    private View layoutPopUp;
    /**
     * Reset to 0 each time a network refresh starts, then passed to CalcDataNetwork.
     */
    private static int try_network;
    private GridView gridview;
    /**
     * Static reference to the latest instance, set in onCreate and again in onResume; the receiver
     * and the popup listeners use it as their context.
     */
    private static Activity mAct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_activity);

        mAct = this;

        this.layout_general = findViewById(R.id.layout_general);

        // Built here so that each later showSortPopup call reuses one window instead of making a
        // new one.
        changeSortPopUp = new PopupWindow(mAct);


    }


    /**
     * The order matters: the template must be loaded before id_toolbar_top and clear_pref_array
     * are read from it and before refresh_view, which needs DataTpl and get_id_page. The receiver
     * registered here is removed in onPause, so button broadcasts are only handled while the
     * screen is resumed.
     */
    @Override
    public void onResume() {

        super.onResume();
        Log.d(TAG, "GRID ACTIVITY ON RESUME");

        mContext = this;
        mAct = this;
        // The popup code switches this key to broadcast_fragment_reserve and back to
        // broadcast_name, so it records which name is current.
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);


        JSONObject current_history = AppService.get_current_history(mContext);
        Log.d(TAG, "current_history : " + current_history);

        get_id_page = mymodel_json.StrIsInObj(current_history, "id_page");
        DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
        mymodel_tpl.setup_background(DataTpl, mAct);

        tpl_id_toolbar_top = mymodel_json.StrIsInObj(DataTpl, "id_toolbar_top");

        Log.e(TAG, "get_id_page grid : " + get_id_page);


        // Stores false under inbackground each time the screen comes back to the front.
        Boolean inbackground = false;
        mymodel_pref.put_my_value_boolean_preference(mContext, "inbackground", inbackground);

        // Registered before refresh_view, so buttons built by the refresh already have a receiver.
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);
        DataLogin = mymodel_login.data_user(mContext);

        String tpl_clear_pref_array = mymodel_json.StrIsInObj(DataTpl, "clear_pref_array");
        Log.e(TAG, "tpl_clear_pref_array grid : " + tpl_clear_pref_array);

        mymodel_pref.remove_array_pref(mAct, tpl_clear_pref_array); // effacer les pref listées par le TPL

        refresh_view();

        mymodel_session.start_session(mAct, DataTpl);


    }

    /**
     * Rebuilds the template layout for get_id_page, then updates the grid with the template
     * already in DataTpl. It is called from onResume, from the refresh_view action and after
     * RecordSelected, and it relies on both fields being set by onResume.
     */
    public void refresh_view() {
        Log.e(TAG, "refresh_view start");

        mymodel_tpl.TplLoad(mAct, get_id_page, null);


        GridFunction.UpdateDisp(mAct, this.DataTpl, this.get_id_page);


    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Layout of the reserve popup and the id of its fragment: FragmentReserveGrid here, FragmentReserve in
     * SchemaReserveActivity, which also names the fragment's draft (popup_object_tmp_name).
     */
    protected int popup_layout = R.layout.reserveform_create_fragment_grid;
    protected int popup_fragment = R.id.fragment_reserve_grid;

    /**
     * Read inside the dismiss listener, so an override changes which preference key is removed
     * when the popup closes outside edit mode.
     */
    protected String popup_object_tmp_name() {
        return FragmentReserveGrid.ObjectTmpName;
    }

    /**
     * Stores a template under modalTmp, marks the popup open, stores false under is_edit_reserve,
     * clears the old content, inflates the given layout into the shared window, centres it and
     * installs touch, key and dismiss listeners before showing it. The Point argument is not read.
     */
    protected void showSortPopup(final Activity context, Point p, int layout) {


        Log.d(TAG, "showSortPopup start");


        JSONObject modalTmp = mymodel_tree.LoadTpl(mAct, "Eezz6gE3");
        Log.d(TAG, "modalTmp : " + modalTmp);

        // Concatenating with an empty string stores the JSON text; a null template is stored as
        // the text null.
        mymodel_pref.put_my_value_string_preference(mAct, "modalTmp", modalTmp + "");

        Popupisopen = true;

        mymodel_pref.put_my_value_boolean_preference(this, "is_edit_reserve", false);


        int popupWidth = 0;
        int popupHeight = 0;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);

        // Old child views are removed because the next inflate attaches the new layout to the
        // current content view; without this the layouts would stack up in the popup.
        if (layoutPopUp != null) {
            ViewGroup parent = (ViewGroup) changeSortPopUp.getContentView();

            if (parent != null) {
                parent.removeAllViews();
            } else {
                Log.e(TAG, "parent est NULL");
            }
        } else {
            Log.e(TAG, "layout est NULL");
        }


        // The sizes are passed as strings and converted to pixels by StrToIntToPx before the
        // centring arithmetic below.
        popupWidth = mymodel_json.StrToIntToPx(mAct, "300");
        popupHeight = mymodel_json.StrToIntToPx(mAct, "450");


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayWidth = size.x;
        int displayHeight = size.y;
        Log.e("display Width", "display Width" + displayWidth);
        Log.e("display height", "display height" + displayHeight);
        // Integer centring: with a 1080 wide display and a 900 pixel popup, (1080 - 900) / 2 = 90,
        // and the popup is shown at x = 90 - 20 = 70; a height of 1920 with 1350 gives 285, shown
        // at y = 285 + 95 = 380.
        int PosXModal = (displayWidth - popupWidth) / 2;
        int PosYModal = (displayHeight - popupHeight) / 2;


        Log.e(TAG, "PosXModal : " + PosXModal);
        Log.e(TAG, "PosYModal : " + PosYModal);

        // The fragment with id popup_fragment is removed before the layout that declares it is
        // inflated again.
        mymodel_toast.remove_popup_fragment(context, popup_fragment);
        // With a non-null root, inflate attaches the layout to that root and returns the root, so
        // on later calls layoutPopUp is the existing content view; on the first call the window
        // has no content view yet and the inflated view itself is returned.
        layoutPopUp = layoutInflater.inflate(layout, (ViewGroup) changeSortPopUp.getContentView());

        changeSortPopUp.setContentView(layoutPopUp);
        changeSortPopUp.setWidth(popupWidth);
        changeSortPopUp.setHeight(popupHeight);
        changeSortPopUp.setOutsideTouchable(true);

        // A background is set together with setOutsideTouchable so that touches outside the popup
        // reach the interceptor as ACTION_OUTSIDE and dismiss it.
        changeSortPopUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Returns false, so the popup's own touch handling still runs. Any ACTION_UP inside the
        // popup turns on edit mode, and an outside touch sets current_broadcast_name to
        // broadcast_fragment_reserve before the window closes.
        changeSortPopUp.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    editmode = true;
                }

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", "broadcast_fragment_reserve");

                }

                return false;
            }
        });

        // Returns false for every key, so each key event keeps its default handling.
        changeSortPopUp.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
                    int action = event.getAction();

                }

                return false;
            }
        });

        // Runs on each dismissal. In edit mode the popup is shown again at the same offsets.
        // Otherwise the id_modal value is emptied, the draft named by popup_object_tmp_name is
        // removed and broadcasts are pointed back to this screen.
        changeSortPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                Log.i(TAG, "x1 popup on dismiss");

                String getObjectTmpName = popup_object_tmp_name();
                Popupisopen = false;
                Log.i(TAG, "x1 ObjectTmpName : " + getObjectTmpName);


                if (editmode) {

                    Log.i(TAG, "je suis en mode \u00e9dition x1 ObjectTmpName : " + getObjectTmpName);

                    Boolean mode_free = true;

                    // en mode édition la popup est réaffichée
                    if (mode_free) {
                        // Shown again with the same -20 and +95 offsets as the first display, so
                        // the popup stays in place.
                        changeSortPopUp.showAtLocation(layoutPopUp, Gravity.NO_GRAVITY, PosXModal - 20, PosYModal + 95);
                        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", "broadcast_fragment_reserve");
                    }


                } else {
                    mymodel_pref.put_my_value_string_preference(mContext, "id_modal", "");

                    Log.i(TAG, "supprime x1 ObjectTmpName : " + getObjectTmpName + " et rafraichi schema ");
                    mymodel_pref.remove_my_value_object_preference(mContext, getObjectTmpName);

                    // Restores this screen's name so later button broadcasts are routed here again
                    // and not to the reserve fragment.
                    mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
                }


            }
        });

        // Asks for the soft keyboard to be visible while the popup has focus.
        changeSortPopUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        changeSortPopUp.showAtLocation(layoutPopUp, Gravity.NO_GRAVITY, PosXModal - 20, PosYModal + 95);
        // Focus is set after showAtLocation; on a window that is already shown this change only
        // applies through update(), which is why update() is called next.
        changeSortPopUp.setFocusable(true);
        changeSortPopUp.update();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed here as well as in onPause, with the same name and receiver that onResume
        // registered.
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.i(TAG, "onPause");

        // Unregistered while paused, so broadcasts sent during that time are not handled; onResume
        // registers the receiver again.
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }


    @Override
    public void onBackPressed() {

        // force_back is false, so a toolbar whose back button is set to open_modale opens that
        // modal instead of leaving the screen.
        BackDirective(false);

    }


    /**
     * Looks up the top toolbar's children, ordered by pos ascending, and acts on the function_name
     * of the object returned. open_modale re-sends that object as a broadcast unless force_back is
     * true; GoToActivityDirectiveWithBack navigates through the history; any other name, including
     * an empty one, destroys the template view and goes back one step.
     */
    public void BackDirective(Boolean force_back) {
        Log.d(TAG, "BackDirective START");


        JSONObject btn_back_obj = mymodel_sqlite.get_tbl_sqlite(mAct, "TOOLBAR_CHILDREN", "_id_toolbar", this.tpl_id_toolbar_top, "pos", "asc");
        Log.d(TAG, "btn_back_obj : " + btn_back_obj);

        String get_function_name = mymodel_json.StrIsInObj(btn_back_obj, "function_name");

        // The pointage "AndBack" actions pass true, so they always leave the screen even when the
        // toolbar is set to open a modal.
        if ((force_back == false) && (get_function_name.equals("open_modale"))) {
            Log.d(TAG, "open_modale START");

            mymodel_broadcast.send_broadcast_obj(mContext, btn_back_obj);

            return;
        } else {

            if (get_function_name.equals("GoToActivityDirectiveWithBack")) {
                Log.i(TAG, "GoToActivityDirectiveWithBack START ");
                AppService.HistoryReadAndFindPage(mAct, btn_back_obj);

            } else {

                mymodel_tpl.destruct_view(mAct);
                // The template view is destroyed before going back one activity.
                MainApp.service.activityBack(mAct, 1, null);
            }


        }


    }


    // reçoit les actions des boutons du template via broadcast
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Reads the button JSON from button_object_str and a raw request string from the extras.
        // Each action is a separate if on function_name, so normally only one branch runs;
        // RefreshView is renamed before the refresh_view check, which is why that rename has to
        // come first.
        @Override
        public void onReceive(final Context context, final Intent intent) {

            Log.i(TAG, "RECEPTION BroadcastReceiver START 1");

            // Called for every broadcast received, before the extras are checked.
            mymodel_hardware.ScreenOn(mAct);


            final Bundle extras = intent.getExtras();
            // Without extras no action runs; only the screen-on call above has any effect.
            if (extras == null) {
                Log.i(TAG, "extras NULL ;p");

            } else {

                JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", extras);
                final String request_raw = mymodel_extra.GetExtraStr("request_raw", extras);

                String function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");
                if (!function_name_btn.equals("")) {
                    Log.i(TAG, "reception function_name_btn : " + function_name_btn);
                }

                if (function_name_btn.equals("BackDirective")) {
                    // The checks below still run after this one but cannot match, because
                    // function_name_btn is unchanged.
                    BackDirective(false);
                }

                if (!request_raw.equals("")) {
                    Log.i(TAG, "reception request_raw " + request_raw);
                }


                if (function_name_btn.equals("refresh_data_network")) {

                    Log.v(TAG, "Execute fonction  refresh_data_network");

                    // Resets the network counter to 0 for a fresh refresh before the toast and
                    // CalcDataNetwork.
                    try_network = 0;
                    mymodel_toast.make_toasty(mAct, "Actualisation r\u00e9seau en cours", "success");
                    GenericListCalc.CalcDataNetwork(mAct, try_network);

                }

                Log.i(TAG, "reception button_object " + button_object);

                if (function_name_btn.equals("take_screenshot")) {

                    mymodel_screenshot.take_screenshot(mAct);
                }

                // RefreshView is treated as an alias, so the refresh_view branch below handles
                // both names.
                if (function_name_btn.equals("RefreshView")) {
                    function_name_btn = "refresh_view";
                }

                if (function_name_btn.equals("refresh_view")) {

                    Log.i(TAG, "start refresh_view grid");
                    Log.i(TAG, "get_id_page : " + get_id_page);

                    // Reloads the template from get_id_page so that changes to it are picked up,
                    // refreshes the login data, then rebuilds the view through refresh_view.
                    DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);

                     mymodel_tpl.TplLoad(mAct, get_id_page, null);

                    DataLogin = mymodel_login.data_user(mContext);

                    refresh_view();
                }


                if (function_name_btn.equals("PointageStartAndBack")) {
                    Log.i(TAG, "start PointageStart");
                    mymodel_pointage.create_POINTAGE(mContext);
                    // Creates the pointage first, then forces the back path so that an open_modale
                    // toolbar setting cannot keep the user on this screen.
                    BackDirective(true);
                }

                if (function_name_btn.equals("PointageStart")) {
                    Log.i(TAG, "start PointageStart");
                    // Any open popup is removed before the pointage is created.
                    mymodel_toast.RemovePopup();
                    mymodel_pointage.create_POINTAGE(mContext);
                }

                if (function_name_btn.equals("PointageEnd")) {
                    Log.i(TAG, "start PointageEnd");
                    mymodel_pointage.end_POINTAGE(mContext);

                }

                if (function_name_btn.equals("PointageEndAsk")) {

                    Log.i(TAG, "start PointageEndAsk");

                    // Opens a fixed modal by id, without ending the pointage; PointageEndAndBack
                    // and PointageEndCancel below act on the answer.
                    JSONObject obj = new JSONObject();
                    mymodel_json.PutStrInObj(obj, "id_modale", "haXQjBkI");
                    mymodel_toast.start_modale_id(mAct, obj);

                }

                if (function_name_btn.equals("PointageEndAndBack")) {
                    Log.i(TAG, "start PointageEnd");
                    mymodel_pointage.end_POINTAGE(mContext);
                    BackDirective(true);

                }

                if (function_name_btn.equals("PointageEndCancel")) {
                    Log.i(TAG, "start PointageEndCancel");
                    // Cancelling only removes the popup; the pointage is left unchanged.
                    mymodel_toast.RemovePopup();
                }



                // ouvre le popup des réserves de l'élément sélectionné, comme sur la carte
                if (function_name_btn.equals("showSortPopup")) {
                    // Opens the popup with the layout set in popup_layout.
                    showSortPopup(mAct, new Point(), popup_layout);
                }

                if (function_name_btn.equals("open_modale")) {

                    Log.i(TAG, "open_modale start");

                    // The modal id is taken from the button's id_item; when it is empty no modal
                    // is opened.
                    String get_id_modale = mymodel_json.StrIsInObj(button_object, "id_item");

                    Log.i(TAG, "id_modale : " + get_id_modale);

                    if (!get_id_modale.equals("")) {

                        JSONObject obj = new JSONObject();
                        mymodel_json.PutStrInObj(obj, "id_modale", get_id_modale);
                        mymodel_toast.start_modale_id(mAct, obj);

                    }


                }


                // Shows an information modal for the tapped item. The text is text_fr, or text
                // when that is empty, or "pas info" when both are empty; for example, text_fr ""
                // and text "Abc" give "Abc". The title and text are stored under title_zone and
                // text_zone, and the whole button is stored under modal_data, before a fixed
                // MODALE row is loaded and passed to prepare_modale_id.
                if (function_name_btn.equals("ShowInfo")) {


                    String id_element = mymodel_json.StrIsInObj(button_object, "id");

                    // The CONTROLE_CAT row is fetched and logged; nothing else in this branch
                    // reads it.
                    JSONObject mO = mymodel_sqlite.get_tbl_sqlite(mContext, "CONTROLE_CAT", "id", id_element, "", "");
                    Log.i(TAG, "mO : " + mO);


                    String mTitle = mymodel_json.StrIsInObj(button_object, "title");

                    String mText = "";
                    mText = mymodel_json.StrIsInObj(button_object, "text_fr");
                    if (mText.equals("")) {
                        mText = mymodel_json.StrIsInObj(button_object, "text");
                    }

                    if (mText.equals("")) {
                        mText = "pas info";
                    }

                    String id_selected = mymodel_json.StrIsInObj(button_object, "id_selected");

                    id_element = mymodel_json.StrIsInObj(button_object, "id");

                    // id_selected goes under id_selected_CONTROLE_CAT and the button's own id
                    // under id_selected_CHASSIS, which is the key RecordSelected reads.
                    mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CONTROLE_CAT", id_selected);
                    Log.i(TAG, "sauve id_selected_CHASSIS : " + id_element);

                    mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CHASSIS", id_element);

                    Log.i(TAG, "mTitle : " + mTitle);
                    Log.i(TAG, "mText : " + mText);

                    mymodel_pref.put_my_value_string_preference(mContext, "title_zone", mTitle);
                    mymodel_pref.put_my_value_string_preference(mContext, "text_zone", mText);

                    JSONObject data_modale_push = mymodel_sqlite.get_tbl_sqlite(mContext, "MODALE", "id", "EHLDCwal", "", "");


                    Log.i(TAG, "data_modale_push : " + data_modale_push);


                    mymodel_pref.put_my_value_string_preference(mContext, "modal_data", button_object + "");
                    // id_modal is removed before the modal is prepared from the loaded row.
                    mymodel_pref.remove_my_value_string_preference(mContext, "id_modal");

                    mymodel_toast.prepare_modale_id(mAct, data_modale_push, data_modale_push);

                }


                // Marks the selected CHASSIS row: its id comes from the id_selected_CHASSIS
                // preference (written by ShowInfo). It stamps login, session, coordinates and the
                // current date, sets sended to "0", updates the row, shows a success or error
                // toast, sends the row for upload and refreshes the view.
                if (function_name_btn.equals("RecordSelected")) {

                    Log.i(TAG, "start RecordSelected");

                    String tableName = "CHASSIS";


                    String pref_key_name = "id_selected_" + tableName + "";

                    // The popup is removed before the checks below, so it closes even when the
                    // branch stops early.
                    FragmentModal.RemovePopup();


                    String id_selected = mymodel_pref.get_my_value_string_preference(mContext, pref_key_name);
                    Log.i(TAG, "id_selected " + pref_key_name + " : " + id_selected);

                    if (id_selected.equals("")) {
                        Log.e(TAG, "id_selected " + pref_key_name + " vide arret");
                        // This return leaves onReceive entirely, so the checks after this branch
                        // are skipped.
                        return;
                    }

                    String id_login = mymodel_pref.get_my_value_string_preference(mContext, MainApp.key_id_login_pref);

                    Log.i(TAG, "id_selected : " + id_selected);


                    Log.i(TAG, "table_name : " + tableName);

                    String get_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
                    Log.i(TAG, "get_id_session : " + get_id_session);

                    JSONObject data_chassis = mymodel_sqlite.get_tbl_sqlite(mContext, tableName, "id", id_selected, "", "");

                    // When no CHASSIS row has this id, nothing is stamped or uploaded.
                    if (data_chassis == null) {
                        Log.e(TAG, "test_exist null arret");
                        return;
                    }


                    // One date string is used for _is_scan, updated_on and the toast message, so
                    // all three match.
                    String date = mymodel_date.gen_date() + "";

                    //element_zone est le nom du scan
                    String element_zone = mymodel_json.StrIsInObj(data_chassis, "title_fr");

                    //si title_fr est vide on prend title
                    if (element_zone.equals("")) {
                        // The zone name is title_fr, or title when title_fr is empty; for example,
                        // title_fr "" and title "A12" give "Zone A12 …" in the toast.
                        element_zone = mymodel_json.StrIsInObj(data_chassis, "title");
                    }


                    String mylat = mymodel_pref.get_my_value_string_preference(mContext, "mylat");
                    String mylng = mymodel_pref.get_my_value_string_preference(mContext, "mylng");

                    Log.i(TAG, "mylat : " + mylat);
                    Log.i(TAG, "mylng : " + mylng);

                    mymodel_json.PutStrInObj(data_chassis, "_id_login", id_login);

                    mymodel_json.PutStrInObj(data_chassis, "_id_session", get_id_session);

                    mymodel_json.PutStrInObj(data_chassis, "lat", mylat);
                    mymodel_json.PutStrInObj(data_chassis, "lng", mylng);
                    mymodel_json.PutStrInObj(data_chassis, "_is_scan", date);
                    mymodel_json.PutStrInObj(data_chassis, "updated_on", date);
                    mymodel_json.PutStrInObj(data_chassis, "sended", "0"); // 0 à renvoyer

                    String valid = "Zone " + element_zone + " marqu\u00e9e effectu\u00e9e \u00e0 " + date;

                    Log.i(TAG, "valid : " + valid);

                    Log.i(TAG, "new_insert : " + data_chassis);

                    // The update matches on id; success is judged only by the update_ok flag in
                    // the result.
                    JSONObject return_update = mymodel_sqlite.update_sqlite(mContext, tableName, data_chassis, "id", id_selected);
                    Boolean update_ok = mymodel_json.BooleanIsInObj(return_update, "update_ok");

                    Log.i(TAG, "return_update : " + return_update);

                    if (update_ok == false) {
                        mymodel_toast.make_toasty(mContext, "Erreur mise \u00e0 jour \u00e9l\u00e9ment", "error");

                    } else {
                        mymodel_toast.make_toasty(mContext, valid, "success");
                    }


                    // The upload body has the form {"url_upload": "", "data": [row]} and is sent
                    // even when the local update failed.
                    JSONArray json_array = new JSONArray();
                    json_array = mymodel_json.PutObjInArray(json_array, data_chassis);

                    JSONObject json_out = new JSONObject();
                    mymodel_json.PutStrInObj(json_out, "url_upload", "");
                    mymodel_json.PutArrayInObj(json_out, "data", json_array);
                    mymodel_upload.send_only_one_data(mAct, tableName, json_out, get_id_session);

                    refresh_view();


                }

                // Records the tapped item as the current selection according to the template's
                // table, then opens the target page from the button's _id_page, or from the
                // template's next_activity when the button has none.
                if (function_name_btn.equals("GoToActivityDirective")) {

                    Log.i(TAG, "GoToActivityDirective GRID start broadcast");

                    if (button_object != null) {


                        // Read before any id_item replacement below, so the logs and the DEGAT
                        // preference use the id that was tapped.
                        String get_id_element = mymodel_json.StrIsInObj(button_object, "id_item");
                        String tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");


                        // For CONTROLE_CAT the tapped id (id, or else id_item) is stored as the
                        // CHASSIS selection, id_item is replaced by a new UUID, and the CHASSIS
                        // title is stored under current_title_data.
                        if (tpl_table_name.equals("CONTROLE_CAT")) {

                            String get_id = "";

                            Log.i(TAG, "cas special " + tpl_table_name);

                            get_id = mymodel_json.StrIsInObj(button_object, "id");

                            if (get_id.equals("")) {
                                get_id = mymodel_json.StrIsInObj(button_object, "id_item");
                            }


                            mymodel_pref.put_id_in_pref(mAct, "CHASSIS", get_id);

                            String test_id_selected_CHASSIS = mymodel_pref.get_id_in_pref(mAct, "CHASSIS");

                            Log.i(TAG, "test_id_selected_CHASSIS : " + test_id_selected_CHASSIS + " ");


                            String get_id_tmp = mymodel_string.gen_uuid();
                            mymodel_json.PutStrInObj(button_object, "id_item", get_id_tmp);

                            JSONObject data_chassis = mymodel_sqlite.get_tbl_sqlite(mAct, "CHASSIS", "id", get_id, "", "");
                            Log.i(TAG, "data_chassis : " + data_chassis + " ");

                            String title_chassis = mymodel_json.StrIsInObj(data_chassis, "title");

                            Log.i(TAG, "title_chassis : " + title_chassis + " ");

                            mymodel_pref.put_my_value_string_preference(mAct, "current_title_data", title_chassis);

                        }


                        // Applies to every table: a button that carries _id_cat also updates the
                        // CONTROLE_CAT selection.
                        if (button_object.has("_id_cat")) {

                            String get_id_cat = mymodel_json.StrIsInObj(button_object, "_id_cat");
                            Log.i(TAG, "cas special table chassis marque _id_cat => " + get_id_cat);

                            mymodel_pref.put_my_value_string_preference(mAct, "id_selected_CONTROLE_CAT", get_id_cat);

                        }

                        String tpl_next_activity = mymodel_json.StrIsInObj(DataTpl, "next_activity");

                        Log.i(TAG, "tpl_next_activity : " + tpl_next_activity);

                        Log.i(TAG, "get_id_element : " + get_id_element);
                        Log.i(TAG, "tpl_table_name : " + tpl_table_name);


                        String pref_key_name = "id_selected_" + tpl_table_name;

                        Log.i(TAG, "pref_key_name broad grid activity x2 : " + pref_key_name + " => " + get_id_element);


                        // For DEGAT the original id_item is stored under id_selected_DEGAT, then
                        // id_item is replaced by a new UUID before the button is passed on.
                        if ((tpl_table_name.equals("DEGAT"))) {
                            mymodel_pref.put_my_value_string_preference(mAct, pref_key_name, get_id_element);

                            String get_id_tmp = mymodel_string.gen_uuid();
                            mymodel_json.PutStrInObj(button_object, "id_item", get_id_tmp);
                        }


                        String test_id = mymodel_pref.get_my_value_string_preference(mAct, pref_key_name);
                        Log.i(TAG, "test_id : " + test_id);

                        // This local variable hides the get_id_page field, so the screen's own
                        // page id stays unchanged for later refreshes.
                        String get_id_page = mymodel_json.StrIsInObj(button_object, "_id_page");

                        Log.i(TAG, "button_object ok donc redirection");
                        Log.i(TAG, "id_page ok : " + get_id_page);

                        // When the button has no page, next_activity is used and written back into
                        // the button, so data_tpl_to_intent sees the chosen page; if both are
                        // empty, an empty page id is passed on.
                        if (get_id_page.equals("")) {
                            Log.e(TAG, "id_page est vide, cherche next_activity dans tpl");

                            get_id_page = mymodel_json.StrIsInObj(DataTpl, "next_activity");
                            Log.e(TAG, "id_page next_activity " + get_id_page);
                            mymodel_json.PutStrInObj(button_object, "_id_page", get_id_page);
                        }

                        // With {{back}} as the page id, no navigation call is made in this branch.
                        if (!get_id_page.equals("{{back}}")) {
                            Log.i(TAG, "id page ok pour ce bouton donc redirection ");


                            mymodel_tpl.data_tpl_to_intent(mAct, button_object);

                        }


                    } else {
                        // With no button object, this branch only logs.
                        Log.v(TAG, "button_object est NULL");

                    }
                }

            }

        }


    };


}
