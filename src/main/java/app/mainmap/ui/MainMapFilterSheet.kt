/*
 * Builds the main map's filter UI in Compose: a sheet that edits a draft MainMapDataFilter, a card
 * with the result count and batch actions, and an icon picker for those results. The sheet keeps
 * no filter state of its own. Each control builds a copy of the filter it was given and passes it
 * to onChange, so a change shows only after the caller feeds the new draft back. The two custom
 * date fields keep local text, because a half-typed date has no filter value.
 */
package app.mainmap.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Moves an end date to the last millisecond of its day and back again.
 */
private const val DAY_MILLIS = 24L * 60L * 60L * 1000L

/** A day typed as yyyy-MM-dd, as the millis of its start; null when it does not parse. */
private fun parseDay(text: String): Long? = runCatching {
    // With strict parsing, an impossible day such as the thirtieth of February fails instead of
    // rolling over, and runCatching turns any failure into null. Parsing uses the default time
    // zone, so a day starts at local midnight.
    SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }.parse(text.trim())?.time
}.getOrNull()

/**
 * A null value gives an empty string, which is how an unset custom bound appears in its field.
 */
private fun formatDay(millis: Long?): String =
    millis?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it) }.orEmpty()

@Composable
private fun CheckRow(label: String, checked: Boolean, onToggle: (Boolean) -> Unit) {
    // The whole row is clickable and flips the current value, so tapping the label works like
    // tapping the box.
    Row(
        Modifier.fillMaxWidth().clickable { onToggle(!checked) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(checked = checked, onCheckedChange = onToggle)
        Text(label, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * The filter sheet of the main map: keyword, files, date range, a drawn area, "with photos" and
 * the points chosen one by one. Every change goes to [onChange] as a new draft filter.
 */
@Composable
fun MainMapFilterSheet(
    filter: MainMapDataFilter,
    files: List<MainMapFileSourceOption>,
    points: List<Pair<Long, String>>,
    onChange: (MainMapDataFilter) -> Unit,
    onPickArea: () -> Unit,
    onReset: () -> Unit,
    onCancel: () -> Unit,
    onApply: () -> Unit,
    modifier: Modifier = Modifier
) {
    // remember has no keys, so the text takes the filter's dates only on first composition. Later
    // filter changes do not reach it, which is why reset clears it by hand.
    var startText by remember { mutableStateOf(formatDay(filter.customStartMillis)) }
    // Stored end bounds sit on the last millisecond of their day, so DAY_MILLIS - 1 is subtracted
    // to get the day's start back. For example, a stored end of midnight + 86,399,999 formats as
    // that same day.
    var endText by remember { mutableStateOf(formatDay(filter.customEndMillis?.minus(DAY_MILLIS - 1))) }
    Card(modifier.fillMaxWidth().padding(8.dp)) {
        Column(Modifier.heightIn(max = 520.dp).verticalScroll(rememberScrollState()).padding(12.dp)) {
            Text("数据筛选", style = MaterialTheme.typography.titleMedium)
            // Each keystroke sends a new draft; the field shows filter.keyword, so it changes only
            // once the caller passes the updated filter back.
            OutlinedTextField(
                value = filter.keyword,
                onValueChange = { onChange(filter.copy(keyword = it)) },
                label = { Text("关键词") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )

            Text("文件", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
            files.forEach { file ->
                val chosen = file.id in filter.selectedShownLocalFileIds || file.id in filter.selectedHiddenLocalFileIds
                // A hidden file gets a suffix on its title, and its toggle edits the hidden set; a
                // shown file's toggle edits the shown set. Adding an id that is already present,
                // or removing one that is absent, leaves the set unchanged.
                CheckRow(if (file.currentlyShown) file.title else file.title + "（已隐藏）", chosen) { on ->
                    onChange(
                        if (file.currentlyShown) {
                            filter.copy(selectedShownLocalFileIds = if (on) filter.selectedShownLocalFileIds + file.id else filter.selectedShownLocalFileIds - file.id)
                        } else {
                            filter.copy(selectedHiddenLocalFileIds = if (on) filter.selectedHiddenLocalFileIds + file.id else filter.selectedHiddenLocalFileIds - file.id)
                        }
                    )
                }
            }

            Text("时间", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
            Row {
                DateRange.getEntries().forEach { range ->
                    TextButton(onClick = { onChange(filter.copy(dateRange = range)) }) {
                        Text(if (range == filter.dateRange) "✓ " + range.label else range.label, maxLines = 1)
                    }
                }
            }
            // The typed-date fields appear only for the custom range; other ranges leave any
            // custom millis in the filter untouched.
            if (filter.dateRange == DateRange.CUSTOM) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The text stays exactly as typed, while the filter gets the parsed start,
                    // which is null until the text is a complete valid date.
                    OutlinedTextField(
                        value = startText,
                        onValueChange = { startText = it; onChange(filter.copy(customStartMillis = parseDay(it))) },
                        label = { Text("开始日期") },
                        placeholder = { Text("yyyy-MM-dd") },
                        singleLine = true,
                        modifier = Modifier.weight(1f)
                    )
                    // Typing a day sets customEndMillis to that day's local midnight + 86,399,999,
                    // so points from any time on that day still fall inside the range.
                    OutlinedTextField(
                        value = endText,
                        // The end day counts in full.
                        onValueChange = { endText = it; onChange(filter.copy(customEndMillis = parseDay(it)?.plus(DAY_MILLIS - 1))) },
                        label = { Text("结束日期") },
                        placeholder = { Text("yyyy-MM-dd") },
                        singleLine = true,
                        modifier = Modifier.weight(1f)
                    )
                }
            }

            Text("范围", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onPickArea) { Text("圈选范围") }
                // The vertex count and the clear button appear only when hasEnoughAreaPoints
                // holds; clearing sends an empty vertex list.
                if (filter.hasEnoughAreaPoints) {
                    Text("已圈选（${filter.areaPoints.size}个顶点）", style = MaterialTheme.typography.bodySmall)
                    TextButton(onClick = { onChange(filter.copy(areaPoints = emptyList())) }) { Text("清除范围") }
                }
            }

            CheckRow("仅显示有照片的点位", filter.onlyWithPhotos) { onChange(filter.copy(onlyWithPhotos = it)) }

            Text("选择点位（勾选后只显示所选点位）", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
            // Each point is an (id, name) pair; toggling its box adds or removes exactly that id
            // in selectedMarkerIds.
            points.forEach { (id, name) ->
                CheckRow(name, id in filter.selectedMarkerIds) { on ->
                    onChange(filter.copy(selectedMarkerIds = if (on) filter.selectedMarkerIds + id else filter.selectedMarkerIds - id))
                }
            }

            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // Reset clears the local date texts itself, because they are remembered state that
                // a new filter would not refresh.
                TextButton(onClick = { startText = ""; endText = ""; onReset() }) { Text("重置") }
                TextButton(onClick = onCancel) { Text("取消") }
                // Apply stays disabled while isCustomRangeValid is false, so an invalid custom
                // range cannot be applied from here.
                TextButton(onClick = onApply, enabled = filter.isCustomRangeValid) { Text("应用") }
            }
        }
    }
}

/** The filter result: how many points passed, and the batch actions on them. */
@Composable
fun MainMapFilterResult(count: Int, actions: List<MainMapAction>, modifier: Modifier = Modifier) {
    Card(modifier.fillMaxWidth().padding(8.dp)) {
        Column(Modifier.padding(12.dp)) {
            Text("筛选结果：$count 个点位", style = MaterialTheme.typography.titleSmall)
            // Actions are laid out four to a row, and the last row may hold fewer.
            actions.chunked(4).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    row.forEach { action ->
                        TextButton(onClick = action.onClick) { Text(action.label, maxLines = 1) }
                    }
                }
            }
        }
    }
}

/** Icon choice for the points of the filter result: (code, drawable, member-only) per icon. */
@Composable
fun MainMapIconPicker(icons: List<Triple<Int, Int, Boolean>>, onPick: (Int, Boolean) -> Unit, onDismiss: () -> Unit) {
    // There is no confirm button: a tap calls onPick at once, and whether the dialog closes
    // afterwards is up to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("批量修改图标") },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                // Icons appear six to a row inside a scrolling column capped at 420 dp, so a long
                // list stays inside the dialog.
                icons.chunked(6).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Member-only icons differ only in their spoken label and the flag passed
                        // to onPick. The code is appended to the label so screen readers can tell
                        // the icons apart.
                        row.forEach { (code, drawable, vipOnly) ->
                            Image(
                                painter = painterResource(drawable),
                                contentDescription = null,
                                modifier = Modifier.size(36.dp)
                                    .semantics { contentDescription = (if (vipOnly) "会员图标" else "图标") + code }
                                    .clickable { onPick(code, vipOnly) }
                            )
                        }
                    }
                }
            }
        }
    )
}
