/*
 * Creates f3.i_2 values made of four edges and four packed corner radii, converts them to f3.g_2
 * values, and checks whether all corners share one radius.
 */
package geometry.rect;

public abstract class RectFactory {

    public static final f3.i_2 of(float left, float top, float right, float bottom, float radiusX, float radiusY) {
        // Packs radiusX into the high 32 bits and radiusY into the low 32 bits before f3.a_2.b,
        // and the one result is used for all four corners.
        long packResizeRadiusXY = f3.a_2.b(((long) Float.floatToRawIntBits(radiusX) << 32) | (Float.floatToRawIntBits(radiusY) & 4294967295L));
        return new f3.i_2(left, top, right, bottom, packResizeRadiusXY, packResizeRadiusXY, packResizeRadiusXY, packResizeRadiusXY, null);
    }

    public static final f3.i_2 ofLayout(f3.g_2 inits, long firstRadius, long secondRadius, long thirdRadius, long fourthRadius) {
        return new f3.i_2(inits.h(), inits.k(), inits.i(), inits.e(), firstRadius, secondRadius, thirdRadius, fourthRadius, null);
    }

    public static final f3.i_2 ofPacked(float left, float top, float right, float bottom, long radius) {
        // Splits the packed radius back into x from the high half and y from the low half, then
        // delegates to of.
        return of(left, top, right, bottom, Float.intBitsToFloat((int) (radius >> 32)), Float.intBitsToFloat((int) (radius & 4294967295L)));
    }

    public static final f3.g_2 toRectF(f3.i_2 rect) {
        return new f3.g_2(rect.e(), rect.g(), rect.f(), rect.a());
    }

    public static final boolean isUniform(f3.i_2 rect) {
        long radius = rect.h();
        // True only when rect.h() has identical high and low halves and equals i(), c() and b().
        // The halves are compared as raw bits, so a radius of 4 on both axes passes but 4 and 5 do
        // not.
        return ((radius >>> 32) == (radius & 4294967295L)) && rect.h() == rect.i() && rect.h() == rect.c() && rect.h() == rect.b();
    }

}
