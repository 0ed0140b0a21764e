/*
 * Stand-in for com.applikeysolutions:cosmocalendar 1.0.4 (not served): a full-screen dialog holding
 * the platform DatePicker (single selection), with Cancel and OK (Done in the original). OK closes
 * it and hands the selected day to the listener; Cancel only closes it.
 */
package com.applikeysolutions.cosmocalendar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.applikeysolutions.cosmocalendar.model.Day;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarDialog extends Dialog {

    public CalendarDialog(Context context, final OnDaysSelectionListener listener) {
        super(context, android.R.style.Theme_Material_Light_NoActionBar);

        final DatePicker picker = new DatePicker(context);

        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button done = new Button(context);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar selected = Calendar.getInstance();
                selected.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                List<Day> days = new ArrayList<>();
                days.add(new Day(selected));
                dismiss();
                listener.onDaysSelected(days);
            }
        });

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.addView(cancel);
        buttons.addView(done);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(picker);
        content.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        setContentView(scroll);
    }
}
