/*
 * Holds fixed composable lambdas for a screen's slots: an empty one, a white back arrow, white 20
 * dp home and help icons from mipmap resources, and a text label for a row slot. Each public val
 * wraps a private draw function and is created once with the object, so callers get the same
 * lambda instance every time.
 */
package coordinatemap.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zalronex.coordinatemap.R

internal object AddFileComposables {
    /**
     * Draws nothing, for a slot parameter that must be given some content.
     */
    val emptyContent: @Composable () -> Unit = { drawEmptyContent() }
    val backButtonContent: @Composable () -> Unit = { drawBackButton() }
    val homeIconContent: @Composable () -> Unit = { drawHomeIcon() }
    val helpIconContent: @Composable () -> Unit = { drawHelpIcon() }
    /**
     * It has a RowScope receiver so it can fill row-shaped slots such as button content, but the
     * draw function never uses the scope.
     */
    val editButtonContent: @Composable RowScope.() -> Unit = { drawEditButton() }

    @Composable
    private fun drawEmptyContent() {}

    @Composable
    private fun drawBackButton() {
        // The auto-mirrored vector flips the arrow in right-to-left layouts.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = Color.White,
        )
    }

    @Composable
    private fun drawHomeIcon() {
        // The size is fixed at 20 dp because a bitmap painter would otherwise draw at its own
        // size, and the white tint replaces the image's colours.
        Icon(
            painter = painterResource(R.mipmap.icon_main),
            contentDescription = "主页",
            modifier = Modifier.size(20.dp),
            tint = Color.White,
        )
    }

    @Composable
    private fun drawHelpIcon() {
        Icon(
            painterResource(R.mipmap.icon_help),
            contentDescription = "帮助",
            modifier = Modifier.size(20.dp),
            tint = Color.White,
        )
    }

    @Composable private fun RowScope.drawEditButton() = Text(text = "编辑")
}
