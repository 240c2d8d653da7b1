/*
 * Drives the activation screens through MainActivity under Robolectric. Each test either seeds
 * PrefsSessionStore or leaves it empty, launches the app and waits for Portuguese texts on screen.
 * It then checks the intents the app started or what the store holds afterwards. Stub objects are
 * opened with use, so the steps after each block run once that Stub is closed, and the tests reach
 * the offline paths that way.
 */
package com.lordenor.app.ui

import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.lordenor.app.MainActivity
import com.lordenor.app.Stub
import com.lordenor.app.TopApp
import com.lordenor.app.data.session.PrefsSessionStore
import com.lordenor.app.domain.ActivationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J2 and J3 through MainActivity, against the panel stand-in (which always refuses). */
@RunWith(RobolectricTestRunner::class)
class ActivationTest {
    /**
     * createEmptyComposeRule sets no content of its own; it finds the composition of whatever
     * activity ActivityScenario launches, so each test must launch MainActivity before it queries
     * any node.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * A getter, so the application context is fetched and cast to TopApp on every use.
     */
    private val app get() = ApplicationProvider.getApplicationContext<TopApp>()

    /**
     * Polls for up to 15 seconds until some node's text contains the given text, so a short
     * fragment can stand for a longer message; on timeout waitUntil throws and the test fails.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aTypedCodeIsRefusedWithThePanelsMessageAndSupportLink() {
        Stub("panel.py", Stub.PANEL_PORT).use {
            ActivityScenario.launch(MainActivity::class.java)
            waitFor("Ativação")
            val field = rule.onNode(hasSetTextAction())
            // Only three characters are typed here, and the screen answers that the code is
            // incomplete.
            field.performTextInput("ab1")
            rule.onNodeWithText("Ativar").performClick()
            waitFor("Digite o código completo.")

            // Appended to the earlier input, giving "ab12-cd3456"; the field shows AB12CD34, so
            // the input is uppercased, loses the dash and stops at eight characters.
            field.performTextInput("2-cd3456")
            rule.onNodeWithText("AB12CD34").assertExists()
            rule.onNodeWithText("Ativar").performClick()
            waitFor("Código inválido. Confira e digite de novo.")
            rule.onNodeWithText("Falar com o suporte no WhatsApp").performClick()
            // nextStartedActivity hands back the intent the support button started, which must be
            // a view intent on the support chat address.
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("https://wa.me/5511987654321", intent.dataString)
        }
        // Panel down: the offline message, and nothing saved.
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("ZZ99YY88")
        rule.onNodeWithText("Ativar").performClick()
        waitFor("Sem conexão com a internet.")
        // With the Stub closed the activation fails, and the store must still hold no session, so
        // load returns null.
        assertNull(PrefsSessionStore(app).load())
    }

    @Test
    fun aSavedSessionThePanelRefusesIsClearedAndActivationSaysWhy() {
        // The session points at a port found free just now, and it is saved before launch, so
        // MainActivity starts by checking this session with the panel.
        PrefsSessionStore(app).save(Stub.session("http://127.0.0.1:${Stub.freePort()}/"))
        Stub("panel.py", Stub.PANEL_PORT).use {
            ActivityScenario.launch(MainActivity::class.java)
            waitFor("Código inválido. Confira e digite de novo.")
            rule.onNodeWithText("Ativar").assertExists()
        }
        // Read after the Stub is closed: the panel's refusal must have cleared the saved session.
        assertNull(PrefsSessionStore(app).load())
    }

    @Test
    fun anUnreachablePanelPastTheGraceShowsOfflineAndRetryRunsAgain() {
        // The session's saved time is 60 seconds past the offline grace: with a grace of G ms it
        // is G + 60 000 ms old. An unreachable panel must therefore end on the offline screen.
        val old = System.currentTimeMillis() - ActivationManager.OFFLINE_GRACE_MS - 60_000
        PrefsSessionStore(app).save(Stub.session("http://127.0.0.1:${Stub.freePort()}/", old))
        // No Stub is running yet, so the panel cannot be reached.
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("Tentar de novo")
        rule.onNodeWithText("Sem conexão com a internet. Verifique e tente de novo.").assertExists()
        // The Stub starts with an expired status only after the offline screen is up, so the retry
        // button is what reaches it.
        Stub("panel.py", Stub.PANEL_PORT, "--status", "expired").use {
            rule.onNodeWithText("Tentar de novo").performClick()
            waitFor("Seu plano venceu.")
        }
    }
}
