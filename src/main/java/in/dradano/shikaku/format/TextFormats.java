/*
 * Static helpers that turn a millisecond count into a minutes-and-seconds label and rewrite a
 * year-month-day date string into day, short month name and two-digit year.
 */
package in.dradano.shikaku.format;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TextFormats {

    public static String formatDuration(int millis) {
        // Integer division drops leftover milliseconds, so 125999 gives 125 seconds and prints as
        // "2m 5s".
        int timeTakenSeconds = millis / 1000;
        int minutes = (timeTakenSeconds / 60);
        int seconds = timeTakenSeconds % 60;

        return minutes + "m " + seconds + "s";
    }

    public static String reformatDate(String dbDate) {
        // given: 2017-07-26
        // need:  26-Jul-17
        SimpleDateFormat ddate = new SimpleDateFormat("yyyy-MM-dd");
        // The month name follows the device's default locale, since no Locale is passed.
        SimpleDateFormat reformatter = new SimpleDateFormat("dd-MMM-yy");
        String formatted = null;

        try {
            formatted = reformatter.format(ddate.parse(dbDate));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        // A parse failure prints the trace and returns null.
        return formatted;
    }
}
