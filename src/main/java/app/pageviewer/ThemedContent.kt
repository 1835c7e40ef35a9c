package app.pageviewer

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import h2.b2_2

@Composable
fun ThemedContent(content: @Composable () -> Unit) {
    // Built once and reused across recompositions rather than recreated on each call.
    val colorScheme = remember {
        b2_2.n()
    }
    MaterialTheme(
        content = content,
        colorScheme = colorScheme
    )
}
