/*
 * An internal immutable description of one tool: its texts, a drawable resource id and the
 * ToolType action it triggers.
 */
package com.zalronex.coordinatemap.Activity.tools

import androidx.annotation.DrawableRes

internal data class ToolEntry(
    val title: String,
    val description: String,
    @DrawableRes
    val iconRes: Int,
    val action: ToolType
)
