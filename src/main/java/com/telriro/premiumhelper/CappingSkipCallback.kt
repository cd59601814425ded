/*
 * Wraps an optional interstitial callback as a no-argument function that reports a show failure
 * with code -2 and a capping reason.
 */
package com.telriro.premiumhelper

import com.telriro.ads.AdShowError
import com.telriro.ads.InterstitialCallback

internal class CappingSkipCallback(private val callback: InterstitialCallback?):() ->Unit {
    override fun invoke() {
        skipCapping()
    }

    fun skipCapping() {
        callback?.onFailedToShow(AdShowError(-2, "CAPPING_SKIP", "CAPPING"))
    }
}
