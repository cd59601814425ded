// Stand-in for the Toto config server: no network; the config is empty and a register succeeds.
package com.telriro.services

import com.telriro.premiumhelper.util.Result

class TotoConfigServer {
    /** How many configs were fetched and registers made. */
    var configRequests = 0
        private set
    var registerRequests = 0
        private set

    suspend fun getConfig(): Result<Map<String, String>> {
        configRequests++
        return Result.Success(emptyMap())
    }

    suspend fun register(hasActivePurchases: Boolean, force: Boolean): Result<Unit> {
        registerRequests++
        return Result.Success(Unit)
    }
}
