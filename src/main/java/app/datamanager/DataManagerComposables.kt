/*
 * Supplies ready-made composable slot contents for the data-manager screens, so toolbars, sort
 * menus and search fields can pass a stored value instead of writing a lambda at each call site.
 * Each property is created once with the object, so every screen receives the same lambda
 * instance.
 */
package app.datamanager

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalronex.coordinatemap.R

/**
 * Holds one shared composable lambda per fixed piece of data-manager UI. None of them capture
 * state, so a single instance serves every call site.
 */
object DataManagerComposables {
    /**
     * The toolbar icons set a white tint instead of taking the surrounding content colour, so they
     * keep that tint whatever the container supplies.
     */
    val backLambda: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = Color.White) }
    val addLambda: @Composable () -> Unit = { Icon(Icons.Filled.Add, "新增", tint = Color.White) }
    val sortLambda: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.Sort, "排序", tint = Color.White) }
    val timeAscLambda: @Composable () -> Unit = { Text("时间升序") }
    val timeDescLambda: @Composable () -> Unit = { Text("时间降序") }
    val aToZLambda: @Composable () -> Unit = { Text("A-Z") }
    val zToALambda: @Composable () -> Unit = { Text("Z-A") }
    val searchLambda: @Composable () -> Unit = { Text("搜索") }

    /** A null description marks this icon as decorative, so screen readers rely on the search text. */
    val iconLambda: @Composable () -> Unit = { Icon(Icons.Filled.Search, null) }
    /**
     * The primary colour is read from resources during composition, so it follows the current
     * configuration; the padding enlarges the label's laid-out size around the short text.
     */
    val editLambda: @Composable () -> Unit = {
        Text(
            "编辑",
            Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
            color = colorResource(R.color.colorPrimary),
            fontSize = 14.sp
        )
    }
}
