/*
 * Builds one lazy-list row of the cloud file list. The row is a full-width white card with 16dp
 * corners; its click runs FolderClickAction and its body is drawn by FolderCardContent. The list
 * and activity are captured at construction, so each index passed in must be valid for that list.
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

/** 云文件列表 items(list) 的 item 内容。 */
internal class MapListItemContent(
    private val list: List<CloudFileItem>,
    private val activity: MapManagerComposeActivity
) {

    @Composable
    fun drawItem(scope: LazyItemScope, index: Int) {
        // An index outside the captured list throws here before any card is drawn.
        val item = list[index]
        Card(
            modifier = Modifier.fillMaxWidth().clickable(onClick = FolderClickAction(item, activity)),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            // this is the Card's ColumnScope, passed to the content drawer.
            FolderCardContent(item, activity).drawContent(this)
        }
    }
}
