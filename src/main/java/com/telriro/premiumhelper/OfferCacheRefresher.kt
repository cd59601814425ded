/*
 * Ignores its argument. It updates toto config capping, stores the current time under
 * toto_get_config_timestamp, and then asks billing to update the offer cache.
 */
package com.telriro.premiumhelper

import android.util.Log

internal class OfferCacheRefresher(private val helper: PremiumHelper):(Any) ->Unit {
    override fun invoke(value: Any) {
        refreshOfferCache(value)
    }

    fun refreshOfferCache(value: Any) {
        helper.totoConfigCapping.update()

        helper.preferences.put("toto_get_config_timestamp", System.currentTimeMillis())

        Log.d("PurchasesTracker", "onStart()-> call to update offer cache")
        helper.billing.updateOfferCache()
    }
}
