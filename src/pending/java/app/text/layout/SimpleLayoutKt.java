/*
 * Emits a layout node whose children come from a content lambda and are handled by
 * SimpleLayoutMeasurePolicy. simpleLayout derives dirty bits from the caller's flags; when
 * restart.b rejects them it calls restart.f and skips the body. Otherwise it starts a node and
 * passes the measure policy, local map, key hash and materialized modifier to Updater calls before
 * running content inside that node. Finally it registers a lambda with the scope that calls
 * simpleLayout again with the same modifier, content and flags through invokeSimpleLayout.
 */
package app.text.layout;

import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public abstract class SimpleLayoutKt {
    public static final void simpleLayout(Modifier modifier, Function2 content, Composer composer, int i, int i2) {
        Composer restart = composer.I(-1854833411);
        // Bit 0 of i2 marks the modifier as defaulted: dirty then gets 6 and the modifier becomes
        // Modifier.Companion; e.g. with i = 0 and i2 = 1, dirty starts at 6 and becomes 22 or 38
        // after the content check.
        int defaultModifier = i2 & 1;
        int dirty;
        if (defaultModifier != 0) {
            dirty = i | 6;
        } else if ((i & 6) == 0) {
            // With no bits supplied in the modifier slot (i & 6 == 0), restart.F(modifier) chooses
            // 4 or 2.
            dirty = (restart.F(modifier) ? 4 : 2) | i;
        } else {
            dirty = i;
        }
        // The same for content in the 48 slot: restart.t(content) chooses 32 or 16.
        if ((i & 48) == 0) {
            dirty |= restart.t(content) ? 32 : 16;
        }
        // (dirty & 19) != 18 is false only when bits 1 and 4 are set and bit 0 is clear; e.g.
        // dirty 22 gives 18 and so false, while dirty 38 gives 2 and so true.
        if (restart.b((dirty & 19) != 18, dirty & 1)) {
            if (defaultModifier != 0) {
                modifier = Modifier.Companion;
            }
            if (ComposerKt.j()) {
                ComposerKt.n(-1854833411, dirty, -1, "androidx.compose.foundation.text.selection.SimpleLayout (SimpleLayout.kt:30)");
            }
            // When restart.s() returns the Composer.Companion.a() value, INSTANCE is stored
            // through restart.M; later passes read back that same singleton.
            Object remembered = restart.s();
            if (remembered == Composer.Companion.a()) {
                remembered = SimpleLayoutMeasurePolicy.INSTANCE;
                restart.M(remembered);
            }
            MeasurePolicy measurePolicy = (MeasurePolicy) remembered;
            int keyHash = Long.hashCode(ComposablesKt.b(restart, 0));
            CompositionLocalMap localMap = restart.z();
            Modifier materialized = ComposedModifierKt.e(restart, modifier);
            ComposeUiNode.Companion node = ComposeUiNode.Companion;
            Function0 constructor = node.b();
            // changed flags handed on to the content lambda
            int contentFlags = (((dirty >> 3) & 14) | 384 | ((dirty << 3) & 112)) << 6 & 896 | 6;
            if (restart.J() == null) {
                ComposablesKt.d();
            }
            restart.C();
            if (restart.H()) {
                restart.w(constructor);
            } else {
                restart.c();
            }
            Composer updater = Updater.b(restart);
            Updater.f(updater, measurePolicy, node.d());
            Updater.f(updater, localMap, node.f());
            Updater.c(updater, keyHash, node.c());
            Updater.d(updater, node.a());
            Updater.f(updater, materialized, node.e());
            // Only (dirty >> 3) & 14 reaches content, because the 384 term and the low bits are
            // masked away; e.g. dirty 38 passes 4 and dirty 22 passes 2.
            content.invoke(restart, Integer.valueOf((contentFlags >> 6) & 14));
            restart.B();
            if (ComposerKt.j()) {
                ComposerKt.m();
            }
        } else {
            restart.f();
        }
        // When restart.o() returns null, no restart lambda is registered; otherwise the lambda
        // captures the modifier after defaulting.
        ScopeUpdateScope scopeUpdateScope = restart.o();
        if (scopeUpdateScope != null) {
            Modifier finalModifier = modifier;
            scopeUpdateScope.a((lambdaComposer, lambdaChanged) -> {
                return invokeSimpleLayout(finalModifier, content, i, i2, (Composer) lambdaComposer, ((Integer) lambdaChanged).intValue());
            });
        }
    }

    /**
     * Passes changed | 1 through RecomposeScopeImplKt.a, keeps the original defaultFlags, and
     * returns Unit as the lambda's result.
     */
    private static final Unit invokeSimpleLayout(Modifier modifier, Function2 content, int changed, int defaultFlags, Composer composer, int changedBits) {
        simpleLayout(modifier, content, composer, RecomposeScopeImplKt.a(changed | 1), defaultFlags);
        return Unit.INSTANCE;
    }
}
