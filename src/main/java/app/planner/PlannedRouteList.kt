/*
 * Draws the saved-route screen with Jetpack Compose. PlannedRouteList lays out a header with the
 * saved count, then either a centered placeholder or a LazyColumn in which every record becomes a
 * PlannedRouteCard. Each card shows the name, a mode label, three RouteMetricChip values built by
 * formatDistance and formatDuration, and the creation time. Nothing here keeps state: taps leave
 * only through the callbacks, each card's lambdas bind its own record, and the screen redraws from
 * whatever routes list the caller passes.
 */
package app.planner

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.Route
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One record's card: the card opens the record; the 导航 and 删除 buttons sit in the header row
 * beside the title, the metric chips below, the creation time last.
 */
@Composable
fun PlannedRouteCard(
    record: PlannedRouteRecord,
    onOpen: () -> Unit,
    onDelete: () -> Unit,
    onShare: () -> Unit,
) {
    // The whole card is clickable and calls onOpen. The two IconButtons in the header row take
    // their own taps, so pressing them runs onShare or onDelete rather than opening the record.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(modifier = Modifier.size(44.dp), shape = RoundedCornerShape(14.dp), color = Color(0xFFE3F2FE)) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(Icons.Filled.Route, contentDescription = null, tint = Color(0xFF1976D2))
                    }
                }
                // weight(1f) gives the text column all the width left after the 44dp icon and the
                // two buttons. With maxLines = 1 and Ellipsis, a long name is cut off instead of
                // pushing the buttons out of the row.
                Column(Modifier.weight(1f).padding(start = 12.dp)) {
                    Text(record.name, color = Color(0xFF263237), fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(
                        if (record.shortestMode) "最短路径规划" else "路径规划",
                        color = Color(0xFF66788B),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The button labelled 导航 invokes onShare. PlannedRouteList passes onNavigate into
                // that slot, so the navigation icon ends up calling the list's onNavigate.
                IconButton(onClick = onShare) {
                    Icon(Icons.Filled.Navigation, contentDescription = "导航", tint = Color(0xFF1565C0))
                }
                IconButton(onClick = onDelete) {
                    Icon(Icons.Filled.Delete, contentDescription = "删除", tint = Color(0xFFB0BEC8))
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                RouteMetricChip("长度", formatDistance(record.distanceMeters))
                RouteMetricChip("时间", formatDuration(record.durationSeconds))
                // The count is shown as a bare number plus the 个 suffix, e.g. pointCount 5 becomes
                // the chip text 点位 5个.
                RouteMetricChip("点位", record.pointCount.toString() + "个")
            }
            // createdAt is read as epoch milliseconds and shown in the default time zone and locale.
            Text(
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(record.createdAt)),
                color = Color(0xFF9AA5B8),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * A header with back button, title and saved count, followed by either the empty placeholder or
 * the route list (rows keyed by record.id).
 */
@Composable
fun PlannedRouteList(
    routes: List<PlannedRouteRecord>,
    onBack: () -> Unit,
    onOpenDetail: (PlannedRouteRecord) -> Unit,
    onDelete: (PlannedRouteRecord) -> Unit,
    onNavigate: (PlannedRouteRecord) -> Unit,
) {
    val headerColor = Color(0xFF1565C0)
    // The same value sets the header padding and the gap between list rows.
    val spacing = 12.dp
    Column(Modifier.fillMaxSize().background(Color(0xFFF4F6FB))) {
        // The background is applied before statusBarsPadding, so the blue fills the area behind
        // the status bar while the back button and title start below it, inset a further 12dp on
        // every side.
        Row(
            Modifier.fillMaxWidth().background(headerColor).statusBarsPadding().padding(spacing, spacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, modifier = Modifier.size(38.dp)) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
            }
            Column(Modifier.padding(start = 6.dp)) {
                Text("路线规划记录", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                // The count is shown whether or not the list is empty.
                Text("已保存 " + routes.size + " 条路线", color = Color.White.copy(alpha = 0.82f), style = MaterialTheme.typography.bodySmall)
            }
        }
        // With no routes the LazyColumn is not composed at all; the placeholder Box fills the
        // space under the header.
        if (routes.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("暂无保存的路线规划", color = Color(0xFF66788B))
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(14.dp),
                verticalArrangement = Arrangement.spacedBy(spacing),
            ) {
                // Keys come from record.id, so a row keeps its item state when records are added,
                // removed or reordered. Ids must be unique within routes, since lazy list keys may
                // not repeat.
                items(routes, key = { it.id }) { record ->
                    PlannedRouteCard(
                        record,
                        onOpen = { onOpenDetail(record) },
                        onDelete = { onDelete(record) },
                        onShare = { onNavigate(record) },
                    )
                }
            }
        }
    }
}

/** A single label/value chip, e.g. "长度 1.50km". */
@Composable
private fun RouteMetricChip(label: String, value: String) {
    // A 999dp corner radius is larger than half of any chip height here, so the corners clamp to a
    // full pill shape whatever the text length.
    Surface(shape = RoundedCornerShape(999.dp), color = Color(0xFFF1F4F9)) {
        Text(
            label + " " + value,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            color = Color(0xFF37474F),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Below 1000 the value is truncated, not rounded, to whole metres: 999.9f gives 999m. From 1000 on
 * it is divided by 1000 and printed with two decimals in the default locale, e.g. 1500f gives
 * 1.50km, or 1,50km where the locale uses a decimal comma.
 */
fun formatDistance(distanceMeters: Float): String {
    if (distanceMeters < 1000.0f) {
        return distanceMeters.toInt().toString() + "m"
    }
    return String.format(Locale.getDefault(), "%.2fkm", distanceMeters / 1000.0f)
}

/**
 * Zero or negative durations give --. Otherwise hours and leftover minutes are taken from the
 * seconds, and the largest nonzero unit decides the form: 3725 gives 1h2m (the 5 seconds are
 * dropped), 3600 gives 1h0m, 125 gives 2m and 59 gives 59s. Minutes are not zero-padded.
 */
fun formatDuration(seconds: Long): String {
    if (seconds <= 0L) {
        return "--"
    } else {
        val secondsPerHour = 3600L
        val hours = seconds / secondsPerHour
        val minutes = seconds % secondsPerHour / 60
        return if (hours > 0L) {
            hours.toString() + "h" + minutes + "m"
        } else {
            if (minutes > 0L) {
                return minutes.toString() + "m"
            }
            return seconds.toString() + "s"
        }
    }
}
