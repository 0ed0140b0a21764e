/*
 * Stand-in for com.applikeysolutions:cosmocalendar 1.0.4 (not served): receives the days chosen in a
 * CalendarDialog when the user taps Done.
 */
package com.applikeysolutions.cosmocalendar.dialog;

import com.applikeysolutions.cosmocalendar.model.Day;

import java.util.List;

public interface OnDaysSelectionListener {
    void onDaysSelected(List<Day> days);
}
