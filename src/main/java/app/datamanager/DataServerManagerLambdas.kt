/*
 * Supplies ready-made composable lambdas that a screen can pass into Material3 slot parameters
 * instead of writing them inline. Each value is created once when the object is first used, so
 * every call site shares the same lambda instance. The icon lambdas draw vector icons with content
 * descriptions, the text lambdas show fixed labels, and one lambda lays out a two-line title.
 */
package app.datamanager

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.ui.graphics.Color
import com.zalronex.coordinatemap.R

// Shared composable content for the data server manager screen: app bar icons, dialog texts and button labels.
object DataServerManagerLambdas {
    /**
     * The icon lambdas draw in white, which assumes a dark bar behind them. The contentDescription
     * string is what accessibility services read aloud.
     */
    val backIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
    }
    val selectIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.CheckCircle, contentDescription = "选择", tint = Color.White)
    }
    val searchHint: @Composable () -> Unit = @Composable {
        Text("搜索点位名称")
    }
    /**
     * No tint is set, so the icon takes the content color supplied by whatever component hosts it.
     */
    val searchIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Search, contentDescription = "搜索")
    }
    /**
     * The RowScope receiver lets these lambdas be passed directly to slots that expect row
     * content, such as Material3 button content.
     */
    val deleteButton: @Composable RowScope.() -> Unit = @Composable {
        Text("删除")
    }
    val cancelDeleteButton: @Composable RowScope.() -> Unit = @Composable {
        Text("取消")
    }
    val batchDeleteText: @Composable () -> Unit = @Composable {
        Text("批量删除")
    }
    val deleteConfirmText: @Composable () -> Unit = @Composable {
        Text("确定删除已选中的数据吗？")
    }
    val downloadButton: @Composable RowScope.() -> Unit = @Composable {
        Text("下载")
    }
    val cancelFolderButton: @Composable RowScope.() -> Unit = @Composable {
        Text("取消")
    }
    val dataDownloadTitle: @Composable () -> Unit = @Composable {
        Text("数据下载")
    }
    val selectStoragePathButton: @Composable RowScope.() -> Unit = @Composable {
        Text("选择存储路径")
    }
    val confirmButton: @Composable RowScope.() -> Unit = @Composable {
        Text("确定")
    }
    val cancelDialogButton: @Composable RowScope.() -> Unit = @Composable {
        Text("取消")
    }
    /**
     * The texts are stacked with 4dp between them and centered horizontally.
     */
    val folderEditContent: @Composable () -> Unit = @Composable {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("修改文件夹")
            Text(
                "请选择目标文件夹",
                color = colorResource(R.color.textcontent),
                fontSize = 13.sp
            )
        }
    }
    /**
     * Both lambdas draw nothing, for slots that require a lambda but should stay empty.
     */
    val placeholderContent: @Composable () -> Unit = @Composable {}
    val blankContent: @Composable () -> Unit = @Composable {}
    val pleaseWaitText: @Composable () -> Unit = @Composable { Text("请稍候") }
}
