/*
 * Shows the stored coordinate files in a Compose screen and turns its button callbacks into
 * database, dialog and navigation actions. onCreate reads the saved sort type and loads the list
 * before composing. Each callback that changes data reloads the list through loadFiles into
 * Compose state, so the screen redraws. Importing first checks storage access, then opens
 * AddFileActivity through importLauncher, which runs the stored onImported callback when that
 * screen returns.
 */
package com.zalronex.coordinatemap.Activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat
import com.zalronex.coordinatemap.Class.StringNubSort
import com.zalronex.greendao.DaoSession
import com.zalronex.greendao.Files
import com.zalronex.greendao.FilesDao
import java.util.Collections

class FileManagerComposeActivity : ComponentActivity() {

    /**
     * The DAO session, DAO and database handle are fetched from data only on first use, which
     * happens after onCreate starts.
     */
    private val daoSession: DaoSession by lazy { data.getmDaoSession() }
    private val filesDao: FilesDao by lazy { daoSession.filesDao }
    private val db by lazy { data.getDb() }
    /**
     * The "type" key in this private preferences file keeps the chosen sort order across launches.
     */
    private val spfFileSort: SharedPreferences by lazy { getSharedPreferences("spfSort", Context.MODE_PRIVATE) }

    // The list is refreshed when the import screen closes, and the import starts once storage access is answered.
    private var onImported: () -> Unit = {}
    /**
     * Both launchers are registered while the activity is being constructed, as the Activity
     * Result API requires registration before the activity starts.
     */
    private val importLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onImported() }
    private val storagePermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        // From Android 11 this permission is never granted; importfile asks for all-files access instead.
        if (granted || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) importfile(onImported)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, true)

        // Reading the sort type and files before setContent lets the first composition show a full
        // list.
        val initialSortType = loadSortType()
        val initialFiles = loadFiles(initialSortType)

        setContent {
            // Callbacks assign a new list to this state instead of changing the old one, which
            // makes Compose recompose.
            var files by remember { mutableStateOf(initialFiles) }
            var sortType by remember { mutableStateOf(initialSortType) }

            // System back goes to the map screen the same way as the on-screen back action.
            BackHandler { startMainAndFinish() }

            FileManagerScreen(
                files = files,
                onBack = { startMainAndFinish() },
                onRefresh = { files = loadFiles(sortType) },
                onOpenDataManager = { openDataManager(it) },
                onCreateFile = { showNewFileDialog { files = loadFiles(sortType) } },
                onImportFile = { importFileEntry { files = loadFiles(sortType) } },
                onShowAllFiles = { showAllFiles(it) },
                onDeleteFile = { deleteFile(it); files = loadFiles(sortType) },
                sortType = sortType,
                onSortTypeChange = { type ->
                    saveSortType(type)
                    sortType = type
                    files = loadFiles(type)
                }
            )
        }
    }

    fun startMainAndFinish() {
        startActivity(Intent(this, MainMapsActivity::class.java))
        finish()
    }

    /**
     * Sort types: 1 is oldest first, 2 newest first, 3 and 4 sort by Title and then by
     * StringNubSort.
     */
    fun loadFiles(sortType: Int): List<Files> {
        return when (sortType) {
            1 -> filesDao.queryBuilder().orderAsc(FilesDao.Properties.Createtime).list()
            2 -> filesDao.queryBuilder().orderDesc(FilesDao.Properties.Createtime).list()
            3 -> {
                val files = filesDao.queryBuilder().orderAsc(FilesDao.Properties.Title).list()
                // Collections.sort is stable, so items the comparator treats as equal keep the
                // Title order from the query.
                Collections.sort(files, StringNubSort(1, 1))
                files
            }
            4 -> {
                val files = filesDao.queryBuilder().orderDesc(FilesDao.Properties.Title).list()
                Collections.sort(files, StringNubSort(2, 1))
                files
            }
            else -> filesDao.loadAll()
        }
    }

    /**
     * Without a saved value the list starts oldest first.
     */
    private fun loadSortType(): Int = spfFileSort.getInt("type", 1)

    fun saveSortType(type: Int) {
        // apply writes in the background, so the new value is read back at once but may not be on
        // disk yet.
        spfFileSort.edit().putInt("type", type).apply()
    }

    fun openDataManager(files: Files) {
        val intent = Intent(this, DataManagerActivity::class.java)
        intent.putExtra("path", files.getPath())
        intent.putExtra("id", files.getId())
        intent.putExtra("filename", files.getTitle())
        intent.putExtra("CoordStyle", files.getCdstyle())
        intent.putExtra("DataStyle", files.getDatastyle())
        startActivity(intent)
    }

    fun showNewFileDialog(onCreated: () -> Unit) {
        val et = AppCompatEditText(this)
        AlertDialog.Builder(this)
            .setTitle("请输入文件名")
            .setView(et)
            .setPositiveButton("确定") { _, _ ->
                val file = et.text.toString()
                // An empty or duplicate name just closes the dialog; onCreated, and so the list
                // reload, runs only after a file is created.
                if (file.isNotEmpty() && !isNameRepeat(file)) {
                    data.createFiles(file)
                    onCreated()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Titles are compared exactly, so "a" and "A" count as different; a match also shows a toast.
     */
    private fun isNameRepeat(name: String): Boolean {
        for (files in filesDao.loadAll()) {
            if (name == files.getTitle()) {
                Toast.makeText(this, "文件不能重名", Toast.LENGTH_LONG).show()
                return true
            }
        }
        return false
    }

    fun importFileEntry(onImported: () -> Unit) {
        // The callback is stored on the activity because the launchers read onImported when their
        // result arrives.
        this.onImported = onImported
        val needPermission = mutableListOf<String>()
        // Only write access is checked; if it is granted, the import starts without a dialog.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            needPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (needPermission.isEmpty()) {
            importfile(onImported)
        } else {
            AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("需要本地读写权限，用于数据的导入和存储")
                .setPositiveButton("立刻授权") { _, _ ->
                    storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                .setNegativeButton("取消授权", null)
                .create()
                .show()
        }
    }

    // On Android 11+ the all-files access setting must be granted before importing
    private fun importfile(onImported: () -> Unit) {
        // On Android 11 and later, without all-files access the user is sent to settings and
        // nothing is imported, so they must start the import again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
            } else {
                importLauncher.launch(Intent(this, AddFileActivity::class.java))
            }
        } else {
            importLauncher.launch(Intent(this, AddFileActivity::class.java))
        }
    }

    /**
     * Copies every point, polyline and polygon of the file into the show data, then opens the map
     * screen.
     */
    fun showAllFiles(files: Files) {
        val pointItems = files.getPointItems()
        val polyItems = files.getPolyItems()
        val polygonItems = files.getPolygonItems()

        try {
            // The inserts share one transaction; if any createShowdata throws, endTransaction runs
            // without the success flag and all of them are rolled back.
            db.beginTransaction()
            for (pointData in pointItems) {
                data.createShowdata(pointData)
            }
            for (polyline in polyItems) {
                data.createShowdata(polyline)
            }
            for (polygon in polygonItems) {
                data.createShowdata(polygon)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        val intent = Intent(this, MainMapsActivity::class.java)
        // The "data" extra set to "more" goes to MainMapsActivity, which reads it.
        intent.putExtra("data", "more")
        startActivity(intent)
    }

    private fun deleteFile(files: Files) {
        // A file with this exact title is kept and a toast is shown; any other file goes to
        // data.deleteFile.
        if (files.getTitle() == "我的收藏") {
            Toast.makeText(this, "默认文件不能删除", Toast.LENGTH_SHORT).show()
        } else {
            data.deleteFile(files)
        }
    }

    companion object {
        private const val REQUEST_ADD_FILE = 1001
    }
}
