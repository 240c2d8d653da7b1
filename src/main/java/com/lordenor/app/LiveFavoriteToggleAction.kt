package com.lordenor.app

import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.ui.live.LiveViewModel

/**
 * Calls vm.toggleFavorite with the given stream and keeps only the view model reference.
 */
private class LiveFavoriteToggleAction(vm: LiveViewModel) : (LiveStream) -> Unit {
    private val vm: LiveViewModel = vm

    override fun invoke(stream: LiveStream) {
        vm.toggleFavorite(stream)
    }
}
