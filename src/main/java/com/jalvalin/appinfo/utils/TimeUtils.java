package com.jalvalin.appinfo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time as the lists show it, e.g. "2024-03-05 14:07:09".
 */
public class TimeUtils {
    public static String makeDateTime(long time) {
        return makeDateTime(new Date(time));
    }

    public static String makeDateTime(Date date) {
        // A new formatter each call, since SimpleDateFormat is not thread-safe; the time is in the
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }
}
