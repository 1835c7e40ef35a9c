/*
 * Holds the process-wide init and limit flags that OaidHelper reads, and picks the application
 * context when one exists.
 */
package app.oaid;

import android.content.Context;

public abstract class SdkState {

    public static boolean initialized;

    public static boolean oaidLimited;

    public static Context getAppContext(final Context context) {
        if (context != null && context.getApplicationContext() != null)
            return context.getApplicationContext();
        else
            return context;
    }
}
