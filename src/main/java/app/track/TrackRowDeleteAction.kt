/*
 * Captures one item and the shared delete-target state; only invoking it passes both to
 * updateDeleteTarget.
 */
package app.track

import androidx.compose.runtime.MutableState

internal class TrackRowDeleteAction(
    private val item: TrackListItem,
    private val deleteTarget: MutableState<TrackListItem?>,
) : () -> Unit {
    override fun invoke() {
        updateDeleteTarget(deleteTarget, item)
    }
}
