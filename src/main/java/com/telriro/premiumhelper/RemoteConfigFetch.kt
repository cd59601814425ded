/*
 * Fetches remote config for the application with the debug-mode flag and returns the manager's
 * Boolean result.
 */
package com.telriro.premiumhelper

internal class RemoteConfigFetch(
    private val helper: PremiumHelper
) {

    suspend operator fun invoke(): Boolean =
        helper.remoteConfigManager.fetchConfig(helper.application, helper.configuration.isDebugMode)
}
