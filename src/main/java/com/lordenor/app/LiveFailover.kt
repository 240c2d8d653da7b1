package com.lordenor.app

import com.lordenor.app.ui.AppViewModel

/**
 * No-argument callback that calls appViewModel.failover once per invocation.
 */
private class LiveFailover(appViewModel: AppViewModel) : () -> Unit {
    private val appViewModel: AppViewModel = appViewModel

    override fun invoke() {
        appViewModel.failover()
    }
}
