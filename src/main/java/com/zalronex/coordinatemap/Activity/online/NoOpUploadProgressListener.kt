/*
 * A single shared instance; every progress and total value passed in is discarded.
 */
package com.zalronex.coordinatemap.Activity.online

import com.tencent.cos.xml.listener.CosXmlProgressListener

/** 空进度回调。 */
object NoOpUploadProgressListener : CosXmlProgressListener {
    override fun onProgress(progress: Long, total: Long) {}
}
