package com.telriro.permissions

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager

/**
 * Asks for several permissions through the activity result API; [onGranted] runs when all are
 * granted. Create it before the activity is started (in onCreate).
 */
class MultiplePermissionsRequester(
    private val activity: ComponentActivity,
    private val permissions: Array<String>,
    private val onGranted: () -> Unit
) {
    private val launcher = activity.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { if (hasPermissions()) onGranted() }

    /** Asks for the permissions still missing; when none is, runs [onGranted] at once. */
    fun request() {
        if (hasPermissions()) onGranted() else launcher.launch(permissions)
    }

    /** Whether every permission is granted. */
    fun hasPermissions(): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }
}
