/*
 * Runs a 420 ms tween of a shared Animatable from one float to another as a launchable suspend
 * block, and reports every animated value to onValue.
 */
package com.zalronex.coordinatemap.Activity.track

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class AnimateValueSuspend(
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val from: Float,
    private val to: Float,
    private val onValue: (Float) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Snapping first makes each run start at from, whatever value a stopped animation left
        // behind.
        animatable.snapTo(from)
        animatable.animateTo(
            targetValue = to,
            animationSpec = tween(durationMillis = 420),
            block = { onValue(value) }
        )
    }
}
