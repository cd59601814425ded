/*
 * Hands out one connected billing client, reusing it while it is ready and otherwise connecting a
 * new StoreBillingClient. The mutex makes concurrent callers wait, so only one connection attempt
 * runs at a time. connect turns the callback-based startConnection into a suspending call.
 */
package com.telriro.premiumhelper.billing

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.telriro.premiumhelper.util.a
import com.telriro.premiumhelper.util.isSuccess
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Gives a client connected to the store (here its stand-in); [listener] hears of every purchase
 * update. A client that lost its connection is replaced by a new one on the next call.
 */
class BillingClientProvider(
    private val context: Context,
    private val listener: PurchasesUpdatedListener
) {
    private val mutex = Mutex()
    private var client: BillingClient? = null

    /**
     * A failed connect throws and leaves client as it was, so the next call tries again.
     */
    suspend fun getBillingClient(): BillingClient = mutex.withLock {
        client?.takeIf { it.isReady } ?: connect(StoreBillingClient(context, listener)).also { client = it }
    }

    private suspend fun connect(billingClient: BillingClient): BillingClient =
        suspendCancellableCoroutine { cont ->
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    // Once resumed or cancelled, the continuation is inactive, so a later
                    // disconnect or a second callback is ignored instead of resuming it twice.
                    if (!cont.isActive) return
                    if (result.isSuccess()) {
                        cont.resume(billingClient)
                    } else {
                        cont.resumeWithException(IllegalStateException("Billing setup failed: ${result.a()}"))
                    }
                }

                override fun onBillingServiceDisconnected() {
                    if (cont.isActive) {
                        cont.resumeWithException(IllegalStateException("Billing service disconnected"))
                    }
                }
            })
        }
}
