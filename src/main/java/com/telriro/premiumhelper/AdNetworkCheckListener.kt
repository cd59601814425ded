/*
 * When the ad network check completes, shows AppLovin only if it is the ad manager's selected
 * network. For any other network it does nothing.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.util.AdNetworkNotifier

class AdNetworkCheckListener(private val helper: PremiumHelper) : AdNetworkNotifier.Listener {
    override fun onAdNetworkChecked() {
        if (helper.adManager.selectedNetwork == Configuration.AdNetwork.APPLOVIN) {
            helper.adManager.showApplovin()
        }
    }
}
