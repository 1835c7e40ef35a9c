/*
 * Wraps content in a Material 3 theme that uses the default light color scheme, which is built
 * only once per composition.
 */
package app.pageviewer

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.material3.lightColorScheme

@Composable
fun ThemedContent(content: @Composable () -> Unit) {
    val colorScheme = remember {
        lightColorScheme()
    }
    MaterialTheme(
        content = content,
        colorScheme = colorScheme
    )
}
