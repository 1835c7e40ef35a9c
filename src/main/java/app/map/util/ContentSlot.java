/*
 * Holds one shared timing constant; the private constructor prevents instances.
 */
package app.map.util;

/** Location refresh interval in milliseconds; a throttled locate request repeats after half of it. */
public final class ContentSlot {
    public static final long locateInterval = 60000L;

    private ContentSlot() {
    }
}
