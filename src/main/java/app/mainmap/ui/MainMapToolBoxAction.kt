/*
 * One toolbox button: label, content description, optional icon resource or vector, highlight
 * flag, click callback.
 */
package app.mainmap.ui

import androidx.compose.ui.graphics.vector.ImageVector as d_2

private data class MainMapToolBoxAction(
    val label: String,
    val contentDescription: String,
    val iconRes: Int? = null,
    val imageVector: d_2? = null,
    val highlighted: Boolean = false,
    val onClick: () -> Unit
)
