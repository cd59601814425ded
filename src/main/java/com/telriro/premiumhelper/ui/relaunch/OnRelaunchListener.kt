package com.telriro.premiumhelper.ui.relaunch

/**
 * The main activity's contract with the helper: [onRelaunchCompleted] once the relaunch step is
 * done (after the splash and on a return from the background), [handleBackPress] when back is
 * pressed.
 */
interface OnRelaunchListener {
    fun onRelaunchCompleted(result: RelaunchResult)

    fun handleBackPress()
}
