/*
 * One labelled text value attached to a point's export data.
 */
package app.export

data class MainMapPointExportField(
    val label: String,
    val value: String,
)
