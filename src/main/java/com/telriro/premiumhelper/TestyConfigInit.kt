/*
 * Initializes the testy config manager with the application. The suspending call sits between
 * start and end marks on the startup tracker, so the tracker records how long it took.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.performance.StartupPerformanceTracker

class TestyConfigInit(private val helper: PremiumHelper) {
    suspend operator fun invoke() {
        StartupPerformanceTracker.getInstance().startTestyConfig()
        helper.testyConfigManager.init(helper.application)
        StartupPerformanceTracker.getInstance().endTestyConfig()
    }
}
