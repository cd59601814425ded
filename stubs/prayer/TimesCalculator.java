// Stand-in for the prayer-times library's calculator (prayer.TimesCalculator), which is not
// served: getPrayerTimes(date) hands the astronomy on to com.batoulapps.adhan and writes each time
// "HH:mm" in the place's clock (GMT + gmtDiff + dst). Imsak is fajr less 10 minutes; iftar is
// maghrib.
package prayer;

import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.data.DateComponents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import dates.DateParts;

public class TimesCalculator {
    private static final long IMSAK_BEFORE_FAJR_MS = 10 * 60 * 1000L;

    private final Location location;
    private final Method method;

    public TimesCalculator(Location location, Method method) {
        this.location = location;
        this.method = method;
    }

    public PrayerTimes getPrayerTimes(DateParts date) {
        com.batoulapps.adhan.PrayerTimes times = new com.batoulapps.adhan.PrayerTimes(
                new Coordinates(location.getLatitude(), location.getLongitude()),
                new DateComponents(date.getYear(), date.getMonth(), date.getDay()),
                method.parameters());
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setTimeZone(new SimpleTimeZone((int) Math.round(location.getGmtDiff() * 3600000), "GMT"));
        return new PrayerTimes(
                format.format(new Date(times.fajr.getTime() - IMSAK_BEFORE_FAJR_MS)),
                format.format(times.fajr),
                format.format(times.sunrise),
                format.format(times.dhuhr),
                format.format(times.asr),
                format.format(times.maghrib),
                format.format(times.isha));
    }
}
