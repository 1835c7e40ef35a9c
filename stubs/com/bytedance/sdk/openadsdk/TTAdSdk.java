// Stand-in for the Pangle (CSJ) ad SDK, which the registry does not serve: it never starts and loads no ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
    }

    public static void start(Callback callback) {
        callback.fail(4000, "Pangle ad SDK stand-in: no ad service");
    }

    public static TTAdManager getAdManager() {
        return TTAdNative::new;
    }
}
