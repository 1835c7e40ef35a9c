/*
 * Turns one map point into either a single CSV row or a KML document, writes it as UTF-8 into the
 * app cache, then opens the system share sheet for that file. export picks the serializer by
 * format, names the file from the point name plus a timestamp, and hands the file to shareFile
 * through a FileProvider URI. The two DecimalFormat fields are object-wide state shared by the CSV
 * and KML number formatting.
 */
package app.export

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PointExporter2 {

    /**
     * Each format supplies the chooser label, the file extension used by fileName and the MIME
     * type set on the share intent.
     */
    enum class ExportFormat(
        val label: String,
        val extension: String,
        val mimeType: String,
    ) {
        CSV("CSV", "csv", "text/csv"),
        KML("KML", "kml", "application/vnd.google-earth.kml+xml")
    }

    /**
     * The file is written before sharing, so a write error throws before any chooser opens; the
     * written file is returned to the caller.
     */
    fun export(
        activity: Activity,
        data: MainMapPointExportData,
        format: ExportFormat,
    ): File {
        val exportDir = File(activity.cacheDir, "Download/point_exports").apply { mkdirs() }
        // The name carries a per-second timestamp, so two exports of the same point and format in
        // one second get the same name and the later write replaces the earlier file.
        val exportFile = File(exportDir, fileName(data.name, format))
        val content = when (format) {
            ExportFormat.CSV -> toCsv(data)
            ExportFormat.KML -> toKml(data)
        }
        exportFile.writeBytes(content.toByteArray(Charsets.UTF_8))
        shareFile(activity, exportFile, data.name, format)
        return exportFile
    }

    /**
     * Writes one row with no header, in this order: name, latitude, longitude, description, marker
     * id, address; latitude comes first here, while KML puts longitude first. A blank marker id is
     * written as "1".
     */
    private fun toCsv(data: MainMapPointExportData): String {
        val lat = formatNumber(data.wgsLatitude)
        val lon = formatNumber(data.wgsLongitude)
        return listOf(
            sanitizeCsv(data.name),
            sanitizeCsv(lat),
            sanitizeCsv(lon),
            sanitizeCsv(data.description),
            sanitizeCsv(data.markerId.ifBlank { "1" }),
            sanitizeCsv(data.address),
        ).joinToString(",")
    }

    /**
     * US symbols force a dot as the decimal separator on any device locale. Coordinates always get
     * seven decimals (116.4 → "116.4000000"); distances get up to three, dropping trailing zeros
     * (52.50 → "52.5").
     */
    private val coordinateFormat = DecimalFormat("0.0000000", DecimalFormatSymbols(Locale.US))
    private val distanceFormat = DecimalFormat("0.###", DecimalFormatSymbols(Locale.US))

    private fun toKml(data: MainMapPointExportData): String {
        val coordinates = coordinateText(data)
        return buildString {
            appendLine("""<?xml version="1.0" encoding="UTF-8"?>""")
            appendLine("""<kml xmlns="http://www.opengis.net/kml/2.2">""")
            appendLine("  <Document>")
            // A blank point name falls back to different fixed texts for the document name and the
            // placemark name.
            appendLine("    <name>${escapeXml(data.name.ifBlank { "点位导出" })}</name>")
            if (data.fileTitle.isNotBlank()) {
                appendLine("    <description>${escapeXml("所属文件：${data.fileTitle}")}</description>")
            }
            appendLine("    <Placemark>")
            appendLine("      <name>${escapeXml(data.name.ifBlank { "未命名点位" })}</name>")
            // The description sits in CDATA and is not XML-escaped; toDescription splits any "]]>"
            // so the section cannot end early.
            appendLine("      <description><![CDATA[${toDescription(data)}]]></description>")
            appendLine("      <ExtendedData>")
            // Labels and values are escaped because they land in an attribute and in element text.
            buildFields(data).forEach { field ->
                appendLine("""        <Data name="${escapeXml(field.label)}"><value>${escapeXml(field.value)}</value></Data>""")
            }
            appendLine("      </ExtendedData>")
            appendLine("      <Point>")
            appendLine("        <coordinates>$coordinates</coordinates>")
            appendLine("      </Point>")
            appendLine("    </Placemark>")
            appendLine("  </Document>")
            appendLine("</kml>")
        }
    }

    /**
     * Runs of path-unsafe characters or whitespace collapse to one underscore, then edge
     * underscores are trimmed: "A/B  park:" → "A_B_park". A name made only of such characters
     * becomes "point_export".
     */
    private fun fileName(pointName: String, format: ExportFormat): String {
        val safeName = pointName
            .replace(Regex("[\\\\/:*?\"<>|\\s]+"), "_")
            .trim('_')
            .ifBlank { "point_export" }
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        return "${safeName}_$timestamp.${format.extension}"
    }

    /**
     * Fixed fields come first in this order, then the custom fields; the blank filter runs after
     * merging, so blank custom values are dropped too and repeated labels are kept. Coordinates
     * here are the raw strings, not the formatted ones.
     */
    private fun buildFields(data: MainMapPointExportData): List<MainMapPointExportField> {
        val fields = mutableListOf(
            MainMapPointExportField("address",   data.address),
            MainMapPointExportField("description", data.description),
            MainMapPointExportField("file_name", data.fileTitle),
            MainMapPointExportField("wgs_latitude", data.wgsLatitude),
            MainMapPointExportField("wgs_longitude", data.wgsLongitude),
            MainMapPointExportField("gcj_latitude", data.gcjLatitude),
            MainMapPointExportField("gcj_longitude", data.gcjLongitude),
            MainMapPointExportField("baidu_latitude", data.baiduLatitude),
            MainMapPointExportField("baidu_longitude", data.baiduLongitude),
            MainMapPointExportField("altitude", data.altitude),
            MainMapPointExportField("marker_id", data.markerId),
            MainMapPointExportField("created_at", formatDate(data.createdAt)),
            MainMapPointExportField("updated_at", formatDate(data.updatedAt)),
        )
        fields += data.customFields
        return fields.filter { it.value.isNotBlank() }
    }

    // KML expects "longitude,latitude[,altitude]"
    private fun coordinateText(data: MainMapPointExportData): String {
        // A value that does not parse as a number becomes an empty string instead of failing.
        val lon = data.wgsLongitude.toDoubleOrNull()?.let(coordinateFormat::format).orEmpty()
        val lat = data.wgsLatitude.toDoubleOrNull()?.let(coordinateFormat::format).orEmpty()
        val alt = data.altitude.toDoubleOrNull()?.let(distanceFormat::format)
        // Altitude is appended only if it parses: lon 116.4, lat 39.9, alt 50 →
        // "116.4000000,39.9000000,50".
        return if (alt.isNullOrBlank()) "$lon,$lat" else "$lon,$lat,$alt"
    }

    /**
     * Commas become a full-width comma instead of being quoted, and line breaks become spaces, so
     * each value stays one column and the row stays on one line.
     */
    private fun sanitizeCsv(value: String): String {
        return value
            .replace(",", "，")
            .replace("\r", " ")
            .replace("\n", " ")
            .trim()
    }

    private fun formatNumber(value: String): String {
        // Numeric input is reformatted ("39.9" → "39.9000000"); anything else is kept as typed,
        // only trimmed.
        return value.toDoubleOrNull()?.let(coordinateFormat::format) ?: value.trim()
    }

    /**
     * A null date gives an empty string, which makes buildFields leave that field out.
     */
    private fun formatDate(value: Date?): String {
        return value?.let {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(it)
        }.orEmpty()
    }

    /**
     * Emits one line per non-blank item; a coordinate pair line appears when either half is
     * non-blank.
     */
    private fun toDescription(data: MainMapPointExportData): String {
        return buildString {
            appendLine("名称：${data.name.ifBlank { "未命名点位" }}")
            if (data.address.isNotBlank()) {
                appendLine("地址：${data.address}")
            }
            if (data.description.isNotBlank()) {
                appendLine("描述：${data.description}")
            }
            if (data.fileTitle.isNotBlank()) {
                appendLine("所属文件：${data.fileTitle}")
            }
            if (data.wgsLatitude.isNotBlank() || data.wgsLongitude.isNotBlank()) {
                appendLine("WGS84：${data.wgsLatitude}, ${data.wgsLongitude}")
            }
            if (data.gcjLatitude.isNotBlank() || data.gcjLongitude.isNotBlank()) {
                appendLine("GCJ-02：${data.gcjLatitude}, ${data.gcjLongitude}")
            }
            if (data.baiduLatitude.isNotBlank() || data.baiduLongitude.isNotBlank()) {
                appendLine("BD-09：${data.baiduLatitude}, ${data.baiduLongitude}")
            }
            if (data.altitude.isNotBlank()) {
                appendLine("海拔：${data.altitude}")
            }
            if (data.markerId.isNotBlank()) {
                appendLine("图标：${data.markerId}")
            }
            data.customFields.forEach { field ->
                if (field.value.isNotBlank()) {
                    appendLine("${field.label}：${field.value}")
                }
            }
        }.replace("]]>", "]]]]><![CDATA[>") // keeps the text from closing the CDATA section early
    }

    /**
     * The ampersand is replaced first so that entities made by later replacements are not escaped
     * again: "<" becomes "&lt;", not "&amp;lt;".
     */
    private fun escapeXml(value: String): String {
        return value
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
    }

    private fun shareFile(
        activity: Activity,
        file: File,
        pointName: String,
        format: ExportFormat,
    ) {
        // The authority must match a FileProvider declared for this package whose paths cover the
        // export directory, otherwise getUriForFile throws IllegalArgumentException.
        val authority = "${activity.packageName}.fileprovider"
        val uri = FileProvider.getUriForFile(activity, authority, file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            // The read grant lets the receiving app open the content URI without any storage
            // permission of its own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            type = format.mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, pointName.ifBlank { "点位导出" })
        }
        activity.startActivity(Intent.createChooser(intent, "分享${format.label}文件"))
    }
}
