/*
 * Tests GeoManager's address lookup and AddressUtils' formatting under Robolectric, with
 * FoundGeocoder answering lookups. The first test idles the main looper before reading the
 * LiveData. The second forces SDK 32 and checks that the worker thread named "getAddress" ends.
 * The third walks the fallback from locality to admin area to an empty string.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.Build;
import android.os.Looper;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GeoManagerTest {

    @Test
    @Config(shadows = FoundGeocoder.class)
    public void updateLocationPostsTheFoundAddress() {
        GeoManager.updateLocation(RuntimeEnvironment.getApplication(), 30.0, 31.2);
        // The address only appears after idling, so it reaches the LiveData by way of the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(FoundGeocoder.FOUND, GeoManager.getAddressLiveData().getValue());
    }

    @Test
    @Config(shadows = FoundGeocoder.class)
    public void lookupThreadQuitsBelowApi33() throws Exception {
        // Lowering SDK_INT through reflection sends GeoManager down its pre-33 path, where
        // Geocoder's listener API doesn't exist.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        // Clearing the address first matters: the comment's rule is that the lookup only runs when
        // no address is held.
        GeoManager.getAddressLiveData().setValue(null); // no address yet, so the lookup runs
        GeoManager.updateLocation(RuntimeEnvironment.getApplication(), 30.0, 31.2);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Each such thread gets up to 5 s to end before the check that it is no longer alive.
            if (t.getName().equals("getAddress")) t.join(5000);
            assertFalse(t.getName().equals("getAddress") && t.isAlive());
        }
    }

    @Test
    public void formatAddressFallsBackFromCityToRegion() {
        Address address = new Address(Locale.US);
        assertEquals("", AddressUtils.formatAddress(address));
        address.setAdminArea("Punjab");
        assertEquals("Punjab", AddressUtils.formatAddress(address));
        address.setLocality("Lahore");
        assertEquals("Lahore", AddressUtils.formatAddress(address));
    }
}
