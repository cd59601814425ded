/*
 * Suspends for a fixed 1500 ms, then returns true, which sets a minimum wait before the splash can
 * finish.
 */
package com.telriro.premiumhelper

import kotlinx.coroutines.delay

internal suspend fun minSplashTimeoutCoroutine(): Boolean {
    delay(1500L)
    return true
}
