/*
 * Holds reusable composable lambdas for the Material 3 UI: a white back-arrow icon, text field
 * labels, an input hint and button captions. Each is created once as a property of the object, so
 * callers pass the same lambda instance instead of building a new one on every recomposition.
 */
package app.ruler

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletons {

    val backIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
                tint = Color.White,
            )
        }

    /**
     * Reads its colour and type scale from MaterialTheme when it composes, so it follows whatever
     * theme wraps its call site; it is padded 14 dp on every side.
     */
    val inputHint: @Composable () -> Unit =
        @Composable {
            Text(
                text = "请输入有效纬度、经度和日期（例如 2026-05-26）",
                modifier = Modifier.padding(14.dp),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodySmall,
            )
        }

    val longitudeLabel: @Composable () -> Unit =
        @Composable {
            Text("经度 WGS84")
        }

    val latitudeLabel: @Composable () -> Unit =
        @Composable {
            Text("纬度 WGS84")
        }

    val dateLabel: @Composable () -> Unit =
        @Composable {
            Text("日期 yyyy-MM-dd")
        }

    // Content of a Button
    val currentLocationLabel: @Composable RowScope.() -> Unit =
        @Composable {
            // The RowScope receiver matches the content slot of Material 3 buttons, so this lambda
            // and the other RowScope captions can be passed straight in as button content.
            Text("当前位置")
        }

    // Content of an OutlinedButton
    val previousDayLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("前一天")
        }

    // Content of a Button
    val todayLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("今天")
        }

    // Content of an OutlinedButton
    val nextDayLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("后一天")
        }

    /**
     * Emits no UI when invoked.
     */
    val emptyContent: @Composable () -> Unit =
        @Composable {
        }

    /**
     * Identical in behaviour to emptyContent but a separate instance.
     */
    val secondEmptyContent: @Composable () -> Unit =
        @Composable {
        }
}
