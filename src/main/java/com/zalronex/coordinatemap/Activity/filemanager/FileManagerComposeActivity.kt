/*
 * Lists the stored map files in a Compose screen, lets the user sort them, and carries out the
 * actions on each file: open, show or hide, show on the map, delete, rename, set the marker icon
 * for every point, export, create and import. Each change goes through the data object and is
 * followed by refreshFileList. That call rebuilds the FileItem list in the current sort order and
 * assigns it to a state the screen reads, so the screen recomposes. The sort mode is kept in
 * SharedPreferences and restored before the first build. Imports go through a picker, an extension
 * check and a format dialog before FileImporter.
 */
package com.zalronex.coordinatemap.Activity.filemanager

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.documentfile.provider.DocumentFile
import app.circle.model.ExtendedRecord
import app.circle.model.RoomFile
import app.circle.model.RoomPoint
import app.circle.model.SummaryRecord
import app.ixtator.FileImporter
import app.ixtator.FileItem
import app.ixtator.FileManagerScreen
import app.map.util.MarkerIcons2
import app.map.util.NaturalOrderComparator
import app.mapui.MarkerIconAdapter
import screen.ScreenUtils
import tracking.ActivityTracker
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.datamanager.DataManagerComposeActivity
import com.zalronex.coordinatemap.Activity.file.ImportAcitivity
import com.zalronex.coordinatemap.Activity.file.LocalFileComposeActivity
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import java.io.Serializable
import java.util.Collections
import java.util.Date

class FileManagerComposeActivity : ComponentActivity() {

    /**
     * Id of the file waiting for an export directory to be picked. 0 means none is waiting; it is
     * set by startExport and cleared by onExportDirectoryPicked.
     */
    private var pendingImportId: Long = 0L

    /**
     * Created on first use, which is the handleIntent call in onCreate. It also serves
     * showSettingsDialog for imports.
     */
    private val helper: FileImporter by lazy {
        FileImporter(this)
    }

    /**
     * Registered as a field initializer so it exists before the activity is started, as the
     * Activity Result API requires. A null uri means the picker was cancelled.
     */
    private val exportDirectoryLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri: Uri? ->
        onExportDirectoryPicked(uri)
    }

    private val openFileLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        onFilePicked(uri)
    }
    /**
     * Holds the sort mode under the key "type". It is read once in onCreate and written on every
     * sort change.
     */
    private val sortPreferences: SharedPreferences by lazy {
        getSharedPreferences("spfSort", MODE_PRIVATE)
    }
    // Every refresh is seen, even of an equal list: the rows read the shown state (data.isshow) as they compose.
    private val fileList = mutableStateOf<List<FileItem>>(emptyList(), neverEqualPolicy())
    /**
     * Current sort mode, 1 to 4, as handled in buildFileList. The screen reads it to mark the
     * active choice.
     */
    private val sortType = mutableIntStateOf(1)
    /**
     * Marker id last tapped in the icon dialog. It is set just before applyPointStyle reads it.
     */
    private var selectedOption: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setupStatusBar()
        data.get().addActivity(this)

        // Restored before the first refreshFileList so the initial list already uses the saved
        // order.
        sortType.intValue = loadSavedSortType()
        // The helper sees the launching intent before the list is first built.
        handleIntent(intent)
        refreshFileList()

        setContent {
            renderContent()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored first so that handleIntent's sanitized copy replaces this newer intent, not the
        // old one.
        setIntent(intent)
        handleIntent(intent)
        refreshFileList()
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
        // Rebuilds the list on every return, for example from DataManagerComposeActivity or
        // LocalFileComposeActivity, whose changes this screen would not otherwise see.
        refreshFileList()
    }

    @Composable
    private fun renderContent() {
        // System back behaves like the top bar back: it goes to the main map and finishes.
        BackHandler {
            onCloseClicked()
        }

        // The file list and sort mode are read during composition, so assigning either state later
        // recomposes this screen.
        FileManagerScreen(
            files = readFileList(fileList),
            isFileShown = { file -> isFileOpen(file) },
            onBack = { onTopBarBackClicked() },
            onOpenFile = { file -> onOpenDataClicked(file) },
            onToggleFile = { file -> onToggleVisibilityClicked(file) },
            onShowActions = { file -> onMoreClicked(file) },
            onLongDelete = { file -> onDeleteClicked(file) },
            onNewFile = { onNewFileClicked() },
            onImport = { onAddFileClicked() },
            currentSort = readSortType(sortType),
            onChangeSort = { onSortTypeChanged(it) }
        )
    }

    private fun setupStatusBar() {
        window.setStatusBarColor(Color.TRANSPARENT)
        WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(false)
    }

    private fun readFileList(state: MutableState<List<FileItem>>): List<FileItem> {
        return state.value
    }

    private fun readSortType(state: MutableIntState): Int {
        return state.intValue
    }

    private fun isFileOpen(file: FileItem): Boolean {
        return data.isshow(file.id)
    }

    private fun loadSavedSortType(): Int {
        return sortPreferences.getInt("type", 1)
    }

    /**
     * Copies the repository list so it can be sorted in place. Modes 1 and 2 sort by creation
     * time, oldest first or newest first. Modes 3 and 4 use NaturalOrderComparator with first
     * argument 1 or 2. Any other value keeps the order getAllRoomFiles returns.
     */
    private fun buildFileList(sortMode: Int): List<FileItem> {
        val files: MutableList<RoomFile> = data.getAllRoomFiles().toMutableList()
        when (sortMode) {
            1 -> files.sortWith(Comparator { f1, f2 -> compareByCreateTime(f1, f2) })
            2 -> files.sortWith(Comparator { f1, f2 -> compareByCreateTimeDesc(f1, f2) })
            3 -> Collections.sort<RoomFile>(files, NaturalOrderComparator(1, 1))
            4 -> Collections.sort<RoomFile>(files, NaturalOrderComparator(2, 1))
        }

        val fileItems = ArrayList<FileItem>()
        for (file in files) {
            // Files without an id are left out, since every action here looks files up by id.
            val fileId = file.id ?: continue
            fileItems.add(
                FileItem(
                    id = fileId,
                    displayName = file.title ?: "",
                    path = file.path ?: "",
                    createTime = file.createTime,
                    codStyle = file.cdStyle ?: 0,
                    dataStyle = file.dataStyle ?: 0,
                    pointStyle = file.markerId ?: 1
                )
            )
        }

        return fileItems
    }

    private fun compareByCreateTime(f1: RoomFile, f2: RoomFile): Int {
        return compareDates(f1.createTime, f2.createTime)
    }

    private fun compareByCreateTimeDesc(f1: RoomFile, f2: RoomFile): Int {
        // Swapped arguments reverse the order, so in mode 2 files without a date sort last.
        return compareDates(f2.createTime, f1.createTime)
    }

    /**
     * A null date counts as earlier than any date. In ascending order, [null, 5 May, 1 May]
     * becomes [null, 1 May, 5 May].
     */
    private fun compareDates(date1: Date?, date2: Date?): Int {
        return when {
            date1 == null && date2 == null -> 0
            date1 == null -> -1
            date2 == null -> 1
            else -> date1.compareTo(date2)
        }
    }

    private fun onAddFileClicked() {
        // The system picker, or the app's own folder (LocalFileComposeActivity hands its pick back through handleIntent).
        AlertDialog.Builder(this)
            .setItems(arrayOf<CharSequence>("选择文件", "应用文件夹")) { _, which ->
                if (which == 0) pickFile() else startActivity(Intent(this, LocalFileComposeActivity::class.java))
            }
            .show()
    }

    /**
     * Saves the mode before applying it, so the choice survives a restart. It then rebuilds the
     * list in the new order.
     */
    private fun onSortTypeChanged(type: Int) {
        saveSortType(type)
        sortType.intValue = type
        refreshFileList()
    }

    private fun onCloseClicked() {
        returnToMain()
    }

    private fun onTopBarBackClicked() {
        returnToMain()
    }

    private fun onOpenDataClicked(file: FileItem) {
        openDataManager(file)
    }

    private fun onToggleVisibilityClicked(file: FileItem) {
        toggleFileOpen(file)
    }

    private fun onMoreClicked(file: FileItem) {
        showFileMenu(file)
    }

    private fun onDeleteClicked(file: FileItem) {
        confirmDeleteFile(file)
    }

    private fun onNewFileClicked() {
        showNewFileDialog { onNewFileCreated() }
    }

    private fun onNewFileCreated() {
        refreshFileList()
    }

    private fun returnToMain() {
        // Passing false means no "data" extra, so the main screen gets no redirect.
        startMainActivity(false)
        finish()
    }


    private fun toggleFileOpen(u: FileItem) {
        // Does nothing if the file no longer exists. isshow decides whether this tap closes or
        // opens it.
        val roomFile = data.findRoomFileById(u.id) ?: return
        if (data.isshow(u.id)) {
            data.closeFile(roomFile)
        } else {
            data.openFile(roomFile)
        }
        refreshFileList()
    }


    private fun openDataManager(u: FileItem) {
        val intent = Intent(this, DataManagerComposeActivity::class.java)
        // The extras keys "path", "id", "CoordStyle" and "DataStyle" must match what
        // DataManagerComposeActivity reads.
        intent.putExtra("path", u.path)
        intent.putExtra("id", u.id)
        intent.putExtra("CoordStyle", u.codStyle)
        intent.putExtra("DataStyle", u.dataStyle)
        startActivity(intent)
    }

    private fun confirmDeleteFile(u: FileItem) {
        AlertDialog.Builder(this)
            .setTitle("文件删除")
            .setMessage("确定删除吗？")
            .setPositiveButton("确定") { _, _ ->
                deleteFile(u)
                // Runs after every confirmed delete, even when deleteFile refused the default
                // file.
                refreshFileList()
            }
            .setNegativeButton("取消", null)
            .show()
    }


    private fun deleteFile(u: FileItem) {
        // The default file is recognised only by its display name, so it cannot be deleted.
        if (u.displayName == "我的收藏") {
            Toast.makeText(this, "默认文件不能删除", Toast.LENGTH_SHORT).show()
            return
        }
        data.deleteRoomFileById(u.id)
    }

    private fun showNewFileDialog(onCompleted: () -> Unit) {
        val input = AppCompatEditText(this)
        AlertDialog.Builder(this)
            .setTitle("请输入文件名")
            .setView(input)
            .setPositiveButton("确定") { _, _ ->
                val fileName = input.text.toString()
                // An empty name does nothing. A taken name is refused, with the toast coming from
                // isNameTaken. Passing null as excludedId means every existing file counts as a
                // clash.
                if (fileName.isNotEmpty() && !isNameTaken(fileName, null)) {
                    data.createRoomFiles(fileName)
                    onCompleted()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun onExportDirectoryPicked(uri: Uri?) {
        if (uri != null) {
            contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            // The id is read and cleared before the check, so a later directory pick without a new
            // startExport starts nothing. The read and write permission taken above is
            // persistable, so the directory stays usable after this activity ends.
            val id = pendingImportId
            pendingImportId = 0L
            if (id > 0L) {
                val intent = Intent(this, ImportAcitivity::class.java)
                intent.putExtra("id", id)
                // The directory is passed as its uri string under "export_directory_uri", together
                // with the file id.
                intent.putExtra("export_directory_uri", uri.toString())
                startActivity(intent)
            }
        }
    }

    private fun refreshFileList() {
        fileList.value = buildFileList(sortType.intValue)
    }

    private fun startMainActivity(withRedirectExtra: Boolean) {
        startActivity(createMainIntent(withRedirectExtra))
    }

    private fun saveSortType(type: Int) {
        sortPreferences.edit().putInt("type", type).apply()
    }

    private fun showFileMenu(u: FileItem) {
        val items = arrayOf<CharSequence>("显示", "删除", "导出", "批量修改图标", "修改文件名")
        AlertDialog.Builder(this)
            .setItems(items) { dialog, which ->
                onMenuItemClicked(u, dialog, which)
            }
            .show()
    }

    private fun onMenuItemClicked(u: FileItem, dialog: DialogInterface, which: Int) {
        // The indexes follow the order of the items array in showFileMenu; reordering one requires
        // reordering the other. Delete opens its own confirmation dialog.
        when (which) {
            0 -> showFileOnMap(u)
            1 -> confirmDeleteFile(u)
            2 -> startExport(u)
            3 -> showMarkerIconDialog(u)
            4 -> showRenameDialog(u)
        }
        dialog.dismiss()
    }

    private fun showFileOnMap(u: FileItem) {
        val roomFile = data.findRoomFileById(u.id) ?: return
        val fileId = roomFile.id ?: return
        // All points, polylines and polygons are loaded before the transaction. The transaction
        // then only marks each one as shown.
        val points = data.getRoomFilePointItems(fileId)
        val polylines = data.getRoomFilePolylineItems(fileId)
        val polygons = data.getRoomFilePolygonItems(fileId)

        data.runInRoomTransaction {
            showAllItems(points, polylines, polygons)
        }

        // Passing true sends the "data" extra with "more" to the main map; this activity then
        // finishes.
        startMainActivity(true)
        finish()
    }

    private fun showAllItems(
        list: List<RoomPoint>,
        record: List<SummaryRecord>,
        records: List<ExtendedRecord>
    ) {
        for (point in list) data.showRoomPointData(point)
        for (polyline in record) data.showRoomSqlPolyline(polyline)
        for (polygon in records) data.showRoomSqlPolygon(polygon)
    }

    private fun startExport(u: FileItem) {
        // Remembers which file to export, because the directory picker result arrives later in a
        // separate callback.
        pendingImportId = u.id
        exportDirectoryLauncher.launch(null)
    }

    private fun showMarkerIconDialog(u: FileItem) {
        val view: View = LayoutInflater.from(this).inflate(R.layout.marker_grideview, null)
        val imgClose: ImageView = view.findViewById<ImageView>(R.id.img_close)!!
        val gridNumber = view.findViewById<GridView>(R.id.gride_number)!!
        val gridConman = view.findViewById<GridView>(R.id.gride_conman)!!
        val gridBase = view.findViewById<GridView>(R.id.gride_Base)!!
        val dialog = AlertDialog.Builder(this)
            .setView(view)
            .show()

        imgClose.setOnClickListener({ dismissDialog(dialog, it) })

        val width = ScreenUtils.getScreenWidth(this)
        // Fits as many icon columns as 48-unit cells allow across the screen width; a width of
        // 1080 gives 22 columns.
        val numColumns = (width / 48).toInt()

        gridConman.numColumns = numColumns
        gridConman.adapter = MarkerIconAdapter(this, MarkerIcons2.build101To136())

        gridBase.numColumns = numColumns
        gridBase.adapter = MarkerIconAdapter(this, MarkerIcons2.build1to5())

        gridNumber.numColumns = numColumns
        gridNumber.adapter = MarkerIconAdapter(this, MarkerIcons2.build201To248())

        // Base icons need no VIP. The position indexes a fresh call to the same builder that fed
        // the adapter, so both lists must come out in the same order.
        gridBase.setOnItemClickListener { _, _, position, _ ->
            selectedOption = MarkerIcons2.build1to5()[position] as Int
            applyPointStyle(u)
            dialog.dismiss()
        }
        // Common and number icons are VIP only
        gridConman.setOnItemClickListener { _, _, position, _ ->
            if (SpUtils.getVip() > 0) {
                selectedOption = MarkerIcons2.build101To136()[position] as Int
                applyPointStyle(u)
                dialog.dismiss()
            } else {
                // A non-VIP tap opens the upgrade screen and leaves the icon dialog open.
                startActivity(Intent(this, VipUpgradeActivity::class.java))
            }
        }
        gridNumber.setOnItemClickListener { _, _, position, _ ->
            if (SpUtils.getVip() > 0) {
                selectedOption = MarkerIcons2.build201To248()[position] as Int
                applyPointStyle(u)
                dialog.dismiss()
            } else {
                startActivity(Intent(this, VipUpgradeActivity::class.java))
            }
        }
    }

    /**
     * Writes the chosen marker to the file record and to each of its points, then rebuilds the
     * list so pointStyle shows the new marker. Files with no points only get the file record
     * updated.
     */
    private fun applyPointStyle(u: FileItem) {
        val roomFile = data.findRoomFileById(u.id) ?: return
        val fileId = roomFile.id ?: return
        val pointItems = data.getRoomFilePointItems(fileId)
        roomFile.markerId = selectedOption
        data.updateRoomFiles(roomFile)
        if (pointItems.isNotEmpty()) {
            for (point in pointItems) {
                point.markerId = selectedOption
            }
            data.updateRoomPointDataList(pointItems)
        }
        refreshFileList()
    }

    private fun dismissDialog(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun showRenameDialog(u: FileItem) {
        val input = AppCompatEditText(this)
        input.setText(u.displayName)
        AlertDialog.Builder(this)
            .setTitle("请输入文件名")
            .setView(input)
            .setPositiveButton("确定") { _, _ ->
                renameFile(input, u)
            }
            .setNegativeButton("取消", null)
            .show()
    }


    private fun renameFile(input: AppCompatEditText, u: FileItem) {
        val fileName = input.text.toString()
        // Blocks both renaming the default file and giving its name to another file. The check
        // runs before the empty and duplicate checks.
        if (fileName == "我的收藏" || u.displayName == "我的收藏") {
            Toast.makeText(this, "默认文件不能修改", Toast.LENGTH_SHORT).show()
            return
        }
        // Empty names return silently. A duplicate gets its toast inside isNameTaken. Excluding
        // the file's own id lets a rename keep the current title.
        if (fileName.isEmpty() || isNameTaken(fileName, u.id)) {
            return
        }
        val roomFile = data.findRoomFileById(u.id) ?: return
        roomFile.title = fileName
        data.updateRoomFiles(roomFile)
        refreshFileList()
    }



    /**
     * Exact, case-sensitive title match. It shows the duplicate toast itself before returning
     * true, so callers only need to stop.
     */
    private fun isNameTaken(name: String, excludedId: Long?): Boolean {
        for (file in data.getAllRoomFiles()) {
            if (name == file.title && file.id != excludedId) {
                Toast.makeText(this, "文件不能重名", Toast.LENGTH_LONG).show()
                return true
            }
        }
        return false
    }


    private fun showSettingsDialog(uri: Uri) {
        // These defaults are used when a radio group has nothing checked.
        var codType = 0
        var dataType = 1
        val view: View = layoutInflater.inflate(R.layout.dialog_file_setting, null)
        val csRadio: RadioGroup = view.findViewById<RadioGroup>(R.id.rg_codstyle)!!
        val dtRadio: RadioGroup = view.findViewById<RadioGroup>(R.id.rg_datastyle)!!
        AlertDialog.Builder(this)
            .setView(view)
            .setTitle("数据格式设置")
            .setPositiveButton("确定") { _, _ ->
                when (csRadio.checkedRadioButtonId) {
                    R.id.rb_wgs84 -> codType = 0
                    R.id.rb_bd -> codType = 1
                    R.id.rb_other -> codType = 2
                }
                when (dtRadio.checkedRadioButtonId) {
                    R.id.rb_dms -> dataType = 2
                    R.id.rb_decimal -> dataType = 1
                }
                // The import runs and the list is rebuilt only on OK; cancelling leaves the picked
                // uri unused.
                helper.importUri(uri, codType, dataType)
                refreshFileList()
            }
            .setNegativeButton("取消", null)
            .show()
    }



    private fun isSupportedFileType(fileName: String): Boolean {
        val lowerName = fileName.lowercase()
        return lowerName.endsWith(".txt") || lowerName.endsWith(".csv") ||
                lowerName.endsWith(".kml") || lowerName.endsWith(".ovkml") ||
                lowerName.endsWith(".kmz") || lowerName.endsWith(".ovkmz") ||
                lowerName.endsWith(".shp") || lowerName.endsWith(".xls") ||
                lowerName.endsWith(".xlsx") || lowerName.endsWith(".zip") ||
                lowerName.endsWith(".dxf")
    }

    private fun onFilePicked(uri: Uri?) {
        if (uri == null) {
            return
        }

        val docFile: DocumentFile? = DocumentFile.fromSingleUri(this, uri)
        // Falls back to the uri's last path segment when the provider gives no display name.
        val fileName = docFile?.name ?: uri.lastPathSegment.orEmpty()
        if (!isSupportedFileType(fileName)) {
            Toast.makeText(this, "暂不支持该文件类型", Toast.LENGTH_SHORT).show()
            return
        }
        // takePersistableUriPermission throws when the provider offers no persistable grant. The
        // failure is ignored, and the import continues with the access granted for this pick.
        runCatching {
            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        showSettingsDialog(uri)
    }

    private fun pickFile() {
        launchFilePicker()
    }

    private fun launchFilePicker() {
        openFileLauncher.launch(
            arrayOf(
                "*/*",
                "application/zip",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.google-earth.kml+xml",
                "text/plain",
                "text/csv"
            )
        )
    }


    private fun createMainIntent(withRedirectExtra: Boolean): Intent {
        val intent = Intent(this, MainMapsComposeActivity::class.java)
        if (withRedirectExtra) {
            intent.putExtra("data", "more")
        }
        // With CLEAR_TOP and SINGLE_TOP, an existing main map instance is brought forward, any
        // activities above it are cleared, and it receives this intent in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        return intent
    }

    private fun handleIntent(intent: Intent?) {
        helper.handleNewIntent(intent)
        if (Intent.ACTION_VIEW == intent?.action) {
            // Only view intents are replaced, so later reads of getIntent, such as in onCreate, no
            // longer carry the viewed data.
            setIntent(sanitizeIntent(intent))
        }
    }

    // Copy of the intent without action, data and clip data, keeping only plain extras
    private fun sanitizeIntent(intent: Intent): Intent {
        // Starts from a full copy, then removes every way the original could still reference the
        // viewed content.
        val copy = Intent(intent)
        copy.action = null
        copy.data = null
        copy.clipData = null
        val extras = Bundle()
        val src = intent.extras
        if (src != null) {
            // Order matters here: String, Boolean, Int, Long and Bundle are all Serializable or
            // Parcelable, so they are matched first and keep their typed puts. Values of any other
            // type are dropped.
            src.keySet().forEach { key ->
                when (val value = src.get(key)) {
                    is String -> extras.putString(key, value)
                    is Boolean -> extras.putBoolean(key, value)
                    is Int -> extras.putInt(key, value)
                    is Long -> extras.putLong(key, value)
                    is Bundle -> extras.putBundle(key, value)
                    is Serializable -> extras.putSerializable(key, value)
                    is Parcelable -> extras.putParcelable(key, value)
                }
            }
        }
        // replaceExtras discards all extras copied from the original and keeps only the rebuilt
        // set.
        copy.replaceExtras(extras)
        return copy
    }
}
