/*
 * Describes one leg of a planned route between two labelled stops. A leg holds its coordinate
 * path, a distance and duration that default to zero, and a line color and width that fall back to
 * the companion defaults when omitted. Value equality and hashing span all seven fields.
 */
package app.planner

import com.amap.api.maps.model.LatLng

class PlannedRouteSegment(
    val fromLabel: String,
    val toLabel: String,
    val points: List<LatLng>,
    val distanceMeters: Float = 0f,
    val durationSeconds: Long = 0,
    val color: Int = DEFAULT_COLOR,
    val width: Float = DEFAULT_WIDTH,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlannedRouteSegment) return false
        // Both float fields go through Float.compare, so a NaN width or distance still equals
        // itself and hashing stays in step with equality.
        return fromLabel == other.fromLabel &&
                toLabel == other.toLabel &&
                points == other.points &&
                java.lang.Float.compare(distanceMeters, other.distanceMeters) == 0 &&
                durationSeconds == other.durationSeconds &&
                color == other.color &&
                java.lang.Float.compare(width, other.width) == 0
    }

    override fun hashCode(): Int {
        var result = fromLabel.hashCode()
        result = 31 * result + toLabel.hashCode()
        result = 31 * result + points.hashCode()
        result = 31 * result + distanceMeters.hashCode()
        result = 31 * result + durationSeconds.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + width.hashCode()
        return result
    }

    override fun toString(): String {
        return "PlannedRouteSegment(fromLabel=$fromLabel, toLabel=$toLabel, points=$points, distanceMeters=$distanceMeters, durationSeconds=$durationSeconds, color=$color, width=$width)"
    }

    /**
     * The constructor uses these when color or width is omitted.
     */
    companion object {
        const val DEFAULT_COLOR = -15108398
        const val DEFAULT_WIDTH = 10f
    }
}
