/*
 * Exercises the catalog, series and player rules through their public calls, using stub
 * XtreamSource proxies, in-memory stores and test dispatchers. The catalog tests check row
 * building, search, sorting and similar items on a three-item list. The view-model test runs
 * queued background work in a hand-picked order to check that a query typed early and a later
 * reload both land correctly. The series test seeds progress to check where playback resumes, and
 * the player test drives ticks and seek steps by hand. Tests that touch Dispatchers.Main set it to
 * a StandardTestDispatcher and reset it in finally.
 */
package com.lordenor.app.ui.vod

import com.lordenor.app.data.progress.InMemoryFavoritesStore
import com.lordenor.app.data.progress.InMemoryProgressStore
import com.lordenor.app.data.progress.ProgressKeys
import com.lordenor.app.data.xtream.Episode
import com.lordenor.app.data.xtream.LiveCategory
import com.lordenor.app.data.xtream.SeriesDetails
import com.lordenor.app.data.xtream.SeriesItem
import com.lordenor.app.data.xtream.VodItem
import com.lordenor.app.data.xtream.VodKind
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.data.xtream.XtreamSource
import com.lordenor.app.ui.nav.VodPlayRequest
import com.lordenor.app.ui.player.VodPlayerController
import java.lang.reflect.Proxy
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.setMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class VodRulesTest {
    private fun item(id: String, name: String, rating: String, cat: String, added: Long) =
        CatalogItem(id, name, "", rating, id, cat, added)

    /**
     * Item 1 has a comma-decimal rating and the newest time, item 2 has no rating and time 0, and
     * item 3 sits alone in category b; the assertions below rest on these differences.
     */
    private val all = listOf(
        item("1", "Ética", "7,5", "a", 30), item("2", "Ação", "", "a", 0), item("3", "Zumbi", "9", "b", 20),
    )

    @Test
    fun rowsSearchSortAndSimilarFollowTheCatalogRules() {
        val rows = CatalogEngine.rows(all, listOf(LiveCategory("a", "A"), LiveCategory("c", "Vazia")), setOf("3"), listOf("2", "9"))
        // Category c has no items, so its row is absent, and the personal rows come before the
        // category rows.
        assertEquals(listOf("Continuar assistindo", "Favoritos", "Adicionados recentemente", "Mais bem avaliados", "A"), rows.map { it.title })
        // Continue watching keeps only ids found in the catalog, so "9" is dropped.
        assertEquals(listOf("2"), rows[0].items.map { it.id })
        // Recently added orders by the time field, 30 before 20, and leaves out item 2 with time
        // 0.
        assertEquals(listOf("1", "3"), rows[2].items.map { it.id })
        // Ranking 9 above 7,5 shows the comma is read as a decimal point; the unrated item is left
        // out.
        assertEquals(listOf("3", "1"), rows[3].items.map { it.id })
        // The query is trimmed and matches "Ética" without its accent.
        assertEquals(listOf("1"), CatalogEngine.search(all, " eti ").map { it.id })
        // A one-letter query gives no results, although both Ética and Ação contain an a.
        assertEquals(emptyList<CatalogItem>(), CatalogEngine.search(all, "a"))
        // Ética lands between Ação and Zumbi, so the accent does not push it past Z.
        assertEquals(listOf("2", "1", "3"), CatalogEngine.sort(all, SortMode.AZ).map { it.id })
        // The unrated item sorts last.
        assertEquals(listOf("3", "1", "2"), CatalogEngine.sort(all, SortMode.RATING).map { it.id })
        // Similar items share the category and exclude the item itself, leaving only item 2.
        assertEquals(listOf("2"), CatalogEngine.similar(all, all[0]).map { it.id })
    }

    @Test
    fun aQueryTypedWhileLoadingIsSearchedInTheLoadedCatalogAndAnOlderRebuildNeverLandsLast() {
        val main = StandardTestDispatcher()
        Dispatchers.setMain(main)
        try {
            var names = listOf("Ética", "Ação")
            // Answers only the two catalog calls, and any other method fails the test; names is
            // read on each call, so reassigning it changes what a reload returns.
            val xtream = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(XtreamSource::class.java)) { _, m, _ ->
                when (m.name) {
                    "vodCategories" -> listOf(LiveCategory("a", "A"))
                    "vodStreams" -> names.map { VodItem(it, it, "", "", "a", "mp4") }
                    else -> error(m.name)
                }
            } as XtreamSource
            // The work off the main thread runs in the order the test picks.
            val computing = mutableListOf<Runnable>()
            // Queues each dispatched block instead of running it.
            val compute = object : CoroutineDispatcher() {
                override fun dispatch(context: CoroutineContext, block: Runnable) { computing += block }
            }
            // Runs the block at index i, then drains the main dispatcher so its follow-up work
            // settles before the next pick.
            fun compute(i: Int = 0) { computing.removeAt(i).run(); main.scheduler.advanceUntilIdle() }
            val vm = CatalogViewModel(CatalogKind.MOVIES, xtream, XtreamCredentials("http://x", "u", "p"), InMemoryFavoritesStore(), InMemoryProgressStore(), compute)
            // The query arrives before the catalog has been fetched.
            vm.setQuery("eti")
            main.scheduler.advanceUntilIdle()
            while (computing.isNotEmpty()) compute()
            assertEquals(listOf("Ética"), vm.state.value.results.map { it.name })
            names = listOf("Zumbi")
            vm.load()
            vm.refreshPersonal() // on the old catalog, still loaded
            main.scheduler.advanceUntilIdle()
            compute(0); compute(1) // the reload ends first
            while (computing.isNotEmpty()) compute()
            // Only the new catalog's name appears, so the personal rebuild begun on the old
            // catalog did not replace the reload's rows when it ran later.
            assertEquals(setOf("Zumbi"), vm.state.value.rows.flatMap { r -> r.items.map { it.name } }.toSet())
        } finally {
            Dispatchers.resetMain()
        }
    }

    private fun episode(id: String, season: Int, n: Int) = Episode(id, season, n, "", "mp4", 1500, "")

    @Test
    fun theSeriesContinuesAfterAFinishedLastEpisodeAndQueuesTheRest() {
        val main = StandardTestDispatcher()
        Dispatchers.setMain(main)
        try {
            // e3 opens season 2, so it is the episode after e2.
            val eps = listOf(episode("e1", 1, 1), episode("e2", 1, 2), episode("e3", 2, 1))
            val xtream = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(XtreamSource::class.java)) { _, m, _ ->
                check(m.name == "seriesInfo")
                SeriesDetails("", "", "", "", "", eps.groupBy { it.season })
            } as XtreamSource
            val progress = InMemoryProgressStore()
            progress.setLastEpisode("s", "e2")
            // e2 stops 50,000 short of 1,500,000, about 96.7 percent, which the assertions below
            // treat as finished.
            progress.save(ProgressKeys.episode("e2"), 1_450_000, 1_500_000)
            val vm = SeriesDetailViewModel(SeriesItem("s", "Série", "", "", "", ""), xtream, XtreamCredentials("http://x", "u", "p"), progress)
            main.scheduler.advanceUntilIdle()
            assertEquals("e3", vm.state.value.continueEpisode?.id)
            assertEquals(2, vm.state.value.selectedSeason)
            // Replaying e2 queues only the episodes after it and starts at 0 rather than at the
            // saved position.
            val request = vm.playRequest(eps[1])
            assertEquals(listOf("e3"), request.queue.map { it.id })
            assertEquals(0L, request.startMs)
        } finally {
            Dispatchers.resetMain()
        }
    }

    @Test
    fun seekStepsAccelerateStayInsideAndTheNextEpisodeCountsDown() {
        val scope = TestScope()
        val next = episode("e2", 1, 2)
        // backgroundScope runs the controller's countdown on the test's virtual clock and cancels
        // it when the test ends.
        val c = VodPlayerController(VodPlayRequest("Ep", VodKind.EPISODE, "e1", "mp4", "ep:e1", "s", listOf(next)), scope.backgroundScope)
        var seeks = listOf<Long>()
        var played: Episode? = null
        c.onSeek = { seeks = seeks + it }
        c.onPlayNext = { played = it }
        var saved = -1L
        c.onSave = { pos, _ -> saved = pos }
        c.seekStep(forward = true, repeatCount = 0)
        assertEquals(emptyList<Long>(), seeks) // no length known yet
        c.onTick(0, 60_000, buffering = false)
        c.seekStep(forward = true, repeatCount = 0)
        c.seekStep(forward = true, repeatCount = 5)
        c.seekStep(forward = true, repeatCount = 15)
        c.seekStep(forward = false, repeatCount = 0)
        // From 0: plus 10,000 at repeat 0, plus 30,000 at repeat 5, a clamp to 59,000 (one second
        // before the 60,000 end) at repeat 15, then minus 10,000; each step starts from the last
        // target, not from the tick position.
        assertEquals(listOf(10_000L, 40_000L, 59_000L, 49_000L), seeks)
        c.togglePlay(); c.togglePlay()
        c.onTick(50_000, 60_000, buffering = false)
        scope.runCurrent()
        // At 50,000 of 60,000 the countdown shows the 10 seconds left.
        assertEquals(10, c.state.value.nextInSec)
        c.onTick(10_000, 60_000, buffering = false) // seeking back away from the end stops it
        assertNull(c.state.value.nextInSec)
        assertEquals(10_000L, saved) // and is saved at once
        c.onTick(50_000, 60_000, buffering = false)
        // Ten seconds and one millisecond later the countdown has run out and the queued episode
        // plays.
        scope.advanceTimeBy(10_001); scope.runCurrent()
        assertEquals(next, played)
    }
}
