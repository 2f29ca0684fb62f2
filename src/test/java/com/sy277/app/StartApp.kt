/*
 * Runs the start-up check as a single Robolectric test. BackendRule runs the backend for the
 * length of the test, and check closes the scenario and drains the main looper afterwards. main
 * runs the same class through JUnitCore, so it can be started as a program; it exits with 0 only
 * when the test passed.
 */
package com.sy277.app

import android.graphics.Bitmap
import androidx.test.core.app.ActivityScenario
import com.sy277.v21.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The start command (README): runs the app under Robolectric against the backend stand-in, prints
 * the texts on the home screen and writes a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
class StartApp {
    @get:Rule
    val server = BackendRule()

    @Test
    fun start() {
        println("backend stand-in: ${server.backend.url}")
        ActivityScenario.launch(MainActivity::class.java).check { activity ->
            waitUntil { "推荐" in screenTexts(activity) }
            // Once "推荐" appears, two more seconds of drawn frames let later updates show before
            // the texts and the screenshot are taken.
            val settled = System.currentTimeMillis() + 2_000
            waitUntil(activity) { System.currentTimeMillis() > settled }
            println("texts on screen:")
            screenTexts(activity).forEach { println("  $it") }
            val file = File("target/screenshot.png").absoluteFile
            // PNG is lossless, so the quality value of 100 has no effect here.
            file.outputStream().use { draw(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: $file")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            exitProcess(if (JUnitCore.runClasses(StartApp::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
