package com.telriro.premiumhelper

import android.app.Activity
import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import com.telriro.ads.AdManager
import com.telriro.ads.InterstitialCallback
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.performance.StartupPerformanceTracker
import com.telriro.premiumhelper.ui.rate.RateDialog
import com.telriro.premiumhelper.ui.relaunch.RelaunchCoordinator
import com.telriro.premiumhelper.util.AdNetworkSelector
import com.telriro.premiumhelper.util.Billing
import com.telriro.premiumhelper.util.Logger
import com.telriro.premiumhelper.util.Prefs
import com.telriro.premiumhelper.util.Result
import com.telriro.premiumhelper.util.onSuccess
import com.telriro.services.InAppReview
import com.telriro.services.RemoteConfigManager
import com.telriro.services.TestyConfigManager
import com.telriro.services.TotoConfigServer
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Creates and joins the helper's parts: configuration, preferences, billing, ads, Toto, the
 * start-up pipeline, the relaunch step, interstitials, happy moments and the exit review.
 * [initialize] sets it up from the Application; [getInstance] gives it.
 */
class PremiumHelper private constructor(
    val application: Application,
    val configuration: Configuration
) {
    val logger = Logger("PremiumHelper")
    val log: Logger get() = logger
    val preferences = Prefs(application)

    internal val hasActivePurchasesLiveData = MutableLiveData(preferences.hasActivePurchases)
    internal val billing = Billing(application, logger, preferences, configuration, hasActivePurchasesLiveData)

    val adManager = AdManager()
    val remoteConfigManager = RemoteConfigManager()
    val testyConfigManager = TestyConfigManager()
    val toto = TotoConfigServer()
    val inAppReview = InAppReview()
    val totoFeature = TotoFeature(this)

    /** Toto is fetched at most once per TOTO_CAPPING_HOURS, from its stored fetch time on. */
    internal val totoConfigCapping = TimeCapping(
        configuration.get(Configuration.TOTO_CAPPING_HOURS) * 3_600_000L,
        preferences.getLong("toto_get_config_timestamp", 0L)
    )
    internal val conditionalRunner: TimeCapping get() = totoConfigCapping

    internal val interstitialCapping = TimeCapping(
        configuration.get(Configuration.INTERSTITIAL_CAPPING_SECONDS) * 1000L,
        if (configuration.get(Configuration.INTERSTITIAL_CAPPING_TYPE) == Configuration.CappingType.GLOBAL) {
            preferences.getLong("interstitial_capping_timestamp", 0L)
        } else {
            0L
        }
    )

    /** The happy-moment capping; an interstitial also renews it. */
    internal val cappingCoordinator = TimeCapping(configuration.get(Configuration.HAPPY_MOMENT_CAPPING_SECONDS) * 1000L)
    internal val happyMoment = HappyMoment(this)
    internal val initCheckTracker = DurationTracker("Init check", this)
    internal val relaunchCoordinator = RelaunchCoordinator(this)

    val initializationFinished = MutableStateFlow(false)
    val initialized: StateFlow<Boolean> get() = initializationFinished

    var adNetworkSelector: AdNetworkSelector? = null
        internal set

    private val ioScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, e -> logger.e(e) }
    )
    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private fun start() {
        StartupPerformanceTracker.begin()
        application.registerActivityLifecycleCallbacks(relaunchCoordinator)
        ioScope.launch { doInitializeCoroutine(this) }
    }

    fun isAdNetworkCheckEnabled(): Boolean = configuration.get(Configuration.AD_NETWORK_CHECK)

    /** The init result: the ad network's initialization. */
    suspend fun awaitInitResult(): Result<Boolean> = try {
        Result.Success(adManager.awaitInit())
    } catch (e: Exception) {
        Result.Failure(e)
    }

    /** The start-up's last step on the main thread: publishes the stored premium state. */
    fun finishInitialization() {
        hasActivePurchasesLiveData.value = preferences.hasActivePurchases
        logger.i("Premium helper initialized")
    }

    fun registrationScheduler(): TotoFeature = totoFeature

    fun hasActivePurchases(): Boolean = preferences.hasActivePurchases

    /** On a return to the foreground: fetches Toto again when its capping allows. */
    internal fun refreshTotoConfig() {
        if (!configuration.isTotoEnabled) return
        ioScope.launch {
            conditionalRunner.run({ toto.getConfig().onSuccess(OfferCacheRefresher(this@PremiumHelper)) }, {})
        }
    }

    /**
     * Shows an interstitial unless the user is premium or capping skips it; [callback] hears how
     * it ended.
     */
    fun showInterstitialAd(activity: Activity, callback: InterstitialCallback?) {
        if (hasActivePurchases()) {
            callback?.onClosed()
            return
        }
        if (!interstitialCapping.isAllowed()) {
            CappingSkipCallback(callback)()
            return
        }
        adManager.showInterstitial(activity, InterstitialCappingUpdater(this, callback))
    }

    /** A happy moment after [delayMs] milliseconds. */
    fun onHappyMoment(activity: AppCompatActivity, delayMs: Int) {
        mainScope.launch { onHappyMomentCoroutine(delayMs, activity, 0, null) }
    }

    /** The next return to the app (from a settings screen) is no relaunch. */
    fun ignoreNextAppStart() {
        relaunchCoordinator.ignoreNextAppStart()
    }

    /**
     * Back on the main activity: the first time, the exit review runs and finishes the activity
     * through [ReviewFlowFinisher] (false is returned); afterwards true (the activity may finish).
     */
    fun onMainActivityBackPressed(activity: Activity): Boolean {
        if (preferences.getBoolean(EXIT_REVIEW_SHOWN, false)) return true
        preferences.put(EXIT_REVIEW_SHOWN, true)
        val finisher = ReviewFlowFinisher(activity, this)
        inAppReview.launchReviewFlow(activity) { finisher.onReviewFinished(it, false) }
        return false
    }

    fun showRateDialog(fragmentManager: FragmentManager) {
        RateDialog().show(fragmentManager, "rate_dialog")
    }

    companion object {
        const val EXIT_REVIEW_SHOWN = "exit_review_shown"

        @Volatile
        private var instance: PremiumHelper? = null

        @JvmStatic
        fun getInstance(): PremiumHelper =
            instance ?: throw IllegalStateException("PremiumHelper.initialize() was not called")

        /** Sets the helper up and starts its start-up, once per app start; it replaces any earlier one. */
        @JvmStatic
        fun initialize(application: Application, appConfig: Configuration.AppConfig): PremiumHelper =
            PremiumHelper(application, Configuration(appConfig)).also {
                instance?.let { old -> old.application.unregisterActivityLifecycleCallbacks(old.relaunchCoordinator) }
                instance = it
                it.start()
            }
    }
}
