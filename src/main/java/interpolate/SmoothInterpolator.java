/*
 * Fills one shared 101-entry smoothstep table when the class loads and gives it to
 * LookupInterpolator.
 */
package interpolate;

/**
 * Ease-in-out interpolator over a smoothstep lookup table.
 */
public class SmoothInterpolator extends LookupInterpolator {

    private static final float[] KNOTS = new float[101];

    static {
        for (int i = 0; i < KNOTS.length; i++) {
            float t = i / (float) (KNOTS.length - 1);
            // The value is 3t² − 2t³; e.g. t = 0.25 gives 0.15625, and the ends stay exactly 0 and
            // 1.
            KNOTS[i] = t * t * (3f - 2f * t);
        }
    }

    public SmoothInterpolator() {
        super(KNOTS);
    }
}
