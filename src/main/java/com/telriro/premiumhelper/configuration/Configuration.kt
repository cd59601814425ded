/*
 * Holds the app's settings and reads each typed parameter from them. The app builds an AppConfig
 * with its Builder, and get looks a Param up by its key in AppConfig.values, falling back to the
 * Param's default when the key is absent.
 */
package com.telriro.premiumhelper.configuration

import android.app.Activity

/**
 * The helper's settings: what the app gives in [AppConfig], else each parameter's default.
 */
class Configuration(val appConfig: AppConfig) {

    val isDebugMode: Boolean
        get() = appConfig.isDebugMode

    val isTotoEnabled: Boolean
        get() = get(TOTO_ENABLED)

    val mainActivityClass: Class<out Activity>
        get() = appConfig.mainActivityClass

    @Suppress("UNCHECKED_CAST")
    fun <T> get(param: Param<T>): T = (appConfig.values[param.key] as T?) ?: param.default

    fun getAdNetwork(param: Param<AdNetwork>): AdNetwork = get(param)

    /**
     * Lookups go by key alone, so two Params with the same key read the same value.
     */
    class Param<T>(val key: String, val default: T)

    enum class AdNetwork { ADMOB, APPLOVIN }

    /** GLOBAL capping lasts across app starts (its timestamp is stored); SESSION only while running. */
    enum class CappingType { SESSION, GLOBAL }

    class AppConfig(
        val mainActivityClass: Class<out Activity>,
        val isDebugMode: Boolean,
        val adManagerTestAds: Boolean,
        val values: Map<String, Any>
    ) {
        class Builder(private val isDebugMode: Boolean) {
            private var mainActivityClass: Class<out Activity>? = null
            private var adManagerTestAds = false
            private val values = HashMap<String, Any>()

            fun mainActivityClass(cls: Class<out Activity>) = apply { mainActivityClass = cls }

            fun adManagerTestAds(testAds: Boolean) = apply { adManagerTestAds = testAds }

            fun <T : Any> set(param: Param<T>, value: T) = apply { values[param.key] = value }

            /**
             * values is copied, so set calls after build don't change the built config; a missing
             * main activity class throws here.
             */
            fun build() = AppConfig(
                mainActivityClass ?: throw IllegalStateException("The main activity class is required"),
                isDebugMode,
                adManagerTestAds,
                HashMap(values)
            )
        }
    }

    companion object {
        @JvmField val AD_NETWORK = Param("ad_network", AdNetwork.ADMOB)
        @JvmField val AD_NETWORK_CHECK = Param("ad_network_check", false)
        @JvmField val INTERSTITIAL_CAPPING_TYPE = Param("interstitial_capping_type", CappingType.GLOBAL)
        /**
         * PremiumHelper multiplies this by 1000, so the default of 30 gives a 30,000 ms
         * interstitial capping.
         */
        @JvmField val INTERSTITIAL_CAPPING_SECONDS = Param("interstitial_capping_seconds", 30L)
        @JvmField val HAPPY_MOMENT_CAPPING_SECONDS = Param("happy_moment_capping_seconds", 30L)
        @JvmField val TOTO_ENABLED = Param("toto_enabled", true)
        /**
         * PremiumHelper multiplies this by 3,600,000, so the default of 24 hours becomes
         * 86,400,000 ms.
         */
        @JvmField val TOTO_CAPPING_HOURS = Param("toto_capping_hours", 24L)
        @JvmField val ForceAppPurchase = Param("force_app_purchase", false)
        @JvmField val PREMIUM_OVERRIDE = Param("premium_override", false)
        /** The SKUs of the offers the app sells. */
        @JvmField val OFFERS = Param("offers", emptyList<String>())
        @JvmField val SUPPORT_EMAIL = Param("support_email", "")
        @JvmField val PRIVACY_POLICY_URL = Param("privacy_policy_url", "")
        @JvmField val TERMS_URL = Param("terms_url", "")
    }
}
