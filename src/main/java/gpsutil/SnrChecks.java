/*
 * A static test that rejects NaN, zero and negative C/N0 averages.
 */
package gpsutil;

/** C/N0 value checks. */
public final class SnrChecks {
    private SnrChecks() {
    }

    /** A C/N0 average is valid when it is a positive number. */
    public static boolean isValidSnr(float snr) {
        return !Float.isNaN(snr) && snr > 0f;
    }
}
