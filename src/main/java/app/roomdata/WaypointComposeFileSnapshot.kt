/*
 * Groups the file list, selected file, field items and optional error message from a file result.
 */
package app.roomdata

import dto.FileSummary as UiEvent

data class WaypointComposeFileSnapshot(
    val files: List<UiEvent>,
    val selectedFile: UiEvent?,
    val fieldItems: List<WaypointFieldItem>,
    val errorMessage: String?
)
