package app.photopicker

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

/**
 * Suspends until the Short snackbar times out or is dismissed.
 */
suspend fun UndoDeleteJob(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(
        message = "已删除",
        actionLabel = "撤销",
        withDismissAction = false,
        duration = SnackbarDuration.Short,
    )
}
