/*
 * Holds one point's display state: the text fields are non-null, gcjPoint is set only when both
 * coordinates were given, and the lists default to empty.
 */
package app.roomdata

import dto.FileSummary as UiEvent
import com.amap.api.maps.model.LatLng

data class WaypointComposeUiSnapshot(
    val files: List<UiEvent>,
    val selectedFile: UiEvent?,
    val editingPointId: Long?,
    val pointName: String,
    val description: String,
    val address: String,
    val altitude: String,
    val editTimeText: String,
    val displayLocation: String,
    val markerId: Int,
    val gcjPoint: LatLng?,
    val imagePaths: List<String>,
    val fieldItems: List<WaypointFieldItem>
)
