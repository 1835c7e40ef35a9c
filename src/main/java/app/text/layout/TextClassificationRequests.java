/*
 * Creates a TextClassification request builder for the given text and the start and end indexes of
 * the span to classify.
 */
package app.text.layout;

import android.view.textclassifier.TextClassification;

public abstract class TextClassificationRequests {
    public static TextClassification.Request.Builder newRequestBuilder(CharSequence charSequence, int i, int i2) {
        return new TextClassification.Request.Builder(charSequence, i, i2);
    }
}
