/*
 * Robolectric tests of the premium helper's billing object, run against its store client. They
 * check the premium flag, the home screen, purchase outcomes and acknowledge work. Suspending
 * billing calls go through await, which runs them on an IO thread while the test thread idles the
 * main looper. outcome subscribes to purchaseResultFlow before it triggers an action, so the first
 * result emitted is the one returned. The PremiumHelper instance and WorkManager are process-wide,
 * so work queued by one test can still be seen by the next.
 */
package com.telriro.premiumhelper.util

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.work.WorkManager
import app.util.ActivityUtils
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.applika.qibla.direction.R
import com.telriro.premiumhelper.AcknowledgePurchaseWorker
import com.telriro.premiumhelper.Offer
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.billing.StoreBillingClient
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import qibla.rambaz.com.activities.SelectionActivity
import qibla.rambaz.com.activities.SettingsActivity

@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * A getter, so the billing object is fetched from the PremiumHelper singleton on each use
     * rather than held by the test instance.
     */
    private val billing get() = PremiumHelper.getInstance().billing

    // Runs [block] off the main thread while the main looper keeps turning.
    private fun <T> await(block: suspend () -> T): T {
        // The test runs on Robolectric's main thread, and calling runBlocking on block directly
        // would park that thread so nothing posted to the main looper could run; instead the block
        // runs on IO and this loop drains the looper, sleeping 5 ms between passes, until the job
        // finishes.
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The job is already complete here, so runBlocking returns at once with its value or
        // rethrows the exception block ended with.
        return runBlocking { job.await() }
    }

    private fun outcome(start: () -> Unit): PurchaseResult = await {
        coroutineScope {
            // UNDISPATCHED runs first() on this thread up to its first suspension, so the
            // collector is already waiting on the flow before start() runs and emits.
            val result = async(start = CoroutineStart.UNDISPATCHED) { billing.purchaseResultFlow.first() }
            start()
            result.await()
        }
    }

    @Test
    fun storePurchaseMakesTheUserPremium() {
        val home = Robolectric.buildActivity(SelectionActivity::class.java).setup()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, home.get().findViewById<View>(R.id.imgCrown)!!.visibility)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.ll_remove_ads)!!.visibility)
        await { billing.refresh() }
        assertFalse(ActivityUtils.isPremium())

        // The cast fails with ClassCastException if the provider hands back any other client type;
        // the store client is what lets the test add purchases.
        val store = await { billing.billingClientProvider.getBillingClient() } as StoreBillingClient
        store.givePurchase(SkuType.SUBS, Purchase("""{"productId":"qibla_premium","purchaseToken":"t1"}""", ""))
        // A second refresh, after the store holds the subscription, is what turns the premium flag
        // on.
        await { billing.refresh() }

        assertTrue(ActivityUtils.isPremium())
        // The crown is checked only after a pause and resume, the point at which the home screen
        // picks up the new premium state.
        home.pause().resume()
        assertEquals(View.GONE, home.get().findViewById<View>(R.id.imgCrown)!!.visibility)
        val work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
            .getWorkInfosForUniqueWork(AcknowledgePurchaseWorker.WORK_NAME).get()
        // Exactly one acknowledge job is expected under the unique work name after the new
        // purchase.
        assertEquals(1, work.size)
    }

    @Test
    fun purchaseFlowEmitsItsOutcome() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()

        // The four-argument offer ends with OK and a single purchase whose product list is just
        // qibla_premium; the three-argument offer further down ends with DEVELOPER_ERROR instead.
        val debug = outcome { billing.launchBillingFlow(Offer("qibla_premium", SkuType.SUBS, null, true), activity) }
        assertEquals(BillingResponseCode.OK, debug.billingResult.responseCode)
        assertEquals(listOf("qibla_premium"), debug.purchases.single().purchase.skus)

        val canceled = BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build()
        // The update callback is called directly with a USER_CANCELED result and a null list; the
        // outcome carries the same result object and an empty purchase list, not null.
        val cancel = outcome { billing.onPurchasesUpdated(canceled, null) }
        assertEquals(canceled, cancel.billingResult)
        assertTrue(cancel.purchases.isEmpty())

        // The store has no details of the offer, so the flow cannot start.
        val failed = outcome { billing.launchBillingFlow(Offer("qibla_premium", SkuType.SUBS, null), activity) }
        assertEquals(BillingResponseCode.DEVELOPER_ERROR, failed.billingResult.responseCode)
    }

    @Test
    fun pendingPurchaseLeavesTheUserUnpaid() {
        val pending = Purchase("""{"productId":"qibla_premium","purchaseToken":"t2","purchaseState":4}""", "")
        // Confirms the JSON really parses to a pending purchase before the callback is given it.
        assertEquals(Purchase.PurchaseState.PENDING, pending.purchaseState)
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        // WorkManager lives on from the other tests of this class: no new work is the check.
        val work = { WorkManager.getInstance(RuntimeEnvironment.getApplication())
            .getWorkInfosForUniqueWork(AcknowledgePurchaseWorker.WORK_NAME).get().map { it.id } }
        val before = work()
        // The result stays OK, yet the pending purchase is dropped: no purchases, no premium and
        // the same work ids as before.
        val result = outcome { billing.onPurchasesUpdated(ok, listOf(pending)) }
        assertEquals(ok, result.billingResult)
        assertTrue(result.purchases.isEmpty())
        assertFalse(ActivityUtils.isPremium())
        assertEquals(before, work())
    }
}
