// Stand-in for the remote config service: no network; the fetched config is empty.
package com.telriro.services

import android.content.Context

class RemoteConfigManager {
    suspend fun fetchConfig(context: Context, isDebugMode: Boolean): Boolean = true
}
