/*
 * Holds two composable lambdas as static singletons created once at class load and reached through
 * INSTANCE getters. One passes on the text 展开路径列表, and the other passes on 返回. Both bodies follow
 * the same pattern: skip when the composer allows it, wrap the work in optional trace events keyed
 * by the lambda's own number, and return Unit.
 */
package app.planner;

import hf.Unit;

import k2.Composer;
import k2.ComposerKt;

import s2.ComposableLambdaKt;

import uf.Function2;

/**
 * 路径详情页使用的可组合项。
 */
public final class RouteListComposables {

    public static final RouteListComposables INSTANCE = new RouteListComposables();

    /**
     * The key 1451313659 matches the trace key used in routeDetailContent; keep the two equal.
     */
    private static Function2 routeListComposable = ComposableLambdaKt.composableLambdaInstance(1451313659, false
            , (Function2<Composer, Integer, Unit>) (composer, i) -> routeDetailContent(composer, i));

    private static Function2 backComposable = ComposableLambdaKt.composableLambdaInstance(202254128, false, (Function2<Composer, Integer, Unit>) (composer, i) -> backButtonContent(composer, i));

    /**
     * “展开路径列表”文本。
     */
    private static final Unit routeDetailContent(Composer composer, int i) {
        // The body runs unless the low two flag bits equal 2 and the composer agrees to skip; bit
        // 0 is handed on as the second argument.
        if (composer.shouldExecute((i & 3) != 2, i & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1451313659, i, -1, "com.example.coordinatemap.Activity.routeplan.ComposableSingletons$PlannedRouteDetailActivityKt.lambda$1451313659.<anonymous> (PlannedRouteDetailActivity.kt:536)");
            }
            h2.vd_2.j("展开路径列表", h1.a2_2.o(z2.m_2.a_5, t4.i_2.l(16), t4.i_2.l(12)), g3.s1_2.d(4279592384L), null, 0L, null, l4.r_2.c.d(), null, 0L, null, null, 0L, 0, false, 0, 0, null, h2.p4_2.a.e(composer, h2.p4_2.b).s(), composer, 1573302, 0, 131000);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Even when skipping, the composer must move past this group so that later groups stay
            // aligned.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * 返回按钮的图标。
     */
    private static final Unit backButtonContent(Composer composer, int i) {
        if (composer.shouldExecute((i & 3) != 2, i & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(202254128, i, -1, "com.example.coordinatemap.Activity.routeplan.ComposableSingletons$PlannedRouteDetailActivityKt.lambda$202254128.<anonymous> (PlannedRouteDetailActivity.kt:508)");
            }
            h2.h4_2.e(e2.b_2.a(d2.a_2.a), "返回", null, 0L, composer, 48, 12);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Returns the shared lambda; no new instance is built per call.
     */
    public final Function2 getRouteListComposable() {
        return routeListComposable;
    }

    public final Function2 getBackComposable() {
        return backComposable;
    }
}
