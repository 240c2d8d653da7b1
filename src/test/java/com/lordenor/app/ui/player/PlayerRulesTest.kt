/*
 * Unit-tests PlayerController's zapping, typed channel numbers, back handling and retry countdown,
 * and LiveViewModel's favourites tab, without any Android UI. Controllers run their timers in a
 * TestScope's backgroundScope. Each test therefore moves virtual time with advanceTimeBy and
 * runCurrent and reads the outcome from state.value. The view-model test swaps Dispatchers.Main
 * for a StandardTestDispatcher and backs XtreamSource with a reflection Proxy that answers three
 * method names and throws on any other.
 */
package com.lordenor.app.ui.player

import com.lordenor.app.data.xtream.LiveCategory
import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.data.xtream.XtreamSource
import com.lordenor.app.data.progress.InMemoryFavoritesStore
import com.lordenor.app.ui.live.LiveViewModel
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.setMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class PlayerRulesTest {
    /**
     * The number on index 2 is shown as "3" further down.
     */
    private val channels = listOf(LiveStream("1", "Um", "101"), LiveStream("5", "Cinco", "105"), LiveStream("", "Sem número", "109"))

    /**
     * Timers start in backgroundScope, which TestScope cancels when the test ends.
     */
    private fun controller(scope: TestScope, start: Int = 0) = PlayerController(channels, start, scope.backgroundScope)

    @Test
    fun zapWrapsAndTypedNumbersJumpAfterThePause() {
        val scope = TestScope()
        val c = controller(scope)
        // Zapping back from index 0 wraps to index 2, and forward from index 2 wraps to index 0.
        c.zap(forward = false)
        assertEquals(2, c.state.value.index)
        c.zap(forward = true)
        assertEquals(0, c.state.value.index)
        c.typeDigit(0); c.typeDigit(5)
        // 0 then 5 make channel 5, but at NUMBER_MS - 1 nothing has happened yet; two more
        // milliseconds trigger the jump to index 1.
        scope.advanceTimeBy(PlayerController.NUMBER_MS - 1); scope.runCurrent()
        assertEquals(0, c.state.value.index)
        scope.advanceTimeBy(2); scope.runCurrent()
        assertEquals(1, c.state.value.index)
        c.typeDigit(3)
        // commitNumber jumps at once, without waiting for the pause: the "3" on index 2 moves the
        // controller from index 1 to index 2.
        c.commitNumber()
        assertEquals("3", c.displayNumber(2))
        assertEquals(2, c.state.value.index)
        c.typeDigit(7)
        c.commitNumber()
        // An unknown number shows a toast and leaves the index unchanged.
        assertEquals("Canal 7 não encontrado", c.state.value.toast)
        assertEquals(2, c.state.value.index)
    }

    @Test
    fun backExitsAtOnceWithoutPreviousElseWaitsAndADoubleBackGoesToThePrevious() {
        val scope = TestScope()
        val c = controller(scope)
        // With no previous channel, back exits at once.
        assertEquals(BackResult.EXIT, c.onBack(0))
        var exits = 0
        c.onExit = { exits++ }
        // Jumping to index 1 makes index 0 the previous channel.
        c.jumpTo(1)
        assertEquals(BackResult.HANDLED, c.onBack(1_000))
        // A second back 300 ms after the first goes to the previous channel.
        assertEquals(BackResult.HANDLED, c.onBack(1_300))
        assertEquals(0, c.state.value.index)
        scope.advanceUntilIdle()
        // The double back cancelled the pending exit, so no exit ran.
        assertEquals(0, exits)
        c.onBack(5_000)
        // A single back exits only after DOUBLE_BACK_MS passes with no second back.
        scope.advanceTimeBy(PlayerController.DOUBLE_BACK_MS + 1); scope.runCurrent()
        assertEquals(1, exits)
    }

    @Test
    fun failuresRetryThreeTimesThenCountDownNoSignalAndIgnoreStaleTokens() {
        val scope = TestScope()
        val c = controller(scope)
        // playToken names the current play attempt, and a report with any other token is ignored.
        c.onPlaying(c.state.value.playToken)
        assertEquals(Connection.Playing, c.state.value.connection)
        repeat(PlayerController.MAX_RETRIES) { n ->
            val token = c.state.value.playToken
            // Each failure with the current token raises the retry count. The stale report with
            // token - 1 is ignored, and after RETRY_DELAY_MS the controller reloads with the token
            // raised by one.
            c.onPlaybackFailed(token)
            assertEquals(Connection.Reconnecting(n + 1, PlayerController.MAX_RETRIES), c.state.value.connection)
            c.onPlaybackFailed(token - 1)
            scope.advanceTimeBy(PlayerController.RETRY_DELAY_MS + 1); scope.runCurrent()
            assertEquals(Connection.Loading, c.state.value.connection)
            assertEquals(token + 1, c.state.value.playToken)
        }
        // A failure after MAX_RETRIES retries starts a countdown from 5 that drops once per
        // second: after 4 001 ms it reads 1, and 1 000 ms later it is Loading again.
        c.onPlaybackFailed(c.state.value.playToken)
        scope.runCurrent()
        assertEquals(Connection.NoSignal(5), c.state.value.connection)
        scope.advanceTimeBy(4_001); scope.runCurrent()
        assertEquals(Connection.NoSignal(1), c.state.value.connection)
        scope.advanceTimeBy(1_000); scope.runCurrent()
        assertEquals(Connection.Loading, c.state.value.connection)
        c.onPlaybackFailed(c.state.value.playToken)
        // After the countdown the retry count starts again from 1.
        assertEquals(Connection.Reconnecting(1, PlayerController.MAX_RETRIES), c.state.value.connection)
    }

    @Test
    fun liveFavouritesBecomeTheFirstTabAndUnpinningThereRemovesTheChannel() {
        val main = StandardTestDispatcher()
        Dispatchers.setMain(main)
        try {
            // liveCategories gives one category, and liveStreams gives every channel when args[1]
            // is null but only the first for a category; the view model's other calls get an empty
            // EPG.
            val xtream = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(XtreamSource::class.java)) { _, m, args ->
                when (m.name) {
                    "liveCategories" -> listOf(LiveCategory("1", "Notícias"))
                    "liveStreams" -> if (args[1] == null) channels else channels.take(1)
                    "shortEpg" -> emptyList<Any>()
                    else -> error(m.name)
                }
            } as XtreamSource
            // Stream 105 is a favourite before the view model starts.
            val favourites = InMemoryFavoritesStore().apply { toggle("105") }
            val vm = LiveViewModel(xtream, XtreamCredentials("http://x", "u", "p"), favourites)
            main.scheduler.advanceUntilIdle()
            // With a favourite saved, the favourites tab is selected first and lists only 105.
            assertEquals("__favoritos__", vm.state.value.selectedCategoryId)
            assertEquals(listOf("105"), vm.state.value.channels.map { it.streamId })
            vm.toggleFavorite(channels[1])
            // Unpinning 105 on the favourites tab removes it from the list and from favoriteIds.
            assertTrue(vm.state.value.channels.isEmpty())
            assertFalse("105" in vm.state.value.favoriteIds)
        } finally {
            // Restores Dispatchers.Main even when an assertion fails, so later tests do not get
            // this dispatcher.
            Dispatchers.resetMain()
        }
    }
}
