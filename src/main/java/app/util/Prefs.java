package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. Several names stand for one key.
 */
public final class Prefs {

    public static final String KEY_LATITUDE = "latitude";
    public static final String LATITUDE_KEY = KEY_LATITUDE;
    public static final String KEY_LONGITUDE = "longitude";
    public static final String LONGITUDE_KEY = KEY_LONGITUDE;
    public static final String KEY_COUNTRY = "country";
    public static final String COUNTRY_KEY = KEY_COUNTRY;
    /** The alarms compute with the stored country, as the screens do. */
    public static final String KEY_TIME_ZONE = KEY_COUNTRY;
    public static final String KEY_ADDRESS = "address";
    public static final String ADDRESS_KEY = KEY_ADDRESS;
    public static final String TASBEEH_COUNT = "TASBEEH_COUNT";
    public static final String ACTION_NOTIFICATION = "qibla.rambaz.com.ACTION_NOTIFICATION";

    private static final String FILE = "qibla_prefs";

    private Prefs() { }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static double getDouble(Context c, String key) {
        return Double.longBitsToDouble(prefs(c).getLong(key, Double.doubleToLongBits(0.0)));
    }

    public static double read(Context c, String key) {
        return getDouble(c, key);
    }

    public static double getDoublePref(Context c, String key) {
        return getDouble(c, key);
    }

    public static void putDouble(Context c, String key, double value) {
        prefs(c).edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    public static void setDoublePref(Context c, String key, double value) {
        putDouble(c, key, value);
    }

    public static String getString(Context c, String key) {
        return prefs(c).getString(key, "");
    }

    public static String getStringPref(Context c, String key) {
        return getString(c, key);
    }

    public static String readTimeZone(Context c, String key) {
        return getString(c, key);
    }

    public static void putString(Context c, String key, String value) {
        prefs(c).edit().putString(key, value).apply();
    }

    public static int getInt(Context c, String key) {
        return prefs(c).getInt(key, 0);
    }

    public static void putInt(Context c, String key, int value) {
        prefs(c).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context c, String key, boolean defaultValue) {
        return prefs(c).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context c, String key, boolean value) {
        prefs(c).edit().putBoolean(key, value).apply();
    }
}
