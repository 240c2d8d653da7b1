package com.lordenor.app

import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.ui.live.LiveViewModel

/**
 * Hands each stream to vm.toggleFavorite, and this class holds no toggle state.
 */
private class LiveFavoriteToggler(vm: LiveViewModel) : (LiveStream) -> Unit {
    private val vm: LiveViewModel = vm

    override fun invoke(stream: LiveStream) {
        vm.toggleFavorite(stream)
    }
}
