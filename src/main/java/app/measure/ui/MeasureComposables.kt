/*
 * Provides the fixed text and icon pieces for the measure screen as composable lambdas. Each
 * render function draws one constant label, icon or uploading indicator and takes no parameters.
 * Every val wraps one of these functions, and because the values live on a singleton object they
 * are created once, so callers receive the same lambda instance on every recomposition. The
 * lambdas hold no state and need no particular call order.
 */
package app.measure.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 测量 Composable 组件
 *
 * MeasureActivity.kt 中使用的 Composable lambda 常量及其实现函数。
 */
internal object MeasureComposables {

    // ========== Composable lambda 常量 ==========

    val lambdaMeasureName: @Composable () -> Unit = { renderMeasureName() }

    val lambdaMeasureDesc: @Composable () -> Unit = { renderMeasureDesc() }

    val lambdaBackIcon: @Composable () -> Unit = { renderBackButton() }

    /**
     * The RowScope receiver lets this lambda fill slots that expect RowScope content, such as
     * button content. The render bodies use none of the scope's members, and the same holds for
     * the other RowScope and ColumnScope lambdas.
     */
    val lambdaNewButton: @Composable RowScope.() -> Unit = { renderNewButton() }

    val lambdaSaveButton: @Composable RowScope.() -> Unit = { renderSaveButton() }

    val lambdaSaveResult: @Composable RowScope.() -> Unit = { renderSaveResultButton() }

    val lambdaSelectFile: @Composable () -> Unit = { renderSelectFileLabel() }

    val lambdaFileName: @Composable () -> Unit = { renderFileNameLabel() }

    val lambdaUploadCard: @Composable ColumnScope.() -> Unit = { renderUploadingCard() }

    val lambdaConfirm: @Composable RowScope.() -> Unit = { renderConfirmButton() }

    val lambdaCancel: @Composable RowScope.() -> Unit = { renderCancelButton() }

    val lambdaEnterFileName: @Composable () -> Unit = { renderEnterFileNamePrompt() }

    // ========== 实际的 Composable 函数 ==========

    @Composable
    fun renderMeasureName() {
        Text("测量名称")
    }

    @Composable
    fun renderMeasureDesc() {
        Text("测量描述")
    }

    @Composable
    fun renderBackButton() {
        Icon(Icons.Default.ArrowBack, "返回")
    }

    @Composable
    fun RowScope.renderNewButton() {
        // The explicit white color overrides the surrounding content color, so this label stays
        // white whatever container it sits in. The save button below does the same.
        Text("新建", color = Color.White)
    }

    @Composable
    fun RowScope.renderSaveButton() {
        Text("保存", color = Color.White)
    }

    @Composable
    fun RowScope.renderSaveResultButton() {
        Text("保存测量结果")
    }

    @Composable
    fun renderSelectFileLabel() {
        Text("选择文件")
    }

    @Composable
    fun renderFileNameLabel() {
        Text("文件名")
    }

    // 上传中卡片内容：进度圈 + 提示文字
    @Composable
    fun ColumnScope.renderUploadingCard() {
        // The Row centres the spinner and the text vertically, and its padding insets both from
        // the card's edges by 20dp on the sides and 18dp on the top and bottom.
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The spinner has no progress value, so it shows an indeterminate animation at a fixed
            // 24dp square with a thin 2.5dp stroke.
            CircularProgressIndicator(
                modifier = Modifier.width(24.dp).height(24.dp),
                strokeWidth = 2.5.dp
            )
            Spacer(Modifier.width(12.dp))
            Text("正在上传数据")
        }
    }

    @Composable
    fun RowScope.renderCancelButton() {
        Text("取消")
    }

    @Composable
    fun RowScope.renderConfirmButton() {
        Text("确定")
    }

    @Composable
    fun renderEnterFileNamePrompt() {
        Text("请输入文件名")
    }

}
