/*
 * Renders the tools screen: a primary-colored top bar with a back button and title, then a lazy
 * grid that shows, in order, a row of horizontally scrolling category chips, a header for the
 * selected category, one card per tool in that category, and a trailing spacer. The selected
 * category id lives in a MutableState<String> created by ToolBoxScreen and passed down. Chip taps
 * write to it through selectCategory, and that write recomposes the screen. ToolBoxScreen maps the
 * id back to a ToolCategory before it builds the header and cards. Card taps go out through
 * onToolClick with the tapped entry, and the back button calls onBack.
 */
package com.zalronex.coordinatemap.Activity.tools

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalronex.coordinatemap.R

/**
 * Stores only the id, not the category object. ToolBoxScreen resolves that id against its list on
 * the next recomposition to choose the header and the cards.
 */
private fun selectCategory(category: ToolCategory, selected: MutableState<String>) {
    setSelectedCategory(selected, category.id)
}

/**
 * maxCurrentLineSpan counts the cells still free on the current line. The header follows the
 * full-width chip row, so it starts a fresh line and spans every column.
 */
private fun headerSpan(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxCurrentLineSpan)

/**
 * In a 2-column grid, an odd number of tool cards leaves one free cell, so this is 1 and the
 * spacer sits beside the last card. An even count gives 2, and the spacer takes a line of its own.
 */
private fun footerSpan(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxCurrentLineSpan)

/**
 * Used for the chip row, which is the first grid item. Nothing precedes it, so it spans the whole
 * line.
 */
private fun itemSpan(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxCurrentLineSpan)

private fun getSelectedCategory(selected: MutableState<String>): String = selected.value

/**
 * Writing the state value triggers recomposition of everything that read it, including the
 * selection lookup in ToolBoxScreen and each chip's selected check.
 */
private fun setSelectedCategory(selected: MutableState<String>, value: String) {
    selected.value = value
}

/**
 * Draws one chip per category in list order. A chip counts as selected when its id equals the
 * stored id, so two categories with the same id would both appear selected.
 */
@Composable
private fun LazyGridItemScope.toolCategoryItems(
    list: List<ToolCategory>,
    selected: MutableState<String>
) {
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
        // Category chips scroll horizontally in a single line
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            list.forEach { category ->
                val isSelected = category.id == getSelectedCategory(selected)
                CategoryChip(
                    category = category,
                    selected = isSelected,
                    onClick = { selectCategory(category, selected) }
                )
            }
        }
    }
}

@Composable
private fun LazyGridItemScope.selectedHeaderItem(category: ToolCategory) {
    SelectedCategoryHeader(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp),
        category = category
    )
}

/**
 * The background parameter is the category accent, not the card color. The card itself uses the
 * surface color with a 45%-alpha outline, and the accent only tints the icon and its 10%-alpha
 * backdrop.
 */
@Composable
private fun ToolPreviewCard(
    entry: ToolEntry,
    background: Color,
    onAction: () -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.extraLarge,
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 0.dp,
        shadowElevation = 0.8.dp,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.45f))
    ) {
        toolPreviewCardContent(onAction, entry, background)
    }
}

@Composable
private fun toolPreviewCardContent(
    onAction: () -> Unit,
    entry: ToolEntry,
    background: Color
) {
    // clickable comes before padding, so the tap area covers the padding as well as the text and
    // icon.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onAction)
            .padding(horizontal = 16.dp, vertical = 15.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(
                shape = MaterialTheme.shapes.large,
                color = background.copy(alpha = 0.1f)
            ) {
                toolPreviewIcon(entry, background)
            }
        }

        Text(
            text = entry.title,
            modifier = Modifier.padding(top = 12.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium
        )

        // Setting minLines equal to maxLines gives every card two lines of description height.
        // Short descriptions therefore don't make a card shorter than its neighbours in the row,
        // and long ones are cut with an ellipsis.
        Text(
            text = entry.description,
            modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            minLines = 2,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Composable
private fun toolPreviewIcon(entry: ToolEntry, background: Color) {
    Icon(
        painter = painterResource(entry.iconRes),
        contentDescription = entry.title,
        modifier = Modifier
            .padding(10.dp)
            .size(22.dp),
        tint = background
    )
}

/**
 * A selected chip takes its fill (10% alpha) and border (32% alpha) from the category accent. An
 * unselected chip uses the surface color with the outline color at 65% alpha.
 */
@Composable
private fun CategoryChip(
    category: ToolCategory,
    selected: Boolean,
    onClick: () -> Unit
) {
    val background = if (selected) category.accent.copy(alpha = 0.1f) else MaterialTheme.colorScheme.surface
    val border = if (selected) category.accent.copy(alpha = 0.32f) else MaterialTheme.colorScheme.outline.copy(alpha = 0.65f)

    Surface(
        shape = MaterialTheme.shapes.large,
        color = background,
        border = BorderStroke(1.dp, border),
        modifier = Modifier.clickable(onClick = onClick)
    ) {
        categoryChipContent(category, selected)
    }
}

@Composable
private fun categoryChipContent(
    category: ToolCategory,
    selected: Boolean
) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When selected, the icon and title take the accent color and the title turns bold.
        // Otherwise they fall back to the theme's neutral content colors.
        Icon(
            imageVector = category.icon,
            contentDescription = category.title,
            modifier = Modifier.size(16.dp),
            tint = if (selected) category.accent else MaterialTheme.colorScheme.onSurfaceVariant
        )

        val titleColor = if (selected) category.accent else MaterialTheme.colorScheme.onSurface
        Text(
            text = category.title,
            modifier = Modifier.padding(start = 6.dp),
            color = titleColor,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

/**
 * Shows the accent-tinted category icon in a rounded badge, then the title and a subtitle cut to
 * one line.
 */
@Composable
private fun SelectedCategoryHeader(modifier: Modifier = Modifier, category: ToolCategory) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Surface(
            shape = MaterialTheme.shapes.medium,
            color = category.accent.copy(alpha = 0.1f)
        ) {
            selectedCategoryHeaderContent(category)
        }

        Column(modifier = Modifier.padding(start = 10.dp)) {
            Text(
                text = category.title,
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )

            Text(
                text = category.subtitle,
                modifier = Modifier.padding(top = 1.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
private fun selectedCategoryHeaderContent(category: ToolCategory) {
    Icon(
        imageVector = category.icon,
        contentDescription = category.title,
        modifier = Modifier
            .padding(8.dp)
            .size(16.dp),
        tint = category.accent
    )
}

/**
 * The list must not be empty. With no categories, the lookup below finds nothing and list.first()
 * throws NoSuchElementException.
 */
@Composable
internal fun ToolBoxScreen(
    list: List<ToolCategory>,
    onBack: () -> Unit,
    onToolClick: (ToolEntry) -> Unit
) {
    val primary = colorResource(R.color.colorPrimary)
    val background = colorResource(R.color.windowBackground)
    
    // The initial selection is the first category's id, or an empty string if there is none.
    // remember has no key, so the stored id survives recompositions even when a different list is
    // passed in.
    val selected = remember { mutableStateOf(list.firstOrNull()?.id.orEmpty()) }

    // If the stored id matches no category, for example after the list changes and the old id is
    // gone, the first category is shown instead. The state itself is not rewritten.
    val selectedCategory = list.firstOrNull { 
        it.id == getSelectedCategory(selected)
    } ?: list.first()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
    ) {
        // The background is applied before statusBarsPadding, so the primary color fills the area
        // behind the status bar while the 56dp bar row sits below it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(primary)
                .statusBarsPadding()
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack, modifier = Modifier.size(32.dp)) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        tint = Color.White
                    )
                }

                Text(
                    text = "工具",
                    modifier = Modifier.padding(start = 8.dp),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        // Adaptive fits as many columns of at least 156dp as the width allows. At 360dp with 10dp
        // gaps, two columns need 322dp and three need 488dp, so the grid gets two columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 156.dp),
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {

            item(span = { itemSpan(this) }) {
                toolCategoryItems(list, selected)
            }

            item(span = { headerSpan(this) }) {
                selectedHeaderItem(selectedCategory)
            }

            // Adds the tool items between the header and the footer in this same grid scope, which
            // fixes the order: chips, header, cards, spacer.
            populateGrid(selectedCategory, onToolClick, this)

            item(span = { footerSpan(this) }) {
                Spacer(modifier = Modifier.height(16.dp))
            }
        }

    }
}

/**
 * Each tool becomes one grid item with the default one-cell span. Tapping a card passes its entry
 * to onToolClick, and every card is tinted with the owning category's accent.
 */
private fun populateGrid(
    category: ToolCategory,
    onToolClick: (ToolEntry) -> Unit,
    scope: LazyGridScope
) {
    val entries = category.tools
    scope.items(entries) { entry ->
        val background = category.accent

        ToolPreviewCard(
            entry = entry,
            background = background,
            onAction = { onToolClick(entry) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp))
    }
}
