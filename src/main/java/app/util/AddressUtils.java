package app.util;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Address;
import android.os.Build;

/**
 * Small helpers around addresses and alarms.
 */
public final class AddressUtils {

    private AddressUtils() { }

    /**
     * The place part of an address, without the country (callers append the country): the city,
     * else the district, else the region. "" when the address names none of them.
     */
    public static String formatAddress(Address address) {
        if (!isEmpty(address.getLocality())) {
            return address.getLocality();
        }
        if (!isEmpty(address.getSubAdminArea())) {
            return address.getSubAdminArea();
        }
        if (!isEmpty(address.getAdminArea())) {
            return address.getAdminArea();
        }
        return "";
    }

    /** Exact alarms need the user's leave from Android 12 (S) on; below it they are always allowed. */
    public static boolean canScheduleExactAlarms(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            return alarmManager != null && alarmManager.canScheduleExactAlarms();
        }
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
