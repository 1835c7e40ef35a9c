/*
 * Keeps five shared p values for a VIP screen, each built once at class load by l_2.b from a fixed
 * int key, false and a lambda. Each lambda casts its arguments to r_2 and Integer, then goes
 * through a public forwarder to a private content method. Four content methods pass a caption to
 * vd_2.j: search user, set membership, enter username or phone number, and membership level. The
 * fifth passes b_2.a(a_2.a) and the text "返回" (back) to h4_2.e. The getters on INSTANCE return the
 * same stored objects on every call.
 */
package app.vip2;

import d2.a_2;

import e2.b_2;

import h2.h4_2;
import h2.vd_2;

import hf.c0_2;

import k2.r_2;

import s2.l_2;

import uf.p;

public final class VipComposableSingletons {
    public static final VipComposableSingletons INSTANCE = new VipComposableSingletons();

    /**
     * The int key given to l_2.b for each field is repeated in the k2.c0_2.n call of its content
     * method, so changing a key means changing it in both places.
     */
    private static p lambdaSetVip = l_2.b(924356288, false, (p) (composer, changed) -> setVipLambda((r_2) composer, (Integer) changed));
    private static p lambdaBack = l_2.b(-610074784, false, (p) (composer, changed) -> backButtonLambda((r_2) composer, (Integer) changed));
    private static p lambdaSearchUser = l_2.b(1105333535, false, (p) (composer, changed) -> searchUserLambda((r_2) composer, (Integer) changed));
    private static p lambdaUsernameHint = l_2.b(-185318274, false, (p) (composer, changed) -> usernameHintLambda((r_2) composer, (Integer) changed));
    private static p lambdaVipLevel = l_2.b(-1893792727, false, (p) (composer, changed) -> vipLevelLambda((r_2) composer, (Integer) changed));
    /**
     * Each forwarder only delegates to the private content method with the same arguments.
     */
    public static c0_2 usernameHintLambda(r_2 composer, int changed) {
        return usernameHintContent(composer, changed);
    }
    public static c0_2 setVipLambda(r_2 composer, int changed) {
        return setVipContent(composer, changed);
    }
    public static c0_2 vipLevelLambda(r_2 composer, int changed) {
        return vipLevelContent(composer, changed);
    }
    public static c0_2 backButtonLambda(r_2 composer, int changed) {
        return backButtonContent(composer, changed);
    }
    public static c0_2 searchUserLambda(r_2 composer, int changed) {
        return searchUserContent(composer, changed);
    }

    private static final c0_2 searchUserContent(r_2 $composer, int $changed) {
        // The first argument is true unless the two low bits of $changed equal 2, and the second
        // is the lowest bit: 6 gives (false, 0) and 7 gives (true, 1). When $composer.b returns
        // false, the else branch calls $composer.f() instead of the vd_2.j call.
        if ($composer.b(($changed & 3) != 2, $changed & 1)) {
            // k2.c0_2.n before the text and k2.c0_2.m after it run only while k2.c0_2.j() returns
            // true.
            if (k2.c0_2.j()) {
                k2.c0_2.n(1105333535, $changed, -1, "com.example.coordinatemap.Activity.vip.ComposableSingletons$SetVipActivityKt.lambda$1105333535.<anonymous> (SetVipActivity.kt:346)");
            }
            // Apart from the caption and $composer, every argument is null, zero, false or the
            // fixed ints 6, 0 and 262142, the same in all four caption methods.
            vd_2.j("搜索用户", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 6, 0, 262142);
            if (k2.c0_2.j()) {
                k2.c0_2.m();
            }
        } else {
            $composer.f();
        }
        // c0_2.a is returned on both branches.
        return c0_2.a;
    }

    private static final c0_2 setVipContent(r_2 $composer, int $changed) {
        if ($composer.b(($changed & 3) != 2, $changed & 1)) {
            if (k2.c0_2.j()) {
                k2.c0_2.n(924356288, $changed, -1, "com.example.coordinatemap.Activity.vip.ComposableSingletons$SetVipActivityKt.lambda$924356288.<anonymous> (SetVipActivity.kt:308)");
            }
            vd_2.j("设置会员", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 6, 0, 262142);
            if (k2.c0_2.j()) {
                k2.c0_2.m();
            }
        } else {
            $composer.f();
        }
        return c0_2.a;
    }

    private static final c0_2 usernameHintContent(r_2 $composer, int $changed) {
        if ($composer.b(($changed & 3) != 2, $changed & 1)) {
            if (k2.c0_2.j()) {
                k2.c0_2.n(-185318274, $changed, -1, "com.example.coordinatemap.Activity.vip.ComposableSingletons$SetVipActivityKt.lambda$-185318274.<anonymous> (SetVipActivity.kt:347)");
            }
            vd_2.j("请输入用户名或手机号", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 6, 0, 262142);
            if (k2.c0_2.j()) {
                k2.c0_2.m();
            }
        } else {
            $composer.f();
        }
        return c0_2.a;
    }

    private static final c0_2 vipLevelContent(r_2 $composer, int $changed) {
        if ($composer.b(($changed & 3) != 2, $changed & 1)) {
            if (k2.c0_2.j()) {
                k2.c0_2.n(-1893792727, $changed, -1, "com.example.coordinatemap.Activity.vip.ComposableSingletons$SetVipActivityKt.lambda$-1893792727.<anonymous> (SetVipActivity.kt:427)");
            }
            vd_2.j("会员等级", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 6, 0, 262142);
            if (k2.c0_2.j()) {
                k2.c0_2.m();
            }
        } else {
            $composer.f();
        }
        return c0_2.a;
    }

    private static final c0_2 backButtonContent(r_2 $composer, int $changed) {
        if ($composer.b(($changed & 3) != 2, $changed & 1)) {
            if (k2.c0_2.j()) {
                k2.c0_2.n(-610074784, $changed, -1, "com.example.coordinatemap.Activity.vip.ComposableSingletons$SetVipActivityKt.lambda$-610074784.<anonymous> (SetVipActivity.kt:311)");
            }
            // Unlike the caption methods, this passes b_2.a(a_2.a), the text "返回", null, 0L,
            // $composer and the ints 48 and 12 to h4_2.e.
            h4_2.e(b_2.a(a_2.a), "返回", null, 0L, $composer, 48, 12);
            if (k2.c0_2.j()) {
                k2.c0_2.m();
            }
        } else {
            $composer.f();
        }
        return c0_2.a;
    }
    /**
     * These instance getters return static fields, so every caller shares the objects built at
     * class load.
     */
    public final p getUsernameHint() {
        return lambdaUsernameHint;
    }
    public final p getVipLevel() {
        return lambdaVipLevel;
    }
    public final p getBackButton() {
        return lambdaBack;
    }
    public final p getSearchUser() {
        return lambdaSearchUser;
    }
    public final p getSetVip() {
        return lambdaSetVip;
    }
}
