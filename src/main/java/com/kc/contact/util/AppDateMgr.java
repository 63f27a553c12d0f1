/*
 * Parses date strings into milliseconds or a Date with SimpleDateFormat, and turns a millisecond
 * difference into DateBean totals.
 */
package com.kc.contact.util;

import com.kc.contact.enity.DateBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and differences for the appointment lists.
 */
public class AppDateMgr {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static Date string2Date(String date) {
        return new Date(convertMillisecond(date, DEFAULT_PATTERN));
    }

    public static long convertMillisecond(String date, String pattern) {
        try {
            // A new formatter is made on every call, so no formatter is shared between threads.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            // Unparsable text is rethrown unchecked, with the input string as the message.
            throw new IllegalArgumentException(date, e);
        }
    }

    /** a - b, every unit a signed total. */
    public static DateBean timeDifference(long a, long b) {
        long diff = a - b;
        // Integer division truncates toward zero. Example: a gap of 90,061,000 ms gives 1 day, 25
        // hours, 1501 minutes and 90061 seconds.
        return new DateBean(diff / 86400000L, diff / 3600000L, diff / 60000L, diff / 1000L);
    }
}
