/*
 * Draws the saved-route list screen by driving the composer directly. PlannedRouteList builds a
 * column holding a header row (back button, title, saved count), then either a centered
 * placeholder or a lazy list whose content lambda calls populateLazyColumn. Each item goes through
 * PlannedRouteCard to drawPlannedRouteCard, whose card content is drawPlannedRouteCardContent with
 * three drawRouteMetricChip calls. Every drawing function takes a composer and a changed bitmask,
 * runs its body only when the mask check allows it, and enters and leaves its layouts in nested
 * order on the one composer passed down.
 */
package app.planner

import b1.j_2
import app.graphics.gradient.q1_2
import app.graphics.gradient.s1_2
import h1.a2_2
import h1.f0_2
import h1.m2_2
import h1.p2_2
import h1.q2_2
import h1.s2_2
import h1.s3_2
import h2.b1_2
import h2.cc_2
import h2.d4_2
import h2.p4_2
import h2.vd_2
import j1.d_2
import j1.n0_2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import k2.p3_2
import k2.r_2
import k2.x5_2
import p1.g_2
import s4.v_2
import t4.i_2
import z2.e_2
import z2.k_2
import z2.m_2

private fun drawPlannedRouteCard(
    record: PlannedRouteRecord,
    onOpen: () -> Unit,
    onDelete: () -> Unit,
    onShare: () -> Unit,
    composer: r_2,
    changed: Int,
) {
    // dirty starts from changed and gains one field per parameter, masked by 6 for record, 0x30
    // for onOpen, 0x180 for onDelete and 0xc00 for onShare. A field the caller left at zero is
    // filled by a comparison: 4 (shifted into place) when the comparison returns true, 2 when it
    // returns false. Fields the caller already set are kept.
    var dirty = changed
    val restartComposer = composer.I(1598572978)
    if ((changed and 6) == 0) {
        // Which comparison runs depends on bit 8 of changed. When it is clear, record goes through
        // F; when it is set, record goes through t. Either way a true result puts 4 in the record
        // field.
        val recordChanged = if ((changed and 8) == 0) restartComposer.F(record) else restartComposer.t(record)
        dirty = (if (recordChanged) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.t(onOpen)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (restartComposer.t(onDelete)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (restartComposer.t(onShare)) 2048 else 1024)
    }
    // 0x493 keeps bit 1 and the low bit of each parameter field, and 1170 is 2 + 16 + 128 + 1024.
    // So the first argument is false only when bit 1 is clear and all four fields hold their false
    // value, e.g. changed 0 with every comparison false gives dirty 1170. One true comparison,
    // such as onDelete giving 256, makes it true.
    if (restartComposer.b((dirty and 0x493) != 1170, dirty and 1)) {
        if (k2.c0_2.j()) {
            k2.c0_2.n(
                1598572978,
                dirty,
                -1,
                "com.example.coordinatemap.Activity.routeplan.PlannedRouteCard (PlannedRouteListActivity.kt:239)",
            )
        }
        // onOpen is passed only into cardModifier. The card body lambda forwards record, onShare
        // and onDelete to drawPlannedRouteCardContent, so the content never sees onOpen.
        val cardModifier = b1.f0_2.p(s2_2.h(m_2.a_5, 0.0f, 1, null), false, null, null, null, onOpen, 15, null)
        val cardShape = g_2.c(i_2.l(18f))
        val cardDefaults = h2.w0_2.a
        val containerColor = q1_2.b.j()
        val cardDefaultsFlags = h2.w0_2.b
        b1_2.e(
            cardModifier,
            cardShape,
            cardDefaults.b(containerColor, 0L, 0L, 0L, restartComposer, (cardDefaultsFlags shl 12) or 6, 14),
            cardDefaults.c(
                i_2.l(3f),
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                restartComposer,
                (cardDefaultsFlags shl 18) or 6,
                62,
            ),
            null,
            s2.l_2.d(
                -1642930816,
                true,
                { cardScope: f0_2, contentComposer: r_2, contentChanged: Int ->
                    drawPlannedRouteCardContent(record, onShare, onDelete, cardScope, contentComposer, contentChanged)
                },
                restartComposer,
                54,
            ),
            restartComposer,
            196608,
            16,
        )
        if (k2.c0_2.j()) {
            k2.c0_2.m()
        }
    } else {
        restartComposer.f()
    }
    // If restartComposer.o() yields a non-null value, a lambda is registered on it that calls
    // drawPlannedRouteCard again with the same four arguments and with bit 1 forced on in changed,
    // passed through p3_2.a.
    val scopeUpdate = restartComposer.o()
    if (scopeUpdate != null) {
        scopeUpdate.a { recomposer: r_2, _: Int ->
            drawPlannedRouteCard(record, onOpen, onDelete, onShare, recomposer, p3_2.a(changed or 1))
        }
    }
}

// Card body: icon, title and action buttons on top, metric chips below, creation time last.
private fun drawPlannedRouteCardContent(
    record: PlannedRouteRecord,
    onShare: () -> Unit,
    onDelete: () -> Unit,
    cardScope: f0_2,
    composer: r_2,
    changed: Int,
) {
    // 0x11 selects bits 1 and 16, so the first argument is false only when bit 16 is set and bit 1
    // is clear: changed 16 gives false, while 17 or 0 give true.
    if (composer.b((changed and 0x11) != 16, changed and 1)) {
        if (k2.c0_2.j()) {
            k2.c0_2.n(
                -1642930816,
                changed,
                -1,
                "com.example.coordinatemap.Activity.routeplan.PlannedRouteCard.<anonymous> (PlannedRouteListActivity.kt:248)",
            )
        }
        val modifierCompanion = m_2.a_5
        val columnModifier = a2_2.n(modifierCompanion, i_2.l(16f))
        val arrangement = h1.g_2.a
        val columnArrangement = arrangement.p(i_2.l(10f))
        val alignment = e_2.a
        // Each layout in this function (outer column, header row, title column, metrics row) is
        // emitted by the same sequence: a policy, the key hash, composer.z(), the materialized
        // modifier, the J() check, C(), then w(constructor) or c() depending on H(), and five x5_2
        // writes through nodeFactory slots. Only the policy and modifier differ between them.
        val columnPolicy = h1.c0_2.a(columnArrangement, alignment.k(), composer, 6)
        val columnKeyHash = k2.m_2.b(composer, 0).hashCode()
        val columnLocals = composer.z()
        val columnMaterialized = k_2.e(composer, columnModifier)
        val nodeFactory = x3.g_2.v0
        val columnConstructor = nodeFactory.b()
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
        x5_2.f(columnUpdater, columnPolicy, nodeFactory.d())
        x5_2.f(columnUpdater, columnLocals, nodeFactory.f())
        x5_2.c(columnUpdater, columnKeyHash, nodeFactory.c())
        x5_2.d(columnUpdater, nodeFactory.a())
        x5_2.f(columnUpdater, columnMaterialized, nodeFactory.e())
        val headerAlignment = alignment.i()
        // The header row's children are the icon surface, the title column and the two action
        // buttons. The second composer.B() after the delete button closes it.
        val headerPolicy = m2_2.b(arrangement.h(), headerAlignment, composer, 48)
        val headerKeyHash = k2.m_2.b(composer, 0).hashCode()
        val headerLocals = composer.z()
        val headerMaterialized = k_2.e(composer, modifierCompanion)
        val headerConstructor = nodeFactory.b()
        if (composer.J() == null) {
            k2.m_2.d()
        }
        composer.C()
        if (composer.H()) {
            composer.w(headerConstructor)
        } else {
            composer.c()
        }
        val headerUpdater = x5_2.b(composer)
        x5_2.f(headerUpdater, headerPolicy, nodeFactory.d())
        x5_2.f(headerUpdater, headerLocals, nodeFactory.f())
        x5_2.c(headerUpdater, headerKeyHash, nodeFactory.c())
        x5_2.d(headerUpdater, nodeFactory.a())
        x5_2.f(headerUpdater, headerMaterialized, nodeFactory.e())
        val rowScope = q2_2.a
        val iconModifier = s2_2.p(modifierCompanion, i_2.l(44f))
        val iconShape = g_2.c(i_2.l(14f))
        val iconColor = s1_2.d(4293456126L)
        cc_2.c(
            iconModifier,
            iconShape,
            iconColor,
            0L,
            0.0f,
            0.0f,
            null,
            RoutePlanComposables.routeIcon,
            composer,
            12583302,
            120,
        )
        val titleModifier = a2_2.r(
            p2_2.b(rowScope, modifierCompanion, 1.0f, false, 2, null),
            i_2.l(12f),
            0.0f,
            0.0f,
            0.0f,
            14,
            null,
        )
        val titlePolicy = h1.c0_2.a(arrangement.i(), alignment.k(), composer, 0)
        val titleKeyHash = k2.m_2.b(composer, 0).hashCode()
        val titleLocals = composer.z()
        val titleMaterialized = k_2.e(composer, titleModifier)
        val titleConstructor = nodeFactory.b()
        if (composer.J() == null) {
            k2.m_2.d()
        }
        composer.C()
        if (composer.H()) {
            composer.w(titleConstructor)
        } else {
            composer.c()
        }
        val titleUpdater = x5_2.b(composer)
        x5_2.f(titleUpdater, titlePolicy, nodeFactory.d())
        x5_2.f(titleUpdater, titleLocals, nodeFactory.f())
        x5_2.c(titleUpdater, titleKeyHash, nodeFactory.c())
        x5_2.d(titleUpdater, nodeFactory.a())
        x5_2.f(titleUpdater, titleMaterialized, nodeFactory.e())
        vd_2.j(
            record.name,
            null,
            s1_2.d(4280232247L),
            null,
            0L,
            null,
            l4.r_2.c.a(),
            null,
            0L,
            null,
            null,
            0L,
            v_2.a.b(),
            false,
            1,
            0,
            null,
            null,
            composer,
            1573248,
            24960,
            241594,
        )
        // The mode line depends only on shortestMode: true selects the shortest-path label, false
        // the plain route-planning label.
        val modeText = if (record.shortestMode) "最短路径规划" else "路径规划"
        val modeColor = s1_2.d(4284773515L)
        val typography = p4_2.a
        val typographyFlags = p4_2.b
        vd_2.j(
            modeText,
            null,
            modeColor,
            null,
            0L,
            null,
            null,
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
            typography.e(composer, typographyFlags).u(),
            composer,
            384,
            0,
            131066,
        )
        // This B() closes the title column opened above. The two buttons that follow are therefore
        // siblings of the title inside the header row, and the next B() closes that row.
        composer.B()
        // The navigate button receives onShare and the delete button onDelete, each passed
        // straight through, with the icon content taken from RoutePlanComposables.
        d4_2.c(onShare, null, false, null, null, null, RoutePlanComposables.navigateButton, composer, 1572864, 62)
        d4_2.c(onDelete, null, false, null, null, null, RoutePlanComposables.deleteButton, composer, 1572864, 62)
        composer.B()
        val metricsPolicy = m2_2.b(arrangement.p(i_2.l(8f)), alignment.l(), composer, 6)
        val metricsKeyHash = k2.m_2.b(composer, 0).hashCode()
        val metricsLocals = composer.z()
        val metricsMaterialized = k_2.e(composer, modifierCompanion)
        val metricsConstructor = nodeFactory.b()
        if (composer.J() == null) {
            k2.m_2.d()
        }
        composer.C()
        if (composer.H()) {
            composer.w(metricsConstructor)
        } else {
            composer.c()
        }
        val metricsUpdater = x5_2.b(composer)
        x5_2.f(metricsUpdater, metricsPolicy, nodeFactory.d())
        x5_2.f(metricsUpdater, metricsLocals, nodeFactory.f())
        x5_2.c(metricsUpdater, metricsKeyHash, nodeFactory.c())
        x5_2.d(metricsUpdater, nodeFactory.a())
        x5_2.f(metricsUpdater, metricsMaterialized, nodeFactory.e())
        // The three chips always appear in this order: length from distanceMeters, time from
        // durationSeconds, then the point count with the 个 suffix, e.g. pointCount 12 gives 12个.
        drawRouteMetricChip("长度", formatDistance(record.distanceMeters), composer, 6)
        drawRouteMetricChip("时间", formatDuration(record.durationSeconds), composer, 6)
        drawRouteMetricChip("点位", record.pointCount.toString() + "个", composer, 6)
        composer.B()
        // A fresh SimpleDateFormat is built each time this body runs, so no formatter instance is
        // kept between calls.
        val createdText = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(record.createdAt))
        vd_2.j(
            createdText,
            null,
            s1_2.d(4287931320L),
            null,
            0L,
            null,
            null,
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
            typography.e(composer, typographyFlags).w(),
            composer,
            384,
            0,
            131066,
        )
        // This final B() closes the outer column. With it, the four C() calls in this function are
        // matched by four B() calls.
        composer.B()
        if (k2.c0_2.j()) {
            k2.c0_2.m()
        }
    } else {
        composer.f()
    }
}

fun PlannedRouteCard(
    record: PlannedRouteRecord,
    onOpen: () -> Unit,
    onDelete: () -> Unit,
    onShare: () -> Unit,
    composer: r_2,
    changed: Int,
) {
    drawPlannedRouteCard(record, onOpen, onDelete, onShare, composer, changed)
}

/**
 * Fills the lazy scope with list.size items. Each index maps to routeKey of its record for the key
 * and to null for the content type. The item lambda composes a PlannedRouteCard for list[index],
 * with callbacks bound to that record.
 */
private fun populateLazyColumn(
    list: List<PlannedRouteRecord>,
    onOpen: (PlannedRouteRecord) -> Unit,
    onDelete: (PlannedRouteRecord) -> Unit,
    onShare: (PlannedRouteRecord) -> Unit,
    lazyScope: n0_2,
) {
    val keySelector: (PlannedRouteRecord) -> Any = { routeKey(it) }
    val contentTypeSelector: (PlannedRouteRecord) -> Any? = { null }
    lazyScope.d(
        list.size,
        { index: Int -> keySelector(list[index]) },
        { index: Int -> contentTypeSelector(list[index]) },
        s2.l_2.b(
            802480018,
            true,
        ) { itemScope: d_2, index: Int, itemComposer: r_2, itemChanged: Int ->
            var itemDirty = if ((itemChanged and 6) == 0) {
                (if (itemComposer.F(itemScope)) 4 else 2) or itemChanged
            } else {
                itemChanged
            }
            if ((itemChanged and 0x30) == 0) {
                itemDirty = itemDirty or (if (itemComposer.l(index)) 32 else 16)
            }
            // itemDirty holds itemScope's field under 6 and index's under 0x30. 0x93 picks bit 1
            // and the low bits at 2, 16 and 128, and 146 is 2 + 16 + 128. So the card is skipped
            // only when both comparisons return false, bit 128 comes set in itemChanged, and bit 1
            // is clear.
            if (itemComposer.b((itemDirty and 0x93) != 146, itemDirty and 1)) {
                if (k2.c0_2.j()) {
                    k2.c0_2.n(
                        802480018,
                        itemDirty,
                        -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                    )
                }
                val record = list[index]
                itemComposer.G(-197916857)
                // openAction starts as itemComposer.s(). It is replaced by a new lambda, which is
                // then passed to M, only when F(onOpen) or t(record) is true or the value equals
                // r_2.a.a(); otherwise it is used as is. The delete and share callbacks follow the
                // same pattern with their own outer callback.
                val openInvalid = itemComposer.F(onOpen) or itemComposer.t(record)
                var openAction = itemComposer.s()
                if (openInvalid || openAction == r_2.a.a()) {
                    openAction = { onOpen(record) }
                    itemComposer.M(openAction)
                }
                val deleteInvalid = itemComposer.F(onDelete) or itemComposer.t(record)
                var deleteAction = itemComposer.s()
                if (deleteInvalid || deleteAction == r_2.a.a()) {
                    deleteAction = { onDelete(record) }
                    itemComposer.M(deleteAction)
                }
                val shareInvalid = itemComposer.F(onShare) or itemComposer.t(record)
                var shareAction = itemComposer.s()
                if (shareInvalid || shareAction == r_2.a.a()) {
                    shareAction = { onShare(record) }
                    itemComposer.M(shareAction)
                }
                // The casts require each of the three values to be a no-argument lambda. changed
                // is PlannedRouteRecord.stability rather than a mask derived from itemDirty.
                PlannedRouteCard(
                    record,
                    openAction as () -> Unit,
                    deleteAction as () -> Unit,
                    shareAction as () -> Unit,
                    itemComposer,
                    PlannedRouteRecord.stability,
                )
                // Pairs with the G call made before the callbacks, so the item body leaves the
                // composer balanced.
                itemComposer.h()
                if (k2.c0_2.j()) {
                    k2.c0_2.m()
                }
            } else {
                itemComposer.f()
            }
        },
    )
}

/**
 * Only the record's id is used as the item key, so two records with the same id yield equal keys.
 */
private fun routeKey(record: PlannedRouteRecord): Any = record.id

/**
 * Entry point for the whole screen. The caller supplies the composer and the changed mask, and the
 * lambda registered at the end re-enters this same function with the same five arguments and
 * changed or 1.
 */
fun PlannedRouteList(
    list: List<PlannedRouteRecord>,
    onBack: () -> Unit,
    onOpen: (PlannedRouteRecord) -> Unit,
    onDelete: (PlannedRouteRecord) -> Unit,
    onShare: (PlannedRouteRecord) -> Unit,
    composer: r_2,
    changed: Int,
) {
    // The same field scheme as drawPlannedRouteCard, extended to five parameters: list under 6,
    // onBack under 0x30, onOpen under 0x180, onDelete under 0xc00 and onShare under 0x6000. Every
    // field is filled through t.
    var dirty = changed
    val restartComposer = composer.I(-1243482219)
    if ((changed and 6) == 0) {
        dirty = (if (restartComposer.t(list)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.t(onBack)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (restartComposer.t(onOpen)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (restartComposer.t(onDelete)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (restartComposer.t(onShare)) 16384 else 8192)
    }
    // 0x2493 keeps bit 1 and the low bit of all five fields, and 9362 is 2 + 16 + 128 + 1024 +
    // 8192. The first argument is therefore false only when bit 1 is clear and every field holds
    // its false value.
    if (restartComposer.b((dirty and 0x2493) != 9362, dirty and 1)) {
        if (k2.c0_2.j()) {
            k2.c0_2.n(
                -1243482219,
                dirty,
                -1,
                "com.example.coordinatemap.Activity.routeplan.PlannedRouteListScreen (PlannedRouteListActivity.kt:171)",
            )
        }
        val headerColor = s1_2.d(4279592384L)
        val modifierCompanion = m_2.a_5
        val screenModifier = j_2.d(s2_2.f(modifierCompanion, 0.0f, 1, null), s1_2.d(4294309883L), null, 2, null)
        val arrangement = h1.g_2.a
        val screenArrangement = arrangement.i()
        val alignment = e_2.a
        val screenPolicy = h1.c0_2.a(screenArrangement, alignment.k(), restartComposer, 0)
        val screenKeyHash = k2.m_2.b(restartComposer, 0).hashCode()
        val screenLocals = restartComposer.z()
        val screenMaterialized = k_2.e(restartComposer, screenModifier)
        val nodeFactory = x3.g_2.v0
        val screenConstructor = nodeFactory.b()
        if (restartComposer.J() == null) {
            k2.m_2.d()
        }
        restartComposer.C()
        if (restartComposer.H()) {
            restartComposer.w(screenConstructor)
        } else {
            restartComposer.c()
        }
        val screenUpdater = x5_2.b(restartComposer)
        x5_2.f(screenUpdater, screenPolicy, nodeFactory.d())
        x5_2.f(screenUpdater, screenLocals, nodeFactory.f())
        x5_2.c(screenUpdater, screenKeyHash, nodeFactory.c())
        x5_2.d(screenUpdater, nodeFactory.a())
        x5_2.f(screenUpdater, screenMaterialized, nodeFactory.e())
        val headerBase = s3_2.k(j_2.d(s2_2.h(modifierCompanion, 0.0f, 1, null), headerColor, null, 2, null))
        val spacing = 12f
        val headerModifier = a2_2.o(headerBase, i_2.l(spacing), i_2.l(spacing))
        val headerAlignment = alignment.i()
        val headerPolicy = m2_2.b(arrangement.h(), headerAlignment, restartComposer, 48)
        val headerKeyHash = k2.m_2.b(restartComposer, 0).hashCode()
        val headerLocals = restartComposer.z()
        val headerMaterialized = k_2.e(restartComposer, headerModifier)
        val headerConstructor = nodeFactory.b()
        if (restartComposer.J() == null) {
            k2.m_2.d()
        }
        restartComposer.C()
        if (restartComposer.H()) {
            restartComposer.w(headerConstructor)
        } else {
            restartComposer.c()
        }
        val headerUpdater = x5_2.b(restartComposer)
        x5_2.f(headerUpdater, headerPolicy, nodeFactory.d())
        x5_2.f(headerUpdater, headerLocals, nodeFactory.f())
        x5_2.c(headerUpdater, headerKeyHash, nodeFactory.c())
        x5_2.d(headerUpdater, nodeFactory.a())
        x5_2.f(headerUpdater, headerMaterialized, nodeFactory.e())
        // ((dirty shr 3) and 0xe) moves onBack's field down into the first-parameter position of
        // this call, so the comparison result for onBack is passed along: a true comparison sets
        // 32 in dirty, which becomes 4 here.
        d4_2.c(
            onBack,
            s2_2.p(modifierCompanion, i_2.l(38f)),
            false,
            null,
            null,
            null,
            RoutePlanComposables.backButton,
            restartComposer,
            ((dirty shr 3) and 0xe) or 0x180030,
            60,
        )
        val titleModifier = a2_2.r(modifierCompanion, i_2.l(6f), 0.0f, 0.0f, 0.0f, 14, null)
        val titlePolicy = h1.c0_2.a(arrangement.i(), alignment.k(), restartComposer, 0)
        val titleKeyHash = k2.m_2.b(restartComposer, 0).hashCode()
        val titleLocals = restartComposer.z()
        val titleMaterialized = k_2.e(restartComposer, titleModifier)
        val titleConstructor = nodeFactory.b()
        if (restartComposer.J() == null) {
            k2.m_2.d()
        }
        restartComposer.C()
        if (restartComposer.H()) {
            restartComposer.w(titleConstructor)
        } else {
            restartComposer.c()
        }
        val titleUpdater = x5_2.b(restartComposer)
        x5_2.f(titleUpdater, titlePolicy, nodeFactory.d())
        x5_2.f(titleUpdater, titleLocals, nodeFactory.f())
        x5_2.c(titleUpdater, titleKeyHash, nodeFactory.c())
        x5_2.d(titleUpdater, nodeFactory.a())
        x5_2.f(titleUpdater, titleMaterialized, nodeFactory.e())
        val colorCompanion = q1_2.b
        val titleColor = colorCompanion.j()
        val titleWeight = l4.r_2.c.a()
        val typography = p4_2.a
        val typographyFlags = p4_2.b
        vd_2.j(
            "路线规划记录",
            null,
            titleColor,
            null,
            0L,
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
            typography.e(restartComposer, typographyFlags).A(),
            restartComposer,
            1573254,
            0,
            131002,
        )
        vd_2.j(
            "已保存 " + list.size + " 条路线",
            null,
            q1_2.o(colorCompanion.j(), 0.82f, 0.0f, 0.0f, 0.0f, 14, null),
            null,
            0L,
            null,
            null,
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
            typography.e(restartComposer, typographyFlags).u(),
            restartComposer,
            384,
            0,
            131066,
        )
        // These two B() calls close the title column and then the header row. The placeholder or
        // list below is therefore the next child of the outer column.
        restartComposer.B()
        restartComposer.B()
        // Each branch opens its own G call with a distinct key and ends with h(), so the calls
        // stay paired whichever branch runs.
        if (list.isEmpty()) {
            restartComposer.G(1156318259)
            // The placeholder is a single text in a box whose policy comes from
            // h1.p.i(alignment.e(), false). No lazy list is built in this branch.
            val emptyModifier = s2_2.f(modifierCompanion, 0.0f, 1, null)
            val emptyPolicy = h1.p.i(alignment.e(), false)
            val emptyKeyHash = k2.m_2.b(restartComposer, 0).hashCode()
            val emptyLocals = restartComposer.z()
            val emptyMaterialized = k_2.e(restartComposer, emptyModifier)
            val emptyConstructor = nodeFactory.b()
            if (restartComposer.J() == null) {
                k2.m_2.d()
            }
            restartComposer.C()
            if (restartComposer.H()) {
                restartComposer.w(emptyConstructor)
            } else {
                restartComposer.c()
            }
            val emptyUpdater = x5_2.b(restartComposer)
            x5_2.f(emptyUpdater, emptyPolicy, nodeFactory.d())
            x5_2.f(emptyUpdater, emptyLocals, nodeFactory.f())
            x5_2.c(emptyUpdater, emptyKeyHash, nodeFactory.c())
            x5_2.d(emptyUpdater, nodeFactory.a())
            x5_2.f(emptyUpdater, emptyMaterialized, nodeFactory.e())
            vd_2.j(
                "暂无保存的路线规划",
                null,
                s1_2.d(4284773515L),
                null,
                0L,
                null,
                null,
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
                restartComposer,
                390,
                0,
                262138,
            )
            restartComposer.B()
            restartComposer.h()
        } else {
            restartComposer.G(1156506584)
            val listModifier = s2_2.f(modifierCompanion, 0.0f, 1, null)
            val listPadding = a2_2.e(i_2.l(14f))
            val listArrangement = arrangement.p(i_2.l(spacing))
            // listInvalid is true when t(list) is true or when the onOpen, onDelete or onShare
            // field holds a true comparison. 0x380, 0x1c00 and 0xe000 isolate those fields, and
            // 256, 2048 and 16384 are the value 4 shifted into each. onBack is left out because
            // the content lambda never uses it.
            val listInvalid = restartComposer.t(list) or
                ((dirty and 0x380) == 256) or
                ((dirty and 0x1c00) == 2048) or
                ((dirty and 0xe000) == 16384)
            // As with the item callbacks, listContent is rebuilt and passed to M only when
            // listInvalid is true or the value from s() equals r_2.a.a().
            var listContent = restartComposer.s()
            if (listInvalid || listContent == r_2.a.a()) {
                listContent = { lazyScope: n0_2 ->
                    populateLazyColumn(list, onOpen, onDelete, onShare, lazyScope)
                }
                restartComposer.M(listContent)
            }
            // The padding of 14 and the arrangement built from spacing go in with the content
            // lambda. The cast requires listContent to be a one-argument lambda over n0_2.
            j1.c_2.b(
                listModifier,
                null,
                listPadding,
                false,
                listArrangement,
                null,
                null,
                false,
                null,
                listContent as (n0_2) -> Unit,
                restartComposer,
                24966,
                490,
            )
            restartComposer.h()
        }
        // Closes the outer column. Whichever branch ran, each C() in this function has now been
        // matched by a B().
        restartComposer.B()
        if (k2.c0_2.j()) {
            k2.c0_2.m()
        }
    } else {
        restartComposer.f()
    }
    val scopeUpdate = restartComposer.o()
    if (scopeUpdate != null) {
        scopeUpdate.a { recomposer: r_2, _: Int ->
            PlannedRouteList(list, onBack, onOpen, onDelete, onShare, recomposer, p3_2.a(changed or 1))
        }
    }
}

/**
 * Draws one chip as a surface whose content lambda hands label and value to
 * drawRouteMetricChipContent. Like the other drawing functions, it registers a lambda that calls
 * itself again with changed or 1.
 */
private fun drawRouteMetricChip(label: String, value: String, composer: r_2, changed: Int) {
    var dirty = changed
    val restartComposer = composer.I(-762225706)
    if ((changed and 6) == 0) {
        dirty = (if (restartComposer.F(label)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.F(value)) 32 else 16)
    }
    // label and value fill the fields under 6 and 0x30 via F. 0x13 against 18 (2 + 16) skips the
    // body only when both comparisons return false and bit 1 is clear.
    if (restartComposer.b((dirty and 0x13) != 18, dirty and 1)) {
        if (k2.c0_2.j()) {
            k2.c0_2.n(
                -762225706,
                dirty,
                -1,
                "com.example.coordinatemap.Activity.routeplan.RouteMetricChip (PlannedRouteListActivity.kt:316)",
            )
        }
        cc_2.c(
            null,
            g_2.c(i_2.l(999f)),
            s1_2.d(4294047225L),
            0L,
            0.0f,
            0.0f,
            null,
            s2.l_2.d(
                2041602587,
                true,
                { contentComposer: r_2, contentChanged: Int ->
                    drawRouteMetricChipContent(label, value, contentComposer, contentChanged)
                },
                restartComposer,
                54,
            ),
            restartComposer,
            12583296,
            121,
        )
        if (k2.c0_2.j()) {
            k2.c0_2.m()
        }
    } else {
        restartComposer.f()
    }
    val scopeUpdate = restartComposer.o()
    if (scopeUpdate != null) {
        scopeUpdate.a { recomposer: r_2, _: Int ->
            drawRouteMetricChip(label, value, recomposer, p3_2.a(changed or 1))
        }
    }
}

private fun drawRouteMetricChipContent(label: String, value: String, composer: r_2, changed: Int) {
    // Only the low two bits of changed matter: the body is skipped when they equal 2, i.e. bit 2
    // set and bit 1 clear. changed 0 or 3 runs it.
    if (composer.b((changed and 3) != 2, changed and 1)) {
        if (k2.c0_2.j()) {
            k2.c0_2.n(
                2041602587,
                changed,
                -1,
                "com.example.coordinatemap.Activity.routeplan.RouteMetricChip.<anonymous> (PlannedRouteListActivity.kt:321)",
            )
        }
        // The chip text is label, a space and value, e.g. 时间 and 2h3m give 时间 2h3m.
        vd_2.j(
            label + " " + value,
            a2_2.o(m_2.a_5, i_2.l(10f), i_2.l(6f)),
            s1_2.d(4281549141L),
            null,
            0L,
            null,
            null,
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
            p4_2.a.e(composer, p4_2.b).u(),
            composer,
            432,
            0,
            131064,
        )
        if (k2.c0_2.j()) {
            k2.c0_2.m()
        }
    } else {
        composer.f()
    }
}

/**
 * Values under 1000 are cut to whole metres by toInt, so 0.6f prints 0m and -3.5f prints -3m. From
 * 1000 up, kilometres are printed with two decimals in the default locale, e.g. 2500f gives
 * 2.50km.
 */
fun formatDistance(distanceMeters: Float): String {
    if (distanceMeters < 1000.0f) {
        return distanceMeters.toInt().toString() + "m"
    }
    return String.format(Locale.getDefault(), "%.2fkm", distanceMeters / 1000.0f)
}

/**
 * Zero and negatives give --. Positive values are split into hours and leftover minutes: 7384
 * gives 2h3m with the 4 extra seconds dropped, 600 gives 10m and 45 gives 45s. Once hours are
 * nonzero, minutes are always printed, so 7200 gives 2h0m.
 */
fun formatDuration(seconds: Long): String {
    if (seconds <= 0L) {
        return "--"
    } else {
        val secondsPerHour = 3600L
        val hours = seconds / secondsPerHour
        val minutes = seconds % secondsPerHour / 60
        return if (hours > 0L) {
            hours.toString() + "h" + minutes + "m"
        } else {
            if (minutes > 0L) {
                return minutes.toString() + "m"
            }
            return seconds.toString() + "s"
        }
    }
}
