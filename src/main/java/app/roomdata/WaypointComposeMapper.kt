/*
 * Turns dto payloads into the waypoint snapshot types, and turns edited form values into a save
 * request; field entries and WaypointFieldItem map one to one by name and value, with null lists
 * read as empty.
 */
package app.roomdata

import app.map.util.MapInfo
import dto.FieldEntry as FieldPayload
import dto.SavePointRequest as MapController
import dto.FileResult as MathUtils
import dto.PointInfo as UiPayload
import com.amap.api.maps.model.LatLng

object WaypointComposeMapper {

    /**
     * A null list gives an empty list; order and duplicates are kept, so two entries both named a
     * give two items.
     */
    fun toFieldItems(fields: List<FieldPayload>?): List<WaypointFieldItem> {
        return fields.orEmpty().map { WaypointFieldItem(it.name, it.value) }
    }

    /**
     * Null files become an empty list, while selectedFile and errorMessage stay null when absent.
     */
    fun toSnapshot(payload: MathUtils): WaypointComposeFileSnapshot {
        return WaypointComposeFileSnapshot(
            files = payload.files ?: emptyList(),
            selectedFile = payload.selectedFile,
            fieldItems = toFieldItems(payload.fields),
            errorMessage = payload.errorMessage
        )
    }

    fun toParcel(
        sourceParcel: MapInfo,
        editingPointId: Long?,
        markPID: Long?,
        pointName: String,
        description: String,
        address: String,
        altitude: String,
        selectedMarkerIndex: Int,
        fieldItems: List<WaypointFieldItem>,
        imagePaths: List<String>
    ): MapController {
        // The arguments are positional, so their order must match the request constructor:
        // sourceParcel goes eighth, after selectedMarkerIndex, and imagePaths is copied into a new
        // mutable list.
        return MapController(
            editingPointId,
            markPID,
            pointName,
            description,
            address,
            altitude,
            selectedMarkerIndex,
            sourceParcel,
            fieldItems.map { FieldPayload(it.name, it.value) },
            imagePaths.toMutableList()
        )
    }

    fun toUiSnapshot(payload: UiPayload): WaypointComposeUiSnapshot {
        // A point is made only when both coordinates are present, so latitude 31.2 with a null
        // longitude gives no point.
        val gcjPoint = if (payload.latitude != null && payload.longitude != null) {
            LatLng(payload.latitude, payload.longitude)
        } else {
            null
        }

        // Missing text fields become empty strings and missing lists become empty, so no text
        // field here is null.
        return WaypointComposeUiSnapshot(
            files = payload.files ?: emptyList(),
            selectedFile = payload.selectedFile,
            editingPointId = payload.editingPointId,
            pointName = payload.pointName ?: "",
            description = payload.description ?: "",
            address = payload.address ?: "",
            altitude = payload.altitude ?: "",
            editTimeText = payload.editTimeText ?: "",
            displayLocation = payload.displayLocation ?: "",
            markerId = payload.markerId,
            gcjPoint = gcjPoint,
            imagePaths = payload.imagePaths ?: emptyList(),
            fieldItems = toFieldItems(payload.fields)
        )
    }
}
