/*
 * Builds parts of a coordinate tool screen with Jetpack Compose. It has drawing functions that
 * take a composer and a changed bit mask, small getters and setters over h2_2 holders, and
 * handlers that read those holders, call CoordinateConverter and write results back. A drawing
 * function folds its parameters into a dirty mask and draws only when composer.b accepts that
 * mask; otherwise it calls composer.f. Functions that open their own group with composer.I then
 * give the scope from composer.o a lambda that calls the matching restart function with the
 * original changed value. Holders created in a panel are passed down into content lambdas, and the
 * converter handlers later update them.
 */
package com.zalronex.coordinatemap.toolActivity

import android.content.Context
import android.widget.Toast

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt

import app.ruler.ConvertedPoints
import app.ruler.CoordinateConverter
import app.ruler.CoordinateSystem
import app.ruler.LengthUnit
import app.ruler.ParsedUtm
import coordinate.ToolButtonContents
import app.ruler.UtmCoordinate
import app.ruler.ZoneWidth

import app.graphics.gradient.q1_2
import app.graphics.gradient.s1_2

import h1.a2_2
import h1.d2_2
import h1.s2_2

import h2.cc_2
import h2.l9_2
import h2.p4_2
import h2.u0
import h2.vd_2

import k2.f5_2
import k2.h2_2
import k2.p3_2
import k2.r_2

import t4.i_2

import z2.m_2

private fun setLatLngResult(state: h2_2<ConvertedPoints?>, value: ConvertedPoints) {
    state.value = value
}

private fun getLatitudeText(state: h2_2<String>): String {
    return state.value
}

private fun getLongitudeText(state: h2_2<String>): String {
    return state.value
}

private fun setProjectionResult(state: h2_2<ParsedUtm?>, value: ParsedUtm) {
    state.value = value
}

// Restart entry of TextFieldBlock, invoked with refreshed changed flags.
private fun RedrawTextFieldBlock(
    text: String,
    action: (String) -> Unit,
    text1: String,
    text2: String,
    flags: Int,
    changed: Int,
    defaults: Int,
    composer: r_2,
    ignored: Int,
) {
    // ORing 1 into changed sets its low bit before p3_2.a is applied, so 6 becomes 7. A mask whose
    // low two bits are 1 or 3 can never match the (changed and 3) != 2 test used by the drawing
    // functions here.
    TextFieldBlock(text, action, text1, text2, flags, composer, p3_2.a(changed or 1), defaults)
}

private fun onSystemSelected(system: CoordinateSystem, state: h2_2<String>) {
    // Passes the constant's name rather than its label.
    updateStringState(state, system.name)
}

private fun setEastingText(state: h2_2<String>, text: String) {
    state.value = text
}

private fun getEastingText(state: h2_2<String>): String {
    return state.value
}

private fun selectForwardMode(state: h2_2<String>) {
    writeInputText2(state, "forward")
}

/**
 * Has a single parameter, text, which owns the bits masked by 6 in changed. It wraps DrawTipsText
 * in a cc_2.c container, using a modifier from s2_2.h and a colour derived by q1_2.o with 0.25f
 * from the theme.
 */
private fun DrawTipsBlock(text: String, composer: r_2, changed: Int) {
    var dirty = changed
    val restartComposer = composer.I(-1777518195)
    // When the caller set neither bit of 6, the code asks restartComposer.F(text) and records 4 if
    // it returns true and 2 otherwise. For example, changed 0 with an equal text gives dirty 2.
    if ((changed and 6) == 0) {
        dirty = (if (restartComposer.F(text)) 4 else 2) or changed
    }
    // The first argument is false only when the low two bits of dirty are exactly 2. With dirty 2
    // it is false; with dirty 4 it is true. dirty and 1 goes along as the second argument.
    if (restartComposer.b((dirty and 3) != 2, dirty and 1)) {
        // The k2.c0_2.n call runs only when j() returns true, and the matching m call at the end
        // of the body sits under the same check, so they stay paired.
        if (k2.c0_2.j()) {
            k2.c0_2.n(
                -1777518195, dirty, -1,
                "com.zalronex.coordinatemap.toolActivity.TipsBlock (ToolCalculationComposeActivity.kt:997)",
            )
        }
        val modifier = s2_2.h(m_2.a_5, 0.0f, 1, null)
        val color = q1_2.o(p4_2.a.a(restartComposer, p4_2.b).i0(), 0.25f, 0.0f, 0.0f, 0.0f, 14, null)
        // The key 1284007720 given to s2.l_2.d is the same key DrawTipsText passes to k2.c0_2.n.
        cc_2.c(
            modifier, p1.g_2.c(i_2.l(16)), color, 0L, 0.0f, 0.0f, null,
            s2.l_2.d(
                1284007720, true,
                { contentComposer: r_2, contentChanged: Int -> DrawTipsText(text, contentComposer, contentChanged) },
                restartComposer, 54,
            ),
            restartComposer, 12582918, 120,
        )
        if (k2.c0_2.j()) {
            k2.c0_2.m()
        }
    } else {
        restartComposer.f()
    }
    // This runs whether the body drew or not. The lambda passes the original changed, not dirty,
    // to RedrawTipsBlock.
    val scope = restartComposer.o()
    scope?.a { scopeComposer: r_2, ignored: Int -> RedrawTipsBlock(text, changed, scopeComposer, ignored) }
}

/**
 * Unlike DrawTipsBlock, this function neither calls composer.I nor registers a restart lambda. It
 * only chooses between drawing system.label and calling composer.f.
 */
private fun DrawCoordinateSystemLabel(system: CoordinateSystem, composer: r_2, changed: Int) {
    if (composer.b((changed and 3) != 2, changed and 1)) {
        if (k2.c0_2.j()) {
            k2.c0_2.n(
                2007830982, changed, -1,
                "com.zalronex.coordinatemap.toolActivity.CoordinateSystemSection.<anonymous>.<anonymous>.<anonymous> (ToolCalculationComposeActivity.kt:380)",
            )
        }
        vd_2.j(
            system.label, null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
            composer, 0, 0, 262142,
        )
        if (k2.c0_2.j()) {
            k2.c0_2.m()
        }
    } else {
        composer.f()
    }
}

/**
 * Passes an empty string as the first argument of f5_2.g. createEmptyInputState,
 * createEmptyDegreeState and createEmptyProjectionState make the identical call.
 */
private fun createEmptyTextState2(): h2_2<String> {
    return f5_2.g("", null, 2, null)
}

private fun setNorthingText(state: h2_2<String>, text: String) {
    state.value = text
}

private fun selectReverseMode(state: h2_2<String>) {
    writeInputText2(state, "reverse")
}

/**
 * Reads a style and a text colour from the theme object p4_2.a under key p4_2.b. It then passes
 * them to vd_2.j together with text and a modifier built from i_2.l(12).
 */
private fun DrawTipsText(text: String, composer: r_2, changed: Int) {
    if (composer.b((changed and 3) != 2, changed and 1)) {
        if (k2.c0_2.j()) {
            k2.c0_2.n(
                1284007720, changed, -1,
                "com.zalronex.coordinatemap.toolActivity.TipsBlock.<anonymous> (ToolCalculationComposeActivity.kt:1003)",
            )
        }
        val theme = p4_2.a
        val themeKey = p4_2.b
        val style = theme.e(composer, themeKey).e()
        val textColor = theme.a(composer, themeKey).J()
        vd_2.j(
            text, a2_2.n(m_2.a_5, i_2.l(12)), textColor, null, 0L, null, null, null, 0L, null, null, 0L, 0, false,
            0, 0, null, style, composer, 48, 0, 131064,
        )
        if (k2.c0_2.j()) {
            k2.c0_2.m()
        }
    } else {
        composer.f()
    }
}

private fun onEastingChanged(state: h2_2<Double?>, value: Double?) {
    writeDouble(state, value)
}

/**
 * Builds six holders: a unit name and five Double? inputs. It passes them, with the Context and
 * action, into DrawDistanceToolContent inside SurfaceCard.
 */
private fun DrawDistanceToolPanel(action: (String) -> Unit, composer: r_2, changed: Int) {
    var dirty = changed
    val restartComposer = composer.I(-787518715)
    if ((changed and 6) == 0) {
        dirty = (if (restartComposer.t(action)) 4 else 2) or changed
    }
    if (restartComposer.b((dirty and 3) != 2, dirty and 1)) {
        if (k2.c0_2.j()) {
            k2.c0_2.n(
                -787518715, dirty, -1,
                "com.zalronex.coordinatemap.toolActivity.DistanceToolPanel (ToolCalculationComposeActivity.kt:738)",
            )
        }
        // The Context is read from the Android composition local and captured by the content
        // lambda, so the Toast calls further down can use it.
        val context = restartComposer.S(AndroidCompositionLocals_androidKt.d()) as Context
        val inputs = arrayOf<Any>()
        // The factory lambda is built only when the value read back equals the sentinel from
        // r_2.a.a(); otherwise the value read back is used as is. The inputs array is empty.
        var unitFactory = restartComposer.s()
        val composerCompanion = r_2.a
        if (unitFactory == composerCompanion.a()) {
            unitFactory = { createMeterUnitState() }
            restartComposer.M(unitFactory)
        }
        val unitState = v2.d_2.d(inputs, unitFactory as () -> Any?, restartComposer, 48) as h2_2<String>
        // valueOf throws IllegalArgumentException unless the held text exactly matches a
        // LengthUnit constant name. The factory seeds it with "Meter".
        val unit = LengthUnit.valueOf(getDistanceText(unitState))
        // Each of the five Double? holders follows the same pattern. The code reads a value,
        // compares it with the sentinel, builds a holder from f5_2.g(null, ...) on a match and
        // hands it to M. The order is first, second, third, fourth, fifth.
        var firstValue = restartComposer.s()
        if (firstValue == composerCompanion.a()) {
            firstValue = f5_2.g(null, null, 2, null)
            restartComposer.M(firstValue)
        }
        val firstState = firstValue as h2_2<Double?>
        var secondValue = restartComposer.s()
        if (secondValue == composerCompanion.a()) {
            secondValue = f5_2.g(null, null, 2, null)
            restartComposer.M(secondValue)
        }
        val secondState = secondValue as h2_2<Double?>
        var thirdValue = restartComposer.s()
        if (thirdValue == composerCompanion.a()) {
            thirdValue = f5_2.g(null, null, 2, null)
            restartComposer.M(thirdValue)
        }
        val thirdState = thirdValue as h2_2<Double?>
        var fourthValue = restartComposer.s()
        if (fourthValue == composerCompanion.a()) {
            fourthValue = f5_2.g(null, null, 2, null)
            restartComposer.M(fourthValue)
        }
        val fourthState = fourthValue as h2_2<Double?>
        var fifthValue = restartComposer.s()
        if (fifthValue == composerCompanion.a()) {
            fifthValue = f5_2.g(null, null, 2, null)
            restartComposer.M(fifthValue)
        }
        val fifthState = fifthValue as h2_2<Double?>
        // The single content lambda, keyed 1795585811, receives the parsed unit, every holder, the
        // Context and action.
        SurfaceCard(
            s2.l_2.d(
                1795585811, true,
                { contentComposer: r_2, contentChanged: Int ->
                    DrawDistanceToolContent(
                        unit, unitState, firstState, secondState, thirdState, fourthState, context, action,
                        fifthState, contentComposer, contentChanged,
                    )
                },
                restartComposer, 54,
            ),
            restartComposer, 6,
        )
        if (k2.c0_2.j()) {
            k2.c0_2.m()
        }
    } else {
        restartComposer.f()
    }
    val scope = restartComposer.o()
    scope?.a { scopeComposer: r_2, ignored: Int -> RedrawDistanceToolPanel(action, changed, scopeComposer, ignored) }
}

private fun createEmptyInputState(): h2_2<String> {
    return f5_2.g("", null, 2, null)
}

private fun onInputValueChanged(state: h2_2<Double?>, value: Double?) {
    setDoubleValue(state, value)
}

// Restart entry of DrawTipsBlock, invoked with refreshed changed flags.
private fun RedrawTipsBlock(text: String, flags: Int, composer: r_2, changed: Int) {
    DrawTipsBlock(text, composer, p3_2.a(flags or 1))
}

private fun onNorthingChanged(state: h2_2<Double?>, value: Double?) {
    setDoubleState(state, value)
}

/**
 * The seed text must match a LengthUnit constant name, because DrawDistanceToolPanel passes it to
 * LengthUnit.valueOf.
 */
private fun createMeterUnitState(): h2_2<String> {
    return f5_2.g("Meter", null, 2, null)
}

private fun getUnitText(state: h2_2<String>): String {
    return state.value
}

private fun onOutputValueChanged(state: h2_2<Double?>, value: Double?) {
    setLastDouble(state, value)
}

/**
 * Draws the whole screen through l9_2.f. The top bar is DrawScreenContainer, and the body is
 * DrawToolCalculationContent, which gets the padding value and the selection holder.
 */
private fun DrawToolCalculationScreen(
    initial: InitialMode,
    mode: ToolMode,
    content: () -> Unit,
    content2: (String, String) -> Unit,
    action: (String) -> Unit,
    action2: (String) -> Unit,
    composer: r_2,
    changed: Int,
) {
    var dirty = changed
    val restartComposer = composer.I(-989401908)
    // Each parameter has its own bit group: 6, 0x30, 0x180, 0xc00, 0x6000 and 0x30000. The
    // recorded pairs are 4/2, 32/16, 256/128, 2048/1024, 16384/8192 and 131072/65536. Enums are
    // compared by ordinal through l, and lambdas through t.
    if ((changed and 6) == 0) {
        dirty = (if (restartComposer.l(initial.ordinal)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.l(mode.ordinal)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (restartComposer.t(content)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (restartComposer.t(content2)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (restartComposer.t(action)) 16384 else 8192)
    }
    if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (restartComposer.t(action2)) 131072 else 65536)
    }
    // 0x12493 is 74899, which is bit 0 plus the "same" value of every group
    // (2+16+128+1024+8192+65536). The test is false only when every group reports "same" and bit 0
    // is clear, giving exactly 74898.
    if (restartComposer.b((0x12493 and dirty) != 74898, dirty and 1)) {
        if (k2.c0_2.j()) {
            k2.c0_2.n(
                -989401908, dirty, -1,
                "com.zalronex.coordinatemap.toolActivity.ToolCalculationScreen (ToolCalculationComposeActivity.kt:152)",
            )
        }
        val inputs = arrayOf<Any>()
        // (dirty and 0xe) == 4 means initial was recorded as changed. A new factory seeded from
        // the new initial is then built even when a stored one exists.
        val initialChanged = (dirty and 0xe) == 4
        var selectionFactory = restartComposer.s()
        if (initialChanged || selectionFactory == r_2.a.a()) {
            selectionFactory = { createUnitState(initial) }
            restartComposer.M(selectionFactory)
        }
        val selectionState = v2.d_2.d(inputs, selectionFactory as () -> Any?, restartComposer, 0) as h2_2<String>
        // The selection holder starts at initial.name, and its current text is turned back into an
        // InitialMode by fromName.
        val selected = InitialMode.fromName(getUnitName(selectionState))
        // The fixed top bar colour goes to DrawScreenContainer. The background colour comes from
        // the theme through a().
        val topBarColor = s1_2.d(4279592384L)
        val backgroundColor = p4_2.a.a(restartComposer, p4_2.b).a()
        l9_2.f(
            null,
            s2.l_2.d(
                -1089405808, true,
                { barComposer: r_2, barChanged: Int -> DrawScreenContainer(topBarColor, content, barComposer, barChanged) },
                restartComposer, 54,
            ),
            null, null, null, 0, backgroundColor, 0L, null,
            s2.l_2.d(
                -750108261, true,
                { padding: d2_2, bodyComposer: r_2, bodyChanged: Int ->
                    DrawToolCalculationContent(
                        selected, selectionState, mode, content2, action2, action, padding, bodyComposer, bodyChanged,
                    )
                },
                restartComposer, 54,
            ),
            restartComposer, 805306416, 445,
        )
        if (k2.c0_2.j()) {
            k2.c0_2.m()
        }
    } else {
        restartComposer.f()
    }
    val scope = restartComposer.o()
    scope?.a { scopeComposer: r_2, ignored: Int ->
        RedrawToolCalculationScreen(initial, mode, content, content2, action, action2, changed, scopeComposer, ignored)
    }
}

/**
 * Converts only when both readers return a number. For first 39.9 and second 116.4, state2
 * receives CoordinateConverter.convert(39.9, 116.4, system). A null on either side leaves state2
 * unchanged and shows a short toast instead.
 */
private fun convertCoordinate(
    context: Context,
    system: CoordinateSystem,
    state: h2_2<Double?>,
    state1: h2_2<Double?>,
    state2: h2_2<ConvertedPoints?>,
) {
    val first = readDouble(state)
    val second = getDoubleValue(state1)
    if (first != null && second != null) {
        setLatLngResult(state2, CoordinateConverter.convert(first, second, system))
    } else {
        Toast.makeText(
            context,
            "\u8bf7\u8f93\u5165\u53ef\u8bc6\u522b\u7684\u7ecf\u7eac\u5ea6",
            Toast.LENGTH_SHORT,
        ).show()
    }
}

private fun getDistanceText(state: h2_2<String>): String {
    return state.value
}

private fun setDistanceText(state: h2_2<String>, text: String) {
    state.value = text
}

private fun onDistanceInput(state: h2_2<String>, text: String) {
    setTextState(state, text)
}

private fun createUnitState(initial: InitialMode): h2_2<String> {
    return f5_2.g(initial.name, null, 2, null)
}

/**
 * Passes a fixed title with the given text to content. reportGcj02 and reportBd09 differ only in
 * that title.
 */
private fun reportWgs84(content: (String, String) -> Unit, text: String) {
    content("WGS84 \u5750\u6807", text)
}

private fun getAltitudeValue(state: h2_2<Double?>): Double? {
    return state.value
}

private fun createEmptyDegreeState(): h2_2<String> {
    return f5_2.g("", null, 2, null)
}

/**
 * Does nothing for a null longitude. Otherwise it writes the six-degree central meridian,
 * formatted by formatDecimal with 2 decimals, into state1.
 */
private fun convertToSixDegree(state: h2_2<Double?>, state1: h2_2<String>) {
    val longitude = getLatestDouble(state)
    if (longitude != null) {
        setTextState(
            state1,
            CoordinateConverter.formatDecimal(CoordinateConverter.centralMeridian(longitude, ZoneWidth.SixDegree), 2),
        )
    }
}

private fun getUnitName(state: h2_2<String>): String {
    return state.value
}

private fun reportGcj02(content: (String, String) -> Unit, text: String) {
    content("GCJ02 \u5750\u6807", text)
}

private fun setAltitudeValue(state: h2_2<Double?>, value: Double?) {
    state.value = value
}

private fun getOutputText(state: h2_2<String>): String {
    return state.value
}

/**
 * Same as convertToSixDegree but uses ZoneWidth.ThreeDegree.
 */
private fun convertToThreeDegree(state: h2_2<Double?>, state1: h2_2<String>) {
    val longitude = getLatestDouble(state)
    if (longitude != null) {
        setTextState(
            state1,
            CoordinateConverter.formatDecimal(CoordinateConverter.centralMeridian(longitude, ZoneWidth.ThreeDegree), 2),
        )
    }
}

private fun setDegreeText(state: h2_2<String>, text: String) {
    state.value = text
}

private fun reportBd09(content: (String, String) -> Unit, text: String) {
    content("BD09 \u5750\u6807", text)
}

private fun getBearingValue(state: h2_2<Double?>): Double? {
    return state.value
}

private fun setCentralMeridianText(state: h2_2<String>, text: String) {
    state.value = text
}

/**
 * All three inputs must be present before toUtm runs. The meridian text is trimmed and parsed, so
 * " 117 " gives 117.0, while "" or "abc" gives null and only the toast appears.
 */
private fun applyGaussConversion(
    context: Context,
    state: h2_2<Double?>,
    state1: h2_2<Double?>,
    state2: h2_2<String>,
    state3: h2_2<UtmCoordinate?>,
) {
    val latitude = getDoubleState(state)
    val longitude = getLatestDouble(state1)
    val centralMeridian = textOf(state2).trim().toDoubleOrNull()
    if (latitude != null && longitude != null && centralMeridian != null) {
        setStateValue(state3, CoordinateConverter.toUtm(latitude, longitude, centralMeridian))
    } else {
        Toast.makeText(
            context,
            "\u8bf7\u5b8c\u6574\u586b\u5199\u7ecf\u7eac\u5ea6\u4e0e\u4e2d\u592e\u5b50\u5348\u7ebf",
            Toast.LENGTH_SHORT,
        ).show()
    }
}

/**
 * Puts DrawTopBarContent inside cc_2.c with the given colour and i_2.l(1). Like
 * DrawCoordinateSystemLabel, it registers no restart lambda.
 */
private fun DrawScreenContainer(color: Long, content: () -> Unit, composer: r_2, changed: Int) {
    if (composer.b((changed and 3) != 2, changed and 1)) {
        if (k2.c0_2.j()) {
            k2.c0_2.n(
                -1089405808, changed, -1,
                "com.zalronex.coordinatemap.toolActivity.ToolCalculationScreen.<anonymous> (ToolCalculationComposeActivity.kt:160)",
            )
        }
        cc_2.c(
            null, null, color, 0L, 0.0f, i_2.l(1), null,
            s2.l_2.d(
                -1007046869, true,
                { barComposer: r_2, barChanged: Int -> DrawTopBarContent(content, barComposer, barChanged) },
                composer, 54,
            ),
            composer, 12779904, 91,
        )
        if (k2.c0_2.j()) {
            k2.c0_2.m()
        }
    } else {
        composer.f()
    }
}

// Restart entry of CoordinateSystemSection, invoked with refreshed changed flags.
private fun ShowProjectionOutput(content: (String, String) -> Unit, flags: Int, composer: r_2, changed: Int) {
    CoordinateSystemSection(content, composer, p3_2.a(flags or 1))
}

private fun setProjectionValue(state: h2_2<Double?>, value: Double?) {
    state.value = value
}

private fun createEmptyProjectionState(): h2_2<String> {
    return f5_2.g("", null, 2, null)
}

/**
 * Draws a button whose click calls showLatitude with content and the given section.
 */
private fun DrawGaussProjectionSection(
    content: (String, String) -> Unit,
    section: UtmCoordinate,
    composer: r_2,
    changed: Int,
) {
    if (composer.b((changed and 3) != 2, changed and 1)) {
        if (k2.c0_2.j()) {
            k2.c0_2.n(
                -1811872915, changed, -1,
                "com.zalronex.coordinatemap.toolActivity.GaussProjectionSection.<anonymous>.<anonymous> (ToolCalculationComposeActivity.kt:516)",
            )
        }
        // Kotlin's Boolean or evaluates both sides, so F runs for both content and section on
        // every pass. The click lambda is rebuilt when either reports true.
        val inputsChanged = composer.F(content) or composer.F(section)
        var onClick = composer.s()
        if (inputsChanged || onClick == r_2.a.a()) {
            onClick = { showLatitude(content, section) }
            composer.M(onClick)
        }
        // The lambda that was just built, or the one read back, becomes the button's first
        // argument, and ToolButtonContents.copyButtonContent() supplies its content.
        u0.m(
            onClick as () -> Unit, null, false, null, null, null, null, null, null,
            ToolButtonContents.copyButtonContent(), composer, 805306368, 510,
        )
        if (k2.c0_2.j()) {
            k2.c0_2.m()
        }
    } else {
        composer.f()
    }
}
