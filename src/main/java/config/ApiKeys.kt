/*
 * Reads JVM system properties on every call, so a property set later is seen by the next call;
 * routeKey and geocoderKey both return the same tiandituKey.
 */
package config

/**
 * Tianditu service keys (tile, route and geocoder requests). No key ships with the app: each is
 * empty, like the AMap key, unless the system property [KEY_PROPERTY] gives one. The route and
 * geocoder requests go to the host in the system property [URL_PROPERTY] (ending in "/"), by
 * default the public Tianditu web API.
 */
object ApiKeys {
    const val URL_PROPERTY = "coordinatemap.tianditu.url"
    const val KEY_PROPERTY = "coordinatemap.tianditu.key"

    val tiandituKey: String get() = System.getProperty(KEY_PROPERTY, "")

    fun tiandituUrl(): String = System.getProperty(URL_PROPERTY, "https://api.tianditu.gov.cn/")

    fun routeKey(): String = tiandituKey

    fun geocoderKey(): String = tiandituKey
}
