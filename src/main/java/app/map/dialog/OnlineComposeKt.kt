/*
 * Composable building blocks for the map's dialogs and waypoint forms: a blocking loading dialog,
 * a marker colour picker, a photo grid with add and remove tiles, an underlined text field with
 * fixed colours, and a white section wrapper. Every function is stateless. Values come in as
 * parameters, and user actions go back out through callbacks, so the caller owns all state and
 * decides when each dialog appears or closes.
 */
package app.map.dialog

import android.net.Uri
import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.map.util.MarkerIcons2
import com.bumptech.glide.Glide
import com.zalronex.coordinatemap.R
import java.io.File

/**
 * Shows a modal dialog that the user cannot close, because the dismiss request does nothing and
 * both button slots are empty. The caller removes it by no longer composing it.
 */
@Composable
internal fun LoadingDialog(description: String) {
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {},
        dismissButton = {},
        title = { Text(text = "请稍等") },
        text = {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The small spinner with a thin stroke sits to the left of the description text.
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    strokeWidth = 2.dp,
                )
                // A fixed gap separates the spinner from the text.
                Spacer(modifier = Modifier.width(12.dp))
                Text(text = description)
            }
        },
    )
}

/**
 * Lets the user pick a marker icon. Tapping an icon reports its number through onSelect and does
 * not close the dialog, so the caller decides whether to dismiss. Only the close button and
 * outside taps call onDismiss.
 */
@Composable
internal fun OlMarkerDialog(
    selectedIcon: Int,
    onDismiss: () -> Unit,
    onSelect: (Int) -> Unit,
) {
    // These fixed numbers are passed directly to MarkerIcons2.getIconResource to get each
    // drawable, and the same number is reported back through onSelect.
    val iconList = listOf(1, 2, 3, 4, 5)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                content = { Text(text = "关闭", color = colorResource(R.color.textcontent)) },
            )
        },
        title = { Text(text = "图标颜色", color = colorResource(R.color.textcontent)) },
        text = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each icon box has weight 1, so the five icons split the row width evenly, and
                // the whole box is the tap target.
                iconList.forEach { icon ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clickable { onSelect(icon) },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The currently selected icon is drawn at 34dp instead of 30dp. An
                        // unspecified tint keeps the drawable's own colours.
                        Icon(
                            painter = painterResource(id = MarkerIcons2.getIconResource(icon, false)),
                            contentDescription = null,
                            modifier = Modifier.size(if (icon == selectedIcon) 34.dp else 30.dp),
                            tint = Color.Unspecified,
                        )
                    }
                }
            }
        },
    )
}

/**
 * Lays out a three-column grid in which the first tile adds a photo and every other tile shows a
 * photo that is removed when tapped. onRemove receives the index into photos, not into the grid.
 */
@Composable
internal fun PhotoGrid(
    photos: List<String>,
    onAdd: () -> Unit,
    onRemove: (Int) -> Unit,
) {
    // The add tile comes first, so photo indices are shifted by one.
    val tiles = buildList<String?> {
        // A null entry marks the add tile. For example, four photos give five entries, which are
        // chunked into rows of [null, a, b] and [c, d].
        add(null)
        addAll(photos)
    }.chunked(3)

    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Every row draws exactly three slots, either real tiles or padding spacers.
        tiles.forEach { rowTiles ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The global position is the sum of the sizes of the earlier rows plus the
                // position in this row. The identity check stops at this exact row object even if
                // another row holds equal contents. For example, item d sits in row two at index
                // 1, so its position is 3 + 1 = 4, and tapping it calls onRemove(3).
                rowTiles.forEachIndexed { indexInRow, item ->
                    val globalIndex = tiles.takeWhile { it !== rowTiles }.sumOf { it.size } + indexInRow
                    // Each tile has a fixed height and a rounded border. The click handler tells
                    // the add tile apart from photo tiles by null.
                    val tileModifier = Modifier
                        .weight(1f)
                        .height(104.dp)
                        .border(1.dp, colorResource(R.color.listdiver), RoundedCornerShape(12.dp))
                        .clickable { if (item == null) onAdd() else onRemove(globalIndex - 1) }
                    Box(
                        modifier = tileModifier,
                        contentAlignment = Alignment.Center,
                    ) {
                        if (item == null) {
                            Icon(
                                painter = painterResource(id = R.mipmap.image_add_nor),
                                contentDescription = "添加照片",
                                modifier = Modifier.size(36.dp),
                                tint = Color.Unspecified,
                            )
                        } else {
                            // The ImageView is created once by the factory, and update reloads the
                            // image into it each time the item changes.
                            AndroidView(
                                modifier = Modifier.fillMaxSize(),
                                factory = { context ->
                                    ImageView(context).apply {
                                        // Center-crop fills the fixed-height tile without
                                        // distorting the photo.
                                        scaleType = ImageView.ScaleType.CENTER_CROP
                                    }
                                },
                                update = {
                                    if (item.startsWith("http://") || item.startsWith("https://")) {
                                        Glide.with(it)
                                            .load(Uri.parse(item))
                                            .thumbnail(0.1f)
                                            .into(it)
                                    } else {
                                        Glide.with(it)
                                            .load(File(item))
                                            .thumbnail(0.1f)
                                            .into(it)
                                    }
                                },
                            )
                        }
                    }
                }
                // The last row is padded with weighted spacers so its tiles keep one third of the
                // width. For example, a row of two tiles gets one spacer.
                repeat(3 - rowTiles.size) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * The container is white in every state, so only the indicator line stands out. It uses the
 * primary colour when focused and the divider colour otherwise.
 */
@Composable
private fun underlineFieldColors(): TextFieldColors =
    TextFieldDefaults.colors(
        focusedTextColor = colorResource(R.color.textcolor),
        unfocusedTextColor = colorResource(R.color.textcolor),
        disabledTextColor = colorResource(R.color.textcontent),
        focusedContainerColor = Color.White,
        unfocusedContainerColor = Color.White,
        disabledContainerColor = Color.White,
        errorContainerColor = Color.White,
        cursorColor = colorResource(R.color.colorPrimary),
        focusedIndicatorColor = colorResource(R.color.colorPrimary),
        unfocusedIndicatorColor = colorResource(R.color.listdiver),
        disabledIndicatorColor = colorResource(R.color.listdiver),
        focusedLabelColor = colorResource(R.color.textcontent),
        unfocusedLabelColor = colorResource(R.color.textcontent),
    )

/**
 * The text shown always comes from value, so onValueChange must write the new text back to the
 * caller's state, or typing will appear to do nothing.
 */
@Composable
internal fun UnderlineTextInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: (@Composable () -> Unit)? = null,
    singleLine: Boolean = false,
    readOnly: Boolean = false,
) {
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        singleLine = singleLine,
        readOnly = readOnly,
        label = label,
        colors = underlineFieldColors(),
    )
}

/**
 * Wraps content in a full-width white column stacked from the top-start corner.
 */
@Composable
internal fun WaypointSection(
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        content()
    }
}
