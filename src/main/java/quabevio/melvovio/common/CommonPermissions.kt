package quabevio.melvovio.common

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalContext

/**
 * Handles the permission request for a given [permission] string.
 *
 * This function checks if the Android version is 33 or higher and if the necessary permission is already granted.
 * If the permission is not granted, it triggers a permission request.
 *
 * @param permission The permission string to be requested.
 * @param onGranted A function to be called when the permission is granted.
 * @param onDenied A function to be called when the permission is denied.
 */
@Composable
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
fun RequestPermission(
    permission: String,
    onGranted: (Boolean) -> Unit,
    onDenied: () -> Unit
) {
    // Get the current context of the application
    val context = LocalContext.current

    // Create a launcher for requesting the permission
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // Call onGranted with true if the permission is granted
            onGranted(true)
        } else {
            // Call onDenied if the permission is not granted
            onDenied()
        }
    }

    // Check if the Android version is 33 or higher
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // Check if the permission is already granted
        val hasPermission = context.checkSelfPermission(
            permission
        ) == PackageManager.PERMISSION_GRANTED

        // The Boolean tells callers whether a dialog was just answered: true only after a fresh
        // grant, false when access was already held. This branch runs on every recomposition, so
        // onGranted(false) can fire repeatedly.
        if (hasPermission) {
            // Call onGranted with false if the permission is already granted
            onGranted(false)
        } else {
            // Side-effect to launch the permission request
            SideEffect {
                // SideEffect defers the launch until the composition has been applied, so the
                // request is never started mid-composition; a denial reaches onDenied.
                launcher.launch(permission)
            }
        }
    } else {
        // Handle cases where the Android version is lower than 33
        onGranted(false)
    }
}
