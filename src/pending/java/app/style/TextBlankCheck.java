/*
 * Delegates to checkRange over the whole text, from 0 to length().
 */
package app.style;

import app.paragraph.OpenText;

public abstract class TextBlankCheck {
    public static final boolean isEmpty(OpenText text) {
        return text.checkRange(0, text.length());
    }
}
