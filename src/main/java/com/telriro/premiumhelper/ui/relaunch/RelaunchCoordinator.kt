package com.telriro.premiumhelper.ui.relaunch

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.telriro.premiumhelper.AdCallbackAdapter
import com.telriro.premiumhelper.OnStartAction
import com.telriro.premiumhelper.PremiumHelper

/**
 * Follows the app's activities: a coming to the foreground runs [OnStartAction]; a return from the
 * background refreshes Toto and, unless [ignoreNextAppStart] was called, runs the relaunch step
 * (an interstitial) on the activity that resumes. After the splash the step has no ad. The main
 * activity ([OnRelaunchListener]) then gets [OnRelaunchListener.onRelaunchCompleted], and its
 * back presses go to [OnRelaunchListener.handleBackPress].
 */
internal class RelaunchCoordinator(private val helper: PremiumHelper) : Application.ActivityLifecycleCallbacks {
    private var startedCount = 0
    private var wasStarted = false
    private var skipNextRelaunch = false
    private var pending: RelaunchResult? = null

    fun onSplashFinished() {
        pending = RelaunchResult(true)
    }

    fun ignoreNextAppStart() {
        skipNextRelaunch = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is OnRelaunchListener && activity is ComponentActivity) {
            activity.onBackPressedDispatcher.addCallback(activity, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    activity.handleBackPress()
                }
            })
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedCount++ > 0) return
        OnStartAction(helper)()
        if (wasStarted) {
            helper.refreshTotoConfig()
            if (skipNextRelaunch) {
                skipNextRelaunch = false
            } else {
                pending = RelaunchResult(false)
            }
        }
        wasStarted = true
    }

    override fun onActivityResumed(activity: Activity) {
        val result = pending ?: return
        pending = null
        if (result.afterSplash) {
            relaunchDone(activity, result)
        } else {
            helper.showInterstitialAd(activity, AdCallbackAdapter { relaunchDone(activity, result) })
        }
    }

    private fun relaunchDone(activity: Activity, result: RelaunchResult) {
        if (activity is OnRelaunchListener) activity.onRelaunchCompleted(result)
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) startedCount--
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
