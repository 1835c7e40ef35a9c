/*
 * Keeps a set of fixed composable lambdas as vals of one object: each is built once, when the
 * object is first used, so callers pass the same instance on every recomposition instead of
 * allocating a new lambda. Most entries wrap a single label, icon or image. Slot types differ:
 * plain `() -> Unit`, `RowScope` receivers for button content, and `ColumnScope`/`BoxScope` taken
 * as parameters. Nothing here holds state, so the entries can be used in any order and as often as
 * needed.
 */
package app.mainmap.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zalronex.coordinatemap.R

internal object MainMapComposables {

    // ── 缓存 lambda 实例 ──

    val emptyScopeLambda: @Composable (ColumnScope) -> Unit = { }

    val moveLabelLambda: @Composable () -> Unit = { Text("移动") }

    val emptyLambda4: @Composable () -> Unit = { }

    val boxContentLambda: @Composable (BoxScope) -> Unit = {}

    val emptyLambda2: @Composable () -> Unit = { }

    /**
     * The padding of 18dp by 10dp is inside whatever container hosts the text. The style is read
     * from `MaterialTheme` at composition, so it follows the active theme.
     */
    val loadingTextLambda: @Composable () -> Unit = {
        Text(
            "正在加载地图数据…",
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
            style = MaterialTheme.typography.bodyMedium
        )
    }

    /**
     * `painterResource` resolves the mipmap when this lambda is composed. The 6dp padding on all
     * sides shrinks the drawn image by 12dp in each dimension within its given bounds.
     */
    val avatarLambda: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.mipmap.earth_global),
            contentDescription = "头像",
            modifier = Modifier.padding(6.dp)
        )
    }

    val emptyLambda1: @Composable () -> Unit = { }

    /**
     * The null `contentDescription` leaves this 16dp icon out of accessibility output. With no
     * tint given, `Icon` uses the current content color.
     */
    val iconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = f2.t0_2.a(Icons.Filled),
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }

    val exportCsvLambda: @Composable () -> Unit = { Text("导出CSV") }

    val addCircleLambda: @Composable () -> Unit = { Text("圈选添加", maxLines = 1) }

    val closeLabelLambda: @Composable () -> Unit = { Text("关闭") }

    /**
     * The `RowScope` receiver matches the content slot of Material3 buttons, so the label is laid
     * out inside the button's row.
     */
    val csvLambda: @Composable RowScope.() -> Unit = { Text("CSV") }

    val editPointIconLambda: @Composable () -> Unit = { Text("修改点图标") }

    val emptyLambda5: @Composable () -> Unit = { }

    /**
     * Has no `maxLines`, so this long hint can wrap onto several lines.
     */
    val supportedMatchLambda: @Composable () -> Unit = { Text("支持包含匹配：名称 / 描述 / 地址 / 文件名") }

    val exitTextButtonLambda: @Composable RowScope.() -> Unit = { Text("退出") }

    val saveTextButtonLambda: @Composable RowScope.() -> Unit = { Text("保存") }

    val deleteOutlinedLambda: @Composable () -> Unit = { Text("删除") }

    val clearRangeLambda: @Composable RowScope.() -> Unit = { Text("清空范围") }

    val clearCustomTimeLambda: @Composable RowScope.() -> Unit = { Text("清空自定义时间") }

    val xlsxLambda: @Composable RowScope.() -> Unit = { Text("XLSX") }

    val emptyLambda3: @Composable () -> Unit = { }

    val mapTypeLabelLambda: @Composable () -> Unit = { Text("天地图") }

    val keywordLabelLambda: @Composable () -> Unit = { Text("关键字") }

    /**
     * The white tint is fixed, so the icon does not change with the theme's content color.
     */
    val openMenuLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Menu,
            contentDescription = "打开菜单",
            tint = Color.White
        )
    }

    val cancelTextButtonLambda: @Composable RowScope.() -> Unit = { Text("撤销") }

    val kmlLambda: @Composable RowScope.() -> Unit = { Text("KML") }

    private val backIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = Color.White
        )
    }

    val exportKmlLambda: @Composable () -> Unit = { Text("导出KML") }

    val clearFilterLambda: @Composable RowScope.() -> Unit = { Text("清空图标筛选") }

    val closeTextLambda: @Composable RowScope.() -> Unit = { Text("关闭") }

    val saveOutlinedLambda: @Composable RowScope.() -> Unit = { Text("保存") }

    /**
     * The tint takes the theme's `onSurface` color at 70% opacity, so the icon appears dimmer than
     * full-strength text.
     */
    val deleteLabelLambda: @Composable () -> Unit = {
        Icon(
            imageVector = f2.i_2.a(Icons.Filled),
            contentDescription = "删除",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
        )
    }

    val resetLambda: @Composable RowScope.() -> Unit = { Text("重置") }

    /**
     * Draws a 32dp circle filled with black at 30% alpha behind an 18dp centered icon. That leaves
     * (32 − 18) / 2 = 7dp of backdrop on each side.
     */
    val closeButtonRowLambda: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(Color.Black.copy(alpha = 0.3f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = f2.i_2.a(Icons.Filled),
                contentDescription = "关闭",
                modifier = Modifier.size(18.dp),
                tint = Color.White
            )
        }
    }

    val amapLabelLambda: @Composable () -> Unit = { Text("高德") }

    val cancelOutlinedLambda: @Composable RowScope.() -> Unit = { Text("撤销") }

    val clearOutlinedLambda: @Composable RowScope.() -> Unit = { Text("清空") }

    /**
     * `maxLines = 1` with the default clip overflow cuts this label at the slot's edge rather than
     * wrapping it.
     */
    val addPointLambda: @Composable () -> Unit = { Text("点击添加", maxLines = 1) }

    val icon2Lambda: @Composable () -> Unit = {
        Icon(
            imageVector = f2.x_2.a(Icons.Filled),
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }
}
