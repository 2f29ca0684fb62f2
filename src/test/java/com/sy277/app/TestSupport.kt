package com.sy277.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import backend.Backend
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in for a test and points the app at it. */
class BackendRule : ExternalResource() {
    lateinit var backend: Backend

    override fun before() {
        backend = Backend().start()
        System.setProperty("sy277.api", backend.url)
    }

    override fun after() {
        backend.stop()
    }
}

/** Runs the main looper until condition holds, letting background requests answer. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/** The Compose nodes of every ComposeView under root, merged as a user sees them. */
fun composeNodes(root: View): List<SemanticsNode> {
    val found = ArrayList<SemanticsNode>()
    fun walk(node: SemanticsNode) {
        found.add(node)
        node.children.forEach { walk(it) }
    }
    fun visit(view: View) {
        if (view is ViewRootForTest) walk(view.semanticsOwner.rootSemanticsNode)
        if (view is ViewGroup) for (i in 0 until view.childCount) visit(view.getChildAt(i))
    }
    visit(root)
    return found
}

fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

/** Every text on screen: TextViews and Compose texts. */
fun screenTexts(activity: Activity): List<String> {
    val texts = ArrayList<String>()
    fun visit(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) visit(view.getChildAt(i))
    }
    val root = activity.window.decorView
    visit(root)
    composeNodes(root).forEach { texts.addAll(it.texts()) }
    return texts
}

/** Taps the clickable Compose node that shows text. */
fun clickText(activity: Activity, text: String) {
    val node = composeNodes(activity.window.decorView).first { n -> n.texts().any { it == text } && n.config.contains(SemanticsActions.OnClick) }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    shadowOf(Looper.getMainLooper()).idle()
}
