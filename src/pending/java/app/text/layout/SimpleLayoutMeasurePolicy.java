/*
 * Singleton MeasurePolicy used by SimpleLayoutKt. measure calls g0 with the unchanged constraints
 * on each child in list order and keeps the largest W0() and L0() values, starting from 0, so an
 * empty list gives 0 and 0. It returns MeasureScope.K0 built from those two values and a lambda;
 * that lambda later runs placeChildren, which hands each placeable to Placeable.PlacementScope.H
 * with 0, 0 and 0f.
 */
package app.text.layout;

import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.layout.MeasureResult;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.layout.Placeable;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

final class SimpleLayoutMeasurePolicy implements MeasurePolicy {
    public static final SimpleLayoutMeasurePolicy INSTANCE = new SimpleLayoutMeasurePolicy();

    private static final Unit placeChildren(List placeables, Placeable.PlacementScope scope) {
        int size = placeables.size();
        for (int i = 0; i < size; i++) {
            Placeable.PlacementScope.H(scope, (Placeable) placeables.get(i), 0, 0, 0.0f, 4, null);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final MeasureResult measure(MeasureScope measureScope, List measurables, long constraints) {
        // Placeables are stored in measurement order, so placeChildren processes them in the same
        // order as measurables.
        ArrayList placeables = new ArrayList(measurables.size());
        int size = measurables.size();
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < size; i++) {
            Placeable placeable = ((Measurable) measurables.get(i)).g0(constraints);
            // The two maxima are tracked separately, e.g. W0 values 40 and 100 with L0 values 30
            // and 10 give 100 and 30, which need not come from the same child.
            maxWidth = Math.max(maxWidth, placeable.W0());
            maxHeight = Math.max(maxHeight, placeable.L0());
            placeables.add(placeable);
        }
        return MeasureScope.K0(measureScope, maxWidth, maxHeight, null, scope -> placeChildren(placeables, (Placeable.PlacementScope) scope), 4, null);
    }
}
