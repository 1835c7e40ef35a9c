/*
 * Renders one entry of a lazy list of map-user beans: the bean at index becomes a full-width white
 * card with 16dp corners and 2dp elevation, filled by CoopMapCardContent and opened through an
 * OpenMapAction built from the bean and the activity.
 */
package com.zalronex.coordinatemap.Activity.online

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean

/** 协同地图列表 items(list) 的 item 内容。 */
class UserListItem(private val list: List<MapUserBean>, private val activity: MapManagerComposeActivity) {

    @Composable
    fun drawItem(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index is outside list.
        val userBean = list[index]
        // The whole card opens the map, subject to the read permission in OpenMapAction.
        Card(
            modifier = Modifier.fillMaxWidth().clickable(onClick = OpenMapAction(userBean, activity)),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            CoopMapCardContent(userBean).drawContent(this)
        }
    }
}
