package com.telriro.ads

/**
 * Told how an interstitial ended: closed by the user, or not shown.
 */
abstract class InterstitialCallback {
    open fun onClosed() {
    }

    open fun onFailedToShow(error: AdShowError) {
    }
}
