/*
 * Creates an Android ViewTranslationRequest builder for an autofill id and flags, returning it
 * unbuilt for the caller to fill in.
 */
package app.autofill;

import android.view.autofill.AutofillId;
import android.view.translation.ViewTranslationRequest;

public abstract class TranslationRequestFactory {
    public static ViewTranslationRequest.Builder newTranslationRequest(AutofillId autofillId, long flags) {
        return new ViewTranslationRequest.Builder(autofillId, flags);
    }
}
