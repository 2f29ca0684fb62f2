package com.sy277.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import backend.Backend
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.app.model.UserInfoModel
import com.sy277.app.network.Api
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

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

    /** Signs an account of the stand-in in through User/login, as the login page does. */
    fun signIn(username: String = "player1", password: String = "123456") {
        val vo = runBlocking { Api.call<UserInfoVo>("User/login", mapOf("username" to username, "password" to password), UserInfoVo::class.java) }
        UserInfoModel.getInstance().login(vo!!.data)
    }
}

/*
 * Robolectric drops the main looper's queue between tests, while Compose's main dispatcher (one for the
 * whole sandbox) stays "scheduled" if its message was among them: later tests would never recompose.
 * So every test closes what it opens through check, which then drains the main looper.
 */

/** Runs block on the activity, then closes it and runs what is left on the main looper, delayed frames too. */
fun <A : Activity> ActivityScenario<A>.check(block: (A) -> Unit) = closing { onActivity(block) }

fun <A : Activity> ActivityController<A>.check(block: (A) -> Unit) = closing { block(get()) }

private fun <T : AutoCloseable> T.closing(block: T.() -> Unit) {
    try {
        use { block() }
    } finally {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks()
    }
}

/**
 * Runs the main looper a frame at a time, drawing a's window if given, until condition holds; background
 * requests answer meanwhile.
 */
fun waitUntil(a: Activity? = null, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        a?.let(::draw)
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/** Runs what is due on the main looper and draws a's window: under Robolectric, Compose lays out what changed only then. */
fun draw(a: Activity): Bitmap {
    shadowOf(Looper.getMainLooper()).idle()
    val root = a.window.decorView
    return Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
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

/** Every text on screen, once drawn: TextViews and Compose texts. */
fun screenTexts(activity: Activity): List<String> {
    val texts = ArrayList<String>()
    fun visit(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) visit(view.getChildAt(i))
    }
    draw(activity)
    val root = activity.window.decorView
    visit(root)
    composeNodes(root).forEach { texts.addAll(it.texts()) }
    return texts
}

/** The clickable Compose nodes on screen, once drawn. */
fun clickables(activity: Activity) = draw(activity).let { composeNodes(activity.window.decorView) }.filter { it.config.contains(SemanticsActions.OnClick) }

/** Taps the node and runs what is due on the main looper. */
fun SemanticsNode.click() {
    config[SemanticsActions.OnClick].action!!.invoke()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the clickable Compose node that shows text. */
fun clickText(activity: Activity, text: String) = clickables(activity).first { text in it.texts() }.click()
