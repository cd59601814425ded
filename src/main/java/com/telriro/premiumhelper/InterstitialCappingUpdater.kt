/*
 * Acts as an activity callback that refreshes the interstitial capping and the capping
 * coordinator. When the configured capping type is GLOBAL, it also stores a timestamp, then
 * forwards onClosed to the wrapped callback.
 */
package com.telriro.premiumhelper

import android.app.Activity
import com.telriro.ads.InterstitialCallback
import com.telriro.premiumhelper.configuration.Configuration

internal class InterstitialCappingUpdater(
    private val helper: PremiumHelper,
    private val callback: InterstitialCallback?
): (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        updateCappingTime(activity)
    }

    fun updateCappingTime(activity: Activity) {
        helper.log.d("Update interstitial capping time")

        helper.interstitialCapping.update()
        helper.cappingCoordinator.update()

        // The timestamp is written to preferences only for the GLOBAL capping type. Other types
        // skip this write.
        if (helper.configuration.get(Configuration.INTERSTITIAL_CAPPING_TYPE) == Configuration.CappingType.GLOBAL) {
            helper.preferences.put(
                "interstitial_capping_timestamp",
                System.currentTimeMillis()
            )
        }

        // onClosed is forwarded only after the capping state has been updated, so the receiver
        // sees the new capping.
        callback?.onClosed()
    }
}
