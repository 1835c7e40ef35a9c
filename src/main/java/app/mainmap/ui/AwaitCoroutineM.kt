package app.mainmap.ui

import androidx.compose.material3.DrawerState

/**
 * The whole body is this one call, and the result of close is discarded.
 */
internal suspend fun AwaitCoroutineM(awaiter: DrawerState) {
    awaiter.close()
}
