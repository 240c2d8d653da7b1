package com.lordenor.app

import com.lordenor.app.ui.live.LiveViewModel

/**
 * Keeps the view model so that load can be passed as a plain no-argument callback.
 */
private class LiveSectionLoadRef(private val viewModel: LiveViewModel) : () -> Unit {
    override fun invoke() = viewModel.load()
}
