/*
 * Captures one item and the shared export-target state; only invoking it passes both to
 * updateExportTarget.
 */
package app.track

import androidx.compose.runtime.MutableState

internal class TrackRowExportAction(
    private val item: TrackListItem,
    private val exportTarget: MutableState<TrackListItem?>,
) : () -> Unit {
    override fun invoke() {
        updateExportTarget(exportTarget, item)
    }
}
