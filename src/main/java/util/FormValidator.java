/*
 * Two static helpers for form screens. The first checks input against a regex. The second runs a
 * countdown on a button with CountDownTimer: it disables the button, relabels it on each tick and
 * restores it when time runs out.
 */
package util;

import android.os.CountDownTimer;
import android.widget.Button;

import java.util.regex.Pattern;

/** Form helpers of the sign-up and reset-password screens. */
public final class FormValidator {

    private FormValidator() {
    }

    /** True when input is not empty and matches regex; an empty regex sets no pattern. */
    public static boolean matches(String regex, CharSequence input) {
        // Null or empty input fails even when regex is null or empty, so an empty field never
        // passes.
        if (input == null || input.length() == 0) {
            return false;
        }
        // Pattern.matches needs the whole input to match: with "\\d{11}", an 11-digit number
        // passes but the same number with a trailing space fails.
        return regex == null || regex.isEmpty() || Pattern.matches(regex, input);
    }

    /**
     * Disables the button for totalSeconds, showing the seconds left followed by tickText every
     * intervalSeconds, then enables it again with finishText (an empty text keeps the button's own label).
     */
    public static void startCountdown(final Button button, final String tickText, final String finishText,
                                      int totalSeconds, int intervalSeconds) {
        // The label is read before any tick overwrites it, so onFinish can put it back.
        final CharSequence label = button.getText();
        button.setEnabled(false);
        // Seconds become long milliseconds: totalSeconds 60 and intervalSeconds 1 give a 60000 ms
        // timer ticking every 1000 ms.
        new CountDownTimer(totalSeconds * 1000L, intervalSeconds * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down: 59400 ms left shows 59 followed by tickText.
                button.setText((millisUntilFinished / 1000) + tickText);
            }

            @Override
            public void onFinish() {
                button.setText(finishText == null || finishText.isEmpty() ? label : finishText);
                button.setEnabled(true);
            }
        }.start();
    }
}
