package com.sjz.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates to text and back; the default pattern is yyyy-MM-dd.
 */
public class TimeUtil {

    private static final String DEFAULT = "yyyy-MM-dd";

    /** The date in the pattern; "" for no date. */
    public static String date2Str(Date date, String format) {
        return date == null ? "" : new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static String date2Str(Date date) {
        return date2Str(date, DEFAULT);
    }

    /** The text read with the pattern, or null when it does not match. */
    public static Date string2Date(String str, String format) {
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getNowDateStr(String format) {
        return date2Str(new Date(), format);
    }

    public static String getNowDateStr() {
        return getNowDateStr(DEFAULT);
    }
}
