/*
 * Keeps, for one app start, named spans stamped with System.nanoTime, plus Toto's capping and skip
 * facts. begin swaps in a fresh tracker so each start records separately, and each step method
 * starts or ends the span of its fixed name.
 */
package com.telriro.premiumhelper.performance

/**
 * Records the spans of one app start: when each step began and ended, whether Toto was capped or
 * skipped, and when initialization finished.
 */
class StartupPerformanceTracker private constructor() {

    class Span(val start: Long) {
        @Volatile
        var end: Long? = null
            internal set
    }

    /**
     * LinkedHashMap keeps spans in start order; every access locks the map itself.
     */
    private val spans = LinkedHashMap<String, Span>()

    @Volatile
    var totoCapped = false
        private set

    @Volatile
    var totoSkipReason: String? = null
        private set

    @Volatile
    var initializationFinishedAt: Long? = null
        private set

    fun getSpan(name: String): Span? = synchronized(spans) { spans[name] }

    private fun start(name: String) {
        // Starting a name again replaces its span, so any earlier end is lost.
        synchronized(spans) { spans[name] = Span(now()) }
    }

    private fun end(name: String) {
        // Ending a name that was never started does nothing.
        synchronized(spans) { spans[name]?.end = now() }
    }

    /**
     * nanoTime is monotonic, so end minus start gives a step's length in nanoseconds, but the
     * values are not wall-clock times.
     */
    private fun now() = System.nanoTime()

    fun startTotoConfig() = start(TOTO_CONFIG)

    fun endTotoConfig() = end(TOTO_CONFIG)

    fun markTotoCapped(capped: Boolean) {
        totoCapped = capped
    }

    fun skipTotoConfig(reason: String) {
        totoSkipReason = reason
    }

    fun startTestyConfig() = start(TESTY_CONFIG)

    fun endTestyConfig() = end(TESTY_CONFIG)

    fun startInitCheck() = start(INIT_CHECK)

    fun endInitCheck() = end(INIT_CHECK)

    fun onInitializationFinished() {
        initializationFinishedAt = now()
    }

    companion object {
        const val TOTO_CONFIG = "toto_config"
        const val TESTY_CONFIG = "testy_config"
        const val INIT_CHECK = "init_check"

        @Volatile
        private var instance = StartupPerformanceTracker()

        @JvmStatic
        fun getInstance(): StartupPerformanceTracker = instance

        /** A new app start records into a new tracker. */
        internal fun begin() {
            instance = StartupPerformanceTracker()
        }
    }
}
