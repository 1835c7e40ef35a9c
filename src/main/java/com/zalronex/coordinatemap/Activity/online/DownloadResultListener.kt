/*
 * Handles the result of a COS download that the map manager screen starts. On success it copies
 * the downloaded file into a content Uri on a background thread, then deletes the local copy.
 * Every outcome, success or failure, ends on the UI thread by clearing the screen's loading state
 * and showing a toast.
 */
package com.zalronex.coordinatemap.Activity.online

import android.net.Uri
import android.widget.Toast
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import java.io.File

/**
 * COS对象下载结果回调：成功后将本地下载的文件写入指定 Uri，并删除本地文件。
 */
class DownloadResultListener(
    private val localPath: String,
    private val targetDir: String,
    private val activity: MapManagerComposeActivity,
    private val uri: Uri
) : CosXmlResultListener {
    override fun onFail(
        request: CosXmlRequest,
        clientException: CosXmlClientException?,
        serviceException: CosXmlServiceException?
    ) {
        // Toast and the loading state are UI work, so the failure handling is posted to the main
        // thread.
        activity.runOnUiThread {
            MapManagerComposeActivity.setLoadingFor(activity,false)
            Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSuccess(cosXmlRequest: CosXmlRequest, cosXmlResult: CosXmlResult) {
        // The copy runs on a new thread so that file I/O stays off the thread that delivered the
        // callback.
        Thread {
            try {
                // 下载的文件位于 targetDir 下，文件名取自 localPath
                val downloadedFile = File(localPath)
                val fileName = downloadedFile.name
                // Only the file name from localPath is used. For example, localPath
                // ".../cache/a.kml" with targetDir "/x/dl" reads "/x/dl/a.kml".
                val targetFile = File(targetDir, fileName)
                
                // 将下载的文件写入目标 Uri
                activity.contentResolver.openOutputStream(uri)?.use { output ->
                    targetFile.inputStream().use { input ->
                        input.copyTo(output)
                    }
                }
                
                // 删除本地的下载文件
                targetFile.delete()
                
                // 在主线程中显示下载成功提示
                activity.runOnUiThread {
                    // This is also reached when openOutputStream returns null, because the ?.use
                    // then skips the copy.
                    MapManagerComposeActivity.setLoadingFor(activity,false)
                    Toast.makeText(activity, "下载成功", Toast.LENGTH_SHORT).show()
                }
                
            } catch (e: Exception) {
                // 保存失败处理
                activity.runOnUiThread {
                    // Any exception from opening or copying ends here. In that case the file is
                    // not deleted.
                    MapManagerComposeActivity.setLoadingFor(activity,false)
                    Toast.makeText(activity, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }
}
