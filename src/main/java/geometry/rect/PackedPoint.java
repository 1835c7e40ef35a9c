package geometry.rect;

public abstract class PackedPoint {

    public static final long pack(float x, float y) {
        // x's raw bits go in the high half and y's in the low half. The mask stops y's sign bit
        // from spreading into the high half.
        return ((long) Float.floatToRawIntBits(x) << 32) | (Float.floatToRawIntBits(y) & 4294967295L);
    }

    public static final long lerpPacked(long start, long stop, float fraction) {
        // Splits both values into their halves, passes each pair to lerp with fraction, then
        // repacks them in the same layout.
        return ((long) Float.floatToRawIntBits(androidx.compose.ui.util.MathHelpersKt.lerp(Float.intBitsToFloat((int) (start >> 32)), Float.intBitsToFloat((int) (stop >> 32)), fraction)) << 32) | (Float.floatToRawIntBits(androidx.compose.ui.util.MathHelpersKt.lerp(Float.intBitsToFloat((int) (start & 4294967295L)), Float.intBitsToFloat((int) (stop & 4294967295L)), fraction)) & 4294967295L);
    }

}
