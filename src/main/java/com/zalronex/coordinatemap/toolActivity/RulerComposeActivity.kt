/*
 * Hosts the ruler screen in Compose. It draws edge to edge, with a transparent status bar and a
 * navigation bar in the app's window background color. It registers itself through
 * data.get().addActivity, and it finishes on system back or when the ruler screen calls onClose.
 */
package com.zalronex.coordinatemap.toolActivity

import android.graphics.Color
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.R
import ruler.RulerScreenEntry
import ui.ContentSurface

class RulerComposeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        @Suppress("DEPRECATION")
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = ContextCompat.getColor(this, R.color.windowBackground)
        // False selects light status-bar icons, which suit the dark content drawn behind the
        // transparent bar.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        data.get().addActivity(this)
        setContent {
            BackHandler(onBack = { finish() })
            ContentSurface {
                RulerScreenEntry(onClose = { finish() })
            }
        }
    }
}
