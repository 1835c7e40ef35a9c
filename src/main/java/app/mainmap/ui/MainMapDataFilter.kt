package app.mainmap.ui

import app.drawing.GeoPoint

data class MainMapDataFilter(
    val keyword: String = "",
    val selectedShownLocalFileIds: Set<Long> = emptySet(),
    val selectedHiddenLocalFileIds: Set<Long> = emptySet(),
    val selectedShownOnlineFileIds: Set<Long> = emptySet(),
    val selectedHiddenOnlineFileIds: Set<Long> = emptySet(),
    val selectedMarkerIds: Set<Long> = emptySet(),
    val areaPoints: List<Any> = emptyList(),
    val onlyWithPhotos: Boolean = false,
    val dateRange: DateRange = DateRange.ALL,
    val customStartMillis: Long? = null,
    val customEndMillis: Long? = null,
    val types: Set<Int> = emptySet()
) {
    /** The drawn area (GeoPoint vertices) limits the data once it has three points. */
    val useAreaFilter: Boolean
        get() = hasEnoughAreaPoints

    val area: List<GeoPoint>
        get() = areaPoints.filterIsInstance<GeoPoint>()

    /** Marker icon types to keep; none chosen means every type passes. */
    val useTypeFilter: Boolean
        get() = types.isNotEmpty()

    /** Only the markers of an id set are shown: those with photos and/or those chosen one by one. */
    val selectedOnly: Boolean
        get() = onlyWithPhotos || hasSelectedMarkerIds

    /** Showing only selected markers leaves no line, polygon, circle or text in the result. */
    val hidesAll: Boolean
        get() = selectedOnly

    val isEmpty: Boolean
        get() = hidesAll

    /**
     * At least three points are needed to outline an area.
     */
    val hasEnoughAreaPoints: Boolean
        get() = areaPoints.size >= 3

    val hasSelectedHiddenLocalFileIds: Boolean
        get() = selectedHiddenLocalFileIds.isNotEmpty()

    val hasAnySelectedLocalFileIds: Boolean
        get() = selectedShownLocalFileIds.isNotEmpty() || selectedHiddenLocalFileIds.isNotEmpty()

    val hasSelectedMarkerIds: Boolean
        get() = selectedMarkerIds.isNotEmpty()

    /**
     * Only CUSTOM is checked. A missing start or end is invalid, and start equal to end is
     * allowed.
     */
    val isCustomRangeValid: Boolean
        get() {
            if (dateRange != DateRange.CUSTOM) return true
            val start = customStartMillis ?: return false
            val end = customEndMillis ?: return false
            return start <= end
        }

    /**
     * Compares after normalizing, so a blank keyword, online selections, or custom dates on a
     * non-CUSTOM range still count as default.
     */
    val isDefault: Boolean
        get() = normalized() == MainMapDataFilter()

    /**
     * Always drops online selections, and keeps the custom bounds only for CUSTOM.
     */
    fun normalized(): MainMapDataFilter {
        return copy(
            keyword = keyword.trim(),
            selectedShownOnlineFileIds = emptySet(),
            selectedHiddenOnlineFileIds = emptySet(),
            customStartMillis = if (dateRange == DateRange.CUSTOM) customStartMillis else null,
            customEndMillis = if (dateRange == DateRange.CUSTOM) customEndMillis else null
        )
    }
}
