/*
 * Draws the row for one lazy-list index by fetching its item, checking whether its id is in the
 * selected set, and wrapping each row callback in a small action object bound to that item. Every
 * row shares the same selected, deleteTarget and exportTarget states, so an action from any row
 * updates that common state.
 */
package app.track

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TrackRowRenderer(
    private val items: List<TrackListItem>,
    private val onClick: (TrackListItem?) -> Unit,
    private val confirm: (TrackListItem, Boolean) -> Boolean,
    private val selected: MutableState<Set<Long>>,
    private val deleteTarget: MutableState<TrackListItem?>,
    private val exportTarget: MutableState<TrackListItem?>,
) {
    @Composable
    fun render(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Double-click and edit both end in onClick with this item.
        showTrackRow(
            item = item,
            selected = readSelectedIds(selected).contains(item.id),
            onDoubleClick = TrackRowClickAction(onClick, item),
            onSelectedChange = TrackRowToggleAction(item, confirm, selected),
            onEdit = TrackRowSelectAction(onClick, item),
            onDelete = TrackRowDeleteAction(item, deleteTarget),
            onExport = TrackRowExportAction(item, exportTarget),
        )
    }
}
