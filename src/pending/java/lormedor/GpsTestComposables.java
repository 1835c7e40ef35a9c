/*
 * Builds two composable lambdas once, in static fields. One draws the GPS test title text from a
 * string resource, and the other draws an icon from IconResources. Each lambda unpacks its
 * composer and change flags and calls a static draw method. That method either draws its content
 * between optional trace start and end calls or tells the composer to skip the group. The
 * singleton's getters return the shared lambdas.
 */
package lormedor;

import app.resources.StringResourcesKt;

import com.zalronex.coordinatemap.R;

import icons.IconResources;

import vectors.VectorPainters;

import material.IconButtons;
import material.TextKt;

import stdlib.Unit;

import runtime.Composer;
import runtime.ComposerKt;

import lambdas.ComposableLambdas;

import functions.Function2;

/**
 * Composable lambdas of the GPS test screen: the title text and an icon.
 */
public final class GpsTestComposables {
    public static final GpsTestComposables INSTANCE = new GpsTestComposables();

    /**
     * The key given to composableLambda is the same one the matching draw method passes to
     * traceEventStart. The Integer cast is unboxed to int, so a null flag would throw.
     */
    private static Function2 titleComposable =
            ComposableLambdas.composableLambda(2098064450, false, (Function2) (composer, changed) -> titleLambda((Composer) composer, (Integer) changed));

    private static Function2 contentComposable =
            ComposableLambdas.composableLambda(683586786, false, (Function2) (composer, changed) -> contentLambda((Composer) composer, (Integer) changed));

    public static Unit titleLambda(Composer composer, int changed) {
        return drawTitle(composer, changed);
    }

    public static Unit contentLambda(Composer composer, int changed) {
        return drawContent(composer, changed);
    }

    private static final Unit drawTitle(Composer composer, int changed) {
        // When shouldExecute returns false, the composer skips to the group end and nothing is
        // redrawn.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            // Start and end are guarded by the same check, so each traced start gets its matching
            // end.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(2098064450, changed, -1, "com.zalronex.coordinatemap.gpsTest.ComposableSingletons$GpsTestActivityKt.lambda$2098064450.<anonymous> (GpsTestActivity.kt:249)");
            }
            TextKt.Text(StringResourcesKt.stringResource(R.string.title_activity_gps_test, composer, 6), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }

        // Both branches return Unit, so the lambda always yields a value.
        return Unit.INSTANCE;
    }

    private static final Unit drawContent(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(683586786, changed, -1, "com.zalronex.coordinatemap.gpsTest.ComposableSingletons$GpsTestActivityKt.lambda$683586786.<anonymous> (GpsTestActivity.kt:252)");
            }
            IconButtons.Icon(VectorPainters.getIcon(IconResources.INSTANCE), null, null, 0L, composer, 48, 12);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }

        return Unit.INSTANCE;
    }

    public final Function2 getTitleComposable() {
        return titleComposable;
    }

    public final Function2 getContentComposable() {
        return contentComposable;
    }
}
