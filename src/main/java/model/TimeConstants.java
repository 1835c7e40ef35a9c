/*
 * One hour in milliseconds, 3,600,000, computed in long arithmetic.
 */
package model;

/** Time spans in milliseconds used by the main map's VIP popup timing. */
public final class TimeConstants {
    public static final long HOUR_MILLIS = 60L * 60 * 1000;

    private TimeConstants() {
    }
}
