/*
 * Acknowledges each active store purchase not yet acknowledged, logs every outcome, and has
 * WorkManager retry the work when any acknowledgement fails.
 */
package com.telriro.premiumhelper

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.telriro.premiumhelper.util.isSuccess
import kotlinx.coroutines.runBlocking

/**
 * Acknowledges the store's active purchases that are not acknowledged yet; tries again later
 * when one fails.
 */
class AcknowledgePurchaseWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    /**
     * Worker.doWork runs on a background thread, so runBlocking can wait there for the suspending
     * billing calls.
     */
    override fun doWork(): Result = runBlocking {
        val billing = PremiumHelper.getInstance().billing
        val client = billing.billingClientProvider.getBillingClient()
        // Uses map rather than all or any, so each purchase is tried even after an earlier one
        // failed.
        val acknowledged = billing.queryActivePurchases(client)
            .filter { !it.purchase.isAcknowledged }
            .map { details ->
                billing.AcknowledgePurchaseToken(client, details.purchase).load().also {
                    billing.AcknowledgeResultLogger(details.purchase).onAcknowledgeResult(it)
                }.isSuccess()
            }
        // An empty list gives success; results [true, false] give retry.
        if (acknowledged.all { it }) Result.success() else Result.retry()
    }

    companion object {
        const val WORK_NAME = "AcknowledgePurchaseWorker"

        @JvmStatic
        fun schedule(context: Context) {
            // REPLACE drops a pending run of the same name, so at most one run is queued.
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.Builder(AcknowledgePurchaseWorker::class.java).build()
            )
        }
    }
}
