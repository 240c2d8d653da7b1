/*
 * Covers the settings screen, the self-update flow and the sleep timer through MainActivity. It
 * also tests UpdateManager on its own, with hand-written PanelSource and HttpTransport objects.
 * The UI tests read results back from the container, WatchGuard.shared and a new HomeLayoutStore,
 * so each change is checked on screen and in what is saved. The sleep-timer test relies on the
 * main looper's clock, moved ahead with ShadowLooper, and the update test on the intents
 * Robolectric records.
 */
package com.lordenor.app.ui

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.lordenor.app.AppTest
import com.lordenor.app.Stub
import com.lordenor.app.core.brand.BarColor
import com.lordenor.app.core.guard.GuardPrompt
import com.lordenor.app.core.guard.WatchGuard
import com.lordenor.app.ui.home.HomeLayout
import com.lordenor.app.ui.home.HomeLayoutStore
import com.lordenor.app.data.http.HttpTransport
import com.lordenor.app.data.panel.PanelSource
import com.lordenor.app.update.RemoteVersion
import com.lordenor.app.update.UpdateManager
import com.lordenor.app.update.UpdateState
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** J7 settings, J8 self-update and J16 the watch guard, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

    /**
     * Clickable node 1 in Home's header is the gear; index 0 is the avatar.
     */
    private fun openSettings() {
        rule.onAllNodes(hasClickAction())[1].performClick() // the gear in Home's header
        waitFor("Configurações")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws, for the colour dot's pixels
    fun settingsShowTheAccountAndALayoutChoiceChangesHome() {
        startAtHome()
        openSettings()
        rule.onNodeWithText("DEMO24••").assertExists()
        rule.onNodeWithText("31/12/2027").assertExists()
        rule.onNodeWithText("MARIA SILVA").assertExists()
        rule.onNodeWithText("v1.4.5").assertExists()
        // The option's label sits under its clickable thumbnail.
        rule.onNodeWithText(HomeLayout.BOTTOM_BAR.label).performTouchInput { this.click(Offset(width / 2f, -30f)) }
        assertEquals(HomeLayout.BOTTOM_BAR, container.homeLayout.choice.value)
        // A colour that is not chosen has no ring: its dot's edge shows the colour itself.
        val label = rule.onNodeWithText(BarColor.GREEN.label).performScrollTo().fetchSemanticsNode().boundsInRoot
        // Of the clickable nodes that end above the label and span its centre horizontally, the
        // lowest is taken as the green dot.
        val dot = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.bottom <= label.top && label.center.x in it.boundsInRoot.left..it.boundsInRoot.right }
            .maxBy { it.boundsInRoot.bottom }
        // Matching by semantics id captures exactly the node found above.
        val pixels = rule.onNode(SemanticsMatcher("the green dot") { it.id == dot.id }).captureToImage().toPixelMap()
        // Column 0 at half height is the dot's left edge.
        assertEquals(BarColor.GREEN.color, pixels[0, pixels.height / 2])
        back()
        waitFor("O que vamos assistir hoje?")
        // A new HomeLayoutStore shows that the choice was saved, not only held in memory.
        assertEquals(HomeLayout.BOTTOM_BAR, HomeLayoutStore(app).choice.value)
    }

    @Test
    fun aNewerVersionIsDownloadedOfferedAndHandedToTheInstaller() {
        // The update check runs as the app starts, so the Stub is up before startAtHome.
        Stub("panel.py", Stub.PANEL_PORT).use {
            startAtHome()
            waitFor("Nova versão 1.4.6 pronta")
            // The cast fails the test if the state is anything but Ready.
            val ready = container.updates.state.value as UpdateState.Ready
            assertEquals(146, ready.version.code)
            assertTrue(ready.apk.length() > 0)
            click("Instalar")
            // Without permission to install packages, the first tap opens the unknown-sources
            // settings. After the shadow package manager grants it, the second tap starts the
            // installer with a content URI.
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            click("Instalar")
            val install = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("content", install.data?.scheme)
            click("Depois")
            waitGone("Nova versão 1.4.6 pronta")
            // Dismissing records the offered version code.
            assertEquals(146, container.updates.dismissedCode.value)
        }
    }

    @Test
    fun theSleepTimerCountsDownThenStopsThePlayerAndClosesTheApp() {
        startAtHome()
        openSettings()
        rule.onNodeWithText("15 min").performScrollTo().performClick()
        assertEquals(15, WatchGuard.shared.sleepMinutes.value)
        // robolectric.properties instruments the guard's package, so its clock is the looper's.
        ShadowLooper.idleMainLooper(14, TimeUnit.MINUTES)
        waitFor("Desligamento programado")
        rule.onNodeWithText("Fechando em", substring = true).assertExists()
        rule.onNodeWithText("Continuar assistindo").assertExists() // the button says what it does
        // 61 more seconds run past the last minute, so the app closes.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        rule.waitUntil(5_000) { activity.isFinishing }
        assertEquals(GuardPrompt.None, WatchGuard.shared.prompt.value)
        // An idle player state shows that playback was stopped.
        assertEquals(androidx.media3.common.Player.STATE_IDLE, container.player.exo.playbackState)
    }

    @Test
    fun onlyANewerVersionCodeIsDownloadedAndADismissalHoldsForThatCode() = runBlocking {
        // The values are vars, and info and download read them on each call, so changing them
        // steers the next check.
        var published: RemoteVersion? = RemoteVersion(145, "1.4.5", "http://x/a.apk")
        var downloads = 0
        val panel = object : PanelSource {
            override suspend fun check(code: String, deviceId: String) = error("licence calls are not used")
            override suspend fun activate(code: String, deviceId: String, deviceName: String) = error("not used")
            override suspend fun info() = published
        }
        val http = object : HttpTransport {
            override suspend fun get(url: String) = error("not used")
            override suspend fun postJson(url: String, json: String) = error("not used")
            override suspend fun download(url: String, target: File) {
                // Only the first download throws; later ones write the file.
                if (++downloads == 1) throw IOException("HTTP 500")
                target.writeText("apk")
            }
        }
        val prefs = app.getSharedPreferences("update-test", 0)
        // With code 145 installed, a published 145 is not newer and counts as up to date.
        val updates = UpdateManager(panel, http, File(app.cacheDir, "u"), prefs, installedCode = 145)
        updates.check()
        assertEquals(UpdateState.UpToDate, updates.state.value)
        // No published version leaves the check Failed.
        published = null
        updates.check()
        assertEquals(UpdateState.Failed, updates.state.value)
        published = RemoteVersion(147, "1.4.7", "http://x/b.apk")
        // With nothing Ready, dismiss records no code.
        updates.dismiss()
        assertNull(updates.dismissedCode.value)
        // Version 147 is newer, but the first download throws, so the state is Failed; the next
        // check downloads it and becomes Ready.
        updates.check()
        assertEquals(UpdateState.Failed, updates.state.value)
        updates.check()
        assertEquals(147, (updates.state.value as UpdateState.Ready).version.code)
        updates.dismiss()
        // A new UpdateManager on the same preferences still holds 147, so the dismissal lasts
        // across instances.
        assertEquals(147, UpdateManager(panel, http, File(app.cacheDir, "u"), prefs, 145).dismissedCode.value)
    }
}
