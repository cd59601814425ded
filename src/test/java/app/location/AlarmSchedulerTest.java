/*
 * Drives AlarmScheduler the way the home screen does, with Makkah saved in Prefs, and inspects
 * what lands in Robolectric's AlarmManager and WorkManager. shown recomputes the prayer screen's
 * seven formatted times for today or a later day. The test uses it to match each alarm's trigger
 * time to the row its request code names. Turning the alarm preference off and scheduling again
 * must leave no alarms.
 */
package app.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import androidx.work.WorkManager;
import app.util.*;
import dates.DateParts;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import prayer.PrayerTimes;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    /** What the home screen does once it has found Makkah. */
    public static List<ScheduledAlarm> alarmsAfterHome(Application app) {
        Prefs.putDouble(app, Prefs.KEY_LATITUDE, 21.4225);
        Prefs.putDouble(app, Prefs.KEY_LONGITUDE, 39.8262);
        Prefs.putString(app, Prefs.KEY_COUNTRY, "Saudi Arabia");
        AlarmScheduler.checkAndSchedule(app);
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** The prayer screen's seven times, days from today. */
    public static String[] shown(double lat, double lng, String country, int days) throws Exception {
        GregorianCalendar c = new GregorianCalendar();
        c.add(Calendar.DATE, days);
        PrayerTimes t = new PrayerTimeCalculator().calculateForDate(new DateParts(c), lat, lng, country, 0);
        // Maghrib fills two rows, as on the prayer screen, so index 5 is its second copy.
        String[] s = {t.getFajr(), t.getSunrise(), t.getDhuhr(), t.getAsr(), t.getMaghrib(), t.getMaghrib(), t.getIsha()};
        for (int i = 0; i < 7; i++) s[i] = PrayerCalculator.formatTime(s[i], PrayerCalculator.getTimeType(lat, lng, country));
        return s;
    }

    @Test
    public void onSetsFiveAlarmsAtShownTimesQueuesWorkOffCancels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ScheduledAlarm> alarms = alarmsAfterHome(app);
        assertEquals(5, alarms.size());
        // Request code 201 + i maps to screen row row[i]. 202 would be sunrise, marked -1 so that
        // an alarm with that code fails by indexing out of range. The five expected alarms carry
        // codes 201 and 203 to 206.
        int[] row = {0, -1, 2, 3, 5, 6}; // code 201+i: row i
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        for (ScheduledAlarm alarm : alarms) {
            Date at = new Date(alarm.triggerAtTime);
            assertTrue(at.after(new Date()));
            // A prayer already past today is set for tomorrow, so the day offset is read from the
            // trigger date itself.
            String[] times = shown(21.4225, 39.8262, "saudi arabia", day.format(at).equals(day.format(new Date())) ? 0 : 1);
            // Compared in 12-hour "hh:mm a" form, the form formatTime returns.
            assertEquals(times[row[shadowOf(alarm.operation).getRequestCode() - 201]], new SimpleDateFormat("hh:mm a").format(at));
        }
        WorkManager wm = WorkManager.getInstance(app);
        // Both unique works must be queued and not yet finished after scheduling.
        assertFalse(wm.getWorkInfosForUniqueWork("work_manger").get().get(0).getState().isFinished());
        assertFalse(wm.getWorkInfosForUniqueWork("work_manger_idle").get().get(0).getState().isFinished());

        // Setting prefKeyIsNot to false turns alarms off; the next checkAndSchedule must cancel
        // every one of them.
        Prefs.putBoolean(app, AlarmScheduler.prefKeyIsNot, false);
        AlarmScheduler.checkAndSchedule(app);
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }
}
