// Stand-in for the ad network SDK (interstitials, AppLovin): no network, nothing is shown; an
// interstitial "closes" at once.
package com.telriro.ads

import android.app.Activity
import com.telriro.premiumhelper.configuration.Configuration
import kotlinx.coroutines.CompletableDeferred

class AdManager {
    var selectedNetwork: Configuration.AdNetwork? = null
        private set

    /** How many interstitials were asked for and closed. */
    var interstitialsShown = 0
        private set

    private val initDone = CompletableDeferred<Boolean>()

    suspend fun init(network: Configuration.AdNetwork, testAds: Boolean) {
        selectedNetwork = network
        initDone.complete(true)
    }

    suspend fun awaitInit(): Boolean = initDone.await()

    fun isEnabled(): Boolean = true

    fun showApplovin() {
    }

    fun showInterstitial(activity: Activity, onClosed: (Activity) -> Unit) {
        interstitialsShown++
        onClosed(activity)
    }

    /** No exit ad here, so the activity may always finish. */
    fun shouldFinishActivity(activity: Activity): Boolean = true
}
