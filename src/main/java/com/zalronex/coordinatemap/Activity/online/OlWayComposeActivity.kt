/*
 * Edits one point of the online map chosen in data.spfOlMapSet. onCreate reads the MapInfo extra
 * and, for an existing point, copies its name, description and icon into Compose state, which
 * EditorScreen edits while setting changed. save() checks the name and coordinates, then sends a
 * MapGeometryBean to the add or edit endpoint off the main thread. On a successful reply it calls
 * saveLocal with the returned id and closes the screen. All UI state sits in mutableStateOf fields
 * of the activity, so the callbacks and the composables share it directly. The system back press
 * and the back icon both go through exit(), which asks before discarding edits.
 */
package com.zalronex.coordinatemap.Activity.online

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.circle.model.RoomPoint
import app.map.dialog.ComposableSingletonsKt
import app.map.dialog.LoadingDialog
import app.map.dialog.OlMarkerDialog
import app.map.dialog.UnderlineTextInput
import app.map.dialog.WaypointSection
import app.map.util.MapInfo
import app.map.util.MapIntentKeys
import app.map.util.MarkerIcons2
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.DataModel.Common.BaseApi
import com.zalronex.coordinatemap.DataModel.Common.HttpControl
import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean
import com.zalronex.coordinatemap.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date

/**
 * 在线点位编辑：a point of the selected online map (data.spfOlMapSet) is uploaded (new) or edited
 * (it carries the server id in guid) on the server, then stored in the map's local online file.
 * The "pointdata" MapInfo is read as the offline editor reads it: activity "mainactivity" = a new
 * point, otherwise startTime = the stored point's id; contact/tag = GCJ-02 lat/lng, mapName/mapType
 * = WGS-84 lat/lng, url = the address.
 */
class OlWayComposeActivity : ComponentActivity() {

    /**
     * Created on first use from the Retrofit instance that HttpControl holds for the application
     * context; save() is its only user.
     */
    private val api: BaseApi by lazy {
        HttpControl.getInstance(applicationContext).retrofit.create(BaseApi::class.java)
    }

    /**
     * Set in onCreate before setContent. If the extra is missing, the activity finishes before
     * anything reads this field.
     */
    private lateinit var mapInfo: MapInfo
    /**
     * Null for a new point or when no stored point matches startTime. save() then sends no id, so
     * the add endpoint is chosen.
     */
    private var point: RoomPoint? = null

    /**
     * Backed by Compose state, so EditorScreen recomposes whenever a text field, the icon picker
     * or a dialog changes these fields.
     */
    private var name by mutableStateOf("")
    private var describe by mutableStateOf("")
    /**
     * Marker style, which starts at 1 for a new point. It is sent as pointstyle and stored as
     * markerId.
     */
    private var icon by mutableIntStateOf(1)
    /**
     * Set by any edit of the name, description or icon and never cleared. exit() reads it to
     * decide whether to ask before closing.
     */
    private var changed by mutableStateOf(false)
    /**
     * True while the request runs, which shows LoadingDialog; both subscribe callbacks set it back
     * to false.
     */
    private var loading by mutableStateOf(false)
    private var showIconDialog by mutableStateOf(false)
    private var showExitDialog by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a "pointdata" extra there is nothing to edit, so the screen closes at once.
        mapInfo = intent.getParcelableExtra("pointdata") ?: run {
            finish()
            return
        }
        // Any other activity value means an edit: startTime holds the stored point's id, and that
        // point's saved name, description and icon replace the defaults.
        if ("mainactivity" != mapInfo.activity) {
            point = data.findRoomPointDataById(mapInfo.startTime)
            point?.let {
                name = it.name ?: ""
                describe = it.describe ?: ""
                icon = MarkerIcons2.getMarkerType(it)
            }
        }
        // Enabled for the whole lifetime of the activity, so a system back press always goes
        // through exit() and its unsaved-changes prompt.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                exit()
            }
        })
        setContent {
            MaterialTheme {
                EditorScreen()
            }
        }
    }

    private fun exit() {
        // Example: typing one letter sets changed, so back opens the exit dialog. With no edits,
        // the screen closes at once.
        if (changed) showExitDialog = true else finish()
    }

    private fun save() {
        // A name made only of whitespace counts as empty; the trimmed name is what gets sent and
        // stored.
        if (name.trim().isEmpty()) {
            Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // The save needs the selected online map's id and GCJ-02 coordinates that parse as
        // numbers. For example, a contact of "abc" gives a null lat and stops the save with a
        // toast before any request is made.
        val mapId = data.spfOlMapSet.getString(MapIntentKeys.mapIdKey, null)
        val lat = mapInfo.contact?.toDoubleOrNull()
        val lng = mapInfo.tag?.toDoubleOrNull()
        if (mapId.isNullOrEmpty() || lat == null || lng == null) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
            return
        }
        val geometry = MapGeometryBean()
        // A null or empty guid (a new point, or one never uploaded) picks RxAddMapGeometry below;
        // otherwise RxEditMapGeometry changes the server copy.
        geometry.id = point?.guid
        geometry.name = name.trim()
        // An address already stored on the point wins over the one passed in the extra.
        geometry.adress = point?.address ?: mapInfo.url
        geometry.shapeDescribe = describe
        geometry.lat = lat
        geometry.lng = lng
        geometry.shapeType = 1
        geometry.mapId = mapId
        geometry.pointstyle = icon
        // The request is only built here and runs on subscribe. subscribeOn puts the network work
        // on the IO pool, and observeOn brings the result back to the main thread, where state and
        // toasts may be touched.
        val call = if (geometry.id.isNullOrEmpty()) api.RxAddMapGeometry(geometry) else api.RxEditMapGeometry(geometry)
        loading = true
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ res ->
                loading = false
                // The server's message is shown whether or not the call succeeded; only a success
                // stores the point locally and closes the screen.
                Toast.makeText(this, res.message, Toast.LENGTH_SHORT).show()
                if (res.isSuccess) {
                    // Uses the id from the reply when present, else the id already sent, so an
                    // edited point keeps its guid.
                    saveLocal(res.result?.id ?: geometry.id)
                    finish()
                }
            }, { e ->
                loading = false
                Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
            })
    }

    // The point joins the local online file named after the map.
    private fun saveLocal(guid: String?) {
        // Reuses the loaded point object for an edit, or starts a fresh RoomPoint for a new one.
        val stored = point ?: RoomPoint()
        stored.name = name.trim()
        stored.describe = describe
        stored.markerId = icon
        stored.guid = guid
        // A stored point keeps its coordinates.
        if (point == null) {
            stored.gcjLatitude = mapInfo.contact
            stored.gcjLongitude = mapInfo.tag
            stored.wgsLatitude = mapInfo.mapName
            stored.wgsLongitude = mapInfo.mapType
        }
        // Fills the address only when the point has none.
        if (stored.address == null) stored.address = mapInfo.url
        stored.show = true
        stored.updateTime = Date()
        // An edited point is updated in place; only a new point needs the map's file.
        if (point != null) {
            data.updateRoomPointData(stored)
            return
        }
        val mapName = data.spfOlMapSet.getString(MapIntentKeys.mapNameKey, null)
        // Looks for the local online file by the map's name and creates one if none exists. A null
        // result falls back to owner id 0.
        val file = data.findRoomOlByName(mapName) ?: data.createRoomOlFile(mapName)
        data.createOnlineRoomPointData(file?.ownerId ?: 0L, stored)
    }

    /**
     * The scaffold's title is the selected map's name, the back icon goes through exit() and the
     * save icon through save(). The body holds the name and description fields, the icon row and
     * the read-only WGS-84 coordinates.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun EditorScreen() {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(data.spfOlMapSet.getString(MapIntentKeys.mapNameKey, null) ?: "", color = Color.White) },
                    navigationIcon = { IconButton(onClick = { exit() }, content = ComposableSingletonsKt.backIcon) },
                    actions = { IconButton(onClick = { save() }, content = ComposableSingletonsKt.saveIcon) },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = colorResource(R.color.colorPrimary))
                )
            }
        ) { padding ->
            Column(Modifier.padding(padding).fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                WaypointSection {
                    // Every keystroke marks changed, even if the text ends up the same as before.
                    UnderlineTextInput(name, { name = it; changed = true }, Modifier.fillMaxWidth(),
                        label = ComposableSingletonsKt.pointNameLabel, singleLine = true)
                    UnderlineTextInput(describe, { describe = it; changed = true }, Modifier.fillMaxWidth(),
                        label = ComposableSingletonsKt.descriptionLabel)
                }
                WaypointSection {
                    Row(Modifier.fillMaxWidth().clickable { showIconDialog = true }.padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        ComposableSingletonsKt.iconColorTitle()
                        Spacer(Modifier.weight(1f))
                        // A tint of Unspecified keeps the marker drawable's own colours.
                        Icon(painterResource(MarkerIcons2.getIconResource(icon, false)), null,
                            modifier = Modifier.size(30.dp), tint = Color.Unspecified)
                        Spacer(Modifier.width(8.dp))
                    }
                    // Shows the stored point's WGS-84 coordinates for an edit, otherwise those
                    // passed in mapName and mapType.
                    Text("纬度 " + (point?.wgsLatitude ?: mapInfo.mapName ?: "") + "  经度 " + (point?.wgsLongitude ?: mapInfo.mapType ?: ""),
                        modifier = Modifier.padding(16.dp), color = colorResource(R.color.textcontent))
                }
            }
        }
        // Picking an icon updates the state and marks changed; dismissing the dialog leaves the
        // icon untouched.
        if (showIconDialog) {
            OlMarkerDialog(icon, { showIconDialog = false }, { selected ->
                icon = selected
                changed = true
                showIconDialog = false
            })
        }
        if (showExitDialog) {
            // Confirm finishes without saving, and cancel only hides the dialog.
            AlertDialog(
                onDismissRequest = { showExitDialog = false },
                title = ComposableSingletonsKt.exitDialogTitle,
                text = ComposableSingletonsKt.unsavedExitMessage,
                confirmButton = { TextButton(onClick = { finish() }, content = ComposableSingletonsKt.exitButtonText) },
                dismissButton = { TextButton(onClick = { showExitDialog = false }, content = ComposableSingletonsKt.cancelButtonText) }
            )
        }
        // Drawn last, so it sits over the screen while save() waits for the reply.
        if (loading) LoadingDialog("请稍候")
    }
}
