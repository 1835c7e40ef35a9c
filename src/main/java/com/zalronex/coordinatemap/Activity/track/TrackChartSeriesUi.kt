/*
 * Bundles one chart's title, accent color, points and axis mode with preformatted axis, min, max
 * and end label strings; the gesture handlers here read only its points list.
 */
package com.zalronex.coordinatemap.Activity.track

import androidx.compose.ui.graphics.Color

data class TrackChartSeriesUi(
    val title: String,
    val accentColor: Color,
    val points: List<TrackChartPointUi>,
    val xAxisMode: TrackGroupType,
    val xAxisTitle: String,
    val yAxisTitle: String,
    val xStartLabel: String,
    val xMiddleLabel: String,
    val xEndLabel: String,
    val yTopLabel: String,
    val yMiddleLabel: String,
    val yBottomLabel: String,
    val minLabel: String,
    val maxLabel: String,
    val endLabel: String
)
