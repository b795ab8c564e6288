/*
 * Builds a time formatter for the clock setting in the default locale: "HH:mm" gives 14:05, "h:mm
 * a" gives 2:05 PM in English.
 */
package com.gmail.bigmeapps.babywords.util;

import org.threeten.bp.format.DateTimeFormatter;

import java.util.Locale;

public class TimeFormatHelper {

    public static DateTimeFormatter createTimeFormat(boolean is24HourFormat) {
        return is24HourFormat ? DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault()) :
                DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault());
    }
}
