package com.cyvabex

import android.app.Activity
import android.widget.VideoView
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.cyvabex.ui.MainActivity
import com.cyvabex.ui.SplashActivity
import com.google.firebase.FirebaseApp
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Plays the device's part for the app: launches it, delivers taps, typing and back, and reads what the screen shows. */
class AppDriver(private val compose: ComposeTestRule) {
    lateinit var activity: Activity
    val deviceId = java.util.UUID.randomUUID().toString()

    /** Starts the launcher activity the way the device does, plays the intro video to its end, then follows to MainActivity. */
    fun launch() {
        FirebaseApp.initializeApp(ApplicationProvider.getApplicationContext())
        TestEnv.deviceId(deviceId)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        activity = splash
        val video = splash.findViewById<VideoView>(R.id.splashVideoView)
        shadowOf(video).onCompletionListener.onCompletion(null)
        val next = shadowOf(splash).nextStartedActivity
        activity = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        settle(8_500)
    }

    /** Lets [ms] of the app's clock pass while its background work runs. */
    fun settle(ms: Long = 1_000) {
        var left = ms
        while (left > 0) {
            compose.mainClock.advanceTimeBy(50)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
            left -= 50
        }
        compose.waitForIdle()
    }

    /** Waits (on the app's clock) until the screen shows [text]; fails after [ms]. */
    fun waitFor(text: String, ms: Long = 20_000): AppDriver {
        var left = ms
        while (text !in screen()) {
            if (left <= 0) throw AssertionError("\"$text\" not shown; screen:\n${screen()}")
            settle(200); left -= 200
        }
        return this
    }

    /** Clicks the element showing [text], scrolled into view first; with no text, the picture away from its controls. */
    fun tap(text: String) {
        if (text.isEmpty()) compose.onAllNodes(isRoot()).onFirst().performTouchInput { click(percentOffset(0.5f, 0.7f)) }
        else compose.onAllNodes(hasText(text, substring = true) or hasContentDescription(text, substring = true), useUnmergedTree = true)
            .onFirst().intoView().performClick()
        settle()
    }

    fun type(label: String, value: String) {
        compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true)).onFirst().intoView().performTextReplacement(value)
        settle(200)
    }

    /** Scrolls the element into view where it lies in a scrolling container, as a user does before touching it. */
    private fun SemanticsNodeInteraction.intoView() = apply {
        if (hasAnyAncestor(hasScrollAction()).matches(fetchSemanticsNode())) performScrollTo()
    }

    fun back() {
        (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        settle()
    }

    /** The texts on screen, one per line, "[tap]" where a node takes a click. */
    fun screen(): String {
        val out = StringBuilder()
        fun walk(node: SemanticsNode) {
            val texts = (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
                (node.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())
            val line = texts.filter { it.isNotBlank() }.joinToString(" | ")
            if (line.isNotEmpty()) out.append(line).append(if (SemanticsActions.OnClick in node.config) " [tap]" else "").append('\n')
            node.children.forEach { walk(it) }
        }
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { walk(it) }
        return out.toString()
    }
}

/**
 * The start command's host program (README): runs the app under Robolectric from its launcher activity, with the panel
 * stand-in on 127.0.0.1 and Remote Config pointed at it, reading one command a line from standard input:
 * `tap TEXT` (`tap` alone taps the picture), `type LABEL=VALUE`, `back`, `wait SECONDS`, `quit`; it prints the screen after each step.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class Launcher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun run() {
        val panel = TestEnv.panel()
        // Each value keeps the text it has in the file (1 stays "1"); lists and objects stay JSON.
        val extra = System.getProperty("launch.remoteconfig")?.let { JsonParser.parseString(File(it).readText()).asJsonObject.entrySet() }
            ?.map { (k, v) -> k to if (v.isJsonPrimitive) v.asString else v } ?: emptyList()
        TestEnv.remoteConfig(panel, *extra.toTypedArray())
        val app = AppDriver(compose)
        app.launch()
        println(app.screen())
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> "); System.out.flush()
            val line = input.readLine()?.trim() ?: break
            val (cmd, arg) = line.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            try {
                when (cmd) {
                    "tap" -> app.tap(arg)
                    "type" -> arg.split('=', limit = 2).let { app.type(it[0], it.getOrElse(1) { "" }) }
                    "back" -> app.back()
                    "wait" -> app.settle((arg.toDoubleOrNull() ?: 1.0).times(1000).toLong())
                    "quit" -> break
                    "" -> Unit
                    else -> println("? tap TEXT | tap | type LABEL=VALUE | back | wait SECONDS | quit")
                }
            } catch (e: Throwable) {
                println("! ${e.message?.lineSequence()?.firstOrNull()}")
            }
            println(app.screen())
        }
        panel.stop()
    }
}
