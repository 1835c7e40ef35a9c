/*
 * Places one paragraph within a larger text by recording its character range, line range and
 * vertical span. Its methods convert indices, line numbers, y values and packed offsets between
 * the paragraph's local space and the parent's. The parent-side methods add startIndex,
 * startLineIndex or top, and the local methods subtract them, so a round trip returns the input
 * except where toLocalIndex clamps.
 */
package app.paragraph

import app.graphics.gradient.GraphicsPath
import geometry.rect.OffsetUtils
import geometry.rect.Rectangle
import util.MathUtils

class ParagraphInfo(
    val paragraph: Paragraph,
    val startIndex: Int,
    val endIndex: Int,
    val startLineIndex: Int,
    val endLineIndex: Int,
    val top: Float,
    val bottom: Float,
) {
    val length: Int
        get() = endIndex - startIndex

    /**
     * Shifts by (0, -top): x 0 sits in the high 32 bits and -top in the low 32, the same packed
     * layout that toLocalOffset reads.
     */
    fun applyInverseTopOffset(point: Rectangle): Rectangle {
        return point.translate(
            OffsetUtils.fromPacked((0.0f.toRawBits().toLong() shl 32) or ((-top).toRawBits().toLong() and 0xffffffffL))
        )
    }

    fun applyTopOffset(point: Rectangle): Rectangle {
        return point.translate(
            OffsetUtils.fromPacked((0.0f.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL))
        )
    }

    /**
     * The index is clamped into startIndex..endIndex first, so the result lies in 0..length; with
     * range 10..20, index 25 gives 10 and index 4 gives 0.
     */
    fun toLocalIndex(index: Int): Int {
        return MathUtils.clamp(index, startIndex, endIndex) - startIndex
    }

    /**
     * Nothing is clamped here, so a line before startLineIndex yields a negative value.
     */
    fun toLocalLineIndex(lineIndex: Int): Int {
        return lineIndex - startLineIndex
    }

    fun toLocalOffset(offset: Long): Long {
        // x is stored in the high 32 bits, y in the low 32 bits
        val x = Float.fromBits((offset shr 32).toInt())
        // Only y moves; with top 100, a y of 130 becomes 30, while x keeps its exact bits.
        val y = Float.fromBits((offset and 0xffffffffL).toInt()) - top
        // Masking y to 32 bits stops the sign-extended bits of a negative float from overwriting x
        // in the high half.
        return OffsetUtils.fromPacked((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL))
    }

    fun toLocalY(y: Float): Float {
        return y - top
    }

    /**
     * Mutates the given path by (0, top) and returns the same object it was given.
     */
    fun translateInPlace(rect: GraphicsPath): GraphicsPath {
        rect.translate(
            OffsetUtils.fromPacked((0.0f.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL))
        )
        return rect
    }

    fun toParentIndex(index: Int): Int {
        return index + startIndex
    }

    fun toParentLineIndex(lineIndex: Int): Int {
        return lineIndex + startLineIndex
    }

    fun mapToParent(offset: Long, useCache: Boolean = true): Long {
        // When useCache is set, a zero span is returned as is instead of being shifted; otherwise
        // both ends move by startIndex, so span 3..5 in a paragraph starting at 10 becomes 13..15.
        if (useCache && TextSpan.isEqual(offset, TextSpan.Companion.zero())) {
            return TextSpan.Companion.zero()
        }
        return TextSpans.of(
            toParentIndex(TextSpan.start(offset)),
            toParentIndex(TextSpan.end(offset))
        )
    }

    fun toParentY(y: Float): Float {
        return y + top
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParagraphInfo) return false
        return paragraph == other.paragraph &&
                startIndex == other.startIndex &&
                endIndex == other.endIndex &&
                startLineIndex == other.startLineIndex &&
                endLineIndex == other.endLineIndex &&
                java.lang.Float.compare(top, other.top) == 0 &&
                java.lang.Float.compare(bottom, other.bottom) == 0
    }

    override fun hashCode(): Int {
        var result = paragraph.hashCode()
        result = 31 * result + startIndex.hashCode()
        result = 31 * result + endIndex.hashCode()
        result = 31 * result + startLineIndex.hashCode()
        result = 31 * result + endLineIndex.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + bottom.hashCode()
        return result
    }

    override fun toString(): String {
        return "ParagraphInfo(paragraph=$paragraph, startIndex=$startIndex, endIndex=$endIndex, startLineIndex=$startLineIndex, endLineIndex=$endLineIndex, top=$top, bottom=$bottom)"
    }
}
