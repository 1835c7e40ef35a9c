/*
 * Opens the search screen with the city, city code and position extras the main map passes, then
 * types keywords and checks what is stored and returned. Online results come from PoiSearchV2, and
 * local results come from points stored through data. The chosen place comes back as a MapInfo in
 * the activity's result intent, under ExtraTip for one choice and ExtraTipList for several.
 */
package com.zalronex.coordinatemap.screens

import android.app.Activity
import android.content.Intent
import app.circle.model.RoomPoint
import app.map.util.MapInfo
import com.amap.api.services.poisearch.PoiSearchV2
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.search.SearchActivity
import geo.CoordConverter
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

/** The search screen as the main map opens it (city and position extras), online and over stored points. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class SearchTest {

    private fun open(): Pair<SearchActivity, ComposeUi> {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("search_city", "北京").putExtra("search_city_code", "010")
            .putExtra("latitude", 39.90).putExtra("longitude", 116.40)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        return activity to ComposeUi(activity)
    }

    /** Types and lets the 500 ms debounce run out. */
    private fun ComposeUi.typeAndWait(text: String) {
        typeField(text)
        // 700 ms of real sleep covers the 500 ms wait with a margin; idle() then runs the search
        // and handles its answer on the main looper.
        Thread.sleep(700)
        idle()
    }

    @Test
    fun onlineResultIsStoredAndReturnedToTheMap() {
        val (activity, ui) = open()
        ui.typeAndWait("故宫")
        ui.click("故宫博物院")
        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        @Suppress("DEPRECATION")
        val tip = shadow.resultIntent.getParcelableExtra<MapInfo>("ExtraTip")!!
        // The place name is carried in imagePath, the GCJ-02 pair in contact and tag, and the
        // WGS-84 pair in latitude and longitude, as the asserts below show.
        assertEquals("故宫博物院", tip.imagePath)
        // The place list answers in GCJ-02 (39.916345, 116.397155): stored and centred there, WGS-84 derived from it.
        val stored = data.searchRoomPointData("故宫博物院").single()
        val wgs = CoordConverter.toWgs84(39.916345, 116.397155, 2)
        assertEquals(listOf("39.9163450", "116.3971550"), listOf(stored.gcjLatitude, stored.gcjLongitude))
        assertEquals(listOf("39.9163450", "116.3971550"), listOf(tip.contact, tip.tag))
        // Coordinates are stored as strings with seven decimals, so 39.916345 reads "39.9163450";
        // the expected WGS values are formatted the same way.
        val seven = java.text.DecimalFormat("0.0000000")
        assertEquals(listOf(seven.format(wgs.latitude), seven.format(wgs.longitude)), listOf(stored.wgsLatitude, stored.wgsLongitude))
        assertEquals(listOf(stored.wgsLatitude, stored.wgsLongitude), listOf(tip.latitude, tip.longitude))
    }

    @Test
    fun lateAnswerForAnEarlierKeywordDoesNotReplaceTheResults() {
        val (activity, ui) = open()
        // The answer for the keyword typed first (天安门) comes in after the one for 故宫.
        val earlier = PoiSearchV2(activity, PoiSearchV2.Query("天安门", ""))
        earlier.setOnPoiSearchListener(activity)
        ui.typeAndWait("故宫")
        assertTrue(ui.texts().toString(), ui.hasText("故宫博物院"))
        // Fired only after the 故宫 results are shown, so its answer arrives late and must not
        // replace them.
        earlier.searchPOIAsyn()
        ui.idle()
        assertTrue(ui.texts().toString(), ui.hasText("故宫博物院"))
        assertFalse(ui.texts().toString(), ui.hasText("天安门"))
    }

    @Test
    fun oneCharacterIsNotSearchedOnline() {
        val (_, ui) = open()
        // One character is below the two-character minimum, so no online search is sent and
        // pressing 搜索 shows the hint.
        ui.typeAndWait("故")
        assertFalse(ui.hasText("故宫博物院"))
        ui.click("搜索")
        assertTrue(ui.hasText("请输入至少2个字"))
    }

    @Test
    fun onlineSearchWithNoResult() {
        val (_, ui) = open()
        ui.typeAndWait("不存在的地方")
        assertTrue(ui.hasText("找不到结果"))
    }

    @Test
    fun localMultipleChoiceReturnsTheList() {
        val fileId = data.getDefaultRoomFileId()
        listOf("测试点A", "测试点B").forEach { name ->
            data.createRoomPointData(fileId, RoomPoint().apply {
                // Both points sit at one position, with different wgs and gcj pairs.
                this.name = name; wgsLatitude = "39.9"; wgsLongitude = "116.4"; gcjLatitude = "39.9013"; gcjLongitude = "116.4062"
            })
        }
        val (activity, ui) = open()
        ui.click("本地搜索")
        ui.typeAndWait("测试点")
        ui.click("多选")
        ui.click("测试点A")
        ui.click("测试点B")
        // The confirm label carries the number of selected items, here (2).
        ui.click("确定（2）")
        @Suppress("DEPRECATION")
        val list = shadowOf(activity).resultIntent.getParcelableArrayListExtra<MapInfo>("ExtraTipList")!!
        assertEquals(listOf("测试点A", "测试点B"), list.map { it.imagePath })
        // The returned latitude is the stored WGS value "39.9", not the gcj value "39.9013".
        assertEquals("39.9", list[0].latitude)
    }

    @Test
    fun localSearchWithNoResult() {
        val (_, ui) = open()
        ui.click("本地搜索")
        ui.typeAndWait("没有这个点")
        assertTrue(ui.hasText("没有找到本地数据"))
    }
}
