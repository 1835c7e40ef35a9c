/*
 * Thin androidx window-inset wrappers for Java callers: @JvmStatic exposes the object functions as
 * static methods, InsetsController forwards behavior and hide, and SystemInsets.Type supplies the
 * systemBars mask.
 */
package compat

import android.view.View
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Edge-to-edge window helpers over androidx's WindowCompat. */
object EdgeToEdgeHelper {
    @JvmStatic
    fun setFitsSystemWindows(window: Window, fits: Boolean) = WindowCompat.setDecorFitsSystemWindows(window, fits)

    @JvmStatic
    fun getController(window: Window, view: View): InsetsController =
        InsetsController(WindowCompat.getInsetsController(window, view))

    /** Content behind the system bars, bar icons light or dark. */
    fun configureWindow(window: Window, isLightMode: Boolean) {
        // Passing false lets content draw under the status and navigation bars, so layouts must
        // then apply the insets themselves.
        setFitsSystemWindows(window, false)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // true gives dark bar icons meant for light backgrounds; false gives light icons.
            isAppearanceLightStatusBars = isLightMode
            isAppearanceLightNavigationBars = isLightMode
        }
    }
}

class InsetsController(private val controller: WindowInsetsControllerCompat) {
    fun setBarsBehavior(behavior: Int) {
        controller.systemBarsBehavior = behavior
    }

    /**
     * types is a bit mask such as SystemInsets.Type.systemBars().
     */
    fun hide(types: Int) = controller.hide(types)
}

object SystemInsets {
    object Type {
        @JvmStatic
        fun systemBars(): Int = WindowInsetsCompat.Type.systemBars()
    }
}
