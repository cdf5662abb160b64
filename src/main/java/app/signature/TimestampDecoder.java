/*
 * Reads four bytes as a big-endian count of seconds since the epoch and returns that instant in a
 * GregorianCalendar. For example, {0, 0, 0x0E, 0x10} is 3600, one hour after the epoch.
 */
package app.signature;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class TimestampDecoder {
    public static Calendar toCalendar(byte[] timestampParts) {
        int high = (timestampParts[0] << 24) & -16777216;
        int mid = (timestampParts[1] << 16) & 0xFF0000;
        int mid2 = (timestampParts[2] << 8) & 0x00FF00;
        int low = timestampParts[3] & 0x0000FF;
        // Held in an int, so a set top bit gives a negative count and a date before 1970.
        int totalSeconds = high | mid | mid2 | low;

        Calendar cal = new GregorianCalendar();
        long millis = ((long) totalSeconds) * 1000L;
        cal.setTimeInMillis(millis);
        return cal;
    }
}
