/*
 * Flips one item's membership in the shared selected-id set, but only after confirm approves.
 */
package app.track

import androidx.compose.runtime.MutableState

internal class TrackRowToggleAction(
    private val item: TrackListItem,
    private val confirm: (TrackListItem, Boolean) -> Boolean,
    private val selected: MutableState<Set<Long>>,
) : () -> Unit {
    override fun invoke() {
        val isSelected = readSelectedIds(selected).contains(item.id)
        // confirm gets the item and its current selected flag; false leaves the set untouched.
        if (!confirm(item, isSelected)) {
            return
        }
        // The set is copied and replaced, not changed in place; for example {1, 2} toggling 2
        // writes {1}.
        val next = readSelectedIds(selected).toMutableSet()
        if (isSelected) next.remove(item.id) else next.add(item.id)
        writeSelectedIds(selected, next)
    }
}
