package app.roomdata

import app.waypoint.UiEvent

/**
 * Lists are never null here; selection and error message may be.
 */
data class WaypointComposeFileSnapshot(
    val files: List<Any>,
    val selectedFile: UiEvent?,
    val fieldItems: List<WaypointFieldItem>,
    val errorMessage: String?
)
