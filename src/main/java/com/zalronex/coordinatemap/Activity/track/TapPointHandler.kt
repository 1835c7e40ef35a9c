/*
 * Selects the chart point nearest a tap. The tap x, getTitleHeight, the points, progressWidth and
 * containerWidth go to computeChartSegments, and the point at the returned index is passed to
 * onSelect with its sourceIndex and trackPoint.
 */
package com.zalronex.coordinatemap.Activity.track

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import de.mivabex.opentracks.data.models.TrackPoint

internal class TapPointHandler(
    private val series: TrackChartSeriesUi,
    private val progressWidth: Float,
    private val containerWidth: Float,
    private val titleHeight: MutableState<Float>,
    private val onSelect: (Int?, TrackPoint?) -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { tap ->
            val nearestIndex = computeChartSegments(
                tap.x,
                getTitleHeight(titleHeight),
                series.points,
                progressWidth,
                containerWidth
            )
            // An index outside the list gives null from getOrNull, so the tap then selects nothing
            // instead of failing.
            series.points.getOrNull(nearestIndex)?.let { point ->
                onSelect(point.sourceIndex, point.trackPoint)
            }
        }
    }
}
