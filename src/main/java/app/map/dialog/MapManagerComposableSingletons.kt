/*
 * Holds fixed composable lambdas that a map manager screen can pass into its slots: a back arrow,
 * white top-bar labels, plain button labels, a share icon, folder field labels and a few slots
 * that draw nothing. The lambdas with a RowScope receiver fit slot parameters that take row
 * content, such as Material button bodies, while the parameterless ones fit plain slots. Each
 * lambda is created once when the object initializes and holds no state, so every caller shares
 * the same instance.
 */
package app.map.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalronex.coordinatemap.R

// Content slots for the map manager screen.
object MapManagerComposableSingletons {
    /**
     * Each slot always draws the same fixed content.
     */
    val backButton: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = Color.White)
    }
    /**
     * Unlike the plain labels further down, this one passes a color and a 14-unit size.
     */
    val addButton: @Composable RowScope.() -> Unit = {
        Text("新增", color = Color.White, fontSize = 14.sp)
    }
    val uploadButton: @Composable RowScope.() -> Unit = {
        Text("上传", color = Color.White, fontSize = 14.sp)
    }
    val newFolderButton: @Composable RowScope.() -> Unit = {
        Text("新建文件夹", color = Color.White, fontSize = 14.sp)
    }
    /**
     * Draws nothing. The four empty slots in this object are separate instances with identical
     * no-op bodies, so any of them can fill a slot that must be given but should show nothing.
     */
    val emptyStatusContent: @Composable () -> Unit = {}
    val blankSection: @Composable () -> Unit = {}
    val waitingText: @Composable () -> Unit = {
        Text("请稍候")
    }
    /**
     * The icon color is read from a color resource, not from the constant used by the back
     * button. It therefore follows that resource.
     */
    val shareIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Share, "分享", tint = colorResource(R.color.colorPrimary))
    }
    /**
     * These labels pass no color or size, so Text falls back to its defaults and the content color
     * provided by whatever encloses the slot.
     */
    val editButton: @Composable RowScope.() -> Unit = { Text("编辑") }
    val memberButton: @Composable RowScope.() -> Unit = { Text("成员") }
    val clearDataButton: @Composable RowScope.() -> Unit = { Text("清空数据") }
    val deleteMapButton: @Composable RowScope.() -> Unit = { Text("删除地图") }
    val joinByCodeButton: @Composable RowScope.() -> Unit = { Text("输入分享码加入") }
    val downloadButton: @Composable RowScope.() -> Unit = { Text("下载") }
    val deleteButton: @Composable RowScope.() -> Unit = { Text("删除") }
    /**
     * cancelEditButton, cancelDialogButton and cancelJoinButton show the same text as separate
     * lambdas, so changing one leaves the other two as they are.
     */
    val cancelEditButton: @Composable RowScope.() -> Unit = { Text("取消") }
    val confirmButton: @Composable RowScope.() -> Unit = { Text("确定") }
    val cancelDialogButton: @Composable RowScope.() -> Unit = { Text("取消") }

    val newFolderName: @Composable () -> Unit = { Text("名称") }
    val newFolderDesc: @Composable () -> Unit = { Text("描述") }
    val emptyHeaderSlot: @Composable () -> Unit = {}
    val emptyPanelSlot: @Composable () -> Unit = {}
    val generateCodeButton: @Composable RowScope.() -> Unit = { Text("生成分享码") }
    /**
     * The calls run in the order icon, 4 dp spacer, text, so inside a row the three sit side by
     * side with a fixed gap. The icon has a null content description, which leaves only the text
     * for accessibility services to read.
     */
    val copyShareTextButton: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.ContentCopy, null)
        Spacer(Modifier.width(4.dp))
        Text("复制分享文字")
    }
    val closeButton: @Composable RowScope.() -> Unit = { Text("关闭") }
    val joinMapButton: @Composable RowScope.() -> Unit = { Text("加入地图") }
    val cancelJoinButton: @Composable RowScope.() -> Unit = { Text("取消") }
    val joinMapPrompt: @Composable () -> Unit = {
        Text("输入分享码加入地图", fontWeight = FontWeight.Medium)
    }
    /**
     * The hint mentions a six-character alphanumeric code, but this lambda only draws the text and
     * checks no input.
     */
    val shareCodeHint: @Composable () -> Unit = { Text("分享码（6位字母数字）") }
}
