package com.lordenor.app

import android.media.AudioTrack
import android.os.SystemClock
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * The audio device of the tests and the launcher (robolectric.properties): Robolectric's own
 * AudioTrack counts each written frame as played at once, so ExoPlayer drains all it has loaded in
 * one step, then waits in BUFFERING for data its load control thinks is still buffered (the stall
 * at each MiB of the stand-in's media). This one plays the written frames at the track's sample
 * rate on Robolectric's clock and takes no more than its buffer holds, as a device does.
 */
@Implements(AudioTrack::class)
class ClockedAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var base = 0L // frames played when the clock last (re)started
    private var since = -1L // uptime of that start, -1 while paused

    private fun written() = super.getPlaybackHeadPosition().toLong()

    private fun head(): Long {
        if (since < 0) return base
        val now = SystemClock.uptimeMillis()
        val head = base + (now - since) * track.sampleRate / 1000
        if (head < written()) return head
        base = written() // underrun: the head waits for more data
        since = now
        return base
    }

    private fun room(size: Int) =
        minOf(size, maxOf(0L, (track.bufferSizeInFrames - written() + head()) * track.format.frameSizeInBytes).toInt())

    @Implementation
    override fun getPlaybackHeadPosition() = head().toInt()

    @Implementation
    override fun native_write_byte(data: ByteArray, offset: Int, size: Int, format: Int, blocking: Boolean) =
        super.native_write_byte(data, offset, room(size), format, blocking)

    @Implementation
    override fun native_write_native_bytes(data: ByteBuffer, position: Int, size: Int, format: Int, blocking: Boolean) =
        super.native_write_native_bytes(data, position, room(size), format, blocking)

    @Implementation
    protected fun native_start() {
        if (since < 0) since = SystemClock.uptimeMillis()
    }

    @Implementation
    protected fun native_pause() {
        base = head()
        since = -1
    }

    @Implementation
    override fun flush() {
        super.flush()
        base = 0
        if (since >= 0) since = SystemClock.uptimeMillis()
    }
}
