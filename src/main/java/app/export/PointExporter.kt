/*
 * Writes a list of map points to a file in the app cache as an Excel workbook, CSV text or KML
 * document, then opens the system share chooser for that file. export is the only public entry
 * point: it rejects an empty list, builds a timestamped file name, picks a writer by format and
 * shares the result through a FileProvider URI. The XLSX and CSV writers use one table layout:
 * seven fixed columns, then each distinct trimmed custom-field label found across all points, with
 * every row filled by label lookup. The KML writer instead emits one Placemark per point, with a
 * CDATA description, ExtendedData for non-blank fields and WGS84 coordinates. The number and date
 * formatters are object-level state shared by every call.
 */
package app.export

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PointExporter {
    /**
     * label appears in the chooser title, extension ends the file name, and mimeType becomes the
     * share intent type.
     */
    enum class ExportFormat(
        val label: String,
        val extension: String,
        val mimeType: String
    ) {
        XLSX("Excel", "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
        CSV("CSV", "csv", "text/csv"),
        KML("KML", "kml", "application/vnd.google-earth.kml+xml")
    }

    private val columnNames = listOf("名称", "纬度", "经度", "描述", "点类别", "地址", "创建时间")
    /**
     * Uses US symbols so the decimal separator is a dot in any device locale, with exactly seven
     * decimals, so "31.2" becomes "31.2000000".
     */
    private val coordinateFormat = DecimalFormat("0.0000000", DecimalFormatSymbols(Locale.US))
    /**
     * Keeps up to three decimals and drops trailing zeros, so 12.50 becomes "12.5" and 12.0
     * becomes "12".
     */
    private val altitudeFormat = DecimalFormat("0.###", DecimalFormatSymbols(Locale.US))
    /**
     * Creation and update times follow the device's default locale in the tables and in KML.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    fun export(
        activity: Activity,
        points: List<MainMapPointExportData>,
        format: ExportFormat,
        fileBaseName: String
    ): File {
        // An empty list fails here, before any directory or file is created and before any share
        // is started.
        if (points.isEmpty()) throw IllegalArgumentException("没有可导出的点位")
        // The result of mkdirs isn't checked, so repeated exports simply reuse the existing
        // folder.
        val targetDir = File(activity.cacheDir, "Download/filter_point_exports").apply {
            mkdirs()
        }
        // The name carries a timestamp to the second, so two exports with the same base name in
        // the same second write the same file.
        val outputFile = File(targetDir, buildFileName(fileBaseName, format))

        when (format) {
            ExportFormat.XLSX -> writeXlsx(outputFile, points)
            ExportFormat.CSV -> outputFile.writeText(buildCsv(points), Charsets.UTF_8)
            ExportFormat.KML -> outputFile.writeText(buildKml(points, fileBaseName), Charsets.UTF_8)
        }
        // Sharing starts only after the file is fully written; an exception while writing
        // propagates and skips it.
        shareFile(activity, outputFile, fileBaseName, format)
        return outputFile
    }

    private fun writeXlsx(file: File, points: List<MainMapPointExportData>) {
        // Attribute names are gathered across all points first, so every row gets the same number
        // of cells as the header.
        val attributeNames = collectAttributeNames(points)
        XSSFWorkbook().use { workbook ->
            val sheet = workbook.createSheet("筛选点位")
            val headerRow = sheet.createRow(0)
            val headers = buildHeaders(attributeNames)
            headers.forEachIndexed { index, header ->
                headerRow.createCell(index).setCellValue(header)
            }
            // Data rows start at index 1 because row 0 holds the header.
            points.forEachIndexed { pointIndex, point ->
                val row = sheet.createRow(pointIndex + 1)
                buildRow(point, attributeNames).forEachIndexed { index, value ->
                    row.createCell(index).setCellValue(value)
                }
            }
            // Widths depend only on column position and header text, not on cell contents.
            headers.indices.forEach { index ->
                sheet.setColumnWidth(index, columnWidth(index, headers[index]))
            }
            // The workbook is written while still open, and the outer use closes it after the
            // stream has closed.
            FileOutputStream(file).use(workbook::write)
        }
    }

    private fun buildCsv(points: List<MainMapPointExportData>): String {
        val attributeNames = collectAttributeNames(points)
        val header = buildHeaders(attributeNames).joinToString(",") { it.escapeCsv() }
        // One line per point, joined without a trailing newline.
        val rows = points.joinToString("\n") { point ->
            buildRow(point, attributeNames).joinToString(",") { it.escapeCsv() }
        }
        return if (rows.isBlank()) header else "$header\n$rows"
    }

    private fun buildKml(points: List<MainMapPointExportData>, name: String): String {
        val document = buildString {
            appendLine("""<?xml version="1.0" encoding="UTF-8"?>""")
            appendLine("""<kml xmlns="http://www.opengis.net/kml/2.2">""")
            appendLine("  <Document>")
            // A blank base name falls back to a default title, and the text is XML-escaped.
            appendLine("    <name>${(name.ifBlank { "筛选点位导出" }).escapeXmlText()}</name>")
            points.forEach { point ->
                appendLine("    <Placemark>")
                appendLine("      <name>${point.name.ifBlank { "未命名点位" }.escapeXmlText()}</name>")
                // The description goes into CDATA without XML escaping; buildDescription splits
                // any "]]>" so it can't close the section early.
                appendLine("      <description><![CDATA[${point.buildDescription()}]]></description>")
                appendLine("      <ExtendedData>")
                point.buildExtendedFields().forEach { field ->
                    appendLine(
                        """        <Data name="${field.label.escapeXmlText()}"><value>${field.value.escapeXmlText()}</value></Data>"""
                    )
                }
                appendLine("      </ExtendedData>")
                appendLine("      <Point>")
                // KML orders coordinates as longitude, latitude and then optional altitude.
                appendLine("        <coordinates>${formatCoordinates(point)}</coordinates>")
                appendLine("      </Point>")
                appendLine("    </Placemark>")
            }
            appendLine("  </Document>")
            append("</kml>")
        }
        // The closing tag is appended without a line break, so this adds the single final newline.
        return document + '\n'
    }

    private fun shareFile(
        activity: Activity,
        file: File,
        subject: String,
        format: ExportFormat
    ) {
        // The authority is the package name plus ".fileprovider"; getUriForFile throws
        // IllegalArgumentException if the file lies outside the provider's configured paths.
        val uri = FileProvider.getUriForFile(
            activity,
            activity.packageName + ".fileprovider",
            file
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            // The read grant lets the receiving app open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            type = format.mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, subject.ifBlank { "筛选点位导出" })
        }
        activity.startActivity(Intent.createChooser(intent, "分享${format.label}文件"))
    }

    private fun collectAttributeNames(points: List<MainMapPointExportData>): List<String> {
        // A linked set drops duplicates and keeps first-seen order: labels "color", "size" on one
        // point and " size ", "owner" on the next give ["color", "size", "owner"].
        val names = linkedSetOf<String>()
        points.forEach { point ->
            point.customFields.forEach { field ->
                val label = field.label.trim()
                // Labels that are blank after trimming never get a column.
                if (label.isNotBlank()) names += label
            }
        }
        return names.toList()
    }

    private fun buildHeaders(attributeNames: List<String>): List<String> =
        columnNames + attributeNames

    private fun buildRow(
        point: MainMapPointExportData,
        attributeNames: List<String>
    ): List<String> {
        // Keys are trimmed to match collectAttributeNames; if a point has two fields with the same
        // trimmed label, associate keeps the later value.
        val attributes = point.customFields.associate { it.label.trim() to it.value }
        return buildList {
            add(point.name)
            // A coordinate that parses as a number gets seven decimals; any other text is written
            // trimmed.
            add(point.wgsLatitude.formatNumber())
            add(point.wgsLongitude.formatNumber())
            add(point.description)
            add(point.markerId)
            add(point.address)
            add(point.createdAt.formatDate())
            // A point without a given attribute gets an empty cell, which keeps the columns
            // aligned.
            attributeNames.forEach { name ->
                add(attributes[name].orEmpty())
            }
        }
    }

    private fun buildFileName(baseName: String, format: ExportFormat): String {
        // Each run of path-unsafe characters or whitespace becomes one underscore, and underscores
        // at the ends are trimmed, so "My Points/2" gives "My_Points_2".
        val safeBaseName = baseName.replace(Regex("[\\\\/:*?\"<>|\\s]+"), "_").trim('_')
        val name = safeBaseName.ifBlank { "filtered_points" }
        // The US locale keeps the timestamp digits ASCII whatever the device locale.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        return "${name}_$timestamp.${format.extension}"
    }

    private fun MainMapPointExportData.buildDescription(): String {
        // Lines are added only for non-blank values, and a coordinate pair appears when either
        // half is non-blank; afterwards every "]]>" is split into "]]]]><![CDATA[>" so it stays
        // inside the CDATA section.
        return buildString {
            appendLine("名称：${name.ifBlank { "未命名点位" }}")
            if (address.isNotBlank()) appendLine("地址：$address")
            if (description.isNotBlank()) appendLine("描述：$description")
            if (fileTitle.isNotBlank()) appendLine("所属文件：$fileTitle")
            if (wgsLatitude.isNotBlank() || wgsLongitude.isNotBlank()) {
                appendLine("WGS84：$wgsLatitude, $wgsLongitude")
            }
            if (gcjLatitude.isNotBlank() || gcjLongitude.isNotBlank()) {
                appendLine("GCJ-02：$gcjLatitude, $gcjLongitude")
            }
            if (baiduLatitude.isNotBlank() || baiduLongitude.isNotBlank()) {
                appendLine("BD-09：$baiduLatitude, $baiduLongitude")
            }
            if (altitude.isNotBlank()) appendLine("海拔：$altitude")
            if (markerId.isNotBlank()) appendLine("图标：$markerId")
            // Custom fields with blank values are skipped, and their labels are used untrimmed
            // here.
            customFields.forEach { field ->
                if (field.value.isNotBlank()) appendLine("${field.label}：${field.value}")
            }
        }.replace("]]>", "]]]]><![CDATA[>")
    }

    private fun MainMapPointExportData.buildExtendedFields(): List<MainMapPointExportField> {
        // Built-in fields use fixed ASCII labels and always come before the custom fields.
        val builtin = listOf(
            MainMapPointExportField("address", address),
            MainMapPointExportField("description", description),
            MainMapPointExportField("file_name", fileTitle),
            MainMapPointExportField("wgs_latitude", wgsLatitude),
            MainMapPointExportField("wgs_longitude", wgsLongitude),
            MainMapPointExportField("gcj_latitude", gcjLatitude),
            MainMapPointExportField("gcj_longitude", gcjLongitude),
            MainMapPointExportField("baidu_latitude", baiduLatitude),
            MainMapPointExportField("baidu_longitude", baiduLongitude),
            MainMapPointExportField("altitude", altitude),
            MainMapPointExportField("marker_id", markerId),
            MainMapPointExportField("created_at", createdAt.formatDate()),
            MainMapPointExportField("updated_at", updatedAt.formatDate()),
        )
        // Blank values are dropped from both built-in and custom fields, so empty Data elements
        // are never written.
        return (builtin + customFields).filter { it.value.isNotBlank() }
    }

    private fun formatCoordinates(point: MainMapPointExportData): String {
        // A value that doesn't parse as a number becomes an empty part instead of failing.
        val longitude = point.wgsLongitude.toDoubleOrNull()?.let(coordinateFormat::format).orEmpty()
        val latitude = point.wgsLatitude.toDoubleOrNull()?.let(coordinateFormat::format).orEmpty()
        val altitude = point.altitude.toDoubleOrNull()?.let(altitudeFormat::format).orEmpty()
        // For example, longitude "121.5", latitude "31.2" and altitude "8.0" give
        // "121.5000000,31.2000000,8"; a non-numeric altitude leaves only two parts.
        return if (altitude.isBlank()) "$longitude,$latitude" else "$longitude,$latitude,$altitude"
    }

    /**
     * POI takes widths in 1/256 of a character, hence the factor 256. A custom column uses its
     * header length clamped to 12–24, so "owner" gets 12 × 256 = 3072.
     */
    private fun columnWidth(index: Int, header: String): Int {
        val baseWidth = when (index) {
            0 -> 20
            1, 2 -> 16
            3 -> 28
            4 -> 10
            5 -> 28
            6 -> 22
            // 自定义属性列按表头长度取宽度
            else -> header.length.coerceIn(12, 24)
        }
        return baseWidth * 256
    }

    /**
     * CR and LF become spaces, so every record stays on one line; quoting happens only for commas
     * or quotes, so a"b becomes "a""b".
     */
    private fun escapeCsv(value: String): String {
        val escaped = value.replace("\r", " ").replace("\n", " ")
        return if (',' in escaped || '"' in escaped) "\"${escaped.replace("\"", "\"\"")}\"" else escaped
    }

    /**
     * The extension and the plain function both take one String on the JVM, so this one needs a
     * distinct JVM name.
     */
    @JvmName("escapeCsvReceiver")
    private fun String.escapeCsv(): String = escapeCsv(this)

    /**
     * The ampersand is replaced first so the entities added by the later replacements aren't
     * escaped twice.
     */
    private fun String.escapeXmlText(): String {
        return replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
    }

    /**
     * Text that isn't a number, such as " n/a ", comes back trimmed as "n/a".
     */
    private fun String.formatNumber(): String =
        toDoubleOrNull()?.let(coordinateFormat::format) ?: trim()

    /**
     * A null date becomes an empty string.
     */
    private fun Date?.formatDate(): String = this?.let(dateFormat::format).orEmpty()
}
