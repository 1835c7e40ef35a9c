/*
 * Static-only helper whose one factory builds a fresh, default LoadAdParams on every call.
 */
package com.zalronex.coordinatemap.Gdt;

import com.qq.e.comm.constants.LoadAdParams;

/** Load parameters of GDT ad requests. */
final class DemoUtil {

    private DemoUtil() {
    }

    static LoadAdParams getLoadAdParams(String value) {
        return new LoadAdParams();
    }
}
