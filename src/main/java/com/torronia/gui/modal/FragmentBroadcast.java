/*
 * Dispatches a button press from a modal popup, given as a JSON object with a "function_name", to
 * an action on the modal's form or list. SwitchBroadcast first copies its arguments into static
 * fields and finds the modal's views under the given root view. It then maps the name to a numeric
 * code and runs one action, returning whether the caller should unregister. Save and remove send a
 * "CalcFormAndChangeValueOther" broadcast, cancel-style buttons close popups and resend the stored
 * toolbar button, CalcList filters FragmentModal's base list, and other() swaps the list for an
 * inline form. All state is static, so every helper relies on SwitchBroadcast having filled it
 * during the same call.
 */
package com.torronia.gui.modal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_form;
import com.torronia.mymodelsqlite.mymodel_form_update;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_spinner;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_toast;
import com.torronia.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentBroadcast {

  private static String                   TAG                      = "FragmentBroadcast";
  private static Activity                 mAct;
  private static View                     rootView;
  private static EditText                 EditTextSearch;
  private static FrameLayout              SearchInputFrame;
  private static ListView                 listView;
  private static LinearLayout             linearlayoutParent;
  private static JSONObject               DATAform;
  private static JSONArray                MyResultBase;
  private static JSONObject               DataTpl;
  private static String                   get_lg_user;
  /**
   * Public and empty by default; it is read only in other(), where it is passed to
   * mymodel_form.constructView as the item id for the inline form.
   */
  public static String                    get_id_item              = "";
  private static String                   key_name_other           = mymodel_json.StrIsInObj(FragmentBroadcast.DATAform, "list_field_other");
  private static String                   key_name_form            = "";
  private static String                   function_name_btn        = "";
  private static String                   title_form               = "";
  private static String                   tpl_table_name;
  private static String                   tpl_table_key_name_title = "";
  /**
   * Values of the inline "other" form: replaced by the other_result argument on each
   * SwitchBroadcast call, and refilled from the views by save() before its "title" entry is read.
   */
  private static JSONObject               ResultOtherForm          = new JSONObject();
  /**
   * Return value of SwitchBroadcast; it is set to true by remove_value(), cancel() and save(), but
   * save() sets it only when it actually sends a broadcast.
   */
  private static Boolean                  must_unregister          = false;
  private static JSONObject               button_object;
  private static String                   title_name_list          = null;
  /**
   * Holds the last global-layout listener added by other(), together with the view whose observer
   * holds it, so a later call can detach it before adding a new one.
   */
  private static ViewTreeObserver.OnGlobalLayoutListener otherLayoutListener;
  private static View                     otherLayoutRoot;

  public FragmentBroadcast() {

  }

  /**
   * Returns true only after remove_value, cancel or a save that sent its broadcast; refresh,
   * CalcList, other and the log-only branches return false.
   */
  public static Boolean SwitchBroadcast(Activity mAct, View rootView, JSONObject button_object, JSONObject data_form,
      JSONObject other_result, JSONArray result_base, JSONObject tpl_data) {
    int op = 0;

    // Reset first, because the flag is static and would otherwise carry a true from the previous
    // call.
    must_unregister = false;
    MyResultBase = result_base;
    DATAform = data_form;
    FragmentBroadcast.mAct = mAct;
    FragmentBroadcast.rootView = rootView;
    DataTpl = tpl_data;
    ResultOtherForm = other_result;
    FragmentBroadcast.button_object = button_object;
    get_lg_user = mymodel_locale.get_lg_user(FragmentBroadcast.mAct);
    key_name_form = mymodel_json.StrIsInObj(DATAform, "name");
    key_name_other = mymodel_json.StrIsInObj(DATAform, "list_field_other");
    title_form = mymodel_json.StrIsInObj(DATAform, "title_" + get_lg_user);
    tpl_table_name = mymodel_json.StrIsInObj(DATAform, "db");

    // Fetched again from each rootView: each modal has its own fragment and views.
    linearlayoutParent = (LinearLayout) FragmentBroadcast.rootView.findViewById(R.id.linearlayoutParent);
    listView = (ListView) FragmentBroadcast.rootView.findViewById(R.id.listView);
    EditTextSearch = (EditText) FragmentBroadcast.rootView.findViewById(R.id.SearchInput);
    SearchInputFrame = (FrameLayout) FragmentBroadcast.rootView.findViewById(R.id.SearchInputFrame);

    Log.i(TAG, "BROADCAST button_object RECU  x2 " + FragmentBroadcast.button_object);

    // When the button has no "function_name", function_name_btn keeps the value from the previous
    // call, since the field is static; before any named button it is "", which falls to the
    // default branch.
    if (FragmentBroadcast.button_object.has("function_name")) {
      FragmentBroadcast.function_name_btn = mymodel_json.StrIsInObj(FragmentBroadcast.button_object, "function_name");
      Log.i(TAG, "function_name_btn par button_object " + FragmentBroadcast.function_name_btn);
    }

    // Two-step dispatch: the name picks a code and the second switch picks the action, e.g. "save"
    // gives 11 and runs save(), "CalcList" gives 13, and any unknown name gives -1, which logs and
    // runs cancel().
    switch (FragmentBroadcast.function_name_btn) {
    case "save":
      op = 11;
      break;
    case "modal_other":
      op = 12;
      break;
    case "refresh_view":
      op = 0;
      break;
    case "take_photo":
      op = 7;
      break;
    case "modal_cancel":
      op = 1;
      break;
    case "cancel":
      op = 8;
      break;
    case "BackDirective":
      op = 9;
      break;
    case "remove_value":
      op = 10;
      break;
    case "not_refresh_view":
      op = 2;
      break;
    case "PointageEndCancel":
      op = 3;
      break;
    case "PointageEndAndBack":
      op = 4;
      break;
    case "PointageStart":
      op = 5;
      break;
    case "remind_later":
      op = 6;
      break;
    case "GoToActivityDirective":
      op = 14;
      break;
    case "CalcList":
      op = 13;
      break;
    case "RefreshView":
      op = 15;
      break;
    default:
      op = -1;
      break;
    }

    switch (op) {

    // A form with a "db" table name is recomputed through FragmentModal.CalcData; without one, the
    // button is forwarded as it is by transmit_main.
    case 0:
      Log.i(TAG, "refresh_view modale recu : " + FragmentBroadcast.function_name_btn + ", " + tpl_table_name);
      if (tpl_table_name.equals("") == false && tpl_table_name != null) {
        FragmentModal.CalcData();

      } else {
        transmit_main();

      }
      break;

    // Unlike "refresh_view", "RefreshView" only logs, so nothing is recomputed and false is
    // returned.
    case 15:
      Log.i(TAG, "RefreshView recu, ne fait rien ...");
      break;

    case 14:

      cancel();

      break;

    // sert à faire comme si rien ne s'était passé
    case 2:
      Log.i(TAG, "not_refresh_view ok");
      break;

    // Codes 1 and 3 to 9, like 14, all end in cancel(), which resends the stored toolbar record
    // for the button's id, so the name only selects this branch.
    case 1:
      cancel();
      break;

    case 6:
      cancel();

      break;

    case 5:
      cancel();

      break;

    case 4:
      cancel();

      break;

    case 3:
      cancel();
      break;

    case 7:

      cancel();
      break;

    case 8:

      cancel();
      break;

    case 9:

      cancel();
      break;

    case 10:
      remove_value();

      break;

    case 11:
      save();

      break;

    case 12:

      other();

      break;

    case 13:

      CalcList();

      break;

    default:

      Log.i(TAG, "aucun nom de fonction recu");
      cancel();

      break;
    }// switch

    return must_unregister;

  }

  /**
   * Sends "CalcFormAndChangeValueOther" with change_key set to key_name_other, an empty
   * change_value and remove_key set to the form name, then asks the caller to unregister.
   */
  private static void remove_value() {
    String ValueModalId = mymodel_pref.get_my_value_string_preference(mAct, "id_modal");

    Log.d(TAG, "valeur de get_id_modal x2  : " + ValueModalId);
    String modal_broadcast = "generic_act";
    // The target is the "id_modal" preference when it is set and "generic_act" otherwise; for
    // example, a stored "m42" gives broadcast_name "m42".
    if (ValueModalId.equals("") == false)
      modal_broadcast = ValueModalId;

    JSONObject data_broadcast = new JSONObject();
    mymodel_json.PutStrInObj(data_broadcast, "function_name", "CalcFormAndChangeValueOther");

    mymodel_json.PutStrInObj(data_broadcast, "change_key", key_name_other);
    mymodel_json.PutStrInObj(data_broadcast, "change_value", "");
    mymodel_json.PutStrInObj(data_broadcast, "remove_key", key_name_form);
    mymodel_json.PutStrInObj(data_broadcast, "broadcast_name", modal_broadcast);
    mymodel_broadcast.send_broadcast_obj(mAct, data_broadcast);
    must_unregister = true;

  }// end remove_value

  /**
   * Reads the inline form back from the views and sends its "title" value as change_value for
   * key_name_other, with change_type "8" and remove_key set to the current field name.
   */
  private static void save() {

    Log.i(TAG, "récupération des données de other");
    mymodel_hardware.hide_keyboard_popupwindow(mAct, rootView);

    Boolean flash = false;

    // UpdateView's result replaces ResultOtherForm, so the "title" read next reflects what is
    // currently in the views under rootView.
    ResultOtherForm = mymodel_form_update.UpdateView("MODALFORM", mAct, ResultOtherForm, rootView, flash, flash);
    Log.i(TAG, "ResultOtherForm => " + ResultOtherForm);

    // --- récupère valeur other, on a le nom du champ sous forme "title"
    String value_other = mymodel_json.StrIsInObj(ResultOtherForm, "title");
    Log.i(TAG, "value_other => " + value_other);

    // --- récupère name du champ en cours d'où l'on vient
    String name_current_field = mymodel_json.StrIsInObj(DATAform, "name");

    Log.i(TAG, "key_name_other => " + key_name_other);
    Log.i(TAG, "remove_key name_current_field => " + name_current_field);

    // Both early returns leave must_unregister false, so the caller keeps listening when there is
    // no target key or no typed value.
    if (key_name_other.equals("")) {
      Log.d(TAG, "arrêt fonction car key_name_other vide");
      return;
    }

    if (value_other.equals("")) {
      Log.d(TAG, "arrêt fonction car value_other vide");
      return;

    }

    JSONObject data_broadcast = new JSONObject();
    mymodel_json.PutStrInObj(data_broadcast, "function_name", "CalcFormAndChangeValueOther");
    mymodel_json.PutStrInObj(data_broadcast, "change_key", key_name_other);
    mymodel_json.PutStrInObj(data_broadcast, "change_value", value_other);
    mymodel_json.PutStrInObj(data_broadcast, "remove_key", name_current_field);
    mymodel_json.PutStrInObj(data_broadcast, "change_type", "8");

    Log.i(TAG, "sendBroadcast CalcFormAndChangeValueOther, change_key " + key_name_other + ", change_value "
        + value_other + ", remove_key " + name_current_field + " ");

    ResultOtherForm = new JSONObject();

    String ValueModalId2 = mymodel_pref.get_my_value_string_preference(mAct, "id_modal");

    Log.d(TAG, "valeur de get_id_modal x3 : " + ValueModalId2);
    String modal_broadcast2 = "generic_act";
    if (ValueModalId2.equals("") == false)
      modal_broadcast2 = ValueModalId2;

    mymodel_json.PutStrInObj(data_broadcast, "broadcast_name", modal_broadcast2);
    mymodel_broadcast.send_broadcast_obj(mAct, data_broadcast);
    must_unregister = true;

  }// end save

  /**
   * Hides the list and the search field, shows linearlayoutParent and retitles the popup. It then
   * builds the "modalform" template into linearlayoutParent, prefilled from ResultOtherForm. Only
   * while the input method is accepting text does it also attach a listener that resizes the
   * popup.
   */
  public static void other() {

    Log.i(TAG, "modal_other start");

    listView.setVisibility(View.INVISIBLE);
    EditTextSearch.setVisibility(View.INVISIBLE);
    SearchInputFrame.setVisibility(View.INVISIBLE);

    // Calls straight into gui_spinner.changeSortPopUp, so that popup must be open here or a
    // NullPointerException is thrown.
    gui_spinner.changeSortPopUp.update(gui_spinner.width_modal, 600);

    linearlayoutParent.setVisibility(View.VISIBLE);

    String txt_other_for = " for ";
    // Only "fr" switches the title to French ("Autre pour <title>"); every other language gives
    // "Other for <title>".
    if (get_lg_user.equals("fr") == true)
      txt_other_for = " pour ";

    String new_title = "Other" + txt_other_for + title_form;

    if (get_lg_user.equals("fr") == true)
      new_title = "Autre" + txt_other_for + title_form;

    mymodel_form.change_value_title_dynamic(mAct, rootView, new_title);

    // --- gère et affiche l'autre = formulaire modal_form
    JSONObject DataJson = mymodel_tpl.TplLoad(mAct, "modalform", rootView);

    // --- charge liste table pour remplir spinner
    JSONArray SelectFieldForm = mymodel_json.ArrayIsInObj(DataJson, "select_field");

    Log.i(TAG, "SelectFieldForm => " + SelectFieldForm);
    Log.i(TAG, "ResultOtherForm => " + ResultOtherForm);

    mymodel_form.constructView(get_id_item, DataJson, mAct, ResultOtherForm, false, SelectFieldForm, linearlayoutParent);

    InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm.isAcceptingText()) {
      Log.i(TAG, "Software Keyboard was shown");

      Display display = mAct.getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      int width_screen = size.x;
      int height_screen = size.y;
      // Centers the popup horizontally; for example, a 1080-wide screen and a modal width of 800
      // give 540 - 400 = 140.
      final int x_pos = (width_screen / 2) - (gui_spinner.width_modal / 2);
      Log.i(TAG, "height_screen ? => " + height_screen);

      gui_spinner.changeSortPopUp.update(gui_spinner.width_modal, 600);

      final View root = rootView.getRootView();
      gui_spinner.changeSortPopUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

      // position actuelle de la popup à l'écran
      final int[] pos = new int[2];
      // The popup's current screen position is only logged and is not used for placement.
      gui_spinner.changeSortPopUp.getContentView().getLocationOnScreen(pos);

      int actual_x = pos[0];
      int actual_y = pos[1];
      Log.i(TAG, "Actual X/Y position ? => " + actual_x);
      Log.i(TAG, "Actual X/Y position ? => " + actual_y);

      // Looked up once here and captured by the runnable; a null result is tolerated later, which
      // then just skips the resize.
      final RelativeLayout mLayout_general2 = (RelativeLayout) mAct.findViewById(R.id.layout_general);

      // Detaching the previous listener first keeps at most one listener from this class attached.
      if (otherLayoutListener != null && otherLayoutRoot != null) {
        otherLayoutRoot.getViewTreeObserver().removeGlobalOnLayoutListener(otherLayoutListener);
      }

      // The listener stays attached until the popup is closed or another form replaces it, so
      // every global layout pass posts its own delayed resize.
      otherLayoutRoot = root;
      otherLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // Once cancel() has dismissed and nulled the popup, the listener detaches itself. It
          // clears the static references only if they still point to it, so a newer listener's
          // references are kept.
          if (gui_spinner.changeSortPopUp == null) {
            root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            if (otherLayoutListener == this) {
              otherLayoutListener = null;
              otherLayoutRoot = null;
            }
            return;
          }
          Rect r = new Rect();
          root.getWindowVisibleDisplayFrame(r);

          // Visible frame height minus root height, logged only; for example, a 1200 visible
          // height with a 1920 root gives -720.
          int heightDiff = (r.bottom - r.top) - root.getHeight();
          Log.i(TAG, "heightDiff => " + heightDiff);

          // The Handler is bound to the thread running onGlobalLayout, the UI thread, so the
          // resize runs there 500 ms later.
          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {

              FrameLayout mLayout_general = (FrameLayout) mAct.findViewById(R.id.frame_general);

              int h_mLayout_general = 0;

              if (mLayout_general != null) {
                h_mLayout_general = mLayout_general.getHeight();
              }

              Log.v(TAG, "h_mLayout_general " + h_mLayout_general);

              int h_mLayout_general2 = 0;

              if (mLayout_general2 != null) {
                h_mLayout_general2 = mLayout_general2.getHeight();
              } else {
                Log.v(TAG, "impossible de trouver layout_general");
              }

              Log.v(TAG, "h2_mLayout_general : " + h_mLayout_general2);

              // Resizes only once layout_general has a measured height and the popup is still open.
              // The popup is then placed at (x_pos, 0) with that height, and frame_general's height
              // is only logged.
              if (h_mLayout_general2 > 0 && gui_spinner.changeSortPopUp != null) {
                gui_spinner.changeSortPopUp.update(x_pos, 0, gui_spinner.width_modal, h_mLayout_general2);
              }

            }
          }, 500L);

        }
      };
      root.getViewTreeObserver().addOnGlobalLayoutListener(otherLayoutListener);

    } else {
      Log.i(TAG, "Software Keyboard was not shown");
    }

  }// end other

  // renvoie le bouton reçu au broadcast generic_act
  private static void transmit_main() {

    Log.d(TAG, "transmit_main modal start : " + FragmentBroadcast.button_object);

    // id_modal is read here only for the log; the target below is always "generic_act".
    String ValueModalId = mymodel_pref.get_my_value_string_preference(mAct, "id_modal");

    Log.d(TAG, "valeur de get_id_modal x4 : " + ValueModalId);
    String modal_broadcast = "generic_act";

    mymodel_json.PutStrInObj(FragmentBroadcast.button_object, "broadcast_name", modal_broadcast);

    Log.d(TAG, "avant send_broadcast_obj : " + FragmentBroadcast.button_object);
    // must_unregister is not set here, so a refresh without a table name returns false.
    mymodel_broadcast.send_broadcast_obj(mAct, FragmentBroadcast.button_object);

  }// end transmit_main

  /**
   * Replaces button_object with the TOOLBAR_CHILDREN row whose "id" matches the pressed button. It
   * then closes the spinner and toast popups and broadcasts that row to "generic_act".
   */
  private static void cancel() {
    Log.d(TAG, "cancel modal start : " + FragmentBroadcast.button_object);
    String id_btn = mymodel_json.StrIsInObj(FragmentBroadcast.button_object, "id");
    JSONObject data_button_original = mymodel_sqlite.get_tbl_sqlite(mAct, "TOOLBAR_CHILDREN", "id", id_btn, "", "");
    Log.d(TAG, "data_button_original : " + data_button_original);
    // From here on, the database row is what gets the broadcast_name and is sent, not the received
    // object.
    FragmentBroadcast.button_object = data_button_original;

    String ValueModalId2 = mymodel_pref.get_my_value_string_preference(mAct, "id_modal");

    Log.d(TAG, "valeur de get_id_modal x4 : " + ValueModalId2);
    String modal_broadcast2 = "generic_act";

    // Each dismissal has its own try, so a failure in one does not stop the other or the
    // broadcast. Nulling gui_spinner.changeSortPopUp is also what makes other()'s layout listener
    // detach.
    try {
      if (gui_spinner.changeSortPopUp != null) {
        gui_spinner.changeSortPopUp.dismiss();
        gui_spinner.changeSortPopUp = null;
      }
    } catch (Exception e11) {
      e11.printStackTrace();
    }

    try {
      if (mymodel_toast.changeSortPopUp != null) {
        mymodel_toast.RemovePopup();
        mymodel_toast.changeSortPopUp = null;
      }
    } catch (Exception e11) {
      e11.printStackTrace();
    }

    mymodel_json.PutStrInObj(FragmentBroadcast.button_object, "broadcast_name", modal_broadcast2);
    mymodel_broadcast.send_broadcast_obj(mAct, FragmentBroadcast.button_object);
    must_unregister = true;

  }// end cancel
  
  /**
   * Filters FragmentModal.MyResultBase, not this class's MyResultBase, keeping the entries whose
   * title field in the user's language contains the button's "search_term". The result is stored
   * in FragmentModal.MyResult and shown through a new modalAdapter on listView.
   */
  private static void CalcList() {
    JSONArray MyNewResult = new JSONArray();

    Log.d(TAG, "CalcList start");
    Log.d(TAG, "début filtre button_object => " + button_object);

    String get_search_term = mymodel_json.StrIsInObj(button_object, "search_term");

    int get_search_term2 = mymodel_string.StrLength(get_search_term);

    Log.d(TAG, "get_search_term => " + get_search_term + " => " + get_search_term2);

    // An empty or absent base list skips the loop and shows an empty list.
    int length_list = mymodel_json.LengthJSonArray(FragmentModal.MyResultBase);

    Log.d(TAG, "length_list => " + length_list);
    if (length_list > 0) {

      // -- clé du titre selon la langue de l'utilisateur
      tpl_table_key_name_title = mymodel_json.find_title_key_value(mAct, DATAform, get_lg_user);
      Log.d(TAG, "tpl_table_key_name_title => " + tpl_table_key_name_title);

      for (int i = 0; i < length_list; i++) {
        JSONObject ObjForm = mymodel_json.ObjIsInArrayIndex(FragmentModal.MyResultBase, i);

        String get_key_val = mymodel_json.StrIsInObj(ObjForm, tpl_table_key_name_title);
        Log.d(TAG, "value_name => " + get_key_val);

        String kc = mymodel_string.substr(get_key_val, 0, get_search_term2);

        kc = mymodel_string.strtolower(kc);
        get_search_term = mymodel_string.strtolower(get_search_term);
        kc = mymodel_string.strtolower(get_key_val);

        Log.d(TAG, "est ce que " + kc + " contiens " + get_search_term);
        // Both sides are lowercased, so the term "par" keeps "Paris" and "Sparrow"; an empty term
        // is contained in every string, so every entry is kept.
        if (kc.contains(get_search_term)) {
          Log.d(TAG, "ok trouvé ! " + get_search_term + " dans " + kc);
          mymodel_json.PutObjInArray(MyNewResult, ObjForm);
        } else {
          Log.d(TAG, "pas trouvé");
        }

      }// boucle

    }

    Log.d(TAG, "fin recherche filtrée => " + MyNewResult);

    Log.d(TAG, "get_lg_user => " + get_lg_user);


    // The title field descriptor is wrapped in a one-element array, which is passed as
    // modalAdapter's fourth argument.
    JSONObject title_obj = mymodel_json.find_title_key_obj(mAct, DATAform, get_lg_user);

    JSONArray ArrayOfObj = new JSONArray();
    mymodel_json.PutObjInArray(ArrayOfObj, title_obj);

    Log.d(TAG, "title_name_list => " + title_name_list);

    FragmentModal.MyResult = MyNewResult;

    modalAdapter MyAdapt = new modalAdapter(mAct, MyNewResult, DataTpl, ArrayOfObj);
    listView.setAdapter(MyAdapt);
    MyAdapt.notifyDataSetChanged();

  }// end CalcList

}
