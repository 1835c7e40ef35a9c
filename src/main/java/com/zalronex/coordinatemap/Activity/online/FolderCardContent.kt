/*
 * Draws the inside of a card for one cloud entry. The first row holds a folder or file icon, the
 * title, which takes the remaining width, and the size. Files, but not folders, get a second row
 * of two icon buttons. These pass the item to the activity: RenameItemAction calls
 * saveDownloadFileFor, and DeleteItemAction calls deleteCloudObjectFor. Both action objects are
 * rebuilt on each recomposition and hold the current activity and item.
 */
package com.zalronex.coordinatemap.Activity.online

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalronex.coordinatemap.R

internal class FolderCardContent(
    private val item: CloudFileItem,
    private val activity: MapManagerComposeActivity
) {

    @Composable
    fun drawContent(scope: ColumnScope) {
        // Read once, so the icon, label, tint and action row all agree within one composition.
        val isFolder = item.isFolder
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The label is used only as the icon's content description.
                val label: String
                if (isFolder) {
                    label = "文件夹"
                } else {
                    label = "文件"
                }
                // The tints are fixed ARGB literals, unlike the text colours, which come from
                // resources.
                Icon(
                    imageVector = if (isFolder) Icons.Default.Folder else Icons.Default.InsertDriveFile,
                    contentDescription = label,
                    modifier = Modifier.size(22.dp),
                    tint = Color(if (isFolder) 0xFFFFB74D else 0xFF90A4AE)
                )
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives the title all width the icon, spacer and size leave, so the
                // size text sits at the right edge.
                Text(
                    text = item.title,
                    modifier = Modifier.weight(1f),
                    color = colorResource(R.color.textcolor),
                    fontWeight = FontWeight.Medium
                )
                // The size is shown as the item's preformatted string, with no conversion here.
                Text(text = item.size, color = colorResource(R.color.textcontent), fontSize = 12.sp)
            }
            // Folders get no action row; tapping their card is handled by FolderClickAction
            // instead.
            if (!isFolder) {
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The download icon runs RenameItemAction, which passes the item's path to
                    // saveDownloadFileFor.
                    IconButton(onClick = RenameItemAction(activity, item)) {
                        Icon(Icons.Default.Download, contentDescription = null)
                    }
                    // Runs DeleteItemAction, which passes the item's path to deleteCloudObjectFor.
                    IconButton(onClick = DeleteItemAction(activity, item)) {
                        Icon(Icons.Default.Delete, contentDescription = null)
                    }
                }
            }
        }
    }
}
