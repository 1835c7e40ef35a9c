/*
 * Holds fixed composable lambdas that callers pass as content slots to Compose widgets. Because
 * the object's vals are initialized once, each slot keeps the same lambda instance across
 * recompositions. The RowScope.() -> Unit lambdas fit button content parameters, and the plain ()
 * -> Unit ones fit title, text or icon slots. No state is shared and no call order is needed: each
 * lambda emits only one Text, Icon or Image.
 */
package app.camera

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zalronex.coordinatemap.R
import f2.e_2
import f2.g_2
import f2.h0_2
import f2.i_2
import f2.n0_2
import app.graphics.gradient.q1_2

// Composable contents shared by the camera screen's dialogs, buttons and toolbar.
internal object CameraComposeSingletons {
    /**
     * The RowScope receiver lets this be passed directly as a Material3 button's content.
     */
    val agreeTextButtonLambda: @Composable RowScope.() -> Unit = {
        Text("\u540c\u610f")
    }

    val denyTextButtonLambda: @Composable RowScope.() -> Unit = {
        Text("\u62d2\u7edd")
    }

    val requestPermissionTitleLambda: @Composable () -> Unit = {
        Text("\u7533\u8bf7\u4f7f\u7528\u76f8\u673a\u6743\u9650")
    }

    val watermarkDescLambda: @Composable () -> Unit = {
        Text("\u6c34\u5370\u76f8\u673a\u9700\u8981\u4f7f\u7528\u76f8\u673a\u6743\u9650\uff0c\u7528\u4e8e\u62cd\u6444\u5e26\u6709\u5750\u6807\u3001\u65f6\u95f4\u3001\u5730\u70b9\u7b49\u6c34\u5370\u4fe1\u606f\u7684\u7167\u7247\u3002\u62cd\u6444\u7684\u7167\u7247\u4ec5\u4fdd\u5b58\u5728\u60a8\u7684\u8bbe\u5907\u4e2d\uff0c\u4e0d\u4f1a\u4e0a\u4f20\u6216\u7528\u4e8e\u5176\u4ed6\u7528\u9014\u3002")
    }

    /**
     * This emits the same string as denyTextButtonLambda, so either label can change without
     * affecting the other.
     */
    val rejectOutlinedButtonLambda: @Composable RowScope.() -> Unit = {
        Text("\u62d2\u7edd")
    }

    /**
     * The size and the tint from q1_2.b.j() are fixed here, and the string is the icon's content
     * description for accessibility.
     */
    val cancelIconLambda: @Composable () -> Unit = {
        Icon(i_2.a(Icons.Default), "\u53d6\u6d88", Modifier.size(32.dp), q1_2.b.j())
    }

    val saveButtonLambda: @Composable () -> Unit = {
        Icon(g_2.a(Icons.Default), "\u4fdd\u5b58", Modifier.size(32.dp), q1_2.b.e())
    }

    /**
     * Unlike the icons, Image draws the mipmap resource in its own colours with no tint.
     */
    val landscapeCameraImageLambda: @Composable () -> Unit = {
        Image(painterResource(R.mipmap.hp), "\u6a2a\u5c4f\u76f8\u673a", Modifier.size(32.dp))
    }

    val switchCameraIconLambda: @Composable () -> Unit = {
        Icon(e_2.a(Icons.Default), "\u5207\u6362\u955c\u5934", Modifier.size(32.dp), q1_2.b.j())
    }

    /**
     * No size modifier is passed, so this icon keeps Icon's default size, unlike its 32.dp and
     * 36.dp siblings.
     */
    val settingsIconLambda: @Composable () -> Unit = {
        Icon(n0_2.a(Icons.Default), "\u8bbe\u7f6e", tint = q1_2.b.j())
    }

    /**
     * At 36.dp this icon is drawn larger than every other icon here.
     */
    val switchStyleIconLambda: @Composable () -> Unit = {
        Icon(h0_2.a(Icons.Default), "\u5207\u6362\u6837\u5f0f", Modifier.size(36.dp), q1_2.b.j())
    }

    val confirmButtonLambda: @Composable RowScope.() -> Unit = {
        Text("\u786e\u5b9a")
    }

    val cancelTextButtonLambda: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }

    val modifyDescLambda: @Composable () -> Unit = {
        Text("\u4fee\u6539\u63cf\u8ff0")
    }
}
