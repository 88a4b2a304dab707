/*
 * Builds the text a clock shows from one reading of the system time: the hour and minute, the
 * seconds, an AM/PM marker and an optional date, each kept in a public string field. A single
 * shared object is reached through getInstance. Each call to update overwrites all four fields, so
 * callers read them right after updating.
 */
package com.dalteno.clock2;

import java.util.Calendar;

public class ClockTime {
    public String display;
    public String seconds;
    public String date;
    public String ampm;
    private static ClockTime instance;

    public ClockTime() {
        update(true, true, false);
    }

    static ClockTime getInstance() {
        if (instance == null) {
            instance = new ClockTime();
        }
        return instance;
    }

    private static final String[] amPmNames = {"AM", "PM"};
    private static final String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, so index 0 is an empty placeholder.
     */
    private static final String[] dayNames =
        {"", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    public void update(boolean displayDate, boolean use12HrClock, boolean blinkTime) {
        Calendar calendar = Calendar.getInstance();
        int hour;
        if (use12HrClock) {
            hour = calendar.get(Calendar.HOUR);
            // Calendar.HOUR runs from 0 to 11, so noon and midnight read as 0; for example, 12:30
            // PM gives 0 and is shown as 12.
            if (hour == 0) hour = 12;
        }
        else {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        }
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int ms = calendar.get(Calendar.MILLISECOND);
        // With blinking on, the colon becomes a space for milliseconds 500 to 999 of each second,
        // and %2d pads the hour, so 9:05 becomes " 9:05".
        display = String.format("%2d%c%02d", hour, (blinkTime && (ms >= 500)) ? ' ':':', minute);
        seconds = String.format("%02d", second);
        ampm = "";
        if (use12HrClock) {
            ampm = amPmNames[calendar.get(Calendar.AM_PM)];
        }
        date = "";
        if (displayDate) {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int monthOfYear = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            date = String.format("%s %d-%s-%d", dayNames[dayOfWeek], dayOfMonth, monthNames[monthOfYear], year);
        }
    }
}
