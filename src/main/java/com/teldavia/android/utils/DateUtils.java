/*
 * Formats a timestamp relative to now: a time for today, "Yesterday", a weekday name for two to
 * seven days back, otherwise a numeric date, with both dates read through Calendar.getInstance in
 * the default time zone.
 */
package com.teldavia.android.utils;

import android.text.format.DateFormat;

import java.util.Calendar;

public class DateUtils {
    public static boolean isCurrentWeek(Calendar calendar) {
        Calendar now = Calendar.getInstance();

        // Compares only day-of-month numbers within one month and year: the date must be 2 to 7
        // days earlier, e.g. the 4th against today's 10th gives 6 and passes, while a date in the
        // previous month never does.
        return now.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) > 1
                && now.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) <= 7
                && now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
    }

    public static String getFormattedDate(long milliseconds) {
        Calendar createdOn = Calendar.getInstance();
        createdOn.setTimeInMillis(milliseconds);

        Calendar now = Calendar.getInstance();

        if (now.get(Calendar.DAY_OF_MONTH) == createdOn.get(Calendar.DAY_OF_MONTH)
                && now.get(Calendar.MONTH) == createdOn.get(Calendar.MONTH)
                && now.get(Calendar.YEAR) == createdOn.get(Calendar.YEAR)) {  //If createdOn is the current day
            // "h:mm aa" gives a 12-hour time with an AM/PM marker, e.g. 3:07 PM.
            return String.valueOf(DateFormat.format("h:mm aa", createdOn));
        } else if (now.get(Calendar.DAY_OF_MONTH) - createdOn.get(Calendar.DAY_OF_MONTH) == 1
                && now.get(Calendar.MONTH) == createdOn.get(Calendar.MONTH)
                && now.get(Calendar.YEAR) == createdOn.get(Calendar.YEAR)) {  //If createdOn is the day before the current day
            return "Yesterday";
        } else if (DateUtils.isCurrentWeek(createdOn)) {
            return String.valueOf(DateFormat.format("EEEE", createdOn));
        } else {
            // Future timestamps on later days also end here, since their day differences are
            // negative.
            return String.valueOf(DateFormat.format("MM/dd/yy", createdOn));
        }
    }
}
