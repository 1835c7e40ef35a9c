/*
 * Wraps an EGL window surface made either from an Android Surface or from a SurfaceTexture. Only
 * the Surface constructor keeps the Surface. releaseSurface frees the EGL surface first, and then
 * releases that Surface only if the caller passed true.
 */
package app.egl

import android.graphics.SurfaceTexture
import android.view.Surface
import eglcore.EglCore

open class WindowSurface : CheckedEglSurface {
    private var releaseSurface: Boolean = false
    private var outputSurface: Surface? = null

    constructor(eglCore: EglCore, surface: Surface, releaseSurface: Boolean)
            : super(eglCore, eglCore.createWindowSurface(surface)) {
        this.outputSurface = surface
        this.releaseSurface = releaseSurface
    }

    /**
     * This path leaves outputSurface null and releaseSurface false, so releasing frees only the
     * EGL surface.
     */
    constructor(eglCore: EglCore, surfaceTexture: SurfaceTexture)
            : super(eglCore, eglCore.createTextureWindowSurface(surfaceTexture))

    override fun releaseSurface() {
        super.releaseSurface()
        if (this.releaseSurface) {
            this.outputSurface?.release()
            this.outputSurface = null
        }
    }
}
