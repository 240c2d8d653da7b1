package com.lordenor.app.ui.live

import com.lordenor.app.data.xtream.LiveStream

/**
 * Hands over the whole list plus the row's index, not one channel.
 */
private class PlayAction(
    private val onPlay: (List<LiveStream>, Int) -> Unit,
    private val list: List<LiveStream>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() { onPlay(list, index) }
}
