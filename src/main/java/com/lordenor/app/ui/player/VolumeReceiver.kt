package com.lordenor.app.ui.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

class VolumeReceiver internal constructor(
    private val audio: AudioManager,
    private val controller: PlayerController,
) : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        // Ignore volume changes on any stream other than music, including intents without the
        // extra.
        if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) != AudioManager.STREAM_MUSIC) return
        // Floor of 1 keeps the division below from dividing by zero.
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
        val cur = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Integer percent rounded down, e.g. 7 of 15 gives 46.
        controller.onVolume(cur * 100 / max)
    }
}
