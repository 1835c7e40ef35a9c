/*
 * Supplies fixed Compose UI pieces, a back arrow icon and short texts, as lambdas held in one
 * object so screens can pass them straight into slot parameters. No lambda takes arguments or
 * keeps state, so any of them can be used in any order. The ones typed with a RowScope receiver
 * match slots such as Material3 Button content, and the plain ones match slots with no receiver,
 * such as a text field label or placeholder.
 */
package app.measure.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * As vals of a singleton, each lambda is created once and the same instance goes to every caller.
 * Only newButton and saveButton set white text; the other texts take their color from the
 * surrounding content color.
 */
object CircleSaveComposables {
    // 返回按钮
    val backButton: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "返回"
        )
    }

    // 新建按钮
    val newButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "新建",
            color = Color.White
        )
    }

    // 保存按钮
    val saveButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "保存",
            color = Color.White
        )
    }

    // 选择文件文本
    val selectFileText: @Composable () -> Unit = {
        Text(text = "选择文件")
    }

    // 圆名称标签
    val circleNameLabel: @Composable () -> Unit = {
        Text(text = "圆名称")
    }

    // 半径标签
    val radiusLabel: @Composable () -> Unit = {
        Text(text = "半径（米）")
    }

    // 圆描述标签
    val descriptionLabel: @Composable () -> Unit = {
        Text(text = "圆描述")
    }

    // 保存圆按钮
    val saveCircleButton: @Composable RowScope.() -> Unit = {
        Text(text = "保存圆")
    }

    // 确定按钮
    val confirmButton: @Composable RowScope.() -> Unit = {
        Text(text = "确定")
    }

    // 取消按钮
    val cancelButton: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    // 文件名提示
    val fileNameHint: @Composable () -> Unit = {
        Text(text = "请输入文件名")
    }

    // 文件名标签
    val fileNameLabel: @Composable () -> Unit = {
        Text(text = "文件名")
    }
}
