/*
 * Builds a Compose screen for editing a drawing's style: a top bar with back and save, then a
 * scrolling column holding a map preview, a line-style card and an optional fill-style card. Every
 * value arrives as a parameter and every edit leaves through a callback, so the caller must store
 * each change and recompose with the new value, or the sliders and labels will not move. The
 * screen's functions only pass these values and callbacks down to the shared ColorRow and
 * SliderRow rows. copyStyle is separate from the UI and builds a deep copy of a DrawPath, giving
 * it its own list of new GeoPoint objects.
 */
package app.settings.style

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.drawing.DrawPath
import app.drawing.GeoPoint
import com.amap.api.maps.MapView

/**
 * 绘图样式：线颜色、线透明度、线宽、填充颜色、填充透明度。
 * [showFillSection] 为 true 时展示填充样式卡片；否则隐藏。
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun StyleScreen(
    title: String,
    mapView: MapView,
    strokeColor: Int,
    fillColor: Int,
    strokeWidth: Int,
    strokeOpacityPercent: Float,
    fillOpacityPercent: Float,
    showFillSection: Boolean,
    onBack: () -> Unit,
    onSave: () -> Unit,
    onStrokeColorClick: () -> Unit,
    onFillColorClick: () -> Unit,
    onLineOpacityChange: (Float) -> Unit,
    onOpacityChange: (Float) -> Unit,
    onStrokeWidthChange: (Int) -> Unit
) {
    // The Scaffold's innerPadding is passed down to the content so the scrolling column starts
    // below the top bar instead of under it.
    Scaffold(
        topBar = {
            styleScaffold(title, onBack, onSave)
        }
    ) { innerPadding ->
        styleScreenContent(
            mapView, fillColor, onFillColorClick, fillOpacityPercent, onOpacityChange,
            strokeWidth, onStrokeWidthChange, strokeColor, onStrokeColorClick,
            strokeOpacityPercent, onLineOpacityChange, showFillSection, innerPadding
        )
    }
}

/** 复制一条绘图路径及其全部测量点。 */
fun copyStyle(source: DrawPath): DrawPath {
    // Only the fields assigned below are carried over to the new path, and the points are rebuilt
    // one by one, so changing the copy's points does not touch the source's GeoPoint objects.
    val p = DrawPath()
    p.type = source.type
    p.timestamp = source.timestamp
    p.name = source.name
    p.description = source.description
    p.fillColor = source.fillColor
    p.strokeWidth = source.strokeWidth
    p.strokeColor = source.strokeColor
    p.smoothLevel = source.smoothLevel
    // The list is sized to the source's point count up front, so adding the copied points does not
    // make it grow again.
    val pointsCopy = ArrayList<GeoPoint>(source.points.size)
    for (pt in source.points) {
        // If an element is not a GeoPoint, this cast throws ClassCastException and the whole copy
        // fails with no partial result returned.
        pt as GeoPoint
        val np = GeoPoint()
        np.latitude = pt.latitude
        np.longitude = pt.longitude
        np.isSelected = pt.isSelected
        np.type = pt.type
        pointsCopy.add(np)
    }
    p.points = pointsCopy
    return p
}

@Composable
private fun styleScreenContent(
    mapView: MapView,
    fillColor: Int,
    onFillColorClick: () -> Unit,
    fillOpacityPercent: Float,
    onOpacityChange: (Float) -> Unit,
    strokeWidth: Int,
    onStrokeWidthChange: (Int) -> Unit,
    strokeColor: Int,
    onStrokeColorClick: () -> Unit,
    strokeOpacityPercent: Float,
    onLineOpacityChange: (Float) -> Unit,
    showFillSection: Boolean,
    innerPadding: PaddingValues
) {
    // Modifier order matters here: the background comes before padding(innerPadding), so the grey
    // also fills the area under the bar. The 16dp padding comes after verticalScroll, so it
    // scrolls along with the cards instead of staying fixed at the edges.
    Column(
        Modifier
            .fillMaxSize()
            .background(Color(0xFFF5F6F7))
            .padding(innerPadding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Card(
            Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) { mapViewContent(mapView) }
        Card(
            Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            lineStyleCard(strokeColor, onStrokeColorClick, strokeOpacityPercent, onLineOpacityChange, strokeWidth, onStrokeWidthChange)
        }
        // When false, the fill card is not composed at all, so onFillColorClick and
        // onOpacityChange cannot fire from this screen.
        if (showFillSection) {
            Card(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                alphaCard(fillColor, onFillColorClick, fillOpacityPercent, onOpacityChange)
            }
        }
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun styleScaffold(title: String, onBack: () -> Unit, onSave: () -> Unit) {
    // The bar uses the theme's primary colour, and the title, back icon and save action are forced
    // to white so they stay readable on it.
    TopAppBar(
        title = { styleTitleContent(title) },
        navigationIcon = { styleBackButton(onBack) },
        actions = { styleSaveAction(onSave) },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primary,
            navigationIconContentColor = Color.White,
            titleContentColor = Color.White,
            actionIconContentColor = Color.White
        )
    )
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun styleTitleContent(title: String) {
    Text(title)
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun styleSaveAction(onSave: () -> Unit) {
    TextButton(onClick = onSave) { Text("保存", color = Color.White) }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun styleBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.Default.ArrowBack, contentDescription = null)
    }
}

/**
 * The factory hands back the caller's existing MapView instead of creating one. Any lifecycle
 * calls the map needs are not made here and stay with the caller.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun mapViewContent(mapView: MapView) {
    // 直接复用传入的 MapView 作为预览
    AndroidView(
        factory = { mapView },
        modifier = Modifier.fillMaxWidth().height(220.dp)
    )
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun lineStyleCard(
    strokeColor: Int,
    onStrokeColorClick: () -> Unit,
    strokeOpacityPercent: Float,
    onLineOpacityChange: (Float) -> Unit,
    strokeWidth: Int,
    onStrokeWidthChange: (Int) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        Text("线样式", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        ColorRow("线颜色", strokeColor, onStrokeColorClick)
        // The label truncates toward zero, so an opacity of 37.8 is shown as "37%".
        SliderRow("线透明度", strokeOpacityPercent, "${strokeOpacityPercent.toInt()}%", onLineOpacityChange)
        // With range 1..20 and 18 steps, the slider has 20 stops spaced 1 apart (1, 2, …, 20), so
        // toInt() gets whole numbers and the callback receives plain integers.
        SliderRow("线宽", strokeWidth.toFloat(), "${strokeWidth}", { onStrokeWidthChange(it.toInt()) }, 1f..20f, 18)
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun alphaCard(fillColor: Int, onFillColorClick: () -> Unit, fillOpacityPercent: Float, onChange: (Float) -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        Text("填充样式", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        ColorRow("填充颜色", fillColor, onFillColorClick)
        SliderRow("填充透明度", fillOpacityPercent, "${fillOpacityPercent.toInt()}%", onChange)
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun ColorRow(label: String, color: Int, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // The value is widened to Long and masked to its low 32 bits so it prints unsigned. For
        // example, the Int 0xFF2196F3 is negative, and toLong() sign-extends it. The mask turns it
        // back into 0xFF2196F3, which prints as "#FF2196F3" instead of a sign-extended form.
        Text(String.format("#%08X", color.toLong() and 0xFFFFFFFFL), color = Color(0xFF666666), style = MaterialTheme.typography.bodyMedium)
        Spacer(modifier = Modifier.size(12.dp))
        // Color(Int) reads the value as packed ARGB, so the swatch shows the same alpha as the hex
        // label beside it.
        Box(modifier = Modifier.size(28.dp).clip(CircleShape).background(Color(color)))
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun SliderRow(label: String, value: Float, valueText: String, onChange: (Float) -> Unit, range: ClosedFloatingPointRange<Float> = 0f..100f, steps: Int = 0) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            Text(valueText, color = Color(0xFF666666), style = MaterialTheme.typography.bodyMedium)
        }
        Slider(
            value = value.coerceIn(range.start, range.endInclusive),
            onValueChange = onChange,
            valueRange = range,
            steps = steps
        )
    }
}
