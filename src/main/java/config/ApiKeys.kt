package config

/**
 * Tianditu service keys (tile, route and geocoder requests). No key ships with the app: each is
 * empty, like the AMap key.
 */
object ApiKeys {
    val tiandituKey: String = ""

    fun routeKey(): String = tiandituKey

    fun geocoderKey(): String = tiandituKey
}
