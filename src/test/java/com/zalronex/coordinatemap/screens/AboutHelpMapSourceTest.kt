/*
 * Drives the about, help and map-source screens through ComposeUi and checks what each one leaves
 * behind: the intent it starts, the toast it shows or the result it sets. Each test builds its
 * activity fresh with Robolectric and reads started activities from the application shadow.
 */
package com.zalronex.coordinatemap.screens

import android.app.Activity
import android.content.Intent
import app.map.util.MapConstants
import com.zalronex.coordinatemap.Activity.ZalleRaActivity
import com.zalronex.coordinatemap.Activity.legacy.MapsComposeActivity
import com.zalronex.coordinatemap.Activity.settings.AboutActivity
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** About, help/FAQ and the map-source picker: each opened as the main map opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class AboutHelpMapSourceTest {

    /**
     * Removes and returns the oldest activity start recorded on the application shadow, or null
     * when none is left, so two calls in one test read two different starts.
     */
    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun aboutShowsVersionAndOpensTheAgreement() {
        val ui = ComposeUi(Robolectric.buildActivity(AboutActivity::class.java).setup().get())
        assertTrue(ui.hasText("8.0.0"))
        ui.click("用户协议")
        val started = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("http://app-site.example/public/default.html", started.dataString)
    }

    @Test
    fun aboutRatingWithoutAStoreShowsAToast() {
        val ui = ComposeUi(Robolectric.buildActivity(AboutActivity::class.java).setup().get())
        // With checkActivities(true), startActivity throws when no installed activity resolves the
        // intent, so the rating click takes the no-store branch and the toast asserted below is
        // expected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        ui.click("给个好评")
        assertEquals("未检测到匹配的应用市场", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun helpSearchFiltersTheQuestions() {
        val ui = ComposeUi(Robolectric.buildActivity(ZalleRaActivity::class.java).setup().get())
        assertTrue(ui.hasText("如何在地图上画圆？"))
        // typeField targets the first editable node, which here is the search box, and "CSV" is
        // expected to hide the circle question.
        ui.typeField("CSV")
        assertTrue(ui.hasText("CSV文件怎么导入？"))
        assertFalse(ui.hasText("如何在地图上画圆？"))
        ui.click("CSV文件怎么导入？")
        assertTrue(ui.hasText("CSV和Excel导入需要会员"))
        // A keyword that matches no question is expected to empty the list and show the
        // empty-state line instead.
        ui.typeField("不存在的问题")
        assertTrue(ui.hasText("没有找到相关问题"))
    }

    @Test
    fun mapPickerReturnsTheChosenIndex() {
        val controller = Robolectric.buildActivity(MapsComposeActivity::class.java).setup()
        // The second map style is expected to come back as index 1 in EXTRA_MAP_TYPE; the -1
        // default makes a missing extra fail instead of reading as 0.
        ComposeUi(controller.get()).click("高德卫星图")
        val result = shadowOf(controller.get())
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(1, result.resultIntent.getIntExtra(MapConstants.EXTRA_MAP_TYPE, -1))
    }

    @Test
    fun mapPickerVipStyleSendsAFreeUserToUpgrade() {
        val controller = Robolectric.buildActivity(MapsComposeActivity::class.java).setup()
        ComposeUi(controller.get()).click("星图卫星图")
        assertEquals(VipUpgradeActivity::class.java.name, nextStarted()!!.component!!.className)
        // A free user tapping a member-only style gets the upgrade screen, and the picker stays
        // open rather than finishing with a choice.
        assertFalse(controller.get().isFinishing)
    }
}
