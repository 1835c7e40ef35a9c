/*
 * Supplies ready-made composable lambdas for an upgrade screen: a close icon, a text label, and a
 * lazy-list item holding a white card. The item lambda places a Card whose content is cardLambda,
 * and cardLambda lays out a privilege header, a divider and one row per feature. Only the lambdas
 * are public; the functions they call stay private.
 */
package app.vip

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object VipUpgradeComposables {
    /**
     * Stored as a val so each Card gets the same lambda instance. It stays private because only
     * item uses it.
     */
    private val cardLambda: @Composable ColumnScope.() -> Unit = { card() }
    val textButtonLambda: @Composable RowScope.() -> Unit = { textButton() }

    val itemLambda: @Composable LazyItemScope.() -> Unit = { item() }
    val closeButtonLambda: @Composable () -> Unit = { closeButton() }


    @Composable
    private fun closeButton()
    {
        // Accessibility services announce the content description for this icon.
        Icon(
            Icons.Default.Close,
            contentDescription = "关闭",
            tint = Color.White
        )
    }

    @Composable
    private fun RowScope.textButton()
    {
        Text(
            text = "管理员设置",
            color = Color.DarkGray,
            fontSize = 14.sp,
        )
    }


    @Composable
    private fun ColumnScope.card() {
        Column(
            modifier = androidx.compose.ui.Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // ── Privileges table ──────────────────────────────────
            PrivilegeHeader()

            HorizontalDivider(
                modifier = androidx.compose.ui.Modifier.padding(vertical = 8.dp),
                color = Color.Gray.copy(alpha = 0.5f)
            )

            // Rows follow the order of features; an empty list leaves only the header and the
            // divider.
            features.forEach { PrivilegeRow(it) }


        }
    }
    @Composable
    private fun LazyItemScope.item()
    {

        // Passing cardLambda as content runs card inside the Card's ColumnScope, which card needs
        // as its receiver.
        Card(
            modifier = androidx.compose.ui.Modifier.padding(top = 24.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
            content = cardLambda
        )
    }
}
