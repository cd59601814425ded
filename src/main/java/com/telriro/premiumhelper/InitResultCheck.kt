/*
 * Suspends until the helper's initialization result arrives and times that wait in the startup
 * tracker. Returns true only for Result.Success.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import com.telriro.premiumhelper.util.Result

class InitResultCheck(private val helper: PremiumHelper) {
    suspend fun invoke(): Boolean {
        StartupPerformanceTracker.getInstance().startInitCheck()
        val initResult = helper.awaitInitResult()
        // Runs whatever the outcome, before the timing mark closes.
        helper.initCheckTracker.finish()
        StartupPerformanceTracker.getInstance().endInitCheck()
        return initResult is Result.Success
    }
}
