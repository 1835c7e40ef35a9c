package com.zalronex.coordinatemap.Activity

import androidx.compose.runtime.MutableState

private class ExposureCheckCoroutine(
    private val activity: MainMapsComposeActivity,
    private val state: MutableState<Boolean>,
) {
    suspend fun run() {
        // This never clears the flag; a false result leaves it unchanged.
        if (activity.shouldShowDialog()) state.value = true
    }
}
