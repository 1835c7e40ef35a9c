/*
 * Edits one map point as a Compose form. The MapInfo parcel from the intent is turned by
 * RoomDataBuilder into a PointInfo, which WaypointComposeMapper flattens into the state properties
 * and lists that the composition reads. User actions either edit that state or flip show flags,
 * and each dialog is drawn at the end of the composition while its flag is true. Switching or
 * creating a file reloads the file list and custom field set through RoomDataBuilder, while the
 * reverse geocoder fills the address asynchronously. Saving packs all current state into a parcel
 * for RoomDataBuilder, then opens the map or finishes, depending on which screen launched the
 * editor.
 */
package com.zalronex.coordinatemap.Activity.waypoint

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import android.net.Uri
import app.map.util.UriPathResolver
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.model.LatLng
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import geo.CoordConverter
import kotlinx.coroutines.launch
import app.map.util.MapInfo
import app.map.util.MarkerIcons2.getIconResource as markerIconRes
import app.coordinate.MapIntents
import dto.PointInfo
import dto.FileSummary as UiEvent
import tracking.ActivityTracker
import waypoint.IconPickerDialog
import waypoint.InfoRow
import waypoint.InputDialog
import app.map.dialog.PhotoGrid
import app.roomdata.RoomDataBuilder
import waypoint.SelectionDialog
import app.map.dialog.WaypointSection as WaypointCard
import app.roomdata.WaypointComposeFileSnapshot
import app.roomdata.WaypointComposeMapper
import app.roomdata.WaypointFieldItem
import app.map.dialog.UnderlineTextInput as WaypointTextField

class WaypointComposeActivity : ComponentActivity() {

    /**
     * Request code for the photo viewer launched in previewPhoto; onActivityResult must refer to
     * it as this.requestCode because its own parameter has the same name.
     */
    private val requestCode = 50

    /**
     * Registered in a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires; each result goes to applyPickedUris.
     */
    private val photoPickerLauncher =
        registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris -> applyPickedUris(uris) }

    /**
     * Files offered in the file selector; the selector's indexes map straight back into this list,
     * so its order must match the labels shown.
     */
    private val files = mutableStateListOf<UiEvent>()
    /**
     * Custom fields rendered as text inputs; entries are replaced rather than mutated, so Compose
     * sees each change.
     */
    private val customFields = mutableStateListOf<WaypointFieldItem>()
    /**
     * Image paths shown in the photo grid and saved with the point; both the picker and the photo
     * viewer write to this list.
     */
    private val selectedPhotos = mutableStateListOf<String>()

    /**
     * File the point belongs to; its name heads the toolbar, and its fileId goes into the save
     * parcel and to data.setCurrentFileId.
     */
    private var currentFile by mutableStateOf<UiEvent?>(null)
    private var pointData by mutableStateOf<MapInfo?>(null)
    /**
     * Set from the snapshot's editingPointId, refreshed after each successful save, and passed to
     * file loads, file creation and saves.
     */
    private var fileId by mutableStateOf<Long?>(null)
    /**
     * Point used for reverse geocoding; a null or (0, 0) value blocks the automatic lookup on
     * load.
     */
    private var latLng by mutableStateOf<LatLng?>(null)
    private var contact by mutableStateOf("")
    private var remark by mutableStateOf("")
    private var address by mutableStateOf("")
    /**
     * Holds the snapshot's altitude text and is passed back unchanged through toParcel when
     * saving.
     */
    private var location by mutableStateOf("")
    private var position by mutableStateOf("")
    private var createTime by mutableStateOf("")
    /**
     * Marker icon id drawn on the icon button; it is 1 until applyFileDetails copies the point's
     * markerId.
     */
    private var iconType by mutableIntStateOf(1)

    // Confirmation dialog shown before leaving when opened from the main map
    private var showPhotos by mutableStateOf(false)
    /**
     * Each show flag drives one dialog at the end of the composition; the open and hide methods
     * below only toggle them.
     */
    private var showFileSelector by mutableStateOf(false)
    private var showFileNameDialog by mutableStateOf(false)
    private var showAddFieldDialog by mutableStateOf(false)
    private var showFieldNameDialog by mutableStateOf(false)
    private var showIconPicker by mutableStateOf(false)
    /**
     * Text buffers for the two input dialogs; each is cleared before its dialog opens and after a
     * successful add or create.
     */
    private var fieldName by mutableStateOf("")
    private var fileName by mutableStateOf("")

    /**
     * Applies a file load or creation result: the file list and custom fields are replaced
     * outright, while a null selectedFile keeps the current file. Values typed into the old custom
     * fields are dropped unless the snapshot carries them.
     */
    private fun applyFileResult(snapshot: WaypointComposeFileSnapshot) {
        files.clear()
        files.addAll(snapshot.files)
        currentFile = snapshot.selectedFile ?: currentFile
        setCustomFields(snapshot.fieldItems)
    }

    /**
     * Fills every form field from the loaded point in one pass, overwriting anything entered so
     * far, and passes the selected file's id to data.setCurrentFileId when a file is selected.
     */
    private fun applyFileDetails(pointInfo: PointInfo) {
        val snapshot = WaypointComposeMapper.toUiSnapshot(pointInfo)
        files.clear()
        files.addAll(snapshot.files)

        currentFile = snapshot.selectedFile
        fileId = snapshot.editingPointId
        contact = snapshot.pointName
        remark = snapshot.description
        address = snapshot.address
        location = snapshot.altitude
        createTime = snapshot.editTimeText
        position = snapshot.displayLocation
        iconType = snapshot.markerId
        latLng = snapshot.gcjPoint
        selectedPhotos.clear()
        selectedPhotos.addAll(snapshot.imagePaths)
        setCustomFields(snapshot.fieldItems)
        currentFile?.fileId?.let { data.setCurrentFileId(it) }
    }

    /**
     * Runs from onCreate before setContent, so the first composition already sees the loaded
     * state. A missing pointdata extra or a builder error message ends the activity.
     */
    private fun loadPointFromIntent() {
        val info = intent.getParcelableExtra<MapInfo>("pointdata") ?: run {
            finish()
            return
        }

        // Display format for the position text, read from default preferences and falling back to
        // "1" when unset or null.
        val coordinateFormat = data.getDefaultSharedPreferences(this)
            .getString("coordinatedisplayformat", "1") ?: "1"
        val ui = RoomDataBuilder.buildPointInfo(info, coordinateFormat)
        if (!ui.errorMessage.isNullOrEmpty()) {
            Toast.makeText(this, ui.errorMessage, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        pointData = info
        applyFileDetails(ui)

        // Looks up an address automatically only when the stored point had none; a point at
        // exactly (0, 0) counts as having no coordinates.
        if (address.isEmpty() && isValidLatLng(latLng)) {
            reverseGeocode()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both system bars use the dark style, the navigation bar tinted with the window
        // background; content can draw behind them because the layout applies statusBarsPadding
        // and navigationBarsPadding itself.
        enableEdgeToEdge(
            SystemBarStyle.dark(0),
            SystemBarStyle.dark(ContextCompat.getColor(this, R.color.windowBackground)),
        )
        WindowCompat.setDecorFitsSystemWindows(window, false)
        data.get().addActivity(this)
        loadPointFromIntent()

        setContent {
            // System back goes through closeOrReturn, the same path as the toolbar arrow, so both
            // ask for confirmation when the editor was opened from the main map.
            BackHandler { closeOrReturn() }
            WaypointComposeContent()
        }
    }

    /**
     * Both lifecycle callbacks forward to ActivityTracker after the framework call.
     */
    override fun onPause() {
        super.onPause()
        ActivityTracker.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
    }

    /**
     * Reads the activity's state properties directly, so any change to them recomposes the form;
     * dialogs are drawn after the Surface and only while their flag is true.
     */
    @Composable
    private fun WaypointComposeContent() {
        // Fallback title when no file is selected yet.
        val fileTitle = currentFile?.name ?: "未选择文件"
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = colorResource(R.color.windowBackground),
        ) {
            Column(Modifier.fillMaxSize().navigationBarsPadding()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.colorPrimary))
                        .statusBarsPadding()
                        .height(56.dp)
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconButton(onClick = ::closeOrReturn) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
                    }
                    TextButton(onClick = ::openFileSelector, modifier = Modifier.weight(1f)) {
                        Text(
                            text = fileTitle,
                            color = Color.White,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                    // Clears any earlier name so the new-file dialog always opens empty.
                    IconButton(onClick = {
                        fileName = ""
                        openFileNameDialog()
                    }) {
                        Icon(Icons.Filled.Add, contentDescription = "新建文件", tint = Color.White)
                    }
                    // Saving runs synchronously from this click handler through
                    // saveFileToDatabase.
                    IconButton(onClick = ::saveFileToDatabase) {
                        Icon(Icons.Filled.Check, contentDescription = "保存", tint = Color.White)
                    }
                }

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    WaypointCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Arguments are positional: value, change callback, modifier, label,
                            // and a trailing flag that only the name field passes.
                            WaypointTextField(
                                contact,
                                { value -> contact = value },
                                Modifier.weight(1f),
                                { Text("名称") },
                                true,
                            )
                            Spacer(Modifier.width(12.dp))
                            IconButton(onClick = ::openIconPicker, modifier = Modifier.size(56.dp)) {
                                // The icon follows iconType, so choosing a new icon redraws this
                                // button.
                                Icon(
                                    painter = painterResource(markerIconRes(iconType, false)),
                                    contentDescription = "图标",
                                    modifier = Modifier.size(34.dp),
                                    tint = Color.Unspecified,
                                )
                            }
                        }
                        Spacer(Modifier.height(12.dp))
                        WaypointTextField(
                            remark,
                            { value -> remark = value },
                            Modifier.fillMaxWidth(),
                            { Text("备注") },
                        )
                    }

                    WaypointCard {
                        InfoRow("创建时间", createTime)
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = "地址",
                            color = colorResource(R.color.textcolor),
                            fontWeight = FontWeight.Bold,
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            WaypointTextField(
                                address,
                                { value -> address = value },
                                Modifier.weight(1f),
                                null,
                            )
                            Spacer(Modifier.width(8.dp))
                            // Re-runs the reverse geocoder; a found address replaces whatever is
                            // in the field, including text the user typed.
                            Button(
                                onClick = ::onLocateClick,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = colorResource(R.color.colorPrimary),
                                ),
                            ) {
                                Text("获取地址")
                            }
                        }
                        Spacer(Modifier.height(12.dp))
                        InfoRow("位置", position)
                        Spacer(Modifier.height(12.dp))
                    }

                    WaypointCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = "字段",
                                modifier = Modifier.weight(1f),
                                color = colorResource(R.color.colorPrimary),
                                fontWeight = FontWeight.Bold,
                            )
                            TextButton(onClick = ::openAddFieldDialog) {
                                Text("添加字段")
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                        // An empty list shows a placeholder instead of inputs.
                        if (customFields.isEmpty()) {
                            Text(
                                text = "暂无字段",
                                color = colorResource(R.color.textcontent),
                            )
                        } else {
                            // Each input writes back by its index in the current composition; an
                            // insert at the front recomposes the list, so the callbacks rebind to
                            // the new positions.
                            customFields.forEachIndexed { index, item ->
                                WaypointTextField(
                                    item.value,
                                    { value -> setCustomFieldValue(index, value) },
                                    Modifier.fillMaxWidth().padding(bottom = 8.dp),
                                    { Text(item.name) },
                                )
                            }
                        }
                    }

                    WaypointCard {
                        Text(
                            text = "照片",
                            color = colorResource(R.color.textcolor),
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.height(12.dp))
                        // A plain copy of the photo list is passed along with callbacks for adding
                        // photos and opening the viewer at an index.
                        PhotoGrid(
                            selectedPhotos.toList(),
                            ::onPickPhotosClick,
                            ::previewPhoto,
                        )
                    }
                }
            }
        }

        // Discard confirmation: confirming closes the activity without saving, while dismissing or
        // cancelling only hides the dialog.
        if (showPhotos) {
            AlertDialog(
                onDismissRequest = ::hidePhotos,
                confirmButton = {
                    TextButton(onClick = ::onCloseClick) {
                        Text("确定")
                    }
                },
                dismissButton = {
                    TextButton(onClick = ::hidePhotos) {
                        Text("取消")
                    }
                },
                title = { Text("提示") },
                text = { Text("确定放弃本次编辑吗？") },
            )
        }

        if (showFileSelector) {
            // Null names get a fallback label; the chosen index selects from files in the same
            // order.
            SelectionDialog(
                "选择文件",
                files.map { file -> file.name ?: "未命名" },
                ::hideFileSelector,
                ::onFileSelected,
            )
        }

        if (showFileNameDialog) {
            // Confirming runs createNewFile, which leaves the dialog open when the trimmed name is
            // empty or creation fails.
            InputDialog(
                "请输入文件名",
                fileName,
                { value -> fileName = value },
                ::hideFileNameDialog,
                ::createNewFile,
            )
        }

        if (showAddFieldDialog) {
            // Three options: the first two add fixed-name fields, and the third asks for a custom
            // name behind a VIP check.
            SelectionDialog(
                "添加字段",
                listOf("电话", "邮箱", "自定义字段"),
                ::hideAddFieldDialog,
                ::onAddFieldOptionSelected,
            )
        }

        if (showFieldNameDialog) {
            InputDialog(
                "请输入字段名",
                fieldName,
                { value -> fieldName = value },
                ::hideFieldNameDialog,
                ::addCustomField,
            )
        }

        if (showIconPicker) {
            // The picker reports the chosen type plus a flag that selectIconType treats as a VIP
            // gate.
            IconPickerDialog(
                iconType,
                ::hideIconPicker,
                ::selectIconType,
            )
        }
    }

    /**
     * Confirm path of the discard dialog: hides it, then finishes without saving.
     */
    private fun onCloseClick() {
        hidePhotos()
        finish()
    }

    private fun onPickPhotosClick() {
        launchPhotoPicker()
    }

    private fun hidePhotos() {
        showPhotos = false
    }

    /**
     * The index comes from the selection dialog, whose labels were built from files in order.
     */
    private fun onFileSelected(index: Int) {
        saveSelectedFile(files[index])
    }

    private fun onLocateClick() {
        reverseGeocode()
    }

    private fun openFileSelector() {
        showFileSelector = true
    }

    private fun hideFileSelector() {
        showFileSelector = false
    }

    private fun openFileNameDialog() {
        showFileNameDialog = true
    }

    private fun hideFileNameDialog() {
        showFileNameDialog = false
    }

    private fun openAddFieldDialog() {
        showAddFieldDialog = true
    }

    private fun hideAddFieldDialog() {
        showAddFieldDialog = false
    }

    private fun openIconPicker() {
        showIconPicker = true
    }

    private fun hideIconPicker() {
        showIconPicker = false
    }

    private fun openFieldNameDialog() {
        showFieldNameDialog = true
    }

    private fun hideFieldNameDialog() {
        showFieldNameDialog = false
    }

    /**
     * Indexes 0 and 1 insert fixed-name fields at the top; any other index is the custom option. A
     * VIP user gets the name dialog stacked over the still-open option dialog, and addCustomField
     * later closes both. Other users are sent to the upgrade screen and the option dialog closes.
     */
    private fun onAddFieldOptionSelected(index: Int) {
        when (index) {
            0 -> addCustomFieldByName("电话")
            1 -> addCustomFieldByName("邮箱")
            else -> {
                // Custom field names are a VIP feature
                if (SpUtils.getVip() > 0) {
                    fieldName = ""
                    openFieldNameDialog()
                } else {
                    startActivity(Intent(this, VipUpgradeActivity::class.java))
                    hideAddFieldDialog()
                }
            }
        }
    }

    /**
     * Loads the chosen file's field set for the edited point id, applies it, then closes the
     * selector.
     */
    private fun saveSelectedFile(file: UiEvent) {
        val snapshot = WaypointComposeMapper.toSnapshot(
            RoomDataBuilder.loadRoomInfo(file.fileId, fileId),
        )
        applyFileResult(snapshot)
        hideFileSelector()
    }

    /**
     * copy makes a new item that is written back by index, which is the change the state list
     * reports to Compose.
     */
    private fun setCustomFieldValue(index: Int, value: String) {
        customFields[index] = customFields[index].copy(value = value)
    }

    /**
     * A blank trimmed name returns without feedback and keeps the dialog open; a creation error
     * shows a long toast and also keeps it open. On success applyFileResult replaces files and
     * fields and selects the new file when the snapshot names one.
     */
    private fun createNewFile() {
        val name = fileName.trim()
        if (name.isEmpty()) return

        val snapshot = WaypointComposeMapper.toSnapshot(
            RoomDataBuilder.createRoomFile(name, fileId),
        )
        if (!snapshot.errorMessage.isNullOrEmpty()) {
            Toast.makeText(this, snapshot.errorMessage, Toast.LENGTH_LONG).show()
            return
        }

        applyFileResult(snapshot)
        fileName = ""
        hideFileNameDialog()
    }

    /**
     * Only an editor opened with activity "mainactivity" asks before discarding edits; every other
     * caller, including a null pointData, finishes at once.
     */
    private fun closeOrReturn() {
        if (pointData?.activity == "mainactivity") {
            showPhotos = true
        } else {
            finish()
        }
    }

    /**
     * Only exactly (0.0, 0.0) counts as unset: (0.0, 116.4) is valid, while a null point is not.
     */
    private fun isValidLatLng(lng: LatLng?): Boolean {
        if (lng == null) return false
        return lng.latitude != 0.0 || lng.longitude != 0.0
    }

    /**
     * Opens the viewer on a copy of the current paths with deletion enabled; the edited list comes
     * back through onActivityResult.
     */
    private fun previewPhoto(index: Int) {
        preview.PhotoViewer.builder()
            .setPhotos(ArrayList(selectedPhotos))
            .setCurrentItem(index)
            .setShowDeleteButton(true)
            .start(this, requestCode)
    }

    /**
     * Checks run in order: blank name, exact duplicate name, then size. With 12 or more fields
     * already present the add is refused; otherwise the field is appended with an empty value and
     * both field dialogs close.
     */
    private fun addCustomField() {
        val name = fieldName.trim()
        when {
            name.isEmpty() -> {
                Toast.makeText(this, "字段名不能为空", Toast.LENGTH_SHORT).show()
            }

            customFields.any { item -> item.name == name } -> {
                Toast.makeText(this, "字段已存在", Toast.LENGTH_SHORT).show()
            }

            customFields.size > 11 -> {
                Toast.makeText(this, "最多定义10个字段", Toast.LENGTH_SHORT).show()
            }

            else -> {
                customFields.add(WaypointFieldItem(name, ""))
                fieldName = ""
                hideFieldNameDialog()
                hideAddFieldDialog()
            }
        }
    }

    /**
     * Fixed-name fields skip the size check; a duplicate shows a toast and leaves the option
     * dialog open.
     */
    private fun addCustomFieldByName(name: String) {
        if (customFields.any { item -> item.name == name }) {
            Toast.makeText(this, "字段已存在", Toast.LENGTH_SHORT).show()
            return
        }

        // Inserted at index 0, so fixed-name fields sit before the fields addCustomField appends.
        customFields.add(0, WaypointFieldItem(name, ""))
        hideAddFieldDialog()
    }

    /**
     * Appends without removing duplicates, so picking the same image twice lists it twice.
     */
    private fun addPhotos(paths: List<String>) {
        selectedPhotos.addAll(paths)
    }

    private fun setCustomFields(fields: List<WaypointFieldItem>) {
        customFields.clear()
        customFields.addAll(fields)
    }

    /**
     * When openVipGate is true and the VIP level is 0 or below, the upgrade screen opens and
     * iconType stays unchanged; otherwise the type is applied. Either way the picker closes.
     */
    private fun selectIconType(type: Int, openVipGate: Boolean) {
        if (openVipGate && SpUtils.getVip() <= 0) {
            startActivity(Intent(this, VipUpgradeActivity::class.java))
            hideIconPicker()
            return
        }

        iconType = type
        hideIconPicker()
    }

    /**
     * Restricts the multi-picker to images.
     */
    private fun launchPhotoPicker() {
        photoPickerLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
        )
    }

    /**
     * A null list becomes empty. Each URI is resolved to a path and blanks are dropped, so picking
     * three images with one unresolvable adds two; nothing changes when none resolve.
     */
    private fun applyPickedUris(uris: List<Uri>?) {
        val next = uris.orEmpty()
            .mapNotNull { uri -> pathOf(uri).let { path -> if (path.isBlank()) null else path } }
        if (next.isNotEmpty()) {
            addPhotos(next)
        }
    }

    // The picked picture's file, copied into the app folder when the store gives no path.
    private fun pathOf(uri: Uri): String =
        UriPathResolver.resolveMediaPath(this, uri)
            ?: runCatching { UriPathResolver.resolveContentPath(this, uri) }.getOrNull() ?: ""

    /**
     * Handles only the photo viewer result: with RESULT_OK the returned list replaces
     * selectedPhotos entirely, so deletions made in the viewer take effect, while a missing extra
     * leaves the photos untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            intent?.getStringArrayListExtra("SELECTED_PHOTOS")?.let { paths ->
                selectedPhotos.clear()
                selectedPhotos.addAll(paths)
            }
        }
    }

    /**
     * Does nothing without a point. The stored point is converted with CoordConverter.toWgs84
     * before the lookup, which runs in lifecycleScope and so is cancelled if the activity is
     * destroyed first; a null or blank result shows a toast and keeps the current address.
     */
    private fun reverseGeocode() {
        val point = latLng ?: return
        val converted = CoordConverter.toWgs84(point.latitude, point.longitude, 2)
        lifecycleScope.launch {
            val result = AddressLookupContinuation.lookup(converted)
            if (result.isNullOrBlank()) {
                Toast.makeText(this@WaypointComposeActivity, "抱歉，未能找到结果", Toast.LENGTH_LONG).show()
            } else {
                address = result
            }
        }
    }

    /**
     * Returns silently when no point was loaded. The parcel is built from the current form state,
     * and on an error message a toast shows and the screen stays open.
     */
    private fun saveFileToDatabase() {
        val point = pointData ?: return
        val uiState = RoomDataBuilder.saveRoomPoint(
            WaypointComposeMapper.toParcel(
                point,
                currentFile?.fileId,
                fileId,
                contact,
                remark,
                address,
                location,
                iconType,
                customFields,
                selectedPhotos,
            ),
        )

        if (!uiState.errorMessage.isNullOrEmpty()) {
            Toast.makeText(this, uiState.errorMessage, Toast.LENGTH_SHORT).show()
            return
        }

        // Values returned by the save replace the current file and id, while nulls keep the
        // previous ones; the current file's id then goes to data.setCurrentFileId.
        currentFile = uiState.selectedFile ?: currentFile
        fileId = uiState.fileId ?: fileId
        currentFile?.fileId?.let { id -> data.setCurrentFileId(id) }

        // Without a returned id or point the screen stays open after a successful save. Otherwise
        // the launching screen decides: "mainactivity" and "datananageractivty" both open the
        // saved point on the map, differing only in the last flag, and any other caller just
        // finishes.
        val savedId = uiState.fileId ?: return
        val savedPoint = uiState.pointData ?: return
        when (point.activity) {
            "mainactivity" -> MapIntents.openOnMap(this, savedPoint, savedId, false)
            "datananageractivty" -> MapIntents.openOnMap(this, savedPoint, savedId, true)
            else -> finish()
        }
    }
}
