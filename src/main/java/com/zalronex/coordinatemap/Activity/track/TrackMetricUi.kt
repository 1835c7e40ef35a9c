/*
 * Pairs label and value text with an optional unit and a highlight flag that defaults to off.
 */
package com.zalronex.coordinatemap.Activity.track

internal data class TrackMetricUi(
    val label: String,
    val value: String,
    val unit: String? = null,
    val highlight: Boolean = false
)
