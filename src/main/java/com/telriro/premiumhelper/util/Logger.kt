package com.telriro.premiumhelper.util

import android.util.Log

/**
 * The helper's log, written to logcat under one tag.
 */
class Logger(private val tag: String) {
    fun d(message: String) {
        Log.d(tag, message)
    }

    fun i(message: String) {
        Log.i(tag, message)
    }

    fun e(message: String) {
        Log.e(tag, message)
    }

    fun e(error: Throwable) {
        Log.e(tag, error.message ?: error.toString(), error)
    }
}
