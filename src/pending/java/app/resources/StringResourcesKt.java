/*
 * Two lookups that take the Resources object from the composer and return either a string or a
 * string array for an id, bracketed by ComposerKt calls guarded by j().
 */
package app.resources;

import android.content.res.Resources;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

public abstract class StringResourcesKt {
    public static final String[] stringArrayResource(int i, Composer composer, int i2) {
        if (ComposerKt.j()) {
            ComposerKt.n(1562162650, i2, -1, "androidx.compose.ui.res.stringArrayResource (StringResources.android.kt:58)");
        }
        // Resources.getStringArray throws Resources.NotFoundException when the id is unknown.
        String[] stringArray = ((Resources) composer.S(AndroidCompositionLocals_androidKt.g())).getStringArray(i);
        if (ComposerKt.j()) {
            ComposerKt.m();
        }
        return stringArray;
    }

    /**
     * The last int parameter reaches only ComposerKt.n; the returned text depends on the id and
     * the Resources alone.
     */
    public static final String stringResource(int i, Composer composer, int i2) {
        if (ComposerKt.j()) {
            ComposerKt.n(1223887937, i2, -1, "androidx.compose.ui.res.stringResource (StringResources.android.kt:33)");
        }
        String string = ((Resources) composer.S(AndroidCompositionLocals_androidKt.g())).getString(i);
        if (ComposerKt.j()) {
            ComposerKt.m();
        }
        return string;
    }
}
