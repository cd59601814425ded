/*
 * Robolectric tests of the home screen. They cover today's date in Gregorian and Hijri form, place
 * lookup and the next-prayer countdown after a completed relaunch, and the permission check on the
 * prayer and qibla buttons. They also cover the other buttons and drawer items, and back. launch
 * grants fine location, coarse location and notification permission when asked, then builds the
 * activity; start keeps only the activity. Grants are made on the shadow application, so they hold
 * for the rest of the test.
 */
package qibla.rambaz.com.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.applika.qibla.direction.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.util.FoundGeocoder;
import app.util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class SelectionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SelectionActivity start(boolean permitted) {
        return launch(permitted).get();
    }

    private ActivityController<SelectionActivity> launch(boolean permitted) {
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        }
        // setup runs the activity through create, start, post-create, resume and visible, so the
        // screen is fully shown before any click.
        return Robolectric.buildActivity(SelectionActivity.class).setup();
    }

    private static String text(SelectionActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodayInBothCalendars() {
        SelectionActivity a = start(false);
        // Matches e.g. "Saturday 02 April,\n2022": a word, a two-digit day, a word, a comma, a
        // line break and a four-digit year.
        assertTrue(text(a, R.id.txtEnglishDate).matches("\\w+ \\d\\d \\w+,\\n\\d{4}"));
        // Matches e.g. "1 Ramadan,\n1445 AH": one or two digits and a month name of letters,
        // underscores or hyphens. The year must be 14xx, so the check holds only for Hijri years
        // 1400 to 1499.
        assertTrue(text(a, R.id.txtIslamicDate).matches("\\d{1,2} [A-Za-z_-]+,\\n14\\d\\d AH"));
    }

    @Test
    @Config(shadows = FoundGeocoder.class)
    public void relaunchDoneResolvesPlaceAndCountsDownToNextPrayer() {
        // A last-known GPS fix in Cairo with GPS enabled; the geocode of this fix gives the
        // "Cairo, Egypt" label checked below.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.04);
        fix.setLongitude(31.24);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ActivityController<SelectionActivity> c = launch(true);
        SelectionActivity a = c.get();

        // Called directly with null instead of going through a real relaunch. Two seconds of
        // looper time then let posted and delayed work run before the checks.
        a.onRelaunchCompleted(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("Cairo, Egypt", text(a, R.id.txtCurrentLoc));
        // The country and the unchanged latitude (30.04, within 1e-9) are saved to Prefs.
        assertEquals("Egypt", Prefs.getString(a, Prefs.KEY_COUNTRY));
        assertEquals(30.04, Prefs.getDouble(a, Prefs.KEY_LATITUDE), 1e-9);
        assertFalse(text(a, R.id.txtPrayerName).isEmpty());
        // The next prayer time is in 12-hour form, e.g. "05:12 PM". The countdown is hours,
        // minutes and seconds joined by " : ", e.g. "02 : 14 : 09".
        assertTrue(text(a, R.id.txtPrayerTime).matches("\\d\\d:\\d\\d [AP]M"));
        String remaining = text(a, R.id.txtPrayerRemaining);
        assertTrue(remaining.matches("\\d\\d : \\d\\d : \\d\\d"));
        // Away for 5 s: the countdown goes on from the right time on return.
        c.pause();
        // idleFor moves the clock 5 s while paused. The check after resume only proves the text
        // changed, not by how much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        c.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(remaining, text(a, R.id.txtPrayerRemaining));
    }

    @Test
    public void prayerAndQiblaAskForLocationFirstThenOpen() {
        SelectionActivity a = start(false);
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.btnPrayer).performClick();
        // Without permission, the button starts only the system permission request, which
        // Robolectric records as an activity with the REQUEST_PERMISSIONS action. The null next
        // shows no prayer screen was opened alongside it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", sa.getNextStartedActivity().getAction());
        assertNull(sa.getNextStartedActivity());

        // Granted after the screen is up, so the buttons must check permission when clicked rather
        // than once at creation.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        a.findViewById(R.id.btnQibla).performClick();
        assertEquals(QiblaActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btnPrayer).performClick();
        assertEquals(PrayerActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonsAndDrawerOpenTheirScreens() {
        SelectionActivity a = start(true);
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.btnTasbeeh).performClick();
        assertEquals(TasbeehCounterActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btnConverter).performClick();
        assertEquals(DateConverterActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Here imgBack opens the drawer instead of leaving the screen. The drawer slides, so 50
        // steps of 20 ms (1 s in all), each with computeScroll, are needed before isDrawerOpen
        // reports true.
        a.findViewById(R.id.imgBack).performClick();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll(); // Robolectric draws nothing, so drive the slide
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        NavigationView nav = a.findViewById(R.id.nav_layout);
        // Items are passed to onNavigationItemSelected directly rather than tapped. Share starts a
        // chooser and settings starts SettingsActivity. Rate us adds a fragment, checked only
        // after the looper runs because fragment transactions are posted.
        a.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share));
        assertEquals(Intent.ACTION_CHOOSER, sa.getNextStartedActivity().getAction());
        a.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        assertEquals(SettingsActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        a.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_Rate_Us));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void backRunsTheExitReviewThatFinishesTheScreen() {
        SelectionActivity a = start(false);
        // Back goes through the OnBackPressedDispatcher as a system back would. The exit flow must
        // finish the screen once the looper has run.
        a.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
