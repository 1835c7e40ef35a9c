/*
 * A helper that drives Compose screens under Robolectric without a Compose test rule. It finds the
 * Compose root view inside the activity window and inside every showing dialog, walks their
 * unmerged semantics trees, and matches nodes by their text. It then calls the OnClick or SetText
 * actions that a tap or typing would trigger. Every lookup first idles the main looper and lays
 * out each root, and every action idles again afterwards, so state changes have landed before the
 * next read. A failed lookup throws with the on-screen texts listed.
 */
package com.zalronex.coordinatemap.tools

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Acts on a Compose screen through its semantics tree, as a user would: read texts, type, click. */
class ComposeUi(private val activity: Activity) {

    /**
     * Advances the main looper clock five times by 50 ms so posted and briefly delayed work runs.
     * It then lays out every root and idles once more for any work the layout posted.
     */
    fun idle() {
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        // Lazy lists compose their items while measuring, so lay out every root as a frame would.
        rootViews().forEach { it.measureAndLayoutForTest() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    private fun rootViews(): List<ViewRootForTest> {
        // A dialog counts only while it is showing. Each dialog has its own decor view and its own
        // Compose root, so the activity window alone would miss dialog contents.
        val views = listOf(activity.window.decorView) +
            ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }
        // Windows that hold no Compose view are dropped.
        return views.mapNotNull { findRoot(it) }
    }

    /** The activity's Compose root and those of the dialogs shown over it. */
    private fun roots(): List<SemanticsNode> {
        idle()
        // The unmerged tree keeps a text inside a button as its own node. That is why click has to
        // climb to a clickable ancestor.
        return rootViews().map { it.semanticsOwner.unmergedRootSemanticsNode }
    }

    /**
     * A depth-first search over child order. A window with two Compose views yields only the first
     * one found.
     */
    private fun findRoot(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findRoot(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        // A pre-order walk, so each node comes before its children and activity nodes come before
        // dialog nodes. The index arguments count in this order.
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        roots().forEach(::walk)
        return out
    }

    /**
     * A node's text is its Text values joined together, plus any EditableText, so a field's
     * current contents count as its text. A node with neither gives an empty string.
     */
    private fun SemanticsNode.text(): String =
        (config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text } ?: "") +
            (config.getOrNull(SemanticsProperties.EditableText)?.text ?: "")

    /** Every text on screen, in tree order. */
    fun texts(): List<String> = nodes().map { it.text() }.filter { it.isNotEmpty() }

    /**
     * A substring match: asking for 度分秒 also finds any longer text that contains it.
     */
    fun hasText(text: String): Boolean = texts().any { it.contains(text) }

    /**
     * Needs an exact match with one of the node's Text values, unlike hasText, and ignores
     * editable contents. The index picks among equal texts in tree order, so index 1 is the second
     * node showing that text.
     */
    private fun node(text: String, index: Int): SemanticsNode =
        nodes().filter { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
            .getOrNull(index) ?: error("no node with text '$text' in ${texts()}")

    private fun SemanticsNode.up(has: (SemanticsNode) -> Boolean): SemanticsNode {
        var n: SemanticsNode? = this
        // Climbs from the node itself through its parents to the first one that satisfies has.
        // Reaching the root without a match throws.
        while (n != null && !has(n)) n = n.parent
        return n ?: error("no actionable parent")
    }

    fun click(text: String, index: Int = 0) {
        val n = node(text, index).up { SemanticsActions.OnClick in it.config }
        // Calls the click lambda directly. The action is nullable, and !! throws if a node
        // declares OnClick with no action.
        n.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Clicks the [index]th clickable that shows no text (an icon button). */
    fun clickIcon(index: Int) {
        // Counts only clickables with no text anywhere beneath them, activity first and then
        // dialogs. An index past the end throws.
        val n = nodes().filter { SemanticsActions.OnClick in it.config && !it.hasTextBelow() }[index]
        n.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /**
     * A node has text below it if it shows text itself or any descendant at any depth does.
     */
    private fun SemanticsNode.hasTextBelow(): Boolean = text().isNotEmpty() || children.any { it.hasTextBelow() }

    /** Types into the text field labelled [label]: the field holding the label, or the next field after it. */
    fun type(label: String, value: String, index: Int = 0) {
        // The full node list is kept so the search can continue forward from the label when no
        // ancestor accepts text.
        val all = nodes()
        val labelNode = node(label, index)
        var n: SemanticsNode? = labelNode
        // First choice is the label node, or an ancestor of it, that accepts SetText. This covers
        // a label drawn inside its field.
        while (n != null && SemanticsActions.SetText !in n.config) n = n.parent
        if (n == null) {
            // Otherwise the first node that accepts SetText at or after the label in tree order is
            // used. first throws if no such node follows the label.
            val from = all.indexOfFirst { it.id == labelNode.id }
            n = all.drop(from).first { SemanticsActions.SetText in it.config }
        }
        // SetText replaces the field's whole content with value; it does not append.
        n.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }
}
