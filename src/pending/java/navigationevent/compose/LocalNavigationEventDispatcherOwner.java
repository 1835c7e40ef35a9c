/*
 * Resolves the NavigationEventDispatcher for composable code. getCurrent first reads the
 * LocalDispatcher composition local, whose default is null, and falls back to a dispatcher looked
 * up from the Android view hosting the composition only when no ancestor provides one. The class
 * is a singleton reached through INSTANCE.
 */
package navigationevent.compose;

import res.NavigationEventDispatcher;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;

public final class LocalNavigationEventDispatcherOwner {
    public static final int $stable = 0;
    public static final LocalNavigationEventDispatcherOwner INSTANCE = new LocalNavigationEventDispatcherOwner();
    /**
     * The default factory returns null, so consuming this local yields null unless a provider sits
     * above the caller in the composition.
     */
    private static final ProvidableCompositionLocal LocalDispatcher = CompositionLocalKt.compositionLocalOf$default(null, LocalNavigationEventDispatcherOwner::defaultDispatcher, 1, null);

    private LocalNavigationEventDispatcherOwner() {
    }

    private static final NavigationEventDispatcher defaultDispatcher() {
        return null;
    }

    /**
     * $changed is used only for trace reporting. Trace events are emitted only while a trace is in
     * progress.
     */
    public final NavigationEventDispatcher getCurrent(Composer composer, int $changed) {
        NavigationEventDispatcher findDispatcher;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-942026292, $changed, -1, "androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner.<get-current> (LocalNavigationEventDispatcherOwner.kt:38)");
        }
        NavigationEventDispatcher provided = (NavigationEventDispatcher) composer.consume(LocalDispatcher);
        if (provided == null) {
            // Nothing provided: fall back to the owner found on the view tree
            composer.startReplaceableGroup(950836184);
            findDispatcher = NavigationEventDispatcherOwnerAndroidKt.findViewTreeDispatcherOwner(composer, 0);
            composer.endReplaceableGroup();
        } else {
            // Each branch opens its own replaceable group with its own key, so the composer can
            // tell which branch ran on recomposition, even though this group is empty.
            composer.startReplaceableGroup(950834231);
            composer.endReplaceableGroup();
            findDispatcher = provided;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return findDispatcher;
    }
}
