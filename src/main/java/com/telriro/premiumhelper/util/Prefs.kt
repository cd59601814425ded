/*
 * Reads and writes the helper's values in the premium_helper_data preferences file, applying each
 * write asynchronously.
 */
package com.telriro.premiumhelper.util

import android.content.Context

/**
 * The helper's own settings, kept in one SharedPreferences file.
 */
class Prefs(context: Context) {
    private val prefs = context.getSharedPreferences("premium_helper_data", Context.MODE_PRIVATE)

    /**
     * An unset value reads as false, so a new install is not premium.
     */
    var hasActivePurchases: Boolean
        get() = prefs.getBoolean("has_active_purchase", false)
        set(value) {
            // apply updates memory at once and writes to disk later, so a read right after sees
            // the new value.
            prefs.edit().putBoolean("has_active_purchase", value).apply()
        }

    fun put(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun putLong(key: String, value: Long) = put(key, value)

    fun getLong(key: String, default: Long): Long = prefs.getLong(key, default)

    fun put(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)
}
