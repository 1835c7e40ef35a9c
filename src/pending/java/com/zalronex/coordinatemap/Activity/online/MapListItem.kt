package com.zalronex.coordinatemap.Activity.online

import com.zalronex.coordinatemap.DataModel.model.Bean.MapBean
import app.graphics.gradient.q1_2
import h1.s2_2
import h2.b1_2
import h2.w0_2
import j1.d_2
import k2.c0_2
import p1.g_2
import s2.l_2
import t4.i_2
import uf.r_2
import z2.m_2

class MapListItem(private val list: List<MapBean>, private val activity: MapManagerComposeActivity) : r_2<Any?, Any?, Any?, Any?, Unit> {
    override fun e(p1: Any?, p2: Any?, p3: Any?, p4: Any?) {
        renderMapItem(p1 as d_2, (p2 as Number).toInt(), p3 as k2.r_2, (p4 as Number).toInt())
    }

    fun renderMapItem(items: d_2, index: Int, composer: k2.r_2, changed: Int) {
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.F(items)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.l(index)) 32 else 16)
        }
        // Same mask test as the user row: the body is skipped only when bits 2, 16 and 128 are set
        // and bit 1 is clear.
        if (composer.b((dirty and 147) != 146, dirty and 1)) {
            if (c0_2.j()) {
                c0_2.n(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // An index outside list throws IndexOutOfBoundsException.
            val mapBean = list.get(index)
            composer.G(1915938085)
            val mapBeanModifier = s2_2.h(m_2.a_5, 0.0f, 1, null)
            // Unlike the user row, the card itself gets no click handler; every action lives
            // inside MapCardContent.
            b1_2.e(mapBeanModifier, g_2.c(i_2.l(16f)), w0_2.a.b(q1_2.b.j(), 0L, 0L, 0L, composer, w0_2.b shl 12 or 6, 14), w0_2.a.c(i_2.l(2f), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, composer, w0_2.b shl 18 or 6, 62), null, l_2.d(149010285, true, MapCardContent(activity, mapBean), composer, 54), composer, 196614, 16)
            composer.h()
            if (c0_2.j()) {
                c0_2.m()
            }
        } else {
            composer.f()
        }
    }
}
