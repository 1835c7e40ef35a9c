/*
 * Handles pinch and pan on the chart: each transform event rescales progressWidth, shifts the
 * position and reselects the point under the gesture centroid. Results leave only through
 * onProgress, onOffset and onSelect. Events are ignored until getTitleHeight is positive, which
 * also keeps the divisions off zero.
 */
package com.zalronex.coordinatemap.Activity.track

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import de.mivabex.opentracks.data.models.TrackPoint

internal class ZoomPointerHandler(
    private val progressWidth: Float,
    private val onProgress: (Float) -> Unit,
    private val onOffset: (Float) -> Unit,
    private val containerWidth: Float,
    private val series: TrackChartSeriesUi,
    private val titleHeight: MutableState<Float>,
    private val onSelect: (Int?, TrackPoint?) -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures { centroid, pan, zoom, _ ->
            if (getTitleHeight(titleHeight) <= 0f) return@detectTransformGestures

            // Zoom stays between 1 and 6: progressWidth 2 with zoom 1.5 gives 3, and with zoom 4
            // it clamps to 6.
            val zoomedWidth = (zoom * progressWidth).coerceIn(1f, 6f)
            if (zoomedWidth != progressWidth) {
                onProgress(zoomedWidth)
            }

            // Pan moves the position opposite to the finger, scaled down by the new zoom level and
            // clamped to its range.
            onOffset(
                (-pan.x / getTitleHeight(titleHeight) * (1f / zoomedWidth) + containerWidth).coerceIn(
                    0f,
                    scaleDimension(zoomedWidth)
                )
            )

            // The point lookup uses the new zoom with containerWidth clamped to that zoom's range.
            val clampedProgress = containerWidth.coerceIn(0f, scaleDimension(zoomedWidth))
            val nearestIndex = computeChartSegments(
                centroid.x,
                getTitleHeight(titleHeight),
                series.points,
                zoomedWidth,
                clampedProgress
            )
            series.points.getOrNull(nearestIndex)?.let { point ->
                onSelect(point.sourceIndex, point.trackPoint)
            }
        }
    }
}
