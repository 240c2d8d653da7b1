package com.lordenor.app

import com.lordenor.app.data.xtream.LiveStream
import com.lordenor.app.ui.live.LiveViewModel

/**
 * Reports the focused channel to vm.focusChannel and stores no focus state here.
 */
private class LiveFocusHandler(vm: LiveViewModel) : (LiveStream) -> Unit {
    private val vm: LiveViewModel = vm

    override fun invoke(stream: LiveStream) {
        vm.focusChannel(stream)
    }
}
