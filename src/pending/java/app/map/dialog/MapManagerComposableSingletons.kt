/*
 * Keeps each map manager slot as a plain Function2 or Function3 value whose lambda receives the
 * composer and an Int as ordinary parameters and forwards that composer into every call it makes.
 * Function3 slots also take a p2_2 first argument, and no lambda here reads either that argument
 * or the Int. Most slots make one vd_2.j call with a label string, nulls and zeros in the middle
 * positions, and three trailing integers. The back and share slots call h4_2.e, the copy slot
 * chains three calls, and four slots do nothing. All values are built once with the object and
 * hold no state.
 */
package app.map.dialog

import com.zalronex.coordinatemap.R
import d2.a_2
import e2.b_2
import f2.k_2
import f2.o0_2
import app.graphics.gradient.q1_2
import h1.p2_2
import h1.s2_2
import h1.v2_2
import h2.h4_2
import h2.vd_2
import k2.r_2
import t4.i_2
import t4.x_2
import z2.m_2

// Content slots for the map manager screen; each one takes the composer and its change flags explicitly.
object MapManagerComposableSingletons {
    /**
     * The composer is forwarded, but the trailing 3120 and 4 are literals and the incoming Int i
     * is not passed on, so whatever value the caller supplies has no effect on this call.
     */
    val backButton: Function2<r_2, Int, Unit> = { composer, i ->
        h4_2.e(b_2.a(a_2.a), "返回", null, q1_2.b.j(), composer, 3120, 4)
    }
    /**
     * Besides the label, this call fills the third and fifth positions with q1_2.b.j() and
     * x_2.f(14) and ends with 24966, 0, 262122 rather than the 6, 0, 262142 of the plain labels.
     * The three labels from here to newFolderButton share identical arguments apart from the
     * string, so edit them together.
     */
    val addButton: Function3<p2_2, r_2, Int, Unit> = { columnScope, composer, i ->
        vd_2.j("新增", null, q1_2.b.j(), null, x_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 24966, 0, 262122)
    }
    val uploadButton: Function3<p2_2, r_2, Int, Unit> = { columnScope, composer, i ->
        vd_2.j("上传", null, q1_2.b.j(), null, x_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 24966, 0, 262122)
    }
    val newFolderButton: Function3<p2_2, r_2, Int, Unit> = { columnScope, composer, i ->
        vd_2.j("新建文件夹", null, q1_2.b.j(), null, x_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 24966, 0, 262122)
    }
    /**
     * Both empty lambdas ignore their parameters and make no call on the composer.
     */
    val emptyStatusContent: Function2<r_2, Int, Unit> = {composer,p->
    }
    val blankSection: Function2<r_2, Int, Unit> = {composer,p->
    }
    /**
     * Passes 0L in the third and fifth positions, where the white labels above pass values, and
     * ends with the same 6, 0, 262142 as the plain labels below.
     */
    val waitingText: Function2<r_2, Int, Unit> = { composer, i ->
        vd_2.j("请稍候", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
    }
    /**
     * Unlike backButton, the fourth argument is computed on each call by c4.a_2.a from the
     * R.color.colorPrimary id and the composer, so it is looked up at call time rather than fixed
     * in the object.
     */
    val shareIcon: Function2<r_2, Int, Unit> = { composer, i ->
        h4_2.e(o0_2.a(d2.b_2.a_2.a), "分享", null, c4.a_2.a(R.color.colorPrimary, composer, 6), composer, 48, 4)
    }
    /**
     * Each plain label from here on differs only in its string. Because i is never read, passing a
     * different Int leaves the call unchanged.
     */
    val editButton: Function3<p2_2, r_2, Int, Unit> = { columnScope, composer, i ->
        vd_2.j("编辑", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
    }
    val memberButton: Function3<p2_2, r_2, Int, Unit> = { columnScope, composer, i ->
        vd_2.j("成员", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
    }
    /**
     * Same arguments as memberButton, laid out one per line with typed parameter names. The layout
     * does not change what is passed.
     */
    val clearDataButton: Function3<p2_2, r_2, Int, Unit> = { buttonScope: p2_2, composer: r_2, i: Int ->
        vd_2.j(
            "清空数据",
            null,
            0L,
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
            composer,
            6,
            0,
            262142
        )
    }
    val deleteMapButton: Function3<p2_2, r_2, Int, Unit> = { columnScope, composer, i ->
        vd_2.j("删除地图", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
    }
    val joinByCodeButton: Function3<p2_2, r_2, Int, Unit> = { columnScope, composer, i ->
        vd_2.j(
            "输入分享码加入",
            null,
            0L,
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
            composer,
            6,
            0,
            262142
        )
    }
    val downloadButton: Function3<p2_2, r_2, Int, Unit> = { buttonScope: p2_2, composer: r_2, i: Int ->
        vd_2.j(
            "下载",
            null,
            0L,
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
            composer,
            6,
            0,
            262142
        )
    }
    val deleteButton: Function3<p2_2, r_2, Int, Unit> = { buttonScope: p2_2, composer: r_2, i: Int ->
        vd_2.j(
            "删除",
            null,
            0L,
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
            composer,
            6,
            0,
            262142
        )
    }
    val cancelEditButton: Function3<p2_2, r_2, Int, Unit> = { columnScope, composer, i ->
        vd_2.j("取消", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
    }
    val confirmButton: Function3<p2_2, r_2, Int, Unit> = { columnScope, composer, i ->
        vd_2.j("确定", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
    }
    /**
     * cancelEditButton, cancelDialogButton and cancelJoinButton pass the same string and arguments
     * but are separate objects.
     */
    val cancelDialogButton: Function3<p2_2, r_2, Int, Unit> = { columnScope, composer, i ->
        vd_2.j("取消", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
    }

    /**
     * Same call as the button labels, but without the p2_2 first parameter, so these fit slots
     * typed as Function2 of composer and Int.
     */
    val newFolderName: Function2<r_2, Int, Unit> = { composer, i ->
        vd_2.j("名称", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
    }
    val newFolderDesc: Function2<r_2, Int, Unit> = { composer, i ->
        vd_2.j("描述", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
    }
    val emptyHeaderSlot: Function2<r_2, Int, Unit> = { composer, i -> }
    val emptyPanelSlot: Function2<r_2, Int, Unit> = { composer, i -> }
    val generateCodeButton: Function3<p2_2, r_2, Int, Unit> = { columnScope, composer, i ->
        vd_2.j(
            "生成分享码",
            null,
            0L,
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
            composer,
            6,
            0,
            262142
        )
    }
    /**
     * Makes three calls on one composer in a fixed order: h4_2.e with a null second argument and
     * trailing 48, 12, then v2_2.a with a value built by s2_2.u from m_2.a_5 and i_2.l(4), then
     * the label call. Reordering them changes the order in which they reach the composer.
     */
    val copyShareTextButton: Function3<p2_2, r_2, Int, Unit> = { columnScope, composer, i ->
        h4_2.e(k_2.a(d2.b_2.a_2.a), null, null, 0L, composer, 48, 12)
        v2_2.a(s2_2.u(m_2.a_5, i_2.l(4)), composer, 6)
        vd_2.j(
            "复制分享文字",
            null,
            0L,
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
            composer,
            6,
            0,
            262142
        )
    }
    val closeButton: Function3<p2_2, r_2, Int, Unit> = { columnScope, composer, i ->
        vd_2.j("关闭", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
    }
    val joinMapButton: Function3<p2_2, r_2, Int, Unit> = { columnScope, composer, i ->
        vd_2.j("加入地图", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
    }
    val cancelJoinButton: Function3<p2_2, r_2, Int, Unit> = { columnScope, composer, i ->
        vd_2.j("取消", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
    }
    /**
     * Differs from the plain labels in two places: the seventh argument is l4.r_2.c.d() instead of
     * null, and the trailing integers are 1572870, 0, 262078 rather than 6, 0, 262142.
     */
    val joinMapPrompt: Function2<r_2, Int, Unit> = { composer, i ->
        vd_2.j("输入分享码加入地图", null, 0L, null, 0L, null, l4.r_2.c.d(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 1572870, 0, 262078)
    }
    /**
     * The text mentions a six-character code, but this slot only passes the string and checks no
     * input.
     */
    val shareCodeHint: Function2<r_2, Int, Unit> = { composer, i ->
        vd_2.j(
            "分享码（6位字母数字）",
            null,
            0L,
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
            composer,
            6,
            0,
            262142
        )
    }
}
