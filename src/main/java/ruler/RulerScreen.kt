/*
 * Draws a millimetre tick scale across the screen width from the display's reported physical dpi.
 * It also measures the distance between two taps in a drawing area and converts a map length to a
 * ground length for a given scale. The taps live in a remembered state list that both the label
 * and the canvas read, so each new tap redraws both. The converter's inputs and result survive
 * recreation through rememberSaveable.
 */
package ruler

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.ruler.CoordinateConverter
import app.ruler.LengthUnit
import kotlin.math.hypot

/**
 * The ruler tool: an on-screen centimetre ruler drawn from the display's physical dpi, a
 * two-tap measurement in millimetres, and a map-scale converter (1:N, map length -> ground length).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RulerScreenEntry(onClose: () -> Unit) {
    val metrics = LocalContext.current.resources.displayMetrics
    // Physical pixels per millimetre along each axis.
    val pxPerMmX = metrics.xdpi / 25.4f
    // The vertical axis has its own factor because xdpi and ydpi may differ; for example, a ydpi
    // of 508 gives 20 px per mm.
    val pxPerMmY = metrics.ydpi / 25.4f
    // Holds zero, one or two tap points; with plain remember, they are lost when the screen is
    // recreated.
    val taps = remember { mutableStateListOf<Offset>() }
    var scaleText by rememberSaveable { mutableStateOf("") }
    var mapCmText by rememberSaveable { mutableStateOf("") }
    // Null until the convert button is first pressed, so no result line shows before then.
    var groundText by rememberSaveable { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("尺子") },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)
        ) {
            Text("屏幕尺", style = MaterialTheme.typography.titleMedium)
            // Pixels per centimetre is pxPerMmX times ten, shown to one decimal place.
            Text(
                "每厘米 ${CoordinateConverter.formatFixed(pxPerMmX * 10.0, 1)} 像素",
                style = MaterialTheme.typography.bodySmall
            )
            Canvas(modifier = Modifier.fillMaxWidth().height(60.dp)) {
                // Steps one millimetre at a time until the next tick would pass the canvas width.
                // Ticks are long at each centimetre, medium at each half centimetre and short
                // otherwise. For example, at 10 px/mm, mm 10 draws a 40 px tick at x 100.
                var mm = 0
                while (mm * pxPerMmX <= size.width) {
                    val x = mm * pxPerMmX
                    val length = when {
                        mm % 10 == 0 -> 40f
                        mm % 5 == 0 -> 28f
                        else -> 16f
                    }
                    drawLine(Color.Black, Offset(x, 0f), Offset(x, length), strokeWidth = 2f)
                    mm++
                }
            }
            Spacer(Modifier.height(16.dp))
            Text("点击测量", style = MaterialTheme.typography.titleMedium)
            // Each axis is divided by its own factor before hypot, so the result stays in
            // millimetres even when xdpi and ydpi differ. For example, 30 px across and 40 px down
            // at 10 px/mm on both axes gives 5.0 mm.
            val measured = if (taps.size == 2) {
                val dxMm = (taps[1].x - taps[0].x) / pxPerMmX
                val dyMm = (taps[1].y - taps[0].y) / pxPerMmY
                "两点距离 ${CoordinateConverter.formatFixed(hypot(dxMm, dyMm).toDouble(), 1)} mm"
            } else {
                "在下方区域点击两点"
            }
            Text(measured, style = MaterialTheme.typography.bodyMedium)
            Canvas(
                modifier = Modifier.fillMaxWidth().height(160.dp).pointerInput(Unit) {
                    // A third tap clears the pair and starts a new measurement with itself as the
                    // first point.
                    detectTapGestures { offset ->
                        if (taps.size >= 2) taps.clear()
                        taps.add(offset)
                    }
                }
            ) {
                drawRect(Color(0xFFF1F3F4))
                // Draws a dot for each tap and, once there are two, the line between them.
                taps.forEach { drawCircle(Color(0xFF1E88E5), 10f, it) }
                if (taps.size == 2) drawLine(Color(0xFF1E88E5), taps[0], taps[1], strokeWidth = 3f)
            }
            Spacer(Modifier.height(16.dp))
            Text("比例尺换算", style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(
                value = scaleText,
                onValueChange = { scaleText = it },
                label = { Text("比例尺 1:N") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = mapCmText,
                onValueChange = { mapCmText = it },
                label = { Text("图上长度（厘米）") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // Both fields are trimmed and parsed as doubles; a blank or non-numeric entry, or a
            // scale of zero or less, gives the error text. For example, scale 50000 and 2 cm give
            // 2 × 50000 / 100 = 1000 m, shown in metres and in kilometres.
            Button(onClick = {
                val scale = scaleText.trim().toDoubleOrNull()
                val mapCm = mapCmText.trim().toDoubleOrNull()
                groundText = if (scale == null || mapCm == null || scale <= 0.0) {
                    "请输入有效的比例尺和图上长度"
                } else {
                    // map centimetres times the scale, in metres
                    val meters = mapCm * scale / 100.0
                    "实地长度 " + CoordinateConverter.formatDistance(meters, LengthUnit.Meter) +
                        " / " + CoordinateConverter.formatDistance(meters, LengthUnit.Kilometer)
                }
            }) {
                Text("换算")
            }
            // Shown only after the first press; each later press replaces it.
            groundText?.let { Text(it, style = MaterialTheme.typography.bodyLarge) }
        }
    }
}
