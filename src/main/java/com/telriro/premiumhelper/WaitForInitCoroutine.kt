/*
 * Suspends until both the minimum splash delay and the init actions complete, then returns both
 * results as a list. A failure in either one is thrown here.
 */
package com.telriro.premiumhelper

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

internal suspend fun waitForInitCoroutine(
    minSplashTimeout: Deferred<Boolean>,
    initActions: Deferred<Boolean>
) = awaitAll(minSplashTimeout, initActions)
