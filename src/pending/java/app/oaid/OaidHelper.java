/*
 * Front end for the stored identifiers: init loads the limit flag into SdkState, and every getter
 * throws until init has run once.
 */
package app.oaid;

import android.content.Context;

public abstract class OaidHelper {

    public static String getAuid(final Context context) {
        // A RuntimeException is thrown instead of returning null, so callers must call init first.
        if (!SdkState.initialized)
            throw new RuntimeException("SDK Need Init First!");
        else
            return OaidStorage.instance.readValue(SdkState.getAppContext(context), "AUID");
    }

    public static boolean isOaidLimited() {
        if (!SdkState.initialized)
            throw new RuntimeException("SDK Need Init First!");
        else
            return SdkState.oaidLimited;
    }

    public static String getOuid(final Context context) {
        if (!SdkState.initialized)
            throw new RuntimeException("SDK Need Init First!");
        else
            return OaidStorage.instance.readValue(SdkState.getAppContext(context), "OUID");
    }

    public static void init(final Context context) {
        // The flag is stored before initialized is set to true, so the getters in this class never
        // pass their check before the flag is loaded.
        SdkState.oaidLimited = OaidStorage.instance.readBoolean(SdkState.getAppContext(context));
        SdkState.initialized = true;
    }
}
