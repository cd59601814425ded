package com.telriro.premiumhelper.ui.relaunch

/**
 * The main activity's contract with the helper: [a] once the relaunch step is done (after the
 * splash and on a return from the background), [i] when back is pressed.
 */
interface a_2 {
    fun a(result: f_2)

    fun i()
}
