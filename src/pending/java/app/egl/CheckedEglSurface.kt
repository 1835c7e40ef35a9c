/*
 * Adds isValid, which asks the EGL core whether the current surface handle is still valid.
 */
package app.egl

import eglcore.EglCore
import egltypes.EglSurfaceHandle

abstract class CheckedEglSurface(eglCore: EglCore, eglSurface: EglSurfaceHandle)
    : EglSurface(eglCore, eglSurface) {

    val isValid: Boolean
        get() = super.eglCore.isSurfaceValid(super.surface)
}
