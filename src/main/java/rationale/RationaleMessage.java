/*
 * Shows the message as a long toast; a null or empty message, or a null RationaleMessage passed to
 * the static show, shows nothing.
 */
package rationale;

import android.app.Activity;
import android.widget.Toast;

/** Why a permission is asked for; shown while the system permission dialog is up. */
public class RationaleMessage {
    private final String message;

    public RationaleMessage(String message) {
        this.message = message;
    }

    /**
     * Package-private, so callers in other packages go through the static show, which also accepts
     * null.
     */
    void show(Activity activity) {
        if (message != null && !message.isEmpty()) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void show(RationaleMessage rationale, Activity activity) {
        if (rationale != null) {
            rationale.show(activity);
        }
    }
}
