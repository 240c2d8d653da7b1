/*
 * Exercises the live channel grid and the live player through MainActivity, on top of AppTest's
 * launch and wait helpers. The grid test works through categories, search and starring, then reads
 * the live favourites store. The player tests poll the container's player for a ready item whose
 * URI ends in a given stream id, and send remote-control keys to the root node. The last test
 * calls the shared player directly: reopening a channel that is already previewing must keep its
 * failover and report playing.
 */
package com.lordenor.app.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.lordenor.app.AppTest
import com.lordenor.app.Stub
import com.lordenor.app.data.progress.PrefsFavoritesStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J9 the live grid and J10 the live player, through MainActivity and the Xtream replacement. */
@RunWith(RobolectricTestRunner::class)
class LiveTest : AppTest() {

    /**
     * Waits for a channel name, so the grid has loaded before any test goes on.
     */
    private fun openLive() {
        startAtHome()
        click("Ao Vivo")
        waitFor("Jornal Agora")
    }

    @Test
    fun theGridShowsCategoriesChannelsEpgSearchAndFavourites() {
        openLive()
        waitFor("Manhã Informativa")
        // Index 0 fails unless at least one node carries the live marker.
        rule.onAllNodes(hasText("● AO VIVO"))[0].assertExists()
        click("Notícias")
        click("Filmes 24h")
        waitFor("Cine Clássicos")
        waitFor("Perseguição Final")
        // Search is accent-blind and needs two characters.
        rule.onNode(hasSetTextAction()).performTextInput("noti")
        // "Cine Ação" does not contain "noti", so the search must hide it.
        waitFor("Notícias 24")
        rule.onNodeWithText("Cine Ação").assertDoesNotExist()
        rule.onNode(hasSetTextAction()).performTextClearance()
        waitFor("Cine Ação")
        // Stars the first unstarred channel; the store check at the end shows this is stream 201.
        rule.onAllNodes(hasText("☆"))[0].performClick()
        waitFor("★")
        click("Filmes 24h")
        click("⭐ Favoritos")
        // The favourites tab lists only starred channels, so a channel from the previous category
        // has to disappear.
        waitGone("Cine Clássicos")
        rule.onNodeWithText("Cine Ação").assertExists()
        assertEquals(setOf("201"), PrefsFavoritesStore(app, "live").ids.value)
    }

    /**
     * toString on a null URI gives "null", so a missing item keeps the poll waiting instead of
     * throwing.
     */
    private fun playing(streamId: String) = playerUntil { exo ->
        exo.playbackState == Player.STATE_READY &&
            exo.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/$streamId.ts")
    }

    /**
     * Keys go to the root node, where the player screen picks them up.
     */
    private fun key(k: Key) = rule.onRoot().performKeyInput { pressKey(k) }

    @Test
    fun thePlayerPlaysZapsJumpsByNumberAndBackReturnsToTheGrid() {
        openLive()
        click("Jornal Agora")
        playing("101")
        key(Key.ChannelUp)
        playing("102")
        // The second ChannelUp wraps from 102 back to 101.
        key(Key.ChannelUp)
        playing("101")
        // A typed 2 switches to stream 102 once the number pause ends.
        key(Key.Two)
        playing("102")
        // No channel has number 7, so a toast appears.
        key(Key.Seven)
        waitFor("Canal 7 não encontrado")
        back()
        waitFor("Buscar canal")
        rule.onNodeWithText("Jornal Agora").assertExists()
    }

    @Test
    fun aChannelOpenedWhileItsPreviewPlaysKeepsFailoverAndReportsPlaying() {
        val urls = Stub.session(xtream.url).credentials.liveUrls("101")
        val events = mutableListOf<String>()
        // The second argument comes back in both callbacks, so the events tell preview reports
        // (-1) apart from player reports (1).
        container.player.play(urls, -1, { events += "playing $it" }, { events += "failed $it" }) // the preview
        playing("101")
        container.player.play(urls, 1, { events += "playing $it" }, { events += "failed $it" }) // the player
        // Swapping in a URL with 999 in place of 101 breaks the current stream, and the player
        // must move to urls[1].
        container.player.exo.run { setMediaItem(MediaItem.fromUri(urls[0].replace("101", "999"))); prepare() } // the stream breaks
        playerUntil { it.playbackState == Player.STATE_READY && it.currentMediaItem?.localConfiguration?.uri.toString() == urls[1] }
        // Once the leading preview reports are dropped, exactly two player reports remain, one for
        // opening and one after the failover, with no failure.
        assertEquals(listOf("playing 1", "playing 1"), events.dropWhile { it == "playing -1" })
    }
}
