package coordinatemap.ui

import androidx.compose.runtime.Composable
import app.resources.PainterResources
import com.zalronex.coordinatemap.R
import d2.IconResources
import e2.VectorPainters
import app.graphics.gradient.ButtonDefaults
import h1.ButtonScope
import h1.size
import h2.IconButtons
import h2.TextKt
import t4.MathUtils
import z2.Modifier2

/**
 * Each content lambda is created once and held in a val, so callers get the same instance every
 * time.
 */
internal object AddFileComposables {
    val emptyContent: @Composable () -> Unit = { drawEmptyContent() }
    val backButtonContent: @Composable () -> Unit = { drawBackButton() }
    val homeIconContent: @Composable () -> Unit = { drawHomeIcon() }
    val helpIconContent: @Composable () -> Unit = { drawHelpIcon() }
    val editButtonContent: @Composable ButtonScope.() -> Unit = { drawEditButton() }

    /**
     * Draws nothing. It is for slots that need content but should show none.
     */
    @Composable
    private fun drawEmptyContent() {}

    @Composable
    private fun drawBackButton() {
        // The contentDescription strings are Chinese labels meaning back, home, help and edit.
        IconButtons.vectorIcon(
            icon = VectorPainters.backArrow(IconResources),
            contentDescription = "返回",
            status = ButtonDefaults.iconTint,
        )
    }

    @Composable
    private fun drawHomeIcon() {
        // The home and help icons are fixed at 20 dp. The back arrow keeps its default size.
        IconButtons.painterIcon(
            icon = PainterResources.painter(R.mipmap.icon_main),
            contentDescription = "主页",
            modifier = Modifier2.size(MathUtils.dp(20)),
            status = ButtonDefaults.iconTint,
        )
    }

    @Composable
    private fun drawHelpIcon() {
        IconButtons.painterIcon(
            PainterResources.painter(R.mipmap.icon_help),
            contentDescription = "帮助",
            modifier = Modifier2.size(MathUtils.dp(20)),
            status = ButtonDefaults.iconTint,
        )
    }

    @Composable private fun ButtonScope.drawEditButton() = TextKt.text(text = "编辑")
}
