package com.lordenor.app

import android.os.SystemClock
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lordenor.app.data.session.Session
import com.lordenor.app.ui.AppViewModel
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Base of the tests of the jobs behind activation: MainActivity is launched and handed a session
 * on the Xtream replacement the way a successful activation would (AppViewModel.onActivated).
 */
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    lateinit var scenario: ActivityScenario<MainActivity>
    lateinit var activity: MainActivity
    val app: TopApp get() = ApplicationProvider.getApplicationContext()
    val container get() = app.container

    fun start(session: Session = Stub.session(xtream.url)) {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("Ativação")
        scenario.onActivity {
            activity = it
            ViewModelProvider(it)[AppViewModel::class.java].onActivated(session)
        }
    }

    /**
     * Starts and leaves Welcome with a tap, as a viewer would; Home follows. Welcome also moves on
     * by itself after 6 s of the looper's clock, which a single wait has been seen to pass, so Home
     * may already be there.
     */
    fun startAtHome(session: Session = Stub.session(xtream.url)) {
        start(session)
        rule.waitUntil(15_000) { shows("Seja bem-vindo") || shows("O que vamos assistir hoje?") }
        runCatching { rule.onNode(hasText("Seja bem-vindo")).performClick() }
        waitFor("O que vamos assistir hoje?")
    }

    private fun shows(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String, timeoutMs: Long = 15_000) = try {
        rule.waitUntil(timeoutMs) { shows(text) }
    } catch (e: Throwable) {
        throw AssertionError("\"$text\" not shown; the screen shows: " + screenTexts(), e)
    }

    fun screenTexts(): List<String> = if (!::scenario.isInitialized) emptyList() else rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    fun waitGone(text: String, timeoutMs: Long = 15_000) = rule.waitUntil(timeoutMs) { !shows(text) }

    fun click(text: String) = rule.onAllNodes(hasText(text) and hasClickAction())[0].performClick()

    /**
     * Waits for the shared player while time passes: ExoPlayer (instrumented, robolectric.properties)
     * and its audio output run on Robolectric's clock and the screens' effects on the compose clock;
     * both move 50 ms a step. The media arrive over real HTTP, so while the player loads the test
     * clocks keep to real time (else the screens' timers, such as the controls' 4 s, run out before
     * the media come), and while it plays from its buffer at most 20 times ahead. Each step keeps to
     * its own rate: time lost in a slow step is not made up by a burst.
     */
    fun playerUntil(condition: (ExoPlayer) -> Boolean) {
        val start = System.nanoTime()
        while (!condition(container.player.exo)) {
            check(System.nanoTime() - start < 15_000_000_000L) { "the player did not get there (${container.player.exo.playerError?.cause}); the screen shows: " + screenTexts() }
            val rate = if (container.player.exo.playbackState == Player.STATE_BUFFERING) 1 else 20
            val step = System.nanoTime()
            val clock = SystemClock.uptimeMillis()
            passTime(50)
            val ahead = (SystemClock.uptimeMillis() - clock) / rate - (System.nanoTime() - step) / 1_000_000
            if (ahead > 0) Thread.sleep(ahead)
        }
    }

    /** Passes [ms] on both clocks; ExoPlayer's playback thread then catches up with the time. */
    fun passTime(ms: Long) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        rule.mainClock.advanceTimeBy(ms)
        shadowOf(container.player.exo.playbackLooper).idle()
    }

    fun back() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    companion object {
        lateinit var xtream: Stub

        @BeforeClass @JvmStatic fun startXtream() { xtream = Stub("xtream.py") }

        @AfterClass @JvmStatic fun stopXtream() { xtream.close() }
    }
}
