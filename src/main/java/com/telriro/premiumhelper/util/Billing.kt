package com.telriro.premiumhelper.util

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.telriro.premiumhelper.AcknowledgePurchaseWorker
import com.telriro.premiumhelper.Offer
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

@Suppress("RedundantSuspendModifier", "UNUSED_PARAMETER")
internal class Billing(
    private val context: Context,
    private val logger: Logger,
    private val prefs: Prefs,
    private val configuration: Configuration,
    private val hasActivePurchasesLiveData: MutableLiveData<Boolean>
) {
    /**
     * Loads [Offer] for a given SKU
     */
    inner class OfferLoader(private val sku: String) {
        suspend fun load(): Offer? = loadOffer(sku)
    }

    private suspend fun loadOffer(sku: String): Offer? = null

    inner class AcknowledgePurchaseToken(
        private val client: BillingClient,
        private val purchase: Purchase
    ) {
        suspend fun load(): BillingResult = acknowledgePurchaseToken(client, purchase.purchaseToken)
    }

    private suspend fun acknowledgePurchaseToken(client: BillingClient, token: String): BillingResult =
        BillingResult.newBuilder().setDebugMessage("").build()

    inner class AcknowledgeResultLogger(private val purchase: Purchase) {
        fun onAcknowledgeResult(response: BillingResult) {
            // Successful acknowledgements are logged at info level and failures at error level.
            if (response.isSuccess()) {
                logger.i("Auto Acknowledge $purchase result: ${response.a()}")
            } else {
                logger.e("Auto Acknowledge $purchase failed ${response.a()}")
            }
        }
    }

    inner class HasHistoryPurchases(private val client: BillingClient) {
        suspend fun check() = coroutineScope {
            // Both history queries start at once, so a needed subscription result is usually ready
            // by the time it is awaited.
            val inappDeferred = async {
                queryHistoryByType(client, BillingClient.SkuType.INAPP)
            }
            val subsDeferred = async {
                queryHistoryByType(client, BillingClient.SkuType.SUBS)
            }

            // Subscriptions are only awaited when there is no in-app history
            Result.Success(inappDeferred.await() || subsDeferred.await())
        }
    }

    private suspend fun queryHistoryByType(client: BillingClient, type: String): Boolean = false

    inner class ActivePurchasesCollector(private val client: BillingClient) {
        suspend fun collect(): Result.Success<List<PurchaseDetails>> = coroutineScope {
            val inappDeferred = async {
                queryPurchases(client, BillingClient.SkuType.INAPP)
            }
            val subsDeferred = async {
                queryPurchases(client, BillingClient.SkuType.SUBS)
            }

            // In-app purchases come first in the list, then subscriptions.
            val purchases = inappDeferred.await() + subsDeferred.await()

            // A revocation seen before still counts as active even when both queries return
            // nothing.
            prefs.hasActivePurchases = purchases.isNotEmpty() || BillingUtils.hasPreviouslyRevoked(
                context, configuration.get(Configuration.ForceAppPurchase)
            )
            // LiveData.value may only be set on the main thread, so collect() must be called from
            // it. Prefs is written first, and the LiveData re-reads it, so both always agree.
            hasActivePurchasesLiveData.value = prefs.hasActivePurchases
            // coroutineScope waits for this child, so collect() returns only after run() finishes
            // on Main.
            launch(Dispatchers.Main) {
                AcknowledgeActivePurchases(purchases).run()
            }

            logger.d("Purchases: $purchases")
            Result.Success(purchases)
        }

        inner class AcknowledgeActivePurchases(private val purchases: List<PurchaseDetails>) {
            fun run() {
                handlePurchases(purchases)
                // handlePurchases runs even for an empty list; the worker and registration are
                // scheduled only when something was found.
                if (purchases.isNotEmpty()) {
                    AcknowledgePurchaseWorker.schedule(context)
                    PremiumHelper.getInstance().totoFeature
                        .scheduleRegister()
                }
            }
        }
    }

    private suspend fun queryPurchases(client: BillingClient, type: String): List<PurchaseDetails> =
        emptyList()

    private fun handlePurchases(purchases: List<PurchaseDetails>) {
    }
}
