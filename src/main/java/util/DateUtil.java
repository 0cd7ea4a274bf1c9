/*
 * Date checks in the device's default calendar and time zone: isSameDay compares era, year and day
 * of year, and truncate clears the smaller fields of a date.
 */
package util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    private static final int[] FIELDS = {Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE,
            Calendar.HOUR_OF_DAY, Calendar.DATE, Calendar.MONTH, Calendar.YEAR};

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        return c1.get(Calendar.ERA) == c2.get(Calendar.ERA)
                && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Sets every field smaller than field to its minimum: truncate(d, Calendar.DATE) is the start
     * of d's day.
     */
    public static Date truncate(Date date, int field) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Walks from the smallest field upward and stops at field, so truncate(d,
        // Calendar.HOUR_OF_DAY) clears only milliseconds, seconds and minutes; a field not in
        // FIELDS clears all seven.
        for (int f : FIELDS) {
            if (f == field) {
                break;
            }
            c.set(f, c.getActualMinimum(f));
        }
        return c.getTime();
    }
}
