/*
 * Shows a Compose settings screen whose values live in the preferences object returned by
 * `data.getDefaultSharedPreferences`. Eight Compose state fields mirror the stored values. They
 * are filled in `onCreate` and again in each `onResume`, and the screen reads them through getters
 * so that any setter call recomposes it. Choice-list picks go through `savePreference`, which
 * writes a string and then updates the matching state. Switch toggles update state first and then
 * write a boolean. Logging off overwrites the stored user, sets vip to 0 and opens the main map
 * activity with a cleared back stack.
 */
package com.zalronex.coordinatemap.Activity.settings

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.widget.Toast

import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

import androidx.appcompat.app.AppCompatActivity

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf

import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.WindowCompat

import tracking.ActivityTracker

import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.DataModel.model.Bean.UserInfo
import com.zalronex.coordinatemap.R

class SettingActivity : AppCompatActivity() {
    /**
     * Choice values are kept as the strings from the `*_value` resource arrays, and their default
     * "1" matches the fallback used in `loadPreferences`.
     */
    private val gpsRate = mutableStateOf("1")
    private val coordinateFormat = mutableStateOf("1")
    private val markerSize = mutableStateOf("1")
    private val textSize = mutableStateOf("1")
    private val showDistance = mutableStateOf(true)
    private val showName = mutableStateOf(true)
    private val showCluster = mutableStateOf(true)
    private val enableRotation = mutableStateOf(false)
    /**
     * A non-null item means the option dialog for that item is open, and setting it back to null
     * closes that dialog.
     */
    private val selectedItem = mutableStateOf<SettingListItem?>(null)
    private val logoutDialogVisible = mutableStateOf(false)
    /**
     * Assigned in `onCreate` before any read; touching it earlier throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var preferences: SharedPreferences

    override fun onResume() {
        super.onResume()
        // Re-reading here picks up values changed while the activity was paused; `onCreate` has
        // already set `preferences` by the time this runs.
        loadPreferences()
        ActivityTracker.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        ActivityTracker.onPause(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(ContextCompat.getColor(this, R.color.windowBackground))
        )
        // Lets content draw behind the transparent status bar set just above.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Must come before `loadPreferences` on the next lines, since that reads this lateinit
        // field.
        preferences = data.getDefaultSharedPreferences(this)
        data.get().addActivity(this)
        // Loading before `setContent` makes the first frame show stored values instead of the
        // "1"/true/false defaults.
        loadPreferences()
        setContent {
            MaterialTheme {
                SettingsContent()
            }
        }
    }

    /**
     * Each getter reads a State's value during composition, so Compose tracks those states;
     * `buildSettingItems` also runs on every recomposition and re-reads the string arrays.
     */
    @Composable
    private fun SettingsContent() {
        // Back only finishes the activity, because every change has already been written by its
        // own callback.
        BackHandler(onBack = { finish() })
        SettingScreen(
            options = buildSettingItems(),
            displayDistance = getShowDistance(),
            displayName = getShowName(),
            clusterEnabled = getShowCluster(),
            rotationEnabled = getEnableRotation(),
            dialogItem = getSelectedItem(),
            showLogoffDialog = getLogoutDialogVisible(),
            onBack = { finish() },
            onItemClick = { setSelectedItem(it) },
            onDismissDialog = { setSelectedItem(null) },
            onSelectionChange = { item, option ->
                savePreference(item.key, option.value)
                setSelectedItem(null)
            },
            onDistanceChange = { enabled ->
                setShowDistance(enabled)
                preferences.edit {
                    // Each toggle updates state before persisting; the `edit` KTX block applies
                    // asynchronously by default, so the UI does not wait for disk.
                    putBoolean(KEY_DISTANCE, enabled)
                }
            },
            onNameChange = { enabled ->
                setShowName(enabled)
                preferences.edit {
                    putBoolean(KEY_NAME, enabled)
                }
            },
            onClusterChange = { enabled ->
                setShowCluster(enabled)
                preferences.edit {
                    putBoolean(KEY_CLUSTER, enabled)
                }
            },
            onRotationChange = { enabled ->
                setEnableRotation(enabled)
                preferences.edit {
                    putBoolean(KEY_ROTATION, enabled)
                }
            },
            onLogoff = { setLogoutDialogVisible(true) },
            onLogoffDismiss = { setLogoutDialogVisible(false) },
            onLogoffConfirm = { logout() }
        )
    }

    private fun setSelectedItem(item: SettingListItem?) {
        selectedItem.value = item
    }

    private fun setGpsRate(value: String) {
        gpsRate.value = value
    }

    private fun setCoordinateFormat(value: String) {
        coordinateFormat.value = value
    }

    private fun setMarkerSize(value: String) {
        markerSize.value = value
    }

    private fun setTextSize(value: String) {
        textSize.value = value
    }

    private fun setShowDistance(enabled: Boolean) {
        showDistance.value = enabled
    }

    private fun setShowName(enabled: Boolean) {
        showName.value = enabled
    }

    private fun setShowCluster(enabled: Boolean) {
        showCluster.value = enabled
    }

    private fun setEnableRotation(enabled: Boolean) {
        enableRotation.value = enabled
    }

    private fun setLogoutDialogVisible(visible: Boolean) {
        logoutDialogVisible.value = visible
    }

    /**
     * Missing keys fall back to defaults, and `?: "1"` also covers `getString` returning null. For
     * example, with no stored "gps_rate" the state becomes "1".
     */
    private fun loadPreferences() {
        setGpsRate(preferences.getString(KEY_GPS_RATE, "1") ?: "1")
        setCoordinateFormat(preferences.getString(KEY_COORDINATE_FORMAT, "1") ?: "1")
        setMarkerSize(preferences.getString(KEY_MARKER_SIZE, "1") ?: "1")
        setTextSize(preferences.getString(KEY_TEXT_SIZE, "1") ?: "1")
        setShowDistance(preferences.getBoolean(KEY_DISTANCE, true))
        setShowName(preferences.getBoolean(KEY_NAME, true))
        setShowCluster(preferences.getBoolean(KEY_CLUSTER, true))
        setEnableRotation(preferences.getBoolean(KEY_ROTATION, false))
    }

    /**
     * The string is stored for any key, but only the four listed keys update a state field. A key
     * outside the `when` is still saved but changes nothing on screen.
     */
    private fun savePreference(key: String, value: String) {
        preferences.edit {
            putString(key, value)
        }
        when (key) {
            KEY_GPS_RATE -> setGpsRate(value)
            KEY_COORDINATE_FORMAT -> setCoordinateFormat(value)
            KEY_MARKER_SIZE -> setMarkerSize(value)
            KEY_TEXT_SIZE -> setTextSize(value)
        }
    }

    /**
     * List order is the display order. Each `selectedValue` comes from current state, so a saved
     * choice shows up on the next recomposition.
     */
    private fun buildSettingItems(): List<SettingListItem> {
        return listOf(
            SettingListItem(
                key = KEY_GPS_RATE,
                title = getString(R.string.setting_gps_refresh_rate),
                options = loadOptionList(R.array.gps_rate, R.array.gps_rate_value),
                selectedValue = getTextGpsRate()
            ),
            SettingListItem(
                key = KEY_COORDINATE_FORMAT,
                title = getString(R.string.setting_coordinate_display_format),
                options = loadOptionList(R.array.update_rate, R.array.update_rate_value),
                selectedValue = getCoordinateFormat()
            ),
            SettingListItem(
                key = KEY_MARKER_SIZE,
                title = getString(R.string.setting_marker_size),
                options = loadOptionList(R.array.marker_size, R.array.marker_size_value),
                selectedValue = getMarkerSize()
            ),
            SettingListItem(
                key = KEY_TEXT_SIZE,
                title = getString(R.string.setting_text_size),
                options = loadOptionList(R.array.text_size, R.array.text_size_value),
                selectedValue = getTextSize()
            )
        )
    }

    /**
     * Label i is shown to the user while value i is what `savePreference` stores. Extra entries in
     * the longer array are dropped.
     */
    private fun loadOptionList(labelArrayId: Int, valueArrayId: Int): List<SettingOption> {
        val labels = resources.getStringArray(labelArrayId)
        val values = resources.getStringArray(valueArrayId)
        // Pairs labels with values up to the shorter of the two arrays
        return labels.zip(values) { label, value ->
            SettingOption(label, value)
        }
    }

    /**
     * Plain reads of state values, used only inside `SettingsContent` so that reads happen during
     * composition.
     */
    private fun getTextGpsRate() = gpsRate.value

    private fun getCoordinateFormat() = coordinateFormat.value

    private fun getMarkerSize() = markerSize.value

    private fun getTextSize() = textSize.value

    private fun getShowDistance() = showDistance.value

    private fun getShowName() = showName.value

    private fun getShowCluster() = showCluster.value

    private fun getEnableRotation() = enableRotation.value

    private fun getSelectedItem() = selectedItem.value

    private fun getLogoutDialogVisible() = logoutDialogVisible.value

    /**
     * The dialog is hidden first, so it is not visible while the activity finishes.
     */
    private fun logout() {
        setLogoutDialogVisible(false)
        // Overwrites the stored user with a `UserInfo` whose four fields are all set empty,
        // instead of removing it.
        SpUtils.setUser(
            UserInfo().apply {
                username = ""
                id = ""
                phone = ""
                password = ""
            }
        )
        SpUtils.setVip(0)
        Toast.makeText(this, getString(R.string.setting_logoff_success), Toast.LENGTH_SHORT).show()
        startActivity(
            Intent(this, MainMapsComposeActivity::class.java).apply {
                // With `CLEAR_TOP`, an existing `MainMapsComposeActivity` in the task has the
                // activities above it finished and then receives this intent.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        )
        // Finishing here keeps the settings screen out of the back stack after logoff.
        finish()
    }

    /**
     * These strings are the stored preference names, so renaming one leaves its old saved value
     * unread and restores the default.
     */
    companion object {
        private const val KEY_GPS_RATE = "gps_rate"
        private const val KEY_COORDINATE_FORMAT = "coordinatedisplayformat"
        private const val KEY_MARKER_SIZE = "pre_markersize"
        private const val KEY_TEXT_SIZE = "pre_textsize"
        private const val KEY_DISTANCE = "pre_isshow_distance"
        private const val KEY_NAME = "pre_isshow_name"
        private const val KEY_CLUSTER = "pre_iscluster"
        private const val KEY_ROTATION = "pre_enable_rotation"
    }
}
