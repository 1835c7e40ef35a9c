/*
 * Lets the tests find and click Compose nodes. It gathers every Compose root under a window,
 * flattens their semantics trees and matches text, while settle and await advance Robolectric's
 * paused main looper so that loads and clicks take effect.
 */
package com.zalronex.coordinatemap.tracks

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** Test support: reads and clicks Compose nodes through ViewRootForTest semantics (activity and dialog windows). */
object Ui {
    /**
     * Each round idles the main looper by 100 ms of fake time; the default five rounds give posted
     * work and short delays a chance to run.
     */
    fun settle(rounds: Int = 5) = repeat(rounds) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS) }

    /** Waits (up to ~5 s) for background loads to show text in a window. */
    fun await(root: () -> View, text: String) {
        repeat(50) {
            settle(1)
            if (find(root(), text) != null) return
            // The real sleep gives background threads time to finish; the next round's settle then
            // runs what they posted.
            Thread.sleep(100)
        }
        throw AssertionError("no node with text $text; shown: ${texts(root())}")
    }

    private fun roots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodes(view: View): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        roots(view).forEach { walk(it.semanticsOwner.rootSemanticsNode) }
        return out
    }

    /**
     * Text pieces are joined with spaces; a node without text falls back to its content
     * description, else to empty, so texts skips it.
     */
    private fun textOf(node: SemanticsNode): String =
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
            ?: node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ").orEmpty()

    fun texts(view: View): List<String> = nodes(view).map(::textOf).filter { it.isNotEmpty() }

    fun find(view: View, text: String): SemanticsNode? = nodes(view).firstOrNull { textOf(it).contains(text) }

    /** Clicks the nearest clickable node that holds the text (or its nearest clickable parent). */
    fun click(view: View, text: String, index: Int = 0) {
        val all = nodes(view)
        // An exact match wins over a substring match; index picks among the matches in tree order,
        // and an out-of-range index throws.
        val node = (all.filter { textOf(it) == text }.ifEmpty { all.filter { textOf(it).contains(text) } })[index]
        var current: SemanticsNode? = node
        // Walks up to the nearest ancestor with an OnClick action; if none has one, the !! below
        // throws.
        while (current != null && current.config.getOrNull(SemanticsActions.OnClick) == null) current = current.parent
        current!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Clicks the index-th check box. */
    fun toggle(view: View, index: Int = 0) {
        nodes(view).filter { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }[index]
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    fun dialogView(): View = ShadowDialog.getLatestDialog()!!.window!!.decorView
}
