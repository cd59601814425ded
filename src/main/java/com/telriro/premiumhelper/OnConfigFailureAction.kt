/*
 * Failure handler for the Toto config fetch. It only closes the timing that FetchTotoConfig
 * opened.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import com.telriro.premiumhelper.util.Result

internal object OnConfigFailureAction : (Result.Failure) -> Unit {
    override fun invoke(failure: Result.Failure) {
        StartupPerformanceTracker.getInstance().endTotoConfig()
    }
}
