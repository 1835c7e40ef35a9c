/*
 * Wraps a window's insets controller so callers set status bar icon appearance with one boolean.
 * Passing true requests dark icons meant for a light bar.
 */
package insets

import android.view.View
import android.view.Window
import androidx.core.view.WindowInsetsControllerCompat

/** Light or dark system bar icons of a window. */
class SystemBarsController(window: Window, view: View) {
    private val controller = WindowInsetsControllerCompat(window, view)

    fun setLightStatusBars(light: Boolean) {
        controller.isAppearanceLightStatusBars = light
    }
}
