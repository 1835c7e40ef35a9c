package app.mainmap.ui

import androidx.compose.material3.DrawerState

// R8's names for DrawerState.close / open (notes/07 §4), as the AwaitCoroutine* bodies call them.
internal suspend fun DrawerState.g() = close()
internal suspend fun DrawerState.n() = open()
