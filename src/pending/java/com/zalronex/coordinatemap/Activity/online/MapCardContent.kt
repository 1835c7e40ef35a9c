/*
 * Renders one map card as a three-argument function and keeps six action classes that carry out
 * its taps through static helpers on MapManagerComposeActivity. invoke casts its arguments and
 * hands them to renderMapCard, which emits an outer column with 16f padding, a header row with a
 * weight-1 clickable title column and an icon button, a 10f spacer, and a row of four text buttons
 * spaced 12f apart. Each action object is reused between runs unless its guard asks for a new one,
 * and the four blocks open with composer.C() and close with composer.B() in nested order.
 */
package com.zalronex.coordinatemap.Activity.online

import android.content.Intent
import com.zalronex.coordinatemap.Activity.user.UserManagerActivity
import com.zalronex.coordinatemap.DataModel.model.Bean.MapBean
import com.zalronex.coordinatemap.R
import h1.a2_2
import h1.f0_2
import h1.g0
import h1.g_2
import h1.m2_2
import h1.p2_2
import h1.q2_2
import h1.s2_2
import h1.v2_2
import h2.d4_2
import h2.u0
import h2.vd_2
import k2.c0_2
import k2.r_2
import k2.x5_2
import t4.i_2
import t4.x_2
import uf.a_2
import uf.q_2
import ui.MapCardButtons
import z2.e_2
import z2.k_2
import z2.m_2

internal class MapCardContent(private val activity: MapManagerComposeActivity, private val bean: MapBean) : q_2<Any?, Any?, Any?, Unit> {
    /**
     * Invoking it opens the map through saveAndOpenMapFor with the bean's id and name.
     */
    class OpenMapAction(private val activity: MapManagerComposeActivity, private val bean: MapBean) : a_2<Unit> {
        fun openMap() {
            MapManagerComposeActivity.saveAndOpenMapFor(activity, bean.id, bean.name)
        }

        override fun invoke() {
            openMap()
        }
    }


    class ResetMapFormAction(private val activity: MapManagerComposeActivity, private val bean: MapBean) : a_2<Unit> {
        /**
         * The three share values are written first and the share-dialog flag last, so the flag is
         * raised only after all of them belong to this bean.
         */
        fun resetMapForm() {
            MapManagerComposeActivity.setShareTargetMapFor(activity, bean)
            MapManagerComposeActivity.setShareCodeFor(activity, "")
            MapManagerComposeActivity.setShareExpiryFor(activity, 24)
            MapManagerComposeActivity.setShareDialogShownFor(activity, true)
        }

        override fun invoke() {
            resetMapForm()
        }
    }


    class EditMapAction(private val activity: MapManagerComposeActivity, private val bean: MapBean) : a_2<Unit> {
        /**
         * Title, input (name or empty) and hint (description or empty) are filled and
         * ReloadMapAction is stored as the pending action before the edit-dialog flag is set.
         */
        fun editMap() {
            MapManagerComposeActivity.setDialogTitleFor(activity, "编辑地图")
            MapManagerComposeActivity.setDialogInputFor(activity, bean.name ?: "")
            MapManagerComposeActivity.setDialogHintFor(activity, bean.mapDescribe ?: "")
            MapManagerComposeActivity.setPendingActionFor(activity, ReloadMapAction(activity, bean))
            MapManagerComposeActivity.setEditDialogShownFor(activity, true)
        }

        override fun invoke() {
            editMap()
        }

        class ReloadMapAction(private val activity: MapManagerComposeActivity, private val bean: MapBean) : a_2<Unit> {
            /**
             * Input and hint are read at invoke time, so editMapFor gets whatever they hold then,
             * not the values editMap copied in.
             */
            fun reloadMap() {
                MapManagerComposeActivity.editMapFor(activity, bean, MapManagerComposeActivity.getDialogInputOf(activity), MapManagerComposeActivity.getDialogHintOf(activity))
            }

            override fun invoke() {
                reloadMap()
            }
        }

    }

    class OpenUserManagerAction(private val activity: MapManagerComposeActivity, private val bean: MapBean) : a_2<Unit> {
        fun openUserManager() {
            // Extras "mapid" and "mapname" carry the bean's id and name to UserManagerActivity.
            activity.startActivity(Intent(activity, UserManagerActivity::class.java).putExtra("mapid", bean.id).putExtra("mapname", bean.name))
        }

        override fun invoke() {
            openUserManager()
        }
    }


    class DeleteMapAction(private val activity: MapManagerComposeActivity, private val bean: MapBean) : a_2<Unit> {
        /**
         * Records the bean as delete target only; nothing is removed here.
         */
        fun deleteMap() {
            MapManagerComposeActivity.setDeleteTargetMap(activity, bean)
        }

        override fun invoke() {
            deleteMap()
        }
    }


    class ShareMapAction(private val activity: MapManagerComposeActivity, private val bean: MapBean) : a_2<Unit> {
        /**
         * Calls clearMapDataFor for the bean; renderMapCard binds it to the fourth text button,
         * after delete.
         */
        fun shareMap() {
            MapManagerComposeActivity.clearMapDataFor(activity, bean)
        }

        override fun invoke() {
            shareMap()
        }
    }


    /**
     * p1 is cast to f0_2, p2 to r_2 and p3 through Number to Int; an argument of another type
     * makes the cast throw before anything renders.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        renderMapCard(p1 as f0_2, p2 as r_2, (p3 as Number).toInt())
    }

    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER", "UNUSED_VARIABLE")
    fun renderMapCard(cardScope: f0_2, composer: r_2, changed: Int) {
        // The first argument to b is false only when changed has bit 16 set and bit 1 clear:
        // changed 16 gives 16 and false, changed 17 gives 17 and true, changed 0 gives 0 and true.
        // When b returns false, only composer.f() runs.
        if (composer.b((changed and 17) != 16, changed and 1)) {
            // c0_2.n runs only when c0_2.j() is true, and the matching c0_2.m() at the end sits
            // under the same check, so the two calls stay paired.
            if (c0_2.j()) {
                c0_2.n(149010285, changed, -1, "com.zalronex.coordinatemap.Activity.online.MapManagerComposeActivity.OnlineMapTab.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MapManagerComposeActivity.kt:1141)")
            }
            val modifierCompanion = m_2.a_5
            val cardPadding = a2_2.n(modifierCompanion, i_2.l(16f))
            val arrangement = g_2.a
            val topArrangement = arrangement.i()
            val alignment = e_2.a
            // Outer column of the card
            val columnPolicy = h1.c0_2.a(topArrangement, alignment.k(), composer, 0)
            val columnKeyHash = k2.m_2.b(composer, 0).hashCode()
            val columnLocals = composer.z()
            val columnModifier = k_2.e(composer, cardPadding)
            val nodeFactory = x3.g_2.v0
            val columnConstructor = nodeFactory.b()
            // Each block follows one sequence: d() when J() is null, then C(), then w with the
            // constructor if H() is true or c() otherwise, then the five x5_2 calls for policy,
            // locals, key hash, a() and modifier; the header, title and button blocks repeat it in
            // that order.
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
            x5_2.f(columnUpdater, columnModifier, nodeFactory.e())
            val columnScope = g0.a
            // Header row: title and description, then the icon button
            val centerVertically = alignment.i()
            // The header row uses arrangement.h() with alignment.i(), held as centerVertically,
            // for the title column and icon button.
            val headerPolicy = m2_2.b(arrangement.h(), centerVertically, composer, 48)
            val headerKeyHash = k2.m_2.b(composer, 0).hashCode()
            val headerLocals = composer.z()
            val headerModifier = k_2.e(composer, modifierCompanion)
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
            x5_2.f(headerUpdater, headerModifier, nodeFactory.e())
            // Weight 1.0f with false as the fill argument; the click handler below wraps this
            // modifier, so only the title column opens the map.
            val weightedModifier = p2_2.b(q2_2.a, modifierCompanion, 1.0f, false, 2, null)
            // A new OpenMapAction is built and passed to composer.M only when t() flags activity
            // or bean, or s() returns the same object as r_2.a.a(); otherwise the object from s()
            // is reused. The same guard recurs before every action below.
            val openChanged = composer.t(activity) or composer.t(bean)
            var openAction = composer.s()
            if (openChanged || openAction === r_2.a.a()) {
                openAction = OpenMapAction(activity, bean)
                composer.M(openAction)
            }
            val titleClickable = b1.f0_2.p(weightedModifier, false, null, null, null, openAction as a_2<Unit>, 15, null)
            val titlePolicy = h1.c0_2.a(arrangement.i(), alignment.k(), composer, 0)
            val titleKeyHash = k2.m_2.b(composer, 0).hashCode()
            val titleLocals = composer.z()
            val titleModifier = k_2.e(composer, titleClickable)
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
            x5_2.f(titleUpdater, titleModifier, nodeFactory.e())
            val name = bean.name
            // A null name renders as an empty string.
            val nameText = name ?: ""
            val titleWeight = l4.r_2.c.d()
            vd_2.j(nameText, null, c4.a_2.a(R.color.textcolor, composer, 6), null,
                0L,
                null, titleWeight, null,
                0L, null, null,
                0L, 0, false, 0, 0,
                null, null, composer, 1572864, 0, 262074)
            v2_2.a(s2_2.i(modifierCompanion, i_2.l(4f)), composer, 6)
            val mapDescribe = bean.mapDescribe
            // A null description shows the placeholder text, in the textcontent colour at size 13.
            vd_2.j((mapDescribe ?: "暂无描述"), null, c4.a_2.a(R.color.textcontent, composer, 6), null, x_2.f(13), null, null, null, 0L, null, null,
                0L, 0, false, 0, 0, null, null, composer, 24576, 0, 262122)
            // This B() pairs with the title column's C(), so the icon button that follows sits in
            // the header row beside the title, not inside the title column.
            composer.B()
            val resetChanged = composer.t(activity) or composer.t(bean)
            var resetAction = composer.s()
            if (resetChanged || resetAction === r_2.a.a()) {
                resetAction = ResetMapFormAction(activity, bean)
                composer.M(resetAction)
            }
            // The header's icon button, bound to resetAction, writes the share state and raises
            // the share-dialog flag.
            d4_2.c(resetAction as a_2<Unit>, null, false, null, null, null, MapCardButtons.resetMapFormButton(), composer, 1572864, 62)
            // Pairs with the header row's C(); the 10f spacer and the button row come after the
            // header.
            composer.B()
            v2_2.a(s2_2.i(modifierCompanion, i_2.l(10f)), composer, 6)
            // Row of text buttons
            val buttonPolicy = m2_2.b(arrangement.p(i_2.l(12f)), alignment.l(), composer, 6)
            val buttonKeyHash = k2.m_2.b(composer, 0).hashCode()
            val buttonLocals = composer.z()
            val buttonModifier = k_2.e(composer, modifierCompanion)
            val buttonConstructor = nodeFactory.b()
            if (composer.J() == null) {
                k2.m_2.d()
            }
            composer.C()
            if (composer.H()) {
                composer.w(buttonConstructor)
            } else {
                composer.c()
            }
            val buttonUpdater = x5_2.b(composer)
            x5_2.f(buttonUpdater, buttonPolicy, nodeFactory.d())
            x5_2.f(buttonUpdater, buttonLocals, nodeFactory.f())
            x5_2.c(buttonUpdater, buttonKeyHash, nodeFactory.c())
            x5_2.d(buttonUpdater, nodeFactory.a())
            x5_2.f(buttonUpdater, buttonModifier, nodeFactory.e())
            val editChanged = composer.t(activity) or composer.t(bean)
            var editAction = composer.s()
            if (editChanged || editAction === r_2.a.a()) {
                editAction = EditMapAction(activity, bean)
                composer.M(editAction)
            }
            // The four text buttons run in the order edit, user manager, delete and clear data,
            // each behind its own guarded action.
            u0.m(editAction as a_2<Unit>, null, false, null, null, null, null, null, null, MapCardButtons.editMapButton(), composer, 805306368, 510)
            val userChanged = composer.t(activity) or composer.t(bean)
            var userAction = composer.s()
            if (userChanged || userAction === r_2.a.a()) {
                userAction = OpenUserManagerAction(activity, bean)
                composer.M(userAction)
            }
            u0.m(userAction as a_2<Unit>, null, false, null, null, null, null, null, null, MapCardButtons.userManagerButton(), composer, 805306368, 510)
            val deleteChanged = composer.t(activity) or composer.t(bean)
            var deleteAction = composer.s()
            if (deleteChanged || deleteAction === r_2.a.a()) {
                deleteAction = DeleteMapAction(activity, bean)
                composer.M(deleteAction)
            }
            u0.m(deleteAction as a_2<Unit>, null, false, null, null, null, null, null, null, MapCardButtons.deleteMapButton(), composer, 805306368, 510)
            val shareChanged = composer.t(activity) or composer.t(bean)
            var shareAction = composer.s()
            if (shareChanged || shareAction === r_2.a.a()) {
                shareAction = ShareMapAction(activity, bean)
                composer.M(shareAction)
            }
            u0.m(shareAction as a_2<Unit>, null, false, null, null, null, null, null, null, MapCardButtons.shareMapButton(), composer, 805306368, 510)
            // These two B() calls pair with the button row's C() and then the outer column's,
            // closing the blocks in reverse order of opening.
            composer.B()
            composer.B()
            if (c0_2.j()) {
                c0_2.m()
            }
        } else {
            // When b returned false, only f() runs and no action is created or reused.
            composer.f()
        }
    }
}
