package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker

/**
 * Runs when the Toto configuration request is skipped due to capping.
 */
internal class TotoCappedSkip(private val helper: PremiumHelper) {
    /**
     * The conditional runner calls this instead of the fetch, so no tracker span is opened or
     * closed here.
     */
    suspend operator fun invoke() {
            helper.logger.d("Toto configuration skipped due to capping")
            // NOTE: Don't call endTotoConfig() here since startTotoConfig() was never called
            StartupPerformanceTracker.getInstance().markTotoCapped(true)
    }
}
