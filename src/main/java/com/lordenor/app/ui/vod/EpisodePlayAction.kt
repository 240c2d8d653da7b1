/*
 * Binds an episode to the play callback as a no-argument click handler.
 */
package com.lordenor.app.ui.vod

import com.lordenor.app.data.xtream.Episode

internal class EpisodePlayAction(
    private val onPlay: (Episode) -> Unit,
    private val ep: Episode,
) : () -> Unit {
    override fun invoke() {
        onPlay(ep)
    }
}
