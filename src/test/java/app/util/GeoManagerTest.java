package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.Looper;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GeoManagerTest {

    @Test
    @Config(shadows = FoundGeocoder.class)
    public void updateLocationPostsTheFoundAddress() {
        GeoManager.updateLocation(RuntimeEnvironment.getApplication(), 30.0, 31.2);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(FoundGeocoder.FOUND, GeoManager.getAddressLiveData().getValue());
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
