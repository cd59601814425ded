package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker

internal class TotoConfigInit(private val helper: PremiumHelper) {
    suspend operator fun invoke() {
            // When Toto is disabled, neither the fetch nor the capped skip runs; only the skip
            // reason is recorded.
            if (helper.configuration.isTotoEnabled) {
                // The runner either fetches the config or skips it when capped
                helper.conditionalRunner.run({ FetchTotoConfig(helper)() }, { TotoCappedSkip(helper)() })
            } else {
                StartupPerformanceTracker.getInstance().skipTotoConfig("disabled")
            }
    }
}
