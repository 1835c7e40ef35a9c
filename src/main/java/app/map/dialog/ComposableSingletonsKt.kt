package app.map.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.zalronex.coordinatemap.R

/**
 * Content slots of the online point editor (OlWayComposeActivity). Each property is built once when
 * this object is initialized, so every caller gets the same lambda instance.
 */
object ComposableSingletonsKt {
    // Unlike saveIcon, this draws a vector icon rather than a painter loaded from a resource.
    val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = Color.White) }

    val saveIcon: @Composable () -> Unit = {
        Icon(painterResource(R.mipmap.ic_save_white_36dp), "保存", tint = Color.White)
    }

    val pointNameLabel: @Composable () -> Unit = { Text("点名") }

    val descriptionLabel: @Composable () -> Unit = { Text("描述") }

    val exitButtonText: @Composable RowScope.() -> Unit = { Text("退出") }

    val cancelButtonText: @Composable RowScope.() -> Unit = { Text("取消") }

    // Shows the same text literal as exitButtonText.
    val exitDialogTitle: @Composable () -> Unit = { Text("退出") }

    val unsavedExitMessage: @Composable () -> Unit = { Text("数据尚未保存是否退出") }

    val emptyConfirmButton: @Composable () -> Unit = {}

    val emptyDismissButton: @Composable () -> Unit = {}

    val pleaseWaitText: @Composable () -> Unit = { Text("请稍候") }

    val emptyIconColorConfirmButton: @Composable () -> Unit = {}

    val closeButtonText: @Composable RowScope.() -> Unit = { Text("关闭") }

    val iconColorTitle: @Composable () -> Unit = { Text("设置图标颜色") }
}
