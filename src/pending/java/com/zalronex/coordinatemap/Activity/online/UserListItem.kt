/*
 * Renders one entry of a lazy list of map-user beans as a full-width card whose tap runs a
 * UserItemClickAction and whose content is a UserItemContent for that bean. e casts its four
 * arguments for renderUserItem, which builds a dirty value from changed before composer.b decides
 * whether to draw.
 */
package com.zalronex.coordinatemap.Activity.online

import b1.f0_2
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean
import app.graphics.gradient.q1_2
import h1.s2_2
import h2.b1_2
import h2.w0_2
import j1.d_2
import k2.c0_2
import p1.g_2
import s2.l_2
import t4.i_2
import uf.a_2
import uf.r_2
import z2.m_2

class UserListItem(private val list: List<MapUserBean>, private val activity: MapManagerComposeActivity) : r_2<Any?, Any?, Any?, Any?, Unit> {
    override fun e(p1: Any?, p2: Any?, p3: Any?, p4: Any?) {
        renderUserItem(p1 as d_2, (p2 as Number).toInt(), p3 as k2.r_2, (p4 as Number).toInt())
    }

    fun renderUserItem(items: d_2, index: Int, composer: k2.r_2, changed: Int) {
        // The masks 6 and 48 are filled in only when zero: F(items) adds 4 or 2 and l(index) adds
        // 32 or 16. With changed 0, F true and l false, dirty is 20, 20 and 147 is 16, so b gets
        // true; with changed 128 and both false, dirty is 146 and b gets false.
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.F(items)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.l(index)) 32 else 16)
        }
        if (composer.b((dirty and 147) != 146, dirty and 1)) {
            if (c0_2.j()) {
                c0_2.n(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Throws IndexOutOfBoundsException when index is outside list.
            val userBean = list.get(index)
            composer.G(-594116676)
            val fullWidthModifier = s2_2.h(m_2.a_5, 0.0f, 1, null)
            // A new UserItemClickAction is built only when t() flags userBean or activity, or s()
            // returns r_2.a.a(); otherwise the object from s() is reused.
            val clickChanged = composer.t(userBean) or composer.t(activity)
            var clickAction = composer.s()
            if (clickChanged || clickAction === k2.r_2.a.a()) {
                clickAction = UserItemClickAction(userBean, activity)
                composer.M(clickAction)
            }
            @Suppress("UNCHECKED_CAST")
            val cardModifier = f0_2.p(fullWidthModifier, false, null, null, null, clickAction as a_2<Unit>, 15, null)
            b1_2.e(cardModifier, g_2.c(i_2.l(16f)), w0_2.a.b(q1_2.b.j(), 0L, 0L, 0L, composer, w0_2.b shl 12 or 6, 14), w0_2.a.c(i_2.l(2f), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, composer, w0_2.b shl 18 or 6, 62), null, l_2.d(-1044719268, true, UserItemContent(userBean), composer, 54), composer, 196608, 16)
            composer.h()
            if (c0_2.j()) {
                c0_2.m()
            }
        } else {
            composer.f()
        }
    }
}
