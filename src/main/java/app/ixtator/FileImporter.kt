/*
 * Imports point and shape data into a file record that is found or created by title, starting from
 * a content or file URI, an incoming intent, or an add-file intent. importFile unzips archives,
 * walks directories in name order and sends each file by extension to the KML/KMZ, DXF, Shapefile,
 * CSV/TXT or Excel path; text and Excel need a VIP level above 0. Text and Excel input is first
 * checked for projected coordinates: a zone number in the values sets the central meridian, and
 * without one a dialog asks for it. Each dialog-driven import raises the shared heldImports count,
 * and matching leftover subfolders to points as pictures waits until that count is back to zero.
 */
package app.ixtator

import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import com.amap.api.maps.model.LatLng
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.DataModel.Dxf.Dxf
import com.zalronex.coordinatemap.DataModel.Excel.PointDataExcelParcel
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import app.ruler.CoordinateConverter
import geo.CoordConverter
import geo.GaussKruger
import payload.PointRecord
import payload.PointRef
import kml.KmlHandler
import shapefile.ShapefileLoader
import app.map.util.FileUtils
import app.map.util.UriPathResolver
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs

/** 文件导入处理器，处理 KML/KMZ/SHP/DXF/CSV/Excel 等格式的导入 */
class FileImporter(private val activity: ComponentActivity) {

    /** 导入上下文：文件记录 id 与标题 */
    private data class ImportFileContext(
        /** 文件记录 id */
        val id: Long,
        /** 文件标题 */
        val title: String,
    )

    /**
     * 导入路径对应的文件或目录，ZIP 会先解压。
     * 不含可导入文件的子目录按点名匹配后作为点位图片导入。
     */
    private fun importFile(path: String, context: ImportFileContext, coordStyle: Int, dataStyle: Int) {
        val file = File(path)
        /**
         * A .zip is extracted into a folder under data.BASE_PATH named after the archive. Any
         * earlier folder of that name is deleted first so stale files do not mix in. The try
         * expression yields unwrapSingleFolder's result, so an archive whose only entry is a
         * folder is imported from that inner folder.
         */
        val currentPath = if (file.name.endsWith(".zip", true)) {
            val targetPath = data.BASE_PATH + "/" + FileUtils.removeExtension(file.name)
            try {
                val targetFile = File(targetPath)
                if (targetFile.exists()) FileUtils.delete(targetPath)
                FileUtils.unzip(path, targetPath)
                unwrapSingleFolder(targetPath)
            } catch (e: IOException) {
                e.printStackTrace()
                // An extraction failure stops the import before any file inside the archive is
                // read.
                Toast.makeText(activity, "ZIP 解压失败", Toast.LENGTH_SHORT).show()
                return
            }
        } else path
        val dataFile = File(currentPath)
        if (!dataFile.exists()) {
            Toast.makeText(activity, "导入文件不存在", Toast.LENGTH_SHORT).show()
            return
        }
        /**
         * Collects subfolders that directly hold no importable file. importDirectory fills this
         * list, and the folders are later treated as picture folders.
         */
        val unsupportedFiles = mutableListOf<String>()
        val vipLevel = SpUtils.getVip()
        /**
         * promptVipUpgrade is passed down to every file of this call and opens the upgrade screen
         * at most once, however many CSV/TXT or Excel files a free user's folder holds.
         */
        var isVipPromptShown = false
        fun promptVipUpgrade() {
            if (!isVipPromptShown) {
                isVipPromptShown = true
                activity.startActivity(Intent(activity, VipUpgradeActivity::class.java))
            }
        }
        /**
         * An exception from importFileByType is rethrown, so it leaves this block and picture
         * matching for this call is not reached.
         */
        data.runInRoomTransaction {
            if (dataFile.isDirectory) {
                importDirectory(coordStyle, dataStyle, dataFile, context, unsupportedFiles, vipLevel, ::promptVipUpgrade)
            } else {
                importFileByType(coordStyle, dataStyle, dataFile, context, vipLevel, ::promptVipUpgrade)
            }
            // Picture folders are matched only after the data files are imported, so that point
            // names already exist; files that a dialog holds back are imported when it is confirmed.
            val attachPictures = {
                unsupportedFiles.forEach { folderPath ->
                    val folder = File(folderPath)
                    // findPointRefs may return refs from other file records; the fileId check
                    // below keeps only points of this record.
                    val pointRefs = findPointRefs(folder, context.id)
                    if (pointRefs.isNotEmpty()) {
                        // Every entry except the .pointname marker becomes a picture of each
                        // matched point and is stored by its current absolute path. The marker
                        // only supplies the point name.
                        folder.listFiles()
                            ?.filter { it.name != ".pointname" }
                            ?.forEach { pictureFile ->
                                pointRefs.forEach { ref ->
                                    if (ref.fileId == context.id && ref.id != null) {
                                        data.createPictureData(ref.id, pictureFile.absolutePath)
                                    }
                                }
                            }
                    }
                }
            }
            // With no dialog pending, pictures are attached now. Otherwise the matcher is stored,
            // and releaseHeldImport runs it when the last DXF or central-meridian dialog is
            // answered.
            if (heldImports == 0) attachPictures() else attachHeldPictures = attachPictures
        }
    }

    /** Imports waiting for a dialog, and the picture matching that waits for them. */
    private var heldImports = 0
    /**
     * Holds a single pending matcher; a later import that also has to wait replaces it.
     */
    private var attachHeldPictures: (() -> Unit)? = null

    private fun releaseHeldImport() {
        // Called once per answered dialog to balance the increment in askCentralMeridian or
        // importDxf. At zero the pending matcher is cleared before it is invoked, so it runs only
        // once.
        heldImports--
        if (heldImports == 0) attachHeldPictures?.also { attachHeldPictures = null }?.invoke()
    }

    /**
     * Picks the importer by case-insensitive extension: .ovkml and .ovkmz take the KML path,
     * CSV/TXT and Excel need vipLevel above 0, and any other extension is only logged. Exceptions
     * are logged with the path and rethrown to the caller.
     */
    private fun importFileByType(coordStyle: Int, dataStyle: Int, file: File, context: ImportFileContext, vipLevel: Int, promptVipUpgrade: () -> Unit) {
        try {
            when {
            file.name.endsWith(".kml", ignoreCase = true)
                || file.name.endsWith(".ovkml", ignoreCase = true)
                || file.name.endsWith(".kmz", ignoreCase = true)
                || file.name.endsWith(".ovkmz", ignoreCase = true) -> {
                importKmlOrKmz(context, file)
            }
            file.name.endsWith(".dxf", ignoreCase = true) -> {
                importDxf(context, file)
            }
            file.name.endsWith(".shp", ignoreCase = true) -> {
                importShp(context, file)
            }
            file.name.endsWith(".txt", ignoreCase = true)
                || file.name.endsWith(".csv", ignoreCase = true) -> {
                if (vipLevel > 0) {
                    importCsvOrTxt(coordStyle, dataStyle, file.absolutePath, context)
                } else {
                    promptVipUpgrade()
                }
            }
            file.name.endsWith(".xlsx", ignoreCase = true)
                || file.name.endsWith(".xls", ignoreCase = true) -> {
                if (vipLevel > 0) {
                    importExcel(coordStyle, dataStyle, file.absolutePath, context)
                } else {
                    promptVipUpgrade()
                }
            }
            else -> {
                Log.w("jwd", "忽略不支持的导入文件: ${file.absolutePath}")
            }
            }
        } catch (e: Exception) {
            Log.e("jwd", "导入文件失败: ${file.absolutePath}", e)
            throw e
        }
    }

    /**
     * 检测 CSV/TXT 前几行是否为投影坐标：含带号时返回推算的中央子午线，
     * 投影坐标但无带号时返回 0，否则返回 -1
     */
    private fun detectCsvCentralMeridian(bufferedReader: BufferedReader?): Double {
        // A null reader gives -1, so the data is treated as not projected.
        if (bufferedReader == null) return -1.0
        var projectedCoordinateFound = false
        var lineCount = 0
        var line: String?
        while (bufferedReader.readLine().also { line = it } != null && lineCount < MAX_HEADER_ROWS) {
            lineCount++
            try {
                val arr = line?.split(",") ?: continue
                // Rows with fewer than three comma columns, or with a non-numeric second or third
                // column, are skipped, so a header row does not end detection.
                if (arr.size < 3) continue
                val col1 = arr.getOrNull(1)?.toDoubleOrNull() ?: continue
                val col2 = arr.getOrNull(2)?.toDoubleOrNull() ?: continue
                // 值大于 180 说明是投影坐标，含带号时据此推算中央子午线
                if (abs(col1) > 180 || abs(col2) > 180) {
                    // Only a value with eight or more integer digits is taken to carry a zone
                    // number in its leading digits. Seven-digit projected values only mark the
                    // data as projected.
                    if (col1 >= 10_000_000 || col2 >= 10_000_000) {
                        val bigCol = if (col1 >= 10_000_000) col1 else col2
                        val zone = (bigCol / 1000000L).toInt()
                        // Zones up to 24 are read as 6-degree zones and higher ones as 3-degree
                        // zones. For example, 20500000 gives zone 20 and (20-1)*6+3 = 117, while
                        // 39500000 gives zone 39 and 39*3 = 117.
                        return if (zone <= 24) (zone - 1) * 6.0 + 3 else zone * 3.0
                    }
                    projectedCoordinateFound = true
                }
            } catch (e: Exception) {}
        }
        return if (projectedCoordinateFound) 0.0 else -1.0
    }

    /**
     * 检测 Excel 第一个工作表前几行是否为投影坐标：含带号时返回推算的中央子午线，
     * 投影坐标但无带号时返回 0，否则返回 -1
     */
    private fun detectExcelCentralMeridian(filePath: String): Double {
        var centralMeridian = -1.0
        try {
            // Opens the workbook read-only with no password. Any failure, including an unreadable
            // file, is swallowed and yields -1, so the file is imported as unprojected.
            val workbook = org.apache.poi.ss.usermodel.WorkbookFactory.create(File(filePath), null, true)
            val sheet = workbook.getSheetAt(0)
            val dataFormatter = org.apache.poi.ss.usermodel.DataFormatter()
            var projectedCoordinateFound = false
            // Only the first sheet and at most MAX_HEADER_ROWS physical rows are checked. Cells
            // are read as DataFormatter text, so numeric and text cells are parsed the same way.
            val rowLimit = minOf(sheet.physicalNumberOfRows, MAX_HEADER_ROWS)
            for (rowIndex in 0 until rowLimit) {
                val row = sheet.getRow(rowIndex) ?: continue
                if (row.physicalNumberOfCells < 3) continue
                val cell1 = runCatching {
                    dataFormatter.formatCellValue(row.getCell(1)).toDoubleOrNull()
                }.getOrNull() ?: continue
                val cell2 = runCatching {
                    dataFormatter.formatCellValue(row.getCell(2)).toDoubleOrNull()
                }.getOrNull() ?: continue
                if (abs(cell1) > 180 || abs(cell2) > 180) {
                    if (cell1 >= 10_000_000 || cell2 >= 10_000_000) {
                        val bigCell = if (cell1 >= 10_000_000) cell1 else cell2
                        val zone = (bigCell / 1000000L).toInt()
                        // The workbook is closed both on this early zone return and at the normal
                        // end of the scan.
                        workbook.close()
                        return if (zone <= 24) (zone - 1) * 6.0 + 3 else zone * 3.0
                    }
                    projectedCoordinateFound = true
                }
            }
            workbook.close()
            if (projectedCoordinateFound) centralMeridian = 0.0
        } catch (e: Exception) {}
        return centralMeridian
    }

    /** 弹出对话框让用户输入中央子午线 */
    private fun askCentralMeridian(onConfirm: (Double) -> Unit) {
        // The import counts as held from the moment the dialog is built, so picture matching waits
        // for the answer.
        heldImports++
        val defaultValue = findDefaultCentralMeridian()
        val editText = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // The field shows the midLat of a matching coordinate system, or 120.
            setText(if (defaultValue > 0) defaultValue.toString() else "120")
        }
        AlertDialog.Builder(activity)
            .setTitle("输入中央子午线")
            .setMessage("数据中未检测到带号，请输入中央子午线经度")
            .setView(editText)
            .setCancelable(false)
            .setPositiveButton("确定") { _, _ -> onCentralMeridianConfirmed(editText, onConfirm) }
            .show()
    }

    /** 读取用户输入的中央子午线并回调，无法解析时默认 120 */
    private fun onCentralMeridianConfirmed(editText: EditText, onConfirm: (Double) -> Unit) {
        // An empty or non-numeric entry becomes 120. The import callback runs before the held
        // count is released, so the points exist by the time pictures are matched.
        onConfirm(editText.text.toString().toDoubleOrNull() ?: 120.0)
        releaseHeldImport()
    }

    private fun importCsvOrTxt(coordStyle: Int, dataStyle: Int, path: String, context: ImportFileContext) {
        val br = try {
            // The file bytes are read in full and wrapped in a reader only for detection; if
            // reading fails, nothing is imported.
            FileUtils.openTextReader(FileUtils.readFileBytes(path))
        } catch (e: Exception) { e.printStackTrace(); return }
        val centralMeridian = detectCsvCentralMeridian(br)
        // Detection has already consumed header lines, so importTextFile opens a fresh reader over
        // the file for the actual import.
        br?.close()
        when {
            // A positive value means a zone was found. A value of 0 means projected data without a
            // zone, so the user is asked. A value of -1 imports through parseCoordinate rather
            // than plain number parsing.
            centralMeridian > 0 -> importTextFile(path, coordStyle, dataStyle, context, centralMeridian, true)
            centralMeridian == 0.0 -> askCentralMeridian { cm -> importTextFile(path, coordStyle, dataStyle, context, cm, true) }
            else -> importTextFile(path, coordStyle, dataStyle, context, 0.0, false)
        }
    }

    /** 重新打开文本文件并导入其中的点 */
    private fun importTextFile(path: String, coordStyle: Int, dataStyle: Int, context: ImportFileContext, centralMeridian: Double, isDecimal: Boolean) {
        val br = try {
            FileUtils.openTextReader(FileUtils.readFileBytes(path))
        } catch (e: Exception) { e.printStackTrace(); return }
        readTextPoints(br, coordStyle, dataStyle, context, centralMeridian, isDecimal)
    }

    /** 逐行解析 CSV/TXT 点数据（名称,坐标1,坐标2[,描述,类型,备注]）并写入文件记录 */
    private fun readTextPoints(reader: BufferedReader?, coordStyle: Int, dataStyle: Int, context: ImportFileContext, centralMeridian: Double, isDecimal: Boolean) {
        if (reader == null) return
        // Starts from the detected or entered meridian and can change from row to row when a
        // projected value carries a zone.
        var meridian = centralMeridian
        try {
            var line = reader.readLine()
            while (line != null) {
                // Columns are split on every comma with no quote handling; rows with fewer than
                // three columns are skipped.
                val columns = line.split(",")
                if (columns.size >= 3) {
                    val record = PointRecord()
                    record.name = columns[0]
                    // For projected data the columns are plain numbers. Otherwise they go through
                    // CoordinateConverter.parseCoordinate.
                    val firstValue = if (isDecimal) columns[1].trim().toDoubleOrNull() else CoordinateConverter.parseCoordinate(columns[1])
                    val secondValue = if (isDecimal) columns[2].trim().toDoubleOrNull() else CoordinateConverter.parseCoordinate(columns[2])
                    // The first column goes to latitude and the second to longitude, and
                    // unparsable text is kept as written. For projected rows these fields hold the
                    // formatted projected numbers, while the converted position goes only to the
                    // WGS and GCJ fields.
                    record.latitude = firstValue?.let { CoordinateConverter.formatCoordinate(it) } ?: columns[1]
                    record.longitude = secondValue?.let { CoordinateConverter.formatCoordinate(it) } ?: columns[2]
                    if (columns.size >= 4) {
                        record.describe = columns[3]
                    }
                    if (columns.size >= 5) {
                        // A fifth column that is not an integer gives marker 1. With fewer than
                        // five columns, markerId keeps whatever PointRecord sets.
                        record.markerId = try {
                            columns[4].toInt()
                        } catch (e: NumberFormatException) {
                            1
                        }
                    }
                    // The sixth column is read only when the row has exactly six columns.
                    if (columns.size == 6) {
                        record.address = columns[5]
                    }
                    // Values within ±180 are used directly as latitude and longitude; if either
                    // one exceeds 180, both are treated as projected. For example, 3500000.0 and
                    // 39500000.0 are converted with meridian 117, taken from zone 39.
                    val latLng = if (firstValue != null && secondValue != null) {
                        if (!(abs(firstValue) > 180.0) && !(abs(secondValue) > 180.0)) {
                            LatLng(firstValue, secondValue)
                        } else {
                            // 投影坐标换算为经纬度，带号推算出的中央子午线沿用到后续行
                            val converted = projectedToLatLng(firstValue, secondValue, meridian)
                            meridian = converted.second
                            converted.first
                        }
                    } else null
                    // A row whose two values do not both parse is skipped without a record.
                    if (latLng != null) {
                        // coordStyle tells CoordConverter the datum of the input, and both the
                        // GCJ-02 and WGS-84 forms are stored.
                        val mapLatLng = CoordConverter.toGcj02(latLng.latitude, latLng.longitude, coordStyle)
                        val gpsLatLng = CoordConverter.toWgs84(latLng.latitude, latLng.longitude, coordStyle)
                        // Locale.US keeps a dot as the decimal separator whatever the device
                        // locale; values get seven decimals.
                        val format: NumberFormat = DecimalFormat("0.0000000", DecimalFormatSymbols(Locale.US))
                        record.wgsLatitude = format.format(gpsLatLng.latitude)
                        record.wgsLongitude = format.format(gpsLatLng.longitude)
                        record.gcjLatitude = format.format(mapLatLng.latitude)
                        record.gcjLongitude = format.format(mapLatLng.longitude)
                        data.createRoomPointData(context.id, record)
                    }
                }
                line = reader.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun importExcel(coordStyle: Int, dataStyle: Int, path: String, context: ImportFileContext) {
        // Uses the same result codes as the CSV path: positive means a zone was found, 0 asks the
        // user, and -1 imports with meridian 0.0.
        val centralMeridian = detectExcelCentralMeridian(path)
        when {
            centralMeridian > 0 -> saveExcelPoint(coordStyle, dataStyle, path, context, centralMeridian)
            centralMeridian == 0.0 -> askCentralMeridian { cm -> saveExcelPoint(coordStyle, dataStyle, path, context, cm) }
            else -> PointDataExcelParcel.save(coordStyle, dataStyle, path, context.id, 0.0)
        }
    }

    /** 按给定中央子午线保存 Excel 导入数据 */
    private fun saveExcelPoint(coordStyle: Int, dataStyle: Int, path: String, context: ImportFileContext, centralMeridian: Double) {
        PointDataExcelParcel.save(coordStyle, dataStyle, path, context.id, centralMeridian)
    }

    /** 导入 KML/KMZ，KMZ 解压后导入其中的 KML 与 files 目录下的图片 */
    private fun importKmlOrKmz(context: ImportFileContext, file: File) {
        val kmlHandler = KmlHandler()
        when {
            file.name.endsWith(".kml", ignoreCase = true) || file.name.endsWith(".ovkml", ignoreCase = true) -> {
                kmlHandler.loadKml(file)
                kmlHandler.parser.parse(context.id, null, kmlHandler)
            }
            else -> {
                // Extracted next to the source file into a timestamped folder, which the finally
                // block removes.
                val extractDir = File(file.parent, "tmp_kmz_${System.currentTimeMillis()}")
                try {
                    FileUtils.unzip(file.absolutePath, extractDir.absolutePath)
                    val kmlFile = extractDir.listFiles()
                        ?.firstOrNull { it.name.endsWith(".kml", true) && !it.name.contains("/") }
                    if (kmlFile != null) {
                        kmlHandler.loadKml(kmlFile)
                        kmlHandler.parser.parse(context.id, null, kmlHandler)
                        val filesDir = File(extractDir, "files")
                        if (filesDir.isDirectory) {
                            // importPictureFolders copies the pictures out before the finally
                            // block deletes the extraction folder.
                            importPictureFolders(filesDir, context.id)
                        }
                    } else {
                        // Without a top-level KML, the archive is handed to loadKmz as a whole.
                        kmlHandler.loadKmz(file)
                        kmlHandler.parser.parse(context.id, null, kmlHandler)
                    }
                } catch (e: Exception) {
                    Log.e("jwd", "KMZ 解压或解析失败", e)
                    // An extraction or parse failure retries through loadKmz. This call is outside
                    // the try, so its own exceptions reach importFileByType after the folder is
                    // deleted.
                    kmlHandler.loadKmz(file)
                    kmlHandler.parser.parse(context.id, null, kmlHandler)
                } finally {
                    extractDir.deleteRecursively()
                }
            }
        }
    }

    /** 导入 AutoCAD DXF，弹出选坐标系对话框 */
    private fun importDxf(context: ImportFileContext, file: File) {
        // The list is captured now, and a tapped position indexes into this same list.
        val roomCoordinateList = data.getRoomCoordinateDataList()
        // The import is held until a choice is made. The dialog is made non-cancelable, so picture
        // matching waits for one of the two choices below.
        heldImports++
        val dialogLayout = LayoutInflater.from(activity).inflate(R.layout.layout_dxf, null)
        val listView = dialogLayout.findViewById<ListView>(R.id.list_coord)!!
        val tv2000 = dialogLayout.findViewById<TextView>(R.id.txt_2000)!!
        listView.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, roomCoordinateList.map { it.name ?: "" })
        val dialog = AlertDialog.Builder(activity)
            .setTitle("选择坐标系")
            .setView(dialogLayout)
            .show()
        dialog.setCancelable(false)
        // The 2000 option passes null as the coordinate system to Dxf. If the file cannot be
        // opened, the dialog stays open and the held count is unchanged.
        tv2000.setOnClickListener {
            try {
                Dxf(context.id, FileInputStream(file), null)
                dialog.dismiss()
                releaseHeldImport()
            } catch (e: FileNotFoundException) { e.printStackTrace() }
        }
        listView.setOnItemClickListener { _, _, position, _ ->
            try {
                Dxf(context.id, FileInputStream(file), roomCoordinateList[position])
                dialog.dismiss()
                releaseHeldImport()
            } catch (e: FileNotFoundException) { e.printStackTrace() }
        }
    }

    /** 导入 Shapefile(.shp) 并提示导入的点、线、面数量 */
    private fun importShp(context: ImportFileContext, file: File) {
        try {
            // Errors are caught here rather than rethrown, so a bad Shapefile does not stop the
            // rest of a directory.
            val result = ShapefileLoader.importShapefile(context.id, file)
            val parts = mutableListOf<String>()
            if (result.pointCount > 0) parts.add("${result.pointCount} 个点")
            if (result.polylineCount > 0) parts.add("${result.polylineCount} 条线")
            if (result.polygonCount > 0) parts.add("${result.polygonCount} 个面")
            // For example, 5 points and 2 polygons give "SHP 导入完成：5 个点，2 个面"; zero counts are left
            // out.
            val message = if (parts.isNotEmpty())
                "SHP 导入完成：${parts.joinToString("，")}"
            else
                "SHP 导入完成，无有效要素"
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            // A warning from the loader is shown as a second toast.
            result.warning?.let { Toast.makeText(activity, it, Toast.LENGTH_LONG).show() }
        } catch (e: Exception) {
            Log.e("jwd", "SHP 导入失败: ${file.absolutePath}", e)
            // When the exception has no message, the toast names a bad format or a missing .shx
            // file.
            Toast.makeText(activity, "SHP 导入失败：${e.message ?: "文件格式不正确或缺少 .shx 配套文件"}", Toast.LENGTH_LONG).show()
        }
    }

    /** 导入 URI 指向的文件 */
    fun importUri(uri: Uri, coordStyle: Int = 0, dataStyle: Int = 1) {
        val path = resolveImportPath(uri)
        // A null or blank path shows a toast and stops before any file record is created.
        if (path.isNullOrBlank()) {
            Toast.makeText(activity, "无法读取导入文件", Toast.LENGTH_SHORT).show()
            return
        }
        importPath(path, coordStyle, dataStyle)
    }

    /** 导入 Intent 携带的数据 URI */
    private fun handleViewIntent(intent: Intent) {
        val uri = intent.data ?: return
        importUri(uri)
    }

    /** 处理添加文件页面传来的 Intent，按标题创建或更新文件记录后导入 */
    private fun handleAddFileIntent(intent: Intent) {
        // Missing extras, path or title end the handling silently.
        val args = intent.extras ?: return
        val path = args.getString("path") ?: return
        var title = args.getString("title") ?: return
        // A file title loses only its last extension, so "a.b.kml" becomes "a.b". A name with no
        // dot is kept as is, and directory titles are kept whole.
        if (!File(path).isDirectory) {
            title = title.substringBeforeLast(".", title)
        }
        val coordStyle = args.getInt("CoordStyle")
        val dataStyle = args.getInt("DataStyle")
        // An existing record with this title is updated in place with the new path and styles;
        // otherwise a record is created from the title alone.
        val roomFile = data.findRoomFileByName(title)?.apply {
            this.title = title
            this.path = path
            this.cdStyle = coordStyle
            this.dataStyle = dataStyle
            data.updateRoomFiles(this)
        } ?: data.createRoomFiles(title)
        // Without an id there is no record to attach points to, so nothing is imported.
        val fileId = roomFile.id ?: return
        importFile(path, ImportFileContext(fileId, roomFile.title), coordStyle, dataStyle)
    }

    /** 处理传入的 Intent */
    fun handleNewIntent(intent: Intent?) {
        intent ?: return
        // handleViewIntent is called for every intent, so an add-file intent that also carries a
        // data URI is imported by both paths.
        handleViewIntent(intent)
        if (intent.getStringExtra("activityname") == "addfileactivity") {
            handleAddFileIntent(intent)
        }
    }

    // --------------------------------------------------------------------------
    // 私有工具方法
    // --------------------------------------------------------------------------

    /** 将 content://media、content:// 或 file:// URI 还原为本地文件路径 */
    private fun resolveImportPath(uri: Uri): String? {
        val uriStr = uri.toString()
        Log.d("jwd", "接收到的文件路径: $uriStr")
        return try {
            // 已能直接得到原始路径时无需再复制 .shp 内容
            var skipCopy = false
            val resolved = when {
                uriStr.startsWith("content://media") -> {
                    var r = UriPathResolver.resolveMediaPath(activity.applicationContext, uri)
                    if (r == null) {
                        r = UriPathResolver.resolveContentPath(activity.applicationContext, uri)
                    } else {
                        // A media path resolved directly points at the original file, so no copy
                        // is made.
                        skipCopy = true
                    }
                    r
                }
                uriStr.startsWith("content://") -> UriPathResolver.resolveContentPath(activity.applicationContext, uri)
                else -> {
                    skipCopy = true
                    uri.path
                }
            }
            // For a .shp reached through a content path, the URI's content is copied to the
            // resolved path before import.
            if (!skipCopy && resolved != null && resolved.lowercase().endsWith(".shp")) {
                UriPathResolver.copyToFile(activity.applicationContext, uri, File(resolved))
            }
            Log.d("jwd", "解析后的文件路径: $resolved")
            resolved
        } catch (e: Exception) {
            Log.e("jwd", "解析导入路径失败", e)
            // Any failure resolves to null, which importUri reports as an unreadable file.
            null
        }
    }

    /** 按文件名创建或更新文件记录后导入 */
    private fun importPath(path: String, coordStyle: Int, dataStyle: Int) {
        val fileName = File(path).name
        // Records are keyed by the file name without its extension, so importing a file with the
        // same name again updates the same record.
        val title = FileUtils.removeExtension(fileName)
        val roomFile = data.findRoomFileByName(title)?.apply {
            this.title = title
            this.path = path
            this.cdStyle = coordStyle
            this.dataStyle = dataStyle
            data.updateRoomFiles(this)
        } ?: data.createRoomFiles(title).apply {
            this.path = path
            this.cdStyle = coordStyle
            this.dataStyle = dataStyle
            data.updateRoomFiles(this)
        }
        val fileId = roomFile.id ?: return
        val context = ImportFileContext(fileId, roomFile.title)
        importFile(path, context, coordStyle, dataStyle)
    }

    /** 递归导入目录下的文件，不含可导入文件的子目录记入 unsupportedFiles */
    private fun importDirectory(coordStyle: Int, dataStyle: Int, directory: File, context: ImportFileContext, unsupportedFiles: MutableList<String>, vipLevel: Int, promptVipUpgrade: () -> Unit) {
        // A directory that cannot be listed imports nothing.
        val files = directory.listFiles() ?: return
        // Entries are processed in case-insensitive name order, so files import in a stable order.
        files.sortedWith(FileNameComparator()) .forEach {
            // macOS archive metadata folders are skipped at every level.
            if (it.name.equals("__MACOSX", ignoreCase = true)) return@forEach
            if (it.isDirectory) {
                val fileList = it.listFiles()?.toList()
                // A subfolder is recursed into only if it directly holds a supported file. A
                // folder holding only nested folders or pictures is queued as a picture folder.
                if (fileList?.any { f -> f.isFile && isSupportedImportFile(f) } == true) {
                    importDirectory(coordStyle, dataStyle, it, context, unsupportedFiles, vipLevel, promptVipUpgrade)
                } else {
                    unsupportedFiles.add(it.absolutePath)
                }
            } else {
                importFileByType(coordStyle, dataStyle, it, context, vipLevel, promptVipUpgrade)
            }
        }
    }

    /** 判断是否为支持的导入文件类型 */
    private fun isSupportedImportFile(file: File) = file.name
        .lowercase(Locale.ROOT)
        .let { name ->
            name.endsWith(".kml") || name.endsWith(".ovkml")
                || name.endsWith(".kmz") || name.endsWith(".ovkmz")
                || name.endsWith(".dxf") || name.endsWith(".shp") || name.endsWith(".txt")
                || name.endsWith(".csv") || name.endsWith(".xlsx") || name.endsWith(".xls")
        }

    /** 从坐标系列表中取名称含 2000 或“国家”的坐标系的中央子午线，默认 120 */
    private fun findDefaultCentralMeridian(): Double {
        // Any failure while reading the coordinate list keeps 120.
        var defaultValue = 120.0
        runCatching {
            // The first coordinate system whose name contains 2000 or 国家 supplies its midLat as
            // the default.
            data.getRoomCoordinateDataList()?.find {
                (it.name?.contains("2000") == true) || (it.name?.contains("国家") == true)
            }?.midLat?.let { defaultValue = it }
        }
        return defaultValue
    }

    /** 将文件名非法字符替换为下划线，并去掉末尾的点与首尾空白 */
    private fun sanitizeName(value: String): String = value
        .replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_")
        .trimEnd('.')
        .trim()

    /** 向下跳过只含单个子目录的文件夹（忽略 __MACOSX），返回实际内容所在目录 */
    private fun unwrapSingleFolder(path: String): String {
        // For example, given a/b/c where a holds only b (plus __MACOSX) and b holds only c, the
        // result is a/b/c. The walk stops at the first folder that has several entries, a file, or
        // nothing.
        var currentFile: File? = File(path)
        while (currentFile?.isDirectory == true) {
            val visibleContents = currentFile.listFiles()?.filter { !it.name.equals("__MACOSX", true) } ?: emptyList()
            if (visibleContents.size == 1 && visibleContents.first().isDirectory) {
                currentFile = visibleContents.first()
            } else {
                break
            }
        }
        return currentFile?.absolutePath ?: path
    }

    /** 查找匹配指定目录的 PointRef 列表 */
    private fun findPointRefs(folder: File, roomFileId: Long): List<PointRef> {
        // The lookups run in order and the first non-empty result wins: the folder name, then the
        // name written in .pointname, then this record's own points.
        val referencedRefs = data.findImportPointRefsByName(folder.name)
        if (referencedRefs.isNotEmpty()) {
            return referencedRefs
        }
        // A missing or unreadable .pointname gives an empty name and skips this step.
        val markerName = File(folder, ".pointname").runCatching { readText().trim() }.getOrNull().orEmpty()
        if (markerName.isNotEmpty()) {
            val namedRefs = data.findImportPointRefsByName(markerName)
            if (namedRefs.isNotEmpty()) {
                return namedRefs
            }
        }
        // Removes a trailing _digits suffix, so a folder named "Well_2" also matches a point named
        // "Well".
        val importedName = folder.name.replace(Regex("_\\d+$"), "")
        return data.getRoomFilePointItems(roomFileId)
            .mapNotNull { item ->
                val pointId = item.id ?: return@mapNotNull null
                val displayName = item.name ?: return@mapNotNull null
                // Point names are sanitized the way folder names are before comparing, and names
                // that sanitize to empty never match.
                val safeName = sanitizeName(displayName)
                if (safeName.isNotEmpty() && (folder.name == safeName || importedName == safeName)) {
                    PointRef(pointId, item.fileId, displayName)
                } else {
                    null
                }
            }
    }

    /** 导入图片文件夹，将文件夹名与点名匹配后导入为点位图片 */
    private fun importPictureFolders(directory: File, roomFileId: Long) {
        // Entries that are not folders, and folders with no matching point, are skipped.
        for (file in directory.listFiles().orEmpty()) {
            if (!file.isDirectory) continue
            val pointRefs = findPointRefs(file, roomFileId)
            if (pointRefs.isEmpty()) continue
            file.listFiles()
                ?.filter { it.name != ".pointname" }
                ?.forEach { child ->
                    val externalDir = File(File(data.BASE_PATH, "pictures"), file.name)
                    if (!externalDir.exists()) externalDir.mkdirs()
                    val targetFile = File(externalDir, child.name)
                    // Pictures are copied into a folder named after their point folder, so
                    // same-named pictures from different point folders stay apart.
                    child.copyTo(targetFile, overwrite = true)
                    pointRefs.forEach { ref ->
                        if (ref.fileId == roomFileId && ref.id != null) {
                            // The recorded path is the copy, because the source lies in the KMZ
                            // extraction folder that is deleted afterwards.
                            data.createPictureData(ref.id, targetFile.absolutePath)
                        }
                    }
                }
        }
    }

    companion object {
        /**
         * Row limit shared by the CSV and Excel detectors.
         */
        private const val MAX_HEADER_ROWS = 10

        /** 判断经纬度是否落在国内大致范围 */
        private fun isInChina(latitude: Double, longitude: Double): Boolean =
            latitude in 15.0..55.0 && longitude in 70.0..140.0

        /** 按整数位数判断 X/Y 顺序，将投影坐标换算为经纬度，返回经纬度与所用中央子午线 */
        private fun projectedToLatLng(first: Double, second: Double, centralMeridian: Double): Pair<LatLng, Double> {
            // Integer-digit counts decide which value is the northing X. With 3500000.5 (7 digits)
            // and 39500000.0 (8 digits), x = 3500000.5 and y = 39500000.0; with 500000 and
            // 3500000, the 7-digit second value becomes x.
            val firstLength = first.toLong().toString().length
            val secondLength = second.toLong().toString().length
            val (x, y) = when {
                firstLength == 7 -> first to second
                secondLength == 7 -> second to first
                firstLength == 8 -> second to first
                secondLength == 8 -> first to second
                firstLength == 6 && secondLength == 6 -> first to second
                else -> {
                    // 无法按位数判断时先按原顺序换算，不在国内范围则交换后再换算
                    val guess = gaussToLatLng(first, second, centralMeridian)
                    // The isInChina range only chooses the order; either way a result is returned.
                    if (isInChina(guess.first.latitude, guess.first.longitude)) {
                        return guess
                    }
                    return gaussToLatLng(second, first, centralMeridian)
                }
            }
            return gaussToLatLng(x, y, centralMeridian)
        }

        /** 高斯投影反算，Y 值含带号时由带号推算中央子午线 */
        private fun gaussToLatLng(x: Double, y: Double, centralMeridian: Double): Pair<LatLng, Double> {
            var meridian = centralMeridian
            // A Y above 999999 has seven or more integer digits, and its leading digits replace
            // the passed meridian: 39500000 gives zone 39 and meridian 117, while a Y of 500000
            // keeps the given meridian.
            if (y > 999999.0) {
                val zone = (y / 1000000L).toInt()
                meridian = if (zone <= 24) (zone - 1) * 6.0 + 3.0 else zone * 3.0
            }
            val latLng = GaussKruger.inverseProject(x, y, meridian)
            // Index 0 is used as latitude and index 1 as longitude. Returning the meridian lets
            // readTextPoints carry it to later rows.
            return LatLng(latLng[0], latLng[1]) to meridian
        }
    }
}
