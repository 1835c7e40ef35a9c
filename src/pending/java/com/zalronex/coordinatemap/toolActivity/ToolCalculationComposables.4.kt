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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.ruler.CalculationResult
import app.ruler.CoordinateConverter
import app.ruler.CoordinateSystem
import app.ruler.DistanceBearing
import app.ruler.UtmCoordinate

// 按所选坐标系转换输入的经纬度，并分别展示 WGS84 / GCJ02 / BD09 结果
@Composable
private fun CoordinateSystemSection(onReport: (String, String) -> Unit) {
    val context = LocalContext.current
    val selectedSystemName = rememberSaveable { rememberWgs84State() }
    // The system is saved by its name so rememberSaveable can restore it. valueOf throws if the
    // saved text is not an entry name, so the "WGS84" default must match an entry exactly.
    val selectedSystem = CoordinateSystem.valueOf(readSystemName(selectedSystemName))
    // These use plain remember, so the inputs and the converted result are lost when the activity
    // is recreated. Only the system choice survives.
    val latitudeValue = remember { mutableStateOf<Double?>(null) }
    val longitudeValue = remember { mutableStateOf<Double?>(null) }
    val convertedPoints = remember { mutableStateOf<UtmCoordinate?>(null) }

    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Chips follow the declaration order of CoordinateSystem.entries.
        for (element in CoordinateSystem.entries) {
            val isSelected = selectedSystem == element
            FilterChip(
                selected = isSelected,
                onClick = { onSystemSelected(element, selectedSystemName) },
                label = { systemOptionContent(element) }
            )
        }
    }

    Spacer(modifier = Modifier.height(10.dp))

    // The three latitude samples give one point in different forms: 39.9075 = 39°54'27" =
    // 39°54.45' (27/60 = 0.45, and 54.45/60 = 0.9075).
    DmsLatLngPair(
        "\u7eac\u5ea6",
        "\u7ecf\u5ea6",
        "\u652f\u6301 39.9075 / N39 54 27 / 3954.4500",
        "\u652f\u6301 116.3913 / E116 23 28 / 11623.4780",
        { latitudeValue.value = it },
        { longitudeValue.value = it }
    )

    Spacer(modifier = Modifier.height(8.dp))

    // This lambda captures the system chosen at this composition. A chip change causes a
    // recomposition, which builds a new lambda.
    val onSelectedValue = { convertCoordinate(context, selectedSystem, latitudeValue, longitudeValue, convertedPoints) }

    Button(
        onClick = onSelectedValue,
        content = app.ruler.ToolCalculationComposables.getSwitchToCommonButton()
    )

    val points = readPairValue(convertedPoints)
    // The result block stays hidden until a conversion has stored a value.
    if (points != null) {
        Spacer(modifier = Modifier.height(12.dp))

        CoordinateInputFieldEntry("WGS84", points.wgs84, { wgs84ReportHandler(onReport, it) })

        Spacer(modifier = Modifier.height(8.dp))

        CoordinateInputFieldEntry("GCJ02", points.gcj02, { gcj02ReportHandler(onReport, it) })

        Spacer(modifier = Modifier.height(8.dp))

        CoordinateInputFieldEntry("BD09", points.bd09, { bd09ReportHandler(onReport, it) })
    }
}

private fun reportLatLon(onReport: (String) -> Unit, text: String) {
    onReport(text)
}

private fun onCalculateDistanceClick(
    context: Context,
    startLatitudeText: MutableState<String>,
    startLongitudeText: MutableState<String>,
    endLatitudeText: MutableState<String>,
    endLongitudeText: MutableState<String>,
    distanceResult: MutableState<DistanceBearing?>
) {
    // Each field is trimmed and parsed as a plain decimal. A blank or non-numeric field gives
    // null, and the values are not range-checked here.
    val startLatitude = readLatitudeText(startLatitudeText).trim().toDoubleOrNull()
    val startLongitude = textOf(startLongitudeText).trim().toDoubleOrNull()
    val endLatitude = stateTextValue(endLatitudeText).trim().toDoubleOrNull()
    val endLongitude = readEndLongitudeText(endLongitudeText).trim().toDoubleOrNull()
    if (startLatitude != null && startLongitude != null && endLatitude != null && endLongitude != null) {
        setDistanceResult(
            distanceResult,
            CoordinateConverter.calculateDistanceBearing(startLatitude, startLongitude, endLatitude, endLongitude)
        )
    } else {
        // If any field is missing, distanceResult is left as it was, so an earlier result stays on
        // screen.
        Toast.makeText(context, "\u8bf7\u5b8c\u6574\u586b\u5199\u8d77\u7ec8\u70b9\u5750\u6807", Toast.LENGTH_SHORT).show()
    }
}

@Composable
private fun ElevatedCardContent(content: @Composable () -> Unit) {
    Column(modifier = Modifier.padding(16.dp)) {
        content()
    }
}

@Composable
private fun TextFieldBlock(
    text: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String = "",
    keyboardType: KeyboardType = KeyboardType.h()
) {
    OutlinedTextField(
        value = text,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(18.dp)
    )
}

@Composable
private fun SurfaceCard(content: @Composable () -> Unit) {
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.Z()),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 1.dp)
    ) {
        ElevatedCardContent(content)
    }
}

/**
 * This returns unremembered state. Callers must wrap it in remember or rememberSaveable, as on
 * line 43, or it resets on every recomposition.
 */
private fun rememberEmptyState(): MutableState<String> {
    return mutableStateOf("")
}

private fun getCurrentText(h: MutableState<String>): String {
    return h.value
}

private fun getStringState(h: MutableState<String>): String {
    return h.value
}

private fun onOutputValueChanged(h: MutableState<String>, value: String) {
    h.value = value
}

private fun rememberWgs84State(): MutableState<String> {
    return mutableStateOf("WGS84")
}

private fun readSystemName(h: MutableState<String>): String {
    return h.value
}

private fun writeSystemName(h: MutableState<String>, value: String) {
    h.value = value
}

private fun readLatitudeText(h: MutableState<String>): String {
    return h.value
}

private fun rememberEmptyInput(): MutableState<String> {
    return mutableStateOf("")
}

private fun writeInputText2(h: MutableState<String>, value: String) {
    h.value = value
}

private fun readCalculationResult(h: MutableState<CalculationResult?>): CalculationResult? {
    return h.value
}

private fun rememberEmptyText(): MutableState<String> {
    return mutableStateOf("")
}

private fun setTextState(h: MutableState<String>, value: String) {
    h.value = value
}
