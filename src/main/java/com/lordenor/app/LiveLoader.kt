package com.lordenor.app

import com.lordenor.app.ui.live.LiveViewModel

/**
 * Calls vm.load on every invocation, so callers control how often it runs.
 */
private class LiveLoader(vm: LiveViewModel) : () -> Unit {
    private val vm: LiveViewModel = vm

    override fun invoke() {
        vm.load()
    }
}
