/*
 * Holds composable lambdas for the track list's dialog titles and buttons, builds them once when
 * the object is first used, and hands them out through getter functions. Callers therefore get the
 * same lambda instance on every call. The RowScope receiver lets each button's content sit inside
 * a row, so an icon, a spacer and a text lay out side by side. The fields are private vars, but
 * nothing in this object reassigns them, so each getter returns its field's first lambda.
 */
package app.track

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared button and dialog contents of the track list screen.
internal object TrackListComposableSingletons {
    private var deleteConfirmButton: @Composable RowScope.() -> Unit = {
        Text("删除")
    }

    private var deleteDismissButton: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    private var deleteDialogTitle: @Composable () -> Unit = {
        Text("删除轨迹")
    }

    private var exportDismissButton: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    private var exportDialogTitle: @Composable () -> Unit = {
        Text("导出轨迹")
    }

    /**
     * An 18 dp icon and a 6 dp spacer come before the label, giving icon, gap, then text in the
     * row.
     */
    private var importButton: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.Add,
            contentDescription = null,
            modifier = Modifier.size(size = 18.dp)
        )
        Spacer(Modifier.width(width = 6.dp))
        Text("导入轨迹")
    }

    /**
     * Detail, export and delete labels all use 13 sp, so the row actions share one text size.
     */
    private var detailButton: @Composable RowScope.() -> Unit = {
        Text("详情", fontSize = 13.sp)
    }

    /**
     * The icon tint and the label color use the same Color value, so both draw in one color; this
     * icon is 16 dp with a 5 dp gap, smaller than the import button's.
     */
    private var deleteButton: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.Delete,
            contentDescription = null,
            modifier = Modifier.size(size = 16.dp),
            tint = Color(4292030255)
        )
        Spacer(Modifier.width(width = 5.dp))
        Text("删除", color = Color(4292030255), fontSize = 13.sp)
    }

    private var exportButton: @Composable RowScope.() -> Unit = {
        Text("导出", fontSize = 13.sp)
    }

    fun deleteConfirmButtonContent(): @Composable RowScope.() -> Unit {
        return deleteConfirmButton
    }

    fun deleteDismissButtonContent(): @Composable RowScope.() -> Unit {
        return deleteDismissButton
    }

    fun deleteDialogTitleContent(): @Composable () -> Unit {
        return deleteDialogTitle
    }

    fun exportDismissButtonContent(): @Composable RowScope.() -> Unit {
        return exportDismissButton
    }

    fun exportDialogTitleContent(): @Composable () -> Unit {
        return exportDialogTitle
    }

    fun importButtonContent(): @Composable RowScope.() -> Unit {
        return importButton
    }

    fun detailButtonContent(): @Composable RowScope.() -> Unit {
        return detailButton
    }

    fun deleteButtonContent(): @Composable RowScope.() -> Unit {
        return deleteButton
    }

    fun exportButtonContent(): @Composable RowScope.() -> Unit {
        return exportButton
    }
}
