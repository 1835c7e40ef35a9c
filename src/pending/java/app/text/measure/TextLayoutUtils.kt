/*
 * Derives vertical measurements for text that a TextLayoutInfo describes. packPadding puts top in
 * the high 32 bits and bottom in the low 32 bits before handing the value to PaddingPacker.pack,
 * and all-zero results reuse the cached emptyPadding. getPadding compares the measured glyph
 * bounds of the first and last lines with the layout's ascent and descent. computeSpanPadding
 * takes the largest negative offsets found among SpanMetrics spans. getFontMetrics builds metrics
 * for an empty trailing line so that line can take the height of the first span.
 */
package app.text.measure

import android.graphics.Paint
import android.graphics.Rect
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import textstyle.SpanMetrics

object TextLayoutUtils {
    private val threadLocal: ThreadLocal<Any> = ThreadLocal<Any>()
    /**
     * Built once when the object initialises, so zero-padding results return this value instead of
     * packing again.
     */
    private val emptyPadding: Long = packPadding(0, 0)

    /**
     * For example, top 2 and bottom 3 give 0x0000000200000003 before pack. Masking bottom keeps a
     * negative value from filling the high half with sign bits.
     */
    fun packPadding(top: Int, bottom: Int): Long {
        return PaddingPacker.pack((top.toLong() shl 32) or (bottom.toLong() and 0xffffffffL))
    }

    fun getFontMetrics(
        layoutInfo: TextLayoutInfo,
        paint: TextPaint,
        textDirectionHeuristic: TextDirectionHeuristic,
        spans: Array<SpanMetrics>?
    ): Paint.FontMetricsInt? {
        return createEmptyLineMetrics(layoutInfo, paint, textDirectionHeuristic, spans)
    }

    fun computeSpanPadding(spans: Array<SpanMetrics>): Long {
        return computeSpanMaximum(spans)
    }

    fun getSpanArray(layoutInfo: TextLayoutInfo): Array<SpanMetrics>? {
        return querySpans(layoutInfo)
    }

    fun getPadding(layoutInfo: TextLayoutInfo): Long {
        return computeTextPadding(layoutInfo)
    }

    fun getEmptyPadding(): Long {
        return emptyPadding
    }

    private fun createEmptyLineMetrics(
        layoutInfo: TextLayoutInfo,
        paint: TextPaint,
        textDirectionHeuristic: TextDirectionHeuristic,
        spans: Array<SpanMetrics>?
    ): Paint.FontMetricsInt? {
        // Metrics are made only when the last line holds no characters (start equals end) and at
        // least one span exists; every other case returns null.
        val lineIndex = layoutInfo.lineCount - 1
        if (layoutInfo.layout.getLineStart(lineIndex) == layoutInfo.layout.getLineEnd(lineIndex) && spans != null && spans.isNotEmpty()) {
            // A one-character zero-width placeholder gives the first span a range to cover, so the
            // layout measures a line shaped by that span.
            val spannableString = SpannableString("\u200B")
            val firstSpan = spans[0]
            val isCustomLineHeight: Boolean = if (lineIndex != 0 && firstSpan.trimFirstLineTop) {
                false
            } else {
                firstSpan.trimFirstLineTop
            }
            spannableString.setSpan(
                firstSpan.copyForRange(0, spannableString.length, isCustomLineHeight),
                0,
                spannableString.length,
                33
            )
            // Other layout options keep their defaults
            val staticLayout: StaticLayout = StaticLayoutBuilder.build(
                spannableString,
                paint,
                Int.MAX_VALUE,
                0,
                spannableString.length,
                textDirectionHeuristic,
                includePadding = layoutInfo.includePadding,
                fallbackLineSpacing = layoutInfo.fallbackLineSpacing
            )
            val fontMetrics = Paint.FontMetricsInt()
            fontMetrics.ascent = staticLayout.getLineAscent(0)
            fontMetrics.descent = staticLayout.getLineDescent(0)
            fontMetrics.top = staticLayout.getLineTop(0)
            fontMetrics.bottom = staticLayout.getLineBottom(0)
            return fontMetrics
        }
        return null
    }

    /**
     * Only negative diffs count, as their magnitudes. For example, topDiffs of -3, -5 and 2 give
     * top 5, and spans whose diffs are all non-negative return emptyPadding.
     */
    private fun computeSpanMaximum(spans: Array<SpanMetrics>): Long {
        var top = 0
        var bottom = 0
        for (span in spans) {
            if (span.topDiff < 0) {
                top = Math.max(top, Math.abs(span.topDiff))
            }
            if (span.bottomDiff < 0) {
                bottom = Math.max(bottom, Math.abs(span.bottomDiff))
            }
        }
        return if (top == 0 && bottom == 0) {
            emptyPadding
        } else {
            packPadding(top, bottom)
        }
    }

    private fun querySpans(layoutInfo: TextLayoutInfo): Array<SpanMetrics>? {
        val text = layoutInfo.text
        if (text !is Spanned) {
            return null
        }
        // Non-Spanned text returns null at once. Spanned text with no SpanMetrics also returns
        // null unless it is empty, in which case getSpans over 0..0 still runs.
        if (!SpanUtils.hasSpans(layoutInfo.text as Spanned, SpanMetrics::class.java) && layoutInfo.text.length > 0) {
            return null
        }
        val text2 = layoutInfo.text
        return (text2 as Spanned).getSpans(0, layoutInfo.text.length, SpanMetrics::class.java)
    }

    fun getThreadLocal(): ThreadLocal<Any> {
        return threadLocal
    }

    /**
     * Any code outside 0 to 5 falls back to FIRSTSTRONG_LTR, the same result as code 2.
     */
    fun toDirectionHeuristic(textDirection: Int): TextDirectionHeuristic {
        return when (textDirection) {
            0 -> TextDirectionHeuristics.LTR
            1 -> TextDirectionHeuristics.RTL
            2 -> TextDirectionHeuristics.FIRSTSTRONG_LTR
            3 -> TextDirectionHeuristics.FIRSTSTRONG_RTL
            4 -> TextDirectionHeuristics.ANYRTL_LTR
            5 -> TextDirectionHeuristics.LOCALE
            else -> TextDirectionHeuristics.FIRSTSTRONG_LTR
        }
    }

    private fun computeTextPadding(layoutInfo: TextLayoutInfo): Long {
        // When the layout already adds font padding, or fallback line spacing was applied, no
        // extra padding is reported.
        if (layoutInfo.includePadding || layoutInfo.isFallbackLineSpacingApplied()) {
            return emptyPadding
        }
        val paint = layoutInfo.layout.paint
        val text = layoutInfo.layout.text
        // The first line's glyph bounds decide the top. Line ascent is negative, so a bounds top
        // below it means ink rises past the ascent: ascent -20 with top -23 gives 3. Otherwise the
        // layout's topPadding is used.
        var measureLineEnd: Rect = TextBounds.measure(paint, text, layoutInfo.layout.getLineStart(0), layoutInfo.layout.getLineEnd(0))
        val lineAscent = layoutInfo.layout.getLineAscent(0)
        val top = if (measureLineEnd.top < lineAscent) {
            lineAscent - measureLineEnd.top
        } else {
            layoutInfo.layout.topPadding
        }
        // Single-line text reuses the first line's bounds for the bottom instead of measuring
        // again.
        if (layoutInfo.lineCount != 1) {
            val lastLine = layoutInfo.lineCount - 1
            measureLineEnd = TextBounds.measure(paint, text, layoutInfo.layout.getLineStart(lastLine), layoutInfo.layout.getLineEnd(lastLine))
        }
        val lineDescent = layoutInfo.layout.getLineDescent(layoutInfo.lineCount - 1)
        // Ink past the last line's descent sets the bottom: descent 5 with bounds bottom 7 gives
        // 2. Otherwise the layout's own bottomPadding is used.
        val bottom = if (measureLineEnd.bottom > lineDescent) {
            measureLineEnd.bottom - lineDescent
        } else {
            layoutInfo.layout.bottomPadding
        }
        return if (top == 0 && bottom == 0) {
            emptyPadding
        } else {
            packPadding(top, bottom)
        }
    }

    /**
     * A line counts as ellipsized when the layout reports at least one elided character on it.
     */
    fun hasEllipsis(layout: Layout, line: Int): Boolean {
        return layout.getEllipsisCount(line) > 0
    }
}
