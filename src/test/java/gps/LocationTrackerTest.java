/*
 * Tests LocationTracker against Robolectric's shadow location manager. With fine location granted
 * and only the network provider on, a new tracker reports that provider's last known fix. It
 * follows later simulated fixes once the main looper has run, and keeps its last value after
 * stopTracking. Without the permission it reports no location and a latitude of 0.0.
 */
package gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    /**
     * Builds a fix tagged with the network provider, the one provider the first test leaves
     * enabled.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void givesTheLastFixUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // GPS is off, so the tracker can only take its readings from the network provider.
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(24.86, 67.0));

        LocationTracker tracker = new LocationTracker(app);
        assertTrue(tracker.canGetLocation());
        assertEquals(24.86, tracker.getLatitude(), 1e-9);
        assertEquals(67.0, tracker.getLongitude(), 1e-9);

        manager.simulateLocation(fix(25.0, 68.0));
        // Updates reach the tracker through the main looper, so the looper is idled before
        // reading.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25.0, tracker.getLatitude(), 1e-9);

        tracker.stopTracking();
        // Sent after stopTracking: the tracker no longer listens, so latitude stays 25.0 instead
        // of becoming 1.
        manager.simulateLocation(fix(1, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25.0, tracker.getLatitude(), 1e-9);
    }

    @Test
    public void noPermissionMeansNoLocation() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // A fix is available but no permission is granted, so the tracker ignores it and latitude
        // is exactly 0.0, checked with zero tolerance.
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(21.4, 39.8));

        LocationTracker tracker = new LocationTracker(app);
        assertFalse(tracker.canGetLocation());
        assertEquals(0.0, tracker.getLatitude(), 0);
    }
}
