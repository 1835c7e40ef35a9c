/*
 * Holds an EGL surface handle together with the EglCore that made it, and routes current-check,
 * presentation-time and buffer-swap calls to that core. Nothing here sets the cached width and
 * height to anything but -1, so the size getters query EGL on each read. After releaseSurface, the
 * handle is EGL_NO_SURFACE, and later calls pass that handle to the core.
 */
package app.egl

import eglcore.EglCore
import egltypes.EGL_HEIGHT
import egltypes.EGL_NO_SURFACE
import egltypes.EGL_WIDTH
import egltypes.EglSurfaceHandle

abstract class EglSurfaceBase(eglCore: EglCore, eglSurface: EglSurfaceHandle) {
    private var eglSurface: EglSurfaceHandle
    private var width: Int
    private var height: Int

    val eglCore: EglCore = eglCore
    val surface: EglSurfaceHandle
        get() = this.eglSurface

    // A negative cached size means the size is queried from EGL.
    val surfaceWidth: Int
        get() = if (this.width < 0) this.eglCore.querySurface(this.eglSurface, EGL_WIDTH) else this.width

    val surfaceHeight: Int
        get() = if (this.height < 0) this.eglCore.querySurface(this.eglSurface, EGL_HEIGHT) else this.height

    init {
        this.width = -1
        this.height = -1
        this.eglSurface = eglSurface
    }

    /**
     * Frees the handle through the core before clearing the field. A subclass that overrides this
     * must call super, or the EGL surface is never released.
     */
    open fun releaseSurface() {
        eglCore.releaseSurface(eglSurface)
        // The field no longer holds the freed handle, so later calls cannot act on it.
        eglSurface = EGL_NO_SURFACE
        width = -1
        height = -1
    }

    fun isCurrent(): Boolean {
        return this.eglCore.isCurrent(this.eglSurface)
    }

    fun setPresentationTime(domestic: Long) {
        eglCore.setPresentationTime(eglSurface, domestic)
    }

    fun swapBuffers() {
        eglCore.swapBuffers(eglSurface)
    }
}
