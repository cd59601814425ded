package com.telriro.premiumhelper.util

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.telriro.premiumhelper.AcknowledgePurchaseWorker
import com.telriro.premiumhelper.Offer
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.billing.BillingClientProvider
import com.telriro.premiumhelper.configuration.Configuration
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class Billing {

    // Simulates a subscription purchase for debug offers instead of calling Google Play
    private fun launchDebugBillingFlow(activity: Activity, offer: Offer) {
        GlobalScope.launch {
            val mockPurchase = BillingUtils.createDebugPurchase(billingAccountPurchases(), offer.sku)
            val list = listOf(mockPurchase)

            val debugPurchaseList = list.map { purchase ->
                val skuDetails = try {
                    BillingUtils.createDebugSkuDetails(purchase.skus[0], BillingClient.SkuType.SUBS, "")
                } catch (e: Exception) {
                    null
                }

                PurchaseDetails(
                    purchase = purchase,
                    skuDetails = skuDetails,
                    purchaseInfo = purchaseInfo(purchase, skuDetails)
                )
            }

            val hasPurchase = BillingUtils.hasPremiumOverride(
                billingAccountPurchases(),
                billingSettings().get(Configuration.PREMIUM_OVERRIDE)
            )
            // list always holds exactly one mock purchase, so this is always true on the debug
            // path.
            premiumStatus().setHasActivePurchase(list.isNotEmpty() || hasPurchase)
            // Set the status first so the flow publishes the updated value.
            premiumStatusFlow().value = premiumStatus().hasActivePurchase()

            updatePurchases(debugPurchaseList)

            if (debugPurchaseList.isNotEmpty()) {
                PremiumHelper.getInstance().registrationScheduler().scheduleRegister(true)
                AcknowledgePurchaseWorker.schedule(billingAccountPurchases())
            }

            purchaseResultFlow.emit(
                PurchaseResult(
                    BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.OK)
                        .build(),
                    debugPurchaseList
                )
            )
        }
    }

    fun launchBillingFlow(offer: Offer, activity: Activity) {
        GlobalScope.launch {
            try {
                // Debug offers never reach Google Play. launchDebugBillingFlow starts its own
                // coroutine, so exceptions inside it are not caught by the handler below.
                if (offer.isDebugOffer()) {
                    launchDebugBillingFlow(activity, offer)
                    return@launch
                }

                val billingClient = billingClientProvider.getBillingClient()
                // Offer's cached SkuDetails are used when present. Play is queried only when they
                // are null.
                val skuDetails = offer.skuDetails
                    ?: querySkuDetails(billingClient, offer.sku, offer.skuType)

                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .c(connectionWaiter.await())
                    .b(true)
                    .build()

                logger.i("Launching billing flow for offer: $offer")
                billingClient.launchBillingFlow(activity, billingFlowParams)

            } catch (e: Exception) {
                logger.e(e)
                purchaseResultFlow.emit(
                    PurchaseResult(
                        BillingResult.newBuilder()
                            .setDebugMessage(e.message ?: "")
                            .setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR)
                            .build()
                    )
                )
            }
        }
    }

    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        GlobalScope.launch {
            // Non-OK results (such as USER_CANCELED) and null or empty lists are still emitted,
            // without purchase details, so waiting collectors always get an outcome.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
                val purchaseDetailsList = handlePurchases(purchases)

                updatePurchases(purchaseDetailsList)

                // Register & acknowledge purchases
                if (purchaseDetailsList.isNotEmpty()) {
                    PremiumHelper.getInstance().registrationScheduler().scheduleRegister(true)

                    // Schedule a worker to handle purchase acknowledgement
                    AcknowledgePurchaseWorker.schedule(billingAccountPurchases())
                }

                purchaseResultFlow.emit(PurchaseResult(billingResult, purchaseDetailsList))
            } else {
                purchaseResultFlow.emit(PurchaseResult(billingResult))
            }
        }
    }

    // Queries in-app and subscription purchases in parallel
    private suspend fun queryActivePurchases(billingClient: BillingClient): List<PurchaseDetails> = coroutineScope {
        // Both queries run concurrently. coroutineScope cancels the other if one fails. In-app
        // results come before subscriptions.
        val inapp = async { queryPurchases(billingClient, BillingClient.SkuType.INAPP) }
        val subs = async { queryPurchases(billingClient, BillingClient.SkuType.SUBS) }
        inapp.await() + subs.await()
    }

    private lateinit var billingClientProvider: BillingClientProvider
    private lateinit var logger: Logger
    private lateinit var connectionWaiter: ConnectionWaiter
    private lateinit var purchaseResultFlow: MutableSharedFlow<PurchaseResult>
}
