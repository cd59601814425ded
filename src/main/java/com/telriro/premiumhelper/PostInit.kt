/*
 * Final startup step that hands off to the helper's finishInitialization.
 */
package com.telriro.premiumhelper

class PostInit (private val helper: PremiumHelper) {
    suspend operator fun invoke() {
        helper.finishInitialization()
    }
}
