/*
 * Computes three long masks once in the static initializer and exposes them through getters; the
 * values never change after class loading.
 */
package bits;

import hf.y_2;

/**
 * 打包 long 值所用的位掩码常量。
 */
public abstract class BitMasks {

    private static final long negExpMask;
    private static final long negMantMask;
    private static final long allBitsMask;

    static {
        negExpMask = y_2.a(~y_2.a(y_2.a(1023) << 50));
        negMantMask = y_2.a(0xFFFFFFFFFFFFFFFFL ^ y_2.a(y_2.a(33554431) << 25));
        long allMant = 33554431;
        // Math.min(0, 1023) is 0, so allExp is 0 and allBitsMask reduces to allMant shifted left
        // by 25 ORed with allMant itself.
        int minExp = Math.min(0, 1023);
        long allExp = ((long)minExp) << 50;
        allBitsMask = (allMant << 25) | allExp | allMant;
    }

    public static final long getNegExpMask() {
        return negExpMask;
    }

    public static final long getNegMantMask() {
        return negMantMask;
    }

    public static final long getAllBitsMask() {
        return allBitsMask;
    }

}
