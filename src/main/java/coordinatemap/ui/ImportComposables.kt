/*
 * Provides fixed-text composable lambdas for an export dialog: a name prompt, a confirm label, a
 * description heading, and a column that lists the xls, csv and kml formats plus a note on the
 * coordinate system option. Each val is built once with the object and calls a private draw
 * function.
 */
package coordinatemap.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ImportComposables {
    val promptTextContent: @Composable () -> Unit = { drawPromptText() }
    /**
     * The RowScope receiver lets this fill button-row content, and the scope itself is unused.
     */
    val confirmButtonContent: @Composable RowScope.() -> Unit = { drawConfirmButton() }
    val exportDescContent: @Composable () -> Unit = { drawExportDesc() }
    val exportFormatsContent: @Composable () -> Unit = { drawExportFormats() }

    @Composable
    private fun drawPromptText() =
        Text(text = "请输入导出名称")

    @Composable
    private fun RowScope.drawConfirmButton() =
        Text(text = "知道了")

    @Composable
    private fun drawExportDesc() =
        Text(text = "导出说明")

    @Composable
    private fun drawExportFormats() {
        // Lines are stacked top to bottom, 8 dp apart, and aligned to the start edge.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text = "• xls：导出点、线、面数据，适合完整备份和表格处理。")
            Text(text = "• csv：导出点位列表，适合轻量分享与二次处理。")
            Text(text = "• kml：导出地图几何，可在支持 KML 的地图软件中查看。")
            Text(text = "• 坐标系选项决定经纬度的输出格式，不会修改原始数据。")
        }
    }
}
