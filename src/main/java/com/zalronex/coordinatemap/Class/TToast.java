/*
 * Shows a text message in a Toast built from the application context, or logs it when no Toast is
 * available. A non-null context replaces the stored Toast on each call. A null context reuses the
 * last one, and after reset it goes to the log instead.
 */
package com.zalronex.coordinatemap.Class;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class TToast {

    private static Toast sToast;

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String message, int length) {
        Toast toast = getToast(context);
        if (toast != null) {
            toast.setDuration(length);
            toast.setText(String.valueOf(message));
            toast.show();
        } else {
            Log.i("TToast", "toast msg: " + message);
        }

    }

    private static Toast getToast(Context context) {
        if (context == null)
            return sToast;
        // Building from the application context keeps the stored static Toast from holding on to
        // an Activity.
        sToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        return sToast;
    }

    public static void reset() {
        sToast = null;
    }
}
