package com.telriro.premiumhelper.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

/**
 * Checks, once a listener is set, whether the device is online for the ad network, then tells the
 * listener on the main thread.
 */
class AdNetworkSelector(private val context: Context) : AdNetworkNotifier() {
    @Volatile
    var isOnline = false
        private set

    override fun setListener(listener: Listener) {
        super.setListener(listener)
        Handler(Looper.getMainLooper()).post {
            @Suppress("DEPRECATION")
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            @Suppress("DEPRECATION")
            isOnline = cm?.activeNetworkInfo?.isConnected == true
            notifyChecked()
        }
    }
}
