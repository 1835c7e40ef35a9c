package com.zalronex.coordinatemap.Activity.camera

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.camera.PictureActivitySingletonsKt
import app.map.MarkerItem
import app.map.MapStyleController
import app.map.util.AssetUtils
import app.map.util.CoordinateCodec
import app.map.util.MapConstants
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonHoleOptions
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.PolylineOptions
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.legacy.MapsComposeActivity
import com.zalronex.coordinatemap.Class.CombineImage
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity
import geo.CoordConverter
import geo.MarkerInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import tracking.ActivityTracker
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import map.cluster.ClusterManager

/**
 * Large map image export ("导图"): two taps span a red rectangle; the screen shows the zoom level and the
 * estimated size; members start the export, which moves the map cell by cell over the rectangle, takes a
 * screenshot of each cell, stitches them into one PNG, saves it under DCIM and shares it. Built from the
 * legacy Activity/PicktureActivity.java.
 */
class PicktureActivity : AppCompatActivity(), AMap.OnMapClickListener, AMap.OnCameraChangeListener {
    private lateinit var mapView: MapView
    private lateinit var aMap: AMap
    private lateinit var styleController: MapStyleController
    private var state by mutableStateOf(PictureScreenState())

    private var mapType = 0
    private var coordName = 2
    private lateinit var clusterManager: ClusterManager
    private var zoom = ""
    private var width = 0
    private var height = 0
    private var widthSize = 0
    private var heightSize = 0
    private var total = 0
    private var size = 0
    private var mapSize = 0f
    private var latLngFirst: LatLng? = null
    private var marker: Marker? = null
    private var polygon: Polygon? = null
    private val bitmapList = ArrayList<Bitmap>()

    private val layerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            mapType = result.data?.getIntExtra(MapConstants.EXTRA_MAP_TYPE, mapType) ?: mapType
            coordName = styleController.updateSettings(mapType).coordName
            styleController.scheduleMapStyle(mapType)
        }
        // Every result, a cancelled one too, redraws the data without moving the camera.
        showData(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapView = MapView(this)
        mapView.onCreate(savedInstanceState)
        aMap = mapView.map
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.isRotateGesturesEnabled = false
        aMap.setOnMapClickListener(this)
        aMap.setOnCameraChangeListener(this)
        val prefs = getSharedPreferences("spfmaps", MODE_PRIVATE)
        styleController = MapStyleController(
            aMap, prefs, AssetUtils.readAssetBytes(this, "style.data"), AssetUtils.readAssetBytes(this, "style_extra.data")
        )
        mapType = styleController.settings.mapStyle
        coordName = styleController.settings.coordName
        styleController.scheduleMapStyle(mapType)
        zoom = DecimalFormat("0.0").format(aMap.cameraPosition.zoom)
        // Clustering is off, so every shown point is drawn as its own marker.
        clusterManager = ClusterManager(this, aMap).apply { setClusteringEnabled(false) }
        showData(true)
        setContent { MaterialTheme { Screen() } }
    }

    @androidx.compose.runtime.Composable
    private fun Screen() {
        Box(modifier = Modifier.fillMaxSize()) {
            AndroidView(factory = { mapView }, modifier = Modifier.fillMaxSize())
            Column(
                modifier = Modifier.align(Alignment.TopStart).statusBarsPadding().padding(12.dp)
                    .background(ComposeColor(0xAA000000)).padding(8.dp)
            ) {
                Text(state.statusText, color = ComposeColor.White)
            }
            Row(modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(8.dp)) {
                TextButton(onClick = { state = state.copy(dialogState = DialogState.Help) }) { Text("帮助") }
                TextButton(onClick = { layerLauncher.launch(Intent(this@PicktureActivity, MapsComposeActivity::class.java)) }) {
                    Text("图层")
                }
            }
            ExtendedFloatingActionButton(
                onClick = { onStartClick() },
                modifier = Modifier.align(Alignment.BottomEnd).padding(24.dp),
                icon = PictureActivitySingletonsKt.startIcon,
                text = { Text("开始导图") }
            )
            if (state.hasLoadingMessage()) {
                Column(
                    modifier = Modifier.align(Alignment.Center).background(ComposeColor.White).padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator()
                    Text(state.loadingMessage ?: "", modifier = Modifier.padding(top = 12.dp))
                }
            }
        }
        val dismiss = { state = state.copy(dialogState = DialogState.StateEvent) }
        when (state.dialogState) {
            DialogState.Help -> AlertDialog(
                onDismissRequest = dismiss,
                confirmButton = { TextButton(onClick = dismiss, content = PictureActivitySingletonsKt.helpConfirm) },
                title = PictureActivitySingletonsKt.helpTitle,
                text = PictureActivitySingletonsKt.helpText
            )
            DialogState.Member -> AlertDialog(
                onDismissRequest = dismiss,
                confirmButton = {
                    TextButton(onClick = {
                        dismiss()
                        startActivity(Intent(this, VipUpgradeActivity::class.java))
                    }, content = PictureActivitySingletonsKt.memberConfirm)
                },
                dismissButton = { TextButton(onClick = dismiss, content = PictureActivitySingletonsKt.memberDismiss) },
                title = PictureActivitySingletonsKt.memberTitle,
                text = PictureActivitySingletonsKt.memberText
            )
            DialogState.Warning -> AlertDialog(
                onDismissRequest = dismiss,
                confirmButton = {
                    TextButton(onClick = {
                        dismiss()
                        startPic()
                    }, content = PictureActivitySingletonsKt.warningConfirm)
                },
                dismissButton = { TextButton(onClick = dismiss, content = PictureActivitySingletonsKt.warningDismiss) },
                title = PictureActivitySingletonsKt.warningTitle,
                text = { Text("矢量图最大30M，卫星图最大100M，超过该数据由于手机硬件问题会导致图片无法生成") }
            )
            DialogState.StateEvent -> Unit
        }
    }

    /** Members only; above 100 M (satellite) or 30 M (other maps) the user is warned first. */
    private fun onStartClick() {
        if (SpUtils.getVip() == 0) {
            state = state.copy(dialogState = DialogState.Member)
            return
        }
        val limit = if (mapType == 1) 100f else 30f
        if (mapSize > limit) {
            state = state.copy(dialogState = DialogState.Warning)
        } else {
            startPic()
        }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        ActivityTracker.onResume(this)
    }

    override fun onPause() {
        ActivityTracker.onPause(this)
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    /** The map view's pixel size is one capture cell and the scroll step. */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            width = mapView.width
            height = mapView.height
            // The rectangle around the stored data was spanned before the cell size was known.
            updateStatus()
        }
    }

    override fun onMapClick(latLng: LatLng) {
        val first = latLngFirst
        if (first == null) {
            polygon?.remove()
            polygon = null
            latLngFirst = latLng
            marker = aMap.addMarker(
                MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.bigcircle)))
                    .position(latLng).anchor(0.5f, 0.5f)
            )
        } else {
            marker?.remove()
            polygon = aMap.addPolygon(
                PolygonOptions().addAll(createRectangle(first, latLng))
                    .fillColor(ContextCompat.getColor(this, R.color.area_fill_color))
                    .strokeColor(Color.RED)
                    .strokeWidth(5f)
            ).also { it.zIndex = 10f }
            latLngFirst = null
            updateStatus()
        }
    }

    override fun onCameraChange(position: CameraPosition) {}

    override fun onCameraChangeFinish(position: CameraPosition) {
        zoom = DecimalFormat("0.0").format(position.zoom)
        updateStatus()
    }

    /** Zoom label and, with a rectangle, the grid of cells and the estimated size (3 M a cell on satellite, else 0.6 M). */
    private fun updateStatus() {
        var content = "当前地图" + zoom + "级"
        val points = polygon?.points
        if (points != null && width > 0 && height > 0) {
            computeGrid(points)
            mapSize = if (mapType == 1) total * 3f else (total * 0.6).toFloat()
            content = "当前地图层" + zoom + "级\n预计照片大小" + mapSize + "M"
        }
        state = state.copy(statusText = content)
    }

    /**
     * Clears the map and draws the shown points, lines and polygons in the map's coordinate system; the red
     * rectangle is set to their bounds, and on first load ([showAll]) the camera is fitted to them.
     */
    private fun showData(showAll: Boolean) {
        aMap.clear()
        styleController.scheduleMapStyle(mapType)
        marker = null
        latLngFirst = null
        polygon = null
        clusterManager.clearClusterItems()
        val builder = LatLngBounds.Builder()
        var hasData = false
        val items = ArrayList<MarkerItem>()
        for (point in data.getShowRoomPoints()) {
            // A point whose coordinates fail to convert is skipped and does not extend the bounds.
            try {
                val latLng = CoordConverter.toLatLngFromModel(point, coordName)
                val id = point.id ?: continue
                val mapInfo = data.getPointDataParcelById(id, point.fileId ?: point.olFileId ?: 0L) ?: continue
                val info = MarkerInfo().apply { setLabel(point.name); setPosition(latLng); setData(mapInfo) }
                items.add(MarkerItem(this, latLng, info))
                builder.include(latLng)
                hasData = true
            } catch (e: RuntimeException) {
            }
        }
        for (line in data.getShowRoomPolylines()) {
            val latLngs = CoordinateCodec.parseLatLngs(line.host, coordName) ?: continue
            latLngs.forEach { builder.include(it); hasData = true }
            // A line with fewer than two points is not drawn, but its points still extend the bounds.
            if (latLngs.size >= 2) {
                aMap.addPolyline(
                    PolylineOptions().width(maxOf(line.position ?: 2, 2).toFloat()).color(line.code ?: Color.BLUE).addAll(latLngs)
                ).zIndex = 1f
            }
        }
        for (area in data.getShowRoomPolygons()) {
            // The first ring is the outline and extends the bounds; further rings are holes.
            val rings = CoordinateCodec.parseGroups(area.comment, coordName) ?: continue
            val outline = rings.firstOrNull() ?: continue
            outline.forEach { builder.include(it); hasData = true }
            val options = PolygonOptions().addAll(outline).strokeWidth(maxOf(area.step ?: 2, 2).toFloat())
                .strokeColor(area.quantity ?: Color.BLUE)
                .fillColor(area.index ?: ContextCompat.getColor(this, R.color.area_fill_color))
            rings.drop(1).forEach { options.addHoles(PolygonHoleOptions().addAll(it)) }
            aMap.addPolygon(options).zIndex = 1f
        }
        if (hasData) {
            val bounds = builder.build()
            polygon = aMap.addPolygon(
                PolygonOptions().addAll(createRectangle(bounds.northeast, bounds.southwest))
                    .fillColor(ContextCompat.getColor(this, R.color.area_fill_color))
                    .strokeColor(Color.RED)
                    .strokeWidth(5f)
            ).also { it.zIndex = 1f }
            clusterManager.addClusterItems(items)
            if (showAll) aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10))
        }
        clusterManager.refreshClusters()
        updateStatus()
    }

    /** Returns the rectangle's north-west corner on screen after setting widthSize, heightSize and total. */
    private fun computeGrid(points: List<LatLng>): Triple<Point, Int, Int> {
        val builder = LatLngBounds.Builder()
        points.forEach { builder.include(it) }
        val bounds = builder.build()
        val projection = aMap.projection
        val nw = projection.toScreenLocation(LatLng(bounds.northeast.latitude, bounds.southwest.longitude))
        val sw = projection.toScreenLocation(bounds.southwest)
        val ne = projection.toScreenLocation(bounds.northeast)
        val pictureWidth = ne.x - nw.x
        val pictureHeight = sw.y - nw.y
        widthSize = pictureWidth / width + 1
        heightSize = pictureHeight / height + 1
        total = widthSize * heightSize
        return Triple(nw, pictureWidth, pictureHeight)
    }

    private fun createRectangle(a: LatLng, b: LatLng): List<LatLng> {
        val center = LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2)
        val dLat = a.latitude - b.latitude
        val dLng = a.longitude - b.longitude
        return listOf(
            LatLng(center.latitude - dLat / 2, center.longitude - dLng / 2),
            LatLng(center.latitude - dLat / 2, center.longitude + dLng / 2),
            LatLng(center.latitude + dLat / 2, center.longitude + dLng / 2),
            LatLng(center.latitude + dLat / 2, center.longitude - dLng / 2)
        )
    }

    private fun startPic() {
        val rect = polygon
        if (rect == null) {
            Toast.makeText(this, "请先选着边界", Toast.LENGTH_SHORT).show()
            return
        }
        val points = rect.points
        rect.remove()
        size = 0
        bitmapList.clear()
        state = state.copy(loadingMessage = "耗时较长，请耐心等待")
        // The grid is centred on the rectangle: the first cell's centre is placed half a screen from its
        // north-west corner, pulled back by half the overhang.
        val (nw, pictureWidth, pictureHeight) = computeGrid(points)
        val offsetX = (width - pictureWidth % width) / 2
        val offsetY = (height - pictureHeight % height) / 2
        val target = aMap.projection.fromScreenLocation(Point(nw.x + width / 2 - offsetX, nw.y + height / 2 - offsetY))
        aMap.moveCamera(CameraUpdateFactory.newLatLng(target))
        schedule(300) { capture() }
    }

    private fun schedule(delay: Long, action: () -> Unit) {
        Timer().schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread(action)
            }
        }, delay)
    }

    /** Next cell in row order: right one screen, or at a row's end back to its start and one screen down. */
    private fun scrollAndCapture() {
        if (size % widthSize == 0 && size > 0) {
            aMap.moveCamera(CameraUpdateFactory.scrollBy((-width * (widthSize - 1)).toFloat(), height.toFloat()))
        } else {
            aMap.moveCamera(CameraUpdateFactory.scrollBy(width.toFloat(), 0f))
        }
        schedule(1000) { capture() }
    }

    private fun capture() {
        aMap.getMapScreenShot(object : AMap.OnMapScreenShotListener {
            override fun onMapScreenShot(bitmap: Bitmap?) {}

            override fun onMapScreenShot(bitmap: Bitmap?, status: Int) {
                if (bitmap == null) return
                // Status 0: the frame was not drawn completely; reload and shoot the same cell again.
                if (status == 0) {
                    aMap.reloadMap()
                    schedule(1000) { capture() }
                    return
                }
                bitmapList.add(Bitmap.createBitmap(bitmap))
                size++
                if (size < total) scrollAndCapture() else saveAndShare()
            }
        })
    }

    /** Stitches the cells into one PNG under DCIM (MediaStore from API 29, DCIM/Camera before) and shares it. */
    private fun saveAndShare() {
        val fileName = SimpleDateFormat("yyyy_MM_dd_hh_mm_ss", Locale.getDefault()).format(Date()) + ".png"
        val uri: Uri
        val out: OutputStream
        if (Build.VERSION.SDK_INT < 29) {
            @Suppress("DEPRECATION")
            val dir = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + File.separator + "Camera")
            dir.mkdirs()
            val file = File(dir, fileName)
            out = FileOutputStream(file)
            uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        } else {
            val values = ContentValues().apply {
                put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName)
                put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
                put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            }
            val inserted = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            val stream = inserted?.let { contentResolver.openOutputStream(it) }
            if (inserted == null || stream == null) {
                state = state.copy(loadingMessage = null)
                Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show()
                return
            }
            uri = inserted
            out = stream
        }
        Observable.fromCallable {
            val finalBitmap = CombineImage.combineImage(bitmapList, widthSize, heightSize)
            out.use { finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            finalBitmap.recycle()
            "地图渲染完成"
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ message ->
                state = state.copy(loadingMessage = null)
                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.type = "*/*"
                startActivity(Intent.createChooser(intent, "分享到"))
            }, { error ->
                android.util.Log.e("PicktureActivity", "图片保存失败", error)
                state = state.copy(loadingMessage = null)
                Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show()
            })
    }
}
