/*
 * The suspending body launched by OnStartAction; it only asks billing to refresh.
 */
package com.telriro.premiumhelper

internal suspend fun PremiumHelper.onStartCoroutine() {
    billing.refresh()
}
