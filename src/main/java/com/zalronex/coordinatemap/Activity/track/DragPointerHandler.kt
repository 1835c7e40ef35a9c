/*
 * Turns horizontal drags on the chart into point selection and panning, with a short fling when
 * the finger lifts. Each drag event maps the pointer x to the nearest entry of series.points
 * through computeChartSegments and reports that entry through onSelect. The per-step dragAmount.x
 * is stored with setTopBarOffset and read back with getTopBarPadding in onDragEnd to size the
 * fling, which runs as an AnimateValueSuspend on scope. onDragStart resets that stored value and
 * stops any running animation first, so a new drag does not compete with an old fling.
 */
package com.zalronex.coordinatemap.Activity.track

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import de.mivabex.opentracks.data.models.TrackPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

internal class DragPointerHandler(
    private val series: TrackChartSeriesUi,
    private val progressWidth: Float,
    private val containerWidth: Float,
    private val scope: CoroutineScope,
    private val titleHeight: MutableState<Float>,
    private val onSelect: (Int?, TrackPoint?) -> Unit,
    private val topBarOffset: MutableState<Float>,
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val onProgress: (Float) -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { offset ->
                val nearestIndex = computeChartSegments(
                    offset.x,
                    getTitleHeight(titleHeight),
                    series.points,
                    progressWidth,
                    containerWidth
                )
                series.points.getOrNull(nearestIndex)?.let { point ->
                    onSelect(point.sourceIndex, point.trackPoint)
                }
                setTopBarOffset(topBarOffset, 0f)
                scope.launch(block = AwaitAnimationSuspend(animatable))
            },
            onDragEnd = {
                // Fling: continue scrolling in the direction of the last drag step
                if (progressWidth > 1f && getTitleHeight(titleHeight) > 0f && abs(getTopBarPadding(topBarOffset)) > 1f) {
                    // The fling target is the last step scaled by ten: padding -20, titleHeight
                    // 400, progressWidth 2 and containerWidth 0.3 give 20/400*0.5*10 + 0.3 = 0.55,
                    // which is then clamped to the range scaleDimension allows.
                    val nextProgress = (-getTopBarPadding(topBarOffset) / getTitleHeight(titleHeight) * (1f / progressWidth) * 10f + containerWidth)
                        .coerceIn(0f, scaleDimension(progressWidth))
                    scope.launch(
                        block = AnimateValueSuspend(
                            animatable = animatable,
                            from = containerWidth,
                            to = nextProgress,
                            onValue = { value -> onProgress(value) }
                        )
                    )
                }
            },
            onDrag = { change, dragAmount ->
                change.consume()
                setTopBarOffset(topBarOffset, dragAmount.x)

                val nearestIndex = computeChartSegments(
                    change.position.x,
                    getTitleHeight(titleHeight),
                    series.points,
                    progressWidth,
                    containerWidth
                )
                series.points.getOrNull(nearestIndex)?.let { point ->
                    onSelect(point.sourceIndex, point.trackPoint)
                }

                if (progressWidth > 1f && getTitleHeight(titleHeight) > 0f) {
                    // Moves the position opposite to the finger, normalized by titleHeight and
                    // zoom: dragAmount.x -40 with titleHeight 400 and progressWidth 2 adds 0.05 to
                    // containerWidth. The guard skips this at progressWidth 1 or with no
                    // titleHeight, which also keeps the division off zero.
                    onProgress(
                        (containerWidth + -dragAmount.x / getTitleHeight(titleHeight) * (1f / progressWidth))
                            .coerceIn(0f, scaleDimension(progressWidth))
                    )
                }
            }
        )
    }
}
