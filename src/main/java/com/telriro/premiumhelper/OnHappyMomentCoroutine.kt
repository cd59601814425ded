/*
 * Waits delayMs milliseconds before showing the happy moment on the activity. A zero or negative
 * delay shows it at once.
 */
package com.telriro.premiumhelper

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.delay

internal suspend fun PremiumHelper.onHappyMomentCoroutine(
    delayMs: Int,
    activity: AppCompatActivity,
    themeResId: Int,
    onDismiss: (() -> Unit)?
) {
    delay(delayMs.toLong())
    happyMoment.show(activity, themeResId, onDismiss)
}
