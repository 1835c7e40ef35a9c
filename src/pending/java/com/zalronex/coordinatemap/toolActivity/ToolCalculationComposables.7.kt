/*
 * Builds parts of a tool-calculation screen through a composer object: a header row with a back
 * button and title, a scrolling content column that picks one of three panels by mode, a single
 * Gauss button, and a distance panel with unit chips, start and end coordinate inputs, calculate
 * and map buttons and a result block. Every layout node here is emitted by the same steps: policy,
 * key hash, locals and modifier, then C(), w() or c(), updater writes and a closing B(). Click
 * callbacks are kept in composer slots read by s() and stored by M(). They are rebuilt only when
 * their checked inputs report a change or the slot equals r_2.a.a(). The public JvmStatic entry
 * points only forward their arguments.
 */
package com.zalronex.coordinatemap.toolActivity

import android.content.Context
import b1.j_2
import b1.y2_2
import app.graphics.gradient.q1_2
import h1.a2_2
import h1.d2_2
import h1.g0
import h1.m2_2
import h1.q2_2
import h1.s2_2
import h1.s3_2
import h1.v2_2
import h2.d4_2
import h2.p4_2
import h2.u0
import h2.v1_2
import h2.vd_2
import hf.c0_2
import k2.h2_2
import k2.r_2
import k2.x5_2
import app.ruler.AngleFormatResult
import app.ruler.Bounds
import app.ruler.CoordinateConverter
import app.ruler.LengthUnit
import app.ruler.ToolCalculationSingletons
import app.ruler.UtmCoordinate
import t4.i_2
import t4.x_2
import uf.l_2
import z2.k_2
import z2.m_2

/*
 * Compose builders for the tool calculation screen: its header, its content,
 * the Gauss projection section and the distance tool panel.
 */
object ToolCalculationComposables {

    // Header row with the back button and the screen title.
    private fun ToolCalculationHeader(onBackClick: uf.a_2<c0_2>, composer: r_2, changed: Int): c0_2 {
        // The body runs only if composer.b accepts. Its first argument is false exactly when the
        // low two bits of changed equal 2. For example, changed = 6 gives 6 and 3 = 2 and passes
        // false, while changed = 0 passes true. If b returns false, the else branch calls
        // composer.f and nothing is emitted.
        if (composer.b((changed and 3) != 2, changed and 1)) {
            // The n call on entry and the m call at the end are guarded by the same k2.c0_2.j()
            // check, so they stay paired. The integer key and the label string are fixed values
            // passed through.
            if (k2.c0_2.j()) {
                k2.c0_2.n(
                    -1007046869,
                    changed,
                    -1,
                    "com.zalronex.coordinatemap.toolActivity.ToolCalculationScreen.<anonymous>.<anonymous> (ToolCalculationComposeActivity.kt:161)"
                )
            }
            // modifierBase is the shared starting modifier. fillModifier wraps it twice, and
            // rowModifier adds 8 on both padding arguments.
            val modifierBase = m_2.a_5
            val fillModifier = s3_2.k(s2_2.h(modifierBase, 0.0f, 1, null))
            val padding = 8f
            val rowModifier = a2_2.o(fillModifier, i_2.l(padding), i_2.l(padding))
            val alignments = z2.e_2.a
            val verticalAlignment = alignments.i()
            val arrangement = h1.g_2.a
            // The row policy combines arrangement.h() with the vertical alignment from
            // alignments.i(). It is built before C() opens the node because the updater writes it
            // into the node right after.
            val rowPolicy = m2_2.b(arrangement.h(), verticalAlignment, composer, 48)
            // The key is the hashCode of k2.m_2.b(composer, 0). It and the locals are read before
            // the node is opened, then written into it by the updater.
            val rowKeyHash = k2.m_2.b(composer, 0).hashCode()
            val rowLocals = composer.z()
            val rowMaterialized = k_2.e(composer, rowModifier)
            val uiNode = x3.g_2.v0
            val rowConstructor = uiNode.b()
            // Emit the row layout node
            if (composer.J() == null) {
                k2.m_2.d()
            }
            composer.C()
            if (composer.H()) {
                composer.w(rowConstructor)
            } else {
                composer.c()
            }
            // The updater writes policy, locals, key hash, then uiNode.a(), then the materialized
            // modifier. Every node here uses this order, so a new node should copy it.
            val rowUpdater = x5_2.b(composer)
            x5_2.f(rowUpdater, rowPolicy, uiNode.d())
            x5_2.f(rowUpdater, rowLocals, uiNode.f())
            x5_2.c(rowUpdater, rowKeyHash, uiNode.c())
            x5_2.d(rowUpdater, uiNode.a())
            x5_2.f(rowUpdater, rowMaterialized, uiNode.e())
            val rowScope = q2_2.a
            // The back button is the row's first child and calls onBackClick. Its icon is
            // backIcon() from ToolCalculationSingletons, and the other optional arguments are left
            // null or false.
            d4_2.c(
                onBackClick,
                null,
                false,
                null,
                null,
                null,
                ToolCalculationSingletons.backIcon(),
                composer,
                1572864,
                62
            )
            // p2_2.b on rowScope gives the title column weight 1.0, so it takes the width left
            // after the back button. Of the four spacing values, only the third is non-zero, at
            // 48.
            val titleModifier = a2_2.r(
                h1.p2_2.b(rowScope, modifierBase, 1.0f, false, 2, null),
                0.0f,
                0.0f,
                i_2.l(48f),
                0.0f,
                11,
                null
            )
            val horizontalAlignment = alignments.g()
            // The title column uses arrangement.i() and horizontal alignment g(). It is built the
            // same way as the row, with its own key hash and locals.
            val columnPolicy = h1.c0_2.a(arrangement.i(), horizontalAlignment, composer, 48)
            val columnKeyHash = k2.m_2.b(composer, 0).hashCode()
            val columnLocals = composer.z()
            val columnMaterialized = k_2.e(composer, titleModifier)
            val columnConstructor = uiNode.b()
            // Emit the title column layout node
            if (composer.J() == null) {
                k2.m_2.d()
            }
            composer.C()
            if (composer.H()) {
                composer.w(columnConstructor)
            } else {
                composer.c()
            }
            val columnUpdater = x5_2.b(composer)
            x5_2.f(columnUpdater, columnPolicy, uiNode.d())
            x5_2.f(columnUpdater, columnLocals, uiNode.f())
            x5_2.c(columnUpdater, columnKeyHash, uiNode.c())
            x5_2.d(columnUpdater, uiNode.a())
            x5_2.f(columnUpdater, columnMaterialized, uiNode.e())
            val columnScope = g0.a
            // The title text uses size 18, weight d() and the colour from q1_2.b.j(); the other
            // style slots stay at defaults.
            val titleSize = x_2.f(18)
            val titleWeight = l4.r_2.c.d()
            vd_2.j(
                "工具计算",
                null,
                q1_2.b.j(),
                null,
                titleSize,
                null,
                titleWeight,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                1597830,
                0,
                262058
            )
            // The first B() closes the title column and the second closes the row, the reverse of
            // their opening order. Dropping either would leave a node open for whatever is emitted
            // next.
            composer.B()
            composer.B()
            if (k2.c0_2.j()) {
                k2.c0_2.m()
            }
        } else {
            composer.f()
        }
        // Every composable here returns c0_2.a, whether the body ran or was skipped.
        return c0_2.a
    }

    /**
     * Forwards to updateDoubleInput and returns its result.
     */
    @JvmStatic
    fun updateDoubleInputLambda(state: h2_2<Double?>, value: Double?): c0_2 {
        return updateDoubleInput(state, value)
    }

    /**
     * Passes all eleven arguments to DistanceToolPanel in the same order. Four of them share the
     * type h2_2<Double?>, so swapping two would still compile but exchange coordinates.
     */
    @JvmStatic
    fun distanceToolPanelLambda(
        selectedUnit: LengthUnit,
        selectedUnitState: h2_2<String>,
        startLatitude: h2_2<Double?>,
        startLongitude: h2_2<Double?>,
        endLatitude: h2_2<Double?>,
        endLongitude: h2_2<Double?>,
        context: Context,
        onEndpoints: l_2<Any?, c0_2>,
        resultState: h2_2<Bounds?>,
        composer: r_2,
        changed: Int
    ): c0_2 {
        return DistanceToolPanel(
            selectedUnit,
            selectedUnitState,
            startLatitude,
            startLongitude,
            endLatitude,
            endLongitude,
            context,
            onEndpoints,
            resultState,
            composer,
            changed
        )
    }

    /**
     * These small helpers only read or write state.value. A write replaces the held value
     * outright.
     */
    private fun updateStringState(state: h2_2<String>, value: String) {
        state.value = value
    }

    private fun readResult2(state: h2_2<Bounds?>): Bounds? {
        return state.value
    }

    private fun readText2(state: h2_2<String>): String {
        return state.value
    }

    /**
     * Reports the coordinate's northing, not a latitude, under the label 北坐标, with 4 passed to
     * formatDecimal. It makes one invoke on reportValue, then returns c0_2.a.
     */
    private fun showLatitude(reportValue: uf.p<String, String, c0_2>, coordinate: UtmCoordinate): c0_2 {
        reportValue.invoke("北坐标", CoordinateConverter.formatDecimal(coordinate.northing, 4))
        return c0_2.a
    }

    private fun ToolCalculationContent(
        mode: InitialMode,
        modeState: h2_2<String>,
        latLngSection: LatLngSection,
        reportValue: uf.p<String, String, c0_2>,
        onLatLngAction: l_2<Any?, c0_2>,
        onDistanceAction: l_2<Any?, c0_2>,
        innerPadding: d2_2,
        composer: r_2,
        changed: Int
    ): c0_2 {
        // dirty starts from changed. When the bits in mask 6 are both clear, F(innerPadding) adds
        // 4 if true or 2 if false, so changed = 0 becomes 2 or 4.
        var dirty = changed
        if ((dirty and 6) == 0) {
            dirty = dirty or (if (composer.F(innerPadding)) 4 else 2)
        }
        // Mask 0x13 keeps bits 1, 2 and 16, and the first argument is false only when they equal
        // 18. Trace: changed = 0 with F false gives dirty = 2, and 2 and 0x13 = 2, so true.
        // Changed = 16 with F false gives dirty = 18, so false.
        if (composer.b((dirty and 0x13) != 18, dirty and 1)) {
            if (k2.c0_2.j()) {
                k2.c0_2.n(
                    -750108261,
                    dirty,
                    -1,
                    "com.zalronex.coordinatemap.toolActivity.ToolCalculationScreen.<anonymous> (ToolCalculationComposeActivity.kt:192)"
                )
            }
            val modifierBase = m_2.a_5
            // The chain wraps inside out: s2_2.f on the base, then j_2.d with a colour read from
            // theme p4_2, then a2_2.l with innerPadding, then y2_2.i with the state from y2_2.d,
            // then s3_2.i. Each step wraps the previous one, so reordering changes the result.
            val scrollModifier = s3_2.i(
                y2_2.i(
                    a2_2.l(
                        j_2.d(
                            s2_2.f(modifierBase, 0.0f, 1, null),
                            p4_2.a.a(composer, p4_2.b).a(),
                            null,
                            2,
                            null
                        ),
                        innerPadding
                    ),
                    y2_2.d(0, composer, 0, 1),
                    false,
                    null,
                    false,
                    14,
                    null
                )
            )
            val horizontalPadding = i_2.l(16f)
            val verticalPadding = 14f
            // Padding is 16 horizontally and 14 vertically. verticalPadding is reused as the
            // spacer height under the mode selector.
            val columnModifier = a2_2.o(scrollModifier, horizontalPadding, i_2.l(verticalPadding))
            val columnPolicy = h1.c0_2.a(h1.g_2.a.i(), z2.e_2.a.k(), composer, 0)
            val columnKeyHash = k2.m_2.b(composer, 0).hashCode()
            val columnLocals = composer.z()
            val columnMaterialized = k_2.e(composer, columnModifier)
            val uiNode = x3.g_2.v0
            val columnConstructor = uiNode.b()
            // Emit the content column layout node
            if (composer.J() == null) {
                k2.m_2.d()
            }
            composer.C()
            if (composer.H()) {
                composer.w(columnConstructor)
            } else {
                composer.c()
            }
            val columnUpdater = x5_2.b(composer)
            x5_2.f(columnUpdater, columnPolicy, uiNode.d())
            x5_2.f(columnUpdater, columnLocals, uiNode.f())
            x5_2.c(columnUpdater, columnKeyHash, uiNode.c())
            x5_2.d(columnUpdater, uiNode.a())
            x5_2.f(columnUpdater, columnMaterialized, uiNode.e())
            val columnScope = g0.a
            // Recreate the mode callback only when the mode state changes
            val modeStateChanged = composer.F(modeState)
            var onModeClick = composer.s()
            if (modeStateChanged || onModeClick == r_2.a.a()) {
                onModeClick = l_2<InitialMode, c0_2> { selected -> onModeSelected(modeState, selected) }
                composer.M(onModeClick)
            }
            // The slot is typed Any, so the cast restores the function type the lambda was built
            // with. The selector also gets the current mode.
            @Suppress("UNCHECKED_CAST")
            modeSelectorRow(mode, onModeClick as l_2<InitialMode, c0_2>, composer, 0)
            // A spacer of height verticalPadding (14) sits between the selector and the active
            // panel.
            v2_2.a(s2_2.i(modifierBase, i_2.l(verticalPadding)), composer, 6)
            // Each branch opens a group with its own fixed key via G and closes it with h, so the
            // three panels stay in separate groups when the mode switches. A new mode needs its
            // own branch, a distinct key and a matching h.
            when (mode) {
                InitialMode.LatLng -> {
                    composer.G(1681470381)
                    LatLngToolPanel(latLngSection, reportValue, onLatLngAction, composer, 0)
                    composer.h()
                }

                InitialMode.Coordinate -> {
                    composer.G(1681478327)
                    coordinateToolPanel(reportValue, composer, 0)
                    composer.h()
                }

                InitialMode.Distance -> {
                    composer.G(1681482547)
                    DrawDistanceToolPanel(onDistanceAction, composer, 0)
                    composer.h()
                }
            }
            // A 24-high trailing spacer ends the scrolling column.
            v2_2.a(s2_2.i(modifierBase, i_2.l(24f)), composer, 6)
            // Closes the content column. The j()/m() pair must follow it.
            composer.B()
            if (k2.c0_2.j()) {
                k2.c0_2.m()
            }
        } else {
            composer.f()
        }
        return c0_2.a
    }

    /**
     * Forwards color, content and the composer arguments to ScreenContainer.
     */
    @JvmStatic
    fun DrawScreenContainer(color: Long, content: uf.a_2<c0_2>, composer: r_2, changed: Int): c0_2 {
        return ScreenContainer(color, content, composer, changed)
    }

    /**
     * Forwards to ContentCard with reportValue and index.
     */
    @JvmStatic
    fun ContentCardEntry(reportValue: uf.p<String, String, c0_2>, index: Int, composer: r_2, changed: Int): c0_2 {
        return ContentCard(reportValue, index, composer, changed)
    }

    private fun readDouble(state: h2_2<Double?>): Double? {
        return state.value
    }

    /**
     * Writing null here makes readResult2 return null, so the distance panel emits only its empty
     * result group.
     */
    private fun writeResult(state: h2_2<Bounds?>, result: Bounds?) {
        state.value = result
    }

    private fun writeText(state: h2_2<String>, value: String) {
        state.value = value
    }

    private fun GaussProjectionSection(
        reportValue: uf.p<String, String, c0_2>,
        coordinate: UtmCoordinate,
        composer: r_2,
        changed: Int
    ): c0_2 {
        // Same low-bit check as the header: changed = 2 passes false, and if b then declines,
        // composer.f runs.
        if (composer.b((changed and 3) != 2, changed and 1)) {
            if (k2.c0_2.j()) {
                k2.c0_2.n(
                    61070806,
                    changed,
                    -1,
                    "com.zalronex.coordinatemap.toolActivity.GaussProjectionSection.<anonymous>.<anonymous> (ToolCalculationComposeActivity.kt:526)"
                )
            }
            // Both F calls run on every pass because Boolean or does not short-circuit. The lambda
            // is rebuilt when either reportValue or coordinate reports a change, so a new
            // coordinate yields a fresh lambda for reportEastCoordinate.
            val inputsChanged = composer.F(reportValue) or composer.F(coordinate)
            var onClick = composer.s()
            if (inputsChanged || onClick == r_2.a.a()) {
                onClick = uf.a_2<c0_2> { reportEastCoordinate(reportValue, coordinate) }
                composer.M(onClick)
            }
            // A single button with content from gaussButtonContent(). Unlike the other composables
            // here, it opens no layout node, so no B() follows.
            @Suppress("UNCHECKED_CAST")
            u0.m(
                onClick as uf.a_2<c0_2>,
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                ToolCalculationSingletons.gaussButtonContent(),
                composer,
                805306368,
                510
            )
            if (k2.c0_2.j()) {
                k2.c0_2.m()
            }
        } else {
            composer.f()
        }
        return c0_2.a
    }

    /**
     * Writes mode.name into modeState through setDegreeText, so InitialMode.Distance stores the
     * text "Distance". No unit is involved.
     */
    private fun selectUnit(modeState: h2_2<String>, mode: InitialMode): c0_2 {
        setDegreeText(modeState, mode.name)
        return c0_2.a
    }

    /**
     * Forwards unchanged to showResultPair.
     */
    @JvmStatic
    fun showResultPairLambda(
        first: String,
        second: String,
        callback: l_2<Any?, c0_2>,
        index: Int,
        composer: r_2,
        changed: Int
    ): c0_2 {
        return showResultPair(first, second, callback, index, composer, changed)
    }

    /**
     * Forwards unchanged to showDegreeMinuteFormat.
     */
    @JvmStatic
    fun showDegreeMinuteFormatLambda(
        reportValue: uf.p<String, String, c0_2>,
        result: AngleFormatResult,
        composer: r_2,
        changed: Int
    ): c0_2 {
        return showDegreeMinuteFormat(reportValue, result, composer, changed)
    }

    /**
     * Forwards unchanged to renderTitle.
     */
    @JvmStatic
    fun renderTitleLambda(title: String, composer: r_2, changed: Int): c0_2 {
        return renderTitle(title, composer, changed)
    }

    /**
     * Writing null clears the held coordinate.
     */
    private fun writeDouble(state: h2_2<Double?>, value: Double?) {
        state.value = value
    }

    private fun DistanceToolPanel(
        selectedUnit: LengthUnit,
        selectedUnitState: h2_2<String>,
        startLatitude: h2_2<Double?>,
        startLongitude: h2_2<Double?>,
        endLatitude: h2_2<Double?>,
        endLongitude: h2_2<Double?>,
        context: Context,
        onEndpoints: l_2<Any?, c0_2>,
        resultState: h2_2<Bounds?>,
        composer: r_2,
        changed: Int
    ): c0_2 {
        // Same skip check as the header; the panel body emits a column of children in order.
        if (composer.b((changed and 3) != 2, changed and 1)) {
            if (k2.c0_2.j()) {
                k2.c0_2.n(
                    1795585811,
                    changed,
                    -1,
                    "com.zalronex.coordinatemap.toolActivity.DistanceToolPanel.<anonymous> (ToolCalculationComposeActivity.kt:749)"
                )
            }
            // The section heading is followed by a subtitle about switching among metres,
            // kilometres and nautical miles and viewing the line on the map.
            renderSectionTitle(
                "距离计算",
                "主结果支持米 / 公里 / 海里切换，并可直接在地图上查看两点连线",
                composer,
                54
            )
            val modifierBase = m_2.a_5
            // These gaps are reused below. sectionGap (10) comes after the heading and before the
            // button row. itemGap (8) spaces chips, buttons and result cells and follows each
            // heading. blockGap (12) comes before the end heading and other blocks.
            val sectionGap = 10f
            v2_2.a(s2_2.i(modifierBase, i_2.l(sectionGap)), composer, 6)
            // The chip row modifier wraps modifierBase with y2_2.c, given a state from y2_2.d.
            // Children are spaced by itemGap through arrangement.p.
            val chipRowModifier = y2_2.c(modifierBase, y2_2.d(0, composer, 0, 1), false, null, false, 14, null)
            val arrangement = h1.g_2.a
            val itemGap = 8f
            val chipRowPolicy = m2_2.b(arrangement.p(i_2.l(itemGap)), z2.e_2.a.l(), composer, 6)
            val chipRowKeyHash = k2.m_2.b(composer, 0).hashCode()
            val chipRowLocals = composer.z()
            val chipRowMaterialized = k_2.e(composer, chipRowModifier)
            val uiNode = x3.g_2.v0
            val chipRowConstructor = uiNode.b()
            // Emit the unit chip row layout node
            if (composer.J() == null) {
                k2.m_2.d()
            }
            composer.C()
            if (composer.H()) {
                composer.w(chipRowConstructor)
            } else {
                composer.c()
            }
            val chipRowUpdater = x5_2.b(composer)
            x5_2.f(chipRowUpdater, chipRowPolicy, uiNode.d())
            x5_2.f(chipRowUpdater, chipRowLocals, uiNode.f())
            x5_2.c(chipRowUpdater, chipRowKeyHash, uiNode.c())
            x5_2.d(chipRowUpdater, uiNode.a())
            x5_2.f(chipRowUpdater, chipRowMaterialized, uiNode.e())
            val chipRowScope = q2_2.a
            // This group surrounds the loop. It is closed by h() before B() closes the row,
            // because it was opened inside the row.
            composer.G(-1607897846)
            // One chip is built per LengthUnit entry, in declaration order. A chip is marked when
            // it equals selectedUnit, so with Kilometer selected, only the Kilometer chip gets
            // true.
            for (unit in LengthUnit.entries) {
                val selected = selectedUnit == unit
                // The callback is rebuilt when F(selectedUnitState) or l(unit.ordinal) returns
                // true. Clicking calls setSelectedUnit with that unit. The marking follows the
                // selectedUnit parameter, not the holder, so it changes only when the caller
                // passes a new selectedUnit.
                val chipInputsChanged = composer.F(selectedUnitState) or composer.l(unit.ordinal)
                var onChipClick = composer.s()
                if (chipInputsChanged || onChipClick == r_2.a.a()) {
                    onChipClick = uf.a_2<c0_2> { setSelectedUnit(unit, selectedUnitState) }
                    composer.M(onChipClick)
                }
                @Suppress("UNCHECKED_CAST")
                v1_2.r(
                    selected,
                    onChipClick as uf.a_2<c0_2>,
                    s2.l_2.d(
                        2084151676,
                        true,
                        uf.p<r_2, Int, c0_2> { chipComposer, chipChanged ->
                            unitChipLabel(unit, chipComposer, chipChanged)
                        },
                        composer,
                        54
                    ),
                    null,
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    composer,
                    384,
                    0,
                    4088
                )
            }
            composer.h()
            composer.B()
            val columnBase = m_2.a_5
            val blockGap = 12f
            v2_2.a(s2_2.i(columnBase, i_2.l(blockGap)), composer, 6)
            val theme = p4_2.a
            val themeKey = p4_2.b
            // The start and end headings are built identically, with style C() read from the theme
            // and weight d().
            val startStyle = theme.e(composer, themeKey).C()
            val fontWeights = l4.r_2.c
            vd_2.j(
                "起点",
                null,
                0L,
                null,
                0L,
                null,
                fontWeights.d(),
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                startStyle,
                composer,
                1572870,
                0,
                131006
            )
            v2_2.a(s2_2.i(columnBase, i_2.l(itemGap)), composer, 6)
            // These four listeners are built only when their slot equals r_2.a.a(), with no input
            // check. Once stored, they keep the holders they captured then, so callers must keep
            // passing the same coordinate holders.
            var onStartLatitude = composer.s()
            val composerCompanion = r_2.a
            if (onStartLatitude == composerCompanion.a()) {
                onStartLatitude = l_2<Double?, c0_2> { value -> onStartLatitudeChanged(startLatitude, value) }
                composer.M(onStartLatitude)
            }
            @Suppress("UNCHECKED_CAST")
            val startLatitudeListener = onStartLatitude as l_2<Double?, c0_2>
            var onStartLongitude = composer.s()
            if (onStartLongitude == composerCompanion.a()) {
                onStartLongitude = l_2<Double?, c0_2> { value -> onStartLongitudeChanged(startLongitude, value) }
                composer.M(onStartLongitude)
            }
            // Latitude and longitude fields for the start point, both with the same hint text. The
            // two cached listeners route values into the start holders.
            @Suppress("UNCHECKED_CAST")
            DmsLatLngPair(
                "起点纬度",
                "起点经度",
                "支持宽松格式",
                "支持宽松格式",
                startLatitudeListener,
                onStartLongitude as l_2<Double?, c0_2>,
                composer,
                224694
            )
            v2_2.a(s2_2.i(columnBase, i_2.l(blockGap)), composer, 6)
            val endStyle = theme.e(composer, themeKey).C()
            vd_2.j(
                "终点",
                null,
                0L,
                null,
                0L,
                null,
                fontWeights.d(),
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                endStyle,
                composer,
                1572870,
                0,
                131006
            )
            v2_2.a(s2_2.i(columnBase, i_2.l(itemGap)), composer, 6)
            // Same caching as the start listeners, writing into endLatitude and endLongitude.
            var onEndLatitude = composer.s()
            if (onEndLatitude == composerCompanion.a()) {
                onEndLatitude = l_2<Double?, c0_2> { value -> onEndLatitudeChanged(endLatitude, value) }
                composer.M(onEndLatitude)
            }
            @Suppress("UNCHECKED_CAST")
            val endLatitudeListener = onEndLatitude as l_2<Double?, c0_2>
            var onEndLongitude = composer.s()
            if (onEndLongitude == composerCompanion.a()) {
                onEndLongitude = l_2<Double?, c0_2> { value -> onEndLongitudeChanged(endLongitude, value) }
                composer.M(onEndLongitude)
            }
            @Suppress("UNCHECKED_CAST")
            DmsLatLngPair(
                "终点纬度",
                "终点经度",
                "支持宽松格式",
                "支持宽松格式",
                endLatitudeListener,
                onEndLongitude as l_2<Double?, c0_2>,
                composer,
                224694
            )
            v2_2.a(s2_2.i(columnBase, i_2.l(sectionGap)), composer, 6)
            // The button row uses columnBase as is, unlike the result row, which is wrapped by
            // s2_2.h. Buttons are spaced by itemGap.
            val rowArrangement = h1.g_2.a
            val buttonSpacing = rowArrangement.p(i_2.l(itemGap))
            val alignments = z2.e_2.a
            val buttonRowPolicy = m2_2.b(buttonSpacing, alignments.l(), composer, 6)
            val buttonRowKeyHash = k2.m_2.b(composer, 0).hashCode()
            val buttonRowLocals = composer.z()
            val buttonRowMaterialized = k_2.e(composer, columnBase)
            val rowNode = x3.g_2.v0
            val buttonRowConstructor = rowNode.b()
            // Emit the button row layout node
            if (composer.J() == null) {
                k2.m_2.d()
            }
            composer.C()
            if (composer.H()) {
                composer.w(buttonRowConstructor)
            } else {
                composer.c()
            }
            val buttonRowUpdater = x5_2.b(composer)
            x5_2.f(buttonRowUpdater, buttonRowPolicy, rowNode.d())
            x5_2.f(buttonRowUpdater, buttonRowLocals, rowNode.f())
            x5_2.c(buttonRowUpdater, buttonRowKeyHash, rowNode.c())
            x5_2.d(buttonRowUpdater, rowNode.a())
            x5_2.f(buttonRowUpdater, buttonRowMaterialized, rowNode.e())
            val buttonRowScope = q2_2.a
            // The calculate lambda is rebuilt only when composer.t(context) returns true. It also
            // captures the four coordinate holders and resultState, so those keep their captured
            // identity. calculateEndpointsResult receives resultState, the same holder the result
            // block below reads.
            val contextChanged = composer.t(context)
            var onCalculate = composer.s()
            if (contextChanged || onCalculate == composerCompanion.a()) {
                val calculate = uf.a_2<c0_2> {
                    calculateEndpointsResult(context, startLatitude, startLongitude, endLatitude, endLongitude, resultState)
                }
                composer.M(calculate)
                onCalculate = calculate
            }
            @Suppress("UNCHECKED_CAST")
            val calculateAction = onCalculate as uf.a_2<c0_2>
            val singletons = ToolCalculationSingletons
            u0.f(
                calculateAction,
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                singletons.calculateButtonContent(),
                composer,
                805306368,
                510
            )
            // Both checks run on every pass, since or does not short-circuit. The map lambda hands
            // context, onEndpoints and the four coordinate holders to emitEndpointArray.
            val mapInputsChanged = composer.t(context) or composer.F(onEndpoints)
            var onShowOnMap = composer.s()
            if (mapInputsChanged || onShowOnMap == composerCompanion.a()) {
                val showOnMap = uf.a_2<c0_2> {
                    emitEndpointArray(context, onEndpoints, startLatitude, startLongitude, endLatitude, endLongitude)
                }
                composer.M(showOnMap)
                onShowOnMap = showOnMap
            }
            @Suppress("UNCHECKED_CAST")
            u0.k(
                onShowOnMap as uf.a_2<c0_2>,
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                singletons.mapButtonContent(),
                composer,
                805306368,
                510
            )
            // Closes the button row before the result block, which belongs to the panel's outer
            // layout.
            composer.B()
            // A null result opens and closes an empty group with key -1517615356. A result uses
            // the next key up, so both branches keep one group in place and the two shapes stay
            // distinct.
            val result = readResult2(resultState)
            if (result == null) {
                composer.G(-1517615356)
                composer.h()
            } else {
                composer.G(-1517615355)
                v2_2.a(s2_2.i(columnBase, i_2.l(blockGap)), composer, 6)
                // The main card formats the distance in selectedUnit, while the row below always
                // shows metres, kilometres and nautical miles. With Kilometer selected, the main
                // card and the 公里 cell show the same text.
                renderResultCard("主结果", result.formatIn(selectedUnit), true, null, composer, 390, 8)
                v2_2.a(s2_2.i(columnBase, i_2.l(itemGap)), composer, 6)
                val resultRowModifier = s2_2.h(columnBase, 0.0f, 1, null)
                val resultRowPolicy = m2_2.b(rowArrangement.p(i_2.l(itemGap)), alignments.l(), composer, 6)
                val resultRowKeyHash = k2.m_2.b(composer, 0).hashCode()
                val resultRowLocals = composer.z()
                val resultRowMaterialized = k_2.e(composer, resultRowModifier)
                val resultRowConstructor = rowNode.b()
                // Emit the row of per-unit results
                if (composer.J() == null) {
                    k2.m_2.d()
                }
                composer.C()
                if (composer.H()) {
                    composer.w(resultRowConstructor)
                } else {
                    composer.c()
                }
                val resultRowUpdater = x5_2.b(composer)
                x5_2.f(resultRowUpdater, resultRowPolicy, rowNode.d())
                x5_2.f(resultRowUpdater, resultRowLocals, rowNode.f())
                x5_2.c(resultRowUpdater, resultRowKeyHash, rowNode.c())
                x5_2.d(resultRowUpdater, rowNode.a())
                x5_2.f(resultRowUpdater, resultRowMaterialized, rowNode.e())
                // Each cell gets weight 1.0 through p2_2.b on q2_2.a, the row scope taken for the
                // button row, so the three cells split the row's width equally.
                renderResultRow(
                    h1.p2_2.b(buttonRowScope, columnBase, 1.0f, false, 2, null),
                    "米",
                    result.formatIn(LengthUnit.Meter),
                    composer,
                    48,
                    0
                )
                renderResultRow(
                    h1.p2_2.b(buttonRowScope, columnBase, 1.0f, false, 2, null),
                    "公里",
                    result.formatIn(LengthUnit.Kilometer),
                    composer,
                    48,
                    0
                )
                renderResultRow(
                    h1.p2_2.b(buttonRowScope, columnBase, 1.0f, false, 2, null),
                    "海里",
                    result.formatIn(LengthUnit.NauticalMile),
                    composer,
                    48,
                    0
                )
                // B() closes the result row, then h() closes the non-null group. Swapping them
                // would close the group while the row is still open.
                composer.B()
                val shown = c0_2.a
                composer.h()
            }
            // Matches the n call guarded by the same check on entry.
            if (k2.c0_2.j()) {
                k2.c0_2.m()
            }
        } else {
            composer.f()
        }
        return c0_2.a
    }
}
