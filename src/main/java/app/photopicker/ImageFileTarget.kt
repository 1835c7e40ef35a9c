/*
 * Loads an image for zooming by taking the File that a Glide download-only request produces and
 * passing its path to a SubsamplingScaleImageView. The view then decodes the image itself, and
 * Glide only fetches the file.
 */
package app.photopicker

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import java.io.File

// 自定义 Glide 目标类，将图片文件交给 SubsamplingScaleImageView 显示
class ImageFileTarget(private val imageView: SubsamplingScaleImageView) : CustomTarget<File>() {
    /**
     * Glide calls this once the download finishes, with the cached file. The view loads from that
     * file's absolute path.
     */
    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        // 图片下载完成后，交给 SubsamplingScaleImageView 渲染
        imageView.setImage(ImageSource.uri(resource.absolutePath))
    }

    /**
     * Glide calls this when the request is cleared. Nothing is held here besides the view, so
     * there is nothing to release, and the view keeps the image it already shows.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        // 当前场景无需清理逻辑
    }
}
