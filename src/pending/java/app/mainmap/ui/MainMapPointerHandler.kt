/*
 * Handles pointer input by handing u four callbacks that share the sheetOffset and sliderOffset
 * holders. The offset-taking callback seeds sheetOffset from the laid-out value and zeroes the
 * slider. The per-event callback shifts sheetOffset against each dragAmount within bounds. Another
 * passes the resolved offset and slider value to layoutHarmonyPanel, and the last sets sheetOffset
 * to NaN and the slider to 0. NaN therefore marks an unset offset, which readers replace with the
 * layout value.
 */
package app.mainmap.ui

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import d1.u
import k2.e2_2
import k2.h2_2
import k2.s5_2
import r3.d0_2
import r3.m0_2
import t4.e_2
import t4.i_2

/**
 * Constructor values are only forwarded: each helper gets them again as same-named parameters.
 */
private class MainMapPointerHandler(
    private val alignment: e_2,
    private val layoutState: s5_2,
    private val sheetOffset: e2_2,
    private val sliderOffset: e2_2,
    private val screenHeight: Float,
    private val middleOffset: Float,
    private val bottomOffset: Float,
    private val expanded: Boolean,
    private val expandedState: h2_2
) : PointerInputEventHandler {

    override suspend fun m0_2.invoke() {
        u(
            { offset ->
                initDragOffsets(alignment, layoutState, sheetOffset, sliderOffset, offset)
            },
            {
                // Runs with no arguments, so it works only from the stored sheet and slider
                // values.
                updateDragOffsets(
                    alignment, sheetOffset, layoutState, sliderOffset,
                    screenHeight, middleOffset, bottomOffset, expanded,
                    expandedState
                )
            },
            { resetDragOffsets(sheetOffset, sliderOffset) },
            { change, dragAmount ->
                onDragChange(
                    alignment, sliderOffset, sheetOffset, layoutState,
                    screenHeight, bottomOffset, change, dragAmount
                )
            }
        )
    }

    private fun initDragOffsets(
        alignment: e_2,
        layoutState: s5_2,
        sheetOffset: e2_2,
        sliderOffset: e2_2,
        offset: f3.e_2
    ) {
        // Starting from the laid-out value means the first dragAmount is subtracted from a real
        // number, not NaN.
        setSheetOffset(sheetOffset, alignment.O0(readDpValue(layoutState)))
        setSliderOffset(sliderOffset, 0f)
    }

    private fun updateDragOffsets(
        alignment: e_2,
        sheetOffset: e2_2,
        layoutState: s5_2,
        sliderOffset: e2_2,
        screenHeight: Float,
        middleOffset: Float,
        bottomOffset: Float,
        expanded: Boolean,
        expandedState: h2_2
    ) {
        // NaN means no drag offset is set; fall back to the laid-out height.
        val dragOffset = readSizeValue(sheetOffset)
        val offsetY = if (dragOffset.isNaN()) {
            alignment.O0(readDpValue(layoutState))
        } else {
            dragOffset
        }

        val value = readSliderValue(sliderOffset)
        // The expanded flags and the three size thresholds pass through untouched to
        // layoutHarmonyPanel.
        layoutHarmonyPanel(
            alignment, screenHeight, middleOffset, bottomOffset,
            expanded, expandedState, sheetOffset, sliderOffset, offsetY, value
        )
    }

    private fun resetDragOffsets(sheetOffset: e2_2, sliderOffset: e2_2) {
        setSheetOffset(sheetOffset, Float.NaN)
        setSliderOffset(sliderOffset, 0f)
    }

    private fun onDragChange(
        alignment: e_2,
        sliderOffset: e2_2,
        sheetOffset: e2_2,
        layoutState: s5_2,
        screenHeight: Float,
        bottomOffset: Float,
        change: d0_2,
        dragAmount: Float
    ) {
        change.a()
        setSliderOffset(sliderOffset, dragAmount)

        // Subtracting makes a positive dragAmount lower the offset: at 500, a dragAmount of 30
        // gives 470 and -20 gives 520, each then kept between the two bounds computed below.
        setSheetOffset(
            sheetOffset,
            ((if (readSizeValue(sheetOffset).isNaN()) {
                alignment.O0(readDpValue(layoutState))
            } else {
                readSizeValue(sheetOffset)
            }) - dragAmount).coerceIn(
                alignment.O0(i_2.l(screenHeight - i_2.l(88))),
                alignment.O0(bottomOffset)
            )
        )
    }
}
