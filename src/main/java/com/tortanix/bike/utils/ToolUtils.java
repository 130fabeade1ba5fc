package com.tortanix.bike.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen sizes, a ride's length and amounts as text.
 */
public class ToolUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dipTopx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The time from start to end, both "yyyy-MM-dd HH:mm:ss" (text after the seconds, such as
     * Timestamp's fraction, is ignored), as "HH:mm:ss" with hours counting past 24, e.g.
     * "01:05:09". An end before the start, or text that does not parse, gives "00:00:00".
     */
    public static String dateTimeDifference(String startTime, String endTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long seconds = 0;
        try {
            Date start = format.parse(startTime);
            Date end = format.parse(endTime);
            seconds = Math.max(0, (end.getTime() - start.getTime()) / 1000);
        } catch (ParseException | NullPointerException e) {
            LogUtil.e(e.toString());
        }
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * An amount as plain text with at most two decimals and no trailing zeros: 10.0 gives "10",
     * 9.9 gives "9.9", 0.125 gives "0.13".
     */
    public static String format(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
