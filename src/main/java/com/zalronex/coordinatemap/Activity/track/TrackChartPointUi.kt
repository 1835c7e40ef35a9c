/*
 * Holds one charted sample: its position, value and labels, plus the index and TrackPoint it came
 * from.
 */
package com.zalronex.coordinatemap.Activity.track

import de.mivabex.opentracks.data.models.TrackPoint

data class TrackChartPointUi(
    val progress: Float,
    val value: Float,
    val sourceIndex: Int,
    val xLabel: String,
    val valueLabel: String,
    val trackPoint: TrackPoint
)
