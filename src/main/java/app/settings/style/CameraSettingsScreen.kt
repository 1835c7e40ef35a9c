/*
 * Draws a settings screen for camera overlays in Jetpack Compose, and holds no state of its own:
 * every value shown arrives as a parameter and every user action leaves through a callback. The
 * caller must therefore feed changed values back before anything on screen updates. The public
 * entry forwards to a private renderer, which stacks a toolbar over a lazy list of rows, and all
 * of those rows share one clickable row container. The coordinate-format choice is resolved
 * through two parallel string-array resources, labels and stored values, matched by position. A
 * picker dialog is composed only while the caller's dialog flag is true.
 */
package app.settings.style

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalronex.coordinatemap.R

/**
 * Forwards every argument unchanged to renderSettingsScreen by name, so a parameter added here
 * must also be added there.
 */
@Composable
fun showSettingsScreen(
    titleTextSize: Int,
    showLatLngStyle: String,
    showCoordinate: Boolean,
    showAltitude: Boolean,
    showPhoneInfo: Boolean,
    showDate: Boolean,
    showLocation: Boolean,
    showDescription: Boolean,
    isShowLatLngStyleDialog: Boolean,
    onBackClick: () -> Unit,
    onTextSizeClick: () -> Unit,
    onLatLngStyleClick: () -> Unit,
    onDismissLatLngStyleDialog: () -> Unit,
    onSelectLatLngStyle: (String) -> Unit,
    onShowCoordinateChange: (Boolean) -> Unit,
    onShowAltitudeChange: (Boolean) -> Unit,
    onShowPhoneInfoChange: (Boolean) -> Unit,
    onShowDateChange: (Boolean) -> Unit,
    onShowLocationChange: (Boolean) -> Unit,
    onShowDescriptionChange: (Boolean) -> Unit
) {
    renderSettingsScreen(
        titleTextSize = titleTextSize,
        showLatLngStyle = showLatLngStyle,
        showCoordinate = showCoordinate,
        showAltitude = showAltitude,
        showPhoneInfo = showPhoneInfo,
        showDate = showDate,
        showLocation = showLocation,
        showDescription = showDescription,
        isShowLatLngStyleDialog = isShowLatLngStyleDialog,
        onBackClick = onBackClick,
        onTextSizeClick = onTextSizeClick,
        onLatLngStyleClick = onLatLngStyleClick,
        onDismissLatLngStyleDialog = onDismissLatLngStyleDialog,
        onSelectLatLngStyle = onSelectLatLngStyle,
        onShowCoordinateChange = onShowCoordinateChange,
        onShowAltitudeChange = onShowAltitudeChange,
        onShowPhoneInfoChange = onShowPhoneInfoChange,
        onShowDateChange = onShowDateChange,
        onShowLocationChange = onShowLocationChange,
        onShowDescriptionChange = onShowDescriptionChange
    )
}

@Composable
private fun renderSettingsScreen(
    titleTextSize: Int,
    showLatLngStyle: String,
    showCoordinate: Boolean,
    showAltitude: Boolean,
    showPhoneInfo: Boolean,
    showDate: Boolean,
    showLocation: Boolean,
    showDescription: Boolean,
    isShowLatLngStyleDialog: Boolean,
    onBackClick: () -> Unit,
    onTextSizeClick: () -> Unit,
    onLatLngStyleClick: () -> Unit,
    onDismissLatLngStyleDialog: () -> Unit,
    onSelectLatLngStyle: (String) -> Unit,
    onShowCoordinateChange: (Boolean) -> Unit,
    onShowAltitudeChange: (Boolean) -> Unit,
    onShowPhoneInfoChange: (Boolean) -> Unit,
    onShowDateChange: (Boolean) -> Unit,
    onShowLocationChange: (Boolean) -> Unit,
    onShowDescriptionChange: (Boolean) -> Unit
) {
    // The two arrays are treated as parallel lists: the label at position i describes the stored
    // value at position i.
    val latLngStyleOptions = stringArrayResource(id = R.array.update_rate)
    val latLngStyleValues = stringArrayResource(id = R.array.update_rate_value)
    // indexOf yields -1 when the current value is absent from the value array.
    val styleIndex = latLngStyleValues.indexOf(showLatLngStyle)
    // For index -1 or an index past the label array, getOrNull gives null, so the summary falls
    // back to the first label, or to an empty string when the label array is empty. Example:
    // values [a, b], labels [A, B]; current b gives index 1 and summary B, while current z gives
    // -1 and summary A.
    val summary = latLngStyleOptions.getOrNull(styleIndex) ?: latLngStyleOptions.firstOrNull().orEmpty()
    val colorSurface = colorResource(id = R.color.windowBackground)

    Surface(modifier = Modifier.fillMaxSize(), color = colorSurface) {
        // navigationBarsPadding keeps the last rows above the system navigation bar while the
        // Surface behind still fills the screen.
        Column(modifier = Modifier.fillMaxSize().navigationBarsPadding()) {
            cameraSettingsToolbar(onBackClick = onBackClick)
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item { showCategoryTitle(title = "") }
                // The titleTextSize Int is drawn by colorPreferenceRow as an ARGB color, both as
                // hex text and as a round swatch.
                item { colorPreferenceRow(color = titleTextSize, onClick = onTextSizeClick) }
                item { clickPreferenceRow(summary = summary, onClick = onLatLngStyleClick) }
                item { showCategoryTitle(title = "") }
                // Switch rows only report the requested state; a row shows a new position only
                // after the caller passes the changed Boolean back in.
                item {
                    switchPreferenceRow(title = "经纬度", checked = showCoordinate, onCheckedChange = onShowCoordinateChange)
                }
                item {
                    switchPreferenceRow(title = "海拔", checked = showAltitude, onCheckedChange = onShowAltitudeChange)
                }
                item {
                    switchPreferenceRow(
                        title = "手机信息",
                        checked = showPhoneInfo,
                        onCheckedChange = onShowPhoneInfoChange
                    )
                }
                item {
                    switchPreferenceRow(title = "时间", checked = showDate, onCheckedChange = onShowDateChange)
                }
                item {
                    switchPreferenceRow(title = "地点", checked = showLocation, onCheckedChange = onShowLocationChange)
                }
                item {
                    switchPreferenceRow(
                        title = "描述",
                        checked = showDescription,
                        onCheckedChange = onShowDescriptionChange
                    )
                }
            }
        }
    }

    // The dialog stays up for as long as the flag is true. Choosing an option calls
    // onSelectLatLngStyle only, so the caller decides whether a choice also clears the flag.
    if (isShowLatLngStyleDialog) {
        latLngStyleDialog(
            options = latLngStyleOptions.toList(),
            values = latLngStyleValues.toList(),
            selectedValue = showLatLngStyle,
            onSelect = onSelectLatLngStyle,
            onDismiss = onDismissLatLngStyleDialog
        )
    }
}

@Composable
private fun cameraSettingsToolbar(
    onBackClick: () -> Unit
) {
    val colorPrimary = colorResource(id = R.color.colorPrimary)

    // Modifier order matters: background comes before statusBarsPadding, so the primary color also
    // paints behind the status bar, and height(56.dp) then sizes only the area below that inset.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorPrimary)
            .statusBarsPadding()
            .height(56.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
                .align(Alignment.Center)
        ) {
            // The back button is a 32dp tap target pinned to the start with a 20dp icon centered
            // inside. The title is aligned to the center of the full-width box on its own, so the
            // button does not shift it.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(32.dp)
                    .clickable(onClick = onBackClick),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "返回",
                    modifier = Modifier.size(20.dp),
                    tint = Color.White
                )
            }

            Text(
                text = "相机设置",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 16.sp
            )
        }
    }
}

@Composable
private fun clickPreferenceRow(
    summary: String,
    onClick: () -> Unit
) {
    preferenceRowContainer(onClick = onClick) {
        // weight(1f) is available because the content lambda runs in RowScope; it lets the text
        // column take the width left over.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "坐标显示格式",
                color = Color(0xFF222222),
                fontSize = 16.sp
            )

            // The summary line is skipped when the summary is empty, which happens only when the
            // label array has no entries.
            if (summary.isNotEmpty()) {
                Text(
                    text = summary,
                    modifier = Modifier.padding(top = 3.dp),
                    color = Color(0xFF888888),
                    fontSize = 13.sp
                )
            }
        }
    }
}

@Composable
private fun colorPreferenceRow(color: Int, onClick: () -> Unit) {
    preferenceRowContainer(onClick = onClick) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "字体颜色",
                color = Color(0xFF222222),
                fontSize = 16.sp
            )

            // Example: 0xFF3366CC becomes the text #3366CC.
            val colorHex = formatColorHex(color)

            Text(
                text = colorHex,
                modifier = Modifier.padding(top = 3.dp),
                color = Color(0xFF888888),
                fontSize = 13.sp
            )
        }
        // The spacer keeps the swatch 12dp from the text column, and the swatch fills with the
        // full Int, alpha included, even though the text shows only RGB.
        Spacer(modifier = Modifier.width(12.dp))
        // Round swatch of the selected color
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(CircleShape)
                .background(Color(color))
        )
    }
}

@Composable
private fun latLngStyleDialog(
    options: List<String>,
    values: List<String>,
    selectedValue: String,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // The single button and any outside tap or back press all call onDismiss; the dialog adds no
    // dismissal logic of its own.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(text = "关闭")
            }
        },
        title = { Text(text = "坐标显示格式") },
        text = {
            Column {
                for ((index, option) in options.withIndex()) {
                    // Labels are paired with values by position. A label with no value at that
                    // index is skipped, so a value list shorter than the label list hides the
                    // extra labels.
                    val value = values.getOrNull(index) ?: continue
                    // When selectedValue matches no entry, every radio button is drawn unselected.
                    val isSelected = value == selectedValue

                    // The whole row and the radio button both call onSelect with the same value,
                    // so a tap on either selects that option.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(value) }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = isSelected, onClick = { onSelect(value) })
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(text = option, fontSize = 16.sp)
                    }
                }
            }
        }
    )
}

@Composable
private fun categoryTitle(title: String) {
    // Header band with a fixed tinted background and padding, spanning the full list width.
    Text(
        text = title,
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF3F6F8))
            .padding(horizontal = 16.dp, vertical = 10.dp),
        color = Color(0xFF607D8B),
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
}

@Composable
private fun preferenceRowContainer(onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .clickable(onClick = onClick)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            content()
        }
        // The divider is drawn inside each row, so consecutive rows are separated without separate
        // list items.
        HorizontalDivider(thickness = 0.7.dp, color = Color(0xFFECEFF1))
    }
}

@Composable
private fun switchPreferenceRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // A tap anywhere on the row requests the opposite of the current checked value, while the
    // Switch reports its own new value. Both go through the same callback, so the caller sees one
    // kind of event either way.
    preferenceRowContainer(onClick = { onCheckedChange(!checked) }) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Color(0xFF222222),
            fontSize = 16.sp
        )

        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange
        )
    }
}

/**
 * Public wrapper that lets other files draw the same header as the private categoryTitle.
 */
@Composable
fun showCategoryTitle(title: String) {
    categoryTitle(title = title)
}

/**
 * Masking with 0xFFFFFF keeps the low 24 bits, so opaque colors, which are negative as a Kotlin
 * Int, still print as exactly six hex digits. Example: 0xFF3366CC (-13408564) becomes 0x3366CC,
 * printed uppercase and zero-padded as #3366CC.
 */
private fun formatColorHex(color: Int): String {
    // RGB part only, alpha is dropped
    return String.format("#%06X", 0xFFFFFF and color)
}
