// Stand-in for the prayer-times library's calculator (r.a_2), which is not served: b(date) hands
// the astronomy on to com.batoulapps.adhan and writes each time "HH:mm" in the place's clock
// (GMT + gmtDiff + dst). Imsak is fajr less 10 minutes; iftar is maghrib.
package r;

import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.data.DateComponents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import dates.DateParts;
import prayer.PrayerTimes;
import s.d_2;

public class a_2 {
    private static final long IMSAK_BEFORE_FAJR_MS = 10 * 60 * 1000L;

    private final d_2 location;
    private final f_2 method;

    public a_2(d_2 location, f_2 method) {
        this.location = location;
        this.method = method;
    }

    public PrayerTimes b(DateParts date) {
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
