package com.lordenor.app.ui.live

import com.lordenor.app.data.xtream.LiveStream

/**
 * Binds one channel so the row's toggle callback takes no arguments.
 */
private class ToggleFavoriteAction(
    private val onToggleFavorite: (LiveStream) -> Unit,
    private val ch: LiveStream,
) : () -> Unit {
    override fun invoke() { onToggleFavorite(ch) }
}
