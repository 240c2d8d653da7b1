package com.lordenor.app

import com.lordenor.app.ui.live.LiveViewModel

/**
 * Passes the stream id straight to vm.requestEpg and caches nothing itself.
 */
private class LiveEpgFetcher(vm: LiveViewModel) : (String) -> Unit {
    private val vm: LiveViewModel = vm

    override fun invoke(streamId: String) {
        vm.requestEpg(streamId)
    }
}
