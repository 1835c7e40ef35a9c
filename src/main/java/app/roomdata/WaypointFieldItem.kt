/*
 * A name and value pair, mapped one to one onto field entries.
 */
package app.roomdata

data class WaypointFieldItem(
    val name: String,
    val value: String
)
