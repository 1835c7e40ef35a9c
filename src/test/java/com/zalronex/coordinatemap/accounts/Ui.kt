package com.zalronex.coordinatemap.accounts

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.zalronex.coordinatemap.DataModel.Common.HttpControl
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.util.function.BooleanSupplier

/** What the account tests do as a user: wait for server answers, read toasts, act on a Compose screen. */
object Ui {

    /** Starts the stand-in server and points the app's server setting at it. */
    @JvmStatic
    fun startServer() {
        // The URL is built from the port value that start(0) returns rather than from a fixed
        // port.
        System.setProperty(HttpControl.BASE_URL_PROPERTY, "http://127.0.0.1:" + StandInServer.start(0) + "/")
    }

    /** Idles the main looper until the condition holds (the Rx answers arrive on it), at most 10 s. */
    @JvmStatic
    fun waitUntil(condition: BooleanSupplier) {
        // Idling before each check lets posted callbacks run first; 500 rounds with a 20 ms sleep
        // give the 10 s cap. The AssertionError then fails the test instead of letting it hang.
        for (i in 0 until 500) {
            ShadowLooper.idleMainLooper()
            if (condition.asBoolean) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    /** Waits for a toast and returns its text. */
    @JvmStatic
    fun toast(): String {
        waitUntil { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Each call removes and returns the oldest activity intent the application started, or null
     * when none is left, so repeated calls walk the starts in order.
     */
    @JvmStatic
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Depth-first search that returns the first Compose root in child order, or null when the
     * window holds no Compose content.
     */
    private fun root(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) root(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        ShadowLooper.idleMainLooper()
        val view = root(activity.window.decorView) ?: error("no Compose content")
        // Laying out now makes the semantics tree match the state changes the looper idle just
        // applied.
        view.measureAndLayoutForTest()
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        // Pre-order walk of the unmerged tree, so text nodes inside merged buttons are listed on
        // their own, parents before children.
        walk(view.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    private fun SemanticsNode.text(): String =
        config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }
            ?: config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("") ?: ""

    /** Every text (and icon description) of the activity's Compose content. */
    @JvmStatic
    fun texts(activity: Activity): List<String> = nodes(activity).map { it.text() }.filter { it.isNotEmpty() }

    /** Clicks the clickable element that shows this text. */
    @JvmStatic
    fun click(activity: Activity, text: String) {
        var n: SemanticsNode? = nodes(activity).firstOrNull { it.text() == text }
            ?: error("no '$text' in ${texts(activity)}")
        // The matching text node is often not clickable itself, so the search climbs to the
        // nearest ancestor that has OnClick; passing the root with none is an error.
        while (n != null && SemanticsActions.OnClick !in n.config) n = n.parent
        (n ?: error("'$text' is not clickable")).config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    /** Ticks the first check box (toggleable element) on the screen. */
    @JvmStatic
    fun tick(activity: Activity) {
        val box = nodes(activity).first { SemanticsProperties.ToggleableState in it.config }
        box.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }
}
