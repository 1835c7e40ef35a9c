/*
 * Holds ten composable content lambdas for a data manager screen: a back icon, add and sort icons,
 * labels for ascending and descending time order and for A-Z and Z-A, a search label, a bare icon
 * and a styled edit label. The static initializer wraps each private body, through a public
 * ...Content forwarder, in a composableLambdaInstance keyed by the same integer that body reports
 * to traceEventStart, and stores it in a static field. Callers read the lambdas through the
 * getters on INSTANCE. Every body follows one pattern: run only when the composer says so,
 * otherwise skip to the group end.
 */
package app.datamanager;

import com.zalronex.coordinatemap.R;

import app.resources.ColorResources_androidKt;

import d2.Icons;

import f2.a_2;
import f2.e0_2;
import f2.m0_2;

import app.graphics.gradient.Color;

import h1.PaddingKt;

import h2.IconKt;
import h2.TextKt;

import hf.Unit;

import k2.Composer;
import k2.ComposerKt;

import s2.ComposableLambdaKt;

import t4.Dp;
import t4.TextUnitKt;

import uf.Function2;

import z2.Modifier;

public final class DataManagerComposables {
    /**
     * Sole instance; the getters are instance methods, so callers reach the shared static lambdas
     * through it.
     */
    public static final DataManagerComposables INSTANCE = new DataManagerComposables();

    /**
     * Assigned in the static initializer; the getters return the stored object, so every caller
     * shares one lambda per slot.
     */
    private static Function2 backLambda;
    private static Function2 addLambda;
    private static Function2 sortLambda;
    private static Function2 timeAscLambda;
    private static Function2 timeDescLambda;
    private static Function2 aToZLambda;
    private static Function2 zToALambda;
    private static Function2 searchLambda;
    private static Function2 iconLambda;
    private static Function2 editLambda;

    /**
     * Emits one icon with the string "新增" and tint Color.Companion.j(). shouldExecute gets whether
     * the low two bits of changed differ from 2, plus the lowest bit; changed = 2 gives false and
     * 0, letting the composer skip, while changed = 0 or 1 runs the body. The skipToGroupEnd
     * branch keeps the composer's group positions in step when the body does not run.
     */
    private static final Unit addButton(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1487019930, changed, -1, "com.zalronex.coordinatemap.Activity.datamanager.ComposableSingletons$DataManagerScreenKt.lambda$-1487019930.<anonymous> (DataManagerScreen.kt:89)");
            }
            // The last argument 4 sets only bit 2, so the null third argument takes its default
            // while the string and tint are used.
            IconKt.Icon(a_2.a(Icons.a_2.a), "新增", null, Color.Companion.j(), composer, 3120, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Emits the text "Z-A" in the same run-or-skip pattern; its trace key -1555493223 equals the
     * key zToALambda is created with.
     */
    private static final Unit zToAItem(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1555493223, changed, -1, "com.zalronex.coordinatemap.Activity.datamanager.ComposableSingletons$DataManagerScreenKt.lambda$-1555493223.<anonymous> (DataManagerScreen.kt:99)");
            }
            // Mask 262142 is 2^18 - 2, bits 1 to 17, so every argument after the string takes its
            // default and the zero and null placeholders are ignored.
            TextKt.Text("Z-A", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Emits the icon built by e0_2.a with the string "排序"; apart from that icon source it matches
     * addButton argument for argument.
     */
    private static final Unit sortItem(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-33072841, changed, -1, "com.zalronex.coordinatemap.Activity.datamanager.ComposableSingletons$DataManagerScreenKt.lambda$-33072841.<anonymous> (DataManagerScreen.kt:93)");
            }
            IconKt.Icon(e0_2.a(Icons.a_2.a), "排序", null, Color.Companion.j(), composer, 3120, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Emits the text "A-Z" with every other Text argument defaulted, as in zToAItem.
     */
    private static final Unit aToZItem(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-535630632, changed, -1, "com.zalronex.coordinatemap.Activity.datamanager.ComposableSingletons$DataManagerScreenKt.lambda$-535630632.<anonymous> (DataManagerScreen.kt:98)");
            }
            TextKt.Text("A-Z", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Public forwarders like this one let the static-initializer lambdas reach the private bodies;
     * each passes composer and changed through unchanged and returns the body's Unit.
     */
    public static Unit backButtonContent(Composer composer, int changed) {
        return backButton(composer, changed);
    }

    public static Unit timeAscItemContent(Composer composer, int changed) {
        return timeAscItem(composer, changed);
    }

    public static Unit aToZItemContent(Composer composer, int changed) {
        return aToZItem(composer, changed);
    }

    public static Unit searchItemContent(Composer composer, int changed) {
        return searchItem(composer, changed);
    }

    public static Unit zToAItemContent(Composer composer, int changed) {
        return zToAItem(composer, changed);
    }

    public static Unit addButtonContent(Composer composer, int changed) {
        return addButton(composer, changed);
    }

    public static Unit editButtonContent(Composer composer, int changed) {
        return editButton(composer, changed);
    }

    public static Unit timeDescItemContent(Composer composer, int changed) {
        return timeDescItem(composer, changed);
    }

    public static Unit iconItemContent(Composer composer, int changed) {
        return iconItem(composer, changed);
    }

    public static Unit sortItemContent(Composer composer, int changed) {
        return sortItem(composer, changed);
    }

    /**
     * Emits the icon from m0_2.a with a null string; its mask 12 sets bits 2 and 3, so both the
     * modifier and the 0L tint fall back to defaults, unlike the other icon bodies, which pass an
     * explicit tint with mask 4.
     */
    private static final Unit iconItem(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1142019229, changed, -1, "com.zalronex.coordinatemap.Activity.datamanager.ComposableSingletons$DataManagerScreenKt.lambda$1142019229.<anonymous> (DataManagerScreen.kt:133)");
            }
            IconKt.Icon(m0_2.a(Icons.a_2.a), null, null, 0L, composer, 48, 12);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Emits the text "搜索" with default styling; its key 1939444763 matches searchLambda.
     */
    private static final Unit searchItem(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1939444763, changed, -1, "com.zalronex.coordinatemap.Activity.datamanager.ComposableSingletons$DataManagerScreenKt.lambda$1939444763.<anonymous> (DataManagerScreen.kt:134)");
            }
            TextKt.Text("搜索", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Emits "时间降序" with default styling, under key 484231959 shared with timeDescLambda.
     */
    private static final Unit timeDescItem(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(484231959, changed, -1, "com.zalronex.coordinatemap.Activity.datamanager.ComposableSingletons$DataManagerScreenKt.lambda$484231959.<anonymous> (DataManagerScreen.kt:97)");
            }
            TextKt.Text("时间降序", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Emits the icon from e2.b_2.a with "返回" and tint Color.Companion.j(), using the same masks as
     * addButton.
     */
    private static final Unit backButton(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(502611581, changed, -1, "com.zalronex.coordinatemap.Activity.datamanager.ComposableSingletons$DataManagerScreenKt.lambda$502611581.<anonymous> (DataManagerScreen.kt:82)");
            }
            IconKt.Icon(e2.b_2.a(d2.a_2.a), "返回", null, Color.Companion.j(), composer, 3120, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Emits "时间升序" with default styling, under key -1238249632 shared with timeAscLambda.
     */
    private static final Unit timeAscItem(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1238249632, changed, -1, "com.zalronex.coordinatemap.Activity.datamanager.ComposableSingletons$DataManagerScreenKt.lambda$-1238249632.<anonymous> (DataManagerScreen.kt:96)");
            }
            TextKt.Text("时间升序", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Emits "编辑" with padding built from Dp.l(20) and Dp.l(8), the colorPrimary resource as its
     * color, 14 sp text and weight FontWeight.Companion.b().
     */
    private static final Unit editButton(Composer composer, int changed) {
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1411208130, changed, -1, "com.zalronex.coordinatemap.Activity.datamanager.ComposableSingletons$DataManagerScreenKt.lambda$-1411208130.<anonymous> (DataManagerScreen.kt:230)");
            }
            // Mask 262056 is 262142 minus 86, and 86 = 2 + 4 + 16 + 64 clears bits 1, 2, 4 and 6,
            // exactly the modifier, color, font size and font weight positions supplied here;
            // colorResource takes the composer, so it has to run inside this body.
            TextKt.Text("编辑", PaddingKt.padding(Modifier.Companion, Dp.l(20), Dp.l(8)), ColorResources_androidKt.colorResource(R.color.colorPrimary, composer, 6), null, TextUnitKt.getSp(14), null, l4.FontWeight.Companion.b(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 1597494, 0, 262056);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Each getter returns its field as stored, with no rebuilding, so repeated reads hand back the
     * same lambda.
     */
    public final Function2 getTimeAscLambda() {
        return timeAscLambda;
    }

    public final Function2 getEditLambda() {
        return editLambda;
    }

    public final Function2 getAddLambda() {
        return addLambda;
    }

    public final Function2 getZToALambda() {
        return zToALambda;
    }

    public final Function2 getSortLambda() {
        return sortLambda;
    }

    public final Function2 getAToZLambda() {
        return aToZLambda;
    }

    public final Function2 getIconLambda() {
        return iconLambda;
    }

    public final Function2 getSearchLambda() {
        return searchLambda;
    }

    public final Function2 getTimeDescLambda() {
        return timeDescLambda;
    }

    public final Function2 getBackLambda() {
        return backLambda;
    }

    static {
        // Each lambda is created with the same integer key its body passes to traceEventStart, and
        // false as the second argument; changing a key in one place without the other breaks that
        // pairing. The casts unbox changed from Integer, so a null argument would throw
        // NullPointerException.
        backLambda = ComposableLambdaKt.composableLambdaInstance(502611581, false, (Function2) (composer, changed) -> backButtonContent((Composer) composer, (Integer) changed));

        addLambda = ComposableLambdaKt.composableLambdaInstance(-1487019930, false, (Function2) (composer, changed) -> addButtonContent((Composer) composer, (Integer) changed));

        sortLambda = ComposableLambdaKt.composableLambdaInstance(-33072841, false, (Function2) (composer, changed) -> sortItemContent((Composer) composer, (Integer) changed));

        timeAscLambda = ComposableLambdaKt.composableLambdaInstance(-1238249632, false, (Function2) (composer, changed) -> timeAscItemContent((Composer) composer, (Integer) changed));

        timeDescLambda = ComposableLambdaKt.composableLambdaInstance(484231959, false, (Function2) (composer, changed) -> timeDescItemContent((Composer) composer, (Integer) changed));

        aToZLambda = ComposableLambdaKt.composableLambdaInstance(-535630632, false, (Function2) (composer, changed) -> aToZItemContent((Composer) composer, (Integer) changed));

        zToALambda = ComposableLambdaKt.composableLambdaInstance(-1555493223, false, (Function2) (composer, changed) -> zToAItemContent((Composer) composer, (Integer) changed));

        searchLambda = ComposableLambdaKt.composableLambdaInstance(1939444763, false, (Function2) (composer, changed) -> searchItemContent((Composer) composer, (Integer) changed));

        iconLambda = ComposableLambdaKt.composableLambdaInstance(1142019229, false, (Function2) (composer, changed) -> iconItemContent((Composer) composer, (Integer) changed));

        // editLambda is the last slot set; by the end of this block all ten fields hold their
        // lambdas.
        editLambda = ComposableLambdaKt.composableLambdaInstance(-1411208130, false, (Function2) (composer, changed) -> editButtonContent((Composer) composer, (Integer) changed));
    }
}
