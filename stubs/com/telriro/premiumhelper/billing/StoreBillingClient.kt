// Stand-in for the Google Play billing service (the store behind com.android.billingclient's
// BillingClient), which cannot be reached here. It answers as for an unpaid user: no purchases,
// no history, no offer details, and a purchase flow ends with ITEM_UNAVAILABLE. Only a test's own
// call to givePurchase gives it a purchase.
package com.telriro.premiumhelper.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import org.json.JSONObject

class StoreBillingClient(
    @Suppress("unused") private val context: Context,
    private val listener: PurchasesUpdatedListener
) : BillingClient() {
    private var ready = false
    private val purchases = mutableMapOf<String, MutableList<Purchase>>()

    /** A test's purchase of the given SKU type: the store then owns it. */
    @Synchronized
    fun givePurchase(skuType: String, purchase: Purchase) {
        purchases.getOrPut(skuType) { mutableListOf() }.add(purchase)
    }

    @Synchronized
    private fun owned(skuType: String): List<Purchase> = purchases[skuType].orEmpty().toList()

    override fun getConnectionState(): Int =
        if (ready) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED

    override fun isReady(): Boolean = ready

    /**
     * Connects at once and calls the listener before returning, unlike the real BillingClient,
     * which connects in the background. No call here checks ready, whereas the real client answers
     * SERVICE_DISCONNECTED before a connection.
     */
    override fun startConnection(listener: BillingClientStateListener) {
        ready = true
        listener.onBillingSetupFinished(result(BillingResponseCode.OK))
    }

    override fun endConnection() {
        ready = false
    }

    /**
     * Every feature reports OK here, unlike the real client, which answers per feature and device.
     */
    override fun isFeatureSupported(feature: String): BillingResult = result(BillingResponseCode.OK)

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val unavailable = result(BillingResponseCode.ITEM_UNAVAILABLE)
        listener.onPurchasesUpdated(unavailable, null)
        return unavailable
    }

    @Suppress("DEPRECATION")
    override fun queryPurchases(skuType: String): Purchase.PurchasesResult =
        Purchase.PurchasesResult(result(BillingResponseCode.OK), owned(skuType))

    override fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned(skuType))
    }

    override fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) {
        val history = owned(skuType).map { PurchaseHistoryRecord(it.originalJson, it.signature) }
        listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), history)
    }

    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), emptyList())
    }

    @Synchronized
    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val list = purchases.values.firstOrNull { l -> l.any { it.purchaseToken == params.purchaseToken } }
        if (list == null) {
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED))
            return
        }
        val index = list.indexOfFirst { it.purchaseToken == params.purchaseToken }
        val json = JSONObject(list[index].originalJson).put("acknowledged", true)
        list[index] = Purchase(json.toString(), list[index].signature)
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK))
    }

    @Synchronized
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val removed = purchases.values.any { l -> l.removeAll { it.purchaseToken == params.purchaseToken } }
        listener.onConsumeResponse(
            result(if (removed) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED),
            params.purchaseToken
        )
    }

    override fun launchPriceChangeConfirmationFlow(
        activity: Activity,
        params: PriceChangeFlowParams,
        listener: PriceChangeConfirmationListener
    ) {
        // Always FEATURE_NOT_SUPPORTED here, where the real client shows the store's price-change
        // confirmation.
        listener.onPriceChangeConfirmationResult(result(BillingResponseCode.FEATURE_NOT_SUPPORTED))
    }

    private fun result(code: Int): BillingResult =
        BillingResult.newBuilder().setResponseCode(code).setDebugMessage("").build()
}
