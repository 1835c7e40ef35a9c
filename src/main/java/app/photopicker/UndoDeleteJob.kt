package app.photopicker

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

/**
 * Suspends until the Short snackbar times out or is dismissed; ActionPerformed when "撤销" was tapped.
 */
suspend fun UndoDeleteJob(snackbarHostState: SnackbarHostState): SnackbarResult {
    return snackbarHostState.showSnackbar(
        message = "已删除",
        actionLabel = "撤销",
        withDismissAction = false,
        duration = SnackbarDuration.Short,
    )
}
