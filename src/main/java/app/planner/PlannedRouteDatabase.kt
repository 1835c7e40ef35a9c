/*
 * Stores planned routes in one SQLite table. Each record's point lists, segments and saved ids are
 * flattened into JSON text columns, and they are rebuilt when a row is read back. saveRoute
 * serializes through the companion's ToJson helpers. listRoutes and findRoute turn each cursor row
 * into a record through readRecord, which calls the parse helpers. Those parsers catch any JSON
 * error and return an empty list, so a corrupt column gives a record with no points instead of an
 * exception. Upgrades reuse onCreate and then add the saved-id columns only when table_info shows
 * they are absent.
 */
package app.planner

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Color
import com.amap.api.maps.model.LatLng
import org.json.JSONArray
import org.json.JSONObject

/**
 * Passing the application context keeps the helper from holding the shorter-lived context the
 * caller handed in.
 */
internal class PlannedRouteDatabase(context: Context) : SQLiteOpenHelper(
    context.applicationContext,
    DB_NAME,
    null,
    DB_VERSION
) {
    /**
     * IF NOT EXISTS lets onUpgrade call this on a database that already has the table without
     * failing. The JSON columns are NOT NULL, so every insert must supply text for each of them.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS planned_routes (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                name TEXT NOT NULL,
                shortest_mode INTEGER NOT NULL DEFAULT 0,
                distance_meters REAL NOT NULL DEFAULT 0,
                duration_seconds INTEGER NOT NULL DEFAULT 0,
                point_count INTEGER NOT NULL DEFAULT 0,
                points_json TEXT NOT NULL,
                route_points_json TEXT NOT NULL,
                segments_json TEXT NOT NULL,
                style_json TEXT NOT NULL,
                saved_point_ids_json TEXT NOT NULL DEFAULT '[]',
                saved_polyline_id INTEGER NOT NULL DEFAULT 0,
                created_at INTEGER NOT NULL
            )
            """.trimIndent()
        )
    }

    // Ensures the table exists and adds columns that older schemas lack.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // On a database where the table already exists, this does nothing. The two calls below
        // then add any missing columns, and existing rows take the defaults '[]' and 0.
        onCreate(db)
        addColumnIfMissing(db, "saved_point_ids_json", "TEXT NOT NULL DEFAULT '[]'")
        addColumnIfMissing(db, "saved_polyline_id", "INTEGER NOT NULL DEFAULT 0")
    }

    /**
     * Returns all rows, newest created_at first, or an empty list for an empty table. use closes
     * the cursor even if readRecord throws.
     */
    fun listRoutes(): List<PlannedRouteRecord> {
        readableDatabase.query(
            "planned_routes",
            null,
            null,
            null,
            null,
            null,
            "created_at DESC"
        ).use { cursor ->
            val result = mutableListOf<PlannedRouteRecord>()
            while (cursor.moveToNext()) {
                result += cursor.readRecord()
            }
            return result
        }
    }

    /**
     * record.id is never written, so AUTOINCREMENT assigns a fresh id. The result is the new row
     * id, or -1 if the insert fails.
     */
    fun saveRoute(record: PlannedRouteRecord): Long {
        val values = ContentValues().apply {
            put("name", record.name)
            put("shortest_mode", if (record.shortestMode) 1 else 0)
            put("distance_meters", record.distanceMeters)
            put("duration_seconds", record.durationSeconds)
            put("point_count", record.pointCount)
            put("points_json", labelPointsToJson(record.points).toString())
            put("route_points_json", routePointsToJson(record.routePoints).toString())
            put("segments_json", segmentsToJson(record.segments).toString())
            // A blank style is replaced with the default, so readers always get a parsable style
            // object.
            put("style_json", record.styleJson.ifBlank { defaultStyleJson() })
            put("saved_point_ids_json", savedIdsToJson(record.savedPointIds).toString())
            put("saved_polyline_id", record.savedPolylineId)
            put("created_at", record.createdAt)
        }
        return writableDatabase.insert("planned_routes", null, values)
    }

    /**
     * id is the primary key, so the limit of "1" matches what can exist anyway. The result is null
     * when no row has this id.
     */
    fun findRoute(id: Long): PlannedRouteRecord? {
        readableDatabase.query(
            "planned_routes",
            null,
            "id=?",
            arrayOf(id.toString()),
            null,
            null,
            null,
            "1"
        ).use { cursor ->
            return if (cursor.moveToFirst()) cursor.readRecord() else null
        }
    }

    /**
     * Returns true only when a row was actually removed; an unknown id gives false.
     */
    fun delete(id: Long): Boolean {
        return writableDatabase.delete("planned_routes", "id=?", arrayOf(id.toString())) > 0
    }

    /**
     * table_info returns one row per column, with its name in the "name" field. The check is an
     * exact string match, so calling this twice for the same column adds it only once.
     */
    private fun addColumnIfMissing(db: SQLiteDatabase, name: String, definition: String) {
        val exists = db.rawQuery("PRAGMA table_info(planned_routes)", null).use { cursor ->
            var exists = false
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndexOrThrow("name")) == name) {
                    exists = true
                    break
                }
            }
            exists
        }
        if (!exists) {
            db.execSQL("ALTER TABLE planned_routes ADD COLUMN $name $definition")
        }
    }

    /**
     * Columns present in every schema use getColumnIndexOrThrow. The two upgrade columns go
     * through lenient helpers that give an empty id list and 0 when the column is absent or NULL.
     * shortestMode is true only for a stored 1.
     */
    private fun Cursor.readRecord(): PlannedRouteRecord {
        return PlannedRouteRecord(
            id = getLong(getColumnIndexOrThrow("id")),
            name = getString(getColumnIndexOrThrow("name")).orEmpty(),
            shortestMode = getInt(getColumnIndexOrThrow("shortest_mode")) == 1,
            distanceMeters = getFloat(getColumnIndexOrThrow("distance_meters")),
            durationSeconds = getLong(getColumnIndexOrThrow("duration_seconds")),
            pointCount = getInt(getColumnIndexOrThrow("point_count")),
            points = parseLabelPoints(getString(getColumnIndexOrThrow("points_json")).orEmpty()),
            routePoints = parseRoutePoints(getString(getColumnIndexOrThrow("route_points_json")).orEmpty()),
            segments = parseSegments(getString(getColumnIndexOrThrow("segments_json")).orEmpty()),
            styleJson = getString(getColumnIndexOrThrow("style_json"))
                .orEmpty()
                .ifBlank { defaultStyleJson() },
            savedPointIds = parseSavedIds(getStringOrNull(this, "saved_point_ids_json").orEmpty()),
            savedPolylineId = getLongOrDefault(this, "saved_polyline_id"),
            createdAt = getLong(getColumnIndexOrThrow("created_at"))
        )
    }

    companion object {
        private const val DB_NAME = "planned_routes.db"
        /**
         * Raising this runs onUpgrade on existing installs, so any new column needs a matching
         * addColumnIfMissing call there.
         */
        private const val DB_VERSION = 2

        /**
         * Writes the same label, lat and lng keys that parseLabelPoints reads back.
         */
        fun labelPointsToJson(points: List<PlannedRoutePoint>): JSONArray {
            return JSONArray().apply {
                points.forEach { point ->
                    put(
                        JSONObject()
                            .put("label", point.label)
                            .put("lat", point.latLng.latitude)
                            .put("lng", point.latLng.longitude)
                    )
                }
            }
        }

        fun routePointsToJson(points: List<LatLng>): JSONArray {
            return JSONArray().apply {
                points.forEach { point ->
                    put(JSONObject().put("lat", point.latitude).put("lng", point.longitude))
                }
            }
        }

        /**
         * Ids are stored as plain JSON numbers. The parser drops any that are not positive.
         */
        fun savedIdsToJson(ids: List<Long>): JSONArray {
            return JSONArray().apply { ids.forEach { put(it) } }
        }

        /**
         * Each segment embeds its own point array in routePointsToJson form. width is widened to
         * Double for JSONObject, and parseSegments narrows it back to Float.
         */
        fun segmentsToJson(segments: List<PlannedRouteSegment>): JSONArray {
            return JSONArray().apply {
                segments.forEach { segment ->
                    put(
                        JSONObject()
                            .put("from", segment.fromLabel)
                            .put("to", segment.toLabel)
                            .put("distance", segment.distanceMeters)
                            .put("duration", segment.durationSeconds)
                            .put("color", segment.color)
                            .put("width", segment.width.toDouble())
                            .put("points", routePointsToJson(segment.points))
                    )
                }
            }
        }

        /**
         * With a line width of 10 inside a casing of 16, the casing shows (16-10)/2 = 3 units on
         * each side. The casing is white at alpha 90 of 255, and the primary colour is a fully
         * opaque ARGB int.
         */
        fun defaultStyleJson(): String {
            return JSONObject()
                .put("lineWidth", 10.0)
                .put("casingWidth", 16.0)
                .put("primaryColor", 0xFF1976D2.toInt())
                .put("casingColor", Color.argb(90, 255, 255, 255))
                .toString()
        }

        /**
         * One bad entry, such as a missing lat or a non-object item, makes the whole parse fail
         * and return an empty list. A missing label gets a default built from the 1-based
         * position, so index 0 uses 1.
         */
        fun parseLabelPoints(text: String): List<PlannedRoutePoint> {
            return runCatching {
                val array = JSONArray(text)
                buildList {
                    for (index in 0 until array.length()) {
                        val item = array.getJSONObject(index)
                        add(
                            PlannedRoutePoint(
                                label = item.optString("label", "点位${index + 1}"),
                                latLng = LatLng(item.getDouble("lat"), item.getDouble("lng"))
                            )
                        )
                    }
                }
            }.getOrDefault(emptyList())
        }

        /**
         * All or nothing, like parseLabelPoints: an empty string or any malformed entry gives an
         * empty list.
         */
        fun parseRoutePoints(text: String): List<LatLng> {
            return runCatching {
                val array = JSONArray(text)
                buildList {
                    for (index in 0 until array.length()) {
                        val item = array.getJSONObject(index)
                        add(LatLng(item.getDouble("lat"), item.getDouble("lng")))
                    }
                }
            }.getOrDefault(emptyList())
        }

        fun parseSavedIds(text: String): List<Long> {
            return runCatching {
                val array = JSONArray(text)
                buildList {
                    for (index in 0 until array.length()) {
                        // optLong falls back to 0 for entries that are not numeric, and those are
                        // then skipped along with zero and negative ids. For example, [3,"x",-1,7]
                        // gives [3,7].
                        val id = array.optLong(index, 0L)
                        if (id > 0L) add(id)
                    }
                }
            }.getOrDefault(emptyList())
        }

        /**
         * Missing labels default to the segment's 1-based endpoints: segment index 0 runs from
         * position 1 to position 2. Other missing fields take defaults that match
         * defaultStyleJson's width and primary colour. A non-object entry still empties the whole
         * list.
         */
        fun parseSegments(text: String): List<PlannedRouteSegment> {
            return runCatching {
                val array = JSONArray(text)
                buildList {
                    for (index in 0 until array.length()) {
                        val item = array.getJSONObject(index)
                        add(
                            PlannedRouteSegment(
                                fromLabel = item.optString("from", "点位${index + 1}"),
                                toLabel = item.optString("to", "点位${index + 2}"),
                                points = parseRoutePoints(item.optJSONArray("points")?.toString().orEmpty()),
                                distanceMeters = item.optDouble("distance", 0.0).toFloat(),
                                durationSeconds = item.optLong("duration", 0L),
                                color = item.optInt("color", 0xFF1976D2.toInt()),
                                width = item.optDouble("width", 10.0).toFloat()
                            )
                        )
                    }
                }
            }.getOrDefault(emptyList())
        }
    }

    /**
     * getColumnIndex returns -1 for an absent column, so both a missing column and an SQL NULL
     * give null here.
     */
    private fun getStringOrNull(cursor: Cursor, columnName: String): String? {
        val index = cursor.getColumnIndex(columnName)
        return if (index >= 0 && !cursor.isNull(index)) cursor.getString(index) else null
    }

    /**
     * Both an absent column and NULL map to 0, the same value as the column default.
     */
    private fun getLongOrDefault(cursor: Cursor, columnName: String): Long {
        val index = cursor.getColumnIndex(columnName)
        return if (index >= 0 && !cursor.isNull(index)) cursor.getLong(index) else 0L
    }
}
