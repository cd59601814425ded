/*
 * Gives callers a position that can be read at any time. The constructor checks permission and
 * registers this object for updates on each enabled provider in PROVIDERS order. It also seeds the
 * fix from the first of those providers with a last known location, and later updates replace the
 * fix through onLocationChanged. Callers should check canGetLocation first, because a missing fix
 * also reads as 0, 0. They must also call stopTracking, since the manager keeps this listener
 * registered until removeUpdates.
 */
package gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * The device's position: the last known fix of the GPS or, failing that, the network provider,
 * kept fresh by their updates until stopTracking. Without location permission or an enabled
 * provider with a fix, canGetLocation is false and the coordinates read 0.
 */
public class LocationTracker implements LocationListener {

    /**
     * Order matters: GPS is tried first, so its last known fix wins over the network's when both
     * have one.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /**
     * Throttle passed to requestLocationUpdates, as a minimum of 60 s and 10 m between updates.
     */
    private static final long MIN_TIME_MS = 60_000;
    private static final float MIN_DISTANCE_M = 10;

    private final LocationManager locationManager;
    private Location location;

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either fine or coarse permission is enough to register.
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // With no manager or no permission nothing is registered, so location stays null and the
        // getters return 0.
        if (locationManager == null || !permitted) {
            return;
        }
        try {
            for (String provider : PROVIDERS) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                // Updates are delivered on the main looper, so onLocationChanged runs on the main
                // thread even when this object was built elsewhere.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                // A null from getLastKnownLocation leaves the next provider to seed the fix; once
                // one is found, later providers only add updates.
                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // A SecurityException or IllegalArgumentException ends the loop early, but providers
            // registered before it keep sending updates.
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /** Ends the updates; the last fix stays readable. */
    public void stopTracking() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(@NonNull String provider) { }

    @Override
    public void onProviderDisabled(@NonNull String provider) { }
}
