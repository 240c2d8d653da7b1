package com.lordenor.app.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import kotlin.math.min

@Suppress("ALL")
class VideoHeightListener
internal constructor(
    private val videoHeightDelegate: MutableIntState,
) : Player.Listener {
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // The shorter side is stored, so 1920x1080 and 1080x1920 both give 1080.
        videoHeightDelegate.intValue = min(videoSize.height, videoSize.width)
    }
}
