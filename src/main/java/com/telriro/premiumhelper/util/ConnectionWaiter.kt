package com.telriro.premiumhelper.util

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Gives the obfuscated account id sent with each billing flow: one random id per install, made
 * on first use and kept.
 */
class ConnectionWaiter(private val context: Context) {
    suspend fun await(): String = withContext(Dispatchers.IO) {
        val prefs = context.getSharedPreferences("premium_helper_billing", Context.MODE_PRIVATE)
        synchronized(this@ConnectionWaiter) {
            prefs.getString(KEY_ACCOUNT_ID, null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString(KEY_ACCOUNT_ID, it).apply()
            }
        }
    }

    private companion object {
        const val KEY_ACCOUNT_ID = "obfuscated_account_id"
    }
}
