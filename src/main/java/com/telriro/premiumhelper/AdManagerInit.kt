/*
 * Starts the ad manager with the configured ad network. Test ads are on only when debug mode and
 * the app config's adManagerTestAds flag are both true.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.configuration.Configuration

class AdManagerInit(private val helper: PremiumHelper) {
    suspend operator fun invoke() {
        helper.adManager.init(
            helper.configuration.getAdNetwork(Configuration.AD_NETWORK),
            helper.configuration.isDebugMode && helper.configuration.appConfig.adManagerTestAds
        )
    }
}
