package com.zalronex.coordinatemap.toolActivity

import android.content.Context
import android.widget.Toast

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext

import app.ruler.CoordinateConverter
import app.ruler.LengthUnit
import app.ruler.UtmCoordinate

private fun setStringFieldValue(state: MutableState<String>, value: String) {
    state.value = value
}

private fun copyEasting(onCopy: (String, String) -> Unit, coordinate: UtmCoordinate) {
    // The easting is copied with four decimal places.
    onCopy("东坐标", CoordinateConverter.formatDecimal(coordinate.easting, 4))
}

private fun readNumber(state: MutableState<Double?>): Double? {
    return state.value
}

private fun onUnitSelected(unit: LengthUnit, selectedUnit: MutableState<String>) {
    setSelectedUnitName(selectedUnit, unit.name)
}

private fun createEmptyState(): MutableState<String> {
    return mutableStateOf("")
}

private fun onGaussXTextChanged(state: MutableState<String>, text: String) {
    setGaussXText(state, text)
}

private fun writeNumber(state: MutableState<Double?>, value: Double?) {
    state.value = value
}

@Composable
private fun DistanceUnitLabel(unit: LengthUnit) {
    Text(text = unit.label)
}

private fun getStringValue(state: MutableState<String>): String {
    return state.value
}

private fun onGaussYTextChanged(state: MutableState<String>, text: String) {
    setGaussYText(state, text)
}

/**
 * Degrees must be a whole number. A blank or non-integer degrees field reports null and skips the
 * conversion. Example: "30", "", "15.5" become 30, 0 and 15.5 before conversion.
 */
private fun parseDmsInput(degreesText: String, minutesText: String, secondsText: String, onResult: (Double?) -> Unit) {
    val degrees = degreesText.trim().toIntOrNull()
    if (degrees == null) {
        onResult(null)
        return
    }
    // Missing minutes or seconds count as zero
    val minutes = minutesText.trim().toIntOrNull() ?: 0
    // Minutes use toIntOrNull, so a fractional minute such as "12.5" also counts as zero. Seconds
    // may carry decimals.
    val seconds = secondsText.trim().toDoubleOrNull() ?: 0.0
    onResult(CoordinateConverter.dmsToDecimal(degrees, minutes, seconds))
}

@Composable
private fun CoordinateToolPanel(onCopy: (String, String) -> Unit) {
    val context: Context = LocalContext.current
    // The input fields and the direction use rememberSaveable, so they survive configuration
    // changes. The direction starts as "forward".
    val direction = rememberSaveable { createForwardState() }
    val firstField = rememberSaveable { createFirstFieldState() }
    val secondField = rememberSaveable { createSecondFieldState() }
    val thirdField = rememberSaveable { createThirdFieldState() }
    val fourthField = rememberSaveable { createFourthFieldState() }
    val fifthField = rememberSaveable { createFifthFieldState() }
    val sixthField = rememberSaveable { createSixthFieldState() }
    // Results use plain remember, so they are dropped on recreation and must be computed again
    // from the saved fields.
    val firstResult = remember { mutableStateOf<UtmCoordinate?>(null) }
    val secondResult = remember { mutableStateOf<ProjectionResult?>(null) }
    SurfaceCard {
        coordinateToolBody(
            firstField, secondField, fifthField, sixthField, context, thirdField, fourthField, direction,
            firstResult, secondResult, onCopy
        )
    }
}

private fun onFirstValueChanged(state: MutableState<Double?>, value: Double?) {
    setFirstValue(state, value)
}

private fun setTextState(state: MutableState<String>, value: String) {
    state.value = value
}

private fun onCentralMeridianTextChanged(state: MutableState<String>, text: String) {
    setCentralMeridianText(state, text)
}

private fun createForwardState(): MutableState<String> {
    return mutableStateOf("forward")
}

private fun onSecondValueChanged(state: MutableState<Double?>, value: Double?) {
    setSecondValue(state, value)
}

private fun createEmptyStringState(): MutableState<String> {
    return mutableStateOf("")
}

/**
 * The conversion runs only when both x and y parse as numbers. The central meridian text is passed
 * through unparsed.
 */
private fun convertGaussToLatLng(
    context: Context,
    xText: MutableState<String>,
    yText: MutableState<String>,
    meridianText: MutableState<String>,
    result: MutableState<ProjectionResult?>
) {
    val x = readGaussXText(xText).trim().toDoubleOrNull()
    val y = readGaussYText(yText).trim().toDoubleOrNull()
    if (x != null && y != null) {
        // The result is written even when it is null, so any earlier result is cleared before the
        // toast below.
        setProjectionResult(result, CoordinateConverter.gaussToLatLng(x, y, readCentralMeridianText(meridianText)))
        // A null result is reported as a missing central meridian or a missing zone-prefixed
        // easting.
        if (readCoordinateValue(result) == null) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(context, "请填写中央子午线，或输入带号前缀的东坐标", 0).show()
        }
    } else {
        Toast.makeText(context, "请输入有效的高斯坐标", 0).show()
    }
}

private fun readFieldText(state: MutableState<String>): String {
    return state.value
}

private fun onThirdValueChanged(state: MutableState<Double?>, value: Double?) {
    setThirdValue(state, value)
}

private fun readTextState(state: MutableState<String>): String {
    return state.value
}

private fun emitLastValue(onValue: (Double?) -> Unit, state: MutableState<Double?>) {
    onValue(getLastDouble(state))
}

private fun readInputValue(state: MutableState<String>): String {
    return state.value
}

private fun onFourthValueChanged(state: MutableState<Double?>, value: Double?) {
    setFourthValue(state, value)
}

private fun writeText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun copyLatLng(onCopy: (String, String) -> Unit, text: String) {
    onCopy("经纬度", text)
}

private fun setInputValue(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * All four endpoint values must be non-null. Otherwise only a toast is shown and the previous
 * result stays as it was.
 */
private fun computeDistance(
    context: Context,
    firstState: MutableState<Double?>,
    secondState: MutableState<Double?>,
    thirdState: MutableState<Double?>,
    fourthState: MutableState<Double?>,
    result: MutableState<BoundsResult?>
) {
    val first = getFirstValue(firstState)
    val second = getSecondValue(secondState)
    val third = getThirdValue(thirdState)
    val fourth = getFourthValue(fourthState)
    if (first != null && second != null && third != null && fourth != null) {
        writeResult(result, CoordinateConverter.calculateDistance(first, second, third, fourth))
    } else {
        Toast.makeText(context, "请输入有效的起终点经纬度", 0).show()
    }
}

private fun setDecimalFormat(state: MutableState<String>) {
    setInputFormat(state, "decimal")
}

private fun createFourthFieldState(): MutableState<String> {
    return mutableStateOf("")
}

/**
 * The array order is first, second, third, fourth, matching the argument order of
 * calculateDistance above. Callers index it by that position.
 */
private fun emitEndpointArray(
    context: Context,
    onResult: (DoubleArray) -> Unit,
    firstState: MutableState<Double?>,
    secondState: MutableState<Double?>,
    thirdState: MutableState<Double?>,
    fourthState: MutableState<Double?>
) {
    val first = getFirstValue(firstState)
    val second = getSecondValue(secondState)
    val third = getThirdValue(thirdState)
    val fourth = getFourthValue(fourthState)
    if (first != null && second != null && third != null && fourth != null) {
        onResult(doubleArrayOf(first, second, third, fourth))
    } else {
        Toast.makeText(context, "请输入有效的起终点经纬度", 0).show()
    }
}

private fun setDmsFormat(state: MutableState<String>) {
    setInputFormat(state, "dms")
}

private fun readDecimal(state: MutableState<Double?>): Double? {
    return state.value
}

private fun readInputText(state: MutableState<String>): String {
    return state.value
}

/**
 * The raw text is stored even when it does not parse, so partial input such as "-" stays visible
 * while the callback receives null.
 */
private fun onPrimaryTextChanged(onValueChange: (Double?) -> Unit, state: MutableState<String>, text: String) {
    setPrimaryText(state, text)
    onValueChange(text.trim().toDoubleOrNull())
}

private fun writeDecimal(state: MutableState<Double?>, value: Double?) {
    state.value = value
}

private fun updateInputText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setSelectedUnitName(state: MutableState<String>, value: String) {
    state.value = value
}

private fun onSecondaryTextChanged(onValueChange: (Double?) -> Unit, state: MutableState<String>, text: String) {
    setSecondaryText(state, text)
    onValueChange(text.trim().toDoubleOrNull())
}

private fun getLastDouble(state: MutableState<Double?>): Double? {
    return state.value
}

private fun createFifthFieldState(): MutableState<String> {
    return mutableStateOf("")
}

private fun getFirstValue(state: MutableState<Double?>): Double? {
    return state.value
}

private fun createBlankState(): MutableState<String> {
    return mutableStateOf("")
}

private fun setLastDouble(state: MutableState<Double?>, value: Double?) {
    state.value = value
}
