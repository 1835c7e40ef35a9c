package com.zalronex.coordinatemap.toolActivity

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.ruler.AngleFormatResult
import geo.CoordinateEntry
import geo.CoordinateFormatter
import geo.GaussInverseResult
import geo.GaussPoint
import app.ruler.Point2

@Composable
private fun GaussProjectionSection(
    onCopyPair: (String, String) -> Unit,
    onInversePayload: (String) -> Unit
) {
    val context = LocalContext.current
    // Only the mode string and the typed text fields use rememberSaveable, so they survive
    // recreation. The parsed latitude and longitude and both results use remember and reset to
    // null.
    val forwardState = rememberSaveable { mutableStateOf("forward") }
    val forwardLatState = remember { mutableStateOf<Double?>(null) }
    val forwardLonState = remember { mutableStateOf<Double?>(null) }
    val reverseNorthingState = rememberSaveable { mutableStateOf("") }
    val reverseEastingState = rememberSaveable { mutableStateOf("") }
    val forwardMeridianState = rememberSaveable { mutableStateOf("") }
    val forwardResultState = remember { mutableStateOf<GaussPoint?>(null) }
    val inverseResultState = remember { mutableStateOf<GaussInverseResult?>(null) }

    // Switches between latitude/longitude -> Gauss and Gauss -> latitude/longitude
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        FilterChip(
            selected = forwardState.value == "forward",
            onClick = { selectForwardMode(forwardState) },
            label = { Text("经纬度转高斯") }
        )
        FilterChip(
            selected = forwardState.value == "reverse",
            onClick = { selectReverseMode(forwardState) },
            label = { Text("高斯转经纬度") }
        )
    }

    Spacer(modifier = Modifier.height(10.dp))

    // Only the active mode's inputs are composed, but the other mode's states stay, so switching
    // back keeps what was typed there.
    if (forwardState.value == "forward") {
        DmsLatLngPair(
            latLabel = "纬度",
            lonLabel = "经度",
            latHint = "支持宽松格式",
            lonHint = "支持宽松格式",
            onLatChanged = { onFirstDoubleChanged(forwardLatState, it) },
            onLonChanged = { onSecondDoubleChanged(forwardLonState, it) }
        )

        Spacer(modifier = Modifier.height(10.dp))

        TextFieldBlock(
            text = forwardMeridianState.value,
            onTextChanged = { updateForwardMeridianField(forwardMeridianState, it) },
            placeholder = "中央子午线",
            hintText = "例如 117"
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Fill the central meridian from the entered longitude
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both chips derive the meridian from the parsed longitude, so they depend on the
            // longitude field having parsed to a number.
            AssistChip(
                onClick = { fillSixDegreeZoneMeridian(forwardLonState, forwardMeridianState) },
                label = { Text("6°带") }
            )
            AssistChip(
                onClick = { fillThreeDegreeZoneMeridian(forwardLonState, forwardMeridianState) },
                label = { Text("3°带") }
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        Button(
            onClick = {
                runForwardProjection(
                    context,
                    forwardLatState,
                    forwardLonState,
                    forwardMeridianState,
                    forwardResultState
                )
            }
        ) {
            Text("计算高斯坐标")
        }

        // Result cards appear only after a successful forward run has stored a point. Both values
        // are shown to 4 decimals, e.g. 4421234.5678.
        forwardResultState.value?.let { result ->
            Spacer(modifier = Modifier.height(12.dp))
            renderResultCard(
                title = "北坐标 / Y",
                value = CoordinateFormatter.formatDecimal(result.northing, 4)
            ) {
                northingContent(onCopyPair, result)
            }
            Spacer(modifier = Modifier.height(8.dp))
            renderResultCard(
                title = "东坐标 / X",
                value = CoordinateFormatter.formatDecimal(result.easting, 4)
            ) {
                eastingContent(onCopyPair, result)
            }
        }
    } else {
        TextFieldBlock(
            text = reverseNorthingState.value,
            onTextChanged = { updateReverseNumericField(reverseNorthingState, it) },
            placeholder = "北坐标 / Y",
            hintText = "例如 4421234.5678"
        )

        Spacer(modifier = Modifier.height(10.dp))

        TextFieldBlock(
            text = reverseEastingState.value,
            onTextChanged = { updateReverseEastingField(reverseEastingState, it) },
            placeholder = "东坐标 / X",
            hintText = "支持带号前缀，例如 39512345.67"
        )

        Spacer(modifier = Modifier.height(10.dp))

        // This binds the same state as the forward meridian field, so a value typed in one mode
        // shows up in the other. The hint says that leaving it empty lets the inverse try to
        // detect the meridian from the zone prefix on the easting.
        TextFieldBlock(
            text = forwardMeridianState.value,
            onTextChanged = { updateInverseMeridianField(forwardMeridianState, it) },
            placeholder = "中央子午线（可选）",
            hintText = "留空时尝试从带号自动识别"
        )

        Spacer(modifier = Modifier.height(8.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = {
                    runInverseProjection(
                        context,
                        reverseNorthingState,
                        reverseEastingState,
                        forwardMeridianState,
                        inverseResultState
                    )
                }
            ) {
                Text("计算经纬度")
            }
            OutlinedButton(
                onClick = { sendInversePayload(onInversePayload, forwardLonState) }
            ) {
                Text("更多坐标系配置")
            }
        }

        inverseResultState.value?.let { result ->
            Spacer(modifier = Modifier.height(12.dp))
            // The meridian appears in the title, rounded to 2 decimals, only when the inverse
            // detected it rather than taking it from the field.
            val subtitle = if (result.meridianDetected) {
                "经纬度（已自动识别中央子午线 " +
                    CoordinateFormatter.formatDecimal(result.centralMeridian, 2) + "）"
            } else {
                "经纬度"
            }
            // Latitude goes first and longitude second in the pair shown and copied.
            val summary = Point2(result.latitude, result.longitude)
            renderCoordinatePairCard(
                title = subtitle,
                result = summary,
                onCopyPair = { copyLatLonText(onCopyPair, it) }
            )
        }
    }

    Spacer(modifier = Modifier.height(12.dp))
    DrawTipsBlock("如需长期维护地方坐标系参数，可进入“更多坐标系配置”管理中央子午线与偏移值。")
}

private fun onPlainTextChanged(textState: MutableState<String>, it: String) {
    textState.value = it
}

// Stores the raw text and reports the trimmed number, or null when it does not parse
private fun onNumericTextChanged(
    onValueChanged: (Double?) -> Unit,
    textState: MutableState<String>,
    text: String
) {
    // The raw text is kept as typed so the field does not reformat while editing. Only the parsed
    // value is trimmed: " 117 " gives 117.0, and an empty or partial entry such as "-" gives null.
    textState.value = text
    onValueChanged(text.trim().toDoubleOrNull())
}

private fun onDmsDegreesChanged(
    onValueChanged: (Double?) -> Unit,
    degreesState: MutableState<String>,
    minutesState: MutableState<String>,
    secondsState: MutableState<String>,
    text: String
) {
    degreesState.value = text
    // A degrees edit recombines with the current minutes and seconds text, so the reported value
    // always reflects all three fields.
    combineDmsParts(text, minutesState.value, secondsState.value, onValueChanged)
}

private fun Bd09ManualEntryResult(
    onResult: (DistanceDir) -> Unit,
    result: DistanceDir
) {
    onResult.invoke(result)
}

private fun copyDecimalDegrees(onCopyPair: (String, String) -> Unit, angle: AngleFormatResult) {
    onCopyPair("十进制度", CoordinateFormatter.formatDegrees(angle.decimalDegrees))
}

@Composable
private fun CoordinateEntryCopyButton(
    onCopyPair: (String, String) -> Unit,
    entry: CoordinateEntry
) {
    TextButton(onClick = { copyCoordinateEntry(onCopyPair, entry) }) {
        Text("复制")
    }
}

@Composable
private fun ModeSelectorText(text: String) {
    Text(text = text)
}
