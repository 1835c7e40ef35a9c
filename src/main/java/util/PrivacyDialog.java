/*
 * A Dialog that shows the dialog_privacy layout and cannot be dismissed by the back key or a touch
 * outside it.
 */
package util;

import android.app.Dialog;
import android.content.Context;

import com.zalronex.coordinatemap.R;

/** The privacy terms dialog of the first launch: it closes only through its two buttons. */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_privacy);
        // With both flags off, back and outside taps do nothing; only views inside the layout can
        // close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
