/*
 * Measures one CharSequence with a fixed TextPaint and text-direction code, computing each result
 * lazily and keeping it for later calls. getWidth uses boring-layout metrics when they exist and
 * falls back to the desired width of the whole display text. getLongestLine estimates the widest
 * segment between line-break opportunities. NaN marks width and longest line as not yet computed.
 * metricsLoaded is tracked separately because a null metrics result is still a finished result.
 */
package app.text.measure

import android.text.BoringLayout
import android.text.Layout
import android.text.TextDirectionHeuristic
import android.text.TextPaint

import java.text.BreakIterator
import java.util.NoSuchElementException
import java.util.PriorityQueue

class TextMeasurer(
    private val text: CharSequence,
    private val paint: TextPaint,
    private val textDirection: Int
) {
    private var cachedMetrics: BoringLayout.Metrics? = null
    /**
     * Holds the bidi-formatted text once it is built. It stays null while bidi formatting is
     * disabled, and the raw text is returned each time.
     */
    private var displayText: CharSequence? = null
    private var metricsLoaded = false
    private var cachedLongestLine = Float.NaN
    private var cachedWidth = Float.NaN

    private fun measureWidth(): Float {
        val boringLayout = getMetrics()
        // A null metrics result becomes -1, so the full-text measurement below runs; that
        // measurement is rounded up to a whole pixel.
        var widthF = if (boringLayout != null) boringLayout.width.toFloat() else -1.0f
        if (widthF < 0.0f) {
            widthF = Math.ceil(measureSegment(0, getDisplayText().length).toDouble()).toFloat()
        }
        // TextWidthUtils decides whether a half-pixel margin is added to the width.
        if (TextWidthUtils.needsWidthPadding(widthF, text, paint)) {
            widthF += 0.5f
        }
        return widthF
    }

    private fun measureLongestLine(): Float {
        val charSequence: CharSequence
        // Line-break opportunities follow the paint's text locale.
        val breakIterator = BreakIterator.getLineInstance(paint.textLocale)
        text.let {
            charSequence = it
            breakIterator.setText(TextCharacterIterator(charSequence, 0, charSequence.length))
        }
        // Keeps the ten longest segments between line-break opportunities
        val priorityQueue = PriorityQueue<Pair<Int, Int>>(10,
            Comparator { pair1, pair2 ->
                compareLineLengths(pair1, pair2)
            }
        )
        var previous = 0
        // Each segment runs from the previous break to the next one, and the loop ends when the
        // iterator returns -1.
        var next = breakIterator.next()
        while (next != -1) {
            val current = previous
            previous = if (priorityQueue.size < 10) {
                priorityQueue.add(Pair(previous, next))
                next
            } else {
                // The comparator orders by character count, so peek gives the shortest kept
                // segment. A new segment replaces it only when strictly longer, so ties keep the
                // earlier one.
                val topLine = priorityQueue.peek()
                val topRange = topLine.second - topLine.first
                val newRange = next - previous
                if (topRange >= newRange) {
                    next
                } else {
                    priorityQueue.poll()
                    priorityQueue.add(Pair(current, next))
                    next
                }
            }
            next = breakIterator.next()
        }
        // Empty text yields no break after 0 and so gives width 0. Otherwise only the kept
        // segments are measured in pixels, using character count as a cheap filter, and the widest
        // is returned.
        if (priorityQueue.isEmpty()) {
            return 0.0f
        }
        val iterator = priorityQueue.iterator()
        if (!iterator.hasNext()) {
            throw NoSuchElementException()
        }
        val firstLine = iterator.next()
        var maxWidth = measureSegment(firstLine.first, firstLine.second)
        while (iterator.hasNext()) {
            val nextLine = iterator.next()
            maxWidth = Math.max(maxWidth, measureSegment(nextLine.first, nextLine.second))
        }
        return maxWidth
    }

    /**
     * The result is positive when line1 spans more characters: (0,4) against (4,10) gives 4 - 6 =
     * -2.
     */
    private fun compareLineLengths(line1: Pair<Int, Int>, line2: Pair<Int, Int>): Int {
        val len1 = line1.second - line1.first
        return len1 - (line2.second - line2.first)
    }

    private fun getDisplayText(): CharSequence {
        displayText?.let { return it }
        // Formatting runs at most once while bidi is enabled; the cached result then serves every
        // later measureSegment call.
        val result = if (TextWidthUtils.isBidiEnabled()) {
            TextWidthUtils.bidiFormat(text).also { displayText = it }
        } else {
            text
        }
        return result
    }

    private fun measureSegment(start: Int, end: Int): Float {
        return Layout.getDesiredWidth(getDisplayText(), start, end, paint)
    }

    fun getMetrics(): BoringLayout.Metrics? {
        // The flag, not a null check, guards the cache, so a null measurement is not repeated on
        // later calls.
        if (!metricsLoaded) {
            val heuristic: TextDirectionHeuristic = TextLayoutUtils.toDirectionHeuristic(textDirection)
            cachedMetrics = BoringLayoutMetrics.measure(text, paint, heuristic)
            metricsLoaded = true
        }
        return cachedMetrics
    }

    fun getWidth(): Float {
        if (cachedWidth.isNaN()) {
            cachedWidth = measureWidth()
            return cachedWidth
        }
        return cachedWidth
    }

    fun getLongestLine(): Float {
        if (cachedLongestLine.isNaN()) {
            cachedLongestLine = measureLongestLine()
            return cachedLongestLine
        }
        return cachedLongestLine
    }
}
