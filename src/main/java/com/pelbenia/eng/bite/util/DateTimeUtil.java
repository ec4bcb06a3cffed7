/*
 * A lazily created singleton whose two public parsers feed one helper. The helper reads date or
 * time text with a fresh SimpleDateFormat and answers the current instant when the text can't be
 * read.
 */
package com.pelbenia.eng.bite.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    private static DateTimeUtil instance = null;

    private DateTimeUtil() {}

    public static DateTimeUtil getInstance(){
        if(instance == null)
            instance = new DateTimeUtil();
        return instance;
    }

    /**
     * Parses "year-month-day". Text that does not parse gives the current date and time, since
     * callers hand the result straight to Calendar.setTime.
     */
    public Date parseDate(String date) {
        return parse("yyyy-MM-dd", date);
    }

    /**
     * Parses "hour:minute" on a 24-hour clock, falling back like parseDate.
     */
    public Date parseTime(String time) {
        return parse("HH:mm", time);
    }

    private Date parse(String pattern, String text) {
        try {
            // Locale.US keeps digit reading independent of the device language. Fields missing
            // from the pattern stay at the 1970-01-01 epoch defaults in the default time zone, so
            // parseTime("21:07") gives 21:07 on that day.
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return new Date();
        }
    }
}
