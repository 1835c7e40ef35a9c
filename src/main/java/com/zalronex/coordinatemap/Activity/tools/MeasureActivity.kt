/*
 * Shows a Compose form for naming, describing and restyling a measured line or polygon passed in
 * the launching Intent, then stores it. initData reads the map mode and map id from shared
 * settings, the DrawPath from the "parceldata" extra and the room file list, and fills the mutable
 * state fields that MeasureScreen reads; the screen's callbacks write back into those same fields.
 * On submit, saveMeasure chooses by shape type (1 line, 2 polygon), by whether the launch came
 * from "mainActivity" (new record) or elsewhere (existing record looked up by timestamp), and by
 * mode: mode 1 writes straight to local storage under the chosen file, while any other mode first
 * sends a MapGeometryBean to the server and writes locally only after a successful reply. Style
 * edits go to StyleActivity with request code 1 and return through onActivityResult. Each
 * completed local save ends the activity with RESULT_OK and an Intent carrying the saved record's
 * id and data type.
 */
package com.zalronex.coordinatemap.Activity.tools

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.mutableStateOf
import app.circle.model.ExtendedRecord
import app.circle.model.RoomFile
import app.circle.model.SummaryRecord
import app.drawing.DrawPath
import app.drawing.MapDefaults
import app.map.util.CoordinateCodec
import com.amap.api.maps.model.LatLng
import app.map.util.MapIntentKeys
import app.measure.ui.MeasureScreen
import app.settings.style.copyStyle as copyMeasureRecord
import tracking.ActivityTracker
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.settings.StyleActivity
import com.zalronex.coordinatemap.DataModel.Common.BaseApi
import com.zalronex.coordinatemap.DataModel.Common.HttpControl
import com.zalronex.coordinatemap.DataModel.RetryWithDelay
import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean
import com.zalronex.coordinatemap.DataModel.model.Res.ResAddMapGeometry
import com.google.gson.JsonSyntaxException
import theme.AppTheme as ScaffoldHost
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.text.DecimalFormat
import java.util.concurrent.TimeoutException

class MeasureActivity : AppCompatActivity() {
    /**
     * Bound to the screen's content text; saved as the polygon's label or the polyline's url, and
     * sent as the geometry name.
     */
    private val name = mutableStateOf("")
    /**
     * Bound to the screen's result text; saved as the polygon's kind or the polyline's title, and
     * sent as the shape description.
     */
    private val description = mutableStateOf("")
    private val measureText = mutableStateOf("")
    private val styleText = mutableStateOf("")
    /**
     * Replaced in initData by the stored map name whenever mode is not 1.
     */
    private val title = mutableStateOf("测量信息")
    private val roomFiles = mutableStateOf<List<RoomFile>>(emptyList())
    private val fileName = mutableStateOf("")
    private val isLoadingFile = mutableStateOf(false)
    /**
     * Controls the new-file name input; opened by the create button, closed by onHideInput or
     * after a new file is saved.
     */
    private val isInputVisible = mutableStateOf(false)
    private val newFileName = mutableStateOf("")
    /**
     * True while a server add or edit request is pending; onNext and onError both set it back to
     * false.
     */
    private val isUploading = mutableStateOf(false)
    /**
     * "mainActivity" means a new shape is being saved; any other value, including null, means an
     * existing record is being edited.
     */
    private var sourceActivity: String? = null
    private var olMapId: String? = null
    private var currentFile: RoomFile? = null
    /**
     * The shape being saved; style results from StyleActivity change it in place, and every
     * summary and save reads from it.
     */
    private var currentData = DrawPath()
    /**
     * 1 selects local file storage with a file selector; any other value selects the online map
     * named by olMapId. It is a plain var, so the screen flags derived from it are not observed by
     * Compose.
     */
    private var mode = 1
    /**
     * Kept alongside roomFiles so saveNewRoomFile can check for a duplicate title.
     */
    private var allFiles = mutableListOf<RoomFile>()
    /**
     * One bean reused by every upload; each call overwrites the fields it sets, and fields a call
     * does not set keep whatever an earlier call left.
     */
    private val geometry=MapGeometryBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this activity with the shared data holder before any state is built.
        data.get().addActivity(this)
        // Must run before setContent so the first composition already sees the loaded shape, file
        // and summaries.
        initData()
        setContent {
            ScaffoldHost {
                MeasureScreen(
                    title = title.value,
                    contentText = name.value,
                    onContentTextChange = { name.value = it },
                    resultText = description.value,
                    onResultTextChange = { description.value = it },
                    measureText = measureText.value,
                    styleText = styleText.value,
                    showFileSelector = mode == 1,
                    fileName = fileName.value,
                    roomFiles = roomFiles.value,
                    isLoadingFile = isLoadingFile.value,
                    onLoadingFileChange = { isLoadingFile.value = it },
                    onFileSelected = { setCurrentFile(it) },
                    showCreateButton = mode == 1,
                    onCreateFileClick = {
                        newFileName.value = ""
                        isInputVisible.value = true
                    },
                    onSubmitClick = { saveMeasure() },
                    onCloseClick = { finish() },
                    onStyleClick = { openStyleActivity() },
                    isUploading = isUploading.value,
                    isInputVisible = isInputVisible.value,
                    newFileName = newFileName.value,
                    onNewFileNameChange = { newFileName.value = it },
                    onHideInput = { isInputVisible.value = false },
                    onSaveNewFile = { saveNewRoomFile() }
                )
            }
        }
    }

    /**
     * loadRoomFiles runs first and sets currentFile to the default file. In mode 1, when not
     * launched from "mainActivity", that choice is replaced by the file whose id comes in the
     * "filesid" extra. Otherwise the default file is kept. The name field is prefilled from the
     * shape only when not launched from "mainActivity", so new shapes start with an empty name,
     * while the description is always prefilled.
     */
    private fun initData() {
        mode = data.spfOlMapSet.getInt(MapIntentKeys.mapTypeKey, 1)
        olMapId = data.spfOlMapSet.getString(MapIntentKeys.mapIdKey, null)
        sourceActivity = intent.getStringExtra("ACTIVITY")
        currentData = getParcelData(intent) ?: DrawPath()
        loadRoomFiles()
        if (sourceActivity != "mainActivity" && mode == 1) {
            // A missing "filesid" extra arrives as -1 and is passed on to findRoomFileById
            // unchanged.
            val roomFile = data.findRoomFileById(intent.getLongExtra("filesid", -1))
            setCurrentFile(roomFile)
            name.value = currentData.getName() ?: ""
        } else {
            setCurrentFile(this.currentFile)
            if (sourceActivity != "mainActivity") name.value = currentData.getName() ?: ""
        }
        description.value = currentData.getDescription() ?: ""
        // Falls back to the default title when mode is 1, when the map name key is missing, or
        // when it is stored as null.
        title.value = if (mode != 1) data.spfOlMapSet.getString(MapIntentKeys.mapNameKey, "测量信息") ?: "测量信息" else "测量信息"
        // Both summaries depend on currentData, so they are computed only after the Intent data
        // has been read.
        measureText.value = getMeasureSummary()
        styleText.value = getStyleSummary()
    }

    /**
     * Sends StyleActivity the result of copyMeasureRecord(currentData) instead of currentData
     * itself. Changes come back only through onActivityResult with request code 1.
     */
    private fun openStyleActivity() {
        val copy = copyMeasureRecord(currentData)
        val intent = Intent(this, StyleActivity::class.java).apply {
            putExtra(MapDefaults.MEASURE_POINT_TAG, copy)
        }
        // A failure to start the activity is caught here and shown as a toast with its message, or
        // a fallback text when the message is null.
        runCatching {
            startActivityForResult(intent, 1)
        }.onFailure {
            Toast.makeText(this, "样式页面打开失败: ${it.message ?: "未知错误"}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * On API 33 and above it uses the typed getSerializableExtra; below that a safe cast turns a
     * value of the wrong type into null. A null Intent also gives null, and initData then falls
     * back to an empty DrawPath.
     */
    private fun getParcelData(intent: Intent?): DrawPath? {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            intent?.getSerializableExtra("parceldata", DrawPath::class.java)
        } else {
            (intent?.getSerializableExtra("parceldata") as? DrawPath)
        }
    }

    /**
     * Same version split as getParcelData, but for the style result extra that onActivityResult
     * reads.
     */
    private fun getStyleData(intent: Intent?): DrawPath? {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            intent?.getSerializableExtra(MapDefaults.MEASURE_POINT_TAG, DrawPath::class.java)
        } else {
            (intent?.getSerializableExtra(MapDefaults.MEASURE_POINT_TAG) as? DrawPath)
        }
    }

    /**
     * Type 1 goes to the polyline paths, type 2 to the polygon paths, and any other type does
     * nothing. New shapes get a fresh record, while edits load the stored record whose id equals
     * currentData's timestamp. Mode 1 then saves locally, and other modes upload first.
     */
    private fun saveMeasure() {
        if (currentData.getType() == 1) {
            val entity = SummaryRecord()
            if (sourceActivity == "mainActivity") {
                if (mode == 1) {
                    savePolyline(entity)
                } else {
                    addPolylineGeometry(entity)
                }
            } else {
                val entity1 = data.findRoomSqlPolylineById(currentData.getTimestamp())
                if (mode == 1) {
                    savePolyline(entity1)
                } else {
                    editPolylineGeometry(entity1)
                }
            }
        } else if (currentData.getType() == 2) {
            val entity = ExtendedRecord()
            if (sourceActivity == "mainActivity") {
                if (mode == 1) {
                    savePolygon(entity)
                } else {
                    addPolygonGeometry(entity)
                }
            } else {
                val entity1 = data.findRoomSqlPolygonById(currentData.getTimestamp())
                if (mode == 1) {
                    savePolygon(entity1)
                } else {
                    editPolygonGeometry(entity1)
                }
            }
        }
    }

    /**
     * Copies the form text, area, length, colors, stroke width and vertex string into the record.
     * In mode 1 with no file chosen it shows a toast and returns without saving or finishing, and
     * file.id must be non-null. In other modes the owner is the online map record found by
     * olMapId, or 0L when none is found.
     */
    private fun savePolygon(entity: ExtendedRecord) {
        entity.label = name.value
        entity.kind = description.value
        entity.weight = currentData.computeArea()
        entity.ratio = currentData.getLength()
        entity.index = currentData.getFillColor()
        entity.step = currentData.getStrokeWidth()
        entity.quantity = currentData.getStrokeColor()
        entity.comment = currentData.formatVertices()
        if (mode == 1) {
            val file = currentFile
            if (file == null) {
                Toast.makeText(this, "请选择文件", Toast.LENGTH_SHORT).show()
                return
            }
            data.createRoomPolygon(file.id!!, entity)
        } else {
            val entityOL = data.findRoomOlByName(olMapId)
            data.createRoomPolygon(entityOL?.ownerId ?: 0L, entity)
        }
        finishWithPolygon(entity)
    }

    /**
     * Mirrors savePolygon for lines: length, stroke color, stroke width and the coordinate string
     * are copied, and the same mode 1 file check and online-map owner lookup apply before
     * finishing.
     */
    private fun savePolyline(entity: SummaryRecord) {
        entity.url = name.value
        entity.title = description.value
        entity.amount = currentData.getLength()
        entity.code = currentData.getStrokeColor()
        entity.position = currentData.getStrokeWidth()
        // The list from getLatLngList is cast to List<LatLng> before being formatted by
        // CoordinateCodec.
        entity.host = CoordinateCodec.formatLatLngs(currentData.getLatLngList() as List<LatLng>, 2)
        if (mode == 1) {
            val file = currentFile
            if (file == null) {
                Toast.makeText(this, "请选择文件", Toast.LENGTH_SHORT).show()
                return
            }
            data.createRoomPolyline(file.id!!, entity)
        } else {
            val entityOL = data.findRoomOlByName(olMapId)
            data.createRoomPolyline(entityOL?.ownerId ?: 0L, entity)
        }
        finishWithPolyline(entity)
    }

    /**
     * Uploads a new line as shape type 2 and stores the returned server id in entity.category
     * before the local save. Errors pass through RetryWithDelay before reaching onError. The
     * request runs on the IO scheduler and its callbacks run on the main thread, so state writes
     * and toasts stay on the UI thread.
     */
    private fun addPolylineGeometry(entity: SummaryRecord) {
        isUploading.value = true
        geometry.setName(name.value)
        geometry.setShapeDescribe(description.value)
        geometry.setShapeType(2)
        geometry.setMapId(olMapId)
        geometry.setShape(CoordinateCodec.formatLatLngs(currentData.getLatLngList() as List<LatLng>, 2))
        geometry.setLineWidth(currentData.getStrokeWidth())
        // Masking to the low 32 bits keeps negative ARGB ints as eight hex digits: -16777216
        // becomes 4278190080, printed as #FF000000.
        geometry.setLineColor(String.format("#%08X", currentData.getStrokeColor().toLong() and 0xffffffffL))
        val retrofit = HttpControl.getInstance(applicationContext).retrofit
        val baseApi = retrofit.create(BaseApi::class.java)
        baseApi.RxAddMapGeometry(geometry)
            .retryWhen(RetryWithDelay())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.rxjava3.core.Observer<Any> {
                override fun onSubscribe(d: Disposable) {}

                // A reply that is not a success only clears the uploading flag; nothing is saved,
                // no message is shown, and the screen stays open.
                override fun onNext(o: Any) {
                    val response = o as ResAddMapGeometry
                    isUploading.value = false
                    if (response.isSuccess()) {
                        entity.category = response.getResult().getId()
                        savePolyline(entity)
                    }
                }

                // Shows a message mapped from the failure type and leaves the form open so the
                // user can submit again.
                override fun onError(e: Throwable) {
                    isUploading.value = false
                    Toast.makeText(this@MeasureActivity, getErrorMessage(e), Toast.LENGTH_SHORT).show()
                }

                override fun onComplete() {}
            })
    }

    /**
     * Same as addPolylineGeometry, but it sets the geometry id from the stored record's category
     * so the server edits that geometry, and it writes the id returned by the server back into
     * category.
     */
    private fun editPolylineGeometry(entity: SummaryRecord) {
        isUploading.value = true
        geometry.setName(name.value)
        geometry.setShapeDescribe(description.value)
        geometry.setShapeType(2)
        geometry.setMapId(olMapId)
        geometry.setId(entity.category)
        geometry.setShape(CoordinateCodec.formatLatLngs(currentData.getLatLngList() as List<LatLng>, 2))
        geometry.setLineWidth(currentData.getStrokeWidth())
        geometry.setLineColor(String.format("#%08X", currentData.getStrokeColor().toLong() and 0xffffffffL))
        val retrofit = HttpControl.getInstance(applicationContext).retrofit
        val baseApi = retrofit.create(BaseApi::class.java)
        baseApi.RxEditMapGeometry(geometry)
            .retryWhen(RetryWithDelay())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.rxjava3.core.Observer<Any> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(o: Any) {
                    val response = o as ResAddMapGeometry
                    isUploading.value = false
                    if (response.isSuccess()) {
                        entity.category = response.getResult().getId()
                        savePolyline(entity)
                    }
                }

                override fun onError(e: Throwable) {
                    isUploading.value = false
                    Toast.makeText(this@MeasureActivity, getErrorMessage(e), Toast.LENGTH_SHORT).show()
                }

                override fun onComplete() {}
            })
    }

    /**
     * Uploads a new polygon as shape type 3 with its vertex string and fill color, and stores the
     * returned id in entity.tag before savePolygon.
     */
    private fun addPolygonGeometry(entity: ExtendedRecord) {
        isUploading.value = true
        geometry.setName(name.value)
        geometry.setShapeDescribe(description.value)
        geometry.setShapeType(3)
        geometry.setMapId(olMapId)
        geometry.setShape(currentData.formatVertices())
        geometry.setLineWidth(currentData.getStrokeWidth())
        geometry.setLineColor(String.format("#%08X", currentData.getStrokeColor().toLong() and 0xffffffffL))
        geometry.setFillColor(String.format("#%08X", currentData.getFillColor().toLong() and 0xffffffffL))
        val retrofit = HttpControl.getInstance(applicationContext).retrofit
        val baseApi = retrofit.create(BaseApi::class.java)
        baseApi.RxAddMapGeometry(geometry)
            .retryWhen(RetryWithDelay())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.rxjava3.core.Observer<Any> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(o: Any) {
                    val response = o as ResAddMapGeometry
                    isUploading.value = false
                    if (response.isSuccess()) {
                        entity.tag = response.getResult().getId()
                        savePolygon(entity)
                    }
                }

                override fun onError(e: Throwable) {
                    isUploading.value = false
                    Toast.makeText(this@MeasureActivity, getErrorMessage(e), Toast.LENGTH_SHORT).show()
                }

                override fun onComplete() {}
            })
    }

    /**
     * Edits the server polygon whose id is held in entity.tag, then writes the returned id back to
     * tag and saves the record locally.
     */
    private fun editPolygonGeometry(entity: ExtendedRecord) {
        isUploading.value = true
        geometry.setName(name.value)
        geometry.setShapeDescribe(description.value)
        geometry.setShapeType(3)
        geometry.setMapId(olMapId)
        geometry.setId(entity.tag)
        geometry.setShape(currentData.formatVertices())
        geometry.setLineWidth(currentData.getStrokeWidth())
        geometry.setLineColor(String.format("#%08X", currentData.getStrokeColor().toLong() and 0xffffffffL))
        geometry.setFillColor(String.format("#%08X", currentData.getFillColor().toLong() and 0xffffffffL))
        val retrofit = HttpControl.getInstance(applicationContext).retrofit
        val baseApi = retrofit.create(BaseApi::class.java)
        baseApi.RxEditMapGeometry(geometry)
            .retryWhen(RetryWithDelay())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.rxjava3.core.Observer<Any> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(o: Any) {
                    val response = o as ResAddMapGeometry
                    isUploading.value = false
                    if (response.isSuccess()) {
                        entity.tag = response.getResult().getId()
                        savePolygon(entity)
                    }
                }

                override fun onError(e: Throwable) {
                    isUploading.value = false
                    Toast.makeText(this@MeasureActivity, getErrorMessage(e), Toast.LENGTH_SHORT).show()
                }

                override fun onComplete() {}
            })
    }

    /**
     * Timeouts and refused connections share one network message, malformed JSON gets its own
     * message, and anything else shows its own message or a fallback text.
     */
    private fun getErrorMessage(e: Throwable): String {
        return when (e) {
            is TimeoutException, is SocketTimeoutException, is ConnectException -> "网路错误"
            is JsonSyntaxException -> "Json格式出错了"
            else -> e.message ?: "未知错误"
        }
    }

    /**
     * By this point createRoomPolygon must have given the record a serial; the non-null assertion
     * throws otherwise. Data type 3 marks polygons, and 2 marks polylines in finishWithPolyline.
     */
    private fun finishWithPolygon(entity: ExtendedRecord) {
        entity.serial?.let { data.showRoomSqlPolygonById(it) }
        val intent = Intent().apply {
            putExtra("id", entity.serial!!)
            putExtra("datatype", 3)
            putExtra("data", "one")
            putExtra("datamanageractivity", "com.zalronex.coordinatemap.Activity.datamanager.DataServerManagerComposeActivity")
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * The polyline counterpart: it shows the stored record by sourceId and returns that id with
     * data type 2.
     */
    private fun finishWithPolyline(entity: SummaryRecord) {
        entity.sourceId?.let { data.showRoomSqlPolylineById(it) }
        val intent = Intent().apply {
            putExtra("id", entity.sourceId!!)
            putExtra("datatype", 2)
            putExtra("data", "one")
            putExtra("datamanageractivity", "com.zalronex.coordinatemap.Activity.datamanager.DataServerManagerComposeActivity")
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * A null file shows the placeholder label and leaves the data holder's current file id
     * unchanged. The loading flag is cleared either way, which closes the selector's loading state
     * after each pick.
     */
    private fun setCurrentFile(roomFile: RoomFile?) {
        currentFile = roomFile
        fileName.value = roomFile?.title ?: "请选择文件"
        isLoadingFile.value = false
        roomFile?.id?.let { data.setCurrentFileId(it) }
    }

    /**
     * Each call resets currentFile to the default file. The screen receives a snapshot copy, so
     * later changes to allFiles do not reach it until this runs again.
     */
    private fun loadRoomFiles() {
        currentFile = data.getDefaultRoomFile()
        allFiles = data.getAllRoomFiles().toMutableList()
        roomFiles.value = allFiles.toList()
    }

    /**
     * Input is trimmed; an empty name is ignored without a message, and an exact title match is
     * rejected with a toast.
     */
    private fun saveNewRoomFile() {
        val name = newFileName.value.trim()
        if (name.isEmpty()) return
        val exists = allFiles.any { it.title == name }
        if (exists) {
            Toast.makeText(this, "文件已存在", Toast.LENGTH_LONG).show()
            return
        }
        val roomFile = data.createRoomFiles(name)
        // The reload resets currentFile to the default file, so the new file must be selected
        // after it, not before.
        loadRoomFiles()
        setCurrentFile(roomFile)
        isInputVisible.value = false
    }

    /**
     * Type 1 shows length, switching to kilometres at 1000 m: 2500 m shows as 2.500. Any other
     * type shows area, switching to square kilometres at 1,000,000 m², plus mu. For example,
     * 2,000,000 m² gives 2.0000 km² and 2,000,000 / 666.6666666 = 3000.0000 mu.
     */
    private fun getMeasureSummary(): String {
        return if (currentData.getType() == 1) {
            val length = currentData.getLength()
            val decimalFormat = DecimalFormat("0.000")
            "距离为" + if (length < 1000) "${decimalFormat.format(length)}米" else "${decimalFormat.format(length / 1000)}千米"
        } else {
            val computeArea = currentData.computeArea()
            val decimalFormat = DecimalFormat("0.0000")
            // Below one square kilometre the area keeps one decimal, for example 1234.56 m²
            // becomes 1234.6.
            val areaText = if (computeArea < 1000000) {
                DecimalFormat("0.0").format(computeArea) + "平方米"
            } else {
                decimalFormat.format(computeArea / 1000000) + "平方千米"
            }
            // one mu is about 666.67 square metres
            "面积为：$areaText(${decimalFormat.format(computeArea / 666.6666666)}亩)"
        }
    }

    /**
     * Fill color is included only for non-line shapes, since saving a polyline never reads it.
     */
    private fun getStyleSummary(): String {
        val stroke = "线宽 ${currentData.getStrokeWidth()}"
        val line = "线色 ${formatColor(currentData.getStrokeColor())}"
        return if (currentData.getType() == 1) {
            "$stroke  ·  $line"
        } else {
            "$stroke  ·  $line  ·  填充 ${formatColor(currentData.getFillColor())}"
        }
    }

    /**
     * Masks to the low 32 bits so colors with the sign bit set print as eight hex digits instead
     * of a negative value.
     */
    private fun formatColor(color: Int): String {
        return String.format("#%08X", color.toLong() and 0xffffffffL)
    }

    /**
     * Inside this method the parameter named data is the result Intent, not the shared data
     * object. Only results with request code 1 and RESULT_OK are used, a missing style object is
     * ignored, and only stroke width, stroke color and fill color are copied onto currentData.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            val styledData = getStyleData(data)
            if (styledData != null) {
                currentData.setStrokeWidth(styledData.getStrokeWidth())
                currentData.setStrokeColor(styledData.getStrokeColor())
                currentData.setFillColor(styledData.getFillColor())
                styleText.value = getStyleSummary()
            }
        }
    }

    /**
     * Reports each resume to ActivityTracker, paired with the pause report in onPause.
     */
    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        ActivityTracker.onPause(this)
    }

    companion object
}
