/*
 * Wraps the Play Billing client to load offers, track whether the user holds active purchases,
 * launch purchase flows and report their outcomes. loadOffer builds offers by trying subscription
 * and then in-app SKU details, and updateOfferCache stores the results in offers. refresh first
 * stores the purchase-history flag, then on the main thread ActivePurchasesCollector queries both
 * purchase types, sets prefs.hasActivePurchases and the LiveData, and schedules acknowledgment and
 * registration. launchBillingFlow starts a debug or store flow, store results come back through
 * onPurchasesUpdated as the provider's listener, and outcomes are emitted on purchaseResultFlow.
 */
package com.telriro.premiumhelper.util

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.telriro.premiumhelper.AcknowledgePurchaseWorker
import com.telriro.premiumhelper.Offer
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.billing.BillingClientProvider
import com.telriro.premiumhelper.configuration.Configuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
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
        /**
         * Only delegates, so a debug configuration gives a debug offer for every SKU, real or not.
         */
        suspend fun load(): Offer? = loadOffer(sku)
    }

    // Debug mode offers a debug offer for each SKU; otherwise the store's details make the offer,
    // subscription first, and a SKU the store does not know gives none.
    private suspend fun loadOffer(sku: String): Offer? {
        if (configuration.isDebugMode) {
            return Offer(sku, BillingClient.SkuType.SUBS, BillingUtils.createDebugSkuDetails(sku, BillingClient.SkuType.SUBS, ""), true)
        }
        val client = billingClientProvider.getBillingClient()
        // Each failed query throws inside querySkuDetails and becomes null here, so the first type
        // that answers wins. For an in-app-only SKU the SUBS query fails, INAPP returns details,
        // and the offer's type is taken from those details.
        val skuDetails = listOf(BillingClient.SkuType.SUBS, BillingClient.SkuType.INAPP).firstNotNullOfOrNull { type ->
            runCatching { querySkuDetails(client, sku, type) }.getOrNull()
        } ?: return null
        return Offer(sku, skuDetails.type, skuDetails)
    }

    /** The offers of the configured SKUs, by SKU, as last loaded. */
    val offers = ConcurrentHashMap<String, Offer>()

    fun updateOfferCache() {
        // SKUs load one after another on the IO dispatcher. A SKU that gives no offer keeps any
        // entry it already had. An exception logs and stops the loop, so later SKUs in the list
        // are not refreshed.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                configuration.get(Configuration.OFFERS).forEach { sku ->
                    OfferLoader(sku).load()?.let { offers[sku] = it }
                }
            } catch (e: Exception) {
                logger.e(e)
            }
        }
    }

    // The history is stored first, so the collector's revocation check reads the current fact;
    // the collector runs on the main thread, where it sets the LiveData.
    suspend fun refresh() {
        val client = billingClientProvider.getBillingClient()
        HasHistoryPurchases(client).check().onSuccess { BillingUtils.setHistoryPurchases(context, it) }
        withContext(Dispatchers.Main) {
            ActivePurchasesCollector(client).collect()
        }
    }

    inner class AcknowledgePurchaseToken(
        private val client: BillingClient,
        private val purchase: Purchase
    ) {
        suspend fun load(): BillingResult = acknowledgePurchaseToken(client, purchase.purchaseToken)
    }

    /**
     * Resumes with whatever BillingResult the store returns, failure codes included, so callers
     * must inspect it. Only an exception from the client itself would escape.
     */
    private suspend fun acknowledgePurchaseToken(client: BillingClient, token: String): BillingResult =
        suspendCancellableCoroutine { cont ->
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
            client.acknowledgePurchase(params) { cont.resume(it) }
        }

    inner class AcknowledgeResultLogger(private val purchase: Purchase) {
        /**
         * Only logs. It neither retries nor changes purchase state.
         */
        fun onAcknowledgeResult(response: BillingResult) {
            if (response.isSuccess()) {
                logger.i("Auto Acknowledge $purchase result: ${response.a()}")
            } else {
                logger.e("Auto Acknowledge $purchase failed ${response.a()}")
            }
        }
    }

    inner class HasHistoryPurchases(private val client: BillingClient) {
        /**
         * Both queries start at once inside coroutineScope, so a failure or cancellation in one
         * cancels the other.
         */
        suspend fun check() = coroutineScope {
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

    /**
     * A failed query and an empty history both give false, so a store error reads as no history.
     */
    private suspend fun queryHistoryByType(client: BillingClient, type: String): Boolean =
        suspendCancellableCoroutine { cont ->
            client.queryPurchaseHistoryAsync(type) { result, records ->
                cont.resume(result.isSuccess() && !records.isNullOrEmpty())
            }
        }

    inner class ActivePurchasesCollector(private val client: BillingClient) {
        /**
         * Must run on the main thread, because the LiveData is set with value rather than posted.
         * refresh takes care of this.
         */
        suspend fun collect(): Result.Success<List<PurchaseDetails>> = coroutineScope {
            val inappDeferred = async {
                queryPurchases(client, BillingClient.SkuType.INAPP)
            }
            val subsDeferred = async {
                queryPurchases(client, BillingClient.SkuType.SUBS)
            }

            val purchases = inappDeferred.await() + subsDeferred.await()

            // Even with no purchases found, the user stays premium when the revocation check
            // passes for the ForceAppPurchase setting. A store error gives an empty list, so the
            // status then rests on that check alone.
            prefs.hasActivePurchases = purchases.isNotEmpty() || BillingUtils.hasPreviouslyRevoked(
                context, configuration.get(Configuration.ForceAppPurchase)
            )
            hasActivePurchasesLiveData.value = prefs.hasActivePurchases
            // This is a child of coroutineScope, so collect returns only after the acknowledge
            // step has run.
            launch(Dispatchers.Main) {
                AcknowledgeActivePurchases(purchases).run()
            }

            logger.d("Purchases: $purchases")
            Result.Success(purchases)
        }

        inner class AcknowledgeActivePurchases(private val purchases: List<PurchaseDetails>) {
            fun run() {
                // The list is of PurchaseDetails, so this resolves to the non-suspending overload.
                // That overload only raises the status and leaves it unchanged when the list is
                // empty.
                handlePurchases(purchases)
                if (purchases.isNotEmpty()) {
                    // Acknowledgment and registration are scheduled only when at least one
                    // purchased item exists. Pending purchases were already filtered out.
                    AcknowledgePurchaseWorker.schedule(context)
                    PremiumHelper.getInstance().totoFeature
                        .scheduleRegister()
                }
            }
        }
    }

    private suspend fun queryPurchases(client: BillingClient, type: String): List<PurchaseDetails> {
        // A failed query resumes with an empty list rather than throwing, so callers cannot tell a
        // store error from having no purchases.
        val purchases = suspendCancellableCoroutine<List<Purchase>> { cont ->
            client.queryPurchasesAsync(type) { result, list ->
                cont.resume(if (result.isSuccess()) list else emptyList())
            }
        }
        // The list is of Purchase, so this resolves to the suspending overload that filters and
        // adds details. It does not change the status.
        return handlePurchases(purchases)
    }

    // Purchases found or bought make the user premium; none leave the status as it was set.
    private fun handlePurchases(purchases: List<PurchaseDetails>) {
        if (purchases.isEmpty()) return
        prefs.hasActivePurchases = true
        hasActivePurchasesLiveData.postValue(true)
    }

    // Each purchase with the store's details of its SKU, when the store has them. Pending
    // purchases are not paid yet, so only purchased ones are active.
    private suspend fun handlePurchases(purchases: List<Purchase>): List<PurchaseDetails> {
        val client = billingClientProvider.getBillingClient()
        // Only the first SKU of a purchase is used for details. A purchase whose SKU details
        // cannot be fetched still appears, with null details and "unknown type" in its info.
        return purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.map { purchase ->
            val sku = purchase.skus.firstOrNull()
            val skuDetails = sku?.let {
                listOf(BillingClient.SkuType.SUBS, BillingClient.SkuType.INAPP).firstNotNullOfOrNull { type ->
                    runCatching { querySkuDetails(client, sku, type) }.getOrNull()
                }
            }
            PurchaseDetails(purchase, skuDetails, purchaseInfo(purchase, skuDetails))
        }
    }

    /**
     * For example, a purchased item without details reads "[sku] unknown type  state=1
     * acknowledged=false": the price is empty, and PURCHASED is state 1 in the billing library.
     */
    private fun purchaseInfo(purchase: Purchase, skuDetails: SkuDetails?): String =
        "${purchase.skus} ${skuDetails?.type ?: "unknown type"} ${skuDetails?.price.orEmpty()} " +
            "state=${purchase.purchaseState} acknowledged=${purchase.isAcknowledged}"

    // Throws when the store has no details of the SKU.
    private suspend fun querySkuDetails(client: BillingClient, sku: String, type: String): SkuDetails =
        suspendCancellableCoroutine { cont ->
            val params = SkuDetailsParams.newBuilder().setSkusList(listOf(sku)).setType(type).build()
            // The reply is searched for the exact SKU, so a successful response without that SKU
            // still fails the call.
            client.querySkuDetailsAsync(params) { result, list ->
                val details = list?.firstOrNull { it.sku == sku }
                if (result.isSuccess() && details != null) {
                    cont.resume(details)
                } else {
                    cont.resumeWithException(IllegalStateException("No details of $sku ($type): ${result.a()}"))
                }
            }
        }

    // Simulates a subscription purchase for debug offers instead of calling Google Play
    private fun launchDebugBillingFlow(activity: Activity, offer: Offer) {
        GlobalScope.launch {
            // The list always holds this single mock purchase, so the status below is always set
            // to true.
            val mockPurchase = BillingUtils.createDebugPurchase(context, offer.sku)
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
                context,
                configuration.get(Configuration.PREMIUM_OVERRIDE)
            )
            prefs.hasActivePurchases = list.isNotEmpty() || hasPurchase
            // Set the status first so the LiveData publishes the updated value (posted: this runs
            // off the main thread).
            hasActivePurchasesLiveData.postValue(prefs.hasActivePurchases)

            handlePurchases(debugPurchaseList)

            if (debugPurchaseList.isNotEmpty()) {
                // This mirrors the store path in onPurchasesUpdated, so debug purchases are
                // registered and acknowledged the same way.
                PremiumHelper.getInstance().registrationScheduler().scheduleRegister(true)
                AcknowledgePurchaseWorker.schedule(context)
            }

            // purchaseResultFlow has no replay or buffer, so emit waits for current collectors and
            // the result is lost if nobody is collecting.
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
                // Debug offers never reach the billing client, so no store connection is needed
                // for them.
                if (offer.isDebugOffer()) {
                    launchDebugBillingFlow(activity, offer)
                    return@launch
                }

                val billingClient = billingClientProvider.getBillingClient()
                // Offers without cached details are fetched now, and a SKU the store does not know
                // throws into the catch below.
                val skuDetails = offer.skuDetails
                    ?: querySkuDetails(billingClient, offer.sku, offer.skuType)

                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(connectionWaiter.await())
                    .setVrPurchaseFlow(true)
                    .build()

                logger.i("Launching billing flow for offer: $offer")
                // Success is not emitted here. The store's answer arrives later through
                // onPurchasesUpdated, and only failures before launch are reported from this
                // method.
                billingClient.launchBillingFlow(activity, billingFlowParams)

            } catch (e: Exception) {
                logger.e(e)
                // Any exception is reported as DEVELOPER_ERROR with its message, so collectors see
                // it like a store failure, without purchases.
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
            // A cancelled purchase, an error, or OK with a null or empty list all take the else
            // branch, which emits the bare result.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
                // Pending purchases are dropped here, so an OK result can still emit an empty
                // details list and schedule nothing.
                val purchaseDetailsList = handlePurchases(purchases)

                handlePurchases(purchaseDetailsList)

                // Register & acknowledge purchases
                if (purchaseDetailsList.isNotEmpty()) {
                    PremiumHelper.getInstance().registrationScheduler().scheduleRegister(true)

                    // Schedule a worker to handle purchase acknowledgement
                    AcknowledgePurchaseWorker.schedule(context)
                }

                purchaseResultFlow.emit(PurchaseResult(billingResult, purchaseDetailsList))
            } else {
                purchaseResultFlow.emit(PurchaseResult(billingResult))
            }
        }
    }

    // Queries in-app and subscription purchases in parallel
    suspend fun queryActivePurchases(billingClient: BillingClient): List<PurchaseDetails> = coroutineScope {
        val inapp = async { queryPurchases(billingClient, BillingClient.SkuType.INAPP) }
        val subs = async { queryPurchases(billingClient, BillingClient.SkuType.SUBS) }
        inapp.await() + subs.await()
    }

    /**
     * Property initializers run in declaration order, and these are only read from methods called
     * after construction. The method reference routes every purchase update from the client into
     * onPurchasesUpdated.
     */
    val billingClientProvider = BillingClientProvider(context, PurchasesUpdatedListener(::onPurchasesUpdated))
    private val connectionWaiter = ConnectionWaiter(context)
    val purchaseResultFlow = MutableSharedFlow<PurchaseResult>()
}
