/*
 * Robolectric tests of QiblaActivity for a fix in London. fixAt enables GPS and plants the last
 * known fix, granting both location permissions only when asked. The tests read back the bearing
 * and distance texts, the address label and its saved parts, and the error state with no fix. They
 * also cover the path through a permission request, and the dial and pin rotations driven by
 * sensor events, with listener registration across stop and start. The last test checks that the
 * picked compass style is kept in Prefs.
 */
package qibla.rambaz.com.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.util.GeoManager;
import app.util.Prefs;
import com.applika.qibla.direction.R;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QiblaActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void fixAt(double lat, double lng, boolean permitted) {
        // The fix is planted either way, so a test without permission still has a location waiting
        // once permission arrives.
        if (permitted) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private String text(QiblaActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int shownRes(QiblaActivity a, int id) {
        // Robolectric records which resource a drawable was loaded from, so the shown image can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fixGivesBearingDistanceAndAddress() {
        fixAt(51.5074, -0.1278, true);
        QiblaActivity a = Robolectric.setupActivity(QiblaActivity.class);
        // London's bearing is stored as about 118.99 under kiblat_derajat and shown rounded to
        // 119, not cut to 118; the distance to the Kaaba is shown as 4794 km.
        assertEquals("119 °", text(a, R.id.angle));
        assertEquals(118.99f, a.getFloatPref("kiblat_derajat"), 0.01f);
        assertEquals("Distance from Kaaba: 4794 km", text(a, R.id.txtQiblaLocatonKm));
        Address address = new Address(Locale.UK);
        address.setLocality("London");
        address.setCountryName("United Kingdom");
        // Posting an address to GeoManager's live data updates the label as locality, country and
        // saves the two parts under separate Prefs keys.
        GeoManager.getAddressLiveData().setValue(address);
        assertEquals("London, United Kingdom", text(a, R.id.txtLoaction));
        assertEquals("London", Prefs.getString(app, Prefs.ADDRESS_KEY));
        assertEquals("United Kingdom", Prefs.getString(app, Prefs.COUNTRY_KEY));
    }

    @Test
    public void noLocationShowsErrorAndGpsDialog() {
        // Permission is granted but no fix is planted: the qibla view is hidden, the error text is
        // shown and an alert dialog opens.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        QiblaActivity a = Robolectric.setupActivity(QiblaActivity.class);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.qiblaTop).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_error).getVisibility());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void grantingPermissionFillsBearing() {
        fixAt(51.5074, -0.1278, false);
        QiblaActivity a = Robolectric.setupActivity(QiblaActivity.class);
        // Without permission the angle text holds a notice and the activity requests permission;
        // the test then replays that request.
        assertEquals("Location permission not granted yet", text(a, R.id.angle));
        PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Both entries are 0, which is PackageManager.PERMISSION_GRANTED, and the shadow grant
        // comes first so the activity's own permission checks agree with the result; the screen
        // then shows the same bearing and distance as when permission is given from the start.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertEquals("119 °", text(a, R.id.angle));
        assertEquals("Distance from Kaaba: 4794 km", text(a, R.id.txtQiblaLocatonKm));
    }

    @Test
    public void sensorReadingsTurnDialAndPinWhileShown() {
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accel);
        sensors.addSensor(magnet);
        fixAt(51.5074, -0.1278, true);
        // The controller is kept so the lifecycle can be driven after the sensor events.
        ActivityController<QiblaActivity> c = Robolectric.buildActivity(QiblaActivity.class).setup();
        // Lying flat, magnetic north to the device's left: facing east, azimuth 90.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[]{0, 0, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, new float[]{-20, 0, -40}).build());
        // The dial turns against the heading; the pin also adds London's qibla bearing, 118.99°.
        float[] expected = {-90f, 28.99f};
        int[] ids = {R.id.dial, R.id.imgPin};
        for (int i = 0; i < 2; i++) {
            // getAnimation returns the base Animation type, so the target angle is read from its
            // mToDegrees field by reflection.
            float to = ReflectionHelpers.getField(c.get().findViewById(ids[i]).getAnimation(), "mToDegrees");
            assertEquals(expected[i], to, 0.01f);
        }
        // Stopping must unregister every sensor listener, and starting again must register exactly
        // one.
        c.pause().stop();
        assertTrue(sensors.getListeners().isEmpty());
        c.start().resume();
        assertEquals(1, sensors.getListeners().size());
    }

    @Test
    public void pickedStyleShowsNowAndOnReturn() {
        fixAt(51.5074, -0.1278, true);
        QiblaActivity a = Robolectric.setupActivity(QiblaActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertEquals(8, list.getAdapter().getItemCount());
        // Tapping the third style, position 2, saves compass3 and pin3 under QIBLA_THE and
        // QIBLA_PIN.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(R.drawable.compass3, Prefs.getInt(app, "QIBLA_THE"));
        assertEquals(R.drawable.pin3, Prefs.getInt(app, "QIBLA_PIN"));
        // A second activity opened afterwards must read the pick back from Prefs, and the first
        // must already show it.
        QiblaActivity again = Robolectric.setupActivity(QiblaActivity.class);
        for (QiblaActivity q : new QiblaActivity[]{a, again}) {
            assertEquals(R.drawable.compass3, shownRes(q, R.id.dial));
            assertEquals(R.drawable.pin3, shownRes(q, R.id.imgPin));
        }
    }
}
