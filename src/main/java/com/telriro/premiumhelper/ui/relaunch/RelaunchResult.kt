package com.telriro.premiumhelper.ui.relaunch

/**
 * The result of a relaunch step: whether it followed the splash or a return from the background.
 */
class RelaunchResult(val afterSplash: Boolean)
