/*
 * A Robolectric shadow of CameraX ImageCapture. Any test that lists it in its shadows gets a
 * takePicture that never opens a camera and instead reports the companion frame bitmap as a
 * successful capture. Frame wraps that bitmap as both the ImageProxy and its own ImageInfo. It
 * reports JPEG format, no planes, no Image, zero rotation and a zero timestamp, so the code
 * receiving the capture gets pixels only through toBitmap. A test sets frame before it triggers a
 * capture to choose what the screen receives.
 */
package com.zalronex.coordinatemap.screens

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.Executor

/**
 * Stands in for the camera device behind CameraX (no camera under Robolectric, and CameraX's own fakes in
 * camera-testing are not served): a capture hands [frame] over as the frame the sensor took.
 */
@Implements(ImageCapture::class)
class StandInCamera {
    @Implementation
    fun takePicture(executor: Executor, callback: ImageCapture.OnImageCapturedCallback) {
        // The bitmap is read when takePicture runs, so changing frame after the call does not
        // alter the capture already queued.
        val bitmap = frame
        // The callback runs on the caller's executor. If that executor posts to the main looper,
        // the result arrives only once the test idles the looper.
        executor.execute { callback.onCaptureSuccess(Frame(bitmap)) }
    }

    private class Frame(private val bitmap: Bitmap) : ImageProxy, ImageInfo {
        /**
         * The crop starts as the whole bitmap. A null passed to setCropRect keeps the current crop
         * instead of clearing it.
         */
        private var crop = Rect(0, 0, bitmap.width, bitmap.height)
        override fun close() {}
        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) { crop = rect ?: crop }
        override fun getFormat() = android.graphics.ImageFormat.JPEG
        override fun getHeight() = bitmap.height
        override fun getWidth() = bitmap.width
        /**
         * There are no planes and no Image, so anything that reads pixel buffers finds none. Only
         * toBitmap returns the picture.
         */
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = emptyArray()
        override fun getImageInfo(): ImageInfo = this
        override fun getImage(): Image? = null
        override fun toBitmap(): Bitmap = bitmap
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp() = 0L
        override fun getRotationDegrees() = 0
        override fun getSensorToBufferTransformMatrix() = Matrix()
        override fun populateExifData(exifBuilder: ExifData.Builder) {}
    }

    /**
     * frame is a single static value shared by every capture.
     */
    companion object {
        /** The frame the next capture hands over: a plain grey 600 x 800 picture. */
        var frame: Bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF808080.toInt()) }
    }
}
