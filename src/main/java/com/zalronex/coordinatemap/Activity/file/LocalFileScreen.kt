/*
 * Tapping a row stores that entry in picked, and a non-null picked adds a settings dialog below
 * the list. The dialog keeps its two radio choices in state keyed to the picked entry. Confirm
 * clears picked first and starts FileManagerComposeActivity with the entry's path and title plus
 * both choices as extras, then runs onDialogConfirmed. Dismiss and cancel only clear picked, so
 * nothing is started.
 */
package com.zalronex.coordinatemap.Activity.file

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalronex.coordinatemap.Activity.filemanager.FileManagerComposeActivity
import com.zalronex.coordinatemap.R
import coordinatemap.ui.AddFileComposables

/**
 * The app folder (data.BASE_PATH) as a list. Tapping an entry asks for its coordinate system and
 * number format, then hands it to the file manager's import ("addfileactivity" extras) and calls
 * onDialogConfirmed.
 */
@Composable
fun LocalFileScreen(onClose: () -> Unit, onDialogConfirmed: () -> Unit) {
    val context = LocalContext.current
    // The list is read once when the screen enters composition; files added while it is open show
    // up only after it is composed again.
    val files = remember { LocalFileComposeActivity.listLocalFiles() }
    // Each entry is a map whose "img", "title" and "path" values are read by cast as Int and
    // String, so an entry missing one of them or holding another type throws when it is drawn or
    // confirmed.
    var picked by remember { mutableStateOf<Map<String, Any?>?>(null) }
    Column(Modifier.fillMaxSize().background(colorResource(R.color.windowBackground))) {
        Surface(color = colorResource(R.color.colorPrimary)) {
            Row(Modifier.fillMaxWidth().height(56.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onClose, content = AddFileComposables.backButtonContent)
                Text("本地文件", Modifier.weight(1f), color = Color.White, fontSize = 18.sp)
            }
        }
        // The empty message is drawn above the LazyColumn, which stays in place but has no rows.
        if (files.isEmpty()) {
            Text("文件夹中没有文件", Modifier.padding(16.dp), color = colorResource(R.color.textcontent))
        }
        LazyColumn {
            // clickable comes before padding in the row's modifier, so the padded area is part of
            // the tap target too.
            items(files) { file ->
                Row(
                    Modifier.fillMaxWidth().clickable { picked = file }.padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(painterResource(file["img"] as Int), null, Modifier.size(32.dp))
                    Spacer(Modifier.width(12.dp))
                    Text(file["title"] as String, color = colorResource(R.color.textcolor), fontSize = 16.sp)
                }
            }
        }
    }
    // Returning here after the list is drawn means the dialog and its remembered choices exist
    // only while an entry is picked.
    val file = picked ?: return
    // Keyed on the entry, so picking another file resets the choices to coordinate index 0 and
    // format 1.
    val coordStyle = remember(file) { mutableIntStateOf(0) }
    val dataStyle = remember(file) { mutableIntStateOf(1) }
    AlertDialog(
        onDismissRequest = { picked = null },
        title = { Text("数据格式设置") },
        text = {
            Column {
                Text("坐标系")
                // The index of the label (0, 1 or 2) is the value sent as the CoordStyle extra.
                listOf("WGS84", "百度", "其他(GCJ02)").forEachIndexed { i, label ->
                    Choice(label, coordStyle.intValue == i) { coordStyle.intValue = i }
                }
                Text("数据格式")
                // Format values start at 1, not 0: 1 for the first label and 2 for the second, and
                // 1 is the default.
                listOf(1 to "度", 2 to "度分秒").forEach { (style, label) ->
                    Choice(label, dataStyle.intValue == style) { dataStyle.intValue = style }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                picked = null
                val intent = Intent(context, FileManagerComposeActivity::class.java)
                intent.putExtra("activityname", "addfileactivity")
                intent.putExtra("path", file["path"] as String)
                intent.putExtra("title", file["title"] as String)
                intent.putExtra("CoordStyle", coordStyle.intValue)
                intent.putExtra("DataStyle", dataStyle.intValue)
                context.startActivity(intent)
                onDialogConfirmed()
            }) { Text("确定") }
        },
        dismissButton = { TextButton(onClick = { picked = null }) { Text("取消") } }
    )
}

/**
 * Both the row and the radio button call onSelect, so tapping the label selects the option as
 * well.
 */
@Composable
private fun Choice(label: String, selected: Boolean, onSelect: () -> Unit) {
    Row(Modifier.clickable(onClick = onSelect), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selected, onClick = onSelect)
        Text(label)
    }
}
