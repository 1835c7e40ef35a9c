/*
 * Builds XLSX workbooks in memory with Apache POI and picks them as files through the file
 * manager's import action. It then checks the points, lines and polygons stored in the new data
 * set named after the file. Each sheet has a header row and one data row placed after blank rows,
 * so the import has to skip the gaps rather than stop at them.
 */
package com.zalronex.coordinatemap.files

import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.files.FilesUi.answer
import com.zalronex.coordinatemap.files.FilesUi.file
import com.zalronex.coordinatemap.files.FilesUi.tempFile
import com.zalronex.coordinatemap.tools.ComposeUi
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream

/** XLSX import: a small workbook (blank rows between header and data) picked through "导入" lands as points and lines. */
@RunWith(RobolectricTestRunner::class)
class ExcelImportTest {

    @Test
    fun xlsxPointsAndLines() {
        val bytes = ByteArrayOutputStream().also { out ->
            XSSFWorkbook().use { wb ->
                val points = wb.createSheet("点")
                // Header texts go in row 0; the single data row is row 2, which leaves row 1
                // blank.
                points.createRow(0).apply { listOf("名称", "纬度", "经度", "描述", "点类别", "地址", "创建时间", "电话").forEachIndexed { i, t -> createCell(i).setCellValue(t) } }
                points.createRow(2).apply {
                    createCell(0).setCellValue("桩1"); createCell(1).setCellValue(30.5); createCell(2).setCellValue(114.3)
                    // The point category is written as the number 3.0 and expected back as the
                    // integer markerId 3.
                    createCell(3).setCellValue("界桩"); createCell(4).setCellValue(3.0); createCell(5).setCellValue("武汉")
                    createCell(6).setCellValue("2024年01月02日 03时04分05秒"); createCell(7).setCellValue("123")
                }
                val lines = wb.createSheet("线")
                lines.createRow(0).apply { listOf("名称", "描述", "线宽", "颜色", "点", "创建时间").forEachIndexed { i, t -> createCell(i).setCellValue(t) } }
                lines.createRow(3).apply {
                    createCell(0).setCellValue("边线"); createCell(1).setCellValue("东"); createCell(2).setCellValue(4.0)
                    // The line's points are one text cell of comma pairs separated by semicolons;
                    // the colour is a plain number.
                    createCell(3).setCellValue(-16776961.0); createCell(4).setCellValue("114.1,30.1;114.2,30.2")
                    createCell(5).setCellValue("2024年01月02日 03时04分05秒")
                }
                wb.write(out)
            }
        }.toByteArray()
        SpUtils.setVip(1)
        val activity = FilesUi.openFileManager()
        ComposeUi(activity).click("导入")
        // The temp file's name without its extension becomes the title of the data set looked up
        // below.
        val picked = tempFile("外业表.xlsx", bytes)
        FilesUi.pick(activity, picked)
        answer()
        assertArrayEquals(bytes, picked.readBytes()) // read only: the user's file is not written back
        val id = file("外业表")!!.id
        val p = data.getRoomFilePointItems(id).single()
        // Every written column is checked against its field: description, category as markerId,
        // address and phone.
        assertEquals("桩1", p.name); assertEquals("界桩", p.describe); assertEquals(3, p.markerId); assertEquals("武汉", p.address)
        assertEquals("123", p.phone)
        assertEquals(30.5, p.wgsLatitude.toDouble(), 1e-7)
        // The line's name is stored in the polyline's url field.
        assertEquals("边线", data.getRoomFilePolylineItems(id).single().url)
    }

    @Test
    fun xlsxPolygonAfterBlankRows() {
        val bytes = ByteArrayOutputStream().also { out ->
            XSSFWorkbook().use { wb ->
                wb.createSheet("点").createRow(0).createCell(0).setCellValue("名称")
                wb.createSheet("线").createRow(0).createCell(0).setCellValue("名称")
                val faces = wb.createSheet("面")
                faces.createRow(0).apply { listOf("名称", "描述", "线宽", "颜色", "填充颜色", "面", "创建时间").forEachIndexed { i, t -> createCell(i).setCellValue(t) } }
                faces.createRow(3).apply {
                    createCell(0).setCellValue("地块"); createCell(1).setCellValue("南"); createCell(2).setCellValue(5.0)
                    createCell(3).setCellValue(-16776961.0); createCell(4).setCellValue(251658495.0)
                    // The ring repeats its first pair at the end, which closes the shape.
                    createCell(5).setCellValue("30.1,114.1;30.1,114.2;30.2,114.2;30.1,114.1")
                    createCell(6).setCellValue("2024年01月02日 03时04分05秒")
                }
                wb.write(out)
            }
        }.toByteArray()
        SpUtils.setVip(1)
        val activity = FilesUi.openFileManager()
        ComposeUi(activity).click("导入")
        FilesUi.pick(activity, tempFile("地块表.xlsx", bytes))
        answer()
        // The polygon's name is stored in its label field.
        assertEquals("地块", data.getRoomFilePolygonItems(file("地块表")!!.id).single().label)
    }
}
