package app.mainmap.ui

import h2.k3_2

/**
 * The whole body is this one call, and the result of g is discarded.
 */
internal suspend fun AwaitCoroutineE(awaiter: k3_2) {
    awaiter.g()
}
