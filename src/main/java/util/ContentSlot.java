/*
 * Holds one long constant, three days in milliseconds; 3 × 24 × 60 × 60 × 1000 gives 259200000,
 * and half of it is a day and a half.
 */
package util;

/** Splash ads wait until half of this many milliseconds has passed since the first start. */
public final class ContentSlot {
    public static final long titleTextSize = 3L * 24 * 60 * 60 * 1000;

    private ContentSlot() {
    }
}
