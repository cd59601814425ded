package com.telriro.premiumhelper

/**
 * Allows a task at most once per [durationMs]: [update] (or [finish]) records that it ran.
 */
internal class TimeCapping(private val durationMs: Long, @Volatile private var lastTime: Long = 0L) {

    fun isAllowed(): Boolean = System.currentTimeMillis() - lastTime >= durationMs

    fun update() {
        lastTime = System.currentTimeMillis()
    }

    fun finish() = update()

    /** Runs [block] when allowed, else [onCapped]. */
    suspend fun run(block: suspend () -> Unit, onCapped: suspend () -> Unit) {
        if (isAllowed()) block() else onCapped()
    }
}

/**
 * Measures one step from its creation until [finish].
 */
internal class DurationTracker(private val name: String, private val helper: PremiumHelper) {
    private val start = System.currentTimeMillis()

    @Volatile
    var durationMs: Long? = null
        private set

    fun finish() {
        durationMs = System.currentTimeMillis() - start
        helper.logger.d("$name took $durationMs ms")
    }
}
