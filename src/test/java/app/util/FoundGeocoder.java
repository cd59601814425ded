/*
 * A Robolectric shadow of Geocoder for tests that need a lookup to succeed. Both listener-based
 * lookups, by name and by position, answer immediately on the calling thread with the one fixed
 * Cairo address, whatever the input.
 */
package app.util;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A geocoder that finds every name and position at FOUND (Robolectric's answers none by default). */
@Implements(Geocoder.class)
public class FoundGeocoder {
    /**
     * One shared instance, so tests can assertSame against what the code under test posts.
     */
    public static final Address FOUND = new Address(Locale.US);

    static {
        FOUND.setLocality("Cairo");
        FOUND.setCountryName("Egypt");
        FOUND.setLatitude(30.5);
        FOUND.setLongitude(31.5);
    }

    @Implementation
    protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
        listener.onGeocode(Collections.singletonList(FOUND));
    }

    @Implementation
    protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
        listener.onGeocode(Collections.singletonList(FOUND));
    }
}
