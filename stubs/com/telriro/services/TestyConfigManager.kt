// Stand-in for the Testy config (A/B test) service: no network, no tests running.
package com.telriro.services

import android.content.Context

class TestyConfigManager {
    suspend fun init(context: Context) {
    }
}
