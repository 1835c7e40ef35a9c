/*
 * Renders an astronomy page where the user types latitude, longitude and an ISO date, and sees sun
 * and moon times, positions and a full-day altitude chart for them. AstronomyScreen owns all the
 * state as saveable text fields. It parses that text into numbers and a LocalDate and computes one
 * AstronomyDayInfo from them, trying PreciseAstronomyCalculator first and AstronomyCalculator
 * second. The child composables are stateless: InputCard gets the strings and reports edits
 * through callbacks, while SunMoonSummary and AltitudeChartCard only read the computed result.
 * AltitudeChart turns minutes and degrees into canvas pixels with local mapping functions that it
 * hands to drawCurve.
 */
package com.zalronex.coordinatemap.toolActivity

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.astro2.AltitudeSample
import app.astro2.AstronomyCalculator
import app.astro2.AstronomyDayInfo
import astronomy.PreciseAstronomyCalculator
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale

@Composable
internal fun AstronomyScreen(
    currentLocation: AstronomyLocation?,
    locationText: String,
    onBack: () -> Unit,
    onRequestLocation: () -> Unit
) {
    // Fields hold raw text rather than numbers, so half-typed input such as "-" or "39." survives
    // recomposition and configuration changes; parsing happens further down.
    var latitudeText by rememberSaveable { mutableStateOf("39.9075") }
    var longitudeText by rememberSaveable { mutableStateOf("116.3913") }
    // Defaults to today's date in ISO form (yyyy-MM-dd), the same format LocalDate.parse expects
    // below.
    var dateText by rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    // Once set, later location updates no longer overwrite the coordinate fields
    var coordinatesTouched by rememberSaveable { mutableStateOf(false) }

    // Runs each time the caller supplies a different location object, but fills the fields only
    // while coordinatesTouched is false. A location that arrives after the user has typed
    // therefore leaves their values in place.
    LaunchedEffect(currentLocation) {
        if (!coordinatesTouched && currentLocation != null) {
            latitudeText = formatTrimmed(currentLocation.latitude)
            longitudeText = formatTrimmed(currentLocation.longitude)
            coordinatesTouched = true
        }
    }

    // Each parse is remembered per text value; text that fails to parse becomes null. No range
    // check is applied here.
    val latitude = remember(latitudeText) { latitudeText.toDoubleOrNull() }
    val longitude = remember(longitudeText) { longitudeText.toDoubleOrNull() }
    // runCatching turns a DateTimeParseException from malformed text into null instead of a crash.
    val date = remember(dateText) { runCatching { LocalDate.parse(dateText) }.getOrNull() }

    // Keyed on the parsed values, so the calculation reruns only when latitude, longitude or date
    // actually changes, not on every keystroke that leaves them the same (e.g. "39.9" to "39.90").
    val dayInfo by remember(latitude, longitude, date) {
        derivedStateOf {
            if (latitude != null && longitude != null && date != null) {
                // The fallback calculator is used only when the precise one returns null. Both
                // receive the device's current time zone, so the same inputs can give different
                // clock times on another device.
                PreciseAstronomyCalculator.calculate(date, latitude, longitude, ZoneId.systemDefault())
                    ?: AstronomyCalculator.calculateDayInfo(date, latitude, longitude, ZoneId.systemDefault())
            } else {
                // Any unparseable input yields null, which switches the content below to the error
                // prompt.
                null
            }
        }
    }

    // The gradient spans a fixed 1800 px, so on taller content the bottom part stays the last
    // colour.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(Color(0xFF061A33), Color(0xFF0E2F57), Color(0xFFF3F6FA)),
                    startY = 0f,
                    endY = 1800f
                )
            )
    ) {
        // Scrolls as a whole, so the input card, summaries and chart scroll together.
        // statusBarsPadding keeps the header clear of the system bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(horizontal = 14.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            ImmersiveHeader(onBack = onBack)
            // Coordinate edits set coordinatesTouched, which blocks later automatic fills. Date
            // edits do not set it.
            InputCard(
                latitude = latitudeText,
                longitude = longitudeText,
                date = dateText,
                locationText = locationText,
                onLatitudeChange = {
                    latitudeText = it
                    coordinatesTouched = true
                },
                onLongitudeChange = {
                    longitudeText = it
                    coordinatesTouched = true
                },
                onDateChange = { dateText = it },
                onToday = { dateText = LocalDate.now().toString() },
                onPreviousDay = { date?.minusDays(1)?.let { dateText = it.toString() } },
                onNextDay = { date?.plusDays(1)?.let { dateText = it.toString() } },
                onUseLocation = {
                    if (currentLocation != null) {
                        latitudeText = formatTrimmed(currentLocation.latitude)
                        longitudeText = formatTrimmed(currentLocation.longitude)
                        coordinatesTouched = true
                    } else {
                        onRequestLocation()
                    }
                }
            )
            // dayInfo is a delegated state property and cannot be smart-cast, hence the !! below
            // after this null check.
            if (dayInfo == null) {
                Surface(
                    shape = RoundedCornerShape(18.dp),
                    color = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.95f)
                ) {
                    Text(
                        text = "请输入有效的经纬度与日期",
                        modifier = Modifier.padding(16.dp)
                    )
                }
            } else {
                SunMoonSummary(dayInfo!!)
                AltitudeChartCard(dayInfo!!)
            }
            Spacer(modifier = Modifier.height(18.dp))
        }
    }
}

/**
 * Shows a translucent top bar with a back button that calls onBack and two fixed title lines; it
 * holds no state.
 */
@Composable
private fun ImmersiveHeader(onBack: () -> Unit) {
    Surface(
        shape = RoundedCornerShape(24.dp),
        color = Color.White.copy(alpha = 0.12f)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack, modifier = Modifier.size(38.dp)) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null,
                    tint = Color.White
                )
            }
            // weight(1f) lets the title column take the rest of the row after the icon button. The
            // subtitle is clipped to one line with an ellipsis.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp)
            ) {
                Text(
                    text = "天文学",
                    color = Color.White,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "高精度太阳/月亮数据",
                    color = Color.White.copy(alpha = 0.82f),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Shows the location caption, latitude and longitude fields, the date field and three day-stepping
 * buttons. Every edit or click is passed straight to the caller's lambdas, so the fields show only
 * what the caller passes back.
 */
@Composable
private fun InputCard(
    latitude: String,
    longitude: String,
    date: String,
    locationText: String,
    onLatitudeChange: (String) -> Unit,
    onLongitudeChange: (String) -> Unit,
    onDateChange: (String) -> Unit,
    onToday: () -> Unit,
    onPreviousDay: () -> Unit,
    onNextDay: () -> Unit,
    onUseLocation: () -> Unit
) {
    ElevatedCard(
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.96f)
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Filled.LocationOn,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 8.dp)
                ) {
                    Text(
                        text = "观测位置与日期",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // locationText comes from the caller as-is and is cut to one line.
                    Text(
                        text = locationText,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                TextButton(onClick = onUseLocation) {
                    Text(text = "使用当前位置")
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The decimal keyboard only suggests the input type; any text still reaches
                // onLatitudeChange and is validated by the parse in AstronomyScreen.
                OutlinedTextField(
                    value = latitude,
                    onValueChange = onLatitudeChange,
                    modifier = Modifier.weight(1f),
                    label = { Text(text = "纬度") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true
                )
                OutlinedTextField(
                    value = longitude,
                    onValueChange = onLongitudeChange,
                    modifier = Modifier.weight(1f),
                    label = { Text(text = "经度") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true
                )
            }
            // Uses the default keyboard, since ISO dates need the '-' character.
            OutlinedTextField(
                value = date,
                onValueChange = onDateChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(text = "日期") },
                singleLine = true
            )
            // The three buttons share the row width equally through weight(1f).
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onPreviousDay, modifier = Modifier.weight(1f)) {
                    Text(text = "前一天")
                }
                TextButton(onClick = onToday, modifier = Modifier.weight(1f)) {
                    Text(text = "今天")
                }
                OutlinedButton(onClick = onNextDay, modifier = Modifier.weight(1f)) {
                    Text(text = "后一天")
                }
            }
        }
    }
}

/**
 * Shows two equal-width cards side by side, one for the sun and one for the moon. Every value is
 * turned into text with AstronomyCalculator's format helpers before SummaryCard sees it.
 */
@Composable
private fun SunMoonSummary(dayInfo: AstronomyDayInfo) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        SummaryCard(
            modifier = Modifier.weight(1f),
            title = "太阳",
            accent = Color(0xFFFF9800),
            rows = listOf(
                "日出" to AstronomyCalculator.formatTime(dayInfo.sunrise),
                "日落" to AstronomyCalculator.formatTime(dayInfo.sunset),
                "中天" to AstronomyCalculator.formatTime(dayInfo.solarNoon),
                "昼长" to AstronomyCalculator.formatDuration(dayInfo.dayLength),
                "高度" to AstronomyCalculator.formatDegrees(dayInfo.currentSun.altitudeDegrees),
                "方位" to AstronomyCalculator.formatDegrees(dayInfo.currentSun.azimuthDegrees)
            )
        )
        // The moon title appends the phase's emoji to the label.
        SummaryCard(
            modifier = Modifier.weight(1f),
            title = "月亮 " + dayInfo.moonPhase.emoji,
            accent = Color(0xFF5C6BC0),
            rows = listOf(
                "月出" to AstronomyCalculator.formatTime(dayInfo.moonrise),
                "月落" to AstronomyCalculator.formatTime(dayInfo.moonset),
                "月相" to dayInfo.moonPhase.name,
                "照明" to AstronomyCalculator.formatPercent(dayInfo.moonPhase.illumination),
                "高度" to AstronomyCalculator.formatDegrees(dayInfo.currentMoon.altitudeDegrees),
                "方位" to AstronomyCalculator.formatDegrees(dayInfo.currentMoon.azimuthDegrees)
            )
        )
    }
}

/**
 * Draws a card with a title row and one label/value line per pair, in list order. An empty list
 * shows only the title.
 */
@Composable
private fun SummaryCard(
    modifier: Modifier,
    title: String,
    accent: Color,
    rows: List<Pair<String, String>>
) {
    ElevatedCard(
        modifier = modifier,
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.96f)
        )
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The very large corner radius turns the 38 dp square into a circle. It acts only
                // as a tinted accent badge with no content.
                Surface(
                    modifier = Modifier.size(38.dp),
                    shape = RoundedCornerShape(999.dp),
                    color = accent.copy(alpha = 0.14f)
                ) {}
                Text(
                    text = title,
                    modifier = Modifier.padding(start = 8.dp),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            // Label and value sit at opposite ends of the row through SpaceBetween.
            for ((label, value) in rows) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = label,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Text(
                        text = value,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

/**
 * Shows the chart at a fixed 220 dp height with a three-entry legend below it. The sun and moon
 * colours here are the same values AltitudeChart uses for the curves.
 */
@Composable
private fun AltitudeChartCard(dayInfo: AstronomyDayInfo) {
    ElevatedCard(
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.96f)
        )
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Filled.ShowChart,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                Text(
                    text = "全天高度曲线",
                    modifier = Modifier.padding(start = 8.dp),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            AltitudeChart(
                sunCurve = dayInfo.sunCurve,
                moonCurve = dayInfo.moonCurve,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp)
            )
            Spacer(modifier = Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                LegendDot(
                    color = Color(0xFFFF9800),
                    label = "太阳"
                )
                LegendDot(
                    color = Color(0xFF5C6BC0),
                    label = "月亮"
                )
                LegendDot(
                    color = MaterialTheme.colorScheme.outline,
                    label = "地平线"
                )
            }
        }
    }
}

/**
 * Shows a small filled circle next to a text label; the 999 dp radius turns the 9 dp square into a
 * circle.
 */
@Composable
private fun LegendDot(color: Color, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Surface(
            modifier = Modifier.size(9.dp),
            shape = RoundedCornerShape(999.dp),
            color = color
        ) {}
        Text(
            text = label,
            modifier = Modifier.padding(start = 5.dp),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Draws grid lines first and the curves after, so the curves paint over the grid. The sun is drawn
 * before the moon, so the moon is on top where they cross.
 */
@Composable
private fun AltitudeChart(
    sunCurve: List<AltitudeSample>,
    moonCurve: List<AltitudeSample>,
    modifier: Modifier = Modifier
) {
    // Read outside the Canvas lambda because MaterialTheme is only readable in composable scope,
    // not inside the draw scope.
    val gridColor = MaterialTheme.colorScheme.outlineVariant
    Canvas(
        modifier = modifier
            .background(
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                RoundedCornerShape(14.dp)
            )
            .clipToBounds()
    ) {
        // Despite the names, rightPadding and bottomPadding are the pixel coordinates of the
        // plot's right and bottom edges (12 px and 28 px in from the canvas edges). leftPadding
        // and topPadding are the left and top insets.
        val leftPadding = 42f
        val rightPadding = size.width - 12f
        val topPadding = 16f
        val bottomPadding = size.height - 28f
        // The vertical scale covers 150 degrees, from -60 at the bottom to 90 at the top.
        val minAlt = -60.0
        val maxAlt = 90.0

        // Minutes of the day (0..1440) run along the horizontal axis
        fun x(minutes: Int): Float {
            // Example: on a 412 px wide canvas, rightPadding is 400. Minute 720 gives ratio 0.5
            // and x = 42 + 358 * 0.5 = 221.
            val ratio = minutes / 1440f
            return leftPadding + (rightPadding - leftPadding) * ratio
        }

        // Altitude in degrees, clamped to the chart's range, runs bottom to top
        fun y(altitude: Double): Float {
            // Example with a 300 px tall canvas (bottom 272, top 16): altitude 0 gives ratio
            // 60/150 = 0.4 and y = 272 - 0.4 * 256 = 169.6. Altitude -75 is clamped to -60 and
            // lands on the bottom edge.
            val ratio = ((altitude.coerceIn(minAlt, maxAlt) - minAlt) / (maxAlt - minAlt)).toFloat()
            return bottomPadding - ratio * (bottomPadding - topPadding)
        }

        // There is a horizontal line every 30 degrees across the full scale. The 0 degree horizon
        // line is drawn thicker.
        val altitudes = listOf(-60.0, -30.0, 0.0, 30.0, 60.0, 90.0)
        altitudes.forEach { altitude ->
            val lineY = y(altitude)
            drawLine(
                color = gridColor,
                start = Offset(leftPadding, lineY),
                end = Offset(rightPadding, lineY),
                strokeWidth = if (altitude == 0.0) 2.5f else 1f
            )
        }

        // There are vertical lines every six hours, including both ends of the day, at minutes 0
        // and 1440.
        val minutePoints = listOf(0, 360, 720, 1080, 1440)
        minutePoints.forEach { minutes ->
            val lineX = x(minutes)
            drawLine(
                color = gridColor.copy(alpha = 0.65f),
                start = Offset(lineX, topPadding),
                end = Offset(lineX, bottomPadding),
                strokeWidth = 1f
            )
        }

        // Passing the local x and y functions as references keeps drawCurve free of any chart
        // geometry.
        drawCurve(
            samples = sunCurve,
            color = Color(0xFFFF9800),
            mapX = ::x,
            mapY = ::y
        )
        drawCurve(
            samples = moonCurve,
            color = Color(0xFF5C6BC0),
            mapX = ::x,
            mapY = ::y
        )
    }
}

/**
 * Joins the samples with straight segments in list order, without sorting. The minutesOfDay values
 * must therefore already be in time order, or the line doubles back.
 */
private fun DrawScope.drawCurve(
    samples: List<AltitudeSample>,
    color: Color,
    mapX: (Int) -> Float,
    mapY: (Double) -> Float
) {
    // A single point cannot form a segment, so lists of zero or one sample draw nothing.
    if (samples.size < 2) return
    val path = Path()
    samples.forEachIndexed { index, sample ->
        val x = mapX(sample.minutesOfDay)
        val y = mapY(sample.altitudeDegrees)
        // The first sample starts the path and each later sample extends it.
        if (index == 0) {
            path.moveTo(x, y)
        } else {
            path.lineTo(x, y)
        }
    }
    // A stroke style draws the line only; the default fill would close the path and shade the area
    // under it.
    drawPath(
        path = path,
        color = color,
        style = Stroke(width = 4f)
    )
}

private fun formatTrimmed(value: Double): String {
    return "%.7f".format(Locale.ROOT, value).trimEnd('0').trimEnd('.')
}
