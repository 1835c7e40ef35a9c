/*
 * Lays out the main map page in Compose: a modal drawer wraps a full-screen Box that stacks, in
 * this order, an Android map view, the top bar, the layer menu, the location buttons, and the
 * bottom panel with its tool row, with later children drawing over earlier ones. The only state
 * the composable keeps is the drawer's open or closed state and a coroutine scope to animate it.
 * Everything shown comes from uiState and the label and action lists, and every tap goes straight
 * back out through a callback. The caller owns mapView and overlayView, and this screen moves them
 * into its own container.
 */
package app.mainmap.ui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.launch

/** One button of a panel or menu: its label and what it does. */
data class MainMapAction(val label: String, val onClick: () -> Unit)

/**
 * The main map screen: the map view, a top bar with the centre coordinate readout, the layer
 * menu, the location buttons, a bottom tool row, the panel of the current mode and the drawer
 * (account, VIP and the other screens).
 */
@Composable
fun MainMapScreen(
    mapView: View?,
    uiState: MainMapUiState,
    overlayView: View? = null,
    topPadding: Dp = 0.dp,
    bottomPadding: Dp = 0.dp,
    loggedIn: Boolean = false,
    mapTypeLabels: List<String> = emptyList(),
    onLocate: () -> Unit = {},
    onToggleFollow: () -> Unit = {},
    onToggleLayerMenu: () -> Unit = {},
    onSelectMapType: (Int) -> Unit = {},
    onSearch: () -> Unit = {},
    onLogin: () -> Unit = {},
    onLogout: () -> Unit = {},
    onUpgradeVip: () -> Unit = {},
    toolActions: List<MainMapAction> = emptyList(),
    drawerActions: List<MainMapAction> = emptyList(),
    panelActions: List<MainMapAction> = emptyList(),
    panelTitle: String = "",
    panelText: String = "",
    bottomContent: @Composable BoxScope.() -> Unit = {}
) {
    // Starts closed on each new composition. The menu button opens it, and choosing a drawer item
    // closes it.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // This scope is tied to the composition. It is needed because drawerState.open and close are
    // suspend functions that animate the drawer.
    val scope = rememberCoroutineScope()
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                // Scrolls vertically so that a long list of drawer actions stays reachable on
                // short screens.
                Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                    // The user name also works as a login entry, but it is clickable only while
                    // loggedIn is false.
                    Text(
                        uiState.drawerUserName,
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.clickable(enabled = !loggedIn) { onLogin() }
                    )
                    Text(uiState.drawerVipLabel, style = MaterialTheme.typography.bodyMedium)
                    // The VIP time line is left out entirely when blank, so no empty row takes up
                    // space.
                    if (uiState.drawerVipTime.isNotBlank()) {
                        Text(uiState.drawerVipTime, style = MaterialTheme.typography.bodySmall)
                    }
                    Row {
                        TextButton(onClick = onUpgradeVip) { Text("升级会员") }
                        // Logged-in users see logout and everyone else sees login/register, which
                        // calls the same onLogin as tapping the name.
                        if (loggedIn) TextButton(onClick = onLogout) { Text("退出登录") }
                        else TextButton(onClick = onLogin) { Text("登录/注册") }
                    }
                    HorizontalDivider()
                    // Each item starts the close animation in the background and runs its action
                    // at once, without waiting for the drawer to finish closing.
                    drawerActions.forEach { action ->
                        NavigationDrawerItem(
                            label = { Text(action.label) },
                            selected = false,
                            onClick = {
                                scope.launch { drawerState.close() }
                                action.onClick()
                            }
                        )
                    }
                }
            }
        }
    ) {
        // Children of this Box draw in order, so the map lies at the bottom and bottomContent,
        // added last, lies above everything.
        Box(Modifier.fillMaxSize()) {
            AndroidView(
                factory = { context ->
                    // The map with the centre-pin layer above it; a view may still sit in the parent
                    // of an earlier composition.
                    FrameLayout(context).apply {
                        // The map is added first and the overlay second, so the overlay sits above
                        // the map; a null view is simply skipped. addView throws if the view still
                        // has a parent, which is why the view is first removed from any old
                        // parent.
                        listOfNotNull(mapView, overlayView).forEach { view ->
                            (view.parent as? ViewGroup)?.removeView(view)
                            // Both views fill the FrameLayout, so the overlay covers the map
                            // exactly and its centre matches the map's centre.
                            addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                        }
                    }
                },
                modifier = Modifier.fillMaxSize().padding(bottom = bottomPadding)
            )
            // The top column starts below topPadding and wraps its own height, so the map stays
            // visible under the rest of the screen.
            Column(Modifier.fillMaxWidth().padding(top = topPadding)) {
                Surface(color = MaterialTheme.colorScheme.primary, contentColor = Color.White) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        IconButton(onClick = { scope.launch { drawerState.open() } }) {
                            Icon(Icons.Filled.Menu, contentDescription = "打开菜单")
                        }
                        Column(Modifier.weight(1f)) {
                            // Falls back to the map type's label when no title is set, so the
                            // first line is empty only if both are blank.
                            Text(uiState.title.ifBlank { uiState.mapTypeLabel }, style = MaterialTheme.typography.titleSmall)
                            Text(uiState.coordinateText, style = MaterialTheme.typography.bodySmall)
                        }
                        IconButton(onClick = onSearch) { Icon(Icons.Filled.Search, contentDescription = "搜索") }
                        IconButton(onClick = onToggleLayerMenu) { Icon(Icons.Filled.Layers, contentDescription = "图层") }
                    }
                }
                // The address card appears only when there is a non-blank address text.
                if (uiState.lastAddressText.isNotBlank()) {
                    Card(Modifier.padding(8.dp)) {
                        Text(uiState.lastAddressText, modifier = Modifier.padding(8.dp))
                    }
                }
                // The layer menu is aligned to the right edge under the top bar. Its visibility
                // flag is flipped by the caller through onToggleLayerMenu.
                if (uiState.showLayerMenu) {
                    Card(Modifier.padding(8.dp).align(Alignment.End)) {
                        Column(Modifier.padding(8.dp)) {
                            // The list index is both what onSelectMapType receives and what
                            // currentMapType is compared with, so the labels must be in map-type
                            // order. For example, with currentMapType 2 the third label gets the
                            // check mark.
                            mapTypeLabels.forEachIndexed { index, label ->
                                val chosen = index == uiState.currentMapType
                                TextButton(onClick = { onSelectMapType(index) }) {
                                    Text(if (chosen) "✓ $label" else label)
                                }
                            }
                        }
                    }
                }
            }
            // The locate and follow buttons sit vertically centred on the right edge, 8 dp apart.
            Column(
                Modifier.align(Alignment.CenterEnd).padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                SmallFloatingActionButton(onClick = onLocate) {
                    Icon(Icons.Filled.MyLocation, contentDescription = "定位")
                }
                SmallFloatingActionButton(onClick = onToggleFollow) {
                    // The text reflects followLocation as given; the flag itself is flipped only
                    // by the caller through onToggleFollow.
                    Text(if (uiState.followLocation) "跟随中" else "跟随", style = MaterialTheme.typography.labelSmall)
                }
            }
            // Uses the same bottomPadding as the map view, so the panel and tool row end exactly
            // where the map ends.
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(bottom = bottomPadding)) {
                // The mode panel is shown when any of title, text or actions is present; when all
                // are empty, only the tool row remains.
                if (panelTitle.isNotBlank() || panelText.isNotBlank() || panelActions.isNotEmpty()) {
                    Card(Modifier.fillMaxWidth().padding(8.dp)) {
                        Column(Modifier.padding(12.dp)) {
                            if (panelTitle.isNotBlank()) Text(panelTitle, style = MaterialTheme.typography.titleSmall)
                            if (panelText.isNotBlank()) Text(panelText, style = MaterialTheme.typography.bodySmall)
                            // Panel actions scroll sideways instead of wrapping, and each label is
                            // held to one line.
                            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                panelActions.forEach { action ->
                                    TextButton(onClick = action.onClick) { Text(action.label, maxLines = 1) }
                                }
                            }
                        }
                    }
                }
                // The tool row spreads its buttons evenly across the width on a surface-coloured
                // background, which hides the map behind it.
                if (toolActions.isNotEmpty()) {
                    Row(
                        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface),
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        toolActions.forEach { action ->
                            TextButton(onClick = action.onClick) { Text(action.label, maxLines = 1) }
                        }
                    }
                }
                Spacer(Modifier.height(0.dp).width(0.dp))
            }
            // Called last in the Box, so whatever the caller places here draws over the map and
            // all the controls.
            bottomContent()
        }
    }
}
