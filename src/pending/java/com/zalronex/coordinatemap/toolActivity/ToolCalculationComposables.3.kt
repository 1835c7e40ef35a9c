package com.zalronex.coordinatemap.toolActivity

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridOn
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ruler.AngleFormatResult
import app.ruler.CoordinateConverter
import app.ruler.DistanceBearing
import app.ruler.Point2

/**
 * 角度格式换算结果中“度分格式”的复制按钮。
 */
@Composable
private fun CopyDegreeMinuteButton(onCopyValue: (String, String) -> Unit, angleFormat: AngleFormatResult) {
    // The callback takes a label first and the value to copy second.
    TextButton(onClick = {
        onCopyValue("\u5ea6\u5206\u683c\u5f0f", angleFormat.degreeMinute)
    }) {
        Text("复制")
    }
}

/**
 * 角度格式换算结果中“度分秒格式”的复制按钮。
 */
@Composable
private fun CopyDegreeMinuteSecondButton(onCopyValue: (String, String) -> Unit, angleFormat: AngleFormatResult) {
    TextButton(onClick = {
        onCopyValue("\u5ea6\u5206\u79d2\u683c\u5f0f", angleFormat.degreeMinuteSecond)
    }) {
        Text("复制")
    }
}

// 复制方位角
private fun copyAzimuth(onCopyValue: (String, String) -> Unit, result: DistanceBearing) {
    // The label goes first and the azimuth text second, matching the other copy callbacks.
    onCopyValue("\u65b9\u4f4d\u89d2", result.azimuth)
}

// 分输入变化：保存新值并按度、分、秒重新组合
private fun onMinuteTextChanged(
    onValueChange: (String) -> Unit,
    minuteText: MutableState<String>,
    degreeText: MutableState<String>,
    secondText: MutableState<String>,
    text: String
) {
    // Store the edit first, then recombine. The new text is passed directly instead of being read
    // back from state, so the combined value always includes this keystroke.
    minuteText.value = text
    notifyDmsChanged(degreeText.value, text, secondText.value, onValueChange)
}

// 秒输入变化：保存新值并按度、分、秒重新组合
private fun onSecondTextChanged(
    onValueChange: (String) -> Unit,
    secondText: MutableState<String>,
    degreeText: MutableState<String>,
    minuteText: MutableState<String>,
    text: String
) {
    // Same ordering as the minute field: store the edit, then recombine with the fresh seconds
    // text.
    secondText.value = text
    notifyDmsChanged(degreeText.value, minuteText.value, text, onValueChange)
}

/**
 * 模式切换按钮上的图标。
 */
@Composable
private fun ModeIcon(mode: InitialMode) {
    // This when is an expression, so it must cover every InitialMode. Adding a mode fails to
    // compile until an icon is chosen here.
    val icon = when (mode) {
        InitialMode.LatLng -> Icons.Default.Place
        InitialMode.Coordinate -> Icons.Default.GridOn
        InitialMode.Distance -> Icons.Default.Straighten
    }
    // There is no content description, so accessibility services skip the icon.
    Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(18.dp))
}

// 由起点、方位角和距离推算终点；有输入缺失时提示用户
private fun calculateDestination(
    context: Context,
    startLatitudeText: MutableState<String>,
    startLongitudeText: MutableState<String>,
    bearingText: MutableState<String>,
    distanceText: MutableState<String>,
    destination: MutableState<DestinationPoint?>
) {
    // Surrounding spaces are trimmed so pasted values still parse. The bearing text is passed to
    // parseAngle as typed.
    val latitude = startLatitudeText.value.trim().toDoubleOrNull()
    val longitude = startLongitudeText.value.trim().toDoubleOrNull()
    val bearing = CoordinateConverter.parseAngle(bearingText.value)
    val distance = distanceText.value.trim().toDoubleOrNull()
    // All four inputs must parse. If any is blank or non-numeric, or the bearing is rejected by
    // parseAngle, only a toast is shown and the previous destination stays on screen.
    if (latitude != null && longitude != null && bearing != null && distance != null) {
        destination.value = CoordinateConverter.destinationPoint(latitude, longitude, bearing, distance)
    } else {
        Toast.makeText(
            context,
            "\u8bf7\u5b8c\u6574\u586b\u5199\u8d77\u70b9\u3001\u65b9\u4f4d\u89d2\u548c\u8ddd\u79bb",
            Toast.LENGTH_SHORT
        ).show()
    }
}

/**
 * 结果卡片：标题行（可带操作按钮）加结果文本。
 */
@Composable
private fun ResultCard(
    title: String,
    value: String,
    highlighted: Boolean = false,
    action: (@Composable () -> Unit)? = null
) {
    // 高亮卡片用浅蓝底色，其余用半透明的表面色
    val containerColor = if (highlighted) {
        Color(0xFFE8F2FF)
    } else {
        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
    }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = containerColor
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.labelLarge
                )
                // The row uses SpaceBetween, so an action sits at the right end. Without one, the
                // title stands alone.
                if (action != null) {
                    action()
                }
            }
            Text(
                text = value,
                modifier = Modifier.padding(top = 6.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

/**
 * 展示一组经纬度结果，并提供复制“纬度, 经度”的按钮。
 */
@Composable
private fun CoordinatePairResultCard(title: String, point: Point2, onCopy: (String) -> Unit) {
    // The copied text uses the same formatting as the card, but on one line as "latitude,
    // longitude" instead of two labelled lines.
    val copyText = CoordinateConverter.formatCoordinate(point.latitude) + ", " +
            CoordinateConverter.formatCoordinate(point.longitude)
    ResultCard(
        title = title,
        value = "\u7eac\u5ea6 " + CoordinateConverter.formatCoordinate(point.latitude) +
                "\n\u7ecf\u5ea6 " + CoordinateConverter.formatCoordinate(point.longitude),
        action = {
            TextButton(onClick = { onCopy(copyText) }) {
                Text("复制")
            }
        }
    )
}

/**
 * 分区标题与说明文字。
 */
@Composable
private fun SectionTitle(title: String, subtitle: String) {
    Text(
        text = title,
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleMedium
    )
    Text(
        text = subtitle,
        modifier = Modifier.padding(top = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}
