/*
 * Stand-in for com.applikeysolutions:cosmocalendar 1.0.4 (not served): one day picked in a
 * CalendarDialog. toString() keeps the text "Day{day=" + java.util.Date.toString() + "}", e.g.
 * "Day{day=Sat Dec 14 00:00:00 GMT+01:00 2013}", which mymodel_date.transform_date parses.
 */
package com.applikeysolutions.cosmocalendar.model;

import java.util.Calendar;
import java.util.Date;

public class Day {

    private final Date mDay;

    /** The day of the given calendar, at midnight. */
    public Day(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        mDay = c.getTime();
    }

    @Override
    public String toString() {
        return "Day{day=" + mDay + "}";
    }
}
