/*
 * Builds a settings screen where the user picks an overlay color, a coordinate style and whether
 * each of six items is shown, saving every choice to SharedPreferences. onCreate opens the
 * preferences file, copies stored values into Compose state holders, then renders
 * showSettingsScreen. Each UI callback writes the state holder first, so the screen recomposes at
 * once, and then persists the value. Color changes go through a ColorPickerDialog, whose result
 * comes back through onColorSelected. Both the system back press and the panel's back action
 * finish with RESULT_OK and a fade animation.
 */
package com.zalronex.coordinatemap.Activity.settings

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.zalronex.coordinatemap.R
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import compat.EdgeToEdgeHelper
import app.settings.style.showSettingsScreen
import theme.AppTheme

/**
 * Implements ColorPickerDialogListener so the picker dialog can return its result to this
 * activity.
 */
class CameraSettingsActivity : AppCompatActivity(), ColorPickerDialogListener {
    companion object {
        /**
         * These key strings identify values already stored on the device, so changing any of them
         * makes earlier saved choices unreadable and falls back to the defaults.
         */
        private const val PREF_CAMERA_COLOR = "camera_color"
        private const val PREF_CAMERA_LATLNG = "camera_latlng"
        private const val PREF_CAMERA_LATLNG_STYLE = "camera_latlng_style"
        private const val PREF_CAMERA_ELEVATION = "camera_elevation"
        private const val PREF_CAMERA_PHONE = "camera_phone"
        private const val PREF_CAMERA_TIME = "camera_time"
        private const val PREF_CAMERA_ADDRESS = "camera_adress"
        private const val PREF_CAMERA_DESCRIBE = "camera_describe"

        /**
         * Dialog id for the color picker; onColorSelected ignores results whose id differs.
         */
        private const val REQUEST_COLOR_PICKER = 1001
    }
    private lateinit var prefs: SharedPreferences
    /**
     * The Compose state holders use the same defaults as loadPreferences, so the first frame
     * matches a fresh install even before loading.
     */
    private val cameraColor = mutableIntStateOf(Color.WHITE)
    private val latLngStyle = mutableStateOf("1")
    private val latLngVisible = mutableStateOf(true)
    private val elevationVisible = mutableStateOf(true)
    private val phoneVisible = mutableStateOf(true)
    private val timeVisible = mutableStateOf(true)
    private val addressVisible = mutableStateOf(true)
    private val describeVisible = mutableStateOf(true)
    /**
     * Controls whether the coordinate-style dialog is open; it is never persisted, so a recreated
     * activity starts with the dialog closed.
     */
    private val customStyleSelected = mutableStateOf(false)

    private fun getLatLngVisible(): Boolean = latLngVisible.value
    private fun getPhoneVisible(): Boolean = phoneVisible.value
    private fun getCustomStyleSelected(): Boolean = customStyleSelected.value
    private fun getTimeVisible(): Boolean = timeVisible.value
    private fun getCameraColor(): Int = cameraColor.intValue

    private fun setCameraColor(color: Int) {
        cameraColor.intValue = color
    }

    private fun setLatLngStyle(style: String) {
        latLngStyle.value = style
    }

    private fun setLatLngVisible(visible: Boolean) {
        latLngVisible.value = visible
    }

    private fun setElevationVisible(visible: Boolean) {
        elevationVisible.value = visible
    }

    private fun setPhoneVisible(visible: Boolean) {
        phoneVisible.value = visible
    }

    private fun setTimeVisible(visible: Boolean) {
        timeVisible.value = visible
    }

    private fun setAddressVisible(visible: Boolean) {
        addressVisible.value = visible
    }

    private fun setDescribeVisible(visible: Boolean) {
        describeVisible.value = visible
    }

    private fun setCustomStyleSelected(selected: Boolean) {
        customStyleSelected.value = selected
    }

    @Composable
    private fun renderSettingsContent() {
        BackHandler { dismissScreen() }
        AppTheme { renderSettingsPanel() }
    }

    @Composable
    private fun renderSettingsPanel() {
        // The stored camera color int is passed as titleTextSize, and clicks on that row open the
        // color picker.
        showSettingsScreen(
            titleTextSize = getCameraColor(),
            showLatLngStyle = getLatLngStyle(),
            showCoordinate = getLatLngVisible(),
            showAltitude = getElevationVisible(),
            showPhoneInfo = getPhoneVisible(),
            showDate = getTimeVisible(),
            showLocation = getAddressVisible(),
            showDescription = getDescribeVisible(),
            isShowLatLngStyleDialog = getCustomStyleSelected(),
            onBackClick = { dismissPanel() },
            onTextSizeClick = { onPickColorClicked() },
            onLatLngStyleClick = { enableCustomStyle() },
            onDismissLatLngStyleDialog = { disableCustomStyle() },
            onSelectLatLngStyle = { selectLatLngStyle(it) },
            onShowCoordinateChange = { toggleLatLng(it) },
            onShowAltitudeChange = { toggleElevation(it) },
            onShowPhoneInfoChange = { togglePhone(it) },
            onShowDateChange = { toggleTime(it) },
            onShowLocationChange = { toggleAddress(it) },
            onShowDescriptionChange = { toggleDescribe(it) }
        )
    }

    private fun getLatLngStyle(): String = latLngStyle.value

    private fun getAddressVisible(): Boolean = addressVisible.value

    private fun getDescribeVisible(): Boolean = describeVisible.value

    private fun getElevationVisible(): Boolean = elevationVisible.value

    private fun dismissScreen() {
        closeWithResult()
    }

    private fun dismissPanel() {
        closeWithResult()
    }

    private fun onPickColorClicked() {
        openColorPicker()
    }

    private fun enableCustomStyle() {
        setCustomStyleSelected(true)
    }

    private fun disableCustomStyle() {
        setCustomStyleSelected(false)
    }

    private fun selectLatLngStyle(style: String) {
        saveLatLngStyle(style)
    }

    private fun toggleLatLng(visible: Boolean) {
        // Each toggle shares saveBooleanPref, pairing one preference key with the setter of its
        // matching state holder.
        saveBooleanPref(PREF_CAMERA_LATLNG, visible) { setLatLngVisible(it) }
    }

    private fun toggleElevation(visible: Boolean) {
        saveBooleanPref(PREF_CAMERA_ELEVATION, visible) { setElevationVisible(it) }
    }

    private fun togglePhone(visible: Boolean) {
        saveBooleanPref(PREF_CAMERA_PHONE, visible) { setPhoneVisible(it) }
    }

    private fun toggleTime(visible: Boolean) {
        saveBooleanPref(PREF_CAMERA_TIME, visible) { setTimeVisible(it) }
    }

    private fun toggleAddress(visible: Boolean) {
        saveBooleanPref(PREF_CAMERA_ADDRESS, visible) { setAddressVisible(it) }
    }

    private fun toggleDescribe(visible: Boolean) {
        saveBooleanPref(PREF_CAMERA_DESCRIBE, visible) { setDescribeVisible(it) }
    }
    /**
     * Reads every stored value, with defaults for missing keys. On a fresh install this gives
     * Color.WHITE, style "1" and all six items visible. The elvis operator covers a null string so
     * latLngStyle is never null.
     */
    private fun loadPreferences() {
        setCameraColor(prefs.getInt(PREF_CAMERA_COLOR, Color.WHITE))
        setLatLngStyle(prefs.getString(PREF_CAMERA_LATLNG_STYLE, "1") ?: "1")
        setLatLngVisible(prefs.getBoolean(PREF_CAMERA_LATLNG, true))
        setElevationVisible(prefs.getBoolean(PREF_CAMERA_ELEVATION, true))
        setPhoneVisible(prefs.getBoolean(PREF_CAMERA_PHONE, true))
        setTimeVisible(prefs.getBoolean(PREF_CAMERA_TIME, true))
        setAddressVisible(prefs.getBoolean(PREF_CAMERA_ADDRESS, true))
        setDescribeVisible(prefs.getBoolean(PREF_CAMERA_DESCRIBE, true))
    }

    private fun openColorPicker() {
        // The dialog starts from the current color with alpha forced opaque, and the alpha slider
        // is hidden, so the user can only choose fully opaque colors.
        ColorPickerDialog.newBuilder()
            .setDialogId(REQUEST_COLOR_PICKER)
            .setShowAlphaSlider(false)
            .setDialogType(1)
            .setColor(opaqueColor(getCameraColor()))
            .show(this@CameraSettingsActivity)
    }

    /**
     * Rebuilds the color from its RGB channels, which sets alpha to 0xFF; for example 0x80FF0000
     * becomes 0xFFFF0000.
     */
    private fun opaqueColor(color: Int): Int = Color.rgb(
        Color.red(color),
        Color.green(color),
        Color.blue(color)
    )

    private fun saveBooleanPref(key: String, value: Boolean, onChange: (Boolean) -> Unit) {
        // Updates UI state before the write. The core-ktx edit block applies asynchronously by
        // default, so the screen does not wait for disk.
        onChange(value)
        prefs.edit {
            putBoolean(key, value)
        }
    }

    /**
     * Choosing a style also closes the style dialog by clearing customStyleSelected, then stores
     * the style string.
     */
    private fun saveLatLngStyle(style: String) {
        setLatLngStyle(style)
        setCustomStyleSelected(false)
        prefs.edit {
            putString(PREF_CAMERA_LATLNG_STYLE, style)
        }
    }

    private fun closeWithResult() {
        // The result is RESULT_OK whether or not anything changed, so the caller cannot tell from
        // it if settings were edited.
        setResult(RESULT_OK)
        // The transition override is set before finish() so that it applies to this close.
        applyFadeTransition()
        finish()
    }

    private fun applyFadeTransition() {
        // API 34 and later use overrideActivityTransition for the close animation. Older versions
        // fall back to the deprecated overridePendingTransition, which has the same fade effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                Activity.OVERRIDE_TRANSITION_CLOSE,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    /**
     * Matches the file name PreferenceManager uses for default shared preferences, so other code
     * reading the defaults sees these values.
     */
    private fun getPrefsName(): String = "${packageName}_preferences"

    override fun onColorSelected(dialogId: Int, color: Int) {
        // Only the color picker opened by openColorPicker is handled; other dialog ids are
        // ignored.
        if (dialogId == REQUEST_COLOR_PICKER) {
            // Alpha is stripped the same way opaqueColor does it, so the stored color is always
            // opaque.
            setCameraColor(
                android.graphics.Color.rgb(
                    Color.red(color),
                    Color.green(color),
                    Color.blue(color)
                )
            )
            prefs.edit {
                // Writes the value just put into state, keeping the preference and the UI in step.
                putInt(PREF_CAMERA_COLOR, getCameraColor())
            }
        }
    }

    /**
     * Dismissing the picker without choosing leaves the color unchanged, so nothing needs
     * handling.
     */
    override fun onDialogDismissed(dialogId: Int) = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Gives a transparent dark status bar and a navigation bar in the window background color.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(
                ContextCompat.getColor(this, R.color.windowBackground)
            )
        )
        EdgeToEdgeHelper.configureWindow(window, isLightMode = false)
        // prefs must be set before loadPreferences and before any callback runs, because all of
        // them use the lateinit field.
        prefs = getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE)
        loadPreferences()
        // The content reads the state holders, so later setter calls recompose the screen without
        // further wiring.
        setContent {
            renderSettingsContent()

        }
    }

}
