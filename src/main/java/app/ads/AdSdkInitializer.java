/*
 * Sets up the TTAdSdk only once per process. initialize hands the context to initSdk, which builds
 * the config, initializes the SDK with it, starts it with an empty callback, and then records that
 * this has been done.
 */
package app.ads;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public abstract class AdSdkInitializer {
    /**
     * This flag is set only after both init and start have been called. Any later initialize call
     * then returns early instead of setting up the SDK again.
     */
    private static boolean initialized = false;

    private static TTAdConfig buildConfig(Context ctx) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID") // 穿山甲 App ID
                .allowShowNotify(true)
                .debug(false)
                .directDownloadNetworkType(4)
                .supportMultiProcess(true)
                .build();
    }

    private static void initSdk(Context ctx) {
        if (initialized) return;
        TTAdSdk.init(ctx, buildConfig(ctx));
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {

            }

            @Override
            public void fail(int code, String msg) {

            }
        });
        initialized = true;
    }

    public static void initialize(Context context) {
        AdSdkInitializer.initSdk(context);
    }
}
