/*
 * Declares, without implementation, calls that map a long node id to an AutofillId, fill a
 * ViewStructure, set text or clear translation per id, hand out a translator, and flush.
 */
package app.autofill;

import android.view.ViewStructure;
import android.view.autofill.AutofillId;

import app.translation.ViewTranslator;

public interface AutofillBridge {
    ViewTranslator getViewTranslator(AutofillId autofillId, long flags);

    void clearTranslation(AutofillId autofillId);

    AutofillId getAutofillId(long semanticsNodeId);

    void populateStructure(ViewStructure structure);

    void setText(AutofillId autofillId, CharSequence value);

    void flush();
}
