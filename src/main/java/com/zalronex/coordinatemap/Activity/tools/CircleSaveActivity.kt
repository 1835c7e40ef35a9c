/*
 * Collects a circle's center, radius, name, description and stroke/fill style, and saves it as a
 * DetailRecord either into a chosen local file or into the online map named in shared preferences.
 * onCreate runs initFromIntent, which either reloads an existing record by id or takes the center,
 * radius and style from intent extras, then renders a Compose screen from the mutableStateOf
 * fields that its callbacks change. Style edits go out to StyleActivity and come back as a
 * DrawPath in onActivityResult. saveCircle checks the input, fills the record, updates or creates
 * it, and finishWithCircle returns the saved timestamp to the caller.
 */
package com.zalronex.coordinatemap.Activity.tools

import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.datamanager.DataManagerComposeActivity
import com.zalronex.coordinatemap.Activity.settings.StyleActivity
import app.drawing.DrawPath
import app.drawing.GeoPoint
import app.drawing.MapDefaults
import geo.CoordConverter
import geo.GeoUtils
import app.map.util.MapIntentKeys
import app.circle.model.DetailRecord
import app.circle.model.RoomFile
import app.measure.ui.CircleSaveScreen
import tracking.ActivityTracker
import java.text.DecimalFormat

/**
 * Links the style editor launch in openStyleEditor to its result in onActivityResult.
 */
private const val STYLE_REQUEST_CODE = 21

class CircleSaveActivity : AppCompatActivity() {
    /**
     * Only the value "dataManagerActivty" has an effect: it forces mode 1 in initFromIntent.
     */
    private var sourceActivity: String? = null
    /**
     * Online map id from preferences; saveCircle looks it up with findRoomOlByName to get the
     * owner id for online saves.
     */
    private var olMapName: String? = null
    private var currentFile: RoomFile? = null
    /**
     * A value above 0 means an existing record is being edited; 0 means a new circle.
     */
    private var circleId = 0L
    /**
     * A center of exactly (0.0, 0.0) is rejected by saveCircle; it is converted with
     * CoordConverter.toGcj02 only for the style editor.
     */
    private var centerLat = 0.0
    private var centerLng = 0.0
    /**
     * Changed from the text field only when saveCircle parses radiusText.
     */
    private var radius = 0.0
    /**
     * Each field declared with mutableStateOf is read in renderScreen, so assigning it recomposes
     * the screen.
     */
    private var title by mutableStateOf("")
    private var description by mutableStateOf("")
    private var radiusText by mutableStateOf("")
    /**
     * Built once in initFromIntent and not rebuilt when the user edits radiusText.
     */
    private var infoText by mutableStateOf("")
    private var styleSummary by mutableStateOf("")
    private var header by mutableStateOf("圆信息")
    private var files by mutableStateOf<List<RoomFile>>(emptyList())
    private var fileName by mutableStateOf("")
    /**
     * Passed to the screen as its expanded flag; setCurrentFile resets it to false.
     */
    private var isBusy by mutableStateOf(false)
    private var isNewFileShown by mutableStateOf(false)
    private var newFileName by mutableStateOf("")

    // 1: the circle is saved into a local file; otherwise into the current online map
    private var mode = 1
    /**
     * Cached list used by createFile's duplicate-title check; replaced on every loadFiles.
     */
    private var allFiles: List<RoomFile> = ArrayList()
    /**
     * Seven decimals, e.g. 39.9 becomes "39.9000000".
     */
    private val coordFormat = DecimalFormat("0.0000000")
    /**
     * One decimal, e.g. 123.456 becomes "123.5".
     */
    private val radiusFormat = DecimalFormat("0.0")
    /**
     * Start at the defaults, then get replaced from the intent, the stored record or the style
     * editor result.
     */
    private var lineWidth = MapDefaults.DEFAULT_STROKE_WIDTH
    private var lineColor = MapDefaults.DEFAULT_STROKE_COLOR
    private var fillColor = MapDefaults.DEFAULT_FILL_COLOR

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        com.zalronex.coordinatemap.Activity.data.get().addActivity(this)
        initFromIntent()
        // initFromIntent runs before setContent, so the first frame already shows the loaded
        // values.
        setContent { renderScreen() }
    }

    @Composable
    private fun renderScreen() {
        MaterialTheme {
            // The screen's fileName and fileNameHint slots get the radius text and info text,
            // radiusLabel gets the selected file's title, onConfirm opens the style editor and
            // onSaveCircle creates a file from the dialog input; the file picker and actions are
            // shown only in mode 1.
            CircleSaveScreen(
                title = header,
                circleName = title,
                onCircleNameChange = { updateTitle(it) },
                description = description,
                onDescriptionChange = { updateDescription(it) },
                fileName = radiusText,
                onFileNameChange = { updateRadiusText(it) },
                fileNameHint = infoText,
                styleSummary = styleSummary,
                showFile = mode == 1,
                radiusLabel = fileName,
                menuItems = files,
                expanded = isBusy,
                onExpandChange = { updateBusy(it) },
                onItemClick = { onFileSelected(it) },
                showActions = mode == 1,
                onNew = { showNewFileDialog() },
                onSave = { saveCircle() },
                onBack = { closeScreen() },
                onConfirm = { openStyleFromCompose() },
                showConfirm = isNewFileShown,
                hint = newFileName,
                onHintChange = { updateNewFileName(it) },
                onCancel = { hideNewFile() },
                onSaveCircle = { createFileFromInput() },
            )
        }
    }

    private fun updateTitle(value: String) {
        title = value
    }

    private fun updateDescription(value: String) {
        description = value
    }

    private fun updateRadiusText(value: String) {
        radiusText = value
    }

    private fun updateBusy(value: Boolean) {
        isBusy = value
    }

    private fun onFileSelected(value: RoomFile) {
        setCurrentFile(value)
    }

    private fun showNewFileDialog() {
        // Clears the previous input each time the dialog opens.
        newFileName = ""
        isNewFileShown = true
    }

    private fun hideNewFile() {
        isNewFileShown = false
    }

    private fun closeScreen() {
        finish()
    }

    private fun openStyleFromCompose() {
        openStyleEditor()
    }

    private fun updateNewFileName(value: String) {
        newFileName = value
    }

    private fun createFileFromInput() {
        createFile()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled editor or a different request code leaves the current style unchanged.
        if (requestCode == STYLE_REQUEST_CODE && resultCode == RESULT_OK) {
            val path = parseStyleResult(data)
            if (path != null) {
                // Width is kept at least 1, e.g. 0 becomes 1.
                lineWidth = path.strokeWidth.coerceAtLeast(1)
                lineColor = path.strokeColor
                fillColor = path.fillColor
                styleSummary = buildStyleSummary()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        ActivityTracker.onPause(this)
    }

    private fun initFromIntent() {
        // Mode defaults to 1 when the preference is missing.
        mode = data.spfOlMapSet.getInt(MapIntentKeys.mapTypeKey, 1)
        olMapName = data.spfOlMapSet.getString(MapIntentKeys.mapIdKey, null)
        sourceActivity = intent.getStringExtra("ACTIVITY")
        if ("dataManagerActivty" == sourceActivity) {
            mode = 1
        }
        circleId = intent.getLongExtra("extra_circle_id", 0L)
        // Must run before loadCircle or setCurrentFile, because loadFiles resets currentFile to
        // the default file and would undo an earlier selection.
        loadFiles()
        if (circleId > 0L) {
            loadCircle(circleId)
        } else {
            centerLat = intent.getDoubleExtra("extra_center_wgs_lat", 0.0)
            centerLng = intent.getDoubleExtra("extra_center_wgs_lng", 0.0)
            radius = intent.getDoubleExtra("extra_radius_meters", 0.0)
            // A radius of 0 or below leaves the text empty, so the user has to type one.
            radiusText = if (radius > 0) radiusFormat.format(radius) else ""
            lineWidth = intent.getIntExtra("extra_line_width", MapDefaults.DEFAULT_STROKE_WIDTH).coerceAtLeast(1)
            lineColor = intent.getIntExtra("extra_line_color", MapDefaults.DEFAULT_STROKE_COLOR)
            fillColor = intent.getIntExtra("extra_fill_color", MapDefaults.DEFAULT_FILL_COLOR)
            if (mode == 1) setCurrentFile(data.getDefaultRoomFile())
        }
        // In online mode the header is the map name from preferences, with a fallback title if the
        // stored value is missing or null.
        header = when {
            circleId > 0L -> "编辑圆信息"
            mode != 1 -> data.spfOlMapSet.getString(MapIntentKeys.mapNameKey, "保存圆") ?: "保存圆"
            else -> "保存圆"
        }
        // Built after both branches so it reflects the loaded radius and center.
        infoText = buildInfoText()
        styleSummary = buildStyleSummary()
    }

    private fun loadCircle(id: Long) {
        // Record fields hold the circle: address is the title, code the description,
        // latitude/longitude the center, altitude the radius, score the line width, count the line
        // color and level the fill color; saveCircle writes the same mapping.
        val circle = data.findRoomSqlCircleById(id)
        if (circle == null) {
            Toast.makeText(this, "圆数据不存在", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        setCircleTitle(circle.address ?: "")
        setDescription(circle.code ?: "")
        centerLat = circle.latitude ?: 0.0
        centerLng = circle.longitude ?: 0.0
        radius = circle.altitude ?: 0.0
        radiusText = if (radius > 0) radiusFormat.format(radius) else ""
        lineWidth = (circle.score ?: MapDefaults.DEFAULT_STROKE_WIDTH).coerceAtLeast(1)
        lineColor = circle.count ?: MapDefaults.DEFAULT_STROKE_COLOR
        fillColor = circle.level ?: MapDefaults.DEFAULT_FILL_COLOR
        when {
            // A record with a parentId reselects that file even in online mode; if
            // findRoomFileById returns null, the label falls back to the placeholder.
            circle.parentId != null -> setCurrentFile(data.findRoomFileById(circle.parentId!!.toLong()))
            mode == 1 -> setCurrentFile(data.getDefaultRoomFile())
        }
    }

    private fun loadFiles() {
        currentFile = data.getDefaultRoomFile()
        allFiles = data.getAllRoomFiles().toMutableList()
        setFiles(allFiles.toList())
    }

    @JvmName("setFilesValue") private fun setFiles(values: List<RoomFile>) {
        files = values
    }

    private fun openStyleEditor() {
        val gcj = CoordConverter.toGcj02(centerLat, centerLng, 0)
        // A failure to launch the editor is caught and shown as a toast with the exception
        // message.
        runCatching { startActivityForResult(Intent(this, StyleActivity::class.java).apply {
            putExtra(MapDefaults.MEASURE_POINT_TAG, buildStyle())
            putExtra("style_title", "圆样式设置")
            putExtra("style_shape", "circle")
            putExtra("circle_center_lat", gcj.latitude)
            putExtra("circle_center_lng", gcj.longitude)
            // Floored at 1 m so a zero radius still gives the editor a circle to preview.
            putExtra("circle_radius", radius.coerceAtLeast(1.0))
        }, STYLE_REQUEST_CODE) }.onFailure {
            Toast.makeText(this, "样式页面打开失败: ${it.message ?: "未知错误"}", Toast.LENGTH_SHORT).show()
        }
    }

    @Suppress("DEPRECATION")
    private fun parseStyleResult(data: Intent?): DrawPath? {
        // API 33 and later use the typed getSerializableExtra; older versions cast with as?, which
        // yields null for any other type.
        return if (Build.VERSION.SDK_INT >= 33) {
            data?.getSerializableExtra(MapDefaults.MEASURE_POINT_TAG, DrawPath::class.java)
        } else {
            data?.getSerializableExtra(MapDefaults.MEASURE_POINT_TAG) as? DrawPath
        }
    }

    private fun saveCircle() {
        if (centerLat == 0.0 && centerLng == 0.0) {
            Toast.makeText(this, "圆心无效，请返回地图重新绘制", Toast.LENGTH_SHORT).show()
            return
        }
        // " 12.5 " parses to 12.5; "abc", "0" or "-3" are rejected.
        val radiusValue = radiusText.trim().toDoubleOrNull()
        if (radiusValue == null || radiusValue <= 0.0) {
            Toast.makeText(this, "请输入有效的圆半径", Toast.LENGTH_SHORT).show()
            return
        }
        // Stored before the file checks, so radius keeps the new value even if the save stops
        // later.
        radius = radiusValue
        // When editing, the stored record is reloaded so fields not set here keep their values; if
        // it no longer exists, a fresh record is used.
        val record = (if (circleId > 0L) data.findRoomSqlCircleById(circleId) else null) ?: DetailRecord()
        val addr = title.trim()
        // A blank title is saved as null rather than an empty string.
        record.address = addr.takeUnless { it.isBlank() }
        val desc = description.trim()
        record.code = desc.takeUnless { it.isBlank() }
        record.latitude = centerLat
        record.longitude = centerLng
        record.altitude = radius
        record.score = lineWidth
        record.count = lineColor
        record.level = fillColor
        record.active = true
        val saved = when {
            circleId > 0L -> {
                // Editing in local mode needs a file with a positive id, moves the record into it
                // and clears childId.
                if (mode == 1) {
                    val file = currentFile
                    if (file == null || file.id == null || file.id!! <= 0L) {
                        Toast.makeText(this, "请选择文件", Toast.LENGTH_SHORT).show()
                        return
                    }
                    record.parentId = file.id
                    record.childId = null
                } else {
                    // Editing in online mode sets childId to the map's owner id, or to null when
                    // the lookup fails or gives 0 or less, and clears parentId.
                    record.childId = olMapName?.let { data.findRoomOlByName(it)?.ownerId } ?: 0L
                    if (record.childId!! <= 0L) record.childId = null
                    record.parentId = null
                }
                data.updateRoomSqlCircle(record)
            }
            mode == 1 -> {
                val file = currentFile
                if (file == null || file.id == null || file.id!! <= 0L) {
                    Toast.makeText(this, "请选择文件", Toast.LENGTH_SHORT).show()
                    return
                }
                data.createRoomCircle(file.id!!, record)
            }
            else -> {
                // A new online circle needs a positive owner id for the current map name.
                val ownerId = olMapName?.let { data.findRoomOlByName(it)?.ownerId } ?: 0L
                if (ownerId <= 0L) {
                    Toast.makeText(this, "当前在线地图不可用", Toast.LENGTH_SHORT).show()
                    return
                }
                data.createOnlineRoomCircle(ownerId, record)
            }
        }
        finishWithCircle(saved)
    }

    private fun finishWithCircle(saved: DetailRecord?) {
        // Success is judged only by a positive timestamp; a null result or a timestamp of 0 or
        // less shows a toast and keeps the screen open.
        val timestamp = saved?.timestamp ?: 0L
        if (timestamp <= 0L) {
            Toast.makeText(this, "圆保存失败", Toast.LENGTH_SHORT).show()
            return
        }
        data.showRoomSqlCircleById(timestamp)
        // The caller gets the saved timestamp as "id", together with a datatype of 4, "one" and
        // DataManagerComposeActivity's class name.
        setResult(RESULT_OK, Intent().apply {
            putExtra("id", timestamp)
            putExtra("datatype", 4)
            putExtra("data", "one")
            putExtra("datamanageractivity", DataManagerComposeActivity::class.java.name)
        })
        finish()
    }

    private fun setCircleTitle(value: String) {
        title = value
    }

    @JvmName("setDescriptionValue") private fun setDescription(value: String) {
        description = value
    }

    @JvmName("setFileNameValue") private fun setFileName(value: String) {
        fileName = value
    }

    /**
     * The one path for changing the selected file: it updates the label, closes the dropdown and
     * stores the id in data.
     */
    private fun setCurrentFile(file: RoomFile?) {
        currentFile = file
        setFileName(file?.title ?: "请选择文件")
        setBusy(false)
        // A null file or a file without an id is not passed to setCurrentFileId.
        file?.id?.let(data::setCurrentFileId)
    }

    @JvmName("setBusyValue") private fun setBusy(value: Boolean) {
        isBusy = value
    }

    private fun buildInfoText(): String {
        // Used when no positive radius came from the intent or record.
        if (radius <= 0.0) return "请先返回地图重新绘制圆形"
        return "半径：${radiusFormat.format(radius)}米\n圆心：${coordFormat.format(centerLat)}, ${coordFormat.format(centerLng)}"
    }

    private fun buildStyleSummary(): String {
        return "线宽 $lineWidth  ·  线色 ${lineColor.formatColor()}  ·  填充 ${fillColor.formatColor()}"
    }

    /**
     * Builds the style passed to StyleActivity from the current width and colors, with a point
     * ring around the center.
     */
    private fun buildStyle(): DrawPath {
        return DrawPath().apply {
            type = 2
            strokeWidth = lineWidth
            strokeColor = lineColor
            fillColor = this@CircleSaveActivity.fillColor
            smoothLevel = 2
            points = buildCirclePoints()
        }
    }

    private fun buildCirclePoints(): ArrayList<GeoPoint> {
        val gcj = CoordConverter.toGcj02(centerLat, centerLng, 0)
        // Points come from GeoUtils.circlePoints around the GCJ-02 center, with the radius floored
        // at 1 m, and are copied into GeoPoint objects.
        return ArrayList(GeoUtils.circlePoints(gcj, radius.coerceAtLeast(1.0)).map {
            GeoPoint().apply {
                latitude = it.latitude
                longitude = it.longitude
            }
        })
    }

    private fun createFile() {
        val fileName = newFileName.trim()
        if (fileName.isEmpty()) return
        // Titles must match exactly to count as duplicates, and the check runs against the cached
        // allFiles.
        if (allFiles.any { it.title == fileName }) {
            Toast.makeText(this, "文件已存在", Toast.LENGTH_LONG).show()
            return
        }
        val created = data.createRoomFiles(fileName)
        // Reloading resets currentFile to the default file, so the new file is selected only after
        // the reload.
        loadFiles()
        setCurrentFile(created)
        hideNewFile()
    }

    /**
     * Masking to the unsigned 32-bit value keeps eight hex digits, e.g. -16777216 becomes
     * "#FF000000".
     */
    private fun Int.formatColor(): String = String.format("#%08X", this.toLong() and 0xffffffffL)

    companion object
}
