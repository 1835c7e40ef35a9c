/*
 * Stops the given Animatable if it is running, which cancels its in-flight animateTo; it is
 * launched at drag start so an earlier fling ends when a new drag begins.
 */
package com.zalronex.coordinatemap.Activity.track

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

internal class AwaitAnimationSuspend(
    private val animatable: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (animatable.isRunning) {
            animatable.stop()
        }
    }
}
