/*
 * Makes a composable clickable with no visual press indication. The same interaction source is
 * kept across recompositions, so press state survives redraws.
 */
package app.pageviewer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
fun Modifier.clickableWithSource(onClick: () -> Unit): Modifier {
    val interactionSource = remember { MutableInteractionSource() }
    return clickable(
        indication = null,
        interactionSource = interactionSource,
        onClick = onClick
    )
}
