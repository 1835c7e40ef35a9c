/*
 * Binds one item to the click callback, giving the row a function with no arguments.
 */
package app.track

internal class TrackRowClickAction(
    private val onClick: (TrackListItem) -> Unit,
    private val item: TrackListItem,
) : () -> Unit {
    override fun invoke() {
        onClick(item)
    }
}
