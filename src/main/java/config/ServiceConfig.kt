/*
 * Forwards to ApiKeys.tiandituKey, which rereads the property on every call.
 */
package config

/** Key passed to the Tianditu geocoder and driving-route requests of the main map. */
object ServiceConfig {
    fun apiKey(): String = ApiKeys.tiandituKey
}
