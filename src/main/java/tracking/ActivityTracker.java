/*
 * Passes consent and activity lifecycle events to Baidu's StatService. init must run first: it
 * records the user's choice and starts collection only on agreement. After that, each resume and
 * pause goes straight through, and the onActivity* methods call the plain ones.
 */
package tracking;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobstat.StatService;

/** Page statistics over Baidu Mobile Statistics: nothing is collected until the user agreed to the privacy terms. */
public final class ActivityTracker {

    private ActivityTracker() {
    }

    public static void init(Context context, boolean agreed) {
        // The authorized state is set even when agreed is false, so a refusal is recorded as well;
        // StatService.start is never reached in that case.
        StatService.setAuthorizedState(context, agreed);
        if (agreed) {
            StatService.start(context);
        }
    }

    public static void onResume(Activity activity) {
        StatService.onResume(activity);
    }

    public static void onPause(Activity activity) {
        StatService.onPause(activity);
    }

    /**
     * onResume and onActivityResumed end in the same StatService call.
     */
    public static void onActivityResumed(Activity activity) {
        onResume(activity);
    }

    public static void onActivityPaused(Activity activity) {
        onPause(activity);
    }
}
