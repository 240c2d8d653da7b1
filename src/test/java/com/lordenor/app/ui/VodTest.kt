/*
 * Walks the movie and series catalogs, their detail screens and the VOD player through
 * MainActivity, using AppTest's helpers and the Xtream data behind them. Order on screen is
 * checked by comparing the left edges of text nodes. Playback is checked by polling the shared
 * player until its ready item's URI ends with a given path, and saved progress through the
 * container's progress store. The series test also moves the activity's lifecycle to check that
 * going to the background pauses the player.
 */
package com.lordenor.app.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.media3.common.Player
import com.lordenor.app.AppTest
import com.lordenor.app.data.progress.ProgressKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J11-J15: catalogs, details and the VOD player through MainActivity and the Xtream replacement. */
@RunWith(RobolectricTestRunner::class)
class VodTest : AppTest() {

    /**
     * Left edge in root coordinates, so titles in the same row compare left to right;
     * fetchSemanticsNode throws unless exactly one node has the text.
     */
    private fun left(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left

    private fun playing(path: String) = playerUntil { exo ->
        exo.playbackState == Player.STATE_READY && exo.currentMediaItem?.localConfiguration?.uri.toString().endsWith(path)
    }

    @Test
    fun catalogsShowRowsSearchAndSort() {
        startAtHome()
        click("Filmes")
        waitFor("Adicionados recentemente")
        // On the phone the bar wraps instead of squeezing: the gear (the catalog's only clickable
        // without text) shows whole and opens the settings.
        val gear = rule.onAllNodes(hasClickAction() and !hasText("", substring = true))[0].assertIsDisplayed()
        // A gear shown whole has equal width and height.
        gear.fetchSemanticsNode().size.let { assertEquals(it.height, it.width) }
        gear.performClick()
        waitFor("Configurações")
        back()
        waitFor("Adicionados recentemente")
        rule.onNodeWithText("Ação").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("ad")
        waitFor("Alta Velocidade")
        // In the default order the search hits run Casamento, Operação, Alta.
        assertTrue(left("Casamento Trocado") < left("Operação Tempestade"))
        assertTrue(left("Operação Tempestade") < left("Alta Velocidade"))
        click("A-Z")
        // Sorting takes effect after the click, so the test waits until Alta moves in front of
        // Casamento.
        rule.waitUntil(5_000) { left("Alta Velocidade") < left("Casamento Trocado") }
        assertTrue(left("Casamento Trocado") < left("Operação Tempestade"))
        rule.onNode(hasSetTextAction()).performTextClearance()
        waitFor("Ação")
        back()
        click("Séries")
        waitFor("Drama")
        // "som" matches "Vale das Sombras" but not "Família Moreira".
        rule.onNode(hasSetTextAction()).performTextInput("som")
        waitGone("Família Moreira")
        rule.onNodeWithText("Vale das Sombras").assertExists()
    }

    @Test
    fun aMovieIsFavouredPlayedInPartAndThenOfferedToResume() {
        startAtHome()
        click("Filmes")
        waitFor("Operação Tempestade")
        // The title can appear in more than one row, so the first match is opened.
        rule.onAllNodes(hasText("Operação Tempestade"))[0].performClick()
        waitFor("Uma equipe de elite")
        rule.onNodeWithText("Direção: Ana Ribeiro").assertExists()
        rule.onNodeWithText("Você também pode gostar").assertExists()
        click("☆ Favorito")
        waitFor("★ Favorito")
        click("⛶  Tela cheia")
        playing("/movie/demo/demo123/5001.mp4")
        // "/ 10:00" means the controls know the movie is ten minutes long.
        playerUntil { screenTexts().contains("/ 10:00") } // the controls know the length
        // Six presses of ⏩ must carry the position to at least 55 s.
        repeat(6) { click("⏩") }
        playerUntil { it.currentPosition >= 55_000 }
        passTime(600) // one progress tick of the player screen
        back()
        val saved = container.progress.get(ProgressKeys.movie("5001"))
        // The !! throws if nothing was saved; otherwise the entry must be resumable at 55 000 ms
        // or later.
        assertTrue("saved: $saved", saved!!.resumable && saved.positionMs >= 55_000)
        // The detail screen now offers to resume.
        waitFor("↻ Continuar de")
        back()
        // Home lists the movie under continue-watching and under favourites.
        waitFor("Continuar assistindo")
        waitFor("Favoritos")
    }

    @Test
    fun anEpisodePlaysFromItsSeasonShowsProgressAndOffersTheNextOne() {
        startAtHome()
        click("Séries")
        waitFor("Vale das Sombras")
        rule.onAllNodes(hasText("Vale das Sombras"))[0].performClick()
        waitFor("Temporada 2")
        waitFor("E1 · O Retorno")
        click("Temporada 2")
        waitFor("E1 · Nova Pista")
        click("E1 · Nova Pista")
        playing("/series/demo/demo123/70021.mp4")
        // 30 s episodes: 15 s before the end the card counts down to the next one.
        playerUntil { rule.onAllNodes(hasText("Próximo episódio em", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The countdown card names the following episode, season 2 episode 2.
        rule.onNodeWithText("T2 E2 · Verdade").assertExists()
        click("▶ Assistir")
        playing("/series/demo/demo123/70022.mp4")
        scenario.moveToState(Lifecycle.State.CREATED) // the app goes to the background
        // Going to the background must clear playWhenReady.
        assertFalse(container.player.exo.playWhenReady)
        scenario.moveToState(Lifecycle.State.RESUMED)
        click("▶") // the next episode's controls show it paused
        // The last episode has no next one: at its end the player closes by itself.
        playerUntil { screenTexts().contains("▶ Continuar T2 E2") }
        // The series 7001 records 70022 as its last episode.
        assertEquals("70022", container.progress.lastEpisode("7001"))
    }
}
