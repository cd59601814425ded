/*
 * A predicate that returns its input unchanged, so first() stops at the first true emission.
 */
package com.telriro.premiumhelper

internal class InitActionsCollector : suspend (Boolean) -> Boolean {
    override suspend fun invoke(value: Boolean): Boolean {
        return value
    }
}
