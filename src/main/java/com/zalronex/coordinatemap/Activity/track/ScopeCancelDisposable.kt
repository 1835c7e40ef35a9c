/*
 * Returned from a DisposableEffect, so that leaving the composition cancels the given scope and
 * its jobs.
 */
package com.zalronex.coordinatemap.Activity.track

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class ScopeCancelDisposable(
    private val scope: CoroutineScope
) : DisposableEffectResult {
    override fun dispose() {
        scope.cancel()
    }
}
