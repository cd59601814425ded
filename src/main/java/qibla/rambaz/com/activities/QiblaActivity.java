/*
 * Turns device compass readings into a rotating dial and a qibla pin, and shows the bearing,
 * distance and address for the current position. onCreate builds a location-permission requester,
 * then setupCompass either requests permission or, when it is already held, runs
 * updateQiblaDirection and updateDistance. The bearing computed there is saved in shared
 * preferences under kiblat_derajat and read back on each compass reading. Each new azimuth from
 * the Compass listener drives rotateDial, rotateQiblaOffset and rotatePin in that order, all
 * sharing currentAzimuth. Lifecycle callbacks start and stop the Compass, and the style picker
 * reloads the dial and pin images from Prefs.
 */
package qibla.rambaz.com.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applika.qibla.direction.R;
import com.hassanjamil.hqibla.Compass;
import com.hassanjamil.hqibla.CompassActivity;
import com.telriro.permissions.MultiplePermissionsRequester;

import base.BaseActivity;

import adapters.CompassAdapter;

import models.CompassStyle;

import app.util.ActivityUtils;
import app.util.AddressUtils;
import app.util.GeoManager;
import app.util.Prefs;

import gps.LocationTracker;

import java.util.ArrayList;
import java.util.Locale;

public class QiblaActivity extends BaseActivity {

    private static final String TAG = CompassActivity.class.getSimpleName();

    private ImageView dialImage;
    private TextView angleText;
    ImageView pinImage;
    /**
     * Holds the qibla bearing under kiblat_derajat, written by updateQiblaDirection and read by
     * rotatePin and rotateQiblaOffset.
     */
    SharedPreferences prefs;
    RelativeLayout topLayout;
    TextView distanceText;
    TextView locationText;
    RecyclerView recyclerView;
    TextView errorText;
    /**
     * Replaced by a fresh tracker on every updateQiblaDirection call and set to null in onStop.
     */
    LocationTracker gpsTracker;

    private Compass compassHelper;
    /**
     * Last azimuth handed to a rotate method, in degrees; it is the start angle of the next
     * animation.
     */
    private float currentAzimuth;
    private MultiplePermissionsRequester permissionsRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qibla);

        prefs = getSharedPreferences("", MODE_PRIVATE);
        gpsTracker = new LocationTracker(this);

        dialImage = findViewById(R.id.dial);
        angleText = findViewById(R.id.angle);
        pinImage = findViewById(R.id.imgPin);
        topLayout = findViewById(R.id.qiblaTop);
        locationText = findViewById(R.id.txtLoaction);
        distanceText = findViewById(R.id.txtQiblaLocatonKm);
        recyclerView = findViewById(R.id.recyclerView);
        errorText=findViewById(R.id.tv_error);

        // Must exist before setupCompass, which calls request() when permission is missing; once
        // granted, onPermissionGranted computes bearing and distance.
        permissionsRequester = ActivityUtils.createPermissionsRequester(
                this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                this::onPermissionGranted
        );

        setupCompass();
        setupList();
        // Runs whether or not permission is held; when it already is, setupCompass has run
        // updateDistance once before this.
        updateDistance();
        setupBackButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so no option items appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (compassHelper != null) {
            compassHelper.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored style before the compass restarts, so a style picked earlier shows
        // on return.
        loadCompassImages();
        // This pairs with stop() in onPause and onStop. Both onStart and onResume call start(this), so a
        // normal start calls it twice.
        if (compassHelper != null) {
            compassHelper.start(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "start compass");
        if (compassHelper != null) {
            compassHelper.start(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "stop compass");
        if (compassHelper != null) {
            compassHelper.stop();
        }
        if (gpsTracker != null) {
            // Ends location updates while the screen is hidden; updateQiblaDirection creates a new
            // tracker when it next runs.
            gpsTracker.stopTracking();
            gpsTracker = null;
        }
    }

    public Float getFloatPref(String key) {
        // Returns 0 when the key is absent, so before any bearing has been saved the pin is not
        // offset.
        return prefs.getFloat(key, 0);
    }

    public void putFloatPref(String key, Float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getFloatPref already sees the value.
        editor.apply();
    }

    /**
     * Reads the saved bearing and sets up a 500 ms rotation from the previous reading plus that
     * bearing to −azimuth, then stores the new azimuth in currentAzimuth.
     */
    public void rotateQiblaOffset(float azimuthDegrees) {
        float kiblatDegree = getFloatPref("kiblat_derajat");
        RotateAnimation ra = new RotateAnimation(-this.currentAzimuth + kiblatDegree, -azimuthDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.currentAzimuth = azimuthDegrees;
        ra.setDuration(500);
        ra.setRepeatCount(0);
        ra.setFillAfter(true);
    }

    public void rotateDial(float azimuthDegrees) {
        // Angles are negated so the dial turns against the device: azimuth 10 then 40 animates
        // from −10° to −40°, keeping the dial's north fixed while the phone turns 30° clockwise.
        // Angles are not wrapped, so 350 then 10 animates from −350° to −10°, a 340° turn.
        RotateAnimation ra = new RotateAnimation(-this.currentAzimuth, -azimuthDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.currentAzimuth = azimuthDegrees;
        ra.setDuration(500);
        ra.setRepeatCount(0);
        // fillAfter keeps the final rotation after the 500 ms animation ends; without it the image
        // returns to 0°.
        ra.setFillAfter(true);
        dialImage.startAnimation(ra);
    }

    /**
     * Starts from the previous azimuth offset by the stored bearing under kiblat_derajat and ends
     * at −azimuth offset by the same bearing, so the pin points to the qibla.
     */
    public void rotatePin(float azimuthDegrees) {
        float kiblatDegree = getFloatPref("kiblat_derajat");
        // Example: a saved bearing of 60 and an azimuth of 20 end the pin at −20 + 60 = 40°, i.e.
        // 40° clockwise from the top of the screen, where the qibla lies when the device faces
        // 20°.
        RotateAnimation ra = new RotateAnimation(-this.currentAzimuth + kiblatDegree, -azimuthDegrees + kiblatDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.currentAzimuth = azimuthDegrees;
        ra.setDuration(500);
        ra.setRepeatCount(0);
        ra.setFillAfter(true);
        pinImage.startAnimation(ra);
    }

    public void updateQiblaDirection() {
        // Each call replaces the gpsTracker field with a new tracker, so the one onStop stops is
        // the latest one created here.
        if ((gpsTracker = new LocationTracker(this)).canGetLocation()) {
            setContentVisible(true);
            Log.e("TAG", "GPS is on");
            double latitude = gpsTracker.getLatitude();
            double longitude = gpsTracker.getLongitude();
            // A position of (0, 0) means no fix yet
            if (Math.abs(latitude) < 0.001d && Math.abs(longitude) < 0.001d) {
                angleText.setText(getResources().getString(R.string.location_not_ready));
            } else {
                // Initial bearing from the current position to the Kaaba
                double latB = Math.toRadians(21.422487d);
                double latA = Math.toRadians(latitude);
                double lngDelta = Math.toRadians(39.826206d - longitude);
                // atan2 gives −180° to 180°; adding 360 and taking % 360 maps it to 0–360, so −45°
                // becomes 315°.
                float kiblatDegree = (float) ((Math.toDegrees(Math.atan2(Math.sin(lngDelta) * Math.cos(latB),
                        Math.cos(latA) * Math.sin(latB)
                        - Math.sin(latA) * Math.cos(latB) * Math.cos(lngDelta))) + 360.0d) % 360.0d);
                // Saved so rotatePin can offset the pin on every later compass reading.
                putFloatPref("kiblat_derajat", kiblatDegree);
                // Locale.ENGLISH keeps ASCII digits whatever the device locale; %.0f rounds, so
                // 118.6 shows as 119.
                angleText.setText(String.format(Locale.ENGLISH, "%.0f", kiblatDegree) + " " + getResources().getString(R.string.degree));
            }
        } else {
            // With no location the content is hidden, the compass is stopped inside
            // setContentVisible, and the user is offered the system location settings.
            setContentVisible(false);
            showGpsDialog();
        }
    }

    public void updateDistance() {
        // Uses its own tracker, separate from gpsTracker; when no location is available nothing
        // changes and no dialog is shown.
        LocationTracker tracker = new LocationTracker(this);
        if (tracker.canGetLocation()) {
            setContentVisible(true);
            double lat = tracker.getLatitude();
            double lng = tracker.getLongitude();
            // The same fixed Kaaba coordinates used for the bearing.
            double distanceKm = distanceKm(lat, lng, 21.422487d, 39.826206d);
            distanceText.setText(String.format(getString(R.string.distance_from_kabbah), distanceKm));
            // showAddress fills locationText and saves address and country whenever GeoManager's
            // address LiveData publishes while this activity is active.
            GeoManager.getAddressLiveData().observe(this, this::showAddress);
            GeoManager.updateLocation(this, lat, lng);
        }
    }

    /**
     * Eight dial and pin drawable pairs; list position is the order CompassAdapter shows them in.
     */
    public ArrayList<CompassStyle> buildCompassList() {
        ArrayList<CompassStyle> items = new ArrayList<>();
        items.add(new CompassStyle(R.drawable.compass1, R.drawable.pin1));
        items.add(new CompassStyle(R.drawable.compass2, R.drawable.pin2));
        items.add(new CompassStyle(R.drawable.compass3, R.drawable.pin3));
        items.add(new CompassStyle(R.drawable.compass4, R.drawable.pin4));
        items.add(new CompassStyle(R.drawable.compass5, R.drawable.pin5));
        items.add(new CompassStyle(R.drawable.compass6, R.drawable.pin6));
        items.add(new CompassStyle(R.drawable.comnpass7, R.drawable.pin7));
        items.add(new CompassStyle(R.drawable.compass8, R.drawable.pin8));
        return items;
    }

    private void onBackClicked(View view) {
        ActivityUtils.applyExitTransition(this);
        finish();
    }

    /**
     * Callback for the permission requester; returns null because its return type is Void. When a
     * location is available, updateQiblaDirection replaces the granted message with the bearing or
     * the not-ready text.
     */
    private Void onPermissionGranted() {
        angleText.setText(getResources().getString(R.string.msg_permission_granted));
        updateQiblaDirection();
        updateDistance();
        return null;
    }

    /**
     * Handed to CompassAdapter; applies the enter transition and reloads whichever dial and pin
     * ids are now stored in Prefs.
     */
    private void onLocationReady() {
        ActivityUtils.applyEnterTransition(this);
        loadCompassImages();
    }

    /**
     * Opens the system location settings and finishes this screen, so it is not resumed when the
     * user comes back.
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        ActivityUtils.prepareLocationSettings();
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        finish();
    }

    private static void onCancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void showAddress(Address address) {
        String formatted = AddressUtils.formatAddress(address);
        // A missing country becomes "", so a city with no country shows as "City, ".
        String country = address.getCountryName() != null ? address.getCountryName() : "";
        locationText.setText(formatted + ", " + country);
        // Address and country are also stored in Prefs; RamadanCalenderActivity reads COUNTRY_KEY
        // as its starting country.
        Prefs.putString(this, Prefs.ADDRESS_KEY, formatted);
        Prefs.putString(this, Prefs.COUNTRY_KEY, country);
    }

    /**
     * Degree and radian helpers used only by distanceKm; the bearing code uses Math.toRadians and
     * Math.toDegrees instead.
     */
    private double toRadians(double degree) {
        return (Math.PI * degree) / 180.0d;
    }

    private double toDegrees(double radian) {
        return (180.0d * radian) / Math.PI;
    }

    private void setupList() {
        CompassAdapter adapter = new CompassAdapter(this, buildCompassList(), this::onLocationReady);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void loadCompassImages() {
        int dialRes = Prefs.getInt(this, "QIBLA_THE");
        int pinRes = Prefs.getInt(this, "QIBLA_PIN");
        // A dial id of 0 counts as no style chosen and leaves the layout's own images; only the
        // dial id is tested, and the pin id is applied with it.
        if (dialRes != 0) {
            dialImage.setImageResource(dialRes);
            pinImage.setImageResource(pinRes);
        }
    }

    private void setupCompass() {
        // Runtime location permission exists only from Android M, so older versions go straight to
        // the location work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !ActivityUtils.hasLocationPermission(this)) {
            angleText.setText(getResources().getString(R.string.msg_permission_not_granted_yet));
            permissionsRequester.request();
        } else {
            Log.d(TAG, "setupCompass: fetch gps");
            updateQiblaDirection();
            updateDistance();
        }

        // Created after the permission branch whether or not permission was given; it is started
        // from onStart and onResume, not here.
        compassHelper = new Compass(this);
        Compass.CompassListener listener = new Compass.CompassListener() {
            @Override
            public void onNewAzimuth(float azimuth) {
                // Each call overwrites currentAzimuth, so rotateQiblaOffset and rotatePin take as
                // their start the azimuth rotateDial has just stored.
                rotateDial(azimuth);
                rotateQiblaOffset(azimuth);
                rotatePin(azimuth);
            }
        };
        compassHelper.setListener(listener);
    }

    private void setContentVisible(boolean isVisible) {
        // INVISIBLE, unlike GONE, keeps the views' space so the layout does not shift while the
        // error text shows.
        if (isVisible) {
            topLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            distanceText.setVisibility(View.VISIBLE);
            locationText.setVisibility(View.VISIBLE);
            angleText.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            distanceText.setVisibility(View.INVISIBLE);
            locationText.setVisibility(View.INVISIBLE);
            angleText.setVisibility(View.INVISIBLE);
            errorText.setVisibility(View.VISIBLE);

            // Hiding also stops compass updates; onStart or onResume start it again.
            if (compassHelper != null) {
                compassHelper.stop();
            }
        }
    }

    /**
     * Spherical law of cosines, in kilometres. The central angle in degrees is multiplied by
     * 60 × 1.1515 = 69.09 statute miles per degree, then by 1.609344 km per mile.
     */
    private double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        // Example: points 10° apart along a meridian give a central angle of 10°, so 10 × 69.09 ×
        // 1.609344 ≈ 1111.9 km.
        return toDegrees(Math.acos((Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)))
                + (Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(lon1 - lon2)))))
                * 60.0d * 1.1515d * 1.609344d;
    }

    private void setupBackButton() {
        // The back arrow applies the exit transition before finish().
        findViewById(R.id.imgBack).setOnClickListener(this::onBackClicked);
    }

    public void showGpsDialog() {
        // The positive button opens location settings and closes this screen; the negative one
        // only dismisses the dialog, leaving the content hidden.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.gps_settings_title));
        builder.setMessage(getResources().getString(R.string.gps_settings_text));
        builder.setPositiveButton(getResources().getString(R.string.settings_button_ok), this::openLocationSettings);
        builder.setNegativeButton(getResources().getString(R.string.settings_button_cancel), QiblaActivity::onCancelDialog);
        builder.show();
    }
}
