package coordinatemap.ui

import androidx.compose.runtime.Composable
import h1.Arrangement
import h1.ButtonScope
import h1.Column
import h2.TextKt
import t4.MathUtils
import z2.Alignment
import z2.Modifier2

internal object ImportComposables {
    val promptTextContent: @Composable () -> Unit = { drawPromptText() }
    val confirmButtonContent: @Composable ButtonScope.() -> Unit = { drawConfirmButton() }
    val exportDescContent: @Composable () -> Unit = { drawExportDesc() }
    val exportFormatsContent: @Composable () -> Unit = { drawExportFormats() }

    /**
     * Asks the user to enter an export name.
     */
    @Composable
    private fun drawPromptText() =
        TextKt.text(text = "请输入导出名称")

    /**
     * The confirm label reads "got it".
     */
    @Composable
    private fun ButtonScope.drawConfirmButton() =
        TextKt.text(text = "知道了")

    @Composable
    private fun drawExportDesc() =
        TextKt.text(text = "导出说明")

    @Composable
    private fun drawExportFormats() {
        // The format lines are spaced 8 dp apart.
        Column(
            modifier = Modifier2,
            verticalArrangement = Arrangement.spaced(MathUtils.dp(8)),
            horizontalAlignment = Alignment.defaultHorizontal,
        ) {
            // One line each for the xls, csv and kml formats. The last line says the coordinate
            // system option changes only the output format, never the original data.
            TextKt.text(text = "• xls：导出点、线、面数据，适合完整备份和表格处理。")
            TextKt.text(text = "• csv：导出点位列表，适合轻量分享与二次处理。")
            TextKt.text(text = "• kml：导出地图几何，可在支持 KML 的地图软件中查看。")
            TextKt.text(text = "• 坐标系选项决定经纬度的输出格式，不会修改原始数据。")
        }
    }
}
