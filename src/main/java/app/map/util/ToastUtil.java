/*
 * Shows the given text in a long-duration Android toast built from the supplied context.
 */
package app.map.util;

import android.content.Context;
import android.widget.Toast;

public abstract class ToastUtil {
    public static void show3(Context context, String text) {
        Toast.makeText(
                context,
                text,
                Toast.LENGTH_LONG).show();
    }
}
