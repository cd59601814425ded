package com.telriro.premiumhelper.util

import android.content.Context

/**
 * The start-up's one-time tasks: keeps the time of the first start and counts the app's starts.
 */
class InitTaskRunner(context: Context) {
    private val prefs = Prefs(context)

    fun run() {
        if (prefs.getLong(FIRST_START, 0L) == 0L) {
            prefs.put(FIRST_START, System.currentTimeMillis())
        }
        prefs.put(START_COUNT, prefs.getLong(START_COUNT, 0L) + 1)
    }

    companion object {
        const val FIRST_START = "first_start_timestamp"
        const val START_COUNT = "app_start_counter"
    }
}
