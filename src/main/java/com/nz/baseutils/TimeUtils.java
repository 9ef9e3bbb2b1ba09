package com.nz.baseutils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Formats a timestamp given as text (seconds, or milliseconds when longer than 10 digits) as
     * yyyy-MM-dd HH:mm; other text is returned unchanged.
     */
    public static String timeToDataString(String time) {
        try {
            long value = Long.parseLong(time.trim());
            if (time.trim().length() <= 10) {
                value *= 1000;
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(value));
        } catch (NumberFormatException e) {
            return time;
        }
    }
}
