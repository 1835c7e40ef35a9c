/*
 * A remainder that never goes negative for a positive b; e.g. mod(-30, 360) is 330.
 */
package gnssutil;

/** Angle helpers. */
public final class AngleUtils {
    private AngleUtils() {
    }

    /** The remainder of a / b, in [0, b) for a positive b. */
    public static float mod(float a, float b) {
        return (a % b + b) % b;
    }
}
