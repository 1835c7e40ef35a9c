package startup

import android.content.Context
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.startup.AppInitializer

/** Starts the androidx components that a merged manifest would start through androidx.startup's provider. */
object StartupInitializer {
    fun initialize(context: Context) {
        AppInitializer.getInstance(context).initializeComponent(ProcessLifecycleInitializer::class.java)
    }
}
