/*
 * Renders one entry of a lazy list of maps as a white card with 16dp corners and 2dp elevation,
 * filled by a fresh MapCardContent for the bean at the given index.
 */
package com.zalronex.coordinatemap.Activity.online

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalronex.coordinatemap.DataModel.model.Bean.MapBean

/** 我的地图列表 items(list) 的 item 内容。 */
class MapListItem(private val list: List<MapBean>, private val activity: MapManagerComposeActivity) {

    @Composable
    fun drawItem(scope: LazyItemScope, index: Int) {
        // index must lie within list; List indexing throws IndexOutOfBoundsException otherwise.
        val mapBean = list[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            // this is the card's ColumnScope, handed on to drawContent.
            MapCardContent(activity, mapBean).drawContent(this)
        }
    }
}
