/*
 * Finds the NavigationEventDispatcher attached to the Android View hosting the current
 * composition, reading that view from LocalView and passing it to
 * ViewTreeDispatcherOwner.findDispatcher.
 */
package navigationevent.compose;

import android.view.View;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import res.NavigationEventDispatcher;
import res.ViewTreeDispatcherOwner;

public abstract class NavigationEventDispatcherOwnerAndroidKt {
    public static final NavigationEventDispatcher findViewTreeDispatcherOwner(Composer composer, int $changed) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-334864187, $changed, -1, "androidx.navigationevent.compose.findViewTreeNavigationEventDispatcherOwner (LocalNavigationEventDispatcherOwner.android.kt:25)");
        }
        // Consuming LocalView here makes the lookup use whichever view hosts this composition.
        NavigationEventDispatcher findDispatcher = ViewTreeDispatcherOwner.findDispatcher((View) composer.consume(AndroidCompositionLocals_androidKt.getLocalView()));
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return findDispatcher;
    }
}
