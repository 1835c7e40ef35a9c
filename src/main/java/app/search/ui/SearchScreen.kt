/*
 * Builds the search page from results the caller has already fetched. The type decides whether the
 * online POI list or the stored point list becomes SearchResultUiModel rows, and
 * SearchResultItemRenderer draws each row by its index. Rows are identified by string keys from
 * getPoiKey and getSearchKey, which the caller keeps in selectedKeys for multi-select. The screen
 * holds no state: the query, tab, selection and loading flag all arrive as parameters and leave
 * through callbacks.
 */
package app.search.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.circle.model.RoomPoint
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItemV2
import geo.GeoDistance
import geo.GeoUtils

/** Key of an online result: its name and position. */
fun getPoiKey(item: PoiItemV2): String {
    // A result without a point still gets a key, with null in place of both coordinates.
    val p = item.latLonPoint
    return "poi:${item.title}@${p?.latitude},${p?.longitude}"
}

/** Key of a stored point: its row id. */
fun getSearchKey(item: RoomPoint): String = "local:${item.id}"

/**
 * The search page: query bar, online/local tabs, multi-select toggle, the result list and, in
 * multi-select, the confirm button. [type] 1 = online POI search, 2 = stored points.
 */
@Composable
fun showSearchScreen(
    q: String,
    loc: LatLng,
    type: Int,
    searching: Boolean,
    poiResults: List<PoiItemV2>,
    localResults: List<RoomPoint>,
    errorText: String?,
    multiSel: Boolean,
    selectedKeys: Set<String>,
    onBack: () -> Unit,
    onQueryChange: (String) -> Unit,
    onClearQuery: () -> Unit,
    onSearch: () -> Unit,
    onTypeChange: (Int) -> Unit,
    onToggleMultiSel: () -> Unit,
    onToggleKey: (String) -> Unit,
    onPoiResultClick: (PoiItemV2) -> Unit,
    onLocalResultClick: (RoomPoint) -> Unit,
    onConfirmMultiSel: () -> Unit
) {
    // Any type other than 1 shows stored points. For an online result, the meta line is the
    // distance from loc found by GeoDistance.haversineDistance and formatted by
    // GeoUtils.formatDistance. It is left empty when the result has no point, which hides that
    // line in the card.
    val results = if (type == 1) {
        poiResults.map { poi ->
            val p = poi.latLonPoint
            val meta = if (p == null) "" else
                GeoUtils.formatDistance(GeoDistance.haversineDistance(loc.latitude, loc.longitude, p.latitude, p.longitude))
            // Online rows carry the badge 地点 and true as the last argument; stored rows pass
            // false.
            SearchResultUiModel(getPoiKey(poi), poi.title ?: "", poi.snippet ?: "", meta, "地点", true)
        }
    } else {
        // Stored rows show the file name as their badge, or 本地 when it is null, and their WGS84
        // coordinates as meta. A missing coordinate prints as an empty string on its side of the
        // comma.
        localResults.map { point ->
            SearchResultUiModel(
                getSearchKey(point), point.name ?: "", point.address ?: "",
                "${point.wgsLatitude ?: ""}, ${point.wgsLongitude ?: ""}", point.fileName ?: "本地", false
            )
        }
    }
    // The renderer receives the built rows together with both source lists and their click
    // handlers. Each LazyColumn slot then asks it to draw one index.
    val renderer = SearchResultItemRenderer(
        results, multiSel, selectedKeys, onToggleKey, poiResults, onPoiResultClick, localResults, onLocalResultClick
    )
    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        Row(
            modifier = Modifier.fillMaxWidth().background(Color(0xFF1E88E5)).statusBarsPadding().padding(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
            }
            TextField(
                value = q,
                onValueChange = onQueryChange,
                modifier = Modifier.weight(1f),
                placeholder = { Text(if (type == 1) "搜索地点" else "搜索已保存的点") },
                trailingIcon = if (q.isNotEmpty()) {
                    { IconButton(onClick = onClearQuery) { Icon(Icons.Filled.Clear, contentDescription = "清除") } }
                } else null,
                singleLine = true,
                shape = RoundedCornerShape(8.dp)
            )
            TextButton(onClick = onSearch) { Text("搜索", color = Color.White) }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // selectedTabIndex is type - 1, so type must be 1 or 2 to give a valid tab index. A
            // tab only reports the new type; the caller makes the change.
            TabRow(selectedTabIndex = type - 1, modifier = Modifier.weight(1f)) {
                Tab(selected = type == 1, onClick = { onTypeChange(1) }, text = { Text("在线搜索") })
                Tab(selected = type == 2, onClick = { onTypeChange(2) }, text = { Text("本地搜索") })
            }
            TextButton(onClick = onToggleMultiSel) { Text(if (multiSel) "取消多选" else "多选") }
        }
        // The progress bar shows while searching, above any error text and the list; all three can
        // be visible at once.
        if (searching) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        if (errorText != null) {
            Text(errorText, color = Color(0xFFD32F2F), modifier = Modifier.padding(16.dp))
        }
        // The list takes the space left between the header and the optional confirm button.
        LazyColumn(modifier = Modifier.weight(1f)) {
            items(results.size) { index -> renderer.renderItem(this, index) }
        }
        if (multiSel) {
            Button(onClick = onConfirmMultiSel, modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                // The count is the size of selectedKeys as given, which includes keys chosen on
                // the other tab.
                Text("确定（${selectedKeys.size}）")
            }
        }
    }
}

/** One result row: check box in multi-select, title, address, distance or coordinates, source badge. */
@Composable
fun showSearchResultCard(item: SearchResultUiModel, multiSelect: Boolean, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (multiSelect) {
            // Ticking the box and tapping the row both call onClick, so the two act the same.
            Checkbox(checked = selected, onCheckedChange = { onClick() })
            Spacer(modifier = Modifier.width(8.dp))
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(item.title, fontSize = 16.sp, color = Color(0xFF222222))
            // Empty subtitle and meta lines are left out, so an online result without a point
            // shows no distance line.
            if (item.subtitle.isNotEmpty()) Text(item.subtitle, fontSize = 13.sp, color = Color(0xFF777777))
            if (item.meta.isNotEmpty()) Text(item.meta, fontSize = 12.sp, color = Color(0xFF999999))
        }
        Text(item.badge, fontSize = 11.sp, color = Color(0xFF1E88E5))
    }
}
