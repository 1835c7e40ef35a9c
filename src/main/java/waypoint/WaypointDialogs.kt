/*
 * Compose pieces for a waypoint screen: a label-and-value row, a scrollable list dialog that
 * reports the chosen index, a one-line input dialog whose text the caller holds, and an icon grid
 * dialog. None of the dialogs keeps state of its own beyond scroll position. Each reports only
 * through its callbacks, and the caller closes one by no longer composing it.
 */
package waypoint

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.map.util.MarkerIcons2
import com.zalronex.coordinatemap.R

/** The dialogs and the label/value row of the waypoint screen. */

@Composable
fun InfoRow(label: String, value: String) {
    // The value sits 12 dp to the right of the label on one vertically centered row; label and
    // value use separate color resources.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = colorResource(R.color.textcolor), fontWeight = FontWeight.Bold)
        Text(value, color = colorResource(R.color.textcontent), modifier = Modifier.padding(start = 12.dp))
    }
}

@Composable
fun SelectionDialog(title: String, items: List<String>, onDismiss: () -> Unit, onSelect: (Int) -> Unit) {
    // confirmButton is empty, so a choice is made by tapping an item; "取消" (cancel) and a dismiss
    // request both call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text(title) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // onSelect gets the item's position rather than its text, so two equal strings in
                // items stay distinguishable.
                items.forEachIndexed { index, item ->
                    TextButton(onClick = { onSelect(index) }, modifier = Modifier.fillMaxWidth()) { Text(item) }
                }
            }
        },
    )
}

@Composable
fun InputDialog(title: String, value: String, onChange: (String) -> Unit, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // The field shows value and sends each edit to onChange; the caller must store that text and
    // pass it back, or typing shows no change. onConfirm takes no argument, so the caller reads
    // the text from its own state.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text("确定") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text(title) },
        text = { TextField(value = value, onValueChange = onChange, singleLine = true) },
    )
}

/** Pins 1-5 for everyone; the icon sets 101-136 and 201-248 are passed on with the VIP gate set. */
@Composable
fun IconPickerDialog(selected: Int, onDismiss: () -> Unit, onSelect: (Int, Boolean) -> Unit) {
    // Each group pairs its codes with the flag later passed to onSelect; only the pins 1-5 group
    // carries false.
    val groups = listOf(
        MarkerIcons2.build1to5() to false,
        MarkerIcons2.build101To136() to true,
        MarkerIcons2.build201To248() to true,
    )
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
        title = { Text("选择图标") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Each code is cast to Int and laid out six to a row: the 36 codes 101-136 fill
                // six rows, the 48 codes 201-248 fill eight, and pins 1-5 make one short row.
                groups.forEach { (codes, vip) ->
                    codes.map { it as Int }.chunked(6).forEach { row ->
                        Row(Modifier.fillMaxWidth()) {
                            // Every cell weighs 1f, so six cells share the row's width equally; a
                            // click passes the code together with its group's flag.
                            row.forEach { code ->
                                Box(
                                    Modifier.weight(1f).clickable { onSelect(code, vip) }.padding(4.dp),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // The selected code is drawn at 34 dp instead of 28 dp, and
                                    // Color.Unspecified leaves the drawable's own colors untinted.
                                    Icon(
                                        painter = painterResource(MarkerIcons2.getIconResource(code, false)),
                                        contentDescription = "图标$code",
                                        modifier = Modifier.size(if (code == selected) 34.dp else 28.dp),
                                        tint = Color.Unspecified,
                                    )
                                }
                            }
                            // Empty weighted boxes pad a short row to six, so its icons keep the
                            // width of a full row; the pins 1-5 row gets one filler.
                            repeat(6 - row.size) { Box(Modifier.weight(1f)) }
                        }
                    }
                }
            }
        },
    )
}
