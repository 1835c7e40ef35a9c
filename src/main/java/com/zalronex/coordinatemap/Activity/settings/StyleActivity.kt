/*
 * Lets the user restyle one shape received through the launching Intent, previewing it on a map
 * that only code can move, and hands back a styled copy on save. Stroke and fill colors, width and
 * opacity live in Compose state, so StyleScreen recomposes when a callback changes them. Every
 * change then calls redrawShapes, which removes the current overlay and draws a fresh one.
 * onCreate must parse the shape and build the map view before setContent, because the composed
 * screen receives that map view.
 */
package com.zalronex.coordinatemap.Activity.settings

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.drawing.DrawPath
import app.drawing.MapDefaults
import app.settings.style.StyleScreen
import app.settings.style.copyStyle
import tracking.ActivityTracker
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.zalronex.coordinatemap.Activity.data
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener

/**
 * 样式编辑页面 (Android View System + Compose)。
 * 负责接收前一页面传递过来的图形数据并在地图上实时预览样式；结束后通过 Intent 将新样式返回。
 */
class StyleActivity : AppCompatActivity(), ColorPickerDialogListener {

	private lateinit var mapView: MapView
	private var polyline: Polyline? = null
	private var polygon: Polygon? = null
	private var circle: Circle? = null
	/**
	 * Stays null unless both circle center extras are non-zero, and then no circle is drawn.
	 */
	private var center: LatLng? = null
	private var radius: Double = 0.0
	private lateinit var measureDistance: DrawPath

	//是否按圆形(style_shape == "circle")绘制
	private var circleStyle by mutableStateOf(false)

	private var strokeColor by mutableIntStateOf(MapDefaults.DEFAULT_STROKE_COLOR)
	private var fillColor by mutableIntStateOf(MapDefaults.DEFAULT_FILL_COLOR)
	private var strokeWidth by mutableIntStateOf(MapDefaults.DEFAULT_STROKE_WIDTH)
	/**
	 * Opacity fields hold transparency, not opacity: 0 means alpha 255 and 100 means alpha 0.
	 */
	private var strokeAlpha by mutableFloatStateOf(0f)
	private var fillAlpha by mutableFloatStateOf(0f)
	//true-面 false-线
	private var polygonMode by mutableStateOf(false)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		//将当前Activity登记到data中
		data.get().addActivity(this)
		// A missing extra, or one of another type, falls back to a new default DrawPath.
		measureDistance = parseMeasureDistance(intent) ?: DrawPath()

		strokeColor = measureDistance.strokeColor
		fillColor = measureDistance.fillColor
		strokeWidth = measureDistance.strokeWidth.coerceAtLeast(1)
		strokeAlpha = alphaToPercent(strokeColor)
		fillAlpha = alphaToPercent(fillColor)
		// Only type 1 is a line; every other type is drawn as a polygon and shows the fill
		// controls.
		polygonMode = measureDistance.type != 1

		circleStyle = intent.getStringExtra("style_shape") == "circle"
		if (circleStyle) {
			val lat = intent.getDoubleExtra("circle_center_lat", 0.0)
			val lng = intent.getDoubleExtra("circle_center_lng", 0.0)
			// A coordinate of exactly 0.0 on either axis is read as absent.
			if (lat != 0.0 && lng != 0.0) center = LatLng(lat, lng)
			radius = intent.getDoubleExtra("circle_radius", 0.0)
		}

		// The map view must exist before configureMap and setContent, since both use it.
		mapView = MapView(this)
		mapView.onCreate(savedInstanceState)
		configureMap()

		val title = intent.getStringExtra("style_title") ?: if (polygonMode) "面样式设置" else "线样式设置"
		setContent { composeRoot(title) }
	}

	override fun onPause() {
		super.onPause()
		ActivityTracker.onActivityPaused(this)
		mapView.onPause()
	}

	override fun onResume() {
		super.onResume()
		ActivityTracker.onActivityResumed(this)
		mapView.onResume()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		mapView.onSaveInstanceState(outState)
	}

	override fun onDestroy() {
		super.onDestroy()
		mapView.onDestroy()
	}

	// ── Color Picker ──
	override fun onColorSelected(dialogId: Int, color: Int) {
		when (dialogId) {
			// The picker returns a color with no alpha, so the current opacity percent is applied
			// again here.
			COLOR_PICKER_ID_STROKE -> strokeColor = withAlpha(strokeAlpha, color)
			COLOR_PICKER_ID_FILL -> fillColor = withAlpha(fillAlpha, color)
		}
		redrawShapes()
	}

	override fun onDialogDismissed(dialogId: Int) { /* 该回调由通用 ColorPickerDialog 定义，但当前页面不需要处理，保留空实现即可 */
	}

	private fun showColorPicker(dialogId: Int) {
		// The picker has no alpha slider, so it starts from the color with alpha removed; the
		// opacity sliders handle alpha.
		val initialColor = if (dialogId == COLOR_PICKER_ID_STROKE) toOpaqueColor(strokeColor) else toOpaqueColor(fillColor)
		ColorPickerDialog.newBuilder()
			.setDialogId(dialogId)
			.setShowAlphaSlider(false)
			.setDialogType(1)
			.setColor(initialColor)
			.show(this)
	}

	// ── 地图 and 图形 ──
	private fun configureMap() {
		val aMap = mapView.map
		// With gestures off, the camera moves only through redrawShapes.
		aMap.uiSettings.apply { isZoomControlsEnabled = false; isAllGesturesEnabled = false }
		redrawShapes()
	}

	private fun redrawShapes() {
		val aMap = mapView.map
		// Removing the old overlays first means each redraw leaves at most one shape on the map.
		polyline?.remove(); polygon?.remove(); circle?.remove()
		polyline = null; polygon = null; circle = null
		@Suppress("UNCHECKED_CAST") val points = measureDistance.latLngList as List<LatLng>

		// In circle mode the point list is ignored, and nothing is drawn while radius is 0 or
		// below.
		if (circleStyle) {
			val c = center
			if (c != null && radius > 0) {
				circle = aMap.addCircle(
					CircleOptions().center(c).radius(radius)
						.strokeWidth(strokeWidth.toFloat()).strokeColor(strokeColor)
						.fillColor(fillColor)
				)
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(c, 16f))
			}
		} else if (points.isNotEmpty()) {
			// A polyline uses only the stroke color and width; the fill color is not used for it.
			if (measureDistance.type == 1) {
				polyline = aMap.addPolyline(
					PolylineOptions().addAll(points).width(strokeWidth.toFloat()).color(strokeColor)
				)
			} else {
				polygon = aMap.addPolygon(
					PolygonOptions().addAll(points)
						.strokeWidth(strokeWidth.toFloat()).strokeColor(strokeColor)
						.fillColor(fillColor)
				)
			}
			// The camera is refitted on every redraw, including redraws after color and width
			// changes.
			zoomToFit(aMap, points)
		}
	}

	// ── Alpha helpers──
	private fun alphaToPercent(color: Int): Float =
		100f - Color.alpha(color) * 100f / 255f

	private fun withAlpha(alphaPercent: Float, color: Int): Int {
		// This undoes alphaToPercent: alpha 128 gives 100 - 128*100/255 ≈ 49.8, and (100 - 49.8) *
		// 2.55 ≈ 128.01 truncates back to 128.
		val a = ((100f - alphaPercent) * 255f / 100f).toInt().coerceIn(0, 255)
		return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color))
	}

	// ── 保存结果返回 ──
	private fun saveResultAndFinish() {
		// The edited values are written onto the received object, and a copy of it goes into the
		// result.
		measureDistance.fillColor = fillColor
		measureDistance.strokeColor = strokeColor
		measureDistance.strokeWidth = strokeWidth
		val result = Intent().apply { putExtra(MapDefaults.MEASURE_POINT_TAG, copyStyle(measureDistance)) }
		// The caller only gets RESULT_OK through this path; onBack finishes without setting a
		// result.
		setResult(RESULT_OK, result)
		finish()
	}

	// ── Compose 部分 ──
	@Composable
	private fun composeRoot(title: String) {
		MaterialTheme {
			composeMapContent(title)
		}
	}

	@Composable
	private fun composeMapContent(title: String) {
		StyleScreen(
			title = title,
			mapView = mapView,
			strokeColor = strokeColor,
			fillColor = fillColor,
			strokeWidth = strokeWidth,
			strokeOpacityPercent = strokeAlpha,
			fillOpacityPercent = fillAlpha,
			showFillSection = polygonMode,
			onBack = { finish() },
			onSave = { saveResultAndFinish() },
			onStrokeColorClick = { showColorPicker(COLOR_PICKER_ID_STROKE) },
			onFillColorClick = { showColorPicker(COLOR_PICKER_ID_FILL) },
			onLineOpacityChange = { v ->
				strokeAlpha = v; strokeColor = withAlpha(v, strokeColor); redrawShapes()
			},
			onOpacityChange = { v ->
				fillAlpha = v; fillColor = withAlpha(v, fillColor); redrawShapes()
			},
			onStrokeWidthChange = { v -> strokeWidth = v.coerceAtLeast(1); redrawShapes() },
		)
	}

	// ── Utils──
	private fun zoomToFit(map: AMap, points: List<LatLng>) {
		if (points.isEmpty()) return
		// A single point has no area to fit, so the camera centers on it at zoom 16.
		if (points.size == 1) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(points.first(), 16f)); return
		}
		val builder = LatLngBounds.Builder()
		points.forEach { builder.include(it) }
		// Bounds fitting keeps a padding of 100 pixels around the points.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
	}

	private fun parseMeasureDistance(intent: Intent?): DrawPath? =
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			intent?.getSerializableExtra(MapDefaults.MEASURE_POINT_TAG, DrawPath::class.java)
		else @Suppress("DEPRECATION") (intent?.getSerializableExtra(MapDefaults.MEASURE_POINT_TAG) as? DrawPath)

	/**
	 * Gives the same RGB with alpha forced to 255.
	 */
	private fun toOpaqueColor(color: Int): Int =
		Color.rgb(Color.red(color), Color.green(color), Color.blue(color))

	/**
	 * These ids tell onColorSelected which color the picker result belongs to.
	 */
	private companion object {
		// 颜色选择对话框的 dialogId
		const val COLOR_PICKER_ID_STROKE = 1
		const val COLOR_PICKER_ID_FILL = 2
	}
}
