package com.lordenor.app.core

import com.lordenor.app.core.guard.GuardPrompt
import com.lordenor.app.core.guard.WatchGuard
import org.junit.Assert.assertEquals
import org.junit.Test

class WatchGuardTest {
    private var now = 0L
    private val guard = WatchGuard(clock = { now })

    @Test
    fun idlePlaybackAsksThenShutsDownUnlessAnswered() {
        now = guard.idleLimitMs - 1
        guard.tick(playing = true)
        assertEquals(GuardPrompt.None, guard.prompt.value)
        now = guard.idleLimitMs
        guard.tick(playing = true)
        assertEquals(GuardPrompt.StillWatching(60), guard.prompt.value)
        guard.tick(playing = false)
        assertEquals(GuardPrompt.None, guard.prompt.value)
        guard.tick(playing = true)
        now += 1_500
        guard.tick(playing = true)
        assertEquals(GuardPrompt.StillWatching(59), guard.prompt.value)
        guard.keepWatching()
        assertEquals(GuardPrompt.None, guard.prompt.value)
        now += guard.idleLimitMs
        guard.tick(playing = true)
        now += guard.answerMs
        guard.tick(playing = true)
        assertEquals(GuardPrompt.Shutdown, guard.prompt.value)
        guard.touch()
        guard.tick(playing = true)
        assertEquals(GuardPrompt.Shutdown, guard.prompt.value)
    }

    @Test
    fun sleepTimerCountsDownEvenWhenPausedAndShutsDown() {
        guard.setSleep(15)
        now = 15 * 60_000L - 60_000L
        guard.tick(playing = false)
        assertEquals(GuardPrompt.SleepEnding(60), guard.prompt.value)
        now = 15 * 60_000L
        guard.tick(playing = false)
        assertEquals(GuardPrompt.Shutdown, guard.prompt.value)
        assertEquals(0, guard.sleepMinutes.value)
        assertEquals(listOf("Desligado", "45 min", "1h30", "2 h"), listOf(0, 45, 90, 120).map(WatchGuard::label))
    }
}
