/*
 * Immutable value for one track row; equality compares all five fields.
 */
package app.track

internal data class TrackListItem(
    val id: Long,
    val name: String,
    val startTime: Long,
    val stopTime: Long,
    val pointCount: Int
)
