/*
 * Looks up the item at an index and returns mapper's result for it; a bad index throws.
 */
package app.track

internal class ListItemMapper(
    private val mapper: (TrackListItem) -> Any?,
    private val items: List<TrackListItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return mapper(items[index])
    }
}
