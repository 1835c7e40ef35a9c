/*
 * Builds the Compose screen for a coordinate tool with three modes: latitude/longitude tools,
 * plane X/Y forward and inverse calculation, and the distance between two latitude/longitude
 * points. The latitude/longitude mode has three sections: angle format conversion, conversion
 * between the WGS84, GCJ02 and BD09 systems, and Gauss projection in both directions.
 * renderCoordinateTool is the entry point; it picks a panel from a saved mode name, and each panel
 * keeps its own input text and parsed values in Compose state. Buttons pass that state to plain
 * helper functions, which parse it, call CoordinateConverter, and either write the result into a
 * MutableState or show a toast. Copying, opening the map and opening the Gauss configuration all
 * go out through callbacks supplied by the caller.
 */
package com.zalronex.coordinatemap.toolActivity

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ruler.AngleFormatResult
import app.ruler.Bounds
import app.ruler.ConvertedPoints
import app.ruler.CoordinateConverter
import app.ruler.CoordinateSystem
import app.ruler.DistanceBearing
import app.ruler.GeoPoint
import app.ruler.LengthUnit
import app.ruler.Offset
import app.ruler.ParsedUtm
import app.ruler.UtmCoordinate
import app.ruler.ZoneWidth
import app.ruler.ToolCalculationComposables as ToolCalculationSingletons

// The tool calculation screen (ToolCalculationComposeActivity): lat/lng formats, coordinate
// systems, Gauss projection, plane forward/inverse and distance, merged from its parts.

@Composable
private fun CoordinateToolPanel(onCopy: (String, String) -> Unit) {
    // The context is read once during composition so that the click handlers below can show toasts
    // with it.
    val context = LocalContext.current
    // All nine states here use plain remember, not rememberSaveable. Typed text and results are
    // lost when the activity is recreated. They are also lost when the user picks another mode,
    // because this panel then leaves composition.
    var startX by remember { mutableStateOf("") }
    var startY by remember { mutableStateOf("") }
    var bearing by remember { mutableStateOf("") }
    var distance by remember { mutableStateOf("") }
    var endX by remember { mutableStateOf("") }
    var endY by remember { mutableStateOf("") }
    // The two branches below only test for "forward", so any other value shows the inverse fields.
    var mode by remember { mutableStateOf("forward") }
    // The forward and inverse results are held separately, so each side shows its own last result
    // again after a switch between the chips.
    var forwardResult by remember { mutableStateOf<Offset?>(null) }
    var inverseResult by remember { mutableStateOf<DistanceBearing?>(null) }

    SurfaceCard {
        SectionTitle(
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
        // The start X and Y fields sit outside the mode branch and are shared by both modes, so
        // their values stay when the user switches between forward and inverse.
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

        // The bearing and distance states live above this branch, so their text survives while the
        // inverse fields are shown.
        if (mode == "forward") {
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

            // calculateResultFromInputs returns null on any unparsable input, so a failed press
            // clears the earlier forward result. The coordinate-system and Gauss sections keep
            // their previous result instead.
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
            // The state is copied into a local val so Kotlin can smart-cast it to non-null,
            // because a property delegated with by cannot be smart-cast.
            val projectionResult = forwardResult
            if (projectionResult != null) {
                Spacer(Modifier.height(12.dp))
                // The end point is read from the latitude and longitude fields of the Offset that
                // offsetPoint returns, and each is shown with four decimals.
                ResultCard(
                    title = "终点 X",
                    value = CoordinateConverter.formatFixed(projectionResult.latitude, 4),
                )
                Spacer(Modifier.height(8.dp))
                ResultCard(
                    title = "终点 Y",
                    value = CoordinateConverter.formatFixed(projectionResult.longitude, 4),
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

            // submitCoordinates also returns null on bad input, so a failed press here clears the
            // last inverse result.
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
            // The local copy serves the same smart-cast purpose as projectionResult above.
            val distanceResult = inverseResult
            if (distanceResult != null) {
                Spacer(Modifier.height(12.dp))
                // The distance is shown with four decimals and the text " m" appended, so 12.3
                // becomes "12.3000 m" if formatFixed pads to the given places.
                ResultCard(
                    title = "距离",
                    value = "${
                        CoordinateConverter.formatFixed(
                            distanceResult.distance,
                            4
                        )
                    } m",
                )
                Spacer(Modifier.height(8.dp))
                // The bearing is shown with six decimals and a degree sign. The copy button sends
                // the same six-decimal text without the sign, under the label 方位角.
                ResultCard(
                    title = "方位角（十进制度）",
                    value = "${
                        CoordinateConverter.formatFixed(
                            distanceResult.bearing,
                            6
                        )
                    }°",
                    action = {
                        TextButton(onClick = {
                            onCopy(
                                "方位角",
                                CoordinateConverter.formatFixed(distanceResult.bearing, 6)
                            )
                        }) {
                            Text("复制")
                        }
                    },
                )
                Spacer(Modifier.height(8.dp))
                // The degree-minute and degree-minute-second strings come ready-formatted from
                // DistanceBearing and have no copy button.
                ResultCard(
                    title = "方位角（度分）",
                    value = distanceResult.bearingDegreeMinute,
                )
                Spacer(Modifier.height(8.dp))
                ResultCard(
                    title = "方位角（度分秒）",
                    value = distanceResult.bearingDegreeMinuteSecond,
                )
            }
        }
    }
}

/**
 * A compact title-and-value block used for the three fixed unit readouts in the distance panel.
 * Its Surface uses default colours, unlike the tinted ResultCard.
 */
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
    // The mode/label pairs are remembered once, so the list is not rebuilt on each recomposition.
    // Their order sets the order of the chips.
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
        // Clicking a chip only reports its mode through content. The caller stores it, and the
        // selected state follows on the next recomposition.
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
    // Shows only a copy button inside a card. The three formats themselves are displayed by the
    // ResultCards above it, and this button copies them together through copyAngleFormats.
    SurfaceCard {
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
 * A null angle skips toAngleFormat. A null angle and a null format produce the same toast, so
 * onConverted is called only with a non-null result. On failure, the caller's previous result is
 * left unchanged.
 */
private fun convertAngleInput(context: Context, angle: Double?, onConverted: (AngleFormatResult) -> Unit) {
    val formats = angle?.let { CoordinateConverter.toAngleFormat(it) }
    if (formats == null) {
        Toast.makeText(context, "无法识别该角度格式", Toast.LENGTH_SHORT).show()
    } else {
        onConverted(formats)
    }
}

/**
 * The tool calculation screen: top bar, mode chips and the panel of the chosen mode.
 */
@Composable
internal fun renderCoordinateTool(
    initialMode: InitialMode,
    initialSection: LatLngSection,
    onClose: () -> Unit,
    onCopyToClipboard: (String, String) -> Unit,
    onOpenMapWithDistances: (DoubleArray) -> Unit,
    onOpenGaussFromLng: (Double?) -> Unit,
) {
    // The selection is saved as the constant name and decoded on every pass.
    var selection by rememberSaveable { mutableStateOf(initialMode.name) }
    val selected = InitialMode.fromName(selection)
    // The bar colour is a fixed value rather than a theme colour, so it stays the same in dark
    // theme. The header draws white text on it.
    val topBarColor = Color(0xFF1565C0)
    // The Column below applies innerPadding before verticalScroll, so the scrolling area starts
    // under the top bar. The navigation-bar and 16/14 dp padding come after the scroll, so they
    // sit inside the scrolled content.
    Scaffold(
        topBar = {
            Surface(color = topBarColor, shadowElevation = 1.dp) {
                ToolCalculationHeader(onClose)
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 14.dp)
        ) {
            // Choosing a chip stores the mode's name, which recomposes and swaps the panel. The
            // panel that leaves composition loses its remembered and saveable state.
            ModeSelectorRow(selected) { selection = it.name }
            Spacer(Modifier.height(14.dp))
            // Like the icon when in ModeSelectorRow, this when must list every InitialMode.
            when (selected) {
                // initialSection only seeds the saved section name inside LatLngToolPanel the
                // first time it is composed.
                InitialMode.LatLng -> LatLngToolPanel(initialSection, onCopyToClipboard, onOpenGaussFromLng)
                InitialMode.Coordinate -> CoordinateToolPanel(onCopyToClipboard)
                InitialMode.Distance -> DistanceToolPanel(onOpenMapWithDistances)
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
private fun ToolCalculationHeader(onBackClick: () -> Unit) {
    // statusBarsPadding is applied here because the Surface around the header is drawn from the
    // very top of the screen.
    Row(
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp, 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon content lambda comes from the ToolCalculationSingletons object rather than
        // being built in this function.
        IconButton(onClick = onBackClick, content = ToolCalculationSingletons.backIcon)
        // The 48 dp end padding balances the icon button on the left, so the title is centred
        // across the whole row rather than just the remaining space.
        Column(
            modifier = Modifier.weight(1f).padding(end = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("工具计算", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * The latitude/longitude tools: a chip row for the three sections, and the chosen one below.
 */
@Composable
private fun LatLngToolPanel(
    initialSection: LatLngSection,
    onCopy: (String, String) -> Unit,
    onOpenGaussFromLng: (Double?) -> Unit,
) {
    // The section is saved by name, so it survives recreation. The rememberSaveable initializer
    // runs only on first composition, so later changes to initialSection are ignored.
    var sectionName by rememberSaveable { mutableStateOf(initialSection.name) }
    val section = LatLngSection.fromName(sectionName)
    SurfaceCard {
        SectionTitle("经纬度换算", "格式换算、坐标系转换与高斯投影正反算")
        Spacer(Modifier.height(10.dp))
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Chips are built from LatLngSection.entries, so their order follows the enum
            // declaration. The label when, having no else, must list every entry.
            for (item in LatLngSection.entries) {
                FilterChip(
                    selected = section == item,
                    onClick = { sectionName = item.name },
                    label = {
                        Text(
                            when (item) {
                                LatLngSection.Format -> "格式换算"
                                LatLngSection.CoordinateSystem -> "坐标系转换"
                                LatLngSection.GaussProjection -> "高斯投影"
                            }
                        )
                    }
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // The section that is switched away from leaves composition and drops its rememberSaveable
        // state, so coming back to it shows empty fields.
        when (section) {
            LatLngSection.Format -> AngleFormatInput(onCopy)
            LatLngSection.CoordinateSystem -> CoordinateSystemSection(onCopy)
            LatLngSection.GaussProjection -> GaussProjectionSection(onCopy, onOpenGaussFromLng)
        }
    }
}

/**
 * Decimal or degree/minute/second input, converted to all three angle formats.
 */
@Composable
private fun AngleFormatInput(onCopy: (String, String) -> Unit) {
    val context = LocalContext.current
    // The format is one of the strings "decimal" or "dms". The field texts are saveable, while the
    // result uses plain remember and is lost on recreation.
    var format by rememberSaveable { mutableStateOf("decimal") }
    var decimalText by rememberSaveable { mutableStateOf("") }
    var degreeText by rememberSaveable { mutableStateOf("") }
    var minuteText by rememberSaveable { mutableStateOf("") }
    var secondText by rememberSaveable { mutableStateOf("") }
    var result by remember { mutableStateOf<AngleFormatResult?>(null) }
    // labels is just a short alias for the singleton object. Its members are composable content
    // lambdas passed straight into the label, placeholder and content slots below.
    val labels = ToolCalculationSingletons

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Switching chips only changes which fields are visible. No conversion runs and no text is
        // cleared.
        FilterChip(selected = format == "decimal", onClick = { format = "decimal" }, label = labels.decimalDegText)
        FilterChip(selected = format == "dms", onClick = { format = "dms" }, label = labels.dmsText)
    }
    Spacer(Modifier.height(10.dp))
    // Both sets of field text live above this branch, so the hidden format keeps what was typed
    // into it.
    if (format == "decimal") {
        TextFieldBlock(
            value = decimalText,
            onValueChange = { decimalText = it },
            label = "角度",
            placeholder = "支持 39.9075 / N39 54 27 / 39°54′27″"
        )
    } else {
        // The degree and minute fields use the Number keyboard because parseDmsInput reads them as
        // Int. The second field uses Decimal because seconds are parsed as Double.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = degreeText, onValueChange = { degreeText = it }, modifier = Modifier.weight(1f),
                label = labels.degreeText, placeholder = labels.example39Text, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            OutlinedTextField(
                value = minuteText, onValueChange = { minuteText = it }, modifier = Modifier.weight(1f),
                label = labels.minuteText, placeholder = labels.example54Text, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            OutlinedTextField(
                value = secondText, onValueChange = { secondText = it }, modifier = Modifier.weight(1f),
                label = labels.secondText, placeholder = labels.example273Text, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
            )
        }
    }
    Spacer(Modifier.height(8.dp))
    // Here conversion runs only when the button is pressed, unlike DmsLatLngPair, which reports a
    // value on every keystroke.
    Button(
        onClick = {
            if (format == "decimal") {
                // parseCoordinate reads the loose formats listed in the placeholder. A null from
                // it reaches convertAngleInput, which shows the toast.
                convertAngleInput(context, CoordinateConverter.parseCoordinate(decimalText)) { result = it }
            } else {
                // parseDmsInput calls back synchronously, exactly once. For example, "39", "54"
                // and "27" pass 39, 54 and 27.0 to dmsToDecimal. A blank degree field passes null
                // on, which triggers the toast.
                parseDmsInput(degreeText, minuteText, secondText) { angle ->
                    convertAngleInput(context, angle) { result = it }
                }
            }
        },
        content = labels.startConversionButton
    )
    // The cards appear only after a successful conversion. A later failed conversion leaves them
    // showing the previous angle.
    result?.let { angle ->
        Spacer(Modifier.height(12.dp))
        // The decimal value is formatted with formatDecimal, the same call copyDecimalDegrees
        // uses, so the copied text matches what is shown.
        ResultCard(
            title = "十进制度",
            value = CoordinateConverter.formatDecimal(angle.decimalDegrees),
            highlighted = true,
            action = { TextButton(onClick = { copyDecimalDegrees(onCopy, angle) }, content = labels.copyButtonA) }
        )
        Spacer(Modifier.height(8.dp))
        ResultCard(
            title = "度分格式",
            value = angle.degreeMinute,
            action = { CopyDegreeMinuteButton(onCopy, angle) }
        )
        Spacer(Modifier.height(8.dp))
        ResultCard(
            title = "度分秒格式",
            value = angle.degreeMinuteSecond,
            action = { CopyDegreeMinuteSecondButton(onCopy, angle) }
        )
        Spacer(Modifier.height(8.dp))
        // The combined copy button comes last, after the three single-format cards.
        AngleFormatSection(angle, onCopy)
    }
}

/** Copies all three formats of the angle at once. */
private fun copyAngleFormats(onCopy: (String, String) -> Unit, result: AngleFormatResult) {
    // The three formats are joined with newlines in the same order as the cards: decimal,
    // degree-minute, then degree-minute-second.
    onCopy(
        "角度格式",
        CoordinateConverter.formatDecimal(result.decimalDegrees) + "\n" +
            result.degreeMinute + "\n" + result.degreeMinuteSecond
    )
}

@Composable
private fun TipsBlock(text: String) {
    // The primary container colour at 25% alpha gives a faint tint that follows the theme.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.25f)
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

// ---- coordinate systems (WGS84 / GCJ02 / BD09) ----

@Composable
private fun CoordinateInputFieldEntry(label: String, point: GeoPoint, onReport: (String) -> Unit) {
    // The card's copy button hands only the "lat, lng" text to onReport. The label is added
    // afterwards by reportWgs84, reportGcj02 or reportBd09.
    CoordinatePairResultCard(label, point, onReport)
}

private fun convertCoordinate(
    context: Context,
    system: CoordinateSystem,
    latitude: MutableState<Double?>,
    longitude: MutableState<Double?>,
    result: MutableState<ConvertedPoints?>,
) {
    // Both values must be present. If either is null, the previous result stays and only a toast
    // is shown.
    val first = latitude.value
    val second = longitude.value
    if (first != null && second != null) {
        // The selected system tells convertToAllSystems which system the input is in. The single
        // result holds the point in all three systems.
        result.value = CoordinateConverter.convertToAllSystems(first, second, system)
    } else {
        Toast.makeText(
            context,
            "\u8bf7\u8f93\u5165\u53ef\u8bc6\u522b\u7684\u7ecf\u7eac\u5ea6",
            Toast.LENGTH_SHORT,
        ).show()
    }
}

/**
 * The label comes first and the coordinate text second.
 */
private fun reportWgs84(content: (String, String) -> Unit, text: String) {
    content("WGS84 \u5750\u6807", text)
}

/**
 * Same shape as reportWgs84, with a fixed label that starts with GCJ02.
 */
private fun reportGcj02(content: (String, String) -> Unit, text: String) {
    content("GCJ02 \u5750\u6807", text)
}

/**
 * Same shape as reportWgs84, with a fixed label that starts with BD09.
 */
private fun reportBd09(content: (String, String) -> Unit, text: String) {
    content("BD09 \u5750\u6807", text)
}

// ---- Gauss projection ----

private fun applyGaussConversion(
    context: Context,
    latitudeState: MutableState<Double?>,
    longitudeState: MutableState<Double?>,
    meridianState: MutableState<String>,
    resultState: MutableState<UtmCoordinate?>,
) {
    val latitude = latitudeState.value
    val longitude = longitudeState.value
    // The meridian text is trimmed and parsed as a Double, so " 117 " gives 117.0, while text with
    // a degree sign or any other suffix gives null.
    val centralMeridian = meridianState.value.trim().toDoubleOrNull()
    // All three values are required. On any null, the previous result stays and a short toast is
    // shown instead.
    if (latitude != null && longitude != null && centralMeridian != null) {
        // toUtm receives the central meridian value directly. The zone-width chips only affect it
        // by rewriting the meridian text beforehand.
        resultState.value = CoordinateConverter.toUtm(latitude, longitude, centralMeridian)
    } else {
        Toast.makeText(
            context,
            "\u8bf7\u5b8c\u6574\u586b\u5199\u7ecf\u7eac\u5ea6\u4e0e\u4e2d\u592e\u5b50\u5348\u7ebf",
            Toast.LENGTH_SHORT,
        ).show()
    }
}

/**
 * Overwrites whatever the user typed in the meridian field with the six-degree zone's central
 * meridian, formatted with two decimals. applyGaussConversion later parses this text back into a
 * Double.
 */
private fun convertToSixDegree(longitudeState: MutableState<Double?>, meridianState: MutableState<String>) {
    val longitude = longitudeState.value
    // A null longitude leaves the text untouched and gives no feedback.
    if (longitude != null) {
        meridianState.value =
            CoordinateConverter.formatFixed(CoordinateConverter.centralMeridian(longitude, ZoneWidth.SixDegree), 2)
    }
}

/**
 * The three-degree version of convertToSixDegree. As there, a null longitude leaves the text
 * untouched and gives no feedback.
 */
private fun convertToThreeDegree(longitudeState: MutableState<Double?>, meridianState: MutableState<String>) {
    val longitude = longitudeState.value
    if (longitude != null) {
        meridianState.value =
            CoordinateConverter.formatFixed(CoordinateConverter.centralMeridian(longitude, ZoneWidth.ThreeDegree), 2)
    }
}

/**
 * Reports the northing under the label "北坐标", with 4 decimals.
 */
private fun showLatitude(reportValue: (String, String) -> Unit, coordinate: UtmCoordinate) {
    reportValue("北坐标", CoordinateConverter.formatFixed(coordinate.northing, 4))
}

// ---- distance between two points ----

@Composable
private fun DistanceToolPanel(onEndpoints: (DoubleArray) -> Unit) {
    // Used by computeDistance and emitEndpointArray to show toasts when an endpoint is missing.
    val context = LocalContext.current
    // The unit is saved by its constant name; "Meter" must stay an exact LengthUnit name.
    val unitState = rememberSaveable { mutableStateOf("Meter") }
    // valueOf throws IllegalArgumentException for a name that is not a LengthUnit constant. The
    // only writer after the initial value is onUnitSelected, which stores names taken from
    // LengthUnit.entries.
    val selectedUnit = LengthUnit.valueOf(unitState.value)
    // Each Double? state starts at null, meaning nothing entered yet.
    val startLatitude = rememberSaveable { mutableStateOf<Double?>(null) }
    val startLongitude = rememberSaveable { mutableStateOf<Double?>(null) }
    val endLatitude = rememberSaveable { mutableStateOf<Double?>(null) }
    val endLongitude = rememberSaveable { mutableStateOf<Double?>(null) }
    // The result uses plain remember, so it is lost on recreation while the four saved coordinates
    // survive.
    val resultState = remember { mutableStateOf<Bounds?>(null) }
    SurfaceCard {
        SectionTitle(
            "距离计算",
            "主结果支持米 / 公里 / 海里切换，并可直接在地图上查看两点连线"
        )
        Spacer(Modifier.height(10.dp))
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // One chip per LengthUnit entry, in declaration order. The chip's text comes from the
            // unit's label property.
            for (unit in LengthUnit.entries) {
                FilterChip(
                    selected = selectedUnit == unit,
                    onClick = { onUnitSelected(unit, unitState) },
                    label = { DistanceUnitLabel(unit) }
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        Text("起点", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(8.dp))
        // Each pair owns its field text and writes into these panel states only when a field
        // changes. Switching that pair between decimal and DMS leaves the last value it reported
        // in place.
        DmsLatLngPair(
            "起点纬度",
            "起点经度",
            "支持宽松格式",
            "支持宽松格式",
            { startLatitude.value = it },
            { startLongitude.value = it }
        )
        Spacer(Modifier.height(12.dp))
        Text("终点", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(8.dp))
        DmsLatLngPair(
            "终点纬度",
            "终点经度",
            "支持宽松格式",
            "支持宽松格式",
            { endLatitude.value = it },
            { endLongitude.value = it }
        )
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // computeDistance and emitEndpointArray read the four states in the same order: start
            // latitude, start longitude, end latitude, end longitude.
            Button(
                onClick = { computeDistance(context, startLatitude, startLongitude, endLatitude, endLongitude, resultState) },
                content = ToolCalculationSingletons.distanceButton
            )
            // The map button does not depend on a computed result. It only needs all four values
            // to be non-null.
            OutlinedButton(
                onClick = { emitEndpointArray(context, onEndpoints, startLatitude, startLongitude, endLatitude, endLongitude) },
                content = ToolCalculationSingletons.mapViewButton
            )
        }
        // The result is computed once per button press. Choosing another unit chip only changes
        // how formatIn presents it, without recomputing.
        val result = resultState.value
        if (result != null) {
            Spacer(Modifier.height(12.dp))
            // The main card uses the selected unit, while the three mini cards below always show
            // metres, kilometres and nautical miles.
            ResultCard("主结果", result.formatIn(selectedUnit), highlighted = true)
            Spacer(Modifier.height(8.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each Box takes weight 1f, so the three mini cards split the row width equally.
                Box(Modifier.weight(1f)) { MiniResultCard("米", result.formatIn(LengthUnit.Meter)) }
                Box(Modifier.weight(1f)) { MiniResultCard("公里", result.formatIn(LengthUnit.Kilometer)) }
                Box(Modifier.weight(1f)) { MiniResultCard("海里", result.formatIn(LengthUnit.NauticalMile)) }
            }
        }
    }
}

@Composable
private fun GaussProjectionSection(
    onCopyPair: (String, String) -> Unit,
    onInversePayload: (Double?) -> Unit
) {
    // Used by applyGaussConversion and convertGaussToLatLng for their toasts.
    val context = LocalContext.current
    // The mode string, the typed text fields and the parsed latitude and longitude use
    // rememberSaveable, so they survive recreation. Both results use remember and reset to null.
    val forwardState = rememberSaveable { mutableStateOf("forward") }
    val forwardLatState = rememberSaveable { mutableStateOf<Double?>(null) }
    val forwardLonState = rememberSaveable { mutableStateOf<Double?>(null) }
    val reverseNorthingState = rememberSaveable { mutableStateOf("") }
    val reverseEastingState = rememberSaveable { mutableStateOf("") }
    val forwardMeridianState = rememberSaveable { mutableStateOf("") }
    val forwardResultState = remember { mutableStateOf<UtmCoordinate?>(null) }
    val inverseResultState = remember { mutableStateOf<ParsedUtm?>(null) }

    // Switches between latitude/longitude -> Gauss and Gauss -> latitude/longitude
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The mode is one of the strings "forward" or "reverse". The branch below tests only for
        // "forward".
        FilterChip(
            selected = forwardState.value == "forward",
            onClick = { forwardState.value = "forward" },
            label = { Text("经纬度转高斯") }
        )
        FilterChip(
            selected = forwardState.value == "reverse",
            onClick = { forwardState.value = "reverse" },
            label = { Text("高斯转经纬度") }
        )
    }

    Spacer(modifier = Modifier.height(10.dp))

    // In reverse mode this DmsLatLngPair leaves composition and its field text resets.
    // forwardLatState and forwardLonState are held here, though, so they keep the last values it
    // reported.
    if (forwardState.value == "forward") {
        DmsLatLngPair(
            latLabel = "纬度",
            lngLabel = "经度",
            latPlaceholder = "支持宽松格式",
            lngPlaceholder = "支持宽松格式",
            onLatChanged = { forwardLatState.value = it },
            onLngChanged = { forwardLonState.value = it }
        )

        Spacer(modifier = Modifier.height(10.dp))

        // forwardMeridianState is also bound to the optional meridian field in reverse mode, so
        // text entered in either mode shows up in the other.
        TextFieldBlock(
            value = forwardMeridianState.value,
            onValueChange = { forwardMeridianState.value = it },
            label = "中央子午线",
            placeholder = "例如 117"
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Fill the central meridian from the entered longitude
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both chips read the longitude already reported by the field above and rewrite the
            // meridian field. An empty longitude makes them do nothing.
            AssistChip(
                onClick = { convertToSixDegree(forwardLonState, forwardMeridianState) },
                label = { Text("6°带") }
            )
            AssistChip(
                onClick = { convertToThreeDegree(forwardLonState, forwardMeridianState) },
                label = { Text("3°带") }
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // On a missing latitude, longitude or meridian, applyGaussConversion keeps the previous
        // result and only shows a toast.
        Button(
            onClick = {
                applyGaussConversion(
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

        forwardResultState.value?.let { result ->
            Spacer(modifier = Modifier.height(12.dp))
            // The trailing lambda fills ResultCard's action slot, which places the copy button at
            // the right of the title row.
            ResultCard(
                title = "北坐标 / Y",
                value = CoordinateConverter.formatFixed(result.northing, 4)
            ) {
                // showLatitude copies the northing, the same value displayed in this card.
                TextButton(onClick = { showLatitude(onCopyPair, result) }, content = ToolCalculationSingletons.copyButtonD)
            }
            Spacer(modifier = Modifier.height(8.dp))
            ResultCard(
                title = "东坐标 / X",
                value = CoordinateConverter.formatFixed(result.easting, 4)
            ) {
                TextButton(onClick = { copyEasting(onCopyPair, result) }, content = ToolCalculationSingletons.copyButtonE)
            }
        }
    } else {
        // This northing field's state is passed to convertGaussToLatLng as its first text
        // argument, so the x used there is the northing.
        TextFieldBlock(
            value = reverseNorthingState.value,
            onValueChange = { reverseNorthingState.value = it },
            label = "北坐标 / Y",
            placeholder = "例如 4421234.5678",
            keyboardType = KeyboardType.Decimal
        )

        Spacer(modifier = Modifier.height(10.dp))

        TextFieldBlock(
            value = reverseEastingState.value,
            onValueChange = { reverseEastingState.value = it },
            label = "东坐标 / X",
            placeholder = "支持带号前缀，例如 39512345.67",
            keyboardType = KeyboardType.Decimal
        )

        Spacer(modifier = Modifier.height(10.dp))

        // This field is bound to the same state as the forward meridian field. Its placeholder
        // says a blank value lets the zone be recognised from a prefix on the easting.
        TextFieldBlock(
            value = forwardMeridianState.value,
            onValueChange = { forwardMeridianState.value = it },
            label = "中央子午线（可选）",
            placeholder = "留空时尝试从带号自动识别"
        )

        Spacer(modifier = Modifier.height(8.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // On bad numbers, or a null from parseUtm, convertGaussToLatLng clears or keeps the
            // result as described there and shows a toast.
            Button(
                onClick = {
                    convertGaussToLatLng(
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
            // Passes the longitude reported in the forward view, which is null if none was ever
            // entered there. Nothing typed in this view is sent.
            OutlinedButton(
                onClick = { onInversePayload(forwardLonState.value) }
            ) {
                Text("更多坐标系配置")
            }
        }

        inverseResultState.value?.let { result ->
            Spacer(modifier = Modifier.height(12.dp))
            // When parseUtm reports usedFourDigitZone, the subtitle also shows the recognised zone
            // value with two decimals.
            val subtitle = if (result.usedFourDigitZone) {
                "经纬度（已自动识别中央子午线 " +
                    CoordinateConverter.formatFixed(result.zone, 2) + "）"
            } else {
                "经纬度"
            }
            // The parsed latitude and longitude are repacked into a GeoPoint so the shared pair
            // card can display them and copy them.
            val summary = GeoPoint(result.latitude, result.longitude)
            CoordinatePairResultCard(
                title = subtitle,
                point = summary,
                onCopy = { copyLatLng(onCopyPair, it) }
            )
        }
    }

    // The tip is shown below both the forward and the reverse view.
    Spacer(modifier = Modifier.height(12.dp))
    TipsBlock("如需长期维护地方坐标系参数，可进入“更多坐标系配置”管理中央子午线与偏移值。")
}

/**
 * The decimal copy uses formatDecimal, the same call as the decimal card, so the copied text
 * matches the display.
 */
private fun copyDecimalDegrees(onCopyPair: (String, String) -> Unit, angle: AngleFormatResult) {
    onCopyPair("十进制度", CoordinateConverter.formatDecimal(angle.decimalDegrees))
}

/**
 * 角度格式换算结果中“度分格式”的复制按钮。
 */
@Composable
private fun CopyDegreeMinuteButton(onCopyValue: (String, String) -> Unit, angleFormat: AngleFormatResult) {
    // Copies the ready-made degreeMinute string as it is, with no reformatting.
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
    // Copies the ready-made degreeMinuteSecond string as it is, with no reformatting.
    TextButton(onClick = {
        onCopyValue("\u5ea6\u5206\u79d2\u683c\u5f0f", angleFormat.degreeMinuteSecond)
    }) {
        Text("复制")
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
        // A fixed light-blue colour, not derived from the theme, marks the main result.
        Color(0xFFE8F2FF)
    } else {
        // Other cards use the theme's surfaceVariant colour at 45% alpha.
        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
    }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = containerColor
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
            // SpaceBetween pushes the optional action to the right end of the title row.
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
                // When no action is given, the title row holds only the title.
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
private fun CoordinatePairResultCard(title: String, point: GeoPoint, onCopy: (String) -> Unit) {
    // The copied text joins latitude and longitude with ", ". The card shows them on two labelled
    // lines, and both use formatDecimal, so the copied numbers match the displayed ones.
    val copyText = CoordinateConverter.formatDecimal(point.latitude) + ", " +
            CoordinateConverter.formatDecimal(point.longitude)
    ResultCard(
        title = title,
        value = "\u7eac\u5ea6 " + CoordinateConverter.formatDecimal(point.latitude) +
                "\n\u7ecf\u5ea6 " + CoordinateConverter.formatDecimal(point.longitude),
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
    // A title followed by a smaller subtitle, with no container of its own. It is placed at the
    // top of a SurfaceCard.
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

// 按所选坐标系转换输入的经纬度，并分别展示 WGS84 / GCJ02 / BD09 结果
@Composable
private fun CoordinateSystemSection(onReport: (String, String) -> Unit) {
    val context = LocalContext.current
    // The saved default "WGS84" must exactly match a CoordinateSystem constant name, because
    // valueOf throws for any other name.
    val selectedSystemName = rememberSaveable { mutableStateOf("WGS84") }
    val selectedSystem = CoordinateSystem.valueOf(selectedSystemName.value)
    // The parsed inputs are saved like the field text they come from; the converted result uses
    // plain remember and is lost when the activity is recreated.
    val latitudeValue = rememberSaveable { mutableStateOf<Double?>(null) }
    val longitudeValue = rememberSaveable { mutableStateOf<Double?>(null) }
    val convertedPoints = remember { mutableStateOf<ConvertedPoints?>(null) }

    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Chips are built from CoordinateSystem.entries and show each element's label rather than
        // its name.
        for (element in CoordinateSystem.entries) {
            val isSelected = selectedSystem == element
            FilterChip(
                selected = isSelected,
                onClick = { selectedSystemName.value = element.name },
                label = { Text(element.label) }
            )
        }
    }

    Spacer(modifier = Modifier.height(10.dp))

    // The parsed values arrive through the two callbacks on every edit. The placeholders list the
    // loose formats parseCoordinate is expected to read.
    DmsLatLngPair(
        "\u7eac\u5ea6",
        "\u7ecf\u5ea6",
        "\u652f\u6301 39.9075 / N39 54 27 / 3954.4500",
        "\u652f\u6301 116.3913 / E116 23 28 / 11623.4780",
        { latitudeValue.value = it },
        { longitudeValue.value = it }
    )

    Spacer(modifier = Modifier.height(8.dp))

    // The lambda is rebuilt on each recomposition and captures the selectedSystem current at that
    // time, so a press converts from the chip selected when it happened.
    val onSelectedValue = { convertCoordinate(context, selectedSystem, latitudeValue, longitudeValue, convertedPoints) }

    Button(
        onClick = onSelectedValue,
        content = ToolCalculationSingletons.switchToCommonButton
    )

    // Picking another system chip does not reconvert. The shown results stay until the button is
    // pressed again.
    val points = convertedPoints.value
    if (points != null) {
        Spacer(modifier = Modifier.height(12.dp))

        // Each entry passes its own report function, so copies from the three cards get different
        // labels.
        CoordinateInputFieldEntry("WGS84", points.wgs84, { reportWgs84(onReport, it) })

        Spacer(modifier = Modifier.height(8.dp))

        CoordinateInputFieldEntry("GCJ02", points.gcj02, { reportGcj02(onReport, it) })

        Spacer(modifier = Modifier.height(8.dp))

        CoordinateInputFieldEntry("BD09", points.bd09, { reportBd09(onReport, it) })
    }
}

@Composable
private fun ElevatedCardContent(content: @Composable () -> Unit) {
    // Adds the 16 dp inner padding for every SurfaceCard and stacks its content in a Column.
    Column(modifier = Modifier.padding(16.dp)) {
        content()
    }
}

@Composable
private fun TextFieldBlock(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String = "",
    supporting: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    // The placeholder defaults to "", which still fills the slot with an empty Text. A null
    // supporting string leaves the supporting slot out.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        supportingText = supporting?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(18.dp)
    )
}

@Composable
private fun SurfaceCard(content: @Composable () -> Unit) {
    // Every panel and section is wrapped in this card, which uses the theme surface colour and 1
    // dp of elevation.
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 1.dp)
    ) {
        ElevatedCardContent(content)
    }
}

/**
 * Lets the user enter a latitude/longitude pair either as decimal text or as separate degree,
 * minute and second fields. Each edit reports the parsed value, or null when it does not parse.
 */
@Composable
private fun DmsLatLngPair(
    latLabel: String,
    lngLabel: String,
    latPlaceholder: String,
    lngPlaceholder: String,
    onLatChanged: (Double?) -> Unit,
    onLngChanged: (Double?) -> Unit
) {
    // All text for both formats and both axes is kept side by side, so switching format only hides
    // fields and never clears them.
    var format by rememberSaveable { mutableStateOf("decimal") }
    var decimalLat by rememberSaveable { mutableStateOf("") }
    var latDeg by rememberSaveable { mutableStateOf("") }
    var latMin by rememberSaveable { mutableStateOf("") }
    var latSec by rememberSaveable { mutableStateOf("") }
    var decimalLng by rememberSaveable { mutableStateOf("") }
    var lngDeg by rememberSaveable { mutableStateOf("") }
    var lngMin by rememberSaveable { mutableStateOf("") }
    var lngSec by rememberSaveable { mutableStateOf("") }

    val spacing = 8.dp
    val hLabel = 6.dp
    // fieldShape is a dp corner radius that becomes RoundedCornerShape(fieldShape) on each DMS
    // field.
    val fieldShape = 18.dp

    // 输入格式切换：十进制 / 度分秒
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(spacing)
    ) {
        // Switching mode calls neither callback, so the caller keeps the last value sent from
        // whichever mode was edited last.
        FilterChip(
            selected = format == "decimal",
            onClick = { format = "decimal" },
            label = { Text(text = "Decimal") }
        )
        FilterChip(
            selected = format == "dms",
            onClick = { format = "dms" },
            label = { Text(text = "DMS") }
        )
    }
    Spacer(modifier = Modifier.height(spacing))

    // Decimal mode reports the loosely parsed field text; an empty field reports null.
    if (format == "decimal") {
        // Each edit stores the text and then reports parseCoordinate of the new text `it`, rather
        // than of decimalLat, which does not hold the new value until the next recomposition.
        TextFieldBlock(
            value = decimalLat,
            onValueChange = {
                decimalLat = it
                onLatChanged(CoordinateConverter.parseCoordinate(it))
            },
            label = latLabel,
            placeholder = latPlaceholder
        )
        Spacer(modifier = Modifier.height(10.dp))
        TextFieldBlock(
            value = decimalLng,
            onValueChange = {
                decimalLng = it
                onLngChanged(CoordinateConverter.parseCoordinate(it))
            },
            label = lngLabel,
            placeholder = lngPlaceholder
        )
    } else {
        // The axis label is a plain Text above the row, because each DMS field's own label names
        // the unit.
        Text(
            text = latLabel,
            modifier = Modifier.padding(bottom = hLabel),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge
        )
        // 每次输入后把度、分、秒拼接成一个字符串回传
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(spacing)
        ) {
            // Each DMS field reports the value of its new text `it` with the other two fields' saved
            // state, so 30, 15 and 7.5 give 30.252083.
            TextField(
                value = latDeg,
                onValueChange = {
                    latDeg = it
                    parseDmsInput(it, latMin, latSec, onLatChanged)
                },
                modifier = Modifier.weight(1f),
                label = { Text(text = "度") },
                placeholder = { Text(text = "0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(fieldShape)
            )
            // The minute field reports using the saved degree and second text plus its own new
            // text.
            TextField(
                value = latMin,
                onValueChange = {
                    latMin = it
                    parseDmsInput(latDeg, it, latSec, onLatChanged)
                },
                modifier = Modifier.weight(1f),
                label = { Text(text = "分") },
                placeholder = { Text(text = "0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(fieldShape)
            )
            // The second field reports using the saved degree and minute text plus its own new
            // text.
            TextField(
                value = latSec,
                onValueChange = {
                    latSec = it
                    parseDmsInput(latDeg, latMin, it, onLatChanged)
                },
                modifier = Modifier.weight(1f),
                label = { Text(text = "秒") },
                placeholder = { Text(text = "0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(fieldShape)
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = lngLabel,
            modifier = Modifier.padding(bottom = hLabel),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(spacing)
        ) {
            // The longitude fields mirror the latitude ones but report through onLngChanged.
            TextField(
                value = lngDeg,
                onValueChange = {
                    lngDeg = it
                    parseDmsInput(it, lngMin, lngSec, onLngChanged)
                },
                modifier = Modifier.weight(1f),
                label = { Text(text = "度") },
                placeholder = { Text(text = "0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(fieldShape)
            )
            TextField(
                value = lngMin,
                onValueChange = {
                    lngMin = it
                    parseDmsInput(lngDeg, it, lngSec, onLngChanged)
                },
                modifier = Modifier.weight(1f),
                label = { Text(text = "分") },
                placeholder = { Text(text = "0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(fieldShape)
            )
            // As with the latitude seconds, this field uses the Number keyboard even though
            // parseDmsInput accepts fractional seconds.
            TextField(
                value = lngSec,
                onValueChange = {
                    lngSec = it
                    parseDmsInput(lngDeg, lngMin, it, onLngChanged)
                },
                modifier = Modifier.weight(1f),
                label = { Text(text = "秒") },
                placeholder = { Text(text = "0") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(fieldShape)
            )
        }
    }
}

/**
 * Copies the easting with four decimals under the label 东坐标, matching the easting card's display.
 */
private fun copyEasting(onCopy: (String, String) -> Unit, coordinate: UtmCoordinate) {
    onCopy("东坐标", CoordinateConverter.formatFixed(coordinate.easting, 4))
}

/**
 * Storing unit.name keeps the saved string a valid input for LengthUnit.valueOf in
 * DistanceToolPanel.
 */
private fun onUnitSelected(unit: LengthUnit, selectedUnit: MutableState<String>) {
    selectedUnit.value = unit.name
}

@Composable
private fun DistanceUnitLabel(unit: LengthUnit) {
    // Shows the unit's label property rather than its constant name.
    Text(text = unit.label)
}

private fun parseDmsInput(degreesText: String, minutesText: String, secondsText: String, onResult: (Double?) -> Unit) {
    // Degrees must parse as an Int. "39.5" gives null, and so does a blank degree field, even when
    // minutes and seconds are filled in.
    val degrees = degreesText.trim().toIntOrNull()
    if (degrees == null) {
        onResult(null)
        return
    }
    // Missing minutes or seconds count as zero
    val minutes = minutesText.trim().toIntOrNull() ?: 0
    // Seconds may be fractional, so "27.5" gives 27.5. Minutes must still be whole, so "54.5"
    // counts as 0.
    val seconds = secondsText.trim().toDoubleOrNull() ?: 0.0
    // No range check is made here. Values such as 75 minutes go to dmsToDecimal unchanged.
    onResult(CoordinateConverter.dmsToDecimal(degrees, minutes, seconds))
}

private fun convertGaussToLatLng(
    context: Context,
    xText: MutableState<String>,
    yText: MutableState<String>,
    meridianText: MutableState<String>,
    result: MutableState<ParsedUtm?>
) {
    // xText is the northing state in GaussProjectionSection and yText the easting state.
    val x = xText.value.trim().toDoubleOrNull()
    val y = yText.value.trim().toDoubleOrNull()
    if (x != null && y != null) {
        // The meridian text is passed untrimmed, and parseUtm decides how to treat blank text or a
        // zone prefix on the easting.
        result.value = CoordinateConverter.parseUtm(x, y, meridianText.value)
        // A null from parseUtm has already been written, so the earlier result is cleared before
        // the toast appears.
        if (result.value == null) {
            // A duration of 0 is the value of Toast.LENGTH_SHORT.
            Toast.makeText(context, "请填写中央子午线，或输入带号前缀的东坐标", 0).show()
        }
    } else {
        Toast.makeText(context, "请输入有效的高斯坐标", 0).show()
    }
}

private fun computeDistance(
    context: Context,
    firstState: MutableState<Double?>,
    secondState: MutableState<Double?>,
    thirdState: MutableState<Double?>,
    fourthState: MutableState<Double?>,
    result: MutableState<Bounds?>
) {
    val first = firstState.value
    val second = secondState.value
    val third = thirdState.value
    val fourth = fourthState.value
    // All four values are required. Otherwise the previous result is left as it is and a toast is
    // shown.
    if (first != null && second != null && third != null && fourth != null) {
        // toBounds receives start latitude, start longitude, end latitude and end longitude, in
        // the order DistanceToolPanel passes the states.
        result.value = CoordinateConverter.toBounds(first, second, third, fourth)
    } else {
        Toast.makeText(context, "请输入有效的起终点经纬度", 0).show()
    }
}

/**
 * The array order is first, second, third, fourth, matching the argument order of
 * toBounds above. Callers index it by that position.
 */
private fun emitEndpointArray(
    context: Context,
    onResult: (DoubleArray) -> Unit,
    firstState: MutableState<Double?>,
    secondState: MutableState<Double?>,
    thirdState: MutableState<Double?>,
    fourthState: MutableState<Double?>
) {
    val first = firstState.value
    val second = secondState.value
    val third = thirdState.value
    val fourth = fourthState.value
    if (first != null && second != null && third != null && fourth != null) {
        // The array is built from the same four states, in the same order, that computeDistance
        // uses.
        onResult(doubleArrayOf(first, second, third, fourth))
    } else {
        Toast.makeText(context, "请输入有效的起终点经纬度", 0).show()
    }
}

private fun copyLatLng(onCopy: (String, String) -> Unit, text: String) {
    // Adds the fixed label 经纬度 to the "lat, lng" text built by CoordinatePairResultCard.
    onCopy("经纬度", text)
}

/**
 * Forward step: start X/Y, a bearing in decimal or D°M′S″ text, and a distance. Any missing input
 * shows a toast and returns null.
 */
private fun calculateResultFromInputs(
    context: Context,
    startX: String,
    startY: String,
    bearing: String,
    distance: String
): Offset? {
    // X, Y and distance are trimmed and parsed as plain Doubles. The bearing goes through
    // parseCoordinate, so it accepts the same loose text as the latitude and longitude fields.
    val x = startX.trim().toDoubleOrNull()
    val y = startY.trim().toDoubleOrNull()
    val angle = CoordinateConverter.parseCoordinate(bearing)
    val length = distance.trim().toDoubleOrNull()
    if (x == null || y == null || angle == null || length == null) {
        Toast.makeText(context, "\u8bf7\u5b8c\u6574\u586b\u5199\u8d77\u70b9\u3001\u65b9\u4f4d\u89d2\u548c\u8ddd\u79bb", Toast.LENGTH_SHORT).show()
        return null
    }
    // offsetPoint receives the start point, the bearing and the distance in that order.
    return CoordinateConverter.offsetPoint(x, y, angle, length)
}

/**
 * Inverse step: distance and bearing from the start to the end point. Any missing input shows a
 * toast and returns null.
 */
private fun submitCoordinates(
    context: Context,
    startX: String,
    startY: String,
    endX: String,
    endY: String
): DistanceBearing? {
    // All four texts are trimmed, so spaces around a number are allowed, but any other extra
    // character makes that value null.
    val x0 = startX.trim().toDoubleOrNull()
    val y0 = startY.trim().toDoubleOrNull()
    val x1 = endX.trim().toDoubleOrNull()
    val y1 = endY.trim().toDoubleOrNull()
    if (x0 == null || y0 == null || x1 == null || y1 == null) {
        Toast.makeText(context, "\u8bf7\u5b8c\u6574\u586b\u5199\u8d77\u7ec8\u70b9\u5750\u6807", Toast.LENGTH_SHORT).show()
        return null
    }
    // distanceAndBearing receives the start point first and then the end point, so the bearing
    // runs from start to end.
    return CoordinateConverter.distanceAndBearing(x0, y0, x1, y1)
}
