/*
 * Latitude fills the high 32 bits and longitude the low 32, each as float bits, so decoded values
 * keep only float precision.
 */
package geo;

/** Packs a latitude/longitude pair into one long (two floats) and back. */
public final class CoordCodec {
    private CoordCodec() {
    }

    public static long encode(double latitude, double longitude) {
        // The 0xFFFFFFFFL mask stops a negative longitude's sign extension from overwriting the
        // latitude bits.
        return ((long) Float.floatToIntBits((float) latitude) << 32) | (Float.floatToIntBits((float) longitude) & 0xFFFFFFFFL);
    }

    public static double latitude(long code) {
        return Float.intBitsToFloat((int) (code >>> 32));
    }

    public static double longitude(long code) {
        return Float.intBitsToFloat((int) code);
    }
}
