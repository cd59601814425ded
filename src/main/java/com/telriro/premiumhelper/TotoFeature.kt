package com.telriro.premiumhelper

import com.telriro.premiumhelper.util.onFailure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Registers the user's purchase state with the Toto server, off the main thread.
 */
class TotoFeature internal constructor(private val helper: PremiumHelper) {
    @JvmOverloads
    fun scheduleRegister(force: Boolean = false) {
        if (!helper.configuration.isTotoEnabled) return
        GlobalScope.launch(Dispatchers.IO) {
            helper.toto.register(helper.preferences.hasActivePurchases, force)
                .onFailure { helper.logger.e(it.error) }
        }
    }
}
