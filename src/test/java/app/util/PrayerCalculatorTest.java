/*
 * Pins PrayerCalculator's zone choice and time formatting, and PrayerTimeCalculator's choice of
 * method by country, using Makkah on one fixed date. Tests change the JVM default zone and locale
 * to show results don't follow the device. The @After method puts both back so later tests run
 * with their own.
 */
package app.util;

import static org.junit.Assert.*;

import dates.DateParts;
import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import prayer.PrayerTimes;

@RunWith(RobolectricTestRunner.class)
public class PrayerCalculatorTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreDevice() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    private static PrayerTimes makkah(String country) {
        return new PrayerTimeCalculator().calculateForDate(new DateParts(1, 3, 2025), 21.4225, 39.8262, country, 0);
    }

    @Test
    public void makkahInItsOwnClockOnADeviceElsewhere() throws ParseException {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-5"));
        Locale.setDefault(Locale.US);
        String type = PrayerCalculator.getTimeType(21.4225, 39.8262, "saudi arabia");
        // Makkah gets "3.0" (UTC+3) even though the device is set to GMT-5.
        assertEquals("3.0", type);
        PrayerTimes t = makkah("Saudi Arabia");
        String[] utc = {t.getImsak(), t.getFajr(), t.getSunrise(), t.getDhuhr(), t.getAsr(), t.getIftar(), t.getIsha()};
        StringBuilder s = new StringBuilder();
        for (String time : utc) s.append(PrayerCalculator.formatTime(time, type)).append(' ');
        // Calculated times are UTC "HH:mm", and formatTime adds the type's hours. For example,
        // 02:25 UTC plus 3 gives 05:25 AM.
        assertEquals("05:15 AM 05:25 AM 06:41 AM 12:33 PM 03:55 PM 06:25 PM 07:55 PM ", s.toString());
        // 22:30 plus 3 hours wraps past midnight to 01:30 AM.
        assertEquals("01:30 AM", PrayerCalculator.formatTime("22:30", "3.0"));
        // Half hours work too: 01:00 minus 4.5 hours is 20:30 the day before, shown as 08:30 PM.
        assertEquals("08:30 PM", PrayerCalculator.formatTime("01:00", "-4.5"));
        // An empty type can't be parsed as an offset, so formatting throws ParseException.
        assertThrows(ParseException.class, () -> PrayerCalculator.formatTime("10:00", ""));
    }

    @Test
    public void timeTypeIsTheCountrysZoneNearestTheLongitudeElseTheDevices() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+3"));
        Locale.setDefault(Locale.GERMANY);
        // With the device at GMT+3, a listed country overrides it: longitude 67.01 in Pakistan
        // gives +5.
        assertEquals("5.0", PrayerCalculator.getTimeType(24.86, 67.01, "pakistan"));
        // A country spanning several zones picks the one nearest the longitude: 106.8 gives +7 and
        // 140.72 gives +9. The German name in the next line matches as well.
        assertEquals("7.0", PrayerCalculator.getTimeType(-6.2, 106.8, "Indonesia"));
        assertEquals("9.0", PrayerCalculator.getTimeType(-2.53, 140.72, "Indonesien"));
        assertEquals("3.0", PrayerCalculator.getTimeType(25.2, 55.27, "uae"));
        // An empty country takes the device's zone, GMT+3 here.
        assertEquals("3.0", PrayerCalculator.getTimeType(25.2, 55.27, ""));
    }

    @Test
    public void countryPicksTheMethodInAnyCaseUnlistedTakesTheDefault() {
        // Country names match regardless of case; the expected Isha comes 90 minutes after
        // Maghrib.
        assertEquals("16:55", makkah("SAUDI ARABIA").getIsha()); // Umm al-Qura: maghrib + 90 min
        // An unlisted country gives the same Isha as an empty one, meaning the default method.
        assertEquals(makkah("").getIsha(), makkah("Australia").getIsha());
        assertNotEquals(makkah("saudi arabia").getIsha(), makkah("").getIsha());
        // Egypt and Pakistan map to different methods, which shows in their Fajr times.
        assertNotEquals(makkah("egypt").getFajr(), makkah("pakistan").getFajr());
    }
}
