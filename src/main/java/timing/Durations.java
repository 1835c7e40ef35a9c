/*
 * Holds one constant, 60 × 1000 = 60000 ms, so five of them make 300000 ms; the class cannot be
 * instantiated.
 */
package timing;

/** Base time unit in milliseconds; the main map restarts through the splash screen after five of them in the background. */
public final class Durations {
    public static final long BASE_MS = 60L * 1000;

    private Durations() {
    }
}
