/*
 * Lets the user pick a date from a MaterialCalendarView shown in a centered PopupWindow, and
 * writes it into an EditText as year-month-day with a zero-padded month and day. onViewCreated
 * finds the field and the button, inflates the calendar layout into the popup, then calls
 * initializeCalendar, which preselects today and fills the field. Tapping the button shows the
 * popup. Choosing a day runs onDateSelected, which rewrites the field and dismisses the popup. The
 * fragment registers itself as both calendar listeners, so calendar events come back to its own
 * methods.
 */
package com.torronia.gui.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.torronia.R;

import java.util.Calendar;

public class dateInputFragment extends Fragment implements OnDateSelectedListener, OnMonthChangedListener {

    private ImageButton dateType;
    private EditText etDate;
    /**
     * Built in onViewCreated and then used by the button listeners, showSortPopup and
     * onDateSelected, so those must not run before onViewCreated.
     */
    private PopupWindow changeSortPopUp;
    private RelativeLayout layout_calendar;
    private MaterialCalendarView calendar;
    private String TAG = "date_input_fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_date, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        /////////////////////// FIND VIEW ///////////////////////////////////////////////////////////
        etDate =  view.findViewById(R.id.etDate);
        dateType =  view.findViewById(R.id.dateType);

        changeSortPopUp = new PopupWindow(getContext());
        RelativeLayout layout_all = getActivity().findViewById(R.id.mainLayout);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        layout_calendar = (RelativeLayout) inflater.inflate(R.layout.calandarview, null);
        changeSortPopUp = new PopupWindow(getActivity());
        changeSortPopUp.setContentView(layout_calendar);
        changeSortPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeSortPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes the touches and key presses while it is shown.
        changeSortPopUp.setFocusable(true);
        changeSortPopUp.setAnimationStyle(android.R.style.Animation_Activity);
        // Must run after etDate is found above, because initializeCalendar writes today's date
        // into it.
        initializeCalendar(layout_calendar);

        dateType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onFocusChange");
                Point p = new Point();
                p.set(0, 0);
                showSortPopup(getActivity(), p , layout_calendar);
            }
        });

        // Returning false leaves the touch unconsumed, so the click listener above still receives
        // the gesture.
        dateType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "onFocusChange");
                Point p = new Point();
                p.set(0, 0);
                showSortPopup(getActivity(), p , layout_calendar);
                return false;
            }
        });
    }

    private void showSortPopup(final Activity context, Point p, View parent) {

        // A non-null background is what lets a focusable PopupWindow close on an outside touch on
        // older Android versions.
        changeSortPopUp.setBackgroundDrawable(new BitmapDrawable());
        changeSortPopUp.showAtLocation(parent, Gravity.CENTER, p.x +0, p.y +0);
    }

    public void initializeCalendar(RelativeLayout g) {
        calendar = (MaterialCalendarView) g.findViewById(R.id.calendar);
        calendar.setOnDateChangedListener(this);
        calendar.setOnMonthChangedListener(this);

        Calendar c = Calendar.getInstance();
        // Today is marked selected before the text is filled, so getSelectedDate below returns
        // today.
        calendar.setDateSelected(c, true);
        calendar.setSelectedDate(c);

        etDate.setText(getSelectedDatesFormated(calendar.getSelectedDate()));
    }


    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Overwrites the field with the picked day, then closes the popup, so one tap both sets
        // and confirms the date.
        etDate.setText(getSelectedDatesFormated(date));

        changeSortPopUp.dismiss();
    }


    private String getSelectedDatesFormated(CalendarDay date) {
        Log.d(TAG, "FORMATE => "  + date);

        String day = date.getDay()+"";  // ex : 2018-12-09   (le 9 décembre 2018)
        // The month is read as zero-based and shifted by one. Padding then makes each part two
        // digits, so a month value of 0 and a day of 5 give "01" and "05".
        String month = (date.getMonth()+1) +"";
        if (month.length() == 1) { month = "0" + month; }
        if (day.length() == 1) { day = "0" + day; }

        String formate = date.getYear() + "-" + month + "-" + day;
        return formate;
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
    }
}
