package app.mainmap.ui

import androidx.compose.material3.DrawerState

/**
 * Unlike the sibling functions, this one calls open on the awaiter rather than close.
 */
internal suspend fun AwaitCoroutineR(awaiter: DrawerState) {
    awaiter.open()
}
