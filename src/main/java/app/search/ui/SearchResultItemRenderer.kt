/*
 * Draws one row of a lazy search-results list: a result card followed by a thin divider. A tap
 * toggles the row's key when multi-select is on. Otherwise it resolves the key back to the
 * matching online POI or offline room point and hands that object to the matching callback.
 */
package app.search.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.amap.api.services.core.PoiItemV2
import app.circle.model.RoomPoint

class SearchResultItemRenderer(
    private val results: List<SearchResultUiModel>,
    private val multiSelect: Boolean,
    private val selectedKeys: Set<String>,
    private val onToggle: (String) -> Unit,
    private val poiItems: List<PoiItemV2>,
    private val onPoiClick: (PoiItemV2) -> Unit,
    private val roomPoints: List<RoomPoint>,
    private val onRoomPointClick: (RoomPoint) -> Unit
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val item = results[index]
        val isSelected = selectedKeys.contains(item.key)
        // The click lambda is rebuilt only when one of these keys changes; isSelected is not a key
        // because it goes to the card as its own argument.
        val selectAction = remember(multiSelect, onToggle, item, poiItems, onPoiClick, roomPoints, onRoomPointClick) {
            {
                if (multiSelect) {
                    onToggle(item.key)
                } else if (item.isOnline) {
                    // Online rows are matched by comparing getPoiKey of each POI with the row key.
                    // The first match wins, and with no match the tap does nothing.
                    val poi = poiItems.find { getPoiKey(it) == item.key }
                    if (poi != null) {
                        onPoiClick(poi)
                    }
                } else {
                    // Offline rows use getSearchKey on room points in the same way, so a key
                    // missing from roomPoints also leaves the tap silent.
                    val room = roomPoints.find { getSearchKey(it) == item.key }
                    if (room != null) {
                        onRoomPointClick(room)
                    }
                }
            }
        }
        showSearchResultCard(item, multiSelect, isSelected, selectAction)
        // The divider uses the theme's onSurface colour at 30% opacity, so it follows light and
        // dark schemes.
        val dividerColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
        HorizontalDivider(thickness = 0.5.dp, color = dividerColor)
    }
}
