/*
 * Returns a color as a long for a resource id. It obtains a Context and a Resources object from
 * the composer, passes the Resources, the id and the context's theme to d5.h_2.c, and hands that
 * result to ColorKt.b. The ComposerKt calls guarded by j() bracket this work, and the last int
 * parameter reaches only ComposerKt.n.
 */
package app.resources;

import android.content.Context;
import android.content.res.Resources;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

public abstract class ColorResourcesKt {
    public static final long colorResource(int i, Composer composer, int i2) {
        if (ComposerKt.j()) {
            ComposerKt.n(-1777644873, i2, -1, "androidx.compose.ui.res.colorResource (ColorResources.android.kt:34)");
        }
        Context context = (Context) composer.S(AndroidCompositionLocals_androidKt.d());
        long color = ColorKt.b(d5.h_2.c((Resources) composer.S(AndroidCompositionLocals_androidKt.g()), i, context.getTheme()));
        if (ComposerKt.j()) {
            ComposerKt.m();
        }
        return color;
    }
}
