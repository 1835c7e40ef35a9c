/*
 * Runs the camera flow in Compose and keeps the camera, location, media and storage-write grants
 * in Compose state, so the UI recomposes whenever one changes. onCreate reads the current grants.
 * If the camera is not granted, it sets a pending flag that shows a consent dialog, and confirming
 * that dialog starts the camera request through PermissionRequest; its callback rechecks the grant
 * and marks the camera phase ready. Once the camera is granted, CameraScreen is shown, and its
 * callbacks request location, media and (below API 29) write permissions through one shared
 * multiple-permission launcher. That launcher's result refreshes the state and shows a short Toast
 * when location, or a media read permission needed on the current API level, is still missing.
 */
package com.zalronex.coordinatemap.Activity.camera

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import app.camera.CameraPhaseGate
import app.camera.CameraScreen
import app.zallera.MainMapsComposables
import permission.PermissionCallback
import permission.PermissionRequest
import permissionui.PermissionFilter
import rationale.RationaleMessage
import scheduler.Schedulers2
import tracking.ActivityTracker

class CameraComposeActivity : ComponentActivity() {
    /**
     * Each flag is Compose state, so reads inside the composable functions subscribe to it and the
     * setters below trigger recomposition of composeMainContent without any other refresh call.
     */
    private val cameraGranted = mutableStateOf(false)
    /**
     * Starts equal to the camera grant and becomes true once the camera request callback runs,
     * whatever its outcome.
     */
    private val cameraReady = mutableStateOf(false)
    /**
     * True while the consent dialog should be shown; set in onCreate when the camera is missing
     * and again by CameraPhaseGate's request callback.
     */
    private val permissionPending = mutableStateOf(false)
    private val locationGranted = mutableStateOf(false)
    private val mediaGranted = mutableStateOf(false)
    private val storageWriteGranted = mutableStateOf(false)

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity reaches STARTED; all three request methods share this launcher, so they all end in
     * this same result handler.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { resultMap ->
        refreshPermissionState()
        // The result map is not read; grants are re-read by refreshPermissionState just above,
        // which also updates the state CameraScreen reads.
        val locationOk = isLocationGranted()
        // Media counts as missing only where isAndroidScopedStorage is true; on API 29–32
        // hasMediaPermission returns true, so no media item is listed there.
        val mediaMissing = !isMediaGranted() && isAndroidScopedStorage()
        if (!locationOk || mediaMissing) {
            // Example: on API 33 with location denied and images granted, the list holds only the
            // location item and the Toast names just that one.
            val missingCritical = buildList {
                if (!locationOk) add("定位水印")
                if (mediaMissing) add("相册访问")
            }
            val text = missingCritical.joinToString("、")
            if (text.isNotBlank()) {
                Toast.makeText(
                    this,
                    "未授予${text}权限，仍可拍照，但对应增强功能将不可用",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * The composable chain is theme, then a full-size black surface, then the permission-dependent
     * content; each helper reads state through the activity it is given.
     */
    @Composable
    private fun composeContentPage(activity: CameraComposeActivity) {
        MaterialTheme {
            composeRootBox(activity)
        }
    }

    @Composable
    private fun composeRootBox(activity: CameraComposeActivity) {
        Surface(modifier = Modifier.fillMaxSize(), color = Color.Black) {
            composeMainContent(activity)
        }
    }

    @Composable
    private fun composeMainContent(activity: CameraComposeActivity) {
        // The choice between the two screens rests on the camera grant alone; because it reads
        // Compose state, the switch happens as soon as the request callback updates the grant.
        if (activity.isCameraGranted()) {
            // remember(activity) keeps each callback the same instance across recompositions. The
            // gallery callback requests without write storage, the save callback always includes
            // it, and the optional callback includes it only while it is not yet granted.
            CameraScreen(
                hasLocationPermission = activity.isLocationGranted(),
                hasGalleryPermission = activity.isMediaGranted(),
                hasStoragePermission = activity.isStorageWriteGranted(),
                onRequestOptionalPermissions = remember(activity) { { requestRetryPermissions(activity) } },
                onRequestGalleryPermissions = remember(activity) { { requestInitialPermissions(activity) } },
                onRequestSavePermissions = remember(activity) { { requestAllPermissions(activity) } }
            )
        } else {
            // The request callback here only reopens the consent dialog; the camera permission
            // itself is requested after the user confirms there.
            CameraPhaseGate(
                isCameraReady = activity.isCameraReady(),
                onRequestPermission = remember(activity) { { showPermissionPrompt(activity) } },
                onFinish = remember(activity) { { finishActivity(activity) } }
            )
        }

        // Asks before the camera permission is requested; cancelling closes the screen
        if (activity.isPermissionPending()) {
            // onDismissRequest does nothing, so tapping outside or pressing back leaves the dialog
            // open; only the two buttons close it.
            val onDismiss = remember { { emptyAction() } }
            AlertDialog(
                onDismissRequest = onDismiss,
                confirmButton = { composeSettingsDialog(activity) },
                dismissButton = { composeCancelDialog(activity) },
                title = MainMapsComposables.requestCameraTextLambda,
                text = MainMapsComposables.cameraPermissionTextLambda
            )
        }
    }

    @Composable
    private fun composeSettingsDialog(activity: CameraComposeActivity) {
        // The confirm button clears the pending flag, which hides the dialog, and then starts the
        // camera request.
        val onDismiss = remember(activity) { { onPermissionDismissed(activity) } }
        TextButton(onClick = onDismiss, content = MainMapsComposables.agreeButtonLambda)
    }

    @Composable
    private fun composeCancelDialog(activity: CameraComposeActivity) {
        val onDismiss = remember(activity) { { dismissAndFinish(activity) } }
        TextButton(onClick = onDismiss, content = MainMapsComposables.refuseButtonLambda)
    }

    private fun emptyAction() {}

    private fun onPermissionDismissed(activity: CameraComposeActivity) {
        activity.setPermissionPending(false)
        activity.requestCameraPermission()
    }

    private fun dismissAndFinish(activity: CameraComposeActivity) {
        activity.setPermissionPending(false)
        activity.finish()
    }

    /**
     * These wrappers forward the composable callbacks to the activity's no-argument members of the
     * same name; Kotlin resolves the call to that member overload, so there is no recursion.
     */
    private fun requestRetryPermissions(activity: CameraComposeActivity) {
        activity.requestRetryPermissions()
    }

    private fun requestInitialPermissions(activity: CameraComposeActivity) {
        activity.requestInitialPermissions()
    }

    private fun requestAllPermissions(activity: CameraComposeActivity) {
        activity.requestAllPermissions()
    }

    private fun showPermissionPrompt(activity: CameraComposeActivity) {
        activity.setPermissionPending(true)
    }

    private fun finishActivity(activity: CameraComposeActivity) {
        activity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars, and the black Surface fills that area.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setCameraGranted(hasPermission(Manifest.permission.CAMERA))
        refreshPermissionState()
        // cameraReady mirrors the grant here, so it starts false only when the camera still has to
        // be requested, and that is exactly the case in which the consent dialog is shown.
        setCameraReady(isCameraGranted())
        setPermissionPending(!isCameraGranted())

        setContent {
            composeContentPage(this)
        }
    }

    override fun onPause() {
        ActivityTracker.onActivityPaused(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onActivityResumed(this)
    }

    private fun isCameraGranted(): Boolean {
        return cameraGranted.value
    }

    private fun setCameraGranted(granted: Boolean) {
        cameraGranted.value = granted
    }

    private fun isLocationGranted(): Boolean {
        return locationGranted.value
    }

    private fun setLocationGranted(granted: Boolean) {
        locationGranted.value = granted
    }

    private fun isMediaGranted(): Boolean {
        return mediaGranted.value
    }

    private fun setMediaGranted(granted: Boolean) {
        mediaGranted.value = granted
    }

    private fun isStorageWriteGranted(): Boolean {
        return storageWriteGranted.value
    }

    private fun setStorageWriteGranted(granted: Boolean) {
        storageWriteGranted.value = granted
    }

    private fun isCameraReady(): Boolean {
        return cameraReady.value
    }

    private fun setCameraReady(ready: Boolean) {
        cameraReady.value = ready
    }

    private fun isPermissionPending(): Boolean {
        return permissionPending.value
    }

    private fun setPermissionPending(pending: Boolean) {
        permissionPending.value = pending
    }

    // API levels on which a media read permission is requested
    private fun isAndroidScopedStorage(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    }

    /**
     * Re-reads the three optional grants; called in onCreate and after every launcher result. The
     * camera grant is not refreshed here and is set only in onCreate and the camera request
     * callback.
     */
    private fun refreshPermissionState() {
        setLocationGranted(hasLocationPermission())
        setMediaGranted(hasMediaPermission())
        setStorageWriteGranted(isStorageWriteAllowed())
    }

    /**
     * Either fine or coarse location counts, so a user who allows only approximate location is not
     * asked again by collectMissingPermissions.
     */
    private fun hasLocationPermission(): Boolean {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * From API 33 READ_MEDIA_IMAGES is checked, below API 29 READ_EXTERNAL_STORAGE is checked, and
     * on API 29–32 media counts as granted without any check.
     */
    private fun hasMediaPermission(): Boolean {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                hasPermission(Manifest.permission.READ_MEDIA_IMAGES)

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> true
            else -> hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * From API 29 write access is treated as granted without a check; below that,
     * WRITE_EXTERNAL_STORAGE must be held.
     */
    private fun isStorageWriteAllowed(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Uses the PermissionRequest builder instead of permissionLauncher, with the permission value
     * from Schedulers2.camera(), a rationale text and a PermissionFilter interceptor.
     */
    private fun requestCameraPermission() {
        PermissionRequest.with(this)
            .permission(Schedulers2.camera())
            .description(
                RationaleMessage(
                    "水印相机需要使用相机权限，用于拍摄带有坐标、时间、地点等水印信息的照片。" +
                            "拍摄的照片仅保存在您的设备中，不会上传或用于其他用途。"
                )
            )
            .interceptor(PermissionFilter())
            .request(object : PermissionCallback {
                override fun onResult(grantedList: List<String>, deniedList: List<String>) {
                    // The granted and denied lists are ignored and the grant is checked directly;
                    // cameraReady becomes true even on denial, so CameraPhaseGate then receives
                    // isCameraReady true while the camera stays denied.
                    setCameraGranted(hasPermission(Manifest.permission.CAMERA))
                    setCameraReady(true)
                }
            })
    }

    private fun requestInitialPermissions() {
        val missing = getDefaultPermissions()
        // Nothing is launched for an empty list, so the result handler and its Toast run only
        // after a real request.
        if (missing.isNotEmpty()) {
            permissionLauncher.launch(missing.toTypedArray())
        }
    }

    private fun requestRetryPermissions() {
        // Write storage is added only while it is not granted, and collectMissingPermissions
        // checks it again in any case.
        val includeWrite = !isStorageWriteGranted()
        val missing = collectMissingPermissions(includeWrite)
        if (missing.isNotEmpty()) {
            permissionLauncher.launch(missing.toTypedArray())
        }
    }

    private fun requestAllPermissions() {
        val missing = collectMissingPermissions(true)
        if (missing.isNotEmpty()) {
            permissionLauncher.launch(missing.toTypedArray())
        }
    }

    private fun getDefaultPermissions(): List<String> {
        return collectMissingPermissions(false)
    }

    /**
     * Builds the request from the current grants, adding both location entries when neither is
     * held. Example: on API 28 with nothing granted and includeWriteStorage true, the list is fine
     * location, coarse location, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE; on API 30 it
     * holds at most the two location entries, because the when has no branch for 29–32.
     */
    private fun collectMissingPermissions(includeWriteStorage: Boolean): List<String> {
        val permissions: MutableList<String> = mutableListOf()
        if (!hasLocationPermission()) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                if (!hasPermission(Manifest.permission.READ_MEDIA_IMAGES)) {
                    permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
                }
            }

            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> {
                if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
                if (includeWriteStorage && !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        }
        // distinct keeps the order of first appearance.
        return permissions.distinct()
    }
}
