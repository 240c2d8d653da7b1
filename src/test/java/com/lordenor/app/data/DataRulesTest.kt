package com.lordenor.app.data

import com.lordenor.app.data.panel.PayloadCrypto
import com.lordenor.app.data.profile.InMemoryProfileStorage
import com.lordenor.app.data.profile.ProfileStore
import com.lordenor.app.data.progress.InMemoryProgressStore
import com.lordenor.app.data.progress.ProfileScopedProgressStore
import com.lordenor.app.data.progress.Progress
import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.data.xtream.XJson
import com.lordenor.app.data.xtream.XtreamAuth
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Base64

class DataRulesTest {
    private fun obj(s: String) = appJson.parseToJsonElement(s) as JsonObject

    @Test
    fun appJsonReadsXtreamShapes() {
        // Numbers into strings, nulls into defaults, unknown keys.
        assertEquals("1", appJson.decodeFromString<XtreamAuth>("""{"user_info":{"auth":1,"status":"Active"}}""").userInfo.auth)
        val ch = appJson.decodeFromString<LiveStream>("""{"num":7,"name":"A","stream_id":12,"stream_icon":null,"epg_channel_id":null,"x":[]}""")
        assertEquals("12", ch.streamId)
        assertEquals("7", ch.num)
    }

    @Test
    fun xjsonCoercesEveryShape() {
        val o = obj("""{"cover":["","http://i/p.png"],"rating":"0","releasedate":"2019-05-01","duration":"1:02:03","n":"7.5","s":null}""")
        assertEquals("http://i/p.png", XJson.image(o, "stream_icon", "cover"))
        assertEquals("", XJson.rating(o))
        assertEquals("2019", XJson.year(o))
        assertEquals(3723, XJson.duration(o))
        assertEquals(7, XJson.int(o, "n"))
        assertEquals("", XJson.str(o, "s"))
        assertEquals(90, XJson.duration(obj("""{"duration_secs":90,"duration":"00:10"}""")))
    }

    @Test
    fun payloadCryptoRefusesWhatItCannotOpen() {
        val b64 = Base64.getEncoder()
        assertNull(PayloadCrypto("").decrypt(b64.encodeToString(ByteArray(64))))
        assertNull(PayloadCrypto(b64.encodeToString(ByteArray(16))).decrypt(b64.encodeToString(ByteArray(64))))
        val other = PayloadCrypto(b64.encodeToString(ByteArray(32) { it.toByte() }))
        assertNull(other.decrypt(b64.encodeToString(ByteArray(27))))
        assertNull(other.decrypt(b64.encodeToString(ByteArray(64))))
        assertNull(other.decrypt("não é base64"))
    }

    @Test
    fun profileStoreKeepsFourSlotsAndCleansEdits() {
        val storage = InMemoryProfileStorage()
        val store = ProfileStore(storage) { "  MARIA silva" }
        assertEquals(listOf("Maria", "Perfil 2", "Perfil 3", "Kids"), store.profiles.value.map { it.name })
        store.adoptOwnerName("João")
        assertEquals("Maria", store.current.name)
        store.update(1, "   Um nome comprido demais aqui  ", 99)
        assertEquals("Um nome comprid", store.profiles.value[1].name)
        assertEquals(21, store.profiles.value[1].avatar)
        store.update(1, "  ", 5)
        assertEquals("Um nome comprid", store.profiles.value[1].name)
        assertEquals(3, store.addProfile())
        assertNull(store.addProfile())
        store.select(3)
        store.select(9)
        val reloaded = ProfileStore(storage) { "" }
        assertEquals(3, reloaded.active.value)
        assertEquals(5, reloaded.profiles.value[1].avatar)
        assertTrue(reloaded.profiles.value[3].shown)
        assertEquals("Dono", ProfileStore(InMemoryProfileStorage("[]")) { "" }.current.name)
        val owner = ProfileStore(InMemoryProfileStorage()) { "" }
        owner.adoptOwnerName("ana paula")
        assertEquals("Ana", owner.current.name)
    }

    @Test
    fun progressIsScopedPerProfileAndJudgedByPosition() {
        var profile = 0
        val base = InMemoryProgressStore { 1L }
        val scoped = ProfileScopedProgressStore(base) { profile }
        scoped.save("m1", 60_000, 600_000)
        profile = 2
        assertNull(scoped.get("m1"))
        scoped.save("m1", 10, 100)
        scoped.setLastEpisode("s1", "e2")
        assertEquals(10L, base.get("p2|m1")?.positionMs)
        assertEquals(60_000L, base.get("m1")?.positionMs)
        assertEquals("e2", base.lastEpisode("p2|s1"))

        assertTrue(Progress(60_000, 600_000, 0).resumable)
        assertFalse(Progress(20_000, 600_000, 0).resumable)
        assertTrue(Progress(3_500_000, 3_600_000, 0).finished)
        assertFalse(Progress(3_500_000, 3_600_000, 0).resumable)
        assertEquals(0f, Progress(10, 0, 0).fraction)
    }
}
