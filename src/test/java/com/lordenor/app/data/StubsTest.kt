package com.lordenor.app.data

import com.lordenor.app.Stub
import com.lordenor.app.data.http.OkHttpTransport
import com.lordenor.app.data.panel.PanelApi
import com.lordenor.app.data.panel.PanelResult
import com.lordenor.app.data.panel.PayloadCrypto
import com.lordenor.app.data.session.Session
import com.lordenor.app.data.session.SessionStore
import com.lordenor.app.data.xtream.ServerSelector
import com.lordenor.app.data.xtream.XtreamApi
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.domain.ActivationManager
import com.lordenor.app.domain.ActivationOutcome
import com.lordenor.app.update.RemoteVersion
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The data layer through OkHttp against the stand-ins of stubs/. */
@RunWith(RobolectricTestRunner::class)
class StubsTest {
    companion object {
        lateinit var xtream: Stub
        lateinit var panel: Stub

        @BeforeClass @JvmStatic fun start() {
            xtream = Stub("xtream.py")
            panel = Stub("panel.py")
        }

        @AfterClass @JvmStatic fun stop() {
            xtream.close()
            panel.close()
        }
    }

    private val http = OkHttpTransport(OkHttpTransport.defaultClient())
    private val api = XtreamApi(http)
    private val creds get() = XtreamCredentials(xtream.url, "demo", "demo123")

    @Test
    fun xtreamAnswersTheAppsCalls() = runBlocking {
        assertTrue(api.authenticate(creds))
        assertFalse(api.authenticate(creds.copy(password = "errada")))
        assertEquals(listOf("Notícias", "Filmes 24h", "Esportes"), api.liveCategories(creds).map { it.name })
        assertEquals(listOf("Cine Ação", "Cine Clássicos"), api.liveStreams(creds, "2").map { it.name })
        assertEquals(5, api.liveStreams(creds, null).size)
        val epg = api.shortEpg(creds, "101", 2)
        assertEquals(listOf("Manhã Informativa", "Giro de Notícias"), epg.map { it.title })
        assertEquals(3600L, epg[0].endEpochSec - epg[0].startEpochSec)
        assertEquals(listOf("5003"), api.vodStreams(creds, "11").map { it.id })
        val movie = api.vodInfo(creds, "5002")
        assertEquals("mkv", movie.ext)
        assertEquals("2021", movie.year)
        assertEquals(5700, movie.durationSecs)
        assertTrue(movie.backdrop.startsWith(xtream.url))
        val series = api.seriesInfo(creds, "7001")
        assertEquals(listOf(1, 2), series.seasons.keys.toList())
        assertEquals(listOf("70021", "70022"), series.seasons.getValue(2).map { it.id })
        assertTrue(series.seasons.getValue(1)[0].image.endsWith("episode-70011.png"))
        assertEquals(listOf("Família Moreira" to 1762000000L), api.series(creds, "20").map { it.name to it.added })
    }

    @Test(expected = IOException::class)
    fun aNon200AnswerThrows() {
        runBlocking { api.vodStreams(creds.copy(server = xtream.url + "nada/"), null) }
    }

    @Test
    fun panelRefusesActivationAndServesTheUpdateInfo() = runBlocking {
        val panelApi = PanelApi(panel.url, http, PayloadCrypto(""))
        assertEquals(PanelResult.Denied("invalid", "5511987654321"), panelApi.activate("ABCD1234", "dev", "TV"))
        assertEquals(PanelResult.Denied("invalid", "5511987654321"), panelApi.check("ABCD1234", "dev"))
        assertEquals(RemoteVersion(146, "1.4.6", panel.url + "apk/app-146.apk"), panelApi.info())
        val closed = PanelApi("http://127.0.0.1:${Stub.freePort()}/", http, PayloadCrypto(""))
        assertTrue(closed.activate("ABCD1234", "dev", "TV") is PanelResult.Unreachable)
        assertNull(closed.info())
    }

    @Test
    fun activationAgainstThePanelEndsDeniedAndSavesNothing() = runBlocking {
        var saved: Session? = null
        val store = object : SessionStore {
            override fun load() = saved
            override fun save(session: Session) { saved = session }
            override fun clear() { saved = null }
        }
        val manager = ActivationManager(PanelApi(panel.url, http, PayloadCrypto("")), ServerSelector(api), store, "dev", "TV")
        assertEquals(ActivationOutcome.Denied("invalid", "5511987654321"), manager.activate("ab12-cd34"))
        assertNull(saved)
    }

    @Test
    fun selectorPicksTheLiveServerAndSkipsADeadOne() = runBlocking {
        val dead = "http://127.0.0.1:${Stub.freePort()}/"
        assertEquals(xtream.url, ServerSelector(api).select(listOf(dead, xtream.url), "demo", "demo123"))
        assertNull(ServerSelector(api).select(listOf(dead, xtream.url), "demo", "outra"))
    }
}
