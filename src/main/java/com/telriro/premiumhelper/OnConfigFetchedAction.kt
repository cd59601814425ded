/*
 * Success handler for the Toto config fetch. It closes the fetch timing, finishes the conditional
 * runner and saves the current time in milliseconds as the fetch timestamp.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker

internal class OnConfigFetchedAction(val helper: PremiumHelper) : (Any) -> Unit {
    override fun invoke(config: Any) {
        StartupPerformanceTracker.getInstance().endTotoConfig()
        helper.conditionalRunner.finish()
        helper.preferences.putLong("toto_get_config_timestamp", System.currentTimeMillis())
    }
}
