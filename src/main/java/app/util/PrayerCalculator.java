package app.util;

import android.os.Build;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns the computed prayer times (UTC "HH:mm") into the place's clock. The time type is the
 * hours between UTC and the place's clock, as a string such as "3.0".
 */
public final class PrayerCalculator {

    private static final double MS_PER_HOUR = 3600000.0;

    private PrayerCalculator() { }

    /**
     * The time type for a place: its country's zone offset from UTC now (daylight saving
     * included). The country is matched by name, ignoring case, in English or the device's
     * language; of several zones, the one nearest to longitude / 15 hours is taken. An empty or
     * unknown country, or a device below API 24, gives the device zone's offset.
     */
    public static String getTimeType(double latitude, double longitude, String country) {
        long now = System.currentTimeMillis();
        if (country != null && !country.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (String code : Locale.getISOCountries()) {
                Locale place = new Locale("", code);
                if (!country.equalsIgnoreCase(place.getDisplayCountry(Locale.ENGLISH))
                        && !country.equalsIgnoreCase(place.getDisplayCountry())) {
                    continue;
                }
                Double nearest = null;
                for (String id : android.icu.util.TimeZone.getAvailableIDs(code)) {
                    double hours = android.icu.util.TimeZone.getTimeZone(id).getOffset(now) / MS_PER_HOUR;
                    if (nearest == null || Math.abs(hours - longitude / 15) < Math.abs(nearest - longitude / 15)) {
                        nearest = hours;
                    }
                }
                if (nearest != null) {
                    return String.valueOf(nearest);
                }
            }
        }
        return String.valueOf(TimeZone.getDefault().getOffset(now) / MS_PER_HOUR);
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
