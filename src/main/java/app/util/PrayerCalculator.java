package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns the computed prayer times (UTC "HH:mm") into the device's clock. The time type is the
 * hours between UTC and the device's clock, as a string such as "3.0".
 */
public final class PrayerCalculator {

    private static final double MS_PER_HOUR = 3600000.0;

    private PrayerCalculator() { }

    /**
     * The time type for a place. The times are shown in the device's clock, so the place does not
     * change it: it is the device zone's offset from UTC now (daylight saving included).
     */
    public static String getMethodId(double latitude, double longitude, String country) {
        return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / MS_PER_HOUR);
    }

    /**
     * A UTC "HH:mm" plus timeType hours, as "hh:mm a" (e.g. "02:25" with "3.0" gives "05:25 AM").
     * The result wraps around midnight.
     */
    public static String formatTime(String utcTime, String timeType) throws ParseException {
        SimpleDateFormat in = new SimpleDateFormat("HH:mm", Locale.US);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date time = in.parse(utcTime);
        double hours;
        try {
            hours = Double.parseDouble(timeType);
        } catch (NumberFormatException | NullPointerException e) {
            throw new ParseException("Unparseable time type: " + timeType, 0);
        }
        SimpleDateFormat out = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        out.setTimeZone(TimeZone.getTimeZone("UTC"));
        return out.format(new Date(time.getTime() + Math.round(hours * MS_PER_HOUR)));
    }
}
