package com.lordenor.app.ui.live

import com.lordenor.app.data.xtream.LiveStream

/**
 * Binds the list and position; index should be a valid position in list.
 */
class PlayAction(
    private val onPlay: (List<LiveStream>, Int) -> Unit,
    private val list: List<LiveStream>,
    private val index: Int,
) : () -> Unit {
    override fun invoke(): Unit = onPlay(list, index)
}
