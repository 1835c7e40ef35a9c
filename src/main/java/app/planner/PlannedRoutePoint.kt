/*
 * Pairs a text label with a map coordinate as one planned route point, so two points are equal and
 * hash alike only when both the label and the LatLng match.
 */
package app.planner

import com.amap.api.maps.model.LatLng

class PlannedRoutePoint(
    val label: String,
    val latLng: LatLng,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlannedRoutePoint) return false
        return label == other.label && latLng == other.latLng
    }

    override fun hashCode(): Int {
        var result = label.hashCode()
        result = 31 * result + latLng.hashCode()
        return result
    }

    override fun toString(): String {
        return "PlannedRoutePoint(label=$label, latLng=$latLng)"
    }
}
