/*
 * Adapts an optional no-argument lambda to an interstitial callback, running it both when the ad
 * closes and when it fails to show.
 */
package com.telriro.premiumhelper

import com.telriro.ads.AdShowError
import com.telriro.ads.InterstitialCallback

class AdCallbackAdapter(
    private val callback: (() -> Unit)?
) : InterstitialCallback() {
    override fun onClosed() {
        callback?.invoke()
    }

    override fun onFailedToShow(error: AdShowError) {
        callback?.invoke()
    }
}
