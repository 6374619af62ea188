/*
 * Returns today's date in the default time zone as a yyyy-MM-dd string, using US locale digits.
 */
package in.dradano.shikaku.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TodayDate {

    public static String formatToday() {
        Calendar today = Calendar.getInstance();
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today.getTime());
    }
}
