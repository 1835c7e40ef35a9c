/*
 * Holds four composable lambdas as static fields built at class load and exposed through INSTANCE
 * getters: navigate, back, delete and a route-list item. Each lambda takes the composer and its
 * change flags, skips when the composer allows it, wraps its work in trace events whose key
 * matches the lambda key, and returns Unit. The three button bodies make a single call that
 * receives a label string or null and fixed flags. The list-item body first builds its layout node
 * inline and then makes the same kind of call inside it.
 */
package app.planner;

import hf.Unit;

import k2.Composer;
import k2.ComposerKt;

import s2.ComposableLambdaKt;

import uf.Function0;
import uf.Function2;

/**
 * 路径规划列表页使用的可组合项。
 */
public final class RoutePlanComposables {
    
    public static final RoutePlanComposables INSTANCE = new RoutePlanComposables();
    
    /**
     * The key -2034936312 is repeated as the trace key below; the two stay equal so that trace
     * events map to this lambda.
     */
    private static Function2 navigateButton = ComposableLambdaKt.composableLambdaInstance(
            -2034936312, false, (Function2<Composer, Integer, Unit>) (composer, i) -> {
                // When the low two flag bits equal 2 and the composer permits it, the else branch
                // skips the whole group instead of running the body again.
                if (composer.shouldExecute((i & 3) != 2, i & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-2034936312, i, -1, "com.example.coordinatemap.Activity.routeplan.ComposableSingletons$PlannedRouteListActivityKt.lambda$-2034936312.<anonymous> (PlannedRouteListActivity.kt:285)");
                    }
                    h2.h4_2.e(f2.g0.a(d2.b_2.a_2.a), "导航", null, g3.s1_2.d(4279592384L), composer, 3120, 4);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            });

    private static Function2 backButton = ComposableLambdaKt.composableLambdaInstance(1616551965,
            false, (Function2<Composer, Integer, Unit>) (composer, i) -> {
                if (composer.shouldExecute((i & 3) != 2, i & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1616551965, i, -1, "com.example.coordinatemap.Activity.routeplan.ComposableSingletons$PlannedRouteListActivityKt.lambda$1616551965.<anonymous> (PlannedRouteListActivity.kt:187)");
                    }
                    // Unlike the other three bodies, this one passes g3.q1_2.b.j() in the position
                    // where they pass a fixed g3.s1_2.d value.
                    h2.h4_2.e(
                            e2.b_2.a(
                                    d2.a_2.a),
                            "返回",
                            null,
                            g3.q1_2.b.j(),
                            composer, 3120, 4);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            });

    private static Function2 routeListItem = ComposableLambdaKt.composableLambdaInstance(2073336747,
            false, (Function2<Composer, Integer, Unit>) (composer, i) -> {
                if (composer.shouldExecute((i & 3) != 2, i & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(2073336747,
                                i, -1, "com.example.coordinatemap.Activity.routeplan.ComposableSingletons$PlannedRouteListActivityKt.lambda$2073336747.<anonymous> (PlannedRouteListActivity.kt:258)");
                    }
                    // 内联展开的 Box 布局，内含一个图标
                    z2.e_2 alignment = z2.e_2.a.e();
                    z2.m_2.a_2 modifier = z2.m_2.a_5;
                    v3.p0 measurePolicy = h1.p.i(alignment, false);
                    // Long.hashCode folds the 64-bit value read from the composer into the int
                    // hash that is written through the updater below.
                    int compositeKeyHash = Long.hashCode(k2.m_2.b(composer, 0));
                    k2.o0_2 localMap = composer.z();
                    z2.m_2 materialized = z2.k_2.e(composer, modifier);
                    x3.g_2.a_2 uiNode = x3.g_2.v0;
                    Function0 factory = uiNode.b();
                    if (composer.J() == null) {
                        k2.m_2.d();
                    }
                    // C() here is paired with B() at the end, and the node setup and inner call
                    // run between them.
                    composer.C();
                    // H() decides the branch: the node factory goes to w() only when H() is true,
                    // and otherwise c() is called.
                    if (composer.H()) {
                        composer.w(factory);
                    } else {
                        composer.c();
                    }
                    // Each value computed above is written through the updater together with an
                    // accessor taken from uiNode, in this order: measure policy, local map, key
                    // hash, then the materialized modifier.
                    Composer updater = k2.x5_2.b(composer);
                    k2.x5_2.f(updater, measurePolicy, uiNode.d());
                    k2.x5_2.f(updater, localMap, uiNode.f());
                    k2.x5_2.c(updater, compositeKeyHash, uiNode.c());
                    k2.x5_2.d(updater, uiNode.a());
                    k2.x5_2.f(updater, materialized, uiNode.e());
                    h1.v_2 boxScope = h1.v_2.a;
                    // This call runs after the node has been set up and before B() closes it, so
                    // its output belongs to that node.
                    h2.h4_2.e(f2.l0_2.a(d2.b_2.a_2.a), null,
                            null, g3.s1_2.d(4279592384L), composer, 3120,
                            4);
                    composer.B();
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            });

    private static Function2 deleteButton = ComposableLambdaKt.composableLambdaInstance(1774385329,
            false, (Function2<Composer, Integer, Unit>) (composer, i) -> {
                if (composer.shouldExecute((i & 3) != 2, i & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1774385329, i, -1, "com.example.coordinatemap.Activity.routeplan.ComposableSingletons$PlannedRouteListActivityKt.lambda$1774385329.<anonymous> (PlannedRouteListActivity.kt:292)");
                    }
                    // This body uses a different fixed g3.s1_2.d value from the navigate and
                    // list-item bodies.
                    h2.h4_2.e(f2.m_2.a(d2.b_2.a_2.a), "删除", null, g3.s1_2.d(4287931320L), composer, 3120, 4);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            });

    /**
     * Each getter returns the shared static lambda created once at class load.
     */
    public final Function2 getNavigateButton() {
        return navigateButton;
    }

    public final Function2 getBackButton() {
        return backButton;
    }

    public final Function2 getDeleteButton() {
        return deleteButton;
    }

    public final Function2 getRouteListItem() {
        return routeListItem;
    }
}
