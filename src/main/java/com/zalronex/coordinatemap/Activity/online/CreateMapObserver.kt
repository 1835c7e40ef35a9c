/*
 * Handles the single response of a map request. It always closes the edit dialog and toasts a
 * message. Only on success does it clear the join code, hide the join dialog and reload the user's
 * maps.
 */
package com.zalronex.coordinatemap.Activity.online

import android.widget.Toast
import com.zalronex.coordinatemap.DataModel.model.Res.BaseRespons
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

class CreateMapObserver(
    private val activity: MapManagerComposeActivity
) : Observer<BaseRespons> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(r: BaseRespons) {
        // The dialog closes before the result is checked, so it also closes when isSuccess is
        // false.
        activity.setEditDialogShown(false)
        Toast.makeText(activity, r.message, Toast.LENGTH_SHORT).show()
        if (r.isSuccess) {
            activity.joinCode = ""
            activity.showJoinDialog = false
            activity.reloadUserMaps()
        }
    }

    override fun onComplete() {}

    override fun onError(e: Throwable) {
        // The error path also closes the dialog, and its text comes from the activity's
        // describeErrorOf rather than a server message.
        activity.setEditDialogShown(false)
        Toast.makeText(activity, activity.describeErrorOf(e), Toast.LENGTH_SHORT).show()
    }
}
