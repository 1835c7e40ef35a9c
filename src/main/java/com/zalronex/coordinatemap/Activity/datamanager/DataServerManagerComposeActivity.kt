package com.zalronex.coordinatemap.Activity.datamanager

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.circle.model.RoomPoint
import app.coordinate.PointConverter
import app.datamanager.DataServerManagerLambdas
import app.map.util.MapIntentKeys
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.DataModel.Common.BaseApi
import com.zalronex.coordinatemap.DataModel.Common.HttpControl
import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean
import com.zalronex.coordinatemap.R
import geo.CoordTransform
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import tracking.ActivityTracker
import java.util.Date

/**
 * The points of the online map selected in the map manager (extra "filename" = its name), read
 * from the server: searched by name, selected, and opened on the main map (result data = "one").
 */
class DataServerManagerComposeActivity : ComponentActivity() {

    val pointItems: MutableList<RoomPoint> = mutableStateListOf()
    val selectedItems: MutableCollection<String> = mutableStateListOf()
    private val editMode = mutableStateOf(false)
    private val keyword = mutableStateOf("")
    private val loadingMessage = mutableStateOf<String?>(null)
    private var mapName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapName = intent.getStringExtra("filename") ?: ""
        data.get().addActivity(this)
        setContent { DataServerManagerScreen() }
        loadPoints()
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        ActivityTracker.onPause(this)
    }

    fun checkEditMode(): Boolean = editMode.value

    fun postLoadingMessage(message: String) {
        runOnUiThread { loadingMessage.value = message }
    }

    private fun loadPoints() {
        val mapId = data.spfOlMapSet.getString(MapIntentKeys.mapIdKey, null)
        if (mapId.isNullOrEmpty()) {
            Toast.makeText(this, "请先选择在线地图", Toast.LENGTH_SHORT).show()
            return
        }
        postLoadingMessage("请稍候")
        HttpControl.getInstance(applicationContext).retrofit.create(BaseApi::class.java).RxListMapGeometry(mapId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                loadingMessage.value = null
                if (!response.isSuccess) {
                    Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show()
                } else {
                    pointItems.clear()
                    pointItems.addAll(response.result.orEmpty().filter { it.shapeType == 1 }.map { toPoint(it) })
                }
            }, { error ->
                loadingMessage.value = null
                Toast.makeText(this, error.message ?: "加载失败", Toast.LENGTH_SHORT).show()
            })
    }

    // The server keeps points in GCJ-02 (lat/lng); the server id goes into guid, as OnlineMapHelper stores it.
    private fun toPoint(geometry: MapGeometryBean): RoomPoint = RoomPoint().apply {
        guid = geometry.id
        name = geometry.name
        address = geometry.adress
        describe = geometry.shapeDescribe
        markerId = geometry.pointstyle
        show = true
        createTime = Date()
        val lat = geometry.lat
        val lng = geometry.lng
        if (lat != null && lng != null) {
            latitude = lat.toString(); longitude = lng.toString()
            gcjLatitude = lat.toString(); gcjLongitude = lng.toString()
            val wgs = CoordTransform.gcj02ToWgs84(lat, lng)
            wgsLatitude = wgs.lat.toString(); wgsLongitude = wgs.lng.toString()
        }
    }

    /** Back to the main map, which shows the point (its stored copy in the online file when there is one). */
    fun openPointDetailStatic(point: RoomPoint) {
        val onlineFileId = data.findRoomOlByName(mapName)?.ownerId ?: 0L
        val stored = data.getRoomOlfilePointItems(onlineFileId).firstOrNull { it.guid == point.guid }
        val intent = Intent()
        intent.putExtra("data", "one")
        intent.putExtra("datamanageractivity", javaClass.name)
        // A point the map has not stored yet has no row id: 0.
        intent.putExtra("getpointdataparcel", PointConverter.toPointData(onlineFileId, stored ?: point.apply { id = id ?: 0L }))
        setResult(RESULT_OK, intent)
        finish()
    }

    @Composable
    private fun DataServerManagerScreen() {
        val word = keyword.value.trim()
        val shown = pointItems.filter { word.isEmpty() || (it.name ?: "").contains(word) }
        Column(Modifier.fillMaxSize().background(colorResource(R.color.windowBackground))) {
            Surface(color = colorResource(R.color.colorPrimary)) {
                Row(Modifier.fillMaxWidth().height(56.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { finish() }, content = DataServerManagerLambdas.backIcon)
                    Text(mapName, Modifier.weight(1f), color = Color.White, fontSize = 18.sp)
                    IconButton(onClick = {
                        editMode.value = !editMode.value
                        selectedItems.clear()
                    }, content = DataServerManagerLambdas.selectIcon)
                }
            }
            OutlinedTextField(
                value = keyword.value,
                onValueChange = { keyword.value = it },
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                placeholder = DataServerManagerLambdas.searchHint,
                leadingIcon = DataServerManagerLambdas.searchIcon,
                singleLine = true
            )
            if (editMode.value) {
                Text("已选择 " + selectedItems.size + " 个", Modifier.padding(horizontal = 12.dp))
            }
            LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(shown.size) { index -> ListItemRenderer(shown, this@DataServerManagerComposeActivity)(index) }
            }
        }
        loadingMessage.value?.let { message ->
            AlertDialog(onDismissRequest = {}, confirmButton = {}, text = { Text(message) })
        }
    }
}
