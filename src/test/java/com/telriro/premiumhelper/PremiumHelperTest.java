/*
 * Exercises PremiumHelper end to end under Robolectric. It covers start-up ordering and the config
 * fetch, fetch capping and disabling, refresh on return to the foreground, the splash delay,
 * interstitial capping, the delayed ad, the permission requester, and relaunch handling with the
 * exit review. Start-up work runs off the main thread, so idleUntil, started and restart poll the
 * main looper until the helper reports it is initialized. restart initializes again with a new
 * config. Preferences written earlier in a test, such as the fetch timestamp, carry into the later
 * restart.
 */
package com.telriro.premiumhelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import com.telriro.ads.AdShowError;
import com.telriro.ads.InterstitialCallback;
import com.telriro.permissions.MultiplePermissionsRequester;
import com.telriro.premiumhelper.configuration.Configuration;
import com.telriro.premiumhelper.performance.StartupPerformanceTracker;
import com.telriro.premiumhelper.ui.relaunch.OnRelaunchListener;
import com.telriro.premiumhelper.ui.relaunch.RelaunchResult;
import com.telriro.premiumhelper.util.InitTaskRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.ActivityUtils;
import kotlin.Unit;
import qibla.rambaz.com.activities.SelectionActivity;
import qibla.rambaz.com.activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class PremiumHelperTest {
    /**
     * Preference key holding when the config was last fetched; tests set it to put a start inside
     * or outside the capping window.
     */
    static final String TOTO_TIME = "toto_get_config_timestamp";

    /** Start-up runs on IO threads and hops to the main looper: idle it until done. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds, each idling the looper and sleeping 5 ms, before the final assert
        // fails the test.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    static PremiumHelper started() throws InterruptedException {
        PremiumHelper helper = PremiumHelper.getInstance();
        idleUntil(() -> helper.getInitialized().getValue());
        return helper;
    }

    private static PremiumHelper restart(Configuration.AppConfig.Builder config) throws InterruptedException {
        // Every restart names SelectionActivity as the main activity, the one the splash is
        // expected to open.
        PremiumHelper.initialize(RuntimeEnvironment.getApplication(),
                config.mainActivityClass(SelectionActivity.class).build());
        return started();
    }

    @Test
    public void startUpRunsBothPhasesInOrderThenFinishes() throws Exception {
        PremiumHelper helper = started();
        StartupPerformanceTracker t = StartupPerformanceTracker.getInstance();
        String check = StartupPerformanceTracker.INIT_CHECK;
        // Both config fetches must end before the init check starts, and initialization must
        // finish after that check ends, so the two phases run in sequence.
        long checkStart = t.getSpan(check).getStart();
        assertTrue(t.getSpan(StartupPerformanceTracker.TESTY_CONFIG).getEnd() < checkStart);
        assertTrue(t.getSpan(StartupPerformanceTracker.TOTO_CONFIG).getEnd() < checkStart);
        assertTrue(t.getInitializationFinishedAt() > t.getSpan(check).getEnd());
        // A fresh start makes exactly one config request, stores its timestamp, and records a
        // start count of 1.
        assertEquals(1, helper.getToto().getConfigRequests());
        assertTrue(helper.getPreferences().getLong(TOTO_TIME, 0) > 0);
        assertEquals(1L, helper.getPreferences().getLong(InitTaskRunner.START_COUNT, 0));
        assertNotNull(helper.getAdNetworkSelector());
    }

    @Test
    public void totoIsSkippedWhenCappedOrDisabled() throws Exception {
        // Stamping the fetch time as now puts the next start inside the capping window.
        started().getPreferences().put(TOTO_TIME, System.currentTimeMillis());
        PremiumHelper capped = restart(new Configuration.AppConfig.Builder(false));
        assertTrue(StartupPerformanceTracker.getInstance().getTotoCapped());
        // When capped, no span is recorded for the config step at all.
        assertNull(StartupPerformanceTracker.getInstance().getSpan(StartupPerformanceTracker.TOTO_CONFIG));
        assertEquals(0, capped.getToto().getConfigRequests());

        // With TOTO_ENABLED false, the skip reason reads "disabled" and no request is made.
        PremiumHelper off = restart(new Configuration.AppConfig.Builder(false).set(Configuration.TOTO_ENABLED, false));
        assertEquals("disabled", StartupPerformanceTracker.getInstance().getTotoSkipReason());
        assertEquals(0, off.getToto().getConfigRequests());
    }

    @Test
    public void returnToForegroundRefreshesToto() throws Exception {
        started();
        // A capping of 0 hours lets this start fetch, giving a count of 1.
        PremiumHelper helper = restart(new Configuration.AppConfig.Builder(false).set(Configuration.TOTO_CAPPING_HOURS, 0L));
        assertEquals(1, helper.getToto().getConfigRequests());
        // A timestamp of 1 lets the later check prove that a new fetch time was written.
        helper.getPreferences().put(TOTO_TIME, 1L);
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        // Stopping and restarting sends the app to the background and back, which must cause a
        // second fetch.
        c.pause().stop().restart().start().resume();
        idleUntil(() -> helper.getToto().getConfigRequests() == 2 && helper.getPreferences().getLong(TOTO_TIME, 0) > 1L);
    }

    @Test
    public void splashWaitsTheMinimumThenOpensTheMainActivity() throws Exception {
        started();
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        // Nothing is started at 1400 ms, and SelectionActivity is started by 1600 ms, so the
        // splash minimum lies between the two.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(SelectionActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has handed off.
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void interstitialShowsThenIsCapped() throws Exception {
        PremiumHelper helper = started();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first interstitial is shown and stamps the capping time read below.
        ActivityUtils.showInterstitial(activity);
        assertEquals(1, helper.getAdManager().getInterstitialsShown());
        assertTrue(helper.getPreferences().getLong("interstitial_capping_timestamp", 0) > 0);

        List<Object> seen = new ArrayList<>();
        // Both later calls fall inside the cap. This callback gets code -2 and "CAPPING_SKIP", and
        // the next one, through AdCallbackAdapter, runs its lambda.
        helper.showInterstitialAd(activity, new InterstitialCallback() {
            @Override
            public void onFailedToShow(AdShowError error) {
                seen.add(error.getCode());
                seen.add(error.getMessage());
            }
        });
        helper.showInterstitialAd(activity, new AdCallbackAdapter(() -> {
            seen.add("lambda");
            return Unit.INSTANCE;
        }));
        assertEquals(Arrays.asList(-2, "CAPPING_SKIP", "lambda"), seen);
        // Still one: neither capped call reached the ad.
        assertEquals(1, helper.getAdManager().getInterstitialsShown());
    }

    @Test
    public void happyMomentShowsAfterItsDelay() throws Exception {
        PremiumHelper helper = started();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A 1500 ms delay: nothing is shown at 1400 ms, and one ad is shown by 1600 ms.
        ActivityUtils.showAd(activity, 1500);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(0, helper.getAdManager().getInterstitialsShown());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, helper.getAdManager().getInterstitialsShown());
    }

    @Test
    public void permissionRequesterAsksAndCallsBackOnGrant() throws Exception {
        started();
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity activity = c.get();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        int[] granted = {0};
        // The callback counts grants, and it must not fire when permission is only requested.
        MultiplePermissionsRequester requester = ActivityUtils.createPermissionsRequester(activity, location, () -> granted[0]++);
        c.start().resume();
        assertFalse(requester.hasPermissions());
        requester.request();
        // The shadow records the request, so the asked permissions and the request code can be
        // checked and reused.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(location), Arrays.asList(asked.requestedPermissions));
        assertEquals(0, granted[0]);

        // Granting in the shadow app makes hasPermissions true, and the call after it delivers the
        // result the system would send.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        activity.onRequestPermissionsResult(asked.requestCode, location,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, granted[0]);
        assertTrue(requester.hasPermissions());
    }

    /**
     * The test's main activity records each relaunch's afterSplash flag and exits on back only
     * when ActivityUtils.shouldExit allows it.
     */
    public static class Main extends AppCompatActivity implements OnRelaunchListener {
        final List<Boolean> relaunches = new ArrayList<>();

        @Override
        public void onRelaunchCompleted(RelaunchResult result) {
            relaunches.add(result.getAfterSplash());
        }

        @Override
        public void handleBackPress() {
            if (ActivityUtils.shouldExit(this)) finish();
        }
    }

    @Test
    public void relaunchAfterSplashAndOnReturnButNotFromSettingsAndExitReviewOnBack() throws Exception {
        PremiumHelper helper = started();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Waiting 1600 ms lets the splash open the main activity, and destroying the splash then
        // yields the first relaunch, flagged as after the splash.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
        splash.pause().stop().destroy();
        assertEquals(Arrays.asList(true), c.get().relaunches);

        c.pause().stop().restart().start().resume();
        // A return from the background adds a second relaunch, not after the splash, and that
        // return shows one interstitial.
        assertEquals(Arrays.asList(true, false), c.get().relaunches);
        assertEquals(1, helper.getAdManager().getInterstitialsShown());

        // Marking a settings launch makes the next return skip the relaunch, so the count stays 2.
        ActivityUtils.prepareSettingsLaunch();
        c.pause().stop().restart().start().resume();
        assertEquals(2, c.get().relaunches.size());

        // Back shows the exit review, records it in preferences, and lets the activity finish.
        c.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(helper.getPreferences().getBoolean(PremiumHelper.EXIT_REVIEW_SHOWN, false));
        assertTrue(c.get().isFinishing());
    }
}
