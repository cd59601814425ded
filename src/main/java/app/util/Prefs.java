/*
 * Wraps one private SharedPreferences file with typed getters and setters. Every write uses
 * apply(), which updates memory at once and saves to disk in the background. Doubles are stored as
 * raw long bits and the alarm list as one JSON array string. Each alias shares both the key string
 * and the code path, so any name reads and writes the same value.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. Several names stand for one key.
 */
public final class Prefs {

    /**
     * Each second name is the same string as the first, so a value written under one name is read
     * under the other.
     */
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
        // SharedPreferences has no double type, so the value's IEEE bits are kept in a long. A
        // missing key reads as 0.0, and a key stored with another type makes getLong throw
        // ClassCastException.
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
        // Returns an empty string, never null, for a missing key, because putString with null
        // removes the key.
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

    private static final String KEY_ALARMS = "alarm_items";

    /** The saved alarms of the prayer screen's rows, in row order; null while none are saved. */
    public static java.util.List<models.AlarmItem> getAlarmItems(Context c) {
        // Nothing saved gives null. Callers then choose their own default; for example,
        // PrayerAdapter shows every switch on.
        String json = prefs(c).getString(KEY_ALARMS, null);
        if (json == null) {
            return null;
        }
        try {
            org.json.JSONArray array = new org.json.JSONArray(json);
            java.util.List<models.AlarmItem> list = new java.util.ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject o = array.getJSONObject(i);
                // A JSON null name becomes a Java null, and a missing time or adhan becomes an
                // empty string or false. A missing or non-boolean "enabled" throws, which discards
                // the whole list.
                list.add(new models.AlarmItem(o.isNull("name") ? null : o.getString("name"),
                        o.optString("time", ""), o.getBoolean("enabled"), o.optBoolean("adhan")));
            }
            return list;
        } catch (org.json.JSONException e) {
            // One malformed entry makes the whole result null, the same as nothing saved.
            return null;
        }
    }

    public static java.util.List<models.AlarmItem> getAlarms(Context c) {
        return getAlarmItems(c);
    }

    public static void saveAlarmItems(Context c, java.util.List<models.AlarmItem> alarms) {
        org.json.JSONArray array = new org.json.JSONArray();
        try {
            for (models.AlarmItem item : alarms) {
                array.put(new org.json.JSONObject()
                        .put("name", item.getName() == null ? org.json.JSONObject.NULL : item.getName())
                        .put("time", item.getTime())
                        .put("enabled", item.isEnabled())
                        .put("adhan", item.isAdhan()));
            }
        } catch (org.json.JSONException e) {
            // put throws only for a null name or a non-finite number, and none can occur with
            // these string and boolean fields. The checked exception is therefore rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        // The whole list replaces the stored string in one write, keeping list order, so
        // getAlarmItems returns entries in the order saved.
        prefs(c).edit().putString(KEY_ALARMS, array.toString()).apply();
    }

    public static void saveAlarms(Context c, java.util.List<models.AlarmItem> alarms) {
        saveAlarmItems(c, alarms);
    }
}
