/*
 * Suspends until initialized emits true, or returns at once if it is already true. It always
 * returns true.
 */
package com.telriro.premiumhelper

import kotlinx.coroutines.flow.first

internal suspend fun PremiumHelper.initActionsCoroutine(): Boolean {
    if (!initialized.value) {
        initialized.first(InitActionsCollector())
    }
    return true
}
