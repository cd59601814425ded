package com.telriro.premiumhelper.util

/**
 * Tells its listener when the ad network check is done.
 */
open class AdNetworkNotifier {
    interface Listener {
        fun onAdNetworkChecked()
    }

    private var listener: Listener? = null

    open fun setListener(listener: Listener) {
        this.listener = listener
    }

    protected fun notifyChecked() {
        listener?.onAdNetworkChecked()
    }
}
