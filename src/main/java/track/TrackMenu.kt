/*
 * Keeps the activity, request code, repository and launcher together as read-only properties.
 * Screens are started through ResultLauncher, a one-method interface that any caller can implement
 * to route startActivityForResult.
 */
package track

import android.app.Activity
import android.content.Intent
import app.export2.TrackRepository

/**
 * The track actions of the recording bar, with the request code their screens report back under.
 */
class TrackMenu(
    val activity: Activity,
    val requestCode: Int,
    val repository: TrackRepository,
    val launcher: ResultLauncher
) {
    interface ResultLauncher {
        fun startActivityForResult(intent: Intent, requestCode: Int)
    }
}
