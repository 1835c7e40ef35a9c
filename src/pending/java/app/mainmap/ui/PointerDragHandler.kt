/*
 * Turns pointer input into updates of two float states, a spacing and a sheet offset, by passing
 * four callbacks to d1.q0_2.u. One callback, given an offset, seeds the spacing from the layout's
 * track value and zeros the sheet offset; another applies each change and amount; another hands
 * both values to layoutContent; the last sets the spacing to NaN and the sheet offset to 0. A NaN
 * spacing means unset, so every read falls back to the track value.
 */
package app.mainmap.ui

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import k2.e2_2
import k2.h2_2
import k2.s5_2
import r3.d0_2
import t4.e_2
import t4.i_2

internal class PointerDragHandler(
    private val density: e_2,
    private val layoutState: s5_2,
    private val spacingState: e2_2,
    private val sheetOffsetState: e2_2,
    private val action: () -> Unit,
    private val height: Float,
    private val minOffset: Float,
    private val maxOffset: Float,
    private val canDrag: Boolean,
    private val enabled: h2_2<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Callbacks are passed in this order: offset seed, performDrag, reset, then the per-change
        // handler, and all of them read and write the same spacing and sheet offset states held by
        // this handler.
        d1.q0_2.u(
            this,
            { offset: f3.e_2 ->
                initOffsets(
                    this@PointerDragHandler.density,
                    layoutState,
                    spacingState,
                    sheetOffsetState,
                    offset
                )
            },
            {
                performDrag(
                    density = this@PointerDragHandler.density,
                    spacingState = spacingState,
                    layoutState = layoutState,
                    sheetOffsetState = sheetOffsetState,
                    action = action,
                    height = height,
                    minOffset = minOffset,
                    maxOffset = maxOffset,
                    canDrag = canDrag,
                    enabled = enabled
                )
            },
            { resetOffsets(spacingState, sheetOffsetState) }
        ) { change: d0_2, dragAmount: Float ->
            onDragChange(
                density = this@PointerDragHandler.density,
                spacingState = spacingState,
                sheetOffsetState = sheetOffsetState,
                layoutState = layoutState,
                height = height,
                maxOffset = maxOffset,
                change = change,
                dragAmount = dragAmount
            )
        }
    }

    private fun initOffsets(
        density: e_2,
        layoutState: s5_2,
        spacingState: e2_2,
        sheetOffsetState: e2_2,
        it: f3.e_2,
    ) {
        val spacing = density.O0(getTrackValue(layoutState))
        setSpacingValue(spacingState, spacing)
        setSheetOffset2(sheetOffsetState, 0f)
    }

    private fun performDrag(
        density: e_2,
        spacingState: e2_2,
        layoutState: s5_2,
        sheetOffsetState: e2_2,
        action: () -> Unit?,
        height: Float,
        minOffset: Float,
        maxOffset: Float,
        canDrag: Boolean,
        enabled: h2_2<Boolean>,
    ) {
        layoutContent(
            density = density,
            action = action,
            height = height,
            minOffset = minOffset,
            maxOffset = maxOffset,
            spacingState = spacingState,
            sheetOffsetState = sheetOffsetState,
            canDrag = canDrag,
            enabled = enabled,
            spacingValue = if (getSpacingValue(spacingState).isNaN()) {
                // A NaN spacing means no value was seeded or it was reset, so the value derived
                // from the track value is used instead.
                density.O0(getTrackValue(layoutState))
            } else {
                getSpacingValue(
                    spacingState
                )
            },
            trackValue = getSheetOffset2(sheetOffsetState)
        )
    }

    private fun resetOffsets(
        spacingState: e2_2,
        sheetOffsetState: e2_2,
    ) {
        // NaN marks the spacing as unset, so the next read in performDrag or onDragChange falls
        // back to the track value.
        setSpacingValue(spacingState, Float.NaN)
        setSheetOffset2(sheetOffsetState, 0f)
    }

    private fun onDragChange(
        density: e_2,
        spacingState: e2_2,
        sheetOffsetState: e2_2,
        layoutState: s5_2,
        height: Float,
        maxOffset: Float,
        change: d0_2,
        dragAmount: Float,
    ) {
        change.a()
        // The sheet offset holds only the latest amount, not a running total, since it is
        // overwritten on each change.
        setSheetOffset2(sheetOffsetState, dragAmount)
        val baseSpacing =
            if (getSpacingValue(spacingState).isNaN()) {
                density.O0(getTrackValue(layoutState))
            } else {
                getSpacingValue(
                    spacingState
                )
            }
        // Subtracting means a positive amount shrinks the spacing: a base of 300 and an amount of
        // 20 give 280, before the limits below are applied.
        val updatedSpacing = baseSpacing - dragAmount
        // The spacing stays between 88 dp short of the height and the max offset
        val topLimit = density.O0(i_2.l(height - i_2.l(88f)))
        val bottomLimit = density.O0(maxOffset)
        // Only the result of zf.i_2.n with both limits is stored, so the next change starts from
        // it.
        val clampedSpacing = zf.i_2.n(updatedSpacing, topLimit, bottomLimit)
        setSpacingValue(spacingState, clampedSpacing)
    }
}
