/*
 * Shows the camera permission gate and wires up its two actions. One is a permission request
 * passed in by the caller; the other opens this app's detail page in the system settings.
 */
package app.camera

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * The camera screen while the camera permission is missing: [isCameraReady] (the request has returned)
 * shows the denied wording; "去设置" opens this app's system settings; back closes the camera.
 */
@Composable
fun CameraPhaseGate(isCameraReady: Boolean, onRequestPermission: () -> Unit, onFinish: () -> Unit) {
    val context = LocalContext.current
    // While this is composed, a system back press calls onFinish instead of the default back
    // handling.
    BackHandler(onBack = onFinish)
    CameraPermissionGateScreen(
        showDenied = isCameraReady,
        onRequestPermission = onRequestPermission,
        onOpenSettings = {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            )
        }
    )
}
