/*
 * Holds one track interval's summary figures together with its own points and the index range
 * those points span in the source list.
 */
package com.zalronex.coordinatemap.Activity.track

import de.mivabex.opentracks.data.models.TrackPoint

internal data class TrackIntervalSummaryUi(
    val index: Int,
    val distanceMeters: Double,
    val durationMillis: Long,
    val avgSpeedMetersPerSecond: Double,
    val altitudeGainMeters: Double,
    val pointCount: Int,
    val segmentPoints: List<TrackPoint>,
    val sourceIndexRange: IntRange
)
