/*
 * Provides the toolbox screen's composable pieces, a white back icon and a list item that only
 * adds vertical space. Each is wrapped once in a val on a singleton object, so callers receive the
 * same lambda instance every time.
 */
package app.measure.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 工具箱 Composable 组件
 *
 * ToolBoxActivity.kt 中使用的 Composable lambda 常量及其实现函数。
 */
internal object ToolBoxComposables {

    // ========== Composable lambda 常量 ==========

    val lambdaToolItem: @Composable LazyItemScope.() -> Unit = { renderToolItem() }

    val lambdaBackButton: @Composable () -> Unit = { renderBackButton() }

    // ========== 辅助函数 ==========

    @Composable
    fun renderBackButton() {
        // The icon is fixed at 20dp and tinted white, so its color does not depend on the
        // surrounding theme.
        Icon(Icons.Default.ArrowBack, "返回", Modifier.size(20.dp), tint = Color.White)
    }

    @Composable
    fun LazyItemScope.renderToolItem() {
        // Each tool item draws only a 16dp vertical gap, which adds spacing to the list and shows
        // no tool content.
        Spacer(Modifier.height(16.dp))
    }
}
