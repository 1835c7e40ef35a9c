/*
 * Describes one saved planned route: its name, mode flag, total distance and duration, labelled
 * stop points, full coordinate path, per-leg segments, style text, and the ids of stored points
 * and polyline. Equality, hashing and the string form cover all thirteen fields. The list fields
 * are compared element by element and in order, so the same points in another order make a
 * different record.
 */
package app.planner

import com.amap.api.maps.model.LatLng

/**
 * id, savedPolylineId and savedPointIds default to 0, 0 and an empty list, so a record can be
 * built before those ids exist; every other field must be given.
 */
class PlannedRouteRecord(
    val id: Long = 0,
    val name: String,
    val shortestMode: Boolean,
    val distanceMeters: Float,
    val durationSeconds: Long,
    val pointCount: Int,
    val points: List<PlannedRoutePoint>,
    val routePoints: List<LatLng>,
    val segments: List<PlannedRouteSegment>,
    val styleJson: String,
    val savedPointIds: List<Long> = emptyList(),
    val savedPolylineId: Long = 0,
    val createdAt: Long,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlannedRouteRecord) return false
        // Float.compare makes a NaN distanceMeters equal to itself and keeps 0.0f apart from
        // -0.0f, which matches the bit-based Float hash used in hashCode.
        return id == other.id &&
                name == other.name &&
                shortestMode == other.shortestMode &&
                java.lang.Float.compare(distanceMeters, other.distanceMeters) == 0 &&
                durationSeconds == other.durationSeconds &&
                pointCount == other.pointCount &&
                points == other.points &&
                routePoints == other.routePoints &&
                segments == other.segments &&
                styleJson == other.styleJson &&
                savedPointIds == other.savedPointIds &&
                savedPolylineId == other.savedPolylineId &&
                createdAt == other.createdAt
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + shortestMode.hashCode()
        result = 31 * result + distanceMeters.hashCode()
        result = 31 * result + durationSeconds.hashCode()
        result = 31 * result + pointCount.hashCode()
        result = 31 * result + points.hashCode()
        result = 31 * result + routePoints.hashCode()
        result = 31 * result + segments.hashCode()
        result = 31 * result + styleJson.hashCode()
        result = 31 * result + savedPointIds.hashCode()
        result = 31 * result + savedPolylineId.hashCode()
        result = 31 * result + createdAt.hashCode()
        return result
    }

    override fun toString(): String {
        return "PlannedRouteRecord(id=$id, name=$name, shortestMode=$shortestMode, distanceMeters=$distanceMeters, durationSeconds=$durationSeconds, pointCount=$pointCount, points=$points, routePoints=$routePoints, segments=$segments, styleJson=$styleJson, savedPointIds=$savedPointIds, savedPolylineId=$savedPolylineId, createdAt=$createdAt)"
    }
}
