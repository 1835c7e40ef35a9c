/*
 * Looks up a readable address for a latitude and longitude through an HTTP geocoder endpoint.
 * reverseGeocode sends lon, lat and ver as a URL-encoded JSON query parameter, reads the body only
 * for 2xx statuses, and passes it to parseReverseGeocode. The parser accepts only a status of "0",
 * then prefers formatted_address and falls back to joining the city, road, address and poi
 * components, with all whitespace removed. Failures are logged and return null.
 */
package location2

import android.util.Log
import config.ApiKeys
import org.json.JSONObject
import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object TiandituGeocoder {
    /**
     * Missing keys become "" through optString, so absent parts simply drop out; city "A" and road
     * "B Rd" give "ABRd".
     */
    private fun buildAddressFromComponents(addressComponent: JSONObject?): String {
        if (addressComponent == null) return ""

        return listOf(
            addressComponent.optString("city"),
            addressComponent.optString("road"),
            addressComponent.optString("address"),
            addressComponent.optString("poi")
        )
            .joinToString(separator = "")
            .let(::collapseWhitespace)
    }

    private fun urlEncode(value: String): String =
        URLEncoder.encode(value, StandardCharsets.UTF_8.name())

    /**
     * Removes every whitespace run entirely rather than shrinking it to one space, so "Main  St"
     * becomes "MainSt".
     */
    private fun collapseWhitespace(value: String): String =
        value.replace(Regex("\\s+"), "").trim()

    private fun parseReverseGeocode(response: String): Result? {
        if (response.isBlank()) return null

        return runCatching {
            val json = JSONObject(response)
            // optString renders a numeric 0 as "0", so both a numeric and a string status of zero
            // pass.
            if (json.optString("status") != "0") {
                Log.w("TiandituGeocoder", "Tianditu reverse geocode returned non-success status: $response")
                // This leaves parseReverseGeocode directly, so onFailure does not log it again.
                return null
            }

            val result = json.optJSONObject("result") ?: return null
            val formattedAddress = collapseWhitespace(result.optString("formatted_address"))
                .ifBlank { buildAddressFromComponents(result.optJSONObject("addressComponent")) }
            // An address still blank after the component fallback counts as no result.
            if (formattedAddress.isBlank()) return null

            Result(formattedAddress = formattedAddress)
        }.onFailure {
            Log.w("TiandituGeocoder", "Tianditu reverse geocode response parse failed: $response", it)
        }.getOrNull()
    }

    fun reverseGeocode(
        latitude: Double,
        longitude: Double,
        apiKey: String
    ): Result? {
        val cleanApiKey = apiKey.trim()
        if (cleanApiKey.isBlank()) return null

        // Coordinates go under named keys, so unlike in the route request, their order inside the
        // JSON carries no meaning.
        val postString = JSONObject()
            .put("lon", longitude)
            .put("lat", latitude)
            .put("ver", 1)
            .toString()

        val url = URL(
            "${ApiKeys.tiandituUrl()}geocoder?postStr=${urlEncode(postString)}&type=geocode&tk=${urlEncode(cleanApiKey)}"
        )
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            // Both limits are 8 seconds, shorter than the route request's 10.
            connectTimeout = 8000
            readTimeout = 8000
            doInput = true
            useCaches = false
        }

        return try {
            val statusCode = connection.responseCode
            // On non-2xx the error body is read only for the log line; a null errorStream yields
            // an empty string.
            val stream = if (statusCode in 200..299) connection.inputStream else connection.errorStream
            val response = stream
                ?.bufferedReader()
                ?.use(BufferedReader::readText)
                .orEmpty()

            if (statusCode !in 200..299) {
                Log.w("TiandituGeocoder", "Tianditu reverse geocode failed: HTTP $statusCode, body=$response")
                return null
            }

            parseReverseGeocode(response)
        } catch (error: Exception) {
            Log.w("TiandituGeocoder", "Tianditu reverse geocode request failed", error)
            null
        } finally {
            // Closes the connection on every path through the try, including the early return.
            connection.disconnect()
        }
    }

    data class Result(
        val formattedAddress: String
    )
}
