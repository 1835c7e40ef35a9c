/*
 * Holds a flag, a count and seven a_2 values. When invoked with three arguments, it forwards the
 * stored values and those arguments to MainMapScreenKt.buildMainMapSection and returns that call's
 * result.
 */
package app.mainmap.ui;

import androidx.compose.runtime.Composer;

import h1.f0_2;

import kotlin.jvm.functions.Function3;

import uf.a_2;

public final class ParamsInvoker implements Function3 {
    public final boolean flag;
    public final int count;
    public final a_2 action1;
    public final a_2 action2;
    public final a_2 action3;
    public final a_2 action4;
    public final a_2 action5;
    public final a_2 action6;
    public final a_2 action7;

    public ParamsInvoker(boolean flag, int count, a_2 action1, a_2 action2, a_2 action3, a_2 action4, a_2 action5, a_2 action6, a_2 action7) {
        this.flag = flag;
        this.count = count;
        this.action1 = action1;
        this.action2 = action2;
        this.action3 = action3;
        this.action4 = action4;
        this.action5 = action5;
        this.action6 = action6;
        this.action7 = action7;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // The arguments are cast to f0_2, Composer and Integer in that order, so a caller passing
        // other types gets a ClassCastException before the call is made.
        return MainMapScreenKt.buildMainMapSection(this.flag, this.count, this.action1, this.action2, this.action3, this.action4, this.action5, this.action6, this.action7, (f0_2) obj, (Composer) obj2, (Integer) obj3);
    }

}
