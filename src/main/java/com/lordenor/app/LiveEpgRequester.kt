package com.lordenor.app

import com.lordenor.app.ui.live.LiveViewModel

/**
 * Requests the EPG for the given stream id through vm.requestEpg, without validating it here.
 */
private class LiveEpgRequester(vm: LiveViewModel) : (String) -> Unit {
    private val vm: LiveViewModel = vm

    override fun invoke(streamId: String) {
        vm.requestEpg(streamId)
    }
}
