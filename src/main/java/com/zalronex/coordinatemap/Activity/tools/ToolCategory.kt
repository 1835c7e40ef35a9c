/*
 * An internal immutable group of ToolEntry items, with an id, title, subtitle, Compose accent
 * color and vector icon.
 */
package com.zalronex.coordinatemap.Activity.tools

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class ToolCategory(
    val id: String,
    val title: String,
    val subtitle: String,
    val accent: Color,
    val icon: ImageVector,
    val tools: List<ToolEntry>
)
