/*
 * Holds a singleton object whose fields are composable lambdas, each created once when the object
 * is first accessed and then shared by every caller. Fields typed p2_2.() -> Unit can only be
 * invoked where a p2_2 receiver is available. The () -> Unit fields can be invoked from any
 * composable. Most bodies make one vd_2.j call with a fixed literal. backIcon, oneKeyCopyButton
 * and mapViewButton make several calls, which run in the order written.
 */
package app.ruler

import androidx.compose.runtime.Composable
import d2.b_2
import f2.c0_2
import f2.k_2
import app.graphics.gradient.q1_2
import h1.p2_2
import h2.h4_2
import h2.vd_2
import t4.i_2
import z2.m_2

object ToolCalculationComposables {
    /**
     * The contentDescription and tint arguments are evaluated on every invocation, because only
     * the lambda is stored, not its result.
     */
    val backIcon: @Composable () -> Unit = {
        h4_2.e(
            e2.b_2.a(d2.a_2.a),
            contentDescription = "\u8FD4\u56DE",
            tint = q1_2.b.j()
        )
    }

    /**
     * This field is receiver-typed, so invoking it needs a p2_2 instance as this.
     */
    val startConversionButton: @Composable p2_2.() -> Unit = { vd_2.j("\u5F00\u59CB\u6362\u7B97") }
    /**
     * The copyButton fields hold identical literals under different names. The Alt fields further
     * down do the same. Each call site keeps its own instance and can be changed alone.
     */
    val copyButtonA: @Composable p2_2.() -> Unit = { vd_2.j("\u590D\u5236") }
    val copyButtonB: @Composable p2_2.() -> Unit = { vd_2.j("\u590D\u5236") }
    val copyButtonC: @Composable p2_2.() -> Unit = { vd_2.j("\u590D\u5236") }
    val switchToCommonButton: @Composable p2_2.() -> Unit = { vd_2.j("\u6362\u7B97\u5230\u5E38\u7528\u5750\u6807\u7CFB") }
    val latLonToGaussText: @Composable () -> Unit = { vd_2.j("\u7ECF\u7EAC\u5EA6 \u2192 \u9AD8\u65AF") }
    val gaussToLatLonText: @Composable () -> Unit = { vd_2.j("\u9AD8\u65AF \u2192 \u7ECF\u7EAC\u5EA6") }
    val fill6DegText: @Composable () -> Unit = { vd_2.j("\u6309 6\u00B0 \u5E26\u586B\u5145") }
    val fill3DegText: @Composable () -> Unit = { vd_2.j("\u6309 3\u00B0 \u5E26\u586B\u5145") }
    val computeProjectedButton: @Composable p2_2.() -> Unit = { vd_2.j("\u8BA1\u7B97\u6295\u5F71\u5750\u6807") }
    val copyButtonD: @Composable p2_2.() -> Unit = { vd_2.j("\u590D\u5236") }
    val copyButtonE: @Composable p2_2.() -> Unit = { vd_2.j("\u590D\u5236") }
    val inverseLatLonButton: @Composable p2_2.() -> Unit = { vd_2.j("\u53CD\u7B97\u7ECF\u7EAC\u5EA6") }
    val moreCoordConfigButton: @Composable p2_2.() -> Unit = { vd_2.j("\u66F4\u591A\u5750\u6807\u7CFB\u914D\u7F6E") }
    val forwardCalcText: @Composable () -> Unit = { vd_2.j("\u5750\u6807\u6B63\u7B97") }
    val inverseCalcText: @Composable () -> Unit = { vd_2.j("\u5750\u6807\u53CD\u7B97") }
    val computeEndpointButton: @Composable p2_2.() -> Unit = { vd_2.j("\u8BA1\u7B97\u7EC8\u70B9\u5750\u6807") }
    val inverseDistanceBearingButton: @Composable p2_2.() -> Unit = { vd_2.j("\u53CD\u7B97\u8DDD\u79BB\u4E0E\u65B9\u4F4D\u89D2") }
    /**
     * Makes three calls in order. First, h4_2.e with a null second argument and a value from
     * h1.s2_2.p built on m_2.a_5 and i_2.l(16). Next, h1.v2_2.a with a value from h1.s2_2.u built
     * on m_2.a_5 and i_2.l(4). Last, vd_2.j with the literal. The 16 and 4 are the only numeric
     * inputs.
     */
    val oneKeyCopyButton: @Composable p2_2.() -> Unit = {
        h4_2.e(k_2.a(b_2.a_2.a), null, h1.s2_2.p(m_2.a_5, i_2.l(16)))
        h1.v2_2.a(h1.s2_2.u(m_2.a_5, i_2.l(4)))
        vd_2.j("\u4E00\u952E\u590D\u5236")
    }
    val distanceButton: @Composable p2_2.() -> Unit = { vd_2.j("\u8BA1\u7B97\u8DDD\u79BB") }
    /**
     * Has the same three-call shape as oneKeyCopyButton. Only the first argument to h4_2.e
     * differs: it is built by c0_2.a rather than k_2.a, from the same b_2.a_2.a.
     */
    val mapViewButton: @Composable p2_2.() -> Unit = {
        h4_2.e(c0_2.a(b_2.a_2.a), null, h1.s2_2.p(m_2.a_5, i_2.l(16)))
        h1.v2_2.a(h1.s2_2.u(m_2.a_5, i_2.l(4)))
        vd_2.j("\u5730\u56FE\u67E5\u770B")
    }

    val copyButtonF: @Composable p2_2.() -> Unit = { vd_2.j("\u590D\u5236") }
    /**
     * Each field from here on is a single vd_2.j call. The groups that follow pair unit literals
     * with example numbers 39, 54 and 27.3, and this group repeats once in the Alt fields.
     */
    val decimalDegText: @Composable () -> Unit = { vd_2.j("\u5341\u8FDB\u5236\u5EA6") }
    val dmsText: @Composable () -> Unit = { vd_2.j("\u5EA6\u5206\u79D2") }
    val degreeText: @Composable () -> Unit = { vd_2.j("\u5EA6") }
    val example39Text: @Composable () -> Unit = { vd_2.j("\u4F8B 39") }
    val minuteText: @Composable () -> Unit = { vd_2.j("\u5206") }
    val example54Text: @Composable () -> Unit = { vd_2.j("\u4F8B 54") }
    val secondText: @Composable () -> Unit = { vd_2.j("\u79D2") }
    val example273Text: @Composable () -> Unit = { vd_2.j("\u4F8B 27.3") }
    val decimalDegreeAltText: @Composable () -> Unit = { vd_2.j("\u5341\u8FDB\u5236\u5EA6") }
    val dmsAltText: @Composable () -> Unit = { vd_2.j("\u5EA6\u5206\u79D2") }
    val degreeAltText: @Composable () -> Unit = { vd_2.j("\u5EA6") }
    val example39AltText: @Composable () -> Unit = { vd_2.j("\u4F8B 39") }
    val minuteAltText: @Composable () -> Unit = { vd_2.j("\u5206") }
    val example54AltText: @Composable () -> Unit = { vd_2.j("\u4F8B 54") }
    val secondAltText: @Composable () -> Unit = { vd_2.j("\u79D2") }
    val example273AltText: @Composable () -> Unit = { vd_2.j("\u4F8B 27.3") }
    /**
     * The last group switches its example values to 116, 23 and 28.3.
     */
    val degreeLabelText: @Composable () -> Unit = { vd_2.j("\u5EA6") }
    val example116Text: @Composable () -> Unit = { vd_2.j("\u4F8B 116") }
    val minuteLabelText: @Composable () -> Unit = { vd_2.j("\u5206") }
    val example23Text: @Composable () -> Unit = { vd_2.j("\u4F8B 23") }
    val secondLabelText: @Composable () -> Unit = { vd_2.j("\u79D2") }
    val example283Text: @Composable () -> Unit = { vd_2.j("\u4F8B 28.3") }

}
