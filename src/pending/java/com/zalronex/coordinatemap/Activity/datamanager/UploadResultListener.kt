/*
 * Each photo upload gets its own listener, and all of them share one counter and one path list. On
 * success a listener records its path, bumps the count under a lock and posts progress on the UI
 * thread. The listener whose count reaches the photo total passes the collected paths to onDone. A
 * failure only shows an error and is not counted.
 */
package com.zalronex.coordinatemap.Activity.datamanager

import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult

import kotlin.jvm.internal.Ref

/** Counts finished photo uploads, shows the progress and calls back once all photos are uploaded. */
class UploadResultListener internal constructor(
    private val counter: Ref.IntRef, private val uploaded: MutableList<String>, private val path: String,
    private val activity: DataManagerComposeActivity, private val photos: List<*>,
    private val onDone: (List<String>) -> Unit
) : CosXmlResultListener {
    override fun onFail(request: CosXmlRequest, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
        // A service error message takes precedence over the client error message, and the fixed
        // text is used when both are missing.
        activity.runOnUiThread { activity.showUploadError(
            serviceException?.message ?: clientException?.message ?: "图片上传失败") }
    }

    override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
        // Locking the shared counter makes the increment, the add and the read one step, so
        // exactly one callback sees n equal to the total. For example, with 3 photos only the
        // third success sees 3.
        val n = synchronized(counter) { counter.element++; uploaded.add(path); counter.element }
        activity.runOnUiThread { activity.progress.setMessage("已上传" + n + "/" + photos.size + "张照片") }
        // onDone runs on the UI thread and receives the shared list itself.
        if (n == photos.size) activity.runOnUiThread { onDone(uploaded) }
    }
}
