package com.lordenor.app.ui.live

import com.lordenor.app.data.xtream.LiveStream

/**
 * Binds one channel so the toggle callback can be passed without arguments.
 */
class ToggleFavoriteAction(
    private val onToggleFavorite: (LiveStream) -> Unit,
    private val ch: LiveStream,
) : () -> Unit {
    override fun invoke(): Unit = onToggleFavorite(ch)
}
