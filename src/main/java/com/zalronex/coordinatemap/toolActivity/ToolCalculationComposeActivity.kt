/*
 * Hosts the coordinate calculation tool in Compose. Callers build the launch intent with
 * createIntent, which stores an InitialMode and a LatLngSection as enum-name extras. onCreate
 * reads these extras back and passes them to renderCoordinateTool together with callbacks. The
 * callbacks copy text to the clipboard, open MainMapsComposeActivity with a distance array, or
 * open GuassActivity with a longitude. The window setup matches RulerComposeActivity.
 */
package com.zalronex.coordinatemap.toolActivity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.tools.GuassActivity
import com.zalronex.coordinatemap.R
import ui.ContentSurface

class ToolCalculationComposeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        @Suppress("DEPRECATION")
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = ContextCompat.getColor(this, R.color.windowBackground)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        data.get().addActivity(this)
        // A missing intent or extra passes null to fromName; for the section this yields Format.
        val initialMode = InitialMode.fromName(intent?.getStringExtra(EXTRA_INITIAL_MODE))
        val initialSection = LatLngSection.fromName(intent?.getStringExtra(EXTRA_INITIAL_LATLNG_SECTION))
        setContent {
            BackHandler(onBack = { finish() })
            ContentSurface {
                renderCoordinateTool(
                    initialMode = initialMode,
                    initialSection = initialSection,
                    onClose = { finish() },
                    onCopyToClipboard = { label, text -> copyToClipboard(label, text) },
                    onOpenMapWithDistances = { values -> openMapWithDistances(values) },
                    onOpenGaussFromLng = { lng -> openGaussActivity(lng) },
                )
            }
        }
    }

    private fun copyToClipboard(label: String, text: String) {
        val clipboard = getSystemService(ClipboardManager::class.java)
        clipboard?.setPrimaryClip(ClipData.newPlainText(label, text))
        Toast.makeText(this, "$label 已复制", Toast.LENGTH_SHORT).show()
    }

    private fun openMapWithDistances(ds: DoubleArray) {
        val mapIntent = Intent(this, MainMapsComposeActivity::class.java)
        // Both extras go under these literal key strings, so whatever reads them must use the same
        // keys.
        mapIntent.putExtra("distanceAtoB", ds)
        mapIntent.putExtra("distanceactivity", "ToolCalculationComposeActivity")
        startActivity(mapIntent)
    }

    private fun openGaussActivity(lng: Double?) {
        val intent = Intent(this, GuassActivity::class.java)
        // A null longitude is sent as 0.0.
        intent.putExtra("lng", lng ?: 0.0)
        startActivity(intent)
    }

    companion object {
        private const val EXTRA_INITIAL_MODE = "extra_initial_mode"
        private const val EXTRA_INITIAL_LATLNG_SECTION = "extra_initial_latlng_section"

        /**
         * If latLngSection is omitted, the intent carries "Format" under
         * EXTRA_INITIAL_LATLNG_SECTION. Because the values are stored as enum names, renaming an
         * enum constant changes what fromName can match.
         */
        fun createIntent(
            context: Context,
            mode: InitialMode,
            latLngSection: LatLngSection = LatLngSection.Format,
        ): Intent {
            return Intent(context, ToolCalculationComposeActivity::class.java)
                .putExtra(EXTRA_INITIAL_MODE, mode.name)
                .putExtra(EXTRA_INITIAL_LATLNG_SECTION, latLngSection.name)
        }
    }
}
