/*
 * Runs helper startup in ordered stages on the given scope. Three config tasks run concurrently on
 * IO, then the ad-manager and result-check tasks run; each stage is fully awaited before the next
 * starts. After that, the code refreshes the billing offer cache, cancels work tagged InitWorker
 * before running the init task runner, runs post-init on the main thread and may attach an
 * ad-network selector.
 */
package com.telriro.premiumhelper

import android.util.Log
import androidx.work.WorkManager
import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import com.telriro.premiumhelper.util.AdNetworkSelector
import com.telriro.premiumhelper.util.InitTaskRunner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

internal suspend fun PremiumHelper.doInitializeCoroutine(scope: CoroutineScope) {
    // First initialization phase: three tasks run in parallel
    listOf(
        scope.async(Dispatchers.IO) { RemoteConfigFetch(this@doInitializeCoroutine)() },
        scope.async(Dispatchers.IO) { TotoConfigInit(this@doInitializeCoroutine)() },
        scope.async(Dispatchers.IO) { TestyConfigInit(this@doInitializeCoroutine)() },
    ).awaitAll()

    // Second initialization phase, started only after the first one is done
    listOf(
        scope.async(Dispatchers.IO) { AdManagerInit(this@doInitializeCoroutine)() },
        scope.async(Dispatchers.IO) { InitResultCheck(this@doInitializeCoroutine).invoke() }
    ).awaitAll()

    Log.d("PurchasesTracker", "In the end -> call to update offer cache")
    billing.updateOfferCache()

    WorkManager.getInstance(application).cancelAllWorkByTag("InitWorker")
    InitTaskRunner(application).run()

    withContext(Dispatchers.Main) {
        PostInit(this@doInitializeCoroutine)()
    }

    // The selector is created and stored only when both the check flag and the ad manager are
    // enabled. Otherwise adNetworkSelector is left as it was.
    if (isAdNetworkCheckEnabled()) {
        if (adManager.isEnabled()) {
            AdNetworkSelector(application).also {
                it.setListener(AdNetworkCheckListener(this))
                adNetworkSelector = it
            }
        }
    }

    StartupPerformanceTracker.getInstance().onInitializationFinished()

    // This is set only after every earlier step returns. If any task fails, awaitAll throws, so
    // the flag stays false.
    initializationFinished.value = true
}
