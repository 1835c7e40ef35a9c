/*
 * Supplies composable slot lambdas for a FAQ search screen: a back arrow, the search field hint,
 * search and clear icons, a "常见问题" list header and a "Q" badge. Each public val delegates to a
 * private builder that draws one icon or one text element. The hint and all icons are white at
 * different alphas, which keeps them readable on a dark background.
 */
package app.zallera

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ZalleRaComposables {
    val backButtonLambda: @Composable () -> Unit = {
        buildBackButton()
    }

    val inputHintLambda: @Composable () -> Unit = {
        buildInputHint()
    }

    val searchButtonLambda: @Composable () -> Unit = {
        buildSearchButton()
    }

    val clearButtonLambda: @Composable () -> Unit = {
        buildClearButton()
    }

    /**
     * The LazyItemScope receiver matches LazyListScope.item's content type, so this lambda can be
     * passed directly as a list item.
     */
    val commonQuestionsItemLambda: @Composable LazyItemScope.() -> Unit = {
        buildCommonQuestionItem()
    }

    val qBadgeLambda: @Composable () -> Unit = {
        buildQBadgeRow()
    }

    @Composable
    private fun buildClearButton() {
        // copy(alpha) keeps white's RGB and only lowers opacity: 0.8 here, 0.9 for search and 0.7
        // for the hint.
        Icon(
            imageVector = Icons.Filled.Clear,
            contentDescription = "清除",
            tint = Color.White.copy(alpha = 0.8f)
        )
    }

    @Composable
    private fun buildSearchButton() {
        // contentDescription gives accessibility services a label for this icon-only control.
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = "搜索",
            tint = Color.White.copy(alpha = 0.9f)
        )
    }

    @Composable
    private fun LazyItemScope.buildCommonQuestionItem() {
        Text(
            "常见问题",
            modifier = Modifier.padding(bottom = 4.dp),
            color = Color(0xFF334155),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }

    @Composable
    private fun buildQBadgeRow() {
        // The bare Modifier adds nothing, so the box takes the size of the letter and only centers
        // it.
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.Center
        ) {
            // The sp unit makes the letter scale with the user's font size setting, unlike the dp
            // padding elsewhere.
            Text("Q", color = Color(0xFF1565C0), fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
    }

    @Composable
    private fun buildBackButton() {
        // The AutoMirrored variant flips the arrow in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
    }

    @Composable
    private fun buildInputHint() {
        Text("输入问题，如：如何画圆、CSV文件怎么导入...", color = Color.White.copy(alpha = 0.7f))
    }

}
