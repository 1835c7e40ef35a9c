/*
 * Finds Compose content in every attached window, the activity's and any dialog's, by reading the
 * semantics tree of each Compose root. It acts on that content as a user would: reading texts,
 * clicking the element that shows a text, and typing into a labelled field. Every public call
 * first lets the main looper run, then lays out and walks all roots afresh, so it sees the state
 * left by the last action.
 */
package com.zalronex.coordinatemap.online

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Acting on Compose content as a user: the activity's and its open dialogs' texts, clicks, typing. */
object ComposeUi {
    // Runs what is due and lets a few frames pass, so Compose recomposes after a state change.
    private fun idle() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
    }

    /**
     * Collects every Compose root in the view tree, including nested ones.
     */
    private fun roots(view: View, out: MutableList<ViewRootForTest>) {
        if (view is ViewRootForTest) out += view
        if (view is ViewGroup) for (i in 0 until view.childCount) roots(view.getChildAt(i), out)
    }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        idle()
        val views = mutableListOf<ViewRootForTest>()
        // Every window on screen (the activity's and its dialogs'), in the order they were added.
        val global = Class.forName("android.view.WindowManagerGlobal")
        // WindowManagerGlobal keeps one list of root views for all windows in its private mViews
        // field, which reflection reads.
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (field.get(instance) as List<View>).toList().filter { it.isAttachedToWindow }.forEach { roots(it, views) }
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        // Layout runs before the walk so the nodes reflect the latest recomposition; walk adds
        // each node before its children.
        views.forEach { it.measureAndLayoutForTest(); walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    /**
     * A node's text is its Text values joined, else its content description, else empty.
     */
    private fun SemanticsNode.text(): String =
        config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }
            ?: config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("") ?: ""

    @JvmStatic
    fun texts(activity: Activity): List<String> = nodes(activity).map { it.text() }.filter { it.isNotEmpty() }

    /** Clicks the last clickable element showing this text (dialogs come after the screen). */
    @JvmStatic
    fun click(activity: Activity, text: String) {
        var n: SemanticsNode? = nodes(activity).lastOrNull { it.text() == text } ?: error("no '$text' in ${texts(activity)}")
        // Climbs from the matched node to the nearest ancestor with an OnClick action, so a label
        // inside a button clicks the button.
        while (n != null && SemanticsActions.OnClick !in n.config) n = n.parent
        (n ?: error("'$text' is not clickable")).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types into the text field labelled with this text. */
    @JvmStatic
    fun type(activity: Activity, label: String, value: String) {
        fun has(n: SemanticsNode): Boolean = n.text() == label || n.children.any(::has)
        // Takes the last editable node that shows the label itself or in a descendant, so a field
        // in an open dialog wins over one on the screen below.
        val field = nodes(activity).last { SemanticsActions.SetText in it.config && has(it) }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }
}
