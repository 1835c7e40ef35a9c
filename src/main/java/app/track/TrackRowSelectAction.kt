/*
 * Calls the click callback, which also accepts null, with this row's fixed item.
 */
package app.track

internal class TrackRowSelectAction(
    private val onClick: (TrackListItem?) -> Unit,
    private val item: TrackListItem,
) : () -> Unit {
    override fun invoke() {
        onClick.invoke(item)
    }
}
