package com.tortanix.bike.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a server time as local "yyyy-MM-dd HH:mm", or with seconds "yyyy-MM-dd HH:mm:ss". A null
 * time gives "".
 */
public class TimestampUtils {

    public static String format(Date time) {
        return format(time, false);
    }

    public static String format(Date time, boolean withSeconds) {
        if (time == null) {
            return "";
        }
        String pattern = withSeconds ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(time);
    }
}
