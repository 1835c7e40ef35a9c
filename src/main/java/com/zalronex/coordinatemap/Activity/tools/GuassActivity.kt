/*
 * Shows a list of coordinate systems and lets the user pick one, add one, edit a custom one or
 * delete one. The Compose state fields below drive the screen: changing selectedCoordinate,
 * pendingDelete or editForm opens or closes the matching dialog. onCreate reads the saved
 * selection from SharedPreferences and the map longitude from the intent, then fills the list from
 * the data store before setting the content. Saving a form parses its text fields and calls
 * GaussKruger.projectWithOffset; the result is written back to the store, and the list is rebuilt
 * from the store. Selection changes are written to the preferences and to the in-memory state
 * together.
 */
package com.zalronex.coordinatemap.Activity.tools

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.content.ContextCompat
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.R
import geo.GaussKruger
import compat.EdgeToEdgeHelper
import app.circle.model.RoomCoordinate
import tracking.ActivityTracker

class GuassActivity : ComponentActivity() {
    companion object

    /**
     * Rebuilt as a whole by reloadCoordinates, with the built-in entry (id -1) always first and
     * stored records after it; GuassScreen observes it as snapshot state.
     */
    private val coordinateList: SnapshotStateList<CoordinateSystemItem> = mutableStateListOf()
    /**
     * The value -1 stands for the built-in entry, and it is also the default read from
     * preferences. It is written back here when the selected stored record is deleted.
     */
    private var selectedId by mutableLongStateOf(-1L)
    /**
     * Map longitude taken from the "lng" intent extra, which defaults to 0.0;
     * defaultNameForLongitude treats 0.0 as "no longitude".
     */
    private var longitude by mutableStateOf(0.0)

    // 使用mutableStateOf来管理Dialog的显示状态
    private var selectedCoordinate by mutableStateOf<CoordinateSystemItem?>(null)
    /**
     * While this is non-null, the delete confirmation dialog is shown; each of its buttons and the
     * dismiss action set it back to null.
     */
    private var pendingDelete by mutableStateOf<CoordinateSystemItem?>(null)
    /**
     * A null editingId in this form means the save creates a new record. saveEditForm clears this
     * field only after a successful write, so a parse error keeps the dialog open with the user's
     * input.
     */
    private var editForm by mutableStateOf<CoordinateEditState?>(null)

    // 持久化存储坐标系选择
    private lateinit var coordinatePreferences : SharedPreferences

    /**
     * 各个坐标系
     */
    @JvmName("applySelectedId")
    private fun setSelectedId(id: Long) {
            selectedId = id
    }

    /**
     * 各个坐标系
     */
    @JvmName("applySelectedCoordinate")
    private fun setSelectedCoordinate(coord: CoordinateSystemItem?) {
        selectedCoordinate = coord
    }

    /**
     * 更新经度
     */
    @JvmName("applyLongitude")
    private fun setLongitude(lng: Double) {
        longitude = lng
    }

    /**
     * 删除确认
     */
    @JvmName("applyPendingDelete")
    private fun setPendingDelete(coord: CoordinateSystemItem?) {
        pendingDelete = coord
    }

    /**
     * 更新编辑表单
     */
    @JvmName("applyEditForm")
    private fun setEditForm(form: CoordinateEditState?) {
        editForm = form
    }

    @Composable
    private fun buildScreen() {
        MaterialTheme {
            buildContent()
        }
    }

    @Composable
    private fun buildContent() {
        // Reading the state-backed fields here subscribes this composable to them, so any setter
        // call recomposes the list and dialogs.
        val appCurrentSelectedId = selectedId
        val appLongitude = longitude
        val appCoordinateList = coordinateList
        val coordinateToConfirmDelete = pendingDelete
        val activeForm = editForm

        // System back finishes the activity directly, the same way the screen's onBack does.
        BackHandler { finishOnDismiss() }

        GuassScreen(
              coordinateList = appCoordinateList
            , selectedId = appCurrentSelectedId
            , mapLongitude = appLongitude
            , onBack = { finishOnBack() }
            , onAdd = { onAddClicked() }
            , onItemClick = { item -> onCoordinateSelected(item) }
        )

        // 操作菜单 Dialog
        val coord = selectedCoordinate
        // The action dialog lives only while selectedCoordinate is set. Each of its actions clears
        // it after acting, so the dialog closes before the delete or edit dialog takes over.
        coord?.let { safeCoord ->
            CoordinateActionDialog(
                  item = safeCoord
                , onDismiss = { resetSelection() }
                , onEdit = {editCoordinateAndReset(safeCoord)}
                , onDelete = {requestDeleteAndReset(safeCoord)}
                , onSelect = { applyCoordinateSelection(safeCoord) }
            )
        }

        // 删除确认对话框
        if (coordinateToConfirmDelete != null) {
            showDeleteConfirmation(coordinateToConfirmDelete)
        }
        // 编辑表单对话框
        if (activeForm != null) {
            // onUpdate swaps in the whole new form state on every change. onMidLongitudeClick
            // fills midLongitude from the map longitude through fillDefaultName.
            CoordinateEditDialog(
                  state = activeForm
                , mapLongitude = appLongitude
                , onDismiss = { clearEditForm() }
                , onUpdate = { form -> setEditFormAction(form) }
                , onMidLongitudeClick = { fillDefaultNameAction() }
                , onConfirm = { onSaveClicked() }
            )
        }
    }

    @Composable
    private fun showDeleteConfirmation(coordinate: CoordinateSystemItem) {
        AlertDialog(
            onDismissRequest = { dismissDelete() },
            confirmButton = {
                TextButton(onClick = { deleteCoordinate(coordinate) }) {
                    Text("删除")
                }
            },
            dismissButton = {
                TextButton(onClick = { clearPendingDelete() }) {
                    Text("取消")
                }
            },
            title = { Text("删除坐标系") },
            text = { Text("确定删除“${coordinate.title}”吗？") }
        )
    }

    /**
     * Builds the list subtitle: the central meridian part, then the DX/DY parts joined by " · ",
     * with all parts joined by "  ·  ". A record with midLat, diffX and diffY all null gets the
     * fallback text.
     */
    private fun buildCoordinateDescription(coord: RoomCoordinate): String {
        val descriptionParts = mutableListOf<String>()
        coord.midLat?.let { descriptionParts.add("中央经线 ${formatNumber(it)}") }
        if (coord.diffX != null || coord.diffY != null) {
            val delta = listOfNotNull(
                coord.diffX?.let { "DX ${formatNumber(it)}" },
                coord.diffY?.let { "DY ${formatNumber(it)}" }
            ).joinToString(" · ")
            descriptionParts.add(delta)
        }
        return descriptionParts
            .filterNot { it.isBlank() }
            .joinToString("  ·  ")
            .ifBlank { "自定义高斯坐标系" }
    }

    /**
     * A null value gives an empty string, so missing stored values show as empty form fields.
     */
    private fun formatNumber(value: Double?): String {
        return value?.let { decimalFormat.format(it) } ?: ""
    }

    private fun fillDefaultName() {
        val defaultName = defaultNameForLongitude()
        if (defaultName.isBlank()) return
        val form = editForm ?: return
        // The default goes into midLongitude, which saveEditForm parses as the central meridian.
        editForm = form.copy(midLongitude = defaultName)
    }

    private fun defaultNameForLongitude(): String {
        // Rounds to the nearest multiple of 3. For example, 116.4/3 = 38.8 rounds to 39, giving
        // 117. kotlin.math.round sends ties to the even number, so 115.5/3 = 38.5 rounds to 38,
        // giving 114.
        return if (longitude == 0.0) "" else formatNumber(3.0 * kotlin.math.round(longitude / 3.0))
    }

    /**
     * 保存表单后更新数据和界面
     */
    private fun saveEditForm() {
        val form = editForm ?: return
        try {
            // The central meridian is parsed first, so a malformed value aborts before any store
            // access.
            val dxValue = form.midLongitude.trim().toDouble()
            if (form.editingId != null) {
                // 编辑
                val coord = data.findRoomCoordinateDataById(form.editingId)
                    ?: return
                // A record counts as protected if its stored name matches the preset name or the
                // form carries the flag. For such a record only midLat changes, and the stored
                // lat, lon, x, y and diff values are kept.
                if (coord.name == "国家2000坐标系" || form.protectedPreset) {
                    // 用户预设坐标【仅】更新中央经线
                    coord.midLat = dxValue
                } else {
                    // 用户自定义坐标
                    val values = form.toGaussCoordinate()
                    // Receives latitude, longitude, x, y and the parsed meridian. The first two
                    // entries of the result are stored as diffX and diffY.
                    val proj = GaussKruger.projectWithOffset(
                        values.latitude,
                        values.longitude,
                        values.x,
                        values.y,
                        dxValue
                    )
                    coord.name = values.name
                    coord.midLat = dxValue
                    coord.lat = values.latitude
                    coord.lon = values.longitude
                    coord.x = values.x
                    coord.y = values.y
                    coord.diffX = proj[0]
                    coord.diffY = proj[1]
                }
                data.updateRoomCoordinateData(coord)
            } else {
                // 新建
                val values = form.toGaussCoordinate()
                val proj = GaussKruger.projectWithOffset(
                    values.latitude,
                    values.longitude,
                    values.x,
                    values.y,
                    dxValue
                )
                // The create path sets the same fields as the edit path, so both kinds of record
                // read back the same way in reloadCoordinates.
                val created = RoomCoordinate().apply {
                    name = (values.name)
                    midLat = (dxValue)
                    lat = (values.latitude)
                    lon = (values.longitude)
                    x = (values.x)
                    y = (values.y)
                    diffX = (proj[0])
                    diffY = (proj[1])
                }
                data.createRoomCoordinateData(created)
            }
            // The form is closed and the list reloaded only after the store call returns, so the
            // subtitles reflect the saved values.
            editForm = null
            reloadCoordinates()
        } catch (e: Exception) {
            Toast.makeText(this, "数据格式错误", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 存储选择结果
     */
    private fun saveSelectedId(id: Long) {
        // apply writes the value asynchronously while updating the in-memory preferences at once;
        // the state update after it moves the highlight in the list.
        val editor = coordinatePreferences.edit()
        editor.putLong("coorid", id)
        editor.apply()
        setSelectedId(id)
    }

    private fun deleteCoordinate(coordinate: CoordinateSystemItem) {
        // The confirmation is cleared first, so the dialog closes even when the built-in entry
        // returns early below.
        setPendingDelete(null)
        if (coordinate.builtIn) return
        data.deleteRoomCoordinateDataById(coordinate.id)
        // When the deleted record was the selection, the selection falls back to the built-in id,
        // -1, both in preferences and in state.
        if (selectedId == coordinate.id) {
            saveSelectedId(-1L)
        }
        reloadCoordinates()
    }

    /**
     * 刷新高斯列表
     */
    private fun reloadCoordinates() {
        coordinateList.clear()
        coordinateList.add(
            CoordinateSystemItem(
                id = -1L,
                title = "百度地图坐标系",
                subtitle = "内置坐标系",
                builtIn = true
            )
        )
        coordinateList.addAll(
            data.getRoomCoordinateDataList().mapNotNull { coord ->
            val id = coord.id ?: return@mapNotNull null
            CoordinateSystemItem(
                id = id,
                title = coord.name.orEmpty().ifBlank { "未命名坐标系" },
                subtitle = buildCoordinateDescription(coord),
                protectedPreset = coord.name == "国家2000坐标系",
                midLongitude = coord.midLat,
                diffX = coord.diffX,
                diffY = coord.diffY,
                latitude = coord.lat,
                longitude = coord.lon,
                x = coord.x,
                y = coord.y
            )
        })
    }

    private fun startNewForm() {
        // A new form is prefilled with the rounded meridian, or left empty when no longitude was
        // passed.
        editForm = CoordinateEditState(midLongitude = defaultNameForLongitude())
    }

    private fun openEditForm(coord: CoordinateSystemItem) {
        // Choosing edit on the built-in entry just selects it, since it has no stored record to
        // edit.
        if (coord.builtIn) {
            // 内置坐标系，直接选择
            val coorId = coord.id
            saveSelectedId(coorId)
        } else {
            // 自定义坐标系，编辑
            editForm = CoordinateEditState(
                editingId = coord.id,
                title = coord.title,
                midLongitude = formatNumber(coord.midLongitude),
                latitude = formatNumber(coord.latitude),
                longitude = formatNumber(coord.longitude),
                x = formatNumber(coord.x),
                y = formatNumber(coord.y),
                protectedPreset = coord.protectedPreset
            )
        }
    }

    /**
     * 解析表单数据，名称为空或数字格式有误时抛出异常
     */
    private fun CoordinateEditState.toGaussCoordinate(): ParsedCoordinateFields {
        val name = this.title.trim()
        if (name.isEmpty()) throw IllegalArgumentException("name")
        return ParsedCoordinateFields(
            name = name,
            latitude = this.latitude.trim().toDouble(),
            longitude = this.longitude.trim().toDouble(),
            x = this.x.trim().toDouble(),
            y = this.y.trim().toDouble()
        )
    }

    /**
     * 返回时结束Activity
     */
    private fun finishOnDismiss(){ finish() }
    private fun finishOnBack(){ finish() }

    /**
     * 高斯list事件
     */
    private fun onAddClicked(){ startNewForm() }
    private fun onCoordinateSelected(coord: CoordinateSystemItem){
        setSelectedCoordinate(coord) }

    /**
     * 高斯操作dialog事件
     */
    private fun resetSelection(){ setSelectedCoordinate(null) }
    private fun applyCoordinateSelection(coord: CoordinateSystemItem){
        // The choice is persisted before the action dialog is closed.
        saveSelectedId(coord.id)
        setSelectedCoordinate(null)
    }
    private fun editCoordinateAndReset(coord: CoordinateSystemItem){
        openEditForm(coord)
        setSelectedCoordinate(null)
    }
    private fun requestDeleteAndReset(coord: CoordinateSystemItem){
        setPendingDelete(coord)
        setSelectedCoordinate(null)
    }

    /**
     * 高斯删除确认dialog事件
     */
    private fun dismissDelete() { setPendingDelete(null) }
    private fun clearPendingDelete() { setPendingDelete(null) }

    /**
     * 编辑表单dialog事件
     */
    private fun clearEditForm() { setEditForm(null) }
    private fun setEditFormAction(form: CoordinateEditState) { setEditForm(form) }
    private fun fillDefaultNameAction() { fillDefaultName() }
    private fun onSaveClicked() { saveEditForm() }

    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both system bars use the dark style: the status bar is transparent, and the navigation
        // bar takes the windowBackground color.
        enableEdgeToEdge(
            SystemBarStyle.dark(Color.TRANSPARENT),
            SystemBarStyle.dark(ContextCompat.getColor(this, R.color.windowBackground))
        )
        EdgeToEdgeHelper.setFitsSystemWindows(window, false)
        // The preferences must be assigned before the saved id is read on the next line. The list
        // is loaded before setContent so that the first frame already has its items.
        coordinatePreferences = getSharedPreferences("spfcoor", Context.MODE_PRIVATE)
        setSelectedId(coordinatePreferences.getLong("coorid", -1L))
        setLongitude(intent.getDoubleExtra("lng", 0.0))
        data.get().addActivity(this)
        reloadCoordinates()
        setContent {
            buildScreen()
        }
    }

    override fun onPause() {
        // The tracker is notified before super.onPause here, and after super.onResume in onResume.
        ActivityTracker.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
    }
}
