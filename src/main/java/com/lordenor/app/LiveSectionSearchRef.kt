package com.lordenor.app

import com.lordenor.app.ui.live.LiveViewModel

/**
 * Passes each query string unchanged to viewModel.search.
 */
private class LiveSectionSearchRef(private val viewModel: LiveViewModel) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.search(query)
}
