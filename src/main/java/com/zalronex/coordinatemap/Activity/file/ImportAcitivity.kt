package com.zalronex.coordinatemap.Activity.file

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material3.AlertDialog as ComposeAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import app.circle.model.RoomPoint
import app.map.util.CoordinateCodec
import app.map.util.FileUtils
import com.amap.api.maps.model.LatLng
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.DataModel.Excel.PointDataExcelParcel
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import coordinatemap.ui.ImportComposables
import geo.CoordConverter
import tracking.ActivityTracker
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Export of one local file (extras "id" and "export_directory_uri" from the file manager) as
 * xls(x), csv, kml or kmz with photos, copied into the picked folder and shared.
 */
class ImportAcitivity : ComponentActivity() {

    private var fileId = 0L
    private val state = mutableStateOf(ImportScreenState())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fileId = intent.getLongExtra("id", 0L)
        val roomFile = data.findRoomFileById(fileId)
        state.value = state.value.copy(
            fileName = roomFile?.title ?: "",
            filePath = roomFile?.path ?: "",
            exportDirectoryUri = intent.getStringExtra("export_directory_uri")?.let { Uri.parse(it) }
        )
        setContent { ImportScreen() }
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        ActivityTracker.onPause(this)
    }

    private fun onExportClicked() {
        if (SpUtils.getVip() <= 0) {
            AlertDialog.Builder(this)
                .setTitle("VIP功能")
                .setMessage("此功能需要会员权限，是否前往升级？")
                .setPositiveButton("升级") { _, _ -> startActivity(Intent(this, VipUpgradeActivity::class.java)) }
                .setNegativeButton("取消", null)
                .show()
            return
        }
        val s = state.value
        if (s.fileName.isBlank()) {
            Toast.makeText(this, "请输入导出名称", Toast.LENGTH_SHORT).show()
            return
        }
        val config = ExportConfig(s.filePath, s.coordinateType, s.exportPictures, s.shareAfterExport, s.exportDirectoryUri)
        try {
            val result = export(s.fileName, s.exportType, config)
            Toast.makeText(this, "导出成功：" + result.displayPath, Toast.LENGTH_LONG).show()
            if (config.shareAfterExport) share(result)
        } catch (e: Exception) {
            Toast.makeText(this, "导出失败：" + (e.message ?: ""), Toast.LENGTH_LONG).show()
        }
    }

    private fun export(name: String, format: ExportFormat, config: ExportConfig): ExportResult {
        val workDir = File(cacheDir, "Download/file_exports").apply { mkdirs() }
        val snapshot = ExportSnapshot(
            data.getRoomFilePointItems(fileId),
            data.getRoomFilePolylineItems(fileId),
            data.getRoomFilePolygonItems(fileId)
        )
        val file: File = when (format) {
            ExportFormat.Xls -> File(
                PointDataExcelParcel.export(name, workDir.absolutePath, fileId, config.coordinateType.code,
                    config.exportPictures, config.exportPictures).sharePath
            )
            ExportFormat.Csv -> File(workDir, "$name.csv").apply { writeText(buildCsv(snapshot, config.coordinateType)) }
            ExportFormat.Kml -> File(workDir, "$name.kml").apply { writeText(buildKml(name, snapshot, config.coordinateType)) }
            ExportFormat.Kmz -> buildKmz(workDir, name, snapshot, config.coordinateType)
        }
        val copied = config.exportDirectoryUri?.let { copyToTree(it, file) }
        return ExportResult(
            sharePath = file.absolutePath,
            shareUri = copied?.uri,
            shareName = file.name,
            shareMimeType = mimeOf(file.name),
            displayPath = copied?.name ?: file.absolutePath
        )
    }

    /** A point's coordinates in the chosen system, from its WGS84 pair (or its AMap pair). */
    private fun coordinates(point: RoomPoint, system: CoordinateSystem): LatLng {
        val wgs = point.wgsLatitude?.toDoubleOrNull()?.let { lat -> point.wgsLongitude?.toDoubleOrNull()?.let { LatLng(lat, it) } }
            ?: CoordConverter.toWgs84(point.gcjLatitude!!.toDouble(), point.gcjLongitude!!.toDouble(), 2)
        return convert(wgs, system)
    }

    private fun convert(wgs: LatLng, system: CoordinateSystem): LatLng = when (system) {
        CoordinateSystem.Wgs84 -> wgs
        CoordinateSystem.Baidu -> CoordConverter.toBd09(wgs.latitude, wgs.longitude, 0)
        CoordinateSystem.Gcj02 -> CoordConverter.toGcj02(wgs.latitude, wgs.longitude, 0)
    }

    private fun buildCsv(snapshot: ExportSnapshot, system: CoordinateSystem): String {
        val format = DecimalFormat("0.0000000", DecimalFormatSymbols(Locale.US))
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val sb = StringBuilder("名称,纬度,经度,描述,点类别,地址,创建时间\n")
        for (p in snapshot.pointDatas) {
            val ll = coordinates(p, system)
            sb.append(listOf(p.name ?: "", format.format(ll.latitude), format.format(ll.longitude), p.describe ?: "",
                (p.markerId ?: 1).toString(), p.address ?: "", p.createTime?.let { time.format(it) } ?: "")
                .joinToString(",") { it.replace(",", " ").replace("\n", " ") }).append('\n')
        }
        return sb.toString()
    }

    private fun kmlCoordinates(stored: String?, system: CoordinateSystem): String =
        CoordinateCodec.parseLatLngs(stored, 0).joinToString(" ") { val ll = convert(it, system); "${ll.longitude},${ll.latitude}" }

    private fun escape(text: String?): String =
        (text ?: "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun buildKml(name: String, snapshot: ExportSnapshot, system: CoordinateSystem): String {
        val sb = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n")
        sb.append("<name>").append(escape(name)).append("</name>\n")
        for (p in snapshot.pointDatas) {
            val ll = coordinates(p, system)
            sb.append("<Placemark><name>").append(escape(p.name)).append("</name><description>").append(escape(p.describe))
                .append("</description><Point><coordinates>").append(ll.longitude).append(',').append(ll.latitude)
                .append("</coordinates></Point></Placemark>\n")
        }
        for (l in snapshot.polylines) {
            sb.append("<Placemark><name>").append(escape(l.url)).append("</name><description>").append(escape(l.title))
                .append("</description><LineString><coordinates>").append(kmlCoordinates(l.host, system))
                .append("</coordinates></LineString></Placemark>\n")
        }
        for (g in snapshot.polygons) {
            sb.append("<Placemark><name>").append(escape(g.label)).append("</name><description>").append(escape(g.kind))
                .append("</description><Polygon><outerBoundaryIs><LinearRing><coordinates>").append(kmlCoordinates(g.comment, system))
                .append("</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>\n")
        }
        return sb.append("</Document>\n</kml>\n").toString()
    }

    /** doc.kml plus files/<point>_<id>/ photo folders with their .pointname, as the import reads them. */
    private fun buildKmz(workDir: File, name: String, snapshot: ExportSnapshot, system: CoordinateSystem): File {
        val dir = File(workDir, name)
        FileUtils.delete(dir.absolutePath)
        File(dir, "files").mkdirs()
        File(dir, "doc.kml").writeText(buildKml(name, snapshot, system))
        for (p in snapshot.pointDatas) {
            PointDataExcelParcel.exportPicturte(p, File(dir, "files").absolutePath)
        }
        val kmz = File(workDir, "$name.kmz")
        kmz.delete()
        FileUtils.zip(dir.absolutePath, kmz.absolutePath)
        FileUtils.delete(dir.absolutePath)
        return kmz
    }

    private fun mimeOf(name: String): String = when (name.substringAfterLast('.').lowercase()) {
        "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        "csv" -> "text/csv"
        "kml" -> "application/vnd.google-earth.kml+xml"
        "kmz" -> "application/vnd.google-earth.kmz"
        else -> "application/zip"
    }

    /** Copies the written file into the picked folder; null when the folder cannot take it. */
    private fun copyToTree(treeUri: Uri, file: File): CopiedTarget? {
        val tree = DocumentFile.fromTreeUri(this, treeUri) ?: return null
        val mime = mimeOf(file.name)
        tree.findFile(file.name)?.delete()
        val target = tree.createFile(mime, file.name) ?: return null
        contentResolver.openOutputStream(target.uri)?.use { out -> file.inputStream().use { it.copyTo(out) } } ?: return null
        return CopiedTarget(target.uri, target.name ?: file.name, mime)
    }

    private fun share(result: ExportResult) {
        val file = File(result.sharePath ?: return)
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND)
            .setType(result.shareMimeType)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, "分享"))
    }

    @Composable
    private fun ImportScreen() {
        val s = state.value
        Column(Modifier.fillMaxSize().background(colorResource(R.color.windowBackground))) {
            Surface(color = colorResource(R.color.colorPrimary)) {
                Row(Modifier.fillMaxWidth().height(56.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { finish() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = Color.White) }
                    Text(s.screenTitle, Modifier.weight(1f), color = Color.White, fontSize = 18.sp)
                    IconButton(onClick = { state.value = s.copy(showHelpDialog = true) }) {
                        Icon(Icons.AutoMirrored.Filled.Help, "导出说明", tint = Color.White)
                    }
                }
            }
            Column(Modifier.padding(16.dp)) {
                ImportComposables.promptTextContent()
                OutlinedTextField(value = s.fileName, onValueChange = { state.value = state.value.copy(fileName = it) },
                    modifier = Modifier.fillMaxWidth(), singleLine = true)
                Text("导出格式", Modifier.padding(top = 12.dp))
                ExportFormat.getEntries().forEach { f ->
                    Row(Modifier.clickable { state.value = state.value.copy(exportType = f) }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = s.exportType == f, onClick = { state.value = state.value.copy(exportType = f) })
                        Text(f.label)
                    }
                }
                Text("坐标系", Modifier.padding(top = 12.dp))
                Row {
                    CoordinateSystem.getEntries().forEach { c ->
                        Row(Modifier.clickable { state.value = state.value.copy(coordinateType = c) }, verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = s.coordinateType == c, onClick = { state.value = state.value.copy(coordinateType = c) })
                            Text(c.label)
                        }
                    }
                }
                if (s.exportType == ExportFormat.Xls) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = s.exportPictures, onCheckedChange = { state.value = state.value.copy(exportPictures = it) })
                        Text("导出照片")
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = s.shareAfterExport, onCheckedChange = { state.value = state.value.copy(shareAfterExport = it) })
                    Text("导出后分享")
                }
                Button(onClick = { onExportClicked() }, Modifier.fillMaxWidth().padding(top = 16.dp)) { Text("导出") }
            }
        }
        if (s.showHelpDialog) {
            ComposeAlertDialog(
                onDismissRequest = { state.value = state.value.copy(showHelpDialog = false) },
                confirmButton = {
                    TextButton(onClick = { state.value = state.value.copy(showHelpDialog = false) }, content = ImportComposables.confirmButtonContent)
                },
                title = ImportComposables.exportDescContent,
                text = ImportComposables.exportFormatsContent
            )
        }
    }
}
