package edge

import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Window set-up of the camera settings screen: content behind the system bars, bar icons light or dark. */
object EdgeToEdgeHelper {
    fun configureWindow(window: Window, isLightMode: Boolean) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = isLightMode
            isAppearanceLightNavigationBars = isLightMode
        }
    }
}
