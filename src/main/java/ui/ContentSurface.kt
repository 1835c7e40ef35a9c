/*
 * Wraps the given composable in MaterialTheme and a Surface that fills the screen with the theme's
 * background color, so content draws over that color.
 */
package ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The Material theme and a full-screen background surface for a tool screen's content. */
@Composable
fun ContentSurface(content: @Composable () -> Unit) {
    MaterialTheme {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            content()
        }
    }
}
