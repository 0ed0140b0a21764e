/*
 * Builds form fields for dates and date-times from JSON field descriptions: each is a read-only
 * EditText showing the stored value after conversion by mymodel_date, with a calendar image button
 * laid over its right end. The date field opens a CalendarDialog and writes the chosen day
 * straight into the text. The date-time field opens a PopupWindow holding a TimePicker and a
 * MaterialCalendarView, which record the picked date, hour and minute in the preferences
 * "new_date", "new_hour" and "new_min". When the popup opens, a receiver is registered that, on a
 * modal_validate button, joins those three values and broadcasts a CalcFormAndChangeValueOther
 * request keyed by the field name. Static fields (mAct, changeSortPopUp, layoutPopUp, DataForm)
 * and preferences carry state between these steps, so showSortPopup must run before the receiver
 * fires.
 */
package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import com.applikeysolutions.cosmocalendar.dialog.CalendarDialog;
import com.applikeysolutions.cosmocalendar.dialog.OnDaysSelectionListener;
import com.applikeysolutions.cosmocalendar.model.Day;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gui_datepicker {
    /**
     * Shared log tag for every message in this class.
     */
    final static String TAG = "MM_form";
    /**
     * Read in showSortPopup, which copies it into the "DataJson" preference only when it is
     * non-null.
     */
    private static JSONObject DataJson;
    /**
     * Object into which modal_validate writes the assembled date-time under the form field name.
     */
    private static JSONObject TmpPicker;
    /**
     * Parameter table row, loaded on the first popup open and reused while the static stays set.
     */
    private static JSONObject param_data;
    /**
     * Last activity passed to a constructor or to showSortPopup; the listeners and the receiver
     * use it, so building a later field replaces it for all earlier ones.
     */
    public static Activity mAct;
    /**
     * Set by construct_datetimepicker to the entry's "data" object; the receiver logs its "name".
     */
    private static JSONObject DataForm;
    /**
     * Set to true on any touch release inside the popup; nothing in this class sets it back to
     * false.
     */
    public static Boolean editmode = false;
    /**
     * Logged before being overwritten, so the first log line shows the value kept from the
     * previous date field.
     */
    public  static String value_datetime = "";

    /**
     * Adds a label and a date field to mainview2. The "pos" value becomes the EditText id and
     * "name" becomes its tag, so other code can find the field by name to change its value. The
     * stored value is shown after convert_to_french, and the field is always non-focusable, so a
     * visible field can only be changed through the calendar button.
     */
    public static void construct_datepicker(JSONObject DataForm, String value_sqlite, Activity mAct, Boolean gui_visibled, LinearLayout mainview2) throws JSONException {
        Log.v(TAG, "FONCTION construct_datepicker DATA " + DataForm);
        Log.v(TAG, "value_datetime => " + value_datetime);
        value_datetime = value_sqlite;
        gui_datepicker.mAct = mAct;
        // Two fields with the same "pos" get the same view id.
        int pos = mymodel_string.JSONStrToInt(DataForm, "pos");
        Log.v(TAG, "position : " + pos);

        //Ok, alors ici on converti au format francais car c'est un datepicker
        String value_sqlite_french = mymodel_date.convert_to_french(value_sqlite);
        String locked = "";
        String labelFr = mymodel_json.StrIsInObj(DataForm, "title_{{lg}}");
        String name_field_a_mettre_en_tag_pour_effectuer_modification_valeur = mymodel_json.StrIsInObj(DataForm, "name");
        // Only the exact string "true" locks the field; an absent key gives whatever StrIsInObj
        // returns and leaves the field unlocked.
        locked = mymodel_json.StrIsInObj(DataForm, "locked");

        // The label is added before the field frame, so in the vertical parent it sits above the
        // field.
        gui_create_label.CreateLabel(mAct, labelFr, mainview2, gui_visibled);

        final EditText tv_1 = new EditText(mAct);
        tv_1.setHint(labelFr);
        tv_1.setId(pos);
        tv_1.setTag(name_field_a_mettre_en_tag_pour_effectuer_modification_valeur);

        // A locked field is disabled and drawn without its underline background, so it reads as
        // plain text.
        if (locked.equals("true")) {
            tv_1.setFocusable(false);
            tv_1.setEnabled(false);
            tv_1.setCursorVisible(false);
            tv_1.setBackgroundColor(Color.TRANSPARENT);
        }

        String value_type = mymodel_json.StrIsInObj(DataForm, "value_type");
        // For this value_type an AllCaps filter and caps input type are installed before the text
        // is set.
        if (value_type.equals("FBh4n4zf")) {
            Log.v(TAG, "ACTIVER STRING UPPERCASE");
            tv_1.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
            tv_1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
        Log.v(TAG, "set value_sqlite : " + value_sqlite_french);
        tv_1.setText(value_sqlite_french);
        // Applied to every field, locked or not, so tapping the text never opens the keyboard
        // here.
        tv_1.setFocusable(false);



        // Hidden fields are still built and attached, keeping their id, tag and value in the view
        // tree.
        if (!gui_visibled) {
            tv_1.setVisibility(View.GONE);
        }

        // A 50dp square in pixels, truncated to int: at density 2.0 this is 100 px.
        float size_dpi = 50 * mAct.getResources().getDisplayMetrics().density;
        Log.v(TAG, "size_dpi ok : " + size_dpi);
        RelativeLayout.LayoutParams lp3  = new RelativeLayout.LayoutParams((int)size_dpi,(int)size_dpi);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
        lp3.addRule(RelativeLayout.ALIGN_RIGHT);

        // The button frame is pinned to the top-right of frame_adapt, over the right end of the
        // EditText.
        FrameLayout.LayoutParams paramsx3 = new FrameLayout.LayoutParams((int)size_dpi, (int)size_dpi);
        paramsx3.gravity = Gravity.TOP | Gravity.RIGHT;
        FrameLayout framex3 = new FrameLayout(mAct);
        framex3.setLayoutParams(paramsx3);


        // Only visible fields get a button; hidden ones get an empty frame.
        if (gui_visibled) {
            ImageButton imageButton = new ImageButton(mAct);
            imageButton.setLayoutParams(lp3);
            imageButton.setBackgroundColor(Color.TRANSPARENT);
            imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            framex3.addView(imageButton);

            mymodel_image.LoadGuiImageButton(mAct,"btn_calendar", imageButton);

            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each selected day goes through transform_date and is written to the field;
                    // the loop overwrites, so the last day in the list wins and an empty list
                    // leaves the text unchanged.
                    new CalendarDialog(gui_datepicker.mAct, new OnDaysSelectionListener() {
                        @Override
                        public void onDaysSelected(List<Day> days) {
                            Log.v(TAG, "FONCTION onDaysSelected DATA ");
                            int size_date = days.size();
                            Log.v(TAG, "FONCTION size_date : " + size_date);
                            for (int i = 0; i < size_date; i++) {
                                Day day = days.get(i);
                                String date_value = day.toString();
                                Log.v(TAG, "date_value : " + date_value);
                                String date_mysql = mymodel_date.transform_date(date_value);
                                Log.v(TAG, "date_mysql : " + date_mysql);
                                // The new value lives only in the EditText; nothing is stored in
                                // preferences or broadcast.
                                tv_1.setText(date_mysql);
                            }
                        }
                    }).show();
                }
            });
        }

        // frame_adapt stacks the text and the button frame; the frame is added second, so it draws
        // on top and receives taps over that area.
        FrameLayout frame_adapt = new FrameLayout(mAct);
        RelativeLayout.LayoutParams lp_adapt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        frame_adapt.setLayoutParams(lp_adapt);
        frame_adapt.addView(tv_1);
        frame_adapt.addView(framex3);


        // With no parent the field is dropped and only logged; the label call has already run.
        if (mainview2 != null) {
            mainview2.addView(frame_adapt);
        } else
            Log.e(TAG, "linearlayoutParent est vide pour datepicker");
    }


    /**
     * Reads data[pos_of_Data], which must hold "attr" and "data" objects or getJSONObject throws
     * JSONException. Label, name, pos and lock come from the DataForm parameter, while the popup
     * receives FormData, the "data" object with "id" taken from "attr", and uses its "name" as the
     * key.
     */
    public static void construct_datetimepicker(JSONArray data, int pos_of_Data,  JSONObject DataForm, String value_sqlite,  final Activity mAct, Boolean gui_visibled, LinearLayout mainview) throws JSONException {
        Log.v(TAG, "FONCTION construct_datetimepicker DATA " + DataForm);
        Log.v(TAG, "value_sqlite :  " + value_sqlite);
        gui_datepicker.mAct = mAct;
        JSONObject DataJson = data.getJSONObject(pos_of_Data);
        JSONObject DataAttr = DataJson.getJSONObject("attr");
        JSONObject DataData = DataJson.getJSONObject("data");
        // Overwritten by each date-time field built, so the receiver sees the most recent one.
        gui_datepicker.DataForm = DataData;
        final JSONObject FormData = mymodel_json.PutStrInObj(DataData, "id", mymodel_json.StrIsInObj(DataAttr, "id"));

        int pos = mymodel_string.JSONStrToInt(DataForm, "pos");
        Log.v(TAG, "position : " + pos);

        //Ok, alors ici on converti au format francais car c'est un datepicker
        String value_sqlite_french = mymodel_date.convertdatetime_to_french(value_sqlite);

        String labelFr = mymodel_json.StrIsInObj(DataForm, "title_{{lg}}");
        String name_field_a_mettre_en_tag_pour_effectuer_modification_valeur = mymodel_json.StrIsInObj(DataForm, "name");
        String locked = mymodel_json.StrIsInObj(DataForm, "locked");
        Log.v(TAG, "name_field a mettre en tag pour effectuer modification valeur : " + name_field_a_mettre_en_tag_pour_effectuer_modification_valeur);
        gui_create_label.CreateLabel(mAct, labelFr, mainview, gui_visibled);

        final EditText tv_1 = new EditText(mAct);
        tv_1.setHint(labelFr);
        tv_1.setId(pos);
        tv_1.setTag(name_field_a_mettre_en_tag_pour_effectuer_modification_valeur);

        if (locked.equals("true")) {
            tv_1.setFocusable(false);
            tv_1.setEnabled(false);
            tv_1.setCursorVisible(false);
            tv_1.setBackgroundColor(Color.TRANSPARENT);
        }
        String value_type = mymodel_json.StrIsInObj(DataForm, "value_type");
        if (value_type.equals("FBh4n4zf")) {
            Log.v(TAG, "ACTIVER STRING UPPERCASE");
            tv_1.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
            tv_1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
        Log.v(TAG, "set value_sqlite_french : " + value_sqlite_french);
        tv_1.setText(value_sqlite_french);
        tv_1.setFocusable(false);



        if (!gui_visibled) {
            tv_1.setVisibility(View.GONE);
        }

        float size_dpi = 50 * mAct.getResources().getDisplayMetrics().density;
        Log.v(TAG, "size_dpi ok : " + size_dpi);
        RelativeLayout.LayoutParams lp3  = new RelativeLayout.LayoutParams((int)size_dpi,(int)size_dpi);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
        lp3.addRule(RelativeLayout.ALIGN_RIGHT);

        FrameLayout.LayoutParams paramsx3 = new FrameLayout.LayoutParams((int)size_dpi, (int)size_dpi);
        paramsx3.gravity = Gravity.TOP | Gravity.RIGHT;
        FrameLayout framex3 = new FrameLayout(mAct);
        framex3.setLayoutParams(paramsx3);
        // These tags, and frame_adapt's "datetimepickerframe_" tag, let other code find the frames
        // by field name.
        framex3.setTag("datetimepickerframeBTN_" + name_field_a_mettre_en_tag_pour_effectuer_modification_valeur);


        if (gui_visibled) {
            ImageButton imageButton = new ImageButton(mAct);
            imageButton.setLayoutParams(lp3);
            imageButton.setBackgroundColor(Color.TRANSPARENT);
            imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            framex3.addView(imageButton);

            mymodel_image.LoadGuiImageButton(mAct,"btn_calendar", imageButton);

            /*******************OnClickListener BOUTON datetime *******************/
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh PopupWindow replaces the shared one on every click; showSortPopup
                    // reads and configures changeSortPopUp, so it must be assigned first.
                    changeSortPopUp = new PopupWindow(gui_datepicker.mAct);
                    mymodel_hardware.keyboardHideGen2(mAct);
                    showSortPopup(gui_datepicker.mAct, FormData);
                }
            });

            /*******************OnClickListener Edittext datetime *******************/
            tv_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the text opens the same popup as the button, but only visible fields
                    // get this listener.
                    changeSortPopUp = new PopupWindow(gui_datepicker.mAct);
                    mymodel_hardware.keyboardHideGen2(mAct);
                    showSortPopup(gui_datepicker.mAct, FormData);
                }
            });
        }

        FrameLayout frame_adapt = new FrameLayout(mAct);
        RelativeLayout.LayoutParams lp_adapt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        frame_adapt.setTag("datetimepickerframe_" + name_field_a_mettre_en_tag_pour_effectuer_modification_valeur);
        frame_adapt.setLayoutParams(lp_adapt);
        frame_adapt.addView(tv_1);
        frame_adapt.addView(framex3);

        if (mainview != null) {
            mainview.addView(frame_adapt);
        } else
            Log.e(TAG, "linearlayoutParent est vide pour datepicker");
    }



    /**
     * The popup currently shown; the receiver dismisses whichever one this holds.
     */
    public static PopupWindow changeSortPopUp;
    /**
     * Last inflated popup content; once set, later opens clear the views in the new popup's
     * content view before inflating.
     */
    private static View layoutPopUp;
    /**
     * Name under which the receiver is registered and later removed.
     */
    public static String broadcast_name = "broadcast_modal";
    /**
     * Seeds the pickers from the temporary form object kept in preferences under "ObjectTmp" plus
     * the table name, keyed by field name, falling back to gen_date when nothing is stored. It
     * splits the value into date and time, writes the initial new_date/new_hour/new_min
     * preferences, inflates and wires the layout, registers the receiver, then sizes the popup and
     * centres it on screen. Requires changeSortPopUp to be assigned.
     */
    private static void showSortPopup(final Activity context, final JSONObject _DataForm) {
        mAct = context;
        Log.d(TAG, "showSortPopup gui datepicker");


        String tpl_table_name = mymodel_pref.get_my_value_string_preference(context, "tpl_table_name");
        JSONObject ResultFileObj = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mAct, "ObjectTmp" + tpl_table_name));
        Log.v(TAG, "ResultFileObj gui datepicker => " + ResultFileObj);
        String form_name = mymodel_json.StrIsInObj(_DataForm, "name");
        Log.v(TAG, "form_name => " + form_name);
        String value_tmp = "";

        // If the field is absent, value_tmp stays empty and the current date-time is used below.
        if  (ResultFileObj.has(form_name)){
            Log.v(TAG, "ok form_name => " + form_name);
            value_tmp = mymodel_json.StrIsInObj(ResultFileObj, form_name);
            Log.v(TAG, "value_tmp => " + value_tmp);
        }

        if (!value_tmp.equals("")) {
            Log.v(TAG, "test si la date est bien au format anglais ... => " + value_tmp);
            value_tmp = mymodel_date.convert_datetime_to_english(value_tmp);
        }

        Log.d(TAG, "LengthDateTime : " + value_tmp.length());
        // Keeps at most 19 characters: a 10-character date, a space and an 8-character hh:mm:ss
        // time, dropping any fractional part.
        String current_date_time_final = mymodel_string.substr(value_tmp, 0, 19);

        // The receiver reads this preference back to get the field name used as the change key.
        mymodel_pref.put_my_value_string_preference(context, "DATAform", _DataForm.toString());
        if (DataJson != null)
            mymodel_pref.put_my_value_string_preference(context, "DataJson", DataJson.toString());

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/*
		 * Inflate the custom layout/view
		 */
        if (layoutPopUp != null)  {
            final ViewGroup viewGroup = (ViewGroup) changeSortPopUp.getContentView();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
        }

        // On a fresh PopupWindow the content view is null, so inflate returns the new layout root
        // unattached, and it becomes the content view below.
        layoutPopUp = inflater.inflate(R.layout.modal_create_fragment_datetime, (ViewGroup) changeSortPopUp.getContentView());


        mymodel_pref.put_my_value_string_preference(context,"current_title_page_modale","youhou");

        changeSortPopUp.setContentView(layoutPopUp);
        // This red background is replaced by a white one before the popup is shown.
        changeSortPopUp.setBackgroundDrawable(new ColorDrawable(Color.RED));

        //Recup valeur tpl start modal
        JSONObject jsonObject_xDatePicker = mymodel_tree.LoadTpl(context, "modaldatetimepicker");

        String date_str = "";
        String time_str = "";
        // An empty value falls back to gen_date, so the non-empty branch below always runs.
        if (current_date_time_final.equals(""))
            current_date_time_final = mymodel_date.gen_date();

        if (!current_date_time_final.equals("")) {
            String[] ExplDateTime = mymodel_string.explode(current_date_time_final, " ");
            int count_ExplDateTime = ExplDateTime.length;
            Log.i(TAG, "count_ExplDateTime => " + count_ExplDateTime);
            // Only a value with exactly one space is split; otherwise date_str and time_str stay
            // empty, new_date is empty and the TimePicker starts at 0:00.
            if (count_ExplDateTime == 2) {
                Log.i(TAG, "date => " + date_str + time_str);
                date_str = ExplDateTime[0];
                time_str = ExplDateTime[1];
            }
        }


        Log.i(TAG, "date => " + date_str);
        Log.i(TAG, "time => " + time_str);

        /**
         * La date est au format str donc on change pour transform en date long ....
         * */
        Date current_date_long =  mymodel_string.StrToDate(current_date_time_final);

        String new_date = ""+date_str;

        // Stored now so that validating without tapping the calendar keeps the original date.
        mymodel_pref.put_my_value_string_preference(mAct, "new_date", new_date);

        Log.i(TAG, "date => " + date_str);
        Log.i(TAG, "time => " + time_str);

        int lengthx = 0;
        int new_hour_int = 0;
        int new_min_int = 0;

        String new_hour_str =  "";
        String new_min_str =  "";

        String[] explode_time = mymodel_string.explode(time_str, ":");
        lengthx = explode_time.length;
        Log.i(TAG, "lengthX => " + lengthx);

        // Needs exactly three parts, hh:mm:ss; seconds are dropped and the text parts keep their
        // original zero padding.
        if (lengthx == 3) {
            new_hour_str = explode_time[0];
            new_hour_int = mymodel_string.StrToInt(new_hour_str);
            new_min_str = explode_time[1];
            new_min_int = mymodel_string.StrToInt(new_min_str);
        }

        // Written before any change so that validating without touching the TimePicker sends the
        // source hour and minute, or empty strings if the time could not be split.
        mymodel_pref.put_my_value_string_preference(mAct, "new_hour", ""+new_hour_str);
        mymodel_pref.put_my_value_string_preference(mAct, "new_min", ""+new_min_str);

        Log.i(TAG, "hour => " + new_hour_str);
        Log.i(TAG, "min => " + new_min_str);



        TimePicker timePicker1 = (TimePicker) layoutPopUp.findViewById(R.id.timePicker1);
        // The initial values are set before the listener is attached, so they write no
        // preferences.
        timePicker1.setIs24HourView(true);
        timePicker1.setCurrentHour(new_hour_int);
        timePicker1.setCurrentMinute(new_min_int);

        timePicker1.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                Log.i(TAG, "onTimeChanged start => " + view);
                int new_hour_int = view.getCurrentHour();
                int new_min_int = view.getCurrentMinute();
                Log.i(TAG, "new_hour => " + new_hour_int);
                Log.i(TAG, "new_min => " + new_min_int);

                // Pads to two digits: 7 becomes "07", while 12 stays "12".
                String new_hour_str =  ""+new_hour_int;
                if (new_hour_str.length() == 1)
                    new_hour_str = "0" + new_hour_int;
                String new_min_str =  ""+new_min_int;
                if (new_min_str.length() == 1)
                    new_min_str = "0" + new_min_int;

                mymodel_pref.put_my_value_string_preference(mAct, "new_hour", "" + new_hour_str);
                mymodel_pref.put_my_value_string_preference(mAct, "new_min", ""+new_min_str);
            }
        });



        RelativeLayout toolbar_top_layout = (RelativeLayout) layoutPopUp.findViewById(R.id.toolbar_header);
        // The layout's own header is hidden; toolbars come from the template instead.
        toolbar_top_layout.setVisibility(View.GONE);

        //MaterialCalendarView
        MaterialCalendarView mCalendarView = (MaterialCalendarView) layoutPopUp.findViewById(R.id.calendarView);
        mCalendarView.setDateSelected(current_date_long, true);

        if (param_data == null)
            param_data = mymodel_json.get_tbl_json(mAct, "param_smartphone_data", "id", "bjGe8z6", "", "");

        // Zero means not yet loaded; the colour is then cached in the static and reused on later
        // opens.
        if (primary_color == 0) {
            Log.i(TAG, "mCalendarView primary_color ? " + primary_color);
            primary_color = mymodel_json.ColorIsInObj(param_data, "primary_color");
        }

        mCalendarView.setSelectionColor(primary_color);



        /**
         * Store the date selected on the calendar view
         * */

        if (mCalendarView != null) {
            Log.i(TAG, "mCalendarView not null");
            mCalendarView.state().edit().commit();

            mCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(@NonNull MaterialCalendarView view, @NonNull CalendarDay date, boolean selected) {
                    Log.i(TAG, "onDateSelected start => " + date);
                    Date new_date = date.getDate();
                    Log.i(TAG, "new_date => " + new_date);

                    // A tapped day is stored as yyyy-MM-dd and replaces the date part taken from
                    // the stored value.
                    String new_date_string2 = DateFormat.format("yyyy-MM-dd", new_date).toString();
                    Log.i(TAG, "new_date_string2 => " + new_date_string2);
                    mymodel_pref.put_my_value_string_preference(mAct, "new_date", ""+new_date_string2);

                }
            });
        }




        // Marks the modal as the current broadcast target while it is open; outside touches and
        // dismissal set other names.
        mymodel_pref.put_my_value_string_preference(context, "current_broadcast_name", "broadcast_modal");

        String id_toolbar_top = mymodel_json.StrIsInObj(jsonObject_xDatePicker, "id_toolbar_top");
        Log.v(TAG, "xDatePicker1 id_toolbar_top renseigné => " + id_toolbar_top);

        // Toolbars are built only from non-empty template ids; an empty id is only logged.
        if (!id_toolbar_top.equals(""))
            mymodel_tpl.TplCreateToolbar(context, layoutPopUp, id_toolbar_top);
        else
            Log.e(TAG, "x1 id_toolbar_top : " + id_toolbar_top);

        String id_toolbar_bottom = mymodel_json.StrIsInObj(jsonObject_xDatePicker, "id_toolbar_bottom");
        Log.v(TAG, "xDatePicker1 id_toolbar_bottom renseigné => " + id_toolbar_bottom);

        if (!id_toolbar_bottom.equals(""))
            mymodel_tpl.TplCreateToolbar(context, layoutPopUp, id_toolbar_bottom);
        else
            Log.e(TAG, "xDatePicker id_toolbar_bottom : " + id_toolbar_bottom);

        //End start modal tpl

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // 15% of screen height, multiplied before dividing to stay in integers: a height of 2000
        // gives 30000 / 100 = 300.
        int square_taille_screen = height * 15;
        int color_screen = square_taille_screen / 100;


        Log.v(TAG, "15% hauteur écran => " + color_screen);


        // Popup size: a 1080 x 2000 screen gives 880 x 1700.
        width_modal = width - 200;
        height_modal = height - color_screen;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            changeSortPopUp.setElevation(10.0f);
        }

        // The layout height is only logged; mLayout, possibly null, is then passed to
        // hide_keyboard_popupwindow.
        RelativeLayout mLayout = context.findViewById(R.id.layout_general);
        if (mLayout != null) {
            int h2_mLayout = mLayout.getHeight();
            int h = h2_mLayout - 200;
            Log.v(TAG, "h2_mLayout_general : " + h);
        }

        Log.d(TAG,"gi datepicker create_broadcast : "+broadcast_name);
        // Registered on every open; the receiver removes itself on the first broadcast it gets
        // with extras.
        mymodel_broadcast.create_broadcast(mAct,broadcast_name,mMessageReceiver);

        changeSortPopUp.setWidth(width_modal);
        changeSortPopUp.setHeight(height_modal);
        changeSortPopUp.setOutsideTouchable(true);

        mymodel_hardware.hide_keyboard_popupwindow(context, mLayout);


        ColorDrawable cd = new ColorDrawable(Color.WHITE);
        changeSortPopUp.setBackgroundDrawable(cd);

        // Marks edit mode on touch release; a touch outside resets the current broadcast name
        changeSortPopUp.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every event continue to the popup.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    editmode = true;
                }

                // An outside touch sets the broadcast name to broadcast_fragment_reserve;
                // returning false lets the outside-touchable popup dismiss, and onDismiss then
                // sets generic_act.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mymodel_pref.put_my_value_string_preference(context, "current_broadcast_name", "broadcast_fragment_reserve");
                    return false;
                }

                return false;
            }
        });

        // Always returns false, so key events are never consumed here.
        changeSortPopUp.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
                    int action = event.getAction();
                }
                return false;
            }
        });

        changeSortPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i(TAG, "x1 popup on dismiss");
                // Each dismissal, whether by cancel, validate or outside touch, ends with
                // generic_act as the current broadcast name.
                mymodel_pref.put_my_value_string_preference(context, "current_broadcast_name", "generic_act");
            }
        });
        /**
         * Calcul taille poppup modal et position du popup liste
         * **/

        int x_pos = (width / 2) - (width_modal / 2);
        int y_pos = (height / 2) - (height_modal / 2);

        // the popup window will be displayed at the center of the screen
        Log.i(TAG, "x_pos popup : " + x_pos);
        changeSortPopUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        changeSortPopUp.setAnimationStyle(R.style.AnimationModal);
        // NO_GRAVITY puts the popup at the computed offsets; focusable is set after showing, and
        // update applies it to the visible window.
        changeSortPopUp.showAtLocation(layoutPopUp, Gravity.NO_GRAVITY, x_pos, y_pos);
        changeSortPopUp.setFocusable(true);
        changeSortPopUp.update();
    }


    /**
     * Popup height and width, set on each open in showSortPopup.
     */
    public static int height_modal;
    public static int width_modal;

    /**
     * Selection colour; 0 means not loaded, so a stored colour equal to 0 is looked up again on
     * every open.
     */
    private static int primary_color;


    /**
     * Handles the modal's button broadcasts: modal_cancel closes the popup, and modal_validate
     * sends the picked date-time on to generic_act. A broadcast without extras returns early and
     * leaves the receiver registered.
     */
    private static BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            Log.i(TAG, "RECEPTION OK BroadcastReceiver MODAL");

            Bundle extras = intent.getExtras();

            if (extras == null)
                return;

            JSONObject extra_object = mymodel_extra.GetExtraJson("button_object_str", extras);

            String function_name_btn = mymodel_json.StrIsInObj(extra_object, "function_name");


            // The key comes from the DATAform preference, the FormData name saved when the popup
            // opened.
            String data_form = mymodel_pref.get_my_value_string_preference(mAct, "DATAform");
            Log.i(TAG, "form_data : " + data_form);
            String form_name = mymodel_json.StrIsInObj(mymodel_json.StrToObject(data_form), "name");
            Log.i(TAG, "form_name : " + form_name);


            // Removed before acting, so at most one button broadcast with extras is handled per
            // open, even when its function is neither cancel nor validate.
            mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);

            Log.v(TAG, "function_name_btn button_object => " + extra_object);
            Log.v(TAG, "function_name_btn genform => " + function_name_btn);

            if (function_name_btn.equals("modal_cancel")) {
                Log.i(TAG, "Active modal_cancel");

                /* Fermer le popup lorsque le bouton Annuler est cliqué */
                changeSortPopUp.dismiss();
            }

            //Envoie la valeur au champ concerné (par son nom) via le TMP
            if (function_name_btn.equals("modal_validate")) {
                Log.i(TAG, "Active modal_validate");
                mymodel_json.PutStrInObj(extra_object, "datetime_value", "test");
                String get_new_date = mymodel_pref.get_my_value_string_preference(mAct, "new_date");
                String get_new_hour = mymodel_pref.get_my_value_string_preference(mAct, "new_hour");
                String get_new_min = mymodel_pref.get_my_value_string_preference(mAct, "new_min");
                Log.i(TAG, "get_new_date : " + get_new_date);
                Log.i(TAG, "get_new_hour : " + get_new_hour);
                Log.i(TAG, "get_new_min : " + get_new_min);
                // Joins date, hour and minute with zero seconds: date D, hour "07" and minute "05"
                // give "D 07:05:00".
                String date_to_send = get_new_date + " " + get_new_hour + ":" + get_new_min + ":00";
                Log.i(TAG, "date_to_send : " + date_to_send);


                String name_field = mymodel_json.StrIsInObj(DataForm, "name");
                Log.i(TAG, "name_field to change : " + name_field);


                mymodel_json.PutStrInObj(TmpPicker, form_name, date_to_send);
                // Reuses the incoming object as the request: generic_act must run
                // CalcFormAndChangeValueOther with change_key as the field name and change_value
                // as the new date-time.
                mymodel_json.PutStrInObj(extra_object, "broadcast_name", "generic_act");
                mymodel_json.PutStrInObj(extra_object, "function_name", "CalcFormAndChangeValueOther");
                mymodel_json.PutStrInObj(extra_object, "change_key", form_name);
                mymodel_json.PutStrInObj(extra_object, "change_value", date_to_send);



                // Dismissed before sending, so onDismiss has already set generic_act as the
                // current broadcast name.
                changeSortPopUp.dismiss();
                mymodel_broadcast.send_broadcast_obj(mAct, extra_object);
            }


        }
    };
}
