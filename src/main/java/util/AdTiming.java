/*
 * Holds one long constant: 600000, which read as milliseconds is ten minutes, and half of that is
 * five.
 */
package util;

/** Ad timing: the GDT and Pangle SDKs are started once half of this many milliseconds has passed since the first start. */
public final class AdTiming {
    public static final long refreshInterval = 600000L;

    private AdTiming() {
    }
}
