/*
 * A no-argument action that launches onStartCoroutine in GlobalScope, so invoke returns
 * immediately and the work is not tied to any lifecycle.
 */
package com.telriro.premiumhelper

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class OnStartAction(private val helper: PremiumHelper):() -> Unit {
    override fun invoke() {
        launchOnStart()
    }

    fun launchOnStart() {
        GlobalScope.launch {
            helper.onStartCoroutine()
        }
    }
}
