/*
 * Runs the minimum splash delay and the helper's init actions side by side on the main dispatcher.
 * It then marks the splash as finished, opens the configured main activity and finishes itself.
 */
package com.telriro.premiumhelper.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.initActionsCoroutine
import com.telriro.premiumhelper.minSplashTimeoutCoroutine
import com.telriro.premiumhelper.waitForInitCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The splash: waits for both the minimum splash time and the helper's initialization, then opens
 * the main activity and finishes.
 */
open class PHSplashActivity : AppCompatActivity() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val helper = PremiumHelper.getInstance()
        scope.launch {
            waitForInitCoroutine(
                async { minSplashTimeoutCoroutine() },
                async { helper.initActionsCoroutine() }
            )
            // Set before startActivity so the main activity's first resume finds a pending
            // after-splash result and gets onRelaunchCompleted with no ad.
            helper.relaunchCoordinator.onSplashFinished()
            startActivity(Intent(this@PHSplashActivity, helper.configuration.mainActivityClass))
            finish()
        }
    }

    override fun onDestroy() {
        // Cancels the wait if the splash is destroyed first, so no main activity opens from a
        // destroyed splash.
        scope.cancel()
        super.onDestroy()
    }
}
