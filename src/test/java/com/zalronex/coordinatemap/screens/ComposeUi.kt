/*
 * Finds Compose semantics nodes across every open window and acts on them as a user would, without
 * test rules or view ids. roots() collects window views through WindowManagerGlobal by reflection,
 * and nodes() flattens their unmerged semantics trees. Each public action picks a node by text,
 * description or index, climbs to an ancestor that holds the needed action, invokes it, and then
 * idles the main looper. Every lookup idles first and reads the tree fresh, so indexes always
 * refer to the current screen and shift when its layout changes.
 */
package com.zalronex.coordinatemap.screens

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Acts on a Compose screen through its semantics tree, as a user would: read texts, type, click. */
class ComposeUi(private val activity: Activity) {

    /**
     * Advances the main looper five times by 50 ms, 250 ms in all, running due messages and frames
     * at each step so recomposition and short delays settle.
     */
    fun idle() {
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    /** Compose roots of the activity's window and of every other open window (dialogs, popups). */
    private fun roots(): List<SemanticsNode> {
        idle()
        // WindowManagerGlobal is hidden API, so it is reached by reflection; the views it returns
        // are scanned alongside the activity's own decor view to reach dialogs and popups.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getMethod("getWindowViews").invoke(global.getMethod("getInstance").invoke(null)) as List<*>
        // The activity's decor view comes first, so its nodes lead the tree order used by
        // clickNth. It is filtered out of the other list so it is not walked twice.
        val all = listOf(activity.window.decorView) + views.filterIsInstance<View>().filter { it !== activity.window.decorView }
        // Windows without a Compose host give null from findRoot and are dropped. The unmerged
        // tree keeps child texts in their own nodes, so a button's label is found as its own node.
        return all.mapNotNull { findRoot(it)?.semanticsOwner?.unmergedRootSemanticsNode }
    }

    private fun findRoot(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        // Depth-first search in child order; the first ViewRootForTest found is returned.
        if (view is ViewGroup) for (i in 0 until view.childCount) findRoot(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        // Pre-order walk: a parent is always listed before its children.
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        roots().forEach(::walk)
        return out
    }

    /**
     * Joins the node's Text values with no separator and appends any EditableText, so a text
     * field's label and its content read as one string.
     */
    private fun SemanticsNode.text(): String =
        (config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text } ?: "") +
            (config.getOrNull(SemanticsProperties.EditableText)?.text ?: "")

    /** Every text on screen, in tree order. */
    fun texts(): List<String> = nodes().map { it.text() }.filter { it.isNotEmpty() }

    /**
     * Substring match, so "2/3" also matches a longer text that contains it.
     */
    fun hasText(text: String): Boolean = texts().any { it.contains(text) }

    /**
     * Unlike hasText, a node matches only when one of its Text values equals [text] exactly;
     * [index] picks among equal matches, and a miss fails listing every text on screen.
     */
    private fun node(text: String, index: Int): SemanticsNode =
        nodes().filter { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
            .getOrNull(index) ?: error("no node with text '$text' in ${texts()}")

    /**
     * Walks up through parents until [has] holds, so clicking a label reaches the row or button
     * that wraps it; running past the root fails.
     */
    private fun SemanticsNode.up(has: (SemanticsNode) -> Boolean): SemanticsNode {
        var n: SemanticsNode? = this
        while (n != null && !has(n)) n = n.parent
        return n ?: error("no actionable parent")
    }

    fun click(text: String, index: Int = 0) {
        val n = node(text, index).up { SemanticsActions.OnClick in it.config }
        n.config[SemanticsActions.OnClick].action!!.invoke()
        // Idling after each action lets the action's effects run before the next lookup reads the
        // tree.
        idle()
    }

    /** Clicks the element whose content description reads [desc] (icon buttons). */
    fun clickDesc(desc: String, index: Int = 0) {
        val n = nodes().filter { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(desc) == true }
            .getOrNull(index) ?: error("no node described '$desc'")
        n.up { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Clicks the [index]-th clickable element on screen (icon buttons without a description). */
    fun clickNth(index: Int) {
        // Counts every node that carries OnClick, in pre-order over all windows, so index 0 is the
        // first clickable in the activity window.
        val n = nodes().filter { SemanticsActions.OnClick in it.config }.getOrNull(index) ?: error("no clickable $index")
        n.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Moves the [index]-th slider on screen to [value]. */
    fun slide(index: Int, value: Float) {
        val n = nodes().filter { SemanticsActions.SetProgress in it.config }.getOrNull(index) ?: error("no slider $index")
        n.config[SemanticsActions.SetProgress].action!!.invoke(value)
        idle()
    }

    /** Types into the [index]-th text field on screen. */
    fun typeField(value: String, index: Int = 0) {
        val n = nodes().filter { SemanticsActions.SetText in it.config }.getOrNull(index) ?: error("no text field")
        // SetText replaces the field's whole content rather than appending to it.
        n.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    /** Types into the text field whose label (or placeholder) reads [label]. */
    fun type(label: String, value: String, index: Int = 0) {
        // The label node itself has no SetText action, so the climb continues to the field that
        // contains the label.
        val n = node(label, index).up { SemanticsActions.SetText in it.config }
        n.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }
}
