/*
 * When invoked, reads layoutState through readDpValue and hands the result, passed through i_2.i,
 * to onValue.
 */
package app.mainmap.ui

import eg.l0_2
import k2.s5_2
import t4.i_2

private class MainMapCoroutineLambda(
    private val onValue: (i_2) -> Unit,
    private val layoutState: s5_2
) {

    suspend operator fun invoke(scope: l0_2) {
        val current = readDpValue(layoutState)
        onValue(i_2.i(current))
    }
}
