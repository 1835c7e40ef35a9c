/*
 * Renders one row of a lazy list by index. It reads the point's selection state from the
 * activity's selectedItems and builds the click action for that state. It wraps ItemCardRenderer
 * in a card that is tinted when the point is selected.
 */
package com.zalronex.coordinatemap.Activity.datamanager

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import app.circle.model.RoomPoint

/** One row of the point list: a clickable card for the point at the given index, highlighted when selected. */
class ListItemRenderer(private val items: List<*>, private val activity: DataServerManagerComposeActivity) {
    @Composable
    operator fun invoke(index: Int) {
        // Throws ClassCastException if the list holds anything other than RoomPoint.
        val item = items[index] as RoomPoint

        // A null guid becomes a blank key, and ToggleSelectAction ignores blank keys, so such a
        // point cannot be selected.
        val itemKey = item.guid ?: ""
        val selected = activity.selectedItems.contains(itemKey)
        // The selected flag is a key, so after each toggle a new action is built with the current
        // state. Without it, a stale flag would repeat the same add or remove.
        val onClick = remember(activity, itemKey, selected, item) {
            ToggleSelectAction(activity, itemKey, selected, item)
        }
        Card(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = if (selected) Color(4293456895L) else Color.White)
        ) {
            ItemCardRenderer(activity, selected, item)()
        }
    }
}
