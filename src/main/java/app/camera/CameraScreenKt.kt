/*
 * Renders a watermark camera with Jetpack Compose: a permission gate, a live CameraX viewfinder
 * with a text overlay, a review view for the captured photo, and a save path that redraws the same
 * overlay onto the full-size bitmap with android.graphics.Canvas. CameraScreen keeps all of its
 * state in remembered Compose state. A once-a-second clock, a location tracker and a resume
 * observer that rereads shared preferences feed the watermark lines, and WatermarkContent lays
 * those lines out on screen in one of four styles. Taking a picture fills capturedBitmap, which
 * switches the screen from viewfinder to review. Save scales the dp and sp layout constants by the
 * ratio of bitmap size to on-screen box size, draws the chosen style, writes the file, records a
 * point and a picture through the data object, and then clears capturedBitmap so the viewfinder
 * returns. The on-screen and on-bitmap renderings are kept in step by hand, so a change to one
 * style has to be made in both places.
 */
package app.camera

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color as AndroidColor
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FlashAuto
import androidx.compose.material.icons.filled.FlashOff
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Style
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.settings.CameraSettingsActivity
import geo.DmsConverter
import kotlinx.coroutines.delay
import preview.PhotoViewer
import app.circle.model.RoomPoint
import app.map.util.ImageSaver
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min

/**
 * Shared by the Compose overlay and the Canvas drawing at save time. The save path converts each
 * value with the current density and then multiplies it by the preview-to-photo scale, so changing
 * one value here moves both renderings together.
 */
private val WatermarkTextSize = 13.sp
/**
 * Title size for styles 2 and 3. On the bitmap it is combined with fake bold instead of a bold
 * typeface.
 */
private val WatermarkTitleSize = 18.sp
/**
 * Gap between the watermark and the image edge in styles 0, 1 and 2. Style 3 is drawn flush with
 * the bottom and sides and never uses it.
 */
private val WatermarkOuterPadding = 16.dp
private val WatermarkInnerPadding = 14.dp
/**
 * Used only for the time title of the style 2 card, both on screen and on the bitmap.
 */
private val WatermarkTitleColor = Color(0xFFFFD54F)
/**
 * Accent strip color of style 3. The strip is 5 dp wide on screen and 8 pixels times the scale on
 * the bitmap.
 */
private val WatermarkAccentColor = Color(0xFF2F80ED)
/**
 * Body text color in styles 2 and 3. In those styles it replaces the user-chosen watermark color.
 */
private val WatermarkBodyColor = Color(0xFFF5F7FA)
/**
 * ARGB with alpha 0xAA out of 0xFF, so the black backing is about two-thirds opaque and the photo
 * shows through the card and the bar.
 */
private val WatermarkBackground = Color(0xAA000000)

/**
 * Full-screen black gate shown instead of the camera. showDenied swaps both the explanation and
 * the primary button label between first-request and re-request wording. Both buttons only invoke
 * the caller's callbacks, so the caller decides what a tap actually does.
 */
@Composable
internal fun CameraPermissionGateScreen(
    showDenied: Boolean,
    onRequestPermission: () -> Unit,
    onOpenSettings: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "水印相机需要使用相机权限",
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The denied text says location and gallery access can be granted later. This matches
        // CameraScreen, which keeps running without those permissions and only shortens the
        // watermark and limits the gallery.
        Text(
            text = if (showDenied) {
                "您未授予相机权限，无法拍照。请点击“重新授权”允许相机权限后再继续使用水印相机。定位水印与相册访问可稍后补充授权。"
            } else {
                "水印相机需要使用相机权限，用于拍摄带有坐标、时间、地点等水印信息的照片。拍摄的照片仅保存在您的设备中，不会上传或用于其他用途。"
            },
            color = Color.White.copy(alpha = 0.78f),
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(modifier = Modifier.height(24.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Offered in both states next to the request button. Where onOpenSettings leads is up
            // to the caller.
            OutlinedButton(onClick = onOpenSettings) {
                Text("去设置")
            }
            // The primary action calls onRequestPermission in both states; only its label depends
            // on showDenied.
            Button(onClick = onRequestPermission) {
                PermissionButtonLabel(showDenied)
            }
        }
    }
}

@Composable
private fun PermissionButtonLabel(showDenied: Boolean) {
    Text(if (showDenied) "重新授权" else "同意并授权")
}

/**
 * Draws the live watermark overlay, filling its parent box so it can anchor to a corner.
 * watermarkStyle picks the layout: 0 is bottom-left text, 1 is bottom-right text in the right
 * half, 2 is a rounded card titled with the time, and 3 is a full-width bottom bar with an accent
 * strip. Any other value draws nothing. lines arrive already filtered and ordered by the caller.
 * The line with the description prefix is clickable and calls onEditDescribe; when that is null,
 * the tap does nothing.
 */
@Composable
fun WatermarkContent(
    watermarkStyle: Int,
    lines: List<String>,
    watermarkStyleColor: Color,
    onEditDescribe: (() -> Unit)? = null
) {
    // The shadow keeps the text readable over light photos. Styles 2 and 3 copy this style and
    // override the color, and style 3 also drops the shadow because its bar already gives a dark
    // backing.
    val baseStyle = TextStyle(
        color = watermarkStyleColor,
        fontSize = WatermarkTextSize,
        shadow = Shadow(color = Color.Black, blurRadius = 4f)
    )

    when (watermarkStyle) {
        0 -> {
            // 左下角纯文字
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(WatermarkOuterPadding),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {
                for (line in lines) {
                    // Address and description are the lines that can run long. Limiting them to
                    // half the width makes them wrap, which mirrors the half-width breakText
                    // wrapping done on the bitmap at save time.
                    val isWide = line.startsWith("地址:") || line.startsWith("描述:")
                    Text(
                        text = line,
                        modifier = Modifier
                            .then(if (isWide) Modifier.fillMaxWidth(0.5f) else Modifier)
                            .then(
                                if (line.startsWith("描述:")) {
                                    // Only the description line reacts to taps, which opens the
                                    // edit dialog through onEditDescribe.
                                    Modifier.clickable { onEditDescribe?.invoke() }
                                } else Modifier
                            ),
                        style = baseStyle
                    )
                }
            }
        }

        1 -> {
            // 右下角纯文字
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(WatermarkOuterPadding),
                contentAlignment = Alignment.BottomEnd
            ) {
                // The whole column is half the width and anchored bottom-end, so the text block
                // starts near the horizontal middle. The bitmap path reproduces this with x equal
                // to the width, minus the padding, minus half the width.
                Column(modifier = Modifier.fillMaxWidth(0.5f)) {
                    for (line in lines) {
                        // Inside the half-width column, wide lines fill the column, so they wrap
                        // at the same half-width limit as in style 0.
                        val isWide = line.startsWith("地址:") || line.startsWith("描述:")
                        Text(
                            text = line,
                            modifier = Modifier
                                .then(if (isWide) Modifier.fillMaxWidth() else Modifier)
                                .then(
                                    if (line.startsWith("描述:")) {
                                        Modifier.clickable { onEditDescribe?.invoke() }
                                    } else Modifier
                                ),
                            style = baseStyle
                        )
                    }
                }
            }
        }

        2 -> {
            // 左下角卡片，时间作为标题
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(WatermarkOuterPadding),
                contentAlignment = Alignment.BottomStart
            ) {
                // On screen the card width is capped at 280 dp. The bitmap card is sized
                // separately, at 62 percent of the photo width.
                Column(
                    modifier = Modifier
                        .widthIn(max = 280.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(WatermarkBackground)
                        .padding(WatermarkInnerPadding)
                ) {
                    // When the time line is hidden, the title falls back to a fixed label instead
                    // of disappearing. A line made of the time prefix and a timestamp yields just
                    // the timestamp as the title.
                    val timeLine = lines.firstOrNull { it.startsWith("时间:") }
                    val titleText = timeLine?.replace("时间:", "") ?: "现场打卡"
                    Text(
                        text = titleText,
                        style = baseStyle.copy(
                            color = WatermarkTitleColor,
                            fontSize = WatermarkTitleSize,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // The time is already shown as the title, so its line is dropped from the body
                    // and not printed twice.
                    for (line in lines.filter { !it.startsWith("时间:") }) {
                        val isWide = line.startsWith("地址:") || line.startsWith("描述:")
                        Text(
                            text = line,
                            modifier = Modifier
                                .then(if (isWide) Modifier.fillMaxWidth() else Modifier)
                                .then(
                                    if (line.startsWith("描述:")) {
                                        Modifier.clickable { onEditDescribe?.invoke() }
                                    } else Modifier
                                ),
                            style = baseStyle.copy(color = WatermarkBodyColor)
                        )
                    }
                }
            }
        }

        3 -> {
            // 底部通栏，左侧色条
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(WatermarkBackground)
                ) {
                    // A fixed 5 dp by 118 dp strip. The bitmap version instead draws the accent
                    // over the full height of its bar.
                    Box(
                        modifier = Modifier
                            .width(5.dp)
                            .height(118.dp)
                            .background(WatermarkAccentColor)
                    )
                    Column(modifier = Modifier.padding(WatermarkInnerPadding)) {
                        // This title is fixed text, not taken from lines, so in this style the
                        // time still appears as an ordinary body line.
                        Text(
                            text = "项目现场水印",
                            style = baseStyle.copy(
                                color = Color.White,
                                fontSize = WatermarkTitleSize,
                                fontWeight = FontWeight.Bold,
                                shadow = null
                            )
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        for (line in lines) {
                            // Same half-width rule as style 0, measured against the bar's text
                            // column.
                            val isWide = line.startsWith("地址:") || line.startsWith("描述:")
                            Text(
                                text = line,
                                modifier = Modifier
                                    .then(if (isWide) Modifier.fillMaxWidth(0.5f) else Modifier)
                                    .then(
                                        if (line.startsWith("描述:")) {
                                            Modifier.clickable { onEditDescribe?.invoke() }
                                        } else Modifier
                                    ),
                                style = baseStyle.copy(color = WatermarkBodyColor, shadow = null)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Height of one line at the paint's current text size, computed as descent minus the negative
 * ascent. For example, an ascent of -37 and a descent of 10 give 47 px. Callers set textSize
 * before calling, because the metrics reflect the paint's state at that moment.
 */
private fun textLineHeight(paint: Paint): Float {
    val fontMetrics = paint.fontMetrics
    return fontMetrics.descent - fontMetrics.ascent
}

/**
 * Main camera screen. The permission flags come from the caller and are read on every
 * recomposition. When they change, keyed effects reset the location labels, start or skip the
 * location tracker, and reload the gallery list. The three callbacks are invoked from the gallery
 * button, the save button and the reduced-mode hint, leaving the actual permission requests to the
 * caller.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun CameraScreen(
    hasLocationPermission: Boolean,
    hasGalleryPermission: Boolean,
    hasStoragePermission: Boolean,
    onRequestOptionalPermissions: () -> Unit,
    onRequestGalleryPermissions: () -> Unit,
    onRequestSavePermissions: () -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val density = LocalDensity.current
    // Settings are read from the default shared preferences at start and again on each resume. The
    // key strings, including camera_adress, are the only link to whatever writes them; a key that
    // does not match falls back to its default value.
    val prefs = remember { data.getDefaultSharedPreferences(context) }

    /* ---------- 状态 ---------- */
    var lensFacing by remember { mutableIntStateOf(CameraSelector.LENS_FACING_BACK) }
    // Holds one of ImageCapture's OFF, ON or AUTO constants. The mode is built into the
    // ImageCapture use case, so changing it rebuilds the use case and rebinds the camera.
    var flashMode by remember { mutableIntStateOf(ImageCapture.FLASH_MODE_OFF) }
    // false means 4:3 and true means 16:9. The same flag sets both the camera target ratio and the
    // on-screen box ratio.
    var isWideAspect by remember { mutableStateOf(false) }
    // Kept as a State object rather than a delegate so it can be handed to CapturedPhotoCallback.
    // A non-null value switches the UI to the review branch, and null returns it to the
    // viewfinder.
    val capturedBitmap = remember { mutableStateOf<Bitmap?>(null) }
    // Holds the formatted time with its prefix. It is refreshed once a second, so the time drawn
    // on a photo and stored with it is the one current when Save is tapped.
    var timeText by remember { mutableStateOf("") }

    // Runs for as long as the screen stays composed and is cancelled with it. The formatter is
    // created once, outside the loop.
    LaunchedEffect(Unit) {
        val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        while (true) {
            timeText = "时间:" + timeFormat.format(Date())
            delay(1000L)
        }
    }

    // The four location labels carry their prefixes inside the text. The save path strips those
    // prefixes and checks the pending suffix, so it depends on these exact strings.
    val latitudeText = remember {
        mutableStateOf(if (hasLocationPermission) "纬度:正在获取..." else "纬度:未授权")
    }
    val longitudeText = remember {
        mutableStateOf(if (hasLocationPermission) "经度:正在获取..." else "经度:未授权")
    }
    val elevationText = remember {
        mutableStateOf(if (hasLocationPermission) "海拔:正在获取..." else "海拔:未授权")
    }
    val addressText = remember {
        mutableStateOf(if (hasLocationPermission) "地址:正在获取..." else "地址:未授权")
    }
    // Stored with its prefix so it can be added to the watermark lines unchanged. The dialog edits
    // only the part after the first colon.
    var describeText by remember { mutableStateOf("描述:点我编辑") }
    var isEditingDescribe by remember { mutableStateOf(false) }
    // Scratch copy for the edit dialog. It is written back into describeText only on confirm, so
    // cancelling discards the edit.
    var photoDescribeText by remember { mutableStateOf("") }
    var watermarkStyle by remember {
        // 超出范围的样式取值归并到有效样式
        var savedStyle = prefs.getInt("camera_compose_watermark_style", 0)
        // Only styles 0 to 3 exist. A stored 4 maps to the bar style 3, and any other out-of-range
        // value falls back to 0; for example, 7 or -1 becomes 0.
        if (savedStyle == 4) {
            savedStyle = 3
        } else if (savedStyle < 0 || savedStyle >= 4) {
            savedStyle = 0
        }
        mutableIntStateOf(savedStyle)
    }
    // Numeric values handed to the location tracker. Of these, only altitudeValue is read back
    // here, when the point is saved.
    val latitudeValue = remember { mutableStateOf("0") }
    val longitudeValue = remember { mutableStateOf("0") }
    val altitudeValue = remember { mutableStateOf("0.00") }

    var showLatLng by remember { mutableStateOf(prefs.getBoolean("camera_latlng", true)) }
    var showElevation by remember { mutableStateOf(prefs.getBoolean("camera_elevation", true)) }
    var showTime by remember { mutableStateOf(prefs.getBoolean("camera_time", true)) }
    var showAddress by remember { mutableStateOf(prefs.getBoolean("camera_adress", true)) }
    var showDescribe by remember { mutableStateOf(prefs.getBoolean("camera_describe", true)) }
    // Style key as a string. With "1" the coordinate text is saved as displayed; any other value
    // has it converted from degree-minute-second text.
    val latLngStyle = remember { mutableStateOf(prefs.getString("camera_latlng_style", "1")) }
    // Stored as an ARGB Int, where the default -1 is 0xFFFFFFFF, opaque white. It feeds both the
    // Compose overlay color and paint.color on the bitmap.
    var watermarkColor by remember { mutableIntStateOf(prefs.getInt("camera_color", -1)) }
    val watermarkStyleColor = Color(watermarkColor)
    val galleryPaths = remember { mutableStateOf(listOf<String>()) }

    // Location-based lines need both the user setting and the permission, while time and
    // description depend only on their settings.
    val showLatLngMark = showLatLng && hasLocationPermission
    val showElevationMark = showElevation && hasLocationPermission
    val showAddressMark = showAddress && hasLocationPermission

    // Rebuilds the gallery list from the photo directory, oldest first by last-modified time, so
    // the last entry is the newest. The gallery button shows that last entry and opens the viewer
    // on it. Without gallery permission the list is emptied; if the directory is missing, the
    // previous list is kept unchanged.
    fun ensurePhotoList() {
        if (!hasGalleryPermission) {
            galleryPaths.value = emptyList()
            return
        }
        val saveDir = File(ImageSaver.PHOTO_DIR)
        if (!saveDir.exists() || !saveDir.isDirectory) return
        val files = saveDir.listFiles()
            ?.filter { it.isFile }
            ?.sortedWith(Comparator { first, second -> first.lastModified().compareTo(second.lastModified()) })
            ?.map { it.absolutePath }
            .orEmpty()
        galleryPaths.value = files
    }

    // Runs on first composition and again whenever the gallery permission flips. It is also called
    // after each successful save.
    LaunchedEffect(hasGalleryPermission) {
        ensurePhotoList()
    }

    /* ---------- 权限变化 ---------- */
    LaunchedEffect(hasLocationPermission) {
        // Resets the labels to the pending or unauthorized text whenever the flag flips. When
        // permission is revoked, the numeric values are cleared as well.
        if (hasLocationPermission) {
            latitudeText.value = "纬度:正在获取..."
            longitudeText.value = "经度:正在获取..."
            elevationText.value = "海拔:正在获取..."
            addressText.value = "地址:正在获取..."
        } else {
            latitudeText.value = "纬度:未授权"
            longitudeText.value = "经度:未授权"
            elevationText.value = "海拔:未授权"
            addressText.value = "地址:未授权"
            latitudeValue.value = ""
            longitudeValue.value = ""
            altitudeValue.value = ""
        }
    }

    /* ---------- 页面恢复时重新读取设置 ---------- */
    DisposableEffect(lifecycleOwner) {
        // Rereads every display setting on resume. This picks up changes made in the settings
        // screen opened from the settings button, since returning from it resumes this lifecycle
        // owner. The watermark style is not among the values reread.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                showLatLng = prefs.getBoolean("camera_latlng", true)
                showElevation = prefs.getBoolean("camera_elevation", true)
                showTime = prefs.getBoolean("camera_time", true)
                showAddress = prefs.getBoolean("camera_adress", true)
                showDescribe = prefs.getBoolean("camera_describe", true)
                latLngStyle.value = prefs.getString("camera_latlng_style", "1")
                watermarkColor = prefs.getInt("camera_color", -1)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops its closure from writing into this screen's state
        // after it leaves composition.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    /* ---------- 定位 ---------- */
    DisposableEffect(hasLocationPermission) {
        // Without permission no tracker is created. An empty onDispose is still returned because
        // DisposableEffect must end with one.
        if (!hasLocationPermission) {
            return@DisposableEffect onDispose { }
        }
        // The tracker receives the same State objects the overlay reads, so whatever it writes
        // into them shows up in the watermark on the next recomposition.
        val locationTracker = WatermarkLocationTracker(
            context,
            latitudeValue,
            longitudeValue,
            altitudeValue,
            latLngStyle,
            latitudeText,
            longitudeText,
            elevationText,
            addressText
        )
        // start and stop are paired with this effect. Revoking the permission or leaving the
        // screen stops the tracker, and granting the permission again creates a new one.
        locationTracker.start()
        onDispose {
            locationTracker.stop()
        }
    }

    /* ---------- CameraX ---------- */
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Display rotation is read during composition. A configuration change recomposes with a new
    // value, which changes the keys below and rebuilds the capture use case.
    val rotation = (context as? Activity)?.windowManager?.defaultDisplay?.rotation ?: 0
    var previewSize by remember { mutableStateOf(IntSize.Zero) }
    // Rebuilt only when one of its keys changes. The binding effect is keyed on the same values
    // plus lensFacing, so each new instance is also rebound.
    val imageCapture = remember(isWideAspect, flashMode, rotation) {
        ImageCapture.Builder()
            .setTargetAspectRatio(if (isWideAspect) AspectRatio.RATIO_16_9 else AspectRatio.RATIO_4_3)
            .setTargetRotation(rotation)
            .setFlashMode(flashMode)
            .build()
    }
    // Created once and reused by AndroidView's factory, so the surface provider attached during
    // binding always belongs to the view on screen. FIT_CENTER letterboxes the camera stream
    // inside the aspect-ratio box instead of cropping it.
    val previewView = remember {
        PreviewView(context).apply {
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
            scaleType = PreviewView.ScaleType.FIT_CENTER
        }
    }
    // Future for the process-wide camera provider, requested once for the lifetime of this
    // composition.
    val cameraProviderFuture = remember { ProcessCameraProvider.getInstance(context) }

    /* ---------- 相机绑定 ---------- */
    LaunchedEffect(lensFacing, isWideAspect, flashMode, rotation) {
        // get() waits for the provider future to complete before any binding happens.
        val cameraProvider = cameraProviderFuture.get()
        val preview = Preview.Builder()
            .setTargetAspectRatio(if (isWideAspect) AspectRatio.RATIO_16_9 else AspectRatio.RATIO_4_3)
            .setTargetRotation(rotation)
            .build()
            .also { it.setSurfaceProvider(previewView.surfaceProvider) }
        // The lens facing is required, so a device without the requested lens makes
        // bindToLifecycle throw; that exception is caught and logged below.
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        try {
            // unbindAll releases the previous preview and capture use cases, so the new set
            // replaces them instead of adding to them.
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview, imageCapture)
        } catch (e: Exception) {
            // A failed bind leaves the camera unbound. The preview stays empty, and the only trace
            // is this log entry.
            Log.e("CameraCompose", "相机绑定失败", e)
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        val bitmap = capturedBitmap.value
        // The captured bitmap decides which branch renders: review with save and retake, or the
        // live viewfinder with its controls.
        if (bitmap != null) {
            /* ---------- 拍照结果 ---------- */
            Box(
                modifier = Modifier
                    .then(if (isLandscape) Modifier.fillMaxHeight() else Modifier.fillMaxWidth())
                    .align(Alignment.Center)
                    .aspectRatio(
                        if (isLandscape) {
                            if (isWideAspect) 16f / 9f else 4f / 3f
                        } else {
                            if (isWideAspect) 9f / 16f else 3f / 4f
                        }
                    )
                    .onGloballyPositioned { previewSize = it.size }
            ) {
                // FillHeight scales the photo to the box height. The box has the same aspect ratio
                // as the capture target, so the photo fills it when the two ratios match.
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "Captured Photo",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillHeight
                )
                // Lines are assembled in a fixed order: latitude, longitude, elevation, time,
                // address, description. The viewfinder branch and the save path build the same
                // list, so all three have to change together.
                val watermarkLines = ArrayList<String>()
                if (showLatLngMark) {
                    watermarkLines.add(latitudeText.value)
                    watermarkLines.add(longitudeText.value)
                }
                if (showElevationMark) {
                    watermarkLines.add(elevationText.value)
                }
                if (showTime) {
                    watermarkLines.add(timeText)
                }
                if (showAddressMark) {
                    watermarkLines.add(addressText.value)
                }
                if (showDescribe) {
                    watermarkLines.add(describeText)
                }
                // The trailing lambda opens the edit dialog with the text after the first colon;
                // for example, the default description yields just the words after its prefix.
                WatermarkContent(watermarkStyle, watermarkLines, watermarkStyleColor) {
                    photoDescribeText = describeText.substringAfter(":")
                    isEditingDescribe = true
                }
            }

            // Retake only clears the bitmap, discarding the capture without saving it.
            val retakeButton: @Composable () -> Unit = {
                IconButton(onClick = { capturedBitmap.value = null }) {
                    Icon(Icons.Filled.Close, contentDescription = null, tint = Color.White)
                }
            }
            // Without storage permission, Save asks the caller and returns. Otherwise it copies
            // the capture into a mutable ARGB_8888 bitmap, because Canvas needs a mutable one. It
            // then scales every dp and sp constant by the smaller of the bitmap-to-box width and
            // height ratios, draws the selected style, and saves. For example, a 3000x4000 photo
            // over a 1080x1500 box gives min(2.78, 2.67) = 2.67. A zero box size falls back to the
            // bitmap size, which gives a scale of 1.
            val saveButton: @Composable () -> Unit = {
                IconButton(onClick = {
                    val sourceBitmap = capturedBitmap.value ?: return@IconButton
                    if (!hasStoragePermission) {
                        // This return comes before the try below, so the finally block does not
                        // run and the captured photo stays on screen for another attempt once
                        // permission is granted.
                        onRequestSavePermissions()
                        Toast.makeText(context, "需要存储权限后才能保存照片", Toast.LENGTH_SHORT).show()
                        return@IconButton
                    }
                    val outputBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
                    val canvas = Canvas(outputBitmap)

                    // 预览尺寸到照片尺寸的缩放比例
                    val viewWidth = previewSize.width.takeIf { it > 0 } ?: outputBitmap.width
                    val viewHeight = previewSize.height.takeIf { it > 0 } ?: outputBitmap.height
                    val scale = min(
                        outputBitmap.width.toFloat() / viewWidth,
                        outputBitmap.height.toFloat() / viewHeight
                    ).takeIf { it > 0f } ?: 1f

                    val textSizePx = with(density) { WatermarkTextSize.toPx() } * scale
                    val titleSizePx = with(density) { WatermarkTitleSize.toPx() } * scale
                    val outerPaddingPx = with(density) { WatermarkOuterPadding.toPx() } * scale
                    val innerPaddingPx = with(density) { WatermarkInnerPadding.toPx() } * scale
                    val titleGapPx = with(density) { 4.dp.toPx() } * scale

                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    paint.color = watermarkColor
                    paint.textSize = textSizePx
                    val shadowRadius = 4.0f * scale
                    val shadowOffset = scale * 2.0f
                    paint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, AndroidColor.BLACK)

                    val watermarkLines = ArrayList<String>()
                    if (showLatLngMark) {
                        // Rebuilt in the same order as the live overlay, so the saved photo
                        // matches what was previewed.
                        watermarkLines.add(latitudeText.value)
                        watermarkLines.add(longitudeText.value)
                    }
                    if (showElevationMark) {
                        watermarkLines.add(elevationText.value)
                    }
                    if (showTime) {
                        watermarkLines.add(timeText)
                    }
                    if (showAddressMark) {
                        watermarkLines.add(addressText.value)
                    }
                    if (showDescribe) {
                        watermarkLines.add(describeText)
                    }

                    // 地址和描述按照片半幅宽度折行
                    val maxLineWidth = outputBitmap.width * 0.5f
                    val drawLines = ArrayList<String>()
                    for (line in watermarkLines) {
                        // Address and description are split with breakText into pieces that each
                        // fit in half the photo width. For example, a 30-character address where
                        // 12 characters fit becomes pieces of 12, 12 and 6. A count of zero stops
                        // the loop, and the rest of that line is not drawn. All other lines are
                        // drawn whole.
                        if (line.startsWith("地址:") || line.startsWith("描述:")) {
                            var start = 0
                            while (start < line.length) {
                                val count = paint.breakText(line, start, line.length, true, maxLineWidth, null)
                                if (count <= 0) break
                                drawLines.add(line.substring(start, start + count))
                                start += count
                            }
                        } else {
                            drawLines.add(line)
                        }
                    }

                    when (watermarkStyle) {
                        0 -> {
                            val lineHeight = textLineHeight(paint)
                            val fontMetrics = paint.fontMetrics
                            var y = outputBitmap.height - outerPaddingPx -
                                (drawLines.size - 1).coerceAtLeast(0) * lineHeight - fontMetrics.descent
                            for (line in drawLines) {
                                canvas.drawText(line, outerPaddingPx, y, paint)
                                y += lineHeight
                            }
                        }

                        // Same vertical placement as style 0, with the block starting near the
                        // middle. For example, a width of 3000 and padding of 130 give x = 3000 -
                        // 130 - 1500 = 1370, so a wrapped line, at most half the width, ends by
                        // the right padding.
                        1 -> {
                            paint.textAlign = Paint.Align.LEFT
                            val lineHeight = textLineHeight(paint)
                            val fontMetrics = paint.fontMetrics
                            var y = outputBitmap.height - outerPaddingPx -
                                (drawLines.size - 1).coerceAtLeast(0) * lineHeight - fontMetrics.descent
                            val blockWidth = outputBitmap.width * 0.5f
                            val x = outputBitmap.width - outerPaddingPx - blockWidth
                            for (line in drawLines) {
                                canvas.drawText(line, x, y, paint)
                                y += lineHeight
                            }
                        }

                        // The card is sized from measured line heights and anchored outerPaddingPx
                        // above the bottom edge. Title and body heights are each measured with
                        // their own text size and bold setting, so the paint is switched and then
                        // restored before any drawing.
                        2 -> {
                            paint.textAlign = Paint.Align.LEFT
                            paint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, AndroidColor.BLACK)
                            // Works on the already-wrapped lines. The time line is never wrapped,
                            // so it is found whole.
                            val timeLine = drawLines.firstOrNull { it.startsWith("时间:") }
                            val titleText = timeLine?.replace("时间:", "") ?: "现场打卡"
                            val bodyLines = drawLines.filter { !it.startsWith("时间:") }

                            paint.textSize = titleSizePx
                            paint.isFakeBoldText = true
                            val titleHeight = textLineHeight(paint)
                            paint.textSize = textSizePx
                            paint.isFakeBoldText = false
                            val bodyLineHeight = textLineHeight(paint)

                            // The width is a fixed 62 percent of the photo whatever the text,
                            // while wrapped lines are at most half the photo wide.
                            val cardWidth = outputBitmap.width * 0.62f
                            val titleBlock = titleHeight + titleGapPx
                            // Body lines plus title block plus inner padding above and below. For
                            // example, 4 body lines of 110 px, a 150 px title, an 11 px gap and
                            // 112 px padding give 440 + 161 + 224 = 825 px.
                            val cardHeight = bodyLines.size * bodyLineHeight + titleBlock + 2 * innerPaddingPx
                            val cardTop = outputBitmap.height - outerPaddingPx - cardHeight
                            val cardRect = RectF(outerPaddingPx, cardTop, cardWidth + outerPaddingPx, cardHeight + cardTop)
                            val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                            backgroundPaint.color = WatermarkBackground.toArgb()
                            val cornerRadius = 18.0f * scale
                            canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, backgroundPaint)

                            var y = cardTop + innerPaddingPx
                            paint.color = WatermarkTitleColor.toArgb()
                            paint.textSize = titleSizePx
                            paint.isFakeBoldText = true
                            val x = outerPaddingPx + innerPaddingPx
                            // Subtracting the negative ascent turns the top y into a baseline, so
                            // the top of the text sits at y. For example, y = 3200 with an ascent
                            // of -110 draws at 3310.
                            canvas.drawText(titleText, x, y - paint.fontMetrics.ascent, paint)
                            y += titleBlock
                            // The body color is fixed here, so the user's watermark color is not
                            // used in this style, just as in the Compose card.
                            paint.color = WatermarkBodyColor.toArgb()
                            paint.textSize = textSizePx
                            paint.isFakeBoldText = false
                            for (line in bodyLines) {
                                canvas.drawText(line, x, y - paint.fontMetrics.ascent, paint)
                                y += bodyLineHeight
                            }
                        }

                        // The shadow is cleared to match shadow = null in the Compose style. The
                        // bar runs the full photo width, flush with the bottom. Its height follows
                        // the same formula as the style 2 card but counts every line, time
                        // included.
                        3 -> {
                            paint.clearShadowLayer()
                            paint.textAlign = Paint.Align.LEFT
                            paint.textSize = textSizePx
                            paint.isFakeBoldText = false
                            val bodyLineHeight = textLineHeight(paint)
                            paint.textSize = titleSizePx
                            val titleHeight = textLineHeight(paint)
                            paint.textSize = textSizePx

                            val titleBlock = titleHeight + titleGapPx
                            val barHeight = drawLines.size * bodyLineHeight + titleBlock + 2 * innerPaddingPx
                            // No outer padding, so the bar's bottom coincides with the photo's
                            // bottom edge.
                            val barTop = outputBitmap.height - barHeight
                            val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                            backgroundPaint.color = WatermarkBackground.toArgb()
                            canvas.drawRect(
                                0f,
                                barTop,
                                outputBitmap.width.toFloat(),
                                outputBitmap.height.toFloat(),
                                backgroundPaint
                            )
                            val accentPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                            accentPaint.color = WatermarkAccentColor.toArgb()
                            // 8 px times the scale, drawn over the bar's left edge for its full
                            // height. Text starts after it plus the inner padding.
                            val accentWidth = scale * 8.0f
                            canvas.drawRect(0f, barTop, accentWidth, outputBitmap.height.toFloat(), accentPaint)

                            var y = barTop + innerPaddingPx
                            paint.color = AndroidColor.WHITE
                            paint.textSize = titleSizePx
                            paint.isFakeBoldText = true
                            val x = innerPaddingPx + accentWidth
                            // Fixed title, the same as in the Compose style; the time then appears
                            // among the body lines.
                            canvas.drawText("项目现场水印", x, y - paint.fontMetrics.ascent, paint)
                            y += titleBlock
                            paint.color = WatermarkBodyColor.toArgb()
                            paint.textSize = textSizePx
                            paint.isFakeBoldText = false
                            for (line in drawLines) {
                                canvas.drawText(line, x, y - paint.fontMetrics.ascent, paint)
                                y += bodyLineHeight
                            }
                        }
                    }

                    try {
                        // Saves the file first, then asks the media scanner to index it through a
                        // file URI. It then refreshes the gallery list so the thumbnail shows the
                        // new photo.
                        val savedPath = ImageSaver.saveBitmap(outputBitmap, context)
                        context.sendBroadcast(
                            Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://$savedPath"))
                        )
                        ensurePhotoList()
                        // The point record goes into a room file looked up by name, or created
                        // when none is found. If both calls give null, the exception is caught
                        // below and reported as a failed save; by then saveBitmap has already
                        // written the image file.
                        val roomFile = data.findRoomFileByName("水印相机")
                            ?: data.createRoomFiles("水印相机")
                            ?: throw IllegalStateException("未找到水印文件目录")
                        val pointData = RoomPoint()
                        // Coordinates are stored only when the latitude and longitude lines are
                        // shown and the label no longer ends with the pending suffix; otherwise
                        // the point's coordinates stay unset.
                        if (showLatLngMark && !latitudeText.value.endsWith("正在获取...")) {
                            // Style "1" stores the displayed coordinate text as it is, with the
                            // prefix removed. Any other style value passes that text through
                            // DmsConverter.dmsToDecimalString.
                            if (latLngStyle.value == "1") {
                                pointData.wgsLatitude = latitudeText.value.replace("纬度:", "")
                                pointData.wgsLongitude = longitudeText.value.replace("经度:", "")
                            } else {
                                pointData.wgsLatitude = DmsConverter.dmsToDecimalString(latitudeText.value.replace("纬度:", ""))
                                pointData.wgsLongitude = DmsConverter.dmsToDecimalString(longitudeText.value.replace("经度:", ""))
                            }
                        }
                        // The point's name is the displayed time without its prefix. Altitude and
                        // address are left empty when their lines are hidden, while the
                        // description is stored in every case.
                        pointData.name = timeText.replace("时间:", "")
                        pointData.altitude = if (showElevationMark) altitudeValue.value else ""
                        pointData.describe = describeText.replace("描述:", "")
                        pointData.address = if (showAddressMark) addressText.value.replace("地址:", "") else ""
                        // A missing room file id is passed as 0. The picture is linked only when
                        // the created point comes back with an id.
                        val savedPoint = data.createRoomPointData(roomFile.id ?: 0L, pointData)
                        savedPoint?.id?.let { data.createPictureData(it, savedPath) }
                        Toast.makeText(context, "照片保存成功！", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Log.e("CameraCompose", "保存失败", e)
                        Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show()
                    } finally {
                        // Runs on both success and failure, so the review view closes and the
                        // viewfinder returns after every save attempt that reached the try.
                        capturedBitmap.value = null
                    }
                }) {
                    Icon(Icons.Filled.Check, contentDescription = null, tint = Color.White)
                }
            }

            // Landscape puts the buttons in a right-hand column with Save on top. Portrait puts
            // them in a top row with Retake on the left.
            if (isLandscape) {
                Column(
                    modifier = Modifier
                        .width(120.dp)
                        .fillMaxHeight()
                        .align(Alignment.CenterEnd)
                        .navigationBarsPadding()
                        .padding(vertical = 32.dp),
                    verticalArrangement = Arrangement.SpaceAround,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    saveButton()
                    retakeButton()
                }
            } else {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                        .statusBarsPadding()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    retakeButton()
                    saveButton()
                }
            }
        } else {
            /* ---------- 取景 ---------- */
            Box(
                modifier = Modifier
                    .then(if (isLandscape) Modifier.fillMaxHeight() else Modifier.fillMaxWidth())
                    .align(Alignment.Center)
                    .aspectRatio(
                        if (isLandscape) {
                            // In portrait the ratio is inverted: 3:4 gives width over height of
                            // 0.75, so a full-width box is taller than it is wide. This box's
                            // measured size becomes previewSize for the save scale.
                            if (isWideAspect) 16f / 9f else 4f / 3f
                        } else {
                            if (isWideAspect) 9f / 16f else 3f / 4f
                        }
                    )
                    .onGloballyPositioned { previewSize = it.size }
                    .zIndex(0f)
            ) {
                // The factory returns the remembered PreviewView, so recompositions do not create
                // a new view. The settings repeated here match the ones set when it was
                // remembered.
                AndroidView(
                    factory = {
                        previewView.apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                            scaleType = PreviewView.ScaleType.FIT_CENTER
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )
                val watermarkLines = ArrayList<String>()
                if (showLatLngMark) {
                    watermarkLines.add(latitudeText.value)
                    watermarkLines.add(longitudeText.value)
                }
                if (showElevationMark) {
                    watermarkLines.add(elevationText.value)
                }
                if (showTime) {
                    watermarkLines.add(timeText)
                }
                if (showAddressMark) {
                    watermarkLines.add(addressText.value)
                }
                if (showDescribe) {
                    watermarkLines.add(describeText)
                }
                // Same edit hook as in the review view, so the description can be changed before
                // or after shooting.
                WatermarkContent(watermarkStyle, watermarkLines, watermarkStyleColor) {
                    photoDescribeText = describeText.substringAfter(":")
                    isEditingDescribe = true
                }
            }

            // Toggling the ratio rebuilds ImageCapture and rebinds the camera. The 4:3 setting is
            // labeled 3:4, the portrait orientation of the same ratio.
            val aspectToggle: @Composable () -> Unit = {
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .border(1.3.dp, Color.White, RoundedCornerShape(8.dp))
                        .clickable { isWideAspect = !isWideAspect },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = if (isWideAspect) "16:9" else "3:4",
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            val flashButton: @Composable () -> Unit = {
                IconButton(onClick = {
                    // 关闭 -> 开启 -> 自动 -> 关闭
                    flashMode = when (flashMode) {
                        ImageCapture.FLASH_MODE_ON -> ImageCapture.FLASH_MODE_AUTO
                        ImageCapture.FLASH_MODE_OFF -> ImageCapture.FLASH_MODE_ON
                        else -> ImageCapture.FLASH_MODE_OFF
                    }
                }) {
                    // ON and OFF have their own icons. Any other value shows the auto icon, and
                    // the cycle above sets AUTO as the only other mode.
                    Icon(
                        imageVector = when (flashMode) {
                            ImageCapture.FLASH_MODE_ON -> Icons.Filled.FlashOn
                            ImageCapture.FLASH_MODE_OFF -> Icons.Filled.FlashOff
                            else -> Icons.Filled.FlashAuto
                        },
                        contentDescription = "闪光灯",
                        tint = Color.White
                    )
                }
            }
            // Requests the opposite of the current orientation. Once set, the activity stays
            // locked to that orientation instead of following the sensor.
            val rotateButton: @Composable () -> Unit = {
                IconButton(onClick = {
                    (context as? Activity)?.requestedOrientation = if (isLandscape) {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                }) {
                    Icon(Icons.Filled.ScreenRotation, contentDescription = null, tint = Color.White)
                }
            }
            // Switching the lens changes only the selector key of the binding effect, and the
            // existing ImageCapture instance is reused.
            val switchLensButton: @Composable () -> Unit = {
                IconButton(onClick = {
                    lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                        CameraSelector.LENS_FACING_FRONT
                    } else {
                        CameraSelector.LENS_FACING_BACK
                    }
                }) {
                    Icon(Icons.Filled.Cameraswitch, contentDescription = null, tint = Color.White)
                }
            }
            // Opens the camera settings screen. On return, the resume observer rereads the display
            // settings.
            val settingsButton: @Composable () -> Unit = {
                IconButton(onClick = {
                    context.startActivity(Intent(context, CameraSettingsActivity::class.java))
                }) {
                    Icon(Icons.Filled.Settings, contentDescription = null, tint = Color.White)
                }
            }
            // Without gallery permission the button asks the caller. Otherwise it opens the viewer
            // on the newest photo, which is the last entry of the oldest-first list, with deleting
            // disabled.
            val galleryButton: @Composable () -> Unit = {
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .clip(CircleShape)
                        .background(Color.DarkGray)
                        .clickable {
                            if (!hasGalleryPermission) {
                                onRequestGalleryPermissions()
                                Toast.makeText(context, "授权相册权限后可查看历史照片", Toast.LENGTH_SHORT).show()
                            } else if (galleryPaths.value.isNotEmpty()) {
                                PhotoViewer.builder()
                                    .setPhotos(ArrayList(galleryPaths.value))
                                    .setCurrentItem(galleryPaths.value.size - 1)
                                    .setShowDeleteButton(false)
                                    .start(context as Activity)
                            } else {
                                Toast.makeText(context, "暂无照片", Toast.LENGTH_SHORT).show()
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The thumbnail is the newest photo, loaded with Glide. An empty list, which
                    // includes the no-permission case, shows a camera icon that is grayed out when
                    // permission is missing.
                    if (galleryPaths.value.isNotEmpty()) {
                        GlideImage(
                            model = galleryPaths.value.last(),
                            contentDescription = "图库",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        Icon(
                            Icons.Filled.PhotoCamera,
                            contentDescription = "图库",
                            tint = if (hasGalleryPermission) Color.White else Color.Gray
                        )
                    }
                }
            }
            val shutterButton: @Composable () -> Unit = {
                Box(
                    modifier = Modifier
                        .size(80.dp)
                        .clip(CircleShape)
                        .background(Color.White)
                        .clickable {
                            // The capture result is delivered on the main executor to
                            // CapturedPhotoCallback, which is given capturedBitmap and context.
                            // Once that state holds a bitmap, the screen switches to review.
                            val executor = ContextCompat.getMainExecutor(context)
                            imageCapture.takePicture(executor, CapturedPhotoCallback(capturedBitmap, context))
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Filled.PhotoCamera,
                        contentDescription = "拍照",
                        modifier = Modifier.size(36.dp),
                        tint = Color.Black
                    )
                }
            }
            // Cycles 0, 1, 2, 3 and back to 0, since (3 + 1) % 4 = 0. The choice is saved under
            // the same key that the startup normalization reads.
            val styleButton: @Composable () -> Unit = {
                IconButton(onClick = {
                    watermarkStyle = (watermarkStyle + 1) % 4
                    prefs.edit().putInt("camera_compose_watermark_style", watermarkStyle).apply()
                }) {
                    Icon(Icons.Filled.Style, contentDescription = null, tint = Color.White)
                }
            }

            if (isLandscape) {
                // In landscape the top controls are laid over a box with the same 4:3 or 16:9
                // ratio as the preview, so they span the image rather than the whole screen.
                // zIndex keeps them above the preview.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .align(Alignment.Center)
                        .aspectRatio(if (isWideAspect) 16f / 9f else 4f / 3f)
                        .zIndex(3f)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.TopCenter)
                            .statusBarsPadding()
                            .displayCutoutPadding()
                            .padding(horizontal = 24.dp, vertical = 18.dp)
                            .zIndex(5f),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        aspectToggle()
                        flashButton()
                        rotateButton()
                        switchLensButton()
                        settingsButton()
                    }
                }
                // Column of shooting controls at the right edge, drawn above the preview by its
                // zIndex.
                Column(
                    modifier = Modifier
                        .width(120.dp)
                        .fillMaxHeight()
                        .align(Alignment.CenterEnd)
                        .navigationBarsPadding()
                        .padding(vertical = 16.dp)
                        .zIndex(4f),
                    verticalArrangement = Arrangement.SpaceEvenly,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    styleButton()
                    shutterButton()
                    galleryButton()
                }
            } else {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                        .statusBarsPadding()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    aspectToggle()
                    flashButton()
                    rotateButton()
                    switchLensButton()
                    settingsButton()
                }

                // Shown only in portrait, whenever any of the three permissions is missing.
                // Tapping it asks the caller for the optional permissions.
                if (!(hasLocationPermission && hasGalleryPermission && hasStoragePermission)) {
                    Row(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .statusBarsPadding()
                            .padding(start = 16.dp, top = 72.dp, end = 16.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0xAA000000))
                            .clickable { onRequestOptionalPermissions() }
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Starts with the reduced-mode notice and appends one clause for each
                        // missing permission, so with only storage missing it carries a single
                        // extra clause.
                        val hint = StringBuilder()
                        hint.append("当前为精简模式")
                        if (!hasLocationPermission) {
                            hint.append("，无定位水印")
                        }
                        if (!hasGalleryPermission) {
                            hint.append("，相册受限")
                        }
                        if (!hasStoragePermission) {
                            hint.append("，保存需存储授权")
                        }
                        Text(
                            text = hint.toString(),
                            color = Color.White,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }

                // Gallery and style buttons sit in equal-weight boxes on either side, which keeps
                // the shutter centered whatever their sizes.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(bottom = 32.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        galleryButton()
                    }
                    shutterButton()
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        styleButton()
                    }
                }
            }
        }
    }

    /* ---------- 编辑描述 ---------- */
    if (isEditingDescribe) {
        // Shown on top of either branch while editing. Confirm adds the prefix back, so typing
        // "north gate" gives the description prefix followed by "north gate". Dismissing or
        // cancelling keeps the old description.
        AlertDialog(
            onDismissRequest = { isEditingDescribe = false },
            confirmButton = {
                TextButton(onClick = {
                    describeText = "描述:" + photoDescribeText
                    isEditingDescribe = false
                }) {
                    Text("确定")
                }
            },
            dismissButton = {
                TextButton(onClick = { isEditingDescribe = false }) {
                    Text("取消")
                }
            },
            title = { Text("编辑描述") },
            text = {
                OutlinedTextField(
                    value = photoDescribeText,
                    onValueChange = { photoDescribeText = it },
                    singleLine = true
                )
            }
        )
    }
}
