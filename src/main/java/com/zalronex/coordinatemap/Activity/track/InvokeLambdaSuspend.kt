/*
 * Adapts a plain lambda into a suspend block that takes a CoroutineScope and returns the lambda's
 * result.
 */
package com.zalronex.coordinatemap.Activity.track

import kotlinx.coroutines.CoroutineScope

internal class InvokeLambdaSuspend<T>(
    private val block: () -> T
) : suspend (CoroutineScope) -> T {
    override suspend fun invoke(scope: CoroutineScope): T = block()
}
