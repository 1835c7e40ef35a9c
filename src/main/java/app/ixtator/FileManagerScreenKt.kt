/*
 * Draws a file manager screen: a colored top bar with back, new, import and sort controls over a
 * scrolling list of file cards. The screen keeps one piece of its own state, the flag that says
 * whether the sort menu is open; every other action goes out through the callbacks passed to
 * FileManagerScreen. Control flows from FileManagerScreen into buildTopBar, which hosts the
 * DropdownMenu and buildDropdownMenu, and into buildFileList, which builds each row with
 * drawFileItemRow and buildFileItemCard. Every sort choice first closes the menu and then reports
 * a numeric code through onChangeSort.
 */
package app.ixtator

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.map.util.MarkerIcons2
import com.zalronex.coordinatemap.R

/**
 * Emits the four menu rows inside the DropdownMenu content of buildTopBar. From top to bottom they
 * call the handlers for codes 1 through 4, each with the same callback and open flag, so any
 * choice both closes the menu and reports its code.
 */
@Composable
private fun buildDropdownMenu(onSortOption: (Int) -> Unit, showSortMenu: MutableState<Boolean>, dropdownScope: ColumnScope) {
    DropdownMenuItem(text = { Text("按时间排序") }, onClick = { onSortOption1(onSortOption, showSortMenu) })
    DropdownMenuItem(text = { Text("按时间倒序") }, onClick = { onSortOption2(onSortOption, showSortMenu) })
    DropdownMenuItem(text = { Text("按名称排序") }, onClick = { onSortOption3(onSortOption, showSortMenu) })
    DropdownMenuItem(text = { Text("按名称倒序") }, onClick = { onSortOption4(onSortOption, showSortMenu) })
}

/**
 * Sort codes sent to the caller: 1 sorts by time, 2 by time reversed, 3 by name, 4 by name
 * reversed. Each handler closes the menu before reporting its code, so the menu is already closed
 * even if the callback throws.
 */
private fun onSortOption1(onSortOption: (Int) -> Unit, showSortMenu: MutableState<Boolean>) {
    setShown(showSortMenu, false)
    onSortOption(1)
}

private fun onSortOption2(onSortOption: (Int) -> Unit, showSortMenu: MutableState<Boolean>) {
    setShown(showSortMenu, false)
    onSortOption(2)
}

private fun onSortOption3(onSortOption: (Int) -> Unit, showSortMenu: MutableState<Boolean>) {
    setShown(showSortMenu, false)
    onSortOption(3)
}

private fun onSortOption4(onSortOption: (Int) -> Unit, showSortMenu: MutableState<Boolean>) {
    setShown(showSortMenu, false)
    onSortOption(4)
}

/**
 * Supplies the LazyColumn key for a row, so the ids must be unique within one list, because
 * LazyColumn rejects duplicate keys.
 */
private fun fileKeyOf(it: FileItem) = it.id

/**
 * Binds each callback to its row's file as a no-argument lambda, so the row composables never pass
 * a FileItem back. isFileShown is called once per row while composing, and its result travels down
 * as a plain Boolean.
 */
private fun LazyListScope.buildFileList(files: List<FileItem>, isFileShown: (FileItem) -> Boolean, onOpenFile: (FileItem) -> Unit, onToggleFile: (FileItem) -> Unit, onShowActions: (FileItem) -> Unit, onLongDelete: (FileItem) -> Unit) {
    // Each row is keyed by the file's id so state follows the file when the list is re-sorted
    items(files, key = { fileKeyOf(it) }) { file ->
        drawFileItemRow(
            item = file,
            shown = isFileShown(file),
            onOpen = { onOpenFile(file) },
            onToggle = { onToggleFile(file) },
            onShowActions = { onShowActions(file) },
            onLongDelete = { onLongDelete(file) }
        )
    }
}

/**
 * Reading the state's value during composition subscribes the caller, so DropdownMenu recomposes
 * whenever setShown changes the flag.
 */
private fun isShown(state: MutableState<Boolean>) = state.value

private fun setShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Lays out the bar content below the status bar. The sort button sets the shared flag to true, and
 * the menu's dismiss handler and each option set it back to false.
 */
@Composable
private fun buildTopBar(onBack: () -> Unit, onNewFile: () -> Unit, onImport: () -> Unit, showSortMenu: MutableState<Boolean>, onChangeSort: (Int) -> Unit) {
    Column {
        // The spacer takes the height of the status bar inset, so the bar's color extends behind
        // the status bar while the controls sit below it.
        Spacer(Modifier.statusBarsPadding())
        Row(
            modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
            }
            // weight(1f) gives the title all the width left over, which pushes the text buttons
            // and the sort icon to the end of the row.
            Text(
                "文件管理",
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )
            // clip comes before clickable so the ripple keeps the rounded shape, and padding comes
            // after it so the padded area is also tappable.
            Text(
                "新建",
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .clickable(onClick = onNewFile)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(Modifier.width(4.dp))
            Text(
                "导入",
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .clickable(onClick = onImport)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            // The Box anchors the DropdownMenu to the sort button, so the menu opens next to it.
            Box {
                IconButton(onClick = { setShown(showSortMenu, true) }) {
                    Icon(Icons.AutoMirrored.Filled.Sort, contentDescription = null, tint = Color.White)
                }
                // A dismiss from an outside tap or the back key only closes the menu and reports
                // no code, so the current sort stays as it is.
                DropdownMenu(
                    expanded = isShown(showSortMenu),
                    onDismissRequest = { setShown(showSortMenu, false) },
                    modifier = Modifier.offset(y = 4.dp)
                ) {
                    buildDropdownMenu(onChangeSort, showSortMenu, this)
                }
            }
        }
    }
}

@Composable
fun FileManagerScreen(files: List<FileItem>, isFileShown: (FileItem) -> Boolean, onBack: () -> Unit, onOpenFile: (FileItem) -> Unit, onToggleFile: (FileItem) -> Unit, onShowActions: (FileItem) -> Unit, onLongDelete: (FileItem) -> Unit, onNewFile: () -> Unit, onImport: () -> Unit, currentSort: Int, onChangeSort: (Int) -> Unit) {
    // remember keeps the flag across recompositions of this screen, so the menu stays open while
    // the list redraws.
    val showSortMenu = remember { mutableStateOf(false) }

    // navigationBarsPadding is applied after the background, so the window color fills the area
    // behind the navigation bar while the list stops above it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.windowBackground))
            .navigationBarsPadding()
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = colorResource(R.color.colorPrimary),
            shadowElevation = 4.dp
        ) {
            buildTopBar(onBack, onNewFile, onImport, showSortMenu, onChangeSort)
        }
        // contentPadding sits inside the scrolling area, so the first and last cards get margins
        // while other cards can still scroll up to the edges; spacedBy puts 10 dp between cards.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            buildFileList(files, isFileShown, onOpenFile, onToggleFile, onShowActions, onLongDelete)
        }
    }
}

/**
 * Centers the marker icon that MarkerIcons2 picks for the item's icon value, drawn at 24 dp inside
 * the 44 dp circle of buildFileItemCard.
 */
@Composable
private fun buildFileIcon(item: FileItem) {
    Box(contentAlignment = Alignment.Center) {
        Image(
            painter = painterResource(MarkerIcons2.getIconResource(item.icon, false)),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }
}

/**
 * One flag chooses the icon, the label and the tint together. The two color literals here are
 * repeated for the icon and the text, and the card picks its pill background from the same flag,
 * so all three must change together.
 */
@Composable
private fun buildVisibilityToggle(shown: Boolean) {
    Row(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            if (shown) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = if (shown) Color(0xFF43A047) else Color(0xFFEF6C00)
        )
        Spacer(Modifier.width(4.dp))
        Text(
            if (shown) "显示" else "隐藏",
            color = if (shown) Color(0xFF43A047) else Color(0xFFEF6C00),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Builds one card row: an icon circle, a weighted title and date column, the visibility pill and
 * the actions button.
 */
@Composable
private fun buildFileItemCard(shown: Boolean, onShowActions: () -> Unit, onToggle: () -> Unit, item: FileItem, cardScope: ColumnScope) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Surface(
            modifier = Modifier.size(44.dp),
            shape = CircleShape,
            color = colorResource(R.color.colorPrimary).copy(alpha = 0.12f)
        ) {
            buildFileIcon(item)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets this column shrink, and maxLines = 1 with an ellipsis keeps a long title
        // or date from pushing the pill and the menu button off the card.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                item.title,
                color = colorResource(R.color.textcolor),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(Modifier.height(3.dp))
            Text(
                item.date,
                color = colorResource(R.color.textcontent),
                fontSize = 13.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        Spacer(Modifier.width(4.dp))
        // RoundedCornerShape(50) means 50 percent corners, which gives a pill shape. Because this
        // clickable sits inside the card, a tap on the pill is handled here and does not also open
        // the file.
        Surface(
            modifier = Modifier.clip(RoundedCornerShape(50)).clickable(onClick = onToggle),
            shape = RoundedCornerShape(50),
            color = Color(if (shown) 0xFFE8F5E9 else 0xFFFFF3E0)
        ) {
            buildVisibilityToggle(shown)
        }
        Spacer(Modifier.width(2.dp))
        // The button's own click handler takes the tap, so opening the actions menu does not
        // trigger the card's onOpen.
        IconButton(onClick = onShowActions, modifier = Modifier.size(36.dp)) {
            Icon(Icons.Filled.MoreVert, contentDescription = null)
        }
    }
}

/**
 * combinedClickable needs the experimental opt-in. A tap calls onOpen and a long press calls
 * onLongDelete, both on the whole card except where the pill or the actions button takes the touch
 * first.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun drawFileItemRow(item: FileItem, shown: Boolean, onOpen: () -> Unit, onToggle: () -> Unit, onShowActions: () -> Unit, onLongDelete: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onLongClick = onLongDelete, onClick = onOpen),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        buildFileItemCard(shown, onShowActions, onToggle, item, this)
    }
}
