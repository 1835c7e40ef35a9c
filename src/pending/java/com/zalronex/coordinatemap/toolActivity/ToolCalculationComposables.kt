package com.zalronex.coordinatemap.toolActivity

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.ruler.AngleFormatResult
import app.ruler.CoordinateConverter
import app.ruler.DistanceBearing
import calculation.ProjectedPoint

@Composable
private fun CoordinateToolPanel(onCopy: (String, String) -> Unit) {
    val context = LocalContext.current
    // Start X and Y are shared by both modes, so values typed in one mode carry over to the other.
    var startX by remember { mutableStateOf("") }
    var startY by remember { mutableStateOf("") }
    var bearing by remember { mutableStateOf("") }
    var distance by remember { mutableStateOf("") }
    var endX by remember { mutableStateOf("") }
    var endY by remember { mutableStateOf("") }
    // Only "forward" shows the forward inputs; any other value, not just "reverse", falls through
    // to the inverse branch.
    var mode by remember { mutableStateOf("forward") }
    // Forward and inverse results are kept apart and neither is cleared when the mode switches, so
    // switching back shows the last result again.
    var forwardResult by remember { mutableStateOf<ProjectedPoint?>(null) }
    var inverseResult by remember { mutableStateOf<DistanceBearing?>(null) }

    ToolCard {
        renderSectionTitle(
            "坐标正反算",
            "正算支持十进制度或度分秒方位角，反算结果可一键复制"
        )
        Spacer(Modifier.height(10.dp))
        // Forward / inverse calculation switch
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            FilterChip(
                selected = mode == "forward",
                onClick = { mode = "forward" },
                label = { Text("正算") }
            )
            FilterChip(
                selected = mode == "reverse",
                onClick = { mode = "reverse" },
                label = { Text("反算") }
            )
        }
        Spacer(Modifier.height(12.dp))
        TextFieldBlock(
            value = startX,
            onValueChange = { startX = it },
            label = "起点 X",
            keyboardType = KeyboardType.Decimal
        )
        Spacer(Modifier.height(10.dp))
        TextFieldBlock(
            value = startY,
            onValueChange = { startY = it },
            label = "起点 Y",
            keyboardType = KeyboardType.Decimal
        )
        Spacer(Modifier.height(10.dp))

        if (mode == "forward") {
            // No decimal keyboard here because the field also accepts degree, minute and second
            // marks, which a decimal keyboard cannot type.
            TextFieldBlock(
                value = bearing,
                onValueChange = { bearing = it },
                label = "方位角",
                supporting = "支持 123.456 或 123°27′30″"
            )
            Spacer(Modifier.height(10.dp))
            TextFieldBlock(
                value = distance,
                onValueChange = { distance = it },
                label = "距离（米）",
                keyboardType = KeyboardType.Decimal
            )
            Spacer(Modifier.height(8.dp))

            // Each press replaces the previous result; the result cards below appear only while it
            // is non-null.
            Button(onClick = {
                forwardResult = calculateResultFromInputs(
                    context,
                    startX,
                    startY,
                    bearing,
                    distance
                )
            }) {
                Text("计算")
            }
            // Copies the delegated state into a local so the null check can smart-cast it; a
            // delegated property cannot be smart-cast directly.
            val projectionResult = forwardResult
            if (projectionResult != null) {
                Spacer(Modifier.height(12.dp))
                renderResultCard(
                    title = "终点 X",
                    value = CoordinateConverter.formatNumber(projectionResult.x, 4),
                )
                Spacer(Modifier.height(8.dp))
                renderResultCard(
                    title = "终点 Y",
                    value = CoordinateConverter.formatNumber(projectionResult.y, 4),
                )
            }
        } else {
            TextFieldBlock(
                value = endX,
                onValueChange = { endX = it },
                label = "终点 X",
                keyboardType = KeyboardType.Decimal
            )
            Spacer(Modifier.height(10.dp))
            TextFieldBlock(
                value = endY,
                onValueChange = { endY = it },
                label = "终点 Y",
                keyboardType = KeyboardType.Decimal
            )
            Spacer(Modifier.height(8.dp))

            Button(onClick = {
                inverseResult = submitCoordinates(
                    context,
                    startX,
                    startY,
                    endX,
                    endY
                )
            }) {
                Text("计算")
            }
            // Local copy so the null check smart-casts and the copy lambda below uses the result
            // shown on this composition.
            val distanceResult = inverseResult
            if (distanceResult != null) {
                Spacer(Modifier.height(12.dp))
                renderResultCard(
                    title = "距离",
                    value = "${
                        CoordinateConverter.formatNumber(
                            distanceResult.distance,
                            4
                        )
                    } m",
                )
                Spacer(Modifier.height(8.dp))
                renderResultCard(
                    title = "方位角（十进制度）",
                    value = "${
                        CoordinateConverter.formatNumber(
                            distanceResult.bearing,
                            6
                        )
                    }°",
                    content = {
                        TextButton(onClick = {
                            onCopy(
                                "方位角",
                                CoordinateConverter.formatNumber(distanceResult.bearing, 6)
                            )
                        }) {
                            Text("复制")
                        }
                    },
                )
                Spacer(Modifier.height(8.dp))
                renderResultCard(
                    title = "方位角（度分）",
                    value = distanceResult.bearingDm,
                )
                Spacer(Modifier.height(8.dp))
                renderResultCard(
                    title = "方位角（度分秒）",
                    value = distanceResult.bearingDms,
                )
            }
        }
    }
}

@Composable
private fun MiniResultCard(title: String, value: String) {
    Surface {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
            Text(
                text = value,
                modifier = Modifier.padding(top = 6.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

@Composable
private fun ModeSelectorRow(
    mode: InitialMode,
    content: (InitialMode) -> Unit
) {
    // List order sets chip order; remember keeps it from being rebuilt on every recomposition.
    val modes = remember {
        listOf(
            InitialMode.LatLng to "经纬度换算",
            InitialMode.Coordinate to "坐标正反算",
            InitialMode.Distance to "距离计算"
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        modes.forEach { (item, label) ->
            FilterChip(
                selected = mode == item,
                onClick = { content(item) },
                label = { Text(label) },
                leadingIcon = {
                    Icon(
                        imageVector = when (item) {
                            InitialMode.LatLng -> Icons.Default.Public
                            InitialMode.Coordinate -> Icons.Default.MyLocation
                            InitialMode.Distance -> Icons.Default.Straighten
                        },
                        contentDescription = null
                    )
                }
            )
        }
    }
}

@Composable
private fun AngleFormatSection(result: AngleFormatResult, onCopy: (String, String) -> Unit) {
    // This card holds only the copy button, which passes every format in the result to
    // copyAngleFormats.
    ToolCard {
        TextButton(
            onClick = {
                copyAngleFormats(onCopy, result)
            }
        ) {
            Text("复制")
        }
    }
}

/**
 * Calls onConverted only when formatting succeeds; otherwise the user sees a short toast.
 */
private fun convertAngleInput(context: Context, angle: Double?, onConverted: (AngleFormatResult) -> Unit) {
    // Both a null angle and an angle that formatAngle cannot format end in the same toast.
    val formats = angle?.let { CoordinateConverter.formatAngle(it) }
    if (formats == null) {
        Toast.makeText(context, "无法识别该角度格式", Toast.LENGTH_SHORT).show()
    } else {
        onConverted(formats)
    }
}
