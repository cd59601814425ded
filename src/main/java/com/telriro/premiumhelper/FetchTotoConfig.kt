/*
 * Fetches the Toto config and times the fetch in the startup tracker. The startTotoConfig mark
 * here is closed by endTotoConfig in both the success action and the failure action.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import com.telriro.premiumhelper.util.onFailure
import com.telriro.premiumhelper.util.onSuccess

internal class FetchTotoConfig(private val helper: PremiumHelper) {
    suspend operator fun invoke() {
            StartupPerformanceTracker.getInstance().startTotoConfig()
            helper.toto.getConfig()
                .onSuccess(OnConfigFetchedAction(helper))
                .onFailure(OnConfigFailureAction)
    }
}
