/*
 * Requests a driving route over HTTP for a list of waypoints and turns the XML reply into a point
 * list with distance and duration. requestRoute encodes the first, last and middle waypoints as a
 * JSON query parameter, reads the body only on a 2xx status, and hands it to parseRouteResponse.
 * The parser uses the whole-route polyline if it yields any points, and otherwise joins the
 * per-street polylines, dropping consecutive repeats. Most failures, from a short waypoint list to
 * a parse exception, end in null with a log line rather than a thrown error.
 */
package location2

import android.util.Log
import android.util.Xml
import config.ApiKeys
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import java.io.BufferedReader
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object TiandituDriveRoute {
    /**
     * Matches one pair of plain decimal numbers separated by a comma, each optionally negative;
     * findAll skips whatever lies between pairs, so space- or semicolon-delimited lists both
     * parse.
     */
    private val coordinatePattern =
        Regex("""(-?\d+(?:\.\d+)?),(-?\d+(?:\.\d+)?)""")

    private fun urlEncode(value: String): String =
        URLEncoder.encode(value, StandardCharsets.UTF_8.name())

    /**
     * Concatenates street segments in order and skips a point exactly equal to the last kept one,
     * so "1,2;3,4" followed by "3,4;5,6" yields three points, not four. Only adjacent duplicates
     * are dropped; a return to an earlier point is kept.
     */
    private fun collectStreetPoints(streetLatLonValues: List<String>): List<Point> {
        val routePoints = mutableListOf<Point>()

        streetLatLonValues.forEach { streetPoints ->
            parsePolyline(streetPoints).forEach { point ->
                val lastPoint = routePoints.lastOrNull()
                if (lastPoint == null ||
                    lastPoint.latitude != point.latitude ||
                    lastPoint.longitude != point.longitude
                ) {
                    routePoints.add(point)
                }
            }
        }

        return routePoints
    }

    // Pairs are written as "longitude,latitude".
    private fun parsePolyline(polyline: String): List<Point> =
        coordinatePattern
            .findAll(polyline)
            .mapNotNull { matchResult ->
                val longitude = matchResult.groupValues.getOrNull(1)?.toDoubleOrNull()
                    ?: return@mapNotNull null
                val latitude = matchResult.groupValues.getOrNull(2)?.toDoubleOrNull()
                    ?: return@mapNotNull null
                Point(latitude, longitude)
            }
            .toList()

    /**
     * Longitude comes first, the same order parsePolyline reads back.
     */
    private fun formatPoint(point: Point): String =
        "${point.longitude},${point.latitude}"

    /**
     * Walks the XML with a pull parser, keeping the last routelatlon text and every non-blank
     * streetLatLon text; returns null for blank input, fewer than two points, or any exception.
     */
    private fun parseRouteResponse(response: String): Route? {
        if (response.isBlank()) return null

        return runCatching {
            val parser = Xml.newPullParser().apply {
                setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                setInput(StringReader(response))
            }

            var routeLatLon = ""
            val streetLatLonValues = mutableListOf<String>()
            // These stay 0 when a tag is missing or not numeric, so a returned Route can carry
            // zero distance or duration.
            var distanceKilometers = 0.0
            var durationSeconds = 0L

            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "routelatlon" -> routeLatLon = parser.nextText().trim()
                        "streetLatLon" -> parser.nextText().trim().also { streetPoints ->
                            if (streetPoints.isNotBlank()) streetLatLonValues.add(streetPoints)
                        }
                        "distance" -> parser.nextText().trim().toDoubleOrNull()?.let { distanceKilometers = it }
                        "duration" -> parser.nextText().trim().toDoubleOrNull()?.let { durationSeconds = it.toLong() }
                    }
                }
                // nextText has already moved to the element's END_TAG, so next() continues after
                // the element it just read.
                eventType = parser.next()
            }

            // Street segments are used only when routelatlon is absent or holds no parsable pair.
            val routePoints = parsePolyline(routeLatLon).ifEmpty {
                collectStreetPoints(streetLatLonValues)
            }

            // Zero or one point cannot form a line, so both count as no route.
            if (routePoints.size < 2) {
                Log.w("TiandituDriveRoute", "Tianditu drive route returned no usable polyline: $response")
                // runCatching is inline, so this leaves parseRouteResponse directly and onFailure
                // does not log it a second time.
                return null
            }

            // The duration was truncated toward zero (125.9 becomes 125), and a negative value is
            // clamped to 0 here.
            Route(
                routePoints = routePoints,
                distanceKilometers = distanceKilometers,
                durationSeconds = durationSeconds.coerceAtLeast(0L)
            )
        }.onFailure {
            Log.w("TiandituDriveRoute", "Tianditu drive route response parse failed: $response", it)
        }.getOrNull()
    }

    fun requestRoute(
        waypoints: List<Point>,
        apiKey: String,
        style: String = "0"
    ): Route? {
        // A route needs at least an origin and a destination.
        if (waypoints.size < 2) return null

        val cleanApiKey = apiKey.trim()
        // The key is trimmed before use; a blank key means no request is made.
        if (cleanApiKey.isBlank()) return null

        val postString = JSONObject().apply {
            put("orig", formatPoint(waypoints.first()))
            put("dest", formatPoint(waypoints.last()))
            // Middle waypoints are everything strictly between first and last: for five points,
            // subList(1, 4) gives indices 1 to 3, joined with ";".
            if (waypoints.size > 2) {
                put("mid", waypoints.subList(1, waypoints.lastIndex).joinToString(";") { point ->
                    formatPoint(point)
                })
            }
            put("style", style)
        }.toString()

        // Both the JSON payload and the key are URL-encoded, because the JSON contains quotes,
        // braces and commas.
        val url = URL(
            "${ApiKeys.tiandituUrl()}drive?postStr=${urlEncode(postString)}&type=search&tk=${urlEncode(cleanApiKey)}"
        )
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            // Connect and read each time out after 10 seconds, surfacing as an exception caught
            // below.
            connectTimeout = 10000
            readTimeout = 10000
            doInput = true
            useCaches = false
        }

        return try {
            val statusCode = connection.responseCode
            // The error body is read on non-2xx so it can be logged; a null errorStream gives an
            // empty string.
            val stream = if (statusCode in 200..299) connection.inputStream else connection.errorStream
            val response = stream?.bufferedReader()?.use(BufferedReader::readText).orEmpty()
            if (statusCode !in 200..299) {
                Log.w("TiandituDriveRoute", "Tianditu drive route failed: HTTP $statusCode, body=$response")
                // Returning inside try still runs finally, so the connection is closed on this
                // path too.
                return null
            }
            parseRouteResponse(response)
        } catch (error: Exception) {
            Log.w("TiandituDriveRoute", "Tianditu drive route request failed", error)
            null
        } finally {
            // Runs on success, HTTP failure and exception alike.
            connection.disconnect()
        }
    }

    data class Point(
        val latitude: Double,
        val longitude: Double
    )

    data class Route(
        val routePoints: List<Point>,
        val distanceKilometers: Double,
        val durationSeconds: Long
    )
}
