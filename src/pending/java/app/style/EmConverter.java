/*
 * Multiplies a font size by an em multiplier and packs the product with the font size's own raw
 * unit type, using a 14 sp size when the font size's raw type is 0.
 */
package app.style;

import app.unit.TextSize;
import app.unit.TextSizes;

public abstract class EmConverter {
    private static final long fallbackFontSize = TextSizes.sp(14);

    public static final long emToPx(long fontSize, long multiplier) {
        return convertEmToPx(fontSize, multiplier);
    }

    /**
     * A non-em multiplier throws IllegalArgumentException and an em font size throws
     * IllegalStateException, because the result's unit must come from the font size.
     */
    private static final long convertEmToPx(long fontSize, long multiplier) {
        if (!TextSize.isEm(multiplier)) {
            throw new IllegalArgumentException(
                    "The multiplier must be in em, but was " + TextSize.describe(multiplier) + ".");
        }
        if (TextSize.isEm(fontSize)) {
            throw new IllegalStateException("Cannot convert Em to Px when style.fontSize is Em ("
                    + TextSize.describe(fontSize)
                    + "). Please declare the style.fontSize with Sp units instead.");
        }
        // An unspecified font size falls back to the default size
        if (TextSize.getRawType(fontSize) == 0L) {
            long fallback = EmConverter.fallbackFontSize;
            float factor = TextSize.getValue(multiplier);
            TextSizes.checkSpecified(fallback);
            return TextSizes.pack(TextSize.getRawType(fallback), TextSize.getValue(fallback) * factor);
        }
        // Example: a 16 sp font size and a 1.5 em multiplier yield 24 sp; checkSpecified runs on
        // the size before its unit and value are packed.
        float factor = TextSize.getValue(multiplier);
        TextSizes.checkSpecified(fontSize);
        return TextSizes.pack(TextSize.getRawType(fontSize), TextSize.getValue(fontSize) * factor);
    }
}
