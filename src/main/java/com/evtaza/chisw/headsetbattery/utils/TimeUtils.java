/*
 * Turns millisecond timestamps and durations into display strings: a clock-style duration, event
 * and item times, calendar dates, and a Today/Yesterday label. Each method builds its own
 * formatter per call and no state is shared. Dates use the device's default time zone.
 */
package com.evtaza.chisw.headsetbattery.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class TimeUtils {
    public static String getTime(long mSeconds) {
        // Whole days are dropped, so hours wrap at 24: 90061000 ms is 90061 s, which gives 1 s, 1
        // min, 25 h and 1 day, so the result is "01:01:01".
        long seconds = mSeconds / 1000;
        long sec = seconds % 60;
        long minutes = seconds / 60;
        long min = minutes % 60;
        long hour = minutes / 60;
        long days = hour / 24;
        long hours = hour - (days * 24);
        Formatter formatter = new Formatter();
        return formatter.format("%02d:%02d:%02d", hours, min, sec).toString();
    }

    public static String getEventTime(long mDateParam) {
        Date date = new Date(mDateParam);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // %tT prints 24-hour HH:mm:ss, and the US locale keeps the digits ASCII.
        return String.format(Locale.US, "%1$tT", calendar);
    }

    public static String getItemTime(long mDateParam) {
        return new SimpleDateFormat("hh:mm a").format(new Date(mDateParam));
    }

    public static String getDate(long mDateParam) {
        return new SimpleDateFormat("MMM dd, yyyy").format(new Date(mDateParam));
    }

    public static String getCurrentDate(long mDateParam) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
        // Comparing formatted day strings matches by calendar day, not by 24-hour spans, so any
        // moment since midnight counts as today.
        if (sdf.format(cal.getTime()).equals(sdf.format(new Date(mDateParam)))) {
            return "Today";
        }
        if (sdf.format(getYesterday()).equals(sdf.format(new Date(mDateParam)))) {
            return "Yesterday";
        }
        return sdf.format(new Date(mDateParam));
    }

    private static Date getYesterday() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    public static String getCurrentTimeForLastLocation() {
        final Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
        SimpleDateFormat stf = new SimpleDateFormat("hh:mm a");
        // Gives the current time and date in the form "hh:mm a (MM.dd.yyyy)".
        return stf.format(cal.getTime()) + " (" + sdf.format(cal.getTime()).trim() + ")";
    }
}
