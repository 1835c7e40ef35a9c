/*
 * Shows a swipeable, zoomable photo viewer with an overlay toolbar and confirmed deletion that can
 * be undone. PhotoPreviewScreen holds the pager position, toolbar visibility, the delete-dialog
 * flag and a snackbar host. Each pager page is a PhotoPreviewPage hosting a
 * SubsamplingScaleImageView, which loads local paths directly and http(s) URLs through Glide and
 * ImageFileTarget. After confirmation, a deletion reports the index to onDelete, then calls either
 * onDeleteAll when nothing would remain or onUndo if the UndoDeleteJob snackbar's action is
 * tapped. The screen never edits photoPaths itself, so the pages change only when the caller
 * passes a new list.
 */
package app.photopicker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.Glide
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import kotlinx.coroutines.launch

/**
 * 图片预览页面，支持滑动浏览、缩放查看，沉浸式顶部工具栏
 * @param photoPaths 当前需要预览的图片路径列表
 * @param initialIndex 初始显示的图片索引
 * @param showDelete 是否允许删除操作
 * @param onBack 返回回调，用于关闭预览页
 * @param onShare 分享回调，参数为当前图片路径
 * @param onDeleteAll 删除回调，删除后没有剩余图片时调用
 * @param onDelete 删除当前图片的回调，参数为其索引
 * @param onUndo 撤销删除的回调，参数为原索引与路径
 */
@Composable
fun PhotoPreviewScreen(
    photoPaths: List<String>,
    initialIndex: Int,
    showDelete: Boolean,
    onBack: () -> Unit,
    onShare: (String) -> Unit,
    onDeleteAll: () -> Unit,
    onDelete: (Int) -> Unit = {},
    onUndo: (Int, String) -> Unit = { _, _ -> }
) {
    // 记录当前页码状态，默认显示外部传入的初始位置
    val pagerState = rememberPagerState(initialPage = initialIndex, initialPageOffsetFraction = 0f) { photoPaths.size }
    // This scope is tied to the composition. If the screen leaves composition while the undo
    // snackbar is showing, the coroutine is cancelled and onUndo is not called.
    val scope = rememberCoroutineScope()
    // Remembered so one host persists across recompositions. Consecutive deletions queue their
    // snackbars on it rather than replacing each other.
    val snackbarHostState = remember { SnackbarHostState() }
    // 当前页码，由分页器状态派生
    val currentPage by remember { derivedStateOf { pagerState.currentPage } }
    // 计算当前选中图片的路径或 URL
    val currentPath = photoPaths.getOrNull(currentPage) ?: ""
    // Plain remember, unlike barsVisible, so an open dialog is closed again after a configuration
    // change.
    var deleteDialogShown by remember { mutableStateOf(false) }
    // 顶部工具栏状态，为 true 时隐藏，点击图片可切换
    var barsVisible by rememberSaveable { mutableStateOf(false) }
    // 计算页码文本
    val pageText = if (photoPaths.isNotEmpty()) "${currentPage + 1}/${photoPaths.size}" else ""
    // The top bar is a Scaffold slot, so the padding given to the content includes its height.
    // Toggling the bar therefore resizes the pager area.
    Scaffold(
        topBar = {
            if (!barsVisible) {
                // 显示顶部工具栏
                PhotoPreviewTopBar(
                    title = pageText,
                    showDelete = showDelete,
                    onBack = onBack,
                    onShare = { onShare(currentPath) },
                    onDelete = { if (currentPath.isNotEmpty()) deleteDialogShown = true },
                )
            }
        },
        snackbarHost = {
            androidx.compose.material3.SnackbarHost(hostState = snackbarHostState)
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // 使用横向分页器，支持左右滑动切换图片
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
            ) { index ->
                val path = photoPaths[index]
                // 单张图片预览组件，点击切换工具栏显示
                PhotoPreviewPage(path = path, onTap = { barsVisible = !barsVisible })
            }
        }
    }
    // Drawn outside the Scaffold. It can only be opened by the top bar's delete button, and only
    // while currentPath is non-empty.
    if (deleteDialogShown) {
        // 删除确认弹窗，用户需要二次确认
        AlertDialog(
            onDismissRequest = { deleteDialogShown = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        deleteDialogShown = false
                        // 复制列表并移除当前页，判断是否还有剩余图片
                        val deletedIndex = currentPage
                        val deletedPath = currentPath
                        val remaining = photoPaths.toMutableList().apply {
                            // The dialog only opens when currentPath is non-empty, so currentPage
                            // indexes a real entry here. With one photo, remaining is empty and
                            // onDeleteAll runs after the removal.
                            removeAt(deletedIndex)
                        }
                        onDelete(deletedIndex)
                        if (remaining.isEmpty()) {
                            // 没有剩余图片时直接回调删除全部
                            onDeleteAll()
                        } else {
                            // 显示 Snackbar 提示已删除
                            scope.launch {
                                // The index and path were captured before the deletion. For
                                // example, deleting page 2 of 5 calls onDelete(2), leaves 4 photos
                                // and shows the snackbar. Tapping the action then gives onUndo(2,
                                // oldPath) even if the pager has moved since.
                                if (UndoDeleteJob(snackbarHostState) == SnackbarResult.ActionPerformed) {
                                    // Putting the photo back is left entirely to the caller; this
                                    // screen only reports what was removed.
                                    onUndo(deletedIndex, deletedPath)
                                }
                            }
                        }
                    },
                ) {
                    // The confirm action runs the whole delete sequence above. Dismissing or
                    // cancelling only closes the dialog.
                    Text("删除")
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteDialogShown = false }) { Text("取消") }
            },
            title = { Text("确认删除") },
        )
    }
}

/**
 * 预览页顶部工具栏，包含标题与常用操作按钮
 * @param title 当前页码文本，展示在工具栏
 * @param showDelete 是否展示删除按钮
 * @param onBack 返回按钮点击回调
 * @param onShare 分享按钮点击回调
 * @param onDelete 删除按钮点击回调
 * @param modifier 外部传入的布局修饰符
 */
@Composable
fun PhotoPreviewTopBar(
    title: String,
    showDelete: Boolean,
    onBack: () -> Unit,
    onShare: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A Box stacks the centred title and the buttons at both ends over a translucent black strip.
    // statusBarsPadding keeps them below the status bar.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.55f))
            .statusBarsPadding()
            .padding(horizontal = 4.dp, vertical = 6.dp),
    ) {
        // Centred on the full width, so its position does not depend on how many buttons sit at
        // the end. It is empty when there are no photos.
        Text(text = title, color = Color.White, modifier = Modifier.align(Alignment.Center))
        // CenterStart and the auto-mirrored arrow both follow layout direction, so in
        // right-to-left layouts the button and its arrow swap sides.
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
        }
        // The end-aligned row holds share and, optionally, delete, so share shifts inward when
        // delete is shown.
        Row(
            modifier = Modifier.align(Alignment.CenterEnd),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The parent's handler passes the current page's path to onShare.
            IconButton(onClick = onShare) {
                Icon(Icons.Default.Share, contentDescription = null, tint = Color.White)
            }
            // When showDelete is false, there is no way to open the delete dialog.
            if (showDelete) {
                IconButton(onClick = onDelete) {
                    Icon(Icons.Default.Delete, contentDescription = null, tint = Color.White)
                }
            }
        }
    }
}

fun isNetworkUrl(path: String): Boolean = path.startsWith("http://") || path.startsWith("https://")

/**
 * 单张图片预览组件，基于 SubsamplingScaleImageView 实现可缩放图片显示
 * @param path 图片的本地文件路径或网络 URL
 * @param modifier 应用到预览控件的布局修饰符
 * @param onTap 点击图片时触发的回调，用于切换工具栏
 */
@Composable
fun PhotoPreviewPage(path: String, modifier: Modifier = Modifier, onTap: () -> Unit) {
    // Read during composition because the update lambda below is not composable, and Glide needs a
    // context there.
    val context = LocalContext.current
    // factory builds the view once per page and keeps the onTap from that first call. update runs
    // after creation and on later updates, and each run starts a fresh load for path.
    AndroidView(
        factory = { ctx ->
            // 创建支持缩放的图片视图，只需一次初始化
            SubsamplingScaleImageView(ctx).apply {
                // 设置缩放上限
                setMaxScale(10f)
                // 让图片按最小缩放方式适配屏幕
                setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE)
                // 设置双击触发的缩放比例
                setDoubleTapZoomScale(2.5f)
                // 监听点击，用于切换界面元素
                setOnClickListener { onTap() }
            }
        },
        modifier = modifier.fillMaxSize(),
        update = {
            // 根据路径区分是本地图片还是网络图片
            if (!isNetworkUrl(path)) {
                // Any non-http(s) string, including content URIs and file paths, is handed
                // straight to the view without Glide.
                it.setImage(ImageSource.uri(path))
            } else {
                // 使用 Glide 下载网络图片到本地缓存
                Glide.with(context)
                    .downloadOnly()
                    .load(path)
                    .into(ImageFileTarget(it))
            }
        },
    )
}
