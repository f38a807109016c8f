package com.pelrotia.app.grade4.math.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date format of the server and the catalogue (start and end dates, licence and login
 * expiry), and the day and month texts of a deadline.
 */
public class DateFormats {

    public static TimeZone timeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    /** yyyy-MM-dd HH:mm:ss in UTC; a new instance each call, as SimpleDateFormat is not thread-safe. */
    public static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(timeZone());
        return format;
    }

    public static String formatDay(Calendar calendar) {
        return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String formatMonth(Calendar calendar) {
        return new SimpleDateFormat("MMMM", FeatureFlags.getLocale()).format(calendar.getTime());
    }
}
