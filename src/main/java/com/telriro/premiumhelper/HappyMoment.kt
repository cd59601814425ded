package com.telriro.premiumhelper

import androidx.appcompat.app.AppCompatActivity

/**
 * A happy moment shows an interstitial, at most once per happy-moment capping; [onDismiss] runs
 * when it closes, fails or is capped.
 */
internal class HappyMoment(private val helper: PremiumHelper) {
    fun show(activity: AppCompatActivity, themeResId: Int, onDismiss: (() -> Unit)?) {
        if (activity.isFinishing || !helper.cappingCoordinator.isAllowed()) {
            helper.logger.d("Happy moment skipped")
            onDismiss?.invoke()
            return
        }
        helper.showInterstitialAd(activity, AdCallbackAdapter(onDismiss))
    }
}
