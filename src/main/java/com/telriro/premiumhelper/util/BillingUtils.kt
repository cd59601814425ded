package com.telriro.premiumhelper.util

import android.content.Context
import android.content.pm.ApplicationInfo
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import org.json.JSONObject
import java.util.UUID

/** True when the billing call succeeded. */
fun BillingResult.isSuccess(): Boolean = responseCode == BillingClient.BillingResponseCode.OK

/** The result as "code message" text, for logs. */
fun BillingResult.a(): String = "$responseCode $debugMessage"

/**
 * Debug purchases and the stored purchase facts the premium checks read.
 */
object BillingUtils {
    private const val PREFS = "premium_helper_billing"
    private const val KEY_HISTORY_PURCHASES = "has_history_purchases"

    /** A purchased, acknowledged purchase of [sku] that never reached the store. */
    fun createDebugPurchase(context: Context, sku: String): Purchase {
        val json = JSONObject()
            .put("orderId", "debug.${UUID.randomUUID()}")
            .put("packageName", context.packageName)
            .put("productId", sku)
            .put("purchaseTime", System.currentTimeMillis())
            .put("purchaseState", 0)
            .put("purchaseToken", "debug.token.${UUID.randomUUID()}")
            .put("acknowledged", true)
            .put("autoRenewing", true)
        return Purchase(json.toString(), "")
    }

    /** Details of a debug offer for [sku]; throws when [sku] is empty. */
    fun createDebugSkuDetails(sku: String, type: String, price: String): SkuDetails {
        val json = JSONObject()
            .put("productId", sku)
            .put("type", type)
            .put("price", price)
            .put("price_amount_micros", 0L)
            .put("price_currency_code", "USD")
            .put("title", "Debug $sku")
            .put("description", "Debug offer")
        return SkuDetails(json.toString())
    }

    /** The premium override holds only in a debuggable build. */
    fun hasPremiumOverride(context: Context, premiumOverride: Boolean): Boolean =
        premiumOverride && (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /** Remembers whether the store knew purchases of this user before (active or not). */
    fun setHistoryPurchases(context: Context, hasHistory: Boolean) {
        prefs(context).edit().putBoolean(KEY_HISTORY_PURCHASES, hasHistory).apply()
    }

    /**
     * A purchase seen in the history before (revoked if no longer active) counts only when the
     * configuration forces app purchase.
     */
    fun hasPreviouslyRevoked(context: Context, forceAppPurchase: Boolean): Boolean =
        forceAppPurchase && prefs(context).getBoolean(KEY_HISTORY_PURCHASES, false)

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
