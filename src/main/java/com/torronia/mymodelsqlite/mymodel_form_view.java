/*
 * Builds a display form for one table from its stored form definition and then finds and updates
 * the views placed under a parent layout. constructView loads the field list with
 * mymodel_sqlite.LoadForm, reads each field's value from the data object in order, and dispatches
 * on the field's "type" either to a private builder here or to a gui_* component, most of which
 * add their view to one new child layout. The static fields lg_user, tpl_form_hide_label and
 * rootView are written by constructView and read by the private builders and by the colour and
 * read helpers, so those need a prior constructView call to see the current language, label
 * setting and root. The change_* and get_value_* methods match views by tag, searching the parent
 * layout's direct children and one or two levels of nested layouts, then set text, set a
 * background colour or return text. KeepValueSetDefault and find_key_title_name read the same form
 * definitions to carry values over and to name a table's title field.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_autoincrement;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_button_plus_minus;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_checkbox;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_checkboxgroup;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_create_label;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_datepicker;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_radioactivity;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_scan_field;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_spinner;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_textarea_view;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_toolbar_state;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_form_view {

  static final String TAG = "MM_form";
  private static JSONArray SaveMe = new JSONArray();
  /**
   * Cache of title field names, keyed by "key_title_" plus a form table name and filled by
   * find_key_title_name. Being static, an entry stays for as long as the class is loaded and is
   * shared by every caller.
   */
  private static JSONObject SpeedKey = new JSONObject();
  /**
   * Starts as "true" and is overwritten by each constructView call from the zone's
   * "form_hide_label". Only the exact value "false" makes the builders add a label above a field,
   * and the last call's value stays in place for later builders.
   */
  private static String tpl_form_hide_label = "true";
  /**
   * User language from mymodel_locale, set in constructView. Builders use it as the suffix of
   * "title_" keys, and constructView also appends it to translated field names; before the first
   * constructView it is null, so the key becomes "title_null".
   */
  private static String lg_user;
  /**
   * Root view given to the most recent constructView. change_color_dynamic_simple and
   * get_value_dynamic_simple fall back to it when the activity has no R.id.linearlayoutParent.
   */
  private static View rootView ;
  Context mContext;

  LinearLayout linearlayoutParent;

  /**
   * Returns a new object holding, for each form field of table_name whose data "set_default" is
   * "true", the value stored under that field's plain "name" in PrevJsonObj; fields without the
   * flag are left out. For example, fields "a" (set_default "true") and "b" (not set) with
   * PrevJsonObj {"a":"1","b":"2"} give {"a":"1"}. Names are used without the language suffix that
   * constructView adds to translated fields. A null PrevJsonObj is only logged and is still handed
   * to StrIsInObj.
   */
  public static JSONObject KeepValueSetDefault(Activity mAct, String table_name, JSONObject PrevJsonObj) {
    /* Fonction permettant de conserver les valeurs marquées par le champ set_default */
    JSONObject NewJsonObj = new JSONObject();
    JSONArray ArrayFormField;
    // Each entry of the form array is an object with an "attr" part, which carries the field id,
    // and a "data" part, which carries name, type and flags.
    ArrayFormField = mymodel_sqlite.LoadForm(table_name, mAct);
    if (PrevJsonObj == null) {
      Log.v(TAG,"PrevJsonObj est null");
    };
    Log.v(TAG, "KeepValueSetDefault lecture form : ");

    JSONObject obj_form_field;
    JSONObject obj_attr, obj_data, obj_prev;
    String name, value_sqlite, id, set_default;
    int length_array, x;

    length_array = mymodel_json.LengthJSonArray(ArrayFormField);

    // An empty or missing form gives zero fields, and the method then returns an empty object.
    if (length_array > 0) {

      for (x = 0; x < length_array; x++) {
        obj_form_field = mymodel_json.ObjIsInArrayIndex(ArrayFormField,x);
        obj_attr = mymodel_json.ObjIsInObj(obj_form_field,"attr");
        obj_data = mymodel_json.ObjIsInObj(obj_form_field,"data");

        id = mymodel_json.StrIsInObj(obj_attr, "id");
        name = mymodel_json.StrIsInObj(obj_data, "name");
        set_default = mymodel_json.StrIsInObj(obj_data, "set_default");

        if (set_default.equals("true")) {
          obj_prev = PrevJsonObj;
          value_sqlite = mymodel_json.StrIsInObj(obj_prev, name);
          mymodel_json.PutStrInObj(NewJsonObj, name, value_sqlite);
        }
      }
    }
    Log.v(TAG,"KeepValueSetDefault NewJsonObj return : "+NewJsonObj);
    return NewJsonObj;
  }

  /**
   * Adds one child layout to linearlayoutParent and fills it with one view per field of the zone's
   * table, then returns DataJson with every processed field's value written back under its name.
   * Returns null, before touching any layout, when DataJson is null. SelectFieldForm lists the
   * field ids to show; when null it is read from the zone's "select_field_form". construct is
   * passed only to the spinner builder, and root is stored in rootView for the later lookup
   * helpers.
   */
  public static JSONObject constructView(LinearLayout linearlayoutParent, JSONObject obj_zone_view, Activity mAct, JSONObject DataJson, Boolean construct, JSONArray SelectFieldForm, View root) {

    JSONArray form;
    JSONObject obj_form_field;

    Log.v(TAG, "constructView start");
    Log.v(TAG,"DataJson : "+DataJson);

    if (DataJson == null) {
      Log.e(TAG, "arret car DataJson null");
      return null;
    }

    Log.v(TAG,  "SelectFieldForm : "+SelectFieldForm);

    String name_table, padding_zone;

    // The new child layout's id is the zone id plus "_form"; for example, zone "z1" gives
    // "z1_form".
    String id_zone = mymodel_json.StrIsInObj(obj_zone_view, "id_zone");
    id_zone = id_zone+"_form";

    padding_zone = mymodel_json.StrIsInObj(obj_zone_view, "padding_zone");
    Log.v(TAG, "padding_zone : " + padding_zone);

    // Padding is applied first to the parent and then, with the same value, to the new layout v,
    // which receives every field view added by this file's builders.
    mymodel_gui.setPaddingLinearlyout(mAct, linearlayoutParent, padding_zone);
    LinearLayout v = mymodel_tpl.create_linearlayout2(mAct, id_zone, linearlayoutParent);
    mymodel_style.apply_padding_zone(mAct, v, padding_zone);

    Log.v(TAG, "ajoute linearlayout formview ok : ");
    // These statics must be set before the loop, because construct_tv_view and the other builders
    // read lg_user and tpl_form_hide_label instead of taking them as arguments.
    lg_user =  mymodel_locale.get_lg_user(mAct);

    rootView = root;
    Log.v(TAG, "lg_user : " + lg_user);

    if (DataJson == null) {
      DataJson = new JSONObject();
    }

    Log.v(TAG,"SelectFieldForm : "+SelectFieldForm);
    if (SelectFieldForm == null) {
      SelectFieldForm =  mymodel_json.ArrayIsInObj(obj_zone_view,"select_field_form");
    }

    name_table = mymodel_json.StrIsInObj(obj_zone_view, "table_name");
    // Overwrites the shared label flag for every later builder call, including those outside this
    // loop.
    tpl_form_hide_label = mymodel_json.StrIsInObj(obj_zone_view, "form_hide_label");

    form = mymodel_sqlite.LoadForm(name_table, mAct);

    // An exception anywhere below is only printed, and the method still returns DataJson holding
    // the values written back for the fields handled before the failure.
    try {

      JSONArray Final_form = new JSONArray();
      JSONObject final_obj_form = new JSONObject();

      int length_array = mymodel_json.LengthJSonArray(form);

      // any error on a field stops the construction of the remaining fields
      for (int x = 0; x < length_array; x++) {

        obj_form_field = form.getJSONObject(x);

        // get throws JSONException when "attr" or "data" is missing, which ends the loop through
        // the outer catch.
        JSONObject obj_attr = (JSONObject) obj_form_field.get("attr");
        JSONObject obj_data = (JSONObject) obj_form_field.get("data");

        String id_field =  obj_attr.getString("id");
        // Copies the field id from "attr" into "data", because construct_tv_view and
        // gui_datepicker receive only obj_data and construct_tv_view reads "id" from it.
        obj_data = mymodel_json.PutStrInObj(obj_data,  "id", id_field);

        String pub_field = mymodel_json.StrIsInObj(obj_data, "pub") ;

        String title_field = mymodel_json.StrIsInObj(obj_data, "title_" + lg_user) ;

        String name_field =  mymodel_json.StrIsInObj(obj_data, "name") ;

        String type_field = mymodel_json.StrIsInObj(obj_data, "type") ;

        String trad_field = mymodel_json.StrIsInObj(obj_data, "traduit") ;
        String title_field_key = mymodel_json.StrIsInObj(obj_data, "title_key") ;

        Log.v(TAG, "x222 - title_field : "  + title_field + " trad_field : " + trad_field);

        // For a translated field the data key becomes name plus "_" plus the language; for
        // example, "label" with lg_user "en" is read from DataJson as "label_en". Untranslated
        // fields keep the plain name.
        if ( ! trad_field.equals("true") ) {
          Log.v(TAG, "x222 - name_field est PAS traduit il RESTE : " + name_field);
        } else {

          name_field = name_field + "_" + lg_user;
          Log.v(TAG, "x222 - name_field est traduit il devient : " + name_field);
        }

        String  defaultvalue_field =  mymodel_json.StrIsInObj(obj_data, "defaultvalue");

        int index_sqlite = mymodel_json.IntIsInObj(obj_data, "index_sqlite");

        String  value_sqlite = mymodel_json.StrIsInObj(DataJson, name_field);

        // The field flagged as the table's title key publishes its value in the preference
        // "current_title_data"; if several fields carry the flag, the last one processed wins.
        if (title_field_key.equals("true")) {
          mymodel_pref.put_my_value_string_preference(mAct, "current_title_data", value_sqlite);
        }

        // Writing the value back means the returned object has an entry for every field reached,
        // including fields that were absent from the input.
        DataJson = mymodel_json.PutStrInObj(DataJson, name_field,  value_sqlite);

        Log.v(TAG, "ID field : " + id_field + " => value_sqlite => " + value_sqlite + " - title_field : " + title_field + " ,defaultvalue_field : " + defaultvalue_field + ",  type_field :  " + type_field + " et hidden ? : " + pub_field + ",  index_sqlite : " + index_sqlite + " ");
        if (value_sqlite.equals("")) {
          Log.v(TAG, "x222 - attention valeur vide");
        }

        // True when this field's id appears in SelectFieldForm; builders hide the view they create
        // when it is false. If the lookup throws, the value stays null.
        Boolean Construct_view_field = null;
        try {
          Construct_view_field = mymodel_json.IsInJsonArray(SelectFieldForm, id_field);
        } catch (Exception e) {
          e.printStackTrace();
        }

        // A type matched by none of these cases adds no view, and "createautoname" is listed only
        // to add nothing.
        switch (type_field) {

          case "1":
            construct_tv_view(v, obj_data, value_sqlite, mAct,  Construct_view_field, obj_zone_view);
            break;
          case "datetime-local":
            Log.v(TAG, "datetime-local construct_tv " + name_field + " => " + value_sqlite);
            // A "datetime-local" value is passed through mymodel_date.convert_to_french before
            // display, and the unconverted value stays in DataJson.
            construct_tv_view(v, obj_data, mymodel_date.convert_to_french(value_sqlite), mAct, Construct_view_field, obj_zone_view);
            break;
          case "2":
            gui_textarea_view.construct_textarea(obj_data, value_sqlite, mAct,  Construct_view_field, v, obj_zone_view);
            break;
          case "222":
            gui_textarea_view.construct_textarea(obj_data, value_sqlite, mAct,  Construct_view_field, v, obj_zone_view);
            break;
          case "num_save":
            Log.e(TAG, "rien pour numsave ... ");
            // The auto-increment, toolbar, plus/minus, spinner, checkbox-group, radio and scan
            // builders receive the whole form and the index x instead of a single field object.
            gui_autoincrement.construct_autoinc(form, x, value_sqlite, mAct, Construct_view_field, DataJson, v);
            break;

          case "createautoname":
            break;

          case "toolbar_state":
            gui_toolbar_state.construct_toolbar_state(form, name_table, x, value_sqlite, mAct, Construct_view_field, v, lg_user);
            break;

          case "num":
            construct_tvInt(v, obj_data,  value_sqlite, mAct,Construct_view_field );
            break;

          case  "8":
          Log.v(TAG, "commence view list (8)");

            // Type "8" stores a row id from another table. The row is read from the table named by
            // "db", the title field name is taken from that table's "_form" definition (the field
            // with title_key "true"), and the row's value under that name is shown.
            String db = mymodel_json.StrIsInObj(obj_data, "db") ;
            JSONObject data_list = mymodel_sqlite.get_tbl_sqlite(mAct,  db, "id", value_sqlite, "", "");

            JSONObject obj_title_field ;
            obj_title_field = mymodel_json.get_tbl_json(mAct, db + "_form", "title_key","true", "", "");

            Log.v(TAG, "obj_title_field : " + obj_title_field );

            String name_title_field = mymodel_json.StrIsInObj(obj_title_field, "name") ;
            Log.v(TAG, "name_title_field : " + name_title_field);

            Log.v(TAG, "view list " + db + " , " + value_sqlite + " , " + data_list + " " + obj_data);
            Log.v(TAG, "data_list : " + data_list);

            String title_list = mymodel_json.StrIsInObj(data_list, name_title_field) ;
            Log.v(TAG, "title_list : " + title_list);

            // The list view is shown whenever a title is found, whatever SelectFieldForm says, and
            // nothing is added when the title is empty.
            if (! title_list.equals("") ) {
              Boolean Construct_view_field_list = true;
              Log.v(TAG, "construit pour list : " + title_list);
              construct_tv_view(v, obj_data,  title_list, mAct,  Construct_view_field_list, obj_zone_view);
            }
            break;

          case "5":
            gui_checkbox.construct_checkbox(obj_data, mAct, value_sqlite, Construct_view_field, lg_user);
            break;

          case "checkbox01":
            gui_checkbox.construct_checkbox(obj_data, mAct, value_sqlite, Construct_view_field, lg_user);
            break;

          case "pwd":
            construct_tv_pwd(v, obj_data, value_sqlite, mAct, Construct_view_field);
            break;

          case "minus_plus":
            LinearLayout linear4 = v;
            gui_button_plus_minus.construct_button_plus_minus(form, x, value_sqlite, mAct, Construct_view_field, linear4);
            break;

          case "12":
            gui_datepicker.construct_datepicker(obj_data, value_sqlite, mAct, Construct_view_field, v) ;
            break;

          case "mjjkm180":
            // The spinner is the only builder here that also receives the select list, the label
            // flag and the construct argument.
            gui_spinner.construct_spinner(form, x, value_sqlite, mAct, Construct_view_field, DataJson, SelectFieldForm, v, tpl_form_hide_label, construct, lg_user) ;

            break;

          case "checkboxgroup":
            gui_checkboxgroup.construct_checkboxgroup(form, x, value_sqlite, mAct, Construct_view_field, DataJson, v, lg_user);
            break;

          case "radio_activity":
            gui_radioactivity.construct_radio_activity(form, name_table, x, value_sqlite, mAct, Construct_view_field, DataJson, v, lg_user);
            break;

          case "scan_field":
            gui_scan_field.construct_scan_field(form, name_table, x, value_sqlite, mAct, Construct_view_field, DataJson, v);
            break;

        }
      }

      Final_form.put(final_obj_form);

    } catch (Exception exp) {
      exp.printStackTrace();

    }

    Log.v(TAG, "fin generation du formulaire view");

    // The same object that was passed in, now with the values written back, is returned.
    return DataJson;

  }

/**
 * Adds one read-only TextView for a field, preceded by a label when the label flag is "false". The
 * view's id is the field's "pos" and its tag the field's plain "name", which is what the change_*
 * and get_value_* helpers match. A click sends an action object through mymodel_broadcast.
 */
private static void construct_tv_view(LinearLayout linearlayoutParent, JSONObject obj_data,  String value_sqlite, Activity mAct, Boolean construct, JSONObject obj_zone_view)  throws org.json.JSONException {

    Log.v(TAG,"construct_tv_view START");
    // DATA
    int pos = mymodel_string.JSONStrToInt(obj_data,  "pos") ;

    String id_field = mymodel_json.StrIsInObj(obj_data, "id") ;

    String title_field = mymodel_json.StrIsInObj(obj_data, "title_" + lg_user) ;
    String  name_field = mymodel_json.StrIsInObj(obj_data, "name") ;

    String locked = mymodel_json.StrIsInObj(obj_data, "locked") ;

    String request_focus = mymodel_json.StrIsInObj(obj_data, "request_focus") ;

    // The zone's "field_style" is searched for a style tied to this field id; when one is found,
    // apply_style_text sets both the text and its style, otherwise the raw value is set as plain
    // text.
    String styletable = mymodel_json.StrIsInObj(obj_zone_view, "field_style");

    String Search_id_style = mymodel_style.SearchStyle(id_field, styletable);



    Log.d(TAG, "FONCTION view construct_tv DATA " + pos + " " + name_field + " => " + value_sqlite + " tpl_form_hide_label : " + tpl_form_hide_label);

    if (tpl_form_hide_label.equals("false")) {
      gui_create_label.CreateLabel(mAct, title_field, linearlayoutParent, construct);
    }

    final TextView et = new TextView(mAct);
    et.setHint(title_field);
    et.setId(pos);
    et.setTag(name_field);

    Log.d(TAG, "bg_button_string : " + mymodel_param.get_param(mAct, "input_background"));

    // white text goes with the input_background, as in mymodel_form.bg_input
    if (!mymodel_param.get_param(mAct, "input_background").equals("")) et.setTextColor(Color.WHITE);

    // A locked field is disabled, unfocusable, without a cursor and with a transparent background.
    // In Android a disabled view does not run its click listener, so the click action below
    // applies only to unlocked fields.
    if (locked.equals("true")) {
      et.setFocusable(false);
      et.setEnabled(false);
      et.setCursorVisible(false);
      et.setBackgroundColor(0x00000000);
    }

    // ****GERER UPPERCASE *********
    String value_type = mymodel_json.StrIsInObj(obj_data, "value_type");
    if (value_type.equals("FBh4n4zf")) {
      // (MOT) => uppercase
      et.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
      et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

    }


    if (! Search_id_style.equals("")) {
      Log.v(TAG,"Search_id_style trouvé :  "+Search_id_style);
      mymodel_style.apply_style_text(mAct, et, value_sqlite, Search_id_style);
    }  else {
      Log.e(TAG,"Search_id_style NON trouvé :  "+Search_id_style);
      et.setText(value_sqlite);
    }


    // A field not selected for display is still added with GONE visibility, so the lookup helpers
    // can still find it by tag and read or change its value.
    if (!construct) {
      Log.e(TAG,"cache ce champ mais je pourrais m'en servir pour stocker des valeurs");
      et.setVisibility(View.GONE);
    } else {
      Log.v(TAG,"montre ce champ "+id_field+" ET je pourrais m'en servir pour stocker des valeurs");
    }

    // Focus is requested once now and again in a posted Runnable, which runs on the UI thread
    // after the current pass, when the view has been added; the soft keyboard is then requested
    // for it.
    if (request_focus.equals("true")) {
      et.requestFocus();
      et.post(new Runnable() {
        @Override
        public void run() {
          et.requestFocusFromTouch();
          InputMethodManager lManager = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
          lManager.showSoftInput(et, 1);
        }
      });
    }

    // Each click builds an action object whose "function_name" starts as "Unlock" and adds
    // "broadcast_name" "generic_act" before handing it to mymodel_broadcast.send_broadcast_obj.
    et.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Log.v(TAG,"click listener ");

        Log.v(TAG,"id_field : "+id_field);

        JSONObject button_obj_action = new JSONObject();
        try {
          button_obj_action.put("function_name", "Unlock");
        } catch (JSONException e) {
          e.printStackTrace();
        }


        // For these two field ids the action is replaced by "GoToActivityDirective" with a fixed
        // "_id_page", and the autoselect layer and table preferences are written before the
        // broadcast, so the receiver can read them.
        if (id_field.equals("I5nKE7zk")) {
          mymodel_json.PutStrInObj(button_obj_action, "function_name", "GoToActivityDirective" );
          mymodel_json.PutStrInObj(button_obj_action, "_id_page", "uCHI08Wr" );

          // layer + table
          mymodel_pref.put_my_value_string_preference(mAct,"autoselect_layer","QlF45AUF");
          mymodel_pref.put_my_value_string_preference(mAct,"autoselect_table","SESSION");

        }

        if (id_field.equals("vbN1WfDz")) {
          mymodel_json.PutStrInObj(button_obj_action, "function_name", "GoToActivityDirective" );
          mymodel_json.PutStrInObj(button_obj_action, "_id_page", "uCHI08Wr" );

          // layer + table
          mymodel_pref.put_my_value_string_preference(mAct,"autoselect_layer","QlF45AUF");
          mymodel_pref.put_my_value_string_preference(mAct,"autoselect_table","SESSION");

        }

          Log.d(TAG,"prépare button_object "+button_obj_action.toString());
          mymodel_json.PutStrInObj(button_obj_action, "broadcast_name", "generic_act" );

          mymodel_broadcast.send_broadcast_obj(mAct, button_obj_action) ;
      }
    });

    LinearLayout newlayout = new LinearLayout(mAct);
    RelativeLayout.LayoutParams lprel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lprel.topMargin = 0;
    newlayout.setLayoutParams(lprel);

    // The TextView is added after the optional label, so the label appears directly above it.
    linearlayoutParent.addView(et);

  }

  /**
   * Builds an editable EditText variant of a field with the same id, tag, lock, uppercase and
   * focus handling as construct_tv_view, but without styling or a label. A click sends an "Unlock"
   * object directly as a "generic_act" broadcast Intent, with the JSON text in the
   * "button_object_str" extra.
   */
  private static void construct_tv(LinearLayout linearlayoutParent, JSONObject obj_data, String value_sqlite,  Activity mAct, Boolean construct) throws org.json.JSONException {

    // DATA
    int pos = mymodel_string.JSONStrToInt(obj_data,  "pos") ;
    String title_field = mymodel_json.StrIsInObj(obj_data, "title_" + lg_user) ;
    String  name_field = mymodel_json.StrIsInObj(obj_data, "name") ;
    String locked = mymodel_json.StrIsInObj(obj_data, "locked") ;
    String request_focus = mymodel_json.StrIsInObj(obj_data, "request_focus") ;

    if (tpl_form_hide_label.equals("false")) {
    }


    EditText et = new EditText(mAct);
    et.setHint(title_field);
    et.setId(pos);
    et.setTag(name_field);

    if (locked.equals("true")) {
      et.setFocusable(false);
      et.setEnabled(false);
      et.setCursorVisible(false);
      et.setBackgroundColor(0x00000000);
    }

    // ****GERER UPPERCASE *********
    String value_type = mymodel_json.StrIsInObj(obj_data, "value_type");
    if (value_type.equals("FBh4n4zf")) {
      // (MOT) => uppercase
      et.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
      et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

    }
    et.setText(value_sqlite);


    if (!construct) {
      et.setVisibility(View.GONE);
    }

    if (request_focus.equals("true")) {
      et.requestFocus();
      et.post(new Runnable() {
        @Override
        public void run() {
          et.requestFocusFromTouch();
          InputMethodManager lManager = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
          lManager.showSoftInput(et, 1);
        }
      });
    }

    et.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        JSONObject obj = new JSONObject();
        try {
          obj.put("function_name", "Unlock");
        } catch (JSONException e) {
          e.printStackTrace();
        }


        Intent intent = new Intent("generic_act");
        intent.putExtra("button_object_str", obj.toString());
        mAct.sendBroadcast(intent);
      }
    });

    linearlayoutParent.addView(et);

  }

  /**
   * Adds a numeric EditText whose id is the field's "pos". The hint uses getString, which throws
   * JSONException when the "title_" key for lg_user is missing; inside constructView that
   * exception ends the remaining fields. The view gets no tag, so the tag-based helpers never
   * match it by field name.
   */
  private static void construct_tvInt(LinearLayout linearlayoutParent, JSONObject obj_data,   String value_sqlite, Activity mAct, Boolean construct) throws org.json.JSONException  {

    // DATA
    int pos = mymodel_string.JSONStrToInt(obj_data,  "pos") ;

    EditText my_text1 = new EditText(mAct);
    my_text1.setInputType(InputType.TYPE_CLASS_NUMBER);
    my_text1.setHint(obj_data.getString("title_" + lg_user));
    my_text1.setId(pos);
    my_text1.setText(value_sqlite);

    linearlayoutParent.addView(my_text1);

    if (!construct) {
      my_text1.setVisibility(View.GONE);
    }
  }

  /**
   * Adds a password EditText for a field with the same id, tag, label and lock handling as
   * construct_tv_view, but with no click action, no style lookup and no focus request.
   */
  private static void construct_tv_pwd(LinearLayout linearlayoutParent, JSONObject obj_data,  String value_sqlite,  Activity mAct, Boolean construct) throws org.json.JSONException {

    // DATA
    int pos = mymodel_string.JSONStrToInt(obj_data,  "pos") ;
    String title_field = mymodel_json.StrIsInObj(obj_data, "title_" + lg_user) ;
    String  name_field = mymodel_json.StrIsInObj(obj_data, "name") ;
    String locked = mymodel_json.StrIsInObj(obj_data, "locked") ;


    Log.d(TAG, "FONCTION construct_tv DATA " + pos + " " + name_field + " => " + value_sqlite);

    if (tpl_form_hide_label.equals("false")) {
      Log.v(TAG,"création label");
      gui_create_label.CreateLabel(mAct, title_field, linearlayoutParent, construct);
    }

    EditText et = new EditText(mAct);
    et.setHint(title_field);
    et.setId(pos);
    et.setTag(name_field);

    if (locked.equals("true")) {
      et.setFocusable(false);
      et.setEnabled(false);
      et.setCursorVisible(false);
      et.setBackgroundColor(0x00000000);
    }
    // The password variation masks the characters, and the uppercase branch below repeats this
    // flag so that masking is kept when capitals are forced.
    et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    // ****GERER UPPERCASE *********
    String value_type = mymodel_json.StrIsInObj(obj_data, "value_type");
    if (value_type.equals("FBh4n4zf")) {
      // (MOT) => uppercase
      Log.v(TAG,"ACTIVER STRING UPPERCASE");
      et.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
      et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    }


    Log.v(TAG,"value_sqlite "+value_sqlite);
    et.setText(value_sqlite);

    if (!construct) {
      Log.v(TAG,"cache ce champ mais je pourrais m'en servir pour stocker des valeurs");
      et.setVisibility(View.GONE);
    }

    linearlayoutParent.addView(et);

  }


  /**
   * Returns the name of the title field of a data table. "_data" is removed everywhere in the
   * table name and "_form" appended, so "client_data" reads "client_form"; the field with
   * title_key "true" is found there. When that field is translated, the literal text "_{{lg}}" is
   * appended rather than a language code. The table lookup runs on every call, and the cache
   * decides which name is returned.
   */
  public static String find_key_title_name(Context mAct, String tbl_name) {

    String name_table = tbl_name.replace("_data", "");
    String key_title_name_table = name_table + "_form";

    // grace a name_table => je recupere le champ title_key=true
    JSONObject obj_title_field = mymodel_json.get_tbl_json(mAct, key_title_name_table, "title_key","true", "", "");

    // clef du cache des noms de champ titre
    String key_title_key_json_name = "key_title_" + key_title_name_table;

    String res;

    // The first name computed for a form table is reused from SpeedKey on every later call, even
    // if the form definition changes afterwards.
    if ( SpeedKey.has(key_title_key_json_name) ) {
      res = mymodel_json.StrIsInObj(SpeedKey, key_title_key_json_name);
    } else {
      String  query_key_title_traduit = mymodel_json.StrIsInObj(obj_title_field, "traduit") ;
      res = mymodel_json.StrIsInObj(obj_title_field, "name") ;
      if ( query_key_title_traduit.equals("true")) {
        res = res+"_"+"{{lg}}";
      }

      try {
        SpeedKey.put(key_title_key_json_name, res);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return res;
  }


  /**
   * Writes value_sqlite_set as the text of the top bar's title. Under R.id.zone_button_top, each
   * LinearLayout child is scanned, and only the TextViews inside its FrameLayout at position 1 get
   * the text. The method returns without change when root is null or the bar is not found.
   */
  public static void change_value_title_dynamic(Activity mAct ,View root, String value_sqlite_set ) {

    int count_ele;
    Log.v(TAG,"change_value_title_dynamic");
    LinearLayout root_parent = null;
    if ( root != null ) {
      root_parent = root.findViewById(R.id.zone_button_top);
    }
    if (root_parent == null) {
      return;
    }
    count_ele = root_parent.getChildCount();

    View Enfant;

    for (int x = 0; x < count_ele; x++) {
      Enfant = root_parent.getChildAt(x);
      Enfant.getId();
      boolean Truc = Enfant instanceof TextView;
      boolean Ligne = Enfant instanceof RelativeLayout;

      if (Enfant instanceof LinearLayout) {
        ViewGroup layout = (ViewGroup) Enfant;
        String this_tag ;
        int layout_count = layout.getChildCount();
        for(int lay=0; lay < layout_count; lay++) {
          View Enfant_lay = layout.getChildAt(lay);
          if (Enfant_lay instanceof FrameLayout) {
            ViewGroup layout2 = (ViewGroup) Enfant_lay;
            int layout2_count = layout2.getChildCount();
            for (int lay2 = 0; lay2 < layout2_count; lay2++) {
              View Enfant_frame = layout2.getChildAt(lay2);
              if (Enfant_frame instanceof Button) {
                this_tag = Enfant_frame.getId()+"";
              }
              // Button extends TextView, so a button inside that FrameLayout also receives the
              // title text.
              if (Enfant_frame instanceof TextView) {
                this_tag = Enfant_frame.getId()+"";

                // the title text sits in the second child of the bar
                if (lay == 1) {
                  TextView flow_view = ( TextView ) Enfant_frame;
                  flow_view.setText( value_sqlite_set);
                }

              }
            }
          }

          if (Enfant_lay instanceof Button) {
            this_tag = Enfant_lay.getId()+"";
          }

          if (Enfant_lay instanceof ImageButton) {
            this_tag = Enfant_lay.getId()+"";
          }

          if (Enfant_lay instanceof ImageView) {
            this_tag = Enfant_lay.getId()+"";
          }

        }

      }

    }
  }


  /**
   * Resolves a field's id to a label and writes both into the form. The field definition is found
   * by name in value_sqlite_set plus "_form". Inside each row layout, views tagged key_name plus
   * "_type_id" get key_value and views tagged key_name plus "_type_value" get the label. For
   * key_name "city" the tags are "city_type_id" and "city_type_value". An AutoCompleteTextView
   * tagged key_name inside a nested FrameLayout gets key_value.
   */
  public static void change_value_dynamic(Activity mAct, View root, String value_sqlite_set ,   String key_name , String key_value) {
    int count_ele;

      Log.v(TAG,"change_value_dynamic start de "+key_name+" dans "+value_sqlite_set);


    JSONObject key_form = mymodel_json.get_tbl_json(mAct, value_sqlite_set + "_form","name",key_name , "", "");
    if (key_form == null) {
      Log.e(TAG,"KO key_form ! :(");
    } else {
      Log.v(TAG,"OK key_form : "+key_form);
    }

    String top_table_name = mymodel_json.StrIsInObj(key_form, "db");

    String db_type = mymodel_json.StrIsInObj(key_form, "db_type");

    JSONObject tbl_data;

    // A field whose "db_type" is "mysql" reads the referenced row from the SQLite table, and every
    // other type reads it from the JSON table.
    if (db_type.equals("mysql")) {
      tbl_data = mymodel_sqlite.get_tbl_sqlite(mAct,top_table_name,"id",key_value , "","");
    } else {
      tbl_data = mymodel_json.get_tbl_json(mAct, top_table_name, "id",key_value, "","");
    }

    String value_sqlite;

    // With a referenced table name the label comes from mymodel_switch.transform_id_to_label;
    // without one it is the "nom" value of the row found.
    if (  ! top_table_name.equals("") ) {
      // METHODE POUR RECUPERER LE NOM A PARTIR DE D'UN ID
      value_sqlite = mymodel_switch.transform_id_to_label(mAct, null, key_value, key_form, lg_user);
      Log.v(TAG,"OK data_obj de "+key_value+" : "+tbl_data);
    }else {
      // SIMPLE ... on prend le nom
      value_sqlite = mymodel_json.StrIsInObj(tbl_data, "nom");
    }



    // An empty label stops the method before any view is touched, so the id is not written either.
    if ( value_sqlite.equals("") ) {
      Log.v(TAG,"trouve pas valeur donc arrêt fonction");
      return;
    }

    LinearLayout root_parent;
    View enfant;

    // A null root makes the search use the activity's layout, otherwise the given root's.
    if (root == null) {
      root_parent = mAct.findViewById(R.id.linearlayoutParent);
    } else {
      root_parent = root.findViewById(R.id.linearlayoutParent);
    }
    if (root_parent == null ) {
      Log.e(TAG,"impossible de trouver le linearlayoutparent");
      return;
    }

    count_ele = root_parent.getChildCount();
    for (int x = 0; x < count_ele; x++) {

      enfant = root_parent.getChildAt(x);
      String debug_tag ;
      debug_tag =   enfant.getId()+"";
      debug_tag =   enfant.getTag()+"";

      boolean Truc = enfant instanceof TextView;
      boolean Truc2 = enfant instanceof AutoCompleteTextView;
      boolean Ligne = false;
      // FrameLayout, RelativeLayout and LinearLayout children are the row containers searched
      // below; TextViews placed directly under the parent are not updated by this method.
      if (enfant instanceof FrameLayout) {
        Ligne = true;
        try {
          if (enfant.getTag()!=null) {
            debug_tag =   enfant.getTag().toString();
          }
        } catch(Exception exp) {
          exp.printStackTrace();
        }
      }
      if (enfant instanceof RelativeLayout) {
        Ligne = true;
      }

      if (enfant instanceof LinearLayout) {
        Ligne = true;
      }

      if (Ligne) {
        try {
          if (enfant!= null) {
            if (enfant.getTag()!=null) {
              debug_tag =   enfant.getTag().toString();
            }
          }
        } catch(Exception exp) {
          exp.printStackTrace();
        }



        ViewGroup layout = (ViewGroup) enfant;
        int layout_count = layout.getChildCount();

        for(int lay=0; lay < layout_count; lay++) {
          View enfant_lay = layout.getChildAt(lay);

          Object name_child = enfant_lay.getTag();

          // DEFINITION DE NAME TYPE ID ET TYPE VALUE
          String name_type_id = key_name + "_type_id";
          String name_type_value = key_name + "_type_value";

          if (enfant_lay instanceof FrameLayout) {

            ViewGroup layout2 = (ViewGroup) enfant_lay;
            int layout2_count = layout2.getChildCount();
            for (int lay2 = 0; lay2 < layout2_count; lay2++) {
              View enfant_frame = layout2.getChildAt(lay2);

              Object debug_tag3 = "inconnu";
              if (enfant_frame!= null) {
                try {
                  debug_tag3 =   enfant_frame.getTag();
                } catch(Exception exp) {
                  exp.printStackTrace();
                }
              }

              boolean debug2 = enfant_frame instanceof TextView;

              // The tag is compared as an object, so only a String tag equal to key_name matches.
              if (enfant_frame instanceof AutoCompleteTextView && key_name.equals(debug_tag3)) {
                AutoCompleteTextView et = ( AutoCompleteTextView   ) enfant_frame;
                et.setText( key_value);
              }
            }
          }

          // A missing tag is replaced by an empty string so the equals checks below can be called
          // on it.
          if (name_child == null) {
            name_child = "";
          }

          // LA Y'A POTENTIELLEMENT L'ID
          if (name_child.equals(name_type_id) && enfant_lay instanceof TextView) {
            TextView data = (TextView) enfant_lay;
            data.setText(key_value);
          }

          if ( name_child.equals(name_type_value) && enfant_lay instanceof TextView ) {
            TextView data2 = (TextView) enfant_lay;
            data2.setText(value_sqlite);
          }
        }
      }
    }

  }



  /**
   * Sets get_value_id as the text of the views tagged get_value_key. A matching TextView directly
   * under the parent is set and the method returns at once. TextViews inside children tagged
   * "LayoutFrame" of a LinearLayout, and tagged direct children of a RelativeLayout, are set
   * without returning, so several nested matches can all be updated. When no parent layout is
   * found, nothing is changed.
   */
  public static void change_value_dynamic_simple(Activity mAct, View root, String get_value_key , String get_value_id) {
    int count_ele;
    Log.v(TAG,"change_value_dynamic_simple START");

    Log.v(TAG,"change get_value_key : "+get_value_key);
    Log.v(TAG,"change get_value_id : "+get_value_id);


    LinearLayout root_parent = null;
    View enfant;

    // The activity's layout is used only when root is null; with a root given, only that root is
    // searched.
    if (root == null) {
      try {
        root_parent = mAct.findViewById(R.id.linearlayoutParent);
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else {
      try {
        root_parent = root.findViewById(R.id.linearlayoutParent);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (root_parent == null) {
        try {
          root_parent = root.findViewById(R.id.linearlayoutParent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
      if (root_parent == null) {
        Log.v(TAG,"impossible de retrouver root parent ! arrêt");
        return;
      }



    count_ele = root_parent.getChildCount();
    Log.v(TAG,"count_ele : "+count_ele);

    for (int x = 0; x < count_ele; x++) {

      enfant = root_parent.getChildAt(x);
      String debug_tag ;
      debug_tag =   enfant.getId()+"";
      debug_tag =   enfant.getTag()+"";

      if (enfant instanceof TextView) {
        Object this_tag ;
        this_tag =   enfant.getTag();
        if (this_tag == null ) {
          this_tag = "";
        }
        if (this_tag.equals(get_value_key)) {
          Log.v(TAG, "OK trouvé le champ texte qui stocke la valeur à stocker dans tbl (id de element)");
          try {
            TextView my_textview = (TextView) enfant;
            my_textview.setText(get_value_id);
            return;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      if (enfant instanceof LinearLayout) {
        ViewGroup layout = (ViewGroup) enfant;
        Object this_tag ;
        int layout_count = layout.getChildCount();
        for(int lay=0; lay < layout_count; lay++) {
          View enfant_lay = layout.getChildAt(lay);

          this_tag = enfant_lay.getTag();
          if (this_tag == null ) {
            this_tag = "";
          }

          // Only children tagged exactly "LayoutFrame" are searched one level deeper, and every
          // matching TextView in them is updated.
          if ( this_tag.equals("LayoutFrame") ) {
            ViewGroup layer_frame = (ViewGroup) enfant_lay;
            int frame_count = layer_frame.getChildCount();

            for (int lf = 0; lf < frame_count; lf++) {
              View enfant_frame = layer_frame.getChildAt(lf);
              Object frame_tag = enfant_frame.getTag();
              if (frame_tag == null ) {
                frame_tag = "";
              }
              if ( frame_tag.equals(get_value_key) && enfant_frame instanceof TextView) {
                Log.v(TAG, "OK trouve "+lf+" et change valeur)");
                try {
                  TextView my_textview = (TextView) enfant_frame;
                  my_textview.setText(get_value_id);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
          }

        }
      }


      if (enfant instanceof RelativeLayout) {
        ViewGroup layout = (ViewGroup) enfant;
        Object this_tag ;
        int layout_count = layout.getChildCount();
        for(int lay=0; lay < layout_count; lay++) {
          View enfant_lay = layout.getChildAt(lay);

          this_tag = enfant_lay.getTag();
          if (this_tag == null ) {
            this_tag = "";
          }

          // In a RelativeLayout the child with the matching tag is cast to TextView without a type
          // check.
          if ( this_tag.equals(get_value_key) ) {
            Log.v(TAG, "=============> OK trouvé SPINNER le champ texte qui stocke la valeur à stocker dans tbl (id de element)");
            TextView my_textview = (TextView) enfant_lay;
            my_textview.setText(get_value_id);
          }
        }
      }


    }
  }




  /**
   * Colours the background of the views tagged get_value_key, green when status is exactly "OK"
   * and red for any other status. The search follows change_value_dynamic_simple, except that
   * RelativeLayout children are matched on get_value_key plus "_type_id" or "_type_value". A
   * direct TextView match stops the search; nested matches do not.
   */
  public static void change_color_dynamic_simple(Activity mAct,  String get_value_key , String status) {
    int count_ele;
    Log.v(TAG,"change_value_dynamic_simple START pour "+get_value_key);
    int set_color = Color.RED;
    if (status.equals("OK")) {
      set_color = Color.GREEN;
    }


    LinearLayout root_parent = null;
    View enfant;

    try {
      root_parent = mAct.findViewById(R.id.linearlayoutParent);
    } catch (Exception w) {
      w.printStackTrace();
    }
    // When the activity has no such layout, the root from the last constructView is tried; a null
    // rootView throws inside the try, the exception is printed and the method returns.
    if (root_parent == null) {
      try {
        root_parent = rootView.findViewById(R.id.linearlayoutParent);
        RelativeLayout relative = mAct.findViewById(R.id.layout_general);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (root_parent == null) {
      Log.v(TAG,"impossible de retrouver root parent ! arrêt");
      return;
    }


    count_ele = root_parent.getChildCount();
    Log.v(TAG,"count_ele : "+count_ele);

    for (int x = 0; x < count_ele; x++) {

      enfant = root_parent.getChildAt(x);
      String debug_tag ;
      debug_tag =   enfant.getId()+"";
      debug_tag =   enfant.getTag()+"";

      if (enfant instanceof TextView) {
        Object this_tag ;
        this_tag =   enfant.getTag();
        if (this_tag == null ) {
          this_tag = "";
        }
        if (this_tag.equals(get_value_key)) {
          try {
            TextView my_textview = (TextView) enfant;
            my_textview.setBackgroundColor(set_color);
            return;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      if (enfant instanceof LinearLayout) {
        ViewGroup layout = (ViewGroup) enfant;
        Object this_tag ;
        int layout_count = layout.getChildCount();
        for(int lay=0; lay < layout_count; lay++) {
          View enfant_lay = layout.getChildAt(lay);

          this_tag = enfant_lay.getTag();
          if (this_tag == null ) {
            this_tag = "";
          }

          if ( this_tag.equals("LayoutFrame") ) {
            ViewGroup layer_frame = (ViewGroup) enfant_lay;
            int frame_count = layer_frame.getChildCount();

            for (int lf = 0; lf < frame_count; lf++) {
              View enfant_frame = layer_frame.getChildAt(lf);
              Object frame_tag = enfant_frame.getTag();
              if (frame_tag == null ) {
                frame_tag = "";
              }
              if ( frame_tag.equals(get_value_key) && enfant_frame instanceof TextView) {
                try {
                  TextView my_textview = (TextView) enfant_frame;
                  my_textview.setBackgroundColor(set_color);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
          }

        }
      }


      if (enfant instanceof RelativeLayout) {
        ViewGroup layout = (ViewGroup) enfant;
        Object this_tag ;
        int layout_count = layout.getChildCount();
        for(int lay=0; lay < layout_count; lay++) {
          View enfant_lay = layout.getChildAt(lay);

          this_tag = enfant_lay.getTag();
          if (this_tag == null ) {
            this_tag = "";
          }

          String top_table_name_id =  get_value_key+"_type_id";
          String name_type_value =  get_value_key+"_type_value";

          if ( this_tag.equals(top_table_name_id) ) {
            TextView my_textview = (TextView) enfant_lay;
            my_textview.setBackgroundColor(set_color);
          }

          if ( this_tag.equals(name_type_value) && enfant_lay instanceof TextView ) {
            TextView my_textview = (TextView) enfant_lay;
            my_textview.setBackgroundColor(set_color);
          }
        }
      }


    }
  }





  /**
   * Returns the text of the first view found for get_value_key, or "" when nothing matches or no
   * parent layout is found. A direct TextView match also has its background set to red before its
   * text is returned. In a RelativeLayout each child is checked in order against key plus
   * "_type_id" and key plus "_type_value", and the first child that matches either tag decides the
   * result.
   */
  public static String get_value_dynamic_simple(Activity mAct, String get_value_key ) {
    int count_ele;
    Log.v(TAG,"get_value_dynamic_simple START pour "+get_value_key);


    LinearLayout root_parent = null;
    View enfant;

    try {
      root_parent = mAct.findViewById(R.id.linearlayoutParent);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The same fallback as in change_color_dynamic_simple applies: the root from the last
    // constructView is tried, and a null rootView ends up returning "".
    if ( root_parent == null ) {
      try {
        root_parent = rootView.findViewById(R.id.linearlayoutParent);
        RelativeLayout relative = mAct.findViewById(R.id.layout_general);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (root_parent == null ) {
      Log.v(TAG,"impossible de retrouver root parent ! arrêt");
      return "";
    }


    count_ele = root_parent.getChildCount();
    Log.v(TAG,"count_ele : "+count_ele);

    for (int x = 0; x < count_ele; x++) {

      enfant = root_parent.getChildAt(x);
      String debug_tag ;
      debug_tag =   enfant.getId()+"";
      debug_tag =   enfant.getTag()+"";

      if (enfant instanceof TextView) {
        Object this_tag ;
        this_tag =   enfant.getTag();
        if (this_tag == null ) {
          this_tag = "";
        }
        if (this_tag.equals(get_value_key)) {
          try {
            TextView my_textview = (TextView) enfant;
            my_textview.setBackgroundColor(Color.RED);
            String  field_value = my_textview.getText().toString() ;
            return field_value;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      if (enfant instanceof LinearLayout) {
        ViewGroup layout = (ViewGroup) enfant;
        Object this_tag ;
        int layout_count = layout.getChildCount();
        for(int lay=0; lay < layout_count; lay++) {
          View enfant_lay = layout.getChildAt(lay);

          this_tag = enfant_lay.getTag();
          if (this_tag == null ) {
            this_tag = "";
          }

          if ( this_tag.equals("LayoutFrame") ) {
            ViewGroup layer_frame = (ViewGroup) enfant_lay;
            int frame_count = layer_frame.getChildCount();

            for (int lf = 0; lf < frame_count; lf++) {
              View enfant_frame = layer_frame.getChildAt(lf);
              Object frame_tag = enfant_frame.getTag();
              if (frame_tag == null ) {
                frame_tag = "";
              }
              if ( frame_tag.equals(get_value_key) && enfant_frame instanceof TextView) {
                try {
                  TextView my_textview = (TextView) enfant_frame;
                  String  field_value = my_textview.getText().toString() ;
                  return field_value;
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
          }

        }
      }


      // For key "city", children ordered [city_type_value, city_type_id] return the label text,
      // because the value child is reached first, while the reverse order returns the stored id.
      if (enfant instanceof RelativeLayout) {
        ViewGroup layout = (ViewGroup) enfant;
        Object this_tag ;
        int layout_count = layout.getChildCount();
        for(int lay=0; lay < layout_count; lay++) {
          View enfant_lay = layout.getChildAt(lay);
          String res = "";

          this_tag = enfant_lay.getTag();
          if (this_tag == null ) {
            this_tag = "";
          }

          String top_table_name_id =  get_value_key+"_type_id";
          String name_type_value =  get_value_key+"_type_value";

          if ( this_tag.equals(top_table_name_id) ) {
            // QUAND ON VEUT => ON PRENDS L'ID STOCKE DANS LE CONTENU
            TextView my_textview = (TextView) enfant_lay;
            res = my_textview.getText().toString() ;
            return res;
          }

          if ( this_tag.equals(name_type_value) && enfant_lay instanceof TextView ) {
            try {
              TextView my_textview = (TextView) enfant_lay;
              res = my_textview.getText().toString() ;
            } catch (Exception e) {
              e.printStackTrace();
            }
            return res;
          }

        }
      }


    }
    // Reached when no child at any searched level carries the key or its derived tags.
    return "";
  }


}
