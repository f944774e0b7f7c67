package com.ralnevan.sdk.alarm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the dates the SDK stores as strings and reads them back. As an alarm
 * task it runs the work waiting in the task queue.
 */
public class DateUtils extends AlarmTask {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS Z";

    public DateUtils() {}

    public static String formatDate(final Date date) {
        // SimpleDateFormat is not thread-safe, so each call makes its own. Locale.US keeps the
        // digits ASCII; Z writes the offset, e.g. +0100.
        return new SimpleDateFormat(FORMAT, Locale.US).format(date);
    }

    /**
     * Throws ParseException for a string not in FORMAT.
     */
    public static Calendar parseCalendar(final String date) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(date));
        return calendar;
    }
}
