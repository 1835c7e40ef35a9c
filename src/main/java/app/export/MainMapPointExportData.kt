/*
 * Plain value holder describing one map point for export: name, address, coordinates in three
 * systems, altitude, marker, timestamps and custom fields.
 */
package app.export

import java.util.Date

data class MainMapPointExportData(
    val name: String,
    val address: String,
    val description: String,
    val wgsLatitude: String,
    val wgsLongitude: String,
    val gcjLatitude: String,
    val gcjLongitude: String,
    val baiduLatitude: String,
    val baiduLongitude: String,
    val altitude: String,
    val markerId: String,
    val fileTitle: String,
    val createdAt: Date?,
    val updatedAt: Date?,
    val customFields: List<MainMapPointExportField>,
)
