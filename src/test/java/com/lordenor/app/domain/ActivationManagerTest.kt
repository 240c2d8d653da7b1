/*
 * Tests ActivationManager and ServerSelector against in-memory fakes: a panel that always refuses
 * or is unreachable, a store holding one session in a field, and an Xtream source built as a
 * dynamic proxy that accepts only listed servers. Each test builds fresh managers over these fakes
 * with a fixed clock, then checks both the returned outcome and the side effects: which codes
 * reached the panel, which servers were tried, and what the store holds afterwards.
 */
package com.lordenor.app.domain

import com.lordenor.app.data.panel.ActivationData
import com.lordenor.app.data.panel.PanelResult
import com.lordenor.app.data.panel.PanelSource
import com.lordenor.app.data.panel.ServerInfo
import com.lordenor.app.data.session.Session
import com.lordenor.app.data.session.SessionStore
import com.lordenor.app.data.xtream.ServerSelector
import com.lordenor.app.data.xtream.XtreamCredentials
import com.lordenor.app.data.xtream.XtreamSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.lang.reflect.Proxy

class ActivationManagerTest {
    /** A panel that never accepts: it refuses with [status] or can't be reached. */
    private class RefusingPanel(val status: String?) : PanelSource {
        /**
         * Records every code passed to activate or check, in call order, so a test can prove a
         * code never reached the panel.
         */
        val codes = mutableListOf<String>()
        override suspend fun activate(code: String, deviceId: String, deviceName: String) = answer(code)
        override suspend fun check(code: String, deviceId: String) = answer(code)
        override suspend fun info() = null
        private fun answer(code: String): PanelResult {
            codes += code
            // A non-null status becomes Denied with that status and a fixed contact value; a null
            // status becomes Unreachable.
            return status?.let { PanelResult.Denied(it, "5511999") } ?: PanelResult.Unreachable("down")
        }
    }

    private class MemoryStore(var session: Session? = null) : SessionStore {
        override fun load() = session
        override fun save(session: Session) { this.session = session }
        override fun clear() { session = null }
    }

    /** Xtream servers that answer authentication: only those in [alive] accept. */
    private fun xtream(alive: Set<String>, tried: MutableList<String> = mutableListOf()): XtreamSource =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(XtreamSource::class.java)) { _, m, args ->
            check(m.name == "authenticate")
            // Any method other than authenticate fails the check above; each call records its
            // server, then accepts only if that server is in alive.
            val c = args[0] as XtreamCredentials
            tried += c.server
            c.server in alive
        } as XtreamSource

    /**
     * The session was validated at time 0, so the clock value passed to manager is exactly the
     * session's age.
     */
    private val saved = Session(
        ActivationData(
            code = "ABCD1234", username = "u", password = "p",
            servers = listOf(ServerInfo(url = "http://a"), ServerInfo(url = "http://b")),
        ),
        server = "http://a", validatedAtMs = 0L,
    )

    /**
     * With the default empty alive set, every server fails authentication.
     */
    private fun manager(panel: PanelSource, store: SessionStore, now: Long = 0L, alive: Set<String> = emptySet()) =
        ActivationManager(panel, ServerSelector(xtream(alive)), store, "dev", "TV", now = { now })

    @Test
    fun activateCleansTheCodeAndShortCodesNeverReachThePanel() = runBlocking {
        val panel = RefusingPanel("invalid")
        val store = MemoryStore()
        // The cleaned code is too short, so the panel is never called and the contact stays empty.
        assertEquals(ActivationOutcome.Denied("invalid", ""), manager(panel, store).activate("a-1 c"))
        assertEquals(emptyList<String>(), panel.codes)
        assertEquals(ActivationOutcome.Denied("invalid", "5511999"), manager(panel, store).activate("ab-12 c"))
        // Cleaning uppercases the code and drops the dash and space: "ab-12 c" becomes "AB12C".
        assertEquals(listOf("AB12C"), panel.codes)
        // A four-letter code reaches the panel, and Unreachable maps to Offline.
        assertEquals(ActivationOutcome.Offline, manager(RefusingPanel(null), store).activate("ABCD"))
        assertNull(store.session)
    }

    @Test
    fun resumeClearsOnFatalRefusalAndKeepsOtherwiseWithinInclusiveGrace() = runBlocking {
        // With nothing stored, the test expects NeedsActivation without a refusal.
        assertEquals(StartupOutcome.NeedsActivation, manager(RefusingPanel("expired"), MemoryStore()).resume())

        val fatal = MemoryStore(saved)
        assertEquals(StartupOutcome.Denied("expired", "5511999"), manager(RefusingPanel("expired"), fatal).resume())
        // An "expired" refusal clears the stored session.
        assertNull(fatal.session)

        val grace = ActivationManager.OFFLINE_GRACE_MS
        val kept = MemoryStore(saved)
        // At age exactly OFFLINE_GRACE_MS, the session is still kept, both for a "maintenance"
        // refusal and for an unreachable panel.
        assertEquals(StartupOutcome.Ready(saved, offline = true), manager(RefusingPanel("maintenance"), kept, grace).resume())
        assertEquals(StartupOutcome.Ready(saved, offline = true), manager(RefusingPanel(null), kept, grace).resume())
        // One millisecond past the grace period gives Offline, yet the store keeps its session.
        assertEquals(StartupOutcome.Offline, manager(RefusingPanel(null), kept, grace + 1).resume())
        assertEquals(saved, kept.session)
    }

    @Test
    fun failoverSkipsTheDeadBaseAndKeepsALiveOne() = runBlocking {
        val store = MemoryStore(saved)
        // When server a still accepts, no failover result is expected.
        assertNull(manager(RefusingPanel(null), store, alive = setOf("http://a", "http://b")).failover(saved))
        val moved = manager(RefusingPanel(null), store, alive = setOf("http://b")).failover(saved)
        assertEquals("http://b", moved?.server)
        // The new server is saved to the store.
        assertEquals(moved, store.session)
        assertNull(manager(RefusingPanel(null), MemoryStore(saved), alive = emptySet()).failover(saved))
    }

    @Test
    fun selectorTriesThePreferredServerFirstOnlyWhenListed() = runBlocking {
        val tried = mutableListOf<String>()
        val selector = ServerSelector(xtream(setOf("http://b", "http://c"), tried))
        assertEquals("http://c", selector.select(listOf("http://a", "http://b", "http://c"), "u", "p", preferred = "http://c"))
        // The preferred server is listed, so it is tried first and wins alone.
        assertEquals(listOf("http://c"), tried)
        tried.clear()
        assertEquals("http://b", selector.select(listOf("http://a", "http://b"), "u", "p", preferred = "http://x"))
        // The preferred server is not listed, so servers are tried in list order.
        assertEquals(listOf("http://a", "http://b"), tried)
    }
}
