// Stand-in for the Pangle (CSJ) ad SDK, which the registry does not serve.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
