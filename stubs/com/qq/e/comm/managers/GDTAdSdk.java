// Stand-in for the GDT (Tencent Youlianghui) ad SDK, which the registry does not serve: it never starts.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
    }

    public static void start(OnStartListener listener) {
        listener.onStartFailed(new IllegalStateException("GDT ad SDK stand-in: no ad service"));
    }
}
