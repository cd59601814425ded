package com.telriro.permissions

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager

/**
 * Asks for one permission through the activity result API; [onGranted] runs when it is granted.
 * Create it before the activity is started (in onCreate).
 */
class PermissionRequester(
    private val activity: ComponentActivity,
    private val permission: String,
    private val onGranted: () -> Unit
) {
    private val launcher = activity.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> if (granted) onGranted() }

    /** Asks for the permission; when it is already granted, runs [onGranted] at once. */
    fun request() {
        if (hasPermission()) onGranted() else launcher.launch(permission)
    }

    /** Whether the permission is granted. */
    fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
}
