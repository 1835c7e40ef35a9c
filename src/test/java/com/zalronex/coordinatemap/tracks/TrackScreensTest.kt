/*
 * Drives the track screens under Robolectric against one track written by storedTrack, and checks
 * what they show and what they write back. Each test resets TrackDb around itself, builds the
 * activity under test, and waits through Ui for background loads before reading Compose text. The
 * main-map test counts drawn lines by reading AMap's private overlays list by reflection. The list
 * tests capture the intents the screens start and answer the document pickers with receiveResult.
 * The detail test checks figures derived from storedTrack's times and latitudes.
 */
package com.zalronex.coordinatemap.tracks

import android.content.Intent
import android.provider.DocumentsContract
import app.track.TrackVisibilityStore
import com.amap.api.maps.MapView
import com.amap.api.maps.model.Polyline
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.track.TrackDetailComposeActivity
import com.zalronex.coordinatemap.screens.ComposeUi
import com.zalronex.coordinatemap.Activity.track.TrackListComposeActivity
import com.zalronex.coordinatemap.files.FolderProvider
import de.mivabex.opentracks.data.OpenTracksRepository
import de.mivabex.opentracks.data.models.Track
import de.mivabex.opentracks.data.models.TrackPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The main map opens the track list, a checked track is shown on the map; the list opens the detail, exports, imports, deletes. */
@RunWith(RobolectricTestRunner::class)
class TrackScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var repository: OpenTracksRepository

    @Before fun setUp() { TrackDb.reset(); repository = OpenTracksRepository(app) }
    @After fun tearDown() = TrackDb.reset()

    /** Two recorded segments: 2 points, a pause, then 2 points. */
    private fun storedTrack(): Track.Id {
        val id = repository.insertTrack("河边散步", "", 1_000_000L)
        // Every point sits on longitude 120.0, so only latitude moves; each 0.001° step is about
        // 111.19 m.
        fun point(lat: Double, time: Long) = repository.insertTrackPointAndUpdateStats(
            TrackPoint(0L, id, TrackPoint.Type.TRACKPOINT, lat, 120.0, time, 5.0, null, null, null))
        // Times are milliseconds: segment one spans 1_000_000 to 1_010_000 (10 s), a 90 s pause
        // follows, and segment two spans 1_100_000 to 1_120_000 (20 s).
        repository.insertTrackSegmentPoint(id, TrackPoint.Type.SEGMENT_START_MANUAL, 1_000_000L)
        point(30.000, 1_000_000L); point(30.001, 1_010_000L)
        repository.insertTrackSegmentPoint(id, TrackPoint.Type.SEGMENT_END_MANUAL, 1_010_000L)
        repository.insertTrackSegmentPoint(id, TrackPoint.Type.SEGMENT_START_MANUAL, 1_100_000L)
        point(30.002, 1_100_000L); point(30.003, 1_120_000L)
        repository.insertTrackSegmentPoint(id, TrackPoint.Type.SEGMENT_END_MANUAL, 1_120_000L)
        repository.finishTrack(id, 1_120_000L)
        return id
    }

    /** The 4-point lines drawn on the main map (the map stand-in keeps its overlays in a private list). */
    private fun trackLines(map: MainMapsComposeActivity): Int {
        fun find(view: android.view.View): MapView? = view as? MapView
            ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // This depends on AMap keeping a field named overlays; renaming it makes getDeclaredField
        // throw NoSuchFieldException here.
        val field = com.amap.api.maps.AMap::class.java.getDeclaredField("overlays").apply { isAccessible = true }
        // Only polylines of exactly 4 points count, which matches the stored track's four points
        // and ignores any other lines on the map.
        return (field.get(find(map.window.decorView)!!.map) as List<*>).count { it is Polyline && it.points.size == 4 }
    }

    private fun awaitLines(map: MainMapsComposeActivity, count: Int) {
        // Up to 50 rounds, each running the main looper briefly and then sleeping 100 ms of real
        // time for background work; the final assert reports the expected count against the actual
        // one.
        repeat(50) { if (trackLines(map) == count) return; Ui.settle(1); Thread.sleep(100) }
        assertEquals(count, trackLines(map))
    }

    @Test
    fun mainMapOpensTheListAndShowsThenHidesACheckedTrack() {
        val id = storedTrack()
        val mapController = Robolectric.buildActivity(MainMapsComposeActivity::class.java).setup()
        val map = mapController.get()
        // The click happens on the main map, so the started intent is read from that activity's
        // shadow, and the list is built from that very intent.
        ComposeUi(map).click("轨迹列表")
        val open = shadowOf(map).nextStartedActivity
        assertEquals(TrackListComposeActivity::class.java.name, open.component!!.className)
        val list = Robolectric.buildActivity(TrackListComposeActivity::class.java, open).setup().get()
        val root = { list.window.decorView }
        Ui.await(root, "河边散步")
        assertTrue(Ui.find(root(), "4 个点") != null)

        Ui.toggle(root())
        assertEquals(setOf(id.id), TrackVisibilityStore.getVisibleTrackIds(app))
        // The map goes through pause and resume before the wait, because the test relies on it
        // picking up the visibility change there.
        mapController.pause().resume()
        awaitLines(map, 1)

        Ui.toggle(root())
        mapController.pause().resume()
        awaitLines(map, 0)
    }

    @Test
    fun listOpensDetailAndDeletes() {
        val id = storedTrack()
        TrackVisibilityStore.addVisibleTrack(app, id.id)
        val list = Robolectric.buildActivity(TrackListComposeActivity::class.java).setup().get()
        val root = { list.window.decorView }
        Ui.await(root, "河边散步")

        Ui.click(root(), "详情")
        val detailIntent = shadowOf(app).nextStartedActivity
        assertEquals(TrackDetailComposeActivity::class.java.name, detailIntent.component!!.className)
        // The -1 default makes a missing extra fail rather than match by chance.
        assertEquals(id.id, detailIntent.getLongExtra("extra_track_id", -1L))

        // The row button and the confirm button both read 删除, so the first click goes through
        // root() and the second through the latest dialog's window.
        Ui.click(root(), "删除")
        Ui.click(Ui.dialogView(), "删除")
        assertNull(repository.readTrack(id))
        assertTrue(TrackVisibilityStore.getVisibleTrackIds(app).isEmpty())
        Ui.await(root, "暂无轨迹")
    }

    @Test
    fun listExportsAGpxFileAndImportsItBackAsASecondTrack() {
        val id = storedTrack()
        val controller = Robolectric.buildActivity(TrackListComposeActivity::class.java).setup()
        val list = controller.get()
        val root = { list.window.decorView }
        Ui.await(root, "河边散步")

        Ui.click(root(), "导出")
        Ui.click(Ui.dialogView(), "GPX")
        val create = shadowOf(list).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.action)
        assertEquals("河边散步.gpx", create.intent.getStringExtra(Intent.EXTRA_TITLE))
        // The picker hands back a document of a documents provider, as on a device.
        val folder = java.io.File(app.filesDir, "picked")
        val parent = DocumentsContract.buildDocumentUriUsingTree(FolderProvider.treeOf(folder), folder.absolutePath)
        val document = DocumentsContract.createDocument(app.contentResolver, parent, "*/*", "河边散步.gpx")!!
        // Delivers RESULT_OK with the document URI to the list, as the picker would; the toast and
        // the file on disk then show that the export went through that URI.
        shadowOf(list).receiveResult(create.intent, android.app.Activity.RESULT_OK, Intent().setData(document))
        assertEquals("轨迹已导出：河边散步.gpx", ShadowToast.getTextOfLatestToast())
        val file = java.io.File(folder, "河边散步.gpx")
        assertTrue(file.readText().contains("<trkpt lat=\"30.0030000\" lon=\"120.0000000\">"))

        Ui.click(root(), "导入轨迹")
        val open = shadowOf(list).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.action)
        shadowOf(list).receiveResult(open.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
        Ui.settle()
        // single throws unless exactly one track besides the original exists, so a failed or
        // doubled import fails here.
        val imported = repository.allTracks.single { it.id.id != id.id }
        assertEquals("河边散步", imported.name)
        assertEquals(4, repository.getTrackPoints(imported.id).size)
    }

    @Test
    fun detailShowsStatisticsAndOneIntervalPerRecordedSegment() {
        val id = storedTrack()
        val detail = Robolectric.buildActivity(
            TrackDetailComposeActivity::class.java,
            Intent(app, TrackDetailComposeActivity::class.java).putExtra("extra_track_id", id.id)
        ).setup().get()
        val root = { detail.window.decorView }
        // 3 × 111.19 m minus the gap between the segments = 222.39 m; moving time 10 s + 20 s.
        Ui.await(root, "0.22 km")
        // 10 s of the first segment plus 20 s of the second; the 90 s pause is left out, giving
        // 00:00:30.
        assertTrue(Ui.find(root(), "00:00:30") != null)
        Ui.click(root(), "分段统计")
        assertTrue(Ui.find(root(), "第2段") != null)
        // The second segment runs from 30.002 to 30.003, one 111.19 m step shown as 0.11km, over
        // 1_100_000 to 1_120_000, which is 20 s.
        assertTrue(Ui.find(root(), "距离 0.11km  用时 00:00:20") != null)
        // storedTrack starts only two segments, so no third interval may appear.
        assertNull(Ui.find(root(), "第3段"))
    }
}
