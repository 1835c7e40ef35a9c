/*
 * Builds a radial gradient shader whose center and radius may be left open and are then resolved
 * against the drawing size. createShader turns the packed center into x and y floats, repacks
 * them, picks a radius and passes everything to RadialGradientFactory; equals, hashCode and
 * toString work over the same five constructor values.
 */
package app.graphics.gradient

import android.graphics.Shader
import geometry.rect.Offset
import geometry.rect.OffsetUtils
import geometry.rect.SizeUtils

/**
 * center keeps the x float's bits in its high 32 bits and the y float's bits in its low 32, and
 * size is read the same way.
 */
class RadialGradientBrush(
    private val colors: List<*>,
    private val stops: List<*>?,
    private val center: Long,
    private val radius: Float,
    private val tileMode: Int
) : ShaderBrush() {
    override fun createShader(size: Long): Shader {
        val centerX: Float
        val centerY: Float
        // An unspecified center falls back to the middle of the drawing area;
        // an infinite coordinate takes the matching coordinate of the size.
        if ((center and 0x7fffffff7fffffffL) == 9205357640488583168L) {
            val centerSize = SizeUtils.center(size)
            centerX = Float.fromBits((centerSize shr 32).toInt())
            centerY = Float.fromBits((centerSize and 4294967295L).toInt())
        } else {
            centerX = Float.fromBits(
                (if (Float.fromBits((center shr 32).toInt()) == Float.POSITIVE_INFINITY) {
                    // Takes size's x half unchanged, so center (∞, 30) on a 200 by 100 size gives
                    // (200, 30).
                    size shr 32
                } else {
                    center shr 32
                }).toInt()
            )
            centerY = Float.fromBits(
                (if (Float.fromBits(
                        (center and 4294967295L).toInt()
                    ) == Float.POSITIVE_INFINITY
                ) {
                    size and 4294967295L
                } else {
                    center and 4294967295L
                }).toInt()
            )
        }
        // The mask keeps the sign extension of a negative y's bits out of the x half.
        val offset = OffsetUtils.create((centerX.toRawBits().toLong() shl 32) or (centerY.toRawBits().toLong() and 4294967295L))
        // An infinite radius becomes half of the value Offset.minDimension gives for size.
        val actualRadius = if (radius == Float.POSITIVE_INFINITY) {
            Offset.minDimension(size) / 2.0f
        } else {
            radius
        }
        return RadialGradientFactory.radialGradient(offset, actualRadius, colors, stops, tileMode)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RadialGradientBrush) return false
        if (colors != other.colors) return false
        if (stops != other.stops) return false
        // center and tileMode are compared through helpers, and hashCode uses the matching helpers
        // so that equal brushes hash alike.
        if (!OffsetUtils.areEqual(center, other.center)) return false
        if (radius != other.radius) return false
        if (!TileModes.areEqual(tileMode, other.tileMode)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = colors.hashCode()
        result = 31 * result + (stops?.hashCode() ?: 0)
        result = 31 * result + OffsetUtils.hash(center)
        result = 31 * result + radius.hashCode()
        result = 31 * result + TileModes.hash(tileMode)
        return result
    }

    override fun toString(): String {
        val centerStr = if ((center and 0x7fffffff7fffffffL) == 9205357640488583168L) {
            ""
        } else {
            "center=${OffsetUtils.describe(center)}, "
        }
        // Only a finite radius is shown.
        val radiusStr = if ((radius.toRawBits() and Int.MAX_VALUE) < 2139095040) {
            "radius=$radius, "
        } else {
            ""
        }
        // Each optional part carries its own trailing comma and space, so the text stays well
        // formed when it is left out.
        return "RadialGradient(colors=$colors, stops=$stops, $centerStr${radiusStr}tileMode=${TileModes.describe(tileMode)})"
    }
}
