/*
 * Reports the layout's track value, wrapped by i_2.i, to onValueChange once.
 */
package app.mainmap.ui

import k2.s5_2
import t4.i_2

internal suspend fun ValueReporterCoroutine(
    onValueChange: (i_2) -> Unit,
    layoutState: s5_2
) {
    onValueChange(i_2.i(getTrackValue(layoutState)))
}
