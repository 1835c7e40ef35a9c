/*
 * Derives a layout width from constraints, a wrap flag, an overflow mode and the text's intrinsic
 * width, then packs that width with the constraints' max height through
 * TextUnitUtils.Companion.create.
 */
package app.style;

import app.overflow.ActivityTracker;
import app.ranges.MathUtils;
import app.text.DensityConverter;
import app.unit.TextUnitUtils;

public abstract class TextMeasure {
    public static final long convertSize(long constraints, boolean wrap, int overflow, float intrinsicWidth) {
        return TextUnitUtils.Companion.create(0, clampLines(constraints, wrap, overflow, intrinsicWidth), 0,
                TextUnitUtils.getMaxHeight(constraints));
    }

    /**
     * Returns 1 when wrapping is off and overflow is any ellipsis kind; otherwise lines raised to
     * at least 1, so 0 gives 1 and 3 stays 3.
     */
    public static final int resolveFallback(boolean wrap, int overflow, int lines) {
        if (!wrap && matchesAnyType(overflow)) {
            return 1;
        }
        return MathUtils.atLeast(lines, 1);
    }

    /**
     * Returns a width: equal min and max widths come back unchanged; otherwise the intrinsic width
     * is rounded up and clamped, so min 0, max 200 and intrinsic 150.2 give 151.
     */
    public static final int clampLines(long constraints, boolean wrap, int overflow, float intrinsicWidth) {
        int maxWidth;
        // Without wrapping or truncation, or without a bounded width, the text may grow unlimited
        if (!wrap && !matchesAnyType(overflow) || !TextUnitUtils.hasBoundedWidth(constraints)) {
            maxWidth = Integer.MAX_VALUE;
        } else {
            maxWidth = TextUnitUtils.getMaxWidth(constraints);
        }
        if (TextUnitUtils.getMinWidth(constraints) == maxWidth) {
            return maxWidth;
        }
        return MathUtils.clamp(DensityConverter.ceilToInt(intrinsicWidth), TextUnitUtils.getMinWidth(constraints),
                maxWidth);
    }

    /**
     * True for the plain, start or middle ellipsis values from ActivityTracker.
     */
    public static final boolean matchesAnyType(int overflow) {
        ActivityTracker.Action action = ActivityTracker.Companion;
        return ActivityTracker.matches(overflow, action.getEllipsis())
                || ActivityTracker.matches(overflow, action.getStartEllipsis())
                || ActivityTracker.matches(overflow, action.getMiddleEllipsis());
    }
}
