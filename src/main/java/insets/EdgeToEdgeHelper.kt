package insets

import android.view.Window
import androidx.core.view.WindowCompat

/** Lets a screen draw behind the system bars. */
object EdgeToEdgeHelper {
    fun setFitsSystemWindows(window: Window, fits: Boolean) {
        WindowCompat.setDecorFitsSystemWindows(window, fits)
    }
}
