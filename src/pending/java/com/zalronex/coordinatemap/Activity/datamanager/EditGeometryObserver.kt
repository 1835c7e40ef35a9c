/*
 * Handles one step of a move-to-folder chain. Each result updates the success and failure counts
 * carried in from the previous step. A successful point is dropped from the activity's pointItems,
 * progress is posted, and retryUpdateFolder is called with the next index, so points are processed
 * one at a time.
 */
package com.zalronex.coordinatemap.Activity.datamanager

import com.zalronex.coordinatemap.DataModel.model.Res.ResAddMapGeometry

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import app.circle.model.RoomPoint

/** Handles the result of moving one point to another folder, then continues with the next point. */
class EditGeometryObserver internal constructor(
    private val activity: DataServerManagerComposeActivity, private val index: Int, private val points: List<*>,
    private val folderName: String, private val successCount: Int, private val failCount: Int, private val targetKey: String
) : Observer<ResAddMapGeometry> {
    // True when the point has the given key.
    private fun matchesKey(s: String, point: RoomPoint): Boolean = point.key == s
    private fun handleResult(editResult: ResAddMapGeometry) {
        // The constructor counts are read-only, so local copies are bumped and handed to the next
        // step.
        var successCount = successCount; var failCount = failCount
        if (editResult.isSuccess) {
            // Removes every point whose key equals targetKey, and not only the first match.
            successCount++
            activity.pointItems.removeAll { given0 -> matchesKey(targetKey, given0) }
        } else failCount++
        activity.postLoadingMessage("修改文件夹中.. " + (index + 1) + "/" + points.size)
        // With index 2 of 5 points, the message reads 3/5 and the chain resumes at index 3.
        activity.retryUpdateFolder(points, index + 1, folderName, successCount, failCount)
    }
    override fun onComplete() {}

    /**
     * An error counts as one failure and still moves on, so one bad point does not stop the rest.
     */
    override fun onError(error: Throwable) {
        activity.postLoadingMessage("修改文件夹中.. " + (index + 1) + "/" + points.size)
        activity.retryUpdateFolder(points, index + 1, folderName, successCount, failCount + 1)
    }

    override fun onNext(t: ResAddMapGeometry) {
        handleResult(t)
    }

    override fun onSubscribe(d: Disposable) {}
}
