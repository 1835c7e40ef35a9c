/*
 * Draws the page for saving a measurement as a stateless form. Every shown value and dialog flag
 * arrives as a parameter, and every edit or tap leaves through a callback, so a change appears
 * only after the caller writes it back. A Scaffold holds a top bar with back, optional new-file
 * and save actions, and a scrolling column of two cards: file choice, name and description in the
 * first, and measurement result and style in the second. Two dialogs can draw above it: the
 * new-file name prompt while isInputVisible is true, and a blocking upload card while isUploading
 * is true.
 */
package app.measure.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.circle.model.RoomFile

/**
 * 测量保存屏幕：名称、描述、测量结果、样式、所属文件，新建文件对话框与上传提示。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MeasureScreen(
    title: String,
    contentText: String,
    onContentTextChange: (String) -> Unit,
    resultText: String,
    onResultTextChange: (String) -> Unit,
    measureText: String,
    styleText: String,
    showFileSelector: Boolean,
    fileName: String,
    roomFiles: List<RoomFile>,
    isLoadingFile: Boolean,
    onLoadingFileChange: (Boolean) -> Unit,
    onFileSelected: (RoomFile) -> Unit,
    showCreateButton: Boolean,
    onCreateFileClick: () -> Unit,
    onSubmitClick: () -> Unit,
    onCloseClick: () -> Unit,
    onStyleClick: () -> Unit,
    isUploading: Boolean,
    isInputVisible: Boolean,
    newFileName: String,
    onNewFileNameChange: (String) -> Unit,
    onHideInput: () -> Unit,
    onSaveNewFile: () -> Unit,
) {
    // Button contents come from shared lambdas in MeasureComposables. The save action here and the
    // button at the bottom of the form both call onSubmitClick.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onCloseClick, content = MeasureComposables.lambdaBackIcon)
                },
                actions = {
                    if (showCreateButton) {
                        // The new-file action appears only when showCreateButton is true.
                        TextButton(onClick = onCreateFileClick, content = MeasureComposables.lambdaNewButton)
                    }
                    TextButton(onClick = onSubmitClick, content = MeasureComposables.lambdaSaveButton)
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
            // The form scrolls as a whole, so a long description pushes the save button down
            // rather than hiding it.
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
                        // When showFileSelector is false, the whole file chooser is left out and
                        // onFileSelected can never be reached.
                        if (showFileSelector) {
                            Box {
                                // Being disabled and read-only, the field shows fileName but
                                // neither edits it nor reacts to taps.
                                TextField(
                                    value = fileName,
                                    onValueChange = {},
                                    modifier = Modifier.fillMaxWidth(),
                                    enabled = false,
                                    readOnly = true,
                                    label = MeasureComposables.lambdaSelectFile,
                                )
                                // A transparent box the size of the field catches taps instead,
                                // because the disabled field would not. Tapping it asks the caller
                                // to set isLoadingFile to true, which opens the menu.
                                Box(
                                    Modifier
                                        .matchParentSize()
                                        .clickable { onLoadingFileChange(true) },
                                )
                                // isLoadingFile serves as the menu's expanded flag. Dismissing
                                // passes false back, and the menu is open only while the caller's
                                // value is true.
                                DropdownMenu(
                                    expanded = isLoadingFile,
                                    onDismissRequest = { onLoadingFileChange(false) },
                                    modifier = Modifier.fillMaxWidth(0.92f),
                                ) {
                                    // Choosing an item only reports the file; the menu does not
                                    // close by itself, so the caller must also clear
                                    // isLoadingFile. An empty roomFiles opens an empty menu.
                                    roomFiles.forEach { file ->
                                        DropdownMenuItem(
                                            text = { Text(file.title) },
                                            onClick = { onFileSelected(file) },
                                        )
                                    }
                                }
                            }
                        }
                        // The name field is a single line, and each keystroke appears only after
                        // the caller updates contentText.
                        TextField(
                            value = contentText,
                            onValueChange = onContentTextChange,
                            modifier = Modifier.fillMaxWidth(),
                            label = MeasureComposables.lambdaMeasureName,
                            singleLine = true,
                        )
                        // The description starts three lines tall and grows with its text.
                        TextField(
                            value = resultText,
                            onValueChange = onResultTextChange,
                            modifier = Modifier.fillMaxWidth(),
                            label = MeasureComposables.lambdaMeasureDesc,
                            minLines = 3,
                        )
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
                        // measureText and styleText are shown read-only; the only way to change
                        // the style is through the link below, which calls onStyleClick.
                        Text(
                            measureText,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        // Plain text made clickable serves as the style link.
                        Text(
                            "样式设置",
                            modifier = Modifier.clickable(onClick = onStyleClick),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.primary,
                        )
                        Text(
                            styleText,
                            color = Color(0xFF666666),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                // Disabled while uploading, so this button cannot start a second submit; the
                // upload dialog also covers the screen during that time.
                Button(
                    onClick = onSubmitClick,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isUploading,
                    content = MeasureComposables.lambdaSaveResult,
                )
            }
        }
    }
    // The name prompt is driven only by isInputVisible. Both the cancel button and a tap outside
    // the dialog call onHideInput.
    if (isInputVisible) {
        AlertDialog(
            onDismissRequest = onHideInput,
            confirmButton = {
                TextButton(onClick = onSaveNewFile, content = MeasureComposables.lambdaConfirm)
            },
            dismissButton = {
                TextButton(onClick = onHideInput, content = MeasureComposables.lambdaCancel)
            },
            title = MeasureComposables.lambdaEnterFileName,
            text = {
                TextField(
                    value = newFileName,
                    onValueChange = onNewFileNameChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = MeasureComposables.lambdaFileName,
                    singleLine = true,
                )
            },
        )
    }
    // The upload dialog ignores its dismiss request, so back presses and outside taps leave it
    // open until the caller sets isUploading to false.
    if (isUploading) {
        Dialog(onDismissRequest = {}) {
            Card(content = MeasureComposables.lambdaUploadCard)
        }
    }
}
