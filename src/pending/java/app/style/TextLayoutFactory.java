/*
 * Extends TextContext with one method creating a ParagraphLayout from long constraints, text and
 * type.
 */
package app.style;

import app.paragraph.OpenText;
import app.paragraph.ParagraphLayout;
import app.unit.TextContext;

public interface TextLayoutFactory extends TextContext {
    ParagraphLayout createLayout(long constraints, OpenText text, long textType);
}
