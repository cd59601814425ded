/*
 * Robolectric tests of PrayerActivity, for a fix in Makkah or for a city picked through search.
 * openAtMakkah plants the last GPS fix, opens the activity and then pushes a geocoded address into
 * GeoManager's live data. screen flattens the place header, the date and the seven prayer rows
 * into one string. expected builds the same string from today plus an offset and times from
 * AlarmSchedulerTest.shown, so each test compares whole screens. setUp grants fine location and
 * allows exact alarms before every test.
 */
package qibla.rambaz.com.activities;

import static app.location.AlarmSchedulerTest.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.location.*;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import app.location.AlarmSchedulerTest;
import app.util.*;
import com.applika.qibla.direction.R;
import entities.LocationModel;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PrayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system location manager, used to plant the last fix and to switch providers.
     */
    private final ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
    private Activity a;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // Exact alarms are allowed by default; the switch test turns this off part way through.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    private void openAtMakkah() {
        Location fix = new Location("gps");
        fix.setLatitude(21.4225);
        fix.setLongitude(39.8262);
        lm.setLastKnownLocation("gps", fix);
        a = Robolectric.setupActivity(PrayerActivity.class);
        Address place = new Address(Locale.US);
        place.setLocality("Mecca");
        place.setCountryName("Saudi Arabia");
        // The address is set after the activity opens, through the live data the activity
        // observes, so the header shows Mecca, Saudi Arabia.
        GeoManager.getAddressLiveData().setValue(place);
    }

    private View row(int i) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Creates a new holder of view type 0 and binds position i into it, so row contents can be
        // read without the list laying out any children; every call builds a fresh view.
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String screen() {
        View top = a.getWindow().getDecorView();
        String s = text(top, R.id.txtTimeType) + "|" + text(top, R.id.txtEnglishDate) + "|";
        for (int i = 0; i < 7; i++) s += text(row(i), R.id.txtPrayerName) + " " + text(row(i), R.id.txtPrayerTime) + ";";
        return s;
    }

    private static String expected(String place, int days, String[] t) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // The date uses the default locale's month names and today's date moved by days, and the
        // seven names are in the order the rows are expected to appear.
        String s = place + "|" + new SimpleDateFormat("dd MMMM yyyy").format(c.getTime()) + "|";
        for (int i = 0; i < 7; i++) s += "Fajr Sunrise Dhuhr Asr Sunset Maghrib Isha".split(" ")[i] + " " + t[i] + ";";
        return s;
    }

    private String makkah(int days) throws Exception {
        // Times for the Makkah coordinates, passing saudi arabia in lower case as the country
        // argument.
        return expected("Mecca, Saudi Arabia", days, shown(21.4225, 39.8262, "saudi arabia", days));
    }

    @Test
    public void fixShowsTheDayArrowsStep30DaysEachWay() throws Exception {
        openAtMakkah();
        assertEquals(makkah(0), screen());
        // The Islamic date is expected as a number, a word and a year in the 1400s, separated by
        // dashes.
        assertTrue(text(a.getWindow().getDecorView(), R.id.txtIslamicDate).matches("\\d+ - \\S+ - 14\\d\\d"));
        a.findViewById(R.id.imgRighrArrow).performClick();
        assertEquals(makkah(1), screen());
        // The offset is clamped to 30 days each way. After +1, forty right taps stop at +30 and
        // seventy left taps stop at -30; without the limits the result would be 1 + 40 - 70 = -29.
        for (int i = 0; i < 40; i++) a.findViewById(R.id.imgRighrArrow).performClick();
        for (int i = 0; i < 70; i++) a.findViewById(R.id.imgArrowLeft).performClick();
        assertEquals(makkah(-30), screen());
    }

    @Test
    public void placeOpensSearchPickedCityReplacesTimesInItsClock() throws Exception {
        TimeZone device = TimeZone.getDefault();
        // The phone's zone is set to Karachi, which differs from Jakarta, so the pattern checks
        // below catch times shown in the phone's clock; finally restores the original zone for
        // later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Karachi"));
        try {
            openAtMakkah();
            // The view is moved ten days ahead first, and the expected screen keeps offset 10, so
            // picking a city does not reset the day.
            for (int i = 0; i < 10; i++) a.findViewById(R.id.imgRighrArrow).performClick();
            a.findViewById(R.id.txtTimeType).performClick();
            // Tapping the place header must open SearchLoacationActivity for a result with request
            // code 190.
            ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(190, search.requestCode);
            assertEquals(SearchLoacationActivity.class.getName(), search.intent.getComponent().getClassName());
            // Returns RESULT_OK with a LocationModel under the user extra, as the search screen
            // would, with the coordinates given as strings.
            shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK,
                    new Intent().putExtra("user", new LocationModel("Jakarta", "Indonesia", "-6.2", "106.8")));
            assertEquals(expected("Jakarta, Indonesia", 10, shown(-6.2, 106.8, "indonesia", 10)), screen());
            // Jakarta's clock (UTC+7), not the phone's: Fajr after 4 AM, Maghrib about 6 PM all year.
            assertTrue(text(row(0), R.id.txtPrayerTime).matches("04:\\d\\d AM"));
            assertTrue(text(row(5), R.id.txtPrayerTime).matches("0[56]:\\d\\d PM"));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void switchSavesReschedulesAsksForExactAlarms() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The alarm counts below depend on the alarms prepared here by
        // AlarmSchedulerTest.alarmsAfterHome.
        AlarmSchedulerTest.alarmsAfterHome(app);
        openAtMakkah();
        Switch fajr = row(0).findViewById(R.id.switchAlarm);
        assertTrue(fajr.isChecked());
        // Turning the Fajr switch off saves the first alarm as disabled and leaves four alarms
        // scheduled.
        fajr.performClick();
        assertFalse(Prefs.getAlarms(app).get(0).isEnabled());
        assertEquals(4, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // With exact alarms refused, turning Fajr back on still raises the count from 4 to 5 and
        // also shows the exact-alarm permission dialog.
        fajr.performClick();
        assertEquals(5, alarms.getScheduledAlarms().size());
        assertEquals(app.getString(R.string.permission_exact_alarm_message), dialogText());
    }

    private static String dialogText() {
        // Reads the standard message view of the most recent dialog.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void noFixNothingSavedGpsOffShowsGpsDialog() {
        // No fix is planted in this test and GPS is turned off, so opening the activity shows the
        // GPS dialog.
        lm.setProviderEnabled("gps", false);
        Robolectric.setupActivity(PrayerActivity.class);
        assertEquals(app.getString(R.string.gps_dialog_message), dialogText());
    }
}
