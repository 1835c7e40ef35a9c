/*
 * Draws a form for saving a circle: a top bar, a card with an optional file picker, a name field
 * and a style link, a second card with description and radius fields, a bottom save button and a
 * naming dialog. The screen keeps no state of its own. Every value shown comes in as a parameter,
 * and every edit, click or dismissal goes out through a callback, so a typed character appears
 * only after the caller passes the new text back. The caller also owns the menu's visibility
 * through expanded and the dialog's visibility through showConfirm.
 */
package app.measure.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.circle.model.RoomFile

/**
 * 圆保存屏幕
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CircleSaveScreen(
    title: String,
    circleName: String,
    onCircleNameChange: (String) -> Unit,
    fileName: String,
    onFileNameChange: (String) -> Unit,
    description: String,
    onDescriptionChange: (String) -> Unit,
    fileNameHint: String,
    styleSummary: String,
    showFile: Boolean,
    radiusLabel: String,
    menuItems: List<RoomFile>,
    expanded: Boolean,
    onExpandChange: (Boolean) -> Unit,
    onItemClick: (RoomFile) -> Unit,
    showActions: Boolean,
    onNew: () -> Unit,
    onSave: () -> Unit,
    onBack: () -> Unit,
    onConfirm: () -> Unit,
    showConfirm: Boolean,
    hint: String,
    onHintChange: (String) -> Unit,
    onCancel: () -> Unit,
    onSaveCircle: () -> Unit,
) {
    // The Scaffold hands innerPadding to its content, which the Box below applies so the form
    // starts beneath the top bar rather than behind it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // Tapping the arrow only calls onBack. The icon has no content
                        // description, so accessibility services announce it without a label.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    if (showActions) {
                        // Only the New action depends on showActions. The Save action after it is
                        // always shown and calls the same onSave as the bottom button.
                        TextButton(onClick = onNew) { Text("新建", color = Color.White) }
                    }
                    TextButton(onClick = onSave) { Text("保存", color = Color.White) }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White,
                    actionIconContentColor = Color.White,
                ),
            )
        },
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF6F6F6))
                .padding(innerPadding),
        ) {
            // verticalScroll comes before padding, so the 16dp inset is part of the scrolled
            // content and moves with it instead of staying fixed at the viewport edges. The two
            // cards, the spacer and the button are each placed 16dp apart.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        Text(
                            "圆信息",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        // The file picker is composed only when showFile is true. When it is
                        // false, nothing of it is laid out and the name field follows the card
                        // title directly.
                        if (showFile) {
                            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text(
                                    "所属文件",
                                    color = Color(0xFF555555),
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                // This Box groups the field, its click overlay and the menu, so
                                // the overlay can match the field's size through matchParentSize
                                // and the DropdownMenu is anchored here. The field is disabled and
                                // read-only with a no-op change handler, so it shows radiusLabel
                                // as its value but takes no typing and no clicks itself.
                                Box {
                                    TextField(
                                        value = radiusLabel,
                                        onValueChange = {},
                                        modifier = Modifier.fillMaxWidth(),
                                        enabled = false,
                                        readOnly = true,
                                        label = { Text("文件") },
                                    )
                                    // Overlay over the disabled field that opens the file menu
                                    Box(
                                        Modifier
                                            .matchParentSize()
                                            .clickable { onExpandChange(true) },
                                    )
                                    // The menu is shown while expanded is true. A tap outside it
                                    // calls onExpandChange(false), but choosing an item calls only
                                    // onItemClick, so whether the menu closes after a pick depends
                                    // on the caller updating expanded. The 0.92f factor makes the
                                    // menu 92% of the width available to it.
                                    DropdownMenu(
                                        expanded = expanded,
                                        onDismissRequest = { onExpandChange(false) },
                                        modifier = Modifier.fillMaxWidth(0.92f),
                                    ) {
                                        // The menu has one entry per RoomFile, in list order and
                                        // labelled by its title. An empty menuItems list opens a
                                        // menu with no entries.
                                        menuItems.forEach { file ->
                                            DropdownMenuItem(
                                                text = { Text(file.title) },
                                                onClick = { onItemClick(file) },
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        // Name edits go straight to onCircleNameChange. singleLine keeps the text
                        // on one line, so Enter does not add line breaks.
                        TextField(
                            value = circleName,
                            onValueChange = onCircleNameChange,
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("名称") },
                            singleLine = true,
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column {
                                // Tapping the style-settings label calls onConfirm. The
                                // styleSummary text under it is display-only and has no click
                                // handler.
                                Text(
                                    "样式设置",
                                    modifier = Modifier.clickable(onClick = onConfirm),
                                    style = MaterialTheme.typography.bodyLarge,
                                    color = MaterialTheme.colorScheme.primary,
                                )
                                Spacer(Modifier.height(4.dp))
                                Text(
                                    styleSummary,
                                    color = Color(0xFF666666),
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(
                            "圆详情",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        // Description edits are passed to onDescriptionChange and shown only after
                        // the caller returns the new description. Like the name field, it is
                        // limited to one line.
                        TextField(
                            value = description,
                            onValueChange = onDescriptionChange,
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("描述") },
                            singleLine = true,
                        )
                        // fileNameHint is plain text shown directly above the radius field. It
                        // does not react to clicks or change with what is typed below it.
                        Text(
                            fileNameHint,
                            color = Color(0xFF333333),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // The radius field: fileName carries the typed radius text.
                        TextField(
                            value = fileName,
                            onValueChange = onFileNameChange,
                            modifier = Modifier.fillMaxWidth(),
                            label = CircleSaveComposables.radiusLabel,
                            singleLine = true,
                        )
                    }
                }
                // Combined with the Column's 16dp spacing on both sides of this Spacer, the gap
                // between the second card and the button is 16 + 12 + 16 = 44dp.
                Spacer(Modifier.height(12.dp))
                Button(
                    onClick = onSave,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("保存")
                }
            }
        }
    }
    // The dialog is composed after the Scaffold rather than inside it, so it appears over the
    // whole screen whenever showConfirm is true, whatever the scroll position.
    if (showConfirm) {
        // OK calls onSaveCircle, while Cancel, the back key and a tap outside all call onCancel.
        // None of these closes the dialog here: it stays until the caller sets showConfirm to
        // false. Its name field edits hint through onHintChange, separately from circleName in the
        // form.
        AlertDialog(
            onDismissRequest = onCancel,
            confirmButton = {
                TextButton(onClick = onSaveCircle) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = onCancel) { Text("取消") }
            },
            title = { Text("保存") },
            text = {
                TextField(
                    value = hint,
                    onValueChange = onHintChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("名称") },
                    singleLine = true,
                )
            },
        )
    }
}
