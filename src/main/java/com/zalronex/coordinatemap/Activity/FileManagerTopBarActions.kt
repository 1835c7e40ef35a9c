/*
 * Supplies top-bar actions: an overflow icon that opens a dropdown menu whose expanded flag lives
 * in a caller-owned MutableState. Each menu item first sets that flag to false, then calls one
 * callback: new file, import, or onChangeSort with a sort code. Because the flag is hoisted, the
 * caller must keep the same state across recompositions for the menu to stay open.
 */
package com.zalronex.coordinatemap.Activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.FileManagerTopBarActions(
    menuExpanded: MutableState<Boolean>,
    onNewFile: () -> Unit,
    onImport: () -> Unit,
    onChangeSort: (Int) -> Unit,
) {
    // Opening only flips the shared flag; DropdownMenu below reads it on the next recomposition.
    IconButton(onClick = { menuExpanded.value = true }) {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = "更多操作",
        )
    }
    // Tapping outside the menu or pressing back calls onDismissRequest, which clears the same
    // flag.
    DropdownMenu(
        expanded = menuExpanded.value,
        onDismissRequest = { menuExpanded.value = false },
    ) {
        // Clearing the flag before the callback runs means the menu is already dismissed, whatever
        // the callback then does.
        DropdownMenuItem(
            text = { Text("新建文件") },
            onClick = {
                menuExpanded.value = false
                onNewFile()
            },
        )
        DropdownMenuItem(
            text = { Text("从文件导入") },
            onClick = {
                menuExpanded.value = false
                onImport()
            },
        )
        // Sort modes are passed on as codes 1 to 4
        DropdownMenuItem(
            text = { Text("按名称升序") },
            onClick = {
                menuExpanded.value = false
                onChangeSort(1)
            },
        )
        DropdownMenuItem(
            text = { Text("按名称降序") },
            onClick = {
                menuExpanded.value = false
                onChangeSort(2)
            },
        )
        DropdownMenuItem(
            text = { Text("添加时间升序") },
            onClick = {
                menuExpanded.value = false
                onChangeSort(3)
            },
        )
        DropdownMenuItem(
            text = { Text("添加时间降序") },
            onClick = {
                menuExpanded.value = false
                onChangeSort(4)
            },
        )
    }
}
