// Stand-in for the GDT (Tencent Youlianghui) ad SDK, which the registry does not serve: loads no ads.
package com.qq.e.ads.cfg;

public final class MultiProcessFlag {
    public static void setMultiProcess(boolean value) {
    }
}
