/*
 * Turns an in-memory capture into an upright bitmap and publishes it through the shared state, or
 * logs the error and shows a toast.
 */
package app.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import android.widget.Toast
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.compose.runtime.MutableState

/** Hands the captured frame to the camera screen as an upright bitmap; a failed capture shows a toast. */
class CapturedPhotoCallback(
    private val capturedBitmap: MutableState<Bitmap?>,
    private val context: Context
) : ImageCapture.OnImageCapturedCallback() {

    override fun onCaptureSuccess(image: ImageProxy) {
        try {
            val bitmap = image.toBitmap()
            val degrees = image.imageInfo.rotationDegrees
            // Rotation 0 keeps the decoded bitmap. For 90, a copy is drawn through a matrix turned
            // 90 degrees, which swaps width and height.
            capturedBitmap.value = if (degrees == 0) bitmap else {
                val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }
        } finally {
            // The ImageProxy must be closed before the pipeline can hand out its buffer again. The
            // finally closes it even when conversion throws.
            image.close()
        }
    }

    override fun onError(exception: ImageCaptureException) {
        Log.e("CameraCompose", "拍照失败", exception)
        Toast.makeText(context, "拍照失败", Toast.LENGTH_SHORT).show()
    }
}
