/*
 * Drives the file manager's import path under Robolectric, with tests for KML, ZIP archives with
 * picture folders, KMZ, shapefiles with a .prj, DXF, CSV, an unsupported type and an ACTION_VIEW
 * intent. Most tests write bytes with tempFile and hand them to importPicked, which opens the file
 * manager, clicks 导入, picks the file and confirms the format dialog. They then look up the new
 * file by its base name through file() and read what was stored through the data.* queries.
 * Formats that need more input, such as a central meridian or a coordinate system, are answered
 * after importPicked returns. Archive and shapefile bytes are built in memory by zip and shp.
 */
package com.zalronex.coordinatemap.files

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import com.zalronex.coordinatemap.files.FilesUi.answer
import com.zalronex.coordinatemap.files.FilesUi.dialog
import com.zalronex.coordinatemap.files.FilesUi.file
import com.zalronex.coordinatemap.files.FilesUi.tempFile
import com.zalronex.coordinatemap.tools.ComposeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A file picked through "导入" and one opened with the app ("open with"): each format read back through data.*. */
@RunWith(RobolectricTestRunner::class)
class ImportTest {

    /**
     * Three placemarks: a point with altitude 20, a two-vertex line, and a polygon ring of four
     * coordinates whose last equals its first; the KML-based tests expect 井1 as its only point.
     */
    private val kml = """<?xml version="1.0" encoding="UTF-8"?>
<kml xmlns="http://www.opengis.net/kml/2.2"><Document>
<Placemark><name>井1</name><description>水井</description><Point><coordinates>114.3,30.5,20</coordinates></Point></Placemark>
<Placemark><name>路</name><LineString><coordinates>114.1,30.1 114.2,30.2</coordinates></LineString></Placemark>
<Placemark><name>田</name><Polygon><outerBoundaryIs><LinearRing><coordinates>114,30 114.1,30 114.1,30.1 114,30</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>
</Document></kml>"""

    /** Picks [f] through the file manager's "导入" and confirms the format dialog. */
    private fun importPicked(f: File): ComposeUi {
        // Order matters: the 导入 click must come before pick, and answer() with no argument
        // confirms the format dialog the pick opens; tests that need a further answer give it
        // after this returns.
        val activity = FilesUi.openFileManager()
        val ui = ComposeUi(activity)
        ui.click("导入")
        FilesUi.pick(activity, f)
        answer()
        return ui
    }

    /**
     * Each pair becomes one entry, in order; use closes the ZipOutputStream, writing the central
     * directory, before toByteArray reads the buffer, so the bytes form a complete archive.
     */
    private fun zip(vararg entries: Pair<String, ByteArray>): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { z -> entries.forEach { (name, bytes) -> z.putNextEntry(ZipEntry(name)); z.write(bytes); z.closeEntry() } }
    }.toByteArray()

    /**
     * Returns the next activity start recorded by the application's shadow, or null when none was
     * started.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun kmlPointLinePolygon() {
        importPicked(tempFile("外业.kml", kml.toByteArray()))
        val id = file("外业")!!.id
        val point = data.getRoomFilePointItems(id).single()
        assertEquals("井1", point.name)
        assertEquals("水井", point.describe)
        assertEquals(30.5, point.wgsLatitude.toDouble(), 1e-7)
        assertEquals(114.3, point.wgsLongitude.toDouble(), 1e-7)
        // The polyline's name is read back from its url field; the polygon ring, already closed,
        // is stored as four ';'-separated entries, not five.
        assertEquals("路", data.getRoomFilePolylineItems(id).single().url)
        assertEquals(4, data.getRoomFilePolygonItems(id).single().comment.split(";").size)
    }

    @Test
    fun zipWithKmlAndPictureFolder() {
        // The picture sits in a folder named after the point, 井1, beside the KML inside the
        // archive, and must end up linked to that point.
        val bytes = zip("采集/points.kml" to kml.toByteArray(), "采集/井1/a.jpg" to byteArrayOf(1, 2, 3))
        importPicked(tempFile("采集.zip", bytes))
        val point = data.getRoomFilePointItems(file("采集")!!.id).single()
        assertTrue(data.getPointPicturePaths(point.id).single().endsWith("a.jpg"))
    }

    @Test
    fun zipPictureFolderWaitsForTheMeridianDialog() {
        // Without VIP, CSV import starts VipUpgradeActivity instead, as csvNeedsVipThenImports
        // shows.
        SpUtils.setVip(1)
        val bytes = zip("测量/points.csv" to "p1,3300000,500000\n".toByteArray(), "测量/p1/a.jpg" to byteArrayOf(1))
        importPicked(tempFile("测量.zip", bytes))
        // The CSV holds projected values, so a second dialog asks for a central meridian; the
        // point and its picture are read only after answering 117.
        answer("117")
        val point = data.getRoomFilePointItems(file("测量")!!.id).single()
        assertTrue(data.getPointPicturePaths(point.id).single().endsWith("a.jpg"))
    }

    @Test
    fun kmzSameNamedPicturesStayWithTheirPoints() {
        val two = kml.replace("</Document>", "<Placemark><name>井2</name><Point><coordinates>114.4,30.6</coordinates></Point></Placemark></Document>")
        // Both pictures are named a.jpg and differ only in their single content byte, 1 and 2, so
        // reading the bytes back shows each stayed with its own point's folder.
        val bytes = zip("doc.kml" to two.toByteArray(), "files/井1/a.jpg" to byteArrayOf(1), "files/井2/a.jpg" to byteArrayOf(2))
        importPicked(tempFile("两井.kmz", bytes))
        val points = data.getRoomFilePointItems(file("两井")!!.id).associateBy { it.name }
        assertEquals(1.toByte(), File(data.getPointPicturePaths(points["井1"]!!.id).single()).readBytes().single())
        assertEquals(2.toByte(), File(data.getPointPicturePaths(points["井2"]!!.id).single()).readBytes().single())
    }

    @Test
    fun kmlPointStoredWithDotOnDecimalCommaLocale() {
        val locale = Locale.getDefault()
        // A German default locale formats decimals with a comma; restoring it in finally keeps
        // other tests off that locale even if the import throws.
        Locale.setDefault(Locale.GERMANY)
        try {
            importPicked(tempFile("德.kml", kml.toByteArray()))
        } finally {
            Locale.setDefault(locale)
        }
        val point = data.getRoomFilePointItems(file("德")!!.id).single()
        // Stored as text with a dot and seven decimals; the GCJ longitude only has to fall within
        // 0.01 of the WGS value.
        assertEquals("30.5000000", point.wgsLatitude)
        assertEquals(114.3, point.gcjLongitude.toDouble(), 0.01)
    }

    /**
     * Wraps one record in a shapefile: a 100-byte header whose big-endian file length counts
     * 16-bit words, then a little-endian version, shape type and eight zero doubles for the
     * bounds, then a big-endian record number 1 and content length in words. For the polygon
     * below, 112 content bytes give a 220-byte file, length 110, content length 56.
     */
    private fun shp(type: Int, content: ByteArray): ByteArray {
        val b = ByteBuffer.allocate(100 + 8 + content.size)
        b.order(ByteOrder.BIG_ENDIAN).putInt(9994); repeat(5) { b.putInt(0) }; b.putInt((100 + 8 + content.size) / 2)
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(type); repeat(8) { b.putDouble(0.0) }
        b.order(ByteOrder.BIG_ENDIAN).putInt(1).putInt(content.size / 2)
        b.put(content)
        return b.array()
    }

    @Test
    fun shapefilePolygonWithPrj() {
        val pts = listOf(114.0 to 30.0, 114.1 to 30.0, 114.1 to 30.1, 114.0 to 30.0)
        val c = ByteBuffer.allocate(4 + 32 + 8 + 4 + 16 * pts.size).order(ByteOrder.LITTLE_ENDIAN)
        // Polygon record: type 5, zero bounding box, one part, four points, the part starting at
        // index 0, then each point as longitude then latitude.
        c.putInt(5); repeat(4) { c.putDouble(0.0) }; c.putInt(1).putInt(pts.size).putInt(0)
        pts.forEach { c.putDouble(it.first).putDouble(it.second) }
        // Written before the .shp is picked, so it is already present when the shapefile is read.
        tempFile("地块.prj", "GEOGCS[\"GCS_WGS_1984\"]".toByteArray())
        importPicked(tempFile("地块.shp", shp(5, c.array())))
        assertEquals("SHP 导入完成：1 个面", ShadowToast.getTextOfLatestToast())
        val stored = data.getRoomFilePolygonItems(file("地块")!!.id).single().comment.split(";")
        assertEquals(5, stored.size) // the loader closes the ring once more
    }

    @Test
    fun shapefilePointInAlbersWithFalseEasting() {
        // Forward Albers (Snyder) of 30°N 114°E on WGS84, central meridian 105, parallels 25/47.
        val a = 6378137.0; val f = 1 / 298.257223563; val e2 = 2 * f - f * f; val e = Math.sqrt(e2)
        // m and q are the Snyder helpers for the ellipsoid; n and c follow from the two standard
        // parallels, rho from 30°N, and theta from the 9° offset east of the central meridian.
        fun m(p: Double) = Math.cos(p) / Math.sqrt(1 - e2 * Math.sin(p) * Math.sin(p))
        fun q(p: Double) = (1 - e2) * (Math.sin(p) / (1 - e2 * Math.sin(p) * Math.sin(p)) - Math.log((1 - e * Math.sin(p)) / (1 + e * Math.sin(p))) / (2 * e))
        val p1 = Math.toRadians(25.0); val p2 = Math.toRadians(47.0)
        val n = (m(p1) * m(p1) - m(p2) * m(p2)) / (q(p2) - q(p1)); val c = m(p1) * m(p1) + n * q(p1)
        val rho = a * Math.sqrt(c - n * q(Math.toRadians(30.0))) / n; val rho0 = a * Math.sqrt(c) / n
        val theta = n * Math.toRadians(114.0 - 105.0)
        // x carries the 500000 false easting from the .prj and y has no false northing, so the
        // importer has to remove the easting to get 114°E back.
        val x = 500000 + rho * Math.sin(theta); val y = rho0 - rho * Math.cos(theta)
        // A 20-byte point record, type 1 then x and y; shp turns it into a 128-byte file.
        val content = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putDouble(x).putDouble(y).array()
        tempFile("等积.prj", ("PROJCS[\"Albers\",GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]]," +
            "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],PROJECTION[\"Albers\"],PARAMETER[\"False_Easting\",500000.0]," +
            "PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",105.0],PARAMETER[\"Standard_Parallel_1\",25.0]," +
            "PARAMETER[\"Standard_Parallel_2\",47.0],PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]]").toByteArray())
        importPicked(tempFile("等积.shp", shp(1, content)))
        val point = data.getRoomFilePointItems(file("等积")!!.id).single()
        assertEquals(30.0, point.wgsLatitude.toDouble(), 1e-6)
        assertEquals(114.0, point.wgsLongitude.toDouble(), 1e-6)
    }

    @Test
    fun damagedShapefileIsRefused() {
        // 120 bytes of 7 are not a valid shapefile; the file entry is still created but gets no
        // polygon.
        importPicked(tempFile("坏.shp", ByteArray(120) { 7 }))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SHP 导入失败："))
        assertTrue(data.getRoomFilePolygonItems(file("坏")!!.id).isEmpty())
    }

    @Test
    fun dxfWith2000System() {
        // DXF group codes: 0 starts an entity, 8 names its layer, 10 and 20 give x and y, and 70
        // set to 1 marks the polyline closed. The easting 39500000 carries zone 39 before a 500000
        // false easting, so the point sits on that zone's central meridian.
        val dxf = listOf("0", "SECTION", "2", "ENTITIES",
            "0", "POINT", "8", "控制点", "10", "39500000", "20", "3300000",
            "0", "LWPOLYLINE", "8", "边界", "70", "1", "10", "39500000", "20", "3300000", "10", "39500100", "20", "3300000", "10", "39500100", "20", "3300100",
            "0", "ENDSEC", "0", "EOF").joinToString("\n")
        importPicked(tempFile("图纸.dxf", dxf.toByteArray()))
        // Choosing the 2000 system in the coordinate dialog lets the import finish; the closed
        // three-vertex polyline then comes back as a four-entry polygon.
        dialog().findViewById<TextView>(R.id.txt_2000)!!.performClick()
        val id = file("图纸")!!.id
        val point = data.getRoomFilePointItems(id).single()
        assertEquals("控制点", point.name)
        assertEquals(117.0, point.wgsLongitude.toDouble(), 1e-6) // zone 39 of 3°: central meridian 117
        assertEquals(29.8, point.wgsLatitude.toDouble(), 0.05)
        assertEquals(4, data.getRoomFilePolygonItems(id).single().comment.split(";").size)
    }

    @Test
    fun csvNeedsVipThenImports() {
        // The columns map to name, latitude, longitude, describe, markerId and address, as the
        // asserts below check.
        val csv = tempFile("点表.csv", "p1,30.1,114.2,描述,2,备注\n".toByteArray())
        importPicked(csv)
        // Without VIP the import opens the upgrade screen and stores no points, though the file
        // entry exists; the same temp file is then imported a second time.
        assertEquals(VipUpgradeActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(data.getRoomFilePointItems(file("点表")!!.id).isEmpty())

        SpUtils.setVip(1)
        importPicked(csv)
        val p = data.getRoomFilePointItems(file("点表")!!.id).single()
        assertEquals("p1", p.name); assertEquals("描述", p.describe); assertEquals(2, p.markerId); assertEquals("备注", p.address)
        assertEquals(30.1, p.wgsLatitude.toDouble(), 1e-7)
    }

    @Test
    fun unsupportedTypeIsRefused() {
        // No answer() here: an unsupported type gets a toast instead of a format dialog, and no
        // file entry is created.
        val activity = FilesUi.openFileManager()
        ComposeUi(activity).click("导入")
        FilesUi.pick(activity, tempFile("说明.pdf", byteArrayOf(1)))
        assertEquals("暂不支持该文件类型", ShadowToast.getTextOfLatestToast())
        assertNull(file("说明"))
    }

    @Test
    fun openWithImportsAndClearsTheIntent() {
        val f = tempFile("分享.kml", kml.toByteArray())
        // Passing an ACTION_VIEW intent with a file URI imports on open, with no 导入 click or
        // dialog answer; afterwards the activity must have dropped the intent's action and data.
        val activity = FilesUi.openFileManager(Intent(Intent.ACTION_VIEW, Uri.fromFile(f)))
        assertEquals("井1", data.getRoomFilePointItems(file("分享")!!.id).single().name)
        assertNull(activity.intent.action)
        assertNull(activity.intent.data)
    }
}
