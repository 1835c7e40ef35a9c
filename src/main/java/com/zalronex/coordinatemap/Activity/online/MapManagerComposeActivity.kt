/*
 * Keeps three tabs in Compose state fields: the user's own maps and the cooperative maps come from
 * the REST api through RxJava, and the cloud files come from an object-storage bucket listed one
 * folder level at a time. Each background call sets loading, which shows a LoadingDialog, and its
 * callback clears it again on the main thread through observeOn or runOnUiThread. Dialogs are
 * driven by flags and nullable fields. New map and new folder share one edit dialog, and
 * pendingAction decides what its confirm button does. The companion's …For functions let any
 * holder of an activity instance read or write this private state.
 */
package com.zalronex.coordinatemap.Activity.online

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog as ComposeAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.documentfile.provider.DocumentFile
import app.map.dialog.LoadingDialog
import app.map.dialog.MapManagerComposableSingletons
import app.map.dialog.UnderlineTextInput
import app.map.util.MapIntentKeys
import com.google.gson.JsonSyntaxException
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.bucket.GetBucketRequest
import com.tencent.cos.xml.model.bucket.GetBucketResult
import com.tencent.cos.xml.model.`object`.DeleteObjectRequest
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.DataModel.Common.BaseApi
import com.zalronex.coordinatemap.DataModel.Common.HttpControl
import com.zalronex.coordinatemap.DataModel.model.Bean.MapBean
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean
import com.zalronex.coordinatemap.DataModel.model.Res.BaseRespons
import com.zalronex.coordinatemap.Login.activity.LoginActivity
import com.zalronex.coordinatemap.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

/**
 * 在线地图管理：我的地图（新增、编辑、分享码、成员、删除、清空数据）、协作地图（分享码加入、打开）、云端文件。
 */
class MapManagerComposeActivity : ComponentActivity() {

    /**
     * Built on first use, which is the reloadUserMaps call at the end of onCreate.
     */
    private val api: BaseApi by lazy {
        HttpControl.getInstance(applicationContext).retrofit.create(BaseApi::class.java)
    }
    /**
     * One lazily built storage client, configured with REGION, serves listing, deletion, folder
     * creation, uploads and downloads.
     */
    private val cosXmlService: CosXmlService by lazy {
        CosXmlService(applicationContext, CosXmlServiceConfig.Builder().setRegion(REGION).builder())
    }

    /**
     * 0 is my maps, 1 is cooperative maps and 2 is cloud files; the screen's when treats any other
     * value as the cloud tab.
     */
    private var tab by mutableIntStateOf(0)
    private var userMaps by mutableStateOf(listOf<MapBean>())
    private var coopMaps by mutableStateOf(listOf<MapUserBean>())
    private var cloudFiles by mutableStateOf(listOf<CloudFileItem>())
    /**
     * "" is the bucket root and every other value ends in "/", such as "a/b/". Names are appended
     * to it directly to build upload and folder keys.
     */
    private var cloudPath by mutableStateOf("")
    /**
     * While true, a LoadingDialog covers the screen. Every request path sets it to false in its
     * callbacks.
     */
    private var loading by mutableStateOf(false)

    private var editDialogVisible by mutableStateOf(false)
    private var dialogTitle by mutableStateOf("")
    private var dialogInput by mutableStateOf("")
    private var dialogHint by mutableStateOf("")
    /**
     * This is not Compose state because it is only read on confirm. Its caller sets it together
     * with editDialogVisible. The action itself decides whether the dialog closes: createFolder
     * closes it only for a non-blank name.
     */
    private var pendingAction: (() -> Unit)? = null

    private var shareDialogShown by mutableStateOf(false)
    private var shareTargetMap by mutableStateOf<MapBean?>(null)
    private var shareCode by mutableStateOf("")
    /**
     * In hours. The default of 24 matches one of the EXPIRY_HOURS chips.
     */
    private var shareExpiry by mutableIntStateOf(24)

    /**
     * A non-null value shows DeleteDialog for that map.
     */
    private var deleteTargetMap by mutableStateOf<MapBean?>(null)

    var joinCode by mutableStateOf("")
    var showJoinDialog by mutableStateOf(false)

    /**
     * Carries the object key across the save-location picker, whose callback receives only the
     * chosen uri.
     */
    private var downloadPath: String? = null
    private lateinit var createDocument: ActivityResultLauncher<String>
    private lateinit var openDocument: ActivityResultLauncher<Array<String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both launchers are registered in onCreate, before the activity starts, as the
        // activity-result API requires. A null uri means the picker was cancelled, and nothing
        // happens.
        createDocument = registerForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
            val path = downloadPath
            if (uri != null && path != null) {
                downloadTo(path, uri)
            }
        }
        openDocument = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) {
                upload(uri)
            }
        }
        setContent {
            MaterialTheme {
                ManagerScreen()
            }
        }
        // Only the map lists load at start. The cloud listing loads when tab 2 is selected.
        reloadUserMaps()
    }

    // ---- members the composables and observers call ----

    fun saveAndOpenMap(id: String?, name: String?) {
        // Written with commit so the values are in place before the main map starts.
        data.spfOlMapSet.edit()
            .putString(MapIntentKeys.mapIdKey, id)
            .putInt(MapIntentKeys.mapTypeKey, MapIntentKeys.optionTwo)
            .putString(MapIntentKeys.mapNameKey, name)
            .commit()
        // 在线地图标识
        startActivity(Intent(this, MainMapsComposeActivity::class.java).putExtra(ONLINE_MAP_EXTRA, ONLINE_MAP_EXTRA))
        // Finishing removes the manager from the back stack, so leaving the main map does not
        // return here.
        finish()
    }

    fun setEditDialogShown(shown: Boolean) {
        editDialogVisible = shown
    }

    /** Reloads my maps and the cooperative maps. A failed load sends the user to log in. */
    fun reloadUserMaps() {
        loading = true
        // A null result counts as an empty list. A non-success answer shows the server message and
        // keeps the current list.
        request(api.RxGetMap(), { res ->
            if (res.isSuccess) userMaps = res.result ?: listOf() else toast(res.message)
        }, ::toLogin)
        // The cooperative maps are looked up by the user id that SpUtils stores, and this runs in
        // parallel with the request above.
        request(api.RxGetMapUserByUserId(com.zalronex.coordinatemap.DataModel.Common.SpUtils.getId()), { res ->
            if (res.isSuccess) coopMaps = res.result ?: listOf() else toast(res.message)
        }, ::toLogin)
    }

    /**
     * Timeouts and refused connections all map to one network message, and a Gson parse failure
     * maps to a JSON message. Any other throwable gives its own message, which may be null.
     */
    fun describeErrorOf(e: Throwable): String? =
        if (e is TimeoutException || e is SocketTimeoutException || e is ConnectException) "网路错误"
        else if (e is JsonSyntaxException) "Json格式出错了"
        else e.message

    /** Lists one folder level of the cloud bucket; path "" is the root, a folder path ends in "/". */
    fun reloadCloudFiles(path: String) {
        // The path is stored before the request, so the header and later reloads already use the
        // new folder while the listing is loading.
        cloudPath = path
        loading = true
        val request = GetBucketRequest(BUCKET)
        // A prefix with delimiter "/" returns only the direct children. With prefix "a/", the keys
        // "a/x.txt" and "a/b/y.txt" come back as the content "a/x.txt" and the common prefix
        // "a/b/".
        request.setPrefix(path)
        request.setDelimiter("/")
        cosXmlService.getBucketAsync(request, object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                // The listener runs off the main thread, so the state changes below go through
                // runOnUiThread.
                val list = (result as GetBucketResult).listBucket
                // A folder's shown name is the last segment of its prefix: "a/b/" becomes "a/b"
                // and then "b". The full prefix, slash included, is kept as the path so it can be
                // passed back into reloadCloudFiles. Folders get an empty size.
                val items = list.commonPrefixesList.map {
                    CloudFileItem(it.prefix.removeSuffix("/").substringAfterLast('/'), true, it.prefix, "")
                } + list.contentsList.map {
                    // A file's shown name is the part after the last '/': "a/x.txt" shows as
                    // "x.txt".
                    CloudFileItem(it.key.substringAfterLast('/'), false, it.key, formatSize(it.size))
                }
                runOnUiThread {
                    loading = false
                    cloudFiles = items
                }
            }

            override fun onFail(request: CosXmlRequest, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                runOnUiThread {
                    loading = false
                    // Either exception may be null. The service exception's message is preferred
                    // over the client one.
                    toast(serviceException?.message ?: clientException?.message)
                }
            }
        })
    }

    /** Asks where to save the object, then downloads it there (DownloadResultListener). */
    fun saveDownloadFileFor(path: String) {
        downloadPath = path
        // The suggested file name is the key's last segment: "a/b/x.txt" suggests "x.txt".
        createDocument.launch(File(path).name)
    }

    fun deleteCloudObjectFor(path: String) {
        AlertDialog.Builder(this)
            .setTitle("是否删除文件")
            .setPositiveButton("删除") { _, _ ->
                loading = true
                // The current folder is listed again whether the delete succeeds or fails.
                cosXmlService.deleteObjectAsync(DeleteObjectRequest(BUCKET, path), object : CosXmlResultListener {
                    override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                        runOnUiThread {
                            loading = false
                            toast("删除成功")
                            reloadCloudFiles(cloudPath)
                        }
                    }

                    override fun onFail(request: CosXmlRequest, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                        runOnUiThread {
                            loading = false
                            toast("删除失败")
                            reloadCloudFiles(cloudPath)
                        }
                    }
                })
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun downloadTo(path: String, uri: Uri) {
        loading = true
        // The object is downloaded into BASE_PATH/DownLoad first. DownloadResultListener receives
        // the key, that folder, the activity and the picked uri.
        val savePathDir = data.BASE_PATH + "/DownLoad"
        val transferManager = TransferManager(cosXmlService, TransferConfig.Builder().build())
        val task = transferManager.download(applicationContext, BUCKET, path, savePathDir)
        task.setTransferStateListener(NoOpTransferStateListener)
        task.setCosXmlResultListener(DownloadResultListener(path, savePathDir, this, uri))
    }

    /** Copies the picked file into the cache, then uploads it into the current cloud folder. */
    private fun upload(uri: Uri) {
        // The name comes from the document's display name, then the uri's last path segment, then
        // "file". Cutting at the last '/' drops any directory part, and an empty name, "." or ".."
        // falls back to "file", so the copy is written directly inside cacheDir.
        val name = (DocumentFile.fromSingleUri(this, uri)?.name ?: uri.lastPathSegment ?: "file").substringAfterLast('/')
            .takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: "file"
        val local = File(cacheDir, name)
        try {
            // The copy happens before loading is set. Any exception shows the upload-failed toast
            // and stops before a transfer is created.
            contentResolver.openInputStream(uri)?.use { input -> local.outputStream().use { input.copyTo(it) } }
        } catch (e: Exception) {
            toast("上传失败")
            return
        }
        loading = true
        val task = TransferManager(cosXmlService, TransferConfig.Builder().build())
            .upload(BUCKET, cloudPath + name, local.absolutePath, null)
        task.setCosXmlProgressListener(NoOpUploadProgressListener)
        task.setTransferStateListener(UploadStateListener())
        task.setCosXmlResultListener(cloudResult("上传成功", "上传失败"))
    }

    private fun createFolder() {
        // The name is trimmed. A blank name only shows a toast and leaves the dialog open.
        val name = dialogInput.trim()
        if (name.isEmpty()) {
            toast("请输入名称")
            return
        }
        editDialogVisible = false
        loading = true
        // A folder is a zero-byte object whose key ends in "/", which the delimiter listing
        // reports as a common prefix. With cloudPath "a/" and name "b", the key is "a/b/".
        cosXmlService.putObjectAsync(PutObjectRequest(BUCKET, cloudPath + name + "/", ByteArray(0)), cloudResult("创建成功", "创建失败"))
    }

    // Shows the outcome and lists the current folder again.
    private fun cloudResult(success: String, failure: String) = object : CosXmlResultListener {
        // Only the success path lists the folder again.
        override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
            runOnUiThread {
                loading = false
                toast(success)
                reloadCloudFiles(cloudPath)
            }
        }

        override fun onFail(request: CosXmlRequest, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
            runOnUiThread {
                loading = false
                toast(failure)
            }
        }
    }

    private fun createMap() {
        // The name is trimmed but the description is sent as typed. CreateMapObserver handles the
        // answer.
        val map = MapBean()
        map.name = dialogInput.trim()
        map.mapDescribe = dialogHint
        api.RxAddMap(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(CreateMapObserver(this))
    }

    private fun joinMap() {
        // The code is trimmed, and the answer goes to the same observer as map creation.
        api.RxJoinMap(joinCode.trim()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(CreateMapObserver(this))
    }

    private fun generateShareCode() {
        // Does nothing when no map is selected. A null code becomes "", which keeps the copy row
        // hidden.
        val map = shareTargetMap ?: return
        loading = true
        request(api.RxShareMap(map.id, shareExpiry), { res ->
            if (res.isSuccess) shareCode = res.result ?: "" else toast(res.message)
        }, { e -> toast(describeErrorOf(e)) })
    }

    /**
     * The hours go in as a plain number, so 72 is written as 72 even though its chip reads as 3
     * days.
     */
    private fun shareText(): String =
        "邀请你加入在线地图「" + (shareTargetMap?.name ?: "") + "」，分享码：" + shareCode + "，" + shareExpiry + "小时内有效"

    private fun copyShareText() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("share", shareText()))
        toast("已复制")
    }

    private fun deleteMap(map: MapBean) {
        loading = true
        request(api.RxDeleteMap(map.id), { res ->
            toast(res.message)
            // The server message is shown either way, but the list reloads only on success.
            if (res.isSuccess) reloadUserMaps()
        }, { e -> toast(describeErrorOf(e)) })
    }

    /**
     * Finishing here means going back from the login screen does not return to the manager.
     */
    private fun toLogin(e: Throwable) {
        toast(describeErrorOf(e))
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * Work runs on the io scheduler and results arrive on the main thread. Both paths clear
     * loading before calling back, so a callback can set it again, as reloadUserMaps does after a
     * delete.
     */
    private fun <T : BaseRespons> request(call: Observable<T>, onResult: (T) -> Unit, onError: (Throwable) -> Unit) {
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ res ->
                loading = false
                onResult(res)
            }, { e ->
                loading = false
                onError(e)
            })
    }

    private fun toast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Uses binary units, with thresholds at 1024 and 1048576. For example, 500 gives "500B", 1536
     * gives "1.5KB" and 5242880 gives "5.0MB". String.format uses the default locale, so the
     * decimal mark can differ.
     */
    private fun formatSize(size: Long): String =
        if (size < 1024) size.toString() + "B"
        else if (size < 1024 * 1024) String.format("%.1fKB", size / 1024.0)
        else String.format("%.1fMB", size / 1024.0 / 1024.0)

    // ---- screen ----

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun ManagerScreen() {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("在线地图", color = Color.White) },
                    navigationIcon = { IconButton(onClick = { finish() }, content = MapManagerComposableSingletons.backButton) },
                    actions = {
                        if (tab == 0) {
                            // The inputs are reset before opening, so text from an earlier dialog
                            // does not reappear.
                            TextButton(onClick = {
                                dialogTitle = "新建地图"
                                dialogInput = ""
                                dialogHint = ""
                                pendingAction = { createMap() }
                                editDialogVisible = true
                            }, content = MapManagerComposableSingletons.addButton)
                        }
                        if (tab == 2) {
                            // Accepts any MIME type. The picked uri goes to upload.
                            TextButton(onClick = { openDocument.launch(arrayOf("*/*")) }, content = MapManagerComposableSingletons.uploadButton)
                            TextButton(onClick = {
                                dialogTitle = "新建文件夹"
                                dialogInput = ""
                                dialogHint = ""
                                pendingAction = { createFolder() }
                                editDialogVisible = true
                            }, content = MapManagerComposableSingletons.newFolderButton)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = colorResource(R.color.colorPrimary))
                )
            }
        ) { padding ->
            Column(Modifier.padding(padding).fillMaxSize().background(Color(0xFFF5F5F5))) {
                // Selecting tab 2 relists the remembered cloudPath every time, so returning to
                // that tab refreshes the same folder.
                TabRow(selectedTabIndex = tab) {
                    TABS.forEachIndexed { index, title ->
                        Tab(selected = tab == index, onClick = {
                            tab = index
                            if (index == 2) reloadCloudFiles(cloudPath)
                        }, text = { Text(title) })
                    }
                }
                when (tab) {
                    0 -> {
                        val maps = userMaps
                        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            // A fresh MapListItem is built for each row with the whole list and
                            // the activity, and drawItem receives the item scope and the row
                            // index.
                            items(maps.size) { index -> MapListItem(maps, this@MapManagerComposeActivity).drawItem(this, index) }
                        }
                    }
                    1 -> {
                        val maps = coopMaps
                        TextButton(onClick = { showJoinDialog = true }, modifier = Modifier.padding(horizontal = 8.dp),
                            content = MapManagerComposableSingletons.joinByCodeButton)
                        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            items(maps.size) { index -> UserListItem(maps, this@MapManagerComposeActivity).drawItem(this, index) }
                        }
                    }
                    else -> {
                        val files = cloudFiles
                        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                            Text("/" + cloudPath, modifier = Modifier.weight(1f))
                            if (cloudPath.isNotEmpty()) {
                                // The parent path drops the last segment: "a/b/" becomes "a/b",
                                // then "a", then "a/". For "a/", there is no '/' left, so
                                // substringBeforeLast returns "" and the root is listed.
                                TextButton(onClick = {
                                    reloadCloudFiles(cloudPath.removeSuffix("/").substringBeforeLast('/', "").let { if (it.isEmpty()) it else "$it/" })
                                }) { Text("上一级") }
                            }
                        }
                        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            items(files.size) { index -> MapListItemContent(files, this@MapManagerComposeActivity).drawItem(this, index) }
                        }
                    }
                }
            }
        }
        // The dialogs are composed after the Scaffold, so they draw over it. LoadingDialog comes
        // last and sits above the others.
        if (editDialogVisible) EditDialog()
        if (showJoinDialog) JoinDialog()
        if (shareDialogShown) ShareDialog()
        deleteTargetMap?.let { DeleteDialog(it) }
        if (loading) LoadingDialog("请稍候")
    }

    @Composable
    private fun EditDialog() {
        // Confirm only runs pendingAction. Dismissing hides the dialog but keeps the typed text
        // until the next opening resets it.
        ComposeAlertDialog(
            onDismissRequest = { editDialogVisible = false },
            title = { Text(dialogTitle) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    UnderlineTextInput(dialogInput, { dialogInput = it }, Modifier.fillMaxWidth(),
                        label = MapManagerComposableSingletons.newFolderName, singleLine = true)
                    UnderlineTextInput(dialogHint, { dialogHint = it }, Modifier.fillMaxWidth(),
                        label = MapManagerComposableSingletons.newFolderDesc)
                }
            },
            confirmButton = { TextButton(onClick = { pendingAction?.invoke() }, content = MapManagerComposableSingletons.confirmButton) },
            dismissButton = { TextButton(onClick = { editDialogVisible = false }, content = MapManagerComposableSingletons.cancelEditButton) }
        )
    }

    @Composable
    private fun JoinDialog() {
        // Confirm sends the join request but does not change showJoinDialog here.
        ComposeAlertDialog(
            onDismissRequest = { showJoinDialog = false },
            title = MapManagerComposableSingletons.joinMapPrompt,
            text = {
                UnderlineTextInput(joinCode, { joinCode = it }, Modifier.fillMaxWidth(),
                    label = MapManagerComposableSingletons.shareCodeHint, singleLine = true)
            },
            confirmButton = { TextButton(onClick = { joinMap() }, content = MapManagerComposableSingletons.joinMapButton) },
            dismissButton = { TextButton(onClick = { showJoinDialog = false }, content = MapManagerComposableSingletons.cancelJoinButton) }
        )
    }

    @Composable
    private fun ShareDialog() {
        ComposeAlertDialog(
            onDismissRequest = { shareDialogShown = false },
            title = { Text("分享地图「" + (shareTargetMap?.name ?: "") + "」") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("有效期")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Periods under 24 hours are labelled in hours, and longer ones in whole
                        // days by integer division: 1 becomes 1 hour, 24 becomes 1 day and 168
                        // becomes 7 days.
                        EXPIRY_HOURS.forEach { hours ->
                            FilterChip(selected = shareExpiry == hours, onClick = { shareExpiry = hours },
                                label = { Text(if (hours < 24) hours.toString() + "小时" else (hours / 24).toString() + "天") })
                        }
                    }
                    // The code and copy button appear only after a code has been generated.
                    if (shareCode.isNotEmpty()) {
                        Text("分享码：$shareCode")
                        TextButton(onClick = { copyShareText() }, content = MapManagerComposableSingletons.copyShareTextButton)
                    }
                }
            },
            confirmButton = { TextButton(onClick = { generateShareCode() }, content = MapManagerComposableSingletons.generateCodeButton) },
            dismissButton = { TextButton(onClick = { shareDialogShown = false }, content = MapManagerComposableSingletons.closeButton) }
        )
    }

    @Composable
    private fun DeleteDialog(map: MapBean) {
        // deleteTargetMap is cleared before the request, so the dialog closes while the
        // LoadingDialog shows.
        ComposeAlertDialog(
            onDismissRequest = { deleteTargetMap = null },
            title = { Text("删除地图") },
            text = { Text("确定删除地图「" + (map.name ?: "") + "」及其全部数据？") },
            confirmButton = {
                TextButton(onClick = {
                    deleteTargetMap = null
                    deleteMap(map)
                }, content = MapManagerComposableSingletons.confirmButton)
            },
            dismissButton = { TextButton(onClick = { deleteTargetMap = null }, content = MapManagerComposableSingletons.cancelDialogButton) }
        )
    }

    companion object {
        /** Extra the main map reads to know it was opened on an online map. */
        const val ONLINE_MAP_EXTRA = "onlinemap"
        private const val BUCKET = "examplebucket-1250000000"
        private const val REGION = "ap-guangzhou"
        private val TABS = listOf("我的地图", "协作地图", "云端文件")
        /**
         * These are the hour values offered as expiry chips.
         */
        private val EXPIRY_HOURS = listOf(1, 24, 72, 168)

        /**
         * These helpers write and read the activity's private fields for callers that hold an
         * instance. They do no checks of their own.
         */
        fun saveAndOpenMapFor(activity: MapManagerComposeActivity, id: String?, name: String?) {
            activity.saveAndOpenMap(id, name)
        }

        fun setShareTargetMapFor(activity: MapManagerComposeActivity, map: MapBean) {
            activity.shareTargetMap = map
        }

        fun setShareCodeFor(activity: MapManagerComposeActivity, code: String) {
            activity.shareCode = code
        }

        fun setShareExpiryFor(activity: MapManagerComposeActivity, hours: Int) {
            activity.shareExpiry = hours
        }

        fun setShareDialogShownFor(activity: MapManagerComposeActivity, shown: Boolean) {
            activity.shareDialogShown = shown
        }

        fun setDialogTitleFor(activity: MapManagerComposeActivity, title: String) {
            activity.dialogTitle = title
        }

        fun setDialogInputFor(activity: MapManagerComposeActivity, input: String) {
            activity.dialogInput = input
        }

        fun setDialogHintFor(activity: MapManagerComposeActivity, hint: String) {
            activity.dialogHint = hint
        }

        fun getDialogInputOf(activity: MapManagerComposeActivity): String = activity.dialogInput

        fun getDialogHintOf(activity: MapManagerComposeActivity): String = activity.dialogHint

        fun setPendingActionFor(activity: MapManagerComposeActivity, action: () -> Unit) {
            activity.pendingAction = action
        }

        fun setEditDialogShownFor(activity: MapManagerComposeActivity, shown: Boolean) {
            activity.editDialogVisible = shown
        }

        fun setDeleteTargetMap(activity: MapManagerComposeActivity, map: MapBean) {
            activity.deleteTargetMap = map
        }

        fun setLoadingFor(activity: MapManagerComposeActivity, loading: Boolean) {
            activity.loading = loading
        }

        /** The map is changed in place before the request; the list reloads after any answer. */
        fun editMapFor(activity: MapManagerComposeActivity, map: MapBean, name: String, describe: String) {
            map.name = name
            map.mapDescribe = describe
            activity.loading = true
            // A success or server-error answer closes the edit dialog and reloads the lists. A
            // network error only shows a toast and leaves the dialog open.
            activity.request(activity.api.RxEditMap(map), { res ->
                activity.editDialogVisible = false
                activity.toast(res.message)
                activity.reloadUserMaps()
            }, { e -> activity.toast(activity.describeErrorOf(e)) })
        }

        /** Asks for confirmation, then clears the map's data on the server. */
        fun clearMapDataFor(activity: MapManagerComposeActivity, map: MapBean) {
            AlertDialog.Builder(activity)
                .setTitle("是否清空数据")
                .setPositiveButton("确定") { _, _ ->
                    activity.loading = true
                    // Only the server message or error text is shown. The map lists are not
                    // reloaded after clearing.
                    activity.request(activity.api.RxDeleteMapDatas(map.id), { res -> activity.toast(res.message) },
                        { e -> activity.toast(activity.describeErrorOf(e)) })
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }
}
